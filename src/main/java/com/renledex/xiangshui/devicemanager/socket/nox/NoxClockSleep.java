package com.renledex.xiangshui.devicemanager.socket.nox;

import java.io.Serializable;

/**
 * Quiet hours of a Nox (clock sleep): on/off and the time window.
 */
public class NoxClockSleep implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isClockSleep;
    public byte startHour;
    public byte startMinute;
    public byte endHour;
    public byte endMinute;

    @Override
    public String toString() {
        return "NoxClockSleep{isClockSleep=" + isClockSleep + ", " + startHour + ":" + startMinute + "-" + endHour + ":"
                + endMinute + "}";
    }
}
