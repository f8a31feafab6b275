package com.renledex.xiangshui.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background host of the phone as a device: MainActivity starts it so the app keeps running, and
 * AppManager binds it (action "AppManager") to use it as the context of the phone's sensors and
 * player. While ticking (between the "start_time_tick" and "stop_time_tick" broadcasts) it gives
 * AppManager a time tick every minute and starts the phone alarms that are due.
 */
public class DeviceService extends Service {
    private static final String TAG = DeviceService.class.getSimpleName();
    public static final String ACTION_START_TIME_TICK = "action_brocast_start_time_tick";
    public static final String ACTION_STOP_TIME_TICK = "action_brocast_stop_time_tick";
    public static final String ACTION_ALARM_STOP = "action_brocast_alarm_stop";
    private static final long TICK_PERIOD = 60 * 1000;

    private static boolean sConnectSleepDotEnable = true;

    private final LocalBinder mBinder = new LocalBinder();
    private AppManager mAppManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mTicking;
    private List<SceneAlarmClock> mAlarms = new ArrayList<SceneAlarmClock>();
    /** seqid of an alarm stopped by the user -> day of year it was stopped, so it does not snooze again that day */
    private final Map<Long, Integer> mStoppedAlarms = new HashMap<Long, Integer>();
    private SceneAlarmClock mRingingAlarm;

    public class LocalBinder extends Binder {
        public DeviceService getService() {
            return DeviceService.this;
        }
    }

    /**
     * Whether the sleep dot may take the BLE link; a Nox2 taking the link turns it off.
     */
    public static void setConnectSleepDotEnable(boolean enable) {
        sConnectSleepDotEnable = enable;
    }

    public static boolean isConnectSleepDotEnable() {
        return sConnectSleepDotEnable;
    }

    public void setmAppManager(AppManager appManager) {
        this.mAppManager = appManager;
    }

    public AppManager getmAppManager() {
        return mAppManager;
    }

    private final Runnable mTickTask = new Runnable() {
        @Override
        public void run() {
            onTick();
            if (mTicking) {
                mHandler.postDelayed(this, TICK_PERIOD);
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log(TAG + " onReceive action:" + action);
            if (ACTION_START_TIME_TICK.equals(action)) {
                startTick();
            } else if (ACTION_STOP_TIME_TICK.equals(action)) {
                stopTick();
            } else if (ACTION_ALARM_STOP.equals(action)) {
                onAlarmStopped();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                if (mTicking) {
                    // The system tick realigns the minute timer.
                    mHandler.removeCallbacks(mTickTask);
                    mTickTask.run();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_START_TIME_TICK);
        filter.addAction(ACTION_STOP_TIME_TICK);
        filter.addAction(ACTION_ALARM_STOP);
        filter.addAction(Intent.ACTION_TIME_TICK);
        if (Build.VERSION.SDK_INT >= 33) {
            // The broadcasts come from this app itself (and the system's time tick).
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopTick();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil.log(TAG + " receiver not registered");
        }
        super.onDestroy();
    }

    private void startTick() {
        mAlarms = AlarmUtils.alarmGetLocal();
        if (!mTicking) {
            mTicking = true;
            mHandler.postDelayed(mTickTask, TICK_PERIOD);
        }
        checkAlarms();
    }

    private void stopTick() {
        mTicking = false;
        mHandler.removeCallbacks(mTickTask);
    }

    private void onTick() {
        if (mAppManager != null) {
            mAppManager.timeTick();
        }
        checkAlarms();
    }

    /**
     * Starts the phone alarms that are open, enabled today and due now (or due again after the
     * snooze delay), when the phone is the scene's alarm device.
     */
    private void checkAlarms() {
        if (mAppManager == null || mAlarms == null || SceneUtils.getAlarmDeviceType(100) != -1) {
            return;
        }
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_YEAR);
        for (SceneAlarmClock alarm : mAlarms) {
            if (alarm.getIsOpen() != 1) {
                continue;
            }
            if (alarm.getWeekday() != 0 && !alarm.isCurWeekDayEnable(now.get(Calendar.DAY_OF_WEEK))) {
                continue;
            }
            Integer stoppedDay = mStoppedAlarms.get(alarm.getSeqid());
            if (stoppedDay != null && stoppedDay == today) {
                continue;
            }
            if (alarm.isAlarmCanRingNow()) {
                mRingingAlarm = alarm;
                mAppManager.alarmStart(alarm);
            }
        }
    }

    private void onAlarmStopped() {
        if (mRingingAlarm != null) {
            mStoppedAlarms.put(mRingingAlarm.getSeqid(), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            if (mAppManager != null) {
                mAppManager.alarmStop(mRingingAlarm);
            }
            mRingingAlarm = null;
        }
    }
}
