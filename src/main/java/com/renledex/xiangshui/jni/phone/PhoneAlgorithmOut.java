package com.renledex.xiangshui.jni.phone;

import com.renledex.xiangshui.jni.SleepAlgorithmOut;

/**
 * Output of the phone sleep analysis. While monitoring only the flags are meaningful; the finish
 * call fills the night's per-minute arrays and figures. Stages: 0 awake, 1 light, 2 REM, 3 deep.
 */
public class PhoneAlgorithmOut extends SleepAlgorithmOut {
    /** Minutes analysed (-1 when invalid) */
    public short monitormins;
    /** Placement test: 1 the phone lies still on the bed, 0 it is moving */
    public int flag_placetest;
    /** 0 once the user is asleep (the sleep-aid music may stop), 1 otherwise */
    public int flag_sleepmusic = 1;
    /** 1 when the smart alarm should ring now */
    public int flag_alarmclock;

    public short getMonitormins() {
        return monitormins;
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

    @Override
    public String toString() {
        return "PhoneAlgorithmOut{monitormins=" + monitormins + ", sleepmins=" + sleepmins + ", score=" + sleepscore
                + ", latency=" + latencymins + ", getupwake=" + getupwakemins + ", deep%=" + deeppercent
                + ", flag_sleepmusic=" + flag_sleepmusic + ", flag_alarmclock=" + flag_alarmclock
                + ", flag_placetest=" + flag_placetest + "}";
    }
}
