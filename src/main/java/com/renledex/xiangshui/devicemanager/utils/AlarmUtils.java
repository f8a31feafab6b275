/*
 * Keeps the current user's scene alarms as one JSON array string under the per-user preference key
 * "sp_alarms", and picks the alarm to arm next. Each change reads the whole list back through
 * alarmGetLocal, edits it in memory and rewrites the whole string through alarmInitLocal. Because
 * of that round trip, the Gson date format used on write must match the SimpleDateFormat used on
 * read. mergeAlarms works only on the list handed to it and does not read storage.
 */
package com.renledex.xiangshui.devicemanager.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmUtils {
    /**
     * 更新本地存储的场景闹钟信息
     */
    public static boolean alarmUpdateLocal(SceneAlarmClock update) {
        //重置ringDate
        update.ringDate = null;
        List<SceneAlarmClock> alarms = alarmGetLocal();
        // An empty store starts the index at 0, so the update is simply inserted as the first
        // alarm. Otherwise the index stays -1 unless a stored alarm has the same seqid, and an
        // unmatched update returns false without writing anything.
        int index = alarms.isEmpty() ? 0 : -1;
        // The loop does not break, so when several stored alarms share the seqid the last one
        // found decides the index.
        for (SceneAlarmClock alarm : alarms) {
            if (update.getSeqid() == alarm.getSeqid()) {
                index = alarms.indexOf(alarm);
            }
        }
        if (index >= 0) {
            // The size check skips removal on the empty-store path, where index 0 has nothing to
            // replace. Removing and then adding at the same index keeps the alarm's position in
            // the list.
            if (alarms.size() > 0) {
                alarms.remove(index);
            }
            alarms.add(index, update);
            return alarmInitLocal(alarms);
        }
        return false;
    }

    /**
     * 删除本地存储的场景闹钟信息
     */
    public static boolean alarmDeleteLocal(SceneAlarmClock item) {
        List<SceneAlarmClock> alarms = alarmGetLocal();
        // contains and remove go through SceneAlarmClock's equals against freshly parsed objects,
        // so whether a match is found depends on how that equals is defined.
        if (alarms.contains(item)) {
            alarms.remove(item);
            return alarmInitLocal(alarms);
        } else {
            LogUtil.logE("删除闹钟失败，未找到闹钟");
            return false;
        }
    }

    /**
     * 按设备类型删除本地存储的场景闹钟信息
     */
    public static synchronized boolean alarmDeleteLocalByType(short type) {
        List<SceneAlarmClock> list = alarmGetLocal();
        // Removing through the iterator drops matching alarms during the walk without a
        // ConcurrentModificationException. The list is rewritten even when nothing matched.
        Iterator<SceneAlarmClock> it = list.iterator();
        while (it.hasNext()) {
            SceneAlarmClock x = it.next();
            if (x.deviceType == type) {
                it.remove();
            }
        }
        return alarmInitLocal(list);
    }

    /**
     * 获取本地存储的场景闹钟信息
     */
    public static List<SceneAlarmClock> alarmGetLocal() {
        // A missing or empty stored string yields a new empty list rather than null, so callers
        // can iterate and add without checks.
        String strAlarms = SPUtils.getWithUserId("sp_alarms", "");
        ArrayList<SceneAlarmClock> results = new ArrayList<SceneAlarmClock>();
        if (TextUtils.isEmpty(strAlarms)) {
            return results;
        }
        // If the JSON is malformed or a date fails to parse, the exception is printed and the
        // alarms parsed before the bad entry are returned.
        try {
            JSONArray alarms = new JSONArray(strAlarms);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int len = (alarms == null ? 0 : alarms.length());
            for (int i = 0; i < len; i++) {
                JSONObject json = alarms.optJSONObject(i);
                SceneAlarmClock clock = new SceneAlarmClock();
                // Dates are parsed only when their key exists, with the same pattern
                // alarmInitLocal gives Gson, so they survive a save and reload.
                clock.setCreateDate(json.has("createDate") ? sdf.parse(json.optString("createDate")) : null);
                clock.setCycle(json.optInt("cycle"));
                clock.setDeviceId(json.optString("deviceId"));
                clock.setDeviceType((short) json.optInt("deviceType"));
                clock.flag = json.optInt("flag");
                clock.isOpen = json.optInt("isOpen");
                // Like the other opt reads, a missing "lazy" reads as 0.
                clock.lazy = json.optInt("lazy");
                clock.lightIntensity = json.optInt("lightIntensity");
                clock.musicSeqid = json.optInt("musicSeqid");
                clock.musicType = json.optInt("musicType");
                clock.oscillatorFlag = json.optInt("oscillatorFlag");
                clock.sceneId = json.optInt("sceneId");
                clock.seqid = json.optInt("seqid");
                clock.smartFlag = json.optInt("smartFlag");
                clock.smartOffset = json.optInt("smartOffset");
                clock.startHour = json.optInt("startHour");
                clock.startMinute = json.optInt("startMinute");
                clock.setUpdateDate(json.has("updateDate") ? sdf.parse(json.optString("updateDate")) : null);
                clock.userId = json.optInt("userId");
                clock.volum = json.optInt("volum");
                clock.weekday = json.optInt("weekday");

                // An absent musicFrom counts as LOCAL, and any other stored value maps to
                // XMLY_SINGLE. Either way, the music config is built from the musicSeqid already
                // read above.
                if (json.optString("musicFrom", "LOCAL").equals("LOCAL")) {
                    clock.musicFrom = Music.MusicFrom.LOCAL;
                    clock.musicFromConfig = new Music.MusicFromConfigLocalOther(clock.getMusicSeqid());
                } else {
                    clock.musicFrom = Music.MusicFrom.XMLY_SINGLE;
                    clock.musicFromConfig = new Music.MusicFromConfigXMLASingle(clock.getMusicSeqid());
                }
                results.add(clock);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * 将设置的闹钟闹钟存储至本地
     */
    public synchronized static boolean alarmInitLocal(List<SceneAlarmClock> alarms) {
        // A null list is rejected without touching storage. An empty list is stored as an empty
        // JSON array, so alarmGetLocal later reads zero alarms.
        if (alarms == null) {
            return false;
        }
        if (alarms.size() == 0) {
            SPUtils.saveWithUserId("sp_alarms", "[]");
            return true;
        }
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The alarms are copied into a new Vector before serialising, so Gson is not handed the
        // caller's list object.
        List<SceneAlarmClock> input = new Vector<SceneAlarmClock>();
        for (SceneAlarmClock clock : alarms) {
            input.add(clock);
        }
        synchronized (input) {
            SPUtils.saveWithUserId("sp_alarms", gson.toJson(input));
        }
        return true;
    }

    /**
     * 初始化设置的当次闹钟
     */
    public synchronized static void initOnceAlarm(List<SceneAlarmClock> alarms) {
        // Iterating over an array copy keeps the loop independent of the caller's list. Null
        // entries are skipped, and only alarms whose weekday is 0 get saveOnceAlarmTime called
        // with the application's mSp.
        SceneAlarmClock[] temp = new SceneAlarmClock[alarms.size()];
        temp = alarms.toArray(temp);
        for (SceneAlarmClock alarmClock : temp) {
            if (alarmClock != null && alarmClock.weekday == 0) {
                alarmClock.saveOnceAlarmTime(SleepaceApplication.getInstance().mSp);
            }
        }
    }

    /**
     * 从闹钟列表中，选择一个闹钟启动列表。
     * <p>
     * 如果打开了智能闹钟，智能闹钟时间替代正常的闹钟时间
     * 如果没有打开智能闹钟，则选取最近响应的一个闹钟
     */
    public static SceneAlarmClock mergeAlarms(ArrayList<SceneAlarmClock> alarms) {
        if (alarms == null || alarms.size() == 0) {
            LogUtil.logE("场景闹钟为空");
            return null;
        }

        SceneAlarmClock alarm = null;
        Calendar now = Calendar.getInstance();
        // deadTime starts one day after now, so only alarms ringing within the next 24 hours can
        // be chosen. It then shrinks to the earliest ring time seen, and because the comparison is
        // strict, ties keep the earlier alarm in the list.
        long deadTime = now.getTimeInMillis() + 1000 * 60 * 60 * 24;//unix时间
        long smartOffsetTime = deadTime;
        for (SceneAlarmClock itemAlarm : alarms) {
            if (itemAlarm.isOpen != 1) {
                continue;
            }
            Calendar calendar = itemAlarm.getStartCalendar();
            // A start time already past is moved one day ahead, so each open alarm is compared by
            // its next occurrence.
            if (calendar.before(now)) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            if (deadTime > calendar.getTimeInMillis()) {
                deadTime = calendar.getTimeInMillis();
                alarm = itemAlarm;
            }
            // smartOffsetTime tracks the earliest smart window start, that is ring time minus
            // smartOffset minutes, across all open smart alarms and not only the chosen one.
            if (itemAlarm.smartFlag == 1 && smartOffsetTime > calendar.getTimeInMillis() - itemAlarm.smartOffset * 60 * 1000) {
                smartOffsetTime = calendar.getTimeInMillis() - itemAlarm.smartOffset * 60 * 1000;
            }
        }
        //如果选择了智能闹钟，则修改存储闹钟的smartflag和smartoffset
        if (alarm != null) {
            // The chosen alarm is changed in place. Example: at 06:00, alarm A rings at 07:00
            // without the smart flag, and alarm B rings at 07:30 as smart with offset 45. A is
            // chosen and B's window starts at 06:45, so A gets smartFlag 1 and smartOffset 15. If
            // no smart window starts before the chosen ring time, smartFlag becomes 0.
            if (deadTime <= smartOffsetTime) {
                alarm.smartFlag = 0;
            } else {
                alarm.smartFlag = 1;
                alarm.smartOffset = (int) ((deadTime - smartOffsetTime) / 1000 / 60);
            }
        }

        return alarm;
    }
}
