/*
 * Carries the sleep scene's monitor-device, sleep-aid and smart-alarm settings on top of the
 * fields inherited from SceneConfig, and serialises them into a ByteBuffer in a fixed order.
 * fillBuffer writes the inherited identifiers first, then the monitor block, then the sleep-aid
 * flags. A packed music/light bit field follows, then volume and light colour, then the remaining
 * sleep-aid and alarm bytes. Absent music or light is written as zeros. isSleepAidConfigEquals
 * compares only the sleep-aid subset.
 */
package com.renledex.xiangshui.devicemanager;

import android.util.Log;

import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.LogUtil;

import java.nio.ByteBuffer;

public class SleepSceneConfig extends SceneConfig {

    public static final String TAG = "SleepSceneConfig";

    /**
     * 是否监听设备开关标志
     */
    public byte monitorFlag;

    /**
     * 监听设备类型
     */
    public short monitorDeviceType;

    /**
     * 监听设备ID号
     */
    public String monitorDeviceId;

    /**
     * 监听设备名称
     */
    public String monitorDeviceName;

    /**
     * 睡眠辅助标志位
     */
    public byte sleepAidFlag;

    /**
     * 睡眠辅助开启标志
     */
    public byte sleepAidOpenFlag;

    /**
     * 睡眠辅助智能标志
     */
    public byte sleepAidSmartFlag;

    /**
     * 睡眠辅助定时时间
     */
    public byte sleepAidCountTime;

    /**
     * 智能唤醒标志
     */
    public byte smartAlarmFlag;

    @Override
    public String toString() {
        return super.toString() + "SleepSceneConfig{" +
                "monitorFlag=" + monitorFlag +
                ", monitorDeviceType=" + monitorDeviceType +
                ", monitorDeviceId='" + monitorDeviceId + '\'' +
                ", monitorDeviceName='" + monitorDeviceName + '\'' +
                ", sleepAidFlag=" + sleepAidFlag +
                ", sleepAidOpenFlag=" + sleepAidOpenFlag +
                ", sleepAidSmartFlag=" + sleepAidSmartFlag +
                ", sleepAidCountTime=" + sleepAidCountTime +
                ", smartAlarmFlag=" + smartAlarmFlag +
                '}';
    }

    /**
     * Compares the four sleep-aid bytes and the music setting, ignoring the monitor fields, light
     * and smartAlarmFlag. This object's music must not be null, since equals is called on it; a
     * null argument gives false.
     */
    public boolean isSleepAidConfigEquals(SleepSceneConfig sleepSceneConfig) {
        if (sleepSceneConfig == null)
            return false;
        if (sleepAidFlag != sleepSceneConfig.sleepAidFlag)
            return false;
        if (sleepAidOpenFlag != sleepSceneConfig.sleepAidOpenFlag)
            return false;
        if (sleepAidSmartFlag != sleepSceneConfig.sleepAidSmartFlag)
            return false;
        if (sleepAidCountTime != sleepSceneConfig.sleepAidCountTime)
            return false;
        if (!music.equals(sleepSceneConfig.music))
            return false;
        return true;
    }

    @Override
    public ByteBuffer fillBuffer(ByteBuffer byteBuffer) {
        LogUtil.logE("SleepSceneConfig  睡眠参数：" + toString());
        // This only logs; the null cases are handled further down by writing zeros.
        if (light == null || music == null) {
            LogUtil.showMsg("SleepSceneConfigfillBuffer======== light or music is null");
        }
        // Writes in place and needs enough room left in the buffer, or put throws
        // BufferOverflowException. The order fixes each field's position: 8-byte seqId, enable,
        // sceneType, monitorFlag, then the 2-byte device type.
        byteBuffer.putLong(seqId);
        byteBuffer.put(enable);
        byteBuffer.put(sceneType);
        byteBuffer.put(monitorFlag);
        byteBuffer.putShort(monitorDeviceType);
        // The name block is written only when a name is set, so a null name moves every later
        // field forward. For a phone monitor the name is replaced by 14 zero bytes.
        if (monitorDeviceName != null) {
            if (monitorDeviceType == DeviceType.PHONE) {
                byteBuffer.put(new byte[14]);
            } else {
                byte[] deviceBytes = ByteUtils.str2Byte(monitorDeviceName);
                deviceBytes = ByteUtils.to14Bytes(deviceBytes);
                byteBuffer.put(deviceBytes);
            }
        }

        // The id block is always written, as zeros for a phone monitor.
        if (monitorDeviceType == DeviceType.PHONE) {
            byteBuffer.put(new byte[14]);
        } else {
            byte[] deviceIdBytes = ByteUtils.str2Byte(monitorDeviceId);
            deviceIdBytes = ByteUtils.to14Bytes(deviceIdBytes);
            byteBuffer.put(deviceIdBytes);
        }

        byteBuffer.put(sleepAidFlag);
        byteBuffer.put(sleepAidOpenFlag);
        Log.e(TAG, "fillBuffer============== sleepAidFlag: " + sleepAidFlag);
        Log.e(TAG, "fillBuffer============== sleepAidOpenFlag: " + sleepAidOpenFlag);
        // Bit 0 means music on and bit 1 means light on. With both set the byte is 0x03; with only
        // the light it is 0x02.
        byte musicLightFlag = 0;
        if (music != null && music.musicOpenFlag == 1) {
            musicLightFlag |= 0x01;
        }
        if (light != null && light.lightFlag == 1) {
            musicLightFlag |= 0x01 << 1;
        }
        byteBuffer.put(musicLightFlag);
        if (music != null) {
            byteBuffer.put(music.voloume);
        } else {
            byteBuffer.put((byte) 0);
        }

        // A missing light writes five zero bytes, so the following fields keep their positions.
        if (light != null) {
            byteBuffer.put(light.brightness);
            byteBuffer.put(light.r);
            byteBuffer.put(light.g);
            byteBuffer.put(light.b);
            byteBuffer.put(light.w);
        } else {
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
        }
        byteBuffer.put(sleepAidSmartFlag);
        byteBuffer.put(sleepAidCountTime);
        byteBuffer.put(smartAlarmFlag);
        // Returns the same buffer, its position advanced past the written fields.
        return byteBuffer;
    }

}
