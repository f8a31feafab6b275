/*
 * Keeps one smart alarm clock per user in step between the server and the "app" SharedPreferences
 * file. SaveClockTask and DelClockTask post to the server on a background thread, then update
 * local state on the main thread. That state is the clock JSON under smartClock_<userId>, the
 * pending clock id under smartClockId_<userId>, and a needSync flag that records whether the last
 * server write failed. Every key includes GlobalInfo.user's id, so each method needs
 * GlobalInfo.user set before it runs. Two action lists are stored as text and read back by parsing
 * that text as a JSON array.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockHelper {
    private static final String TAG = ClockHelper.class.getSimpleName();

    /**
     * Deletes a clock on the server by seqid, then clears the local copy whatever the outcome.
     */
    private static class DelClockTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private long clockId;
        private SleepCallBack callback;

        public DelClockTask(Context context, long clockId, SleepCallBack callback) {
            this.context = context;
            this.clockId = clockId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // With no network, the callback receives -1 and the task is cancelled. AsyncTask then
            // calls onCancelled instead of onPostExecute, so the local clock, id and flag are left
            // untouched.
            if (!NetUtils.isNetworkConnected(context)) {
                if (callback != null)
                    callback.sleepCallBack(-1, context.getString(R.string.net_failed_try_layter));
                this.cancel(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("seqid", String.valueOf(clockId));
            try {
                String res = NetUtils.post(WebUrlConfig.URL_DELETE_SMARTCLOCK, args, false);
                LogUtil.showMsg(TAG + " delClock res:" + res);
                if (null != res) {
                    JSONObject json = new JSONObject(res);
                    // Only status 0 counts as deleted; a null reply, any other status or malformed
                    // JSON gives false.
                    if (json.optInt("status") == 0) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the id is kept and needSync is set: a failed delete of clock 57 leaves
            // smartClockId_<userId> = 57 and the flag true. On success the id is reset to 0 and
            // the flag is cleared; the local clock is removed in both cases.
            setConfigNeedSync(!result);
            clearLocalClock();
            if (!result)
                saveClockId2Local(clockId);
            else
                saveClockId2Local(0L);
            if (callback != null)
                callback.sleepCallBack(result ? 0 : -1, null);
        }
    }

    /**
     * Creates or updates a clock on the server, then saves it locally whether or not the server
     * accepted it.
     */
    private static class SaveClockTask extends AsyncTask<Void, Void, Boolean> {
        private SceneAlarmClock clock;
        private SleepCallBack callback;

        public SaveClockTask(SceneAlarmClock clock, SleepCallBack callback) {
            this.clock = clock;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> args = new HashMap<>();
            // The clock's seqid is sent as it is; on success it is replaced with the seqid from
            // the reply, so the copy saved locally afterwards carries the server's id.
            args.put("seqid", String.valueOf(clock.seqid));
            args.put("isOpen", String.valueOf(clock.flag));
            args.put("weekday", String.valueOf(clock.getWeekday()));
            args.put("startTime", String.valueOf(clock.startHour));
            args.put("startMinute", String.valueOf(clock.startMinute));
            args.put("cycle", String.valueOf(clock.getCycle()));
            args.put("lazy", String.valueOf(clock.getLazy()));
            args.put("volum", String.valueOf(clock.getVolum()));
            args.put("musicSeqid", String.valueOf(clock.getMusicSeqid()));
            // Any non-zero smartFlag is sent as "1", and lightIntensity is always sent as "100".
            args.put("smartFlag", clock.smartFlag == 0 ? "0" : "1");
            args.put("smartOffset", String.valueOf(clock.smartOffset));
            args.put("lightIntensity", "100");

            String result;
            try {
                result = NetUtils.post(WebUrlConfig.URL_EDIT_SMARTCLOCK, args, false);
                LogUtil.showMsg(TAG + " editClock res:" + result + ",weekday:" + clock.getWeekday());
                if (null != result) {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status") == 0) {
                        JSONObject obj = json.optJSONObject("data");
                        clock.seqid = obj.optInt("seqid");
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The clock is saved before the flag is set, so a failed upload still leaves the
            // edited clock stored locally with needSync true.
            ClockHelper.saveClock2Local(clock);
            if (result) {
                ClockHelper.setConfigNeedSync(false);
            } else {
                ClockHelper.setConfigNeedSync(true);
            }
            if (callback != null)
                callback.sleepCallBack(result ? 0 : -1, result ? clock : "");
        }
    }
    public static final String CLOCK_TAG = "clock_";
    public static final String CONNECT_TAG = "clock_connect_";

    public static void saveClock2Server(SceneAlarmClock clock, SleepCallBack callback) {
        new SaveClockTask(clock, callback).execute();
    }

    public static void delClock(Context context, long clockId, SleepCallBack callback) {
        new DelClockTask(context, clockId, callback).execute();
    }

    /**
     * Serialized with Gson under smartClock_<userId>; getLocalClock reads it back through
     * JsonParser.parseClock.
     */
    public static void saveClock2Local(SceneAlarmClock clock) {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        Gson gson = new Gson();
        loginPref.edit().putString("smartClock_" + userId, gson.toJson(clock)).commit();
    }

    /**
     * 0 is also what getLocalClockId returns when nothing is stored, and what DelClockTask writes
     * after a successful delete.
     */
    public static void saveClockId2Local(long clockId) {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        loginPref.edit().putLong("smartClockId_" + userId, clockId).commit();
    }

    public static long getLocalClockId() {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        return loginPref.getLong("smartClockId_" + userId, 0);
    }


    private static void clearLocalClock() {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        loginPref.edit().remove("smartClock_" + userId).commit();
    }

    /**
     * Defaults to false for a user with no stored flag; the key spelling "_needSyc" must match the
     * one in setConfigNeedSync.
     */
    public static boolean isConfigNeedSync() {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        return loginPref.getBoolean("smartClock_" + userId + "_needSyc", false);
    }

    public static void setConfigNeedSync(boolean needSync) {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        loginPref.edit().putBoolean("smartClock_" + userId + "_needSyc", needSync).commit();
    }

    /**
     * A null or empty list stores an empty string, which getClockActions reads back as an empty
     * list; otherwise the ArrayList.toString() text, such as "[a, b]", is stored.
     */
    public static void saveClockAction(ArrayList<String> actions) {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        String data = "";
        if (null != actions && actions.size() > 0) {
            data = actions.toString();
        }
        int userId = GlobalInfo.user.getUserId();
        loginPref.edit().putString("clockAction_" + userId, data).commit();
    }

    public static void saveClockConnectAction(ArrayList<String> actions) {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        String data = "";
        if (null != actions && actions.size() > 0) {
            data = actions.toString();
        }
        int userId = GlobalInfo.user.getUserId();
        loginPref.edit().putString("clockConnectAction_" + userId, data).commit();
    }

    /**
     * Parses the stored text as a JSON array. If the JSONArray constructor throws, nothing has
     * been added yet, so the error is printed and an empty list is returned.
     */
    public static ArrayList<String> getClockActions() {
        ArrayList<String> list = new ArrayList<>();
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        String data = loginPref.getString("clockAction_" + userId, "");
        LogUtil.showMsg(TAG + " getClockAction userId:" + userId + ",data:" + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray actionArray = new JSONArray(data);
                int len = actionArray.length();
                for (int i = 0; i < len; i++) {
                    list.add(actionArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same read path as getClockActions, using the clockConnectAction_ key.
     */
    public static ArrayList<String> getClockConnectActions() {
        ArrayList<String> list = new ArrayList<>();
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        String data = loginPref.getString("clockConnectAction_" + userId, "");
        LogUtil.showMsg(TAG + " getConnectClockAction userId:" + userId + ",data:" + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray actionArray = new JSONArray(data);
                int len = actionArray.length();
                for (int i = 0; i < len; i++) {
                    list.add(actionArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns null when nothing is stored or the stored text is not valid JSON.
     */
    public static SceneAlarmClock getLocalClock() {
        SharedPreferences loginPref = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
        int userId = GlobalInfo.user.getUserId();
        String data = loginPref.getString("smartClock_" + userId, null);
        SceneAlarmClock clock = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                clock = JsonParser.parseClock(new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clock;
    }

    /**
     * For a clock with flag 1, only the validity check runs; any other flag value goes to
     * cancelAlarm.
     */
    public static void setAlarmClock(Context context, SceneAlarmClock clock) {
        if (clock.flag == 1) {
            if (!isValidClock(clock))
                return;
        } else {
            cancelAlarm(context);
        }
    }

    public static void cancelAlarm(Context context) {
    }

    /**
     * A clock is invalid when it is null or off (flag 0), or when its weekday value is 0 and
     * getClockTime() is already past. E.g. weekday 0 with a time one minute ago gives false, while
     * any non-zero weekday gives true whatever the time.
     */
    public static boolean isValidClock(SceneAlarmClock clock) {
        if (clock == null || clock.flag == 0) return false;
        long curTime = System.currentTimeMillis();
        if (clock.getWeekday() == 0 && clock.getClockTime() < curTime)
            return false;
        return true;
    }
}
