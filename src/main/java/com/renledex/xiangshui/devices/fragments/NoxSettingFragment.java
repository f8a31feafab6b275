/*
 * Shows and edits settings for a Nox device: onCreateView binds the views and fetches the
 * NoxManager, onResume refills firmware version, device name, address, temperature unit, Wi-Fi
 * name and the multi-segment clock range from GlobalInfo and per-user SPUtils values, and onClick
 * sends each item to its own screen. The unit RadioGroup saves the choice locally and posts it to
 * the server only when it changes. Deleting first checks canUnbind against running scenes, then a
 * confirm dialog starts UnBindTask2, which unbinds on the server, reloads device and scene data
 * and finishes the activity on success.
 */
package com.renledex.xiangshui.devices.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.devices.activitys.AddNoxActivity;
import com.renledex.xiangshui.devices.activitys.ClockSleepActivity;
import com.renledex.xiangshui.devices.activitys.DeviceActivity;
import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;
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

/**
 * Nox设备设置界面
 */
public class NoxSettingFragment extends NoxSettingBaseFragment
{

    /**
     * 固件版本
     */
    @InjectView(R.id.nox_setting_si_fireware_ver)
    SettingItem mSiFirewareVer;
    @InjectView(R.id.nox_setting_si_mac_address)
    SettingItem nox_setting_si_mac_address;

    /**
     * 设备编号
     */
    @InjectView(R.id.nox_setting_si_device_id)
    SettingItem mSiDeviceId;
    @InjectView(R.id.nox_setting_rb_unit_c)
    RadioButton mRbUnitC;
    @InjectView(R.id.nox_setting_rb_unit_f)
    RadioButton mRbUnitF;
    @InjectView(R.id.nox_setting_rg_unit)
    RadioGroup mRgUnit;
    /**
     * Maps the checked button to a unit code, 1 for nox_setting_rb_unit_c and 2 for
     * nox_setting_rb_unit_f, stores it per user and posts temperatureType only when it differs
     * from the stored one. Example: stored 1, user checks nox_setting_rb_unit_f, newUnit becomes 2
     * and is saved, and 2 != 1 sends the request.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListenerImpl = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            int oldUnit = (int) SPUtils.getWithUserId("the_temperature_unit", 1);
            // An id matching neither case leaves newUnit at 1 and saves nothing.
            int newUnit = 1;
            switch (checkedId) {
                case R.id.nox_setting_rb_unit_c:
                    newUnit = 1;
                    SPUtils.saveWithUserId("the_temperature_unit", 1);
                    break;
                case R.id.nox_setting_rb_unit_f:
                    newUnit = 2;
                    SPUtils.saveWithUserId("the_temperature_unit", 2);
                    break;
            }
            if (newUnit != oldUnit) {
                HashMap<String, Object> extraArgs = new HashMap();
                extraArgs.put("temperatureType", newUnit);
                NetUtils.executPost(mActivity, WebUrlConfig.URL_EDIT_USER_EXT_INFO, extraArgs);
            }
        }
    };

    /**
     * 设备类型
     */
    private short deviceType;

    /**
     * Obtained in onCreateView from DeviceManager for mDevice; used for the connection check in
     * onResume and to disconnect after a successful unbind.
     */
    private NoxManager mDeviceManager; //Nox数据管理器
    private Nox nox;
    /**
     * Taken from nox in onResume and read by setClockSleepTime.
     */
    private NoxClockSleep noxClockSleep;
    /** 智能闹钟控件 */
    @InjectView(R.id.nox_setting_si_alarm)
    SettingItem mSiAlarm;
    /** 多段闹钟控件 */
    @InjectView(R.id.nox_setting_si_clock_sleep)
    SettingItem mSiClockSleep;
    /** WIFI 名称配置 */
    @InjectView(R.id.nox_setting_switch_wifi)
    SettingItem mSwitchWifi;
    /** 删除设备按钮 */
    @InjectView(R.id.nox_setting_tv_delete)
    TextView mTvDelete;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; inject must run before mRgUnit is used below, since it fills
        // all the @InjectView fields.
        View view = inflater.inflate(R.layout.fragment_device_nox_setting, null);
        ButterKnife.inject(this, view);
        mDeviceManager = (NoxManager) DeviceManager.getManager(mActivity, mDevice);
        mRgUnit.setOnCheckedChangeListener(onCheckedChangeListenerImpl);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulls the injected views; removeCallbacks drops any pending post of wifiNameRunnable on
        // myHandler.
        ButterKnife.reset(this);
        hideLoading();
        myHandler.removeCallbacks(wifiNameRunnable);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //设备类型
        deviceType = mDevice.deviceType;
        //初始化智能音箱对象，这样才能设置里面的值生效。
        nox = (Nox) GlobalInfo.user.getDevice(deviceType);
        //创建多段智能闹钟
        noxClockSleep = new NoxClockSleep();
        // noxClockSleep now refers to the clock object held by nox, which is taken from
        // GlobalInfo.user by deviceType and dereferenced here and below without a null check.
        noxClockSleep = nox.noxClockSleep;

