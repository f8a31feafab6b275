package com.renledex.xiangshui.devicemanager.ble;

import java.nio.ByteBuffer;

/**
 * A frame of one of the devices' packet protocols (RestOn, SleepDot, Nox2). Each family defines
 * its own head, body and checksum; all of them carry a packet type, a rolling sequence byte and a
 * message type with its content. The helpers and content classes here serve the families alike.
 * <p>
 * Packet (head) types: 1 report / notify (no reply expected), 2 request, 3 reply.
 */
public abstract class DataPacket {
    public static final byte PACKET_TYPE_REPORT = 1;
    public static final byte PACKET_TYPE_REQUEST = 2;
    public static final byte PACKET_TYPE_REPLY = 3;

    /** The whole frame, array-backed, from index 0 to limit(). */
    public ByteBuffer buffer;
    public PacketHead head;
    public PacketBody msg;

    /** Serialises head and msg into buffer (position 0, limit = frame length). */
    public abstract void fill(byte packetType, byte sequence);

    /** Reads head and msg from a whole frame; false when it is not a valid frame of this family. */
    public abstract boolean parse(ByteBuffer bb);

    /** Copy of the frame's bytes, 0 to limit(). */
    public byte[] toBytes() {
        if (buffer == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[buffer.limit()];
        System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * Ends a frame begun in bb whose length field is at bytes 2-3: writes msg's type and content,
     * the frame length (counting the CRC16 and the tail bytes that follow it) and the CRC16 (CCITT)
     * of every byte before it.
     */
    protected void putMsgAndCrc16(ByteBuffer bb, int tail) {
        bb.put(msg.type);
        if (msg.content != null) {
            msg.content.fillBuffer(bb);
        }
        bb.putShort(2, (short) (bb.position() + 2 + tail));
        bb.putShort(CRC.CRC16(bb.array(), 0, bb.position()));
    }

    /** Takes the written frame in bb as this packet's buffer, with its packet type and sequence. */
    protected void setFrame(ByteBuffer bb, byte packetType, byte sequence) {
        bb.flip();
        buffer = bb;
        head.type = packetType;
        head.sequence = sequence;
    }

    /** Parses content into packet when both are there; returns packet. */
    protected static BasePacket parseContent(BasePacket packet, ByteBuffer content) {
        if (packet != null && content.remaining() > 0) {
            packet.parse(content);
        }
        return packet;
    }

    /** [len:1][bytes], at most 255 bytes. */
    protected static void putString(ByteBuffer bb, byte[] s) {
        int len = Math.min(s.length, 255);
        bb.put((byte) len);
        bb.put(s, 0, len);
    }

    /** [len:1][bytes], as far as bb holds them. */
    protected static String getString(ByteBuffer bb) {
        int len = bb.get() & 0xFF;
        byte[] s = new byte[Math.min(len, bb.remaining())];
        bb.get(s);
        return new String(s);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{head=" + head + ", msg=" + msg + "}";
    }

    public static class PacketHead {
        private static byte sSequence;

        public byte type;
        public byte sequence;

        /** Next value of the rolling 1-byte sequence shared by all packets. */
        public static synchronized byte getSenquence() {
            sSequence++;
            return sSequence;
        }

        @Override
        public String toString() {
            return "{type=" + type + ", seq=" + sequence + "}";
        }
    }

    public static class PacketBody {
        public byte type;
        public BasePacket content;

        public PacketBody() {
        }

        public PacketBody(byte type, BasePacket content) {
            this.type = type;
            this.content = content;
        }

        @Override
        public String toString() {
            return "{type=" + type + ", content=" + content + "}";
        }
    }

    /**
     * Content of a message. The base writes nothing (an empty body).
     */
    public static class BasePacket {
        public BasePacket() {
        }

        public ByteBuffer fillBuffer(ByteBuffer bb) {
            return bb;
        }

        public boolean parse(ByteBuffer bb) {
            return true;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    /** Reply or report of one status byte: [status:1] */
    public static class StatusRsp extends BasePacket {
        public byte status;

        @Override
        public boolean parse(ByteBuffer bb) {
            status = bb.get();
            return true;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{status=" + status + "}";
        }
    }

    /**
     * Summary sent before a firmware image; each device family writes its own version fields, then
     * these: [size:4][crcDes:4][crcBin:4].
     */
    public static class UpdateSummary extends BasePacket {
        public int size;
        public int crcDes;
        public int crcBin;

        public UpdateSummary(int size, int crcDes, int crcBin) {
            this.size = size;
            this.crcDes = crcDes;
            this.crcBin = crcBin;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(size);
            bb.putInt(crcDes);
            bb.putInt(crcBin);
            return bb;
        }
    }

    /**
     * One block of a firmware image: [startIndex:4][length:2][data:length].
     */
    public static class UpdateDetail extends BasePacket {
        public int startIndex;
        public short length;
        public byte[] data;

        public UpdateDetail(int startIndex, short length, byte[] data) {
            this.startIndex = startIndex;
            this.length = length;
            this.data = data;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer bb) {
            bb.putInt(startIndex);
            bb.putShort(length);
            bb.put(data, 0, Math.min(length & 0xFFFF, data.length));
            return bb;
        }

        @Override
        public String toString() {
            return "UpdateDetail{startIndex=" + startIndex + ", length=" + length + "}";
        }
    }
}
