/*
 * Stands in for the firmware of a Nox2 (BLE) / Nox2W (BLE + LAN) bedside lamp: reassembles the
 * app's Nox2 frames ([AA 55][length:2][packetType][sequence][msgType][content][CRC16-CCITT:2],
 * big-endian) and answers each request with a reply (packet type 3, same sequence and message
 * type, content [status 0] + the message's data). Keeps the state the app sets (light, output
 * mode, Wi-Fi credentials, factory resets) and a log of what it received, for the tests.
 */
package com.renledex.standin.device;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Nox2Lamp implements DevicePeer {
    public final String deviceId;
    public final String version;
    /** What msg 78 reports: where the lamp listens on the LAN */
    public volatile String ipPort = "127.0.0.1:56789";
    public volatile boolean lightOn;
    public volatile int brightness = 50;
    /** 1 Bluetooth, 2 Wi-Fi (DLNA) */
    public volatile byte outputType = 1;
    public volatile String wifiSsid;
    public volatile String wifiPassword;
    public volatile int resets;
    /** 2 = on the network (after credentials arrived) */
    public volatile byte wifiStatus;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** Every request received: [msgType, content...] */
    private final List<byte[]> log = new ArrayList<byte[]>();

    public Nox2Lamp(String deviceId, String version) {
        this.deviceId = deviceId;
        this.version = version;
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
            while (start + 1 < buf.length && !(buf[start] == (byte) 0xAA && buf[start + 1] == 0x55)) {
                start++;
            }
            if (buf.length - start < 4) {
                keep(buf, start);
                break;
            }
            int len = ((buf[start + 2] & 0xFF) << 8) | (buf[start + 3] & 0xFF);
            if (len < 9) {
                keep(buf, start + 1);
                continue;
            }
            if (buf.length - start < len) {
                keep(buf, start);
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, start, start + len);
            keep(buf, start + len);
            short crc = (short) (((frame[len - 2] & 0xFF) << 8) | (frame[len - 1] & 0xFF));
            if (crc16(frame, 0, len - 2) != crc) {
                continue;
            }
            byte packetType = frame[4];
            byte seq = frame[5];
            byte msgType = frame[6];
            byte[] content = Arrays.copyOfRange(frame, 7, len - 2);
            byte[] entry = new byte[content.length + 1];
            entry[0] = msgType;
            System.arraycopy(content, 0, entry, 1, content.length);
            log.add(entry);
            if (packetType == 2 || msgType == 0) { // requests, and the heartbeat keeps the link
                byte[] reply = answer(msgType, content);
                byte[] f = frame((byte) 3, seq, msgType, reply);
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

    /** Reply content: status 0 then the data of the message. */
    private byte[] answer(byte msgType, byte[] c) {
        ByteBuffer bb = ByteBuffer.allocate(512);
        bb.put((byte) 0);
        switch (msgType) {
            case 2: // version
                putString(bb, version);
                break;
            case 3: // light: [ctl | type << 4][brightness][mode][r][g][b][w]
                if (c.length > 0) {
                    int ctl = c[0] & 0x0F;
                    if (ctl == 1) {
                        lightOn = true;
                    } else if (ctl == 0) {
                        lightOn = false;
                    }
                    if (c.length > 1 && ctl != 0) {
                        brightness = c[1];
                    }
                }
                break;
            case 11: // music play state: stopped, seek 0
                bb.put((byte) 0);
                bb.putShort((short) 0);
                break;
            case 16: // gesture albums: none
                bb.put((byte) 0);
                break;
            case 19: // factory reset
                resets++;
                lightOn = false;
                outputType = 1;
                wifiStatus = 0;
                break;
            case 20: // firmware download progress
                bb.put((byte) 100);
                break;
            case 37: // Wi-Fi credentials: [len][ssid][len][password]
                if (c.length > 0) {
                    int l1 = c[0] & 0xFF;
                    wifiSsid = new String(c, 1, Math.min(l1, c.length - 1));
                    if (c.length > l1 + 1) {
                        int l2 = c[l1 + 1] & 0xFF;
                        wifiPassword = new String(c, l1 + 2, Math.min(l2, c.length - l1 - 2));
                    }
                    wifiStatus = 2;
                }
                break;
            case 41: // output mode: set with [type], get without
                if (c.length > 0) {
                    outputType = c[0];
                }
                bb.put(outputType);
                break;
            case 65: // work mode
                bb.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).putLong(0);
                bb.put((byte) (lightOn ? 1 : 0)).put((byte) 0).put((byte) brightness).put((byte) 0)
                        .put((byte) 255).put((byte) 140).put((byte) 0).put((byte) 0);
                bb.put((byte) 0);
                break;
            case 67: // Wi-Fi status
                bb.put(wifiStatus);
                break;
            case 78: // IP and port
                putString(bb, ipPort);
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

    /** A frame the lamp sends. */
    public static byte[] frame(byte packetType, byte seq, byte msgType, byte[] content) {
        int len = 7 + content.length + 2;
        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.put((byte) 0xAA).put((byte) 0x55).putShort((short) len).put(packetType).put(seq).put(msgType).put(content);
        bb.putShort(crc16(bb.array(), 0, len - 2));
        return bb.array();
    }

    /** CRC-16/CCITT-FALSE */
    static short crc16(byte[] d, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (d[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return (short) crc;
    }
}
