/*
 * Lets the user choose what the wave gesture on a Nox2-family device does (switch scene, switch
 * music or nothing) and saves that choice to the device, then to the server, then to local
 * storage. init reads the Device extra, gets its INoxManager and connects; initData loads the
 * cached Nox2Gesture or builds a default whose value is "scene". Row taps change only
 * mSettingValue and the marks. saveConfig checks the network, Bluetooth or Wi-Fi and sends the
 * value through gestrureSet. A type 7004 device callback then posts the server update, and its
 * 1024 reply either saves and closes or restores mPrevSettingValue.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.control.activity.LightColorEditActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手势控制Activity
 */
public class Nox2GestureWaveActivity extends BaseNetActivity{
    /**
     * Selection marks: selectLightColor, selectMusic and selectDisable each make exactly one of
     * the three marks visible and hide the other two.
     */
    @InjectView(R.id.gesture_control_im_change_scene)
    ImageView mImChangeScene;

    @InjectView(R.id.gesture_control_im_change_music)
    ImageView mImChangeMusic;

    @InjectView(R.id.gesture_control_im_invalid)
    ImageView mImDisable;

    /**
     * Made visible only for NOX2W devices in init; tapping it opens LightColorEditActivity for the
     * same device.
     */
    @InjectView(R.id.iv_setting)
    ImageView mImSetting;

    private Device mDevice;

    private INoxManager mNoxManager;

    /**
     * The wave item of mGesture, so the same object is shared by both. Its settingValue is the
     * last accepted value, and finish compares it with mSettingValue to detect unsaved changes.
     */
    private Nox2GestureItem  mGestureInfo;

    /**
     * 当前选择的手势控制值
     * scene:     切换情景设定
     * music:     切换音乐
     * invalid    不设定
     */
    private String mSettingValue = "invalid";

    /**
     * 发送给设备之前的手势控制值，设备或服务器未确认时恢复
     */
    private String mPrevSettingValue;

