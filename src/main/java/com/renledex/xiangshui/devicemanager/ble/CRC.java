package com.renledex.xiangshui.devicemanager.ble;

/**
 * Checksums of the device frames.
 */
public class CRC {

    /**
     * CRC-8 (polynomial x^8 + x^2 + x + 1, 0x07, MSB first, no reflection, no final xor) over
     * data[0..len), starting from init.
     */
    public static byte CRC8(byte init, byte[] data, int len) {
        return CRC8(init, data, 0, len);
    }

    public static byte CRC8(byte init, byte[] data, int offset, int len) {
        int crc = init & 0xFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ 0x07) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return (byte) crc;
    }

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial 0xFFFF) over data[offset..offset+len).
     */
    public static short CRC16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                if ((crc & 0x8000) != 0) {
                    crc = ((crc << 1) ^ 0x1021) & 0xFFFF;
                } else {
                    crc = (crc << 1) & 0xFFFF;
                }
            }
        }
        return (short) crc;
    }
}
