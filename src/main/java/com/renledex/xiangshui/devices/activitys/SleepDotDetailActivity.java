/*
 * Shows the detail settings for a sleep monitoring device passed in as the "extra_device" extra:
 * battery level, firmware version, id, monitoring range, help pages and unbinding. init injects
 * the views and picks a device manager, then registers a callback and either requests battery
 * power at once or connects and waits. The callback turns results into messages for a Handler,
 * which updates the battery row on the thread that owns the views. onResume refreshes the version
 * and range rows, and onClick sends each row to another screen. Deletion checks the device against
 * the sleep scene's monitor, then runs UnBindTask2, which finishes the activity on success.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.YesNoDialog;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 设备详细界面
 */
public class SleepDotDetailActivity extends BaseActivity {

    /**
     * Filled by SleepDotDetailActivity$$ViewInjector when ButterKnife.inject runs in init; each id
     * must exist in the injected layout.
     */
    @InjectView(R.id.device_power)
    SettingItem mPower;
    @InjectView(R.id.device_version)
    SettingItem mDeviceVersion;
    @InjectView(R.id.device_deviceid)
    SettingItem mDeviceID;
    @InjectView(R.id.device_monitor_time)
    SettingItem mDeviceMonitorTime;
    @InjectView(R.id.device_use_Course)
    SettingItem mDeviceCourse;
    @InjectView(R.id.device_common_question)
    SettingItem mDeviceCommonQuestion;
    @InjectView(R.id.tv_delete_device)
    TextView mTvDelete;

    /**
     * Set once in initManager: a CentralManager when this device is the sleep scene's monitor
     * device, otherwise the per-device manager. mCallback is registered on it there and removed in
     * onDestroy.
     */
    private DeviceManager mDevicemanager;
    private Device device;
    private AutoStartClock autoStart;
    /**
     * Cached in initUI and read by the firmware click; onResume looks the version up again into a
     * local instead of this field.
     */
    private VersionInfo bleVer;

    /**
     * Message codes for mHandler; the other four are consecutive offsets from 0x100, so all five
     * stay distinct.
     */
    private final int VERSION = 0x100;
    private final int POWER = VERSION + 1;
    private final int NOPOWER = VERSION + 2;
    private final int NOCONNECT = VERSION + 3;
    private final int POWER_GETIN = VERSION + 4;

    /**
     * Built during field initialisation, so the no-argument Handler binds to the Looper of the
     * thread creating the activity. Device callbacks post here so view updates run on that thread,
     * not the caller's.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VERSION:
                    mDeviceVersion.setSubTitle(device.versionName);
                    break;
                case POWER:
                    // The byte was packed under the key "power" by the 10007 branch of mCallback.
                    byte power = msg.getData().getByte("power");
                    String powerStr = setPower(power);
                    mPower.setSubTitle(powerStr);
                    break;
                case NOPOWER:
                    mPower.setSubTitle(getString(R.string.get_power_faile));
                    break;
                case NOCONNECT:
                    mPower.setSubTitle(getString(R.string.scene_not_connected));
                    break;
                case POWER_GETIN:
                    mPower.setSubTitle(getString(R.string.get_in_line));
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Maps a battery reading to a label through independent range checks. For example, 75 gives
     * high, 40 to 69 mid, 11 to 39 low, and 1 to 10 lowest. Any negative byte, or 101 to 127,
     * gives the failure text. A reading of exactly 0 matches no range, so the method returns null.
     */
    private String setPower(byte power) {
        String powerStr = null;
        if (power >= 70) {
            powerStr = getString(R.string.power_hight);
        }
        if (power >= 40 && power < 70) {
            powerStr = getString(R.string.power_mid);
        }
        if (power > 10 && power < 40) {
            powerStr = getString(R.string.power_low);
        }
        if (power > 0 && power <= 10) {
            powerStr = getString(R.string.power_lowest);
        }
        if (power > 100 || power < 0) {
            powerStr = getString(R.string.get_power_faile);
        }
        return powerStr;
    }

