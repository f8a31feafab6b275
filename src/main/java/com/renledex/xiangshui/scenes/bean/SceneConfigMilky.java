/*
 * Holds a Milky scene's schedule in the inherited AutoStartClock fields, together with the scene,
 * user and device it belongs to. The constructor applies the defaults through init().
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.devicemanager.AutoStartClock;

/**
 * Milky 场景配置
 */

public class SceneConfigMilky extends AutoStartClock{

	private int sceneId=100;
	private int sceneSubId;
	private long userId;

	private String deviceId;	// 设备ID
	private int deviceType;		// 设备类型

	public SceneConfigMilky() {
		init();
	}

	/**
	 * Sets the defaults: scene 100, sub-scene 0, start hour 22, end hour 7, weekday 127, flag 1
	 * and device type 10. Minutes, device id and user are left unchanged.
	 */
	@Override
	public void init() {
		sceneId = 100;
		sceneSubId=0;
		startHour = 22;
		weekday = 127;
		flag = 1;
		endHour = 7;
		deviceType = 10;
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
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getUserId() {
		return userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public String toString() {
		return "flag:" + flag + ",shour:" + startHour + ",sminute:" + startMinute + ",ehour:" + endHour + ",eminute:" + endMinute;
	}
}
