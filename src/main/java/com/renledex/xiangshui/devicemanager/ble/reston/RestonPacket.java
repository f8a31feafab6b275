/*
 * Builds and reads RestOn frames. fill writes the body into a scratch buffer first, because the
 * frame length and the head CRC8 come before it, then sizes the frame exactly and appends the
 * trailer CRC8 of the body. parse validates the head through RestonPacketHead, copies the content
 * up to the trailer and lets createContent choose its reader, while check verifies the trailer on
 * its own. StructureDesc describes the record layout used by the login, real-time and
 * history-download messages, and putValue and getValue write and read its values. Head sequences
 * come from PacketHead; body packet ids come from RestonPacketBody's own counter.
 */
package com.renledex.xiangshui.devicemanager.ble.reston;

import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.ble.CRC;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * Frame of the RestOn bed sensors (types 1, 9, 22), big-endian:
 * <pre>
 * head (8): [0x12][0xEF][length:2][0x00][packetType:1][sequence:1][CRC8 of head bytes 0..6]
 * body:     [msgType:1][packetId:2][content...]
 * trailer:  [CRC8 of the body]
 * </pre>
 * length counts the whole frame, head and trailer included.
 * Message types: 0 login, 1 logout, 6 notice, 7 real-time report, 9 history query, 11 history
 * download, 16 device config, 20 version, 21 upgrade, 25 set sampling, 26 sampling status,
 * 27 product info (MDID), 28 power, 29 raw data report, 30 sleep remind (auto start), 32 alarm
 * config, 34 environment data.
 */
public class RestonPacket extends DataPacket {
    public static final byte HEAD_0 = 0x12;
    public static final byte HEAD_1 = (byte) 0xEF;
    /**
     * The head is eight bytes: marker, length, a zero byte, packet type, sequence and the head
     * CRC8.
     */
    public static final int HEAD_LENGTH = 8;
    /**
     * This sizes fill's scratch body buffer and is the largest length field the head parser
     * accepts.
     */
    private static final int MAX_LENGTH = 4096;

    /**
     * The head is a RestonPacketHead so that fill and parse can keep the frame length in it.
     */
    public RestonPacket() {
        head = new RestonPacketHead();
    }

    @Override
    public void fill(byte packetType, byte sequence) {
        // The body is built first because its size decides the length field and the head CRC,
        // which both come before it.
        ByteBuffer body = ByteBuffer.allocate(MAX_LENGTH).order(ByteOrder.BIG_ENDIAN);
        // msg must be a RestonPacketBody, since the cast fails on a plain PacketBody.
        RestonPacketBody b = (RestonPacketBody) msg;
        body.put(b.type);
        body.putShort(b.id);
        if (b.content != null) {
            b.content.fillBuffer(body);
        }
        int bodyLen = body.position();
        // The 1 is the trailer byte. Empty content gives a 3-byte body (type and id) and length
        // 12, the smallest frame the head parser accepts.
        int length = HEAD_LENGTH + bodyLen + 1;
        buffer = ByteBuffer.allocate(length).order(ByteOrder.BIG_ENDIAN);
        buffer.put(HEAD_0);
        buffer.put(HEAD_1);
        buffer.putShort((short) length);
        // Byte 4 is always 0, and RestonPacketHead.parse rejects any frame where it is not.
        buffer.put((byte) 0);
        buffer.put(packetType);
        buffer.put(sequence);
        // CRC8 with seed 0 over the first seven bytes becomes head byte 7.
        buffer.put(CRC.CRC8((byte) 0, buffer.array(), 7));
        buffer.put(body.array(), 0, bodyLen);
        // The trailer CRC covers the body only, from index 8, not the head.
        buffer.put(CRC.CRC8((byte) 0, buffer.array(), HEAD_LENGTH, bodyLen));
        // The buffer was allocated to exactly length bytes, so setFrame's flip leaves position 0
        // and limit = length.
        setFrame(buffer, packetType, sequence);
        ((RestonPacketHead) head).length = length;
    }

    /** Checks the trailer of the whole frame in bb (0 to limit); bb's position is left as it was. */
    public boolean check(ByteBuffer bb) {
        // The minimum is 12 bytes: 8 head bytes, message type, 2-byte packet id and the trailer.
        int length = bb.limit();
        if (length < HEAD_LENGTH + 4) {
            return false;
        }
        // The CRC spans from index 8 up to the byte before the trailer; a 12-byte frame hashes
        // bytes 8-10 and compares the result with byte 11. bb must be array-backed with the frame
        // at index 0.
        byte crc = CRC.CRC8((byte) 0, bb.array(), HEAD_LENGTH, length - HEAD_LENGTH - 1);
        return crc == bb.get(length - 1);
    }

