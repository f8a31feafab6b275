package com.renledex.xiangshui.devicemanager.socket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Frame of the Nox cloud socket protocol, big-endian:
 * <pre>
 * [type:1][msgType:2][serialNo:2][gallery:2][deNetId:2][frameNum:1][frameCount:1][contentLength:2]
 * [content][CRC32 of every byte before it:4][FRAME_END:4]
 * </pre>
 * type: 1 post / notify, 2 request, 3 reply to a request, 0 ack of a post. A reply's content
 * starts with a 2-byte status (0 = success). A message longer than MAX_CONTENT is split over
 * frames sharing one serial number, numbered 0..frameCount-1. gallery is the channel given by the
 * login reply (ChannelID).
 */
public class SocketFrame {
    public static final String FRAME_END = "\r\n\r\n";
    public static final int HEAD_LENGTH = 13;
    /** Whole frames stay below the 1024 bytes that the reader takes at once. */
    public static final int MAX_CONTENT = 900;

    public static short ChannelID = 0;
    private static short sSerialNo = 0;

    private byte type;
    private short msgType;
    private short serailNo;
    private short gallery;
    private short deNetId;
    private int frameNum;
    private int frameCount = 1;
    private byte[] msgContent = new byte[0];

    private static synchronized short nextSerialNo() {
        sSerialNo++;
        if (sSerialNo == 0) {
            sSerialNo = 1;
        }
        return sSerialNo;
    }

    /**
     * Splits body into frames of at most MAX_CONTENT bytes that share a new serial number.
     */
    public static List<SocketFrame> createFrames(byte[] body, byte frameType, short msgType, short deNetId) {
        if (body == null) {
            body = new byte[0];
        }
        short serial = nextSerialNo();
        int count = Math.max(1, (body.length + MAX_CONTENT - 1) / MAX_CONTENT);
        List<SocketFrame> frames = new ArrayList<SocketFrame>(count);
        for (int i = 0; i < count; i++) {
            SocketFrame frame = new SocketFrame();
            frame.type = frameType;
            frame.msgType = msgType;
            frame.serailNo = serial;
            frame.gallery = ChannelID;
            frame.deNetId = deNetId;
            frame.frameNum = i;
            frame.frameCount = count;
            int from = i * MAX_CONTENT;
            frame.msgContent = Arrays.copyOfRange(body, from, Math.min(body.length, from + MAX_CONTENT));
            frames.add(frame);
        }
        return frames;
    }

    public static byte[] frame2Byte(SocketFrame frame) {
        byte[] end = FRAME_END.getBytes();
        int len = HEAD_LENGTH + frame.msgContent.length + 4 + end.length;
        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.put(frame.type);
        bb.putShort(frame.msgType);
        bb.putShort(frame.serailNo);
        bb.putShort(frame.gallery);
        bb.putShort(frame.deNetId);
        bb.put((byte) frame.frameNum);
        bb.put((byte) frame.frameCount);
        bb.putShort((short) frame.msgContent.length);
        bb.put(frame.msgContent);
        CRC32 crc32 = new CRC32();
        crc32.update(bb.array(), 0, bb.position());
        bb.putInt((int) crc32.getValue());
        bb.put(end);
        return bb.array();
    }

    /**
     * Reads a whole frame (trailer included, checksum already checked by the caller).
     */
    public static SocketFrame byte2Frame(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        SocketFrame frame = new SocketFrame();
        frame.type = bb.get();
        frame.msgType = bb.getShort();
        frame.serailNo = bb.getShort();
        frame.gallery = bb.getShort();
        frame.deNetId = bb.getShort();
        frame.frameNum = bb.get() & 0xFF;
        frame.frameCount = Math.max(1, bb.get() & 0xFF);
        int contentLength = bb.getShort() & 0xFFFF;
        int available = bytes.length - HEAD_LENGTH - 4 - FRAME_END.length();
        contentLength = Math.max(0, Math.min(contentLength, available));
        frame.msgContent = new byte[contentLength];
        bb.get(frame.msgContent);
        return frame;
    }

    /** Heartbeat post (type 1, msg type 0), written straight to the socket. */
    public static void sendHeartFrames(SocketHelper helper) throws IOException {
        for (SocketFrame frame : createFrames(new byte[0], (byte) 1, (short) 0, (short) 0)) {
            helper.writeBytes(frame2Byte(frame));
        }
    }

    /** Ack (type 0, status 0) of a heartbeat the server sent with this serial number. */
    public static List<SocketFrame> getResponeHeartFrames(short serialNo) {
        SocketFrame frame = new SocketFrame();
        frame.type = 0;
        frame.msgType = 0;
        frame.serailNo = serialNo;
        frame.gallery = ChannelID;
        frame.msgContent = new byte[]{0, 0};
        List<SocketFrame> frames = new ArrayList<SocketFrame>(1);
        frames.add(frame);
        return frames;
    }

    public byte getType() {
        return type;
    }

    public short getMsgType() {
        return msgType;
    }

    /** The 2-byte status at the start of a reply's content (-1 when there is none). */
    public short getMsgStatus() {
        if (msgContent == null || msgContent.length < 2) {
            return -1;
        }
        return (short) (((msgContent[0] & 0xFF) << 8) | (msgContent[1] & 0xFF));
    }

    public short getSerailNo() {
        return serailNo;
    }

    public short getGallery() {
        return gallery;
    }

    public short getDeNetId() {
        return deNetId;
    }

    public int getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(int frameNum) {
        this.frameNum = frameNum;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public byte[] getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(byte[] msgContent) {
        this.msgContent = msgContent;
    }

    @Override
    public String toString() {
        return "SocketFrame{type=" + type + ", msgType=" + msgType + ", serial=" + serailNo + ", gallery=" + gallery
                + ", deNetId=" + deNetId + ", frame=" + frameNum + "/" + frameCount + ", content="
                + (msgContent == null ? 0 : msgContent.length) + "}";
    }
}
