/*
 * Lets the user choose whether a device plays audio over Bluetooth or over Wi-Fi, and keeps that
 * choice in step across the device, a per-user preference and a cloud setting. initData reads the
 * stored mode and requests the cloud setting record, and onResume registers baseCallback with the
 * device manager and then connects or queries the output type. Taps only change mCurrentType.
 * Leaving or saving compares it with mPreType and, if they differ, sends the new mode to the
 * device, connecting first if needed. A successful set (type 41) disconnects, posts the value to
 * the cloud and stores it locally, and the cloud reply (1024) closes the screen unless it only
 * mirrored a device report (9009).
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.devices.bean.ResultNox2Gesture;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;

import java.util.HashMap;
import java.util.List;

public class WirelessAudioModeActivity extends BaseNetActivity {

    /**
     * Conn_Ble stands for stored and cloud value 1 and output BLUETOOTH, and Conn_Dlan stands for
     * value 2 and output WIFI.
     */
    enum WirelessType {
        Conn_Ble,
        Conn_Dlan
    }
    @InjectView(R.id.wireless_ble_iv)
    ImageView mBleIv;

    @InjectView(R.id.wireless_ble)
    RelativeLayout mBleConnContainer;

    @InjectView(R.id.wireless_dlan_iv)
    ImageView mDlanIv;

    @InjectView(R.id.wireless_dlan)
    RelativeLayout mDlanConnContainer;

    List<Nox2GestureItem> mGestures;

    /**
     * Set when saving starts from the leave dialog; saveFail clears it.
     */
    private boolean isSaved = false;
    /**
     * The mode currently marked on screen; isModify compares it with mPreType, the mode last taken
     * from the preference or from the device.
     */
    private WirelessType mCurrentType;
    private WirelessType mPreType;
    /**
     * Sent as settingValue in the cloud update: 1 for Bluetooth, 2 for Wi-Fi. Taps and disagreeing
     * device reports update it.
     */
    private int mSettingValue = 1;

    private short deviceType;
    /**
     * The setting record from the 1036 reply. Its seqid, ids and setting item are echoed in the
     * 1024 update, and Save2Cloud will not post while it is null.
     */
    private Nox2GestureItem mGestureInfo;

    /**
     * Fetched again in each onResume; onPause unregisters its callback.
     */
    private Nox2WManager mINoxManager;
    private BleDevice bleDevice;
    /**
     * Marks a save that waits for a connection. onStateChange clears it and sends the set on
     * CONNECTED, or reports failure on DISCONNECT.
     */
    private boolean mConnectedSaveConfig;
    /**
     * Set when the cloud update only mirrors the mode reported by the device, so its reply keeps
     * the screen open.
     */
    private boolean mCloudSyncOnly;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wireless_audio_mode);
        // Views must be injected before initData and initEvent run, because both use the injected
        // fields straight away.
        ButterKnife.inject(this);
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause drops the callback each time, so registering again here keeps device events
        // coming after the screen returns.
        initManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mINoxManager != null && baseCallback != null) {
            mINoxManager.unRegistCallBack(baseCallback);
        }
    }

    private void initData() {
        // Requires the "extra_device" extra. Without it, the next line fails with a
        // NullPointerException.
        Device device = (Device) getIntent().getSerializableExtra("extra_device");
        deviceType = device.deviceType;
        Log.e(TAG, "initData============== device:" + device);
        // From here on, the device is the logged-in user's device of this type rather than the
        // intent's copy, and the cast requires a BleDevice.
        bleDevice = (BleDevice) GlobalInfo.user.getDevice(deviceType);
        // The key carries the device type, e.g. type 5 gives "wireless_auto_mode_5". With nothing
        // stored it defaults to 2, and every value but 1 maps to Conn_Dlan.
        int currentMethod = SPUtils.getWithUserId(
                "wireless_auto_mode_" + (int) bleDevice.deviceType, 2);
        mCurrentType = currentMethod == 1 ? WirelessType.Conn_Ble : WirelessType.Conn_Dlan;
        // Both types start equal, so isModify is false until the user taps the other mode.
        mPreType = mCurrentType;
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", bleDevice.deviceId);
        params.put("deviceType", bleDevice.deviceType);
        // The reply comes back as code 1036 in onHttpCallback and fills mGestureInfo. Until it
        // arrives, Save2Cloud cannot post.
        NetUtils.executGet(mContext, 1036, "/pro/config/device/setting/info/v2", params, ResultNox2Gesture.class);
        setViewVisiable();
    }

    private void initEvent() {
        mBleConnContainer.setOnClickListener(this);
        mDlanConnContainer.setOnClickListener(this);

        // The right button saves behind a confirmation. The left button takes the same
        // unsaved-change path as the back key.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                saveConfig();
            }
        });

        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                SelectConnWay();
            }
        });
    }



    /**
     * An unchanged mode just closes the screen. Without network it offers to leave or retry, and a
     * retry calls this method again so the check repeats. With network, a confirmation leads to
     * the device set, whose reply arrives as type 41.
     */
    private void saveConfig() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isModify()){
                    // The network is checked before touching the device because a successful set
                    // is followed by a cloud post.
                    if (!NetUtils.isNetworkConnected(mContext)) {
                        DialogUtil.showSaveAndNetDialog(mContext,
                                getString(R.string.net_failed_try_layter),
                                getString(R.string.try_next_time),
                                getString(R.string.retry),
                                new DialogUtil.AlertDialogListener() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void leftButton(CommonDialog dialog) {
                                        super.leftButton(dialog);
                                        dialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void rightButton(CommonDialog dialog) {
                                        super.rightButton(dialog);
                                        dialog.dismiss();
                                        saveConfig();
                                    }
                                });

                    } else {
                        DialogUtil.showWarningTips(WirelessAudioModeActivity.this,
                                getString(R.string.wireless_save_dialog_tips), getString(R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLoading();
                                        // When connected, the set goes out at once. Otherwise the
                                        // flag defers it until onStateChange sees CONNECTED.
                                        if(mINoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED){
                                            if (mCurrentType == WirelessType.Conn_Ble) {
                                                mINoxManager.musicOutputTypeSet(Music.MusicOutputType.BLUETOOTH);
                                            } else {
                                                mINoxManager.musicOutputTypeSet(Music.MusicOutputType.WIFI);
                                            }
                                        } else {
                                            mConnectedSaveConfig = true;
                                            mINoxManager.connectDevice();
                                        }
                                    }
                                });
                    }
                } else {
                    finish();
                }
            }
        });

    }

    private void initManager() {
        // Registering under TAG makes replies carry this sender, which onDataCallback uses as a
        // filter. A connected device is queried for its output type (reply 9009); otherwise the
        // CONNECTED state triggers that query.
        mINoxManager = (Nox2WManager) DeviceManager.getManager(this, bleDevice);
        mINoxManager.registCallBack(baseCallback, TAG);
        if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            mINoxManager.connectDevice();
        } else {
            mINoxManager.musicOutputTypeGet();
        }
    }

    private BaseCallback baseCallback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager device, String str, CONNECTION_STATE state) {
            // Each handler moves its work onto the UI thread with runOnUiThread before touching
            // views or fields.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(state == CONNECTION_STATE.CONNECTED){
                        // Every connect first asks for the device's current mode. A pending save
                        // is sent right after.
                        mINoxManager.musicOutputTypeGet();
                        if(mConnectedSaveConfig){
                            mConnectedSaveConfig = false;
                            if (mCurrentType == WirelessType.Conn_Ble) {
                                mINoxManager.musicOutputTypeSet(Music.MusicOutputType.BLUETOOTH);
                            } else {
                                mINoxManager.musicOutputTypeSet(Music.MusicOutputType.WIFI);
                            }
                        }
                    } else if(state == CONNECTION_STATE.DISCONNECT){
                        // A disconnect shows a dialog only while a save is pending. On mobile data
                        // it shows the no-Wi-Fi tip, otherwise the connect-failure dialog for this
                        // device type.
                        if(mConnectedSaveConfig){
                            mConnectedSaveConfig = false;
                            hideLoading();
                            if (NetUtils.getNetworkType(WirelessAudioModeActivity.this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                                DialogUtil.showNoWifiTips(WirelessAudioModeActivity.this);
                            } else {
                                DialogUtil.showConnectFailDialg(deviceType, WirelessAudioModeActivity.this);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            LogUtil.logE(TAG + "   " + "返回数据：" + callbackData);
            // Replies registered under another sender are ignored.
            if (callbackData.getSender().equals(TAG)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (callbackData.getType()) {
                            // output mode reported by the device
                            case 9009:
                                Nox2Packet.MusicOutputTypeReq req = (Nox2Packet.MusicOutputTypeReq) callbackData.getResult();
                                if (req != null) {
                                    LogUtil.logE(TAG + "   " + "固件外放模式：" + req.type);
                                    WirelessType type;
                                    int wirelessMode;
                                    // Any output type other than BLUETOOTH is treated as Wi-Fi,
                                    // mode 2.
                                    if (req.type == Music.MusicOutputType.BLUETOOTH) {
                                        type = WirelessType.Conn_Ble;
                                        wirelessMode = 1;
                                    } else {
                                        type = WirelessType.Conn_Dlan;
                                        wirelessMode = 2;
                                    }

                                    // Acts only when the device disagrees with the stored mode. It
                                    // then adopts the device's mode and saves it under the same key
                                    // initData reads.
                                    if (mPreType != type) {
                                        // Example: the stored mode is 2 (Conn_Dlan) but the device
                                        // reports BLUETOOTH. Both types become Conn_Ble and
                                        // mSettingValue becomes 1, the cloud and the preference
                                        // get 1, and the screen redraws with Bluetooth marked.
                                        // isModify stays false.
                                        mCurrentType = type;
                                        mPreType = type;
                                        mSettingValue = wirelessMode;
                                        mCloudSyncOnly = true;
                                        Save2Cloud(callbackData);
                                        SPUtils.saveWithUserId("wireless_auto_mode_" + (int) bleDevice.deviceType, wirelessMode);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setViewVisiable();
                                            }
                                        });
                                    }
                                }
                                break;
                            // result of setting the output mode
                            case 41:
                                if (callbackData.isSuccess()) {
                                    // On success the device link is closed before the value is
                                    // saved. Save2Cloud posts mSettingValue, which taps keep
                                    // matching mCurrentType.
                                    mINoxManager.disconnect(true);
                                    Save2Cloud(callbackData);

                                    // The preference is written from mCurrentType right away
                                    // (Conn_Ble gives 1, Conn_Dlan gives 2), without waiting for
                                    // the cloud reply that arrives later as 1024.
                                    int wirelessMode = 1;
                                    if (mCurrentType == WirelessType.Conn_Ble) {
                                        wirelessMode = 1;
                                    } else if (mCurrentType == WirelessType.Conn_Dlan) {
                                        wirelessMode = 2;
                                    }
                                    SPUtils.saveWithUserId("wireless_auto_mode_" + (int) bleDevice.deviceType, wirelessMode);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            if (isSaved) {

                                            }
                                        }
                                    });
                                } else {
                                    // On failure nothing is stored and mPreType is unchanged, so
                                    // isModify stays true and leaving asks again.
                                    hideLoading();
                                    DialogUtil.showConnectFailDialg(deviceType, WirelessAudioModeActivity.this);
                                }
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * The dialog offers to leave or to retry through saveConfig. The loader is hidden and isSaved
     * cleared straight away, while the dialog itself runs on the UI thread.
     */
    private void saveFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSaveAndNetDialog(WirelessAudioModeActivity.this,
                        getResources().getString(R.string.save_data_fail),
                        getResources().getString(R.string.try_next_time),
                        getResources().getString(R.string.retry),
                        new DialogUtil.AlertDialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void leftButton(CommonDialog dialog) {
                                super.leftButton(dialog);
                                dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void rightButton(CommonDialog dialog) {
                                super.rightButton(dialog);
                                dialog.dismiss();
                                saveConfig();
                            }
                        });
            }
        });
        hideLoading();
        isSaved = false;
    }


    /**
     * Runs through mHandler. It posts only when the device step succeeded and the setting record
     * has loaded. Otherwise it clears mCloudSyncOnly so a later 1024 reply is not taken for a
     * sync, then hides the loader and shows the failure tip.
     */
    private void Save2Cloud(final CallbackData callbackData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callbackData.isSuccess() && mGestureInfo != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("seqid", mGestureInfo.getSeqid());
                    params.put("deviceId", mGestureInfo.getDeviceId());
                    params.put("deviceType", mGestureInfo.getDeviceType());
                    params.put("settingItem", mGestureInfo.getSettingItem());
                    params.put("settingValue", mSettingValue);
                    NetUtils.executPost(mContext, 1024, "/pro/config/device/setting/update", params, ResultCommon.class);
                } else {
                    mCloudSyncOnly = false;
                    hideLoading();
                    DialogUtil.showTips(mContext, R.string.save_data_fail);
                }
            }
        });

    }

    @Override
    protected void onHttpCallback(int resultCode, BaseBean result) {
        if (resultCode == 1024) {
            hideLoading();
            // The flag is read and cleared before the status check, so each reply uses it once.
            // Status 0 is success: it shows a tip and closes the screen unless the post only
            // mirrored the device. Any other status shows the server's message and keeps the
            // screen open. A null result only hides the loader.
            boolean syncOnly = mCloudSyncOnly;
            mCloudSyncOnly = false;
            ResultCommon resultData = (ResultCommon) result;
            if (resultData != null) {
                if (resultData.getStatus() == 0) {
                    if (!syncOnly) {
                        DialogUtil.showTips(mContext, getString(R.string.save_data_success));
                        finish();
                    }
                } else {
                    DialogUtil.showTips(mContext, resultData.getMsg());
                }
            }
        } else if (resultCode == 1036) {
            // A null result stops here. On status 0 with data, the collect-type record is kept for
            // later updates and the whole data is saved as JSON under the user and device type.
            hideLoading();
            if (result == null) {
                return;
            }
            ResultNox2Gesture resultData = (ResultNox2Gesture) result;
            Gson gson = new Gson();
            if (resultData.getStatus() == 0 && resultData.getData() != null) {
                mGestureInfo = resultData.getData().getCollectType();
                SPUtils.saveWithUserIdAndDeviceType(deviceType, "sp_key_gesture_info",
                        gson.toJson(resultData.getData()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap only changes the marked mode and mSettingValue. Nothing reaches the device until a
        // save.
        switch (v.getId()) {
            case R.id.wireless_ble:
                mCurrentType = WirelessType.Conn_Ble;
                setViewVisiable();
                mSettingValue = 1;
                break;
            case R.id.wireless_dlan:
                mCurrentType = WirelessType.Conn_Dlan;
                setViewVisiable();
                mSettingValue = 2;
                break;
        }
    }

    /**
     * Shared by the back key and the header's left button. An unchanged mode closes at once. A
     * changed one asks: the left button discards and closes, and the right button sends the set
     * just as saveConfig's confirmation does, but without its network check.
     */
    private void SelectConnWay() {
        if (isModify()) {
            DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    finish();
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    isSaved = true;
                    setViewVisiable();
                    showLoading();
                    if (mINoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        if (mCurrentType == WirelessType.Conn_Ble) {
                            mINoxManager.musicOutputTypeSet(Music.MusicOutputType.BLUETOOTH);
                        } else {
                            mINoxManager.musicOutputTypeSet(Music.MusicOutputType.WIFI);
                        }
                    } else {
                        mConnectedSaveConfig = true;
                        mINoxManager.connectDevice();
                    }
                }
            });
        } else {
            finish();
        }

    }

    public boolean isModify() {
        // True while the marked mode differs from the last confirmed one.
        return mPreType != mCurrentType;
    }

    private void setViewVisiable() {
        // Marks the chosen mode by showing its image and hiding the other.
        if (mCurrentType == WirelessType.Conn_Ble) {
            mBleIv.setVisibility(View.VISIBLE);
            mDlanIv.setVisibility(View.GONE);
        } else if (mCurrentType == WirelessType.Conn_Dlan) {
            mBleIv.setVisibility(View.GONE);
            mDlanIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields through the generated injector's reset.
        ButterKnife.reset(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the unsaved-change check runs in place of the default close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SelectConnWay();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
