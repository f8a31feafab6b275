/*
 * Stands in for the firmware of a Nox2 (BLE) / Nox2W (BLE + LAN) bedside lamp: reassembles the
 * app's Nox2 frames ([AA 55][length:2][packetType][sequence][msgType][content][CRC16-CCITT:2],
 * big-endian) and answers each request with a reply (packet type 3, same sequence and message
 * type, content [status 0] + the message's data). Keeps the state the app sets (light, output
 * mode, Wi-Fi credentials, factory resets) and a log of what it received, for the tests.
 * Firmware update over the LAN (msg 81 [old:2][new:2][type][url]): fetches the file from the URL,
 * reports its download by msg 20, and once that has reported it whole, restarts into the new
 * version (its link drops). Nox2 over Bluetooth: its classic side's OBEX push server (obex) takes
 * a firmware file (CONNECT -> 0xA0, PUT -> 0x90, final PUT -> 0xA0) and restarts into the version
 * its name carries (TYPE_VERSION.bin).
 */
package com.renledex.standin.device;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Nox2Lamp extends FramedPeer {
    /** The last firmware file taken whole */
    public volatile byte[] firmware;
    private String newVersion;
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
    /** The gesture albums last set (msg 15 content: [count] + the albums) */
    public volatile byte[] albums = {0};

    private final ByteArrayOutputStream obexPending = new ByteArrayOutputStream();
    private ByteArrayOutputStream obexFile;
    private String obexName;
    /** The OBEX push server of the lamp's classic Bluetooth side */
    public final DevicePeer obex = new DevicePeer() {
        @Override
        public byte[] receive(byte[] data) {
            return obexReceive(data);
        }
    };

    public Nox2Lamp(String deviceId, String version) {
        super(deviceId, version, 0xAA, 0x55, 4, 9);
    }

    @Override
    protected byte[] take(byte[] frame) {
        int len = frame.length;
        short crc = (short) (((frame[len - 2] & 0xFF) << 8) | (frame[len - 1] & 0xFF));
        if (crc16(frame, 0, len - 2) != crc) {
            return new byte[0];
        }
        byte packetType = frame[4];
        byte seq = frame[5];
        byte msgType = frame[6];
        byte[] content = Arrays.copyOfRange(frame, 7, len - 2);
        log(msgType, content);
        if (packetType == 2 || msgType == 0) { // requests, and the heartbeat keeps the link
            return frame((byte) 3, seq, msgType, answer(msgType, content));
        }
        return new byte[0];
    }

    /** OBEX packets [opcode][length:2][fields][headers]: a file pushed in PUTs with Name and Body headers. */
    private synchronized byte[] obexReceive(byte[] data) {
        obexPending.write(data, 0, data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = obexPending.toByteArray();
        int at = 0;
        while (buf.length - at >= 3 && buf.length - at >= u16(buf, at + 1)) {
            if (u16(buf, at + 1) < 3) { // not a packet: dropped
                at = buf.length;
                break;
            }
            int op = buf[at] & 0xFF;
            int end = at + u16(buf, at + 1);
            boolean last = false;
            for (int h = at + (op == 0x80 ? 7 : 3); h < end; ) {
                int id = buf[h] & 0xFF;
                int hl = (id & 0xC0) == 0xC0 ? 5 : (id & 0xC0) == 0x80 ? 2 : u16(buf, h + 1);
                if (id == 0x01) { // Name, UTF-16BE ending in a null
                    obexName = new String(buf, h + 3, Math.max(0, hl - 5), java.nio.charset.StandardCharsets.UTF_16BE);
                    obexFile = new ByteArrayOutputStream();
                } else if ((id == 0x48 || id == 0x49) && obexFile != null) { // Body, End of Body
                    obexFile.write(buf, h + 3, hl - 3);
                    last = id == 0x49;
                }
                h += Math.max(hl, 1);
            }
            if (op == 0x80) {
                out.write(new byte[]{(byte) 0xA0, 0, 7, 0x10, 0, 0x28, 0}, 0, 7); // max packet 10240
            } else if (op == 0x02) {
                out.write(new byte[]{(byte) 0x90, 0, 3}, 0, 3);
            } else {
                out.write(new byte[]{(byte) 0xA0, 0, 3}, 0, 3);
            }
            if (last) {
                firmware = obexFile.toByteArray();
                String n = obexName.replaceAll("\\.[^.]*$", "");
                version = n.substring(n.lastIndexOf('_') + 1);
                obexFile = null;
                restart = true;
            }
            at = end;
        }
        obexPending.reset();
        obexPending.write(buf, at, buf.length - at);
        return out.toByteArray();
    }

    private static int u16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    /** Reply content: status 0 then the data of the message. */
    private byte[] answer(byte msgType, byte[] c) {
        ByteBuffer bb = ByteBuffer.allocate(2048);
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
            case 15: // gesture albums set
                albums = c;
                break;
            case 16: // gesture albums, as last set
                bb.put(albums);
                break;
            case 19: // factory reset
                resets++;
                lightOn = false;
                outputType = 1;
                wifiStatus = 0;
                break;
            case 20: // firmware download progress: once whole, the lamp restarts into it
                bb.put((byte) (newVersion != null ? 100 : 0));
                if (newVersion != null) {
                    version = newVersion;
                    newVersion = null;
                    restart = true;
                }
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
            case 81: // firmware update: [old:2][new:2][type][len][url]
                ByteBuffer req = ByteBuffer.wrap(c);
                req.getShort();
                int v = req.getShort();
                req.get();
                byte[] url = new byte[req.get() & 0xFF];
                req.get(url);
                try (java.io.InputStream in = new java.net.URL(new String(url)).openStream()) {
                    firmware = in.readAllBytes();
                    newVersion = String.format("%d.%02d", v / 100, v % 100);
                } catch (java.io.IOException e) {
                    bb.put(0, (byte) 1); // the download failed
                }
                break;
            default:
                break;
        }
        return Arrays.copyOf(bb.array(), bb.position());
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