    @Override
    public boolean parse(ByteBuffer bb) {
        try {
            // The frame must start at index 0, whatever bb's position was.
            bb.position(0);
            byte[] h = new byte[HEAD_LENGTH];
            bb.get(h);
            // A plain PacketHead set from outside is replaced so that the cast below holds.
            if (!(head instanceof RestonPacketHead)) {
                head = new RestonPacketHead();
            }
            if (!((RestonPacketHead) head).parse(h)) {
                return false;
            }
            // The content ends before the trailer byte. The trailer CRC is not checked here; check
            // does that.
            int end = ((RestonPacketHead) head).length - 1;
            byte type = bb.get();
            short id = bb.getShort();
            // The content starts right after the packet id, at index 11, and is copied into its
            // own buffer so that content parsers cannot run into the trailer.
            ByteBuffer content = ByteBuffer.wrap(Arrays.copyOfRange(bb.array(), bb.position(), end));
            // createContent never returns null, so msg.content is always set; it is parsed only
            // when the content is non-empty.
            msg = new RestonPacketBody(type, id, parseContent(createContent(type), content));
            // buffer shares the caller's bb rather than a copy, left with its position just after
            // the packet id.
            buffer = bb;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Unknown types get a BasePacket, which reads nothing and accepts any content.
     */
    private static BasePacket createContent(byte msgType) {
        switch (msgType) {
            case 7:
                return new MsgRealUpReport();
            case 9:
                return new MsgHistoryQueryResponse();
            case 11:
                return new MsgHistoryDownResponse();
            case 20:
                return new MsgDeviceVersionResponse();
            case 21:
                return new RestonUpgradeResponse();
            case 26:
                return new MsgGetSamplingResponse();
            case 27:
                return new MsgGetDeviceProductInfo();
            case 28:
                return new MsgGetDevicePowerStatusResponse();
            case 29:
                return new MsgRealRawUpReport();
            case 34:
                return new EnvironmentDataRsp();
            default:
                return new BasePacket();
        }
    }

    /**
     * size is a byte count, and value is narrowed by the cast: 300 at size 1 writes 0x2C. Every
     * size other than 1, 2 and 8 writes 4 bytes.
     */
    static void putValue(ByteBuffer bb, int size, long value) {
        switch (size) {
            case 1:
                bb.put((byte) value);
                break;
            case 2:
                bb.putShort((short) value);
                break;
            case 8:
                bb.putLong(value);
                break;
            default:
                bb.putInt((int) value);
                break;
        }
    }

    /**
     * Sizes 1 and 2 read unsigned (0xFF gives 255, 0xFFFF gives 65535), size 8 keeps only the low
     * 32 bits, and every other size reads a signed 4-byte int. Sizes must match the writer's or
     * every later field shifts.
     */
    static int getValue(ByteBuffer bb, int size) {
        switch (size) {
            case 1:
                return bb.get() & 0xFF;
            case 2:
                return bb.getShort() & 0xFFFF;
            case 8:
                return (int) bb.getLong();
            default:
                return bb.getInt();
        }
    }

    /**
     * Alarm record of the RestOn and SleepDot alarm configs (14 bytes):
     * [seqid:8][isOpen][hour][minute][weekday][smartFlag][smartOffset]
     */
    public static void putAlarm(ByteBuffer bb, SceneAlarmClock alarm) {
        // seqid takes 8 bytes, and each of the other getters is narrowed to one byte.
        bb.putLong(alarm.getSeqid());
        bb.put((byte) alarm.getIsOpen());
        bb.put((byte) alarm.getHour());
        bb.put((byte) alarm.getMinute());
        bb.put((byte) alarm.getWeekday());
        bb.put((byte) alarm.getSmartFlag());
        bb.put((byte) alarm.getSmartOffset());
    }

    public static class RestonPacketHead extends PacketHead {
        /**
         * The frame length from the head, checked to lie within 12..4096.
         */
        public int length;

        /** Reads and checks the 8 head bytes. */
        public boolean parse(byte[] h) {
            if (h == null || h.length < HEAD_LENGTH) {
                return false;
            }
            // The cheap marker and zero-byte tests run before the CRC, and the length range is
            // checked only after the CRC matches.
            if (h[0] != HEAD_0 || h[1] != HEAD_1 || h[4] != 0) {
                return false;
            }
            if (CRC.CRC8((byte) 0, h, 7) != h[7]) {
                return false;
            }
            // The length is read big-endian and unsigned, and it is not compared with the bytes
            // actually present.
            int len = ((h[2] & 0xFF) << 8) | (h[3] & 0xFF);
            if (len < HEAD_LENGTH + 4 || len > MAX_LENGTH) {
                return false;
            }
            // type and sequence change only after every check passes; on false the head keeps its
            // earlier values.
            length = len;
            type = h[5];
            sequence = h[6];
            return true;
        }

        @Override
        public String toString() {
            return "{type=" + type + ", seq=" + sequence + ", length=" + length + "}";
        }
    }

    public static class RestonPacketBody extends PacketBody {
        /**
         * A 16-bit counter, separate from PacketHead's 1-byte sequence. It starts at 0, so the
         * first id is 1, and it wraps from 32767 to -32768.
         */
        private static short sPackSequence;
        /**
         * The packet id carried in body bytes 1-2, right after the message type.
         */
        public short id;

        public RestonPacketBody(byte type, short id, BasePacket content) {
            super(type, content);
            this.id = id;
        }

        public static synchronized short getPackSenquence() {
            sPackSequence++;
            return sPackSequence;
        }
    }

    /**
     * Describes the fields of a record: [count:1] then [type:1][size:1] per field.
     * Field types: 0 breath rate, 1 heart rate, 2 status (login: member id), 3 status value (login:
     * time zone), 5 sleep flag, 6 wake flag, 16 temperature, 17 humidity, 48 raw, 49 breath raw,
     * 50 heart raw. size is the bytes per value.
     */
    public static class StructureDesc {
        public FieldDesc[] descs;

        public StructureDesc(FieldDesc[] descs) {
            this.descs = descs;
        }

        /**
         * The sum of the field sizes: fields (0,1), (1,1), (2,2) give 4 bytes per record.
         */
        public int recordSize() {
            int size = 0;
            for (FieldDesc d : descs) {
                size += d.size;
            }
            return size;
        }

        public void fillBuffer(ByteBuffer bb) {
            bb.put((byte) descs.length);
            for (FieldDesc d : descs) {
                bb.put(d.type);
                bb.put(d.size);
            }
        }

        /**
         * Field types and sizes are taken as sent and are not checked against the known types.
         */
        public static StructureDesc parse(ByteBuffer bb) {
            int count = bb.get() & 0xFF;
            FieldDesc[] descs = new FieldDesc[count];
            for (int i = 0; i < count; i++) {
                descs[i] = new FieldDesc(bb.get(), bb.get());
            }
            return new StructureDesc(descs);
        }

        /**
         * Returns values[record][field] in the order of descs, reading each value through getValue
         * with that field's size.
         */
        public int[][] readValues(ByteBuffer bb, int count) {
            int[][] values = new int[count][descs.length];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < descs.length; j++) {
                    values[i][j] = getValue(bb, descs[j].size);
                }
            }
            return values;
        }

        @Override
        public String toString() {
            return Arrays.toString(descs);
        }

        public static class FieldDesc {
            public byte type;
            public byte size;

            public FieldDesc(byte type, byte size) {
                this.type = type;
                this.size = size;
            }

            @Override
            public String toString() {
                return "(" + type + "," + size + ")";
            }
        }
    }

