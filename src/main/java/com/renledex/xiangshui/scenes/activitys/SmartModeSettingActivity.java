/*
 * Lets the user choose which monitoring device and which sleep-aid device scene 100 uses, through
 * two radio groups that are built at runtime from the device types the user owns. `initData` keeps
 * cloned snapshots of the starting devices and scene; the radio listener then changes `sceneBase`
 * in place as the user picks, and `isModified` compares the current device types with the
 * snapshots. Every exit route goes through `checkBeforeExit`. A real change runs `saveConfig`,
 * whose `SaveHttp` task posts the scene and, on success, disconnects some managers and deletes
 * scene 100 on the original Nox. `baseCallback` finishes that deletion, or pushes a Nox config,
 * once a waiting manager connects; the `connectedDeleteScene` and `connectedConfigScene` flags
 * mark that wait.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.ICentralManager;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能模式设置
 */
public class SmartModeSettingActivity extends BaseActivity {

    /**
     * `getConfigWay` returns one of these three codes from the sleep-aid device type.
     * `onDataCallback` checks only `CONFIG_WAY_HTTP_BLE_HTTP`, to decide whether the scene has to
     * be posted again through `UpdateHttp`.
     */
    private static final int CONFIG_WAY_HTTP = 1; //http配置
    private static final int CONFIG_WAY_HTTP_TPC = 2; //手机配置tcp
    private static final int CONFIG_WAY_HTTP_BLE_HTTP = 3; //手机配置ble,nox2配置http

    /**
     * Starts empty in the layout and gets its buttons from `initMonitorDevice`; it shares
     * `onCheckedChangeListener` with the sleep-aid group.
     */
    private RadioGroup rgMonitorDevice;//监测设备选择

    /**
     * Gets its buttons from `initSleepHelperDevice`; buttons that conflict with the chosen monitor
     * are disabled rather than removed.
     */
    private RadioGroup rgSleepHelperDevice;//助眠设备选择

    /**
     * The current selections, replaced by the radio listener with objects from
     * `GlobalInfo.user.getDevice`. `isModified`, `getConfigWay` and `SaveHttp` read their
     * `deviceType`, so both must stay non-null.
     */
    private Device monitorDevice;
    private Device sleepHelperDevice;
    /**
     * The working copy of scene 100, changed in place by the radio listener and `recoverInit`,
     * then serialized by `SaveHttp` and `UpdateHttp`.
     */
    private SceneBase sceneBase;

    public Device getSleepHelperDevice() {
        return sleepHelperDevice;
    }

    /**
     * The sleep-aid radio branch and the conflict dialog both go through this setter, and then
     * mirror the new device into `sceneBase` themselves.
     */
    public void setSleepHelperDevice(Device sleepHelperDevice) {
        this.sleepHelperDevice = sleepHelperDevice;
    }

    /**
     * Clones taken in `initData` before any edit, so they keep the starting devices. `recoverInit`
     * copies them back, and `SaveHttp` compares against them to decide what to disconnect or
     * delete.
     */
    private Device initMonitorDevice;
    private Device initSleepHelperDevice;

    /**
     * Manager of the original sleep-aid device, set only when that device is NOX, NOX2 or NOX2W.
     * After a switch it is used to delete scene 100 from that device, and it stays null for a
     * phone sleep aid.
     */
    private INoxManager initNoxManager;

    /**
     * Both are set in `initData` from the window width, so they are ready before `initUI` builds
     * the buttons.
     */
    private int iconWidth; //监测设备和助眠设备的icon的宽度
    private int space; //监测设备和助眠switch切换按钮之间的间隔

    /**
     * Filled in the background by `SaveTcp` or `SaveBle` with a `SceneConfigMobile` or
     * `SceneConfigNox`, and read by `getSleepSceneConfig`; it stays null until one of those tasks
     * parses a config.
     */
    private SceneConfigBase sleepHelperConfig;
    /**
     * Clone of `sceneBase` taken before any edit; `recoverInit` reads the original monitor and
     * sleep-aid ids and types back from it.
     */
    private SceneBase initSceneBase;
    /**
     * Manager of the newly chosen Nox sleep-aid device, set in `onPostExecute` of `SaveTcp` or
     * `SaveBle`.
     */
    private INoxManager noxManager;
    /**
     * Each flag marks one action deferred until a manager connects. `baseCallback` clears it
     * before acting, on either CONNECTED or DISCONNECT, so the deferred action runs at most once.
     */
    private boolean connectedDeleteScene;
    private boolean connectedConfigScene;

