/*
 * Stands in for the radio link between the phone's GATT client and a BLE device: wraps the app's
 * BluetoothGattCallback, hands every characteristic write of the app to the device stand-in and
 * delivers the device's answer as notifications of the notify characteristic (20 bytes each), as
 * the device's firmware would over the air. The platform's GATT objects come from the host
 * (Robolectric's Bluetooth shadows in the tests). A device that restarts drops the link.
 */
package com.renledex.standin.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class GattLink extends BluetoothGattCallback {
    private final BluetoothGattCallback app;
    private final DevicePeer device;
    private final BluetoothGattCharacteristic notify;

    public GattLink(BluetoothGattCallback app, DevicePeer device, BluetoothGattCharacteristic notify) {
        this.app = app;
        this.device = device;
        this.notify = notify;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // the stack reports a link's end later, not inside the app's disconnect() call
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(gatt, status, newState);
                }
            });
        } else {
            app.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        byte[] written = ch.getValue();
        app.onCharacteristicWrite(gatt, ch, status);
        if (written != null && written.length > 0) {
            notifyApp(gatt, device.receive(written));
            if (device.restarted()) { // a moment after its answer
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }, 1000);
            }
        }
    }

    /** Sends bytes from the device to the app as notifications. */
    @SuppressWarnings("deprecation")
    public void notifyApp(BluetoothGatt gatt, byte[] bytes) {
        synchronized (notify) {
            for (int i = 0; i < bytes.length; i += 20) {
                notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
                app.onCharacteristicChanged(gatt, notify);
            }
        }
    }
}
