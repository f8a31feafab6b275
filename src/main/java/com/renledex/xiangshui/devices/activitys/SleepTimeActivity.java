/*
 * Lets the user choose the start and end of the automatic monitoring window for the Device passed
 * in the intent, sends it to a monitor device manager, and keeps the local and scene copies in
 * step. initUI picks the manager and shows the locally stored window, then replaces it with the
 * one GetSleepTimeSettingTask fetches from the server. Three wheel listeners write the picked
 * hour, minute and AM/PM into sHour/sMinute or eHour/eMinute, whichever CURRENT_TIME selects;
 * tapping the start or end row switches it. saveConfig checks the window length, network,
 * Bluetooth and connection, and may connect or query online state first, resuming through callBack
 * and mHandler. callBack syncs the result and shows SuccessDialog or an error before goBack, and
 * the snapshot taken in initView lets isModify decide whether leaving asks to save.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.BitmapFillet;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LanguageUtil;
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
 * Des: 自动监测时间设置
 */
public class SleepTimeActivity extends BaseNetActivity {

    /**
     * Name of the private SharedPreferences file opened in initUI. isFirstTime reads
     * SP_FOR_FIRST_TIME_KEY from it and treats a key that was never written as true.
     */
    public static final String SP_FOR_FIRST_TIME_NAME = "first_time_name";
    public static final String SP_FOR_FIRST_TIME_KEY = "first_time_key";

    /**
     * What values posted to mHandler. MSG_TYPE_SAVE_CONFIG reruns saveAndExit once a pending
     * connection succeeds; MSG_TYPE_SHOW_NOCONNECT shows the connect-fail dialog and hides the
     * loading view.
     */
    private static final int MSG_TYPE_SAVE_CONFIG  = 1;
    private static final int MSG_TYPE_SHOW_NOCONNECT = 2;

    /**
     * Identifies which of the two times the wheels are editing. Stored in CURRENT_TIME and
     * selectTime, and passed as the type argument of the set*Time methods.
     */
    private static final int START_TIME = 0;
    private static final int END_TIME = 1;

    private Button btSave;

    /**
     * Working copies of the window in 24-hour form, written by the wheel listeners and read by
     * getCurAutoStartConfig. sapm and eapm hold 0 for AM and 1 for PM and are assigned in
     * initView.
     */
    private int sHour, sMinute, sapm, eHour, eMinute, eapm;
    /**
     * Snapshot of the shown values taken in initView. isModify compares each one with its working
     * copy, so right after initView there is nothing to save.
     */
    private int initSHour, initSMinute, initSapm, initEHour, initEMinute, initEapm;
    /**
     * Label arrays filled in initUI: 24 or 12 hour labels, depending on the 24-hour setting, and
     * 60 minute labels.
     */
    private String[] hourItems;
    private String[] minuteItems = new String[60];
    private int selectTime = 0;

    /**
     * Set when saveConfig or onActivityResult had to start a connection. onStateChange clears it
     * and either resumes the save or shows the connect-fail dialog, so each connection attempt
     * resumes at most once.
     */
    private boolean mConnectedSaveConfig; //连接成功后保存配置
    /**
     * Set just before queryDeviceLine. The type 1025 branch of callBack acts only while it is set
     * and clears it, so a reply arriving without a pending save sends nothing.
     */
    private boolean mMilkyLineStateSaveConfig;//脉卡在线状态查询

    private SharedPreferences sharedPreferencesForFirstTime;

    private View startTimeView;
    private View endTimeView;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private WheelView wvHour;
    private WheelView wvMinute;
    private WheelView wvAPM;
    private TextView tv_tips_set_sleep_time;

    /**
     * Read from the "device" intent extra in initUI. It supplies the id and type for every request
     * and receives the synced autoStart value.
     */
    private Device device;
    /**
     * Chosen in initManager, which also registers callBack on it; onDestroy unregisters it.
     */
    private IMonitorManager deviceManager;

    /**
     * Cached from TimeUtill.HourIs24 in initWheelView and used by setHourTime, setHour and
     * moveToTarget. from holds the "extra_from" extra, which isFromBindDevice compares with
     * "bindDevice".
     */
    private boolean is24;
    private String from;

