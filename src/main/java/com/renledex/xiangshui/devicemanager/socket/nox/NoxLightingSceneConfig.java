/*
 * Describes a lighting scene that adds an optional night light to the base SceneConfig fields, and
 * writes it to a ByteBuffer in a fixed order. equals adds the night light to the inherited
 * comparison, and toString appends it.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.SceneConfig;

import java.nio.ByteBuffer;

/**
 * 智能照明场景配置
 */

public class NoxLightingSceneConfig extends SceneConfig {

    // 小夜灯
    public NoxLight smallNightLight;

    @Override
    public boolean equals(Object o) {
        // instanceof already rejects null. The inherited fields must match before the night lights
        // are compared, and two null lights count as equal.
        if (o != null && o instanceof NoxLightingSceneConfig) {
            boolean b = super.equals(o);
            if (b) {
                NoxLightingSceneConfig s = (NoxLightingSceneConfig) o;
                return s.smallNightLight == null ? smallNightLight == null : s.smallNightLight.equals(smallNightLight);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String s = super.toString() + "," +
                "smallNightLight=" + smallNightLight
                + "";
        return s;
    }

    /**
     * Writes from the buffer's position and returns the same buffer: an 8-byte scene id, then
     * enable and scene type, then the main light block and the night light block, each only when
     * present. A missing block writes nothing, so the length varies, and the caller must size the
     * buffer or a put throws BufferOverflowException.
     */
    @Override
    public ByteBuffer fillBuffer(ByteBuffer bb) {
        // 场景id
        bb.putLong(sceneId);
        // 设置启用
        bb.put(enable);
        // 场景类型
        bb.put(sceneType);

        // 照明灯
        if (light != null) {
            // 亮度
            bb.put(light.brightness);
            // 模式
            light.fillLightMode(bb);
            // 关灯时间
            bb.putShort(light.getContinueTime());
        }

        // 小夜灯
        if (smallNightLight != null) {
            // 灯配置标识
            bb.put(smallNightLight.lightFlag);
            // 亮度
            bb.put(smallNightLight.brightness);
            // 模式
            smallNightLight.fillLightMode(bb);

            // 开启时间 小时
            bb.put(smallNightLight.startHour);
            // 开启时间 分
            bb.put(smallNightLight.startMinute);
            // 关灯时间
            bb.putShort(smallNightLight.getContinueTime());
        }

        return bb;
    }
}
