/*
 * Keeps the user's scenes, sleep-aid configs and scene alarms in static lists on User and
 * GlobalInfo, and derives from them what the devices and screens use. Server replies come in
 * through parseSceneInfos, parseCompositeInfo and getClockInfos, which replace those lists and
 * cache the scene reply; getScene and getSceneSleepHelperConfig then read the lists, creating
 * phone-based defaults for anything missing. getSleepSceneConfig and getCenteralManager turn a
 * scene into device-level objects, resolving ids through findDevice and the lazily created phone
 * (-1) and no-device (20000) placeholders. Most list access runs under the class lock, and many
 * methods need GlobalInfo.user to be set.
 */
package com.renledex.xiangshui.scenes.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.AllSceneMusicData;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.server.DayServer;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneCommon;
import com.renledex.xiangshui.scenes.bean.SceneConfigBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.scenes.bean.SceneConfigReston;
import com.renledex.xiangshui.scenes.bean.SceneDevice;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景工具类：场景（监测/助眠/闹钟设备）、助眠配置、场景闹钟的本地登记，
 * 以及服务器场景信息和综合信息的解析。
 *
 * 服务器格式（/work/notes/scene-format.md）：
 * <pre>
 * 场景信息 /pro/scene/info、/pro/scene/update 的 data：
 *   {"scenes":[SceneBase], "sleepHelperConfigs":[SceneConfigMobile|SceneConfigNox], "milky":{..}, "reston":{..}}
 * 闹钟 /pro/scene/clock/get 的 data：[SceneAlarmClock]
 * 综合信息 /pro/other/multi 的 data：{"scene":{场景信息的data}, "clocks":[SceneAlarmClock]}
 * </pre>
 */
public final class SceneUtils {

    private static final String TAG = SceneUtils.class.getSimpleName();

    // 首次进入的引导提示
    public static final String KEY_SP_IS_FIRST_IN_SCENE_TOUCH = "key_sp_is_first_in_scene_touch";
    public static final String KEY_SP_IS_FIRST_IN_SCENE = "key_sp_is_first_in_scene";
    public static final String KEY_SP_IS_FIRSR_IN_RESTON_WAVE = "key_sp_is_first_in_reston_wave";
    public static final String KEY_SP_IS_FIRST_IN_START_SLEEP = "key_sp_is_first_in_start_sleep";
    public static final String KEY_SP_IS_FIRST_IN_SCORE_SLEEP_FEELING = "key_sp_is_first_in_score_sleep_feeling";
    public static final String KEY_SP_IS_FIRST_IN_SUBTRACT_SCORE = "key_sp_is_first_in_subtract_score";
    public static final String KEY_SP_IS_FIRST_IN_DAY_REPORT = "key_sp_is_first_in_day_report";
    public static final String KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT = "key_sp_is_first_in_day_more_report";
    public static final String KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE = "key_sp_is_first_in_day_report_title";
    public static final String KEY_SP_IS_FIRST_IN_DAY_REPORT_WAVE = "key_sp_is_first_in_day_report_wave";
    public static final String KEY_SP_IS_FIRST_IN_WEEK_REPORT = "key_sp_is_first_in_week_report";
    public static final String KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE = "key_sp_is_first_click_sleep_scene";
    public static final String KEY_SP_ADD_NEW_DEVICE = "key_sp_add_new_device";
    // Nox2 闹钟更新时间，后接闹钟 seqid
    public static final String KEY_SP_NOX2_ALARM_TIME = "key_sp_nox2_alarm_time_";

    /** 睡眠场景 */
    public static final int SCENE_ID_SLEEP = 100;

    /**
     * Same values as SceneBase.DEVICE_TYPE_PHONE and DEVICE_TYPE_NULL; the type checks in this
     * class compare against these copies.
     */
    private static final short TYPE_PHONE = -1;
    private static final short TYPE_NULL = 20000;

    /** 场景信息在 SharedPreferences 中的缓存键（后接用户ID） */
    private static final String KEY_SCENE_CACHE = "scene_";

    /**
     * Date pattern given to the Gson instances that read scene, config and clock objects.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private SceneUtils() {
    }

    // =====================================================================================
    // 场景
    // =====================================================================================

    /**
     * 场景；睡眠场景不存在时建立一个默认场景（三个角色都是手机）。
     */
    public static synchronized SceneBase getScene(int sceneId) {
        // The first scene with the id wins; null entries are skipped.
        for (SceneBase scene : User.scenes) {
            if (scene != null && scene.getSceneId() == sceneId) {
                return scene;
            }
        }
        // With no such scene, a default is built whose sleep-aid and clock roles are the phone.
        // Only the sleep scene (100) also gets the phone as monitor, so other scenes report the
        // no-device monitor type.
        SceneBase scene = sceneId == SCENE_ID_SLEEP ? new SceneSleep() : new SceneCommon();
        scene.setSceneId(sceneId);
        scene.setUserId(GlobalInfo.user.getUserId());
        String phoneId = String.valueOf(GlobalInfo.user.getUserId());
        if (sceneId == SCENE_ID_SLEEP) {
            scene.changeMonitorDevice(phoneId, TYPE_PHONE);
        }
        scene.changeSleepAidDevice(phoneId, TYPE_PHONE);
        scene.changeClockDevice(phoneId, TYPE_PHONE);
        // Stored before returning, so later calls, getSceneSleepHelperConfig among them, see the
        // same object and its edits.
        User.scenes.add(scene);
        return scene;
    }

    /**
     * 重新解析场景信息之前清空本地场景
     */
    public static synchronized void sceneInitLocal(List<SceneBase> scenes) {
        // Empties the given list in place, so any holder of that list sees it empty; null is
        // ignored.
        if (scenes != null) {
            scenes.clear();
        }
    }

    /**
     * 场景转成提交给服务器的 JSON（/pro/scene/update 的 scene 参数）
     */
    public static String toJson(SceneBase scene) {
        // Gson writes the fields of the runtime class, so a scene's devices list goes out with
        // each entry's role, ids and type.
        return new Gson().toJson(scene);
    }

