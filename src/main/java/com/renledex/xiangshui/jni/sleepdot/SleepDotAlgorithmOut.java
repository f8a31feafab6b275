package com.renledex.xiangshui.jni.sleepdot;

/**
 * Result of the sleep-dot night analysis. Stages per minute: 0 awake, 1 light, 2 REM, 3 deep.
 * flaginvalid != 0 marks an unusable night (bits 0x300: no sleep found).
 */
public class SleepDotAlgorithmOut {
    public String analysVer = "";
    public int flaginvalid;
    /** Minutes to add to the recorded start */
    public int offsetMS;
    public int monitormins;
    public byte[] sleep_stage;
    public int[] motion_intensity;
    public float[] sleep_curve;
    public short[] sleep_event;
    public int latencymins;
    public int getupwakemins;
    public int sleepscore;
    public int sleepefficient;
    public int motionfreq;
    public int waketimesdurs;
    public int wakeminsdurs;
    public int deeppercent;
    public int transpercent;
    public int lightpercent;
    public int wakepercent;
    public int deepmins;
    public int lightmins;
    public int transmins;
    public int wakemins;
    public int sleepmins;
    public int markitem01;
    public int markitem02;
    public int markitem03;
    public int markitem04;
    public int markitem05;
    public int markitem06;
    public int markitem07;

    public String getAnalysVer() {
        return analysVer;
    }

    public int getFlaginvalid() {
        return flaginvalid;
    }

    public int getOffsetMS() {
        return offsetMS;
    }

    public int getMonitormins() {
        return monitormins;
    }

    public byte[] getSleep_stage() {
        return sleep_stage;
    }

    public int[] getMotion_intensity() {
        return motion_intensity;
    }

    public float[] getSleep_curve() {
        return sleep_curve;
    }

    public short[] getSleep_event() {
        return sleep_event;
    }

    public int getLatencymins() {
        return latencymins;
    }

    public int getGetupwakemins() {
        return getupwakemins;
    }

    public int getSleepscore() {
        return sleepscore;
    }

    public int getSleepefficient() {
        return sleepefficient;
    }

    public int getMotionfreq() {
        return motionfreq;
    }

    public int getWaketimesdurs() {
        return waketimesdurs;
    }

    public int getWakeminsdurs() {
        return wakeminsdurs;
    }

    public int getDeeppercent() {
        return deeppercent;
    }

    public int getTranspercent() {
        return transpercent;
    }

    public int getLightpercent() {
        return lightpercent;
    }

    public int getWakepercent() {
        return wakepercent;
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

    public int getSleepmins() {
        return sleepmins;
    }

    public int getMarkitem01() {
        return markitem01;
    }

    public int getMarkitem02() {
        return markitem02;
    }

    public int getMarkitem03() {
        return markitem03;
    }

    public int getMarkitem04() {
        return markitem04;
    }

    public int getMarkitem05() {
        return markitem05;
    }

    public int getMarkitem06() {
        return markitem06;
    }

    public int getMarkitem07() {
        return markitem07;
    }

    @Override
    public String toString() {
        return "SleepDotAlgorithmOut{flaginvalid=" + flaginvalid + ", monitormins=" + monitormins + ", sleepmins="
                + sleepmins + ", score=" + sleepscore + ", latency=" + latencymins + ", deep%=" + deeppercent + "}";
    }
}
