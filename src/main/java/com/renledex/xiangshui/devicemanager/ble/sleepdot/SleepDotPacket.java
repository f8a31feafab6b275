/*
 * Builds outgoing sleep-dot frames and decodes incoming ones. fill writes the head, the message
 * with its CRC, and the trailer into a fresh buffer. check validates a received frame held in
 * buffer by its length field and CRC. parse splits off the head, message type and content, and
 * hands the content to parseContent together with the reply class that createContent picks. Nested
 * request classes write their fields in order through fillBuffer, and reply classes read theirs
 * through parse from the content buffer's current position. Several layouts reuse RestOn classes,
 * so changes there alter these frames too.
 */
package com.renledex.xiangshui.devicemanager.ble.sleepdot;

import com.renledex.xiangshui.devicemanager.ble.CRC;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * Frame of the sleep dots (types 10, 16), big-endian:
 * <pre>
 * [packetType:1][sequence:1][length:2][msgType:1][content...][CRC16:2]["$_@-" = 24 5F 40 2D]
 * </pre>
 * length counts the whole frame; the CRC16 (CCITT) covers every byte before it.
 * Message types: 16 time sync, 17 device id (MDID), 18 version, 32 user, 33 sleep window,
 * 35 alarms, 48 stop collecting, 64 status (power), 65 sleep/wake flags, 66 collect status,
 * 80 history summaries, 81 history details, 82 upgrade summary, 83 upgrade block.
 */
public class SleepDotPacket extends DataPacket {
    /**
     * Four bytes written after the CRC. Together with the two CRC bytes they make the six bytes
     * that check and parse strip from the end of a frame.
     */
    public static final int TRAILER = 0x245F402D;
    /**
     * Capacity of both the receive buffer and the buffer fill builds in. A frame longer than this
     * makes the put calls throw BufferOverflowException.
     */
    public static final int MAX_LENGTH = 2048;
    /**
     * Type, sequence and the two-byte length; the message type byte follows at offset 4.
     */
    private static final int HEAD_LENGTH = 4;

    public SleepDotPacket() {
        // Receive buffer that check reads from index 0 to its limit, so a frame must be written
        // from the start with the limit at its end.
        buffer = ByteBuffer.allocate(MAX_LENGTH).order(ByteOrder.BIG_ENDIAN);
        head = new SleepDotPacketHead();
    }

    @Override
    public void fill(byte packetType, byte sequence) {
        // Each call builds into a fresh buffer, so nothing from an earlier frame is left in it.
        ByteBuffer bb = ByteBuffer.allocate(MAX_LENGTH).order(ByteOrder.BIG_ENDIAN);
        bb.put(packetType);
        bb.put(sequence);
        // Reserves offsets 2 and 3 for the length field with zero, so the message starts at offset
        // 4, the offset passed on the next line.
        bb.putShort((short) 0);
        putMsgAndCrc16(bb, 4);
        bb.putInt(TRAILER);
        setFrame(bb, packetType, sequence);
    }

    /** Checks length and CRC of the frame held in buffer (0 to limit). */
    public boolean check() {
        int len = buffer.limit();
        // The smallest frame is 11 bytes: 4 head bytes, the message type, 2 CRC bytes and 4
        // trailer bytes.
        if (len < HEAD_LENGTH + 1 + 6) {
            return false;
        }
        // The length field is read unsigned, so lengths from 32768 up still compare correctly with
        // the limit.
        if ((buffer.getShort(2) & 0xFFFF) != len) {
            return false;
        }
        // The CRC covers len - 6 bytes from index 0 and is read at len - 6. For an 11-byte frame
        // that is bytes 0-4, with the CRC at 5-6 and the trailer at 7-10.
        return CRC.CRC16(buffer.array(), 0, len - 6) == buffer.getShort(len - 6);
    }

