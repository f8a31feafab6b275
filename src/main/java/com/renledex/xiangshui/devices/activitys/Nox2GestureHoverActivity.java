/*
 * Lets the user set the hover gesture of a device either to music control or to disabled, sending
 * the choice to the device first and then to the server. init takes the Device from the intent,
 * registers mCallback with its manager and starts a connection if needed. The first onResume loads
 * the cached gesture JSON and ticks the stored option. Taps only change the pending mSettingValue;
 * saveConfig checks network, Bluetooth or Wi-Fi and the connection, then pushes the item to the
 * device. The device callback posts the update to the server and caches the JSON, and a successful
 * reply ends with finish, which closes without prompting because pending and committed values now
 * match.
 */
package com.renledex.xiangshui.devices.activitys;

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

import java.util.ArrayList;
import java.util.HashMap;

public class Nox2GestureHoverActivity extends BaseNetActivity {

    /**
     * Check marks: exactly one of the two is made visible by selectMusicControl or selectDisable.
     */
    @InjectView(R.id.gesture_control_im_music_control) ImageView mImMusicControl;
    @InjectView(R.id.gesture_control_im_disable) ImageView mImDisable;
    private Device mDevice;

    /**
     * Whole gesture configuration read from the cached JSON; it is serialized back to the cache
     * after the device accepts a change.
     */
    Nox2Gesture mGesture;
    /**
     * Hover entry whose settingValue is the committed value; finish and saveConfig compare it with
     * mSettingValue to detect unsaved edits.
     */
    private Nox2GestureItem mGestureInfo;
    public static final String KEY_HOVER_SETTINGVALUE="hover_seting_value";
    /**
     * Pending choice, "music" or "invalid"; initData normally overwrites this start value through
     * one of the select methods.
     */
    private String mSettingValue = "invalid";
    /**
     * Committed value from before a send, put back into mGestureInfo when the device reports
     * failure.
     */
    private String mPreviousValue;
    private INoxManager mNoxManager;

    /**
     * The header's right button saves. The activity refuses to start without an "extra_device"
     * Device. The callback is registered under TAG before any connect, so a save made after
     * connecting gets its result.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox2_gesture_float_setting);
        ButterKnife.inject(this);
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                saveConfig();
            }
        });
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        if (mDevice == null)
            throw new RuntimeException("使用：" + TAG + "要传入Device");

        mNoxManager = (INoxManager) DeviceManager.getManager(mContext, mDevice);
        mNoxManager.registCallBack(mCallback,TAG);
        if (!mNoxManager.isConnected()) {
            mNoxManager.connectDevice();
        }

    }


    /**
     * 1024 is the request code used for the server update in mCallback, so only that reply is
     * handled here. Status 0 stores the value under KEY_HOVER_SETTINGVALUE and closes; any other
     * status shows the server message and the screen stays open.
     */
    @Override
    protected void onHttpCallback(int what, BaseBean bean) {
        if(what == 1024){
            hideLoading();
            ResultCommon result = (ResultCommon) bean;
            if(result!=null){
                if(result.getStatus() == 0){
                    DialogUtil.showTips(mContext,getString(R.string.save_data_success));
                    SPUtils.saveWithUserId(KEY_HOVER_SETTINGVALUE,mSettingValue);
                    finish();
                }else DialogUtil.showTips(mContext,result.getMsg());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cache on the first resume only, so later resumes keep the pending selection.
        if (mGestureInfo == null)
            initData();
    }

    /**
     * Reads the per-user, per-device-type cache. A hover entry with no value is treated as
     * "music". Only "music" and "invalid" change the ticks, so any other cached value leaves
     * mSettingValue at its previous value.
     */
    private void initData() {
        String infosStr = SPUtils.getWithUserIdAndDeviceType(
                mDevice.deviceType,"sp_key_gesture_info", "");
        if(!TextUtils.isEmpty(infosStr)){
            Gson gson = new Gson();
            mGesture = gson.fromJson(infosStr, Nox2Gesture.class);
            mGestureInfo = mGesture.getHover();
            if (mGestureInfo != null && mGestureInfo.getSettingValue() == null)
                mGestureInfo.setSettingValue("music");
            if (mGestureInfo != null) switch (mGestureInfo.getSettingValue()){
                case "music":
                    selectMusicControl();
                    break;
                case "invalid":
                    selectDisable();
                    break;
            }
        }
        // No cache or no hover entry: builds a default item for this device and user with item
        // "hover" and value "music", so pending and committed values start equal.
        if(mGestureInfo == null){
            LogUtil.logTemp(TAG + "使用默认的手势配置");
            mGestureInfo = new Nox2GestureItem();
            mGesture =new Nox2Gesture();
            mGestureInfo.setDeviceId(mDevice.deviceId);
            mGestureInfo.setDeviceType(mDevice.deviceType);
            mGestureInfo.setUserId(GlobalInfo.user.getUserId());
            mGestureInfo.setSettingItem("hover");
            mGestureInfo.setSettingValue("music");
            mGesture.setHover(mGestureInfo);
            selectMusicControl();
        }
    }

    /**
     * Selecting a row only updates the ticks and the pending value; nothing is sent until
     * saveConfig.
     */
    @Override
    @OnClick({R.id.gesture_control_rl_music_control
            , R.id.gesture_control_rl_disable})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesture_control_rl_music_control:
                selectMusicControl();
                break;
            case R.id.gesture_control_rl_disable:
                selectDisable();
                break;
        }
    }