    /** Msg 0: [idLen:1][deviceId][timestamp:4][desc][values per desc] */
    public static class MsgLoginRequest extends BasePacket {
        public byte[] deviceId;
        public int timestamp;
        public StructureDesc desc;
        public Object[] values;

        public MsgLoginRequest(byte[] deviceId, int timestamp, StructureDesc desc, Object[] values) {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
            this.desc = desc;
            this.values = values;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            putString(bb, deviceId);
            bb.putInt(timestamp);
            desc.fillBuffer(bb);
            for (int i = 0; i < desc.descs.length; i++) {
                // Values pair with fields by index. A missing or non-Number value is written as 0,
                // and extra values are ignored.
                Object v = i < values.length ? values[i] : null;
                long value = v instanceof Number ? ((Number) v).longValue() : 0;
                putValue(bb, desc.descs[i].size, value);
            }
            return bb;
        }
    }

    /** Msg 1: [timestamp:4] */
    public static class MsgLogoutRequest extends BasePacket {
        public int timestamp;

        public MsgLogoutRequest(int timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(timestamp);
            return bb;
        }
    }

    /**
     * Msg 6: [count:1] then [type:1][value:1] per item. Types: 0 real-time view on, 1 off, 2 raw
     * data on, 3 off, 16 close the low-power warning.
     */
    public static class MsgNoticeReport extends BasePacket {
        public NoticeItem[] items;

