package com.renledex.xiangshui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.renledex.standin.device.DevicePeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's classic Bluetooth (RFCOMM) as a device has it, which Robolectric lacks: a device that
 * serves RFCOMM here (serve) accepts pairing, and an insecure RFCOMM socket to it carries the app's
 * bytes to that device's stand-in and its answers back. In force for the tests and the start
 * harness (robolectric.properties).
 */
@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {
    private static final Map<String, DevicePeer> SERVERS = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    /** The device with this address is in range and serves RFCOMM with peer. */
    public static void serve(String address, DevicePeer peer) {
        SERVERS.put(address, peer);
    }

    @Resetter
    public static void reset() {
        SERVERS.clear();
        ShadowBluetoothDevice.reset();
    }

    /** A device in range pairs at once (its user accepts). */
    @Implementation
    @Override
    protected boolean createBond() {
        if (!SERVERS.containsKey(device.getAddress())) {
            return super.createBond();
        }
        setBondState(BluetoothDevice.BOND_BONDED);
        return true;
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        final DevicePeer peer = SERVERS.get(device.getAddress());
        if (peer == null) {
            throw new IOException("no RFCOMM service at " + device.getAddress());
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        final InputStream fromApp = link.getOutputStreamSink();
        final OutputStream toApp = link.getInputStreamFeeder();
        Thread air = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = fromApp.read(buf)) > 0; ) {
                    byte[] reply = peer.receive(Arrays.copyOf(buf, n));
                    if (reply.length > 0) {
                        toApp.write(reply);
                        toApp.flush();
                    }
                }
            } catch (IOException e) {
                // the app closed the socket
            }
        }, "rfcomm-" + device.getAddress());
        air.setDaemon(true);
        air.start();
        return socket;
    }
}
