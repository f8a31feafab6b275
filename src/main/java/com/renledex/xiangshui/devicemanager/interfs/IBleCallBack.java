package com.renledex.xiangshui.devicemanager.interfs;

import android.bluetooth.BluetoothDevice;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.manager.BleManager;

/**
 * Listener of BleHelper. BleHelper forwards an event only to the listeners whose master is the
 * manager that currently owns the link.
 */
public interface IBleCallBack {

    BleManager getMaster();

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void handleLeData(byte[] data);

    void onBleStateChanged(CONNECTION_STATE state);
}
