/*
 * Models one scene as its ids plus a list of SceneDevice entries, each tagged with a role string,
 * and puts role-specific accessors on top of three private helpers. getDevice finds the first
 * entry with a role, setDevice updates that entry in place or appends a new one, and removeDevice
 * drops every entry with the role along with null entries. Reads for a missing role fall back to
 * defaults: the monitor reports the no-device type (20000) and an empty id, while the sleep-aid
 * and clock roles report the phone (-1) and the current user's id.
 */
package com.renledex.xiangshui.scenes.bean;

import android.text.TextUtils;

import com.renledex.xiangshui.utils.GlobalInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 场景基类：场景ID及场景中的设备（监测设备、助眠设备、闹钟设备各至多一个）。
 * 由 Gson 与服务器的场景信息互相转换（格式见 SceneUtils）。
 * 没有助眠/闹钟设备时视为手机（类型 -1），没有监测设备时视为"无设备"（类型 20000）。
 */
public class SceneBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 手机 */
    public static final short DEVICE_TYPE_PHONE = -1;
    /** 无设备 */
    public static final short DEVICE_TYPE_NULL = 20000;

    private long seqid;
    private int userId;
    private int sceneId;
    private int sceneSubId;
    /**
     * Starts empty; getDevices rebuilds it if it has been set to null, so the role helpers never
     * see a null list.
     */
    private List<SceneDevice> devices = new ArrayList<SceneDevice>();

    public SceneBase() {
    }

    public SceneBase(int sceneId) {
        this.sceneId = sceneId;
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

    public List<SceneDevice> getDevices() {
        if (devices == null) {
            devices = new ArrayList<SceneDevice>();
        }
        return devices;
    }

    /**
     * 场景中是否有该类型的设备（任意角色）
     */
    public boolean hasDevice(short type) {
        // Checks every role; null entries are skipped, so a list holding only nulls answers false.
        for (SceneDevice device : getDevices()) {
            if (device != null && device.getDeviceType() == type) {
                return true;
            }
        }
        return false;
    }

    // ----- 监测设备 -----

    public String getMonitorDeviceId() {
        SceneDevice device = getDevice(SceneDevice.ROLE_MONITOR);
        // Returns an empty string, never null, when there is no monitor entry or its id is null;
        // getSleepAidDeviceId falls back to the user id instead.
        return device == null || device.getDeviceId() == null ? "" : device.getDeviceId();
    }

    public short getMonitorDeviceType() {
        SceneDevice device = getDevice(SceneDevice.ROLE_MONITOR);
        return device == null ? DEVICE_TYPE_NULL : device.getDeviceType();
    }

    public void changeMonitorDevice(String deviceId, short deviceType) {
        setDevice(SceneDevice.ROLE_MONITOR, deviceId, deviceType);
    }

    public void removeMonitorDevice() {
        removeDevice(SceneDevice.ROLE_MONITOR);
    }

    // ----- 助眠设备 -----

    public String getSleepAidDeviceId() {
        SceneDevice device = getDevice(SceneDevice.ROLE_SLEEP_AID);
        // A missing entry or a null id yields phoneId(), e.g. "1234" for user 1234, which is the
        // same id SceneUtils.initPhoneDevice gives the phone.
        return device == null || device.getDeviceId() == null ? phoneId() : device.getDeviceId();
    }

    public short getSleepAidDeviceType() {
        SceneDevice device = getDevice(SceneDevice.ROLE_SLEEP_AID);
        return device == null ? DEVICE_TYPE_PHONE : device.getDeviceType();
    }

    public void changeSleepAidDevice(String deviceId, short deviceType) {
        setDevice(SceneDevice.ROLE_SLEEP_AID, deviceId, deviceType);
    }

    // ----- 闹钟设备 -----

    public String getClockDeviceId() {
        SceneDevice device = getDevice(SceneDevice.ROLE_CLOCK);
        return device == null || device.getDeviceId() == null ? phoneId() : device.getDeviceId();
    }

    public short getClockDeviceType() {
        SceneDevice device = getDevice(SceneDevice.ROLE_CLOCK);
        return device == null ? DEVICE_TYPE_PHONE : device.getDeviceType();
    }

    public void changeClockDevice(String deviceId, short deviceType) {
        setDevice(SceneDevice.ROLE_CLOCK, deviceId, deviceType);
    }

    public void removeAlarmDevice() {
        removeDevice(SceneDevice.ROLE_CLOCK);
    }

    // ----- 内部 -----

    private SceneDevice getDevice(String role) {
        // Returns the first match, so if the list holds two entries with the same role, every
        // getter and setter ignores the later one.
        for (SceneDevice device : getDevices()) {
            if (device != null && TextUtils.equals(role, device.getDeviceRole())) {
                return device;
            }
        }
        return null;
    }

    private void setDevice(String role, String deviceId, short deviceType) {
        SceneDevice device = getDevice(role);
        if (device == null) {
            device = new SceneDevice();
            device.setDeviceRole(role);
            getDevices().add(device);
        }
        // Each update copies the scene's current ids onto the entry, so the entry carries sceneId
        // and sceneSubId as they were when the device was set.
        device.setSceneId(sceneId);
        device.setSceneSubId(sceneSubId);
        device.setDeviceId(deviceId);
        device.setDeviceType(deviceType);
    }

    private void removeDevice(String role) {
        Iterator<SceneDevice> it = getDevices().iterator();
        while (it.hasNext()) {
            SceneDevice device = it.next();
            // Removes every entry with the role, duplicates included, plus any null entry it
            // meets; it goes through the iterator so the list is not changed under the loop.
            if (device == null || TextUtils.equals(role, device.getDeviceRole())) {
                it.remove();
            }
        }
    }

    private static String phoneId() {
        // Returns an empty string when GlobalInfo.user is null; otherwise the user id in decimal.
        return GlobalInfo.user == null ? "" : String.valueOf(GlobalInfo.user.getUserId());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sceneId=" + sceneId + ",sub=" + sceneSubId + ",devices=" + devices + "}";
    }
}
