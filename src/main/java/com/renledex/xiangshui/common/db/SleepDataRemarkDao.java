/*
 * Keeps per-member sync markers in a private SharedPreferences file: an int high-water mark per
 * uuid and a "+"-joined string of times per uuid. It also holds two app-wide display settings,
 * time zone and time format. Every write goes through commit(), so the value is persisted before
 * the method returns.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SleepDataRemarkDao {
    private static final String TAG = SleepDataRemarkDao.class.getSimpleName();

    private final String Name = "SleepDataRemark";
    private final String SleepData = "SleepData";
    private final String SleepDataLost = "SleepDataLost";

    private SharedPreferences sf;

    public SleepDataRemarkDao() {
        sf = SleepaceApplication.getInstance().getSharedPreferences(Name, Context.MODE_PRIVATE);
    }

    public void clearData() {
        Editor edit = sf.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Stores time+1 only when it exceeds the stored value, so the mark only moves forward. For
     * example, with 0 stored, time 100 stores 101, and a later time 50 (51) leaves 101 in place.
     */
    public void saveSleepData(int time, int uuid) {
        LogUtil.logE("下载数据时间戳保存 :" + time);
        time += 1;
        int lost_time = getSleepData(uuid);
        if (lost_time < time) {
            Editor edit = sf.edit();
            edit.putInt(SleepData + uuid, time);
            edit.commit();
        }
    }

    /**
     * Keys are collected first and then removed in a separate editor pass, not during iteration
     * over getAll(). The lost-time keys also begin with the SleepData prefix, so they are removed
     * for every member, the current one included.
     */
    public void clearFriendSleepData(int currentMemberId) {
        Map<String, ?> all = sf.getAll();
        List<String> keylist = new ArrayList<>();
        for (String key : all.keySet()) {
            if (key.startsWith(SleepData) && !key.equals(SleepData + currentMemberId)) {
                keylist.add(key);
            }
        }

        Editor editor = sf.edit();
        for (String key : keylist) {
            editor.remove(key);
        }
        editor.commit();
    }

    public int getSleepData(int uuid) {
        return sf.getInt(SleepData + uuid, 0);
    }

    /**
     * Appends "+time" when the time text is not already a substring of the stored value; starting
     * from empty, saving 100 then 200 gives "+100+200".
     */
    public void saveSleepDataLost(int time, int uuid) {
        String lost_time = getSleepDataLost(uuid);
        if (!lost_time.contains("" + time)) {
            lost_time += "+" + time;
            Editor edit = sf.edit();
            edit.putString(SleepDataLost + uuid, lost_time);
            edit.commit();
        }
    }

    /**
     * Replaces every occurrence of the time text with "+", so removing 100 from "+100+200" leaves
     * "+++200".
     */
    public void deleteSleepDataLost(int time, int uuid) {
        String lost_time = getSleepDataLost(uuid);
        if (lost_time.contains("" + time)) {
            lost_time = lost_time.replace("" + time, "+");
            Editor edit = sf.edit();
            edit.putString(SleepDataLost + uuid, lost_time);
            edit.commit();
        }
    }

    public String getSleepDataLost(int uuid) {
        return sf.getString(SleepDataLost + uuid, "");
    }

    /**
     * Type 1 adds a time and type 2 removes one, both returning ""; type 3 returns the stored
     * string; any other type changes nothing and returns "".
     */
    public String SleepDataLost(int type, int time, int uuid) {
        String sleep_data = "";
        switch (type) {
            case 1:
                saveSleepDataLost(time, uuid);
                break;
            case 2:
                deleteSleepDataLost(time, uuid);
                break;
            case 3:
                sleep_data = getSleepDataLost(uuid);
		        break;
        }

        return sleep_data;
    }

    public void setPhoneTimeZone(float timeZone) {
        Editor editor = sf.edit();
        editor.putFloat("TIMEZONE1", timeZone);
        editor.commit();
    }

    /**
     * Returns -100.0f when no time zone has been saved, including after clearData.
     */
    public float getPhoneTimeZone() {
        return sf.getFloat("TIMEZONE1",-100.0f);
    }


    public void setTimeFormat(int time){
        Editor editor = sf.edit();
        editor.putInt("TimeFormat",time);
        editor.commit();
    }

    public int getTimeFormt() {
        return sf.getInt("TimeFormat",0);
    }
}
