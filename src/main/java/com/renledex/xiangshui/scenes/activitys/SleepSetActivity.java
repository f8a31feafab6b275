/*
 * Shows the sleep settings screen with a smart-mode item and a light item. Each resume reloads the
 * device and its stored light config. A click on smart mode opens a child screen for request 1030,
 * whose result is passed back to this screen's caller, and this screen then closes. A click on the
 * light item sends the current light config to a light screen for request 1020. An accepted result
 * from that screen is written back into the config. The device and config fields are shared
 * between initData, lightSetMethod and onActivityResult.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

/**
 * @ModuleName: 设置模式
 * @Description: 1.智能模式 2.灯光设置
 */

public class SleepSetActivity extends BaseActivity{
    @InjectView(R.id.smart_mode_setting)
    SettingItem smartModeSetting;
    @InjectView(R.id.light_setting)
    SettingItem lightSetting;
    @InjectView(R.id.lightset_container)
    LinearLayout lightsetContainer;
    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before injection, or the required views are not found.
        setContentView(R.layout.acitivty_sleep_set);
        ButterKnife.inject(this);
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the device and config each time the screen returns to the
        // front, such as after a child screen closes.
        initData();
    }

    SceneConfigNox mSceneSleepHelpConfig;

    Device device;

    private void initData() {
        // The device lookup uses the same argument, 100, as the config lookup below.
        short sleepHelpDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        device = GlobalInfo.user.getDevice(sleepHelpDeviceType);
        // A PHONE device hides the light section and shows it for any other type.
        if (device.deviceType == DeviceType.PHONE) {
            lightsetContainer.setVisibility(View.GONE);
        } else {
            lightsetContainer.setVisibility(View.VISIBLE);
        }
        // For a PHONE device the config is not loaded and keeps its earlier value, which is null
        // on the first resume.
        if (device.deviceType != DeviceType.PHONE) {
            mSceneSleepHelpConfig = (SceneConfigNox) SceneUtils.getSceneSleepHelperConfig(100);
        }
        LogUtil.log(TAG + " initData mSceneSleepHelpConfig:" + mSceneSleepHelpConfig);
    }

    private void initEvent() {
        // These calls replace the listeners the injector installed. Both route to onClick, so a
        // click reaches it once.
        smartModeSetting.setOnClickListener(this);
        lightSetting.setOnClickListener(this);
    }

    @Override
    @OnClick({R.id.smart_mode_setting,R.id.light_setting})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_mode_setting:
                // The request code 1030 is matched in onActivityResult.
                startActivity4Result(SmartModeSettingActivity.class, 1030);
                break;
            case R.id.light_setting:
                lightSetMethod();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from smart mode, including a cancel, is passed up, and this screen
        // closes.
        if (requestCode == 1030) {
            setResult(resultCode);
            finish();
        } else if (requestCode == 1020 && resultCode == RESULT_OK) {
            NoxLight noxLight = (NoxLight) data.getSerializableExtra("extra_light_config");
            mSceneSleepHelpConfig.setLightIntensity(noxLight.brightness);
            // RGB is stored as comma-joined integer channels, so red 255, green 128 and blue 0
            // give "255,128,0".
            mSceneSleepHelpConfig.setLightRGB((int) noxLight.r+","+(int) noxLight.g+","+(int) noxLight.b);
        }
    }

    //无极灯 灯光设置
    private void lightSetMethod() {
        Intent intent = new Intent(this, CommonLightSetActivity.class);
        // The light screen gets the device type, the current light and type 1. It returns the
        // edited light under the same "extra_light_config" key.
        intent.putExtra("extra_device_type", device.deviceType);
        NoxLight noxLight = mSceneSleepHelpConfig.getNoxLight();
        intent.putExtra("extra_light_config", noxLight);
        intent.putExtra("extra_light_type", 1);
        startActivity4Result(intent, 1020);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound after the base teardown, so later use of them sees null.
        ButterKnife.reset(this);
    }
}
