package com.renledex.xiangshui.devicemanager;

/**
 * Device type codes and the role predicates over them.
 * -1 phone, 1 RestOn Z1, 2 Nox (Wi-Fi), 3 pillow, 9 RestOn Z2, 10 SleepDot, 11 Nox2 (BLE),
 * 12 Nox2W (Wi-Fi + BLE), 16 SleepDot 2, 22 RestOn Z400T, 20000 no device.
 */
public class DeviceType {
    public static final short PHONE = -1;
    public static final short RESTON_Z1 = 1;
    public static final short NOX = 2;
    public static final short PILLOW = 3;
    public static final short RESTON_Z2 = 9;
    public static final short SLEEPDOT = 10;
    public static final short NOX2 = 11;
    public static final short NOX2W = 12;
    public static final short SLEEPDOT2 = 16;
    public static final short RESTON_Z400T = 22;
    public static final short NULL = 20000;

    public static boolean isNox(short type) {
        return type == NOX || type == NOX2 || type == NOX2W;
    }

    public static boolean isReston(short type) {
        return type == RESTON_Z1 || type == RESTON_Z2 || type == RESTON_Z400T;
    }

    public static boolean isSleepDot(int type) {
        return type == SLEEPDOT || type == SLEEPDOT2;
    }

    public static boolean isPillow(short type) {
        return type == PILLOW;
    }

    /** Bed, pillow and sleep-dot sensors: the devices that monitor sleep. */
    public static boolean isMonitorDevice(short type) {
        return isReston(type) || isPillow(type) || isSleepDot(type);
    }

    /** Devices whose data carries heart and breath rates. */
    public static boolean isHeartBreathDevice(int type) {
        return type == RESTON_Z1 || type == RESTON_Z2 || type == RESTON_Z400T || type == PILLOW;
    }

    /** Devices reached over Bluetooth LE (Nox2W is set up over BLE). */
    public static boolean isBleDevice(short type) {
        return isReston(type) || isPillow(type) || isSleepDot(type) || type == NOX2 || type == NOX2W;
    }

    /** BLE devices whose services may have to be searched one by one on newer Android versions. */
    public static boolean isSpecialBleDevice(short type) {
        return isSleepDot(type) || type == NOX2 || type == NOX2W;
    }
}
