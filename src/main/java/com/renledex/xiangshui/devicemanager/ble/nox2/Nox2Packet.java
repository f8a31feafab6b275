/*
 * Builds and reads single frames of the Nox2 protocol. fill lays out the head in a 4096-byte
 * scratch buffer, lets the shared putMsgAndCrc16 write the message and CRC and patch in the
 * length, then setFrame flips the result into buffer. parse checks head, length and CRC of one
 * whole frame, takes the reply status, and lets createContent pick a content class by message type
 * for parseContent. frameLength serves a stream reader that needs a frame's size before all its
 * bytes have arrived. Each content class writes or reads only its own bytes, and readMusic decodes
 * the music block that several of them share.
 */
package com.renledex.xiangshui.devicemanager.ble.nox2;

import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.CRC;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frame of the Nox2 / Nox2W protocol (over BLE, and over TCP for the Nox2W), big-endian:
 * <pre>
 * [0xAA][0x55][length:2][packetType:1][sequence:1][msgType:1][content...][CRC16:2]
 * </pre>
 * length counts the whole frame; the CRC16 (CCITT) covers every byte before it. A reply carries
 * packet type 3, the request's sequence and msg type, and its content starts with a status byte
 * (0 = success).
 * <p>
 * Message types: 0 heartbeat, 1 login, 2 version, 3 light control, 4 night light, 5 scene config,
 * 6 scene control, 7 alarm config, 8 alarm control, 9 music control, 10 music list, 11 music play
 * state, 12 sleep-aid control, 13 gestures, 14 gesture colours, 15 gesture albums set, 16 gesture
 * albums get, 17 sound-light host, 18 Bluetooth play mode, 19 factory reset, 20 firmware update
 * progress, 21 preview, 37 Wi-Fi credentials, 41 music output mode, 65 work mode (get / report),
 * 67 Wi-Fi status, 78 IP and port, 81 firmware update.
 */
public class Nox2Packet extends DataPacket {
    public static final byte HEAD_0 = (byte) 0xAA;
    public static final byte HEAD_1 = 0x55;
    /**
     * Seven bytes come before the content: two head bytes, the length, the packet type, the
     * sequence and the message type.
     */
    public static final int HEAD_LENGTH = 7;
    /**
     * A frame with empty content is just the head plus the CRC, 9 bytes, so nothing shorter can be
     * valid.
     */
    public static final int MIN_LENGTH = HEAD_LENGTH + 2;
    /**
     * This bounds the length field that frameLength accepts and sizes fill's scratch buffer, so
     * head, content and CRC together must fit in 4096 bytes.
     */
    public static final int MAX_LENGTH = 4096;

    /** Status byte at the start of a reply's content */
    public byte status;

    /**
     * Only the head is created here; msg has to be set before fill, which reads msg.type.
     */
    public Nox2Packet() {
        head = new PacketHead();
    }

    @Override
    public void fill(byte packetType, byte sequence) {
        ByteBuffer bb = ByteBuffer.allocate(MAX_LENGTH).order(ByteOrder.BIG_ENDIAN);
        bb.put(HEAD_0);
        bb.put(HEAD_1);
        // This is a placeholder: putMsgAndCrc16 overwrites bytes 2-3 with the real length once the
        // content size is known.
        bb.putShort((short) 0);
        bb.put(packetType);
        bb.put(sequence);
        // No tail follows the CRC, so the length written is position + 2. A heartbeat (msg 0, no
        // content) ends at position 7 and gets length 9.
        putMsgAndCrc16(bb, 0);
        setFrame(bb, packetType, sequence);
    }

    /** Length of the frame that starts at bb[0], or -1 when bb does not start with a frame head. */
    public static int frameLength(byte[] bytes, int count) {
        // Fewer than 4 bytes do not yet include the length field, so 0, unlike -1, means the head
        // cannot be judged yet.
        if (count < 4) {
            return 0;
        }
        if (bytes[0] != HEAD_0 || bytes[1] != HEAD_1) {
            return -1;
        }
        // The length is read big-endian and unsigned. Bytes AA 55 00 0C give 12, which may be more
        // than count while the rest of the frame is still missing.
        int len = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        if (len < MIN_LENGTH || len > MAX_LENGTH) {
            return -1;
        }
        return len;
    }

