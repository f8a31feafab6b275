/*
 * Phone sleep-aid config: the no-argument constructor fixes deviceType at -1, while the copy
 * constructor takes the source's type.
 */
package com.renledex.xiangshui.scenes.bean;

/**
 * 手机（设备类型 -1）作为助眠设备时的配置
 */
public class SceneConfigMobile extends SceneConfigBase {

    private static final long serialVersionUID = 1L;

    public SceneConfigMobile() {
        super();
        setDeviceType((short) -1);
    }

    public SceneConfigMobile(SceneConfigMobile config) {
        super(config);
    }
}
