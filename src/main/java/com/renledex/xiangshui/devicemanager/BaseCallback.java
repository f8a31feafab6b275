package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;

/**
 * Receiver of a device manager's data and state changes. Both callbacks are no-ops so that a
 * subclass overrides only the one it needs. The sender is set by registCallBack.
 */
public abstract class BaseCallback {
    private String sender;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void onDataCallback(CallbackData cd) {
    }

    public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
    }
}
