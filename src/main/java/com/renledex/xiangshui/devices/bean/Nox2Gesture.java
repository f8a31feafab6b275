/*
 * Holds the Nox2 gesture settings that Gson fills from the reply's data. Wave, hover and collect
 * type are single items and color is a list of them; wave and hover can be replaced through
 * setters, collect type and color only read.
 */
package com.renledex.xiangshui.devices.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Nox2 手势设置：挥手、悬停、收藏类型及自定义颜色列表（服务器 /pro/config/device/setting/info/v2 的 data，Gson 解析）
 */
public class Nox2Gesture implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 挥手
     */
    private Nox2GestureItem wave;
    /**
     * 悬停
     */
    private Nox2GestureItem hover;
    /**
     * 收藏类型
     */
    private Nox2GestureItem collectType;
    /**
     * 自定义颜色
     */
    private List<Nox2GestureItem> color;

    public Nox2GestureItem getWave() {
        return wave;
    }

    public void setWave(Nox2GestureItem wave) {
        this.wave = wave;
    }

    public Nox2GestureItem getHover() {
        return hover;
    }

    public void setHover(Nox2GestureItem hover) {
        this.hover = hover;
    }

    public Nox2GestureItem getCollectType() {
        return collectType;
    }

    /**
     * Null when the reply has no color list; the list itself is returned, so changing it changes
     * this object.
     */
    public List<Nox2GestureItem> getColor() {
        return color;
    }

    @Override
    public String toString() {
        // Its text depends on Nox2GestureItem's own toString for each item.
        return "Nox2Gesture{wave=" + wave + ",hover=" + hover + ",collectType=" + collectType + ",color=" + color + "}";
    }
}
