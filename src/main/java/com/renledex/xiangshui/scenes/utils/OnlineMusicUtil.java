/*
 * Stores track names in a private preferences file under keys built from a fixed prefix and the
 * track id, and reads them back.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.SharedPreferences;

import com.renledex.xiangshui.SleepaceApplication;

/**
 * 在线音乐（在线音频的单曲）名称的本地缓存：按曲目ID保存曲目名称，供闹钟等页面显示
 */
public final class OnlineMusicUtil {

    private static final String SP_NAME = "online_music_name";
    private static final String KEY_PREFIX = "music_name_";

    private OnlineMusicUtil() {
    }

    private static SharedPreferences getSp() {
        // Mode 0 is Context.MODE_PRIVATE.
        return SleepaceApplication.getInstance().getSharedPreferences(SP_NAME, 0);
    }

    /**
     * 保存曲目名称
     */
    public static void saveMusicName(long musicId, String name) {
        // commit writes synchronously. A null name is stored as "", so a later read cannot tell it
        // from a name never saved. The key for id 42 is music_name_42.
        getSp().edit().putString(KEY_PREFIX + musicId, name == null ? "" : name).commit();
    }

    /**
     * 曲目名称，没有保存时返回空字符串
     */
    public static String getMusicName(long musicId) {
        return getSp().getString(KEY_PREFIX + musicId, "");
    }
}
