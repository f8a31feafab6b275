/*
 * Holds app-wide state for the process: onCreate sets up preferences, crash handling, the database
 * helper, image loading, share settings and the audio player, then checks the time zone when login
 * details are saved. A static stack of activities, fed by pushActivity and trimmed by the pop and
 * finish helpers, lets any screen find, finish or return to others. A screen-state receiver
 * schedules mKillSelfRunnable three minutes after screen off and cancels it on screen on. When it
 * fires, shouldKillAPP weighs player, scene, device and alarm state to decide whether to finish
 * every activity and exit. A locale change exits at once.
 */
package com.renledex.xiangshui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.db.SleepDBHelper;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TestModelUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 此处用于保存一些比较核心不宜经常变更的的信息（本次安装的session）
 */
public class SleepaceApplication extends MultiDexApplication {

    /**
     * Zero means no member id was set, so getCurrentUserMemberID falls back to the logged-in
     * user's id.
     */
    private int userId;
    //关闭应用程序机制时间
    public static final int BACKGOUND_TIME_OUT = 3 * 60 * 1000;
    /**
     * AM and PM are fixed codes, returned together by getAPM as {10000, 10001}.
     */
    public static final int AM = 10000;
    public static final int PM = 10001;
    /**
     * Null until onCreate, which replaces it with a new empty list each time it runs.
     */
    public static ArrayList<Long> reportStartTime;
    public static String ACTION_SLEEP_AID_STOP = "sleep_aid_stop";
    private static final String TAG = "SleepaceApplication";
    public static WindowManager windowManager;
    private static SleepaceApplication instance;
    /**
     * Static and shared by all callers; the last element is the most recently pushed screen, which
     * currentActivity treats as the top.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();
    /**
     * Built in onCreate by joining the dot-separated parts of the package name, for example a.b.c
     * gives abc.
     */
    public StringBuilder DBName;
    private SleepDBHelper helper;
    private CrashHandler crashHandler;
    private int sex = -1;// -1表示未单独设置，从用户信息获取
    public SharedPreferences mSp;
    /**
     * Screen density, zero until onCreate reads it from the display metrics.
     */
    public static float scale = 0;

    public static SleepaceApplication getInstance() {

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for the code called later in this method.
        instance = this;
        mSp = getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE);
        GlobalInfo.appVerInfo.curVerCode = SleepUtil.getVerCode(this);
        GlobalInfo.appVerInfo.curVerName = SleepUtil.getVerName(this);
        crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // 使用包名作为数据库名称
        String[] dbeNames = getPackageName().split("\\.");
        DBName = new StringBuilder();
        for (int i = 0; i < dbeNames.length; i++) {
            DBName.append(dbeNames[i]);
        }
        helper = new SleepDBHelper(this);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        LogUtil.logE(TAG + "   初始化");
        // The receiver stays registered for the life of the process; it drives the screen-off exit
        // timer and the locale-change exit.
        registerReceiver(mReceiver, screenFilter);
        initImageLoader(instance);
        initUmengShare();
        initXimalaya();
        scale = this.getResources().getDisplayMetrics().density;
        //本地保存了登录信息时，检查时区是否变化
        boolean isThirdPartLogin = mSp.getInt("THIRD_PART_LOGIN_KEY", 0) == 3;
        mSp.getBoolean("autoLogin", true);
        String email = mSp.getString("account", "");
        String passwd = mSp.getString("password", "");

