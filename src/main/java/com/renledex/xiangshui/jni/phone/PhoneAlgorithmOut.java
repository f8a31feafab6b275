package com.renledex.xiangshui.jni.phone;

/**
 * Output of the phone sleep analysis. While monitoring only the flags are meaningful; the finish
 * call fills the night's per-minute arrays and figures. Stages: 0 awake, 1 light, 2 REM, 3 deep.
 */
public class PhoneAlgorithmOut {
    public String analysVer = "";
    /** Minutes analysed (-1 when invalid) */
    public short monitormins;
    /** Sleep stage per minute */
    public byte[] sleep_stage;
    public int sleepmins;
    public int[] motion_intensity;
    public float[] sleep_curve;
    public short[] sleep_event;
    /** Placement test: 1 the phone lies still on the bed, 0 it is moving */
    public int flag_placetest;
    /** 0 once the user is asleep (the sleep-aid music may stop), 1 otherwise */
    public int flag_sleepmusic = 1;
    /** 1 when the smart alarm should ring now */
    public int flag_alarmclock;
    public int latencymins;
    public int getupwakemins;
    public int sleepscore;
    public int sleepefficient;
    public int waketimesdurs;
    public int deeppercent;
    public int transpercent;
    public int lightpercent;
    public int wakepercent;
    public int motionfreq;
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

    public short getMonitormins() {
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

    public int getFlag_placetest() {
        return flag_placetest;
    }

    public int getFlag_sleepmusic() {
        return flag_sleepmusic;
    }

    public int getFlag_alarmclock() {
        return flag_alarmclock;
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

    public int getMotionfreq() {
        return motionfreq;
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
        return "PhoneAlgorithmOut{monitormins=" + monitormins + ", sleepmins=" + sleepmins + ", score=" + sleepscore
                + ", latency=" + latencymins + ", getupwake=" + getupwakemins + ", deep%=" + deeppercent
                + ", flag_sleepmusic=" + flag_sleepmusic + ", flag_alarmclock=" + flag_alarmclock
                + ", flag_placetest=" + flag_placetest + "}";
    }
}
