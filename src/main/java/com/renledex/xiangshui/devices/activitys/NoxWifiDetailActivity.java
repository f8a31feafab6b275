/*
 * Shows and edits the settings of one Nox-family device: firmware version, name, MAC address,
 * temperature unit, alarms, clock sleep, Wi-Fi and removal. init sets the layout, injects the
 * views, loads the device and its manager from the intent and the global user, sets the title and
 * starts listening for unit changes. onResume then refreshes the subtitles, so values edited on
 * the screens opened from onClick show when the user comes back. Removal runs canUnbind, a confirm
 * dialog and UnBindTask, which asks the server to unbind, reloads devices and scenes, clears local
 * state and closes the screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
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

public class NoxWifiDetailActivity extends BaseActivity {

    public static final String EXTRA_LAST_POSITION = "extra_last_position";
    private static final int MSG_WIFI_NAME_CHANGE = 1;
    public static final int STATUS_BACK_SETTING = 20;
    /**
     * The device instance held by GlobalInfo.user for this type; it is set only when the intent's
     * device is a Nox, and later methods expect it to be set, so this screen must be opened with a
     * Nox.
     */
    private Nox nox;
    private NoxClockSleep noxClockSleep;
    @InjectView(R.id.nox_setting_si_fireware_ver) SettingItem mSiFirewareVer;
    @InjectView(R.id.nox_setting_si_mac_address) SettingItem nox_setting_si_mac_address;
    @InjectView(R.id.nox_setting_si_device_id) SettingItem mSiDeviceId;
    @InjectView(R.id.nox_setting_rb_unit_c) RadioButton mRbUnitC;
    @InjectView(R.id.nox_setting_rb_unit_f) RadioButton mRbUnitF;
    @InjectView(R.id.nox_setting_rg_unit) RadioGroup mRgUnit;
    @InjectView(R.id.nox_setting_si_alarm) SettingItem mSiAlarm;
    @InjectView(R.id.nox_setting_si_clock_sleep) SettingItem mSiClockSleep;
    @InjectView(R.id.nox_setting_switch_wifi) SettingItem mSwitchWifi;
    @InjectView(R.id.nox_setting_tv_delete) TextView mTvDelete;
    /**
     * Manager for this device from DeviceManager; it is released after a successful unbind.
     */
    private INoxManager mINoxManager;
    /**
     * Type of the device from the intent; it keys the version lookup, the stored Wi-Fi name and
     * the alarm cleanup, and is passed to the screens opened from here.
     */
    private short deviceType;
    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: the layout must exist before injection finds the views, and initData must
        // set deviceType before initUI builds the title from it.
        setContentView(R.layout.activity_device_nox_setting);
        ButterKnife.inject(this);
        initData();
        initUI();
        // The listener is attached before onResume checks a radio button from the stored unit, so
        // that check can reach it; it then finds the new unit equal to the stored one and sends
        // nothing.
        mRgUnit.setOnCheckedChangeListener(onCheckedChangeListenerImpl);

    }

    public void initData() {
        // The intent must carry a Device under "extra_device"; a missing extra fails on the next
        // line.
        Device device = (Device)getIntent().getSerializableExtra("extra_device");
        deviceType = device.deviceType;
        if (device instanceof Nox ) {
            // Takes the instance held by GlobalInfo.user for this type rather than the one from
            // the intent, so changes other screens make to that shared object show here.
            nox = (Nox) GlobalInfo.user.getDevice(deviceType);
            noxClockSleep =new NoxClockSleep();
            noxClockSleep = nox.noxClockSleep ;
            mINoxManager = (INoxManager) DeviceManager.getManager(this, nox);
        }
        // Sleep-help device type of scene 100; UnBindTask compares deviceType with it to decide
        // whether that scene has to be edited.
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
    }

    private void initUI() {
        mHeaderView.setTitle(SleepUtil.getDeviceTypeName(deviceType));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version record is expected to exist for every type; its state picks one of three
        // subtitles.
        VersionInfo ver = GlobalInfo.getDeviceVersion(deviceType);
        LogUtil.e(TAG, "-------onResume--------deviceType:  " + deviceType);
        LogUtil.e(TAG, "-------onResume--------ver:  " + ver);
        // A new version wins and is highlighted; otherwise a positive curVerCode shows the version
        // name, and zero, which UnBindTask also writes after unbinding, shows the not-connected
        // text with the device name filled in.
        if(ver.hasNewVersion()){
            mSiFirewareVer.setSubTitle(getString(R.string.have_new_update));
            mSiFirewareVer.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
        }else if(ver.curVerCode > 0.0F){
            mSiFirewareVer.setSubTitle(""+ver.curVerName);
        }else {
            mSiFirewareVer.setSubTitle(String.format(getString(R.string.not_connect),getString(R.string.nox)));
        }
        mSiDeviceId.setSubTitle(nox.deviceName);
        mSiDeviceId.setAccessory(0);
        nox_setting_si_mac_address.setSubTitle(nox.address);
        nox_setting_si_mac_address.setAccessory(0);
        // 1 is Celsius and 2 is Fahrenheit, matching the listener below; the default 1 applies to
        // a user who never chose, and any other stored value leaves both buttons unchecked.
        int UnitTemp = SPUtils.getWithUserId("the_temperature_unit", 1);
        if (UnitTemp == 1) {
            mRbUnitC.setChecked(true);
        }else if (UnitTemp == 2) {
            mRbUnitF.setChecked(true);
        }

        // A Wi-Fi name saved for this device type wins over the one on the device object, which is
        // only the default.
        String wifiname = SPUtils.getWithUserId("wifi_name"+deviceType,nox.wifiName);

        if(wifiname==null)
            wifiname=nox.wifiName;
        mSwitchWifi.setSubTitle(wifiname);
        // Read again, as ClockSleepActivity puts a new one on the device when it saves.
        noxClockSleep = nox.noxClockSleep;
        setClockSleepTime();
    }

    /**
     * Fills the clock-sleep subtitle with the sleep time range when clock sleep is on, and with the
     * off text otherwise.
     */
    private void setClockSleepTime() {
        String time;

        // The off text is the default and is replaced only when clock sleep is on.
        time = getString(R.string.sleep_remind_off);
        if (noxClockSleep.isClockSleep) {
            // In 24-hour format both ends are printed as formatted hour and minute joined by a
            // dash.
            if (TimeUtill.HourIs24()){
                time = TimeUtill.formatMinute(noxClockSleep.startHour, noxClockSleep.startMinute) + "-"
                        + TimeUtill.formatMinute(noxClockSleep.endHour, noxClockSleep.endMinute);
            }else {
                // In 12-hour format each end gets its own suffix from isAM, so the start and the
                // end of the range can show different suffixes.
                String sTimeUnit;
                if (TimeUtill.isAM(noxClockSleep.startHour, noxClockSleep.startMinute)){
                    sTimeUnit = getString(R.string.am);
                }else {
                    sTimeUnit = getString(R.string.pm);
                }

                String eTimeUnit;
                if (TimeUtill.isAM(noxClockSleep.endHour, noxClockSleep.endMinute)){
                    eTimeUnit = getString(R.string.am);
                }else {
                    eTimeUnit = getString(R.string.pm);
                }

                time = TimeUtill.getHour12(noxClockSleep.startHour) + ":" + StringUtil.DF_2.format(noxClockSleep.startMinute)  + sTimeUnit + "-"
                        + TimeUtill.getHour12(noxClockSleep.endHour) + ":"  + StringUtil.DF_2.format(noxClockSleep.endMinute) + eTimeUnit;
            }
        }
        mSiClockSleep.setSubTitle(time);
    }

    @Override
    @OnClick({R.id.nox_setting_si_clock_sleep,R.id.nox_setting_si_fireware_ver,R.id.nox_setting_si_alarm,R.id.nox_setting_switch_wifi,R.id.nox_setting_si_use_guide,R.id.nox_setting_si_questions,R.id.nox_setting_tv_delete})
    public void onClick(View view) {
        // One handler serves all seven clickable rows; the radio buttons are handled by the
        // checked-change listener instead, and an unknown id does nothing.
        switch (view.getId()){
            case R.id.nox_setting_si_clock_sleep:
                toClockSleepActivity();
                break;
            case R.id.nox_setting_si_fireware_ver:
                toUpdate();
                break;
            //闹钟，收音
            case R.id.nox_setting_si_alarm:
                setAlarm();
                break;
            case R.id.nox_setting_switch_wifi:
                toChangeWifi();
                break;
            case R.id.nox_setting_si_use_guide:
                toUserGuide();
                break;
            case R.id.nox_setting_si_questions:
                toQuestions();
                break;
            case R.id.nox_setting_tv_delete:
                deleteDevice();
                break;
        }
    }

    /**
     * Confirmation is asked only when canUnbind allows deletion; otherwise a warning says the
     * scene has to be stopped first.
     */
    private void deleteDevice() {
        if (canUnbind()) {
            // Reuses the account-exit dialog layout anchored at the bottom; setView below
            // overwrites its title and confirm text.
            final CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_view_account_exit, 1F);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.common_dialog_style);
            dialog.setMethod(new CommonDialog.Method() {
                @Override
                public void setView(final CommonDialog dialog, View view) {
                    view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirm closes the dialog and starts UnBindTask for nox; the task's
                            // result decides whether this screen finishes.
                            dialog.dismiss();
                            new UnBindTask(NoxWifiDetailActivity.this, nox).execute();
                        }
                    });
                    view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView dialog_exit_title = (TextView) view.findViewById(R.id.dialog_exit_title);
                    dialog_exit_title.setText(getString(R.string.unbind_device_tips));
                    TextView deleteNoxDevice  = (TextView) view.findViewById(R.id.dialog_exit_confirm);
                    deleteNoxDevice.setText(getString(R.string.delete_device));
                }
            });
            dialog.show();
        } else {
            DialogUtil.showWarningType(this,getString(R.string.can_not_be_delete),getString(R.string.device_need_stop_scene_before_delete),
                    getString(R.string.confirm), true);
        }
    }

    /**
     * Returns false in two cases: a scene with id 101, 102 or 103 that includes device type 2 and
     * that noxWorkMode reports as running, or this device being scene 100's sleep-aid device while
     * the scene status is on. Example: nox is the sleep-aid device and getSceneStatus() is true,
     * so both sides of the final or are false and deletion is refused.
     */
    private boolean canUnbind() {
        int sceneId;
        for (int i = 0; i < User.scenes.size(); i++) {
            sceneId = User.scenes.get(i).getSceneId();
            switch (sceneId) {
                case 101:
                case 102:
                case 103:
                    // a running alarm scene on this device blocks unbinding
                    if (User.scenes.get(i).hasDevice((short) 2) && GlobalInfo.noxWorkMode != null
                            && GlobalInfo.noxWorkMode.isSceneRun(sceneId)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        // Scene 100 must exist as a SceneSleep whose sleep-aid device id resolves to a Device,
        // since both are read directly.
        SceneSleep mSleepScene = (SceneSleep)SceneUtils.getScene(100);
        Device sleepAidDevice = SceneUtils.getDevice(mSleepScene.getSleepAidDeviceId());
        return !nox.deviceId.equals(sleepAidDevice.deviceId) || !GlobalInfo.getSceneStatus();
    }

    /**
     * Opens the FAQ page in WebViewActivity with the Nox category and the problem tab.
     */
    private void toQuestions() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", getString(R.string.common_problem));
        String url = SleepUtil.getDescUrl("pro_faqs");
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_category", "nox");
        intent.putExtra("tab", "problem");
        intent.putExtra("extra_show", false);
        intent.putExtra("extra_need_host", false);
        startActivity4I(intent);
    }

    private void toUserGuide() {
        Intent intent = new Intent(this,Nox2IntroduceActivity.class);
        intent.putExtra("from", 1);
        // deviceType goes in as a short extra, so the receiver must read it as a short.
        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
    }

    private void toChangeWifi() {
        Intent intent = new Intent(this,AddNoxActivity.class);
        intent.putExtra("deviceType", deviceType);
        // Reuses AddNoxActivity for the Wi-Fi change, marked by the CHANGE_WIFI flag and by the
        // caller name.
        intent.putExtra("CHANGE_WIFI", true);
        intent.putExtra("extra_from", "deviceDetail");
        startActivity(intent);

    }

    private void toClockSleepActivity() {
        Intent intent = new Intent(this,ClockSleepActivity.class);
        Bundle mBundle=new Bundle();
        // putInt widens the short, so ClockSleepActivity must read deviceType as an int, unlike
        // the short extras sent to the guide and Wi-Fi screens.
        mBundle.putInt("deviceType", deviceType);
        mBundle.putString("deviceId", nox.deviceId);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

	private void setAlarm(){
		Intent intent = new Intent(this,ClockListActivity.class);
        Bundle mBundle=new Bundle();
        mBundle.putInt("deviceType", deviceType);
        mBundle.putString("deviceId", nox.deviceId);
        intent.putExtras(mBundle);
		startActivity(intent);
	}

    /**
     * Reads the version record again at click time and hands its fields to the update screen;
     * need_to_hide and have_new_version both carry hasNewVersion().
     */
    private void toUpdate() {
        VersionInfo ver = GlobalInfo.getDeviceVersion(deviceType) ;
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.putExtra("from", "deviceDetail");
        intent.putExtra("device", nox);
        intent.putExtra("current_version", ver.curVerCode);
        intent.putExtra("new_version", ver.newVerCode);
        intent.putExtra("have_new_version", ver.hasNewVersion());
        intent.putExtra("new_version_tips", ver.updateInfo);
        intent.putExtra("need_to_hide", ver.hasNewVersion());
        startActivity4I(intent);
    }

    private short sleepHelperDeviceType;

    /**
     * Runs the unbind: onPreExe shows the loader, doInBackground talks to the server and refreshes
     * cached data, and onPostExecute hides the loader and either cleans up and finishes or shows
     * an error.
     */
    public class UnBindTask extends BaseTask<Void, Void, Boolean> {


        Device device;
        Context context;
        boolean isSleepHelperDevice = false;

        UnBindTask(Context context, Device device) {
            super(context);
            this.context = context;
            this.device = device;
            // Fixed at construction by comparing the task's device type with scene 100's
            // sleep-help type; it decides whether a broadcast is sent after success.
            isSleepHelperDevice = SceneUtils.getSleepHelpDeviceType(100) == device.deviceType;
        }

        /**
         * Filled only when the server answers with a non-zero status; otherwise it stays empty and
         * onPostExecute falls back to the generic failure text.
         */
        String errMsg;

        @Override
        protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only JSONException is caught and turned into false; true is returned only on the
            // status 0 path.
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();

                args.put("deviceType", String.valueOf(device.deviceType));
                args.put("deviceId", device.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);
                LogUtil.e(TAG, " unbind res:" + res);
                // A null reply means failure with no message.
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    int status = json.optInt("status");
                    // Status 0 means the server unbound the device; after that, only a JSON
                    // parsing error in the refresh steps can turn the result to false.
                    if (status == 0) {
                        VersionInfo bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
                        // Zero is the value onResume shows as the not-connected text.
                        bleVer.curVerCode = 0.0F;
                        //唤醒仪解绑时，需要处理下场景问题
                        if (deviceType == sleepHelperDeviceType) {
                            // Reached when the activity's type equals scene 100's sleep-help type:
                            // -1 is set as the new sleep-aid device type, alarm devices are
                            // removed, and the edited scene is uploaded; the upload's reply is not
                            // read.
                            SceneBase sceneBase = SceneUtils.getScene(100);
                            sceneBase.changeSleepAidDevice(String.valueOf(GlobalInfo.user.getUserId()), (short) -1);
                            sceneBase.removeAlarmDevice();
                            HashMap<String, Object> args1 = new HashMap<String, Object>();
                            args1.put("scene", SceneUtils.toJson(sceneBase));
                            NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, args1);
                        }
                        // Reloads the device list; the raw data array, or an empty string when it
                        // is absent, is saved per user and parsed before the loop reads
                        // GlobalInfo.user's devices.
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.showMsg(TAG + " deviceRes:" + deviceRes);
                        if (!TextUtils.isEmpty(deviceRes)) {
                            JSONObject json1 = new JSONObject(deviceRes);
                            status = json1.optInt("status");
                            if (status == 0) {
                                JSONArray jsonArr = json1.optJSONArray("data");
                                String s = "";
                                if (jsonArr != null) {
                                    s = jsonArr.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", s);
                                JsonParser.parseDeviceInfo(s, false);
                                int n = GlobalInfo.user.getDevices().size();
                                for (int i = 0; i < n; i++) {
                                    // This local shadows the task's device field inside the loop;
                                    // the field is used again at clearLocalConfig.
                                    Device device = GlobalInfo.user.getDevices().get(i);
                                    switch (device.deviceType) {
                                        case DeviceType.NOX:
                                        case DeviceType.NOX2:
                                        case DeviceType.NOX2W:
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("deviceId", device.deviceId);
                                            res = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                            LogUtil.log(TAG + " bind ok device:" + device + ",config:" + res);
                                            ((Nox) device).smallLight = JsonParser.parseNoxLightConfig(res);
                                            // The config is parsed from the raw reply first; only
                                            // the stored copy has a null reply replaced by an
                                            // empty string.
                                            if (res == null) {
                                                res = "";
                                            }
                                            // One stored entry per device id, so each Nox-family
                                            // device keeps its own light config.
                                            String key = device.deviceId + "_key_small_light_config";
                                            SPUtils.saveWithUserId(key, res);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // Scenes are reloaded too, and the first sleep-helper config's volume is
                        // cached when any exists.
                        String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                        LogUtil.showMsg(TAG + " sceneRes:" + sceneRes);
                        SceneUtils.parseSceneInfos(sceneRes);
                        if (User.sleepHelperConfigs.size() > 0) {
                            SPUtils.save("sp_key_sleephelper_volume",
                                    User.sleepHelperConfigs.get(0).getVolume());
                        }
                        // Clears the local auto-start settings of the unbound device, not those of
                        // the loop's last entry.
                        AutoStartHelper.clearLocalConfig(device);
                        return true;
                    }
                    this.errMsg = json.optString("msg");
                }

                return false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            // On success every local trace of the device is removed before finish(): the broadcast
            // for a sleep-help device, the manager release, the device itself, its alarms and its
            // gesture info.
            if (result) {
                if(isSleepHelperDevice){
                    Intent intent = new Intent("action_home_fragment_album_list_changed");
                    sendBroadcast(intent);
                }
                mINoxManager.release();
                GlobalInfo.user.deleteDevice(device);
                // Alarms are removed by the activity's deviceType, which is the type of the nox
                // the task was created with.
                GlobalInfo.user.deleteAlarm(deviceType);
                SPUtils.removeWithUserIdAndDeviceType(device.deviceType, "sp_key_gesture_info");
                AlarmUtils.alarmDeleteLocalByType(deviceType);
                DeviceActivity.ClearNox2SetDataMethod();
                // When this was the last device, both scene flags return to false; commit writes
                // them synchronously.
                if (GlobalInfo.user.getDeviceCount() == 0) {
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                    editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                    editor.commit();
                }
                finish();
            } else {
                // The fallback text covers a server reply without a message, a null reply and a
                // parsing failure.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.unbind_fail);
                }
                DialogUtil.showTips(context, errMsg);
            }
        }
    }

    /**
     * Saves the chosen unit per user and posts it to the server only when it differs from the
     * stored one. Example: stored 1, the user taps Fahrenheit, so 2 is saved and temperatureType 2
     * is posted; tapping Celsius afterwards posts 1.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListenerImpl = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            int oldUnit = SPUtils.getWithUserId("the_temperature_unit", 1);
            int newUnit = 1;
            switch (i){
                case R.id.nox_setting_rb_unit_f:
                    SPUtils.saveWithUserId("the_temperature_unit",2);
                    newUnit = 2;
                    break;
                case R.id.nox_setting_rb_unit_c:
                    SPUtils.saveWithUserId("the_temperature_unit",1);
                    newUnit = 1;
                    break;
            }

            // Equal units, as when onResume restores the saved choice, send nothing.
            if(newUnit != oldUnit){
                HashMap<String,Object> extraArgs = new HashMap<>();
                extraArgs.put("temperatureType",newUnit);
                NetUtils.executPost(NoxWifiDetailActivity.this,WebUrlConfig.URL_EDIT_USER_EXT_INFO,extraArgs);
            }


        }
    };

}
