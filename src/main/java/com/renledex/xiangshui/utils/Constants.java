package com.renledex.xiangshui.utils;

import android.os.Environment;

/**
 * App-wide constants: the app's directories on external storage (all under the same "medica"
 * directory as the database and the trace logs; each ends with "/") and shared preference keys.
 */
public class Constants {

    private static final String APP_DIR = Environment.getExternalStorageDirectory() + "/medica/";

    /** Downloaded sleep-aid music, one file per music id. */
    public static final String MUSIC_DIR = APP_DIR + "music/";

    /** Advertisement picture shown on the splash screen. */
    public static final String AD_BITMAP_DIR = APP_DIR + "ad/";

    /** Cached pictures of the discovery page. */
    public static final String AD_CACHE_DIR = APP_DIR + "adcache/";

    /** Downloaded device firmware. */
    public static final String FIRMWARE_DIR = APP_DIR + "firmware/";

    /** Directories counted and emptied by "clear cache" in the settings. */
    public static final String[] CACHE_PATHS = {AD_BITMAP_DIR, AD_CACHE_DIR, FIRMWARE_DIR};

    /** Shared preference (boolean): keep the activity in front. */
    public static final String SP_KEY_KEEP_ACTIVITY_FRONT = "sp_key_keep_activity_front";
}
