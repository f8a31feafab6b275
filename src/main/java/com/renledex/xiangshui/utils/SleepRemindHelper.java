/*
 * Keeps a sleep-reminder setting (AutoStartClock) in three places: on the server through
 * SaveConfigTask, in user-scoped preferences as JSON, and as an AlarmManager alarm.
 * saveConfig2Server posts in the background, then on the main thread always saves the setting
 * locally and marks it as needing sync if the upload failed, so a later call can retry. setRemind
 * cancels any pending reminder alarm and, when the flag is 1, schedules a broadcast to
 * SleepaceReceiver five minutes before the start time.
 */
package com.renledex.xiangshui.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.receiver.SleepaceReceiver;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SleepRemindHelper {
    public static final String ACTION_BROCAST_SLEEP_REMIND = "brocast_sleep_remind";
    /**
     * Extra keys that carry the reminder's start hour and minute in the alarm broadcast.
     */
    public static final String SLEEP_REMIND_EXTRA_START_HOUR = "sleep_remind_extra_start_hour";
    public static final String SLEEP_REMIND_EXTRA_START_MINUTE = "sleep_remind_extra_start_minute";
    private static final String TAG = SleepRemindHelper.class.getSimpleName();
    private static final String SP_KEY_SLEEP_REMIND = "sleep_remind";
    private static final String SP_KEY_SLEEP_REMIND_NEED_UPLOAD = "sleep_remind_need_upload";

    /**
     * 保存睡眠提醒配置到服务器
     * @param sleepRemind
     * @param callback
     */
    public static void saveConfig2Server(AutoStartClock sleepRemind, SleepCallBack callback) {
        // AsyncTask.execute must be called from the main thread, and onPostExecute runs there too.
        new SaveConfigTask(sleepRemind, callback).execute();
    }

    public static void saveConfig2Local(AutoStartClock sleepRemind) {
        Gson gson = new Gson();
        String sleepRemindStr = gson.toJson(sleepRemind);
        SPUtils.saveWithUserId(SP_KEY_SLEEP_REMIND, sleepRemindStr);
    }

    /**
     * 是否有数据(可能因为没网络，或上传失败等原因，导致服务器没配置)需要同步到服务器
     * @return
     */
    public static boolean isConfigNeedSync() {
        // Returns false if the flag was never written for the current user.
        return SPUtils.getWithUserId(SP_KEY_SLEEP_REMIND_NEED_UPLOAD, false);
    }

    public static void setConfigNeedSync(boolean needSync) {
        SPUtils.saveWithUserId(SP_KEY_SLEEP_REMIND_NEED_UPLOAD, needSync);
    }

    public static void clearLocalConfig() {
        // Removes only the stored setting; the need-sync flag keeps its value.
        SPUtils.removeWithUserId(SP_KEY_SLEEP_REMIND);
    }

    public static AutoStartClock getLocalConfig() {
        String localStr = SPUtils.getWithUserId(SP_KEY_SLEEP_REMIND, "");
        Gson gson = new Gson();
        return gson.fromJson(localStr, AutoStartClock.class);
    }
    
    public static void setRemind(Context context, AutoStartClock remind) {
        LogUtil.logE("设置睡眠提醒：" + remind);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
        Intent clockIntent = new Intent(context, SleepaceReceiver.class);
        clockIntent.setAction(SleepRemindHelper.ACTION_BROCAST_SLEEP_REMIND);
        // Same request code 0 and the same action as the alarm built below, and extras do not
        // count when PendingIntents are matched, so cancel removes an alarm set by an earlier
        // call.
        PendingIntent clockPi = PendingIntent.getBroadcast(context, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(clockPi);
        if(remind.flag == 1){//开启睡眠提醒
            //设置闹钟（每天的哪个点）
            //设置日期小时分钟秒
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Calendar cc = Calendar.getInstance();
            // Seconds are set to 0, but the milliseconds of the current time are kept.
            cc.set(year, month, day, remind.startHour, remind.startMinute, 0);
            //日期定在“提醒开始睡眠时间”的前5分钟去唤醒
            long clockTime = cc.getTimeInMillis() - 1000*60*5;
            // Example: a start of 22:30 gives an alarm at 22:25; if it is already 22:27, the alarm
            // moves to 22:25 tomorrow.
            if(clockTime <= System.currentTimeMillis()) {
                cc.add(Calendar.DAY_OF_MONTH, 1);
                clockTime = cc.getTimeInMillis() - 1000*60*5;
            }
            clockIntent = new Intent(context, SleepaceReceiver.class);
            clockIntent.putExtra(SleepRemindHelper.SLEEP_REMIND_EXTRA_START_HOUR, remind.startHour);
            clockIntent.putExtra(SleepRemindHelper.SLEEP_REMIND_EXTRA_START_MINUTE, remind.startMinute);
            clockIntent.setAction(SleepRemindHelper.ACTION_BROCAST_SLEEP_REMIND);
            clockPi = PendingIntent.getBroadcast(context, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // setWindow fires once, at some point within 30 seconds after clockTime, while the
                // older branch repeats every 24 hours.
                am.setWindow(AlarmManager.RTC_WAKEUP, clockTime, 30000, clockPi);
            }else{
                am.setRepeating(AlarmManager.RTC_WAKEUP, clockTime, 24*3600*1000, clockPi);
            }
        }
    }
    
    private static class SaveConfigTask extends AsyncTask<Void, Void, Boolean> {

        private AutoStartClock sleepRemind;
        private SleepCallBack callback;

        public SaveConfigTask(AutoStartClock sleepRemind, SleepCallBack callback) {
            this.sleepRemind = sleepRemind;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret = false;
            HashMap<String, Object> values = new HashMap<>();
            values.put("flag", String.valueOf(sleepRemind.flag));
            values.put("weekday", String.valueOf(sleepRemind.getWeekday()));
            values.put("hour", String.valueOf(sleepRemind.startHour));
            values.put("minute", String.valueOf(sleepRemind.startMinute));
            try {
                String res = NetUtils.post(WebUrlConfig.URL_SET_SLEEP_REMIND_CONFIG, values);
                LogUtil.showMsg(TAG + " setSleepRemind res:" + res + ",week:" + sleepRemind.getWeekday());
                // Only status 0 counts as success; optInt also gives 0 when status is missing, so
                // that response counts as success too.
                if (res != null) {
                    JSONObject jsonRes = new JSONObject(res);
                    int status = jsonRes.optInt("status");
                    if(0 == status) {
                        ret = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The local copy is saved whatever the result, so it always holds the latest choice,
            // and the flag records whether the server still needs it.
            saveConfig2Local(sleepRemind);
            if (result) {
                setConfigNeedSync(false);
            } else {
                setConfigNeedSync(true);
            }
            if (callback != null) {
                // The callback gets 0 for success and -1 for failure, with null data.
                callback.sleepCallBack(result ? 0 : -1, null);
            }
        }
    }
}
