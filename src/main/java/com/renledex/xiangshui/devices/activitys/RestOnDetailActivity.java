/*
 * Shows one device's detail screen: battery level, firmware version, auto-start time, help links
 * and a delete action. On creation the device arrives as a serializable intent extra and a device
 * manager is chosen: the central manager when this device is scene 100's monitor, otherwise a
 * per-device manager. A callback is registered on that manager, and its connection and data events
 * post messages to a handler that writes the power label. Each resume refreshes the version
 * subtitle and reloads the auto-start setting, first from local storage and then from the server
 * in a background task. Deleting goes through a confirm dialog and then a background unbind that
 * refreshes device and scene data before the screen finishes.
 */
package com.renledex.xiangshui.devices.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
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

public class RestOnDetailActivity extends BaseActivity {
    /**
     * The device this screen describes, read from the extra_device extra in init; the unbind and
     * config tasks read it too.
     */
    private Device device;

    /**
     * Message codes for mHandler; only the POWER message carries data, a byte stored under the key
     * power.
     */
    private final int VERSION = 0x100;
    private final int POWER = 0x101;
    private final int NOPOWER = 0x102;
    private final int NOCONNECT = 0x103;
    private final int POWER_GETIN = 0x104;

    /**
     * Power values below this show the Low label instead of a percentage: for example, 9 shows Low
     * and 10 shows 10%.
     */
    private static int LOW_POWER = 10;
    private DeviceManager mDevicemanager;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * device callbacks post here instead of touching views themselves.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case VERSION:
                    mDeviceVersion.setSubTitle(device.versionName);
                    break;
                case POWER:
                    Bundle b = msg.getData();
                    // A signed byte, read back from the key that onDataCallback stored.
                    byte power = b.getByte("power");
                    if (power < LOW_POWER) {
                        mPower.setText(getString(R.string.Low));
                    } else {
                        mPower.setText(power + "%");
                    }
                    break;
                case NOPOWER:
                    mPower.setText(getString(R.string.get_power_faile));
                    break;
                case NOCONNECT:
                    mPower.setText(getString(R.string.device_no_connect));
                    break;
                case POWER_GETIN:
                    mPower.setText(getString(R.string.get_in_line));
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @InjectView(R.id.power) TextView mPower;
    @InjectView(R.id.device_version) SettingItem mDeviceVersion;
    @InjectView(R.id.device_deviceid) TextView mDeviceID;
    @InjectView(R.id.device_monitor_time) SettingItem mDeviceMonitorTime;
    @InjectView(R.id.device_use_Course) SettingItem mDeviceCourse;
    @InjectView(R.id.device_common_question) SettingItem mDeviceCommonQuestion;
    @InjectView(R.id.tv_delete_device) TextView mTvDelete;
    @InjectView(R.id.header) HeaderView mHeader;

    /**
     * Firmware version record for this device type, looked up in initUI and read in onResume and
     * when the firmware screen is opened.
     */
    private VersionInfo bleVer;
    /**
     * Set when power cannot be requested yet because the link is down or still connecting. The
     * next CONNECTED callback then requests power once, or the next DISCONNECT shows the
     * not-connected label once, and either one clears the flag.
     */
    private boolean mConnectedGetPower;

    /**
     * Set in initUI from scene 100; the unbind task compares it with the device type to decide
     * whether to clear the scene's monitor.
     */
    private short monitorDeviceType;
    private AutoStartClock autoStart;

