package com.renledex.xiangshui.common.bean;

import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.bean.SceneConfigReston;
import com.renledex.xiangshui.scenes.bean.SceneDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An account: the logged-in user (GlobalInfo.user), a member, or a friend.
 * The profile fields are named after the server's keys, because friend lists are read and
 * cached with Gson. Devices and scene settings belong to the logged-in user only; they are
 * transient, so neither Gson nor a Bundle carries them.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Scenes of the logged-in account, as the scene info reply gives them. */
    public static ArrayList<SceneBase> scenes = new ArrayList<SceneBase>();
    /** Sleep-aid configurations of the scenes. */
    public static ArrayList<SceneConfigBase> sleepHelperConfigs = new ArrayList<SceneConfigBase>();
    /** Auto-start settings of the SleepDot and RestOn monitors; null until set. */
    public static SceneConfigMilky sceneConfigMilky;
    public static SceneConfigReston sceneConfigReston;
    /** Alarms of the scenes. */
    private static final ArrayList<SceneAlarmClock> sceneConfigAlarms = new ArrayList<SceneAlarmClock>();

    private int userId;
    public String password;
    public String email;
    public int emailStatus;
    public String nickname;
    public String remarkName;
    public int gender;
    public int height;
    public int weight;
    public int heightType;
    public int weightType;
    public String birthday;
    public String mobile;
    public int mobileStatus;
    public String avatar;
    /** 2 for a member of this account. */
    public int userGroup;
    public ArrayList<ThirdPlatform> platforms = new ArrayList<ThirdPlatform>();

    private transient ArrayList<Device> devices = new ArrayList<Device>();
    /** The phone itself as a device (type -1) and the "no device" placeholder. */
    public transient Device phoneDevice;
    public transient Device nullDevice;
    public transient SceneDevice phoneSleepHelpSceneDevice;
    public transient SceneDevice phoneAlarmSceneDevice;
    public transient SceneConfigMobile sceneConfigMobile;

    public User() {
    }

    /**
     * A bound third-party account (platform 100 is WeChat).
     */
    public static class ThirdPlatform implements Serializable {
        private static final long serialVersionUID = 1L;
        public String account;
        public String createTime;
        public String nickname;
        public String otherInfo;
        public int platform;
        public String uid;
        public int userId;

        public ThirdPlatform() {
        }

        @Override
        public String toString() {
            return "ThirdPlatform{platform=" + platform + ", uid=" + uid + ", nickname=" + nickname
                    + ", account=" + account + ", userId=" + userId + "}";
        }
    }

    public static ArrayList<SceneAlarmClock> getSceneConfigAlarmArrayList() {
        return sceneConfigAlarms;
    }

    /** The string resource naming a gender: 1 man, 2 woman, else not chosen. */
    public static int getSexResId(int gender) {
        if (gender == 1) {
            return R.string.userinfo_man;
        } else if (gender == 2) {
            return R.string.userinfo_female;
        }
        return R.string.userinfo_sex_empty;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeightType() {
        return heightType;
    }

    public void setHeightType(int heightType) {
        this.heightType = heightType;
    }

    public int getWeightType() {
        return weightType;
    }

    public void setWeightType(int weightType) {
        this.weightType = weightType;
    }

    /**
     * The remark name when one is set, else the nickname, else the account (e-mail or mobile).
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(remarkName)) {
            return remarkName;
        }
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        return mobile == null ? "" : mobile;
    }

    /** The default head picture for the gender: the men's one for 1, else the women's one. */
    public int getDefaultAvatarResId() {
        return gender == 1 ? R.drawable.me_pic_defaulthead_men : R.drawable.me_pic_defaulthead_women;
    }

    /**
     * The profile as the server's user object, so that JsonParser.parseUserInfo reads it back.
     */
    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("email", email == null ? "" : email);
            json.put("emailStatus", emailStatus);
            json.put("nickname", nickname == null ? "" : nickname);
            json.put("remarkName", remarkName == null ? "" : remarkName);
            json.put("gender", gender);
            json.put("height", height);
            json.put("weight", weight);
            json.put("birthday", birthday == null ? "" : birthday);
            json.put("mobile", mobile == null ? "" : mobile);
            json.put("mobileStatus", mobileStatus);
            json.put("avatar", avatar == null ? "" : avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Forgets the account on logout: the profile, the bound platforms, the devices and the
     * scene settings of the account.
     */
    public void clear() {
        userId = 0;
        password = null;
        email = null;
        emailStatus = 0;
        nickname = null;
        remarkName = null;
        gender = 0;
        height = 0;
        weight = 0;
        heightType = 0;
        weightType = 0;
        birthday = null;
        mobile = null;
        mobileStatus = 0;
        avatar = null;
        userGroup = 0;
        if (platforms == null) {
            platforms = new ArrayList<ThirdPlatform>();
        }
        platforms.clear();
        clearDevice();
        scenes.clear();
        sleepHelperConfigs.clear();
        sceneConfigAlarms.clear();
        sceneConfigMilky = null;
        sceneConfigReston = null;
    }

    // ----- devices -----

    private ArrayList<Device> deviceList() {
        if (devices == null) {
            devices = new ArrayList<Device>();
        }
        return devices;
    }

    public ArrayList<Device> getDevices() {
        return deviceList();
    }

    /** Replaces the device list with the given devices (a copy, so the source may change). */
    public void setDevices(List<Device> list) {
        ArrayList<Device> copy = list == null ? new ArrayList<Device>() : new ArrayList<Device>(list);
        deviceList().clear();
        deviceList().addAll(copy);
    }

    public int getDeviceCount() {
        return deviceList().size();
    }

    /** Adds a device; one already held with the same type and id is replaced. */
    public void addDevice(Device device) {
        if (device == null) {
            return;
        }
        ArrayList<Device> list = deviceList();
        for (int i = 0; i < list.size(); i++) {
            Device d = list.get(i);
            if (d.deviceType == device.deviceType && TextUtils.equals(d.deviceId, device.deviceId)) {
                list.set(i, device);
                return;
            }
        }
        list.add(device);
    }

    public void clearDevice() {
        deviceList().clear();
    }

    /** Removes the device with this type and id (or this very object). */
    public void deleteDevice(Device device) {
        if (device == null) {
            return;
        }
        Iterator<Device> it = deviceList().iterator();
        while (it.hasNext()) {
            Device d = it.next();
            if (d == device || (d.deviceType == device.deviceType && TextUtils.equals(d.deviceId, device.deviceId))) {
                it.remove();
            }
        }
    }

    /** Drops the scene alarms that ring on devices of this type. */
    public void deleteAlarm(short deviceType) {
        Iterator<SceneAlarmClock> it = sceneConfigAlarms.iterator();
        while (it.hasNext()) {
            SceneAlarmClock clock = it.next();
            if (clock != null && clock.deviceType == deviceType) {
                it.remove();
            }
        }
    }

    /**
     * The bound device of this type; the phone for -1, the "no device" placeholder for 20000,
     * null when none is bound.
     */
    public Device getDevice(short deviceType) {
        for (Device d : deviceList()) {
            if (d.deviceType == deviceType) {
                return d;
            }
        }
        if (deviceType == DeviceType.PHONE) {
            return phoneDevice;
        }
        if (nullDevice != null && nullDevice.deviceType == deviceType) {
            return nullDevice;
        }
        return null;
    }

    public boolean hasDevice(short deviceType) {
        for (Device d : deviceList()) {
            if (d.deviceType == deviceType) {
                return true;
            }
        }
        return false;
    }

    /** The Nox lamp (type 2). */
    public Nox getNox1() {
        Device d = getDevice((short) 2);
        return d instanceof Nox ? (Nox) d : null;
    }

    /** The Nox2 (type 11, Bluetooth). */
    public Device getNox2() {
        return getDevice((short) 11);
    }

    /** The Nox2 Wi-Fi (type 12). */
    public Nox getNox2W() {
        Device d = getDevice((short) 12);
        return d instanceof Nox ? (Nox) d : null;
    }

    /** The first bound Bluetooth monitor (RestOn, SleepDot, pillow), or null. */
    public BleDevice getBleDevice() {
        for (Device d : deviceList()) {
            if (d.isMonitor && d instanceof BleDevice) {
                return (BleDevice) d;
            }
        }
        return null;
    }

    public boolean hasNox() {
        return hasNox1() || hasNox2() || hasNox2W();
    }

    public boolean hasNox1() {
        return hasDevice((short) 2);
    }

    public boolean hasNox2() {
        return hasDevice((short) 11);
    }

    public boolean hasNox2W() {
        return hasDevice((short) 12);
    }

    public boolean hasSleepDot() {
        return hasDevice((short) 10) || hasDevice((short) 16);
    }

    /** Whether a sleep-aid device (a Nox of any kind) is bound. */
    public boolean hasSleepHelperDevice() {
        for (Device d : deviceList()) {
            if (d.isHelper) {
                return true;
            }
        }
        return false;
    }

    /** Whether a Bluetooth monitoring device is bound. */
    public boolean hasBleMonitorDevice() {
        for (Device d : deviceList()) {
            if (d.isMonitor && d instanceof BleDevice) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "User{userId=" + userId + ", email=" + email + ", mobile=" + mobile + ", nickname=" + nickname
                + ", remarkName=" + remarkName + ", gender=" + gender + ", height=" + height + ", weight=" + weight
                + ", birthday=" + birthday + ", avatar=" + avatar + ", devices=" + getDeviceCount() + "}";
    }
}
