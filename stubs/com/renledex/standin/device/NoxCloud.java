/*
 * Stands in for the socket server through which the app drives Nox1 lamps (the dispatcher at the
 * app's "SocketIP":"SocketPoint" and the server it names, here one and the same): a TCP server on
 * 127.0.0.1 at a free port below 32768 (the app reads the port of a 1028 reply as a signed short).
 * Frames as the app's SocketFrame writes them, big-endian:
 *   [type:1][msgType:2][serial:2][gallery:2][deNetId:2][frameNum:1][frameCount:1][length:2][content]
 *   [CRC32 of all before:4]["\r\n\r\n"]
 * type 2 requests get a type 3 reply (same serial, content [status:2][data]), type 1 posts (msgType
 * 256, content [notify:2][data]; 0 a heartbeat) a type 0 ack with status 0; each frame is written
 * whole. 1028 names this server, 517 logs in with the app's HTTP session (the account's Nox1 lamps
 * are looked up on the HTTP server the app uses), 512 with the user's ID. What the app sends for a
 * lamp goes to its Nox1Lamp; alarms set (819) or deleted (83) are kept in the account on the HTTP
 * server too, with the app's session. The server pushes 1025 (a lamp on line) to the apps that
 * follow the lamp (bound to the account, or asked for with post 66), each followed lamp's state
 * after a 517 login, and 256/33 upgrade progress.
 */
package com.renledex.standin.device;

