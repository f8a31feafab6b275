package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.ble.BleDevice;

/**
 * A Nox (types 2, 11, 12): the Wi-Fi network it joined, its night light and its clock-sleep
 * (quiet hours) setting. A BleDevice too: the device screens cast the user's Nox2 / Nox2W to both.
 */
public class Nox extends BleDevice {
    private static final long serialVersionUID = 1L;

    public String wifiName;
    public NoxLight smallLight;
    public NoxClockSleep noxClockSleep;

    @Override
    public String toString() {
        return super.toString() + "{wifiName='" + wifiName + "', smallLight=" + smallLight + ", noxClockSleep="
                + noxClockSleep + "}";
    }
}
