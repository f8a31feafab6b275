/*
 * Stand-in for the app's native sleep-analysis library (the phone, bed-sensor and sleep-dot
 * algorithms and the raw-signal filter behind com.renledex.xiangshui.jni.AlgorithmUtils), which
 * cannot be loaded here. It is a plain, deterministic computation from the samples it is given:
 * per-record activity -> sleep onset / wake-up -> stages (0 awake, 1 light, 2 REM, 3 deep) ->
 * depth curve, events, durations, percentages, factor deductions and a 0..100 score.
 * It does not reproduce the original's results.
 */
package com.renledex.xiangshui.jni;

import com.renledex.xiangshui.jni.phone.PhoneAlgorithmIn;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class SleepAnalysisStandIn {
    public static final String VERSION = "0.1.0";
    public static final byte VER_MAJOR = 0;
    public static final byte VER_MINOR = 1;
    public static final byte VER_MINOR_2 = 0;

    public static final byte STAGE_WAKE = 0;
    public static final byte STAGE_LIGHT = 1;
    public static final byte STAGE_REM = 2;
    public static final byte STAGE_DEEP = 3;

    private static final float GRAVITY = 9.80665f;

    private SleepAnalysisStandIn() {
    }

    // =====================================================================================
    // Night analysis shared by all sources
    // =====================================================================================

    /** Per-record input of one night. */
    public static final class Night {
        public int startTime;
        public int tzSeconds;
        public int stepSeconds = 60;
        public float[] motion;
        public int[] heart;
        public int[] breath;
        public boolean[] away;
        public int leaveBedCount;
        public int bodyMoveCount;
        public int turnOverCount;
    }

    /** Per-record and summary output of one night. */
    public static final class Result {
        public byte[] stages;
        public float[] curve;
        public short[] events;
        public int[] intensity;
        public int records;
        public int onset = -1;
        public int wakeup = -1;
        public int latencyMins;
        public int getupWakeMins;
        public int sleepMins;
        public int deepMins, lightMins, remMins, wakeMins;
        public int deepPerc, lightPerc, remPerc, wakePerc;
        public int wakeTimes;
        public int efficiency;
        public int motionFreq;
        public int avgHeart, minHeart, maxHeart, avgBreath, minBreath, maxBreath;
        public int heartHighMins, heartLowMins, breathHighMins, breathLowMins;
        public int breathStopCnt, breathStopMins, heartStopCnt, heartStopMins;
        public int leaveBedCount, leaveBedMins, bodyMoveCount, turnOverCount;
        // deductions
        public int markSleepTime, markFallAsleep, markWakeCnt, markEfficiency, markEffective, markBodyMove,
                markStartTime, markDeep, markLeaveBed, markHeartHigh, markHeartLow, markHeartStop, markBreathHigh,
                markBreathLow, markBreathStop;
        public boolean sleepTooLong;
        public int score;
    }

    private static float median(float[] values, boolean[] skip) {
        List<Float> list = new ArrayList<Float>();
        for (int i = 0; i < values.length; i++) {
            if (skip == null || !skip[i]) {
                list.add(values[i]);
            }
        }
        if (list.isEmpty()) {
            return 0;
        }
        float[] a = new float[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        Arrays.sort(a);
        return a[a.length / 2];
    }

    private static int mins(int records, int step) {
        return (int) ((long) records * step / 60);
    }

    public static Result analyse(Night n) {
        int count = n.motion.length;
        int step = n.stepSeconds <= 0 ? 60 : n.stepSeconds;
        Result r = new Result();
        r.records = count;
        r.stages = new byte[count];
        r.curve = new float[count];
        r.events = new short[count];
        r.intensity = new int[count];
        boolean[] away = n.away != null ? n.away : new boolean[count];
        if (count == 0) {
            return r;
        }
        // Smoothed activity over +-2 records.
        float[] act = new float[count];
        for (int i = 0; i < count; i++) {
            float sum = 0;
            int c = 0;
            for (int k = Math.max(0, i - 2); k <= Math.min(count - 1, i + 2); k++) {
                sum += n.motion[k];
                c++;
            }
            act[i] = sum / c;
        }
        float base = median(act, away);
        float wakeThr = Math.max(base * 3f, 1f);
        boolean[] awake = new boolean[count];
        for (int i = 0; i < count; i++) {
            awake[i] = away[i] || act[i] > wakeThr;
            r.intensity[i] = Math.min(100, Math.round(n.motion[i] * 100f / (wakeThr * 2f)));
        }
        // Sleep onset: first run of 10 minutes without waking; wake-up: end of the last such run.
        int need = Math.max(1, 600 / step);
        int run = 0;
        for (int i = 0; i < count; i++) {
            run = awake[i] ? 0 : run + 1;
            if (run >= need) {
                r.onset = i - need + 1;
                break;
            }
        }
        run = 0;
        for (int i = count - 1; i >= 0 && r.onset >= 0; i--) {
            run = awake[i] ? 0 : run + 1;
            if (run >= need) {
                r.wakeup = i + need;
                break;
            }
        }
        // Heart mean over the sleep, for the stage split.
        float hrMean = 0;
        int hrN = 0;
        if (n.heart != null && r.onset >= 0) {
            for (int i = r.onset; i < r.wakeup; i++) {
                if (n.heart[i] > 0 && !away[i]) {
                    hrMean += n.heart[i];
                    hrN++;
                }
            }
            hrMean = hrN > 0 ? hrMean / hrN : 0;
        }
        // The calmest 30 % of the sleep records are the deep-sleep candidates.
        float deepThr = 0f;
        if (r.onset >= 0) {
            List<Float> sleepAct = new ArrayList<Float>();
            for (int i = r.onset; i < r.wakeup; i++) {
                if (!awake[i]) {
                    sleepAct.add(act[i]);
                }
            }
            float[] sorted = new float[sleepAct.size()];
            for (int i = 0; i < sorted.length; i++) {
                sorted[i] = sleepAct.get(i);
            }
            Arrays.sort(sorted);
            deepThr = sorted.length == 0 ? 0f : sorted[(int) (sorted.length * 0.3f)];
        }
        for (int i = 0; i < count; i++) {
            byte stage = STAGE_WAKE;
            if (r.onset >= 0 && i >= r.onset && i < r.wakeup && !awake[i]) {
                boolean calm = act[i] <= deepThr;
                if (hrN > 0 && n.heart[i] > 0 && n.heart[i] > hrMean) {
                    calm = false;
                }
                // Position in a 90-minute cycle: deep sleep early in a cycle, REM at its end.
                int minuteOfSleep = mins(i - r.onset, step);
                int cyclePos = minuteOfSleep % 90;
                if (calm && cyclePos < 65) {
                    stage = STAGE_DEEP;
                } else if (cyclePos >= 70) {
                    stage = STAGE_REM;
                } else {
                    stage = STAGE_LIGHT;
                }
            }
            r.stages[i] = stage;
        }
        // Depth curve, smoothed.
        float[] raw = new float[count];
        for (int i = 0; i < count; i++) {
            switch (r.stages[i]) {
                case STAGE_DEEP:
                    raw[i] = 1f;
                    break;
                case STAGE_REM:
                    raw[i] = 0.6f;
                    break;
                case STAGE_LIGHT:
                    raw[i] = 0.4f;
                    break;
                default:
                    raw[i] = 0f;
            }
        }
        for (int i = 0; i < count; i++) {
            float sum = 0;
            int c = 0;
            for (int k = Math.max(0, i - 2); k <= Math.min(count - 1, i + 2); k++) {
                sum += raw[k];
                c++;
            }
            r.curve[i] = sum / c;
        }
        if (r.onset >= 0) {
            r.events[r.onset] |= 1;
            r.events[Math.min(count - 1, Math.max(r.onset, r.wakeup))] |= 2;
        }
        // Durations.
        int deep = 0, light = 0, rem = 0, wakeIn = 0;
        boolean prevAwake = false;
        for (int i = 0; i < count; i++) {
            switch (r.stages[i]) {
                case STAGE_DEEP:
                    deep++;
                    break;
                case STAGE_REM:
                    rem++;
                    break;
                case STAGE_LIGHT:
                    light++;
                    break;
                default:
                    if (r.onset >= 0 && i > r.onset && i < r.wakeup) {
                        wakeIn++;
                        if (!prevAwake) {
                            r.wakeTimes++;
                        }
                    }
            }
            prevAwake = r.stages[i] == STAGE_WAKE;
        }
        int monitorMins = mins(count, step);
        r.latencyMins = r.onset < 0 ? monitorMins : mins(r.onset, step);
        r.getupWakeMins = r.onset < 0 ? 0 : mins(count - r.wakeup, step);
        r.deepMins = mins(deep, step);
        r.lightMins = mins(light, step);
        r.remMins = mins(rem, step);
        r.wakeMins = mins(wakeIn, step);
        r.sleepMins = r.deepMins + r.lightMins + r.remMins;
        int inSleep = r.sleepMins + r.wakeMins;
        if (inSleep > 0) {
            r.deepPerc = r.deepMins * 100 / inSleep;
            r.remPerc = r.remMins * 100 / inSleep;
            r.wakePerc = r.wakeMins * 100 / inSleep;
            r.lightPerc = 100 - r.deepPerc - r.remPerc - r.wakePerc;
        }
        r.efficiency = monitorMins > 0 ? r.sleepMins * 100 / monitorMins : 0;
        // Vital signs.
        int hrSum = 0, hrCount = 0, brSum = 0, brCount = 0;
        r.minHeart = 0;
        r.minBreath = 0;
        int breathStopRun = 0, heartStopRun = 0, awayRun = 0;
        for (int i = 0; i < count; i++) {
            if (away[i]) {
                r.leaveBedMins += step;
                if (awayRun++ == 0) {
                    r.leaveBedCount++;
                }
                breathStopRun = 0;
                heartStopRun = 0;
                continue;
            }
            awayRun = 0;
            boolean asleep = r.stages[i] != STAGE_WAKE;
            if (n.heart != null && n.heart[i] > 0) {
                int h = n.heart[i];
                hrSum += h;
                hrCount++;
                r.maxHeart = Math.max(r.maxHeart, h);
                r.minHeart = r.minHeart == 0 ? h : Math.min(r.minHeart, h);
                if (asleep && h > 100) r.heartHighMins += step;
                if (asleep && h < 50) r.heartLowMins += step;
            }
            if (n.breath != null && n.breath[i] > 0) {
                int b = n.breath[i];
                brSum += b;
                brCount++;
                r.maxBreath = Math.max(r.maxBreath, b);
                r.minBreath = r.minBreath == 0 ? b : Math.min(r.minBreath, b);
                if (asleep && b > 24) r.breathHighMins += step;
                if (asleep && b < 10) r.breathLowMins += step;
            }
            // A stop: the other vital sign is present while this one reads 0.
            boolean bStop = n.breath != null && n.heart != null && n.breath[i] == 0 && n.heart[i] > 0;
            boolean hStop = n.breath != null && n.heart != null && n.heart[i] == 0 && n.breath[i] > 0;
            if (bStop) {
                r.breathStopMins += step;
                if (breathStopRun++ == 0) r.breathStopCnt++;
            } else {
                breathStopRun = 0;
            }
            if (hStop) {
                r.heartStopMins += step;
                if (heartStopRun++ == 0) r.heartStopCnt++;
            } else {
                heartStopRun = 0;
            }
        }
        r.leaveBedMins /= 60;
        r.heartHighMins /= 60;
        r.heartLowMins /= 60;
        r.breathHighMins /= 60;
        r.breathLowMins /= 60;
        r.breathStopMins /= 60;
        r.heartStopMins /= 60;
        r.avgHeart = hrCount > 0 ? hrSum / hrCount : 0;
        r.avgBreath = brCount > 0 ? brSum / brCount : 0;
        r.leaveBedCount = Math.max(r.leaveBedCount, n.leaveBedCount);
        // Body moves: records above the waking threshold while asleep (or the device's count).
        int moves = 0;
        for (int i = 0; i < count; i++) {
            if (!away[i] && n.motion[i] > base * 2f && n.motion[i] > 0) {
                moves++;
            }
        }
        r.bodyMoveCount = Math.max(moves, n.bodyMoveCount);
        r.turnOverCount = n.turnOverCount > 0 ? n.turnOverCount : moves / 3;
        int hours = Math.max(1, monitorMins / 60);
        r.motionFreq = Math.min(5, 1 + r.bodyMoveCount / hours / 5);
        score(n, r);
        return r;
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static void score(Night n, Result r) {
        if (r.sleepMins < 360) {
            r.markSleepTime = clamp((360 - r.sleepMins) / 15, 1, 20);
        } else if (r.sleepMins > 600) {
            r.markSleepTime = clamp((r.sleepMins - 600) / 30, 1, 10);
            r.sleepTooLong = true;
        }
        if (r.latencyMins > 30) r.markFallAsleep = clamp((r.latencyMins - 30) / 5, 1, 10);
        if (r.wakeTimes > 2) r.markWakeCnt = clamp((r.wakeTimes - 2) * 2, 1, 10);
        if (r.efficiency < 85) r.markEfficiency = clamp((85 - r.efficiency) / 2, 1, 10);
        if (r.sleepMins < 300) r.markEffective = clamp((300 - r.sleepMins) / 30, 1, 10);
        if (r.motionFreq > 3) r.markBodyMove = clamp(r.motionFreq - 3, 1, 5);
        if (r.deepPerc < 15 && r.sleepMins > 0) r.markDeep = clamp(15 - r.deepPerc, 1, 10);
        if (r.leaveBedCount > 2) r.markLeaveBed = clamp(r.leaveBedCount - 2, 1, 5);
        if (r.heartHighMins > 10) r.markHeartHigh = clamp(r.heartHighMins / 10, 1, 5);
        if (r.heartLowMins > 10) r.markHeartLow = clamp(r.heartLowMins / 10, 1, 5);
        if (r.heartStopCnt > 0) r.markHeartStop = clamp(r.heartStopCnt, 1, 5);
        if (r.breathHighMins > 10) r.markBreathHigh = clamp(r.breathHighMins / 10, 1, 5);
        if (r.breathLowMins > 10) r.markBreathLow = clamp(r.breathLowMins / 10, 1, 5);
        if (r.breathStopCnt > 0) r.markBreathStop = clamp(r.breathStopCnt, 1, 10);
        // Going to bed late: sleep onset after midnight local time.
        if (r.onset >= 0) {
            long onsetSec = (long) n.startTime + (long) r.onset * (n.stepSeconds <= 0 ? 60 : n.stepSeconds);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis((onsetSec + n.tzSeconds) * 1000L);
            int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
            if (minuteOfDay < 6 * 60) {
                r.markStartTime = clamp(minuteOfDay / 15 + 1, 1, 10);
            }
        }
        int total = r.markSleepTime + r.markFallAsleep + r.markWakeCnt + r.markEfficiency + r.markEffective
                + r.markBodyMove + r.markStartTime + r.markDeep + r.markLeaveBed + r.markHeartHigh + r.markHeartLow
                + r.markHeartStop + r.markBreathHigh + r.markBreathLow + r.markBreathStop;
        r.score = r.onset < 0 ? 0 : clamp(100 - total, 0, 100);
    }

    // =====================================================================================
    // Bed sensor
    // =====================================================================================

    /**
     * status per record: 5 = out of bed, 0 = no data; statusValue = the movement value of the
     * record. step = seconds per record.
     */
    public static RestonAlgorithmOut reston(int startTime, int tzSeconds, int sex, int step, int count, byte[] breath,
                                            byte[] heart, byte[] status, byte[] statusValue, int source) {
        count = Math.max(0, Math.min(count, breath == null ? 0 : breath.length));
        Night n = new Night();
        n.startTime = startTime;
        n.tzSeconds = tzSeconds;
        n.stepSeconds = step <= 0 ? 60 : step;
        n.motion = new float[count];
        n.heart = new int[count];
        n.breath = new int[count];
        n.away = new boolean[count];
        for (int i = 0; i < count; i++) {
            n.breath[i] = breath[i] & 0xFF;
            n.heart[i] = heart != null && i < heart.length ? heart[i] & 0xFF : 0;
            int st = status != null && i < status.length ? status[i] & 0xFF : 0;
            n.away[i] = st == 5;
            n.motion[i] = statusValue != null && i < statusValue.length ? statusValue[i] & 0xFF : 0;
        }
        Result r = analyse(n);
        RestonAlgorithmOut out = new RestonAlgorithmOut();
        out.major = VER_MAJOR;
        out.minor = VER_MINOR;
        out.minor_2 = VER_MINOR_2;
        out.source = source;
        out.SleepStages = r.stages;
        out.SleepCycle_plot = r.curve;
        out.SleepFlag_array = r.events;
        out.MdBreathStopCnt = r.breathStopCnt;
        out.MdBreathStopAllTime = r.breathStopMins;
        out.MdFallasleepTime = r.latencyMins;
        out.MdAverBreathRate = r.avgBreath;
        out.MdAverHeartRate = r.avgHeart;
        out.MdBodyMoveCnt = r.bodyMoveCount;
        out.MdHeartRateLowAllTime = r.heartLowMins;
        out.MdBreathRateLowAllTime = r.breathLowMins;
        out.MdHeartRateHigthAllTime = r.heartHighMins;
        out.MdBreathRateHigthAllTime = r.breathHighMins;
        out.MdDeepAllTime = r.deepMins;
        out.mdSleepAllTime = r.sleepMins;
        out.MdHeartStopCnt = r.heartStopCnt;
        out.MdHeartStopAllTime = r.heartStopMins;
        out.MdLightAllTime = r.lightMins;
        out.MdRemAllTime = r.remMins;
        out.MdWakeAllTime = r.wakeMins;
        out.MdWakeAllTimes = r.wakeTimes;
        out.MdBreathRateMax = r.maxBreath;
        out.MdBreathRateMin = r.minBreath;
        out.MdHeartRateMax = r.maxHeart;
        out.MdHeartRateMin = r.minHeart;
        out.MdDeepSleepPerc = r.deepPerc;
        out.MdLightSleepPerc = r.lightPerc;
        out.MdRemSleepPerc = r.remPerc;
        out.MdWakeSleepPerc = r.wakePerc;
        out.MdWakeUpTime = r.getupWakeMins;
        out.MdLeaveBedCnt = r.leaveBedCount;
        out.MdLeaveBedAllTime = r.leaveBedMins;
        out.MdTurnOverCnt = r.turnOverCount;
        out.sleepScore = r.score;
        out.md_sleep_time_decrease_scale = r.sleepTooLong ? r.markSleepTime : -r.markSleepTime;
        out.md_is_sleep_time_long = r.sleepTooLong ? 1 : 0;
        out.md_fall_asleep_time_decrease_scale = r.markFallAsleep;
        out.md_wake_cnt_decrease_scale = r.markWakeCnt;
        out.md_start_time_decrease_scale = r.markStartTime;
        out.md_perc_deep_decrease_scale = r.markDeep;
        out.md_perc_effective_sleep_decrease_scale = r.markEffective;
        out.md_body_move_decrease_scale = r.markBodyMove;
        out.md_leave_bed_decrease_scale = r.markLeaveBed;
        out.md_heart_high_decrease_scale = r.markHeartHigh;
        out.md_heart_low_decrease_scale = r.markHeartLow;
        out.md_heart_stop_decrease_scale = r.markHeartStop;
        out.md_breath_high_decrease_scale = r.markBreathHigh;
        out.md_breath_low_decrease_scale = r.markBreathLow;
        out.md_breath_stop_decrease_scale = r.markBreathStop;
        return out;
    }

    // =====================================================================================
    // Sleep dot
    // =====================================================================================

    /**
     * One record a minute: feature1 = movement, feature2 = secondary movement, statusFlag bits
     * 4 = user tapped "start sleep", 8 = alarm rang, 32 = filler (no data). The analysis starts at
     * the first "start sleep" tap when there is one.
     */
    public static SleepDotAlgorithmOut sleepdot(int startTime, char[] feature1, char[] feature2, char[] statusFlag,
                                                int flag) {
        int total = feature1 == null ? 0 : feature1.length;
        int offset = 0;
        for (int i = 0; statusFlag != null && i < Math.min(total, statusFlag.length); i++) {
            if ((statusFlag[i] & 4) != 0) {
                offset = i;
                break;
            }
        }
        int count = total - offset;
        Night n = new Night();
        n.startTime = startTime + offset * 60;
        n.tzSeconds = TimeZone.getDefault().getOffset((long) n.startTime * 1000L) / 1000;
        n.stepSeconds = 60;
        n.motion = new float[count];
        n.away = new boolean[count];
        for (int i = 0; i < count; i++) {
            int k = i + offset;
            float f2 = feature2 != null && k < feature2.length ? feature2[k] : 0;
            n.motion[i] = feature1[k] + f2 / 2f;
            n.away[i] = statusFlag != null && k < statusFlag.length && (statusFlag[k] & 32) != 0;
        }
        Result r = analyse(n);
        SleepDotAlgorithmOut out = new SleepDotAlgorithmOut();
        out.analysVer = VERSION;
        out.offsetMS = offset;
        out.monitormins = count;
        out.flaginvalid = 0;
        if (count < 180) {
            out.flaginvalid |= 0x1;
        }
        if (r.onset < 0) {
            out.flaginvalid |= 0x100;
        }
        out.sleep_stage = r.stages;
        out.motion_intensity = r.intensity;
        out.sleep_curve = r.curve;
        out.sleep_event = r.events;
        out.latencymins = r.latencyMins;
        out.getupwakemins = r.getupWakeMins;
        out.sleepscore = r.score;
        out.sleepefficient = r.efficiency;
        out.motionfreq = r.motionFreq;
        out.waketimesdurs = r.wakeTimes;
        out.wakeminsdurs = r.wakeMins;
        out.deeppercent = r.deepPerc;
        out.transpercent = r.remPerc;
        out.lightpercent = r.lightPerc;
        out.wakepercent = r.wakePerc;
        out.deepmins = r.deepMins;
        out.lightmins = r.lightMins;
        out.transmins = r.remMins;
        out.wakemins = r.wakeMins;
        out.sleepmins = r.sleepMins;
        fillMarks(r, out);
        return out;
    }

    private static void fillMarks(Result r, SleepDotAlgorithmOut out) {
        out.markitem01 = r.sleepTooLong ? r.markSleepTime : -r.markSleepTime;
        out.markitem02 = r.markFallAsleep;
        out.markitem03 = r.markWakeCnt;
        out.markitem04 = r.markEfficiency;
        out.markitem05 = r.markEffective;
        out.markitem06 = r.markBodyMove;
        out.markitem07 = r.markStartTime;
    }

    // =====================================================================================
    // Phone (stateful between calls)
    // =====================================================================================

    private static final Object PHONE_LOCK = new Object();
    private static int sPhoneStart;
    /**
     * The app samples the accelerometer at 32 Hz (a 31250 us period) and hands over no time with a
     * sample, so the samples are the time axis: 1920 of them make a minute.
     */
    private static final int PHONE_SAMPLES_PER_MINUTE = 32 * 60;
    private static int sPhoneSamples;
    /** Movement per minute since the start: sum of |acceleration - gravity| (in g) and sample count */
    private static final List<float[]> sPhoneMinutes = new ArrayList<float[]>();
    private static final float[] sRecent = new float[64];
    private static int sRecentCount;
    private static float sPrevMagnitude = -1f;

    private static void phoneReset(int start) {
        sPhoneStart = start;
        sPhoneMinutes.clear();
        sPhoneSamples = 0;
        sRecentCount = 0;
        sPrevMagnitude = -1f;
    }

    private static float minuteMotion(float[] m) {
        return m[1] > 0 ? m[0] / m[1] * 100f : 0f;
    }

    public static PhoneAlgorithmOut phone(PhoneAlgorithmIn in) {
        synchronized (PHONE_LOCK) {
            PhoneAlgorithmOut out = new PhoneAlgorithmOut();
            out.analysVer = VERSION;
            switch (in.flag_control) {
                case PhoneAlgorithmIn.FLAG_FREE:
                    phoneReset(0);
                    return out;
                case PhoneAlgorithmIn.FLAG_INIT:
                    phoneReset(in.num_SDT);
                    return out;
                case PhoneAlgorithmIn.FLAG_FINISH:
                    return phoneFinish(in, out);
                default:
                    return phoneSample(in, out);
            }
        }
    }

    private static PhoneAlgorithmOut phoneSample(PhoneAlgorithmIn in, PhoneAlgorithmOut out) {
        float mag = (float) Math.sqrt(in.xdata * in.xdata + in.ydata * in.ydata + in.zdata * in.zdata);
        if (mag > 3f) {
            mag /= GRAVITY;
        }
        // Movement = change of the acceleration magnitude between samples (in g).
        float move = sPrevMagnitude < 0 ? 0f : Math.abs(mag - sPrevMagnitude);
        sPrevMagnitude = mag;
        sRecent[sRecentCount % sRecent.length] = move;
        sRecentCount++;
        if (in.flag_control == PhoneAlgorithmIn.FLAG_PLACE_TEST) {
            int n = Math.min(sRecentCount, sRecent.length);
            float sum = 0;
            for (int i = 0; i < n; i++) {
                sum += sRecent[i];
            }
            out.flag_placetest = n > 0 && sum / n < 0.02f ? 1 : 0;
            return out;
        }
        if (sPhoneStart == 0) {
            sPhoneStart = in.num_SDT;
        }
        int minute = sPhoneSamples++ / PHONE_SAMPLES_PER_MINUTE;
        if (minute > 24 * 60) {
            minute = 24 * 60;
        }
        while (sPhoneMinutes.size() <= minute) {
            sPhoneMinutes.add(new float[2]);
        }
        float[] m = sPhoneMinutes.get(minute);
        m[0] += move;
        m[1] += 1;
        // Asleep once the last 10 finished minutes were all quiet.
        int quiet = 0;
        for (int i = minute - 1; i >= 0 && i >= minute - 10; i--) {
            float[] past = sPhoneMinutes.get(i);
            if (past[1] > 0 && minuteMotion(past) < 2f) {
                quiet++;
            }
        }
        out.flag_sleepmusic = quiet >= 10 ? 0 : 1;
        // In the smart-alarm window, ring when the sleeper moves (light sleep or awake).
        if (in.alarmrange > 0) {
            float cur = minuteMotion(m);
            float prev = minute > 0 ? minuteMotion(sPhoneMinutes.get(minute - 1)) : 0f;
            out.flag_alarmclock = Math.max(cur, prev) >= 2f ? 1 : 0;
        }
        return out;
    }

    private static PhoneAlgorithmOut phoneFinish(PhoneAlgorithmIn in, PhoneAlgorithmOut out) {
        int minutes = in.calibsecs > 0 ? in.calibsecs / 60 : sPhoneMinutes.size();
        minutes = Math.max(0, Math.min(minutes, Short.MAX_VALUE));
        Night n = new Night();
        n.startTime = in.num_SDT != 0 ? in.num_SDT : sPhoneStart;
        n.tzSeconds = TimeZone.getDefault().getOffset((long) n.startTime * 1000L) / 1000;
        n.stepSeconds = 60;
        n.motion = new float[minutes];
        n.away = new boolean[minutes];
        for (int i = 0; i < minutes; i++) {
            float[] m = i < sPhoneMinutes.size() ? sPhoneMinutes.get(i) : null;
            n.motion[i] = m == null ? 0f : minuteMotion(m);
            // A minute without samples has no data: it is not counted as sleep.
            n.away[i] = m == null || m[1] == 0;
        }
        Result r = analyse(n);
        out.monitormins = (short) minutes;
        // No sleep found: no valid stages (the caller then drops the night).
        out.sleep_stage = r.onset < 0 ? null : r.stages;
        out.motion_intensity = r.intensity;
        out.sleep_curve = r.curve;
        out.sleep_event = r.events;
        out.sleepmins = r.sleepMins;
        out.latencymins = r.latencyMins;
        out.getupwakemins = r.getupWakeMins;
        out.sleepscore = r.score;
        out.sleepefficient = r.efficiency;
        out.waketimesdurs = r.wakeTimes;
        out.deeppercent = r.deepPerc;
        out.transpercent = r.remPerc;
        out.lightpercent = r.lightPerc;
        out.wakepercent = r.wakePerc;
        out.motionfreq = r.motionFreq;
        out.markitem01 = r.sleepTooLong ? r.markSleepTime : -r.markSleepTime;
        out.markitem02 = r.markFallAsleep;
        out.markitem03 = r.markWakeCnt;
        out.markitem04 = r.markEfficiency;
        out.markitem05 = r.markEffective;
        out.markitem06 = r.markBodyMove;
        out.markitem07 = r.markStartTime;
        out.flag_sleepmusic = 1;
        return out;
    }

    // =====================================================================================
    // Raw signal filter (bed sensor raw curve)
    // =====================================================================================

    /** Samples per second assumed for the raw signal */
    public static final int RAW_RATE = 50;
    private static final Object FILTER_LOCK = new Object();
    private static float sBase, sSlow, sFast;
    private static boolean sFilterStarted;
    private static int sBreathCross, sHeartCross, sFilterSamples;
    private static float sPrevBreath, sPrevHeart;
    private static int sBreathRate, sHeartRate;

    public static void filterInit() {
        synchronized (FILTER_LOCK) {
            sFilterStarted = false;
            sBreathCross = sHeartCross = sFilterSamples = 0;
            sPrevBreath = sPrevHeart = 0;
            sBreathRate = sHeartRate = 0;
        }
    }

    /**
     * Four floats per input sample: breath curve (slow component above the baseline), heart curve
     * (fast component above the slow one),
     * breath rate and heart rate per minute (from zero crossings over the last 15 s). controlFlag
     * 3 (out of bed), 2 (no heart rate) or 1 (no breath rate) zero the matching outputs.
     */
    public static float[] filterParse(int[] raw, short controlFlag) {
        synchronized (FILTER_LOCK) {
            if (raw == null) {
                return new float[0];
            }
            float[] out = new float[raw.length * 4];
            for (int i = 0; i < raw.length; i++) {
                float v = raw[i];
                if (!sFilterStarted) {
                    sBase = v;
                    sSlow = v;
                    sFast = v;
                    sFilterStarted = true;
                }
                sFast += 0.3f * (v - sFast);
                sSlow += 0.02f * (v - sSlow);
                sBase += 0.002f * (v - sBase);
                float breath = sSlow - sBase;
                float heart = sFast - sSlow;
                if (sPrevBreath <= 0 && breath > 0) sBreathCross++;
                if (sPrevHeart <= 0 && heart > 0) sHeartCross++;
                sPrevBreath = breath;
                sPrevHeart = heart;
                sFilterSamples++;
                if (sFilterSamples >= RAW_RATE * 15) {
                    sBreathRate = sBreathCross * 4;
                    sHeartRate = sHeartCross * 4;
                    sBreathCross = sHeartCross = sFilterSamples = 0;
                }
                boolean out0 = controlFlag == 3;
                out[4 * i] = out0 || controlFlag == 1 ? 0 : breath;
                out[4 * i + 1] = out0 || controlFlag == 2 ? 0 : heart;
                out[4 * i + 2] = out0 || controlFlag == 1 ? 0 : sBreathRate;
                out[4 * i + 3] = out0 || controlFlag == 2 ? 0 : sHeartRate;
            }
            return out;
        }
    }

    public static void filterEnd() {
        filterInit();
    }
}
