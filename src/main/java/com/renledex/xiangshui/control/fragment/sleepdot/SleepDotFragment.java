/*
 * Lets the user pick a daily start and end time on hour, minute and AM/PM wheels, and sends that
 * window to a device as an AutoStartClock. On each resume it picks a device manager, shows the
 * locally stored window, then replaces it with the one fetched from the server, filling both the
 * working fields and their init copies. Wheel listeners write into the start or end fields
 * depending on CURRENT_TIME, which the two row clicks switch. Saving checks the window length, the
 * network, Bluetooth and the connection in that order before sending the config. The registered
 * BaseCallback turns device replies into stored state, a local or server save, and a success
 * dialog or an error tip, with two flags linking a pending save to later connection and line-state
 * callbacks.
 */
package com.renledex.xiangshui.control.fragment.sleepdot;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.BitmapFillet;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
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
 * 
 * 功能说明：SleepDot睡眠时间设置
 */
public class SleepDotFragment extends ControlSettingBaseFragment implements View.OnClickListener{
    public static final String SP_FOR_FIRST_TIME_NAME = "first_time_name";
    public static final String SP_FOR_FIRST_TIME_KEY = "first_time_key";

    public static final int MSG_PILLOW_BUCKLE_ONLINE_STATUS = 100;
    public static final int PILLOW_BUCKLE_ONLINE = 101;
    public static final int PILLOW_BUCKLE_OFFLINE = 102;
    public static final int MSG_PILLOW_BUCKLE_COLLECTION_STATE = 103;

    public HeaderView mHeaderView;
    private View startTimeView;
    private View endTimeView;
    /**
     * Row selectors: START_TIME (0) routes wheel changes to the s* fields and END_TIME (1) to the
     * e* fields; selectTime records the last row clicked.
     */
    private static final int START_TIME = 0;
    private static final int END_TIME = 1;
    private int selectTime = 0;


    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tv_tips_set_sleep_time;

    private IMonitorManager deviceManager;
    private WheelView wvHour;
    private WheelView wvMinute;
    private WheelView wvAPM;
    private Button mBtnSave;

    /**
     * Working start time; setHourTime and setTime keep sHour in 24-hour form, wrapping it with %
     * 24 where needed.
     */
    private int sHour ;
    private int sMinute;
    private int sapm ; //0 am,1 pm
    /**
     * Copies taken by initView when values are loaded; isModify compares the working fields
     * against them.
     */
    private int initSHour ;
    private int initSMinute;
    private int initSapm ; //0 am,1 pm

    private int eHour ;
    private int eMinute;
    private int eapm ; //0 am,1 pm
    private int initEHour ;
    private int initEMinute;
    private int initEapm ; //0 am,1 pm