    @Override
    public boolean parse(ByteBuffer bb) {
        try {
            int len = bb.limit();
            // bb must hold exactly one frame starting at index 0: its limit is taken as the frame
            // size and must equal the length field.
            if (len < MIN_LENGTH || bb.get(0) != HEAD_0 || bb.get(1) != HEAD_1) {
                return false;
            }
            if ((bb.getShort(2) & 0xFFFF) != len) {
                return false;
            }
            // Absolute gets copy the frame without moving bb's position; this copy backs both the
            // new buffer and the content.
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                bytes[i] = bb.get(i);
            }
            // The CRC16 covers every byte except the last two, which hold the CRC itself.
            if (CRC.CRC16(bytes, 0, len - 2) != bb.getShort(len - 2)) {
                return false;
            }
            head.type = bytes[4];
            head.sequence = bytes[5];
            byte type = bytes[6];
            ByteBuffer content = ByteBuffer.wrap(Arrays.copyOfRange(bytes, HEAD_LENGTH, len - 2));
            // Only replies carry a status byte. It is taken off before the content is parsed, so
            // reply content classes start reading after it. Other packet types leave status as it
            // was.
            if (head.type == PACKET_TYPE_REPLY && content.remaining() > 0) {
                status = content.get();
            }
            // An unknown message type gives null content, and parseContent skips parsing when the
            // content is null or empty.
            msg = new Nox2PacketBody(type, parseContent(createContent(type, head.type), content));
            // buffer becomes a fresh array-backed view of the copy, with position 0 and limit len,
            // as toBytes expects.
            buffer = ByteBuffer.wrap(bytes);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Only the message type chooses the class, so one class reads the request, reply and report
     * content of that type.
     */
    private static BasePacket createContent(byte msgType, byte packetType) {
        switch (msgType) {
            case 2:
                return new VersionRsp();
            case 11:
                return new MusicPlayStateRsp();
            case 16:
                return new GestureAlbumListReq();
            case 20:
                return new UpdateStatusRsp();
            case 41:
                return new MusicOutputTypeReq();
            case 65:
                return new WorkModeRsp();
            case 67:
                return new WifiStatusGetRsp();
            case 78:
                return new WifiIpGetRsp();
            default:
                return null;
        }
    }

    /**
     * A null string writes a zero length. Otherwise the String is encoded with the platform
     * default charset and cut to 255 bytes by the base putString.
     */
    static void putString(ByteBuffer bb, String s) {
        putString(bb, s == null ? new byte[0] : s.getBytes());
    }

    /**
     * Reads a music block as written by Music.fillBuffer.
     */
    public static Music readMusic(ByteBuffer bb) {
        Music music = new Music();
        byte type = bb.get();
        // If no MusicType has this value, musicType stays as new Music() left it.
        for (Music.MusicType t : Music.MusicType.values()) {
            if (t.value == type) {
                music.musicType = t;
            }
        }
        music.musicFrom = Music.MusicFrom.value2From(bb.get());
        music.musicOpenFlag = bb.get();
        music.circle = bb.get();
        music.setSoundLightFlag(bb.get());
        // Kind 0xFF ends the block after six bytes with no config. Every other kind is followed by
        // a 4-byte id.
        byte kind = bb.get();
        if (kind == (byte) 0xFF) {
            return music;
        }
        int id = bb.getInt();
        switch (kind) {
            case 1:
                music.musicFromConfig = new Music.MusicFromConfigLocalOther(id);
                break;
            case 2:
                music.musicFromConfig = new Music.MusicFromConfigXMLASingle(id);
                break;
            case 3: {
                byte t = bb.get();
                Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType[] types =
                        Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.values();
                // The modulo keeps any byte inside the enum, so an out-of-range type wraps around
                // instead of throwing.
                music.musicFromConfig = new Music.MusicFromConfigSleepaceSingle(types[(t & 0xFF) % types.length], id);
                break;
            }
            case 4:
                music.musicFromConfig = new Music.MusicFromConfigCustomizedAlbumSingle(id);
                break;
            case 5: {
                Music.MusicFromConfigAlbum album = new Music.MusicFromConfigAlbum(id);
                byte mode = bb.get();
                // Only 1 selects SINGLE; every other byte reads as SEQUENCE.
                album.playMode = mode == 1 ? Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE
                        : Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
                album.curPosition = bb.getShort();
                album.setCurMusicId(bb.getInt());
                // The count is unsigned, so up to 255 ids follow, each read as a LOCAL single.
                int count = bb.get() & 0xFF;
                List<Music.MusicFromConfigSleepaceSingle> list = new ArrayList<Music.MusicFromConfigSleepaceSingle>();
                for (int i = 0; i < count; i++) {
                    list.add(new Music.MusicFromConfigSleepaceSingle(
                            Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL, bb.getInt()));
                }
                album.list = list;
                music.musicFromConfig = album;
                break;
            }
            default:
                // An unlisted kind keeps only its id, stored in a plain MusicFromConfig.
                music.musicFromConfig = new Music.MusicFromConfig(id);
                break;
        }
        return music;
    }

    public static class Nox2PacketBody extends PacketBody {
        public Nox2PacketBody(byte type, BasePacket content) {
            super(type, content);
        }
    }

    /** Raw content bytes, for messages whose layout the manager builds itself. */
    public static class BytesPacket extends BasePacket {
        /**
         * These bytes are written as they are, with no length prefix. At most 4087 fit (4096 less
         * the 7-byte head and the 2-byte CRC); more than that overflows fill's buffer.
         */
        public byte[] bytes;

        public BytesPacket(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.put(bytes);
            return bb;
        }
    }

    /** Msg 2 reply: [len][version ASCII] */
    public static class VersionRsp extends BasePacket {
        public String version;

        @Override
        public boolean parse(ByteBuffer bb) {
            version = getString(bb);
            return true;
        }
    }

    /** Msg 20 reply: [progress 0..100:1] */
    public static class UpdateStatusRsp extends BasePacket {
        public byte progress;

        @Override
        public boolean parse(ByteBuffer bb) {
            progress = bb.get();
            return true;
        }
    }

    /**
     * Msg 10 (and Nox request 815): the playlist to play.
     * [play:1 (1 start playing)][music block (Music.fillBuffer)]
     */
    public static class MusicListReq extends BasePacket {
        public Music music;
        public boolean play;

        public MusicListReq(Music music, boolean play) {
            this.music = music;
            this.play = play;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.put((byte) (play ? 1 : 0));
            if (music != null) {
                music.fillBuffer(bb);
            }
            return bb;
        }
    }

    /** Msgs 15 / 16: [count:1][music block x count] */
    public static class GestureAlbumListReq extends BasePacket {
        public List<Music> musics = new ArrayList<Music>();

        public GestureAlbumListReq() {
        }

        public GestureAlbumListReq(List<Music> musics) {
            this.musics = musics;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // At most 20 entries are written, and a null list writes count 0.
            int count = musics == null ? 0 : Math.min(musics.size(), 20);
            bb.put((byte) count);
            for (int i = 0; i < count; i++) {
                musics.get(i).fillBuffer(bb);
            }
            return bb;
        }

        @Override
        public boolean parse(ByteBuffer bb) {
            // The count is unsigned, and readMusic decodes each music block in turn.
            int count = bb.get() & 0xFF;
            musics = new ArrayList<Music>(count);
            for (int i = 0; i < count; i++) {
                musics.add(readMusic(bb));
            }
            return true;
        }
    }

    /** Msg 41: request [type:1] to set, empty to get; reply [type:1] (1 Bluetooth, 2 Wi-Fi) */
    public static class MusicOutputTypeReq extends BasePacket {
        public Music.MusicOutputType type;

        public MusicOutputTypeReq() {
        }

        public MusicOutputTypeReq(Music.MusicOutputType type) {
            this.type = type;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // A null type writes empty content, which is the get form of msg 41.
            if (type != null) {
                bb.put(type.value);
            }
            return bb;
        }

        @Override
        public boolean parse(ByteBuffer bb) {
            type = Music.MusicOutputType.value2Type(bb.get());
            return true;
        }
    }

    /** Msg 11 reply: [playState:1 (1 playing, 2 paused, 0 stopped)][seek seconds:2][music block] */
    public static class MusicPlayStateRsp extends BasePacket {
        public byte playState;
        public Music music;

        @Override
        public boolean parse(ByteBuffer bb) {
            playState = bb.get();
            // seek is read before the music block but stored after it, because readMusic creates a
            // new Music. When no block follows, an empty Music still carries seek.
            short seek = bb.getShort();
            music = bb.remaining() > 0 ? readMusic(bb) : new Music();
            music.seek = seek;
            return true;
        }
    }

    /** Msg 81: [old version x100:2][new version x100:2][type:1][len:1][URL] */
    public static class Nox2WUpdateFirewareReq extends BasePacket {
        public short oldVersion;
        public short newVersion;
        public byte type;
        public String url;

        public Nox2WUpdateFirewareReq(short oldVersion, short newVersion, byte type, String url) {
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.type = type;
            this.url = url;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putShort(oldVersion);
            bb.putShort(newVersion);
            bb.put(type);
            // A null URL writes a zero length.
            putString(bb, url);
            return bb;
        }
    }

    /** Msg 19: [mode:1] */
    public static class RecoveryModeReq extends BasePacket {
        public RecoveryMode mode;

        public RecoveryModeReq(RecoveryMode mode) {
            this.mode = mode;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // mode must be set, and its one byte is the whole content.
            bb.put(mode.value);
            return bb;
        }
    }

    /** Msg 37: [len][SSID][len][password] */
    public static class WifiInfo extends BasePacket {
        public String ssid;
        public String psw;

        public WifiInfo(String ssid, String psw) {
            this.ssid = ssid;
            this.psw = psw;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // Each string gets its own length prefix, and a null gives an empty field.
            putString(bb, ssid);
            putString(bb, psw);
            return bb;
        }
    }

    /** Msg 78 reply: [len]["ip:port"] */
    public static class WifiIpGetRsp extends BasePacket {
        public String ipPort;

        @Override
        public boolean parse(ByteBuffer bb) {
            // getString stops at the end of the content if the length byte claims more bytes than
            // remain.
            ipPort = getString(bb);
            return true;
        }

        @Override
        public String toString() {
            return "WifiIpGetRsp{ipPort='" + ipPort + "'}";
        }
    }

    /** Msg 67 reply: [status:1] (2 = joined the network) */
    public static class WifiStatusGetRsp extends StatusRsp {
    }

    /** Msg 65 reply / report: a NoxWorkMode block */
    public static class WorkModeRsp extends BasePacket {
        public NoxWorkMode workMode;

        @Override
        public boolean parse(ByteBuffer bb) {
            workMode = new NoxWorkMode();
            // NoxWorkMode reads the rest of the content itself.
            workMode.parseWorkmode(bb);
            return true;
        }

        @Override
        public String toString() {
            return "WorkModeRsp{workMode=" + workMode + "}";
        }
    }
}
