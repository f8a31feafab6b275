/*
 * Holds a Reston scene's schedule in the inherited AutoStartClock fields, together with scene,
 * user and device ids. The constructor applies the defaults through init(), and callers then
 * adjust values through the accessors.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.devicemanager.AutoStartClock;

/**
 * Reston 场景配置
 */

public class SceneConfigReston extends AutoStartClock {

	private int sceneId;
	private int sceneSubId;
	private long userId;

	private String deviceId;	// 设备ID
	private int deviceType;		// 设备类型

	public SceneConfigReston() {
		init();
	}

	@Override
	public void init() {
		sceneId = 100;
		setSceneSubId(0);
		sceneSubId = 0;
		startHour = 22;
		weekday = 127;
		flag = 0;
	}
	
	/**
	 * This and the weekday, start time and flag accessors below read and write fields inherited
	 * from AutoStartClock.
	 */
	public void setSeqid(long seqid) {
		this.seqid = seqid;
	}
	public long getSeqid() {
		return seqid;
	}
	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
	public int getSceneId() {
		return sceneId;
	}
	public void setSceneSubId(int sceneSubId) {
		this.sceneSubId = sceneSubId;
	}
	public int getSceneSubId() {
		return sceneSubId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getUserId() {
		return userId;
	}
	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}
	@Override
	public int getWeekday() {
		return weekday;
	}
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	public int getStartHour() {
		return startHour;
	}
	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}
	public int getStartMinute() {
		return startMinute;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getFlag() {
		return flag;
	}

	@Override
	public String toString() {
		return "flag:" + flag + ",shour:" + startHour + ",sminute:" + startMinute + ",repeat:" + getWeekday();
	}
}