        public MsgNoticeReport(NoticeItem... items) {
            this.items = items;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // items must be non-null, and its length is written as a single byte.
            bb.put((byte) items.length);
            for (NoticeItem item : items) {
                bb.put(item.type);
                bb.put(item.value);
            }
            return bb;
        }

        public static class NoticeItem {
            public byte type;
            public byte value;

            public NoticeItem(byte type, byte value) {
                this.type = type;
                this.value = value;
            }
        }
    }

    /** Msg 7 (report): [desc][count:1][records per desc] */
    public static class MsgRealUpReport extends BasePacket {
        public StructureDesc desc;
        public int[][] values;

        @Override
        public boolean parse(ByteBuffer bb) {
            desc = StructureDesc.parse(bb);
            // The count is unsigned and read after the desc, and count records follow.
            int count = bb.get() & 0xFF;
            values = desc.readValues(bb, count);
            return true;
        }
    }

    /**
     * Raw curve samples. RestOn msg 29: [count:2][sample:2 x count].
     * Nox post 1286 (parseBufferNox1): [deviceId:14][deviceType:2][count:2][sample:2 x count].
     */
    public static class MsgRealRawUpReport extends BasePacket {
        public int[] values = new int[0];

        @Override
        public boolean parse(ByteBuffer bb) {
            // The count is clamped to the samples actually present, so a short frame yields fewer
            // samples instead of underflowing.
            int count = bb.getShort() & 0xFFFF;
            count = Math.min(count, bb.remaining() / 2);
            values = new int[count];
            for (int i = 0; i < count; i++) {
                // Samples are signed: 0xFFFF reads as -1.
                values[i] = bb.getShort();
            }
            return true;
        }

        public void parseBufferNox1(ByteBuffer bb) {
            // 18 bytes is the smallest input: 16 skipped bytes plus the 2-byte count.
            if (bb.remaining() < 18) {
                values = new int[0];
                return;
            }
            // Skips the 14-byte device id and the 2-byte device type from the current position,
            // then reads the rest as msg 29.
            bb.position(bb.position() + 16);
            parse(bb);
        }
    }

    /** History time range of the RestOn and SleepDot: [startTime:4][endTime:4] */
    public static class HistoryQuery extends BasePacket {
        public int startTime;
        public int endTime;

        public HistoryQuery(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(startTime);
            bb.putInt(endTime);
            return bb;
        }
    }

    /** Msg 9: [kind:1][startTime:4][endTime:4]; kind 0 summaries, 1 range */
    public static class MsgHistoryQueryRequest extends BasePacket {
        public byte kind;
        public HistoryQuery query;

        public MsgHistoryQueryRequest(byte kind, HistoryQuery query) {
            this.kind = kind;
            this.query = query;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.put(kind);
            // query must be non-null, and its two times follow the kind byte.
            return query.fillBuffer(bb);
        }
    }

    /**
     * Msg 9 reply: [kind:1]; kind 0: [count:2] then per summary [startTime:4][recordCount:4]
     * [timeStep:2][stopMode:1] -> HistorySummary[]; kind 1: [startTime:4][endTime:4] -> HistoryQuery.
     */
    public static class MsgHistoryQueryResponse extends BasePacket {
        public byte kind;
        public Object responseMsg;

        @Override
        public boolean parse(ByteBuffer bb) {
            kind = bb.get();
            // Only kind 0 reads summaries; any other kind is read as a time range. responseMsg is
            // therefore a HistorySummary[] or a HistoryQuery, so check kind before casting it.
            if (kind == 0) {
                // The summary count is unsigned, up to 65535.
                HistorySummary[] summaries = new HistorySummary[bb.getShort() & 0xFFFF];
                for (int i = 0; i < summaries.length; i++) {
                    summaries[i] = new HistorySummary();
                    summaries[i].read(bb);
                }
                responseMsg = summaries;
            } else {
                responseMsg = new HistoryQuery(bb.getInt(), bb.getInt());
            }
            return true;
        }
    }

