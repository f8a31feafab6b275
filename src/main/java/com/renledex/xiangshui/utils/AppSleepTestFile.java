/*
 * Records float samples to a binary ".act" file on external storage. The calls must come in order:
 * beginSleep creates a file named from the current time and the user's nickname, begin opens it
 * for appending, each sleeping call appends values, and endSleep flushes and closes the stream.
 * Each float is written as 4 bytes in little-endian order.
 */
package com.renledex.xiangshui.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppSleepTestFile {
    private File file;
    private FileOutputStream fos;

    public void beginSleep() {
        String fileName;

        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        fileName = "And_" + sf.format(new Date()) + "_" + GlobalInfo.user.nickname;
        // The file goes in a SleepaceTest folder under the external storage root, so no two
        // sessions started in different seconds by the same user share a name.
        file = FileUtil.createFile(Environment.getExternalStorageDirectory() + "/SleepaceTest/", fileName + ".act");
    }

    public void begin() {
        try {
            // The stream appends, so calling begin again after endSleep adds to the same file
            // rather than truncating it. If opening fails, the exception is only printed and fos
            // stays null, so later sleeping calls write nothing.
            fos = new FileOutputStream(file, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sleeping(float... args) {
        if (fos != null) {
            try {
                for (int i = 0; i < args.length; i++) {
                    fos.write(float2byteArray(args[i]));
                    // Flushing after every value means samples already written reach the stream
                    // even if endSleep is never called.
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void endSleep() {
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
                // Clearing fos makes later sleeping or endSleep calls no-ops until begin reopens
                // the stream.
                fos = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把float转字节数组，并且进行高低位回滚
     */
    private byte[] float2byteArray(float value) {
        // The value is encoded big-endian and then reversed, which yields little-endian bytes. For
        // example, 1.0f gives 3F 80 00 00, which is written as 00 80 00 3F reversed, that is 00 00
        // 80 3F.
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.BIG_ENDIAN); //选择大端模式
        buff.putFloat(value);
        byte b[] = buff.array();
        return dataValueRollback(b);
    }

    /**
     * 数据值回滚处理
     *
     * @param preArray 待处理的字节数组
     * @return 处理后的字节数组
     */
    private static byte[] dataValueRollback(byte[] preArray) {
        int len = preArray.length;
        ArrayList<Byte> bytelist = new ArrayList<Byte>(len);

        // Bytes are copied from last to first into the list, so the returned array is the input
        // reversed.
        int i = len - 1;
        while (i >= 0) {
            bytelist.add(preArray[i]);
            i--;
        }

        byte[] _array = new byte[len];
        i = 0;
        while (i < len) {
            _array[i] = (bytelist.get(i)).byteValue();
            i++;
        }
        return _array;
    }

}