        //获取当前设备版本信息
        VersionInfo ver = GlobalInfo.getDeviceVersion(deviceType);
        // Three cases: a newer version with a connected device shows have_new_update in COLOR_2;
        // otherwise a known current version (curVerCode > 0) shows its name; otherwise the
        // not_connect text formatted with the nox string. Example: curVerCode 0 and no new version
        // falls to the last case.
        if (ver.hasNewVersion() && mDeviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            mSiFirewareVer.setSubTitle(getString(R.string.have_new_update));
            mSiFirewareVer.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
        } else if (ver.curVerCode > 0) {
            mSiFirewareVer.setSubTitle(ver.curVerName + "");
        } else {
            mSiFirewareVer.setSubTitle(String.format(getString(R.string.not_connect), getString(R.string.nox)));
        }
        mSiDeviceId.setSubTitle(getDevice().deviceName);
        // Accessory 0 is set for this item and the address item below; neither of them has a click
        // binding.
        mSiDeviceId.setAccessory(0);

        nox_setting_si_mac_address.setSubTitle(nox.address);
        nox_setting_si_mac_address.setAccessory(0);

        // Checking the stored unit fires onCheckedChangeListenerImpl with that same value, so it
        // does not post again; a value other than 1 or 2 leaves both buttons as they were.
        int UnitTemp = SPUtils.getWithUserId("the_temperature_unit", 1);
        if (UnitTemp == 1) {
            mRbUnitC.setChecked(true);
        } else if (UnitTemp == 2) {
            mRbUnitF.setChecked(true);
        }

        // The Wi-Fi name saved for this device type wins; nox.wifiName is both the default and the
        // fallback when the stored value comes back null.
        String wifiname = SPUtils.getWithUserId("wifi_name" + deviceType, nox.wifiName);
        if (wifiname == null) {
            wifiname = nox.wifiName;
        }
        mSwitchWifi.setSubTitle(wifiname);

