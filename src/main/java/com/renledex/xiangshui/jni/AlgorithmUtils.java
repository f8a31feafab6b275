package com.renledex.xiangshui.jni;

import com.renledex.xiangshui.jni.phone.PhoneAlgorithmIn;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

/**
 * Entry points of the sleep analysis: the phone's accelerometer analysis (stateful between
 * calls: init, samples, finish, free), the bed-sensor and sleep-dot night analyses, and the
 * raw-signal filter. The computation is done by SleepAnalysisStandIn.
 */
public class AlgorithmUtils {

    public static PhoneAlgorithmOut phone(PhoneAlgorithmIn in) {
        return SleepAnalysisStandIn.phone(in);
    }

    /**
     * @param step seconds per record (60)
     * @param count records
     */
    public static RestonAlgorithmOut reston(int startTime, int timeZoneSeconds, int sex, int step, int count,
                                            byte[] breathRate, byte[] heartRate, byte[] status, byte[] statusValue,
                                            byte source) {
        return SleepAnalysisStandIn.reston(startTime, timeZoneSeconds, sex, step, count, breathRate, heartRate, status,
                statusValue, source);
    }

    public static SleepDotAlgorithmOut sleepdot(int startTime, char[] feature1, char[] feature2, char[] statusFlag,
                                                int flag) {
        return SleepAnalysisStandIn.sleepdot(startTime, feature1, feature2, statusFlag, flag);
    }

    public static void filterInit() {
        SleepAnalysisStandIn.filterInit();
    }

    public static float[] filterParse(int[] raw, short controlFlag) {
        return SleepAnalysisStandIn.filterParse(raw, controlFlag);
    }

    public static void filterEnd() {
        SleepAnalysisStandIn.filterEnd();
    }
}