    /** History summary of the RestOn and SleepDot: [startTime:4][recordCount:4][timeStep:2][stopMode:1] */
    public static class HistorySummary {
        public int startTime;
        public int recordCount;
        public int timeStep;
        public int stopMode;

        public void read(ByteBuffer bb) {
            startTime = bb.getInt();
            recordCount = bb.getInt();
            // timeStep is read unsigned, but stopMode is a signed byte, so 0xFF reads as -1.
            timeStep = bb.getShort() & 0xFFFF;
            stopMode = bb.get();
        }
    }

    /** Msg 11: [startTime:4][startIndex:4][count:2][desc] */
    public static class MsgHistoryDownRequest extends BasePacket {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;

        public MsgHistoryDownRequest(int startTime, int startIndex, short count, StructureDesc desc) {
            this.startTime = startTime;
            this.startIndex = startIndex;
            this.count = count;
            this.desc = desc;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(startTime);
            bb.putInt(startIndex);
            bb.putShort(count);
            desc.fillBuffer(bb);
            return bb;
        }
    }

    /** Msg 11 reply: [startTime:4][startIndex:4][count:2][desc][records per desc x count] */
    public static class MsgHistoryDownResponse extends BasePacket {
        public int startTime;
        public int startIndex;
        public int count;
        public StructureDesc desc;
        public int[][] values;

        @Override
        public boolean parse(ByteBuffer bb) {
            startTime = bb.getInt();
            startIndex = bb.getInt();
            count = bb.getShort() & 0xFFFF;
            desc = StructureDesc.parse(bb);
            int size = desc.recordSize();
            // The record count is clamped to the bytes present: count 100 with 4-byte records and
            // 40 bytes left reads 10 records. A zero-size desc reads none, which avoids dividing
            // by zero.
            int n = size == 0 ? 0 : Math.min(count, bb.remaining() / size);
            values = desc.readValues(bb, n);
            return true;
        }
    }

    /**
     * One config setting: a 1-byte id and a 4-byte value, as written by MsgSetDeviceConfigRequest.
     */
    public static class DeviceConfigItem {
        public byte id;
        public int value;

        public DeviceConfigItem(byte id, int value) {
            this.id = id;
            this.value = value;
        }
    }

    /** Msg 16: [count:1] then [id:1][value:4] per item (id 0xF0: real-time period, ms) */
    public static class MsgSetDeviceConfigRequest extends BasePacket {
        public DeviceConfigItem[] items;

        public MsgSetDeviceConfigRequest(DeviceConfigItem[] items) {
            this.items = items;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // items must be non-null, and its length is written as one byte.
            bb.put((byte) items.length);
            for (DeviceConfigItem item : items) {
                bb.put(item.id);
                bb.putInt(item.value);
            }
            return bb;
        }
    }

    /** Msg 20 reply: [rspCode:1][len:1][version ASCII, e.g. "1.23"] */
    public static class MsgDeviceVersionResponse extends BasePacket {
        public byte rspCode;
        public String version;

        @Override
        public boolean parse(ByteBuffer bb) {
            rspCode = bb.get();
            // getString stops at the end of the content, and trim drops surrounding spaces and
            // control characters.
            version = getString(bb).trim();
            return true;
        }

        @Override
        public String toString() {
            return "MsgDeviceVersionResponse{rspCode=" + rspCode + ", version='" + version + "'}";
        }
    }

    /** Msg 21: [kind:1] (0 summary, 1 detail) then the summary or detail */
    public static class MsgUpgradeRequest extends BasePacket {
        public byte kind;
        public BasePacket content;

        public MsgUpgradeRequest(byte kind, BasePacket content) {
            this.kind = kind;
            this.content = content;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // kind is written as given and is not derived from content; content must be non-null.
            bb.put(kind);
            content.fillBuffer(bb);
            return bb;
        }
    }

    /** Msg 21 reply: [count:4] (summary: 1 = accepted; detail: bytes taken) */
    public static class RestonUpgradeResponse extends BasePacket {
        public int count;

        @Override
        public boolean parse(ByteBuffer bb) {
            // Read as a signed 4-byte int.
            count = bb.getInt();
            return true;
        }
    }

