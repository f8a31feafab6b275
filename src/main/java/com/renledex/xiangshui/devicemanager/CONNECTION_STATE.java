package com.renledex.xiangshui.devicemanager;

/**
 * Link state of a device manager, reported to callbacks through onStateChange.
 */
public enum CONNECTION_STATE {
    DISCONNECT, CONNECTING, CONNECTED, SCANNING, STOP_SCAN
}
