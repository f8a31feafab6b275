package com.renledex.xiangshui.devicemanager.ble.nox2;

/**
 * What a factory reset of a Nox2 restores: everything, or only the network settings.
 */
public enum RecoveryMode {
    ALL((byte) 0), NETWORK((byte) 1);

    public final byte value;

    RecoveryMode(byte value) {
        this.value = value;
    }
}