        // The time zone is checked only when an account and password are both saved, or for a
        // third-party login with uid, openId and nickname all present.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(passwd)) {
            checkTimezone();
        } else if (isThirdPartLogin) {
            String third_login_UID = mSp.getString("third_login_uid", "");
            String third_login_openId = mSp.getString("third_login_openId", "");
            String third_login_nickname = mSp.getString("third_login_nickname", "");
            if (!TextUtils.isEmpty(third_login_UID) && !TextUtils.isEmpty(third_login_openId) && !TextUtils.isEmpty(third_login_nickname)) {
                checkTimezone();
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above this installs a VM policy built with no detections enabled,
            // replacing any earlier one.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        reportStartTime = new ArrayList<>();
    }

    /**
     * Compares the current zone with the last one saved (default 0) and, when they differ, saves
     * the new value and sends an update request. For example, saved 8.0 and current 9.0 stores 9.0
     * and sends the GET; a current zone of 0 with nothing saved matches the default, so nothing is
     * sent.
     */
    private void checkTimezone() {
        String keyTimezone = "key_timezone";
        float curTimeZone = TimeUtill.getTimeZone();
        float lastTimezone = mSp.getFloat(keyTimezone, 0);
        if (curTimeZone != lastTimezone) {
            // commit() writes synchronously, so the new zone is stored before the request goes
            // out.
            mSp.edit().putFloat(keyTimezone, curTimeZone).commit();
            NetUtils.executGet(this, 0, WebUrlConfig.URL_UPDATE_TIMEZONE, null);
        }
    }

    /**
     * 初始化喜马拉雅
     */
    private void initXimalaya() {
        XmPlayerManager.getInstance(this).init();
        CommonRequest.getInstanse().init(this, "");
        XmPlayerConfig config = XmPlayerConfig.getInstance(this);
        // Turns off resuming playback from the last position.
        config.setBreakpointResume(false);
    }

    //------------------------------Umeng Share Start--------------------------------------//
    private void initUmengShare() {
        //微信APP_ID，微信官方申请
        PlatformConfig.setWeixin("", "");
        //新浪微博,新浪官方申请
        PlatformConfig.setSinaWeibo("", "");
        //QQ空间,QQ官方申请
        PlatformConfig.setQQZone("", "");
        // Turns off the library's share dialog switch.
        Config.dialogSwitch = false;
    }
    //------------------------------Umeng Share End----------------------------------------//

    public void setCrashHandlerEnable(boolean flag) {
        crashHandler.setEnable(flag);
    }

    /**
     * Removes and returns the top activity without finishing it; returns null on an empty stack.
     */
    public Activity popActivity() {
        Activity acitvity = null;
        if (!activityStack.isEmpty()) {
            acitvity = activityStack.pop();
        }
        return acitvity;
    }

    /**
     * Runs BACKGOUND_TIME_OUT (3 * 60 * 1000 = 180000 ms) after the screen goes off. It exits only
     * if the screen is still locked and shouldKillAPP agrees; otherwise it just logs and returns.
     */
    private Runnable mKillSelfRunnable = new Runnable() {
        public void run() {
            String packeName = getPackageName();
            String processName = SleepUtil.getProcessName(SleepaceApplication.this, android.os.Process.myPid());
            boolean shouldKillAPP = false;
            if (shouldKillAPP(SleepaceApplication.this) && isLockScreen) {
                shouldKillAPP = true;
            }
            LogUtil.logTemp(TAG + "  " + "进入后台三分钟后,清理数据：" + shouldKillAPP + "   isLockScreen:" + isLockScreen + "," +
                    "packeName:" + packeName + ",processName:" + processName);
            if (shouldKillAPP) {
                //Kill application
                SleepaceApplication.getInstance().popAllActivity();
                System.exit(0);
            }
        }
    };
    //定时Runnable
    public Handler mHandler = new Handler();

    /**
     * 判断是否应该退出应用程序
     *
     * @param context
     * @return
     */
    public static boolean shouldKillAPP(Context context) {
        // Starts at true, so the app may exit unless one of the checks below keeps it alive.
        boolean shouldKillAPP = true;
        int alarmDevice;
        int monitorDevice;
        int sleepHelpDevice;
        boolean sceneStatus = GlobalInfo.getSceneStatus();
        XmPlayerManager instance;
        try {
            // A failure here only leaves instance null; the playing check then counts as not
            // playing.
            instance = XmPlayerManager.getInstance(context);
            LogUtil.logTemp(TAG + "  " + "shouldKillAPP 获取XmPlayerManager 实例成功");
        } catch (Exception e) {
            instance = null;
            e.printStackTrace();
            LogUtil.logTemp(TAG + "  " + "shouldKillAPP 获取XmPlayerManager 实例出错：" + e.getMessage());

        }

        LogUtil.logTemp(TAG + "  " + "场景是否开启：" + sceneStatus + " " + "喜马拉雅音乐是否在播：" +
                ((instance != null && instance.isPlaying())) + "" +
                "" + SceneUtils.getMonitorDeviceType(100) + "" +
                "" + SceneUtils.getSleepHelpDeviceType(100) + "" +
                "" + SceneUtils.getAlarmDeviceType(100));

        if (instance != null && instance.isPlaying()) {
            //播放音乐时永远不退出
            shouldKillAPP = false;
        } else {
            if (!sceneStatus) {
                // With no scene running, nothing below is checked and the app may exit.
                shouldKillAPP = true;
            } else {
                if (sceneStatus) {
                    monitorDevice = SceneUtils.getMonitorDeviceType(100);
                    alarmDevice = SceneUtils.getAlarmDeviceType(100);
                    sleepHelpDevice = SceneUtils.getSleepHelpDeviceType(100);
                    // A device type of -1 for monitoring or alarm, a sleep-help type of -1 while
                    // sleep aid is running, or a device upgrade in progress each keep the app
                    // alive.
                    if (monitorDevice == -1 || alarmDevice == -1 || (sleepHelpDevice == -1 &&
                            AppManager.getInstance(context).isSleepAidIsRunning()) || GlobalInfo.BLE_DEVICE_UPGRADING) {
                        shouldKillAPP = false;
                    } else {
                        LogUtil.logTemp(TAG + "  " + "shouldKillAPP 场景是否有Nox：" + SceneUtils.hasNox());
                        if (SceneUtils.hasNox()) {
                            // Only the first alarm in the list is checked.
                            ArrayList<SceneAlarmClock> list = SceneUtils.getShowAlarm(100,
                                    SceneUtils.getSleepHelpDeviceType(100));
                            LogUtil.logTemp(TAG + "  " + "shouldKillAPP 当前Nox闹钟信息：" + list);
                            if (list != null && list.size() > 0) {
                                SceneAlarmClock sceneAlarmClock = list.get(0);

                                if (sceneAlarmClock.getSmartFlag() == 1) {
                                    int currentTimeMinute = sceneAlarmClock.getSmartOffset();
                                    Calendar nowCalendar = Calendar.getInstance();
                                    // The smart window opens getSmartOffset minutes before the
                                    // alarm; for an alarm at 7:00 with an offset of 30, the minute
                                    // passed is -30. The app stays alive only when now is strictly
                                    // after that calendar and strictly before the 7:00 one.
                                    Calendar smartAlarmCalendar = SceneUtils.getCalendar(sceneAlarmClock
                                            .startHour, sceneAlarmClock.startMinute -
                                            currentTimeMinute);
                                    Calendar alarmCalendar = SceneUtils.getCalendar(sceneAlarmClock
                                            .startHour, sceneAlarmClock.startMinute);
                                    if (alarmCalendar.after(nowCalendar) && smartAlarmCalendar.before
                                            (nowCalendar)) {
                                        //处于智能闹钟唤醒阶段，不能被杀
                                        shouldKillAPP = false;
                                        LogUtil.logTemp(TAG + "  " + "shouldKillAPP 智能闹钟唤醒阶段不Kill APP");

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return shouldKillAPP;
    }

    /**
     * Removes the first matching entry without finishing it; null is ignored.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            LogUtil.logE(activity.getClass().getSimpleName() + "");
            activityStack.remove(activity);
        }
    }

    /**
     * Returns the first instance of the class, searching from the oldest entry; the stack is left
     * unchanged and null comes back when there is no match.
     */
    public Activity popActivity(Class<? extends Activity> tClass) {
        if (tClass != null) {
            for (Activity tClass2 : activityStack) {
                if (tClass2.getClass().equals(tClass)) {
                    return tClass2;
                }
            }
        }
        return null;
    }

    public Activity currentActivity() {
        Activity activity = null;
        if (activityStack.size() > 0) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    public void pushActivity(Activity activity) {
        // The activity must be non-null, since its class name is read first.
        LogUtil.logE(activity.getClass().getSimpleName() + "");
        activityStack.add(activity);
    }

    /**
     * 以防同时跳入多个相同的activity
     */
    public void popOneActivity(Class<?> tClass) {
        // The index steps back after each finish so that, if the finished entry has left the
        // stack, the entry that moves into its place is not skipped.
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i) != null && activityStack.get(i).getClass().equals(tClass)) {
                activityStack.get(i).finish();
                i--;
            }
        }
    }

    /**
     * 退出到指定activity
     */
    public boolean backToActivity(Class<? extends BaseActivity> cls) {
        // If the target is not alive, the method falls back to MainActivity when that is alive;
        // when neither is, it returns false and nothing is finished.
        if (isExitOneActivity(cls)) {
            // Screens above the target are popped and finished; the target stays on the stack.
            while (!activityStack.isEmpty()) {
                Activity temp = activityStack.peek();
                if (temp.getClass().equals(cls)) {
                    return true;
                } else {
                    popActivity().finish();
                }
            }
        } else if (isExitOneActivity(MainActivity.class)) {
            return backToActivity(MainActivity.class);
        }
        return false;
    }

    /**
     * 判断指定activity是否存在且未结束
     */
    public boolean isExitOneActivity(Class<?> cls) {
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i) != null && activityStack.get(i).getClass().equals(cls)) {
                // Only the first instance of the class counts; a later live instance is ignored if
                // the first one is finishing.
                return !activityStack.get(i).isFinishing();
            }
        }
        return false;
    }

    public void popAllActivity() {
        // This loop never removes anything itself, so it ends only when the stack is empty; each
        // finished activity must be taken off the stack by other code.
        while (true) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            activity.finish();
        }
    }

    /**
     * Removes entries from the top down until it reaches the first instance of cls or the stack is
     * empty; the removed screens are not finished.
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        while (true) {
            Activity activity = currentActivity();
            if (activity != null) {
                activity.getClass().getSimpleName();
            }
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                break;
            }
            popActivity(activity);
        }
    }

    public void finishAllExceptOne(Class<?> cls) {
        // Each activity not of class cls is finished but left on the stack.
        for (Activity ac : activityStack) {
            if (!ac.getClass().equals(cls)) {
                if (ac != null) {
                    ac.finish();
                }
            }
        }

    }

    public void readSharedPreferences() {
        TestModelUtils testModelUtils = new TestModelUtils(null);
        testModelUtils.initIp();
    }

    /**
     * A sex set through setCurrentUserSex wins; -1 means use the stored user's gender.
     */
    public int getCurrentUserSex() {
        int currentUserSex = 0;
        if (sex != -1) {
            currentUserSex = sex;
        } else {
            currentUserSex = GlobalInfo.user.gender;
        }
        return currentUserSex;
    }

    public void setCurrentUserSex(int currentUserSex) {
        this.sex = currentUserSex;
    }

    public int getCurrentUserMemberID() {
        int currentUserID = 0;
        if (userId != 0) {
            currentUserID = userId;
        } else {
            currentUserID = GlobalInfo.user.getUserId();
        }
        return currentUserID;
    }

    /**
     * Passing 0 copies the logged-in user's id at this moment, so a later change of user is not
     * reflected unless that copied id is 0.
     */
    public void setCurrentUserMemberID(int currentUserMemberID) {
        if (currentUserMemberID == 0) {
            userId = GlobalInfo.user.getUserId();
        } else {
            this.userId = currentUserMemberID;
        }
    }


    /**
     * Package-private flag written by the screen receiver and read by mKillSelfRunnable; true
     * between screen off and the next screen on.
     */
    boolean isLockScreen;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                //休眠状态
                synchronized (TAG) {
                    LogUtil.logTemp(TAG + "  " + "加入三分钟后检查关机App机制 isLockScreen:" + isLockScreen + "," +
                            "this:" + this);
                    // Only the first screen-off after an unlock schedules the timer; removing
                    // callbacks first keeps at most one pending run.
                    if (!isLockScreen) {
                        isLockScreen = true;
                        mHandler.removeCallbacks(mKillSelfRunnable);
                        mHandler.postDelayed(mKillSelfRunnable, BACKGOUND_TIME_OUT);
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                //亮屏
                synchronized (TAG) {
                    LogUtil.logTemp(TAG + "  " + "移除三分钟后检查关机App机制 isLockScreen:" + isLockScreen + "," +
                            "this:" + this);
                    if (isLockScreen) {
                        isLockScreen = false;
                        mHandler.removeCallbacks(mKillSelfRunnable);
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                LogUtil.logTemp("");
                // A locale change finishes every activity and ends the process at once, with no
                // timer.
                SleepaceApplication.getInstance().popAllActivity();
                System.exit(0);
            }
        }
    };

    public SleepDBHelper getDBHelper() {
        return helper;
    }

    public void setWindowManager(WindowManager manager) {
        windowManager = manager;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * 保存用户wifi名
     */
    class NoxWifiThread extends Thread {
        String wifiName;
        short deviceType;
        String deviceId;

        NoxWifiThread(String wifiName, short deviceType, String deviceId) {
            this.wifiName = wifiName;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }

        public void run() {
            super.run();
            try {
                HashMap<String, Object> context = new HashMap<String, Object>();
                context.put("wifiName", wifiName);
                // The short type is sent as text, for example 3 becomes "3".
                context.put("deviceType", String.valueOf(deviceType));
                context.put("deviceId", deviceId);
                NetUtils.post(WebUrlConfig.URL_EDIT_DEVICE_WIFI_NAME, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadWifiName(String wifiName, short deviceType, String deviceId) {
        new NoxWifiThread(wifiName, deviceType, deviceId).start();
    }

    public static int[] getAPM() {
        int am = AM;
        int pm = PM;
        int[] apm = new int[2];
        apm[0] = am;
        apm[1] = pm;
        return apm;
    }

    public static void initImageLoader(Context context) {
        // Loader threads run at priority NORM_PRIORITY - 2 = 3; the disk cache holds 50 * 1024 *
        // 1024 = 52428800 bytes, and LIFO order loads the newest request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        LogUtil.logTemp(TAG + "  " + "内存低，App有可能被回收");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    ScheduledExecutorService mScheduledExecutorService;

    /**
     * The reference is cleared only when this call shuts the executor down; one that is already
     * shut down keeps its reference.
     */
    private void shutdownScheduled() {
        if (mScheduledExecutorService != null) {
            if (!mScheduledExecutorService.isShutdown()) {
                mScheduledExecutorService.shutdown();
                mScheduledExecutorService = null;
            }
        }
    }


    public static float getScale() {
        return scale;
    }

    /**
     * Returns {width, height} of the default display in pixels, fetching and caching the window
     * manager on first use.
     */
    public static int[] getWindowsWandH(Context context) {
        int[] data = new int[2];
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        data[0] = width;
        data[1] = height;
        return data;
    }

    public static GoogleApiClient mGoogleApiClient;

    /**
     * Returns the static client shared by every caller, or null when none has been set.
     */
    public GoogleApiClient getmGoogleApiClient() {
        if (mGoogleApiClient != null) {
            return mGoogleApiClient;
        }
        return null;
    }

    public void setmGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        SleepaceApplication.mGoogleApiClient = mGoogleApiClient;
    }
}
