// Stand-in for the online audio SDK's player settings (com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig).
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;

public class XmPlayerConfig {
    private static XmPlayerConfig sInstance;

    private boolean breakpointResume = true;

    public static synchronized XmPlayerConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XmPlayerConfig();
        }
        return sInstance;
    }

    /** Whether a track that is played again starts where it was left. */
    public void setBreakpointResume(boolean breakpointResume) {
        this.breakpointResume = breakpointResume;
    }

    public boolean isBreakpointResume() {
        return breakpointResume;
    }
}