    /**
     * 解析场景信息应答（/pro/scene/info、/pro/scene/update 或本地缓存），成功时缓存为 scene_用户ID
     */
    public static boolean parseSceneInfos(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing status counts as -1, so such a reply is refused like any non-zero status.
            if (obj.optInt("status", -1) != 0) {
                return false;
            }
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                return false;
            }
            // The cache is written only after parsing succeeds, so a reply that throws never
            // replaces the cached copy. The raw reply is cached as it is, so this method can parse
            // it again later.
            parseSceneData(data);
            saveSceneCache(json);
            return true;
        } catch (Exception e) {
            LogUtil.log(TAG + " parseSceneInfos fail:" + e);
        }
        return false;
    }

    /**
     * 解析综合信息应答（/pro/other/multi）：场景信息及场景闹钟
     */
    public static boolean parseCompositeInfo(String json) {
        // Logs the whole reply, scenes and clocks included.
        LogUtil.log(TAG + " parseCompositeInfo:" + json);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.optInt("status", -1) != 0) {
                return false;
            }
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                return false;
            }
            JSONObject scene = data.optJSONObject("scene");
            // A reply without a scene object is parsed as an empty one; this leaves User.scenes
            // and User.sleepHelperConfigs empty, while sceneConfigMilky and sceneConfigReston keep
            // their values.
            if (scene == null) {
                scene = new JSONObject();
            }
            parseSceneData(scene);
            // Rebuilds the same envelope shape as a scene info reply, so parseSceneInfos can read
            // the cached text.
            JSONObject cache = new JSONObject();
            cache.put("status", 0);
            cache.put("msg", "");
            cache.put("data", scene);
            saveSceneCache(cache.toString());

            // Clocks are read last; if they throw, the method returns false although scenes,
            // configs and the cache are already updated. A missing clocks array empties the alarm
            // list.
            parseClocks(data.optJSONArray("clocks"));
            return true;
        } catch (Exception e) {
            LogUtil.log(TAG + " parseCompositeInfo fail:" + e);
        }
        return false;
    }

    /**
     * 从服务器获取场景闹钟（/pro/scene/clock/get）
     */
    public static boolean getClockInfos() {
        try {
            // Posts with no parameters and uses the returned reply text.
            String res = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_GET, null);
            LogUtil.log(TAG + " getClockInfos res:" + res);
            if (TextUtils.isEmpty(res)) {
                return false;
            }
            JSONObject obj = new JSONObject(res);
            if (obj.optInt("status", -1) != 0) {
                return false;
            }
            // The data field is itself the clock array; if it is missing or not an array,
            // parseClocks gets null and the alarm list is emptied.
            parseClocks(obj.optJSONArray("data"));
            return true;
        } catch (Exception e) {
            LogUtil.log(TAG + " getClockInfos fail:" + e);
        }
        return false;
    }

    private static synchronized void parseSceneData(JSONObject data) throws Exception {
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

        ArrayList<SceneBase> scenes = new ArrayList<SceneBase>();
        JSONArray jScenes = data.optJSONArray("scenes");
        // A missing array counts as zero scenes, so User.scenes ends up empty.
        int count = jScenes == null ? 0 : jScenes.length();
        for (int i = 0; i < count; i++) {
            JSONObject jScene = jScenes.optJSONObject(i);
            if (jScene == null) {
                continue;
            }
            int sceneId = jScene.optInt("sceneId");
            // Scene 100 becomes a SceneSleep; every other id becomes a SceneCommon, including a
            // missing id, which reads as 0.
            Class<? extends SceneBase> cls = sceneId == SCENE_ID_SLEEP ? SceneSleep.class : SceneCommon.class;
            scenes.add(gson.fromJson(jScene.toString(), cls));
        }
        // The list object is kept and refilled, not replaced, so references to User.scenes held
        // elsewhere see the new scenes.
        User.scenes.clear();
        User.scenes.addAll(scenes);

        ArrayList<SceneConfigBase> configs = new ArrayList<SceneConfigBase>();
        JSONArray jConfigs = data.optJSONArray("sleepHelperConfigs");
        count = jConfigs == null ? 0 : jConfigs.length();
        for (int i = 0; i < count; i++) {
            JSONObject jConfig = jConfigs.optJSONObject(i);
            if (jConfig == null) {
                continue;
            }
            // Type -1 gives a SceneConfigMobile, and the isNoxType types 2, 11 and 12 give a
            // SceneConfigNox; any other type is dropped, including a missing one, which reads as
            // 0.
            short deviceType = (short) jConfig.optInt("deviceType");
            if (deviceType == TYPE_PHONE) {
                SceneConfigMobile mobile = gson.fromJson(jConfig.toString(), SceneConfigMobile.class);
                configs.add(mobile);
                // The phone config is also set on the user. With several phone entries the last
                // one wins there, while all of them go into the list; if none arrives, the user's
                // previous phone config stays.
                GlobalInfo.user.sceneConfigMobile = mobile;
            } else if (isNoxType(deviceType)) {
                configs.add(gson.fromJson(jConfig.toString(), SceneConfigNox.class));
            }
        }
        User.sleepHelperConfigs.clear();
        User.sleepHelperConfigs.addAll(configs);

        // sceneConfigMilky and sceneConfigReston are replaced only when the reply has milky or
        // reston; an absent key keeps the old value and does not clear it.
        JSONObject jMilky = data.optJSONObject("milky");
        if (jMilky != null) {
            User.sceneConfigMilky = gson.fromJson(jMilky.toString(), SceneConfigMilky.class);
        }
        JSONObject jReston = data.optJSONObject("reston");
        if (jReston != null) {
            User.sceneConfigReston = gson.fromJson(jReston.toString(), SceneConfigReston.class);
        }
        LogUtil.log(TAG + " parseSceneData scenes:" + User.scenes + ",configs:" + User.sleepHelperConfigs);
    }

    private static void parseClocks(JSONArray jClocks) throws Exception {
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        ArrayList<SceneAlarmClock> clocks = new ArrayList<SceneAlarmClock>();
        int count = jClocks == null ? 0 : jClocks.length();
        for (int i = 0; i < count; i++) {
            JSONObject jClock = jClocks.optJSONObject(i);
            if (jClock == null) {
                continue;
            }
            // musicFromConfig 不由服务器下发；musicFrom 可为枚举名或数值
            jClock.remove("musicFromConfig");
            Object from = jClock.opt("musicFrom");
            Music.MusicFrom musicFrom = null;
            if (from instanceof Number) {
                // Numeric source codes are narrowed to a byte before lookup, e.g. 300 becomes 44.
                musicFrom = Music.MusicFrom.value2From(((Number) from).byteValue());
                // The raw value is removed so Gson does not read it into the clock; the value
                // resolved here is set after parsing.
                jClock.remove("musicFrom");
            } else if (from instanceof String) {
                try {
                    musicFrom = Music.MusicFrom.valueOf((String) from);
                } catch (IllegalArgumentException e) {
                    // An unknown name is treated like a missing one and ends up as LOCAL below.
                    musicFrom = null;
                }
                jClock.remove("musicFrom");
            }
            SceneAlarmClock clock = gson.fromJson(jClock.toString(), SceneAlarmClock.class);
            if (musicFrom == null) {
                // A missing, unknown or unresolved source falls back to LOCAL.
                musicFrom = Music.MusicFrom.LOCAL;
            }
            clock.musicFrom = musicFrom;
            // the ringtone kept as musicSeqid, in the form the alarm screens and devices read
            Music ringtone = new Music();
            ringtone.musicFrom = musicFrom;
            clock.musicFromConfig = ringtone.getMusicFromConfig(clock.getMusicSeqid());
            clocks.add(clock);
        }
        // Clocks are collected first and swapped in under the class lock, so an exception on any
        // clock leaves the old alarm list whole.
        synchronized (SceneUtils.class) {
            ArrayList<SceneAlarmClock> alarms = User.getSceneConfigAlarmArrayList();
            alarms.clear();
            alarms.addAll(clocks);
        }
    }

    private static void saveSceneCache(String json) {
        SleepaceApplication app = SleepaceApplication.getInstance();
        // Skipped quietly when the application or its preferences are not available; for user 1234
        // the key is scene_1234.
        if (app != null && app.mSp != null) {
            app.mSp.edit().putString(KEY_SCENE_CACHE + GlobalInfo.user.getUserId(), json).commit();
        }
    }

    /**
     * 场景的助眠设备配置；Nox 没有配置时建立一个默认配置，手机没有配置时用用户的手机配置
     */
    public static synchronized SceneConfigBase getSceneSleepHelperConfig(int sceneId) {
        // Goes through getScene, so asking for a scene that does not exist creates its default
        // first.
        SceneBase scene = getScene(sceneId);
        short type = scene.getSleepAidDeviceType();
        String deviceId = scene.getSleepAidDeviceId();
        // Phone configs match by type alone and others by type and device id, so two devices of
        // one type keep separate configs.
        for (SceneConfigBase config : User.sleepHelperConfigs) {
            if (config != null && config.getDeviceType() == type
                    && (type == TYPE_PHONE || TextUtils.equals(deviceId, config.getDeviceId()))) {
                return config;
            }
        }
        if (type == TYPE_PHONE) {
            // With no phone config in the list, this falls back to the one parseSceneData or
            // configMobile stored on the user.
            return GlobalInfo.user.sceneConfigMobile;
        }
        if (isNoxType(type)) {
            // With no config for an isNoxType device, a default is built: music, sleep aid and
            // smart stop on, SceneAlarmClock.DEFAULT_VOLUME and 45 minutes. It is kept in the list
            // so later calls return the same object, and nothing here sends it to the server.
            SceneConfigNox config = new SceneConfigNox();
            config.setSceneId(sceneId);
            config.setUserId(GlobalInfo.user.getUserId());
            config.setDeivceId(deviceId);
            config.setDeviceType(type);
            config.setMusicFlag(1);
            config.setVolume(SceneAlarmClock.DEFAULT_VOLUME);
            config.setSleepAidingflag(1);
            config.setSmartStopFlag(1);
            config.setAidingTime(45);
            User.sleepHelperConfigs.add(config);
            return config;
        }
        // Any other type, such as the no-device type 20000, has no config.
        return null;
    }

    /**
     * 保存 Nox 助眠配置到服务器（/pro/scene/config/nox），成功后替换本地配置
     */
    public static boolean configNox(SceneConfigNox config) {
        if (config == null) {
            return false;
        }
        HashMap<String, Object> args = configArgs(config);
        args.put("lightFlag", config.getLightFlag());
        args.put("lightIntensity", config.getLightIntensity());
        // A null colour is sent as an empty string.
        args.put("lightRGB", config.getLightRGB() == null ? "" : config.getLightRGB());
        args.put("lightW", config.getLightW());
        return saveSleepHelperConfig(WebUrlConfig.URL_SCENE_CONFIG_NOX, args, config);
    }

    /**
     * 保存手机助眠配置到服务器（/pro/scene/config/mobile），成功后替换本地配置
     */
    public static boolean configMobile(SceneConfigMobile config) {
        // Saves first, and only on success replaces the user's phone config; a null config sends
        // nothing.
        if (config == null || !saveSleepHelperConfig(WebUrlConfig.URL_SCENE_CONFIG_PHONE, configArgs(config), config)) {
            return false;
        }
        GlobalInfo.user.sceneConfigMobile = config;
        return true;
    }

    /**
     * Twelve base keys shared by both save calls, with userId not among them; configNox adds the
     * four light keys on top. deviceId may go in as null.
     */
    private static HashMap<String, Object> configArgs(SceneConfigBase config) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("seqid", config.getSeqid());
        args.put("sceneId", config.getSceneId());
        args.put("sceneSubId", config.getSceneSubId());
        args.put("deviceId", config.getDeviceId());
        args.put("deviceType", config.getDeviceType());
        args.put("musicFlag", config.getMusicFlag());
        args.put("musicSeqid", config.getMusicSeqid());
        args.put("musicFrom", config.getMusicFrom());
        args.put("volume", config.getVolume());
        args.put("sleepAidingflag", config.getSleepAidingflag());
        args.put("smartStopFlag", config.getSmartStopFlag());
        args.put("aidingTime", config.getAidingTime());
        return args;
    }

    private static boolean saveSleepHelperConfig(String url, HashMap<String, Object> args, SceneConfigBase config) {
        try {
            String res = NetUtils.post(url, args);
            LogUtil.log(TAG + " saveSleepHelperConfig " + url + " res:" + res);
            if (TextUtils.isEmpty(res)) {
                return false;
            }
            JSONObject obj = new JSONObject(res);
            // Only a status of 0 counts as saved; on any other reply the local list is left alone.
            if (obj.optInt("status", -1) != 0) {
                return false;
            }
            synchronized (SceneUtils.class) {
                boolean replaced = false;
                for (int i = 0; i < User.sleepHelperConfigs.size(); i++) {
                    SceneConfigBase old = User.sleepHelperConfigs.get(i);
                    // Entries are matched by type and device id for every type, the phone
                    // included; with no match the config is appended.
                    if (old != null && old.getDeviceType() == config.getDeviceType()
                            && TextUtils.equals(old.getDeviceId(), config.getDeviceId())) {
                        // The caller's object itself goes into the list, so later changes the
                        // caller makes to it show up locally.
                        User.sleepHelperConfigs.set(i, config);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    User.sleepHelperConfigs.add(config);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.log(TAG + " saveSleepHelperConfig fail:" + e);
        }
        return false;
    }

    /**
     * 由睡眠场景及其助眠配置生成下发给设备的睡眠场景配置
     */
    public static SleepSceneConfig getSleepSceneConfig() {
        SceneBase scene = getScene(SCENE_ID_SLEEP);
        // May create the sleep scene and a default config as side effects.
        SceneConfigBase sceneConfigBase = getSceneSleepHelperConfig(SCENE_ID_SLEEP);
        Device monitorDevice = findDevice(scene.getMonitorDeviceId(), scene.getMonitorDeviceType());

        SleepSceneConfig config = new SleepSceneConfig();
        // Both the seq id and the scene id are set to 100, and the scene is always sent enabled.
        config.seqId = SCENE_ID_SLEEP;
        config.sceneId = SCENE_ID_SLEEP;
        config.sceneType = 0;
        config.enable = 1;

        int alarmDeviceType = scene.getClockDeviceType();
        int monitorDeviceType = scene.getMonitorDeviceType();
        int sleepHelperDeviceType = scene.getSleepAidDeviceType();

        if (sceneConfigBase != null) {
            Music music = new Music();
            music.musicType = Music.MusicType.SLEEP_HELPER;
            // The volume and music flag are cast to byte with no range check.
            music.voloume = (byte) sceneConfigBase.getVolume();
            music.musicOpenFlag = (byte) sceneConfigBase.getMusicFlag();
            Music.MusicFrom from = Music.MusicFrom.value2From((byte) sceneConfigBase.getMusicFrom());
            // A source code that value2From does not resolve is sent as LOCAL.
            music.musicFrom = from == null ? Music.MusicFrom.LOCAL : from;
            // The long music seqid is narrowed to int before the config is built; ids above
            // 2147483647 wrap.
            music.musicFromConfig = music.getMusicFromConfig((int) sceneConfigBase.getMusicSeqid());
            config.music = music;

            config.sleepAidFlag = (byte) sceneConfigBase.getSleepAidingflag();
            // Both flags take the same sleep-aid switch value.
            config.sleepAidOpenFlag = (byte) sceneConfigBase.getSleepAidingflag();
            config.sleepAidSmartFlag = (byte) sceneConfigBase.getSmartStopFlag();
            // Minutes are cast to a byte: 45 stays 45, while 200 would be sent as -56.
            config.sleepAidCountTime = (byte) sceneConfigBase.getAidingTime();

            if (sceneConfigBase instanceof SceneConfigNox) {
                // A light is added only for a SceneConfigNox; the phone config sends none.
                config.light = ((SceneConfigNox) sceneConfigBase).getNoxLight();
            }
        }

        // A monitor name is filled in only when the sleep aid or clock is of type DeviceType.NOX;
        // without a named monitor device the fixed all-zero name is used.
        if (sleepHelperDeviceType == DeviceType.NOX || alarmDeviceType == DeviceType.NOX) {
            if (monitorDevice != null && monitorDevice.deviceName != null) {
                config.monitorDeviceName = monitorDevice.deviceName;
            } else {
                config.monitorDeviceName = "0000000000000";
            }
        }
        // Overrides the switch taken from the config: with no sleep-aid device, sleep aid is never
        // sent on.
        if (sleepHelperDeviceType == TYPE_NULL) {
            config.sleepAidFlag = 0;
        }
        // Any monitor but the no-device type counts as present, the phone (-1) included.
        config.monitorFlag = (byte) (monitorDeviceType != TYPE_NULL ? 1 : 0);
        config.monitorDeviceType = (short) monitorDeviceType;
        if (monitorDevice != null) {
            config.monitorDeviceId = monitorDevice.deviceId;
        }
        // For a phone monitor, the fixed all-zero id replaces the resolved device's id.
        if (monitorDeviceType == TYPE_PHONE) {
            config.monitorDeviceId = "0000000000000";
        }
        // Smart alarm is turned on only for clocks of type DeviceType.NOX2 or DeviceType.NOX;
        // otherwise it keeps the SleepSceneConfig default.
        if (alarmDeviceType == DeviceType.NOX2 || alarmDeviceType == DeviceType.NOX) {
            config.smartAlarmFlag = 1;
        }
        return config;
    }

    /**
     * 场景的中心管理器（管理助眠、监测、闹钟三个设备）
     */
    public static CentralManager getCenteralManager(Context context, int sceneId) {
        // Each role is resolved through findDevice, so an unknown id falls back to the phone
        // placeholder, the no-device placeholder or a bound device of the same type.
        SceneBase scene = getScene(sceneId);
        Device sleepAid = findDevice(scene.getSleepAidDeviceId(), scene.getSleepAidDeviceType());
        Device monitor = findDevice(scene.getMonitorDeviceId(), scene.getMonitorDeviceType());
        Device alarm = findDevice(scene.getClockDeviceId(), scene.getClockDeviceType());
        return DeviceManager.getCentralManager(context, sleepAid, monitor, alarm);
    }

    /**
     * 按ID找设备，找不到时按类型找（手机、无设备）
     */
    private static Device findDevice(String deviceId, short deviceType) {
        // An id match counts only when the stored type agrees; otherwise the lookup falls back to
        // the type.
        Device device = getDevice(deviceId);
        if (device != null && device.deviceType == deviceType) {
            return device;
        }
        if (deviceType == TYPE_PHONE) {
            // Placeholders are created on first need and then reused from GlobalInfo.user.
            if (GlobalInfo.user.phoneDevice == null) {
                initPhoneDevice();
            }
            return GlobalInfo.user.phoneDevice;
        }
        if (deviceType == TYPE_NULL) {
            if (GlobalInfo.user.nullDevice == null) {
                initNullDevice();
            }
            return GlobalInfo.user.nullDevice;
        }
        // For any other type, the result is whatever GlobalInfo.user.getDevice returns for that
        // type.
        device = GlobalInfo.user.getDevice(deviceType);
        return device;
    }

    // =====================================================================================
    // 场景中的设备
    // =====================================================================================

    public static short getSleepHelpDeviceType(int sceneId) {
        // These shortcuts all call getScene, so each may create the scene's default on first use.
        return getScene(sceneId).getSleepAidDeviceType();
    }

    public static String getSleepHelpDeviceId(int sceneId) {
        return getScene(sceneId).getSleepAidDeviceId();
    }

    public static short getMonitorDeviceType(int sceneId) {
        return getScene(sceneId).getMonitorDeviceType();
    }

    public static String getMonitorDeviceId(int sceneId) {
        return getScene(sceneId).getMonitorDeviceId();
    }

    public static int getAlarmDeviceType(int sceneId) {
        return getScene(sceneId).getClockDeviceType();
    }

    public static boolean hasDevice(int sceneId, short deviceType) {
        return getScene(sceneId).hasDevice(deviceType);
    }

    private static short sleepAidType() {
        return getSleepHelpDeviceType(SCENE_ID_SLEEP);
    }

    private static short monitorType() {
        return getMonitorDeviceType(SCENE_ID_SLEEP);
    }

    private static boolean isNoxType(short type) {
        // Types 2, 11 and 12 are the ones handled as configurable sleep-aid devices;
        // parseSceneData, getSceneSleepHelperConfig and the device lists all use this check.
        return type == 2 || type == 11 || type == 12;
    }

    /** 睡眠场景的助眠设备是 Nox 系列 */
    public static boolean hasNox() {
        return isNoxType(sleepAidType());
    }

    /** 助眠设备是 Nox（Wi-Fi，类型2） */
    public static boolean hasNox1() {
        return sleepAidType() == 2;
    }

    /** 助眠设备是 Nox2（蓝牙，类型11） */
    public static boolean hasNox2() {
        return sleepAidType() == 11;
    }

    /** 助眠设备是 Nox2W（类型12） */
    public static boolean hasNox2W() {
        return sleepAidType() == 12;
    }

    /** 监测设备是 SleepDot */
    public static boolean hasSleepDot() {
        short type = monitorType();
        return type == 10 || type == 16;
    }

    /** 监测设备是 RestOn */
    public static boolean hasRestOn() {
        short type = monitorType();
        return type == 1 || type == 9 || type == 22;
    }

    /** 监测设备是 RestOn Z400T */
    public static boolean hasZ400T() {
        return monitorType() == 22;
    }

    /** 监测设备是枕头 */
    public static boolean hasPillow() {
        return monitorType() == 3;
    }

    /** 监测设备能测心率呼吸（RestOn、枕头） */
    public static boolean hasHeartBreathDevice() {
        short type = monitorType();
        return type == 1 || type == 9 || type == 22 || type == 3;
    }

    /**
     * True when the sleep scene's monitor is the no-device type, which is also what a missing
     * monitor entry reports.
     */
    public static boolean isMonitorDeviceNull() {
        return monitorType() == TYPE_NULL;
    }

    public static boolean isMonitorDevicePhone() {
        return monitorType() == TYPE_PHONE;
    }

    public static boolean isSleepHelperDevice(short deviceType) {
        return isNoxType(deviceType);
    }

    // =====================================================================================
    // 设备列表
    // =====================================================================================

    /**
     * 按ID找设备：已绑定设备、手机、无设备
     */
    public static Device getDevice(String deviceId) {
        // A null id never matches. Bound devices are searched first, then the phone and no-device
        // placeholders, so a bound device sharing the phone's id wins.
        if (deviceId == null) {
            return null;
        }
        for (Device device : GlobalInfo.user.getDevices()) {
            if (device != null && deviceId.equals(device.deviceId)) {
                return device;
            }
        }
        Device phone = GlobalInfo.user.phoneDevice;
        if (phone != null && deviceId.equals(phone.deviceId)) {
            return phone;
        }
        Device nullDevice = GlobalInfo.user.nullDevice;
        if (nullDevice != null && deviceId.equals(nullDevice.deviceId)) {
            return nullDevice;
        }
        return null;
    }

    /**
     * 按类型找设备（-1 手机，20000 无设备）
     */
    public static Device getDevice(short deviceType) {
        // The placeholder is created first, so it exists when GlobalInfo.user.getDevice looks the
        // type up.
        if (deviceType == TYPE_PHONE && GlobalInfo.user.phoneDevice == null) {
            initPhoneDevice();
        }
        if (deviceType == TYPE_NULL && GlobalInfo.user.nullDevice == null) {
            initNullDevice();
        }
        return GlobalInfo.user.getDevice(deviceType);
    }

    public static Device getDevice(int deviceType) {
        // Narrows the int to short before the lookup.
        return getDevice((short) deviceType);
    }

    /**
     * 可作助眠的设备：手机、无设备及已绑定的 Nox 系列
     */
    public static ArrayList<Device> getAllSleepHelperDevices() {
        ArrayList<Device> list = new ArrayList<Device>();
        // The list starts with the phone and then the no-device placeholder, followed by bound
        // devices in the user's order.
        addPhoneAndNull(list);
        for (Device device : GlobalInfo.user.getDevices()) {
            if (device != null && isNoxType(device.deviceType)) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * 可作监测的设备：手机、无设备及已绑定的监测设备
     */
    public static ArrayList<Device> getAllMonitorDevices() {
        ArrayList<Device> list = new ArrayList<Device>();
        addPhoneAndNull(list);
        for (Device device : GlobalInfo.user.getDevices()) {
            // Bound devices marked isMonitor; the phone placeholder is marked so too, but it comes
            // in through addPhoneAndNull.
            if (device != null && device.isMonitor) {
                list.add(device);
            }
        }
        return list;
    }

    private static void addPhoneAndNull(List<Device> list) {
        if (GlobalInfo.user.phoneDevice == null) {
            initPhoneDevice();
        }
        if (GlobalInfo.user.nullDevice == null) {
            initNullDevice();
        }
        list.add(GlobalInfo.user.phoneDevice);
        list.add(GlobalInfo.user.nullDevice);
    }

    /**
     * 已绑定的助眠设备类型（不含手机）
     */
    public static List<Short> getAllSleepHelperDeviceType() {
        List<Short> types = new ArrayList<Short>();
        for (Device device : GlobalInfo.user.getDevices()) {
            // Distinct types in first-seen order; the phone and no-device types never pass
            // isNoxType.
            if (device != null && isNoxType(device.deviceType) && !types.contains(device.deviceType)) {
                types.add(device.deviceType);
            }
        }
        return types;
    }

    private static final Comparator<Device> ORDER_COMPARATOR = new Comparator<Device>() {
        @Override
        public int compare(Device d1, Device d2) {
            // Ascending by order: the phone (1) comes before bound devices with a higher order,
            // and the no-device placeholder (100) after those below 100.
            return d1.order - d2.order;
        }
    };

    /**
     * 设备按显示顺序排列（就地排序并返回同一列表：设备列表按行号取 user.getDevices() 的元素）
     */
    public static ArrayList<Device> sort(List<Device> devices) {
        // An ArrayList argument is sorted in place and loses its null entries, so the caller's
        // list changes; any other list is copied first, and null gives an empty list.
        ArrayList<Device> list = devices instanceof ArrayList ? (ArrayList<Device>) devices : new ArrayList<Device>();
        if (devices != null && list != devices) {
            list.addAll(devices);
        }
        list.removeAll(Collections.singleton((Device) null));
        Collections.sort(list, ORDER_COMPARATOR);
        return list;
    }

    /**
     * 设备按显示顺序排列，手机和无设备排在最后（返回新列表）
     */
    public static ArrayList<Device> sort2(ArrayList<Device> devices) {
        // Copies first, so the caller's list keeps its order and its nulls.
        ArrayList<Device> list = sort(devices == null ? null : new ArrayList<Device>(devices));
        ArrayList<Device> tail = new ArrayList<Device>();
        // Walking backwards and inserting at the front keeps the placeholders' relative order:
        // [phone(1), A(2), none(100)] becomes [A, phone, none].
        for (int i = list.size() - 1; i >= 0; i--) {
            Device device = list.get(i);
            if (device.deviceType == TYPE_PHONE || device.deviceType == TYPE_NULL) {
                tail.add(0, list.remove(i));
            }
        }
        list.addAll(tail);
        return list;
    }

    // =====================================================================================
    // 手机、无设备、监测设备的自启动配置
    // =====================================================================================

    /**
     * 手机作为设备（类型 -1，ID 为用户ID）
     */
    public static void initPhoneDevice() {
        Device phone = new Device();
        phone.deviceType = TYPE_PHONE;
        // The id is the user id in decimal, the same value getScene and SceneBase use for the
        // phone, so getDevice(String) finds it from scene entries.
        phone.deviceId = String.valueOf(GlobalInfo.user.getUserId());
        phone.deviceName = Build.MODEL;
        phone.isMonitor = true;
        phone.isHelper = true;
        phone.isWakupor = true;
        // Order 1 puts the phone ahead of bound devices in sort, unless sort2 moves it to the end.
        phone.order = 1;
        GlobalInfo.user.phoneDevice = phone;
    }

    /**
     * "无设备"占位（类型 20000）
     */
    public static void initNullDevice() {
        Device nullDevice = new Device();
        nullDevice.deviceType = TYPE_NULL;
        // Empty id and name; order 100 places it after devices with a lower order in sort.
        nullDevice.deviceId = "";
        nullDevice.deviceName = "";
        nullDevice.order = 100;
        GlobalInfo.user.nullDevice = nullDevice;
    }

    public static void initMonitorMilky(SceneConfigMilky config) {
        User.sceneConfigMilky = config;
    }

    public static void initMonitorRestOn(SceneConfigReston config) {
        User.sceneConfigReston = config;
    }

    public static void deleteMonitorMilky(int sceneId) {
        User.sceneConfigMilky = null;
    }

    public static void deleteMonitorRestOn(int sceneId) {
        User.sceneConfigReston = null;
    }

    /**
     * SleepDot 的自启动配置，没有时返回默认配置
     */
    public static AutoStartClock getLocalMilky(int sceneId) {
        // Without a stored config, each call returns a fresh default, and User does not keep it.
        if (User.sceneConfigMilky == null) {
            SceneConfigMilky milky = new SceneConfigMilky();
            milky.setSceneId(sceneId);
            return milky;
        }
        return User.sceneConfigMilky;
    }

    /**
     * RestOn 的自启动配置，没有时返回默认配置
     */
    public static AutoStartClock getLocalReston(int sceneId) {
        if (User.sceneConfigReston == null) {
            SceneConfigReston reston = new SceneConfigReston();
            reston.setSceneId(sceneId);
            return reston;
        }
        return User.sceneConfigReston;
    }

    private static AutoStartClock getSleepDotConfig(Device device) {
        // The device's own stored config is tried first, then the user's shared config, which
        // deleteMonitorMilky may have set to null.
        AutoStartClock config = device == null ? null : AutoStartHelper.getLocalConfig(device);
        if (config == null) {
            config = User.sceneConfigMilky;
        }
        return config;
    }

    /**
     * 当前时间是否在 SleepDot 的自动监测时间段内
     */
    public static boolean isInSleepdotRange(Device device) {
        // Only the two DeviceType SLEEPDOT types have a monitoring window.
        if (device == null || (device.deviceType != DeviceType.SLEEPDOT && device.deviceType != DeviceType.SLEEPDOT2)) {
            return false;
        }
        AutoStartClock config = getSleepDotConfig(device);
        // flag must be 1 for the window to be active.
        if (config == null || config.flag != 1) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Times are compared as minutes since midnight, e.g. 22:30 is 1350.
        int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = config.startHour * 60 + config.startMinute;
        int end = config.endHour * 60 + config.endMinute;
        Calendar startDay = (Calendar) now.clone();
        boolean in;
        // A window like 08:00-12:00 (480 to 720) lies within one day and excludes its end;
        // 22:00-07:00 (1320 to 420) crosses midnight, so at 02:00 (120) the time is in the window
        // and the window started yesterday.
        if (start <= end) {
            in = cur >= start && cur < end;
        } else {
            // 跨天：开始日为今天（cur >= start）或昨天（cur < end）
            in = cur >= start || cur < end;
            if (cur < end) {
                startDay.add(Calendar.DATE, -1);
            }
        }
        if (!in) {
            return false;
        }
        int weekday = config.weekday;
        // weekday 0 means every day.
        if (weekday == 0) {
            return true;
        }
        // Sunday is moved after Saturday, so the bits run from Monday as bit 0 to Sunday as bit 6,
        // and weekday 31 (bits 0-4) enables Monday to Friday. The bit is checked for the day the
        // window started.
        int day = startDay.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            day = Calendar.SATURDAY + 1;
        }
        return ((weekday >> (day - Calendar.MONDAY)) & 1) == 1;
    }

    /**
     * SleepDot 自动监测时间段，如 "22:00-07:00"
     */
    public static String getSleepdotRange() {
        Device device = null;
        // Uses the first bound device of either SLEEPDOT type.
        for (Device d : GlobalInfo.user.getDevices()) {
            if (d != null && (d.deviceType == DeviceType.SLEEPDOT || d.deviceType == DeviceType.SLEEPDOT2)) {
                device = d;
                break;
            }
        }
        AutoStartClock config = getSleepDotConfig(device);
        if (config == null) {
            // With neither a device config nor a shared config, the default config's times are
            // shown.
            config = getLocalMilky(SCENE_ID_SLEEP);
        }
        return String.format("%02d:%02d-%02d:%02d", config.startHour, config.startMinute, config.endHour, config.endMinute);
    }

    /**
     * 监测设备为 SleepDot 时，按其自动监测时间段更新场景状态；场景因此开始时返回 true
     */
    public static boolean initSleepDotSceneStatus() {
        // Automatic start applies only when the sleep aid is not an isNoxType device and
        // hasSleepDot holds (monitor type 10 or 16).
        if (hasNox() || !hasSleepDot()) {
            return false;
        }
        Device monitor = getDevice(getMonitorDeviceId(SCENE_ID_SLEEP));
        boolean inRange = isInSleepdotRange(monitor);
        if (inRange) {
            // Inside the window, the scene starts only if it is not running and the user has not
            // stopped it during this window (mStop).
            if (!GlobalInfo.getSceneStatus() && !GlobalInfo.mStop) {
                GlobalInfo.setSceneStatus(true);
                return true;
            }
        } else {
            // 时间段已过，下一个时间段可再自动开始
            GlobalInfo.mStop = false;
            // Outside the window, a running scene is ended only if it was not started by hand
            // (mStart).
            if (GlobalInfo.getSceneStatus() && !GlobalInfo.mStart) {
                GlobalInfo.setSceneStatus(false);
            }
        }
        return false;
    }

    /**
     * 记录用户手动开始/停止场景：开始后 mStart，停止后 mStop（停止后不再自动开始）
     */
    public static void updateSceneStatus() {
        boolean started = GlobalInfo.getSceneStatus();
        // Call after the user toggles the scene: mStart and mStop are always set opposite to each
        // other from the current status.
        GlobalInfo.mStart = started;
        GlobalInfo.mStop = !started;
        LogUtil.log(TAG + " updateSceneStatus started:" + started);
    }

    // =====================================================================================
    // 闹钟
    // =====================================================================================

    /**
     * 所有场景闹钟（副本）
     */
    public static synchronized List<SceneAlarmClock> getAllAlarms() {
        // A new list, but its clocks are the same objects as in User, so changing a clock changes
        // the stored one.
        return new ArrayList<SceneAlarmClock>(User.getSceneConfigAlarmArrayList());
    }

    public static synchronized SceneAlarmClock getAlarmClockById(long seqid) {
        // Returns the first clock with the seqid, or null.
        for (SceneAlarmClock clock : User.getSceneConfigAlarmArrayList()) {
            if (clock != null && clock.seqid == seqid) {
                return clock;
            }
        }
        return null;
    }

    /**
     * 场景中某类设备的第一个闹钟（如 -1 为手机闹钟），没有时返回 null
     */
    public static synchronized SceneAlarmClock getAlarmClock(int sceneId, int deviceType) {
        // Returns the first match in list order, not the earliest alarm.
        for (SceneAlarmClock clock : User.getSceneConfigAlarmArrayList()) {
            if (clock != null && clock.sceneId == sceneId && clock.deviceType == deviceType) {
                return clock;
            }
        }
        return null;
    }

    /**
     * 场景中某类设备的所有闹钟
     */
    public static synchronized ArrayList<SceneAlarmClock> getAlarmClocks(int sceneId, int deviceType) {
        ArrayList<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        for (SceneAlarmClock clock : User.getSceneConfigAlarmArrayList()) {
            if (clock != null && clock.sceneId == sceneId && clock.deviceType == deviceType) {
                list.add(clock);
            }
        }
        return list;
    }

    /**
     * 某类设备的闹钟数
     */
    public static synchronized int getAlarmCountByType(short deviceType) {
        // Counts over all scenes.
        int count = 0;
        for (SceneAlarmClock clock : User.getSceneConfigAlarmArrayList()) {
            if (clock != null && clock.deviceType == deviceType) {
                count++;
            }
        }
        return count;
    }

    /**
     * 场景中某类设备已开启的闹钟，按下次响铃时间先后排列
     */
    public static ArrayList<SceneAlarmClock> getShowAlarm(int sceneId, int deviceType) {
        ArrayList<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        for (SceneAlarmClock clock : getAlarmClocks(sceneId, deviceType)) {
            // A clock counts as on when either isOpen or flag is 1.
            if (clock.isOpen == 1 || clock.flag == 1) {
                list.add(clock);
            }
        }
        // One now serves all clocks, and next times are computed once before sorting, so the
        // comparator sees fixed values.
        final Calendar now = Calendar.getInstance();
        final Map<SceneAlarmClock, Long> next = new HashMap<SceneAlarmClock, Long>();
        for (SceneAlarmClock clock : list) {
            next.put(clock, getNextRingTime(clock, now));
        }
        Collections.sort(list, new Comparator<SceneAlarmClock>() {
            @Override
            public int compare(SceneAlarmClock c1, SceneAlarmClock c2) {
                long t1 = next.get(c1);
                long t2 = next.get(c2);
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });
        return list;
    }

    private static long getNextRingTime(SceneAlarmClock clock, Calendar now) {
        // The next time is strictly after now: at 07:30, an alarm set for 07:30 rings tomorrow.
        Calendar cal = (Calendar) now.clone();
        cal.set(Calendar.HOUR_OF_DAY, clock.startHour);
        cal.set(Calendar.MINUTE, clock.startMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (!cal.after(now)) {
            cal.add(Calendar.DATE, 1);
        }
        // With a weekday mask, the candidate day moves forward one day at a time, at most seven
        // times, until isCurWeekDayEnable accepts it.
        if (clock.weekday != 0) {
            for (int i = 0; i < 7 && !clock.isCurWeekDayEnable(cal.get(Calendar.DAY_OF_WEEK)); i++) {
                cal.add(Calendar.DATE, 1);
            }
        }
        return cal.getTimeInMillis();
    }

    /**
     * 今天的 hour:minute（分钟可超出范围，如负数表示前一小时），秒和毫秒为0
     */
    public static Calendar getCalendar(int hour, int minute) {
        // Starts at today's midnight and adds the minutes, so getCalendar(7, -10) is today at
        // 06:50 and getCalendar(25, 0) is tomorrow at 01:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, hour * 60 + minute);
        return calendar;
    }

    // =====================================================================================
    // 灯光、设备状态、其它
    // =====================================================================================

    /**
     * 灯光在色环上的角度（与 SleepUtil.setColor 的换算相反）。
     * mode 1：彩色光（色相）；mode 3：助眠光（红→黄）；mode 0：白光（色温）。
     */
    public static float getAngle(NoxLight light, int mode) {
        if (light == null) {
            return 0;
        }
        // The bytes are read as 0-255.
        int r = light.r & 0xff;
        int g = light.g & 0xff;
        int b = light.b & 0xff;
        int w = light.w & 0xff;
        float angle;
        switch (mode) {
            case 0:
                // One fixed RGB triple maps to 0 in white mode.
                if (r == 155 && g == 32 && b == 93) {
                    angle = 0;
                } else {
                    // Other white values map w into the lower half of the ring: w 0 gives 180, w
                    // 128 gives 270 and w 255 about 359.3.
                    angle = 180 + w * 180.0f / 256;
                }
                break;
            case 3:
                // Green is capped at 120 and mapped from 180 down to 0: g 0 gives 180, g 60 gives
                // 90, and g 120 or more gives 0.
                if (g > 120) {
                    g = 120;
                }
                angle = (120 - g) * 180.0f / 120;
                break;
            default:
                float[] hsv = new float[3];
                // Mode 1 and any other mode use the hue from RGBToHSV, from 0 up to but below 360.
                Color.RGBToHSV(r, g, b, hsv);
                angle = hsv[0];
                break;
        }
        return angle;
    }

    /**
     * 在设备上播放前检查网络、蓝牙及设备在线状态；不满足时（showTips 为 true）提示并返回 false
     */
    public static boolean checkNoxStatus(Activity context, Music music, boolean showTips) {
        short type = sleepAidType();
        boolean netOk = NetUtils.isNetworkConnected(context);
        // The network is needed for sleep-aid types 2 and 12, and for music where isXMLYMusic is
        // true, whatever the device.
        boolean needNet = type == 2 || type == 12 || (music != null && music.isXMLYMusic());
        if (needNet && !netOk) {
            if (showTips) {
                DialogUtil.showWarningTips(context, context.getString(R.string.net_failed_try_layter),
                        context.getString(R.string.confirm));
            }
            return false;
        }
        // Type 11 needs Bluetooth present and turned on.
        if (type == 11) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                if (showTips) {
                    DialogUtil.showWarningTips(context, context.getString(R.string.open_ble),
                            context.getString(R.string.confirm));
                }
                return false;
            }
        }
        // Type 2 also needs GlobalInfo's line state to be non-zero.
        if (type == 2 && GlobalInfo.getsSleepHelperDeviceLineState() == 0) {
            if (showTips) {
                DialogUtil.showWarningTips(context, context.getString(R.string.Ack_notice_LightNoLine),
                        context.getString(R.string.confirm));
            }
            return false;
        }
        // Other types, the phone included, pass once the network check is met.
        return true;
    }

    /**
     * 首页默认场景专辑：已选中的、保存的默认专辑、服务器标记的默认专辑，否则第一个
     */
    public static SceneItem getDefaultSceneItem() {
        ArrayList<SceneItem> items = HomeFragment.sceneItems;
        if (items == null || items.isEmpty()) {
            return null;
        }
        long albumId = 0;
        try {
            // The saved album id is kept per sleep-aid type, e.g. key default_album_id_-1 for the
            // phone; a read failure counts as no saved id.
            albumId = SPUtils.getWithUserId("default_album_id_" + getSleepHelpDeviceType(SCENE_ID_SLEEP), 0L);
        } catch (Exception e) {
            albumId = 0;
        }
        SceneItem defaultItem = null;
        SceneItem firstItem = null;
        for (SceneItem item : items) {
            // Items with neither an album id nor a name are skipped and cannot be chosen, not even
            // as the first item.
            if (item == null || item.albumId == 0 && TextUtils.isEmpty(item.albumName)) {
                continue;
            }
            if (firstItem == null) {
                firstItem = item;
            }
            // A saved id wins at once, even over a flagged item seen earlier; without one, the
            // first selected or default-flagged item is used, else the first valid item.
            if (albumId != 0 && item.albumId == albumId) {
                return item;
            }
            if (defaultItem == null && (item.selectedAlbumStatus == 1 || item.defaultAlbumStatus == 1)) {
                defaultItem = item;
            }
        }
        return defaultItem != null ? defaultItem : firstItem;
    }

    /**
     * 专辑是否是应用自己的场景专辑（首页场景专辑或全部场景专辑中的一个）
     */
    public static boolean isSleepaceAlbum(long albumId) {
        // Ids of 0 or below are never matched.
        if (albumId <= 0) {
            return false;
        }
        ArrayList<SceneItem> items = HomeFragment.sceneItems;
        if (items != null) {
            for (SceneItem item : items) {
                if (item != null && item.albumId == albumId) {
                    return true;
                }
            }
        }
        ArrayList<AllSceneMusicData> all = JsonParser.allSceneMusicData;
        if (all != null) {
            for (AllSceneMusicData data : all) {
                if (data != null && data.albumId == albumId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 最近一次的睡眠报告
     */
    public static DataBean getLastReportData() {
        try {
            // Any exception, such as a missing application instance, gives null.
            int memberId = SleepaceApplication.getInstance().getCurrentUserMemberID();
            DayServer server = new DayServer();
            Summary summary = server.getSummarybyLast(memberId, true);
            if (summary == null) {
                return null;
            }
            return server.findDayData(summary, false, (byte) 0, GlobalInfo.user.gender);
        } catch (Exception e) {
            LogUtil.log(TAG + " getLastReportData fail:" + e);
        }
        return null;
    }

    /**
     * 从 banner 信息中随机取一条温馨提示（优先当前语言）
     */
    public static String getWarms(String bannerInfos) {
        if (TextUtils.isEmpty(bannerInfos)) {
            return "";
        }
        try {
            JSONObject obj = new JSONObject(bannerInfos);
            JSONObject data = obj.optJSONObject("data");
            JSONArray tips = data == null ? null : data.optJSONArray("sceneBannerWarmtips");
            int count = tips == null ? 0 : tips.length();
            if (count == 0) {
                return "";
            }
            String lang = java.util.Locale.getDefault().getLanguage();
            ArrayList<JSONObject> match = new ArrayList<JSONObject>();
            ArrayList<JSONObject> all = new ArrayList<JSONObject>();
            for (int i = 0; i < count; i++) {
                JSONObject tip = tips.optJSONObject(i);
                if (tip == null) {
                    continue;
                }
                all.add(tip);
                String tipLang = tip.optString("lang");
                // Tips match by language prefix, ignoring case: with the device language zh, tips
                // marked zh-CN or zh_TW match.
                if (!TextUtils.isEmpty(tipLang) && tipLang.toLowerCase().startsWith(lang.toLowerCase())) {
                    match.add(tip);
                }
            }
            // When no tip matches, any tip may be picked.
            List<JSONObject> from = match.isEmpty() ? all : match;
            if (from.isEmpty()) {
                return "";
            }
            // Math.random is below 1, so the index runs from 0 to size - 1.
            JSONObject tip = from.get((int) (Math.random() * from.size()));
            // tips is read first, and content is used when tips is empty.
            String text = tip.optString("tips");
            if (TextUtils.isEmpty(text)) {
                text = tip.optString("content");
            }
            return text;
        } catch (Exception e) {
            LogUtil.log(TAG + " getWarms fail:" + e);
        }
        return "";
    }
}
