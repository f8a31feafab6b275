package com.renledex.xiangshui.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renledex.standin.device.DevicePeer;
import com.renledex.standin.device.GattLink;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * BLE devices on Robolectric's Bluetooth shadows: the adapter is on, a device answers scans with
 * its ID as name, and its GATT link (services ffe5/ffe9 write, ffe0/ffe4 notify) carries the app's
 * writes to a device stand-in and the stand-in's answers back as notifications.
 */
public final class BleStandIn {
    private static final UUID WRITE_SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHAR = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHAR = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleStandIn() {
    }

    static BluetoothAdapter adapter() {
        BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return m.getAdapter();
    }

    /** Bluetooth on, and a device with this address and name (its ID) whose firmware is peer. */
    public static BluetoothDevice device(final String mac, String name, final DevicePeer peer) {
        shadowOf(adapter()).setEnabled(true);
        // what the phone's Bluetooth settings grant an app that scans and connects
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        final BluetoothDevice d = adapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        shadowOf(d).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            write.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattService notify = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY_CHAR,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            n.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            notify.addCharacteristic(n);
            shadowOf(gatt).addDiscoverableService(write);
            shadowOf(gatt).addDiscoverableService(notify);
            shadowOf(gatt).allowCharacteristicNotification(n);
            shadowOf(gatt).setGattCallback(new GattLink(shadowOf(gatt).getGattCallback(), peer, n));
            BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(m).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, d);
            // the link comes up once the app holds the gatt connectGatt returns
            new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(gatt).notifyConnection(mac), 500);
        });
        return d;
    }

    /** The device answers the scans running now. */
    static void advertise(BluetoothDevice d) {
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter()).getLeScanCallbacks()) {
            cb.onLeScan(d, -50, new byte[0]);
        }
    }
}
