package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

/**
 * The pillow sensor (type 3, ID "P" + 12 characters): a BLE bed-sensor monitor speaking the
 * RestOn protocol, with its own manager instance.
 */
public class PillowManager extends RestonManager {

    private static PillowManager sManager;

    protected PillowManager(Context context) {
        super(context);
    }

    protected static synchronized PillowManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new PillowManager(context);
        }
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        sManager = null;
    }

    @Override
    public BleManager getMaster() {
        return this;
    }
}
