/*
 * Shows the settings screen for a Nox device and turns each row tap into one action: firmware
 * update, Wi-Fi change, wireless audio mode, factory reset, alarms, gestures, guide, FAQ, log sync
 * or unbind. init inflates the layout and binds views, then runs initData before initUI, because
 * initUI reads the device and deviceType that initData loads. Each onResume refreshes the wireless
 * mode and firmware subtitles and registers baseCallback with the device manager, and onPause
 * unregisters it. The mConnectedUpdateVersion flag lets a later CONNECTED event refresh the
 * firmware text once. UnBindTask2 unbinds on the server and reloads devices and scenes, while
 * SyncLogTask downloads two log files from the device's saved IP.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoxBleDetalActivity extends BaseActivity {
    public static final int LIGHT_TYPE_WHITE = 0;
    public static final int LIGHT_TYPE_COLOR = 1;
    @InjectView(R.id.nox_setting2_si_fireware_ver)
    SettingItem mSiFirewareVer;
    @InjectView(R.id.nox_setting2_si_device_id)
    SettingItem mSiDeviceId;
    @InjectView(R.id.nox_setting2_si_alarm)
    SettingItem mSiAlarm;
    @InjectView(R.id.nox_setting2_si_changewifi)
    SettingItem mSiChangeWifi;
    @InjectView(R.id.nox_setting2_si_wireless_auto)
    SettingItem mWirelessAuto;
    @InjectView(R.id.nox_setting2_si_restore_factory)
    SettingItem mRestoreFactory;
    @InjectView(R.id.nox_setting2_si_mac_address)
    SettingItem mMacID;
    @InjectView(R.id.tv_device_setting)
    TextView mTvSettings;
    @InjectView(R.id.nox_setting2_si_gesture)
    SettingItem mSiGesture;
    @InjectView(R.id.nox_setting2_tv_delete)
    TextView mTvDelete;
    /**
     * bleDevice and nox are the same object from GlobalInfo.user.getDevice(deviceType), held under
     * two types: one for the manager and intents, one for the address.
     */
    private BleDevice bleDevice;
    private String wifiName;
    private short deviceType;
    /**
     * Wireless audio mode read in onResume: 1 or 2 pick a subtitle string, and 2 is the default
     * when nothing is saved.
     */
    int method;
    /**
     * Set only when the manager is not connected at resume; the next CONNECTED or DISCONNECT event
     * clears it.
     */
    private boolean mConnectedUpdateVersion;
    private INoxManager mINoxManager;
    private Nox nox;
    /**
     * Device type of the sleep scene's helper, captured in initData and compared against
     * deviceType when unbinding.
     */
    private short sleepSceneHelperDeviceType;

    /**
     * Connection changes may arrive off the main thread, so handling is posted to the UI thread
     * because updateVersionInfo writes to views.
     */
    private BaseCallback baseCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager iDeviceManager, String mac, CONNECTION_STATE connection_state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connection_state == CONNECTION_STATE.CONNECTED) {
                        if (mConnectedUpdateVersion) {
                            // Clearing the flag before refreshing means later CONNECTED events in
                            // the same resume do not refresh again.
                            mConnectedUpdateVersion = false;
                            updateVersionInfo();
                        }
                    }
                    if (connection_state == CONNECTION_STATE.DISCONNECT) {
                        // A disconnect drops the pending refresh; the next onResume sets the flag
                        // again if the device is still not connected.
                        if (mConnectedUpdateVersion) {
                            mConnectedUpdateVersion = false;
                        }
                    }
                }
            });
        }

        // Data callbacks are not used by this screen.
        @Override
        public void onDataCallback(CallbackData callbackData) {

        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox_ble_setting);
        // Views must be bound before initUI writes to mSiChangeWifi, mMacID and the other rows.
        ButterKnife.inject(this);
        initData();
        initUI();
    }

    public void initData() {
        // The launching intent must carry a Device under "extra_device"; only its deviceType is
        // used, and the full device is then looked up from the user.
        Device device = (Device) getIntent().getSerializableExtra("extra_device");
        deviceType = device.deviceType;
        Log.e(TAG, "initData============== device:" + device);
        bleDevice = (BleDevice) GlobalInfo.user.getDevice(deviceType);
        // 100 is the scene id that canUnbind and UnBindTask2 also use for the sleep scene.
        sleepSceneHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        // The saved Wi-Fi name is keyed per user and per device type, and an empty string is shown
        // when none was saved.
        wifiName = SPUtils.getWithUserId("wifi_name" + deviceType, "");
        nox = (Nox) GlobalInfo.user.getDevice(deviceType);
    }

    private void initUI() {
        mHeaderView.setTitle(SleepUtil.getDeviceTypeName(deviceType));
        mSiChangeWifi.setSubTitle(wifiName);
        mMacID.setSubTitle(nox.address);
        mMacID.setAccessory(0);
        // Only NOX2W keeps the Wi-Fi, settings header, wireless, factory reset and MAC rows; every
        // other type hides all five.
        if (deviceType != DeviceType.NOX2W) {// 其他设备不显示这些设置项
            mSiChangeWifi.setVisibility(View.GONE);
            mTvSettings.setVisibility(View.GONE);
            mWirelessAuto.setVisibility(View.GONE);
            mRestoreFactory.setVisibility(View.GONE);
            mMacID.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化设备管理器
     */
    private void initManager() {
        // Registration uses TAG as its key; each onResume registers again and onPause removes it.
        mINoxManager = (INoxManager) DeviceManager.getManager(this, bleDevice);
        mINoxManager.registCallBack(baseCallback, TAG);
        // When the device is not yet connected, the firmware subtitle is refreshed again once the
        // connection is reported.
        if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            mConnectedUpdateVersion = true;
        }
    }

    private void unInitManager() {
        // The null check covers onPause running when no manager has been obtained.
        if (mINoxManager != null)
            mINoxManager.unRegistCallBack(baseCallback);
    }

    @Override
    @OnClick({R.id.nox_setting2_si_fireware_ver
            , R.id.nox_setting2_si_changewifi
            , R.id.nox_setting2_si_wireless_auto
            , R.id.nox_setting2_si_restore_factory
            , R.id.nox_setting2_si_alarm
            , R.id.nox_setting2_si_gesture
            , R.id.nox_setting2_si_use_guide
            , R.id.nox_setting2_si_questions
            , R.id.nox_sync_log
            , R.id.nox_setting2_tv_delete})
    public void onClick(View v) {
        // Every bound clickable row comes here and is told apart by id; an id with no case is
        // ignored.
        switch (v.getId()) {
            case R.id.nox_setting2_si_fireware_ver:
                toUpdate();
                break;
            case R.id.nox_setting2_si_changewifi:// 更换WIFI(配置WIFI)
                changeWifi();
                break;
            case R.id.nox_setting2_si_wireless_auto:
                wirelessSet();
                break;
            case R.id.nox_setting2_si_restore_factory:
                restoreFactorySet();
                break;
            case R.id.nox_setting2_si_alarm:
                setAlarm();
                break;
            case R.id.nox_setting2_si_gesture:
                gestureControl();
                break;
            case R.id.nox_setting2_si_use_guide:
                toUserGuide();
                break;
            case R.id.nox_setting2_si_questions:
                toQuestions();
                break;
            case R.id.nox_sync_log:
                // A new task is created on each tap, since an AsyncTask-style task can only run
                // once.
                new SyncLogTask(mContext).execute();
                break;
            case R.id.nox_setting2_tv_delete:// 解绑设备，先弹确认框
                deleteDevice();
                break;
        }

    }

    /**
     * 无线音频方式配置
     */
    private void wirelessSet() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", bleDevice);
        startActivityWithBundle(WirelessAudioModeActivity.class, bundle);
    }

    /**
     * 恢复出厂设置
     */
    private void restoreFactorySet() {
        // Records in mSp that the reset flow was entered from this detail screen; changeWifi
        // writes the same value.
        mSp.edit().putString("add_device_from_key", "add_device_from_nox2w_detail").commit();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", bleDevice);
        startActivityWithBundle(RestoreFactorySettingsActivity.class, bundle);
    }

    private void changeWifi() {
        mSp.edit().putString("add_device_from_key", "add_device_from_nox2w_detail").commit();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", bleDevice);
        bundle.putString("extra_from", TAG);
        startActivityWithBundle(Nox2WConfigurationActivity.class, bundle);
    }

    private void deleteDevice() {
        // canUnbind returns false when a running scene still uses this device, and then only a
        // warning dialog is shown.
        if (canUnbind()) {// 正在运行的情景使用中的设备不能解绑
            CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_view_account_exit, 1.0F);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.common_dialog_style);
            dialog.setMethod(new CommonDialog.Method() {
                @Override
                public void setView(final CommonDialog dialog, View v) {
                    v.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The unbind runs only after the user confirms, and the dialog is
                            // dismissed first so it does not stay over the loading view.
                            new UnBindTask2(NoxBleDetalActivity.this, bleDevice).execute();
                        }
                    });
                    v.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    ((TextView) v.findViewById(R.id.dialog_exit_title)).setText(getString(R.string.unbind_device_tips));
                    ((TextView) v.findViewById(R.id.dialog_exit_confirm)).setText(getString(R.string.delete_device));
                }
            });
            dialog.show();
        } else {
            DialogUtil.showWarningType(NoxBleDetalActivity.this, getString(R.string.can_not_be_delete),
                    getString(R.string.device_need_stop_scene_before_delete), getString(R.string.confirm), true);
        }
    }

    /**
     * Returns false early if any scene with id 101, 102 or 103 contains device type 11 and
     * GlobalInfo.noxWorkMode reports it running. It then checks the sleep scene 100: unbinding is
     * allowed if that scene's sleep-aid device is another device or if the scene status is off.
     * For example, if the sleep aid's deviceId equals bleDevice.deviceId and getSceneStatus() is
     * true, the result is false.
     */
    private boolean canUnbind() {
        int sceneId;
        SceneSleep mSleepScene;
        boolean canUnbind = false;
        for (int i = 0; i < User.scenes.size(); i++) {
            sceneId = User.scenes.get(i).getSceneId();
            switch (sceneId) {
                case 101:
                case 102:
                case 103:
                    if (User.scenes.get(i).hasDevice((short) 11)) {
                        if (GlobalInfo.noxWorkMode != null && GlobalInfo.noxWorkMode.isSceneRun(sceneId)) {
                            return canUnbind;
                        }
                    }
                    break;
            }
        }

        mSleepScene = (SceneSleep) SceneUtils.getScene(100);
        Device device = SceneUtils.getDevice(mSleepScene.getSleepAidDeviceId());
        if (!bleDevice.deviceId.equals(device.deviceId) || !GlobalInfo.getSceneStatus()) {
            canUnbind = true;
        }
        return canUnbind;
    }

    private void toQuestions() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", getString(R.string.common_problem));
        String extra_url = SleepUtil.getDescUrl("pro_faqs");
        intent.putExtra("extra_url", extra_url);
        // Any type other than NOX2W falls back to the "nox2" FAQ category.
        String deviceModel = "nox2";
        if (deviceType == DeviceType.NOX2) {
            deviceModel = "nox2";
        } else if (deviceType == DeviceType.NOX2W) {
            deviceModel = "nox2w";
        }
        intent.putExtra("extra_category", deviceModel);
        intent.putExtra("tab", "problem");
        intent.putExtra("extra_show", false);
        intent.putExtra("extra_need_host", false);
        startActivity4I(intent);
    }

    private void toUserGuide() {
        Intent intent = new Intent(this, Nox2IntroduceActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
    }

    private void gestureControl() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", bleDevice);
        startActivityWithBundle(Nox2GestureSettingActivity.class, bundle);
    }

    private void setAlarm() {
        Intent intent = new Intent(this, ClockListActivity.class);
        startActivity(intent);
    }

    private void toUpdate() {
        VersionInfo bleVer;
        // Reads the cached version for this device type; hasNewVersion() feeds both
        // have_new_version and need_to_hide.
        bleVer = GlobalInfo.getDeviceVersion(bleDevice.deviceType);
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.putExtra("from", "deviceDetail");
        intent.putExtra("device", bleDevice);
        intent.putExtra("current_version", bleVer.curVerCode);
        intent.putExtra("new_version", bleVer.newVerCode);
        intent.putExtra("have_new_version", bleVer.hasNewVersion());
        intent.putExtra("new_version_tips", bleVer.updateInfo);
        intent.putExtra("need_to_hide", bleVer.hasNewVersion());
        startActivity4I(intent);
    }

    private Handler handler = new Handler();
    private int timeOut = 25000;

    @Override
    protected void onResume() {
        super.onResume();
        // The key carries the device type, so each device keeps its own mode; a value other than 1
        // or 2 leaves the subtitle null.
        method = SPUtils.getWithUserId("wireless_auto_mode_" + bleDevice.deviceType, 2).intValue();
        String wirless_way = null;
        if (method == 1) {
            wirless_way = getString(R.string.wirless_method_bluetooth);
        } else if (method == 2) {
            wirless_way = getString(R.string.wirless_method_dlan);
        }
        mWirelessAuto.setSubTitle(wirless_way);
        // The manager is registered before the version refresh. The cached version shows at once,
        // and if the device is not connected the callback refreshes it again later.
        initManager();
        updateVersionInfo();
        mSiDeviceId.setSubTitle(bleDevice.deviceName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unInitManager();
    }

    /**
     * Picks one of three subtitles. A pending update shows the update text in COLOR_2. Otherwise a
     * positive curVerCode shows curVerName, and a code of 0 or less shows the not-connected text
     * built from the nox2 name. After an unbind sets curVerCode to 0, this shows the not-connected
     * text.
     */
    private void updateVersionInfo() {
        VersionInfo bleVer = GlobalInfo.getDeviceVersion(deviceType);
        if (bleVer.hasNewVersion()) {
            mSiFirewareVer.setSubTitle(getString(R.string.have_new_update));
            mSiFirewareVer.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
        } else {
            if (bleVer.curVerCode > 0) {
                mSiFirewareVer.setSubTitle("" + bleVer.curVerName);
            } else {
                mSiFirewareVer.setSubTitle(String.format(getString(R.string.not_connect), getString(R.string.nox2)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the injector's reset, which nulls the bound view fields.
        ButterKnife.reset(this);
    }

    /**
     * Unbinds the device on the server in the background, then reloads the device list,
     * night-light configs and scenes. On success it clears local state for the device and closes
     * the screen; on failure it shows the server's message or a default one.
     */
    public class UnBindTask2 extends BaseTask<Void, Void, Boolean> {
        String errMsg;
        boolean isSleepHelperDevice;
        Device device;
        Context context;

        UnBindTask2(Context context, Device device) {
            super(context);
            this.context = context;
            this.device = device;
            // Computed at construction, before the unbind changes the sleep scene, so
            // onPostExecute knows whether the removed device was the sleep helper.
            isSleepHelperDevice = SceneUtils.getSleepHelpDeviceType(100) == device.deviceType;
        }

        @Override
        protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean unbound = false;
            try {
                HashMap<String, Object> args = new HashMap<>();
                args.put("deviceType", String.valueOf(device.deviceType));
                args.put("deviceId", device.deviceId);
                // The first request sends the device type as a string together with the deviceId;
                // a null response skips straight to the false result.
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);
                LogUtil.showMsg(TAG + " unbind res:" + res);
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    int status = json.optInt("status");
                    if (status == 0) {
                        unbound = true;
                        VersionInfo bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
                        // Zeroing curVerCode makes updateVersionInfo show the not-connected text
                        // for this device type.
                        bleVer.curVerCode = 0;

                        // When the activity's device type is the sleep scene's helper type, scene
                        // 100 has its sleep-aid device set to -1 and its alarm device removed, and
                        // the updated scene is posted. The reply to that post is not read.
                        if (deviceType == sleepSceneHelperDeviceType) {
                            SceneBase sceneBase = SceneUtils.getScene(100);
                            sceneBase.changeSleepAidDevice(String.valueOf(GlobalInfo.user.getUserId()), (short) -1);
                            sceneBase.removeAlarmDevice();
                            HashMap<String, Object> args1 = new HashMap<>();
                            args1.put("scene", SceneUtils.toJson(sceneBase));
                            NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, args1);
                        }

                        // Reloads the device list, saves the raw "data" array per user ("" when
                        // the array is absent) and parses it into GlobalInfo.user, so the loop
                        // below sees the list without the removed device.
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.showMsg(TAG + " deviceRes:" + deviceRes);
                        if (!TextUtils.isEmpty(deviceRes)) {
                            JSONObject json1 = new JSONObject(deviceRes);
                            int status1 = json1.optInt("status");
                            if (status1 == 0) {
                                JSONArray jsonArr = json1.optJSONArray("data");
                                String deviceInfo = "";
                                if (jsonArr != null) deviceInfo = jsonArr.toString();
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);

                                JsonParser.parseDeviceInfo(deviceInfo, false);
                                int deviceCount = GlobalInfo.user.getDevices().size();
                                Device mDevice;
                                String smallLightConfig;
                                // For each remaining NOX, NOX2 or NOX2W device, fetches its
                                // night-light config and parses it into smallLight. The raw reply
                                // is then stored under a deviceId-based key, with null saved as
                                // "".
                                for (int i = 0; i < deviceCount; i++) {
                                    mDevice = GlobalInfo.user.getDevices().get(i);
                                    switch (mDevice.deviceType) {
                                        case DeviceType.NOX:
                                        case DeviceType.NOX2:
                                        case DeviceType.NOX2W:
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("deviceId", mDevice.deviceId);
                                            smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                            LogUtil.log(TAG + " device:" + mDevice + ",config:" + smallLightConfig);
                                            ((Nox) mDevice).smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);
                                            if (smallLightConfig == null) smallLightConfig = "";
                                            String key = mDevice.deviceId + "_key_small_light_config";
                                            SPUtils.saveWithUserId(key, smallLightConfig);
                                            break;
                                    }
                                }
                            }
                        }

                        // Scenes are reloaded from the server so the local scenes match the server
                        // after the unbind.
                        String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                        LogUtil.showMsg(TAG + " sceneRes:" + sceneRes);
                        SceneUtils.parseSceneInfos(sceneRes);

                        // Saves the first sleep helper config's volume only when at least one
                        // config exists.
                        if (User.sleepHelperConfigs.size() > 0) {//update
                            SPUtils.save("sp_key_sleephelper_volume", User.sleepHelperConfigs.get(0).getVolume());
                        }
                        //clearLocalData
                        AutoStartHelper.clearLocalConfig(device);
                        return true;
                    } else {
                        // The server's "msg" is kept for onPostExecute to show; an empty one is
                        // replaced there by the default unbind failure text.
                        errMsg = json.optString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException in any follow-up step also lands here. The unbind request already
            // returned status 0, so local config is cleared and the result is true.
            if (unbound) {
                AutoStartHelper.clearLocalConfig(device);
                return true;
            }
            // Reached when the response is null, the status is non-zero, or parsing failed before
            // status 0 was seen.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            // On success it broadcasts an album list change for a sleep helper device and releases
            // the manager. It then deletes this type's alarms, gesture settings and local alarms
            // and clears the Nox2 settings cache. If no devices remain, it resets two scene flags
            // before finishing.
            if (result) {
                if (isSleepHelperDevice) {
                    Intent broadcast = new Intent("action_home_fragment_album_list_changed");
                    sendBroadcast(broadcast);

                    if (device.deviceType == DeviceType.NOX2W) {// nox2w 删除后停止播放
                        GlobalInfo.mIsMuiscRunnging = false;
                    }
                }
                // mINoxManager was set in onResume, which runs before any tap can start this task.
                mINoxManager.release();
                GlobalInfo.user.deleteAlarm(deviceType);

                SPUtils.removeWithUserIdAndDeviceType(device.deviceType, "sp_key_gesture_info");
                AlarmUtils.alarmDeleteLocalByType(deviceType);//删除当前设备的所有本地闹钟
                DeviceActivity.ClearNox2SetDataMethod();//清除nox2设置缓存
                if (GlobalInfo.user.getDeviceCount() == 0) {
                    SharedPreferences.Editor edit = mSp.edit();
                    edit.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                    edit.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                    edit.commit();
                }
                finish();
            } else {
                if (TextUtils.isEmpty(errMsg))
                    errMsg = getString(R.string.unbind_fail);
                DialogUtil.showTips(context, errMsg);
            }
        }
    }

    /**
     * 同步nox2w log
     */
    private class SyncLogTask extends BaseTask<Void, Void, Boolean> {

        public SyncLogTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a saved device IP nothing is fetched and the task reports failure.
            String ip = SPUtils.getWithUserId("key_nox2w_ip", "");
            boolean result = false;
            if (!TextUtils.isEmpty(ip)) {
                String stdoutPath = "http://" + ip + "/stdout.log";
                String stderrPath = "http://" + ip + "/stderr.log";
                // The timestamp pattern names the saved files, as in
                // stdout_yyyy_MM_dd_HH_mm_ss.log.
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(stdoutPath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Only an HTTP 200 body is read; any other code skips saving this log but does
                    // not fail the task.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        // Both log bodies are decoded as GBK and rebuilt line by line with "\n"
                        // endings.
                        BufferedReader in = new BufferedReader(new InputStreamReader(is, "GBK"));
                        StringBuffer buffer = new StringBuffer();
                        String line = "";
                        while ((line = in.readLine()) != null) {
                            buffer.append(line);
                            buffer.append("\n");
                        }
                        in.close();
                        String stdoutRes = buffer.toString();
                        LogUtil.log(TAG + " sync log stdoutRes:" + stdoutRes);
                        LogUtil.saveLog("stdout_" + format.format(new Date()) + ".log", stdoutRes);
                    }

                    // The first connection is closed here because the variable is reused; the
                    // finally block only closes the last connection assigned.
                    connection.disconnect();
                    url = new URL(stderrPath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(is, "GBK"));
                        StringBuffer buffer = new StringBuffer();
                        String line = "";
                        while ((line = in.readLine()) != null) {
                            buffer.append(line);
                            buffer.append("\n");
                        }
                        in.close();
                        String stderrRes = buffer.toString();
                        LogUtil.log(TAG + " sync log stderrRes:" + stderrRes);
                        LogUtil.saveLog("stderr_" + format.format(new Date()) + ".log", stderrRes);
                    }
                    // True once both requests complete without an IOException, even if neither one
                    // returned 200.
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The activity may be gone when the task ends, so the loading view and the result tip
            // are handled only while it is alive.
            if (ActivityUtil.isActivityAlive(mContext)) {
                hideLoading();
                if (result) {
                    DialogUtil.showTips(mContext, R.string.sync_log_success);
                } else {
                    DialogUtil.showTips(mContext, R.string.sync_log_fail);
                }
            }
        }
    }
}
