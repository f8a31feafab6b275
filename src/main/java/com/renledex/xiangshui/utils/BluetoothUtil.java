package com.renledex.xiangshui.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth helpers.
 */
public class BluetoothUtil {

    /** True when the device has a Bluetooth adapter and it is switched on. */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Starts pairing with the device; false when pairing could not be started. */
    public static boolean createBond(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            return device.createBond();
        } catch (SecurityException e) {
            LogUtil.e("BluetoothUtil", "createBond: " + e);
            return false;
        }
    }
}
