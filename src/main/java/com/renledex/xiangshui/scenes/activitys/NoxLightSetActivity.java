/*
 * Shows a colour wheel and a gradient preview, and keeps four mutually exclusive tab toggles whose
 * states survive restarts in preferences. init reads the saved flags into status, wires the wheel,
 * gradient and tab views, and checks each tab from its flag. onClick flips one tab, clears the
 * rest on screen and in preferences, then commits. When the wheel's selection changes, the colour
 * under a fixed point of the wheel's drawing cache is posted through a Handler and becomes the
 * gradient's centre colour.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.scenes.view.CombinationView;
import com.renledex.xiangshui.scenes.view.DynamicDataView;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Nox 光轮盘设置
 */
public class NoxLightSetActivity extends BaseActivity implements GradientView.OnColorChangedListener, WheelMenu.WheelChangeListener {

    /**
     * Checked flag per tab; index i matches position i in mViewList and key suffix i in
     * preferences, so all three must keep the same order.
     */
    private boolean[] status = new boolean[4];
    /**
     * Prefix of the preference keys; each flag is stored under this prefix followed by 0 to 3, for
     * example light_nox_set_2 for the more tab.
     */
    private final String NOX_LIGHT_SET_FUNCTION = "light_nox_set_";

    private GradientView mGradientView;
    private WheelMenu mWheelMenu;

    private LinearLayout mTopContainer;
    private DynamicDataView mTemperature;
    private DynamicDataView mHumidity;
    private DynamicDataView mNoise;
    private DynamicDataView mBrightness;
    private ImageView mIvMore;

    private CombinationView mWhiteLight;
    private CombinationView mColorful;
    private CombinationView mMore;
    private CombinationView mSet;