    private void selectDisable() {
        mImMusicControl.setVisibility(View.GONE);
        mImDisable.setVisibility(View.VISIBLE);
        mSettingValue = "invalid";
    }

    private void selectMusicControl() {
        mImMusicControl.setVisibility(View.VISIBLE);
        mImDisable.setVisibility(View.GONE);
        mSettingValue = "music";
    }

    /**
     * With unsaved changes it asks first: the left button calls super.finish to close without
     * looping back here, and the right button tries saveConfig. If the values already match, it
     * closes at once.
     */
    @Override
    public void finish() {
        if (!mSettingValue.equals(mGestureInfo.getSettingValue())) {
            DialogBean dialogBean = new DialogBean();
            dialogBean.setBtnLeftName(getString(R.string.no_save));
            dialogBean.setBtnRightName(getString(R.string.save));
            dialogBean.setContent(getString(R.string.content_modify_save));
            DialogUtil.showUnifiedDialog(mContext, dialogBean, new UnifiedButtonListender() {
                @Override
                public void leftButton(CommonDialog d) {
                    Nox2GestureHoverActivity.super.finish();
                }

                @Override
                public void rightButton(CommonDialog d) {
                    saveConfig();
                }
            });
        }else
        super.finish();
    }

    /**
     * Checks run in order and stop at the first failing one: unchanged value, no network,
     * Bluetooth off for devices other than NOX2W, wrong Wi-Fi for NOX2W, device not connected.
     * Only when all pass is the setting sent.
     */
    private void saveConfig() {
        if (mSettingValue.equals(mGestureInfo.getSettingValue())) {
            finish();
        } else if (!NetUtils.isNetworkConnected(mContext)) {
            DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter),
                    getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void leftButton(CommonDialog dialog) {
                            Nox2GestureHoverActivity.super.finish();
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            saveConfig();
                            dialog.dismiss();
                        }
                    });
        } else if (mDevice.deviceType != DeviceType.NOX2W && !BluetoothUtil.isBluetoothEnabled()) {
            Intent iOpenBlueTooth = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Only asks the system to turn on Bluetooth; this call does not send the setting.
            startActivityForResult(iOpenBlueTooth, 2457);
        } else {
            // device type 12 is reached over Wi-Fi and must share the phone's network
            if (mDevice.deviceType == DeviceType.NOX2W) {
                // Compares the current Wi-Fi SSID with the stored name. On mobile data a no-Wi-Fi
                // tip is shown. Any other network type falls through to the connection check.
                String ssid = SPUtils.getWithUserId("wifi_name12", "");
                if (NetUtils.isWifiConnected(this)) {
                    if (!DialogUtil.getWifiSsid(this).equals(ssid)) {
                        hideLoading();
                        DialogUtil.showWarningTips(this,
                                this.getString(R.string.noxw_different_wifi),
                                this.getString(R.string.confirm));
                        return;
                    }
                } else if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                    hideLoading();
                    DialogUtil.showNoWifiTips(this);
                    return;
                }

            }
            if(!mNoxManager.isConnected()){
                DialogUtil.showConnectFailDialg(mDevice.deviceType,this);
            }else {
                if(!mNoxManager.isConnected()){
                    DialogUtil.showTips(mContext, R.string.device_no_connect);
                    return;
                }
                // The new value is written into the item before sending, so the list below carries
                // it. The old value is kept so the failure branch of mCallback can roll back.
                mPreviousValue = mGestureInfo.getSettingValue();
                mGestureInfo.setSettingValue(mSettingValue);
                ArrayList<Nox2GestureItem> alGesture = new ArrayList<>();
                alGesture.add(mGestureInfo);
                // Sends a one-item list; the result arrives in mCallback, and the loading
                // indicator stays up until the server reply or a device failure.
                mNoxManager.gestrureSet(alGesture);
                showLoading();
            }
        }
    }

    /**
     * Only data callbacks are used; connection state changes are ignored.
     */
    private BaseCallback mCallback=new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String address, CONNECTION_STATE state) {

        }
        @Override
        public void onDataCallback(final CallbackData callbackData) {
            // 7004: result of the gesture setting sent to the device
            if(callbackData.getType()== 7004){
                // The result handling is posted to mHandler rather than run on the thread that
                // delivered the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The server request sends the item's identifiers with the pending value.
                        // The cached JSON is written right away, before the server has answered.
                        if(callbackData.isSuccess()){
                            HashMap<String, Object> params=new HashMap<>();
                            params.put("seqid",mGestureInfo.getSeqid());
                            params.put("deviceId",mGestureInfo.getDeviceId());
                            params.put("deviceType",mGestureInfo.getDeviceType());
                            params.put("settingItem",mGestureInfo.getSettingItem());
                            params.put("settingValue",mSettingValue);
                            NetUtils.executPost(
                                    mContext,1024,"/pro/config/device/setting/update",params,ResultCommon.class);
                            if(mGesture!=null)
                                SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType,
                                        "sp_key_gesture_info", new Gson().toJson(mGesture));
                        }else{
                            // Rollback makes the committed value differ from mSettingValue again,
                            // so finish still prompts about unsaved changes.
                            mGestureInfo.setSettingValue(mPreviousValue);
                            hideLoading();
                            DialogUtil.showTips(mContext,R.string.save_data_fail);
                        }
                    }
                });

            }
        }
    };

    /**
     * Unregisters so the manager stops delivering results to this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNoxManager.unRegistCallBack(mCallback);
    }
}
