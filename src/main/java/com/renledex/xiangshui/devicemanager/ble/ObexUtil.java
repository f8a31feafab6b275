/*
 * Sends one file over a pair of byte streams using OBEX-style packets, driven step by step through
 * sendFile. sendFile writes a connect request, waits for success, then sends a request carrying
 * the file name. It then streams the file content in chunks of up to bufSize bytes, one request
 * per chunk, and reads one reply after each. A disconnect request finishes the exchange. The
 * streams passed to the constructor are used for every request and reply, and sendFile reports
 * failure by returning false rather than throwing.
 */
package com.renledex.xiangshui.devicemanager.ble;

import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 描述:此类是通过OBEX进行数据传输的工具类.
 */
public class ObexUtil {

    /**
     * Used both as the maximum packet length advertised in the connect request and as the chunk
     * size read from the file.
     */
    private short bufSize = 10240;

    private InputStream inStream;
    private OutputStream outStream;

    public ObexUtil(InputStream inNew, OutputStream outNew){
        inStream = inNew;
        outStream = outNew;
    }


    /**
     * Builds a 7-byte OBEX Connect request: opcode 0x80, total length 7, version 0x10, flags 0,
     * then bufSize as a two-byte big-endian maximum packet length.
     */
    private byte[] getConnectCmd() {
        byte[] sizeBytes = ByteUtils.short2byte(bufSize);
        return new byte[] {
                (byte) 0x80,
                0x00,
                0x07,
                0x10,
                0x00,
                sizeBytes[0],
                sizeBytes[1]
        };
    }

    /**
     * Builds a 3-byte OBEX Disconnect request: opcode 0x81 followed by total length 3.
     */
    private byte[] getDisconnectCmd() {
        return new byte[] {
                (byte) 0x81,
                0x00,
                0x03
        };
    }

