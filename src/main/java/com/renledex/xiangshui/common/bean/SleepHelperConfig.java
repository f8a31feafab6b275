/*
 * Sleep-aid settings held in public fields with defaults: enabled (1), light 30 and a duration of
 * 10 minutes, while the other int fields start at 0. The class is not Serializable.
 */
package com.renledex.xiangshui.common.bean;

import com.renledex.xiangshui.devicemanager.AutoStartClock;

/**
 * 助眠配置（睡眠提醒、音乐、音量、灯光、持续时间）
 */
public class SleepHelperConfig {

    // 睡眠提醒
    public AutoStartClock sleepRemind;
    // 是否开启助眠
    public int enable = 1;
    public int musicFlag;
    public short musicId;
    public int volume;
    // 灯光亮度
    public int light = 30;
    // 助眠时长（分钟）
    public int continueTime = 10;
    /**
     * The R, G and B channels are Integer, so they start as null and print as null when unset,
     * while lightW is an int and starts at 0.
     */
    public Integer lightR;
    public Integer lightG;
    public Integer lightB;
    public int lightW;

    @Override
    public String toString() {
        return "SleepHelperConfig{enable=" + enable + ",musicFlag=" + musicFlag + ",musicId=" + musicId + ",volume=" + volume
                + ",light=" + light + ",continueTime=" + continueTime + ",rgbw=" + lightR + "," + lightG + "," + lightB + "," + lightW + "}";
    }
}