    /**
     * Unregisters callBack so the device manager stops delivering results to this activity after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        deviceManager.unRegistCallBack(callBack);
    }

    /**
     * Wires the header: the left icon goes through the same unsaved-changes check as the back key,
     * and the right icon saves straight away, or just leaves when nothing changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                checkBeforeExit();
            }
        });
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                saveAndExit();
            }
        });
    }

    /**
     * Order matters: the layout must be set and views found before initListener and initUI use
     * them, and initUI needs the wheels ready before it loads values into them.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep_time);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    /**
     * Looks up the views and sets the hour wheel range. In 24-hour mode the hour adapter spans
     * 0–23, so an item index equals the hour; in 12-hour mode it spans 1–12.
     */
    public void findView() {
        startTimeView = findViewById(R.id.layout_start_time);
        endTimeView = findViewById(R.id.layout_end_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tv_tips_set_sleep_time = (TextView) findViewById(R.id.tv_tips_set_sleep_time);

        wvHour = (WheelView) findViewById(R.id.hour);
        wvMinute = (WheelView) findViewById(R.id.minute);
        wvAPM = (WheelView) findViewById(R.id.apm);

        btSave = (Button) findViewById(R.id.btn_save);

        // The save button stays hidden; saving is started from the header's right icon or from the
        // exit dialog.
        btSave.setVisibility(View.GONE);

        // Starts with the start row highlighted, which matches CURRENT_TIME defaulting to
        // START_TIME.
        startTimeView.setBackgroundColor(getResources().getColor(R.color.COLOR_SELECTOR));

        if (TimeUtill.HourIs24()) {
            //圆形滚动时间选择器
            wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        } else {
            wvHour.setAdapter(new NumericWheelAdapter(1, 12));
        }
    }

    public void initListener() {
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }

    /**
     * Uses the manager of the user's getNox1() device when scene 100's monitor type equals this
     * device's type, the user has that device, and the page was not opened from binding; otherwise
     * it uses this device's own manager. needOpenBle is the exact negation of this condition.
     */
    private void initManager() {
        if (SceneUtils.getMonitorDeviceType(100) == device.deviceType
            && SceneUtils.hasNox1() && !isFromBindDevice()) {
            deviceManager =
                (IMonitorManager) DeviceManager.getManager(this, GlobalInfo.user.getNox1());
        } else {
            deviceManager = (IMonitorManager) DeviceManager.getManager(this, device);
        }
        // Registration under TAG is what routes the save results and connection changes into
        // callBack.
        deviceManager.registCallBack(callBack, TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the intent extras before initManager, which needs device. It then builds the labels,
     * shows the locally stored window, and starts the server fetch that overwrites it.
     */
    public void initUI() {

        from = getIntent().getStringExtra("extra_from");
        LogUtil.e(TAG, "inintUI===================== from :"+from);

        device = (Device) getIntent().getSerializableExtra("device");

        initManager();

        LogUtil.e(TAG, "initUI========================= deviceManager :"+deviceManager);

        sharedPreferencesForFirstTime = getSharedPreferences(SP_FOR_FIRST_TIME_NAME, MODE_PRIVATE);

        mHeaderView.setTitle(getString(R.string.monitor_time));
        int leftRightpadding = getResources().getDimensionPixelSize(R.dimen.activity_margin);
        mHeaderView.setRightIconPadding(leftRightpadding, 0, leftRightpadding, 0);
        // Fills the tip text with the display name of this device's type.
        tv_tips_set_sleep_time.setText(getString(R.string.monitor_time_tips, SleepUtil.getDeviceTypeName(device.deviceType)));

        int len = 0;
        if (TimeUtill.HourIs24()) {
            len = 24;
            hourItems = new String[len];
        } else {
            len = 12;
            hourItems = new String[len];
        }
        // The loop runs 60 times to fill minuteItems and fills hourItems only while i is below its
        // length. In 12-hour mode it labels index i as i+1, adding a leading zero below index 9:
        // index 0 gives "01", 8 gives "09", 9 gives "10", 11 gives "12".
        for (int i = 0; i < minuteItems.length; i++) {
            if (hourItems.length == 24) {
                if (i < hourItems.length) {
                    hourItems[i] = StringUtil.DF_2.format(i);
                }
            } else {
                if (i < hourItems.length) {
                    if (i < 9) {
                        hourItems[i] = "0" + String.valueOf((i + 1));
                    } else {
                        hourItems[i] = "" + String.valueOf((i + 1));
                    }
                }
            }

            minuteItems[i] = StringUtil.DF_2.format(i);
        }

        String[] ss = new String[] { getString(R.string.am), getString(R.string.pm) };

        // Must run before initView, because setWheelViewText relies on the adapters and on the
        // is24 value set here.
        initWheelView();

        //先显示本地配置
        initView(null);

        //服务器获取用户设置信息
        new GetSleepTimeSettingTask().execute();
    }

    /**
     * Fetches the saved scene-100 configuration for this device from the server. A parsed config
     * is copied into device.autoStart, the scene config and local storage, then shown. Any empty
     * reply, non-zero status, missing config or exception yields null.
     */
    class GetSleepTimeSettingTask extends AsyncTask<Void, Void, AutoStartClock> {

        private LoadingDialog loadingDialog;

        /**
         * Blocking, non-cancellable loading dialog, so the wheels cannot be changed while initView
         * is pending a reload.
         */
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
                HashMap<String, Object> args = new HashMap<>();
                args.put("sceneId", 100);
                args.put("deviceId", device.deviceId);
                args.put("deviceType", device.deviceType);
                String res = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, args);
                // Needs both data and data.config. A reply without data makes the chained
                // optJSONObject throw inside the try, which also ends in null.
                if (!TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    if (json.optInt("status")== 0) {
                        JSONObject config = json.optJSONObject("data").optJSONObject("config");
                        if (config != null) {
                            AutoStartClock clock = JsonParser.parseAutoStart(config);
                            //同步本地配置
                            device.autoStart = clock;
                            SceneConfigMilky sceneConfigMilky = new SceneConfigMilky();
                            sceneConfigMilky.setSceneId(100);
                            sceneConfigMilky.setSceneSubId(0);
                            sceneConfigMilky.setDeviceId(device.deviceId);
                            sceneConfigMilky.setDeviceType(device.deviceType);
                            sceneConfigMilky.setUserId(GlobalInfo.user.getUserId());
                            sceneConfigMilky.startHour = clock.startHour;
                            sceneConfigMilky.startMinute = clock.startMinute;
                            sceneConfigMilky.endHour = clock.endHour;
                            sceneConfigMilky.endMinute = clock.endMinute;
                            sceneConfigMilky.flag = clock.flag;
                            sceneConfigMilky.weekday = clock.weekday;
                            SceneUtils.initMonitorMilky(sceneConfigMilky);
                            AutoStartHelper.saveConfig2Local(device);
                            return clock;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * With a null result initView falls back to the local config again, so a failed fetch
         * leaves the locally stored window on screen with a fresh snapshot.
         */
        @Override
        protected void onPostExecute(AutoStartClock result) {
            super.onPostExecute(result);
            // Skips the dismiss and the UI refresh once the activity is gone, since initView
            // writes into its views.
            if (ActivityUtil.isActivityAlive(SleepTimeActivity.this)) {
                loadingDialog.dismiss();
                Log.e(TAG, "onPostExecute=============== result = "+result);
                initView(result);
            }
        }
    }

    /**
     * Sets sizes, cyclic scrolling and listeners for the three wheels. The AM/PM wheel takes its
     * items from SleepaceApplication.getAPM(), does not wrap, and is shown only in 12-hour mode.
     */
    private void initWheelView() {
        int[] data = SleepaceApplication.getAPM();
        is24 = TimeUtill.HourIs24();

        wvHour.setTextSize(20f);
        wvHour.setCyclic(true);
        wvHour.setOnItemSelectedListener(onHourItemSelectedListener);

        wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wvMinute.setTextSize(20f);
        wvMinute.setCyclic(true);
        wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);

        wvAPM.setAdapter(new NumericWheelAdapter(data, 0));
        wvAPM.setTextSize(20f);
        wvAPM.setCyclic(false);
        wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

        if (is24) {
            wvHour.setRate(1.25f);
            wvMinute.setRate(0.5f);

            wvAPM.setVisibility(View.GONE);
        } else {
            wvHour.setRate(1.5f);
            wvMinute.setRate(1f);
            wvAPM.setRate(0.5f);

            wvAPM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当前所选时间的上下午 0:上午 1:下午
     */
    int newStartItem, newEndItem;

    /**
     * Derives the half of the day from the current hour. The condition reduces to hour < 12, so
     * 0–11 give 0 and 12–23 give 1; for example, sHour 12 gives 1.
     */
    private void setNewItem(int type) {
        if (type == START_TIME) {
            if (sHour <= 12 && sHour != 12) {
                newStartItem = 0;
            } else {
                newStartItem = 1;
            }
        } else if (type == END_TIME) {
            if (eHour <= 12 && eHour != 12) {
                newEndItem = 0;
            } else {
                newEndItem = 1;
            }
        }
    }


    /**
     * Converts a picked hour wheel index into a 24-hour value for the time being edited. In
     * 24-hour mode the index is the hour. In 12-hour mode the start hour keeps its current half:
     * with sHour 15 (PM), index 3 gives 15; with sHour 2 (AM), index 12 gives 0, and with PM,
     * index 12 stays 12.
     */
    private void setHourTime(int type, int index) {

        setNewItem(type);

        if (type == START_TIME) {
            //开始
            if (is24) {
                sHour = index;
            } else {
                if (newStartItem == 1) {
                    if (index == 12) {
                        sHour = index;
                    } else {
                        sHour = index + 12;
                    }
                }
                if (newStartItem == 0) {
                    if (index == 12) {
                        sHour = 0;
                    } else {
                        sHour = index;
                    }
                }
                // Keeps the result within 0–23.
                sHour %= 24;
            }
            setStartTimeText();
        } else if (type == END_TIME) {
            //结束
            if (is24) {
                eHour = index;
            } else {
                // The end hour is converted through TimeUtill.getHour24, using the current minute
                // and the half of the day from setNewItem.
                eHour = TimeUtill.getHour24(index, eMinute, newEndItem);
            }
            setEndTimeText();
        }
    }

    /**
     * The minute wheel spans 0–59, so the index is the minute itself. The text is refreshed even
     * when the value is unchanged.
     */
    private void setMinuteTime(int type, int index) {
        if (type == START_TIME) {
            //开始
            if (sMinute != index) {
                sMinute = index;
            }
            setStartTimeText();
        } else if (type == END_TIME) {
            //结束
            if (eMinute != index) {
                eMinute = index;
            }
            setEndTimeText();
        }
    }

    /**
     * Refreshes the half-of-day flag, then lets setTime shift the stored hour into the chosen
     * half. The picked index counts as AM only when it equals SleepaceApplication.AM.
     */
    private void setAPMTime(int type, int index) {

        setNewItem(type);

        boolean isAM = index == SleepaceApplication.AM;

        setTime(CURRENT_TIME, isAM);
    }

    /**
     * Which time the wheels currently edit. onClick switches it, and all three wheel listeners
     * pass it on.
     */
    private int CURRENT_TIME = START_TIME;//0开始1结束

    /**
     * The tag "checked" marks the selected row. Tapping the row that is already selected only
     * reassigns CURRENT_TIME. Switching rows clears the other row's tag, loads that time into the
     * wheels and swaps the row backgrounds. The start row has no tag at first, so the first tap on
     * it reloads the wheels too.
     */
    @Override
    public void onClick(View v) {
        if (v == startTimeView) {
            CURRENT_TIME = START_TIME;
            if (v.getTag() == null) {
                v.setTag("checked");
                endTimeView.setTag(null);
                selectTime = START_TIME;
                setWheelViewText(sHour, sMinute);
                startTimeView.setBackgroundColor(getResources().getColor(R.color.COLOR_SELECTOR));
                endTimeView.setBackgroundResource(R.color.COLOR_8);
            }
        } else if (v == endTimeView) {
            CURRENT_TIME = END_TIME;
            if (v.getTag() == null) {
                v.setTag("checked");
                startTimeView.setTag(null);
                selectTime = END_TIME;

                startTimeView.setBackgroundResource(R.color.COLOR_8);

                setWheelViewText(eHour, eMinute);

                endTimeView.setBackgroundColor(getResources().getColor(R.color.COLOR_SELECTOR));
            }
        }
    }

    /**
     * Back is consumed so that leaving goes through the unsaved-changes prompt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When nothing differs from the snapshot it leaves without contacting the network or device.
     * mHandler also calls it after a connection succeeds, which reaches saveConfig again only if
     * the values still differ.
     */
    private void saveAndExit() {
        if (isModify()) {
            saveConfig();
        } else {
            goBack(false);
        }
    }

    /**
     * Left button leaves without saving and right button saves; onConfirm does nothing here.
     */
    private void checkBeforeExit() {
        if (isModify()) {
            DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {

                @Override
                public void onConfirm() {

                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    goBack(false);
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    saveConfig();
                }
            });
        } else {
            goBack(false);
        }
    }

    /**
     * result is true only from SuccessDialog and clears GlobalInfo.mStop. In the bind flow, a
     * device whose type is not NOX2 is disconnected when scene 100's sleep-help or alarm type maps
     * to NOX1, then the screen routes to the device list or the main page. Otherwise it reports OK
     * or CANCELED to the caller. finish runs in every case.
     */
    private void goBack(boolean result) {
        LogUtil.log(TAG + " 退出自动监测时间设置页面，设置是否成功:" + result);
        if (result) {
            GlobalInfo.mStop = false;
        }

        if (isFromBindDevice()) { //如果自动监测需要nox1作为监测设备，如果创建场景之前的设备不是nox1,则需要断开当前连接

                int sleepHelperType = SceneUtils.getSleepHelpDeviceType(100); //助眠设备
                int alarmType = SceneUtils.getAlarmDeviceType(100); //智能闹钟
            SelectDeviceTool.DeviceType sleepHelp = SelectDeviceTool.deviceTypeToDeviceType(sleepHelperType);
            SelectDeviceTool.DeviceType alarmClock = SelectDeviceTool.deviceTypeToDeviceType(alarmType);
            if (device.deviceType != DeviceType.NOX2) {
                if (sleepHelp == SelectDeviceTool.DeviceType.NOX1
                    || alarmClock == SelectDeviceTool.DeviceType.NOX1) {

                    DeviceManager manager  = DeviceManager.getManager(mContext, device);
                    manager.disconnect();
                }
            }
            // The default equals the compared value, so when the key was never written the user is
            // sent back to the device-add list.
            if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
                // 从设备添加列表过来 back返回到设备添加列表
                BindResultDialog.goDeviceActivity(this, true);
            } else {
                // 从首页过来 back返回到首页列表
                BindResultDialog.goMainActivity(this);
            }
        } else {
            setResult(result ? RESULT_OK : RESULT_CANCELED);
        }
        finish();
    }

    private boolean isFromBindDevice() {
        return "bindDevice".equals(from);
    }

    /**
     * True when any of the six working values differs from the snapshot taken in initView.
     */
    private boolean isModify() {
        LogUtil.showMsg(TAG + " isModify ish:" + initSHour + ",sh:" + sHour + ",ism:" + initSMinute + ",sm:" + sMinute + ",ieh:" + initEHour + ",eh:" + eHour + ",iem:" + initEMinute + ",em:" + eMinute + ",isapm:" + initSapm + ",sapm:" + sapm + ",ieapm:" + initEapm + ",eapm:"
            + eapm);

        if (initSHour != sHour || initSMinute != sMinute || initEHour != eHour || initEMinute != eMinute || initSapm != sapm || initEapm != eapm) {
            return true;
        }

        return false;
    }

    /**
     * Reads the flag from the file opened in initUI and treats a missing key as the first time.
     */
    private boolean isFirstTime() {
        return sharedPreferencesForFirstTime.getBoolean(SP_FOR_FIRST_TIME_KEY, true);
    }
    /**
     * Tries to push the current window to the device. Validation failures show a tip and keep the
     * page open. Without a network it offers a retry, which calls this method again, or leaving. A
     * missing Bluetooth permission or connection defers the save to onActivityResult or
     * onStateChange. Otherwise the result arrives through callBack.
     */
    private void saveConfig() {
        // Feeds each wheel's current item through its listener, so the fields match what the
        // wheels show before the config is built.
        moveToTarget();
        AutoStartClock config = getCurAutoStartConfig();
        // Bounds checked on AutoStartClock.getSleepTime(): a value above 960 or below 180 is
        // rejected with its own tip, and nothing is sent.
        if (config.getSleepTime() > 960) {
            DialogUtil.showTips(this, R.string.tips_sleep_time_too_long);
            return;
        }
        if (config.getSleepTime() < 180) {
            DialogUtil.showTips(this, R.string.tips_sleep_time_too_short);
            return;
        }
        if (NetUtils.NetworkType.NETTYPE_NONET == NetUtils.getNetworkType(SleepTimeActivity.this)) {
            DialogUtil.showSaveAndNetDialog(this, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {

                @Override
                public void onConfirm() {

                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    goBack(false);
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    saveConfig();
                }
            });
        } else {

            //判断蓝牙是否打开
            boolean needOpenBle = needOpenBle();
            // Bluetooth is requested only when needOpenBle holds. Request code 2457 is matched in
            // onActivityResult, which then connects and resumes.
            if (needOpenBle && !BluetoothUtil.isBluetoothEnabled()) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 2457);
            } else {
                showLoading(R.string.waiting);
                // When not connected it starts connecting and sets the flag, so onStateChange
                // either reposts the save on CONNECTED or shows the connect-fail dialog on
                // DISCONNECT.
                if (!deviceManager.isConnected()) {
                    deviceManager.connectDevice();
                    mConnectedSaveConfig = true;
                } else {
                    LogUtil.e(TAG, "saveConfig======================== deviceManager : "+deviceManager);
                    LogUtil.e(TAG, "saveConfig======================== deviceManager.getConnectionState() : "+deviceManager.getConnectionState());
                    if (deviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        // For a NoxManager the online state is queried first, and the type 1025
                        // branch of callBack sends the config only when that query reports 1.
                        // Other managers receive the config directly.
                        if (deviceManager instanceof NoxManager) {
                            mMilkyLineStateSaveConfig = true;
                            ((NoxManager)deviceManager).queryDeviceLine(device.deviceId, device.deviceType);

                        } else {
                            deviceManager.setAutoStartAsy(config);
                        }
                    } else {
                        // Reached when isConnected is true but the state is not CONNECTED. The
                        // loading view is hidden, and only a NoxManager gets the retry dialog.
                        hideLoading();
                        if (deviceManager instanceof NoxManager) {
                            DialogUtil.showSaveAndNetDialog(this, getString(R.string.net_failed_try_layter), getString(R.string.retry), getString(R.string.cancel), new DialogUtil.AlertDialogListener() {

                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void leftButton(CommonDialog dialog) {
                                    super.leftButton(dialog);
                                    saveConfig();
                                }

                                @Override
                                public void rightButton(CommonDialog dialog) {
                                    super.rightButton(dialog);
                                    goBack(false);
                                }
                            });
                        }
                    }
            }
            }
        }
    }

    /**
     * Handles the Bluetooth enable request started in saveConfig. On acceptance it connects with
     * the pending-save flag set; otherwise it hides the loading view and stays on the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult============ resultCode = "+resultCode);
        if (requestCode == 2457) {
            //SamSung Note3 返回 RESULT_CANCELED 时也按蓝牙已打开处理
            if ((SleepUtil.isSamsungNote3() && resultCode == RESULT_CANCELED) || resultCode == RESULT_OK) {
                deviceManager.connectDevice();
                mConnectedSaveConfig = true;
                showLoading(R.string.waiting);
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Builds the config from the working fields, with flag 1 and weekday 0x7f. callBack calls it
     * again on success to sync local copies, so the fields must stay unchanged between sending and
     * the reply.
     */
    private AutoStartClock getCurAutoStartConfig() {
        AutoStartClock config = new AutoStartClock();
        config.flag = 1;
        config.startHour = (byte) sHour;
        config.startMinute = (byte) sMinute;
        config.endHour = (byte) eHour;
        config.endMinute = (byte) eMinute;
        config.weekday = (byte) 0x7f;
        return config;
    }

    /**
     * Refreshes both row labels from the working fields.
     */
    private void setTimeText() {
        setStartTimeText();
        setEndTimeText();
    }

    /**
     * 24-hour mode shows the hour and minute as they are. 12-hour mode uses TimeUtill.getHour12
     * and picks the AM or PM suffix by sHour < 12, so 13 shows the PM string.
     */
    private void setStartTimeText() {
        if (TimeUtill.HourIs24()) {
            tvStartTime.setText(StringUtil.DF_2.format(sHour) + ":" + StringUtil.DF_2.format(sMinute));
        } else {
            tvStartTime.setText(StringUtil.DF_2.format(TimeUtill.getHour12(sHour)) + ":" + StringUtil.DF_2.format(sMinute) + (((sHour < 12) ? getString(R.string.am) : getString(R.string.pm))));
        }
    }

    /**
     * Same formatting as the start label, driven by eHour and eMinute.
     */
    private void setEndTimeText() {
        if (TimeUtill.HourIs24()) {
            tvEndTime.setText(StringUtil.DF_2.format(eHour) + ":" + StringUtil.DF_2.format(eMinute));
        } else {
            tvEndTime.setText(StringUtil.DF_2.format(TimeUtill.getHour12(eHour)) + ":" + StringUtil.DF_2.format(eMinute) + ((eHour < 12) ? getString(R.string.am) : getString(R.string.pm)));
        }
    }

    /**
     * Moves all three wheels to the given 24-hour time without changing the working fields. In
     * 12-hour mode Calendar.HOUR gives 0–11 after HOUR_OF_DAY is set; for example, 15 gives 3 and
     * item 2. setHour then sets the hour wheel again from the 24-hour value.
     */
    private void setWheelViewText(int hour, int minute) {
        // 0 AM 1 PM
        int apm;
        if (TimeUtill.isAM(hour, minute)) {
            apm = 0;
        } else {
            apm = 1;
        }
        LogUtil.showMsg(TAG + " setWheelViewText h:" + hour + ",m:" + minute);
        if (TimeUtill.HourIs24()) {
            wvAPM.setVisibility(View.GONE);
            wvHour.setCurrentItem(hour);
        } else {
            wvAPM.setVisibility(View.VISIBLE);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.AM_PM, apm); // 0 AM 1 PM
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            int h12 = cal.get(Calendar.HOUR);
            wvHour.setCurrentItem(h12 - 1);
        }

        // Repositions the hour wheel using setHour's own 12-hour mapping.
        setHour(hour);

        if (apm == 0) {
            wvAPM.setCurrentItem(0);
        } else {
            wvAPM.setCurrentItem(1);
        }
        wvMinute.setCurrentItem(minute);
    }

    @Override
    protected void onHttpCallback(int code, BaseBean model) {

    }

    /**
     * Receives results from the device manager. UI work is posted with runOnUiThread, and mHandler
     * is used for the resume and fail messages.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onDataCallback(final CallbackData callbackData) {
            boolean res;
            Log.e(TAG, "onDataCallback==================== callbackData:"+callbackData);
            switch (callbackData.getType()) {
                // Types 33 and 770 are handled as the reply to setAutoStartAsy.
                case 33:
                case 770:
                    res = callbackData.isSuccess();

                    LogUtil.showMsg(TAG + " onDataCallback data:" + callbackData + ",res:" + res);
                    // On success the current config is copied into the user's device of the same
                    // type (when present), into device.autoStart and into the scene-100 config. A
                    // NoxManager then saves locally; other managers save to the server. The
                    // success dialog is shown in both paths, whatever msgType the server callback
                    // reports.
                    if (res) {
                        AutoStartClock config = getCurAutoStartConfig();

                        //同步本地配置
                        if (GlobalInfo.user.getDevice(device.deviceType)!= null) {
                            GlobalInfo.user.getDevice(device.deviceType).autoStart = config;
                        }
                        device.autoStart = config;
                        SceneConfigMilky sceneConfigMilky = new SceneConfigMilky();

                        sceneConfigMilky.setSceneId(100);
                        sceneConfigMilky.setSceneSubId(0);
                        sceneConfigMilky.setDeviceId(device.deviceId);
                        sceneConfigMilky.setDeviceType(device.deviceType);
                        sceneConfigMilky.setUserId(GlobalInfo.user.getUserId());
                        sceneConfigMilky.startHour = config.startHour;
                        sceneConfigMilky.startMinute = config.startMinute;
                        sceneConfigMilky.endHour = config.endHour;
                        sceneConfigMilky.endMinute = config.endMinute;
                        sceneConfigMilky.flag = config.flag;
                        sceneConfigMilky.weekday = config.weekday;
                        SceneUtils.initMonitorMilky(sceneConfigMilky);
                        if (deviceManager instanceof NoxManager) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    AutoStartHelper.saveConfig2Local(device);
                                    new SuccessDialog().show();
                                }
                            });
                        } else {
                            AutoStartHelper.saveConfig2Server(device, new SleepCallBack() {
                                @Override
                                public void sleepCallBack(int msgType, final Object object) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            new SuccessDialog().show();
                                        }
                                    });
                                }
                            });
                        }

                    } else {

                        // The error code comes from getResult(), or -100 when that is null. Codes
                        // -1 and 13 show the device-not-online message, -100 shows the generic
                        // failure, and anything else is turned into text by
                        // SleepUtil.parseResultCode. The page then leaves with result false.
                        final String errMsg;
                        final String[] errCode = {getString(R.string.tips_set_autostart_fail)};

                        if (callbackData.getResult() == null) {
                            errCode[0] = String.valueOf(-100);
                        } else {
                            errCode[0] = callbackData.getResult().toString();
                        }

                        String msg;
                        int code = Integer.valueOf(errCode[0]);
                        if (code == -1 || code == 13) {
                            String device = StringUtil.stringNameReplace(R.string.sleepdot_pname, 400);
                            msg = getString(R.string.tips_set_autostart_device_not_online_, device);
                        } else if (code == -100) {
                            msg = getString(R.string.tips_set_autostart_fail);
                        } else {
                            msg = SleepUtil.parseResultCode((short) code);
                        }
                        errMsg  = msg;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                DialogUtil.showTips(mContext, errMsg);
                                goBack(false);
                            }
                        });
                    }
                    break;
                // Type 1025 is handled as the reply to queryDeviceLine. Only state 1 sends the
                // config; state 0 or a failed query shows the connect-fail dialog, and other
                // states send nothing.
                case 1025:
                    res = callbackData.isSuccess();
                    final boolean finalRes = res;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMilkyLineStateSaveConfig) {
                                mMilkyLineStateSaveConfig = false;
                                if (finalRes) {
                                    byte milkyLineState = (byte) callbackData.getResult();
                                    if (milkyLineState == 0) {
                                        hideLoading();
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW_NOCONNECT));
                                    } else if (milkyLineState == 1) {
                                        AutoStartClock config = getCurAutoStartConfig();
                                        ((NoxManager)deviceManager).setAutoStartAsy(config);
                                    }
                                } else {
                                    hideLoading();
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW_NOCONNECT));
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        // The pending-save flag is cleared before the message is posted, so one connection attempt
        // resumes at most once. Without the flag, state changes are only logged.
        @Override
        public void onStateChange(IDeviceManager deviceManager, String id, CONNECTION_STATE state) {
            LogUtil.e(TAG, "onStateChange============== state = " + state);
            LogUtil.e(TAG, "onStateChange============== mConnectedSaveConfig = " + mConnectedSaveConfig);
            if (state == CONNECTION_STATE.CONNECTED && mConnectedSaveConfig) {
                mConnectedSaveConfig = false;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SAVE_CONFIG));
            }
            if (state == CONNECTION_STATE.DISCONNECT) {
                if (mConnectedSaveConfig) {
                    mConnectedSaveConfig = false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW_NOCONNECT));
                }
            }
        }
    };

    /**
     * Connect-fail dialog: the left button either reconnects or reruns saveConfig, depending on
     * needConnect, and the right button leaves without saving.
     */
    private void showOpenMilkDialog(final boolean needConnect) {
        DialogUtil.showSaveAndNetDialog(this, getString(R.string.sleepdot_connect_fail_desc), getString(R.string.retry), getString(R.string.try_next_time), new DialogUtil.AlertDialogListener() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void leftButton(CommonDialog dialog) {
                super.leftButton(dialog);
                if (needConnect) {
                    deviceManager.connectDevice();
                } else {
                    saveConfig();
                }
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                super.rightButton(dialog);
                goBack(false);
            }
        });
    }