    /**
     * Builds a final Put request (0x82) that carries only a Name header (0x01) with the name as
     * null-terminated UTF-16 big-endian text.
     */
    private byte[] getFileNameCmd(String fileName) {
        byte[] fileNameArray = null;
        try {
            fileNameArray = fileName.getBytes("UnicodeBigUnmarked");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Packet length is the name bytes plus 3 for the opcode and length, 3 for the header id
        // and length, and 2 for the terminator. For "a.txt" that is 10 + 8 = 18, and the header
        // length is 15.
        byte[] data = new byte[fileNameArray.length + 8];
        data[0] = (byte) 0x82;
        data[1] = (byte) (data.length>>8 &0xff);
        data[2] = (byte) (data.length    &0xff);
        data[3] = 0x01;
        data[4] = (byte) ((fileNameArray.length+5)>>8 &0xff);
        data[5] = (byte) ((fileNameArray.length+5)    &0xff);
        int pos = 0;
        for (pos = 0; pos < fileNameArray.length; pos++) {
            data[pos + 6] = fileNameArray[pos];
        }
        // Two zero bytes end the UTF-16 name, and they are counted in the header length.
        data[pos + 6] = 0x00;
        data[pos + 6 + 1] = 0x00;
        return data;
    }

    public boolean sendFile(File fileToSend) {
        return sendFile(fileToSend, null);
    }

    /**
     * Each step must get the expected reply code before the next one is sent. 0xA0 means success,
     * and 0x90 is the continue reply expected after a non-final body.
     */
    public boolean sendFile(File fileToSend, IProgressListener progressListener) {
        if (fileToSend == null || !fileToSend.exists()) {
            return false;
        }
        boolean sendResult = true;
        FileInputStream fis = null;
        try {
            outStream.write(getConnectCmd());
            outStream.flush();
            LogUtil.log("bt write------connect");
            // The connect reply is read into 7 bytes: code, length, version, flags and max packet
            // length.
            byte[] recv = new byte[7];
            int receiveLen = inStream.read(recv);
            LogUtil.log("read--------len:" + receiveLen + ",data:" + Arrays.toString(recv));
            if (receiveLen > 0 && recv[0] == (byte) 0xa0) {
                outStream.write(getFileNameCmd(fileToSend.getName()));
                outStream.flush();
                LogUtil.log("bt write------filename:" + fileToSend.getName());
                // The 3-byte buffer is reused for every later reply, and only its first byte is
                // checked.
                recv = new byte[3];
                receiveLen = inStream.read(recv);
                LogUtil.log("read--------len:" + receiveLen + ",data:" + Arrays.toString(recv));
                if (receiveLen > 0 && recv[0] == (byte) 0xa0) {
                    //sending
                    fis = new FileInputStream(fileToSend);
                    int sumReadLen = 0;
                    int readLen = 0;
                    int progress = -1;
                    int tmpProgress = -1;
                    // The count of bytes available at open time serves as the total, so it decides
                    // which chunk is treated as the last one.
                    int totalLen = fis.available();
                    byte[] fileData = new byte[bufSize];
                    // An empty file reads -1 at once, so no body packets are sent and the code
                    // goes straight to disconnect.
                    while ((readLen = fis.read(fileData)) != -1) {
                        sumReadLen += readLen;
                        byte[] realData = new byte[readLen];
                        System.arraycopy(fileData, 0, realData, 0, readLen);

                        // A chunk that reaches the total goes out as End-of-Body in a final Put,
                        // and it must be answered with 0xA0 (success).
                        if (sumReadLen >= totalLen) {
                            if (sendResult) {
                                outStream.write(buildFileEnd(realData));
                                outStream.flush();
                                LogUtil.log("bt write------endbody");
                                receiveLen = inStream.read(recv);
                                LogUtil.log("read--------len:" + receiveLen + ",data:" + Arrays.toString(recv));
                                // A failed reply here ends the loop with sendResult false, which
                                // skips the disconnect.
                                sendResult =  receiveLen > 0 && recv[0] == (byte) 0xa0;
                            } else {
                                return false;
                            }
                        } else {
                            if (sendResult) {
                                outStream.write(buildFileBody(realData));
                                outStream.flush();
                                LogUtil.log("bt write------body");
                                receiveLen = inStream.read(recv);
                                LogUtil.log("read--------len:" + receiveLen + ",data:" + Arrays.toString(recv));
                                // A non-final chunk must be answered with 0x90 (continue). If it
                                // is not, the next pass of the loop returns false before anything
                                // more is sent.
                                sendResult =  receiveLen > 0 && recv[0] == (byte) 0x90;
                            } else {
                                return false;
                            }
                        }
                        if (progressListener != null) {
                            // Percentage from bytes read so far. For example, 5120 of 20480 gives
                            // 25. The listener is called only when the value rises.
                            tmpProgress = (int) (((float) (sumReadLen)/ totalLen) * 100);
                            if (tmpProgress > progress) {
                                progress = tmpProgress;
                                progressListener.onProgressChanged(progress);
                            }
                        }
                    }
                    // The disconnect reply is logged but does not change the returned result.
                    if (sendResult) {
                        outStream.write(getDisconnectCmd());
                        outStream.flush();
                        LogUtil.log("bt write------disconnect:");
                        receiveLen = inStream.read(recv);
                        LogUtil.log("read--------len:" + receiveLen + ",data:" + Arrays.toString(recv));
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("send file err----------" + e.getMessage());
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sendResult;
    }

    /**
     * Wraps data in a non-final Put (0x02) with a Body header (0x48). For 100 data bytes the
     * packet length is 106 and the header length is 103.
     */
    public static byte[] buildFileBody(byte[] data) {
        byte[] buf = new byte[data.length+6];
        buf[0] = 0x02;
        buf[1] = (byte) (buf.length>>8 &0xff);
        buf[2] = (byte) (buf.length    &0xff);
        buf[3] = 0x48;
        buf[4] = (byte) ((data.length+3)>>8 &0xff);
        buf[5] = (byte) ((data.length+3)    &0xff);
        for (int i = 0; i < data.length; i++) {
            buf[i + 6] = data[i];
        }
        return buf;
    }

    /**
     * Same layout as buildFileBody, but it uses the final Put opcode 0x82 and the End-of-Body
     * header 0x49 to mark the last chunk.
     */
    public static byte[] buildFileEnd(byte[] data) {
        byte[] buf = new byte[data.length + 6];
        buf[0] = (byte) 0x82;
        buf[1] = (byte) (buf.length>>8 &0xff);
        buf[2] = (byte) (buf.length    &0xff);
        buf[3] = 0x49;
        buf[4] = (byte) ((data.length+3)>>8 &0xff);
        buf[5] = (byte) ((data.length+3)    &0xff);
        for (int i = 0; i < data.length; i++) {
            buf[i + 6] = data[i];
        }
        return buf;
    }

}