    /**
     * Registered on `initNoxManager` in `initData` and on `noxManager` in `SaveBle`, and
     * unregistered from both in `onDestroy`. Each event is posted to the UI thread, because the
     * handlers show or hide loading, open dialogs and finish the activity.
     */
    private BaseCallback baseCallback = new BaseCallback() {

        @Override
        public void onStateChange(final IDeviceManager iDeviceManager, String sender, final CONNECTION_STATE state) {
            LogUtil.e(TAG, "onStateChange=============== manager:" + iDeviceManager + "state:" + state + "sender:" + sender);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each check compares the reporting manager by identity, so a connection event
                    // from any other registered manager never triggers the pending action.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (iDeviceManager == initNoxManager && connectedDeleteScene) {
                            // The flag is cleared first, so a second CONNECTED event does not
                            // delete the scene or finish the activity twice.
                            connectedDeleteScene = false;
                            if (initNoxManager != null) {
                                initNoxManager.sceneDelete(100);
                            }
                            hideLoading();
                            finish();
                        }
                        if (iDeviceManager == noxManager && connectedConfigScene) {
                            connectedConfigScene = false;
                            // The config is built at the moment of connection from the current
                            // selections and the `sleepHelperConfig` that the save task parsed.
                            noxManager.sceneConfigSet(getSleepSceneConfig(sleepHelperConfig, monitorDevice, sleepHelperDevice));
                        }

                    }
                    // A disconnect while waiting gives up on the pending step. A pending delete
                    // still lets the activity finish without deleting, while a pending config goes
                    // to `configFail`, which offers a retry.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        if (connectedDeleteScene && iDeviceManager == initNoxManager) {
                            connectedDeleteScene = false;
                            hideLoading();
                            finish();
                        }
                        if (connectedConfigScene && iDeviceManager == noxManager) {
                            connectedConfigScene = false;
                            configFail();
                        }
                    }

                }
            });

        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            LogUtil.e(TAG, "onDataCallback================== callbackData:" + callbackData);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only callback type 6012 is acted on; every other type is ignored.
                    switch (callbackData.getType()) {
                        case 6012:
                            if (callbackData.isSuccess()) {
                                // On success with a Nox as the original sleep aid, scene 100 is
                                // deleted from it at once if connected. Otherwise the code
                                // connects and sets `connectedDeleteScene`, so that the CONNECTED
                                // branch above performs the delete and finishes.
                                if (initNoxManager != null) {
                                    if (initNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                                        initNoxManager.sceneDelete(100);
                                        hideLoading();
                                        finish();
                                    } else {
                                        initNoxManager.connectDevice();
                                        connectedDeleteScene = true;
                                    }
                                } else {
                                    // Without an original Nox, a NOX2 sleep aid (the BLE-HTTP way)
                                    // posts the scene again through `UpdateHttp`; any other sleep
                                    // aid just finishes.
                                    if (getConfigWay() == CONFIG_WAY_HTTP_BLE_HTTP) {
                                        new UpdateHttp().execute();
                                    } else {
                                        hideLoading();
                                        finish();
                                    }
                                }
                            } else {
                                // A failed callback hides loading and shows the retry dialog
                                // through `configFail`.
                                configFail();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // `initData` must run first, because `initUI` needs `iconWidth`, `space` and both devices.
        // The listeners are attached before `initUI`, so the first `setChecked` calls made while
        // the groups are built also pass through `onCheckedChangeListener` with the current device
        // types.
        setContentView(R.layout.activity_smartmodesetting);
        ButterKnife.inject(this);
        initData();
        findView();
        initListener();
        initUI();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers drop `baseCallback` here, so later connection or data events do not call
        // `finish` or dialogs on a destroyed activity.
        ButterKnife.reset(this);
        if (initNoxManager != null) {
            initNoxManager.unRegistCallBack(baseCallback);
        }
        if (noxManager != null) {
            noxManager.unRegistCallBack(baseCallback);
        }
    }

    //初始化数据
    private void initData() {
        // Both devices are looked up by the types `SceneUtils` reports for scene 100. The log line
        // reads `deviceType` on each, so both lookups have to return a device.
        monitorDevice = GlobalInfo.user.getDevice((SceneUtils.getMonitorDeviceType(100)));
        sleepHelperDevice = GlobalInfo.user.getDevice((SceneUtils.getSleepHelpDeviceType(100)));
        // The clones are taken before any UI exists, so they record the state before any radio
        // selection.
        initMonitorDevice = BeanUtil.cloneTo(monitorDevice);
        initSleepHelperDevice = BeanUtil.cloneTo(sleepHelperDevice);
        sceneBase = SceneUtils.getScene(100);
        initSceneBase = BeanUtil.cloneTo(sceneBase);
        LogUtil.log(TAG + " initData monitorDeviceType:" + monitorDevice.deviceType + ",sleepHelperDeviceType:" + sleepHelperDevice.deviceType);

        // Only a Nox-family original sleep aid gets a manager. It is connected early, so that
        // deleting the old scene after a save can often run at once instead of waiting for a
        // connection.
        if (isNoxDevice(initSleepHelperDevice)) {
            initNoxManager = (INoxManager) DeviceManager.getManager(this, initSleepHelperDevice);
        }
        if (initNoxManager != null) {
            initNoxManager.registCallBack(baseCallback, TAG);
            if (initNoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                initNoxManager.connectDevice();
            }
        }

        // Worked example: a window width of 1080 and a scale of 3.0 give `iconWidth` = 216 and
        // `space` = 1080 × 0.056 / 3.0 = 20.16, truncated to 20.
        float scale = SleepaceApplication.getScale(); //屏幕缩放比例
        int width = SleepaceApplication.getWindowsWandH(this)[0];
        iconWidth = (int) (width * 0.2);
        space = (int) (width * 0.056 / scale);
    }

    public void findView() {
        rgMonitorDevice = (RadioGroup) findViewById(R.id.rg_sleep_monitor_device);
        rgSleepHelperDevice = (RadioGroup) findViewById(R.id.rg_sleep_helper_device);
    }

    public void initListener() {
        rgMonitorDevice.setOnCheckedChangeListener(onCheckedChangeListener);
        rgSleepHelperDevice.setOnCheckedChangeListener(onCheckedChangeListener);

        // The back arrow checks with a dialog and the right header button saves without one; both
        // go through `checkBeforeExit`.
        mHeaderView.setRightListener(rightListener);
        mHeaderView.setLeftListener(leftListener);
    }


    public void initUI() {
        // The monitor group is built first, because `initSleepHelperDevice` reads `monitorDevice`
        // to decide which sleep-aid buttons to disable.
        mHeaderView.setTitle(getString(R.string.device_change));
        initMonitorDevice();
        initSleepHelperDevice();
    }

    /**
     * 初始化切换源设备
     */
    private void initMonitorDevice() {
        // Colour, text size and padding are read once and shared by every button in this group.
        int textColor = getResources().getColor(R.color.COLOR_4);
        int textSize = getResources().getDimensionPixelSize(R.dimen.Title_5);
        int drawablePadding = getResources().getDimensionPixelSize(R.dimen.dp8);

        //RadioGroup中的layoutparams，设置各个button之间的间距
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.width = iconWidth;
        params.leftMargin = space;

        //无监测设备
        Drawable dNone = getResources().getDrawable(R.drawable.rb_monitordevice_none);
        // The "none" button is always present, as is the phone button below; the others appear
        // only for device types the user owns.
        RadioButton rbNone = createRadioButton(R.id.rb_monitor_none, dNone, drawablePadding, textColor, textSize, getString(R.string.none));
        rgMonitorDevice.addView(rbNone, params);

        //thirdwatch/reston
        if (GlobalInfo.user.hasDevice((short) 1) || GlobalInfo.user.hasDevice((short) 9)) {
            Drawable dReston = getResources().getDrawable(R.drawable.rb_monitordevice_reston);
            RadioButton rbReston = createRadioButton(R.id.rb_monitor_reston, dReston, drawablePadding, textColor, textSize, getString(R.string.reston));
            rgMonitorDevice.addView(rbReston, params);
        }
        //monitorDevice为pillow
        if (GlobalInfo.user.hasDevice((short) 3)) {
            Drawable dPillow = getResources().getDrawable(R.drawable.rb_monitordevice_pillow);
            RadioButton rbPillow = createRadioButton(R.id.rb_monitor_pillow, dPillow, drawablePadding, textColor, textSize, getString(R.string.pillow_name2));
            rgMonitorDevice.addView(rbPillow, params);
        }
        //monitorDevice为SleepDot
        if (GlobalInfo.user.hasDevice((short) 10)) {
            Drawable dSleepDot = getResources().getDrawable(R.drawable.rb_monitordevice_sleepdot);
            RadioButton rbSleepDot = createRadioButton(R.id.rb_monitor_sleepdot, dSleepDot, drawablePadding, textColor, textSize, getString(R.string.sleepdot_pname));
            rgMonitorDevice.addView(rbSleepDot, params);
        }

        //monitorDevice为SleepDot2
        if (GlobalInfo.user.hasDevice((short) 16)) {
            // Uses the same drawable as the SleepDot button but its own id, so the two stay
            // separate choices.
            Drawable dSleepDot = getResources().getDrawable(R.drawable.rb_monitordevice_sleepdot);
            RadioButton rbSleepDot = createRadioButton(R.id.rb_monitor_sleepdot2, dSleepDot, drawablePadding, textColor, textSize, getString(R.string.device_sleepdot2));
            rgMonitorDevice.addView(rbSleepDot, params);
        }

        //monitorDevice为Z400
        if (GlobalInfo.user.hasDevice((short) 22)) {
            Drawable dReston = getResources().getDrawable(R.drawable.rb_monitordevice_z400);
            RadioButton rbReston = createRadioButton(R.id.rb_monitor_z400, dReston, drawablePadding, textColor, textSize, getString(R.string.restonz4_name1));
            rgMonitorDevice.addView(rbReston, params);
        }

        //monitorDevice为mobile
        Drawable dPhone = getResources().getDrawable(R.drawable.rb_monitordevice_phone);
        RadioButton rbPhone = createRadioButton(R.id.rb_monitor_phone, dPhone, drawablePadding, textColor, textSize, (getString(R.string.phone_name)));
        rgMonitorDevice.addView(rbPhone, params);

        //为了不让view居中，所以创建隐藏的view添加上
        int monitorDeviceCount = rgMonitorDevice.getChildCount();
        for (int i = monitorDeviceCount; i < 4; i++) {
            Drawable drawable = getResources().getDrawable(R.drawable.rb_monitordevice_phone);
            RadioButton rbTemp = createRadioButton(0, drawable, drawablePadding, textColor, textSize, "");
            rbTemp.setVisibility(View.INVISIBLE);
            rgMonitorDevice.addView(rbTemp, params);
        }
        // Checks the button that matches the current monitor device, if that button exists.
        updateMonitorButtonStatus(monitorDevice.deviceType);
    }

    /**
     * 初始化助眠设备
     */
    private void initSleepHelperDevice() {
        int textColor = getResources().getColor(R.color.COLOR_4);
        int textSize = getResources().getDimensionPixelSize(R.dimen.Title_5);
        int drawablePadding = getResources().getDimensionPixelSize(R.dimen.dp8);

        //RadioGroup中的layoutparams，设置各个button之间的间距
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.width = iconWidth;
        params.leftMargin = space;

        // The Nox buttons appear only for owned devices; the phone button is always added.
        LogUtil.log(TAG + " initSleepHelperDevice hasNox1:" + GlobalInfo.user.hasNox1());
        //如果有NOX
        if (GlobalInfo.user.hasNox1()) {
            Drawable dNox1 = getResources().getDrawable(R.drawable.rb_sleephelperdevice_nox1);
            RadioButton rbNox1 = createRadioButton(R.id.rb_sleephelper_nox1, dNox1, drawablePadding, textColor, textSize, getString(R.string.nox));
            rgSleepHelperDevice.addView(rbNox1, params);
        }
        //如果有NOX2
        if (GlobalInfo.user.hasNox2()) {
            Drawable dNox2 = getResources().getDrawable(R.drawable.rb_sleephelperdevice_nox2);
            RadioButton rbNox2 = createRadioButton(R.id.rb_sleephelper_nox2, dNox2, drawablePadding, textColor, textSize, getString(R.string.nox2));
            rgSleepHelperDevice.addView(rbNox2, params);
        }
        //如果有NOX2W
        if (GlobalInfo.user.hasNox2W()) {
            Drawable dNox2W = getResources().getDrawable(R.drawable.rb_sleephelperdevice_nox2w);
            RadioButton rbNox2W = createRadioButton(R.id.rb_sleephelper_nox2w, dNox2W, drawablePadding, textColor, textSize, getString(R.string.nox2w_pname));
            rgSleepHelperDevice.addView(rbNox2W, params);
        }
        //sleephelp为mobile
        Drawable dPhone = getResources().getDrawable(R.drawable.rb_monitordevice_phone);
        RadioButton rbPhone = createRadioButton(R.id.rb_sleephelper_phone, dPhone, drawablePadding, textColor, textSize, getString(R.string.phone_name));
        rgSleepHelperDevice.addView(rbPhone, params);

        // Pads the sleep-aid row to four in the same way as the monitor row; when all three Nox
        // types and the phone are present, no placeholder is added.
        int monitorDeviceCount = rgSleepHelperDevice.getChildCount();
        for (int i = monitorDeviceCount; i < 4; i++) {
            Drawable drawable = getResources().getDrawable(R.drawable.rb_monitordevice_phone);
            RadioButton rbTemp = createRadioButton(0, drawable, drawablePadding, textColor, textSize, "");
            rbTemp.setVisibility(View.INVISIBLE);
            rgSleepHelperDevice.addView(rbTemp, params);
        }

        // The monitor type is passed so that sleep-aid buttons that conflict with it start
        // disabled.
        updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
    }

    private RadioButton createRadioButton(int radioButtonId, Drawable drawable, int drawablePadding, int textColor,
                                          int textSize, String text) {
        // A `BitmapDrawable` built from a null bitmap replaces the default radio indicator,
        // leaving only the top icon and the text below it.
        Bitmap bitmapNull = null;

        BitmapDrawable drawableNull = new BitmapDrawable(bitmapNull);
        RadioButton radioButton = new RadioButton(this);
        //去处RadioButton原来的白色条
        radioButton.setButtonDrawable(drawableNull);
        //修改RadioButton上下左右的drawable
        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        radioButton.setCompoundDrawablePadding(drawablePadding);
        // The id is what `getDeviceTypeByCheckedId` and the item-view lookups match on;
        // placeholders get 0, which matches none of the listed ids.
        radioButton.setId(radioButtonId);
        radioButton.setText(text);
        radioButton.setTextColor(textColor);
        // `getDimensionPixelSize` already returns pixels, so the unit is given as PX to avoid the
        // default SP scaling being applied again.
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
        return radioButton;
    }

    /**
     * 根据radioButton的Id获取设备的DeviceType
     *
     * @param checkedId layout中radioButton的Id
     * @return
     */
    private short getDeviceTypeByCheckedId(int checkedId) {
        // Starts at -1, so an id not listed below yields -1, the same value as both phone buttons.
        short deviceType = -1;
        switch (checkedId) {
            case R.id.rb_monitor_none:
                deviceType = 20000;
                break;

            case R.id.rb_monitor_reston:
                // This mirrors the condition that created the button: type 1 wins when the user
                // owns both 1 and 9.
                if (GlobalInfo.user.hasDevice((short) 1)) {
                    deviceType = 1;
                } else {
                    deviceType = 9;
                }
                break;

            case R.id.rb_monitor_pillow:
                deviceType = 3;
                break;

            case R.id.rb_monitor_sleepdot:
                deviceType = 10;
                break;

            case R.id.rb_monitor_sleepdot2:
                deviceType = 16;
                break;

            case R.id.rb_monitor_z400:
                deviceType = 22;
                break;

            case R.id.rb_monitor_phone:
                deviceType = -1;
                break;

            case R.id.rb_sleephelper_nox1:
                deviceType = 2;
                break;

            case R.id.rb_sleephelper_nox2:
                deviceType = 11;
                break;

            case R.id.rb_sleephelper_nox2w:
                deviceType = 12;
                break;

            case R.id.rb_sleephelper_phone:
                deviceType = -1;
                break;

        }
        return deviceType;
    }

    /**
     * 根据配置场景源监测设备
     *
     * @param monitorDeviceType
     */
    private void updateMonitorButtonStatus(short monitorDeviceType) {
        // The array lists the candidate ids in order. Buttons the user lacks are absent, so the
        // lookup returns null and they are skipped.
        int[] radioButtonIds = {R.id.rb_monitor_none, R.id.rb_monitor_reston, R.id.rb_monitor_pillow,
                R.id.rb_monitor_sleepdot, R.id.rb_monitor_sleepdot2,
                R.id.rb_monitor_phone, R.id.rb_monitor_z400};

        for (int i = 0; i < radioButtonIds.length; i++) {
            RadioButton radioButton = getMonitorItemView(radioButtonIds[i]);
            if (radioButton != null) {
                short tempMonitorDeviceType = getDeviceTypeByCheckedId(radioButtonIds[i]);
                //设置当前选中的监测设备
                if (tempMonitorDeviceType == monitorDeviceType) {
                    radioButton.setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * 根据配置场景源nox设备
     *
     * @param monitorDeviceType     当前选中的监测设备类型
     * @param sleepHelperDeviceType 当前选中的助眠设备类型
     */
    private void updateSleepHelpButtonStatus(short monitorDeviceType, short sleepHelperDeviceType) {
        // The two arrays are parallel: the id at index i pairs with the type at index i, with -1
        // for the phone.
        int[] radioButtonIds = {R.id.rb_sleephelper_nox1, R.id.rb_sleephelper_nox2, R.id.rb_sleephelper_nox2w,
                R.id.rb_sleephelper_phone};
        short[] sleepHelperDeviceTypes = {2, 11, 12, -1};
        for (int i = 0; i < radioButtonIds.length; i++) {
            RadioButton radioButton = getSleepHelperItemView(radioButtonIds[i]);
            short tempSleepHelperDeviceType = sleepHelperDeviceTypes[i];
            if (radioButton != null) {
                //设置各个助眠设备是否可切换
                if (SelectDeviceTool.judeMotionAndSleepHelperConfig(monitorDeviceType, tempSleepHelperDeviceType)) {
                    radioButton.setEnabled(false);
                } else {
                    radioButton.setEnabled(true);
                }
                //设置当前选中的助眠设备
                if (getDeviceTypeByCheckedId(radioButtonIds[i]) == sleepHelperDeviceType) {
                    radioButton.setChecked(true);
                }
            }
        }
    }


    /**
     * A single listener serves both groups and tells them apart by identity. The `isChecked` guard
     * ignores events whose id does not resolve to a checked button, such as the -1 a cleared group
     * reports.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            if (radioGroup == rgMonitorDevice) {
                final RadioButton radioButton = getMonitorItemView(checkedId);
                if (radioButton != null && radioButton.isChecked()) {
                    final short tempMonitorDeviceType = getDeviceTypeByCheckedId(checkedId);
                    final Device tempMonitorDevice = GlobalInfo.user.getDevice(tempMonitorDeviceType);

                    // The conflict check uses the candidate monitor type against the current sleep
                    // aid, before anything is changed.
                    boolean conflict = SelectDeviceTool.judeMotionAndSleepHelperConfig(tempMonitorDeviceType, sleepHelperDevice.deviceType);
                    if (conflict) {
                        // Confirm dialog: the left "yes" button accepts the new monitor and resets
                        // the sleep aid to the phone, while the right "no" button restores the
                        // buttons to the unchanged fields.
                        DialogBean bean = new DialogBean();
                        bean.setTitle(getString(R.string.choose_sure));
                        bean.setContent(getString(R.string.monitor_confilic_with_sleep_help_tips_content));
                        bean.setBtnLeftName(getString(R.string.yes));
                        bean.setBtnRightName(getString(R.string.no));
                        DialogUtil.showUnifiedDialog(mContext, bean, new UnifiedButtonListender() {

                            @Override
                            public void leftButton(CommonDialog commonDialog) {
                                // This guard only skips the update when there is no scene or no
                                // owned device of the chosen type; the radio buttons then keep the
                                // new visual selection.
                                if (sceneBase != null && tempMonitorDevice != null) {
                                    /**
                                     * sceneBase的变化同步
                                     */
                                    monitorDevice = tempMonitorDevice;
                                    // Falling back to `phoneDevice` resolves the conflict, and the
                                    // sleep-aid change is then written into `sceneBase` as well.
                                    setSleepHelperDevice(GlobalInfo.user.phoneDevice);
                                    // Choosing a monitor whose type is `DeviceType.NULL` removes
                                    // the monitor from the scene instead of setting a new one.
                                    if (monitorDevice.deviceType != DeviceType.NULL) {
                                        sceneBase.changeMonitorDevice(monitorDevice.deviceId, monitorDevice.deviceType);
                                    } else {
                                        sceneBase.removeMonitorDevice();
                                    }
                                    sceneBase.changeSleepAidDevice(sleepHelperDevice.deviceId, sleepHelperDevice.deviceType);
                                    // Both groups are refreshed, so sleep-aid buttons are
                                    // re-enabled or disabled for the new monitor type.
                                    updateMonitorButtonStatus(monitorDevice.deviceType);
                                    updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                                }
                            }


                            @Override
                            public void rightButton(CommonDialog commonDialog) {
                                // Re-checking the previous monitor button undoes the user's tap on
                                // screen, which re-enters this listener with the old monitor type.
                                updateMonitorButtonStatus(monitorDevice.deviceType);
                                updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                            }

                        });
                    } else {
                        /**
                         * sceneBase的变化同步
                         */
                        monitorDevice = tempMonitorDevice;
                        if (monitorDevice.deviceType != DeviceType.NULL) {
                            sceneBase.changeMonitorDevice(monitorDevice.deviceId, monitorDevice.deviceType);
                        } else {
                            sceneBase.removeMonitorDevice();
                        }
                        updateMonitorButtonStatus(monitorDevice.deviceType);
                        updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                    }
                }
            } else if (radioGroup == rgSleepHelperDevice) {
                final RadioButton radioButton = getSleepHelperItemView(checkedId);
                if (radioButton != null && radioButton.isChecked()) {
                    short tempSleepHelperDeviceType = getDeviceTypeByCheckedId(checkedId);
                    // The device object comes from the user's device list, so the phone button
                    // resolves through type -1.
                    final Device tempSleepHelperDevice = GlobalInfo.user.getDevice(tempSleepHelperDeviceType);
                    Log.e(TAG, "onCheckedChanged=========== tempSleepHelperDeviceType:" + tempSleepHelperDeviceType);
                    Log.e(TAG, "onCheckedChanged=========== tempSleepHelperDevice:" + tempSleepHelperDevice);
                    setSleepHelperDevice(tempSleepHelperDevice);
                    /**
                     * sceneBase的变化同步
                     */
                    if (sceneBase != null) {
                        sceneBase.changeSleepAidDevice(sleepHelperDevice.deviceId, sleepHelperDevice.deviceType);
                    }
                    // Refreshing the group keeps the enabled states in step with the monitor after
                    // the new selection.
                    updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                }
            }
        }
    };

    /**
     * Returns true only for NOX, NOX2W or NOX2 types; a null device returns false.
     */
    private boolean isNoxDevice(Device device) {
        boolean result = false;
        if (device == null) {
            return false;
        }
        if (device.deviceType == DeviceType.NOX ||
                device.deviceType == DeviceType.NOX2W ||
                device.deviceType == DeviceType.NOX2) {
            result = true;
        }
        return result;
    }

    /**
     * 判断数据是否发送改变
     * true:为true,则提示点击确定或取消按钮时问题提示框
     * false:为false,不进行提示
     */
    private boolean isModified() {
        // Only the types are compared, so switching between two devices of the same type counts as
        // unchanged and the activity just finishes. Both current devices must be non-null here.
        boolean result = false;
        if (monitorDevice.deviceType != initMonitorDevice.deviceType) {
            result = true;
        }

        if (sleepHelperDevice.deviceType != initSleepHelperDevice.deviceType) {
            result = true;
        }
        return result;
    }

    /**
     * 点击右上角确定按钮或左上角返回键退出前,需要检测设备是否发生变化
     */
    private void checkBeforeExit(boolean showChangeDialog) {
        // Three outcomes: an unchanged selection finishes at once; with `showChangeDialog` the
        // user picks "don't save" or "save"; otherwise the code saves without asking.
        if (!isModified()) {
            finish();
        } else if (showChangeDialog) {
            //弹出确认提示框
            DialogUtil.showSaveAndNetDialog(this,
                    getString(R.string.content_modify_save),
                    getString(R.string.no_save),
                    getString(R.string.save),
                    new DialogUtil.AlertDialogListener() {

                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void leftButton(CommonDialog dialog) {
                            super.leftButton(dialog);
                            dialog.dismiss();
                            recoverInit();
                            finish();
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            super.rightButton(dialog);
                            dialog.dismiss();
                            // "Save" leaves the activity open; it finishes later from the save
                            // task or its callbacks.
                            saveConfig();
                        }
                    });
        } else {
            saveConfig();
        }
    }

    //因网络情况保存失败
    private void saveFailBecauseNetwork() {
        // Used both when there is no network and as the tail of `configFail`. "Try next time"
        // discards the edits like "don't save", while "retry" runs `saveConfig` again with the
        // same selections.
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
                        recoverInit();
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

    /**
     * 保存场景源设备数据到本地和服务器
     */
    private void saveConfig() {
        /**
         * 情景正在配置时不能更改源设备
         */
        if (GlobalInfo.getSceneStatus()) {
            // While `GlobalInfo.getSceneStatus` returns true, saving is refused with an alert and
            // the activity stays open with the edits kept.
            DialogBean bean = new DialogBean();
            bean.setContent(getString(R.string.device_change_remind2));
            DialogUtil.showAlertDialog(this, bean, null);
        } else {
            // Without a network connection the save task is not started, and the retry dialog is
            // shown instead.
            if (!NetUtils.isNetworkConnected(mContext)) {
                saveFailBecauseNetwork();
                return;
            }
            new SaveHttp().execute();
        }
    }

    private HeaderView.onClickLeftListener leftListener = new HeaderView.onClickLeftListener() {
        @Override
        public void onLeftClick(View view) {
            checkBeforeExit(true);
        }
    };

    private HeaderView.onClickRightListener rightListener = new HeaderView.onClickRightListener() {
        @Override
        public void onRightClick(View view) {
            LogUtil.e(TAG, "onRightClick================= sceneBase" + sceneBase);
            LogUtil.e(TAG, "onRightClick================= initSceneBase" + initSceneBase);
            SceneBase regetScene = SceneUtils.getScene(100);
            LogUtil.e(TAG, "onRightClick================= regetScene" + regetScene);
            // Passing false means a changed selection is saved without the confirmation dialog.
            checkBeforeExit(false);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through the same change check as the header back
        // arrow; other keys go to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    //数据恢复到最初状态
    private void recoverInit() {
        // The fields go back to the clones, and `sceneBase` gets the original ids and types again,
        // because the radio listener changed it in place.
        monitorDevice = initMonitorDevice;
        sleepHelperDevice = initSleepHelperDevice;
        sceneBase.changeMonitorDevice(initSceneBase.getMonitorDeviceId(), initSceneBase.getMonitorDeviceType());
        sceneBase.changeSleepAidDevice(initSceneBase.getSleepAidDeviceId(), initSceneBase.getSleepAidDeviceType());
    }

    //nox参数配置
    private void configSleepSceneIfNeed() {
        // Only when the current sleep aid is a Nox-family device and the scene's central manager
        // reports connected is the config from `SceneUtils` sent; otherwise nothing happens.
        if (isNoxDevice(sleepHelperDevice)) {
            ICentralManager mSleepManager = SceneUtils.getCenteralManager(this, 100);
            boolean isNoxConnected = mSleepManager.isConnected();
            if (isNoxConnected) {
                mSleepManager.sceneSleepConfigSet(SceneUtils.getSleepSceneConfig());
            }
        }
    }

    //配置部分失败
    private void configFail() {
        // Loading is hidden first, so the retry dialog is not covered by the loading indicator.
        hideLoading();
        saveFailBecauseNetwork();
    }

    /**
     * http配置:http请求保存服务器
     * http-tcp配置：手机与nox保存tcp，http保存服务器
     * http-bluetooth-http配置:手机与手环蓝牙保存，手环nox保存http,http保存服务器
     *
     * @return
     */
    private int getConfigWay() {
        // Later checks win: the default is HTTP; NOX or NOX2W gives TCP; NOX2 gives BLE-HTTP. For
        // example, a NOX2 sleep aid returns `CONFIG_WAY_HTTP_BLE_HTTP`.
        int result = CONFIG_WAY_HTTP;
        if (sleepHelperDevice.deviceType == DeviceType.PHONE) {
            result = CONFIG_WAY_HTTP;
        }
        if (sleepHelperDevice.deviceType == DeviceType.NOX ||
                sleepHelperDevice.deviceType == DeviceType.NOX2W) {
            result = CONFIG_WAY_HTTP_TPC;
        }
        if (sleepHelperDevice.deviceType == DeviceType.NOX2) {
            result = CONFIG_WAY_HTTP_BLE_HTTP;
        }
        return result;
    }

    /**
     * A linear search of the group's children by view id, casting each one to `RadioButton`. It
     * returns null when no child has the id, for example when the user owns no device of that
     * kind.
     */
    private RadioButton getMonitorItemView(int radioButtonId) {
        int count = rgMonitorDevice.getChildCount();

        for (int i = 0; i < count; i++) {
            RadioButton rbDevice = (RadioButton) rgMonitorDevice.getChildAt(i);
            if (rbDevice.getId() == radioButtonId) {
                return rbDevice;
            }
        }
        return null;
    }

    private RadioButton getSleepHelperItemView(int radioButtonId) {
        int count = rgSleepHelperDevice.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rbDevice = (RadioButton) rgSleepHelperDevice.getChildAt(i);
            if (rbDevice.getId() == radioButtonId) {
                return rbDevice;
            }
        }
        return null;
    }

    //保存设备到服务器并重新初始化情景
    private class SaveHttp extends AsyncTask<Void, Void, Boolean> {

        /**
         * Looked up in `onPreExecute` on the UI thread, and used by `doInBackground` only when the
         * new sleep aid is a NOX2W.
         */
        private Nox2WManager nox2WManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator stays up until `onPostExecute` hides it or `configFail` runs.
            showLoading(R.string.waiting);
            if (GlobalInfo.user.hasNox2W()){
                nox2WManager = (Nox2WManager) DeviceManager.getManager(mContext, GlobalInfo.user.getNox2W());
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtil.e(TAG, "saveHttp=================onPostExecute=============== result:" + result + "initNoxManager:" + initNoxManager);
            if (result) {
                // `RESULT_OK` is set before any branch finishes, so the caller sees success on
                // every successful path.
                setResult(RESULT_OK);
                // With a BLE monitor, its manager is disconnected when the new sleep aid is NOX or
                // NOX2W, and the original manager is disconnected when the original sleep aid was
                // a NOX2.
                if (monitorDevice != null && monitorDevice instanceof BleDevice) {
                    if (sleepHelperDevice != null &&
                            (sleepHelperDevice.deviceType == DeviceType.NOX ||
                                    sleepHelperDevice.deviceType == DeviceType.NOX2W)) {
                        DeviceManager manager = DeviceManager.getManager(mContext, monitorDevice);
                        manager.disconnect();
                    }
                    if (initSleepHelperDevice != null && initSleepHelperDevice.deviceType == DeviceType.NOX2) {
                        initNoxManager.disconnect();
                    }
                }
                // An unchanged sleep-aid type needs no broadcast, music stop or old-scene
                // deletion.
                if (initSleepHelperDevice.deviceType == sleepHelperDevice.deviceType) {
                    hideLoading();
                    finish();
                } else {
                    // The broadcast is sent only when the sleep-aid type changed.
                    Intent mIntent = new Intent("action_home_fragment_album_list_changed");
                    sendBroadcast(mIntent);

                    //原助眠设备为手机时停止正在播放的音乐
                    if (initSleepHelperDevice.deviceType == DeviceType.PHONE) {
                        AppManager appManager = AppManager.getInstance(mContext);
                        if (appManager.musicIsPlaying(null)) {
                            appManager.musicStop(null, false);
                        }
                    }
                    // When the new sleep aid is a NOX2, the manager of the original BLE monitor is
                    // disconnected.
                    if (sleepHelperDevice != null && sleepHelperDevice.deviceType == DeviceType.NOX2 &&
                            initMonitorDevice != null && initMonitorDevice instanceof BleDevice) {
                        DeviceManager manager = DeviceManager.getManager(mContext, initMonitorDevice);
                        manager.disconnect();
                    }

                    if (initNoxManager == null) {
                        hideLoading();
                        finish();
                    } else {
                        // Scene 100 is deleted from the original Nox only if it is already
                        // connected; both branches finish straight away, so this path never waits
                        // for a connection.
                        if (initNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                            initNoxManager.sceneDelete(100);
                            hideLoading();
                            finish();
                        } else {
                            hideLoading();
                            finish();
                        }

                    }
                }
            } else {
                configFail();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Posts the serialized `sceneBase`, then requests the scene info whatever the update
            // returned. Success needs a non-empty update response whose "status" is 0; any
            // exception, such as bad JSON, leaves the result false.
            Boolean result = false;
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("scene", SceneUtils.toJson(sceneBase));
                String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, args);
                String getSceneInfo = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                if (!TextUtils.isEmpty(sceneRes)) {
                    JSONObject json = new JSONObject(sceneRes);
                    int status = json.optInt("status");
                    if (status == 0) {
                        // Local scenes are rebuilt first, then the fetched scene info is parsed,
                        // so the volume read below comes from the refreshed data.
                        SceneUtils.sceneInitLocal(User.scenes);
                        SceneUtils.parseSceneInfos(getSceneInfo);
                        // On a change of sleep-aid type, the new volume of scene 100 is saved to
                        // preferences, and a new NOX2W sleep aid is synced through `nox2WManager`.
                        if (initSleepHelperDevice.deviceType != sleepHelperDevice.deviceType) {
                            SPUtils.save("sp_key_sleephelper_volume",
                                    SceneUtils.getSceneSleepHelperConfig(100).getVolume());
                            if (nox2WManager != null && sleepHelperDevice.deviceType == DeviceType.NOX2W) {
                                LogUtil.eThrowable(TAG,"xxxxxxxxxxxxxxxxxxxx");
                                nox2WManager.configDeviceSync();
                            }
                        }
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 从服务器获取助眠设备的配置,再将配置保存到nox上
     */

    private class SaveTcp extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (isNoxDevice(sleepHelperDevice)) {
                    // `noxManager` is reassigned only for a Nox-family sleep aid; otherwise it
                    // keeps any earlier value.
                    noxManager = (INoxManager) DeviceManager.getManager(SmartModeSettingActivity.this, sleepHelperDevice);
                }
                if (noxManager != null && noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    noxManager.sceneConfigSet(getSleepSceneConfig(sleepHelperConfig, monitorDevice, sleepHelperDevice));
                } else {
                    noxManager.connectDevice();
                    connectedConfigScene = true;
                }
            } else {
                configFail();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("sceneId", 100);
            args.put("deviceId", sleepHelperDevice.deviceId);
            args.put("deviceType", sleepHelperDevice.deviceType);
            // The request names scene 100 and the chosen device's id and type; an empty response
            // skips parsing and returns false.
            String sleepHelpConfig = NetUtils.post(WebUrlConfig.URL_SCENE_DEVICE_CONFIG, args);
            if (!TextUtils.isEmpty(sleepHelpConfig)) {
                try {
                    // The date format lets Gson read timestamp fields of the "yyyy-MM-dd HH:mm:ss"
                    // form.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    JSONObject jsonObject = new JSONObject(sleepHelpConfig);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Only the first element of "data" is used. Its "deviceType" chooses
                            // the config class: PHONE gives `SceneConfigMobile`, and NOX, NOX2 or
                            // NOX2W give `SceneConfigNox`. Any other type leaves
                            // `sleepHelperConfig` unchanged.
                            JSONObject config = jsonArray.optJSONObject(0);
                            if (config != null) {
                                int deviceType = config.optInt("deviceType");
                                switch (deviceType) {
                                    case DeviceType.PHONE:
                                        sleepHelperConfig = gson.fromJson(config.toString(), SceneConfigMobile.class);
                                        break;

                                    case DeviceType.NOX:
                                    case DeviceType.NOX2:
                                    case DeviceType.NOX2W:
                                        sleepHelperConfig = gson.fromJson(config.toString(), SceneConfigNox.class);
                                        break;
                                }
                            }
                        }
                        // A status of 0 counts as success even when "data" is missing or empty;
                        // `sleepHelperConfig` then keeps its earlier value, possibly null.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e(TAG, "doInBackground================== sleepHelpConfig:" + sleepHelpConfig);
            return false;
        }
    }

    /**
     * Performs the same fetch and push as `SaveTcp`, but also registers `baseCallback` on the new
     * Nox manager, so the CONNECTED event that sends a deferred config reaches this activity.
     */
    private class SaveBle extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (isNoxDevice(sleepHelperDevice)) {
                    noxManager = (INoxManager) DeviceManager.getManager(SmartModeSettingActivity.this, sleepHelperDevice);
                    // Registration has to happen before `connectDevice` below, otherwise the
                    // connection event that clears `connectedConfigScene` would not arrive here.
                    noxManager.registCallBack(baseCallback, TAG);
                }
                if (noxManager != null && noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    noxManager.sceneConfigSet(getSleepSceneConfig(sleepHelperConfig, monitorDevice, sleepHelperDevice));
                } else {
                    noxManager.connectDevice();
                    connectedConfigScene = true;
                }
            } else {
                configFail();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("sceneId", 100);
            args.put("deviceId", sleepHelperDevice.deviceId);
            args.put("deviceType", sleepHelperDevice.deviceType);
            // The request and the parsing match `SaveTcp`: the first "data" element chooses a
            // mobile or Nox config by its "deviceType".
            String sleepHelpConfig = NetUtils.post(WebUrlConfig.URL_SCENE_DEVICE_CONFIG, args);
            if (!TextUtils.isEmpty(sleepHelpConfig)) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    JSONObject jsonObject = new JSONObject(sleepHelpConfig);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject config = jsonArray.optJSONObject(0);
                            if (config != null) {
                                int deviceType = config.optInt("deviceType");
                                switch (deviceType) {
                                    case DeviceType.PHONE:
                                        sleepHelperConfig = gson.fromJson(config.toString(), SceneConfigMobile.class);
                                        break;

                                    case DeviceType.NOX:
                                    case DeviceType.NOX2:
                                    case DeviceType.NOX2W:
                                        sleepHelperConfig = gson.fromJson(config.toString(), SceneConfigNox.class);
                                        break;
                                }
                            }
                        }
                        // As in `SaveTcp`, status 0 returns true even when no config element was
                        // parsed.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e(TAG, "doInBackground================== sleepHelpConfig:" + sleepHelpConfig);
            return false;
        }
    }

    //保存设备,保存成功则更新情景
    private class UpdateHttp extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                hideLoading();
                finish();
            } else {
                configFail();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result = false;
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("scene", SceneUtils.toJson(sceneBase));
                // The scene info is fetched whatever the update returned; only an update with
                // status 0 rebuilds local scenes and counts as success.
                String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, args);
                String getSceneInfo = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                if (!TextUtils.isEmpty(sceneRes)) {
                    JSONObject json = new JSONObject(sceneRes);
                    int status = json.optInt("status");
                    if (status == 0) {
                        SceneUtils.sceneInitLocal(User.scenes);
                        SceneUtils.parseSceneInfos(getSceneInfo);
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 根据场景配置生成发送给nox的睡眠场景配置
     *
     * @param sceneConfigBase
     * @param monitorDevice
     * @param sleepHelperDevice
     * @return
     */
    private SleepSceneConfig getSleepSceneConfig(SceneConfigBase sceneConfigBase, Device monitorDevice, Device sleepHelperDevice) {
        // Builds the Nox config from the fetched scene config and the two devices. Both devices
        // are read for `deviceType` before any null check, so both must be non-null.
        SleepSceneConfig sleepSceneConfig = new SleepSceneConfig();

        //以下是默认的也是固定的数据
        long seqId = 100;
        // The sequence id and scene id are both 100, and the scene type is 0, whatever the input.
        sleepSceneConfig.seqId = seqId;
        sleepSceneConfig.sceneId = 100;
        sleepSceneConfig.sceneType = 0;

        // The alarm device type is taken from the sleep-aid device, so the NOX and smart-alarm
        // checks below depend only on the sleep aid.
        int alarmDeviceType = sleepHelperDevice.deviceType;
        int monitrorDeviceType = monitorDevice.deviceType;
        int sleepHelperDeviceType = sleepHelperDevice.deviceType;

        // With a null config, no music, sleep-aid flags or light are set; those fields keep
        // whatever `SleepSceneConfig` starts with.
        if (sceneConfigBase != null) {
            Music music = new Music();
            music.musicType = Music.MusicType.SLEEP_HELPER;
            // The values are narrowed to byte: a volume of 30 stays 30, but 200 would become -56.
            music.voloume = (byte) sceneConfigBase.getVolume();
            music.musicOpenFlag = (byte) sceneConfigBase.getMusicFlag();
            sleepSceneConfig.music = music;

            sleepSceneConfig.sleepAidFlag = (byte) sceneConfigBase.getSleepAidingflag();
            // `sleepAidFlag` and `sleepAidOpenFlag` both come from `getSleepAidingflag`.
            sleepSceneConfig.sleepAidOpenFlag = (byte) sceneConfigBase.getSleepAidingflag();
            sleepSceneConfig.sleepAidSmartFlag = (byte) sceneConfigBase.getSmartStopFlag();
            sleepSceneConfig.sleepAidCountTime = (byte) sceneConfigBase.getAidingTime();

            // The light settings are copied only from a `SceneConfigNox`; a mobile config carries
            // no light.
            if (!(sceneConfigBase instanceof SceneConfigMobile) && sceneConfigBase instanceof SceneConfigNox) {
                SceneConfigNox sceneConfigNox = (SceneConfigNox) sceneConfigBase;
                NoxLight noxLight = sceneConfigNox.getNoxLight();
                sleepSceneConfig.light = noxLight;
            }
        }

        //助眠设备为nox
        if (sleepHelperDeviceType == DeviceType.NOX || alarmDeviceType == DeviceType.NOX) {
            // The monitor device name is added only when the sleep aid is a NOX; the else branch
            // would store the fixed zero string instead.
            if (monitorDevice != null) {
                sleepSceneConfig.monitorDeviceName = monitorDevice.deviceName;
            } else {
                sleepSceneConfig.monitorDeviceName = "0000000000000";
            }
        }

        //检测助眠设备逻辑
        if (sleepHelperDeviceType == DeviceType.NULL) {
            sleepSceneConfig.sleepAidFlag = 0;
        }

        //判断monitordevice标记位
        if (monitrorDeviceType != DeviceType.NULL) {
            sleepSceneConfig.monitorFlag = 1;
        } else {
            sleepSceneConfig.monitorFlag = 0;
        }

        sleepSceneConfig.monitorDeviceType = (short) monitrorDeviceType;
        if (monitorDevice != null) {
            sleepSceneConfig.monitorDeviceId = monitorDevice.deviceId;
        }
        // A phone monitor has its id replaced with the fixed zero string, overriding the device id
        // set just above.
        if(monitrorDeviceType==DeviceType.PHONE){
            //没有选择的时候给个固定值
            sleepSceneConfig.monitorDeviceId = "0000000000000";
        }
        //设备智能闹的标记
        if (alarmDeviceType == DeviceType.NOX2 || alarmDeviceType == DeviceType.NOX) {
            sleepSceneConfig.smartAlarmFlag = 1;
        }

        LogUtil.e(TAG, "getSleepSceneConfig==================sleepSceneConfig : " + sleepSceneConfig);
        return sleepSceneConfig;
    }
}
