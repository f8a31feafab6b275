package com.renledex.xiangshui.devicemanager.ble;

import com.renledex.xiangshui.devicemanager.Device;

/**
 * A device reached over Bluetooth LE. address is its BLE MAC address; btAddress the classic
 * Bluetooth address used for file transfer (Nox2 firmware), when it has one.
 */
public class BleDevice extends Device {
    private static final long serialVersionUID = 1L;

    public String btAddress;
    /** Name shown in the search list */
    public String modelName;
    /** Start (seconds) and length (minutes) of the collection running on the device */
    public int startCollectTime;
    public int collectCountTime;
    public int rssi;

    public BleDevice() {
    }

    /** Copy of a plain Device's fields. */
    public BleDevice(Device d) {
        if (d == null) {
            return;
        }
        deviceType = d.deviceType;
        deviceId = d.deviceId;
        deviceName = d.deviceName;
        deviceChannel = d.deviceChannel;
        productName = d.productName;
        versionName = d.versionName;
        versionCode = d.versionCode;
        address = d.address;
        deviceSupportType = d.deviceSupportType;
        material = d.material;
        order = d.order;
        iconRes = d.iconRes;
        isMonitor = d.isMonitor;
        isHelper = d.isHelper;
        isWakupor = d.isWakupor;
        autoStart = d.autoStart;
    }

    @Override
    public String toString() {
        return super.toString() + "{btAddress='" + btAddress + "', modelName='" + modelName + "', startCollectTime="
                + startCollectTime + ", collectCountTime=" + collectCountTime + "}";
    }
}
