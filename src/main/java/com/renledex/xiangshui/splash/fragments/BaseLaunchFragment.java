/*
 * Renders one page of the guide. The index passed to newInstance is kept in the arguments Bundle,
 * read back in onCreate, and used in initUI to pick an image, a title and a tip from three
 * parallel arrays. Because arguments survive when the fragment is recreated, the index survives
 * too.
 */
package com.renledex.xiangshui.splash.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 首次安装引导页
 */
public class BaseLaunchFragment extends Fragment {

    /**
     * Parallel arrays with four entries each. The index must be 0 to 3, or the lookups in initUI
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] mImageIds = new int[]{
            R.drawable.launch_pic_one,
            R.drawable.launch_pic_two,
            R.drawable.launch_pic_three,
            R.drawable.launch_pic_four,
    };
    private static final int[] titles = new int[]{
            R.string.launch_title_01,
            R.string.launch_title_02,
            R.string.launch_title_03,
            R.string.launch_title_04,
    };
    private static final int[] tips = new int[]{
            R.string.launch_tips_01,
            R.string.launch_tips_02,
            R.string.launch_tips_03,
            R.string.launch_tips_04,
    };

    private int index;

    /**
     * Stores the index under the key "index" in the fragment's arguments, so onCreate can read it
     * back after a recreation.
     */
    public static BaseLaunchFragment newInstance(int index) {
        BaseLaunchFragment f =  new BaseLaunchFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getArguments().getInt("index");
        this.index = index;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the root layout parameters from the XML; the
        // ViewPager supplies its own.
        View view = inflater.inflate(R.layout.fragment_base_launch,null);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        ImageView ivLaunch  = (ImageView) view.findViewById(R.id.launch_iv);
        TextView tvLaunchTitle = (TextView) view.findViewById(R.id.launch_title);
        TextView tvLaunchTips = (TextView) view.findViewById(R.id.launch_tips);
        // For example, index 2 shows launch_pic_three with launch_title_03 and launch_tips_03.
        ivLaunch.setImageResource(mImageIds[index]);
        tvLaunchTitle.setText(getResources().getString(titles[index]));
        tvLaunchTips.setText(getResources().getString(tips[index]));
    }
}