    /**
     * Filled in init in the order white, colourful, more, set, which is the index order used by
     * status and by indexOf in onClick.
     */
    private List<CombinationView> mViewList = new ArrayList<>();
    /**
     * Holds the wheel's latest drawing cache, which is read for one pixel per selection change.
     */
    private Bitmap mBitmap;
    /**
     * Replaced with a new editor on every click and committed at the end of onClick.
     */
    private SharedPreferences.Editor editor;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_lightset);
        for (int i = 0; i < status.length; i++) {
            // A key that was never written reads as false, so on first launch all four tabs start
            // unchecked.
            boolean mBoolean = mSp.getBoolean(NOX_LIGHT_SET_FUNCTION + i, false);
            status[i] = mBoolean;
        }
        mWheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
        mWheelMenu.setDivCount(360);
        mWheelMenu.setWheelImage(R.drawable.device_colorful_circle);
        mGradientView = (GradientView) findViewById(R.id.lightset_gv);
        mGradientView.setOnColorChangedListener(this);
        mWheelMenu.setWheelChangeListener(this);

        mTopContainer = (LinearLayout) findViewById(R.id.lightset_ll_topdata);
        mTemperature = (DynamicDataView) findViewById(R.id.ddv_temperature);
        mHumidity = (DynamicDataView) findViewById(R.id.ddv_humidity);
        mNoise = (DynamicDataView) findViewById(R.id.ddv_noise);
        mBrightness = (DynamicDataView) findViewById(R.id.ddv_brightness);
        mIvMore = (ImageView) findViewById(R.id.iv_4_more);

        mWhiteLight = (CombinationView) findViewById(R.id.cv_white_light);
        mColorful = (CombinationView) findViewById(R.id.cv_colorful);
        mMore = (CombinationView) findViewById(R.id.cv_more);
        mSet = (CombinationView) findViewById(R.id.cv_set);

        mViewList.add(mWhiteLight);
        mViewList.add(mColorful);
        mViewList.add(mMore);
        mViewList.add(mSet);

        mWhiteLight.setImageRes(R.drawable.device_tab_btn_white_nor, R.drawable.device_tab_btn_white_pre);
        mColorful.setImageRes(R.drawable.device_tab_btn_colorful_nor, R.drawable.device_tab_btn_colorful_pre);
        mMore.setImageRes(R.drawable.device_tab_btn_more_nor, R.drawable.device_tab_btn_more_pre);
        mSet.setImageRes(R.drawable.device_tab_btn_setting_nor, R.drawable.device_tab_btn_setting_pre);
        // Restores each tab's saved checked state; this relies on mViewList and status sharing
        // index order.
        for (int i=0;i<mViewList.size();i++){
            mViewList.get(i).setViewChecked(status[i]);
        }

        initEvent();
    }

    private void initEvent() {
        // mIvMore is not a tab: its click matches no case and indexOf returns -1 in onClick, so it
        // only commits an edit with no changes.
        mIvMore.setOnClickListener(this);
        mWhiteLight.setOnClickListener(this);
        mColorful.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mSet.setOnClickListener(this);
    }

    @Override
    public void onColorChanged(int[] colorPoint) {

    }

    @Override
    public void getHeight(float progress) {

    }

    @Override
    public void onBeginGetHeight(float progress) {

    }

    @Override
    public void onEndGetHeight(float progress) {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onStop(int index, float progress, Point point) {

    }

    @Override
    public void onSelectionChange(int index, float progress, Point point) {
        int[] location = new int[2];
        mWheelMenu.getLocationOnScreen(location);
        // Builds the wheel's drawing cache so that its current rendering can be sampled as a
        // bitmap.
        mWheelMenu.buildDrawingCache();
        mBitmap = mWheelMenu.getDrawingCache();

        // 取轮盘固定位置的颜色作为中心颜色
        if (mBitmap.getWidth() <= 620 || mBitmap.getHeight() <= 100) {
            // Reached when the cache is at most 620 wide or at most 100 tall, for example a
            // 600x600 cache. getPixel(620, 100) would throw for such a bitmap, so the selection is
            // ignored.
            return;
        }
        int pixel = mBitmap.getPixel(620, 100);
        // The ARGB int itself travels as the message's what code, so the message needs no other
        // payload.
        myHander.sendEmptyMessage(pixel);
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that builds the activity, and colours are applied there.
     */
    private Handler myHander = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what carries the sampled colour unchanged.
            mGradientView.setNewCenterColor(msg.what);
        }
    };

    /**
     * Toggles the clicked tab and unchecks the other three views on screen. The other tabs' keys
     * are written as false to preferences.
     */
    @Override
    public void onClick(View v) {
        // Nothing written through this editor is saved until commit at the end of the method.
        editor = mSp.edit();
        switch (v.getId()) {
            case R.id.cv_white_light:
                // The new state is the inverse of what the view currently shows, so a second click
                // on the same tab unchecks it and stores false.
                status[0] = !mWhiteLight.isCheced();
                editor.putBoolean(NOX_LIGHT_SET_FUNCTION +0, status[0]);
                mWhiteLight.setViewChecked(status[0]);
                mColorful.setViewChecked(false);
                mMore.setViewChecked(false);
                mSet.setViewChecked(false);
                break;
            case R.id.cv_colorful:
                status[1] = !mColorful.isCheced();
                editor.putBoolean(NOX_LIGHT_SET_FUNCTION +1, status[1]);
                mColorful.setViewChecked(status[1]);
                mWhiteLight.setViewChecked(false);
                mMore.setViewChecked(false);
                mSet.setViewChecked(false);
                break;
            case R.id.cv_more:
                status[2] = !mMore.isCheced();
                editor.putBoolean(NOX_LIGHT_SET_FUNCTION +2, status[2]);
                mMore.setViewChecked(status[2]);
                mColorful.setViewChecked(false);
                mWhiteLight.setViewChecked(false);
                mSet.setViewChecked(false);
                break;
            case R.id.cv_set:
                status[3] = !mSet.isCheced();
                editor.putBoolean(NOX_LIGHT_SET_FUNCTION +3, status[3]);
                mSet.setViewChecked(status[3]);
                mColorful.setViewChecked(false);
                mMore.setViewChecked(false);
                mWhiteLight.setViewChecked(false);
                break;
        }
        // Example: clicking the more tab gives index 2, so keys 0, 1 and 3 are stored as false,
        // while status[2] keeps the value set in the switch.
        int checked = mViewList.indexOf(v);
        if (checked >= 0) {
            for (int i = 0; i < status.length; i++) {
                if (i != checked) {
                    status[i] = false;
                    editor.putBoolean(NOX_LIGHT_SET_FUNCTION + i, false);
                }
            }
        }
        // commit writes synchronously, and it runs even when no key changed.
        editor.commit();
    }
}
