/*
 * Shows the current wave and hover gesture settings of a device and opens the screen that edits
 * each one. Every onResume requests the settings from the server. A reply with data is written to
 * the per-device-type cache, a reply without data falls back to that cache, and either result is
 * shown as row subtitles. The same cache key is read by the hover editor, so this screen normally
 * fills it before that editor opens.
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.ResultNox2Gesture;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;

import java.util.HashMap;

public class Nox2GestureSettingActivity extends BaseNetActivity {


    /**
     * Rows whose subtitles show the current wave and hover values.
     */
    @InjectView(R.id.gesture_control_si_wake_hand) SettingItem mSiWakeHand;
    @InjectView(R.id.gesture_control_si_float_stop) SettingItem mSiFloatStop;
    private Device mDevice;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox2_gesture_setting);
        ButterKnife.inject(this);

        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        if (mDevice == null)
            throw new RuntimeException("使用：" + TAG + "要传入Device");
    }

    /**
     * Reloading on every resume means that coming back from the wave or hover editor shows the
     * value just saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Request code 1036 ties the reply to onHttpCallback; loading is hidden only when that reply
     * arrives.
     */
    private void initData() {
          showLoading();
            HashMap<String, Object> params = new HashMap<>();
            params.put("deviceId", mDevice.deviceId);
            params.put("deviceType", mDevice.deviceType);
            NetUtils.executGet(mContext, 1036,"/pro/config/device/setting/info/v2",params, ResultNox2Gesture.class);
    }

    /**
     * Both editors get the same Device under "extra_device", which they require in init.
     */
    @Override
    @OnClick({R.id.gesture_control_si_wake_hand
            , R.id.gesture_control_si_float_stop})
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", mDevice);
        switch (v.getId()) {
            case R.id.gesture_control_si_wake_hand:
                startActivityWithBundle(Nox2GestureWaveActivity.class, bundle);
                break;
            case R.id.gesture_control_si_float_stop:
                startActivityWithBundle(Nox2GestureHoverActivity.class, bundle);
                break;
        }
    }

    /**
     * A null bean does nothing past hiding the loading indicator. Server data replaces the cache;
     * otherwise the cached JSON, if any, is shown.
     */
    @Override
    protected void onHttpCallback(int what, BaseBean bean) {
        if(what == 1036){
            hideLoading();
            if(bean!=null){
                ResultNox2Gesture result = (ResultNox2Gesture) bean;
                Nox2Gesture nox2Gesture = result.getData();
                Gson gson = new Gson();
                if(nox2Gesture!=null){
                    SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType,
                            "sp_key_gesture_info",gson.toJson(nox2Gesture));
                }else{
                    // fall back to the locally cached gesture settings
                    String infosStr = SPUtils.getWithUserIdAndDeviceType(
                            mDevice.deviceType,"sp_key_gesture_info", "");
                    if(!TextUtils.isEmpty(infosStr)){
                        nox2Gesture = gson.fromJson(infosStr, Nox2Gesture.class);
                    }
                }
                refressView(nox2Gesture);
            }
        }

    }
    /**
     * Maps each stored value to a subtitle. Wave knows "music", "scene" and "invalid", while hover
     * knows only "music" and "invalid". Any other value leaves that subtitle unchanged, and a null
     * gesture changes nothing.
     */
    private void refressView(Nox2Gesture gesture) {
        if(gesture!=null){
            switch (gesture.getWave().getSettingValue()){
                case "music":
                    mSiWakeHand.setSubTitle(getString(R.string.change_music));
                    break;
                case "scene":
                    mSiWakeHand.setSubTitle(getString(R.string.change_light_color));
                    break;
                case "invalid":
                    mSiWakeHand.setSubTitle(getString(R.string.disable));
                    break;
            }
            switch (gesture.getHover().getSettingValue()){
                case "music":
                    mSiFloatStop.setSubTitle(getString(R.string.play_stop_music));
                    break;
                case "invalid":
                    mSiFloatStop.setSubTitle(getString(R.string.disable));
                    break;
            }
        }
    }

}
