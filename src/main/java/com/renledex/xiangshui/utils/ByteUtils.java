package com.renledex.xiangshui.utils;

import java.nio.charset.Charset;

/**
 * Byte conversions for the device frames. Multi-byte numbers are big-endian, as the frames are
 * built with ByteBuffer's default order.
 */
public class ByteUtils {

    public static byte[] short2byte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] int2byte(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static short byte2short(byte[] data, int offset) {
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    public static int byte2Int(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /** The text's bytes (device ids and names are plain ASCII); null for null. */
    public static byte[] str2Byte(String str) {
        if (str == null) {
            return null;
        }
        return str.getBytes(Charset.forName("UTF-8"));
    }

    /** The bytes cut or padded with zeros to the 14 bytes of a device id field. */
    public static byte[] to14Bytes(byte[] data) {
        byte[] result = new byte[14];
        if (data != null) {
            System.arraycopy(data, 0, result, 0, Math.min(data.length, 14));
        }
        return result;
    }
}
