package com.renledex.xiangshui.jni.reston;

/**
 * Result of the bed-sensor night analysis, and the input of the night comment generator (which
 * also gets one filled by hand from the phone and sleep-dot results). Durations are minutes,
 * percentages 0..100. SleepStages per record: 0 awake, 1 light, 2 REM, 3 deep. SleepCycle_plot is
 * the sleep depth 0..1 per record, SleepFlag_array the events per record (bit 1 fell asleep,
 * bit 2 woke up). md_*_decrease_scale are the score deductions of each factor (positive: too
 * little / too late; the sleep-time one is negative when too short and md_is_sleep_time_long is
 * 1 when too long).
 */
public class RestonAlgorithmOut {
    public byte major;
    public byte minor;
    public byte minor_2;

    public byte[] SleepStages;
    public float[] SleepCycle_plot;
    public short[] SleepFlag_array;

    public int MdBreathStopCnt;
    public int MdBreathStopAllTime;
    public int MdFallasleepTime;
    public int MdAverBreathRate;
    public int MdAverHeartRate;
    public int MdBodyMoveCnt;
    public int MdHeartRateLowAllTime;
    public int MdBreathRateLowAllTime;
    public int MdHeartRateHigthAllTime;
    public int MdBreathRateHigthAllTime;
    public int MdDeepAllTime;
    public int mdSleepAllTime;
    public int MdHeartStopCnt;
    public int MdHeartStopAllTime;
    public int MdLightAllTime;
    public int MdRemAllTime;
    public int MdWakeAllTime;
    public int MdWakeAllTimes;
    public int MdBreathRateMax;
    public int MdBreathRateMin;
    public int MdHeartRateMax;
    public int MdHeartRateMin;
    public int MdDeepSleepPerc;
    public int MdLightSleepPerc;
    public int MdRemSleepPerc;
    public int MdWakeSleepPerc;
    public int MdWakeUpTime;
    public int MdLeaveBedCnt;
    public int MdLeaveBedAllTime;
    public int MdTurnOverCnt;
    public int sleepScore;

    /** Device type the data came from */
    public int source;

    public int md_sleep_time_decrease_scale;
    public int md_is_sleep_time_long;
    public int md_fall_asleep_time_decrease_scale;
    public int md_wake_cnt_decrease_scale;
    public int md_start_time_decrease_scale;
    public int md_perc_deep_decrease_scale;
    public int md_perc_effective_sleep_decrease_scale;
    public int md_body_move_decrease_scale;
    public int md_leave_bed_decrease_scale;
    public int md_heart_high_decrease_scale;
    public int md_heart_low_decrease_scale;
    public int md_heart_stop_decrease_scale;
    public int md_breath_high_decrease_scale;
    public int md_breath_low_decrease_scale;
    public int md_breath_stop_decrease_scale;

    public byte getMajor() {
        return major;
    }

    public byte getMinor() {
        return minor;
    }

    public byte getMinor_2() {
        return minor_2;
    }

    @Override
    public String toString() {
        return "RestonAlgorithmOut{records=" + (SleepStages == null ? 0 : SleepStages.length) + ", sleepScore="
                + sleepScore + ", sleep=" + mdSleepAllTime + ", deep=" + MdDeepAllTime + ", light=" + MdLightAllTime
                + ", rem=" + MdRemAllTime + ", wake=" + MdWakeAllTime + ", fallAsleep=" + MdFallasleepTime
                + ", avgHR=" + MdAverHeartRate + ", avgBR=" + MdAverBreathRate + ", leaveBed=" + MdLeaveBedCnt
                + ", source=" + source + "}";
    }
}
