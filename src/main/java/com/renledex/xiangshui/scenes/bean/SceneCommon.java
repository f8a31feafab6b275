package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

/**
 * 通用场景
 *
 */

public class SceneCommon extends SceneBase {

    // 灯光
    public NoxLight light;

    // 音乐
    public Music music;

}
