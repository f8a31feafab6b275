package com.renledex.xiangshui.scenes.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.OnlineMusicUtil;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 添加（编辑）场景内的单个闹钟
 */
public class AddClockActivity extends BaseNetActivity {
    /**
     * Besides logging, this string is the key that mCallback is registered under, and
     * onDataCallback compares callbackData.getSender() to it with ==, so only replies carrying
     * this same String object are handled.
     */
    public static final String TAG = "AddClockActivity" ;
    /**
     * Stored in mSceneAlarmClock.musicChannel when the picked music comes from XMLY_SINGLE
     * (otherwise 0), and sent as "musicChannel" by addAlarmHttp and EditAlarmHttp.
     */
    public static final int MUSIC_CHANEL_XMLA = 1000; //闹钟选用喜马拉雅音乐时的musicChannel

    /**
     * Wheel inside the smart-wake range dialog; it is assigned only when showMenu builds the
     * dialog view, and read only by that dialog's complete button.
     */
    private WheelView mWv;
    /**
     * In 24-hour mode the hour wheel lists 0 to 23; in 12-hour mode it lists 1 to 12 and wv_am
     * chooses AM or PM, as set up in initWheelView.
     */
    private WheelView wv_hour;
    private WheelView wv_min;
    private WheelView wv_am;
    /**
     * Workday, weekend and every-day shortcut labels; initView hides them, but their checked state
     * is still computed and they stay in tvList for updateColor.
     */
    private TextView mTvWorkDay, mTvWeekEnd,mTvEveryDay;

    /**
     * Maps to lightIntensity: checked means 100, unchecked means 0.
     */
    private SlipButton sb_lightWake;
    /**
     * Maps to smartFlag 1 or 0, and controls whether the smart-wake range row is shown.
     */
    private SlipButton sb_SmartWake;

