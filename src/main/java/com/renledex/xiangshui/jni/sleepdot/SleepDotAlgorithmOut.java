package com.renledex.xiangshui.jni.sleepdot;

import com.renledex.xiangshui.jni.SleepAlgorithmOut;

/**
 * Result of the sleep-dot night analysis. Stages per minute: 0 awake, 1 light, 2 REM, 3 deep.
 * flaginvalid != 0 marks an unusable night (bits 0x300: no sleep found).
 */
public class SleepDotAlgorithmOut extends SleepAlgorithmOut {
    public int flaginvalid;
    /** Minutes to add to the recorded start */
    public int offsetMS;
    public int monitormins;
    public int wakeminsdurs;
    public int deepmins;
    public int lightmins;
    public int transmins;
    public int wakemins;

    public int getFlaginvalid() {
        return flaginvalid;
    }

    public int getOffsetMS() {
        return offsetMS;
    }

    public int getMonitormins() {
        return monitormins;
    }

    public int getWakeminsdurs() {
        return wakeminsdurs;
    }

    public int getDeepmins() {
        return deepmins;
    }

    public int getLightmins() {
        return lightmins;
    }

    public int getTransmins() {
        return transmins;
    }

    public int getWakemins() {
        return wakemins;
    }

    @Override
    public String toString() {
        return "SleepDotAlgorithmOut{flaginvalid=" + flaginvalid + ", monitormins=" + monitormins + ", sleepmins="
                + sleepmins + ", score=" + sleepscore + ", latency=" + latencymins + ", deep%=" + deeppercent + "}";
    }
}