import com.renledex.standin.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class NoxCloud {
    private static final byte[] END = "\r\n\r\n".getBytes();
    private static final Map<String, NoxCloud> BY_SERVER = new HashMap<String, NoxCloud>();

    private final String httpBase;
    private final Map<String, Nox1Lamp> lamps = new ConcurrentHashMap<String, Nox1Lamp>();
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private ServerSocket server;
    private short serial;
    private short gallery;

    /** The socket server of the app's HTTP server at httpBase (where it checks sessions), started once. */
    public static synchronized NoxCloud on(String httpBase) {
        NoxCloud c = BY_SERVER.get(httpBase);
        if (c == null) {
            c = new NoxCloud(httpBase);
            try {
                c.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            BY_SERVER.put(httpBase, c);
        }
        return c;
    }

    public NoxCloud(String httpBase) {
        this.httpBase = httpBase;
    }

    /** Listens on 127.0.0.1 at a free port in 20000..32767. */
    public NoxCloud start() throws IOException {
        Random rnd = new Random();
        while (server == null) {
            ServerSocket s = new ServerSocket();
            try {
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 20000 + rnd.nextInt(12768)));
                server = s;
            } catch (IOException taken) {
                s.close();
            }
        }
        LanLampServer.acceptEach(server, "nox-cloud", new LanLampServer.Acceptor() {
            @Override
            void serve(Socket s) {
                Conn c = new Conn(s);
                conns.add(c);
                c.serve();
            }
        });
        return this;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** A lamp of this server (off line until it comes on line). */
    public Nox1Lamp add(Nox1Lamp lamp) {
        lamp.cloud = this;
        lamps.put(lamp.deviceId, lamp);
        return lamp;
    }

    public Nox1Lamp lamp(String deviceId) {
        return lamps.get(deviceId);
    }

    /** Whether a logged-in app follows this lamp now. */
    public boolean followed(String deviceId) {
        for (Conn c : conns) {
            if (c.channel != 0 && c.follows.contains(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /** The lamp is on line: the apps following it hear so (1025). */
    public void comeOnline(Nox1Lamp lamp) {
        lamp.online = true;
        for (Conn c : conns) {
            if (c.follows.contains(lamp.deviceId)) {
                c.push(1025, online(lamp));
            }
        }
    }

    private static byte[] online(Nox1Lamp lamp) {
        return ByteBuffer.allocate(17).put(id14(lamp.deviceId)).putShort((short) 2)
                .put((byte) (lamp.online ? 1 : 0)).array();
    }

    private static byte[] id14(String id) {
        return Arrays.copyOf(id.getBytes(), 14);
    }

    /** The device ID at the start of c from off: its ID characters, at most 14. */
    private static String idAt(byte[] c, int off) {
        int end = off;
        while (end < c.length && end - off < 14 && (Character.isLetterOrDigit(c[end]) || c[end] == '-')) {
            end++;
        }
        return new String(c, off, end - off);
    }

    private synchronized short nextSerial() {
        return ++serial == 0 ? ++serial : serial;
    }

    /** The reply of the app's HTTP server to a form POST with this session, or null if it failed. */
    private String http(String path, String form, String sid) {
        try {
            HttpURLConnection h = (HttpURLConnection) new URL(httpBase + path).openConnection();
            h.setDoOutput(true);
            h.setRequestProperty("Cookie", StandInServer.SESSION_COOKIE + "=" + sid);
            try (OutputStream o = h.getOutputStream()) {
                o.write(form.getBytes("UTF-8"));
            }
            String reply = new Scanner(h.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            return reply.contains("\"status\":0") ? reply : null;
        } catch (IOException | java.util.NoSuchElementException e) {
            return null;
        }
    }

    /** The firmware update (post 32): progress pushes, a restart, then on line with the new version. */
    private void upgrade(final Nox1Lamp lamp, final int newVersion) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int p = 25; p <= 100; p += 25) {
                        Thread.sleep(300);
                        byte[] c = ByteBuffer.allocate(22).putShort((short) 33).put(id14(lamp.deviceId)).putShort((short) 2)
                                .put((byte) 0).put((byte) p).array();
                        for (Conn conn : conns) {
                            if (conn.follows.contains(lamp.deviceId)) {
                                conn.push(256, c);
                            }
                        }
                    }
                    lamp.online = false; // restarts with the new firmware
                    Thread.sleep(500);
                    lamp.version = newVersion;
                    comeOnline(lamp);
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "nox1-upgrade");
        t.setDaemon(true);
        t.start();
    }

    private final class Conn {
        final Socket socket;
        final Set<String> follows = ConcurrentHashMap.newKeySet();
        volatile short channel;
        /** The app's HTTP session it logged in with (517) */
        volatile String sid;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private final ByteArrayOutputStream message = new ByteArrayOutputStream();

        Conn(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[2048];
                int n;
                while ((n = in.read(buf)) > 0) {
                    pending.write(buf, 0, n);
                    frames();
                }
            } catch (IOException e) {
                // the app closed the link
            } finally {
                conns.remove(this);
                LanLampServer.close(socket);
            }
        }

        /** Whole frames out of what arrived: ends at "\r\n\r\n" whose CRC32 matches. */
        private void frames() throws IOException {
            byte[] p = pending.toByteArray();
            int start = 0;
            for (int i = start + END.length - 1; i < p.length; i++) {
                if (!endsAt(p, i)) {
                    continue;
                }
                int len = i + 1 - start;
                if (len < 13 + 8) {
                    continue;
                }
                CRC32 crc = new CRC32();
                crc.update(p, start, len - 8);
                if ((int) crc.getValue() != ByteBuffer.wrap(p, start + len - 8, 4).getInt()) {
                    continue; // the content held the end mark
                }
                frame(ByteBuffer.wrap(Arrays.copyOfRange(p, start, start + len - 8)));
                start = i + 1;
            }
            pending.reset();
            pending.write(p, start, p.length - start);
        }

        private boolean endsAt(byte[] p, int i) {
            for (int j = 0; j < END.length; j++) {
                if (p[i - j] != END[END.length - 1 - j]) {
                    return false;
                }
            }
            return true;
        }

        private void frame(ByteBuffer bb) throws IOException {
            byte type = bb.get();
            short msgType = bb.getShort();
            short serialNo = bb.getShort();
            bb.getShort(); // gallery
            bb.getShort(); // deNetId
            int num = bb.get() & 0xFF;
            int count = bb.get() & 0xFF;
            byte[] content = new byte[Math.min(bb.getShort() & 0xFFFF, bb.remaining())];
            bb.get(content);
            if (num == 0) {
                message.reset();
            }
            message.write(content);
            if (num + 1 < count) {
                return;
            }
            byte[] c = message.toByteArray();
            if (type == 2) {
                send((byte) 3, msgType, serialNo, request(msgType, c));
                if (msgType == 517) { // logged in: where the lamps it follows stand
                    for (String id : follows) {
                        push(1025, online(lamps.get(id)));
                    }
                }
            } else if (type == 1) {
                send((byte) 0, msgType, serialNo, new byte[]{0, 0});
                if (msgType == 256 && c.length >= 2) {
                    post(ByteBuffer.wrap(c).getShort(), c);
                }
            }
        }

        /** The reply content to a request: [status:2][data]. */
        private byte[] request(short msgType, byte[] c) {
            ByteBuffer out = ByteBuffer.allocate(512);
            out.putShort((short) 0);
            Nox1Lamp lamp = followed();
            switch (msgType) {
                case 1028: // where to connect: this server
                    out.put(server.getInetAddress().getAddress()).putShort((short) port());
                    break;
                case 512: // log in with the user's ID
                    channel = nextSerial();
                    break;
                case 517: { // log in with the app's HTTP session
                    sid = new String(c, 1, c.length - 1);
                    String devices = http("/pro/account/device/info", "", sid);
                    if (devices == null) {
                        return new byte[]{0, 1};
                    }
                    for (String id : lamps.keySet()) {
                        if (devices.contains("\"" + id + "\"")) {
                            follows.add(id);
                        }
                    }
                    channel = nextSerial();
                    break;
                }
                case 1025: { // is the lamp on line: id14, type, on line
                    Nox1Lamp l = lamps.get(idAt(c, 0));
                    out.put(id14(idAt(c, 0))).putShort((short) 2).put((byte) (l != null && l.online ? 1 : 0));
                    break;
                }
                case 1044: // work mode
                    if (lamp == null || !lamp.online) {
                        return new byte[]{0, 1};
                    }
                    out.put(lamp.workMode());
                    break;
                case 806: { // clock sleep: id, type:2, valid, start h, m, end h, m
                    String id = idAt(c, 0);
                    Nox1Lamp l = lamps.get(id);
                    if (l == null) {
                        return new byte[]{0, 1};
                    }
                    l.clockSleep(c, id.length() + 2);
                    break;
                }
                case 819: // alarms set, on the lamp and in the account
                    if (lamp == null || !setAlarms(lamp, c)) {
                        return new byte[]{0, 1};
                    }
                    break;
                default: // taken
                    break;
            }
            return Arrays.copyOf(out.array(), out.position());
        }

        private void post(short notify, byte[] c) {
            Nox1Lamp lamp = followed();
            switch (notify) {
                case 66: { // the app follows this lamp (setting it up or upgrading it)
                    Nox1Lamp l = lamps.get(idAt(c, 2));
                    if (l != null) {
                        follows.add(l.deviceId);
                        if (l.online) {
                            push(1025, online(l));
                        }
                    }
                    break;
                }
                case 82: // light
                    if (lamp != null && c.length > 2) {
                        lamp.light(Arrays.copyOfRange(c, 2, c.length));
                    }
                    break;
                case 83: // alarm control: control, seqid:8; a deleted one leaves the account too
                    if (lamp != null && c.length >= 11) {
                        long seqid = ByteBuffer.wrap(c, 3, 8).getLong();
                        lamp.alarmControl(c[2], seqid);
                        if (c[2] == -27 && sid != null) {
                            http("/pro/scene/clock/del", "seqid=" + seqid, sid);
                        }
                    }
                    break;
                case 32: { // firmware update: id, type:2, package count, version:2
                    String id = idAt(c, 2);
                    Nox1Lamp l = lamps.get(id);
                    int at = 2 + id.length() + 3;
                    if (l != null && c.length >= at + 2) {
                        upgrade(l, ByteBuffer.wrap(c, at, 2).getShort());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Alarms (819): count, then per alarm seqid:8, on, smart flag, smart offset, hour, minute,
         * weekday, cycle, lazy, volume, light, oscillator, music...; a new one (seqid not in the
         * account) is added to the account, which gives its seqid.
         */
        private boolean setAlarms(Nox1Lamp lamp, byte[] c) {
            int count = c[0] & 0xFF;
            int each = count == 0 ? 0 : (c.length - 1) / count;
            for (int i = 0; i < count; i++) {
                ByteBuffer bb = ByteBuffer.wrap(c, 1 + i * each, each);
                long seqid = bb.getLong();
                int[] f = new int[11];
                for (int k = 0; k < f.length; k++) {
                    f[k] = bb.get();
                }
                String form = "sceneId=100&deviceId=" + lamp.deviceId + "&deviceType=2&isOpen=" + f[0] + "&smartFlag="
                        + f[1] + "&smartOffset=" + f[2] + "&hour=" + f[3] + "&minute=" + f[4] + "&weekday=" + f[5]
                        + "&cycle=" + f[6] + "&lazy=" + f[7] + "&volum=" + f[8] + "&lightIntensity=" + (f[9] & 0xFF)
                        + "&oscillatorFlag=" + f[10];
                if (sid != null) {
                    String reply = lamp.alarms.containsKey(seqid) ? http("/pro/scene/clock/update", form + "&seqid=" + seqid, sid)
                            : http("/pro/scene/clock/add", form, sid);
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"seqid\":(\\d+)").matcher(
                            reply == null ? "" : reply);
                    if (reply == null) {
                        return false;
                    } else if (m.find()) {
                        seqid = Long.parseLong(m.group(1));
                    }
                }
                lamp.putAlarm(seqid, f[0], f[3], f[4], f[5]);
            }
            return true;
        }

        private Nox1Lamp followed() {
            for (String id : follows) {
                return lamps.get(id);
            }
            return null;
        }

        void push(int msgType, byte[] content) {
            send((byte) 1, (short) msgType, nextSerial(), content);
        }

        private void send(byte type, short msgType, short serialNo, byte[] content) {
            ByteBuffer bb = ByteBuffer.allocate(13 + content.length + 8);
            bb.put(type).putShort(msgType).putShort(serialNo).putShort(channel).putShort((short) 2)
                    .put((byte) 0).put((byte) 1).putShort((short) content.length).put(content);
            CRC32 crc = new CRC32();
            crc.update(bb.array(), 0, bb.position());
            bb.putInt((int) crc.getValue()).put(END);
            try {
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();
                    out.write(bb.array());
                    out.flush();
                }
            } catch (IOException e) {
                // the app has gone
            }
        }
    }
}
