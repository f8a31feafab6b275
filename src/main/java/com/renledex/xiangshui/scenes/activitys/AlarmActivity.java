/*
 * Shows a full-screen alarm that rings over the lock screen, keeps the screen awake and plays the
 * clock's sound through a CentralManager until the user drags the close control to the right. init
 * sets the window flags and calls initUI, which reads the SceneAlarmClock from the intent and
 * starts the music. When the clock has a lazy value, a tap or six minutes of ringing starts a
 * snooze countdown that rings again at zero. One Handler drives the minute display, the countdown,
 * the auto-snooze and the close task. closeClock cancels the countdown and auto-snooze and stops
 * the music, and onDestroy calls it if the alarm is still open.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;

public class AlarmActivity extends BaseActivity {
    /**
     * Key for the serializable SceneAlarmClock; initUI finishes at once if it is absent.
     */
    public final static String EXTRA_ALARM = "extra_alarm";
    /**
     * Length of one ring before the auto-snooze, in milliseconds: 1000 * 60 * 6 = 360000, six
     * minutes.
     */
    private static final int MUSIC_CONTINUE_TIME = 1000 * 60 * 6;
    /**
     * Held from initUI until closeClock and set to null once released, so later code checks for
     * null before acquiring again.
     */
    private PowerManager.WakeLock wakeLock;
    private ActivityManager activityManger;
    private View parent;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvApm;
    private TextView tvTips;
    private View closeAlarmView;
    private SceneAlarmClock clock;
    private CentralManager centralManager;
    private Handler handler = new Handler();
    /**
     * Set once closeClock has run or there was no clock, so onDestroy does not stop the music a
     * second time.
     */
    private boolean clockOver = false;
    private Music music = new Music();

    @Override
    public void init(Bundle savedInstanceState) {
        SPUtils.saveFlagTimestap("CLOCK_RING_TIMESTEP");
        // These flags let the alarm appear over the lock screen, dismiss a non-secure keyguard,
        // and turn the screen on and keep it on while the alarm shows.
        int flags =
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(flags);
        setContentView(R.layout.activity_alarm);
        // Views must be looked up before initListener and initUI, which use closeAlarmView, parent
        // and the text views.
        findView();
        initListener();
        initUI();
        LogUtil.logTemp(TAG+"      闹钟初始化");
        sendBroadcast(new Intent("action_brocast_stop_time_tick"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The click listener is only registered when the clock has a lazy value, so a tap
            // snoozes only in that case.
            case R.id.parent:
                // 点击了，贪睡
                onSleepClick();
                break;
        }
    }

    public void findView() {
        parent = findViewById(R.id.parent);
        tvHour = (TextView) findViewById(R.id.tv_hour);
        tvMinute = (TextView) findViewById(R.id.tv_minute);
        tvApm = (TextView) findViewById(R.id.time_unit);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        closeAlarmView = findViewById(R.id.close_alarm);
    }

    /**
     * startX is the last touch x inside the close control; originalX and originalY are its resting
     * position, used to snap it back.
     */
    private int startX;
    private int originalX;
    private int originalY;

    public void initListener() {
        closeAlarmView.setOnTouchListener(onTouchListener);
    }

    public void initUI() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);
        // Not reference counted, so the extra acquire after each snooze needs no matching release,
        // and a single release frees it.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        activityManger = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        clock = (SceneAlarmClock) getIntent().getSerializableExtra(EXTRA_ALARM);
        String tip = TAG + " initUI clock:" + clock;
        LogUtil.logTemp(tip);
        LogUtil.log(tip);
        // Without a clock there is nothing to ring, so the lock is released, the alarm is marked
        // over so onDestroy skips closeClock, and the activity finishes.
        if (clock == null) {
            wakeLock.release();
            wakeLock = null;
            clockOver = true;
            finish();
        } else {
            if (clock.getLazy() > 0) {
                parent.setOnClickListener(this);
            }
            clockOver = false;
            setCurTime();
            // With snooze on the clock gets six rings: the first startMusic takes cycle to 5, and
            // each snooze end rings again and takes one more, allowing five snoozes.
            if (clock.getLazy() > 0) {
                clock.setCycle(6);
            } else {
                tvTips.setVisibility(View.GONE);
            }
            centralManager = SceneUtils.getCenteralManager(mContext, 100);
            centralManager.setSender(TAG);
            // Stops any running sleep aid before the alarm sound starts on the same manager.
            centralManager.sleepAidStop(false);
            music.musicType = Music.MusicType.ALARM;
            music.musicFrom = Music.MusicFrom.LOCAL;
            music.musicFromConfig = new Music.MusicFromConfigLocalOther((short) clock.getMusicSeqid());
            music.voloume = (byte) clock.getVolum();
            tip = TAG + " initUI music:" + music;
            LogUtil.logTemp(tip);
            LogUtil.log(tip);
            startMusic();
            if (SceneUtils.getAlarmDeviceType(100) == -1
                    && GlobalInfo.getSceneStatus()) {
                GlobalInfo.mNoStartAlarmShow = false;
            }
        }
    }

    private void startMusic() {
        LogUtil.logTemp(TAG+"   打开音乐");
        centralManager.musicStart(music);
        // Every ring uses up one cycle; onSleepClick only snoozes while cycle is above 0.
        clock.setCycle(clock.getCycle() - 1);
        // The countdown length is in seconds, e.g. lazy 5 gives 300. The auto-snooze is still
        // scheduled on the last ring at cycle 0, but onSleepClick then does nothing.
        if (clock.getLazy() > 0 && clock.getCycle() >= 0) {
            greedyTime = clock.getLazy() * 60;
            handler.postDelayed(mMusicStopRunnable, MUSIC_CONTINUE_TIME);
        }
    }

    private Runnable mUpdateCurTimeRunnable = new Runnable() {
        @Override
        public void run() {
            setCurTime();
        }
    };
    private boolean isGreedySleep = false;
    private Runnable mMusicStopRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the countdown to the full lazy length before snoozing, the same value
            // startMusic sets.
            greedyTime = clock.getLazy() * 60;
            AlarmActivity.this.onSleepClick();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; the clock read in initUI is not reloaded.
        setIntent(intent);
    }

    private void setCurTime() {
        Calendar calendar = Calendar.getInstance();
        int sysHour = calendar.get(Calendar.HOUR_OF_DAY);
        int sysMinute = calendar.get(Calendar.MINUTE);
        // In 24-hour mode the AM/PM label is hidden and the hour is formatted with DF_2; otherwise
        // the 12-hour value is shown beside the label.
        if (DateFormat.is24HourFormat(mContext)) {
            tvApm.setVisibility(View.GONE);
            tvHour.setText(StringUtil.DF_2.format(sysHour));
        } else {
            tvApm.setVisibility(View.VISIBLE);
            if (TimeUtill.isAM(sysHour, sysMinute)) {
                tvApm.setText(R.string.am);
            } else {
                tvApm.setText(R.string.pm);
            }
            tvHour.setText(String.valueOf(TimeUtill.getHour12(sysHour)));
        }
        tvMinute.setText(StringUtil.DF_2.format(sysMinute));
        // Aims the next refresh at the next minute: at 7:30:42.500 the seconds become 0 and a
        // minute is added, giving 7:31:00.500 and a delay of about 18 seconds. Milliseconds are
        // kept, so the refresh runs just after the minute turns, and it reposts itself each minute
        // until onDestroy removes it.
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, 1);
        long delay = calendar.getTimeInMillis() - System.currentTimeMillis();
        handler.postDelayed(mUpdateCurTimeRunnable, delay);
    }

    protected void onSleepClick() {
        LogUtil.showMsg(TAG + " sleep again-----------clock:" + clock);
        // isGreedySleep keeps a second tap or the auto-snooze from starting another countdown
        // while one runs. The pending auto-snooze is removed so it cannot fire during the snooze.
        if (clock.getCycle() > 0 && !isGreedySleep) {
            isGreedySleep = true;
            handler.removeCallbacks(mMusicStopRunnable);
            centralManager.musicStop(music);
            updateGreedyTime();
        }
    }

    /**
     * Remaining snooze time in seconds, counted down once a second by updateGreedyTime.
     */
    private int greedyTime;
    private Runnable closeClockTask = new Runnable() {
        @Override
        public void run() {
            closeClock("closeClockTask");
            Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab", 2);
            // After the alarm is shut down, opens the main screen on tab 2 and clears the
            // activities above it.
            startActivity4I(intent);
            finish();
        }
    };
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            updateGreedyTime();
        }
    };

    private void updateGreedyTime() {
        // Clocks without a lazy value never snooze.
        if (clock.getLazy() == 0) return;
        LogUtil.showMsg(TAG + " updateGreedyTime greedyTime:" + greedyTime + ",cycle:" + clock.getCycle());
        // Each call shows the time left and schedules itself one second later. For example, 300
        // shows "-5:00", then "-4:59", down to "-0:01", and the call after that, at 0, rings
        // again.
        if (greedyTime > 0) {
            int minute = greedyTime / 60;
            int second = greedyTime % 60;
            String time = getString(R.string.greedy_slee_time, "-" + minute + ":"
                            + StringUtil.DF_2.format(second));
            tvTips.setText(time);
            greedyTime--;
            handler.postDelayed(updateTimeTask, 1000);
        } else {
            // 贪睡结束，重新唤醒闹钟
            isGreedySleep = false;
            // Acquiring again turns the screen back on; the lock is null only after it was
            // released.
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            // Brings this alarm's task to the front in case the user left it during the snooze.
            activityManger.moveTaskToFront(getTaskId(), 0);
            // 重新开始播放音乐
            startMusic();
            // On the last ring cycle is 0 and no further snooze is possible, so the tap hint is
            // cleared.
            if (clock.getCycle() > 0) {
                tvTips.setText(R.string.click_sleep);
            } else {
                tvTips.setText(null);
            }
        }
    }

    private void closeClock(String from) {
        String tip = TAG + " closeClock---------------from:" + from;
        LogUtil.logTemp(tip);
        LogUtil.log(tip);
        // Both the countdown and the auto-snooze are removed so neither can restart the music once
        // it is stopped; the minute refresh is left to onDestroy.
        handler.removeCallbacks(updateTimeTask);
        sendBroadcast(new Intent("action_brocast_alarm_stop"));
        handler.removeCallbacks(mMusicStopRunnable);
        centralManager.musicStop(music);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        clockOver = true;
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) event.getX();
                    // An originalX of 0 means the resting position has not been recorded yet. It
                    // is taken only once, so later drags snap back to the same place.
                    if (originalX == 0) {
                        originalX = (int) closeAlarmView.getX();
                        originalY = (int) closeAlarmView.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // event.getX is relative to the control, so moveDis is the drag since the last
                    // move. Only rightward drags move the control, and startX is updated only
                    // then.
                    int offsetX = (int) event.getX();
                    int moveDis = offsetX - startX;
                    if (moveDis > 0) {
                        int left = (int) (closeAlarmView.getX() + moveDis);
                        closeAlarmView
                                .layout(left, originalY, left + closeAlarmView.getWidth(), originalY
                                        + closeAlarmView.getHeight());
                        startX = offsetX;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Closing needs the control dragged more than 100 pixels right of its rest
                    // position. The task is removed before posting so it is queued only once, and
                    // the control then snaps back in every case.
                    if (closeAlarmView.getX() - originalX > 100) {
                        handler.removeCallbacks(closeClockTask);
                        handler.post(closeClockTask);
                    }
                    closeAlarmView.layout(originalX, originalY, originalX + closeAlarmView.getWidth(),
                            originalY + closeAlarmView.getHeight());
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the whole drag sequence coming to this listener.
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(mUpdateCurTimeRunnable);
        String tip = TAG + " onDestroy----------------clockOver:" + clockOver;
        LogUtil.logTemp(tip);
        LogUtil.log(tip);
        // Leaving the screen any way other than the close gesture still stops the music and
        // releases the wake lock.
        if (!clockOver) {
            closeClock("onDestroy");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are swallowed so Back cannot dismiss the alarm.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
