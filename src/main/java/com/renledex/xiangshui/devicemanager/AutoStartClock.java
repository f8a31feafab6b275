package com.renledex.xiangshui.devicemanager;

import java.io.Serializable;

/**
 * Automatic monitoring window of a monitor device: start and end time, 7-bit weekday mask
 * (127 = every day) and flag (1 = enabled).
 */
public class AutoStartClock implements Serializable {
    private static final long serialVersionUID = 1L;

    public long seqid;
    public int flag;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int weekday = 127;

    public AutoStartClock() {
    }

    /** Defaults; subclasses set their own. */
    public void init() {
        flag = 0;
        startHour = 22;
        startMinute = 0;
        endHour = 7;
        endMinute = 0;
        weekday = 127;
    }

    public void copy(AutoStartClock other) {
        if (other == null) {
            return;
        }
        flag = other.flag;
        startHour = other.startHour;
        startMinute = other.startMinute;
        endHour = other.endHour;
        endMinute = other.endMinute;
        weekday = other.weekday;
    }

    /**
     * Minutes from the start to the end time, wrapping past midnight.
     */
    public short getSleepTime() {
        int start = startHour * 60 + startMinute;
        int end = endHour * 60 + endMinute;
        int minutes = end - start;
        if (minutes <= 0) {
            minutes += 24 * 60;
        }
        return (short) minutes;
    }

    public int getWeekday() {
        return weekday;
    }

    @Override
    public String toString() {
        return "AutoStartClock{flag=" + flag + ", start=" + startHour + ":" + startMinute + ", end=" + endHour + ":"
                + endMinute + ", weekday=" + weekday + "}";
    }
}
