/*
 * Hosts the app's four bottom tabs and starts a sleep scene from the centre sleep button. Tab
 * changes from intents and pushes go through changeTab, which checks a radio button so that
 * onCheckedChanged swaps the fragment in the single content container. Each resume reloads the
 * scene manager and device types, registers mBaseCallBack and connects or replays the connected
 * state; device events are posted to the UI thread to send the scene config, query status and
 * resume a start that was waiting on a connection. A manual tap or a matching time tick calls
 * doStartSleep, which checks network and line state, picks the music source, builds the config and
 * either starts at once or connects first. A successful start opens SleepActivity through
 * go2SleepFragment, and a receiver registered in init and removed in onDestroy reacts to album,
 * scene, time and connectivity broadcasts.
 */
package com.renledex.xiangshui;

import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.bean.UserAdBean;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceService;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity;
import com.renledex.xiangshui.discovery.DiscoveryFragment;
import com.renledex.xiangshui.discovery.fragments.WebViewFragment;
import com.renledex.xiangshui.mine.MineFragment;
import com.renledex.xiangshui.mine.activitys.MessageCenterActivity;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.reports.fragments.ReportFragment;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.fragments.DevicesFragment;
import com.renledex.xiangshui.scenes.utils.CourseUtils;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.UpdateDefaultAlbumTask;
import com.renledex.xiangshui.splash.activities.GuideActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Intent extra naming the tab to open, read in init and onNewIntent. Values run from TAB_SCENE
     * to TAB_MINE (1 to 4), and a missing extra means TAB_SCENE.
     */
    public static final String EXTRA_TAP = "tab";
    /**
     * Preference key prefix with the ad id appended, so ad 7 uses ad_bitmap_url7 to remember which
     * image URL was last downloaded for it.
     */
    public static final String KEY_AD_BITMAP_URL = "ad_bitmap_url";
    /**
     * Preference key prefix, with the ad id appended, that is set to true once that ad's image has
     * downloaded.
     */
    public static final String KEY_HAS_AD = "boolean_ad";
    public static final String KEY_SHOW_ONCE_DIALOG = "just_show_one_time";
    /**
     * Tab numbers used by changeTab; onCheckedChanged maps each radio button back to one of them.
     */
    public static final int TAB_SCENE = 1;
    public static final int TAB_REPORT = 2;
    public static final int TAB_DEVICE = 3;
    public static final int TAB_MINE = 4;
    public static final int NotFriend = -1;

    /**
     * Broadcast actions handled by receiver. Both clear the chosen sceneItem, and the album-list
     * action also refreshes the home fragment's albums.
     */
    public static final String ACTION_SCENEITEM_CHANGED = "action_sceneitem_changed";
    public static final String ACTION_HOME_FRAGMENT_ALBUM_LIST_CHANGED = "action_home_fragment_album_list_changed";
    /**
     * Preference key whose value is the ad JSON that parseUserAd reads.
     */
    public static final String VALUE_USER_AD = "user_ad";
    public static final String VALUE_SCENE_BANNER = "value_banner";

    /**
     * Set by startSceneIfNeed when the course or ximalaya timestamp is strictly the newest.
     * go2SleepFragment reads each flag once and clears it, then opens SleepActivity with that
     * music instead of a scene item.
     */
    public boolean isCourseMusic;
    public boolean isXiMaLayMusic;

    /**
     * Scene item picked for the next start. The album-changed and scene-item-changed broadcasts
     * clear it, and startSceneIfNeed or go2SleepFragment fill it with the default item when
     * needed.
     */
    public SceneItem sceneItem;

    /**
     * Static so it survives between back presses; it is true only during the 3 second window after
     * the first press.
     */
    private static Boolean isExit = false;
    public static final int MSG_GET_COLLECT_STATUS = 1;
    public static final int MSG_GET_SLEEP_AID_STATUS = 2;
    protected int friendReportIndex = -1;
    /**
     * Last selected tab, 0 until the first selection. onCheckedChanged keeps it in step so that
     * changeTab skips a tab that is already showing.
     */
    private int tabIdex;

    /**
     * Views bound by ButterKnife.inject and cleared by ButterKnife.reset in onDestroy.
     */
    @InjectView(R.id.main_rg_menus)
    RadioGroup rg_menus;
    @InjectView(R.id.main_menu_dt_scene)
    RadioButton rbScene;
    @InjectView(R.id.main_menu_dt_reports)
    RadioButton rbReport;
    @InjectView(R.id.main_menu_dt_device)
    RadioButton rbDevice;
    @InjectView(R.id.main_menu_dt_mine)
    RadioButton rbMine;
    @InjectView(R.id.iv_sleep)
    ImageView ivSleep;
    @InjectView(R.id.tv_sleep)
    TextView tvSleep;

    /**
     * The home, devices and mine fragments are created once and reused; the reports fragment is
     * replaced by a new ReportFragment on every switch to its tab.
     */
    private HomeFragment mHomeFragment;
    private BaseFragment mReportsFragment;
    private BaseFragment mDevicesFragment;
    private BaseFragment mMineFragment;
    private BaseFragment mDiscoveryFragment;
    /**
     * Set when startSleepScene must connect before it can start. The next CONNECTED or DISCONNECT
     * state clears it, then either retries the start or shows a connect failure dialog.
     */
    private boolean mConnectedStartScene;
    private GoogleApiClient mGoogleApiClient;
    Boolean AuthStatus, googleFitTips;
    /**
     * Device types for scene 100, reloaded by initData on every resume and compared against
     * DeviceType constants throughout.
     */
    private short sleepHelperDeviceType, monitorDeviceType;
    private boolean showOneTime;
    public static final String NETURL_2_NATIVE = "netURL_2_native";
    private String courseUrl;
    private String strMusicIds;
    /**
     * Sound-light flag of the current music. Because it is a field, it keeps the previous call's
     * value when startSleepScene finds no current music.
     */
    private byte soundLight;

    private final String KEY_GOOGLE_FIT_TIPS = "google_fit_tips";
    /**
     * Central manager for scene 100, replaced on each resume. onResume registers mBaseCallBack on
     * it and onPause removes it.
     */
    private CentralManager mSleepManager;

    public int getFriendReportIndex() {
        return friendReportIndex;
    }

    /**
     * Setup for the activity: an optional jump to device selection, layout and view binding, the
     * tab from the intent, push handling, the background service and the broadcast receiver.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        boolean goToDevice = getIntent().getBooleanExtra("go_to_device", false);
        // When coming from the guide screen with go_to_device, device selection opens on top and
        // extra_from is forwarded. The rest of setup still runs, so the main screen is ready
        // underneath.
        if (GuideActivity.class.getSimpleName().equals(mFrom) && goToDevice) {
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String from = getIntent().getStringExtra("extra_from");
            intent.putExtra("extra_from", from);
            startActivity(intent);
        }
        setContentView(R.layout.activity_main);
        // 提前初始化ButterKnife，以便initListener里面能使用
        ButterKnife.inject(this);
        initListener();
        // The description URL is fetched in the background only while the NETURL_2_NATIVE
        // preference is false.
        boolean isNetGet = mSp.getBoolean(NETURL_2_NATIVE, false);
        if (!isNetGet) {
            getNetServerDescURL();
        }

        // The listener must be set before changeTab, because checking a radio button calls
        // onCheckedChanged at once, and that call creates and shows the fragment.
        rg_menus.setOnCheckedChangeListener(this);
        int tabIndex = getIntent().getIntExtra(EXTRA_TAP, TAB_SCENE);
        changeTab(tabIndex);
        // On the report tab, a non-zero starttime goes to the ReportFragment that changeTab has
        // just created; zero or a missing value leaves the report as it is. For example, tab 2
        // with starttime 12345 calls setDayReport(1, 12345).
        if (tabIndex == TAB_REPORT) {
            int startTime = getIntent().getIntExtra("starttime", 0);
            if (startTime != 0) {
                if (mReportsFragment != null) {
                    setDayReport(1, startTime);
                }
            }
        }
        // Push extras are handled after the intent's tab is shown, so a push page can still switch
        // to another tab.
        initPushIntent(getIntent());
        // 启动后台服务
        startService(new Intent(new Intent(mContext, DeviceService.class)));
        ClientAnalyzeData.uploadErrHistory(GlobalInfo.user.getUserId());
        // onDestroy unregisters this receiver, so each registration here must stay paired with
        // that call.
        IntentFilter filter = new IntentFilter(ACTION_HOME_FRAGMENT_ALBUM_LIST_CHANGED);
        filter.addAction("action_brocast_sevice_scene_stop");
        filter.addAction(ACTION_SCENEITEM_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Routes ivSleep taps to onClick, which starts the sleep scene or reopens it.
     */
    private void initListener() {
        ivSleep.setOnClickListener(this);
    }

    /**
     * Reloads the manager, device types and per-user flags from the latest saved setup.
     * mSleepManager must be set here before registerCallback uses it.
     */
    private void initData() {
        mSleepManager = SceneUtils.getCenteralManager(this, 100);
        monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        showOneTime = SPUtils.getWithUserId(KEY_SHOW_ONCE_DIALOG, false);
        googleFitTips = SPUtils.getWithUserId(KEY_GOOGLE_FIT_TIPS, false);
    }

    /**
     * Order matters: initData sets mSleepManager, then the callback is registered on it. If the
     * manager is not connected, the need-config flag is raised and a connect begins, so a later
     * CONNECTED state runs configSleepScenesIfNeed with the flag set. If it is already connected,
     * a CONNECTED state is replayed into mBaseCallBack so the same config and status path runs
     * now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        registerCallback();
        SceneUtils.initSleepDotSceneStatus();
        initSceneStatusView();
        String log = TAG + " onResume mSleepManager:" + mSleepManager;
        LogUtil.log(log);
        LogUtil.logTemp(log);
        if (!mSleepManager.isConnected()) {
            HomeFragment.setNeedConfigScene(true);
            mSleepManager.connectDevice();
        } else {
            mBaseCallBack.onStateChange(mSleepManager, TAG, CONNECTION_STATE.CONNECTED);
        }
    }

    /**
     * Repeats init's tab and push handling for an intent delivered to the running activity. If
     * that tab is already selected, changeTab does nothing, so a report starttime goes to the
     * existing ReportFragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int tabIndex = intent.getIntExtra(EXTRA_TAP, TAB_SCENE);
        changeTab(tabIndex);
        if (tabIndex == TAB_REPORT) {
            int startTime = intent.getIntExtra("starttime", 0);
            if (startTime != 0) {
                if (mReportsFragment != null) {
                    setDayReport(1, startTime);
                }
            }
        }
        initPushIntent(intent);
    }

    /**
     * Device callbacks are received only between onResume and onPause, because the callback is
     * removed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.showMsg(TAG + " onPause------------");
        unRegisterCallback();
    }

    /**
     * Removes the receiver registered in init and clears the injected views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        ButterKnife.reset(this);
        LogUtil.showMsg(TAG + " onDestroy------------");
    }

    private void registerCallback() {
        if (mSleepManager != null) {
            mSleepManager.registCallBack(mBaseCallBack, TAG);
        }
    }

    private void unRegisterCallback() {
        if (mSleepManager != null) {
            mSleepManager.unRegistCallBack(mBaseCallBack);
        }
    }

    private void getSleepSceneStatus() {
        LogUtil.log(TAG + " getSleepSceneStatus hasNox1:" + SceneUtils.hasNox1() + ",hasNox2:" + SceneUtils.hasNox2());
        if (!SceneUtils.hasNox()) {
            SceneSleep mSleepScene = (SceneSleep) SceneUtils.getScene(100);
            Device monitorDevice = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
            if (SceneUtils.hasSleepDot()) {
                if (GlobalInfo.mStart) {
                    GlobalInfo.setSceneStatus(true);
                } else {
                    if (!GlobalInfo.mStop) {
                        if (SceneUtils.isInSleepdotRange(monitorDevice)) {
                            GlobalInfo.setSceneStatus(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the device for its collect status only when hasNox is false and a heart-breath device
     * exists; otherwise nothing is sent.
     */
    @SuppressWarnings("incomplete-switch")
    private void queryDeviceCollectStatusIfNeed() {
        if (!SceneUtils.hasNox() && SceneUtils.hasHeartBreathDevice()) {
            mSleepManager.collectStatusGet();
        }
    }

    /**
     * Returns true when a follow-up is already under way, and false when the caller must dispatch
     * the type-6012 event itself. With hasNox2W it dispatches 6012 directly and returns true.
     * Otherwise, when HomeFragment requests configuration, the flag is cleared first so a repeated
     * CONNECTED does not resend. The config then goes to an INoxManager (returns true) or an
     * AppManager (returns false). With no pending request it returns false.
     */
    private synchronized boolean configSleepScenesIfNeed() {
        boolean z = true;
        if (SceneUtils.hasNox2W()) {
            CallbackData callbackData = new CallbackData();
            callbackData.setStatus(0);
            callbackData.setType(6012);
            mBaseCallBack.onDataCallback(callbackData);
        } else {
            if (HomeFragment.isNeedConfigScene()) {
                HomeFragment.setNeedConfigScene(false);
                SleepSceneConfig config = SceneUtils.getSleepSceneConfig();
                String log = TAG + " sceneConfigSet config:" + config;
                LogUtil.logTemp(log);
                LogUtil.log(log);
                if (mSleepManager.getSleepAidManager() instanceof INoxManager) {
                    mSleepManager.sceneConfigSet(config);
                } else if (mSleepManager.getSleepAidManager() instanceof AppManager) {
                    ((AppManager) mSleepManager.getSleepAidManager()).resetSleepAidConfig(config, true);
                    z = false;
                } else {
                    z = false;
                }
            } else {
                z = false;
                return z;
            }
        }
        return z;
    }

    private void startSceneResult(CallbackData callbackData) {
        // The result holds the scene type as an Integer; only scene 100 is handled and other types
        // are ignored.
        @SuppressWarnings("unchecked")
        int sceneType = (Integer) callbackData.getResult();
        if (sceneType == 100) {
            hideLoading();
            // For a phone monitor with hasNox, or a phone helper when hasRestOn is false, the
            // status is overwritten with 0 before any of the checks below.
            if (((monitorDeviceType == DeviceType.PHONE && SceneUtils.hasNox()) || (!SceneUtils.hasRestOn() && sleepHelperDeviceType == DeviceType.PHONE))) {
                callbackData.setStatus(0);
            }
            // In a hasNox1 or hasNox2W setup, statuses 15, 13 and 12 are handed to
            // SleepUtil.checkNoxStatus and handling ends there.
            if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
                if (callbackData.getStatus() == 15
                        || callbackData.getStatus() == 13
                        || callbackData.getStatus() == 12) {
                    SleepUtil.checkNoxStatus(this, callbackData.getStatus());
                    return;
                }
            }
            if (SceneUtils.hasNox2() && !callbackData.isSuccess()) {
                DialogUtil.showConnectFailDialg(11, this);
            } else {
                // On success the global scene status and the button are updated. Only a manual
                // start moves on to the sleep screen; an auto start stays where it is.
                boolean isSuccess = callbackData.isSuccess();
                if (isSuccess) {
                    GlobalInfo.setSceneStatus(isSuccess);
                    initSceneStatusView();
                    if (!GlobalInfo.isSceneAutoStart()) {
                        SceneUtils.updateSceneStatus();
                        go2SleepFragment();
                    }
                } else {
                    if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
                        if (callbackData.getStatus() == 13) {
                            DialogUtil.showConnectFailDialg(monitorDeviceType, this);
                        } else {
                            DialogUtil.showConnectFailDialg(sleepHelperDeviceType, this);
                        }
                    } else {
                        DialogUtil.showConnectFailDialg(monitorDeviceType, this);
                    }

                }
            }
        }
    }

    /**
     * Returns early once the activity is no longer alive, because callbacks and broadcasts also
     * call this. Otherwise the centre button shows sleeping or start-sleep from GlobalInfo's scene
     * status.
     */
    public void initSceneStatusView() {
        if (!ActivityUtil.isActivityAlive(this)) {
            return;
        }
        if (GlobalInfo.getSceneStatus()) {
            tvSleep.setText(R.string.sleeping);
            ivSleep.setImageResource(R.drawable.common_tab_btn_sleep_pre);
        } else {
            tvSleep.setText(R.string.start_sleep);
            ivSleep.setImageResource(R.drawable.common_tab_btn_sleep_nor);
        }
    }

    /**
     * Runs SleepUtil.reSaveDescURL on a background thread; the result is not used afterwards.
     */
    private void getNetServerDescURL() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SleepUtil.reSaveDescURL();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Receives device data and connection state from mSleepManager. It is registered in onResume
     * and removed in onPause, and this class also calls it directly to replay a CONNECTED state or
     * to inject type-6012 events.
     */
    private BaseCallback mBaseCallBack = new BaseCallback() {
        @SuppressWarnings("incomplete-switch")
        @Override
        public void onDataCallback(final CallbackData callbackData) {
            // Types 7, 65, 10001 and 10008 are not logged; every other type goes to both logs
            // before it is handled.
            switch (callbackData.getType()) {
                case 7:
                case 65:
                case 10001:
                case 10008:
                    break;
                default:
                    String log = TAG + " onDataCallback cd:" + callbackData;
                    LogUtil.logTemp(log);
                    LogUtil.log(log);
                    break;
            }
            // Handling is posted to the UI thread because it touches views, dialogs and fragments.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (callbackData.getType()) {
                        case 6000:
                            startSceneResult(callbackData);
                            break;
                        case 10002:
                            if (callbackData.isSuccess()) {
                                if (GlobalInfo.isMonitorDeviceWorking) {
                                    initSceneStatusView();
                                }
                            }
                            break;
                        // Type 1025 carries a Byte state. The button is refreshed only for state 0
                        // from the sleep helper, in a hasNox1 or hasNox2W setup whose monitor is
                        // not the phone.
                        case 1025:
                            if (callbackData.isSuccess()) {
                                byte state = (Byte) callbackData.getResult();
                                short deviceType = callbackData.getDeviceType();
                                if ((state == 0 && (deviceType == sleepHelperDeviceType) && (SceneUtils.hasNox1() || SceneUtils.hasNox2W()))) {
                                    if (monitorDeviceType != DeviceType.PHONE) {
                                        initSceneStatusView();
                                    }
                                }
                            }
                            break;
                        // Type 6012 schedules the collect-status query after 500 ms. The delay
                        // becomes 1000 ms when hasNox is true, because workModeGet is sent first.
                        case 6012:
                            int delay = 500;
                            if (SceneUtils.hasNox()) {
                                mSleepManager.workModeGet();
                                delay += 500;
                            }
                            String log = TAG + " handler scenecofig set has nox:" + SceneUtils.hasNox() + ",delay:" + delay
                                    + ",needConfigScene:" + HomeFragment.isNeedConfigScene();
                            LogUtil.logTemp(log);
                            LogUtil.log(log);
                            mHandler.sendEmptyMessageDelayed(MSG_GET_COLLECT_STATUS, delay);
                            break;
                        // Types 65 and 10008 carry a NoxWorkMode. When hasNox holds, a config
                        // album id above 0 makes the home fragment resync its selection and album
                        // state, and the button is refreshed in every such case.
                        case 65:
                        case 10008:
                            if (callbackData.isSuccess()) {
                                if (callbackData.getResult() != null && callbackData.getResult() instanceof NoxWorkMode) {
                                    NoxWorkMode workMode = (NoxWorkMode) callbackData.getResult();
                                    if (SceneUtils.hasNox()) {
                                        if (workMode.music.musicFromConfig != null) {
                                            if (workMode.music.musicFromConfig.id > 0) {
                                                if (mHomeFragment != null) {
                                                    mHomeFragment.getSelectScenePosition();
                                                    mHomeFragment.refreshAlbumStatus();
                                                }
                                            }
                                        }
                                        initSceneStatusView();
                                    }
                                }
                            }
                            break;
                    }
                }
            });
        }

        // Reacts only to CONNECTED and DISCONNECT; other states are logged and otherwise ignored.
        @Override
        public void onStateChange(final IDeviceManager deviceManager, String sender, final CONNECTION_STATE state) {
            String log = TAG + " onStateChange state:" + state + ",connect4start:" + mConnectedStartScene + ",deviceManager:"
                    + deviceManager.getClass().getSimpleName();
            LogUtil.log(log);
            LogUtil.logTemp(log);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        // Each CONNECTED is followed by exactly one type-6012 event, unless the
                        // config went to an INoxManager. configSleepScenesIfNeed returns false
                        // exactly when it neither dispatched one nor sent such a config.
                        if (!configSleepScenesIfNeed()) {
                            CallbackData callbackData = new CallbackData();
                            callbackData.setStatus(0);
                            callbackData.setType(6012);
                            mBaseCallBack.onDataCallback(callbackData);
                        }
                        // With hasNox1 and a monitor of type RESTON_Z1, RESTON_Z2, SLEEPDOT or
                        // SLEEPDOT2, the monitor's line status is queried; other monitor types
                        // skip this.
                        if (SceneUtils.hasNox1()) {
                            switch (monitorDeviceType) {
                                case DeviceType.RESTON_Z1:
                                case DeviceType.RESTON_Z2:
                                case DeviceType.SLEEPDOT:
                                case DeviceType.SLEEPDOT2:
                                    mSleepManager.queryDeviceLine(SceneUtils.getMonitorDeviceId(100), monitorDeviceType);
                                    break;
                            }
                        }
                        // Resumes a start that was waiting on this connection. The flag is cleared
                        // first so it retries only once, and startSceneIfNeed then rechecks
                        // everything from the top.
                        if (mConnectedStartScene) {
                            mConnectedStartScene = false;
                            hideLoading();
                            startSceneIfNeed();
                        }
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        // On disconnect, the button is refreshed for an INoxManager in a hasNox1
                        // or hasNox2W setup unless the monitor is the phone.
                        if (deviceManager instanceof INoxManager && (SceneUtils.hasNox1() || SceneUtils.hasNox2W())) {
                            if (monitorDeviceType != DeviceType.PHONE) {
                                initSceneStatusView();
                            }
                        }
                        // A start waiting on the connection is dropped, and a failure dialog shows
                        // the helper type when hasNox holds or the monitor type otherwise.
                        if (mConnectedStartScene) {
                            mConnectedStartScene = false;
                            hideLoading();
                            if (SceneUtils.hasNox()) {
                                DialogUtil.showConnectFailDialg(sleepHelperDeviceType, MainActivity.this);
                            } else {
                                DialogUtil.showConnectFailDialg(monitorDeviceType, MainActivity.this);
                            }
                        }
                    }
                }
            });
        }
    };
    /**
     * Runs the delayed collect-status query that the type-6012 handling schedules.
     */
    @SuppressWarnings("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_COLLECT_STATUS:
                    queryDeviceCollectStatusIfNeed();
                    break;
                case MSG_GET_SLEEP_AID_STATUS:
                    break;
            }
        }
    };
    /**
     * Registered in init for the five actions in its filter and removed in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressWarnings("incomplete-switch")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_HOME_FRAGMENT_ALBUM_LIST_CHANGED.equals(action)) {
                // The extra defaults to true, so a broadcast without it counts as a sleep-aid
                // device change and resets the started album id to -1.
                boolean sleepAidDeviceChanged = intent.getBooleanExtra("sleepAidDeviceChanged", true);
                if (sleepAidDeviceChanged) {
                    HomeFragment.startedAlbumId = -1;
                }
                clearSceneItem();
                if (mHomeFragment != null) {
                    mHomeFragment.refreshAlbumList(sleepAidDeviceChanged);
                }
                String log = TAG + " onReceive sleepAidDeviceChanged:" + sleepAidDeviceChanged + ",sceneStatus:"
                        + GlobalInfo.getSceneStatus() + ",playing:" + mSleepManager.musicIsPlaying(null);
                LogUtil.logTemp(log);
                LogUtil.log(log);
                // After a device change with no scene running, the current album music is dropped
                // when nothing is playing or when isSleepaceAlbum accepts its config id. With no
                // current music, the next startSceneIfNeed picks the music source afresh.
                if (sleepAidDeviceChanged && !GlobalInfo.getSceneStatus()) {
                    if (!mSleepManager.musicIsPlaying(null)
                            || (mSleepManager.getCurSleepAidAlbumMusic() != null && SceneUtils
                            .isSleepaceAlbum(mSleepManager.getCurSleepAidAlbumMusic().musicFromConfig.id))) {
                        mSleepManager.setCurSleepAidAlbumMusic(null);
                    }
                }
            } else if ("action_brocast_sevice_scene_stop".equals(action)) {
                initSceneStatusView();
            } else if (ACTION_SCENEITEM_CHANGED.equals(action)) {
                LogUtil.log(TAG + " clear sceneitem-----------");
                clearSceneItem();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                LogUtil.log(TAG + " timetick hasheartbreath:" + SceneUtils.hasHeartBreathDevice() + ",sleepHelperDeviceType:"
                        + sleepHelperDeviceType);
                // ACTION_TIME_TICK arrives once a minute. With a heart-breath device and the phone
                // as helper, the monitor's local auto-start clock is checked: flag 1 plus a
                // matching hour and minute start the scene as an auto start. For example,
                // startHour 22 and startMinute 30 fire on the 22:30 tick only.
                if (SceneUtils.hasHeartBreathDevice() && sleepHelperDeviceType == DeviceType.PHONE) {
                    AutoStartClock autoStart = AutoStartHelper.getLocalConfig(GlobalInfo.user.getDevice(monitorDeviceType));
                    LogUtil.log(TAG + " timetick autoStart:" + autoStart);
                    if (autoStart != null) {
                        if (autoStart.flag == 1) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            if ((autoStart.startHour == hour) && (autoStart.startMinute == minute)) {
                                GlobalInfo.setSceneAutoStart(true);
                                doStartSleep();
                            }
                        }
                    }
                } else {
                    // Otherwise the sleep-dot status is recomputed, and a true result marks the
                    // scene as auto started and updates the button.
                    boolean res = SceneUtils.initSleepDotSceneStatus();
                    if (res) {
                        GlobalInfo.setSceneAutoStart(true);
                        initSceneStatusView();
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                LogUtil.log(TAG + " receiver connectivity:" + NetUtils.isNetworkConnected(context) + ",networkInfo:" + networkInfo);
                // When the network returns in a hasNox1 or hasNox2W setup, the helper's manager
                // reconnects if it is disconnected or its line state is 0.
                if (NetUtils.isNetworkConnected(context)) {
                    if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
                        INoxManager noxManager = (INoxManager) DeviceManager.getManager(mContext,
                                SceneUtils.getDevice(SceneUtils.getSleepHelpDeviceType(100)));
                        if (!noxManager.isConnected() || GlobalInfo.getsSleepHelperDeviceLineState() == 0) {
                            LogUtil.log(TAG + " reconnect nox---------------");
                            noxManager.connectDevice();
                        }
                    }
                }
            }
        }
    };

    /**
     * Acts only on intents that carry extra_type. Type 0 maps extra_page to a screen: 2 opens the
     * message center, 3 the scene tab, 4 and 6 the device tab, and 5 the report tab; 1 and any
     * other page do nothing. Any other type passes the page to startWebviewActivity.
     */
    private void initPushIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getStringExtra("extra_type") == null) {
            return;
        }
        String page = intent.getStringExtra("extra_page");
        String type = intent.getStringExtra("extra_type");
        LogUtil.logE(TAG + "推送过来的，type:" + type + "----page:" + page);
        if ("0".equals(type)) {
            if ("1".equals(page)) {
                // page 1 has no target
            } else if ("2".equals(page)) {
                startActivity(MessageCenterActivity.class);
            } else if ("3".equals(page)) {
                changeTab(TAB_SCENE);
            } else if ("4".equals(page)) {
                changeTab(TAB_DEVICE);
            } else if ("5".equals(page)) {
                changeTab(TAB_REPORT);
            } else if ("6".equals(page)) {
                changeTab(TAB_DEVICE);
            }
        } else {
            startWebviewActivity(page, false);
        }
    }

    /**
     * The casts hold because mReportsFragment is only ever given a ReportFragment. When no reports
     * fragment exists yet, nothing happens.
     */
    public void setDayReport(int type, int starttime) {
        if (mReportsFragment != null) {
            ((ReportFragment) mReportsFragment).setStarttime(starttime);
            ((ReportFragment) mReportsFragment).setCurrentType(type);
        }
    }

    /**
     * Only checks the matching radio button; onCheckedChanged then stores the index and swaps the
     * fragment. Asking for the stored tab does nothing. A value outside 1 to 4 is stored without
     * checking any button, so repeating it is ignored too. For example, from tab 1, changeTab(3)
     * checks rbDevice and the devices fragment appears.
     */
    public void changeTab(int tabIdex) {
        if (this.tabIdex != tabIdex) {
            this.tabIdex = tabIdex;
            switch (tabIdex) {
                case TAB_SCENE:
                    rbScene.setChecked(true);
                    break;
                case TAB_REPORT:
                    rbReport.setChecked(true);
                    break;
                case TAB_DEVICE:
                    rbDevice.setChecked(true);
                    break;
                case TAB_MINE:
                    rbMine.setChecked(true);
                    break;
            }
        }

    }

    private void fillMineFragment() {
        if (null == mMineFragment) {
            mMineFragment = new MineFragment();
        }
        fillFragment(mMineFragment);
    }

    private void fillDiscoveryFragment() {
        if ("zh-cn" != "zh-cn") {
            mDiscoveryFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("extra_url", "http://www.company.example");
            bundle.putBoolean("extra_need_host", false);
            bundle.putBoolean("extra_describe_url", true);
            mDiscoveryFragment.setArguments(bundle);
        } else {
            mDiscoveryFragment = new DiscoveryFragment();
        }
        fillFragment(mDiscoveryFragment);
    }

    /**
     * Creates a new ReportFragment every time, so report state does not survive leaving the tab.
     * setDayReport must run after this to reach the visible instance.
     */
    private void fillReportsFragment() {
        mReportsFragment = new ReportFragment();
        fillFragment(mReportsFragment);
    }

    private void fillHomeFragmen() {
        if (null == mHomeFragment) {
            mHomeFragment = new HomeFragment();
        }
        fillFragment(mHomeFragment);
    }

    /**
     * 填充Fragmenty
     *
     * @param fragment
     */
    public void fillFragment(BaseFragment fragment) {
        // Replaces whatever is in main_fl_content. commitAllowingStateLoss lets this run even
        // after the activity state is saved, at the cost of losing the change if that state is
        // restored.
        FragmentManager manager = getFragmentManager();
        manager.beginTransaction().replace(R.id.main_fl_content, fragment).commitAllowingStateLoss();
    }

    private void fillDeviceFragment() {
        if (null == mDevicesFragment) {
            mDevicesFragment = new DevicesFragment();
        }
        fillFragment(mDevicesFragment);
    }

    /**
     * Handles only the centre sleep icon. Before a scene is running, the auto-start flag is
     * cleared so doStartSleep treats the tap as manual, which allows the first-use guide and the
     * loading indicator. While a scene runs, the flag is left as it is.
     */
    @Override
    public void onClick(View view) {
        if (view == ivSleep) {
            if (!GlobalInfo.getSceneStatus()) {
                GlobalInfo.setSceneAutoStart(false);
            }
            doStartSleep();
        }
    }

    /**
     * Reads the checked id from the group rather than the index argument and records the tab so
     * changeTab stays in step. It then swaps the fragment and repaints the bar background and the
     * sleep button.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int index) {
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.main_menu_dt_scene:
                tabIdex = TAB_SCENE;
                fillHomeFragmen();
                break;
            case R.id.main_menu_dt_reports:
                tabIdex = TAB_REPORT;
                fillReportsFragment();
                break;
            case R.id.main_menu_dt_device:
                tabIdex = TAB_DEVICE;
                fillDeviceFragment();
                break;
            case R.id.main_menu_dt_mine:
                tabIdex = TAB_MINE;
                fillMineFragment();
                break;
        }
        radioGroup.setBackgroundColor(getResources().getColor(R.color.COLOR_11));
        initSceneStatusView();
    }

    /**
     * Back is always consumed and routed to the double-press exit; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press sets the static flag and shows a hint, and a timer clears the flag after
     * 3000 ms. A second press inside that window closes every activity through
     * mApp.popAllActivity.
     */
    private void exitBy2Click() {

        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, getString(R.string.once_more_exit_app), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000); // 如果3秒钟内没有按下返回键，则启动定时器取消刚才执行的任务
        } else {
            mApp.popAllActivity();
            overridePendingTransition(R.anim.mydialog_anim_in, R.anim.mydialog_anim_out);
        }
    }

    /**
     * For each stored ad, the image is downloaded on the thread pool only when its URL differs
     * from the one saved after its last successful download. For example, ad 7 whose
     * ad_bitmap_url7 already equals its imageUrl is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        ArrayList<UserAdBean> userAdBeens = parseUserAd(this);
        for (UserAdBean userAdBean : userAdBeens) {
            if (userAdBean == null) {
                continue;
            }
            // parseUserAd sets status 0 on every ad it builds, so this check passes for each ad it
            // returns.
            if (userAdBean.status == 0) {
                String lastBitmapUrl = mSp.getString(KEY_AD_BITMAP_URL + userAdBean.id, "");
                if (lastBitmapUrl != null) {
                    if (!lastBitmapUrl.equals(userAdBean.imageUrl)) {
                        new DownloadUserAd(userAdBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }

    /**
     * Expects an object whose status is 0 (optInt also reads a missing status as 0) and whose
     * data.channelAds is an array of ad objects. An empty preference, or missing data or array,
     * yields an empty list. A JSONException is printed, and the ads read before it are still
     * returned. Every ad gets status 0, and missing fields take org.json's opt defaults.
     */
    public static ArrayList<UserAdBean> parseUserAd(BaseActivity context) {
        ArrayList<UserAdBean> userAdBeans = new ArrayList<UserAdBean>();
        String adInfo = context.mSp.getString(VALUE_USER_AD, "");
        if (!TextUtils.isEmpty(adInfo)) {
            try {
                JSONObject object = new JSONObject(adInfo);
                if (object.optInt("status") == 0) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        JSONArray channelAds = data.optJSONArray("channelAds");
                        if (channelAds != null) {
                            for (int i = 0; i < channelAds.length(); i++) {
                                JSONObject ad = (JSONObject) channelAds.get(i);
                                if (ad != null) {
                                    UserAdBean userAdBean = new UserAdBean();
                                    userAdBean.status = 0;
                                    userAdBean.channelId = ad.optString("channelId");
                                    userAdBean.content = ad.optString("content");
                                    userAdBean.contentStatus = ad.optInt("contentStatus");
                                    userAdBean.id = ad.optLong("id");
                                    userAdBean.imageHref = ad.optString("imageHref");
                                    userAdBean.imageUrl = ad.optString("imageUrl");
                                    userAdBean.sortNum = ad.optInt("sortNum");
                                    userAdBeans.add(userAdBean);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userAdBeans;
    }

    /**
     * Single entry point for every start, whether from a manual tap or the time tick.
     */
    public void doStartSleep() {
        if (!GlobalInfo.isSceneAutoStart()) {
            // For a manual start with the phone as monitor, the first tap only shows the phone
            // placement guide and records that it was shown. The scene starts on a later tap.
            boolean isFirstClick = mSp.getBoolean("is_first_time", true);
            if (isFirstClick) {
                if (monitorDeviceType == DeviceType.PHONE) {
                    mSp.edit().putBoolean("is_first_time", false).commit();
                    DialogUtil.showSucceDialog(mContext, R.drawable.scene_pic_phone_placephone, getString(R.string.phone_put_way),
                            getString(R.string.phone_put_way_tips));
                    return;
                }
            }
        }
        // These checks apply only while no scene is running, and each one returns without
        // starting. Without network, a NOX or NOX2W helper with a heart-breath device shows a
        // retry tip. In a hasNox1 or hasNox2W setup, a helper line state of 0 shows a connect
        // failure. A running scene skips the checks, and startSceneIfNeed reopens the sleep
        // screen.
        if (!GlobalInfo.getSceneStatus()) {
            if (!NetUtils.isNetworkConnected(this) && (sleepHelperDeviceType == DeviceType.NOX || sleepHelperDeviceType == DeviceType.NOX2W)) {
                if (SceneUtils.hasHeartBreathDevice()) {
                    DialogUtil.showTips(this, R.string.net_failed_try_layter);
                    return;
                }
            }
            if ((SceneUtils.hasNox1() || SceneUtils.hasNox2W())) {
                if (GlobalInfo.getsSleepHelperDeviceLineState() == 0) {
                    if (SceneUtils.hasHeartBreathDevice()) {
                        DialogUtil.showConnectFailDialg(2, this);
                        return;
                    }
                }
            }
        }
        startSceneIfNeed();
    }

    /**
     * With a scene already running, autoplay is turned off on the item and the current music, and
     * the sleep screen opens. Otherwise a forced update blocks the start. The update check uses
     * the helper type, or the monitor type when the helper type is -1 or 20000.
     */
    private void startSceneIfNeed() {
        if (GlobalInfo.getSceneStatus()) {
            if (sceneItem != null) {
                sceneItem.needPlay = false;
            }
            if (mSleepManager.getCurSleepAidAlbumMusic() != null) {
                mSleepManager.getCurSleepAidAlbumMusic().musicOpenFlag = 0;
            }
            go2SleepFragment();
        } else {
            short dType = sleepHelperDeviceType;
            if (dType == -1 || dType == 20000) {
                dType = monitorDeviceType;
            }
            boolean needForceUpdate = CheckUpdateUtil.checkUpdate(this, dType);
            if (!needForceUpdate) {
                LogUtil.log(TAG + " startSceneIfNeed sceneItem:" + sceneItem + ",curMusic:" + mSleepManager.getCurSleepAidAlbumMusic());
                // A chosen scene item wins and is set not to autoplay. With no item and no current
                // music (or only an alarm), a type-2 device in scene 100 forces the default item.
                // Otherwise a timestamp must be strictly greatest to pick course or ximalaya
                // music; all three default to 1. For example, course 500, scene 300 and ximalaya
                // 400 pick course, while course 500 and ximalaya 500 tie and the default item is
                // used.
                if (sceneItem != null) {
                    sceneItem.needPlay = false;
                } else if (mSleepManager.getCurSleepAidAlbumMusic() == null
                        || mSleepManager.getCurSleepAidAlbumMusic().musicType == Music.MusicType.ALARM) {
                    long courseMusicTimeStamp = mSp.getLong("course_music_time", 1);
                    long sceneMusicTimeStamp = mSp.getLong("scene_music_time", 1);
                    long xiMaLaYaTimeStamp = mSp.getLong("ximalay_music_time_stamp", 1);
                    LogUtil.e(TAG, "courseMusicTime:" + courseMusicTimeStamp + "==============sceneMusicTime:" + sceneMusicTimeStamp
                            + "======xiMaLaYaTime：" + xiMaLaYaTimeStamp);
                    if (SceneUtils.hasDevice(100,(short) 2)){
                        sceneItem = SceneUtils.getDefaultSceneItem();
                    }else {
                        if (courseMusicTimeStamp > sceneMusicTimeStamp && courseMusicTimeStamp > xiMaLaYaTimeStamp) {
                            isCourseMusic = true;
                        } else if (xiMaLaYaTimeStamp > courseMusicTimeStamp && xiMaLaYaTimeStamp > sceneMusicTimeStamp) {
                            isXiMaLayMusic = true;
                        } else {
                            sceneItem = SceneUtils.getDefaultSceneItem();
                        }
                    }
            }



                // With a NOX helper, music playing on the phone or a current ximalaya track makes
                // the app ask the user first. Yes stops the phone music and starts the default
                // item on the device, autoplaying only if mSleepManager reported music playing
                // when the dialog was built. No starts nothing.
                if (sleepHelperDeviceType == DeviceType.NOX) {
                    if ((AppManager.getInstance(this).musicIsPlaying(null) || (mSleepManager.getCurSleepAidAlbumMusic() != null && mSleepManager
                            .getCurSleepAidAlbumMusic().isXMLYMusic()))) {
                        LogUtil.e(TAG, "====mSleepManager.musicIsPlaying(null)===:" + mSleepManager.musicIsPlaying(null));
                        final boolean musicIsPlay = mSleepManager.musicIsPlaying(null);
                        DialogBean dialogBean = new DialogBean();
                        dialogBean.setBtnLeftName(getString(R.string.no));
                        dialogBean.setBtnRightName(getString(R.string.yes));
                        dialogBean.setTitle(getString(R.string.title_sleepaid_nox_music));
                        dialogBean.setContent(getString(R.string.Nox1_no_xmla_detail1));
                        UnifiedButtonListender listener = new UnifiedButtonListender() {

                            @Override
                            public void rightButton(CommonDialog dialog) {
                                AppManager.getInstance(mContext).musicStop(null);
                                sceneItem = SceneUtils.getDefaultSceneItem();
                                if (sceneItem != null) {
                                    if (musicIsPlay) {
                                        sceneItem.needPlay = true;
                                    } else {
                                        sceneItem.needPlay = false;
                                    }
                                    LogUtil.e(TAG, "====nox1 sceneItem.needPlay===:" + sceneItem.needPlay);
                                    sceneItem.playWay = Music.PlayWay.DEVICE;
                                }
                                startSleepScene();
                            }

                            @Override
                            public void leftButton(CommonDialog dialog) {

                            }
                        };
                        DialogUtil.showUnifiedDialog(this, dialogBean, listener, true);
                    } else {
                        startSleepScene();
                    }
                } else {
                    startSleepScene();
                }
            }
        }
    }

    /**
     * Builds the scene config from saved settings and the current music, then starts scene 100
     * right away or connects first.
     */
    private void startSleepScene() {
        Music music = mSleepManager.getCurSleepAidAlbumMusic();
        if (music != null) {
            soundLight = music.getSoundLightFlag();
        }
        GlobalInfo.isCloseMusicFromGesture = false;
        SleepSceneConfig config = SceneUtils.getSleepSceneConfig();
        // For an INoxManager in a hasNox2W setup, a work mode marked as a sound-light album or a
        // music sound-light flag of 1 sets the light flag to -1. In every other case the user's
        // saved light flag (default 1) is copied in when the config has light settings.
        if (mSleepManager.getSleepAidManager() instanceof INoxManager) {
            if (((GlobalInfo.noxWorkMode != null && GlobalInfo.noxWorkMode.isShengguangAlbum == 1) || soundLight == 1)
                    && SceneUtils.hasNox2W()) {
                config.light.lightFlag = -1;
            } else {
                int lightFlag = SPUtils.getWithUserId("key_light_flag", 1);
                LogUtil.log(TAG + " startSleepScene lightFlag:" + lightFlag);
                if (config.light != null) {
                    config.light.lightFlag = (byte) lightFlag;
                }
            }
        }
        // The current music goes into the config with its open flag cleared, and music played on
        // the device is marked as not loading.
        if (music != null) {
            music.musicOpenFlag = 0;
            LogUtil.e(TAG, "MainActivity==========music.isCourseXimalaYaMusic = false============");
            if (music.playWay == Music.PlayWay.DEVICE) {
                music.isLoading = false;
            }
            config.music = music;
        }
        LogUtil.log(TAG + " startscene connS:" + mSleepManager.getConnectionState() + ",sleepHelperDeviceType:"
                + sleepHelperDeviceType + ",sleepHelperDeviceLineState:" + GlobalInfo.getsSleepHelperDeviceLineState());
        CONNECTION_STATE connectionState = mSleepManager.getConnectionState();
        // When connected, the scene starts now, with a loading indicator only for manual starts.
        if (connectionState == CONNECTION_STATE.CONNECTED) {
            if (!GlobalInfo.isSceneAutoStart()) {
                showLoading();
            }
            mSleepManager.sceneStart(100, false, config);
        } else {
            // Phone-based setups start without waiting, and with hasNox the device connect follows
            // the start. hasNox1 or hasNox2W setups, and others with Bluetooth on, set
            // mConnectedStartScene and connect, so onStateChange re-enters startSceneIfNeed on
            // CONNECTED. With Bluetooth off, the system enable request opens under request code
            // 2457 and nothing starts.
            if ((monitorDeviceType == DeviceType.PHONE && SceneUtils.hasNox()) || (!SceneUtils.hasHeartBreathDevice() && sleepHelperDeviceType == DeviceType.PHONE)) {
                if (!GlobalInfo.isSceneAutoStart()) {
                    showLoading();
                }
                mSleepManager.sceneStart(100, false, config);
                if (SceneUtils.hasNox()) {
                    mSleepManager.connectDevice();
                }
            } else if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
                mConnectedStartScene = true;
                if (!GlobalInfo.isSceneAutoStart()) {
                    showLoading();
                }
                mSleepManager.connectDevice();
            } else {
                if (BluetoothUtil.isBluetoothEnabled()) {
                    mConnectedStartScene = true;
                    if (!GlobalInfo.isSceneAutoStart()) {
                        showLoading();
                    }
                    mSleepManager.connectDevice();
                } else {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, 2457);
                }
            }
        }
    }


    /**
     * Decides what SleepActivity will play and opens it with request code 1029 and CLEAR_TOP. The
     * language is saved on every call; a first call finds no stored value and counts as unchanged.
     * The started album id is read from default_album_id_ plus the helper type, for example
     * default_album_id_3 for type 3. The local type shadows the field and is read fresh.
     */
    public void go2SleepFragment() {
        String language = LanguageUtil.getLanguage(mContext);
        String preLanguage = mSp.getString("sleep_scene_language_key", language);
        mSp.edit().putString("sleep_scene_language_key", language).commit();
        short sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        String key = "default_album_id_" + sleepHelperDeviceType;
        HomeFragment.startedAlbumId = SPUtils.getWithUserId(key, 0L);
        Music cacheMusic = mSleepManager.getCurSleepAidAlbumMusic();
        String log = TAG + " go2SleepFragment key:" + key + ",startedAlbumId:" + HomeFragment.startedAlbumId + ",sceneItem:"
                + sceneItem + ",cacheMusic:" + cacheMusic+",isCourseMusic:"+isCourseMusic+",isXiMaLayMusic:"+isXiMaLayMusic;
        LogUtil.logTemp(log);
        LogUtil.log(log);
        //課程催眠音乐
        if (isCourseMusic) {
            isCourseMusic = false;
            CourseUtils.setSharedPreferenceCourseMusic(cacheMusic, mSleepManager, mSp);
            Intent intent = new Intent(this, SleepActivity.class);
            intent.putExtra("extra_from", TAG);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1029);
            //喜马拉雅音乐
        } else if (isXiMaLayMusic) {
            isXiMaLayMusic = false;
            MusicUtils.setPreferenceXiMaLaYaMusic(cacheMusic, mSleepManager, mSp);
            Intent intent = new Intent(this, SleepActivity.class);
            intent.putExtra("extra_from", TAG);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1029);
        } else {
            boolean hasException = false;
            // A language change replaces the chosen item and current music with the default item
            // and new music. hasException stops the launch when no default item exists.
            if (!language.equals(preLanguage)) {
                LogUtil.e(TAG, "======当前应用language===：" + language + "=========之前的语言=====:" + preLanguage);
                sceneItem = SceneUtils.getDefaultSceneItem();
                if (sceneItem != null) {
                    Music music = initMusicParams(null, sceneItem);
                    mSleepManager.setCurSleepAidAlbumMusic(music);
                } else {
                    hasException = true;
                }
            } else {
                // A scene item whose album differs from the saved default becomes the new default,
                // saved per user and sent through UpdateDefaultAlbumTask. Next, with item and
                // music both present, the music is updated in place; with both absent, the default
                // item is loaded; with only music absent, new music is built from the item. An
                // absent item with music present is handled below.
                if (sceneItem != null && HomeFragment.startedAlbumId != sceneItem.albumId) {
                    HomeFragment.startedAlbumId = sceneItem.albumId;
                    SPUtils.saveWithUserId(key, HomeFragment.startedAlbumId);
                    new UpdateDefaultAlbumTask(HomeFragment.startedAlbumId).execute();
                }
                if (sceneItem != null && cacheMusic != null) {
                    initMusicParams(cacheMusic, sceneItem);
                } else if (sceneItem == null && cacheMusic == null) {
                    sceneItem = SceneUtils.getDefaultSceneItem();
                    LogUtil.log(TAG + " go2SleepFragment cacheMusic null default sceneItem:" + sceneItem);
                    if (sceneItem != null) {
                        Music music = initMusicParams(null, sceneItem);
                        mSleepManager.setCurSleepAidAlbumMusic(music);
                    } else {
                        hasException = true;
                    }
                } else if (cacheMusic == null) {
                    Music music = initMusicParams(null, sceneItem);
                    mSleepManager.setCurSleepAidAlbumMusic(music);
                }
            }
            // Falls back to the default item and reuses the current music when there is one. If
            // this point is reached with music but no item, and no default exists, the screen
            // still opens without a channelId.
            if (sceneItem == null) {
                sceneItem = SceneUtils.getDefaultSceneItem();
                if (sceneItem != null) {
                    Music music = initMusicParams(cacheMusic, sceneItem);
                    mSleepManager.setCurSleepAidAlbumMusic(music);
                }
            }
            if (!hasException) {
                Intent intent = new Intent(this, SleepActivity.class);
                if (sceneItem != null) {
                    intent.putExtra("channelId", sceneItem.channelId);
                }
                intent.putExtra("extra_from", TAG);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1029);
            }
        }
    }

    private void clearSceneItem() {
        sceneItem = null;
    }

    /**
     * Fills music from a scene item and returns it, creating a new one at the saved volume
     * (default 6) when music is null. Every item sets the sleep-music flags, sets the sound-light
     * flag to -1, and sets autoplay from needPlay as 1 or 0.
     */
    private Music initMusicParams(Music music, SceneItem sceneItem) {
        if (music == null) {
            music = new Music();
            music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        }
        if (sceneItem != null) {
            music.isCourseXimalaYaMusic = false;
            music.setSoundLightFlag((byte) -1);
            music.isSleepaceMusic = true;
            LogUtil.e(TAG,"=======sceneItem.needPlay======:"+sceneItem.needPlay);
            music.musicOpenFlag = (byte) (sceneItem.needPlay ? 1 : 0);
            music.albumName = sceneItem.albumName;
            music.albumImgUrl = sceneItem.playerPageBgUrl;
            music.trackImgUrl = sceneItem.indexPageImgUrl;
            LogUtil.e(TAG, "sceneItem.channelId:" + sceneItem.channelId);
            music.musicFrom = Music.MusicFrom.getFromByChannelId(sceneItem.channelId);
            music.description = sceneItem.description;
            music.playWay = sceneItem.playWay;
            // Only a missing config or a different album resets the track lists and the config;
            // the same album keeps them. Ximalaya album sources played on the phone with a saved
            // duration above 0 get a new album config from the saved track id and position, in
            // sequence mode. Everything else asks getMusicFromConfig for the album id.
            if (music.musicFromConfig == null || (music.musicFromConfig.id != sceneItem.albumId)) {
                music.sleepMusicList.clear();
                music.xmlyTracks.clear();
                int duration = mSp.getInt("sleep_music_duration", 0);
                if ((music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM || music.musicFrom == Music.MusicFrom.XMLY_ALBUM)
                        && music.playWay == Music.PlayWay.PHONE && duration > 0) {
                    Music.MusicFromConfigAlbum mAlbumConfig = new Music.MusicFromConfigAlbum();
                    mAlbumConfig.id = (int) sceneItem.albumId;
                    mAlbumConfig.setCurMusicId(mSp.getInt("ximalaya_music_id", -1));
                    mAlbumConfig.curPosition = (short) mSp.getInt("ximalaya_music_position", 0);
                    mAlbumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
                    music.musicFromConfig = mAlbumConfig;
                } else {
                    music.musicFromConfig = music.getMusicFromConfig((int) sceneItem.albumId);
                }
                LogUtil.e(TAG, "====music.musicFromConfig===:" + music.musicFromConfig);
            }
        }
        return music;
    }

    /**
     * Downloads one ad image into Constants.AD_BITMAP_DIR as ad.jpg followed by the ad id, for
     * example ad.jpg7. The URL is recorded only on success, so a failed download is retried on the
     * next onCreate.
     */
    private class DownloadUserAd extends AsyncTask<Void, Void, Boolean> {

        private UserAdBean userAdBean;

        public DownloadUserAd(UserAdBean userAdBean) {
            this.userAdBean = userAdBean;
        }

        private boolean result = false;

        /**
         * Success means the progress listener saw 100. An exception, or a download that never
         * reports 100, yields false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            result = false;
            try {
                NetUtils.downloadFile(userAdBean.imageUrl, "ad.jpg" + userAdBean.id, Constants.AD_BITMAP_DIR,
                        new IProgressListener() {
                            @Override
                            public void onProgressChanged(int progress) {
                                if (progress == 100) {
                                    result = true;
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Saves the downloaded URL under ad_bitmap_url plus the id, which onCreate compares
         * against, and marks boolean_ad plus the id as true.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                mSp.edit().putString(KEY_AD_BITMAP_URL + userAdBean.id, userAdBean.imageUrl).commit();
                mSp.edit().putBoolean(KEY_HAS_AD + userAdBean.id, true).commit();
            }
        }
    }
}
