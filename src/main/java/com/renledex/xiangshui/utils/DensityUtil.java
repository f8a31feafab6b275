/*
 * Scales lengths by the display density or the font-scaled density, then adds 0.5 before the int
 * cast so positive results round to the nearest pixel.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.res.Resources;

import com.renledex.xiangshui.SleepaceApplication;

/**
 * Conversions between dp, sp and pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 1.5 gives 15.5, which is cast to 15; at 2.625 it gives 26.75,
        // cast to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /** dp to px with the display density kept by the application (no Context at hand). */
    public static int dp2px(int dpValue) {
        float scale = SleepaceApplication.getScale();
        // A stored scale of zero or less is not used; the system resources' density stands in for
        // it.
        if (scale <= 0) {
            scale = Resources.getSystem().getDisplayMetrics().density;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
