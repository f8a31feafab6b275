/*
 * Shows one page of a device's usage guide: a picture, a tip text and, for device type 18 only, a
 * title. newInstance stores the page index and device type in the arguments bundle. onCreate reads
 * them back and picks the image, tip and title resource arrays for that type. onCreateView then
 * inflates the layout, and initView shows the entries at the index. The arrays must be chosen
 * before the view is built, which the fragment lifecycle ensures by running onCreate first.
 */
package com.renledex.xiangshui.devices.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.DeviceType;

/**
 * 设备使用引导页, 按设备类型展示引导图与说明
 */
public class Nox2IntroductionFragment extends Fragment {
    public static final String ARGUMENT = "argument";
    public static final String DEVICETYPE = "deviceType";
    private ImageView mIv;
    private TextView mTv;
    private TextView mTvTitile;
    /**
     * Nox2引导图
     */
    private int[] mImageIds = new int[]{R.drawable.device_pic_nox2_usetutorial_page1,
            R.drawable.device_pic_nox2_usetutorial_page2, R.drawable.device_pic_nox2_usetutorial_page3,
            R.drawable.device_pic_nox2_usetutorial_page4, R.drawable.device_pic_nox2_usetutorial_page5};
    /**
     * Nox2教程语句
     */
    private int[] mTvTipsIds = new int[]{R.string.nox2_intr_01, R.string.nox2_intr_02, R.string.nox2_intr_03,
            R.string.nox2_intr_04, R.string.nox2_intr_05};
    /**
     * yanzhao教程标题
     */
    private int[] mTvTitleIds;
    /**
     * Zero-based page position. It must be below the length of the arrays for the device type (5
     * for NOX2 and NOX2W, 3 for NOX and type 18, 1 for PILLOW), or initView throws
     * ArrayIndexOutOfBoundsException.
     */
    private int index;
    private short deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, index and deviceType keep their default of 0.
        if (args != null) {
            index = args.getInt(ARGUMENT);
            deviceType = args.getShort(DEVICETYPE);
        }
        // A type that matches no branch keeps the five-page Nox2 arrays from the field
        // initializers, and mTvTitleIds stays null.
        if (deviceType == DeviceType.NOX2) {
            mImageIds = new int[]{R.drawable.device_pic_nox2_usetutorial_page1, R.drawable
                    .device_pic_nox2_usetutorial_page2, R.drawable.device_pic_nox2_usetutorial_page3, R.drawable
                    .device_pic_nox2_usetutorial_page4, R.drawable.device_pic_nox2_usetutorial_page5};
            mTvTipsIds = new int[]{R.string.nox2_intr_01, R.string.nox2_intr_02, R.string.nox2_intr_03, R.string
                    .nox2_intr_04, R.string.nox2_intr_05};
        } else if (deviceType == DeviceType.NOX) {
            mImageIds = new int[]{R.drawable.device_pic_nox_usetutorial_page1, R.drawable.device_pic_nox_usetutorial_page2, R.drawable
                    .device_pic_nox_usetutorial_page3};
            mTvTipsIds = new int[]{R.string.nox_guide1, R.string.nox_guide2, R.string.nox_guide3};
        } else if (deviceType == DeviceType.NOX2W) {
            mImageIds = new int[]{R.drawable.device_pic_nox2_usetutorial_page1, R.drawable
                    .device_pic_nox2_usetutorial_page2, R.drawable.device_pic_nox2_usetutorial_page3, R.drawable
                    .device_pic_nox2_usetutorial_page4, R.drawable.device_pic_nox2_usetutorial_page5};
            // NOX2W reuses the Nox2 pictures and differs only in its fourth tip.
            mTvTipsIds = new int[]{R.string.nox2_intr_01, R.string.nox2_intr_02, R.string.nox2_intr_03, R.string
                    .nox2w_intr_01, R.string.nox2_intr_05};
        } else if (deviceType == DeviceType.PILLOW) {
            mImageIds = new int[]{R.drawable.device_pic_install_xiangshuipillow};
            mTvTipsIds = new int[]{R.string.pillow_install_detail};
        } else if (deviceType == 18) {
            // Only this branch fills mTvTitleIds, with three entries to match its images and tips.
            mTvTitleIds = new int[]{R.string.hp_title_sleepaid, R.string.sleep_monitor, R.string.hp_title_report};
            mImageIds = new int[]{R.drawable.device_pic_yanzhao_music, R.drawable.device_pic_yanzhao_monitor, R
                    .drawable.device_pic_yanzhao_report};
            mTvTipsIds = new int[]{R.string.hp_intr1, R.string.hp_intr2, R.string.phone_control_3};
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_nox2_introduction, null);
        initView(view);
        return view;
    }


    private void initView(View view) {
        mIv = (ImageView) view.findViewById(R.id.iv_pic);
        mTv = (TextView) view.findViewById(R.id.tv_tips);
        mTvTitile = (TextView) view.findViewById(R.id.tv_title);
        mIv.setImageResource(mImageIds[index]);
        mTv.setText(getString(mTvTipsIds[index]));
        // This repeats the check from onCreate, so mTvTitleIds is read only when it was filled;
        // for every other type the title view is set to GONE.
        if (deviceType == 18) {
            mTvTitile.setVisibility(View.VISIBLE);
            mTvTitile.setText(getString(mTvTitleIds[index]));
        } else {
            mTvTitile.setVisibility(View.GONE);
        }
    }

    /**
     * Use this instead of the constructor, so the index and type travel in the arguments bundle
     * and are read again when the fragment is re-created.
     */
    public static Nox2IntroductionFragment newInstance(int index, short deviceType) {
        Bundle args = new Bundle();
        args.putInt(Nox2IntroductionFragment.ARGUMENT, index);
        args.putShort(Nox2IntroductionFragment.DEVICETYPE, deviceType);
        Nox2IntroductionFragment contentFragment = new Nox2IntroductionFragment();
        contentFragment.setArguments(args);
        return contentFragment;
    }
}
