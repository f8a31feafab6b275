/*
 * Carries one sleep-aid configuration as plain fields. Gson fills it from server objects, and
 * SceneUtils.configArgs turns it back into request parameters. copy and the copy constructor take
 * over every field of another instance; subclass fields are left to the subclass constructors.
 */
package com.renledex.xiangshui.scenes.bean;

import java.io.Serializable;

/**
 * 场景中助眠设备的配置（音乐、音量、助眠开关、智能停止、助眠时长）。
 * 由 Gson 解析服务器的配置对象，字段名即 JSON 键名。
 */
public class SceneConfigBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private long seqid;
    private int userId;
    /**
     * Defaults to 100, the sleep scene id used by SceneSleep and SceneUtils, so a config built
     * with no arguments belongs to the sleep scene.
     */
    private int sceneId = 100;
    private int sceneSubId;
    private String deviceId;
    /**
     * A device type as in SceneBase: -1 for the phone, which the SceneConfigMobile constructor
     * sets.
     */
    private short deviceType;
    // 音乐开关
    private int musicFlag;
    // 音乐ID
    private long musicSeqid;
    // 音乐来源（Music.MusicFrom 的值）
    private int musicFrom;
    // 音量
    private int volume;
    // 助眠开关
    private int sleepAidingflag;
    // 智能停止开关
    private int smartStopFlag;
    // 助眠时长（分钟）
    private int aidingTime;

    public SceneConfigBase() {
    }

    /**
     * Starts from the field defaults, including sceneId 100, and copy then overwrites them; a null
     * source therefore gives a default config.
     */
    public SceneConfigBase(SceneConfigBase config) {
        copy(config);
    }

    /**
     * A null source is ignored and leaves every field as it was; otherwise all thirteen fields are
     * overwritten, with deviceId shared by reference as strings are immutable.
     */
    public void copy(SceneConfigBase config) {
        if (config == null) {
            return;
        }
        seqid = config.seqid;
        userId = config.userId;
        sceneId = config.sceneId;
        sceneSubId = config.sceneSubId;
        deviceId = config.deviceId;
        deviceType = config.deviceType;
        musicFlag = config.musicFlag;
        musicSeqid = config.musicSeqid;
        musicFrom = config.musicFrom;
        volume = config.volume;
        sleepAidingflag = config.sleepAidingflag;
        smartStopFlag = config.smartStopFlag;
        aidingTime = config.aidingTime;
    }

    public long getSeqid() {
        return seqid;
    }

    public void setSeqid(long seqid) {
        this.seqid = seqid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    /**
     * Setter for deviceId; Gson fills the field directly, so only code that builds configs itself
     * uses this, such as the default config in SceneUtils.
     */
    public void setDeivceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public int getMusicFlag() {
        return musicFlag;
    }

    public void setMusicFlag(int musicFlag) {
        this.musicFlag = musicFlag;
    }

    public long getMusicSeqid() {
        return musicSeqid;
    }

    public void setMusicSeqid(long musicSeqid) {
        this.musicSeqid = musicSeqid;
    }

    public int getMusicFrom() {
        return musicFrom;
    }

    public void setMusicFrom(int musicFrom) {
        this.musicFrom = musicFrom;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getSleepAidingflag() {
        return sleepAidingflag;
    }

    public void setSleepAidingflag(int sleepAidingflag) {
        this.sleepAidingflag = sleepAidingflag;
    }

    public int getSmartStopFlag() {
        return smartStopFlag;
    }

    public void setSmartStopFlag(int smartStopFlag) {
        this.smartStopFlag = smartStopFlag;
    }

    public int getAidingTime() {
        return aidingTime;
    }

    public void setAidingTime(int aidingTime) {
        this.aidingTime = aidingTime;
    }

    @Override
    public String toString() {
        // Leaves userId and sceneSubId out of the log line.
        return getClass().getSimpleName() + "{seqid=" + seqid + ",sceneId=" + sceneId + ",deviceId=" + deviceId + ",deviceType="
                + deviceType + ",musicFlag=" + musicFlag + ",musicSeqid=" + musicSeqid + ",musicFrom=" + musicFrom + ",volume="
                + volume + ",sleepAidingflag=" + sleepAidingflag + ",smartStopFlag=" + smartStopFlag + ",aidingTime=" + aidingTime + "}";
    }
}
