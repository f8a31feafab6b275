package com.renledex.xiangshui.devicemanager.socket.nox;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A light setting of a Nox: on/off flag, type (1 colour / white, 2 streamer), mode (0 static
 * colour, 2 streamer), brightness, colour (r, g, b, w) and, for the night light, the time window.
 * Kept with Gson in the saved custom gesture colours, so field names stay as they are.
 */
public class NoxLight implements Serializable {
    private static final long serialVersionUID = 1L;

    public int seqId;
    public byte lightFlag;
    public byte lightType;
    public byte lightMode;
    public byte brightness;
    public byte r;
    public byte g;
    public byte b;
    public byte w;
    public byte startHour;
    public byte startMinute;
    public byte endHour;
    public byte endMinute;

    /**
     * Minutes from the start to the end time, wrapping past midnight (0 when they are equal).
     */
    public short getContinueTime() {
        int start = startHour * 60 + startMinute;
        int end = endHour * 60 + endMinute;
        int minutes = end - start;
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return (short) minutes;
    }

    /**
     * The mode block of light commands: [lightMode][r][g][b][w].
     */
    public ByteBuffer fillLightMode(ByteBuffer bb) {
        bb.put(lightMode);
        bb.put(r);
        bb.put(g);
        bb.put(b);
        bb.put(w);
        return bb;
    }

    /** Reads a block written as [lightFlag][lightType][brightness] + fillLightMode. */
    public static NoxLight parse(ByteBuffer bb) {
        NoxLight light = new NoxLight();
        light.lightFlag = bb.get();
        light.lightType = bb.get();
        light.brightness = bb.get();
        light.lightMode = bb.get();
        light.r = bb.get();
        light.g = bb.get();
        light.b = bb.get();
        light.w = bb.get();
        return light;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoxLight l = (NoxLight) o;
        return lightFlag == l.lightFlag && lightType == l.lightType && lightMode == l.lightMode
                && brightness == l.brightness && r == l.r && g == l.g && b == l.b && w == l.w
                && startHour == l.startHour && startMinute == l.startMinute && endHour == l.endHour
                && endMinute == l.endMinute;
    }

    @Override
    public int hashCode() {
        int result = lightFlag;
        result = 31 * result + lightType;
        result = 31 * result + lightMode;
        result = 31 * result + brightness;
        result = 31 * result + ((r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
        result = 31 * result + w;
        return result;
    }

    @Override
    public String toString() {
        return "NoxLight{seqId=" + seqId + ", lightFlag=" + lightFlag + ", lightType=" + lightType + ", lightMode="
                + lightMode + ", brightness=" + brightness + ", rgbw=" + (r & 0xFF) + "," + (g & 0xFF) + ","
                + (b & 0xFF) + "," + (w & 0xFF) + ", time=" + startHour + ":" + startMinute + "-" + endHour + ":"
                + endMinute + "}";
    }
}
