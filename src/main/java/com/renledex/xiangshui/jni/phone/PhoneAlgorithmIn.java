package com.renledex.xiangshui.jni.phone;

/**
 * Input of one call of the phone sleep analysis (AlgorithmUtils.phone).
 * flag_control: 0 free, 1 init, 2 sleep sample, 3 finish, 5 placement test sample.
 */
public class PhoneAlgorithmIn {
    public static final byte FLAG_FREE = 0;
    public static final byte FLAG_INIT = 1;
    public static final byte FLAG_SLEEP = 2;
    public static final byte FLAG_FINISH = 3;
    public static final byte FLAG_PLACE_TEST = 5;

    public byte flag_control;
    /** Accelerometer sample (m/s² or g) */
    public float xdata;
    public float ydata;
    public float zdata;
    /** Smart alarm window before the alarm time, seconds (0 = none) */
    public int alarmrange;
    /** Monitoring start, epoch seconds */
    public int num_SDT;
    /** Monitoring length, seconds (finish call) */
    public int calibsecs;
}
