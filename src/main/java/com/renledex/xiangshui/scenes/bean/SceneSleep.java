/*
 * The sleep scene: a SceneBase whose constructor fixes the scene id at 100.
 */
package com.renledex.xiangshui.scenes.bean;

/**
 * 睡眠场景（场景ID 100）：监测设备、助眠设备及闹钟设备
 */
public class SceneSleep extends SceneBase {

    private static final long serialVersionUID = 1L;

    public static final int SCENE_ID = 100;

    public SceneSleep() {
        super(SCENE_ID);
    }
}