    /**
     * A version as two raw bytes, written major first.
     */
    public static class Version {
        public byte major;
        public byte minor;

        public Version(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }
    }

    /** [old major][old minor][new major][new minor][size:4][crcDes:4][crcBin:4] */
    public static class RestonUpdateSummary extends UpdateSummary {
        public Version oldVersion;
        public Version newVersion;

        public RestonUpdateSummary(Version oldVersion, Version newVersion, int size, int crcDes, int crcBin) {
            super(size, crcDes, crcBin);
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.put(oldVersion.major);
            bb.put(oldVersion.minor);
            bb.put(newVersion.major);
            bb.put(newVersion.minor);
            // The four version bytes come before the base's size and CRC fields, making 16 bytes
            // in all.
            return super.fillBuffer(bb);
        }
    }

    /** Msg 25: [timestamp:4][status:1] (1 start, 0 stop collecting) */
    public static class MsgSetSamplingRequest extends BasePacket {
        public int timestamp;
        public byte status;

        public MsgSetSamplingRequest(int timestamp, byte status) {
            this.timestamp = timestamp;
            this.status = status;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(timestamp);
            bb.put(status);
            return bb;
        }
    }

    /** Msg 26 reply / report: [status:1] (1 collecting) */
    public static class MsgGetSamplingResponse extends StatusRsp {
    }

    /** Msg 27: empty request; reply [len:1][MDID ASCII] */
    public static class MsgGetDeviceProductInfo extends BasePacket {
        public String deviceMDID;

        @Override
        public boolean parse(ByteBuffer bb) {
            // The MDID is trimmed the same way as the version string.
            deviceMDID = getString(bb).trim();
            return true;
        }
    }

    /** Msg 28 reply / report: [batteryPer:1] */
    public static class MsgGetDevicePowerStatusResponse extends BasePacket {
        public byte batteryPer;

        @Override
        public boolean parse(ByteBuffer bb) {
            // Read as a signed byte.
            batteryPer = bb.get();
            return true;
        }
    }

    /** Msg 30: [flag][startHour][startMinute][endHour][endMinute][weekday] */
    public static class MsgSetSleepRemindRequest extends BasePacket {
        public AutoStartClock clock;

        public MsgSetSleepRemindRequest(AutoStartClock clock) {
            this.clock = clock;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // clock must be non-null, and each of its values is narrowed to one byte.
            bb.put((byte) clock.flag);
            bb.put((byte) clock.startHour);
            bb.put((byte) clock.startMinute);
            bb.put((byte) clock.endHour);
            bb.put((byte) clock.endMinute);
            bb.put((byte) clock.getWeekday());
            return bb;
        }
    }

    /**
     * Msg 32 (and SleepDot msg 35): [cmd:1][count:1][alarm record x count] (see putAlarm).
     * cmd: 1 clear, 4 delete, 5 add, 6 update, 7 replace all.
     */
    public static class RestonSetAlarmCfgReq extends BasePacket {
        public byte cmd;
        public List<SceneAlarmClock> alarms;

        public RestonSetAlarmCfgReq(byte cmd, List<SceneAlarmClock> alarms) {
            this.cmd = cmd;
            this.alarms = alarms;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.put(cmd);
            // At most 20 alarms are written, and a null list writes count 0. 25 alarms give 20
            // records, 2 + 20 × 14 = 282 bytes.
            int count = alarms == null ? 0 : Math.min(alarms.size(), 20);
            bb.put((byte) count);
            for (int i = 0; i < count; i++) {
                putAlarm(bb, alarms.get(i));
            }
            return bb;
        }
    }

    /** Msg 34 reply: [temperature 0.01 °C:2 signed][humidity %:1] */
    public static class EnvironmentDataRsp extends BasePacket {
        public int eTemperature;
        public int eHumidity;

        @Override
        public boolean parse(ByteBuffer bb) {
            // The temperature is signed: 0x09C4 = 2500 is 25.00 °C and 0xFF38 = -200 is -2.00 °C.
            eTemperature = bb.getShort();
            // Humidity is read unsigned, 0 to 255.
            eHumidity = bb.get() & 0xFF;
            return true;
        }

        @Override
        public String toString() {
            return "EnvironmentDataRsp{eTemperature=" + eTemperature + ", eHumidity=" + eHumidity + "}";
        }
    }
}
