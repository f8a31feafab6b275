// Stand-in for the analytics SDK's page counter (com.umeng.analytics.MobclickAgent): analytics does nothing here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
