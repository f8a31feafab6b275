/*
 * What the stand-ins for a device's firmware that speak in frames (Nox2Lamp, RestOnSensor) share:
 * the bytes held until a whole frame has come (a frame starts with a two-byte mark and carries its
 * whole length big-endian at bytes 2..3), the log of the requests received, for the tests, and
 * the restart their link stand-ins ask after.
 */
package com.renledex.standin.device;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FramedPeer implements DevicePeer {
    public final String deviceId;
    public volatile String version;
    /** Set when the device restarts (its link then drops) */
    protected boolean restart;

    private final byte mark0, mark1;
    /** Bytes from the mark on that must be in before the length is read; the shortest frame */
    private final int headLength, minLength;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** Every request received: [msgType, content...] */
    private final List<byte[]> log = new ArrayList<byte[]>();

    protected FramedPeer(String deviceId, String version, int mark0, int mark1, int headLength, int minLength) {
        this.deviceId = deviceId;
        this.version = version;
        this.mark0 = (byte) mark0;
        this.mark1 = (byte) mark1;
        this.headLength = headLength;
        this.minLength = minLength;
    }

    /** Contents of the requests of this message type received so far, oldest first. */
    public synchronized List<byte[]> received(int msgType) {
        List<byte[]> out = new ArrayList<byte[]>();
        for (byte[] m : log) {
            if (m[0] == (byte) msgType) {
                out.add(Arrays.copyOfRange(m, 1, m.length));
            }
        }
        return out;
    }

    @Override
    public synchronized byte[] receive(byte[] data) {
        pending.write(data, 0, data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            byte[] buf = pending.toByteArray();
            int start = 0;
            while (start + 1 < buf.length && !(buf[start] == mark0 && buf[start + 1] == mark1)) {
                start++;
            }
            if (buf.length - start < headLength) {
                keep(buf, start);
                break;
            }
            int len = ((buf[start + 2] & 0xFF) << 8) | (buf[start + 3] & 0xFF);
            if (!headValid(buf, start) || len < minLength) {
                keep(buf, start + 1);
                continue;
            }
            if (buf.length - start < len) {
                keep(buf, start);
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, start, start + len);
            keep(buf, start + len);
            byte[] reply = take(frame);
            out.write(reply, 0, reply.length);
        }
        return out.toByteArray();
    }

    /** Whether the head at start (headLength bytes) is sound; a bad one is skipped a byte at a time. */
    protected boolean headValid(byte[] buf, int start) {
        return true;
    }

    /** Takes a whole frame: checks it, logs and answers it; returns the frame(s) sent back (maybe none). */
    protected abstract byte[] take(byte[] frame);

    /** Logs a request received. */
    protected void log(byte msgType, byte[] content) {
        byte[] entry = new byte[content.length + 1];
        entry[0] = msgType;
        System.arraycopy(content, 0, entry, 1, content.length);
        log.add(entry);
    }

    @Override
    public synchronized boolean restarted() {
        boolean r = restart;
        restart = false;
        return r;
    }

    private void keep(byte[] buf, int from) {
        pending.reset();
        if (from < buf.length) {
            pending.write(buf, from, buf.length - from);
        }
    }

    /** [length][bytes] */
    protected static void putString(ByteBuffer bb, String s) {
        byte[] b = s.getBytes();
        bb.put((byte) b.length);
        bb.put(b);
    }
}