        setClockSleepTime();
    }

    /**
     * 根据当前多段智能闹钟设置的不同时间，相应的显示在组件上
     */
    private void setClockSleepTime() {
        // Starts as the off text and is replaced only when isClockSleep is set.
        String time = getString(R.string.sleep_remind_off);

        if (noxClockSleep.isClockSleep) {
            String sTimeUnit, eTimeUnit;

            // In 24-hour mode both ends use formatMinute joined by a dash; otherwise each end gets
            // getHour12, a DF_2-formatted minute and its own am or pm label chosen by isAM, so a
            // range that crosses noon can show two different labels.
            if (TimeUtill.HourIs24()) {
                time = TimeUtill.formatMinute(noxClockSleep.startHour, noxClockSleep.startMinute) + "-" + TimeUtill.formatMinute(noxClockSleep.endHour, noxClockSleep.endMinute);
            } else {
                if (TimeUtill.isAM(noxClockSleep.startHour, noxClockSleep.startMinute)) {
                    sTimeUnit = getString(R.string.am);
                } else {
                    sTimeUnit = getString(R.string.pm);
                }
                if (TimeUtill.isAM(noxClockSleep.endHour, noxClockSleep.endMinute)) {
                    eTimeUnit = getString(R.string.am);
                } else {
                    eTimeUnit = getString(R.string.pm);
                }
                time = TimeUtill.getHour12(noxClockSleep.startHour) + ":" + StringUtil.DF_2.format(noxClockSleep.startMinute) + sTimeUnit + "-" + TimeUtill.getHour12(noxClockSleep.endHour) + ":" + StringUtil.DF_2.format(noxClockSleep.endMinute) + eTimeUnit;
            }
        }
        mSiClockSleep.setSubTitle(time);
    }

    @Override
    @OnClick({ R.id.nox_setting_si_fireware_ver, R.id.nox_setting_si_alarm,
            R.id.nox_setting_si_clock_sleep, R.id.nox_setting_switch_wifi,
            R.id.nox_setting_si_use_guide, R.id.nox_setting_si_questions, R.id.nox_setting_tv_delete })
    public void onClick(View v) {
        // Dispatches on view id to the handler for each bound item; the alarm case builds its
        // ClockListActivity intent inline with the same deviceType and deviceId extras that
        // toClockSleepActivity uses.
        switch (v.getId()) {
            case R.id.nox_setting_si_clock_sleep:
                toClockSleepActivity();
                break;
            case R.id.nox_setting_si_fireware_ver:
                toUpdate();
                break;
            case R.id.nox_setting_si_alarm:
                Intent intent = new Intent(getActivity(), ClockListActivity.class);
                Bundle alarmBundle = new Bundle();
                alarmBundle.putInt("deviceType", deviceType);
                alarmBundle.putString("deviceId", this.getDevice().deviceId);
                intent.putExtras(alarmBundle);
                startActivity(intent);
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
                // With no break this falls into default, which only breaks, so nothing more runs
                // after deleteDevice.
                deleteDevice();
            default:
                break;
        }
    }

    /**
     * Matches the what value 1 that wifiNameRunnable passes to obtainMessage, and is the only case
     * myHandler handles.
     */
    private static final int MSG_WIFI_NAME_CHANGE = 0x01;

    /**
     * 跳到修改WIFI界面
     */
    private void toChangeWifi()
    {
        // Passes deviceType, the CHANGE_WIFI flag and extra_from deviceDetail; onResume reads the
        // Wi-Fi name again from SPUtils when this fragment comes back.
        final Intent intent = new Intent(getActivity(), AddNoxActivity.class);
        intent.putExtra("deviceType", deviceType);
        //修改WIFI的标记
        intent.putExtra("CHANGE_WIFI", true);
        intent.putExtra("extra_from", "deviceDetail");
        startActivity(intent);
    }

    /**
     * 跳进多段智能闹钟界面
     */
    private void toClockSleepActivity() {
        Intent intent = new Intent(getActivity(), ClockSleepActivity.class);
        Bundle alarmBundle = new Bundle();
        alarmBundle.putInt("deviceType", deviceType);
        alarmBundle.putString("deviceId", this.getDevice().deviceId);
        intent.putExtras(alarmBundle);
        startActivity(intent);
    }

    /**
     * 删除设备
     */
    private void deleteDevice()
    {
        //判断是否能删除
        if (canUnbind()) {//如果能删除就弹出对话框，确定才解绑
            // Builds a bottom-anchored confirm dialog from the account-exit layout, retitled for
            // device deletion; confirm dismisses it before starting UnBindTask2, cancel only
            // dismisses.
            CommonDialog dialog = new CommonDialog(getActivity(), R.style.DateDialog, R.layout.dialog_view_account_exit, 1.0f);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.common_dialog_style);
            dialog.setMethod(new CommonDialog.Method() {
                @Override
                public void setView(final CommonDialog dialog, View view)
                {
                    view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                            new UnBindTask2(mActivity, mDevice).execute();
                        }
                    });
                    view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    ((TextView) view.findViewById(R.id.dialog_exit_title)).setText(getString(R.string.unbind_device_tips));
                    ((TextView) view.findViewById(R.id.dialog_exit_confirm)).setText(getString(R.string.delete_device));
                }
            });
            dialog.show();
        } else {//如果不能删除就弹出警示框提示必须先关闭场景
            // The warning asks to stop the scene first, and no unbind request is made on this
            // path.
            DialogUtil.showWarningType(getActivity(), getString(R.string.can_not_be_delete),
                    getString(R.string.device_need_stop_scene_before_delete), getString(R.string.confirm), true);
        }
    }

    /**
     * 判断设备是否可以删除解绑
     * 不能删除的情况：
     * 1、场景101、102、103中包含音箱且该场景正在运行
     * 2、该设备是睡眠场景的助眠设备且场景处于开启状态
     *
     * @return
     */
    private boolean canUnbind()
    {
        // Returns false as soon as one blocking condition holds and true only after all scenes and
        // the sleep scene pass. Example: scene 102 binds device type 2 and noxWorkMode reports it
        // running, so the loop returns false before the sleep scene is looked at.
        boolean result = false;

        // Only scene ids 101, 102 and 103 are tested; any other id matches no case and the loop
        // moves on.
        for (int i = 0; i < User.scenes.size(); i++) {
            int sceneId = User.scenes.get(i).getSceneId();
            switch (sceneId) {
                case 101:
                case 102:
                case 103:
                    //如果必须有音箱才能执行的场景开启了，也就意味着有音箱，就得关掉场景才能删除
                    if (User.scenes.get(i).hasDevice((short) 2)) {//如果绑定了音箱
                        // A null noxWorkMode counts as not running, so that scene does not block
                        // deletion.
                        if (GlobalInfo.noxWorkMode != null && GlobalInfo.noxWorkMode.isSceneRun(sceneId)) {//如果开启了这个场景
                            result = false;
                            return result;//直接返回false
                        }
                    }
                    break;
            }
        }
        // Scene 100 is cast to SceneSleep; deletion is blocked when its sleep-aid device id equals
        // this device's id and getSceneStatus is true.
        SceneSleep mSleepScene = (SceneSleep) SceneUtils.getScene(100);
        Device sleepAidDevice = SceneUtils.getDevice(mSleepScene.getSleepAidDeviceId());
        //这个语音睡眠助手更加特殊，把场景和音箱更加强藕合驱动
        if (mDevice.deviceId.equals(sleepAidDevice.deviceId) && GlobalInfo.getSceneStatus()) {
            result = false;
            return result;
        }
        //以上条件验证通过，说明可以删除
        result = true;
        return result;
    }


    //解绑
    public class UnBindTask2 extends BaseTask<Void, Void, Boolean>
    {
        /**
         * Set from the server's msg when status is non-zero; left null on a null response or a
         * parse error, so onPostExecute falls back to unbind_fail.
         */
        String errMsg;
        Context context;
        Device device;

        UnBindTask2(Context context, Device device)
        {
            super(context);
            this.context = context;
            this.device = device;
        }

        @Override
        protected void onPreExe()
        {
            // Shows the waiting dialog; onPostExecute hides it again on both outcomes.
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Unbinds on the server, then on status 0 refreshes local state: reloads and caches
            // the device list, refetches each Nox-type device's small light config, reloads scene
            // info and the first sleep helper volume, and clears the auto start config. Returns
            // true only on that path; a null response, a non-zero status or a JSONException
            // returns false.
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("deviceType", String.valueOf(device.deviceType));
                args.put("deviceId", device.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);
                LogUtil.e(TAG, " unbind res:" + res);
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    if (json.optInt("status") == 0) {
                        VersionInfo bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
                        // Zeroes curVerCode on the VersionInfo returned for this type; onResume
                        // shows a current version name only when curVerCode is above 0.
                        bleVer.curVerCode = 0;
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.showMsg(TAG + " deviceRes:" + deviceRes);
                        if (!TextUtils.isEmpty(deviceRes)) {
                            JSONObject deviceJson = new JSONObject(deviceRes);
                            if (deviceJson.optInt("status") == 0) {
                                JSONArray jsonArr = deviceJson.optJSONArray("data");
                                // An absent data array is cached and parsed as an empty string.
                                String deviceInfo = "";
                                if (jsonArr != null) {
                                    deviceInfo = jsonArr.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                JsonParser.parseDeviceInfo(deviceInfo, false);
                                int deviceCount = GlobalInfo.user.getDevices().size();
                                for (int i = 0; i < deviceCount; i++) {
                                    // This local device shadows the task's field only inside the
                                    // loop; the clearLocalConfig call after the loop gets the
                                    // unbound device again.
                                    Device device = GlobalInfo.user.getDevices().get(i);
                                    switch (device.deviceType) {
                                        case DeviceType.NOX:
                                        case DeviceType.NOX2:
                                        case DeviceType.NOX2W:
                                            HashMap<String, Object> map = new HashMap<String, Object>();
                                            map.put("deviceId", device.deviceId);
                                            String smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                            LogUtil.log(TAG + " bind ok device:" + device + ",config:" + smallLightConfig);
                                            ((Nox) device).smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);
                                            // The parsed light config is stored on the device
                                            // before this check; a null response is cached as an
                                            // empty string under the deviceId-based key.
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
                        String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                        LogUtil.showMsg(TAG + " sceneRes:" + sceneRes);
                        SceneUtils.parseSceneInfos(sceneRes);
                        // Only the first sleep helper config's volume is saved, and only when the
                        // reloaded list is non-empty.
                        if (User.sleepHelperConfigs.size() > 0) {
                            SPUtils.save("sp_key_sleephelper_volume", User.sleepHelperConfigs.get(0).getVolume());
                        }

                        //clear auto start config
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

        @Override
        protected void onPostExecute(Boolean result)
        {
            // On success the activity is finished after the local cleanup; on failure the user
            // sees errMsg or unbind_fail and stays on this screen.
            super.onPostExecute(result);
            hideLoading();
            if (result) {
                //首先自己先断开连接。
                mDeviceManager.disconnect();
                // Local removal follows the server refresh done in doInBackground; the gesture
                // config is removed for the device's type and the Nox2 data through
                // DeviceActivity.
                GlobalInfo.user.deleteDevice(device); //删除
                SPUtils.removeWithUserIdAndDeviceType(device.deviceType, "sp_key_gesture_info");//删除手势配置
                DeviceActivity.ClearNox2SetDataMethod();//删除本地数据。
                // When no device remains, the two first-time scene flags are set back to false in
                // mSp and written with commit.
                if (GlobalInfo.user.getDeviceCount() == 0) {
                    SharedPreferences.Editor editor = mSp.edit();
                    //没有设备时，把第一次点击睡眠场景和添加设备这两个标记改为false
                    editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                    editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                    //提交修改
                    editor.commit();
                }
                mActivity.finish();
            } else {
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.unbind_fail);
                }
                DialogUtil.showTips(context, errMsg);
            }
        }
    }

    /**
     * 打开固件更新界面
     */
    private void toUpdate()
    {
        // Passes the version codes, update info and a need_to_hide flag that always equals
        // have_new_version to FirmwareUpdateActivity through startActivity4I.
        VersionInfo ver = GlobalInfo.getDeviceVersion(deviceType);

        Intent intent = new Intent(mActivity, FirmwareUpdateActivity.class);
        intent.putExtra("from", "deviceDetail");
        intent.putExtra("device", mDevice);
        intent.putExtra("current_version", ver.curVerCode);
        intent.putExtra("new_version", ver.newVerCode);
        intent.putExtra("have_new_version", ver.hasNewVersion());
        intent.putExtra("new_version_tips", ver.updateInfo);
        intent.putExtra("need_to_hide", ver.hasNewVersion() ? true : false);
        startActivity4I(intent);
    }

    /**
     * 跳到常见问题界面(打开一个h5)
     */
    private void toQuestions()
    {
        // The URL comes from SleepUtil.getDescUrl for pro_faqs, and the extras set category nox,
        // tab problem, and both extra_show and extra_need_host to false.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("extra_title", getString(R.string.common_problem));
        String url = SleepUtil.getDescUrl("pro_faqs");
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_category", "nox");
        intent.putExtra("tab", "problem");
        intent.putExtra("extra_show", false);
        intent.putExtra("extra_need_host", false);
        startActivity4I(intent);
    }

    /**
     * 跳到使用指南界面
     */
    private void toUserGuide() {
        Intent intent = new Intent(getActivity(), Nox2IntroduceActivity.class);
        intent.putExtra("from", 1); // 0:用户第一次使用，点击下一步
        // ；1：从设置界面过来

        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
    }

    /**@Description the handler to deal with the msg sent by non-ui thread*/
    private Handler myHandler = new Handler() {
        // Created with no Looper argument, so it binds to the looper of the thread that constructs
        // the fragment; handleMessage sets the Wi-Fi subtitle from msg.obj and ignores other what
        // values.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WIFI_NAME_CHANGE:
                    mSwitchWifi.setSubTitle((String) msg.obj);
                    break;
            }
        }

    };


    /**@Description the runnable to get the wifiName from server*/
    private Runnable wifiNameRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Posts with no arguments and sends data.wifiName to myHandler only when status is
                // 0 and data exists. A missing or non-integer status throws inside the try, is
                // caught and printed, and no message is sent.
                String res = NetUtils.post(WebUrlConfig.URL_EDIT_USER_INFOS, null);
                if (res != null && !TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    int status = (Integer) json.opt("status");
                    if (status == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            String wifiName = (String) data.opt("wifiName");
                            Message msg = myHandler.obtainMessage(1, wifiName);
                            msg.sendToTarget();

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
