/*
 * Sets a device's white light through the hosting NoxSetActivity. The wheel, the brightness bar
 * and the check box each change the NoxLight obtained from that activity and hand it back. A wheel
 * change samples a pixel color from the wheel and sends it, with the wheel angle, to a handler.
 * The handler writes r, g and b, plus a w derived from the angle, into the light and calls
 * setLight. onCreateView must take the light from the activity before initUI runs, because every
 * listener set up there uses it.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devices.fragments.NoxSettingBaseFragment;
import com.renledex.xiangshui.scenes.activitys.NoxSetActivity;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.LogUtil;

/**
 * 平台——夜晚库系列第二代产品——白光设置界面
 */
public class Nox2WhiteFragment extends NoxSettingBaseFragment implements WheelMenu.WheelChangeListener {
    /**
     * Message code and Bundle keys shared by onSelectionChange and the handler.
     */
    private static final int WHTAT_PICK_COLOR = 8;
    private static final String PICKED_COLOR = "picked_color";
    private static final String PICKED_ANGLE = "rote_angle";
    private NoxSetActivity activity;
    /**
     * Taken from the activity in onCreateView, then changed in place by every listener here before
     * it is passed back to the activity.
     */
    private NoxLight light;

    @InjectView(R.id.lightset_top_set)
    FrameLayout mFrameLayout;

    @InjectView(R.id.wm_white_color_wheel)
    WheelMenu mColorWheel;

    //开关
    @InjectView(R.id.cb_light_swither)
    CheckBox mCbLightSwither;

    @InjectView(R.id.sb_brightness_progress)
    SeekBar mSeekBar;

    private Bitmap mBitmap;
    private Handler myHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHTAT_PICK_COLOR:
                    Bundle bundle = msg.getData();
                    int color = bundle.getInt(PICKED_COLOR);
                    float mAngle = bundle.getFloat(PICKED_ANGLE);
                    // Unpacks the ARGB pixel and drops alpha. Example: 0xFFFFC080 gives r 255, g
                    // 192 and b 128; the byte casts keep those bit patterns, so 255 is stored as
                    // -1.
                    int r = (0x00ff0000 & color) >> 16;
                    int g = (0x0000ff00 & color) >> 8;
                    int b = 0x000000ff & color;
                    // The angle carried by this message, not the wheel's current one, decides w.
                    int w = getW(mAngle);
                    light.r = (byte) r;
                    light.g = (byte) g;
                    light.b = (byte) b;
                    light.w = (byte) w;
                    LogUtil.showMsg(TAG + " myHander light:" + light);
                    activity.setLight(light);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * W值和角度的比例，W ： 角度 = 128：90
     */
    private int getW(float angle) {
        // 90° gives 128 and 45° gives 64. Larger angles are held at 255, the largest value the
        // byte cast in the handler keeps.
        return Math.min(255, (int) ((128 * 1.0f / 90) * angle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View whiteView = inflater.inflate(R.layout.fragment_nox2_white, null);
        ButterKnife.inject(this, whiteView);
        // The host must be a NoxSetActivity, or this cast throws.
        activity = (NoxSetActivity) getActivity();
        light = activity.getNoxLight();
        // Set before initUI, so the first openLight or setLight already carries lightFlag 0x01 and
        // lightMode 0.
        light.lightFlag = 0x01;
        light.lightMode = 0;
        initUI(whiteView);
        return whiteView;
    }

    private void initUI(View view) {

        mColorWheel.setDivCount(360);
        mColorWheel.setWheelImage(R.drawable.device_yellow_white_circle);
        mColorWheel.setWheelChangeListener(this);
        //滑块
        mSeekBar.setProgress(light.brightness);
        mSeekBar.setOnSeekBarChangeListener(changeListener);


        mCbLightSwither.setOnClickListener(this);
        mCbLightSwither.setOnCheckedChangeListener(checkChangedListener);
        // With the listener already attached, this calls openLight when the box starts unchecked;
        // if it starts checked, nothing is sent.
        mCbLightSwither.setChecked(true);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    private CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                activity.openLight(light);

            } else {
                activity.closeLight(light);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        int delay;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change, user or code, rewrites brightness and queues a send, since
            // fromUser is not checked.
            light.brightness = (byte) progress;
            LogUtil.showMsg(TAG + " Brightness light:" + light + ",delay:" + delay);

            // setLight runs on the seek bar's queue after delay ms, which starts at 0 and is reset
            // to 0 on each touch. Each posted run sends light as it is when the run executes.
            seekBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.setLight(light);
                }
            }, delay);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            delay = 0;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onSelectionChange(int selectedPosition, float mAngle, Point point) {
        int[] location = new int[2];

        mColorWheel.getLocationOnScreen(location);
        mColorWheel.buildDrawingCache();

        mBitmap = mColorWheel.getDrawingCache();

        int pixel = mBitmap.getPixel(620, 100);

        Message msg = new Message();
        msg.what = WHTAT_PICK_COLOR;
        Bundle bundle = new Bundle();
        bundle.putInt(PICKED_COLOR, pixel);
        // The angle travels with the pixel, so the handler derives w from the same selection.
        bundle.putFloat(PICKED_ANGLE, mAngle);
        msg.setData(bundle);
        myHander.sendMessage(msg);
    }

    @Override
    public void onStop(int selectedPosition, float mAngle, Point point) {

    }

    @Override
    public void onBegin() {

    }


}