    /**
     * Order matters: views must be injected before listeners and texts are set, and initManager
     * must run before initUI, which reads the manager's connection state.
     */
    @Override public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_restondetail);
        ButterKnife.inject(this);
        Intent intent = getIntent();
        device = (Device) intent.getExtras().getSerializable("extra_device");
        LogUtil.showMsg(TAG + "device===" + device);
        initManager();
        initListener();
        initUI();
    }

    private void initManager() {
        // Scene 100 is cast to SceneSleep; its monitor device decides which manager this screen
        // uses.
        SceneSleep mSleepScene = (SceneSleep) SceneUtils.getScene(100);
        Device sleepHelperDevice = SceneUtils.getDevice(mSleepScene.getSleepAidDeviceId());
        Device monitorDevice = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
        Device alarmDevice = SceneUtils.getDevice(mSleepScene.getClockDeviceId());
        LogUtil.showMsg(
            TAG + " helperD:" + sleepHelperDevice + ",monitorD:" + monitorDevice + ",alarmD:" + alarmDevice);
        // When this screen's device is the scene monitor, the central manager is built from the
        // scene's sleep-aid and monitor devices; any other device gets its own manager from
        // getManager.
        if (monitorDevice.deviceId.equals(device.deviceId)) {
            mDevicemanager =
                DeviceManager.getCentralManager(this, sleepHelperDevice, monitorDevice, sleepHelperDevice);
            if (mDevicemanager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                // Runs the callback by hand for an already connected central manager so that it
                // pushes the sleep scene config. mConnectedGetPower is still false at this point,
                // so this call does not request power; the check below does that.
                mCallback.onStateChange(mDevicemanager, TAG, CONNECTION_STATE.CONNECTED);
            }
        } else {
            mDevicemanager = DeviceManager.getManager(this, device);
        }
        // Registered under TAG; onDestroy removes it.
        mDevicemanager.registCallBack(mCallback, TAG);
        if (mDevicemanager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            // Only the central and Reston managers are asked for power; for any other manager only
            // the label changes to the in-progress text.
            if (mDevicemanager instanceof CentralManager) {
                ((CentralManager) mDevicemanager).powerGet();
            } else if (mDevicemanager instanceof RestonManager) {
                ((RestonManager) mDevicemanager).powerGet();
            }
            // The message is handled after init returns, so it follows the text that initUI sets.
            mHandler.sendMessage(mHandler.obtainMessage(POWER_GETIN));
        } else if (mDevicemanager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
            // In DISCONNECT a connect is started; in CONNECTING the flag alone waits for the
            // CONNECTED callback, which then requests power.
            mConnectedGetPower = true;
            mDevicemanager.connectDevice();
        } else if (mDevicemanager.getConnectionState() == CONNECTION_STATE.CONNECTING) {
            mConnectedGetPower = true;
        }
    }

    /**
     * Receives connection changes and data from the device manager; it only updates the flag,
     * calls the manager and posts to mHandler.
     */
    private BaseCallback mCallback = new BaseCallback() {

        @Override public void onStateChange(IDeviceManager manager, String deviceId, CONNECTION_STATE state) {
            Log.e(TAG, "onStateChange================ state = " + state);
            // Every CONNECTED event on a central manager resends the sleep scene config, whether
            // or not a power request is pending.
            if (state == CONNECTION_STATE.CONNECTED) {
                if (mDevicemanager instanceof CentralManager) {
                    ((CentralManager) mDevicemanager).sceneSleepConfigSet(SceneUtils.getSleepSceneConfig());
                }
                if (mConnectedGetPower) {
                    mConnectedGetPower = false;
                    if (mDevicemanager instanceof CentralManager) {
                        ((CentralManager) mDevicemanager).powerGet();
                    } else if (mDevicemanager instanceof RestonManager) {
                        ((RestonManager) mDevicemanager).powerGet();
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(POWER_GETIN));
                }
            } else if (state == CONNECTION_STATE.DISCONNECT) {
                // The not-connected text appears only when a power request is pending; otherwise
                // the label stays as it is.
                if (mConnectedGetPower) {
                    mConnectedGetPower = false;
                    mHandler.sendMessage(mHandler.obtainMessage(NOCONNECT));
                }
            }
        }

        @Override public void onDataCallback(CallbackData cb) {
            LogUtil.e(TAG, "onDataCallback=============== callbackData:" + cb);
            Message msg = new Message();
            // Other callback types are ignored; a successful result is narrowed to a byte and sent
            // as POWER, and a failure is sent as NOPOWER.
            if (cb.getType() == 10007) {// 在线获取电量
                if (cb.isSuccess()) {
                    Bundle bundle = new Bundle();
                    byte power = (byte) cb.getResult();
                    bundle.putByte("power", power);
                    msg.setData(bundle);
                    msg.what = POWER;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(NOPOWER);
                }
            }
        }
    };

    /**
     * Clicks on these items are routed to onClick in this activity.
     */
    public void initListener() {
        mDeviceVersion.setOnClickListener(this);
        mDeviceMonitorTime.setOnClickListener(this);
        mDeviceCourse.setOnClickListener(this);
        mDeviceCommonQuestion.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
    }

    /**
     * The first power label reflects the connection state at this moment; later callbacks and
     * handler messages replace it.
     */
    public void initUI() {
        mDeviceID.setText(device.deviceName);
        mHeaderView.setTitle(SleepUtil.getProductName(device.deviceType));
        if (mDevicemanager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            mPower.setText(getString(R.string.get_in_line));
        } else {
            mPower.setText(getString(R.string.device_no_connect));
        }
        mDeviceMonitorTime.setTitle(getString(R.string.auto_start_monitor));
        bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
        monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
    }

    @Override protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume============ bleVer = " + bleVer);
        // When SceneUtils.hasNox1() is true, the subtitle is just the current version name.
        // Otherwise the first matching case wins: a new version while connected shows the update
        // hint in COLOR_2; a known version (curVerCode above 0) shows V plus its name; anything
        // else, for example curVerCode 0, shows the not-connected text formatted with the reston
        // name.
        if (SceneUtils.hasNox1()) {
            mDeviceVersion.setSubTitle(bleVer.curVerName);
        } else {
            mDeviceVersion.setOnClickListener(this);
            if (bleVer.hasNewVersion() && mDevicemanager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                mDeviceVersion.setOnClickListener(this);
                mDeviceVersion.setSubTitle(getString(R.string.have_new_update));
                mDeviceVersion.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
            } else if (bleVer.curVerCode > 0) {
                mDeviceVersion.setSubTitle("V" + bleVer.curVerName);
            } else {
                mDeviceVersion.setSubTitle(String.format(getString(R.string.not_connect), getString(R.string.reston)));
            }
        }
        // Draws the locally stored setting at once; the task below then fetches the server copy
        // and redraws.
        autoStart = SceneUtils.getLocalReston(100);
        updateAutoStartStatus();
        new GetLastAutoSleepConfig().execute();
    }

    /**
     * Shows the auto-start start time when autoStart exists with flag 1, and the off text
     * otherwise. In 24-hour mode the DF_2-formatted hour and minute are joined by a colon. In
     * 12-hour mode the hour comes from getHour12, an am or pm string is appended, and the item
     * gets a dp8 right margin. The layout params are written back in every case.
     */
    private void updateAutoStartStatus() {
        String autoStartStatus = getString(R.string.sleep_remind_off);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDeviceMonitorTime.getLayoutParams();
        if (autoStart != null && autoStart.flag == 1) {
            if (TimeUtill.HourIs24()) {
                autoStartStatus =
                    StringUtil.DF_2.format(autoStart.startHour) + ":" + StringUtil.DF_2.format(autoStart.startMinute);
            } else {
                String unit;
                if (TimeUtill.isAM(autoStart.startHour, autoStart.startMinute)) {
                    unit = getString(R.string.am);
                } else {
                    unit = getString(R.string.pm);
                }
                autoStartStatus = TimeUtill.getHour12(autoStart.startHour)
                    + ":"
                    + StringUtil.DF_2.format(autoStart.startMinute)
                    + unit;
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp8);
            }
        }
        mDeviceMonitorTime.setSubTitle(autoStartStatus);
        mDeviceMonitorTime.setLayoutParams(params);
    }

    /**
     * Each branch opens a different screen and sends the device along as an extra where the target
     * needs it.
     */
    @Override @SuppressLint("NewApi") public void onClick(View v) {
        if (v == mDeviceMonitorTime) {
            Intent intent = new Intent(mContext, AutoStartActivity.class);
            intent.putExtra("extra_from", "deviceDetail");
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            intent.putExtras(bundle);
            startActivity4I(intent);
        } else if (v == mDeviceVersion) {
            Intent intent = new Intent(mContext, FirmwareUpdateActivity.class);
            intent.putExtra("current_version", bleVer.curVerCode);
            intent.putExtra("new_version", bleVer.newVerCode);
            intent.putExtra("new_version", bleVer.newVerCode);
            intent.putExtra("new_version_tips", bleVer.updateInfo);
            intent.putExtra("device", device);
            // need_to_hide follows SceneUtils.hasNox1().
            if (SceneUtils.hasNox1()) {
                intent.putExtra("need_to_hide", true);
            } else {
                intent.putExtra("need_to_hide", false);
            }
            startActivity4I(intent);
        } else if (v == mDeviceCourse) {
            showDeviceCourse();
        } else if (v == mDeviceCommonQuestion) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("extra_title", getString(R.string.common_problem));
            String url = SleepUtil.getDescUrl("pro_faqs");
            intent.putExtra("extra_url", url);
            intent.putExtra("tab", "problem");
            intent.putExtra("TitleShow", true);
            intent.putExtra("extra_need_host", false);
            // The FAQ category follows the device type: pillow, reston for Z1 and Z2, restonz4 for
            // Z400T; any other type sends no category.
            if (device.deviceType == DeviceType.PILLOW) {
                intent.putExtra("extra_category", "pillow");
            } else if (device.deviceType == DeviceType.RESTON_Z1
                || device.deviceType == DeviceType.RESTON_Z2) {
                intent.putExtra("extra_category", "reston");
            } else if (device.deviceType == DeviceType.RESTON_Z400T) {
                intent.putExtra("extra_category", "restonz4");
            }
            startActivity4I(intent);
        } else if (v == mTvDelete) {
            DeleteDevice();
        }
    }

    /**
     * Z1, Z2 and Z400T open the same manual URL in a web view, told apart by extra_device; every
     * other type opens Nox2IntroduceActivity with from set to 1 and the device type.
     */
    private void showDeviceCourse() {
        if (device.deviceType == DeviceType.RESTON_Z1
            || device.deviceType == DeviceType.RESTON_Z2) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("extra_title", getString(R.string.use_guide));
            String url = SleepUtil.getDescUrl("manual");
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_device", "reston");
            intent.putExtra("extra_need_host", false);
            startActivity4I(intent);
        } else if (device.deviceType == DeviceType.RESTON_Z400T) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("extra_title", getString(R.string.use_guide));
            String url = SleepUtil.getDescUrl("manual");
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_device", "restonz4");
            intent.putExtra("extra_need_host", false);
            startActivity4I(intent);
        } else {
            Intent intent = new Intent(this, Nox2IntroduceActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("deviceType", device.deviceType);
            startActivity(intent);
        }
    }

    /**
     * Unbinding goes through a confirm dialog anchored at the bottom, and cancelling only
     * dismisses it; when canUnbind refuses, a warning is shown instead.
     */
    private void DeleteDevice() {
        if (canUnbind()) {
            final CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_view_account_exit,
                1.0F);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.common_dialog_style);
            dialog.setMethod(new CommonDialog.Method() {

                @Override public void setView(final CommonDialog dialog, View view) {
                    view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {

                        @Override public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog closes before the task starts, and the task then shows
                            // its own loading indicator.
                            new UnBindTask2(RestOnDetailActivity.this, device).execute();
                        }
                    });
                    view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView title = (TextView) view.findViewById(R.id.dialog_exit_title);
                    title.setText(getString(R.string.unbind_device_tips));
                    TextView unbindDevice = (TextView) view.findViewById(R.id.dialog_exit_confirm);
                    unbindDevice.setText(getString(R.string.delete_device));
                }
            });
            dialog.show();
        } else {
            DialogUtil.showWarningType(this,
                getString(R.string.can_not_be_delete),
                getString(R.string.device_need_stop_scene_before_delete),
                getString(R.string.confirm),
                true);
        }
    }

    /**
     * True when this device is not scene 100's monitor, or when GlobalInfo.getSceneStatus() is
     * false; a monitor device can be removed only while that status is false, which matches the
     * warning shown otherwise.
     */
    private boolean canUnbind() {
        SceneSleep mSleepScene = (SceneSleep) SceneUtils.getScene(100);
        Device monitorDevice = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
        return !device.deviceId.equals(monitorDevice.deviceId) || !GlobalInfo.getSceneStatus();
    }

    /**
     * Unregisters before the base teardown so the manager stops calling back into this finished
     * screen and its handler.
     */
    @Override protected void onDestroy() {
        mDevicemanager.unRegistCallBack(mCallback);
        super.onDestroy();
    }

    /**
     * Unbinds the device on the server and then refreshes local device and scene data; the result
     * reaches the UI in onPostExecute.
     */
    public class UnBindTask2 extends BaseTask<Void, Void, Boolean> {
        Device device;
        String errMsg;
        Context context;

        UnBindTask2(Context mContext, Device device) {
            super(mContext);
            context = mContext;
            this.device = device;
        }

        @Override protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        /**
         * Returns true only after the unbind post answers with status 0 and the follow-up
         * refreshes have run. A null response gives false, as does a JSONException; any other
         * status also gives false and keeps the server's msg in errMsg.
         */
        @Override protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("deviceType", String.valueOf(device.deviceType));
                args.put("deviceId", device.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);
                LogUtil.showMsg(TAG + " unbind res:" + res);
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    if (json.optInt("status") == 0) {
                        // Clears the stored current version code for this device type and
                        // reinitialises the Reston scene config when one exists.
                        VersionInfo bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
                        bleVer.curVerCode = 0;
                        if (User.sceneConfigReston != null) {
                            User.sceneConfigReston.init();
                        }

                        // monitorDeviceType was read in initUI. When this device is the scene's
                        // monitor, the scene's monitor device is cleared to -1 and the scene is
                        // uploaded.
                        if (device.deviceType == monitorDeviceType
                                && SceneUtils.getMonitorDeviceId(100).equals(device.deviceId)) {
                            SceneBase sceneBase = SceneUtils.getScene(100);
                            sceneBase.changeMonitorDevice(String.valueOf(GlobalInfo.user.getUserId()), (short) -1);
                            // 修改scene详情数据
                            HashMap<String, Object> sceneArgs = new HashMap<String, Object>();
                            sceneArgs.put("scene", SceneUtils.toJson(sceneBase));
                            res = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, sceneArgs);
                        }
                        // Reloads the whole device list: the data array is saved per user and
                        // parsed into GlobalInfo.user, and an empty string is stored when the
                        // array is missing.
                        res = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.showMsg(TAG + " deviceRes:" + res);
                        if (!TextUtils.isEmpty(res)) {
                            json = new JSONObject(res);
                            if (json.optInt("status") == 0) {
                                JSONArray jsonArr = json.optJSONArray("data");
                                String deviceInfo = "";
                                if (jsonArr != null)
                                    deviceInfo = jsonArr.toString();
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                JsonParser.parseDeviceInfo(deviceInfo, false);
                                int deviceCount = GlobalInfo.user.getDevices().size();
                                // Inside this loop the variable device hides the task's field;
                                // after the loop, device again means the device being unbound.
                                for (int i = 0; i < deviceCount; i++) {
                                    Device device = GlobalInfo.user.getDevices().get(i);
                                    switch (device.deviceType) {
                                        // Each NOX, NOX2 or NOX2W device has its small-light
                                        // config fetched, parsed onto the Nox object and cached
                                        // under its deviceId plus _key_small_light_config; a null
                                        // response is cached as an empty string.
                                        case DeviceType.NOX:
                                        case DeviceType.NOX2:
                                        case DeviceType.NOX2W:
                                            HashMap<String, Object> map = new HashMap<String, Object>();
                                            map.put("deviceId", device.deviceId);
                                            res = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                            LogUtil.log(TAG + " bind ok device:" + device + ",config:" + res);
                                            ((Nox) device).smallLight = JsonParser.parseNoxLightConfig(res);
                                            String key = device.deviceId + "_key_small_light_config";
                                            if (res == null)
                                                res = "";
                                            SPUtils.saveWithUserId(key, res);
                                            break;
                                    }
                                }
                            }
                        }
                        // Scene info is fetched again and parsed when scene 100 still lists the
                        // unbound device as its monitor.
                        if (SceneUtils
                            .getMonitorDeviceId(100)
                            .equals(device.deviceId)) {
                            res = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                            LogUtil.showMsg(TAG + " sceneRes:" + res);
                            SceneUtils.parseSceneInfos(res);
                        }
                        // The device's local auto-start settings are cleared last, before success
                        // is reported.
                        AutoStartHelper.clearLocalConfig(device);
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
         * On success the manager is disconnected unless SceneUtils reports a Nox1 or Nox2W, the
         * device leaves the user's list, SceneUtils.deleteMonitorRestOn(100) runs and the screen
         * finishes. If that leaves zero devices, two first-run preference flags are set to false.
         * On failure the server's msg is shown, or unbind_fail when the msg is empty.
         */
        @Override protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            if (result) {
                if (!SceneUtils.hasNox1() && !SceneUtils.hasNox2W()) {
                    mDevicemanager.disconnect();
                }
                GlobalInfo.user.deleteDevice(device);

                SceneUtils.deleteMonitorRestOn(100);

                if (GlobalInfo.user.getDeviceCount() == 0) {
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                    editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                    editor.commit();
                }

                finish();
            } else {
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.unbind_fail);
                }
                DialogUtil.showTips(context, errMsg);
            }
        }
    }

    /**
     * Fetches the auto-start config for this device in scene 100 while a loading indicator is
     * shown.
     */
    class GetLastAutoSleepConfig extends AsyncTask<Void, Void, AutoStartClock> {

        @Override protected void onPreExecute() {
            showLoading(R.string.waiting);
        }

        /**
         * Returns the parsed clock only for status 0 with a data.config object, and then also
         * stores it on the device and saves it locally. Any exception, such as one from a missing
         * data object, is caught and leaves the result null.
         */
        @Override protected AutoStartClock doInBackground(Void... arg0) {
            AutoStartClock clock = null;
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("sceneId", 100);
                args.put("deviceId", device.deviceId);
                args.put("deviceType", device.deviceType);
                String res = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, args);
                LogUtil.showMsg("GetLastAutoSleepConfig res:" + res);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    if (json.optInt("status") == 0) {
                        JSONObject jsonAutoStart = json.optJSONObject("data").optJSONObject("config");
                        if (jsonAutoStart != null) {
                            clock = JsonParser.parseAutoStart(jsonAutoStart);
                            device.autoStart = clock;
                            AutoStartHelper.saveConfig2Local(device);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return clock;
        }

        /**
         * Falls back in order: the server result, then the device's local config, then scene 100's
         * local Reston setting; if all of them are null, the item shows the off text.
         */
        @Override protected void onPostExecute(AutoStartClock result) {
            super.onPostExecute(result);
            hideLoading();
            if (result != null) {
                autoStart = result;
            } else {
                autoStart = AutoStartHelper.getLocalConfig(device);
                if (autoStart == null) {
                    autoStart = SceneUtils.getLocalReston(100);
                }
            }
            updateAutoStartStatus();
        }
    }
}