    /**
     * Novice guide dialog; onResume creates it only while this is null, so the guide is requested
     * at most once per activity instance.
     */
    private CommonDialog commonDialog;
    /**
     * One listener serves both switches and tells them apart by comparing the SlipButton
     * reference.
     */
    private SlipButton.OnCheckChangedListener sbBtnOnCheckedChangedListener = new SlipButton.OnCheckChangedListener() {

        @Override
        public void onCheckChanged(SlipButton slipButton, boolean checkState) {
            if (slipButton == sb_lightWake) { // 渐亮灯选项
                mSceneAlarmClock.setLightIntensity(checkState ? 100 : 0);
            } else if (slipButton == sb_SmartWake) { // 智能唤醒选项
                mSceneAlarmClock.setSmartFlag(checkState ? 1 : 0);
                // The range row is visible only while smart wake is on, so a disabled smart wake
                // hides its offset setting.
                if (sb_SmartWake.isChecked()) {
                    mSmartWakeRange.setVisibility(View.VISIBLE);
                } else {
                    mSmartWakeRange.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Weekday cells; initWeekView puts them into mList in this order, so Monday is index 0 and
     * Sunday index 6, the same indexing as checked[].
     */
    private TextView mMon, mTues, mWen, mThur, mFri, mSat, mSun;

    private Button mBtnDelete;

    private SettingItem mSelectMusic, mSmartWakeRange;

    /**
     * Index i of this list is painted from checked[i]; it is filled in initWeekView, which must
     * run before updateWeekDays or setWeekStatus.
     */
    private List<TextView> mList = new ArrayList<TextView>();

    private String[] mHourItems;

    private String[] mMinItems = new String[60];

    private Button mBtnPreview;

    /** 从闹钟列表或者添加闹钟按钮跳 */
    private int mJumpWay;
    /**
     * Read from the "device_id" extra and resolved to mAlarmDevice in init before initData,
     * because initData and initManager dereference mAlarmDevice.
     */
    private String mDeviceId;
    /** 当前设备 */
    private Device mAlarmDevice;
    /**
     * Manager obtained from DeviceManager.getManager for mAlarmDevice; connection, preview and
     * alarm writes all go through it, and most paths check it for null before use.
     */
    private INoxManager mNoxManager;
    /**
     * Working alarm changed by every control; mInitSceneAlarmClock is a copy taken at the end of
     * initData, compared with equals in checkBeforeExit and copied back when the user chooses not
     * to save.
     */
    private SceneAlarmClock mSceneAlarmClock;
    private SceneAlarmClock mInitSceneAlarmClock;
    /** 闹钟处于预览状态的值 */
    private static final int ALARM_PREVIEW_STATUS = 3;

    /**
     * Set only from the device replies in previewResult and stopPreviewResult, not when a request
     * is sent; it decides whether the preview button starts or stops preview and whether
     * clearManager sends alarmStopPreview.
     */
    private boolean mIsInPreviewing;

    private boolean mSwitchState;
    /**
     * Toggle state of the three shortcuts; initWeekView derives them from checked, and each
     * shortcut click flips only its own flag.
     */
    private boolean mWorkDayChecked;
    private boolean mWeekEndChecked;
    private boolean mEveryDayChecked;
    /**
     * Order is workday (0), weekend (1), every day (2), matching the type argument of updateColor.
     */
    private List<TextView> tvList;

    /**
     * Pending-action flags: each is set when an action needs a connection that is not there yet,
     * and onStateChange clears it once CONNECTED replays the action or DISCONNECT reports failure.
     * This one asks for preview mode after the connect started in initManager.
     */
    private boolean mConnectedEnterPreviewMode;
    /**
     * Alarm preview requested while disconnected.
     */
    private boolean mConnectedPreview;
    /**
     * Stop-preview requested while disconnected.
     */
    private boolean mConnectedStopPreview;
    /**
     * Save requested while disconnected or while Bluetooth is being enabled; on CONNECTED it posts
     * MSG_TYPE_ADD_OR_UPDATE_ALRM so addOrUpdateAlarm runs again.
     */
    private boolean mConnectAddOrUpdateAlarm;
    /**
     * Scene id from the "extra_scene_id" extra, default 100; it is set only on newly created
     * alarms, while the HTTP requests below send a literal 100.
     */
    private int mSceneId;
    /**
     * Delete requested while disconnected or while Bluetooth is being enabled; on CONNECTED
     * delete() runs again from the start.
     */
    private boolean mConnectedDelte;
    /**
     * True once addAlarmHttp has created the server record, so a retried save skips the POST and
     * only writes the device; cleared when the device write fails and that server record is
     * deleted.
     */
    private boolean mAddFirst;
    /**
     * isOpen value saved before addOrUpdateAlarm forces isOpen to 1 in edit mode; editAlarmFail
     * puts it back.
     */
    private int mIsOpen;
    int mAidingTime;
    int item;

    /**
     * Message codes handled by mHandler; the callback posts them so the work runs on the handler's
     * thread.
     */
    public static final int MSG_TYPE_ADD_OR_UPDATE_ALRM = 5;
    public static final int MSG_TYPE_ADD_OR_UPDATE_ALRM_CONNECT_FAIL = 6;
    public static final int MSG_TYPE_ADD_ALARM_FAIL = 7;
    public static final int MSG_TYPE_DELTE_ALARM_FAIL = 9;
    public static final int MSG_TYPE_DELTE_ALARM_CONNECT_FAIL = 10;
    public static final int MSG_TYPE_SHOW__NO_CONNECT = 11;
    /**
     * Carries the NoxWorkMode from a work-mode reply in msg.obj.
     */
    private static final int MSG_WORK_MODE = 12;

    /**
     * Smart-wake range choices in minutes; initData builds the labels, e.g. 15 becomes "15 "
     * followed by the minute unit string.
     */
    int[] mAidingTimes = {15, 20, 30};
    String[] mAidingTimeStrs = new String[mAidingTimes.length];
    /**
     * Read once in initWheelView and relied on by moveToTarget, while onHourItemSelectedListener
     * queries TimeUtill.HourIs24 again on each call.
     */
    private boolean is24;
    /**
     * Seven 0/1 repeat flags from getWeekRepeat, indexed like mList; every day toggle mutates this
     * array and then updateRepeat folds it into the alarm's weekday byte.
     */
    private int[] checked;
    /**
     * AM/PM state, 0 for AM and 1 for PM; set from the hour in initWheelView and by setTime, and
     * used by the hour listener to turn a 12-hour index into startHour.
     */
    int newItem = 0;
    private int lastPosition = 0;

    /**
     * Preference key holding seqids joined by "_": saving 12 and then 34 stores "12_34".
     */
    public static final String KEY_SP_NEED_DELETE_ALARMS = "need_delete_alarms";
    public int count = -1;

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: initData needs mAlarmDevice, initView reads the alarm built by initData,
        // initEvent sets listeners on views that initView assigns, and initManager runs last.
        setContentView(R.layout.activity_add_clock);
        ButterKnife.inject(this);
        // 1 means editing an existing alarm (edit title, delete button, alarm loaded by id); other
        // values create a new alarm, and addOrUpdateAlarm acts only on 0 or 1.
        mJumpWay = getIntent().getIntExtra("GO_2_OTHER_ACTIVITY", 0);
        mDeviceId = getIntent().getStringExtra("device_id");
        mAlarmDevice = SceneUtils.getDevice(mDeviceId);
        Log.e(TAG, "init==========mDeviceId:" + mDeviceId);
        initData();
        initView();
        initEvent();
        initManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers under TAG on every resume; initManager itself registers only when it has to
        // connect.
        if (mNoxManager != null) {
            mNoxManager.registCallBack(mCallback, TAG);
        }

        // Only requested while no guide dialog is held, so returning to this screen does not ask
        // for it again.
        if(commonDialog == null) {
            commonDialog = SleepUtil.showNoviceGuide("ClockListActivity", this, mAlarmDevice);
        }
    }

    private void initManager() {
        mNoxManager = (INoxManager) DeviceManager.getManager(this, mAlarmDevice);
        if (mNoxManager != null) {
            // When already connected the device enters preview mode at once; otherwise the same
            // preview(1,0,0) is sent from onStateChange after the connection completes.
            if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                mNoxManager.preview((byte)1, (byte)0, (byte)0);
                // 现在只有nox2可能播放音乐
                if (mAlarmDevice.deviceType == DeviceType.NOX2) {
                    AppManager appManager = AppManager.getInstance(mContext);
                    isNox2OnLineMusicNeedResume = appManager.musicIsPlayingByFrom(Music.MusicFrom.XMLY_ALBUM);
                }
            } else {
                // The loading view is hidden by onStateChange on CONNECTED or DISCONNECT.
                showLoading();
                mNoxManager.registCallBack(mCallback, TAG);
                mNoxManager.connectDevice();
                mConnectedEnterPreviewMode = true;
            }
        }
    }

    /** nox2播放了喜马拉雅电台音乐，若为true,在退出时记录恢复 */
    public boolean isNox2OnLineMusicNeedResume;
    /**
     * Runs from onDestroy. The callback is removed first, so replies to the commands sent here no
     * longer reach this screen; an active preview is stopped, with a 100 ms pause before the next
     * command.
     */
    private void clearManager() {
        if (mNoxManager != null) {
            mNoxManager.unRegistCallBack(mCallback);
            if (mIsInPreviewing) {
                mNoxManager.alarmStopPreview();
                SystemClock.sleep(100);
            }
            // alarmOperResult is true only after a successful add, update or delete reply, and
            // picks which preview arguments release the device.
            if (alarmOperResult) {
                mNoxManager.preview((byte)0, (byte)1, (byte)1);
            } else {
                mNoxManager.preview((byte)0, (byte)0, (byte)0);
            }

            // Restart the app's music only for NOX2 and only when it was playing on entry.
            if (mAlarmDevice.deviceType == DeviceType.NOX2 && isNox2OnLineMusicNeedResume) {
                AppManager appManager = AppManager.getInstance(mContext);
                appManager.musicStart();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause======================");
    }

    /**
     * 返回键时检查是否需要保存闹钟后再退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to checkBeforeExit(true) without calling super.onKeyDown, so leaving
        // passes through the save check instead of the default back handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = false;
            checkBeforeExit(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initData() {
        // 100 is used when the caller passes no scene id.
        mSceneId = getIntent().getIntExtra("extra_scene_id", 100);

        for (int i = 0; i < mAidingTimes.length; i++) {
            mAidingTimeStrs[i] = mAidingTimes[i] + " " + getString(R.string.minu_unit);
        }
        // Edit mode: the alarm is looked up by the "alarmid" extra; a musicFromConfig id of 0
        // means no music, so the device default is filled in, and GetMusicListTask then refreshes
        // the music list and subtitle.
        if (mJumpWay == 1) {
            long seqid = getIntent().getLongExtra("alarmid", 0);
            mSceneAlarmClock = SceneUtils.getAlarmClockById(seqid);
            if (mSceneAlarmClock.musicFromConfig.id == 0) {
                // 闹钟可能没有设置音乐，需要给与默认
                initToDefaulAlarmMusic(mSceneAlarmClock);
            }
            new GetMusicListTask(mSceneAlarmClock.deviceType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // New alarm defaults: 08:00, switched on, smart wake on with a 20 minute offset, light
            // at 100, device default music, and weekday 0 so no repeat day is set.
            mSceneAlarmClock = new SceneAlarmClock();
            mSceneAlarmClock.setSceneId(mSceneId);
            mSceneAlarmClock.setDeviceId(mAlarmDevice.deviceId);
            mSceneAlarmClock.setDeviceType(mAlarmDevice.deviceType);

            mSceneAlarmClock.setUserId(GlobalInfo.user.getUserId());
            mSceneAlarmClock.setHour(8);
            mSceneAlarmClock.setMinute(0);
            mSceneAlarmClock.setIsOpen(1);
            mSceneAlarmClock.setSmartFlag(1);
            mSceneAlarmClock.setSmartOffset(20);
            // 渐亮灯默认为开，最高亮度
            mSceneAlarmClock.setLightIntensity(100);
            initToDefaulAlarmMusic(mSceneAlarmClock);
            mSceneAlarmClock.setWeekday(0);
        }
        // The snapshot is taken after the defaults are applied, so they count as the starting
        // state rather than as user changes.
        mInitSceneAlarmClock = new SceneAlarmClock(mSceneAlarmClock);
        // checked is the same array the shortcuts and day cells mutate later.
        checked = mSceneAlarmClock.getWeekRepeat();
        LogUtil.logE("AddClockActivity  初始化的闹钟周期：" + Arrays.toString(checked));
    }

    /**
     * Picks the default alarm music by device type, all from LOCAL: NOX2 uses seqid 31001, NOX2W
     * and NOX use seqid 2. It writes to mSceneAlarmClock, and other device types are left as they
     * are.
     */
    private void initToDefaulAlarmMusic(SceneAlarmClock sceneAlarmClock) {
        if (mAlarmDevice.deviceType == DeviceType.NOX2) {
            mSceneAlarmClock.setMusicSeqid(31001);
            mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
            mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(31001);
        } else if (mAlarmDevice.deviceType == DeviceType.NOX2W) {
            // 与1星聆睡相同的默认闹钟音乐
            mSceneAlarmClock.setMusicSeqid(2);
            mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
            mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(2);
        } else if (mAlarmDevice.deviceType == DeviceType.NOX) {
            mSceneAlarmClock.setMusicSeqid(2);
            mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
            mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(2);
        }
    }

    /**
     * Linear search of mAidingTimes: 20 gives index 1, 30 gives 2, and a value not in the list,
     * such as 25, falls back to index 0, the 15 minute entry.
     */
    private int getAidingTimeIndex(int aidingTime) {
        for (int i = 0; i < mAidingTimes.length; i++) {
            if (aidingTime == mAidingTimes[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Must run after initView, which assigns both items.
     */
    private void initEvent() {
        mSelectMusic.setOnClickListener(AddClockActivity.this);
        mSmartWakeRange.setOnClickListener(AddClockActivity.this);
    }

    private void initView() {
        // The delete button is shown only in edit mode, set just below.
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);

        HeaderView mHeadView = (HeaderView) findViewById(R.id.clock_head_view_title);

        if (mJumpWay == 1) {
            mHeadView.setTitle(getString(R.string.edit_clock));
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mHeadView.setTitle(getString(R.string.add_clock));
        }
        // The right header action saves without asking; the left action and the back key ask first
        // through checkBeforeExit(true).
        mHeadView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                // 保存闹钟
                checkBeforeExit(false);
            }
        });
        mHeadView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                checkBeforeExit(true);
            }
        });
        // 各时间轮盘
        wv_hour = (WheelView) findViewById(R.id.hour);
        wv_min = (WheelView) findViewById(R.id.minute);
        wv_am = (WheelView) findViewById(R.id.apm);

        // 渐亮灯和智能唤醒
        sb_lightWake = (SlipButton) findViewById(R.id.light_wake);
        sb_SmartWake = (SlipButton) findViewById(R.id.light_smart_wake);
        // Both switches take their initial state from the alarm before the shared listener is
        // attached.
        sb_SmartWake.setChecked(mSceneAlarmClock.getSmartFlag() == 1? true : false);
        sb_lightWake.setChecked(mSceneAlarmClock.getLightIntensity() == 0? false : true);

        sb_lightWake.SetOnChangedListener(sbBtnOnCheckedChangedListener);
        sb_SmartWake.SetOnChangedListener(sbBtnOnCheckedChangedListener);

        // 重复周期
        mTvWorkDay = (TextView) findViewById(R.id.add_clock_tv_weekday);
        mTvWeekEnd = (TextView) findViewById(R.id.add_clock_tv_weekend);
        mTvEveryDay = (TextView) findViewById(R.id.tv_right_everyday);
        // The shortcuts are hidden, yet initWeekView still computes their flags and colours.
        mTvWorkDay.setVisibility(View.GONE);
        mTvWeekEnd.setVisibility(View.GONE);
        mTvEveryDay.setVisibility(View.GONE);

        // 通过tvlist 对workday weekend,everyday 统一设置颜色
        tvList = new ArrayList<TextView>();
        tvList.add(mTvWorkDay);
        tvList.add(mTvWeekEnd);
        tvList.add(mTvEveryDay);

        mTvWorkDay.setOnClickListener(AddClockActivity.this);
        mTvWeekEnd.setOnClickListener(AddClockActivity.this);
        mTvEveryDay.setOnClickListener(AddClockActivity.this);

        // initWeekView needs checked from initData and tvList from above, because it calls
        // updateColor.
        initWeekView();

        // 音乐和智能唤醒范围
        mSelectMusic = (SettingItem) findViewById(R.id.add_clock_si_select_music);
        mSmartWakeRange = (SettingItem) findViewById(R.id.light_smart_remind_time_frame);
        // Same visibility rule as the switch listener: the range row is shown only while smart
        // wake is on.
        if (sb_SmartWake.isChecked()) {
            mSmartWakeRange.setVisibility(View.VISIBLE);
        } else {
            mSmartWakeRange.setVisibility(View.GONE);
        }
        // XMLY_SINGLE names come from OnlineMusicUtil; other sources are looked up in GlobalInfo
        // by device type and the seqid cast to short. When neither finds a name, the alarm is
        // reset to the device default music and the default name is shown.
        if (mSceneAlarmClock.musicFrom == Music.MusicFrom.XMLY_SINGLE) {
            // 喜马拉雅单曲闹钟
            String name = OnlineMusicUtil.getMusicName(mSceneAlarmClock.getMusicSeqid());
            if (!TextUtils.isEmpty(name)) {
                mSelectMusic.setSubTitle(name);
            } else { // 把当前闹钟设成默认播放的闹钟音乐(现阶段)
                initToDefaulAlarmMusic(mSceneAlarmClock);
                mSelectMusic.setSubTitle(getString(R.string.default_nox2_alarm_music_name));
            }
        } else {
            SleepMusic music = GlobalInfo.getMusic(mAlarmDevice.deviceType,
                    (short) mSceneAlarmClock.getMusicSeqid(), Music.MusicType.ALARM);
            if (music != null) {
                mSelectMusic.setSubTitle(music.name);
            } else {// 把当前闹钟设成默认播放的闹钟音乐(现阶段)
                initToDefaulAlarmMusic(mSceneAlarmClock);
                mSelectMusic.setSubTitle(getString(R.string.default_nox2_alarm_music_name));
            }
        }

        mBtnPreview = (Button) findViewById(R.id.btn_preview);
        mBtnPreview.setOnClickListener(AddClockActivity.this);

        // Example: an offset of 30 gives index 2 and the subtitle "30" followed by the minute
        // unit; an offset not in mAidingTimes shows the 15 minute label.
        mAidingTime = mSceneAlarmClock.getSmartOffset();
        int index = getAidingTimeIndex(mAidingTime);
        mSmartWakeRange.setSubTitle(mAidingTimeStrs[index]);
        initWheelView();
    }

    private void initWheelView() {

        // 上下午的字符
        int[] data = SleepaceApplication.getAPM();
        // 时间来源方式 12小时（am、pm）or 24小时
        is24 = TimeUtill.HourIs24();

        /* 初始化存储小时的wheelview */
        int curHour = mSceneAlarmClock.getHour();
        // 每次进入闹钟选中的位置
        lastPosition = curHour;
        // newItem is decided from the raw hour before the modulo below, so an hour of 24 counts as
        // PM and then becomes 0.
        int curMin = mSceneAlarmClock.getMinute();
        // 12点之前显示：上午，12点及之后显示：下午
        if (curHour > 12 || curHour == 12) {
            newItem = 1;
        } else {
            newItem = 0;
        }
        //若从闹钟编辑界面进入，curHour 可能会等于24，特殊处理一下，必须要对24 求余。
        curHour = curHour % 24;
        /** 12小时的逻辑出来应该转成24小时来处理 */
        if (!is24) {
            // In 12-hour mode item i shows hour i+1: 9 selects item 8, 15 selects item 2 (3 PM),
            // and 0 or 12 select item 11, which shows 12.
            if (curHour != 0 && curHour != 12 && curHour != 24) {
                if (curHour < 12) {
                    wv_hour.setCurrentItem(curHour - 1);
                } else {
                    wv_hour.setCurrentItem(curHour - 13);
                }
            } else {
                wv_hour.setCurrentItem(11);
            }
        } else {
            // In 24-hour mode the item index equals the hour.
            wv_hour.setCurrentItem(curHour);
        }
        wv_hour.setTextSize(20);

        // 设置可以循环滚动
        wv_hour.setCyclic(true);
        wv_hour.setOnItemSelectedListener(onHourItemSelectedListener);
        // 初始化分钟wheelview
        wv_min.setCurrentItem(curMin);
        wv_min.setAdapter(new NumericWheelAdapter(0, 59));
        wv_min.setTextSize(20);
        wv_min.setCyclic(true);

        wv_min.setOnItemSelectedListener(onMiniteItemSelectedListener);
        // 初始化上午或者下午的wheelview
        wv_am.setCurrentItem(newItem);
        wv_am.setAdapter(new NumericWheelAdapter(data, 0));
        wv_am.setTextSize(20);

        wv_am.setCyclic(false);
        wv_am.setOnItemSelectedListener(onAmPmItemSelectedListener);

        /** 12小时 显示“上午.下午”,24小时不显示 */
        if (is24) {
            wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
            wv_hour.setRate(1.25f);
            wv_min.setRate(0.5f);
            wv_am.setVisibility(View.GONE);

        } else {
            wv_hour.setAdapter(new NumericWheelAdapter(1, 12));
            wv_hour.setRate(1.5f);
            wv_min.setRate(1.0f);
            wv_am.setRate(0.5f);
            wv_am.setVisibility(View.VISIBLE);
        }

    }

    private void initWeekView() {

        mMon = (TextView) findViewById(R.id.w1);
        mTues = (TextView) findViewById(R.id.w2);
        mWen = (TextView) findViewById(R.id.w3);
        mThur = (TextView) findViewById(R.id.w4);
        mFri = (TextView) findViewById(R.id.w5);
        mSat = (TextView) findViewById(R.id.w6);
        mSun = (TextView) findViewById(R.id.w7);
        // The seven labels from arr_week go to Monday through Sunday in order.
        String[] items = getResources().getStringArray(R.array.arr_week);
        mMon.setText(items[0]);
        mTues.setText(items[1]);
        mWen.setText(items[2]);
        mThur.setText(items[3]);
        mFri.setText(items[4]);
        mSat.setText(items[5]);
        mSun.setText(items[6]);

        mList.add(mMon);
        mList.add(mTues);
        mList.add(mWen);
        mList.add(mThur);
        mList.add(mFri);
        mList.add(mSat);
        mList.add(mSun);

        // 初始化每周重复次数
        for (int i = 0; i < items.length; i++) {
            if (checked[i] == 1) {
                mList.get(i).setBackgroundResource(R.drawable.bg_week_pre);
                mList.get(i).setTextColor(Color.WHITE);
            } else {
                mList.get(i).setBackgroundResource(R.drawable.bg_week_nor);
                mList.get(i).setTextColor(getResources().getColor(R.color.COLOR_4));
            }
        }

        // The three patterns exclude one another (Mon–Fri only, Sat–Sun only, all seven), so at
        // most one shortcut gets highlighted.
        mWorkDayChecked = ismWorkDayChecked();
        if(mWorkDayChecked) {
            updateColor(0);
        }
        mWeekEndChecked = ismWeekEndChecked();
        if(mWeekEndChecked) {
            updateColor(1);
        }
        mEveryDayChecked = isEveryDayChecked();
        if(mEveryDayChecked) {
            updateColor(2);
        }
        weekEvent();
    }

    private void weekEvent() {
        mMon.setOnClickListener(AddClockActivity.this);
        mTues.setOnClickListener(AddClockActivity.this);
        mWen.setOnClickListener(AddClockActivity.this);
        mThur.setOnClickListener(AddClockActivity.this);
        mFri.setOnClickListener(AddClockActivity.this);
        mSat.setOnClickListener(AddClockActivity.this);
        mSun.setOnClickListener(AddClockActivity.this);
    }

    /**
     * Copies the seven 0/1 flags into bytes and lets SceneAlarmClock.getWeekday encode them into
     * the alarm's weekday field, stored as a byte.
     */
    private void updateRepeat() {
        byte[] repeated = new byte[7];
        for(int i = 0; i < repeated.length; i++) {
            repeated[i] = (byte) checked[i];
        }
        if(mSceneAlarmClock != null) {
            mSceneAlarmClock.weekday = (byte) mSceneAlarmClock.getWeekday(repeated);
            LogUtil.logE(TAG + Arrays.toString(repeated) + "   闹钟结果：" + Integer.toBinaryString(mSceneAlarmClock.weekday));
        }
    }

    @Override
    public void onClick(View view) {
        // Cells w1 to w7 map to indices 0 to 6 of checked.
        switch (view.getId()) {
            case R.id.add_clock_tv_weekday:
                onClickWorkDay();
                break;
            case R.id.add_clock_tv_weekend:
                onClickWeekEnd();
                break;
            case R.id.tv_right_everyday:
                onClickEveryDay();
                break;
            case R.id.w1:
                setWeekStatus(0);
                break;
            case R.id.w2:
                setWeekStatus(1);
                break;
            case R.id.w3:
                setWeekStatus(2);
                break;
            case R.id.w4:
                setWeekStatus(3);
                break;
            case R.id.w5:
                setWeekStatus(4);
                break;
            case R.id.w6:
                setWeekStatus(5);
                break;
            case R.id.w7:
                setWeekStatus(6);
                break;
            case R.id.add_clock_si_select_music:
                // The picker receives an ALARM-type Music with the alarm's current volume, source
                // and config; NOX2W uses a different picker with playWay DEVICE, and the choice
                // returns to onActivityResult under request code 0x3f9.
                Music music = new Music();
                music.musicType = Music.MusicType.ALARM;
                music.voloume = (byte) mSceneAlarmClock.getVolum();
                music.musicFrom = mSceneAlarmClock.musicFrom;
                music.musicFromConfig = mSceneAlarmClock.musicFromConfig;
                Intent selectMusic;
                if(mAlarmDevice.deviceType == DeviceType.NOX2W){
                    music.playWay = Music.PlayWay.DEVICE;
                    selectMusic = new Intent(AddClockActivity.this, SelectClockMusicWithXimalayaActivity.class);
                } else {
                    selectMusic = new Intent(AddClockActivity.this, SelectMusic2Activity.class);
                }

                selectMusic.putExtra("deviceType", mSceneAlarmClock.getDeviceType());
                selectMusic.putExtra("music", music);
                selectMusic.putExtra("sceneId", 100);
                startActivity4Result(selectMusic, 0x3f9);
                break;
            case R.id.light_smart_remind_time_frame:
                showMenu();
                break;
            case R.id.btn_preview: // 预览功能
                previewOrStopPreview();
                break;
            case R.id.btn_delete:
                // 删除闹钟
                delete();
                break;
            default:
                break;
        }
    }

    /**
     * The whole body runs on the UI thread. Checks run in order: network, Bluetooth for NOX2, then
     * the NOX2W SSID check. When connected, NOX deletes on the device directly, while other types
     * first delete on the server through DeleteAlarmHttp, whose onPostExecute then deletes on the
     * device. When not connected, the delete is deferred until onStateChange sees CONNECTED.
     */
    private void delete() {
        LogUtil.e(TAG, "deleteAlarm====================== " + "mSceneAlarmClock:" + mSceneAlarmClock);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetUtils.isNetworkConnected(mContext)) { // 没有网络
                    // Left button leaves through super.finish; right button dismisses and calls
                    // delete() again as a retry.
                    DialogUtil.showSaveAndNetDialog(AddClockActivity.this, getString(R.string.net_failed_try_layter),
                            getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void leftButton(CommonDialog dialog) {
                                    super.leftButton(dialog);
                                    AddClockActivity.super.finish();
                                }

                                @Override
                                public void rightButton(CommonDialog dialog) {
                                    super.rightButton(dialog);
                                    dialog.dismiss();
                                    delete();
                                }

                            });
                    return;
                } else if (mAlarmDevice.deviceType == DeviceType.NOX2 && !BluetoothUtil.isBluetoothEnabled()) { // 发现蓝牙未开启
                    // Request code 2457 is handled in onActivityResult, which connects the device
                    // once Bluetooth is on; mConnectedDelte then makes the CONNECTED event re-run
                    // delete().
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    AddClockActivity.this.startActivityForResult(enabler, 2457);
                    mConnectedDelte = true;
                    return;
                } else if (mAlarmDevice.deviceType == DeviceType.NOX2W) {
                    // nox2w
                    String ssidSelect = SPUtils.getWithUserId("wifi_name12", "");
                    // A true result from Nox2WManager.checkNox2WSsid stops the delete here.
                    if (Nox2WManager.checkNox2WSsid(mContext)) {
                        hideLoading();
                        return;
                    }
                }

