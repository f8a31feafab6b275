/*
 * Stands in for the firmware of a RestOn bed sensor (BLE): reassembles the app's RestOn frames
 * (head [12 EF][length:2][00][packetType][sequence][CRC8 of head 0..6], body [msgType][packetId:2]
 * [content], trailer [CRC8 of body]; big-endian, length = whole frame) and answers each request
 * with a reply of the same message type and sequence (packet type 3). Keeps the sleep-remind
 * (auto start) setting the app writes and a log of the requests, for the tests.
 */
package com.renledex.standin.device;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RestOnSensor implements DevicePeer {
    public final String deviceId;
    public final String version;
    public volatile int battery = 80;
    public volatile boolean collecting;
    /** Last msg 30 content: [flag][startHour][startMinute][endHour][endMinute][weekday] */
    public volatile byte[] sleepRemind;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<byte[]> log = new ArrayList<byte[]>();

    public RestOnSensor(String deviceId, String version) {
        this.deviceId = deviceId;
        this.version = version;
    }

    /** Contents of the requests of this message type received so far. */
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
            while (start + 1 < buf.length && !(buf[start] == 0x12 && buf[start + 1] == (byte) 0xEF)) {
                start++;
            }
            if (buf.length - start < 8) {
                keep(buf, start);
                break;
            }
            if (buf[start + 4] != 0 || crc8(buf, start, 7) != buf[start + 7]) {
                keep(buf, start + 1);
                continue;
            }
            int len = ((buf[start + 2] & 0xFF) << 8) | (buf[start + 3] & 0xFF);
            if (len < 12) {
                keep(buf, start + 1);
                continue;
            }
            if (buf.length - start < len) {
                keep(buf, start);
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, start, start + len);
            keep(buf, start + len);
            if (crc8(frame, 8, len - 9) != frame[len - 1]) {
                continue;
            }
            byte packetType = frame[5];
            byte seq = frame[6];
            byte msgType = frame[8];
            short packetId = (short) (((frame[9] & 0xFF) << 8) | (frame[10] & 0xFF));
            byte[] content = Arrays.copyOfRange(frame, 11, len - 1);
            byte[] entry = new byte[content.length + 1];
            entry[0] = msgType;
            System.arraycopy(content, 0, entry, 1, content.length);
            log.add(entry);
            if (packetType == 2) {
                byte[] f = frame((byte) 3, seq, msgType, packetId, answer(msgType, content));
                out.write(f, 0, f.length);
            }
        }
        return out.toByteArray();
    }

    private void keep(byte[] buf, int from) {
        pending.reset();
        if (from < buf.length) {
            pending.write(buf, from, buf.length - from);
        }
    }

    private byte[] answer(byte msgType, byte[] c) {
        ByteBuffer bb = ByteBuffer.allocate(256);
        switch (msgType) {
            case 20: // version: [rspCode][len][ASCII]
                bb.put((byte) 0);
                putString(bb, version);
                break;
            case 25: // set sampling: [timestamp:4][status]
                if (c.length >= 5) {
                    collecting = c[4] == 1;
                }
                break;
            case 26: // sampling status
                bb.put((byte) (collecting ? 1 : 0));
                break;
            case 27: // product info (MDID)
                putString(bb, deviceId);
                break;
            case 28: // power
                bb.put((byte) battery);
                break;
            case 30: // sleep remind (auto start)
                sleepRemind = c;
                break;
            case 34: // environment: 22.50 °C, 45 %
                bb.putShort((short) 2250).put((byte) 45);
                break;
            default:
                break;
        }
        return Arrays.copyOf(bb.array(), bb.position());
    }

    private static void putString(ByteBuffer bb, String s) {
        byte[] b = s.getBytes();
        bb.put((byte) b.length);
        bb.put(b);
    }

    /** A frame the sensor sends. */
    public static byte[] frame(byte packetType, byte seq, byte msgType, short packetId, byte[] content) {
        int len = 8 + 3 + content.length + 1;
        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.put((byte) 0x12).put((byte) 0xEF).putShort((short) len).put((byte) 0).put(packetType).put(seq);
        bb.put(crc8(bb.array(), 0, 7));
        bb.put(msgType).putShort(packetId).put(content);
        bb.put(crc8(bb.array(), 8, len - 9));
        return bb.array();
    }

    /** CRC-8, polynomial 0x07, initial 0 */
    static byte crc8(byte[] d, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= d[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }
}
