/*
 * Serializable record of one device in a scene: its scene ids, device id and type, and a role
 * string that SceneBase uses to find it.
 */
package com.renledex.xiangshui.scenes.bean;

import java.io.Serializable;

/**
 * 场景中的一个设备及其角色（监测 monitor / 助眠 sleepAid / 闹钟 clock）
 */
public class SceneDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SceneBase compares these role values with TextUtils.equals, and they also travel in the
     * scene JSON SceneUtils.toJson builds, so changing them changes what that JSON holds.
     */
    public static final String ROLE_MONITOR = "monitor";
    public static final String ROLE_SLEEP_AID = "sleepAid";
    public static final String ROLE_CLOCK = "clock";

    private int sceneId;
    private int sceneSubId;
    private String deviceId;
    /**
     * Uses the same type codes as SceneBase: -1 for the phone, 20000 for no device.
     */
    private short deviceType;
    private String deviceRole;

    public SceneDevice() {
    }

    /**
     * Sets all five fields at once; SceneBase itself builds entries with the no-argument
     * constructor and setters.
     */
    public SceneDevice(int sceneId, int sceneSubId, String deviceId, short deviceType, String deviceRole) {
        this.sceneId = sceneId;
        this.sceneSubId = sceneSubId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.deviceRole = deviceRole;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneSubId() {
        return sceneSubId;
    }

    public void setSceneSubId(int sceneSubId) {
        this.sceneSubId = sceneSubId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceRole() {
        return deviceRole;
    }

    public void setDeviceRole(String deviceRole) {
        this.deviceRole = deviceRole;
    }

    @Override
    public String toString() {
        return "SceneDevice{sceneId=" + sceneId + ",sub=" + sceneSubId + ",deviceId=" + deviceId + ",deviceType=" + deviceType
                + ",role=" + deviceRole + "}";
    }
}