    /**
     * Set only in initManager, when the device was not yet connected. onStateChange clears it on
     * the first CONNECTED or DISCONNECT, so the power request or the not-connected text happens at
     * most once per screen.
     */
    private boolean mConnectedGetPower;

    private BaseCallback mCallback = new BaseCallback() {

        @Override
        public void onDataCallback(CallbackData callbackData) {
            Log.e(TAG, "onDataCallback============== callbackData = " + callbackData);
            Message msg = new Message();
            // Only type 10007 is handled; a successful result must be a Byte, since it is cast
            // before being put in the Bundle.
            switch (callbackData.getType()) {
                // 电量回调
                case 10007:
                    if (callbackData.isSuccess()) {
                        msg.what = POWER;
                        Bundle bundle = new Bundle();
                        bundle.putByte("power", (Byte) callbackData.getResult());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(NOPOWER);
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            Log.e(TAG, "onStateChange================ state = " + state);
            // Every CONNECTED event pushes the current sleep scene config to a CentralManager.
            // This includes the event initManager raises by hand for a manager that is already
            // connected.
            if (state == CONNECTION_STATE.CONNECTED && mDevicemanager instanceof CentralManager) {
                ((CentralManager) mDevicemanager).sceneSleepConfigSet(SceneUtils.getSleepSceneConfig());
            }
            // Power is requested here only for the connect started by initManager. POWER_GETIN
            // shows the in-progress text until the 10007 callback posts POWER or NOPOWER.
            if (state == CONNECTION_STATE.CONNECTED && mConnectedGetPower) {
                mConnectedGetPower = false;
                // 连接连上获取电量:
                if (mDevicemanager instanceof CentralManager) {
                    ((CentralManager) mDevicemanager).powerGet();
                } else if (mDevicemanager instanceof SleepDotManager) {
                    ((SleepDotManager) mDevicemanager).powerGet();
                }

                mHandler.sendMessage(mHandler.obtainMessage(POWER_GETIN));
            }
            // A disconnect before that connect succeeds ends the wait and shows the not-connected
            // text instead.
            if (state == CONNECTION_STATE.DISCONNECT && mConnectedGetPower) {
                mConnectedGetPower = false;
                mHandler.sendMessage(mHandler.obtainMessage(NOCONNECT));
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // The order matters: views are injected before the listeners are set, and initUI reads
        // mDevicemanager's connection state, so initManager must run before it.
        setContentView(R.layout.activity_sleepdot_detail);
        ButterKnife.inject(this);
        Intent intent = getIntent();
        // getExtras() must be non-null and hold a Device under "extra_device", or init throws.
        device = (Device) intent.getExtras().getSerializable("extra_device");
        initManager();
        initListener();
        initUI();
    }

    public void initListener() {
        // mPower gets its listener in initUI instead, and mDeviceID gets none, so clicks on the id
        // row are ignored.
        mDeviceVersion.setOnClickListener(this);
        mDeviceMonitorTime.setOnClickListener(this);
        mDeviceCourse.setOnClickListener(this);
        mDeviceCommonQuestion.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
    }

    public void initUI() {
        mDeviceID.setAccessory(0x00);
        mDeviceID.setSubTitle(device.deviceName);
        mHeaderView.setTitle(SleepUtil.getProductName(device.deviceType));

        mPower.setOnClickListener(this);
        mPower.setTitle(getString(R.string.change_battery));
        // This first subtitle is replaced once mHandler handles the POWER_GETIN, result or
        // NOCONNECT messages queued by initManager and mCallback.
        if (mDevicemanager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            mPower.setSubTitle(getString(R.string.get_in_line));
        } else {
            mPower.setSubTitle(getString(R.string.scene_not_connected));
        }
        mDeviceMonitorTime.setTitle(getString(R.string.monitor_time));
        bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
        // Stored for UnBindTask2, which compares the unbound device's type with it before clearing
        // the scene's monitor device.
        monitorDeviceType = SceneUtils.getMonitorDeviceType(100);

    }

    /**
     * Reads the scene with id 100 as a SceneSleep and resolves its sleep-aid, monitor and clock
     * devices. A null monitor device, or one with another id, selects the per-device manager.
     */
    private void initManager() {
        // 初始化 监测设备manager
        SceneSleep mSleepScene = (SceneSleep) SceneUtils
                .getScene(100);
        Device helperD = SceneUtils.getDevice(mSleepScene.getSleepAidDeviceId());
        Device monitorD = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
        Device alarmD = SceneUtils.getDevice(mSleepScene.getClockDeviceId());
        LogUtil.showMsg(TAG + " helperD:" + helperD
                + ",monitorD:" + monitorD
                + ",alarmD:" + alarmD);
        if (monitorD != null && monitorD.deviceId.equals(device.deviceId)) {
            // 需要进行蓝牙管理控制：
            mDevicemanager = DeviceManager.getCentralManager(
                    this, helperD, monitorD, alarmD);
        } else {
            mDevicemanager = DeviceManager.getManager(this, device);
        }
        mDevicemanager.registCallBack(mCallback, TAG);
        // When already connected, onStateChange is called by hand so a CentralManager still gets
        // the scene config push. mConnectedGetPower is still false here, so power is requested
        // below instead. Otherwise the flag makes the first real state change request it.
        if (mDevicemanager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            mCallback.onStateChange(mDevicemanager, TAG, CONNECTION_STATE.CONNECTED);
            if (mDevicemanager instanceof CentralManager) {
                ((CentralManager) mDevicemanager).powerGet();
            } else if (mDevicemanager instanceof SleepDotManager) {
                ((SleepDotManager) mDevicemanager).powerGet();
            }
            mHandler.sendMessage(mHandler.obtainMessage(POWER_GETIN));
        } else {
            mConnectedGetPower = true;
            mDevicemanager.connectDevice();
        }
    }

    /**
     * Runs after init and again on every return to this screen, so the version and range rows are
     * refreshed each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This local shadows the bleVer field, so the row uses a fresh lookup while the firmware
        // click still uses the copy taken in initUI.
        VersionInfo bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
        // When SceneUtils.hasNox1() is true, the row only shows the current version with a V
        // prefix and never the update prompt.
        if (SceneUtils.hasNox1()) {
            mDeviceVersion.setSubTitle("V" + bleVer.curVerName);
        } else {
            // With an update pending, the subtitle becomes the update text in COLOR_2. Otherwise
            // it shows the version name in COLOR_4, which also restores the colour after an update
            // has been applied.
            if (bleVer.hasNewVersion()) {
                mDeviceVersion.setOnClickListener(this);
                mDeviceVersion.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
                mDeviceVersion.setSubTitle(getString(R.string.have_new_update));
            } else {
                mDeviceVersion.setSubTitleTextColor(getResources().getColor(R.color.COLOR_4));
                mDeviceVersion.setSubTitle("" + bleVer.curVerName);
            }
        }
        // The per-device local config wins, and SceneUtils.getLocalMilky(100) is only the
        // fallback. autoStart must end non-null, because updateAutoStartStatus reads its fields.
        autoStart = AutoStartHelper.getLocalConfig(device);
        if (autoStart == null) {
            autoStart = SceneUtils.getLocalMilky(100);
        }
        Log.e(TAG, "onResume============= autoStart = " + autoStart);
        updateAutoStartStatus();
    }

    private void updateAutoStartStatus() {
        if (TimeUtill.HourIs24()) {
            String sleepTime = StringUtil.DF_2.format(autoStart.startHour)
                    + ":"
                    + StringUtil.DF_2.format(autoStart.startMinute)
                    + "~"
                    + StringUtil.DF_2.format(autoStart.endHour)
                    + ":"
                    + StringUtil.DF_2.format(autoStart.endMinute);
            SpannableStringBuilder span = new SpannableStringBuilder(sleepTime);
        } else {
            // In 12-hour mode, an hour of 24 is rewritten to 0 on the shared autoStart object, so
            // the change outlives this call.
            if (autoStart.startHour == 24) {
                autoStart.startHour = 0;
            }
            String startAmPm = autoStart.startHour < 12 ? getString(R.string.am)
                    : getString(R.string.pm);
            String endAmPm = autoStart.endHour < 12 ? getString(R.string.am) : getString(R.string.pm);
            String sleepTime = StringUtil.DF_2.format(TimeUtill
                    .getHour12(autoStart.startHour))
                    + ":"
                    + StringUtil.DF_2.format(autoStart.startMinute)
                    + " "
                    + startAmPm
                    + "~"
                    + StringUtil.DF_2.format(TimeUtill.getHour12(autoStart.endHour))
                    + ":"
                    + StringUtil.DF_2.format(autoStart.endMinute) + " " + endAmPm;
            int sIdx = sleepTime.indexOf(startAmPm);
            int eIdx = sleepTime.lastIndexOf(endAmPm);
            SpannableStringBuilder span = new SpannableStringBuilder(
                    sleepTime);
            span.setSpan(new RelativeSizeSpan(0.6f), sIdx, sIdx + startAmPm.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.6f), eIdx,
                    eIdx + endAmPm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The subtitle comes from SceneUtils.getSleepdotRange(), not from the autoStart fields.
        mDeviceMonitorTime.setSubTitle(SceneUtils.getSleepdotRange());
    }

    /**
     * Shared listener for the rows wired in initListener and initUI; it matches the clicked view
     * by identity against the injected fields.
     */
    @Override
    public void onClick(View v) {
        if (v == mDeviceMonitorTime) {// 睡眠时间设置
            Class<?> clazz = SleepTimeActivity.class;
            Intent intent = new Intent(mContext, clazz);
            // extra_from marks this screen as the caller, and the device travels as a Serializable
            // under "device".
            intent.putExtra("extra_from", "deviceDetail");
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            intent.putExtras(bundle);
            startActivity4I(intent);
        }

        else if (v == mDeviceVersion) {// 固件升级
            Intent intent = new Intent(this, FirmwareUpdateActivity.class);
            // Uses the bleVer field captured in initUI, so the codes and update text are those
            // read when the screen was created.
            intent.putExtra("current_version", bleVer.curVerCode);
            intent.putExtra("new_version", bleVer.newVerCode);
            intent.putExtra("new_version_tips", bleVer.updateInfo);
            intent.putExtra("device", device);
            // need_to_hide follows SceneUtils.hasNox1(), the same test onResume uses to drop the
            // update prompt.
            if (SceneUtils.hasNox1()) {
                intent.putExtra("need_to_hide", true);
            } else {
                intent.putExtra("need_to_hide", false);
            }
            startActivity4I(intent);
        } else if (v == mDeviceCourse) {// 使用教程
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("extra_title", getString(R.string.use_guide));
            String url = SleepUtil.getDescUrl("manual");
            intent.putExtra("extra_url", url);
            // Any device type other than SLEEPDOT2 is sent as sleepdot.
            if (device.deviceType == DeviceType.SLEEPDOT2)
                intent.putExtra("extra_device", "sleepdot2");
            else
                intent.putExtra("extra_device", "sleepdot");
            intent.putExtra("extra_need_host", false);
            startActivity4I(intent);
        } else if (v == mDeviceCommonQuestion) {// 常见问题
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("extra_title", getString(R.string.common_problem));
            String url = SleepUtil.getDescUrl("pro_faqs");
            intent.putExtra("extra_url", url);
            intent.putExtra("tab", "problem");
            intent.putExtra("TitleShow", true);
            intent.putExtra("extra_category", "milky");
            intent.putExtra("extra_need_host", false);
            startActivity4I(intent);
        } else if (v == mTvDelete) {
            DeleteDevice();
        } else if (v == mPower) {
            // The help page depends on the connection. When connected it is the battery
            // replacement page, otherwise the connect-failure page, each keyed for SLEEPDOT or
            // SLEEPDOT2. Any other device type leaves the URL empty.
            String batteryURL = "";
            if (mDevicemanager.getConnectionState()==CONNECTION_STATE.CONNECTED){
                if (device.deviceType == DeviceType.SLEEPDOT) {
                    batteryURL = SleepUtil.getDescUrl("sleepdot_change_battery");
                } else if (device.deviceType == DeviceType.SLEEPDOT2) {
                    batteryURL = SleepUtil.getDescUrl("sleepdot2_change_battery");
                }
            } else {
                if (device.deviceType == DeviceType.SLEEPDOT) {
                    batteryURL = SleepUtil.getDescUrl("sleepdot_connect_fail");
                } else if (device.deviceType == DeviceType.SLEEPDOT2) {
                    batteryURL = SleepUtil.getDescUrl("sleepdot2_connect_fail");
                }
            }
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("extra_url",batteryURL);
            intent.putExtra("extra_describe_url", true);
            intent.putExtra("extra_need_host", false);
            // Unlike the other rows, this one opens with plain startActivity rather than
            // startActivity4I.
            startActivity(intent);
        }
    }

    private short monitorDeviceType;

    /**
     * 删除设备：
     */
    private void DeleteDevice() {

        // canUnbind blocks removal only for the scene's monitor device while the scene runs; in
        // that case a warning replaces the confirm dialog.
        if (canUnbind()) {
            //解绑
            // 显示是否删除dialog
            CommonDialog dialog = new CommonDialog(this, R.style.DateDialog
                    , R.layout.dialog_view_account_exit, 1.0f);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);// 靠下显示
            window.setWindowAnimations(R.style.common_dialog_style);
            dialog.setMethod(new CommonDialog.Method() {

                @Override
                public void setView(final CommonDialog dialog, View view) {
                    // 设置dialog的view和具体事件;
                    view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog is dismissed before the task starts, so the
                                    // task's loading view is the only feedback while it runs.
                                    dialog.dismiss();
                                    new UnBindTask2(SleepDotDetailActivity.this, device).execute();
                                }
                            });
                    view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                    // The shared account-exit layout is reused, with its title and confirm button
                    // text replaced for device deletion.
                    TextView text = (TextView) view.findViewById(R.id.dialog_exit_title);
                    text.setText(getString(R.string.unbind_device_tips));
                    text = (TextView) view.findViewById(R.id.dialog_exit_confirm);
                    text.setText(getString(R.string.delete_device));
                }
            });
            dialog.show();
        } else {
            //提示需要停止当前的场景
            DialogUtil.showWarningType(this, getString(R.string.can_not_be_delete), getString(R.string.device_need_stop_scene_before_delete), getString(R.string.confirm), true);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no later callback posts to mHandler for this
        // activity's views.
        mDevicemanager.unRegistCallBack(mCallback);
        super.onDestroy();
    }

    private YesNoDialog warnDialog;

    /**
     * Compares this device with the monitor device of the scene with id 100. Returns false only
     * when the ids match and GlobalInfo.getSceneStatus() is true; any other device can be unbound.
     */
    private boolean canUnbind() {
        //检查是否可以解绑:
        //当前一定是睡眠场景，但是正在工作，则不能删除正在工作的设备，同时也不能删除监测设备
        SceneSleep mSleepScene = (SceneSleep) SceneUtils.getScene(100);
        Device monitorD = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
        if (device.deviceId.equals(monitorD.deviceId) && GlobalInfo.getSceneStatus()) {
            //正在检测，则不能删除
            return false;
        }
        return true;
    }

    /**
     * Runs the server-side unbind and the refresh of local data off the UI thread. onPostExecute
     * then removes the device locally and closes the screen, or shows the error.
     */
    public class UnBindTask2 extends BaseTask<Void, Void, Boolean> {

        /**
         * The task's own device reference; inside doInBackground, a loop local of the same name
         * shadows it only within the device-list block.
         */
        Device device;
        String errMsg;
        Context context;

        UnBindTask2(Context context, Device device) {
            super(context);
            this.context = context;
            this.device = device;
        }

        @Override
        protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... param) {

            // Returns true only when the unbind reply has status 0 and all follow-up steps finish.
            // A null reply, a non-zero status or a JSONException from any parsed reply returns
            // false. errMsg is set only for the non-zero status.
            try {

                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("deviceType", String.valueOf(device.deviceType));
                args.put("deviceId", device.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);
                LogUtil.showMsg(TAG + " unbind res:" + res);
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    int status = json.optInt("status");
                    if (status == 0) {
                        //刷新设备列表，才能知道哪些设备能够解绑，哪些不能：
                        VersionInfo bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
                        // The cached current version code for this device type is reset to 0.
                        bleVer.curVerCode = 0.0f;
                        if (GlobalInfo.user.sceneConfigMilky != null) {
                            GlobalInfo.user.sceneConfigMilky.init();
                        }
                        //解绑的是监测设备时，清除场景中的监测设备
                        if (device.deviceType == monitorDeviceType
                                && SceneUtils.getMonitorDeviceId(100).equals(device.deviceId)) {

                            SceneBase sceneBase = SceneUtils.getScene(100);
                            sceneBase.changeMonitorDevice(String.valueOf(GlobalInfo.user.getUserId()),
                                    (short) -1);
                            //上传场景:
                            HashMap<String, Object> args1 = new HashMap<>();
                            args1.put("scene", SceneUtils.toJson(sceneBase));
                            String res1 = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, args1);
                        }
                        // The device list is fetched again, stored under deviceInfo for this user
                        // and parsed into GlobalInfo.user. A missing data array is stored as an
                        // empty string.
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.showMsg(TAG + " deviceRes:" + deviceRes);
                        if (!TextUtils.isEmpty(deviceRes)) {
                            json = new JSONObject(deviceRes);
                            status = json.optInt("status");
                            if (status == 0) {
                                JSONArray jsonArr = json.optJSONArray("data");
                                String deviceInfo = "";
                                if (jsonArr != null) {
                                    deviceInfo = jsonArr.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                JsonParser.parseDeviceInfo(deviceInfo, false);
                                int deviceCount = GlobalInfo.user.getDevices().size();
                                Device device = null;
                                for (int i = 0; i < deviceCount; i++) {
                                    device = GlobalInfo.user.getDevices().get(i);
                                    switch (device.deviceType) {
                                        // For each NOX, NOX2 or NOX2W device, the night-light
                                        // config is fetched and parsed onto the Nox. It is saved
                                        // under the device id plus _key_small_light_config, with a
                                        // null reply stored as an empty string.
                                        case DeviceType.NOX:
                                        case DeviceType.NOX2:
                                        case DeviceType.NOX2W:
                                            //获取一下小夜灯的配置：
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("deviceId", device.deviceId);
                                            String smallLightConfig = NetUtils
                                                    .post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                            LogUtil.log(TAG + " bind ok device:" + device + ",config:" + smallLightConfig);
                                            ((Nox) device).smallLight = JsonParser
                                                    .parseNoxLightConfig(smallLightConfig);
                                            if (smallLightConfig == null) {
                                                smallLightConfig = "";
                                            }
                                            String key = device.deviceId + "_key_small_light_config";
                                            SPUtils.saveWithUserId(key, smallLightConfig);
                                            break;
                                    }
                                }
                            }
                        }
                        //获取一下场景信息：
                        if (SceneUtils.getMonitorDeviceId(100).equals(device.deviceId)) {
                            String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                            LogUtil.showMsg(TAG + " sceneRes:" + sceneRes);
                            SceneUtils.parseSceneInfos(sceneRes);
                        }
                        // The device's local auto-start config is cleared, and
                        // SceneUtils.deleteMonitorMilky(100) runs on every successful unbind,
                        // whichever device was removed.
                        AutoStartHelper.clearLocalConfig(device);
                        SceneUtils.deleteMonitorMilky(100);
                        return true;
                    } else {
                        errMsg = json.optString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs on the UI thread after doInBackground; the loading view shown in onPreExe is hidden
         * in both outcomes.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            if (result) {
                // 清除device的数据
                DeviceManager manager = DeviceManager.getManager(SleepDotDetailActivity.this, device);
                manager.release();
                GlobalInfo.user.deleteDevice(device);
                if (GlobalInfo.user.getDeviceCount() == 0) {
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                    editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                    editor.commit();
                }
                finish();
            } else {
                // Falls back to the generic unbind failure text when the server sent no msg or no
                // reply was parsed.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.unbind_fail);
                }
                DialogUtil.showTips(context, errMsg);
            }
        }
    }
}