    /**
     * Serialized with Gson under "sp_key_gesture_info" for the current user and device type; only
     * its wave item is edited here.
     */
    Nox2Gesture mGesture;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox2_gesture_wake_setting);
        ButterKnife.inject(this);
        // The header's right button asks the manager to connect, if one exists, and then saves;
        // when nothing changed, saveConfig simply closes the screen.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                if(mNoxManager != null){
                    mNoxManager.connectDevice();
                }
                saveConfig();
            }
        });

        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        // The screen cannot work without a device, so a missing "extra_device" extra stops it
        // immediately.
        if (mDevice == null){
            throw new RuntimeException("使用：" + TAG + "要传入Device");
        }
        if (mDevice.deviceType == DeviceType.NOX2W){
            mImSetting.setVisibility(View.VISIBLE);
        }

        // The cast assumes DeviceManager returns an INoxManager for this device; any other manager
        // type fails here with a ClassCastException.
        mNoxManager = (INoxManager) DeviceManager.getManager(mContext, mDevice);

        if (!mNoxManager.isConnected()){
            mNoxManager.connectDevice();
        }

        // Runs after ButterKnife.inject because the select methods it calls change the injected
        // image views.
        initData();

    }

    @Override
    protected void onHttpCallback(int type, BaseBean model) {
        // 1024 is the request type used for the server update in mCallback, so only that reply is
        // handled here.
        if (type == 1024) {
            hideLoading();

            ResultCommon result = (ResultCommon) model;
            // A missing reply or a nonzero status puts back the value held before saveConfig. For
            // example, with "music" saved and "invalid" chosen, a failed update restores "music".
            if (result == null || result.getStatus() != 0) {
                mGestureInfo.setSettingValue(mPrevSettingValue);
            }
            if (result != null) {
                // On success, mGesture already holds the new value through the shared wave item,
                // so it is saved as is. finish then finds no difference and closes without asking.
                if (result.getStatus() == 0) {
                    DialogUtil.showTips(mContext, getString(R.string.save_data_success));// 保存成功
                    //保存本地手势信息
                    SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", new Gson().toJson(mGesture));
                    finish();
                } else {
                    // The value has already been restored above, so a later finish sees the change
                    // as unsaved again and shows the save prompt.
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause, so device results only arrive while this
     * screen is in the foreground.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager iDeviceManager, String s, CONNECTION_STATE connection_state) {

        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            // Only data callbacks of type 7004 are acted on; all other types are ignored.
            if (callbackData.getType() == 7004) {
                // The work is posted to mHandler, so the dialogs, the loading state and the
                // network call run on that handler's thread rather than on the callback's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callbackData.isSuccess()){
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("seqid", mGestureInfo.getSeqid());
                            params.put("deviceId",mGestureInfo.getDeviceId());
                            params.put("deviceType",mGestureInfo.getDeviceType());
                            params.put("settingItem",mGestureInfo.getSettingItem());
                            // mSettingValue equals the value saveConfig just wrote into
                            // mGestureInfo, so the server receives what the device accepted.
                            params.put("settingValue", mSettingValue);

                            NetUtils.executPost(mContext, 1024, "/pro/config/device/setting/update", params, ResultCommon.class);
                        }else {
                            // When the device rejects the setting, the server is never contacted
                            // and the value from before saveConfig is put back.
                            mGestureInfo.setSettingValue(mPrevSettingValue);
                            hideLoading();
                            DialogUtil.showTips(mContext, R.string.save_data_fail);
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mNoxManager.registCallBack(mCallback, TAG);
    }

    private void initData(){
        // An empty default means nothing has been cached yet, which leads to the built-in
        // configuration below.
        String infosStr = SPUtils.getWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", "");
        if(!TextUtils.isEmpty(infosStr)){
            Gson gson = new Gson();
            mGesture =  gson.fromJson(infosStr, Nox2Gesture.class);
            if(mGesture != null){
                mGestureInfo = mGesture.getWave();
                // Each cached value sets the matching mark and mSettingValue; any other value
                // leaves the marks as the layout defines them.
                switch (mGestureInfo.getSettingValue()) {
                    case "music":// 切换音乐
                        selectMusic();
                        break;
                    case "scene":// 切换情景
                        selectLightColor();
                        break;
                    case "invalid":// 关闭手势控制功能
                        selectDisable();
                        break;
                }
            }
        }

        //第一次设置时使用默认配置
        if(mGestureInfo == null){
            // Reached when nothing is cached or the JSON parsed to null. The default is wave set
            // to "scene", and the scene mark is selected to match.
            LogUtil.logTemp(TAG + "使用默认的手势配置");
            mGesture = new Nox2Gesture();
            mGestureInfo = new Nox2GestureItem();
            mGestureInfo.setDeviceId(mDevice.deviceId);
            mGestureInfo.setDeviceType(mDevice.deviceType);
            mGestureInfo.setUserId(GlobalInfo.user.getUserId());
            mGestureInfo.setSettingItem("wave");
            mGestureInfo.setSettingValue("scene");
            mGesture.setWave(mGestureInfo);
            selectLightColor();
        }

        // Syncs the working value with the stored one, so closing right away asks nothing. For
        // example, a cached "music" runs selectMusic and then sets "music" again here.
        mSettingValue = mGestureInfo.getSettingValue();
    }

    @Override
    @OnClick({ R.id.gesture_control_rl_change_light_color, R.id.gesture_control_rl_change_music, R.id.gesture_control_rl_invalid,R.id.iv_setting})
    public void onClick(View v) {
        // The three rows only change the local selection; nothing is sent until saveConfig runs.
        switch (v.getId()) {
            case R.id.gesture_control_rl_change_light_color:
                selectLightColor();
                break;
            case R.id.gesture_control_rl_change_music:
                selectMusic();
                break;
            case R.id.gesture_control_rl_invalid:
                selectDisable();
                break;
            case R.id.iv_setting:
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_device", mDevice);
                Intent intent = new Intent(Nox2GestureWaveActivity.this, LightColorEditActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Each select method updates the marks and mSettingValue only; mGestureInfo keeps the last
     * accepted value until saveConfig.
     */
    private void selectDisable() {
        mImChangeMusic.setVisibility(View.GONE);
        mImChangeScene.setVisibility(View.GONE);
        mImDisable.setVisibility(View.VISIBLE);
        mSettingValue = "invalid";
    }

    private void selectLightColor() {
        mImChangeMusic.setVisibility(View.GONE);
        mImChangeScene.setVisibility(View.VISIBLE);
        mImDisable.setVisibility(View.GONE);
        mSettingValue = "scene";
    }

    private void selectMusic() {
        mImChangeMusic.setVisibility(View.VISIBLE);
        mImChangeScene.setVisibility(View.GONE);
        mImDisable.setVisibility(View.GONE);
        mSettingValue = "music";
    }

    @Override
    public void finish() {
        //判断有无改动数据
        if (!mSettingValue.equals(mGestureInfo.getSettingValue())){
            // "Don't save" calls super.finish directly to skip this check. "Save" goes through
            // saveConfig, whose success path calls finish again, which now sees no difference.
            DialogBean dialog = new DialogBean();
            dialog.setBtnLeftName(getString(R.string.no_save));//不保存
            dialog.setBtnRightName(getString(R.string.save));//保存
            dialog.setContent(getString(R.string.content_modify_save));//你修改了信息，是否保存
            DialogUtil.showUnifiedDialog(mContext, dialog, new UnifiedButtonListender() {
                @Override
                public void leftButton(CommonDialog dialog) {
                    Nox2GestureWaveActivity.super.finish();
                }
                @Override
                public void rightButton(CommonDialog dialog) {
                    saveConfig();
                }
            });
        }else {
            super.finish();
        }
    }

    /**
     * Checks run in order: an unchanged value closes the screen; no network shows a retry dialog;
     * NOX2 with Bluetooth off asks to enable it; NOX2W on the wrong network warns; a disconnected
     * device shows a failure dialog. Only after all of these is the value sent.
     */
    private void saveConfig(){
        if (mSettingValue.equals(mGestureInfo.getSettingValue())) {//没有点击修改保持原数据
            finish();
        } else {
            if (!NetUtils.isNetworkConnected(mContext)) {
                DialogUtil.showSaveAndNetDialog(mContext,
                        getString(R.string.net_failed_try_layter),
                        getString(R.string.try_next_time),
                        getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                            @Override
                            public void leftButton(CommonDialog dialog) {
                                // "Try next time" closes without saving; the other button reruns
                                // every check in saveConfig.
                                Nox2GestureWaveActivity.super.finish();
                            }

                            @Override
                            public void rightButton(CommonDialog dialog) {
                                saveConfig();
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                            }
                        });
                return;
            }

            if(mDevice.deviceType == DeviceType.NOX2 && !BluetoothUtil.isBluetoothEnabled()){
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 2457 is matched in onActivityResult, which only reconnects, so the
                // user has to save again afterwards.
                startActivityForResult(enabler, 2457);
                return;
            }
            if (mDevice.deviceType == DeviceType.NOX2W) {// nox-w需要判断是否设定过wifi，并且当前是否为该wifi
                // The stored SSID, read under "wifi_name12" for this user, is compared with the
                // current Wi-Fi name below.
                String ssid = SPUtils.getWithUserId("wifi_name12", "");
                if (!NetUtils.isWifiConnected(this)){
                    // Without Wi-Fi, only mobile data blocks the save; other network types fall
                    // through to the connection check.
                    if(NetUtils.getNetworkType(this)==NetUtils.NetworkType.NETTYPE_MOBILE ){
                        hideLoading();
                        DialogUtil.showNoWifiTips(this);
                        return;
                    }
                }else {
                    String currentSsid = DialogUtil.getWifiSsid(this);
                    if (!currentSsid.equals(ssid)) {// 当前选中的wifi不一致
                        hideLoading();
                        DialogUtil.showWarningTips(this, getString(R.string.noxw_different_wifi), getString(R.string.confirm));
                        return;
                    }
                }
            }

            // When the device is not connected, a dialog is shown and mGestureInfo is left
            // unchanged, so finish still treats the choice as unsaved.
            if (!mNoxManager.isConnected()) {
                DialogUtil.showConnectFailDialg(mDevice.deviceType,this);
            } else {
                // After this line finish() treats the choice as saved; the previous value is
                // restored if the device or the server does not accept it.
                mPrevSettingValue = mGestureInfo.getSettingValue();
                mGestureInfo.setSettingValue(mSettingValue);
                ArrayList<Nox2GestureItem> gestures = new ArrayList<Nox2GestureItem>();
                gestures.add(mGestureInfo);
                // The device takes a list, which here holds just the wave item.
                mNoxManager.gestrureSet(gestures);

                // The loading state lasts until the device callback or the server reply calls
                // hideLoading.
                showLoading();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNoxManager.unRegistCallBack(mCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth-enable results count as accepted on RESULT_OK, and also on RESULT_CANCELED
        // when SleepUtil.isSamsungNote3() is true.
        if (requestCode == 2457
                && ((SleepUtil.isSamsungNote3() && resultCode == Activity.RESULT_CANCELED) || (resultCode == Activity.RESULT_OK))
                && mNoxManager != null
                ) {
            mNoxManager.connectDevice();
        }
    }
}