    @Override
    public boolean parse(ByteBuffer bb) {
        // parse checks neither the length field nor the CRC. Any RuntimeException below ends in
        // false, such as copyOfRange throwing on a frame shorter than 6 bytes or array() on a
        // buffer without an accessible array.
        try {
            int len = bb.limit();
            if (head == null) {
                head = new SleepDotPacketHead();
            }
            // Absolute gets leave the position of bb untouched.
            head.type = bb.get(0);
            head.sequence = bb.get(1);
            byte type = bb.get(4);
            // Content is the bytes after the message type up to the CRC, so for an 11-byte frame
            // it is empty. The copy gives the reply parser its own buffer starting at position 0.
            ByteBuffer content = ByteBuffer.wrap(Arrays.copyOfRange(bb.array(), 5, len - 6));
            msg = new SleepDotPacketBody(type, parseContent(createContent(type), content));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Reply types without a case, including replies to the request-only types, get a plain
     * BasePacket.
     */
    private static BasePacket createContent(byte msgType) {
        switch (msgType) {
            case 17:
                return new SleepDotDeviceInfoRsp();
            case 18:
                return new SleepDotGetDevVerInfoRsp();
            case 64:
                return new SleepDotStatusRsp();
            case 65:
                return new SleepDotSleepStatusRsp();
            case 66:
                return new SleepDotCollectStatusRsp();
            case 80:
                return new SleepDotHistoryQueryRsp();
            case 81:
                return new SleepDotHistoryDetailQueryRsp();
            default:
                return new BasePacket();
        }
    }

    public static class SleepDotPacketHead extends PacketHead {
    }

    public static class SleepDotPacketBody extends PacketBody {
        public SleepDotPacketBody(byte type, BasePacket content) {
            super(type, content);
        }
    }

    /** Msg 32: [userId:4] */
    public static class SleepDotSetUserCfgReq extends BasePacket {
        public int userId;

        public SleepDotSetUserCfgReq(int userId) {
            this.userId = userId;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(userId);
            return bb;
        }
    }

    /** Msg 16: [utc seconds:4][time zone offset seconds:4][dst flag:1][dst offset seconds:4] */
    public static class SleepDotSetTimeSyncReq extends BasePacket {
        public int timestamp;
        public int timezone;
        public byte dstFlag;
        public int dstOffset;

        public SleepDotSetTimeSyncReq(int timestamp, int timezone, byte dstFlag, int dstOffset) {
            this.timestamp = timestamp;
            this.timezone = timezone;
            this.dstFlag = dstFlag;
            this.dstOffset = dstOffset;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // Content is 13 bytes: three ints, with the flag byte between the second and third.
            bb.putInt(timestamp);
            bb.putInt(timezone);
            bb.put(dstFlag);
            bb.putInt(dstOffset);
            return bb;
        }
    }

    public static class WeekBase {
        public boolean bMON, bTUE, bWED, bTHU, bFRI, bSTA, bSUN;

        /** bit 0 Monday .. bit 6 Sunday */
        public byte toMask() {
            // Example: Monday and Friday set give 1 | 16 = 0x11, and all seven days give 0x7F;
            // bSTA sets bit 5.
            int m = 0;
            if (bMON) m |= 1;
            if (bTUE) m |= 1 << 1;
            if (bWED) m |= 1 << 2;
            if (bTHU) m |= 1 << 3;
            if (bFRI) m |= 1 << 4;
            if (bSTA) m |= 1 << 5;
            if (bSUN) m |= 1 << 6;
            return (byte) m;
        }
    }

    public static class SleepCfg {
        public byte hour;
        public byte minute;
        public short minutes;
        public WeekBase week;

        public SleepCfg(byte hour, byte minute, short minutes, WeekBase week) {
            this.hour = hour;
            this.minute = minute;
            this.minutes = minutes;
            this.week = week;
        }
    }

    /** Msg 33: [hour][minute][length in minutes:2][weekday mask] */
    public static class SleepDotSetSleepCfgReq extends BasePacket {
        public SleepCfg cfg;

        public SleepDotSetSleepCfgReq(SleepCfg cfg) {
            this.cfg = cfg;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.put(cfg.hour);
            bb.put(cfg.minute);
            bb.putShort(cfg.minutes);
            // Without a week the mask is 0x7F, with bits 0-6 all set, the same as choosing all
            // seven days.
            bb.put(cfg.week == null ? (byte) 0x7F : cfg.week.toMask());
            return bb;
        }
    }

    /** Msg 35: [cmd][count][alarm record x count], laid out as the RestOn alarm config */
    public static class SleepDotSetAlarmCfgReq extends RestonPacket.RestonSetAlarmCfgReq {
        /**
         * The bytes come from the RestOn request's fillBuffer, so a change there changes this
         * message too.
         */
        public SleepDotSetAlarmCfgReq(byte cmd, List<SceneAlarmClock> alarms) {
            super(cmd, alarms);
        }
    }

    /** Msg 64: [status:1] (battery / device status) */
    public static class SleepDotStatusRsp extends StatusRsp {
    }

    /** Msg 65: [sleepStatus:1][wakeupStatus:1] */
    public static class SleepDotSleepStatusRsp extends BasePacket {
        public int sleepStatus;
        public int wakeupStatus;

        @Override
        public boolean parse(ByteBuffer bb) {
            // Masked to unsigned, so both values range 0-255. With fewer than two content bytes,
            // get throws BufferUnderflowException.
            sleepStatus = bb.get() & 0xFF;
            wakeupStatus = bb.get() & 0xFF;
            return true;
        }

        @Override
        public String toString() {
            return "SleepDotSleepStatusRsp{sleepStatus=" + sleepStatus + ", wakeupStatus=" + wakeupStatus + "}";
        }
    }

    /** Msg 66: [status:1][startTime:4][countTime minutes:4] */
    public static class SleepDotCollectStatusRsp extends BasePacket {
        public byte status;
        public int startTime;
        public int countTime;

        @Override
        public boolean parse(ByteBuffer bb) {
            // status stays a signed byte, unlike the masked values of other replies; this reply
            // needs 9 content bytes.
            status = bb.get();
            startTime = bb.getInt();
            countTime = bb.getInt();
            return true;
        }
    }

    /** Msg 17: [len][MDID ASCII] */
    public static class SleepDotDeviceInfoRsp extends BasePacket {
        public String deviceId;

        @Override
        public boolean parse(ByteBuffer bb) {
            // trim drops leading and trailing characters up to U+0020, such as padding spaces.
            deviceId = getString(bb).trim();
            return true;
        }
    }

    /** Msg 18: [rspCode][len][version ASCII] */
    public static class SleepDotGetDevVerInfoRsp extends BasePacket {
        public byte rspCode;
        public String deviceVersion;

        @Override
        public boolean parse(ByteBuffer bb) {
            // The response code comes before the length-prefixed string, so the order of these
            // reads must match the layout.
            rspCode = bb.get();
            deviceVersion = getString(bb).trim();
            return true;
        }

        @Override
        public String toString() {
            return "SleepDotGetDevVerInfoRsp{rspCode=" + rspCode + ", deviceVersion='" + deviceVersion + "'}";
        }
    }

    /** Msg 80: [startTime:4][endTime:4] */
    public static class SleepDotHistoryQueryReq extends RestonPacket.HistoryQuery {
        public SleepDotHistoryQueryReq(int startTime, int endTime) {
            super(startTime, endTime);
        }
    }

    /** Msg 80 reply: [count:2] then [startTime:4][recordCount:4][timeStep:2][stopMode:1] each */
    public static class SleepDotHistoryQueryRsp extends BasePacket {
        public Object responseMsg;

        @Override
        public boolean parse(ByteBuffer bb) {
            // The count is read unsigned, 0-65535. A count of zero leaves an empty array rather
            // than null, and each summary's read consumes its record from the current position in
            // turn.
            SleepDotHistorySummary[] summaries = new SleepDotHistorySummary[bb.getShort() & 0xFFFF];
            for (int i = 0; i < summaries.length; i++) {
                summaries[i] = new SleepDotHistorySummary();
                summaries[i].read(bb);
            }
            responseMsg = summaries;
            return true;
        }
    }

    public static class SleepDotHistorySummary extends RestonPacket.HistorySummary {
    }

    /** Msg 81: [startTime:4][startIndex:2][count:1] (count at most 100) */
    public static class SleepDotHistoryDetailQueryReq extends BasePacket {
        public int startTime;
        public short startIndex;
        public byte count;

        public SleepDotHistoryDetailQueryReq(int startTime, short startIndex, byte count) {
            this.startTime = startTime;
            this.startIndex = startIndex;
            this.count = count;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(startTime);
            bb.putShort(startIndex);
            bb.put(count);
            return bb;
        }
    }

    /**
     * Msg 81 reply: [count:1] then [feature1:1][feature2:1][statusFlag:1] per record (one a
     * minute); responseMsg stays null when no record came back.
     */
    public static class SleepDotHistoryDetailQueryRsp extends BasePacket {
        public Object responseMsg;

        @Override
        public boolean parse(ByteBuffer bb) {
            int count = bb.get() & 0xFF;
            // The count is cut to the whole 3-byte records actually present. A count of 10 with 20
            // bytes left gives 6 records, and the last 2 bytes are ignored.
            count = Math.min(count, bb.remaining() / 3);
            if (count == 0) {
                return true;
            }
            SleepDotHistoryDetail[] details = new SleepDotHistoryDetail[count];
            for (int i = 0; i < count; i++) {
                SleepDotHistoryDetail d = new SleepDotHistoryDetail();
                // Each byte is masked to unsigned, so values range 0-255.
                d.feature1 = bb.get() & 0xFF;
                d.feature2 = bb.get() & 0xFF;
                d.statusFlag = bb.get() & 0xFF;
                details[i] = d;
            }
            responseMsg = details;
            return true;
        }
    }

    public static class SleepDotHistoryDetail {
        public int feature1;
        public int feature2;
        public int statusFlag;
    }

    /** Msg 82: [version x100:2][size:4][crcDes:4][crcBin:4] */
    public static class SleepDotUpdateSummary extends UpdateSummary {
        /**
         * Version times 100, per the layout above, so version 1.25 is sent as 125.
         */
        public short version;

        public SleepDotUpdateSummary(short version, int size, int crcDes, int crcBin) {
            super(size, crcDes, crcBin);
            this.version = version;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            // The version must be written first, because super.fillBuffer appends the size and
            // both CRCs after it.
            bb.putShort(version);
            return super.fillBuffer(bb);
        }
    }
}
