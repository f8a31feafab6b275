package com.renledex.xiangshui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * App-level helpers.
 */
public class AppUtil {

    /**
     * Height left to a web page: the screen height minus the status bar, in CSS pixels (dp),
     * since the value is handed to the page in its URL.
     */
    public static int getBrowsHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int statusBar = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBar = context.getResources().getDimensionPixelSize(resId);
        }
        int px = dm.heightPixels - statusBar;
        return Math.round(px / dm.density);
    }
}
