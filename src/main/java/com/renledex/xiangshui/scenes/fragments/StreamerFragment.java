/*
 * Shows one image button that toggles an on/off flag stored in the shared preferences mSp and
 * shows its state in the image. The flag is read when the view is built. Each tap flips the flag,
 * commits it, and posts a message to mHandler, which redraws the image from the flag.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;

public class StreamerFragment extends BaseFragment {
    private ImageView mIvLiuGuang;
    /**
     * Mirrors the stored preference; updateIv picks the drawable from it.
     */
    private boolean mLiuGuangChecked = false;
    /**
     * Preference key under which the flag persists between runs.
     */
    private static final String VALUE_LIU_GUANG_CHECKED = "value_liu_guang_checked";

    private SharedPreferences.Editor editor;
    private static final int VALUE_IMG_CHANGE = 1;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View StreamerView = inflater.inflate(R.layout.fragment_streamer, null);
        // The editor is created once here and reused by every tap in onClick.
        editor = mSp.edit();
        initUI(StreamerView);

        initEvent();
        return StreamerView;
    }

    private void initEvent() {
        // Clicks go to this fragment's own onClick override.
        mIvLiuGuang.setOnClickListener(this);
    }

    private void initUI(View streamerView) {
        mIvLiuGuang = (ImageView) streamerView.findViewById(R.id.iv_liuguang);
        mLiuGuangChecked = mSp.getBoolean(VALUE_LIU_GUANG_CHECKED, false);
        updateIv(mLiuGuangChecked);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mIvLiuGuang) {
            // The pressed image shows at once; the queued message then sets the image that matches
            // the new flag, so a tap that turns the flag off ends on the normal image.
            mIvLiuGuang.setImageResource(R.drawable.device_btn_liuguang_pre);
            mLiuGuangChecked = !mLiuGuangChecked;
            // commit writes synchronously, so the stored flag is updated before the image message
            // is handled.
            editor.putBoolean(VALUE_LIU_GUANG_CHECKED, mLiuGuangChecked).commit();
            mHandler.sendEmptyMessage(VALUE_IMG_CHANGE);
        }
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the fragment and updates the
     * image there; VALUE_IMG_CHANGE is the only message it handles.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VALUE_IMG_CHANGE:
                    updateIv(mLiuGuangChecked);
                    break;
            }
        }
    };

    /**
     * true selects the pressed drawable and false the normal one.
     */
    private void updateIv(boolean checked) {
        if(checked){
            mIvLiuGuang.setImageResource(R.drawable.device_btn_liuguang_pre);
        }else{
            mIvLiuGuang.setImageResource(R.drawable.device_btn_liuguang_nor);
        }
    }
}
