/*
 * Stand-in for the far end of a device link (the firmware of a lamp or sensor): the bytes the app
 * writes go in, the bytes the device would send back come out. Used by the BLE link stand-in
 * (GattLink) and the LAN stand-in (LanLampServer).
 */
package com.renledex.standin.device;

public interface DevicePeer {
    /** Takes bytes the app wrote (any chunking); returns the bytes the device answers now (maybe none). */
    byte[] receive(byte[] data);

    /** Whether the device restarted since last asked (as after a firmware update): its link drops. */
    default boolean restarted() {
        return false;
    }
}
