/*
 * Holds the descriptive fields of one bound device as a serializable bean with public fields.
 * Everything except getVersionCode and toString is read and written directly.
 */
package com.renledex.xiangshui.devicemanager;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A device bound to the user (or the phone itself, type -1). Type 20000 stands for no device.
 */
public class Device implements Serializable {
    /**
     * A fixed value keeps stored objects readable after recompiling, instead of using the computed
     * default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays at the no-device code until a type is assigned.
     */
    public short deviceType = 20000;
    public String deviceId;
    public String deviceName;
    public String deviceChannel;
    public String productName;
    public String versionName;
    public float versionCode;
    /** Bluetooth (MAC) address or, for a Wi-Fi device, its IP address */
    public String address;
    public int deviceSupportType;
    public int material;
    public int order;
    public int[] iconRes;
    public boolean isMonitor;
    public boolean isHelper;
    public boolean isWakupor;
    /**
     * May be null; toString then prints null, just as Arrays.toString does for a null iconRes.
     */
    public AutoStartClock autoStart;

    public Device() {
    }

    public float getVersionCode() {
        return versionCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{deviceType=" + deviceType + ", deviceId='" + deviceId
                + "', deviceName='" + deviceName + "', versionName='" + versionName + "', versionCode="
                + versionCode + ", address='" + address + "', material=" + material + ", order=" + order
                + ", isMonitor=" + isMonitor + ", isHelper=" + isHelper + ", isWakupor=" + isWakupor
                + ", iconRes=" + Arrays.toString(iconRes) + ", autoStart=" + autoStart + "}";
    }
}
