/*
 * Stands in for the firmware of a RestOn bed sensor (BLE): reassembles the app's RestOn frames
 * (head [12 EF][length:2][00][packetType][sequence][CRC8 of head 0..6], body [msgType][packetId:2]
 * [content], trailer [CRC8 of body]; big-endian, length = whole frame) and answers each request
 * with a reply of the same message type and sequence (packet type 3). Keeps the sleep-remind
 * (auto start) setting the app writes and a log of the requests, for the tests. Takes a firmware
 * update (msg 21: kind 0 the summary, kind 1 the blocks); once the whole image has arrived with
 * the summary's CRC it runs the new version and restarts, which drops its link. Holds the nights
 * it recorded and hands them out (msg 9 summaries of a time range, msg 11 records).
 */
package com.renledex.standin.device;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RestOnSensor extends FramedPeer {
    /** Nights recorded, by start time (s): one record a minute, [breath, heart, status, statusValue] */
    public final java.util.TreeMap<Integer, int[][]> nights = new java.util.TreeMap<Integer, int[][]>();
    /** The last firmware image taken whole */
    public volatile byte[] firmware;
    public volatile int battery = 80;
    public volatile boolean collecting;
    /** Last msg 30 content: [flag][startHour][startMinute][endHour][endMinute][weekday] */
    public volatile byte[] sleepRemind;

    /** The update under way: its image, version and CRC32 (from the summary) */
    private byte[] image;
    private String imageVersion;
    private int imageCrc;
    private int imageReceived;

    public RestOnSensor(String deviceId, String version) {
        super(deviceId, version, 0x12, 0xEF, 8, 12);
    }

    @Override
    protected boolean headValid(byte[] buf, int start) {
        return buf[start + 4] == 0 && crc8(buf, start, 7) == buf[start + 7];
    }

    @Override
    protected byte[] take(byte[] frame) {
        int len = frame.length;
        if (crc8(frame, 8, len - 9) != frame[len - 1]) {
            return new byte[0];
        }
        byte packetType = frame[5];
        byte seq = frame[6];
        byte msgType = frame[8];
        short packetId = (short) (((frame[9] & 0xFF) << 8) | (frame[10] & 0xFF));
        byte[] content = Arrays.copyOfRange(frame, 11, len - 1);
        log(msgType, content);
        if (packetType == 2) {
            return frame((byte) 3, seq, msgType, packetId, answer(msgType, content));
        }
        return new byte[0];
    }

    private byte[] answer(byte msgType, byte[] c) {
        ByteBuffer bb = ByteBuffer.allocate(2048);
        switch (msgType) {
            case 9: // history summaries of [start, end]: [kind 0][count:2] + [start:4][records:4][step:2][stopMode]
                ByteBuffer q = ByteBuffer.wrap(c);
                q.get();
                java.util.Map<Integer, int[][]> in = nights.subMap(q.getInt(), true, q.getInt(), true);
                bb.put((byte) 0).putShort((short) in.size());
                for (java.util.Map.Entry<Integer, int[][]> n : in.entrySet()) {
                    bb.putInt(n.getKey()).putInt(n.getValue().length).putShort((short) 60).put((byte) 0);
                }
                break;
            case 11: // records [start:4][from:4][count:2][desc]: answered as asked, as many as fit a frame
                history(ByteBuffer.wrap(c), bb);
                break;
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
            case 21: // firmware update: [kind] + summary or block; answers [count:4]
                bb.putInt(upgrade(ByteBuffer.wrap(c)));
                break;
            case 34: // environment: 22.50 °C, 45 %
                bb.putShort((short) 2250).put((byte) 45);
                break;
            default:
                break;
        }
        return Arrays.copyOf(bb.array(), bb.position());
    }

    private void history(ByteBuffer q, ByteBuffer bb) {
        int start = q.getInt();
        int from = q.getInt();
        int count = q.getShort() & 0xFFFF;
        int fields = q.get() & 0xFF;
        byte[][] fd = new byte[fields][];
        int size = 1;
        for (int i = 0; i < fields; i++) {
            fd[i] = new byte[]{q.get(), q.get()};
            size += fd[i][1];
        }
        int[][] night = nights.get(start);
        int n = night == null ? 0 : Math.max(0, Math.min(Math.min(count, 1600 / size), night.length - from));
        bb.putInt(start).putInt(from).putShort((short) n).put((byte) fields);
        for (byte[] f : fd) {
            bb.put(f);
        }
        for (int i = 0; i < n; i++) {
            for (byte[] f : fd) {
                int v = f[0] >= 0 && f[0] < 4 ? night[from + i][f[0]] : 0;
                for (int b = f[1] - 1; b >= 0; b--) {
                    bb.put((byte) (v >> (8 * b)));
                }
            }
        }
    }

    /**
     * Kind 0, summary [old:2][new major][new minor][size:4][crcDes:4][crcBin:4]: 1 = accepted.
     * Kind 1, block [startIndex:4][length:2][data]: the bytes taken (0 when outside the image).
     */
    private int upgrade(ByteBuffer bb) {
        if (bb.get() == 0) {
            bb.getShort();
            imageVersion = (bb.get() & 0xFF) + "." + (bb.get() & 0xFF);
            image = new byte[bb.getInt()];
            bb.getInt();
            imageCrc = bb.getInt();
            imageReceived = 0;
            return 1;
        }
        int start = bb.getInt();
        int len = bb.getShort() & 0xFFFF;
        if (image == null || start < 0 || start + len > image.length || len > bb.remaining()) {
            return 0;
        }
        bb.get(image, start, len);
        imageReceived += len;
        if (imageReceived == image.length) {
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(image);
            if ((int) crc.getValue() == imageCrc) {
                firmware = image;
                version = imageVersion;
                restart = true;
            }
            image = null;
        }
        return len;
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
