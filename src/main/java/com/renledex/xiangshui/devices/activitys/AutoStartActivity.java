/*
 * Shows and edits one device's auto-start monitoring setting: an on/off switch plus an hour,
 * minute and optional AM/PM wheel. initUI picks a device manager, loads the locally stored config,
 * then replaces it with the server copy when the GetLastAutoSleepConfig task gets one. Wheel
 * listeners keep starthour, startminute and enable in step with the UI, and saveConfig builds an
 * AutoStartClock from those fields and sends it through the manager, connecting first when needed.
 * The manager reports back through callback, which stores the result locally, in the scene config
 * and, for non-central managers, on the server, then leaves through goBack. Header buttons and the
 * back key reach the save or exit path through myHandler.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneConfigReston;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自动开启监测界面
 */
public class AutoStartActivity extends BaseActivity {
    /**
     * What values myHandler handles; the first three only re-arm the wheel control flags, the last
     * two run the save or exit logic on the main thread.
     */
    private static final int MSG_STATUS_HOUR = 0;
    private static final int MSG_STATUS_MIN = 1;
    private static final int MSG_STATUS_APM = 2;
    private static final int MSG_SAVE = 3;
    private static final int MSG_CHECK_SAVE = 4;
    private static final String TAG = AutoStartActivity.class.getSimpleName();

    private SlipButton sbAutoStart;
    private View body;
    private BleDevice device;
    private TextView tvLabel;
    private TextView tvTips;
    private Button btSaveButton;

    private IMonitorManager deviceManager;
    /**
     * Set only when saveConfig or onActivityResult has asked the manager to connect; the next
     * CONNECTED state then sends the config and DISCONNECT shows a failure, and either one clears
     * it so it fires once.
     */
    private boolean mConnectedSaveConfig;
    private String from;

    // 自动开启时间定义
    private int enable;
    /**
     * Start time kept in 24-hour form, 0 to 23, even when the wheels show 12-hour labels.
     */
    private int starthour;
    private int startminute;
    private String[] hourItems;
    private String[] minuteItems = new String[60];

    private AutoStartClock autoStartConfig;
    private WheelView wvHour;
    private WheelView wvMinute;
    private WheelView wvAPM;
    /**
     * 0 for AM, 1 for PM; apmOriginal keeps the loaded value so isModify can tell whether the user
     * moved the AM/PM wheel.
     */
    private int apmCurrent;
    private int apmOriginal;
    private boolean is24;
    private int lastPosition;