    /**
     * Set when a save has to wait for a connection; onStateChange clears it on the next CONNECTED
     * or DISCONNECT and either resumes the save or shows the connect-fail dialog.
     */
    private boolean mConnectedSaveConfig;
    /**
     * Set while a save waits for the queryDeviceLine reply (callback type 1025); the reply handler
     * clears it, so only the first reply after a save request acts.
     */
    private boolean mMilkyLineStateSaveConfig;
    private static final int MSG_TYPE_SAVE_CONFIG = 1;
    private static final int MSG_TYPE_SHOW_NOCONNECT = 2;
    /**
     * Runs saveConfig or the connect-fail dialog from messages the device callback posts, so that
     * work goes through the handler's looper instead of running inside the callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE_SAVE_CONFIG:
                    saveConfig();
                    break;
                case MSG_TYPE_SHOW_NOCONNECT:
                    // The loading indicator shown by saveConfig is dismissed together with the
                    // failure dialog.
                    DialogUtil.showConnectFailDialg(mDevice.deviceType, getActivity());
                 hideLoading();
                    break;
                default:
                    break;
            }
        }
    };

    private WheelAdapter apmAdapter;
    private WheelAdapter hourAdapter;
    private WheelAdapter minuteAdapter;

    public SleepDotFragment() {
        // Back presses close the hosting activity through checkBeforExit.
        onBackClickLister = new OnBackClickLister() {
            public void onBackClick() {
                checkBeforExit();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from a container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.activity_sleep_time, null);
        findView(view);
        initListener();
        // Update check keyed by the current device type.
        CheckUpdateUtil.checkUpdate(mActivity, mDevice.deviceType);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initUI runs on every resume, so manager selection, callback registration and the server
        // fetch repeat each time the fragment comes back to the foreground.
        initUI();
    }

    public void findView(View parent) {
        mHeaderView = (HeaderView) parent.findViewById(R.id.header);
        mHeaderView.setVisibility(View.GONE);
        startTimeView = parent.findViewById(R.id.layout_start_time);
        endTimeView = parent.findViewById(R.id.layout_end_time);
        tvStartTime = (TextView) parent.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) parent.findViewById(R.id.tv_end_time);
        tv_tips_set_sleep_time = (TextView) parent
                .findViewById(R.id.tv_tips_set_sleep_time);
        wvHour = (WheelView) parent.findViewById(R.id.hour);
        wvMinute = (WheelView) parent.findViewById(R.id.minute);
        wvAPM = (WheelView) parent.findViewById(R.id.apm);
        mBtnSave = (Button) parent.findViewById(R.id.btn_save);
        // The start row starts highlighted, matching CURRENT_TIME's initial value of START_TIME.
        startTimeView.setBackgroundColor(getResources().getColor(
                R.color.COLOR_SELECTOR));
        // The hour wheel holds values 0–23 in 24-hour mode and 1–12 otherwise; setHour and
        // setWheelViewText map hours to items to match this range.
        if (TimeUtill.HourIs24()) {
            wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        } else {
            wvHour.setAdapter(new NumericWheelAdapter(1, 12));
        }
    }

    public void initListener() {
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        mBtnSave.setOnClickListener(saveListener);
    }

    private void initManager() {
        // The fragment's own device manager is used when scene 100 has neither a type 2 nor a type
        // 12 device, or when the scene's monitor type differs from this device; otherwise the
        // scene's type 2 device, or failing that its type 12 device, supplies the manager.
        if ((!SceneUtils.hasDevice(100, (short)2) 
                && !SceneUtils.hasDevice(100, (short)12))
                || SceneUtils.getMonitorDeviceType(100) != mDevice.deviceType) {
            deviceManager = (IMonitorManager) DeviceManager.getManager(
                    getActivity(), mDevice);
        } else {
            Device nox = null;
            if(SceneUtils.hasDevice(100, (short)2)) {
                nox = SceneUtils.getDevice(2);
            } else if(SceneUtils.hasDevice(100, (short)12)) {
                nox = SceneUtils.getDevice(12);
            }
            if(nox != null) {
                deviceManager = (IMonitorManager) DeviceManager.getManager(
                        getActivity(), nox);
            }
        }
        
        // A connection is started here only when not already connected and the user has no type 11
        // device.
        if (deviceManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            if (!GlobalInfo.user.hasDevice((short) 11)) {
                deviceManager.connectDevice();
            }
        }
        // Registered on every resume under TAG; onDestroy removes it.
        deviceManager.registCallBack(callBack, TAG);
    }

    public void initUI() {
        initManager();
        tv_tips_set_sleep_time.setText(getString(
                R.string.monitor_time_tips,
                SleepUtil.getProductName(mDevice.deviceType)));
        String[] ss;
            ss = new String[] { getString(R.string.am),
                    getString(R.string.pm) };
        initWheelView();
        // Passing null shows the locally stored window at once; GetSleepTimeSettingTask calls
        // initView again with the server's values when it finishes.
        initView(null);
        new GetSleepTimeSettingTask().execute();
    }

    private void initWheelView() {
        // Item values for the AM/PM wheel; its adapter starts at item 0.
        int[] data = SleepaceApplication.getAPM();
        is24 = TimeUtill.HourIs24();

        wvHour.setTextSize(20);
        wvHour.setCyclic(true);
        wvHour.setOnItemSelectedListener(onHourItemSelectedListener);
        
        wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wvMinute.setTextSize(20);
        wvMinute.setCyclic(true);
        wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);

        wvAPM.setAdapter(new NumericWheelAdapter(data, 0));
        wvAPM.setTextSize(20);
        wvAPM.setCyclic(false);
        wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);
        // 24-hour mode hides the AM/PM wheel and gives the hour and minute wheels different width
        // rates than 12-hour mode.
        if(is24){
            wvHour.setRate(5/(float)4);
            wvMinute.setRate(0.5f);
            wvAPM.setVisibility(View.GONE);
        }else{
            wvHour.setRate(3/(float)2);
            wvMinute.setRate(1);
            wvAPM.setRate(0.5f);
            wvAPM.setVisibility(View.VISIBLE);
        }
    }
    private int lastPosition ;
    private boolean is24;
    int item ;
    int newStartItem ;
    int newEndItem ;
    /**
     * Derives which half of the day the current hour lies in: 0 below 12, 1 from 12 up; for
     * example sHour 11 gives 0 and sHour 12 gives 1.
     */
    private void setNewItem(int type){
        if(type == START_TIME){
            if(sHour < 12){
                newStartItem = 0;
             }else{
                     newStartItem = 1;
             }
        }else if(type == END_TIME){
            if(eHour < 12){
                newEndItem = 0;
            }else{
                newEndItem = 1;
            }
        }
    }
    /**
     * Turns a wheel index into a 24-hour value while keeping the current half of the day. Trace in
     * 12-hour mode: sHour 14 sets newStartItem 1, so index 5 gives 17 and index 12 gives 12; with
     * sHour 9 (half 0), index 12 gives 0 and index 5 gives 5.
     */
    private void setHourTime(int type,int index) {
        setNewItem(type);
        if (type ==  START_TIME) {
            if(is24){
                sHour = index;
            }else{
                if(newStartItem == 1){
                    if(index == 12){
                        sHour = index;
                    }else{
                        sHour = index+12;
                    }
                }
                if(newStartItem == 0){
                    if(index == 12){
                        sHour = 0;
                    }else{
                        sHour = index;
                    }
                }
                // Keeps sHour in 0–23 after the +12 step.
                sHour = sHour%24;
                lastPosition = index;
            }
            setStartTimeText();
        } else if (type == END_TIME) {
            if(is24){
                eHour = index;
            }else{
                // The end hour goes through TimeUtill.getHour24 with the half chosen by setNewItem
                // instead of the inline mapping used for the start hour.
                eHour = TimeUtill.getHour24(index,eMinute,newEndItem);
                lastPosition = index;
            }
            setEndTimeText();
        }
    }
    /**
     * Hour wheel changes land on whichever row CURRENT_TIME names.
     */
    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
            setHourTime(CURRENT_TIME,index);
        }

    };
    /**
     * Stores the minute index as-is, since the minute wheel runs 0–59, and refreshes that row's
     * label.
     */
    private void setMinuteTime(int type,int index){
        if (type == START_TIME) {
            if (sMinute != index) {
                sMinute = index;
            }
            setStartTimeText();
        } else if (type == END_TIME) {
            if (eMinute != index) {
                eMinute = index;
            }
            setEndTimeText();
        }
    }
    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
            setMinuteTime(CURRENT_TIME,index);
        }
    };
    /**
     * Converts the wheel index to an AM flag by comparing with SleepaceApplication.AM; setTime
     * then sets newStartItem or newEndItem again from that flag.
     */
    private void setAPMTime(int type,int index){
        setNewItem(type);
        boolean isAM = (index == SleepaceApplication.AM);
        setTime(CURRENT_TIME,isAM);
    }
    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
           setAPMTime(CURRENT_TIME,index);
        }
    };

    /**
     * Starts at START_TIME, matching the start row highlighted in findView.
     */
    private int CURRENT_TIME = 0;
    /**
     * Save button goes straight to saveConfig, which syncs the wheels first.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveConfig();
        }
    };

    @Override
    public void onClick(View v) {
        // The "checked" tag marks the active row; clicking an already active row only resets
        // CURRENT_TIME and leaves the wheels and colours as they are.
        if (v == startTimeView) {
            CURRENT_TIME = START_TIME;
            if (v.getTag() == null) {
                v.setTag("checked");
                endTimeView.setTag(null);
                selectTime = START_TIME;
                v.setBackgroundResource(R.drawable.clock_sleep_background);
                // Loads the start time into the wheels so edits continue from the stored value.
                setWheelViewText(sHour,sMinute);
                startTimeView.setBackgroundColor(getResources().getColor(
                        R.color.COLOR_SELECTOR));
                endTimeView.setBackgroundColor(getResources().getColor(
                        R.color.COLOR_8));
            }

        } else if (v == endTimeView) {
            CURRENT_TIME = END_TIME;
            if (v.getTag() == null) {
                v.setTag("checked");
                startTimeView.setTag(null);
                selectTime = END_TIME;
                v.setBackgroundResource(R.drawable.clock_sleep_background);
                // Loads the end time into the wheels; the start row's tag was cleared so it can be
                // reselected.
                setWheelViewText(eHour,eMinute);
                startTimeView.setBackgroundColor(getResources().getColor(
                        R.color.COLOR_8));
                endTimeView.setBackgroundColor(getResources().getColor(
                        R.color.COLOR_SELECTOR));
            }
        }

    }

    /**
     * True when any of the six working values differs from the copy taken in initView.
     */
    private boolean isModify() {
        LogUtil.showMsg(TAG + " isModify ish:" + initSHour + ",sh:" + sHour + ",ism:" + initSMinute
                +",sm:" + sMinute + ",ieh:" + initEHour + ",eh:" + eHour + ",iem:" + initEMinute 
                + ",em:" + eMinute + ",isapm:" + initSapm + ",sapm:" + sapm + ",ieapm:" + initEapm
                + ",eapm:" + eapm);
        return initSHour != sHour || initSMinute != sMinute
                || initEHour != eHour || initEMinute != eMinute
                || initSapm != sapm || initEapm != eapm;
    }

    /**
     * Reads SP_FOR_FIRST_TIME_KEY from mSp, defaulting to true when the key has never been
     * written.
     */
    private boolean isFirstTime() {
        return mSp.getBoolean(SP_FOR_FIRST_TIME_KEY, true);
    }

    private void checkBeforExit() {
        // Finishes only while the fragment is attached and its activity is still alive, so a late
        // back event does nothing.
        if (isAdded() && ActivityUtil.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
    }

    private void saveFailBecauseNetwork() {
        // Posted to the UI thread because callers include device and server callbacks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSaveAndNetDialog(getActivity(),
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
                                getActivity().finish();
                            }

                            @Override
                            public void rightButton(CommonDialog dialog) {
                                super.rightButton(dialog);
                                saveConfig();
                            }
                        });
            }
        });
    }

    /**
     * Order of checks matters: window length first, then network, then Bluetooth, then connection
     * state; each failing check shows its own prompt and stops the save.
     */
    private void saveConfig() {
        // Pushes the wheels' current positions through their listeners so sHour, sMinute, eHour
        // and eMinute match what is on screen before the config is built.
        moveToTarget();
        AutoStartClock config = getCurAutoStartConfig();
        // Rejects a getSleepTime() result above 960 (240 * 4) or below 180; values from 180 to 960
        // inclusive pass.
        if (config.getSleepTime() > 240 * 4) {
            DialogUtil.showTips(getActivity(),
                    R.string.tips_sleep_time_too_long);
        } else if (config.getSleepTime() < 180) {
            DialogUtil.showTips(getActivity(),
                    R.string.tips_sleep_time_too_short);
        } else if (NetUtils.getNetworkType(getActivity()) == NetUtils.NetworkType.NETTYPE_NONET) {
            saveFailBecauseNetwork();
        } else if (needOpenBle() && !BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, 2457); // bluetooth enable request
        } else if (deviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            showLoading();
            // INoxManager devices first confirm their line state through queryDeviceLine; the 1025
            // reply in the callback then sends the config.
            if(deviceManager instanceof INoxManager) {
                mMilkyLineStateSaveConfig = true;
                ((INoxManager) deviceManager).queryDeviceLine(mDevice.deviceId, mDevice.deviceType);
            } else {
                deviceManager.setAutoStartAsy(config);
            }
        } else {
            // Not connected: start a connection and let onStateChange call saveConfig again once
            // it reports CONNECTED.
            deviceManager.connectDevice();
            mConnectedSaveConfig = true;
            showLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"onActivityResult============ resultCode = "+resultCode);
        // Matches the Bluetooth enable request made in saveConfig; -1 is Activity.RESULT_OK, and 0
        // is also accepted when a SleepUtil device check passes.
        if (requestCode == 2457) {
            if ((SleepUtil.isSamsungNote3() && resultCode == 0)
                    || resultCode == -1) {
                deviceManager.connectDevice();
                mConnectedSaveConfig = true;
                showLoading();
            } else {
                // Any other result only clears the loading indicator, leaving the save abandoned.
                hideLoading();
            }
        }
    }

    private AutoStartClock getCurAutoStartConfig() {
        // Built from the working fields each time it is called, so the callback's success path
        // stores exactly what saveConfig sent only if the fields have not changed since.
        AutoStartClock config = new AutoStartClock();
        config.flag = 1;
        config.startHour = (byte) sHour;
        config.startMinute = (byte) sMinute;

        config.endHour = (byte) eHour;
        config.endMinute = (byte) eMinute;
        // All seven low bits of the weekday mask are set.
        config.weekday = 0x7F;
        return config;
    }

    private void setTimeText() {
        setStartTimeText();
        setEndTimeText();
    }
    /**
     * Formats the start time in the current clock mode; in 12-hour mode the AM or PM string is
     * chosen by sHour < 12.
     */
    private void setStartTimeText(){
        if(TimeUtill.HourIs24()){
            tvStartTime.setText(StringUtil.DF_2.format(sHour) + ":" + StringUtil.DF_2.format(sMinute));
        }else{
            tvStartTime.setText(StringUtil.DF_2.format(TimeUtill.getHour12(sHour)) + ":" + StringUtil.DF_2.format(sMinute) + 
                    (sHour<12?getString(R.string.am):getString(R.string.pm)));
        }
    }
    private void setEndTimeText(){
        if(TimeUtill.HourIs24()){
            tvEndTime.setText(StringUtil.DF_2.format(eHour) + ":" + StringUtil.DF_2.format(eMinute));
        }else{
            tvEndTime.setText(StringUtil.DF_2.format(TimeUtill.getHour12(eHour)) + ":" + StringUtil.DF_2.format(eMinute) + 
                    (eHour<12?getString(R.string.am):getString(R.string.pm)));
        }
    }
    /**
     * Positions all three wheels for a 24-hour time; apm is 0 when TimeUtill.isAM holds, else 1.
     */
    private void setWheelViewText(int hour,int minute) {
        int apm = TimeUtill.isAM(hour,minute) ? 0 : 1;
        LogUtil.showMsg(TAG + " setWheelViewText h:" + hour +",m:" + minute);
        if (TimeUtill.HourIs24()) {
            wvAPM.setVisibility(View.GONE);
            wvHour.setCurrentItem(hour);
        } else {
            wvAPM.setVisibility(View.VISIBLE);
            // Calendar.HOUR gives the 12-hour value for the hour, for example 15 gives 3 and item
            // 2.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.AM_PM, apm);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            int h12 = cal.get(Calendar.HOUR);
            wvHour.setCurrentItem(h12 - 1);
        }
        // setHour sets the hour wheel again, so its mapping decides the final item; hour 12 gives
        // Calendar.HOUR 0 (item -1) above, but setHour then selects item 11.
        setHour(hour);
        if (apm == 0) {
            wvAPM.setCurrentItem(0);
        } else {
            wvAPM.setCurrentItem(1);
        }
        wvMinute.setCurrentItem(minute);
    }

    /**
     * 连接失败时提示重试：needConnect为true时重新连接设备，否则重新保存设置
     */
    private void showOpenMilkDialog(final boolean needConnect) {
        // The left button carries the retry label here and performs the retry; the right button
        // only closes the dialog.
        DialogUtil.showSaveAndNetDialog(getActivity(),
                getString(R.string.sleepdot_connect_fail_desc),
                getString(R.string.retry),
                getString(R.string.try_next_time),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onConfirm() {

                    }
                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                    }
                    @Override
                    public void leftButton(CommonDialog dialog) {
                        super.leftButton(dialog);
                        if(needConnect) {
                            deviceManager.connectDevice();
                        } else {
                            saveConfig();
                        }
                    }
                });
    }

    /**
     * Sets working values and their init copies together, so isModify reports no change right
     * after loading.
     */
    private void initView(AutoStartClock autoStart) {
        if(autoStart == null) {
            // Null means no server value; the locally stored scene 100 window is used instead.
            autoStart = SceneUtils.getLocalMilky(100);
        }
        this.initSHour = this.sHour = autoStart.startHour;
        this.initSMinute = this.sMinute = autoStart.startMinute;

        this.initEHour = this.eHour = autoStart.endHour;
        this.initEMinute = this.eMinute = autoStart.endMinute;
        this.initSapm = this.sapm = TimeUtill.isAM(sHour,sMinute) ? 0 : 1;
        this.initEapm = this.eapm = TimeUtill.isAM(eHour,eMinute) ? 0 : 1;
        setTimeText();
        lastPosition = this.initSHour;
        // Wheels are positioned for the start time, matching the start row that findView
        // highlights.
        setWheelViewText(autoStart.startHour, autoStart.startMinute);
    }

    /**
     * True when scene 100's monitor type is not this device's type, or when SceneUtils.hasNox1()
     * is false.
     */
    private boolean needOpenBle() {
        return SceneUtils.getMonitorDeviceType(100) != mDevice.deviceType || !SceneUtils.hasNox1();
    }

    /**
     * Maps a 24-hour value to a wheel item. In 12-hour mode 0, 12 and 24 go to item 11, 1–11 go to
     * hour − 1 (9 gives 8), and 13–23 go to hour − 13 (15 gives 2); in 24-hour mode the item
     * equals the hour.
     */
    public void setHour(int hour){
        if(!is24){
            if(hour == 0 || hour == 12 || hour ==24){
                wvHour.setCurrentItem(11);
            }else{
                if( hour < 12 ){
                    wvHour.setCurrentItem(hour-1);
                } else {
                    wvHour.setCurrentItem(hour-13);
                }
            }
        }else{
            wvHour.setCurrentItem(hour);
        }
    }

    /**
     * Moves the hour into the requested half without changing the clock face: PM on 9 gives 21, AM
     * on 21 gives 9, AM on 12 gives 0, and an hour already in the right half stays unchanged.
     */
    private void setTime(int type, boolean isAM) {
        if (type == START_TIME) {
            // 更改小时
            if (!isAM) {
                if ((sHour < 12)) {
                    sHour += 12;
                }
                newStartItem = 1;
            } else {
                if (sHour > 12) {
                    sHour -= 12;
                } else if (sHour == 12) {
                    sHour = 0;
                }
                newStartItem = 0;
            }
            setStartTimeText();
        } else if (type == END_TIME) {
            if (!isAM) {
                if (eHour < 12) {
                    eHour += 12;
                }
                newEndItem = 1;
            } else {
                if (eHour > 12) {
                    eHour -= 12;
                } else if (eHour == 12) {
                    eHour = 0;
                }
                newEndItem = 0;
            }
            setEndTimeText();
        }
    }

    /**
     * Re-sets each wheel to its current item and calls its listener directly, so values are
     * committed even when a wheel has not yet reported its last position.
     */
    private void moveToTarget() {
        if (wvMinute != null) {
            wvMinute.setCurrentItem(wvMinute.getCurrentItem());
            onMiniteItemSelectedListener.onItemSelected(wvMinute.getCurrentItem());
            wvMinute.clearAnimation();
        }
        if (wvHour != null) {
            wvHour.clearAnimation();
            if(is24){
               wvHour.setCurrentItem(wvHour.getCurrentItem());
            }else{
               // In 12-hour mode the hour wheel is set one item below its current item before the
               // hour listener is called.
               wvHour.setCurrentItem(wvHour.getCurrentItem()-1);
            }
            onHourItemSelectedListener.onItemSelected(wvHour.getCurrentItem());
        }
        // The AM/PM wheel is handled only in 12-hour mode, where it is visible.
        if (wvAPM != null && !is24) {
            if (wvAPM.getCurrentItem() == SleepaceApplication.AM) {
                wvAPM.setCurrentItem(0);
            } else {
                wvAPM.setCurrentItem(1);
            }
            onAmPmItemSelectedListener.onItemSelected(wvAPM.getCurrentItem());
            wvAPM.clearAnimation();
        }
    }

    /**
     * Fetches the saved window from the server in the background and passes it, or null, to
     * initView on the main thread.
     */
    class GetSleepTimeSettingTask extends AsyncTask<Void, Void, AutoStartClock>{

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected AutoStartClock doInBackground(Void... params) {
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                // The server looks up the config by scene 100 plus this device's id and type.
                args.put("sceneId", 100);
                args.put("deviceId", mDevice.deviceId);
                args.put("deviceType", mDevice.deviceType);
                String res = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, args);
                // Only a non-empty response with status 0 and a data.config object yields a
                // result; a missing data object throws inside the try and ends as null.
                if(!TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    if(json.optInt("status") == 0) {
                        JSONObject data = json.optJSONObject("data");
                        JSONObject config = data.optJSONObject("config");
                        if(config != null) {
                            AutoStartClock autoStart = JsonParser.parseAutoStart(config);
                            // The fetched window is stored on mDevice, in the scene store through
                            // initMonitorMilky, and locally through AutoStartHelper before it is
                            // returned.
                            mDevice.autoStart = autoStart;
                            SceneConfigMilky scene = new SceneConfigMilky();
                            scene.setSceneId(100);
                            scene.setSceneSubId(0);
                            scene.setDeviceId(mDevice.deviceId);
                            scene.setDeviceType(mDevice.deviceType);      
                            scene.setUserId(GlobalInfo.user.getUserId());
                            scene.startHour = autoStart.startHour;
                            scene.startMinute = autoStart.startMinute;
                            scene.endHour = autoStart.endHour;
                            scene.endMinute = autoStart.endMinute;
                            scene.flag = autoStart.flag;
                            scene.weekday = autoStart.weekday;
                            SceneUtils.initMonitorMilky(scene);
                            AutoStartHelper.saveConfig2Local(mDevice);
                            return autoStart;
                        }
                    }
                }
            }catch (Exception e) {
                
            }
            // Reached on any exception, an empty response, a non-zero status or a missing config;
            // initView then falls back to the local copy.
            return null;
        }
        
        @Override
        protected void onPostExecute(AutoStartClock result) {
            super.onPostExecute(result);   
            // Skipped once the fragment is detached, since initView touches views and resources.
            if(isAdded()) {
                hideLoading();
                Log.e(TAG,"onPostExecute=============== result = "+result);
                initView(result);
            }
        }
    }
    
    /**
     * Device events for the pending save: connection changes resume or fail it, and data replies
     * finish it.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String macAddr,
                CONNECTION_STATE state) {
            LogUtil.e(TAG, "onStateChange============== state = " + state);
            LogUtil.e(TAG, "onStateChange============== mConnectedSaveConfig = "+mConnectedSaveConfig);
            // Only acts when a save is waiting; clearing the flag first means one connection event
            // resumes or fails at most one save.
            if (state == CONNECTION_STATE.CONNECTED && mConnectedSaveConfig) {
                mConnectedSaveConfig = false;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SAVE_CONFIG));
            }
            if (state == CONNECTION_STATE.DISCONNECT && mConnectedSaveConfig) {
                mConnectedSaveConfig = false;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW_NOCONNECT));
            }
        }
        
        @Override
        public void onDataCallback(final CallbackData callbackData) {
            Log.e(TAG, "onDataCallback==================== callbackData:" + callbackData);
            boolean res = false;
            // Type 1025 is handled on the UI thread and returns; types 33 and 770 are treated as
            // the save result; every other type is ignored.
            switch(callbackData.getType()) {
                case 1025:                  // reply to queryDeviceLine
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ignored unless saveConfig is waiting for this reply, so replies from
                            // elsewhere do not send a config.
                            if(mMilkyLineStateSaveConfig) {
                                mMilkyLineStateSaveConfig = false;
                                if (callbackData.isSuccess()) {
                                    byte lineState = (Byte)callbackData.getResult();
                                    // Line state 0 shows the connect-fail dialog; 1 builds the
                                    // config from the current fields and sends it, and the save
                                    // result arrives later as another callback.
                                    if(lineState == 0) {
                                        hideLoading();
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW_NOCONNECT));
                                    } else if(lineState == 1) {
                                        AutoStartClock config = getCurAutoStartConfig();
                                        ((INoxManager) deviceManager).setAutoStartAsy(config);
                                    }
                                } else {
                                    hideLoading();
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW_NOCONNECT));
                                }
                            }
                        }
                    });
                    return;
                case 33:
                    res = callbackData.isSuccess();
                    break;
                case 770:
                    res = callbackData.isSuccess();
                    break;
                default:
                    return;
            }
            LogUtil.showMsg(TAG + " onDataCallback data:" + callbackData 
                    + ",res:" + res);
            // On success the config is rebuilt from the fields and copied to the user's device
            // entry when it exists, to mDevice and to the scene store.
            if (res) {
                AutoStartClock config = getCurAutoStartConfig();
                if(GlobalInfo.user.getDevice(mDevice.deviceType) != null) {
                    GlobalInfo.user.getDevice(mDevice.deviceType).autoStart = config;
                }
                mDevice.autoStart = config;
                SceneConfigMilky scene = new SceneConfigMilky();
                scene.setSceneId(100);
                scene.setSceneSubId(0);
                scene.setDeviceId(mDevice.deviceId);
                scene.setDeviceType(mDevice.deviceType);    
                scene.setUserId(GlobalInfo.user.getUserId());
                scene.startHour = config.startHour;
                scene.startMinute = config.startMinute;
                scene.endHour = config.endHour;
                scene.endMinute = config.endMinute;
                scene.flag = config.flag;
                scene.weekday = config.weekday;
                SceneUtils.initMonitorMilky(scene);
                // Sets the global GlobalInfo.mStop flag to false after a successful save.
                GlobalInfo.mStop = false;
                LogUtil.log(TAG + " set mStop false");
                // INoxManager saves are kept locally and confirmed at once; other managers upload
                // to the server and confirm only when it returns result 0.
                if(deviceManager instanceof INoxManager) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
hideLoading();
                        AutoStartHelper.saveConfig2Local(mDevice);
                        new SuccessDialog().show();
                    }
                });
            } else {
                        // Server save runs asynchronously; its callback hops to the UI thread
                        // before touching dialogs.
                        AutoStartHelper.saveConfig2Server(mDevice, new SleepCallBack() {
                    @Override
                    public void sleepCallBack(final int result, Object obj) {
                        Log.e(TAG, "sleepCallBack============================ result:" + result);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
hideLoading();
                                if(result == 0) {
                                    new SuccessDialog().show();
                                } else {
                                    // A failed upload offers retry or exit through
                                    // saveFailBecauseNetwork.
                                    saveFailBecauseNetwork();
                                }
                            }
                        });
                    }
                });                
            }
            } else {
                hideLoading();
                String errMsg = getString(R.string.tips_set_autostart_fail);
                int errCode = -100;
                // A null result keeps the default code -100; otherwise the result's string form is
                // parsed, and a non-integer string makes Integer.valueOf throw
                // NumberFormatException.
                if(callbackData.getResult() == null) {
                    errCode = -100;
                } else {
                    errCode = Integer.valueOf(callbackData.getResult().toString());
                }
                // Codes -1 and 13 both get the device-not-online message built from the sleepdot
                // product name.
                if(errCode == -1 || errCode == 13) {
                        String device = StringUtil.stringNameReplace(R.string.sleepdot_pname, 400);
                    errMsg = getString(R.string.tips_set_autostart_device_not_online_, device);
                } else if(errCode == -100) {
                    errMsg = getString(R.string.tips_set_autostart_fail);
                } else if(errCode == 13) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConnectFailDialg(mDevice.deviceType, getActivity());
                        }
                    });
                    return;
                } else {
                    // Any other code is turned into a message by SleepUtil.parseResultCode.
                    errMsg = SleepUtil.parseResultCode((short)errCode);
                }
                final String finalErrMsg = errMsg;
                // The error tip is shown on the UI thread, since this callback may run elsewhere.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        DialogUtil.showTips(getActivity(), finalErrMsg);
                    }
                });
            }
        }
    };
    
    /**
     * Full-screen confirmation that reads the fragment's saved start and end fields when it is
     * created; it cannot be cancelled by back or outside taps, only by the OK image.
     */
    class SuccessDialog extends Dialog {
           private TextView tvTitle;
           private TextView tvTips;
           private ImageView ivOk;
           public SuccessDialog() {
               super(SleepDotFragment.this.getActivity(), R.style.Dialog_FullScreen);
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
           String stime;
           String etime;
           // Times follow the current clock mode; in 12-hour mode AM or PM comes from
           // TimeUtill.isAM for each time.
           if(TimeUtill.HourIs24()){
               stime = TimeUtill.formatMinute(sHour, sMinute);
               etime = TimeUtill.formatMinute(eHour, eMinute);
           }else{
               String sapm = TimeUtill.isAM(sHour, sMinute) ? getString(R.string.am) : getString(R.string.pm);
               stime = TimeUtill.getHour12(sHour) + ":" + TimeUtill.formatMinute(sMinute) + sapm;
               String eapm = TimeUtill.isAM(eHour, eMinute) ? getString(R.string.am) : getString(R.string.pm);
               etime = TimeUtill.getHour12(eHour) + ":" + TimeUtill.formatMinute(eMinute) + eapm;
           }
           // Start and end are joined with " to ", or with "-" when LanguageUtil.isChiness() is
           // true.
           String time = stime+" to "+etime;
           if(LanguageUtil.isChiness() || "zh-cn".equals("ja")) {
               time = stime+"-"+etime;
           }
           tvTips.setText(getString(R.string.tips_set_sleeptime_success_,
                   SleepUtil.getDeviceTypeName(mDevice.deviceType),
                   time));
           ImageView iv = (ImageView) findViewById(R.id.iv_dialog_top);
           // The header picture is decoded from resources and passed through BitmapFillet with the
           // TOP cut type and 10 before being shown.
           Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_pic_dot_placedot);
           Bitmap bm = BitmapFillet.fillet(BitmapFillet.ImageCutType.TOP, bitmap, 10);
           iv.setImageBitmap(bm);
       }

       private View.OnClickListener clickListener = new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (v == ivOk) {
                   dismiss();
               }
           }
       };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in initManager so later device events do not reach this
        // fragment.
        deviceManager.unRegistCallBack(callBack);
    }
}
