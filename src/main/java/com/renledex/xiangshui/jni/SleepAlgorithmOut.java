/*
 * Public fields that the analysis writes directly, with getters to read them and no setters. The
 * per-minute arrays start null and the figures start at 0, so an unfilled result reads as empty
 * rather than failing.
 */
package com.renledex.xiangshui.jni;

/**
 * What the phone and sleep-dot night analyses both give: the per-minute arrays (stages 0 awake,
 * 1 light, 2 REM, 3 deep) and the night's figures. PhoneAlgorithmOut and SleepDotAlgorithmOut add
 * their own.
 */
public class SleepAlgorithmOut {
    /**
     * Starts as an empty string rather than null, so getAnalysVer returns null only if the field
     * is set to null.
     */
    public String analysVer = "";
    /** Sleep stage per minute */
    public byte[] sleep_stage;
    /**
     * Like the other three arrays it stays null until the analysis fills it, so callers must check
     * before indexing.
     */
    public int[] motion_intensity;
    public float[] sleep_curve;
    public short[] sleep_event;
    /**
     * The int figures default to 0, so a result the analysis never filled shows 0 minutes and a 0
     * score instead of an error.
     */
    public int sleepmins;
    public int latencymins;
    public int getupwakemins;
    public int sleepscore;
    public int sleepefficient;
    public int motionfreq;
    public int waketimesdurs;
    public int deeppercent;
    public int transpercent;
    public int lightpercent;
    public int wakepercent;
    public int markitem01;
    public int markitem02;
    public int markitem03;
    public int markitem04;
    public int markitem05;
    public int markitem06;
    public int markitem07;

    /**
     * Each getter returns its field itself; the arrays are not copied, so changing one changes
     * this result.
     */
    public String getAnalysVer() {
        return analysVer;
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

    public int getSleepmins() {
        return sleepmins;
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
}