    /**
     * With null it loads scene 100's local config. It copies the window into the working fields
     * and the snapshot, so isModify is false afterwards, and puts the start time on the wheels to
     * match the default start selection. The second call, after the fetch, discards any earlier
     * edits.
     */
    private void initView(AutoStartClock config) {

        if (config == null) {
            config = SceneUtils.getLocalMilky(100);
        }
        //获取当前设置的时间
        sHour = config.startHour;
        sMinute = config.startMinute;

        eHour = config.endHour;
        eMinute = config.endMinute;

        // 0:AM 1:Pm
        sapm = TimeUtill.isAM(sHour, sMinute) ? 0 : 1;
        initSHour = sHour;
        initSMinute = sMinute;
        initSapm = sapm;

        eapm = TimeUtill.isAM(eHour, eMinute) ? 0 : 1;
        initEHour = eHour;
        initEMinute = eMinute;
        initEapm = eapm;

        setTimeText();
        setWheelViewText(config.startHour, config.startMinute);
    }

    /**
     * Created as an activity field, so it uses the looper of the thread that builds the activity.
     * The two messages let callBack hand the resume and fail steps back to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE_SAVE_CONFIG:
                    saveAndExit();
                    break;
                case MSG_TYPE_SHOW_NOCONNECT:
                    DialogUtil.showConnectFailDialg(device.deviceType, mContext);
                    hideLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Full-screen, non-cancellable success dialog showing the saved window, joined with "-" in
     * Chinese and with " to " otherwise. Its only exit is iv_ok, which leaves with result true.
     */
    class SuccessDialog extends Dialog {
        private TextView tvTitle;
        private TextView tvTips;
        private ImageView ivOk;