                showLoading(R.string.waiting);
                if (mNoxManager != null) {
                    if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {

                        // NOX alarms are deleted on the device only; other types delete on the
                        // server first, with onlyHttp false so the device delete follows.
                        if(mAlarmDevice.deviceType == DeviceType.NOX){
                            mNoxManager.alarmDelete(mSceneAlarmClock);
                        } else {
                            new DeleteAlarmHttp(mSceneAlarmClock.seqid, false).execute();
                        }
                    } else {
                        mNoxManager.connectDevice();
                        mConnectedDelte = true;
                    }
                }
            }
        });

    }

    /**
     * True for NOX and NOX2W, whose preview needs a network; false for every other type.
     */
    private boolean needNetWork(Device device) {
        boolean result = false;
        if (device == null) {
            result = false;
        }
        if (device.deviceType == DeviceType.NOX || device.deviceType == DeviceType.NOX2W) {
            result = true; // 这两种设备预览需要有网络
        }
        return result;
    }

    /**
     * Checks run in order: Bluetooth for NOX2; for NOX2W, the current Wi-Fi SSID must equal the
     * one stored under "wifi_name12", and a mobile-only connection is refused; then NOX and NOX2W
     * need some network. After that it toggles on mIsInPreviewing, and the outcome arrives as
     * reply 5006 or 5007.
     */
    private void previewOrStopPreview() {
        // 发现蓝牙未开启
        if(mAlarmDevice.deviceType == DeviceType.NOX2 &&  !BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, 2457);
        } else {
            // nox2w
            if (mAlarmDevice.deviceType == DeviceType.NOX2W) {
                String ssid = SPUtils.getWithUserId("wifi_name12", "");
                if (NetUtils.isWifiConnected(AddClockActivity.this)) { // wifi连接的情况下
                    // On Wi-Fi, a different SSID from the stored one shows a warning naming the
                    // stored SSID and aborts.
                    if (!DialogUtil.getWifiSsid(AddClockActivity.this).equals(ssid)) { // wifi不相符
                        hideLoading();
                        DialogUtil.showWarningTips(AddClockActivity.this,
                                getString(R.string.noxw_different_wifi, ssid), getString(R.string.confirm));
                        return;
                    }
                } else {
                    // 使用移动网络时提示
                    if (NetUtils.getNetworkType(AddClockActivity.this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                        hideLoading();
                        DialogUtil.showNoWifiTips(AddClockActivity.this);
                        return;
                    }
                }
            }
            // Only devices for which needNetWork is true are blocked with no network; the dialog
            // offers leaving or retrying.
            if (needNetWork(mAlarmDevice) && NetUtils.getNetworkType(AddClockActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                DialogUtil.showSaveAndNetDialog(AddClockActivity.this,
                        getString(R.string.net_failed_try_layter),
                        getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void leftButton(CommonDialog dialog) {
                                super.leftButton(dialog);
                                goBack();
                            }

                            @Override
                            public void rightButton(CommonDialog dialog) {
                                super.rightButton(dialog);
                                previewOrStopPreview();// 重试
                            }

                        });
                return;
            } else {
                LogUtil.e(TAG, "previewOrStopPreview=================== mNoxManager:" + mNoxManager + "mSceneAlarmClock:" + mSceneAlarmClock);
                LogUtil.e(TAG, "previewOrStopPreview=================== mNoxManager.getConnectionState():" + mNoxManager.getConnectionState());
                // 当前不是预览模式，则用户点击预览按钮，进入预览模式
                if (mNoxManager != null) {
                    if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        if (mIsInPreviewing) { // 停止预览
                            mNoxManager.alarmStopPreview();

                        } else { // 预览
                            mNoxManager.alarmPreview(mSceneAlarmClock);
                        }
                    } else {
                        // The connect is started, and the wanted action is recorded so
                        // onStateChange can send it after connecting.
                        mNoxManager.connectDevice();
                        if (mIsInPreviewing) {
                            mConnectedStopPreview = true;
                        } else {
                            mConnectedPreview = true;
                        }
                    }
                }

                // Loading is shown for both paths; previewResult, stopPreviewResult or
                // onStateChange hide it.
                showLoading(R.string.waiting);
            }
        }
    }

    /**
     * Highlights the tvList entry at index type with COLOR_2 and paints the rest with COLOR_4;
     * type -1 matches none, so all three are cleared.
     */
    public void updateColor(int type) {
        if (tvList != null && tvList.size() > 0) {
            for (int i = 0; i < tvList.size(); i++) {
                if(type == i) {
                    tvList.get(i).setTextColor(getResources().getColor(R.color.COLOR_2));
                } else {
                    tvList.get(i).setTextColor(getResources().getColor(R.color.COLOR_4));
                }
            }
        }
    }

    /**
     * If workday is on, every day is cleared; otherwise Mon–Fri are set and Sat–Sun cleared. The
     * flag is flipped afterwards, then the cells are repainted and weekday is re-encoded.
     */
    private void onClickWorkDay() {
        if(mWorkDayChecked) {
            updateColor(-1);
            for(int i = 0; i < checked.length; i++) {
                checked[i] = 0;
            }
        } else {
            updateColor(0);
            for(int i = 0; i < 5; i++) {
                checked[i] = 1;
            }
            checked[5] = 0;
            checked[6] = 0;
        }
        mWorkDayChecked = !mWorkDayChecked;
        updateWeekDays();
        updateRepeat();
    }

    /**
     * 判断当前是否为工作日重复
     */
    private boolean ismWorkDayChecked() {
        // True only for exactly Mon–Fri set and Sat–Sun clear, e.g. {1,1,1,1,1,0,0}.
        for(int i = 0; i < 5; i++) {
            if(checked[i] != 1) {
                return false;
            }
        }
        if(checked[5] != 0 || checked[6] != 0) {
            return false;
        }
        return true;
    }

    private boolean ismWeekEndChecked() {
        // True only for exactly {0,0,0,0,0,1,1}.
        for(int i = 0; i < 5; i++) {
            if(checked[i] != 0) {
                return false;
            }
        }
        if(checked[5] != 1 || checked[6] != 1) {
            return false;
        }
        return true;
    }

    private boolean isEveryDayChecked() {
        // True only when all seven flags are 1.
        boolean result = true;
        for(int i = 0; i < checked.length; i++) {
            if(checked[i] != 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Mirrors onClickWorkDay with the weekend pattern: off clears all days, on sets only Sat and
     * Sun.
     */
    private void onClickWeekEnd() {
        if(mWeekEndChecked) {
            updateColor(-1);
            for(int i = 0; i < checked.length; i++) {
                checked[i] = 0;
            }
        } else {
            updateColor(1);
            for(int i = 0; i < 5; i++) {
                checked[i] = 0;
            }
            checked[5] = 1;
            checked[6] = 1;
        }
        mWeekEndChecked = !mWeekEndChecked;
        updateWeekDays();
        updateRepeat();
    }

    /**
     * Turning every day off clears all seven days; turning it on sets all seven.
     */
    private void onClickEveryDay() {
        if(mEveryDayChecked) {
            updateColor(-1);
            for(int i = 0; i < checked.length; i++) {
                checked[i] = 0;
            }
        } else{
            updateColor(2);
            for(int i = 0; i < checked.length; i++) {
                checked[i] = 1;
            }
        }
        mEveryDayChecked = !mEveryDayChecked;
        updateWeekDays();
        updateRepeat();
    }

    /**
     * Sets only today's flag and re-encodes weekday. Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7
     * (Saturday); when the week starts on Sunday it is shifted so Sunday becomes 7. For example
     * Wednesday gives 4, shifted to 3, so checked[2] is set.
     */
    private void initOnlyDay() {
        if(checked == null) {
            checked = new int[7];
        }
        for(int i = 0; i < 7; i++) {
            checked[i] = 0;
        }

        Calendar c = Calendar.getInstance();
        boolean isFirstSunday = (c.getFirstDayOfWeek() == Calendar.SUNDAY);
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        if(isFirstSunday) {
            weekDay = weekDay - 1;
            if(weekDay == 0) {
                weekDay = 7;
            }
        }
        Log.e(TAG, "onClickOnlyDay================ weekDay = " + weekDay);
        checked[weekDay - 1] = 1;

        updateRepeat();
    }

    /**
     * Repaints all seven cells from checked, using the same styles as initWeekView.
     */
    private void updateWeekDays() {
        for(int i = 0; i < checked.length; i++) {
            if(checked[i] == 1) {
                mList.get(i).setBackgroundResource(R.drawable.bg_week_pre);
                mList.get(i).setTextColor(Color.WHITE);
            } else {
                mList.get(i).setBackgroundResource(R.drawable.bg_week_nor);
                mList.get(i).setTextColor(getResources().getColor(R.color.COLOR_4));
            }
        }
    }

    /**
     * Flips one day, repaints only that cell and re-encodes weekday; the shortcut flags are left
     * as they are.
     */
    public void setWeekStatus(int index) {
        if(checked[index] == 1) {
            checked[index] = 0;
        } else {
            checked[index] = 1;
        }
        if(checked[index] == 1){
            mList.get(index).setBackgroundResource(R.drawable.bg_week_pre);
            mList.get(index).setTextColor(Color.WHITE);
        } else {
            mList.get(index).setBackgroundResource(R.drawable.bg_week_nor);
            mList.get(index).setTextColor(getResources().getColor(R.color.COLOR_4));
        }
        updateRepeat();
    }

    /**
     * moveToTarget runs first so the alarm holds the wheel positions before it is compared or
     * saved. SaveInfos acts as a gate: when true the save path runs and sets it to false; when
     * false this call only hides loading and sets it back to true. Failures re-arm it, as does
     * onDestroy. In edit mode an unchanged alarm just finishes; add mode always prompts or saves.
     */
    private void checkBeforeExit(boolean showCheckDialog) {
        moveToTarget();

        showLoading(R.string.waiting);

        Log.e(TAG, "checkBeforeExit================ mNoxManager:" + mNoxManager);
        synchronized (mNoxManager) {
            if (SaveInfos) {
                SaveInfos = false;
                if(mJumpWay == 1){
                    //修改
                    if(mInitSceneAlarmClock.equals(mSceneAlarmClock)){
                        // 没有改动
                        finish();
                    } else {
                        if(showCheckDialog){
                            DialogUtil.showSaveAndNetDialog(AddClockActivity.this,
                                    getString(R.string.content_modify_save), getString(R.string.no_save),
                                    getString(R.string.save), new DialogUtil.AlertDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                        }

                                        @Override
                                        public void leftButton(CommonDialog dialog) {
                                            super.leftButton(dialog);
                                            dialog.dismiss();
                                            // "Don't save" copies the snapshot back into the
                                            // working alarm before leaving, so the edits are
                                            // dropped.
                                            mSceneAlarmClock.copy(mInitSceneAlarmClock);
                                            goBack();
                                        }

                                        @Override
                                        public void rightButton(CommonDialog dialog) {
                                            super.rightButton(dialog);
                                            dialog.dismiss();
                                            addOrUpdateAlarm();
                                        }
                                    });
                        } else {
                            addOrUpdateAlarm();
                        }

                    }
                } else {
                    // A new alarm has no snapshot check, so leaving always offers to save when
                    // asked to.
                    if(showCheckDialog){
                        DialogUtil.showSaveAndNetDialog(AddClockActivity.this,
                                getString(R.string.content_modify_save), getString(R.string.no_save),
                                getString(R.string.save), new DialogUtil.AlertDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                    }

                                    @Override
                                    public void leftButton(CommonDialog dialog) {
                                        super.leftButton(dialog);
                                        dialog.dismiss();
                                        goBack();
                                    }

                                    @Override
                                    public void rightButton(CommonDialog dialog) {
                                        super.rightButton(dialog);
                                        dialog.dismiss();
                                        addOrUpdateAlarm();
                                    }
                                });
                    } else {
                        addOrUpdateAlarm();
                    }

                }
            } else {
                hideLoading();
                SaveInfos = true;
            }
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Runs on the UI thread because HTTP tasks and callbacks call it. Left restores the snapshot
     * and leaves through super.finish; right retries addOrUpdateAlarm.
     */
    private void addOrUpdateFailBecauseNetwork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showSaveAndNetDialog(AddClockActivity.this,
                        getString(R.string.net_failed_try_layter), getString(R.string.try_next_time),
                        getString(R.string.retry), new DialogUtil.AlertDialogListener() {

                            @Override
                            public void leftButton(CommonDialog dialog) {
                                super.leftButton(dialog);
                                mSceneAlarmClock.copy(mInitSceneAlarmClock);
                                AddClockActivity.super.finish();
                            }

                            @Override
                            public void rightButton(CommonDialog dialog) {
                                super.rightButton(dialog);
                                addOrUpdateAlarm();// 重试
                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
            }
        });
    }

    // 传数据给各个设备
    private void addOrUpdateAlarm() {
        // Checks run in the same order as in delete(): network, Bluetooth for NOX2 (request 2457
        // with a deferred save), then the NOX2W SSID check.
        if (!NetUtils.isNetworkConnected(mContext)) {
            addOrUpdateFailBecauseNetwork();
            return;
        } else if (mAlarmDevice.deviceType == DeviceType.NOX2 && !BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            AddClockActivity.this.startActivityForResult(enabler, 2457);
            mConnectAddOrUpdateAlarm = true;
            return;
        } else if (mAlarmDevice.deviceType == DeviceType.NOX2W && Nox2WManager.checkNox2WSsid(mContext)) {
            hideLoading();
            return;
        }
        // Add mode: a NoxManager takes the alarm directly; other managers go through addAlarmHttp,
        // which creates the server record first and writes the device in onPostExecute.
        if (mJumpWay == 0) {
            if (mNoxManager != null) {
                if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    Log.e(TAG, "addAlarm==================== mSceneAlarmClock = " + mSceneAlarmClock);
                    if (mNoxManager instanceof NoxManager) {
                        mNoxManager.alarmAdd(mSceneAlarmClock);
                    } else {
                        new addAlarmHttp().execute();
                    }
                } else {
                    showLoading();
                    mNoxManager.connectDevice();
                    mConnectAddOrUpdateAlarm = true;
                }
            }
        } else if (mJumpWay == 1) {
            if (mNoxManager != null) {
                if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    // Edit mode saves the alarm switched on; the old value is kept in mIsOpen so
                    // editAlarmFail can restore it.
                    mIsOpen = mSceneAlarmClock.isOpen;
                    mSceneAlarmClock.isOpen = 1;
                    LogUtil.eThrowable(TAG, "editAlarm==================== mSceneAlarmClock = " + mSceneAlarmClock);
                    // A NoxManager updates the device directly; others go through EditAlarmHttp,
                    // which updates the server first.
                    if (mNoxManager instanceof NoxManager) {
                        mNoxManager.alarmUpdate(mSceneAlarmClock);
                    } else {
                        new EditAlarmHttp().execute();
                    }
                } else {
                    // Not connected: the save is repeated from onStateChange through
                    // MSG_TYPE_ADD_OR_UPDATE_ALRM after connecting.
                    mNoxManager.connectDevice();
                    mConnectAddOrUpdateAlarm = true;
                }
            }
        }

        // Every path that gets this far shows loading, including after an HTTP task is started.
        showLoading(R.string.waiting);
    }

    /**
     * Each pending flag is handled once: CONNECTED clears it and runs the action, DISCONNECT
     * clears it and posts a failure to mHandler.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String mac, CONNECTION_STATE state) {
            LogUtil.e(TAG, "onStateChange================= state:" + state);
            // Loading is hidden before any replay, and the replayed action may show it again.
            if (state == CONNECTION_STATE.CONNECTED || state == CONNECTION_STATE.DISCONNECT) {
                hideLoading();
            }
            if (state == CONNECTION_STATE.CONNECTED) {
                // With both enter-preview and preview pending, this event only enters preview
                // mode; mConnectedPreview stays set and waits for a later CONNECTED event.
                if (mConnectedPreview && mConnectedEnterPreviewMode) {
                    mConnectedEnterPreviewMode = false;
                    mNoxManager.preview((byte)1, (byte)0, (byte)0);
                } else if (mConnectedEnterPreviewMode) {
                    mConnectedEnterPreviewMode = false;
                    mNoxManager.preview((byte)1, (byte)0, (byte)0);
                } else if (mConnectedPreview) {
                    mConnectedPreview = false;
                    if (mNoxManager != null) {
                        mNoxManager.alarmPreview(mSceneAlarmClock);
                    }
                }
            }

            if (state == CONNECTION_STATE.DISCONNECT) {
                if (mConnectedPreview) {
                    mConnectedPreview = false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW__NO_CONNECT));
                }
            }

            if (state == CONNECTION_STATE.CONNECTED) {
                if (mConnectedStopPreview) {
                    mConnectedStopPreview = false;
                    if (mNoxManager != null) {
                        mNoxManager.alarmStopPreview();
                    }
                }
            }
            if (state == CONNECTION_STATE.DISCONNECT) {
                if (mConnectedStopPreview) {
                    mConnectedStopPreview = false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW__NO_CONNECT));
                }
            }
            if(state == CONNECTION_STATE.CONNECTED) {
                if(mConnectAddOrUpdateAlarm){
                    mConnectAddOrUpdateAlarm = false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_ADD_OR_UPDATE_ALRM));
                }
            }
            if (state == CONNECTION_STATE.DISCONNECT) {
                if (mConnectAddOrUpdateAlarm) {
                    mConnectAddOrUpdateAlarm = false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_ADD_OR_UPDATE_ALRM_CONNECT_FAIL));
                    // A lost connection during a save re-arms SaveInfos, so the next exit attempt
                    // runs the save path again.
                    SaveInfos = true;
                }
            }
            if(state == CONNECTION_STATE.CONNECTED) {
                if(mConnectedDelte){
                    mConnectedDelte = false;
                    // delete() runs again from the start, including its network and Bluetooth
                    // checks.
                    delete();
                }
            }
            if(state == CONNECTION_STATE.DISCONNECT){
                if(mConnectedDelte){
                    mConnectedDelte = false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_SHOW__NO_CONNECT));
                }
            }
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            Log.e(TAG, "onDataCallback================== callbackData = " + callbackData);
            // Compared by reference, so only callbacks carrying the same String object as TAG are
            // processed.
            if (callbackData.getSender() == TAG) {
                switch (callbackData.getType()) {
                    case 5001: // 下位机收到闹钟
                    {
                        LogUtil.e(TAG, "addAlarm===================== callbackData.isSuccess():" + callbackData.isSuccess());
                        // Success sets alarmOperResult, which clearManager uses to pick the
                        // release arguments, then finishes on the UI thread.
                        if (callbackData.isSuccess()) {
                            alarmOperResult =  true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    finish();
                                }
                            });
                        } else {
                            // Failure re-arms saving and reports through mHandler. For
                            // non-NoxManager devices the server record made by addAlarmHttp is
                            // deleted with onlyHttp true, and mAddFirst is cleared so the next
                            // save posts it again.
                            SaveInfos = true;
                            alarmOperResult = false;
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_ADD_ALARM_FAIL));

                            // 非NoxManager的设备需删除服务器上刚添加的闹钟
                            if(!(mNoxManager instanceof NoxManager)){
                                mAddFirst = false;
                                new DeleteAlarmHttp(mSceneAlarmClock.seqid, true).execute();
                            }
                        }
                    }
                    break;
                    case 5003: // 删除闹钟
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callbackData.isSuccess()) {
                                    alarmOperResult = true;
                                    finish();
                                } else {
                                    alarmOperResult = false;
                                    // A NOX reply with status 6 shows the connect-fail dialog with
                                    // type 2; every other failure shows the network message
                                    // through mHandler.
                                    if (mAlarmDevice.deviceType == DeviceType.NOX && callbackData.getStatus() == 6) {
                                        hideLoading();
                                        DialogUtil.showConnectFailDialg(2, AddClockActivity.this);
                                    } else {
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TYPE_DELTE_ALARM_FAIL));
                                    }
                                }
                            }
                        });
                        break;
                    case 5002: //增加、修改闹钟
                        if (callbackData.isSuccess()) {
                            alarmOperResult =  true;
                            User user = GlobalInfo.user;
                            // On success the once-alarms are rebuilt from the scene alarm list,
                            // and this alarm's once time is saved to mSp before finishing.
                            AlarmUtils.initOnceAlarm(User.getSceneConfigAlarmArrayList());
                            if(mSceneAlarmClock != null) {
                                mSceneAlarmClock.saveOnceAlarmTime(mSp);
                            }
                            hideLoading();
                            finish();
                        } else {
                            // If the server record was just created by addAlarmHttp, it is removed
                            // again for non-NoxManager devices; editAlarmFail then restores isOpen
                            // and re-arms saving.
                            if(mAddFirst) {
                                mAddFirst = false;
                                if(!(mNoxManager instanceof NoxManager)) {
                                    new DeleteAlarmHttp(mSceneAlarmClock.seqid, true).execute();
                                }
                            }
                            editAlarmFail();
                        }
                        break;
                    case 5006:
                        previewResult(callbackData.isSuccess());
                        break;
                    case 5007:
                        stopPreviewResult(callbackData.isSuccess());
                        break;
                    case 10008:
                    case 65:
                        // Only successful results that are Nox2Packet.WorkModeRsp are forwarded;
                        // the handler then checks whether the device has left preview.
                        if(callbackData.isSuccess() && (callbackData.getResult() instanceof Nox2Packet.WorkModeRsp)) {
                            Nox2Packet.WorkModeRsp rsp = (Nox2Packet.WorkModeRsp) callbackData.getResult();
                            NoxWorkMode workMode = rsp.workMode;
                            mHandler.obtainMessage(MSG_WORK_MODE, workMode).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Turns a wheel index into startHour. In 24-hour mode the index is the hour. In 12-hour mode,
     * PM adds 12 except at index 12 (PM index 3 gives 15, PM index 12 stays 12), and AM index 12
     * becomes 0.
     */
    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mSceneAlarmClock.startHour = index;
            if (!TimeUtill.HourIs24()) {
                //切换到下午
                if (newItem == 1) {
                    if (index == 12) {
                        mSceneAlarmClock.startHour = index;
                    } else {
                        mSceneAlarmClock.startHour = index + 12;
                    }
                } //上午12点特殊处理
                if (newItem == 0 && index == 12) {
                    mSceneAlarmClock.startHour = 0;
                }
                lastPosition = index;
            }
        }
    };
    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // The minute wheel lists 0 to 59, so the index is the minute.
            mSceneAlarmClock.startMinute = index;
        }
    };
    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // setTime adjusts startHour for the chosen half of the day.
            boolean at = (index == SleepaceApplication.AM) ? true : false;
            setTime(at);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择音乐返回的
        if (resultCode == Activity.RESULT_OK && requestCode == 0x3f9) {
            Music music = (Music) data.getSerializableExtra("music");
            LogUtil.logE(TAG + " 修改前参数 m:" + mSceneAlarmClock);
            LogUtil.logE(TAG + " 修改后音乐  Music:" + music);
            mSceneAlarmClock.setVolum(music.voloume);
            mSceneAlarmClock.setMusicSeqid(music.musicFromConfig.id);
            mSceneAlarmClock.musicFrom = music.musicFrom;
            mSceneAlarmClock.musicFromConfig = music.musicFromConfig;
            // XMLY_SINGLE sets musicChannel to MUSIC_CHANEL_XMLA and names the item through
            // OnlineMusicUtil; other sources set channel 0 and keep the old subtitle when
            // GlobalInfo has no entry.
            if (mSceneAlarmClock.musicFrom == Music.MusicFrom.XMLY_SINGLE) {
                // musicChannel 区分音乐来源方式
                mSelectMusic.setSubTitle(OnlineMusicUtil.getMusicName(music.musicFromConfig.id));
                mSceneAlarmClock.musicChannel = MUSIC_CHANEL_XMLA;
            } else {
                mSceneAlarmClock.musicChannel = 0;
                SleepMusic sleepMusic = GlobalInfo.getMusic(mAlarmDevice.deviceType,
                        (short) mSceneAlarmClock.musicFromConfig.id, Music.MusicType.ALARM);
                if (sleepMusic != null) {
                    mSelectMusic.setSubTitle(sleepMusic.name);
                }

            }
        }
        if (requestCode == 2457) {
            // Precedence makes this (device check && resultCode 0) || resultCode -1; -1 is
            // Activity.RESULT_OK. When it holds, the device is connected and the pending flag
            // drives the deferred action.
            if (SleepUtil.isSamsungNote3() && resultCode == 0 || resultCode == -1) {
                // 蓝牙已开启，重新连接设备
                mNoxManager.connectDevice();
            } else {
                hideLoading();
            }
        }
    }

    @Override
    protected void onHttpCallback(int code, BaseBean model) {

    }

    /**
     * Success leaves preview and restores the preview label; failure keeps the stop label with
     * mIsInPreviewing true and shows the connect-fail dialog. MSG_WORK_MODE also calls it with
     * true.
     */
    private void stopPreviewResult(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    hideLoading();
                    mIsInPreviewing = false;
                    mBtnPreview.setText(getString(R.string.scene_addclock_preview));
                } else {
                    hideLoading();
                    mIsInPreviewing = true;
                    mBtnPreview.setText(getString(R.string.scene_preview_stop));

                    DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddClockActivity.this);
                }
            }
        });

    }

    private void previewResult(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // The preview state follows the device's answer, so a failed preview keeps the
                // start label.
                mIsInPreviewing = isSuccess;
                if (isSuccess) {
                    mBtnPreview.setText(getString(R.string.scene_preview_stop));
                } else {
                    mBtnPreview.setText(getString(R.string.scene_addclock_preview));
                    DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddClockActivity.this);
                }
            }
        });

    }

    /**
     * Created while the activity object is built, so its messages are handled on the main thread,
     * and callback code posts here to touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE_ADD_OR_UPDATE_ALRM:
                    // Re-runs the whole save after a deferred connect, including its network and
                    // Bluetooth checks.
                    addOrUpdateAlarm();
                    break;
                case MSG_TYPE_ADD_OR_UPDATE_ALRM_CONNECT_FAIL:
                    hideLoading();
                    DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddClockActivity.this);
                    break;
                case MSG_TYPE_ADD_ALARM_FAIL: {
                    hideLoading();
                    if (mAlarmDevice.deviceType == DeviceType.NOX) {
                        DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddClockActivity.this);
                    } else {
                        DialogUtil.showTips(AddClockActivity.this, getString(R.string.save_data_fail));
                    }
                }
                    break;
                case MSG_TYPE_DELTE_ALARM_FAIL:
                    hideLoading();
                    DialogUtil.showTips(AddClockActivity.this, getString(R.string.net_failed_try_layter));
                    break;
                case MSG_TYPE_DELTE_ALARM_CONNECT_FAIL:
                    hideLoading();
                    DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddClockActivity.this);
                    break;
                case MSG_TYPE_SHOW__NO_CONNECT: // 同上
                    hideLoading();
                    DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddClockActivity.this);
                    break;
                case MSG_WORK_MODE:
                    NoxWorkMode workMode = (NoxWorkMode) msg.obj;
                    // 因为同步时闹钟会重新设置时该变预览状态，在此判断
                    if(workMode != null && workMode.light != null && workMode.alarmStatus != ALARM_PREVIEW_STATUS) {
                        // 如果脱离了预览状态，则更新显示。
                        stopPreviewResult(true);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs on the UI thread; re-arms SaveInfos, clears alarmOperResult and restores isOpen from
     * mIsOpen. NOX shows the connect-fail dialog, other types a save-failed tip.
     */
    private void editAlarmFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                SaveInfos = true;
                alarmOperResult = false;
                mSceneAlarmClock.isOpen = mIsOpen; // 失败恢复闹钟状态
                if (mAlarmDevice.deviceType == DeviceType.NOX) {
                    DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddClockActivity.this);
                } else {
                    DialogUtil.showTips(AddClockActivity.this, getString(R.string.save_data_fail));
                }
            }
        });
    }

    /**
     * Bottom dialog with a wheel over mAidingTimes. The wheel starts on the entry equal to the
     * current smartOffset, or stays at its default when none matches. Complete writes
     * mWv.getCurrentItem() into both the subtitle and smartOffset, and cancel just dismisses.
     */
    public void showMenu() {
        final CommonDialog dialog = new CommonDialog(this, R.style.DateDialog,
                R.layout.dialog_time_frame_select, 1.0f);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mSmartWakeRange.setSubTitle(mWv.getCurrentItem() + getString(R.string.minu_unit));
                                dialog.dismiss();
                                mSceneAlarmClock.smartOffset = mWv.getCurrentItem();
                            }
                        });
                // mWv is assigned here when the view is set up, before the complete button can be
                // clicked.
                mWv = (WheelView) view.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
                for (int i = 0; i < mAidingTimes.length; i++) {
                    if (mSceneAlarmClock.smartOffset == mAidingTimes[i]) {
                        mWv.setCurrentItem(i);
                    }
                }
                mWv.setType(4);
                mWv.setAdapter(new NumericWheelAdapter(mAidingTimes, 0));
                mWv.setType(4);
                mWv.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // 不作处理

                    }
                });
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Device cleanup runs after super.onDestroy; SaveInfos is then reset.
        clearManager();
        SaveInfos = true;
    }

    /**
     * PM: hours below 12 get 12 added (3 becomes 15), and 12 stays. AM: hours above 12 lose 12 (15
     * becomes 3), and 12 becomes 0. newItem is updated to match.
     */
    public void setTime(boolean at) {
        if (!at) { // 下午
            if (mSceneAlarmClock.startHour < 12) {
                mSceneAlarmClock.startHour += 12;
            }
            newItem = 1;
        } else {
            if (mSceneAlarmClock.startHour > 12) {
                mSceneAlarmClock.startHour -= 12;
            } else if (mSceneAlarmClock.startHour == 12) {
                mSceneAlarmClock.startHour = 0;
            }
            newItem = 0;
        }
    }

    /**
     * Save gate used by checkBeforeExit; see there for how it is set and reset.
     */
    private boolean SaveInfos = true;
    /**
     * True after a successful add, update or delete reply; read by clearManager.
     */
    private boolean alarmOperResult = false;

    /**
     * Commits the wheels by calling the listeners directly: minute, then hour, then AM/PM, so
     * setTime applies last to the startHour the hour listener wrote. In 12-hour mode the hour
     * wheel is moved back one item before it is read, and the AM/PM wheel is set to 0 for AM or 1
     * otherwise.
     */
    private void moveToTarget() {
        // 获取当前item的值，触发选择事件的方法。
        if (wv_min != null) {
            wv_min.setCurrentItem(wv_min.getCurrentItem());
            onMiniteItemSelectedListener.onItemSelected(wv_min.getCurrentItem());
            wv_min.clearAnimation();
        }
        if (wv_hour != null) {
            wv_hour.clearAnimation();
            if (is24) {
                wv_hour.setCurrentItem(wv_hour.getCurrentItem() );
            } else {
                wv_hour.setCurrentItem(wv_hour.getCurrentItem() - 1);
            }
            onHourItemSelectedListener.onItemSelected(wv_hour.getCurrentItem());

        }
        if (wv_am != null && !is24) {
            if (wv_am.getCurrentItem() == SleepaceApplication.AM) {
                wv_am.setCurrentItem(0);
            } else {
                wv_am.setCurrentItem(1);
            }

            onAmPmItemSelectedListener.onItemSelected(wv_am.getCurrentItem());
            wv_am.clearAnimation();
        }
    }

    public static void saveNeedDelete(long seqid) {
        String needDeleteStr = SPUtils.get(KEY_SP_NEED_DELETE_ALARMS, "");
        LogUtil.logE("AddClockActivity  记录需要删除的闹钟id："+needDeleteStr);
        // The first id is stored alone, and later ids are appended after "_".
        if(TextUtils.isEmpty(needDeleteStr)) {
            needDeleteStr = "" + seqid;
        } else {
            needDeleteStr += "_" + seqid;
        }
        SPUtils.save(KEY_SP_NEED_DELETE_ALARMS, needDeleteStr);
    }

    /**
     * Splits the stored string on "_" and parses each part with Long.parseLong, which throws
     * NumberFormatException on a non-numeric part; an empty preference gives an empty list.
     */
    public static ArrayList<Long> initNeedDelete(){
        ArrayList<Long> needDeleteIds = new ArrayList<>();
        String needDeleteStr = SPUtils.get(KEY_SP_NEED_DELETE_ALARMS, "");
        if(!TextUtils.isEmpty(needDeleteStr)){
            String[] ids = needDeleteStr.split("_");
            for(String id : ids){
                needDeleteIds.add(Long.parseLong(id));
            }
        }
        return needDeleteIds;
    }

    /**
     * Loads the alarm music list for one device type, then refreshes the music subtitle.
     * onPostExecute does not read the returned list; it looks the name up again through
     * OnlineMusicUtil or GlobalInfo.
     */
    class GetMusicListTask extends AsyncTask<Void, Void, List<SleepMusic>>{
        private short deviceType;
        GetMusicListTask(short deviceType){
            this.deviceType = deviceType;
        }
        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected List<SleepMusic> doInBackground(Void... params) {
            List<SleepMusic> musicList;
            // A list already cached in SelectMusic2Activity.cachesList for this device type is
            // reused, and no request is sent.
            if(SelectMusic2Activity.cachesList.containsKey(deviceType)) {
                musicList = SelectMusic2Activity.cachesList.get(deviceType);
            } else {
                // 从服务器获取闹钟音乐列表
                String lan = Locale.getDefault().getLanguage();
                // The cached version is keyed by device type and language, e.g. type 2 with "en"
                // gives "musicVersion_2_en"; it is sent so the server can compare versions.
                long musicVersion = SPUtils.get("musicVersion_"+ deviceType + "_" + lan, 0l);
                HashMap<String, Object> args = new HashMap<>();
                args.put("musicVersion", musicVersion);
                args.put("deviceType", deviceType);
                String result =  NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, args);
                LogUtil.saveLog("music_"+ deviceType, result);
                ArrayList<SleepMusic> parsedList = JsonParser.parseMusic(Music.MusicType.ALARM, result);
                // size is -1 when parsing returned null, and the version and raw response are
                // saved only for a non-empty list.
                int size = (parsedList == null ? -1 : parsedList.size());
                LogUtil.log("AddClockActivity download music size1:" + size);
                if(size > 0) {
                    try {
                        // On JSONException the previous musicVersion is kept and saved again.
                        musicVersion = new JSONObject(result).optJSONObject("data").optLong("musicVersion");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SPUtils.save("musicVersion_"+ deviceType + "_" + lan, musicVersion);
                    SPUtils.save("music_"+ deviceType + "_" + lan, result);
                }
                // Any non-null list, even an empty one, is cached for the device type.
                if(parsedList != null){
                    SelectMusic2Activity.cachesList.put(deviceType, parsedList);
                }
                musicList = parsedList;
            }
            return musicList;
        }

        @Override
        protected void onPostExecute(List<SleepMusic> sleepMusicList) {
            hideLoading();
            if (mSceneAlarmClock.musicFrom == Music.MusicFrom.XMLY_SINGLE) {
                String name = OnlineMusicUtil.getMusicName(mSceneAlarmClock.getMusicSeqid());
                if (!TextUtils.isEmpty(name)) { // 设置喜马拉雅闹钟音乐名
                    mSelectMusic.setSubTitle(name);
                } else { // 把当前闹钟设成默认播放的闹钟音乐(现阶段)
                    initToDefaulAlarmMusic(mSceneAlarmClock);
                    mSelectMusic.setSubTitle(getString(R.string.default_nox2_alarm_music_name));
                }
            } else {
                SleepMusic music = GlobalInfo.getMusic(mAlarmDevice.deviceType,
                        (short) mSceneAlarmClock.getMusicSeqid(), Music.MusicType.ALARM);
                if (music != null) { // 设置本地/鲸音斋闹钟音乐名
                    mSelectMusic.setSubTitle(music.name);
                } else { // 把当前闹钟设成默认播放的闹钟音乐(现阶段)
                    initToDefaulAlarmMusic(mSceneAlarmClock);
                    mSelectMusic.setSubTitle(getString(R.string.default_nox2_alarm_music_name));
                }
            }
        }
    }

    /**
     * Deletes the alarm on the server by seqid. onlyHttp true only cleans up a server record whose
     * device write failed; false continues with the device delete after the server confirms.
     */
    private class DeleteAlarmHttp extends AsyncTask<Void, Void, Boolean> {
        
        private long seqid;
        private boolean onlyHttp;
        
        public DeleteAlarmHttp(long seqid, boolean onlyHttp){
            this.seqid = seqid;
            this.onlyHttp = onlyHttp;
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            HashMap<String, Object> args = new HashMap<>();
            args.put("seqid", seqid);
            String response = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_DEL, args);
            // Success needs a non-empty JSON response with status 0; an empty response or bad JSON
            // counts as failure.
            if(!TextUtils.isEmpty(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if(status == 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if(!onlyHttp) {
                    // 给予删除的闹钟不响铃标志
                    mSceneAlarmClock.clearOnceAlarmTodayTag(mSp);
                    if (mNoxManager != null) {
                        if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                            mNoxManager.alarmDelete(mSceneAlarmClock);
                        } else {
                            mNoxManager.connectDevice();
                            mConnectedDelte = true;
                        }
                    }
                }
            } else {
                // A failure shows the network tip for both onlyHttp values.
                hideLoading();
                DialogUtil.showTips(AddClockActivity.this, getString(R.string.net_failed_try_layter));
            }
        }
    }

    /**
     * Updates the alarm on the server first, then writes it to the device in onPostExecute.
     */
    private class EditAlarmHttp extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            HashMap<String, Object> args = new HashMap<>();
            args.put("seqid", mSceneAlarmClock.getSeqid());
            args.put("sceneId", 100);
            args.put("deviceId", mSceneAlarmClock.getDeviceId());
            args.put("deviceType", mSceneAlarmClock.getDeviceType());
            args.put("hour", mSceneAlarmClock.getHour());
            args.put("minute", mSceneAlarmClock.getMinute());
            args.put("weekday", mSceneAlarmClock.getWeekday());
            args.put("cycle", mSceneAlarmClock.getCycle());
            args.put("lazy", mSceneAlarmClock.getLazy());
            args.put("volum", mSceneAlarmClock.getVolum());
            args.put("lightIntensity", mSceneAlarmClock.getLightIntensity());
            args.put("oscillatorFlag", mSceneAlarmClock.getOscillatorFlag());
            args.put("musicSeqid", mSceneAlarmClock.getMusicSeqid());
            args.put("isOpen", mSceneAlarmClock.getIsOpen());
            args.put("smartFlag", mSceneAlarmClock.getSmartFlag());
            args.put("smartOffset", mSceneAlarmClock.getSmartOffset());
            args.put("musicChannel", mSceneAlarmClock.musicChannel);// 区分音乐来源 1000喜马拉雅 非1000鲸音斋音乐
            args.put("musicFrom", mSceneAlarmClock.musicFrom);
            String response = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE, args);

            // Success is status 0; the server's updateTimestamp in seconds is multiplied by 1000
            // to milliseconds, then formatted and parsed back into a Date for the alarm.
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        JSONObject d = object.getJSONObject("data");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Long timestamp = new Long(d.getLong("updateTimestamp")*1000l);
                        String d1 = simpleDateFormat.format(timestamp);
                        Date date = simpleDateFormat.parse(d1);
                        mSceneAlarmClock.setUpdateDate(date);
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {

                    // When scene 100 has no alarms for this device type, the device gets a list of
                    // this alarm plus an initNullAlarm placeholder; otherwise only this alarm is
                    // updated.
                    ArrayList<SceneAlarmClock> alarms = SceneUtils.getAlarmClocks(100, mAlarmDevice.deviceType);
                    if (alarms != null && alarms.size() == 0) {
                        alarms.add(mSceneAlarmClock);
                        SceneAlarmClock alarmClock = new SceneAlarmClock();
                        alarmClock.initNullAlarm();
                        alarms.add(alarmClock);
                        mNoxManager.alarmUpdate(alarms);
                    } else {
                        mNoxManager.alarmUpdate(mSceneAlarmClock);
                    }

                } else {
                    // Not connected: the update is deferred until CONNECTED, which re-runs
                    // addOrUpdateAlarm.
                    mNoxManager.connectDevice();
                    mConnectAddOrUpdateAlarm = true;
                }
            } else {
                addOrUpdateFailBecauseNetwork();
            }
        }
    }

    /**
     * Same server update as EditAlarmHttp, minus musicChannel and musicFrom; on success it
     * finishes without writing to the device.
     */
    private class UpdateHttpForNox2W extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            HashMap<String, Object> args = new HashMap<>();
            args.put("seqid", mSceneAlarmClock.getSeqid());
            args.put("sceneId", 100);
            args.put("deviceId", mSceneAlarmClock.getDeviceId());
            args.put("deviceType", mSceneAlarmClock.getDeviceType());
            args.put("hour", mSceneAlarmClock.getHour());
            args.put("minute", mSceneAlarmClock.getMinute());
            args.put("weekday", mSceneAlarmClock.getWeekday());
            args.put("cycle", mSceneAlarmClock.getCycle());
            args.put("lazy", mSceneAlarmClock.getLazy());
            args.put("volum", mSceneAlarmClock.getVolum());
            args.put("lightIntensity", mSceneAlarmClock.getLightIntensity());
            args.put("oscillatorFlag", mSceneAlarmClock.getOscillatorFlag());
            args.put("musicSeqid", mSceneAlarmClock.getMusicSeqid());
            args.put("isOpen", mSceneAlarmClock.getIsOpen());
            args.put("smartFlag", mSceneAlarmClock.getSmartFlag());
            args.put("smartOffset", mSceneAlarmClock.getSmartOffset());
            String response = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE, args);

            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        JSONObject d = object.getJSONObject("data");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Long timestamp = new Long(d.getLong("updateTimestamp")*1000l);
                        String d1 = simpleDateFormat.format(timestamp);
                        Date date = simpleDateFormat.parse(d1);
                        mSceneAlarmClock.setUpdateDate(date);
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success rebuilds the once-alarms, saves this alarm's once time to mSp and finishes;
            // failure uses editAlarmFail.
            if (result) {
                User user = GlobalInfo.user;
                AlarmUtils.initOnceAlarm(User.getSceneConfigAlarmArrayList());
                if(mSceneAlarmClock != null) {
                    mSceneAlarmClock.saveOnceAlarmTime(mSp);
                }
                hideLoading();
                finish();
            } else {
                editAlarmFail();
            }
        }
    }

    /**
     * Creates the alarm on the server, then writes it to the device. mAddFirst makes a retry skip
     * the POST, so a failed device write or a reconnect does not create a second server record.
     */
    private class addAlarmHttp extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (b) {
                if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    // Only non-NoxManager devices are written here; NoxManager adds go straight to
                    // the device in addOrUpdateAlarm.
                    if (!(mNoxManager instanceof NoxManager)) {
                        ArrayList<SceneAlarmClock> alarms = SceneUtils.getAlarmClocks(100, mAlarmDevice.deviceType);
                        // An empty alarm list for scene 100 is sent as this alarm plus an
                        // initNullAlarm placeholder, as in EditAlarmHttp.
                        if (alarms != null && alarms.size() == 0) {
                            alarms.add(mSceneAlarmClock);
                            SceneAlarmClock alarmClock = new SceneAlarmClock();
                            alarmClock.initNullAlarm();
                            alarms.add(alarmClock);
                            mNoxManager.alarmUpdate(alarms);
                        } else {
                            mNoxManager.alarmAdd(mSceneAlarmClock);
                        }
                        // For NOX2 the app's sleep-aid playback is resumed after the write is
                        // sent.
                        if (((DeviceManager) mNoxManager).getDeviceType() == DeviceType.NOX2) {
                            AppManager.getInstance(mContext).sleepAidResume();
                        }
                    }
                } else {
                    // Not connected: the save is replayed after connecting, and because mAddFirst
                    // is now true that replay only writes the device.
                    mNoxManager.connectDevice();
                    mConnectAddOrUpdateAlarm = true;
                }
            } else {
                addOrUpdateFailBecauseNetwork();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 服务器上已有该闹钟记录，只需写入设备
            if (mAddFirst) {
                return true;
            }
            boolean result = false;
            HashMap<String, Object> args = new HashMap<>();
            args.put("sceneId", 100);
            args.put("deviceId", mSceneAlarmClock.getDeviceId());
            args.put("deviceType", mSceneAlarmClock.getDeviceType());
            args.put("hour", mSceneAlarmClock.getHour());
            args.put("minute", mSceneAlarmClock.getMinute());
            args.put("weekday", mSceneAlarmClock.getWeekday());
            args.put("cycle", mSceneAlarmClock.getCycle());
            args.put("lazy", mSceneAlarmClock.getLazy());
            args.put("volum", mSceneAlarmClock.getVolum());
            args.put("lightIntensity", mSceneAlarmClock.getLightIntensity());
            args.put("oscillatorFlag", mSceneAlarmClock.getOscillatorFlag());
            args.put("musicSeqid", mSceneAlarmClock.getMusicSeqid());
            args.put("isOpen", mSceneAlarmClock.getIsOpen());
            args.put("smartFlag", mSceneAlarmClock.getSmartFlag());
            args.put("smartOffset", mSceneAlarmClock.getSmartOffset());
            args.put("musicChannel", mSceneAlarmClock.musicChannel);// 区分音乐来源 1000喜马拉雅 非1000鲸音斋音乐
            args.put("musicFrom", mSceneAlarmClock.musicFrom);// 区分音乐来源
            String response = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_ADD, args);

            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        // status 0: the returned record is parsed with Gson using the server's
                        // date format, and its seqid and update date are copied into the working
                        // alarm, which the device write and later deletes use.
                        JSONObject data = object.getJSONObject("data");
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        SceneAlarmClock clock = gson.fromJson(data.toString(), SceneAlarmClock.class);
                        mSceneAlarmClock.seqid = data.getInt("seqid");
                        mSceneAlarmClock.setUpdateDate(clock.getUpdateDate());
                        mAddFirst = true;
                        result = true;
                    } else {
                        result = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

    }
}