    /**
     * Runs on the main thread, so delayed MSG_SAVE and MSG_CHECK_SAVE messages are handled after
     * any wheel status messages already queued before them.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STATUS_HOUR:
                    hControl = true;
                    break;
                case MSG_STATUS_MIN:
                    mControl = true;
                    break;
                case MSG_STATUS_APM:
                    apControl = true;
                    break;
                case MSG_SAVE:
                    saveAndExit();
                    break;
                case MSG_CHECK_SAVE:
                    checkBeforeExit();
                default:
                    break;
            }
        }

    };

    /**
     * Single listener registered with the chosen manager in initUI and unregistered in onDestroy;
     * it drives both the deferred-connect save and the handling of the device's reply.
     */
    private BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager sender, String deviceId, CONNECTION_STATE currentState) {
            Log.e(TAG, "onStateChaged=========== state:" + currentState);
            // Each time a central manager reaches CONNECTED it is first given the current sleep
            // scene config.
            if (currentState == CONNECTION_STATE.CONNECTED) {
                if (deviceManager instanceof CentralManager) {
                    ((CentralManager) deviceManager).sceneSleepConfigSet(SceneUtils.getSleepSceneConfig());
                }
            }
            // Sends the pending config only after a connect that saveConfig or onActivityResult
            // started; a plain reconnect does nothing here because the flag is false.
            if (currentState == CONNECTION_STATE.CONNECTED
                    && mConnectedSaveConfig) {
                mConnectedSaveConfig = false;
                AutoStartClock config = getCurAutoStartConfig();
                deviceManager.setAutoStartAsy(config);
            } else if (currentState == CONNECTION_STATE.DISCONNECT
                    && mConnectedSaveConfig) {
                // A disconnect while a save is waiting cancels that save, and the spinner is
                // replaced by the connect-failure dialog on the UI thread.
                mConnectedSaveConfig = false;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        DialogUtil.showConnectFailDialg(device.deviceType,
                                AutoStartActivity.this);
                    }
                });
            }
        }

        @Override
        public void onDataCallback(CallbackData callback) {
            LogUtil.e(TAG, "onDataCallback============== callbackData:" +  callback.getType());
            boolean res = false;
            // Only reply types 30, 33 and 802 are acted on; any other type returns at once without
            // touching loading state.
            switch (callback.getType()) {
                case 30:
                case 33:
                    res = callback.isSuccess();
                    break;
                case 802:
                    // For type 802 a status of 15 is first handed to SleepUtil.checkNoxStatus;
                    // success still comes from isSuccess.
                    if(callback.getStatus() == 15) {
                        SleepUtil.checkNoxStatus(AutoStartActivity.this, callback.getStatus());
                    }
                    res = callback.isSuccess();
                    break;
                default:
                    return;
            }
            LogUtil.showMsg(TAG + " onDataCallback data:"
                    + callback + ",res:" + res);
            // The saved value is rebuilt from the current fields rather than taken from the reply,
            // so it matches what saveConfig sent as long as the wheels were not moved in between.
            if (res) {
                AutoStartClock config = getCurAutoStartConfig();
                // The user's global device entry is updated only when that user has a device of
                // this type.
                if (GlobalInfo.user.getDevice(device.deviceType) != null) {
                    GlobalInfo.user.getDevice(device.deviceType).autoStart = config;
                }
                // 更新本地数据
                device.autoStart = config;
                // 更新场景配置
                SceneConfigReston sceneConfigReston = new SceneConfigReston();
                // Mirrors the saved time into the scene config for scene 100, sub-scene 0, tied to
                // this device and user.
                sceneConfigReston.setSceneId(100);
                sceneConfigReston.setSceneSubId(0);
                sceneConfigReston.setDeviceId(device.deviceId);  // 设备id
                sceneConfigReston.setDeviceType(device.deviceType);  // 设备类型
                sceneConfigReston.setUserId(GlobalInfo.user.getUserId());  // 用户id
                sceneConfigReston.setStartHour(config.startHour);
                sceneConfigReston.setStartMinute(config.startMinute);
                sceneConfigReston.setFlag(config.flag);
                sceneConfigReston.setWeekday(config.weekday);
                SceneUtils.initMonitorRestOn(sceneConfigReston);
                // A central manager only closes the screen, while other managers first upload the
                // device config; goBack runs whatever result the upload reports.
                if (deviceManager instanceof CentralManager){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();
                            goBack();
                        }
                    });
                } else {
                    AutoStartHelper.saveConfig2Server(device,
                            new SleepCallBack() {
                                @Override
                                public void sleepCallBack(
                                        int result, Object obj) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideLoading();
                                            goBack();
                                        }
                                    });
                                }
                            });
                }

            } else {
                hideLoading();
                String str = getString(R.string.tips_set_autostart_fail);
                final String errMsg;
                // A status of -1 or 13 counts as a connection failure and shows the connect
                // dialog; any other status shows a message and then leaves.
                int errCode = callback.getStatus();
                // 连接失败
                if (errCode == -1 ||
                        errCode == 13) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.showConnectFailDialg(
                                    device.deviceType,
                                    AutoStartActivity.this);
                        }
                    });
                } else {
                    // 其它情况
                    if (callback.getResult() != null) {
                        // When the reply carries a result, it is cast to Short and turned into a
                        // message, replacing the generic failure text.
                        str = SleepUtil.parseResultCode((Short) callback
                                .getResult());
                    }
                    errMsg = str;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            DialogUtil.showTips(mContext, errMsg);
                            goBack();
                        }
                    });
                }
            }
        }

    };

    private SlipButton.OnCheckChangedListener sbBtnOnCheckedChangedListener = new SlipButton.OnCheckChangedListener() {

        @Override
        public void onCheckChanged(SlipButton slipButton, boolean checkState) {
            // enable holds 1 or 0, the form isModify and getCurAutoStartConfig compare and copy
            // into the config flag.
            byte tmp = (byte) (checkState ? 1 : 0);
            LogUtil.showMsg(TAG + " onCheckChanged tmp:" + tmp + ", flag:" + enable);
            if (slipButton == sbAutoStart) {
                enable = tmp;
                // Hiding the time body when off matches isModify, which ignores the time when
                // enable is 0.
                body.setVisibility(!checkState ? View.GONE : View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        deviceManager.unRegistCallBack(callback);
        hideLoading();
        // Drops any delayed MSG_SAVE or MSG_CHECK_SAVE so they cannot run saveAndExit or
        // checkBeforeExit after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                // The back arrow runs the same check as the back key, but 2 seconds later through
                // the handler.
                myHandler.sendEmptyMessageDelayed(MSG_CHECK_SAVE, 2000);
            }
        });
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                showLoading();
                // Saving starts 2 seconds after the tap, with the spinner already shown;
                // saveAndExit goes back without saving when nothing changed.
                myHandler.sendEmptyMessageDelayed(MSG_SAVE, 2000);
            }
        });
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_autostart);
        ButterKnife.inject(this);
        // Views must be found before initListener and initUI, which use the switch, wheels and
        // header.
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvLabel = (TextView) findViewById(R.id.label);
        body = findViewById(R.id.body);
        tvTips = (TextView) findViewById(R.id.sleepremind_tips);

        wvHour = (WheelView) findViewById(R.id.hour);
        wvMinute = (WheelView) findViewById(R.id.minute);
        wvAPM = (WheelView) findViewById(R.id.apm);
        sbAutoStart = (SlipButton) findViewById(R.id.sleep_remind_switch);
        btSaveButton = (Button)findViewById(R.id.btn_save);
        // The hour wheel range follows the system clock format: 1 to 12 for 12-hour, 0 to 23 for
        // 24-hour.
        btSaveButton.setVisibility(View.GONE);
        // 检查系统时间，12小时制时显示1-12
        if(!TimeUtill.HourIs24())
            wvHour.setAdapter(new NumericWheelAdapter(1, 12));
        else
            wvHour.setAdapter(new NumericWheelAdapter(0, 23));
    }

    public void initListener() {
        sbAutoStart.SetOnChangedListener(sbBtnOnCheckedChangedListener);
    }

    private boolean isFromBindDevice(){
        // True when the extra_from value equals the simple name of SetAutoStartActivity.
        return SetAutoStartActivity.class.getSimpleName().toString().equals(from);
    }

    public void initUI() {
        device = (BleDevice) getIntent().getSerializableExtra("device");
        from = getIntent().getStringExtra("extra_from");
        // 初始化为已经连接状态
        callback.onStateChange(null, TAG, CONNECTION_STATE.CONNECTED);

        // The central manager for scene 100 is used when a NOX1 is present, the scene's monitor
        // device has this device's type, and the screen was not opened from SetAutoStartActivity;
        // otherwise the device's own manager is used.
        if(SceneUtils.hasNox1() &&
                SceneUtils.getMonitorDeviceType(100) == device.deviceType
                && !isFromBindDevice()) {
            deviceManager = SceneUtils.getCenteralManager(this, 100);
            // If the central manager is already connected, the CONNECTED state is replayed so it
            // gets the scene sleep config at once.
            if(deviceManager.getConnectionState()== CONNECTION_STATE.CONNECTED) {
                callback.onStateChange(null, TAG, CONNECTION_STATE.CONNECTED);
            }
        } else
             // 初始化其它类型设备管理
            deviceManager = (IMonitorManager) DeviceManager
                    .getManager(this, device);

        deviceManager.registCallBack(callback, TAG);
        mHeaderView.setTitle(getString(R.string.auto_start_monitor));
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_margin);
        mHeaderView.setRightIconPadding(padding, 0, padding, 0);
        // Opened from SetAutoStartActivity, the header back arrow is hidden, leaving the back key
        // as the way out.
        if(SetAutoStartActivity.class.getSimpleName().toString().equals(from)) {
            mHeaderView.setLeftViewVisible(false);
        }

        tvLabel.setText(R.string.reston_auto_start);
        if(DeviceType.isHeartBreathDevice(device.deviceType)) {
            tvTips.setText(getString(R.string.device_m_auto_start_tip2, SleepUtil.getDeviceTypeName(device.deviceType)));
        }

        // The loop runs 60 times for the minutes and fills hour labels only while i is below the
        // hour array length, giving 00 to 23, or 01 to 12 in 12-hour mode.
        if(TimeUtill.HourIs24())
            hourItems = new String[24];
        else
            hourItems = new String[12];
        // 初始化时、分显示文字
        for (int i = 0; i < minuteItems.length; i++) {
            // 时间初始化，24小时时，第一个是0，12小时时，第一个是1
            if(hourItems.length == 24) {
                if (i < hourItems.length)
                    hourItems[i] = StringUtil.DF_2.format(i);
            } else {
                if (i < hourItems.length) {
                    // 12-hour labels are 1-based: i = 0 gives "01", i = 8 gives "09", i = 9 gives
                    // "10" and i = 11 gives "12".
                    if (i < 9)
                        hourItems[i] = "0"+ String.valueOf(i + 1);
                    else
                        hourItems[i] = String.valueOf(i + 1);
                }
            }
            minuteItems[i] = StringUtil.DF_2.format(i);
        }

        // The device's stored config is preferred; the scene 100 config is used only when the
        // device has none.
        autoStartConfig = AutoStartHelper.getLocalConfig(device);
        if (autoStartConfig == null) {
            autoStartConfig = SceneUtils.getLocalReston(100);
        }

        initWheelView();
        // Shows the local config first; the server task below may replace it and call updateUI
        // again.
        updateUI();
        // 从服务器获取配置
        new GetLastAutoSleepConfig().execute();

    }

    /**
     * 从服务器获取上次的配置
     */
    class GetLastAutoSleepConfig extends AsyncTask<Void, Void, AutoStartClock> {

        /**
         * Non-cancelable dialog that blocks the screen while the server request runs.
         */
        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected AutoStartClock doInBackground(Void... params) {
            try {
                // Posts scene 100 with this device's id and type to the device config endpoint.
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("sceneId", 100);
                args.put("deviceId", device.deviceId);
                args.put("deviceType", device.deviceType);
                String res = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, args);
                LogUtil.showMsg("GetLastAutoSleepConfig res:" + res);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    // A config is accepted only when status is 0 and data holds a config object; a
                    // response with no data object throws on the next line and ends in the catch.
                    if (json.optInt("status") == 0) {
                        JSONObject json_data = json.optJSONObject("data");
                        JSONObject jsonConfig = json_data.optJSONObject("config");
                        if (jsonConfig != null){
                            AutoStartClock config = JsonParser.parseAutoStart(jsonConfig);
                            device.autoStart = config;
                            // A server config is written to the device and saved locally on the
                            // background thread, before the UI sees it.
                            AutoStartHelper.saveConfig2Local(device);
                            return config;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means the request failed, the status was not 0, or no config came back.
            return null;
        }

        @Override
        protected void onPostExecute(AutoStartClock result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // On null the local config stays in place, but updateUI still runs and resets the
            // fields and wheels from it.
            if (result != null) {
                autoStartConfig = result;
            }
            updateUI();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and sent through checkBeforeExit; every other key goes to the
        // default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkBeforeExit();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void checkBeforeExit(){
        // Unchanged settings leave at once; changes ask whether to save, where the right button
        // saves and the left one leaves without saving.
        if (isModify()) {
            DialogUtil.showSaveAndNetDialog(
                    this, getString(R.string.content_modify_save),
                    getString(R.string.no_save), getString(R.string.save),
                    new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            super.rightButton(dialog);
                            saveConfig();
                            dialog.dismiss();
                        }

                        @Override
                        public void leftButton(CommonDialog dialog) {
                            super.leftButton(dialog);
                            goBack();
                        }
                    });
        } else {
            goBack();
        }
    }

    private void goBack() {
        // The target depends on extra_from: "addDevice" stays on this screen, "deviceDetail" and
        // "sleepscene" only finish, and anything else runs the after-binding navigation below.
        if ("addDevice".equals(from)) {
            return;
        } else if ("deviceDetail".equals(from)) {
            finish();
        } else if ("sleepscene".equals(from)) {
            finish();
        } else {
            // Reads which device types scene 100 uses as sleep helper and as alarm.
            int sleepHelperType = SceneUtils.getSleepHelpDeviceType(
                    100);
            int alarmType = SceneUtils.getAlarmDeviceType(
                    100);
            // 判断是否存在监测夹带智灯，如果存在，则断开智灯
            SelectDeviceTool.DeviceType sleepHelp = SelectDeviceTool.deviceTypeToDeviceType(sleepHelperType);
            SelectDeviceTool.DeviceType alarmClock = SelectDeviceTool.deviceTypeToDeviceType(alarmType);
            // 不是智灯时，才需要断开连接智灯
            if(device.deviceType != DeviceType.NOX2) {
                // When this device is not a NOX2 and either role is a NOX1, the manager returned
                // for this activity's device is disconnected.
                if (sleepHelp == SelectDeviceTool.DeviceType.NOX1
                        || alarmClock == SelectDeviceTool.DeviceType.NOX1) {
                    DeviceManager manager = DeviceManager.getManager(mContext, device);
                    manager.disconnect();
                }
            }

            String name_key = "add_device_from_key";
            // The stored source of the add-device flow picks the next screen, with the device list
            // screen as the default.
            String from_type = mSp.getString(name_key, "add_device_from_add_device_list");
            if (from_type.equals("add_device_from_add_device_list")) {
                BindResultDialog.goDeviceActivity(this, true);
            } else {
                BindResultDialog.goMainActivity(this);
            }
            finish();
        }
    }

    private boolean isModify() {
        // Modified when the switch changed, or when it is on and hour, minute or AM/PM differ;
        // with stored 1 at 22:30, choosing 23:30 gives true, while a disabled switch ignores any
        // time change.
        if (enable != autoStartConfig.flag
                || (enable == 1 && (starthour != autoStartConfig.startHour
                || startminute != autoStartConfig.startMinute
                || apmCurrent != apmOriginal))) {
            return true;
        }
        return false;
    }

    private void saveAndExit() {
        if (isModify()) {
            saveConfig();
        } else {
            goBack();
        }
    }

    private AutoStartClock getCurAutoStartConfig() {
        AutoStartClock config = new AutoStartClock();
        config.flag = enable;
        config.startHour = starthour;
        config.startMinute = startminute;
        // Weekday is always 0x7f here, with the low seven bits set, whatever the stored config
        // held.
        config.weekday = 0x7f;
        return config;
    }

    private void saveConfig() {
        // Commits the wheels' current positions into the time fields before anything reads them.
        moveToTarget();
        // Without a network a retry dialog is shown: retry calls saveConfig again, and the other
        // button leaves without saving.
        if (!NetUtils.isNetworkConnected(mContext)) {
            DialogUtil.showSaveAndNetDialog(this,
                    getString(R.string.net_failed_try_layter),
                    getString(R.string.try_next_time),
                    getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void leftButton(CommonDialog dialog) {
                            super.leftButton(dialog);
                            goBack();
                            dialog.dismiss();
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            super.rightButton(dialog);
                            saveConfig();
                        }
                    });
            return;
        } else {
            // 监测设备，没有开启时无法保存配置
            if (deviceManager instanceof NoxManager && !deviceManager.isConnected()) {
                // A NoxManager that is not connected stops the save here with a notice.
                hideLoading();
                DialogUtil.showTips(mContext, R.string.tips_save_sleephelper_light_notonline);
                return;
            }
            AutoStartClock config = getCurAutoStartConfig();
            // Already connected managers get the config straight away; the device's answer arrives
            // later in onDataCallback.
            if (deviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                showLoading();
                deviceManager.setAutoStartAsy(config);
            } else {
                // For a NoxManager, an offline notice names a Reston when the type is RESTON_Z1 or
                // RESTON_Z2 and a pillow for any other type.
                if (deviceManager instanceof NoxManager) {
                    if (!deviceManager.isConnected()) {
                        String deviceName = "";
                        if(device.deviceType == DeviceType.RESTON_Z1 || device.deviceType == DeviceType.RESTON_Z2) {
                            deviceName = StringUtil.stringNameReplace(R.string.reston,
                                    100);
                        } else
                            deviceName = StringUtil.stringNameReplace(R.string.pillow_name1,
                                    200);
                        String msg = getString(R.string.tips_set_autostart_device_not_online_,
                                deviceName);
                        DialogUtil.showTips(mContext, msg);
                    }
                } else if (deviceManager instanceof BleManager) {
                    // For BLE with Bluetooth off, the system enable request is started and
                    // onActivityResult continues the save with request code 2457.
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        Intent enabler = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enabler, 2457);
                    } else {
                        if (deviceManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                            deviceManager.connectDevice();
                            // The config is not sent here; the CONNECTED state in callback sends
                            // it once the connection is made.
                            mConnectedSaveConfig = true;
                            showLoading();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the Bluetooth enable request started by saveConfig.
        if (requestCode == 2457) {
            // RESULT_OK, or RESULT_CANCELED on a device where SleepUtil.isSamsungNote3 is true,
            // counts as Bluetooth on, so a connect starts and the config is sent on CONNECTED.
            if ((SleepUtil.isSamsungNote3()
                    && resultCode == Activity.RESULT_CANCELED)
                    || resultCode == Activity.RESULT_OK) { // 打开蓝牙成功
                deviceManager.connectDevice();
                mConnectedSaveConfig = true;
            } else {
                hideLoading();
            }
        }
    }

    private void updateUI() {
        // Resets every field from autoStartConfig, discarding any unsaved wheel changes.
        enable = autoStartConfig.flag;
        sbAutoStart.setChecked(enable == 1);

        starthour = autoStartConfig.startHour;
        startminute = autoStartConfig.startMinute;

        // apmOriginal is set to the same value so a fresh load never counts as modified.
        apmCurrent = TimeUtill.isAM(starthour,startminute) ? 0 : 1;
        apmOriginal = apmCurrent;

        LogUtil.showMsg(TAG + " startTime:" + starthour + ",startMinute:" + startminute);
        if(TimeUtill.HourIs24()) {
            wvAPM.setVisibility(View.GONE);
            wvHour.setCurrentItem(starthour);
        } else {
            wvAPM.setVisibility(View.VISIBLE);
            // Calendar.HOUR gives 0 to 11, so 13:05 gives h12 = 1 and item 0, which shows "1";
            // setHour below sets the final hour position.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.AM_PM, apmCurrent);
            cal.set(Calendar.HOUR_OF_DAY, starthour);
            cal.set(Calendar.MINUTE, startminute);
            int h12 = cal.get(Calendar.HOUR);
            Log.e(TAG, "updateUI============== h12 : " + h12);
            wvHour.setCurrentItem(h12-1);
        }
        // Moves the hour wheel using the same mapping the listener reverses: in 12-hour mode 18
        // goes to item 5, shown as "6".
        setHour(starthour);
        if(apmCurrent == 0)
            wvAPM.setCurrentItem(0);
        else
            wvAPM.setCurrentItem(1);
        wvMinute.setCurrentItem(startminute);
    }

    int item;
    private boolean hControl = true, mControl = true, apControl = true;
    private void initWheelView() {
        // Runs before updateUI, so it reads starthour and startminute as the fields stand then;
        // updateUI later moves every wheel to the loaded time.
        int[] APM = SleepaceApplication.getAPM();
        is24 = TimeUtill.HourIs24();
        // item is read from preferences under the activity tag, and newItem is overwritten just
        // below.
        item = mSp.getInt(TAG, 0);
        newItem = item;
        int hour = starthour;
        lastPosition = hour;
        int minute = startminute;
        // newItem tracks AM (0) or PM (1) and decides how the hour listener turns a 12-hour index
        // into a 24-hour hour.
        if(hour < 12)
            newItem = 0;
        else
            newItem = 1;
        // Keeps the hour within 0 to 23 before setHour maps it to a wheel item.
        hour = hour % 24;
        setHour(hour);
        wvHour.setTextSize(20);
        wvHour.setCyclic(true);
        wvHour.setOnItemSelectedListener(onHourItemSelectedListener);

        wvMinute.setCurrentItem(minute);
        wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wvMinute.setTextSize(20);
        wvMinute.setCyclic(true);
        wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);

        wvAPM.setCurrentItem(newItem);
        wvAPM.setAdapter(new NumericWheelAdapter(APM, 0));
        wvAPM.setTextSize(20);
        wvAPM.setCyclic(false);
        wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

        // The scroll rates and AM/PM wheel visibility follow the system clock format: the AM/PM
        // wheel is shown only in 12-hour mode.
        if (is24) {
            wvHour.setRate(1.25f);
            wvMinute.setRate(0.5f);
            wvAPM.setVisibility(View.GONE);
        } else {
            wvHour.setRate(1.5f);
            wvMinute.setRate(1.0f);
            wvAPM.setRate(0.5f);
            wvAPM.setVisibility(View.VISIBLE);
        }
    }

    public void setHour(int hour) {
        // In 12-hour mode 0, 12 and 24 map to item 11, hours 1 to 11 to hour - 1, and 13 to 23 to
        // hour - 13; in 24-hour mode the item is the hour itself.
        if (!is24)
            if (hour == 0 || hour == 12 || hour == 24)
                wvHour.setCurrentItem(11);
            else if (hour < 12)
                wvHour.setCurrentItem(hour - 1);
            else
                wvHour.setCurrentItem(hour - 13);
        else
            wvHour.setCurrentItem(hour);
    }

    int newItem;
    //设置时间,flag:true AM,false PM
    private void setTime(boolean flag) {
        // For PM a morning hour moves forward by 12, so 9 becomes 21; hours of 12 or more stay as
        // they are.
        if (!flag) {
            if (starthour < 12) {
                starthour = starthour + 12;
            }
            newItem = 1;
        } else {
            // For AM 21 becomes 9 and 12 becomes 0; hours below 12 stay as they are.
            if (starthour > 12)
                starthour = starthour - 12;
            else if (starthour == 12)
                starthour = 0;
            newItem = 0;
        }
    }

    // 停止滚动
    private void moveToTarget() {
        // Each wheel's position is fed to the same listener a user scroll would call, so the time
        // fields match what the wheels show when saveConfig reads them.
        if (wvMinute != null) {
            wvMinute.setCurrentItem(wvMinute.getCurrentItem());
            onMiniteItemSelectedListener.onItemSelected(wvMinute.getCurrentItem());
            wvMinute.clearAnimation();
        }
        if (wvHour != null) {
            wvHour.clearAnimation();
            // In 24-hour mode the hour wheel keeps its position; in 12-hour mode it moves back one
            // item first, and the listener receives the new position.
            if (is24)
                wvHour.setCurrentItem(wvHour.getCurrentItem());
            else
                wvHour.setCurrentItem(wvHour.getCurrentItem() - 1);
            onHourItemSelectedListener.onItemSelected(wvHour.getCurrentItem());
        }
        // The AM/PM wheel is committed only in 12-hour mode; the item is 0 when the wheel matches
        // SleepaceApplication.AM and 1 otherwise.
        if (wvAPM != null && !is24) {
            if (wvAPM.getCurrentItem() == SleepaceApplication.AM)
                wvAPM.setCurrentItem(0);
            else
                wvAPM.setCurrentItem(1);
            onAmPmItemSelectedListener.onItemSelected(wvAPM.getCurrentItem());
            wvAPM.clearAnimation();
        }
    }

    /**
     * 时WheelView监听,index:待选点
     */
    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(int index) {
            // An index equal to the current hour changes nothing but still re-arms the hour flag.
            if (starthour != index) {
                if (is24) {
                    starthour = index;
                } else {
                    // In PM the index is shifted by 12 except 12 itself, so index 5 gives 17 and
                    // 12 stays 12.
                    if (newItem == 1) {
                        if (index == 12)
                            starthour = index;
                        else
                            starthour = index + 12;
                    }

                    // In AM index 12 becomes 0 and any other index is taken as the hour.
                    if (newItem == 0) {
                        if (index == 12)
                            starthour = 0;
                        else
                            starthour = index;
                    }
                    lastPosition = index;
                }
                // Keeps the result within 0 to 23.
                starthour = starthour % 24;
            }
            // Queued even when the hour did not change, so hControl is set back to true either
            // way.
            myHandler.sendEmptyMessage(MSG_STATUS_HOUR);
        }
    };

    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(int index) {
            // The minute wheel runs from 0 to 59, so its index is the minute itself.
            if (startminute != index)
                startminute = index;
            myHandler.sendEmptyMessage(MSG_STATUS_MIN);
        }
    };
    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(int index) {
            // Picking AM or PM moves starthour by 12 through setTime and sets newItem for the next
            // hour pick.
            boolean flag = index == SleepaceApplication.AM;
            setTime(flag);
            myHandler.sendEmptyMessage(MSG_STATUS_APM);
        }
    };

}