        public SuccessDialog() {
            super(SleepTimeActivity.this, R.style.Dialog_FullScreen);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_set_sleeptime);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTips = (TextView) findViewById(R.id.tv_msg);
            ivOk = (ImageView) findViewById(R.id.iv_ok);
            ivOk.setOnClickListener(clickListener);

            tvTitle.setText(R.string.set_success);
            String stime = "";
            String etime = "";
            if (TimeUtill.HourIs24()) {
                stime = TimeUtill.formatMinute(sHour, sMinute);
                etime = TimeUtill.formatMinute(eHour, eMinute);
            } else {
                String sapm = TimeUtill.isAM(sHour, sMinute) ? getString(R.string.am) : getString(R.string.pm);
                stime = TimeUtill.getHour12(sHour) + ":" + TimeUtill.formatMinute(sMinute) + sapm;
                String eapm = TimeUtill.isAM(eHour, eMinute) ? getString(R.string.am) : getString(R.string.pm);
                etime = TimeUtill.getHour12(eHour) + ":" + TimeUtill.formatMinute(eMinute) + eapm;
            }
            String time = LanguageUtil.isChiness() ? stime + "-" + etime : stime + " to " + etime;
            tvTips.setText(getString(R.string.tips_set_sleeptime_success_, SleepUtil.getDeviceTypeName(device.deviceType), time));

