/*
 * Stands in for a Nox1 bedside lamp (Wi-Fi, type 2): the state its firmware keeps (light, work
 * mode, alarms, clock sleep, firmware version, the Wi-Fi it was given) and its side of the Wi-Fi
 * setup on the local network, on a loopback address of this machine:
 * - unconfigured, it takes the Wi-Fi name and password the provisioning SDK sends (the SDK
 *   stand-in's TCP link, [len][ssid][len][password]) and then says hello by UDP to port 65534 of
 *   127.0.0.1, from its own address, as it does once on the home network (quick mode);
 * - on TCP 65533 it gives its ID block as a phone connects ([AC 98 01 22 00 00][id:14][name:14]
 *   [version x100, little-endian:2][CRC8]) and takes the setup frames ([AC 98 01 len 00 cmd]
 *   [data][CRC8 over all before]; cmd 01 Wi-Fi for manual mode, 127 bytes: ssid[0..32],
 *   security@33, password[34..98], IP type@99, IP@100; cmd 05 server address), answering each with 7 bytes;
 * - once it has a network it goes on line at its socket server (NoxCloud).
 * The socket server applies to it what the app sends (NoxCloud), and it reports through the server.
 */
package com.renledex.standin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Nox1Lamp {
    public static final int SETUP_PORT = 65533;
    public static final int HELLO_PORT = 65534;

    public final String deviceId;
    /** Firmware version x100 (e.g. 280 = 2.80) */
    public volatile int version;
    public volatile boolean online;
    public volatile String wifiSsid;
    public volatile String wifiPassword;
    /** Manual mode: 0 DHCP, 1 static, and the static IP given */
    public volatile int ipType;
    public volatile String staticIp;
    /** The socket server's address the app gave it (cmd 05, firmware 3.09 on), or null */
    public volatile String serverAddress;

    // light: on/off, type (1 white / colour, 2 streamer), mode (0 static colour, 2 streamer), brightness, colour
    public volatile boolean lightOn;
    public volatile int lightType = 1;
    public volatile int lightMode;
    public volatile int brightness = 100;
    public volatile int r, g, b, w;

    /** Clock sleep: on, start and end */
    public volatile boolean clockSleep;
    public volatile int sleepStartHour, sleepStartMinute, sleepEndHour, sleepEndMinute;

    /** Alarms by seqid: [enabled, hour, minute, weekday] */
    public final Map<Long, int[]> alarms = java.util.Collections.synchronizedMap(new LinkedHashMap<Long, int[]>());

    /** The socket server it goes on line at */
    volatile NoxCloud cloud;
    private volatile String host;

    public Nox1Lamp(String deviceId, int version) {
        this.deviceId = deviceId;
        this.version = version;
    }

    /** The version as the app shows it, e.g. "2.80". */
    public String versionName() {
        return String.format(java.util.Locale.US, "%d.%02d", version / 100, version % 100);
    }

    /**
     * Unconfigured lamp on the local network at host (a loopback address not ending in ".1"): the
     * provisioning SDK reaches it at radioPort, the phone at 65533.
     */
    public Nox1Lamp awaitSetup(String host, int radioPort) throws IOException {
        this.host = host;
        LanLampServer.acceptEach(LanLampServer.listen(host, SETUP_PORT), "nox1-lamp", new LanLampServer.Acceptor() {
            @Override
            void serve(Socket s) {
                servePhone(s);
            }
        });
        LanLampServer.acceptEach(LanLampServer.listen(host, radioPort), "nox1-lamp", new LanLampServer.Acceptor() {
            @Override
            void serve(Socket s) {
                serveRadio(s);
            }
        });
        return this;
    }

    /** The provisioning SDK's send: the Wi-Fi name and password; the lamp then says hello. */
    private void serveRadio(Socket s) {
        try {
            InputStream in = s.getInputStream();
            int l1 = in.read();
            if (l1 < 0) {
                return;
            }
            String ssid = new String(readFully(in, l1), "UTF-8");
            String pwd = new String(readFully(in, in.read()), "UTF-8");
            boolean first = wifiSsid == null;
            wifiSsid = ssid;
            wifiPassword = pwd;
            if (first) {
                sayHello();
            }
        } catch (IOException e) {
            // the sender gave up
        } finally {
            LanLampServer.close(s);
        }
    }

    /** UDP hellos to the phone's port 65534 for 30 s, or until a phone connects on 65533. */
    private void sayHello() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket d = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 0))) {
                    byte[] hello = deviceId.getBytes("UTF-8");
                    long end = System.currentTimeMillis() + 30000;
                    while (!phoneConnected && System.currentTimeMillis() < end) {
                        d.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("127.0.0.1"), HELLO_PORT));
                        Thread.sleep(300);
                    }
                } catch (IOException | InterruptedException e) {
                    // no more hellos
                }
            }
        }, "nox1-lamp-hello");
        t.setDaemon(true);
        t.start();
    }

    private volatile boolean phoneConnected;

    /** A phone on 65533: the ID block, then one 7-byte answer per setup frame; on line after it leaves. */
    private void servePhone(Socket s) {
        phoneConnected = true;
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write(idBlock());
            out.flush();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                pending.write(buf, 0, n);
                byte[] p = pending.toByteArray();
                while (p.length >= 6) {
                    int len = frameLength(p[5]);
                    if (len == 0) {
                        p = new byte[0]; // a frame it does not know: dropped
                        break;
                    }
                    if (p.length < len) {
                        break;
                    }
                    byte[] frame = Arrays.copyOf(p, len);
                    p = Arrays.copyOfRange(p, len, p.length);
                    if ((frame[0] & 0xFF) == 0xAC && (frame[1] & 0xFF) == 0x98
                            && RestOnSensor.crc8(frame, 0, len - 1) == frame[len - 1]) {
                        setupFrame(frame);
                        out.write(new byte[]{(byte) 0xAC, (byte) 0x98, 0x01, 0x02, 0x00, frame[5], 0x00});
                        out.flush();
                    }
                }
                pending.reset();
                pending.write(p, 0, p.length);
            }
        } catch (IOException e) {
            // the phone left
        } finally {
            LanLampServer.close(s);
        }
        if (wifiSsid != null && cloud != null) {
            cloud.comeOnline(this);
        }
    }

    /** Whole length of a setup frame by its command: 01 Wi-Fi (127), 05 server address (41), A8 restore (51). */
    private static int frameLength(byte cmd) {
        switch (cmd & 0xFF) {
            case 0x01:
                return 127;
            case 0x05:
                return 41;
            case 0xA8:
                return 51;
            default:
                return 0;
        }
    }

    private byte[] idBlock() throws IOException {
        byte[] b = new byte[37];
        b[0] = (byte) 0xAC;
        b[1] = (byte) 0x98;
        b[2] = 0x01;
        b[3] = 0x22;
        byte[] id = deviceId.getBytes("UTF-8");
        System.arraycopy(id, 0, b, 6, Math.min(14, id.length));
        System.arraycopy(id, 0, b, 20, Math.min(14, id.length)); // its name is its ID
        b[34] = (byte) version;
        b[35] = (byte) (version >> 8);
        b[36] = RestOnSensor.crc8(b, 0, 36);
        return b;
    }

    private void setupFrame(byte[] f) throws IOException {
        if (f[5] == 0x01 && f.length >= 127) { // Wi-Fi: ssid, security, password, IP type, IP
            wifiSsid = text(f, 6, 33);
            wifiPassword = text(f, 6 + 34, 65);
            ipType = f[6 + 99];
            staticIp = (f[106] & 0xFF) + "." + (f[107] & 0xFF) + "." + (f[108] & 0xFF) + "." + (f[109] & 0xFF);
        } else if (f[5] == 0x05) { // server address: address[0..31], port@32
            serverAddress = text(f, 6, 32);
        }
    }

    private static String text(byte[] b, int off, int max) throws IOException {
        int end = off;
        while (end < off + max && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, "UTF-8");
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[Math.max(0, n)];
        int got = 0;
        while (got < b.length) {
            int k = in.read(b, got, b.length - got);
            if (k < 0) {
                throw new IOException("cut short");
            }
            got += k;
        }
        return b;
    }

    // ------------------------------------------------------------------------------------------
    // what the socket server hands on to the lamp

    /** Light control (post 82): [ctl | type << 4][brightness][mode][r][g][b][w]; ctl 1 on, 0 off, 2 brightness. */
    synchronized void light(byte[] c) {
        int ctl = c[0] & 0x0F;
        lightType = (c[0] >> 4) & 0x0F;
        if (ctl == 0) {
            lightOn = false;
            return;
        }
        lightOn = true;
        if (c.length >= 7) {
            brightness = c[1];
            lightMode = c[2];
            r = c[3] & 0xFF;
            g = c[4] & 0xFF;
            b = c[5] & 0xFF;
            w = c[6] & 0xFF;
        }
    }

    /** The work mode (1044): [aid][aidLeave][alarm][album][scene][sceneSeqId:8][light:8][hasMusic]. */
    synchronized byte[] workMode() {
        return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) (lightOn ? 1 : 0), (byte) lightType, (byte) brightness, (byte) lightMode,
                (byte) r, (byte) g, (byte) b, (byte) w, 0};
    }

    /** Clock sleep (806): [valid][start h][start m][end h][end m] */
    synchronized void clockSleep(byte[] c, int off) {
        clockSleep = c[off] == 1;
        sleepStartHour = c[off + 1];
        sleepStartMinute = c[off + 2];
        sleepEndHour = c[off + 3];
        sleepEndMinute = c[off + 4];
    }

    /** An alarm set (819) */
    synchronized void putAlarm(long seqid, int enabled, int hour, int minute, int weekday) {
        alarms.put(seqid, new int[]{enabled, hour, minute, weekday});
    }

    /** Alarm control (post 83): [control][seqid:8]; -27 deletes, -25/-26 enable/disable. */
    synchronized void alarmControl(byte control, long seqid) {
        if (control == -27) {
            alarms.remove(seqid);
        } else if ((control == -25 || control == -26) && alarms.containsKey(seqid)) {
            alarms.get(seqid)[0] = control == -25 ? 1 : 0;
        }
    }
}