            ImageView iv = (ImageView) findViewById(R.id.iv_dialog_top);
            // The top image is passed through BitmapFillet.fillet with ImageCutType.TOP and 10
            // before it is shown.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_pic_dot_placedot);
            Bitmap bm = BitmapFillet.fillet(BitmapFillet.ImageCutType.TOP, bitmap, 10);
            iv.setImageBitmap(bm);
        }

        /**
         * Dismissing before goBack(true) means the dialog is closed when the activity finishes.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ivOk) {
                    dismiss();
                    goBack(true);
                }
            }
        };

    }

    /**
     * Each wheel listener forwards the picked index with CURRENT_TIME. moveToTarget also calls
     * them directly to commit the wheel positions.
     */
    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            setMinuteTime(CURRENT_TIME, index);
        }
    };
    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            setHourTime(CURRENT_TIME, index);
        }
    };

    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            setAPMTime(CURRENT_TIME, index);
        }
    };

    /**
     * True unless the user's getNox1() manager stands in for this device, as decided in
     * initManager. For example, opening from binding always needs Bluetooth.
     */
    private boolean needOpenBle() {
        return SceneUtils.getMonitorDeviceType(100) != device.deviceType
            || !SceneUtils.hasNox1() || isFromBindDevice();
    }

    /**
     * 设置小时
     */
    public void setHour(int hour) {
        // In 12-hour mode, hours 0, 12 and 24 go to item 11 (label 12), 1–11 to hour − 1, and
        // 13–23 to hour − 13; for example, 15 goes to item 2, which shows 3. In 24-hour mode the
        // item is the hour.
        if (!is24) {
            // 12小时制下传入的hour可能仍是24小时制时间
            if (hour == 0 || hour == 12 || hour == 24) {
                wvHour.setCurrentItem(11);
            } else if (hour < 12) {
                wvHour.setCurrentItem(hour - 1);
            } else {
                wvHour.setCurrentItem(hour - 13);
            }
        } else {
            wvHour.setCurrentItem(hour);
        }
    }

    /**
     * Moves the stored hour into the chosen half without touching the wheels. PM adds 12 below
     * noon (7 becomes 19) and leaves 12 as it is; AM subtracts 12 above noon (19 becomes 7) and
     * turns 12 into 0. It then updates the half-of-day flag and the label.
     */
    private void setTime(int type, boolean isAm) {

        if (type == START_TIME) {
            if (!isAm) {
                if (sHour < 12) {
                    sHour = sHour + 12;
                }
                newStartItem = 1;
            } else {
                if (sHour > 12) {
                    sHour = sHour - 12;
                } else if (sHour == 12) {
                    sHour = 0;
                }
                newStartItem = 0;
            }

            setStartTimeText();
        } else if (type == END_TIME) {
            if (!isAm) {
                if (eHour < 12) {
                    eHour = eHour + 12;
                }
                newEndItem = 1;
            } else {
                if (eHour > 12) {
                    eHour = eHour - 12;
                } else if (eHour == 12) {
                    eHour = 0;
                }
                newEndItem = 0;
            }

            setEndTimeText();
        }
    }

    /**
     * 移动到指定时间
     */
    private void moveToTarget() {
        // Rereads each wheel's current item and passes it through the matching listener, so the
        // fields hold what the wheels show even if no selection event fired after the last scroll.
        if (wvMinute != null) {
            wvMinute.setCurrentItem(wvMinute.getCurrentItem());
            onMiniteItemSelectedListener.onItemSelected(wvMinute.getCurrentItem());
            wvMinute.clearAnimation();
        }
        if (wvHour != null) {
            wvHour.clearAnimation();
            if (is24) {
                wvHour.setCurrentItem(wvHour.getCurrentItem());
            } else {
                // In 12-hour mode the hour wheel is set one item back from its current item, and
                // that item is then passed to the hour listener.
                wvHour.setCurrentItem((wvHour.getCurrentItem() - 1));
            }
            onHourItemSelectedListener.onItemSelected(wvHour.getCurrentItem());
        }
        // The AM/PM wheel is read only in 12-hour mode and set to item 0 when its current item
        // equals SleepaceApplication.AM, otherwise to item 1.
        if (wvAPM != null && !is24) {
            wvAPM.setCurrentItem(wvAPM.getCurrentItem() == SleepaceApplication.AM ? 0 : 1);
            onAmPmItemSelectedListener.onItemSelected(wvAPM.getCurrentItem());
            wvAPM.clearAnimation();
        }
    }
}
