/*
 * Turns server JSON responses into the app's beans and device objects, and writes many results
 * into shared static state: GlobalInfo's user, members, clocks and version table, HomeFragment's
 * scene list and selected position, this class's allSceneMusicData list, and preferences through
 * SPUtils and the application's SharedPreferences. Array entry points walk their input with a
 * count that treats a null array as zero and hand each element to a single-object parser.
 * parseMembers, parsePlatforms, parseDeviceInfo and parseAllSceneMusic clear their target before
 * refilling it, so they replace content, while parseClock appends. A few helpers go the other way
 * and build strings from values, such as replaceArrayWithString and getNoxClockSleepJson.
 */
package com.renledex.xiangshui.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.AllSceneMusicData;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.bean.SleepHelperConfig;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devices.bean.RecordListBean;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 对json数据utils
 */
public class JsonParser {

    /**
     * Prefixed to log messages so they can be traced to this parser.
     */
    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * Shared list filled only by parseAllSceneMusic, which clears it at the start of every call;
     * readers see whatever the last call left, including an empty list after a failed parse.
     */
    public static ArrayList<AllSceneMusicData> allSceneMusicData = new ArrayList<AllSceneMusicData>();

    /**
     * Returns true when the server api equals SERVER_HOST. Otherwise it picks env 8 for
     * SERVER_HOST_CHINA and env 10 for any other value, passes it to TestModelUtils.changeURLArgs,
     * and returns false. getApi must not return null, or equals throws a NullPointerException.
     */
    public static boolean parseServerInfo(LoginResultBean.ServerInfo serverInfo) {
        String api = serverInfo.getApi();
        if (api.equals(WebUrlConfig.SERVER_HOST)) {
            return true;
        } else {
            int env = 10;
            if (api.equals(WebUrlConfig.SERVER_HOST_CHINA)) {
                env = 8;
            }
            TestModelUtils util = new TestModelUtils(null);
            util.changeURLArgs(env);
            return false;
        }
    }

    /**
     * 将数组转成字符串
     */
    public static String replaceArrayWithString(int[] intArray) {
        // Joins the values with commas and no trailing comma: {3, 5, 7} gives "3,5,7", and an
        // empty array gives "". replaceStringWithArray reads this format back.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < intArray.length; i++) {
            if (i != intArray.length - 1) {
                builder.append(intArray[i] + ",");
            } else {
                builder.append(intArray[i]);
            }
        }
        return builder.toString();
    }

    /**
     * The id comes from userId, or from memberId if userId is absent; with neither key the id is
     * left unset. A non-empty deviceId yields one Device. Its type comes from ID checks taken in
     * order, first match wins: Z1 gives 1, Z2 gives 9, pillow gives 3, anything else gives 2.
     */
    public static User parseUserInfo(JSONObject obj) {
        User user = new User();
        if (obj.has("userId")) {
            user.setUserId(obj.optInt("userId"));
        } else if (obj.has("memberId")) {
            user.setUserId(obj.optInt("memberId"));
        }
        String deviceIds = obj.optString("deviceId");
        if (!TextUtils.isEmpty(deviceIds)) {
            Device dev = new Device();
            dev.deviceId = deviceIds;
            if (DeviceManager.checkRestOnZ1(deviceIds)) {
                dev.deviceType = 1;
            } else if (DeviceManager.checkRestOnZ2(deviceIds)) {
                dev.deviceType = 9;
            } else {
                if (DeviceManager.checkPillowID(deviceIds)) {
                    dev.deviceType = 3;
                } else {
                    dev.deviceType = 2;
                }
            }
            user.addDevice(dev);
        }

        user.email = obj.optString("email");
        user.emailStatus = obj.optInt("emailStatus");
        user.nickname = obj.optString("nickname");
        user.remarkName = obj.optString("remarkName");
        user.gender = obj.optInt("gender");
        user.height = obj.optInt("height");
        user.weight = obj.optInt("weight");
        user.birthday = obj.optString("birthday");
        user.mobile = obj.optString("mobile");
        user.mobileStatus = obj.optInt("mobileStatus");
        // Relative avatar paths get URL_PHOTO_LITE in front, so "a/b.jpg" becomes URL_PHOTO_LITE +
        // "a/b.jpg". Values starting with "http", https included, are kept as they are, and an
        // empty value stays empty.
        String photoUrl = obj.optString("avatar");
        if (!TextUtils.isEmpty(photoUrl)) {
            if (!photoUrl.startsWith("http")) {
                photoUrl = WebUrlConfig.URL_PHOTO_LITE + photoUrl;
            }
        }
        user.avatar = photoUrl;
        return user;
    }

    /**
     * Replaces GlobalInfo.members with the parsed users and marks each with userGroup 2. A null
     * array leaves the list empty.
     */
    public static void parseMembers(JSONArray arr) {
        GlobalInfo.members.clear();
        int count = arr == null ? 0 : arr.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = arr.optJSONObject(i);
            User m = parseUserInfo(obj);
            m.userGroup = 2;
            GlobalInfo.members.add(m);
        }
    }

    /**
     * Replaces the platform list of GlobalInfo.user, which must already be non-null. A null array
     * leaves the list empty.
     */
    public static void parsePlatforms(JSONArray arr) {
        GlobalInfo.user.platforms.clear();
        int count = arr == null ? 0 : arr.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = arr.optJSONObject(i);
            User.ThirdPlatform plat = parsePlatform(obj);
            GlobalInfo.user.platforms.add(plat);
        }
    }

    /**
     * Missing keys fall back to the opt defaults: "" for strings and 0 for ints.
     */
    public static User.ThirdPlatform parsePlatform(JSONObject obj) {
        User.ThirdPlatform plat = new User.ThirdPlatform();
        plat.account = obj.optString("account");
        plat.createTime = obj.optString("createTime");
        plat.nickname = obj.optString("nickname");
        plat.otherInfo = obj.optString("otherInfo");
        plat.platform = obj.optInt("platform");
        plat.uid = obj.optString("uid");
        plat.userId = obj.optInt("userId");
        return plat;
    }


    /**
     * 添加 设备固件版本信息
     */
    public static void parseVersionInfoData(JSONObject object) throws JSONException {
        // A null object, or a missing or empty deviceVersions array, only logs. Otherwise each
        // entry updates the shared version table through parseVersionInfoArray.
        if (object == null) {
            LogUtil.logE("父节点是空的，不解析升级信息");
        } else {
            JSONArray versionInfoArray = object.optJSONArray("deviceVersions");
            if (versionInfoArray != null && versionInfoArray.length() > 0) {
                parseVersionInfoArray(versionInfoArray);
            } else {
                LogUtil.logTemp(TAG + "   获取的固件版本升级信息是空的");
            }
        }


    }

    /**
     * new JSONArray throws JSONException when the text is not a JSON array, and nothing is updated
     * in that case.
     */
    public static void parseVersionInfoArray(String arrayString) throws JSONException {
        JSONArray array = new JSONArray(arrayString);
        parseVersionInfoArray(array);
    }

    public static void parseVersionInfoArray(JSONArray versionInfoArray) throws JSONException {
        // A null array does nothing. An element that is not an object reaches parseVersionInfo as
        // null and is only logged.
        int count = versionInfoArray == null ? 0 : versionInfoArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = versionInfoArray.optJSONObject(i);
            parseVersionInfo(object);
        }
    }

    /**
     * 解析升级固件版本信息
     */
    public static void parseVersionInfo(JSONObject object) {
        // Returns nothing: it changes in place the VersionInfo that GlobalInfo.getDeviceVersion
        // holds for devType. The new-version fields stored here share that entry with the
        // current-version fields that parseDeviceInfo writes.
        if (object != null) {
            short deviceType = (short) object.optInt("devType");
            VersionInfo VerInfo = GlobalInfo.getDeviceVersion(deviceType);
            VerInfo.crcBin = object.optLong("crcBin");
            VerInfo.crcDes = object.optLong("crcDes");
            // devVer is read twice, as a number for comparison and as text for display. optDouble
            // yields NaN when the key is missing or not numeric.
            VerInfo.newVerCode = (float) object.optDouble("devVer");
            VerInfo.newVerName = object.optString("devVer");
            VerInfo.updateInfo = object.optString("descr");
            VerInfo.fileUrl = object.optString("url");
            VerInfo.fileLen = object.optInt("fileLen");

            float forcedVer = (float) object.optDouble("forcedVer");
            String newExt = object.optString("ext");
            VerInfo.newExt = newExt;
            // The update is marked forced (2) only when forcedVer equals devVer. For example 1.5
            // and 1.5 give 2. Otherwise updateType keeps its previous value in the shared entry.
            // If both values are NaN the comparison is false.
            if (forcedVer == VerInfo.newVerCode) {
                VerInfo.updateType = 2;
            }
            LogUtil.logE(TAG + "parseVersionInfoData  设备类型:" + deviceType + ",升级信息:" + VerInfo);
        } else {
            LogUtil.logE(TAG + "  parseVersionInfoData  空数据，不解析");
        }
    }

    /**
     * 客户定制专辑
     */
	public static void parseSelfDefineAlbums(JSONArray musicAlbum){
	    // Each album object is mapped by Gson to a RecordListBean and turned into one Music by
	    // addMusic.
	    int count =  musicAlbum == null ? 0 : musicAlbum.length();
        ArrayList<RecordListBean> recordListBeen = new ArrayList<>();
        List<Music> musics = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < count; i++) {
            JSONObject object = musicAlbum.optJSONObject(i);
            if (object != null){
                RecordListBean recordListBean = gson.fromJson(object.toString(),RecordListBean.class);
                recordListBeen.add(recordListBean);
                addMusic(musics,recordListBean);
            }
        }

        String album =	SPUtils.getWithUserId("key_nox2w_custom_album","");
        // The per-user album list is saved only when nothing is stored yet and the array had
        // entries. A list that is already saved is never overwritten here.
        if (TextUtils.isEmpty(album) && count > 0) {
            SPUtils.saveWithUserId("key_nox2w_custom_album", gson.toJson(musics));
        }
    }


    /**
     * Appends exactly one Music per call, with APP_INIT list type and DEVICE play way. The channel
     * picks the source: 1000 gives XMLY_ALBUM with no track list, 10000 gives CUSTOMIZED_LOCAL,
     * 1001 gives CUSTOMIZED_XMLY_ALBUM, and any other channel gives SLEEPACE_ALBUM.
     */
    public static void addMusic(List<Music> musics,RecordListBean recordListBean) {
        Music music = new Music();
        music.getstureAlbumListType = Music.GestureAlbumListType.APP_INIT;
        music.playWay = Music.PlayWay.DEVICE; // parseGetstureAlbum reads it back with valueOf
        Music.MusicFromConfigAlbum MusicFromConfigAlbums = new Music.MusicFromConfigAlbum();
        music.musicFromConfig = MusicFromConfigAlbums;

        // albumId must be numeric text, or Integer.parseInt throws NumberFormatException.
        MusicFromConfigAlbums.id = Integer.parseInt(recordListBean.getAlbumId());

        if (recordListBean.getChannelId() == 1000) {
            music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
            musics.add(music);
        }else if(recordListBean.getChannelId() == 10000){
            MusicFromConfigAlbums.customizedAlbumSingleTypeList = new ArrayList<>();
            music.musicFrom = Music.MusicFrom.CUSTOMIZED_LOCAL;
            // Empty pieces are skipped. "12,,34," splits into "12", "" and "34" (split drops the
            // trailing empty piece), so two singles are added, 12 and 34.
            String[] ids = recordListBean.getMusicIds().split(",");
            for (int i = 0; i < ids.length; i++) {
                if (!TextUtils.isEmpty(ids[i])) {
                    Music.MusicFromConfigCustomizedAlbumSingle single = new Music.MusicFromConfigCustomizedAlbumSingle(Integer.parseInt(ids[i]));
                    MusicFromConfigAlbums.customizedAlbumSingleTypeList.add(single);
                }
            }
            musics.add(music);
        } else if(recordListBean.getChannelId() == 1001){
            LogUtil.e(TAG,"设置single list");
            music.musicFrom = Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM;
            MusicFromConfigAlbums.customizedAlbumSingleTypeList = new ArrayList<>();
            String[] ids = recordListBean.getMusicIds().split(",");
            for (int i = 0; i < ids.length; i++) {
                if (!TextUtils.isEmpty(ids[i])) {
                    Music.MusicFromConfigCustomizedAlbumSingle single = new Music.MusicFromConfigCustomizedAlbumSingle(Integer.parseInt(ids[i]));
                    MusicFromConfigAlbums.customizedAlbumSingleTypeList.add(single);
                }
            }
            musics.add(music);
        }else{
            // Unlike the two customized branches, this one fills list with LOCAL singles instead
            // of customizedAlbumSingleTypeList.
            MusicFromConfigAlbums.list = new ArrayList<>();
            music.musicFrom = Music.MusicFrom.SLEEPACE_ALBUM;
            String[] ids = recordListBean.getMusicIds().split(",");
            for (int i = 0; i < ids.length; i++) {
                if (!TextUtils.isEmpty(ids[i])) {
                    Music.MusicFromConfigSleepaceSingle single = new Music.MusicFromConfigSleepaceSingle(Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL ,Integer.parseInt(ids[i]));
                    MusicFromConfigAlbums.list.add(single);
                }
            }
            musics.add(music);
        }



    }

    /**
     * 解析设备列表
     *
     * @param strArr
     * @throws JSONException
     */
    public static void parseDeviceInfo(String strArr, boolean isOfflineData)
            throws JSONException {
        // An empty string leaves the current device list untouched. Otherwise the user's devices
        // are cleared and rebuilt from the array.
        if (!TextUtils.isEmpty(strArr)) {
            GlobalInfo.user.clearDevice();// 清空之前的缓存
            JSONArray deviceArray = new JSONArray(strArr);
            int count = deviceArray == null ? 0 : deviceArray.length();
            for (int i = 0; i < count; i++) {
                // getJSONObject throws for a non-object element. The exception leaves the method
                // with only the devices added before that element.
                JSONObject obj = deviceArray.getJSONObject(i);
                Device dev = null;
                short deviceType = (short) obj.optInt("deviceType");

                // 创建对应的设备类型
                if (DeviceType.isNox(deviceType)) {// 是NOX系列
                    // The subclass is chosen by type so that later instanceof checks, such as the
                    // wifiName step, apply to Nox devices.
                    dev = new Nox();
                } else if (DeviceType.isBleDevice(deviceType)) {// 是BLE相关设备
                    dev = new BleDevice();
                } else {
                    dev = new Device();
                }
                // NOX2W albums go to parseSelfDefineAlbums, which stores them only if no album
                // list is saved yet.
                if (deviceType == DeviceType.NOX2W){
                    JSONArray musicAlbum =  obj.optJSONArray("musicAlbums");
                    parseSelfDefineAlbums(musicAlbum);
                }
                dev.deviceType = deviceType;
                dev.iconRes = SleepUtil.getDeviceIconByType(deviceType);// 设置首页显示的图标
                dev.deviceId = obj.optString("deviceId");
                dev.deviceName = obj.optString("deviceName");
                dev.deviceChannel = obj.optString("deviceChannel");
                // 获取 设备支持的类型
                dev.deviceSupportType = obj.optInt("deviceSupportType");
                // 根据 设备支持类型 获取 产品型号名
                dev.productName = SleepUtil.getProductName(deviceType, dev.deviceSupportType);
                dev.material = obj.optInt("material");
                if (dev instanceof Nox) {// NOX系列设备
                    ((Nox) dev).wifiName = obj.optString("wifiName", "");
                    if (!TextUtils.isEmpty(((Nox) dev).wifiName)) {
                        SPUtils.saveWithUserId("wifi_name" + dev.deviceType, ((Nox) dev).wifiName);
                    }
                }
                // Offline data takes the version text that the online branch saved under the same
                // key. Float.valueOf throws NumberFormatException if that text is not numeric.
                if (isOfflineData) {
                    // 本地获取固件版本
                    dev.versionName = SPUtils.get("sp_key_device_version_" + deviceType, "");
                    if (!TextUtils.isEmpty(dev.versionName)) {
                        dev.versionCode = Float.valueOf(dev.versionName);
                    }
                }else{
                    // 网络获取 固件版本
                    dev.versionCode = (float) obj.optDouble("deviceVersion");
                    dev.versionName =  obj.optString("deviceVersion");
                    // 存在本地
                    SPUtils.save("sp_key_device_version_" + deviceType, dev.versionName);
                }

                dev.address = obj.optString("macAddr");

                // Kept aside so it can be written as curExt into the version table below.
                String curExt = obj.optString("ext");
                // 是否是监测设备
                if (deviceType == DeviceType.NOX) {
                    dev.isMonitor = false;
                    dev.isHelper = true;
                    dev.isWakupor = true;
                    dev.order = 4;
                } else if (deviceType == DeviceType.NOX2W) {
                    dev.isMonitor = false;
                    dev.isHelper = true;
                    dev.isWakupor = true;
                    dev.order = 3;
                } else if (deviceType == DeviceType.NOX2) {
                    dev.isMonitor = false;
                    dev.isHelper = true;
                    dev.isWakupor = true;
                    dev.order = 2;
                } else if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2) {
                    dev.isMonitor = true;
                    dev.isHelper = false;
                    dev.isWakupor = false;
                    dev.order = 6;
                } else if (deviceType == DeviceType.SLEEPDOT) {
                    dev.isMonitor = true;
                    dev.isHelper = false;
                    dev.isWakupor = false;
                    dev.order = 8;
                } else if (deviceType == DeviceType.SLEEPDOT2) {
                    dev.isMonitor = true;
                    dev.isHelper = false;
                    dev.isWakupor = false;
                    dev.order = 8;
                } else if (deviceType == DeviceType.PILLOW) {
                    dev.isMonitor = true;
                    dev.isHelper = false;
                    dev.isWakupor = false;
                    dev.order = 9;
                } else if (deviceType == 18) {
                    dev.isMonitor = false;
                    dev.isHelper = false;
                    dev.isWakupor = false;
                    dev.order = 5;
                } else if (deviceType == DeviceType.RESTON_Z400T) {
                    dev.isMonitor = true;
                    dev.isHelper = false;
                    dev.isWakupor = false;
                    dev.order = 7;
                }
                // Writes the installed version into the same per-type entry that parseVersionInfo
                // fills with the offered version. With two devices of one type, the later one
                // overwrites these fields.
                VersionInfo bleVer = GlobalInfo.getDeviceVersion(dev.deviceType);
                LogUtil.log("parseDeviceInfo dtype:" + dev.deviceType + ",curCode:" + dev.versionCode);
                bleVer.curVerCode = dev.versionCode;
                bleVer.curVerName = dev.versionName;
                bleVer.curExt = curExt;
                GlobalInfo.user.addDevice(dev);
            }
        }
    }

    /**
     * Both key spellings are accepted. has() decides, so a startHour of 0 still wins over hour.
     * {"hour":22,"minute":30} gives a 22:30 start. End values are cut to a byte.
     */
    public static AutoStartClock parseAutoStart(JSONObject obj) {
        AutoStartClock st = new AutoStartClock();
        st.flag = (byte) obj.optInt("flag");
        st.weekday = obj.optInt("weekday");
        int sHour = 0, sMinute = 0;
        if (obj.has("startHour")) {
            sHour = obj.optInt("startHour");
        } else {
            sHour = obj.optInt("hour");
        }
        if (obj.has("startMinute")) {
            sMinute = obj.optInt("startMinute");
        } else {
            sMinute = obj.optInt("minute");
        }
        st.startHour = sHour;
        st.startMinute = sMinute;
        st.endHour = (byte) obj.optInt("endHour");
        st.endMinute = (byte) obj.optInt("endMinute");
        return st;
    }

    /**
     * Returns true whatever api holds. A missing api key only prints the stack trace.
     */
    public static boolean parseServerInfo(JSONObject obj) {
        try {
            String api = obj.getString("api");
            if (api.equals(WebUrlConfig.SERVER_HOST)) {

            } else {
                if (api.equals(WebUrlConfig.SERVER_HOST_CHINA)) {

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A sleepFlag of 0 or a missing sleepFlag leaves clockSleep at its defaults. A value of 2 sets
     * isClockSleep to false, and any other non-zero value sets it to true. Times are "H:mm" pairs,
     * so "22:30" gives hour 22 and minute 30. When the flag is set, a missing or non-numeric time
     * throws NumberFormatException.
     */
    public static NoxClockSleep parseNoxInfo(JSONObject json) {
        LogUtil.e(TAG, "------parseNoxInfo-----json:  " + json);
        NoxClockSleep clockSleep = new NoxClockSleep();
        if (json != null) {
            int sleepFlag = json.optInt("sleepFlag", 0);
            if (sleepFlag != 0) {
                clockSleep.isClockSleep = sleepFlag != 2;
                String startTime = json.optString("sleepStarttime", "");
                String endTime = json.optString("sleepEndtime", "");
                clockSleep.startHour = Byte.parseByte(startTime.split(":")[0]);
                clockSleep.startMinute = Byte.parseByte(startTime.split(":")[1]);
                clockSleep.endHour = Byte.parseByte(endTime.split(":")[0]);
                clockSleep.endMinute = Byte.parseByte(endTime.split(":")[1]);
            }
            // The raw JSON is stored under "clocksleep" whatever the flag. commit writes it before
            // the method goes on.
            SharedPreferences sp = SleepaceApplication.getInstance().mSp;
            sp.edit().putString("clocksleep", json.toString()).commit();

        }

        LogUtil.e(TAG, "------parseNoxInfo-----noxClockSleep:  " + clockSleep);
        // Every Nox device gets this same instance, so changing it through one device changes it
        // for all. When json is null, the default object is assigned.
        for (Device dev : GlobalInfo.user.getDevices()) {
            if (dev instanceof Nox) {
                ((Nox) dev).noxClockSleep = clockSleep;
            }
        }
        return clockSleep;
    }

    /**
     * Returns null for an empty string, a non-zero status or malformed JSON. A status-0 response
     * must carry a data object, because a missing one causes a NullPointerException that is not
     * caught. SCENE lists alarm tracks first, then sleep tracks. A type that matches no branch
     * gets an empty list.
     */
    public static ArrayList<SleepMusic> parseMusic(Music.MusicType type, String strArr) {
        LogUtil.e(TAG, "------ parseMusic---- music:" + strArr);
        if (!TextUtils.isEmpty(strArr)) {
            JSONObject obj;
            try {
                obj = new JSONObject(strArr);
                if (obj.optInt("status") == 0) {
                    ArrayList<SleepMusic> musics = new ArrayList<>();
                    obj = obj.optJSONObject("data");
                    JSONArray arrClock = obj.optJSONArray("allMusicClock");
                    JSONArray arrSleep = obj.optJSONArray("allMusicSleep");
                    if (type == Music.MusicType.SCENE) {
                        parseMusic(musics, arrClock);
                        parseMusic(musics, arrSleep);
                    } else if (type == Music.MusicType.SLEEP_HELPER) {
                        parseMusic(musics, arrSleep);
                    } else if (type == Music.MusicType.ALARM) {
                        parseMusic(musics, arrClock);
                    }
                    return musics;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads data.recordList. The three accepted sources parse the same way. Any other musicFrom
     * returns null even when the status is 0.
     */
    public static ArrayList<SleepMusic> parseSleepMusic(byte musicFrom, String strArr) {
        LogUtil.e(TAG, "------ parseSleepMusic---- musicFrom:" + musicFrom);
        LogUtil.e(TAG, "------ parseSleepMusic---- music:" + strArr);
        if (!TextUtils.isEmpty(strArr)) {
            JSONObject obj;
            try {
                obj = new JSONObject(strArr);
                if (obj.optInt("status") == 0) {
                    ArrayList<SleepMusic> musics = new ArrayList<>();
                    obj = obj.optJSONObject("data");
                    JSONArray arrSleep = obj.optJSONArray("recordList");
                    if (musicFrom == Music.MusicFrom.SLEEPACE_ALBUM.value) {
                        parseMusic(musics, arrSleep);
                    } else if (musicFrom == Music.MusicFrom.XMLY_ALBUM.value) {
                        parseMusic(musics, arrSleep);
                    }else if (musicFrom == Music.MusicFrom.CUSTOMIZED_LOCAL.value){
                        parseMusic(musics, arrSleep);
                    }else {
                        return null;
                    }

                    return musics;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Here data is the array itself, not an object. Non-object elements reach
     * parseCollectMusic(JSONObject) as null.
     */
    public static ArrayList<SleepMusic> parseCollectMusic(String strArr) {
        if (!TextUtils.isEmpty(strArr)) {
            JSONObject obj;
            try {
                obj = new JSONObject(strArr);
                if (obj.optInt("status") == 0) {
                    ArrayList<SleepMusic> musics = new ArrayList<>();
                    JSONArray jarr = obj.optJSONArray("data");
                    int count = jarr == null ? 0 : jarr.length();
                    for (int i = 0; i < count; i++) {
                        obj = jarr.optJSONObject(i);
                        SleepMusic music = parseCollectMusic(obj);
                        musics.add(music);
                    }
                    return musics;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * seqId takes musicId, while id takes seqid cast to short, so values above 32767 wrap.
     */
    public static SleepMusic parseCollectMusic(JSONObject obj) {
        SleepMusic m = new SleepMusic();
        m.seqId = obj.optInt("musicId");
        m.id = (short) obj.optInt("seqid");
        return m;
    }

    /**
     * Stored values are looked up by name with valueOf, for example "DEVICE" for the play way.
     * musicType is the only one that is checked for empty before lookup. musicFromConfig is nested
     * JSON text decoded by parseMusicFromConfigAlbum.
     */
    public static Music parseGetstureAlbum(JSONObject obj) {
        Music music = new Music();
        music.getstureAlbumListType = Music.GestureAlbumListType.valueOf(obj.optString("getstureAlbumListType"));
        music.musicFrom = Music.MusicFrom.valueOf(obj.optString("musicFrom"));
        String albumConfigJson = obj.optString("musicFromConfig");
        music.musicFromConfig = parseMusicFromConfigAlbum(albumConfigJson);
        music.playWay = Music.PlayWay.valueOf(obj.optString("playWay"));
        String mType = obj.optString("musicType");

        if (!TextUtils.isEmpty(mType)) {
            music.musicType = Music.MusicType.valueOf(mType);
        }
        music.playPostion = obj.optInt("playPostion");
        music.musicOpenFlag = (byte) obj.optInt("musicOpenFlag");
        music.setSoundLightFlag((byte) obj.optInt("soundLightFlag"));
        music.voloume = (byte) obj.optInt("voloume");
        music.circle = (byte) obj.optInt("circle");
        return music;
    }

    /**
     * Returns null for empty input. Otherwise Gson maps the text, and malformed JSON throws Gson's
     * JsonSyntaxException.
     */
    public static Music.MusicFromConfigAlbum parseMusicFromConfigAlbum(String json) {
        Music.MusicFromConfigAlbum MusicFromConfigAlbums = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            MusicFromConfigAlbums = gson.fromJson(json,
                    Music.MusicFromConfigAlbum.class);
        }
        return MusicFromConfigAlbums;
    }

    /**
     * Each whitespace character in filePath becomes %20, so "a b.mp3" becomes "a%20b.mp3". \s also
     * matches tabs and newlines. The short casts keep only the low 16 bits, crc32 included.
     */
    public static SleepMusic parseMusic(JSONObject obj) {
        SleepMusic m = new SleepMusic();
        m.id = (short) obj.optInt("seqid");
        m.crc32 = (short) obj.optInt("crc32");
        m.isInit = (short) obj.optInt("isInit");
        String url = obj.optString("filePath").replaceAll("\\s","%20");
        m.fileUrl = url;
        m.duration = obj.optInt("duration");
        m.musicDescribe = obj.optString("musicDescribe");
        m.name = obj.optString("name");
        m.size = obj.optInt("size");
        return m;
    }

    public static void parseMusic(ArrayList<SleepMusic> list, JSONArray jarr) {
        // Appends to the given list without clearing it. A null array adds nothing.
        int count = jarr == null ? 0 : jarr.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = jarr.optJSONObject(i);
            SleepMusic music = parseMusic(obj);
            list.add(music);
        }
    }

    public static void parseClock(JSONArray jarr) throws JSONException {
        // Appends to GlobalInfo.clocks without clearing it, so calling twice with the same array
        // gives duplicates.
        int count = jarr == null ? 0 : jarr.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = jarr.optJSONObject(i);
            SceneAlarmClock clock = parseClock(obj);
            GlobalInfo.clocks.add(clock);
        }
    }

    /**
     * The start hour comes from the key "startTime" and the volume from "volum". Byte casts keep
     * only the low 8 bits.
     */
    public static SceneAlarmClock parseClock(JSONObject obj)
            throws JSONException {
        SceneAlarmClock sc = new SceneAlarmClock();
        sc.seqid = obj.optInt("seqid");
        sc.flag = (byte) obj.optInt("isOpen");
        sc.setCycle((byte) obj.optInt("cycle"));
        sc.startHour = (byte) obj.optInt("startTime");
        sc.startMinute = (byte) obj.optInt("startMinute");
        sc.weekday = obj.optInt("weekday");
        sc.setMusicSeqid(obj.optInt("musicSeqid"));
        byte volume = (byte) obj.optInt("volum");
        sc.setVolum(volume);
        sc.setLightIntensity(obj.optInt("lightIntensity"));
        sc.smartOffset = (byte) obj.optInt("smartOffset");
        sc.setLazy(obj.optInt("lazy"));
        return sc;
    }

    public static SleepHelperConfig parseSleepHelperConfig(JSONObject json) {
        // Defaults apply: a missing flag means enabled (1), and a light of 0 or missing becomes
        // 30.
        SleepHelperConfig result = new SleepHelperConfig();
        result.enable = json.optInt("flag", 1);
        result.musicFlag = json.optInt("musicFlag");
        result.musicId = (short) json.optInt("musicSeqid");
        int volume = json.optInt("volum");
        result.volume = volume;
        int light = json.optInt("lightIntensity");
        if (light == 0) {
            light = 30;
        }
        result.light = light;
        // 开启智能停止时默认10分钟
        if (json.optInt("smartStopFlag") == 1) {
            result.continueTime = 10;
        } else {
            int aidingTime = json.optInt("aidingTime");
            if (aidingTime == 0) {
                aidingTime = 10;
            }
            result.continueTime = aidingTime;
        }

        String rgb = json.optString("lightRGB");
        if (!TextUtils.isEmpty(rgb)) {
            if (rgb.indexOf(",") != -1) {// 若包含,号
                // "255,128,0" gives R 255, G 128 and B 0. Any count other than three leaves the
                // colour fields untouched. A piece with spaces or letters makes Integer.valueOf
                // throw NumberFormatException.
                String[] ss = rgb.split(",");
                if (ss.length == 3) {
                    result.lightR = Integer.valueOf(ss[0]);
                    result.lightG = Integer.valueOf(ss[1]);
                    result.lightB = Integer.valueOf(ss[2]);
                }
            }
        }
        result.lightW = json.optInt("lightW");

        return result;
    }

    /**
     * Returns null unless the status is 0. data and nightLight must be present, or a
     * NullPointerException is thrown that is not caught. The raw response is cached per user,
     * keyed by deviceId, before the fields are read.
     */
    public static NoxLight parseNoxLightConfig(String json) {
        NoxLight smallLight = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj;
            int status;
            try {
                obj = new JSONObject(json);
                status = obj.optInt("status");
                if (status == 0) {
                    obj = obj.optJSONObject("data");
                    obj = obj.optJSONObject("nightLight");
                    String deviceId = obj.optString("deviceId");
                    String key = deviceId + "_key_small_light_config";
                    SPUtils.saveWithUserId(key, json);// 缓存小夜灯配置
                    smallLight = new NoxLight();
                    smallLight.seqId = obj.optInt("seqId");
                    // Missing keys fall back to flag 1 and brightness 30.
                    smallLight.lightFlag = (byte) obj.optInt("nightLightFlag", 1);
                    smallLight.brightness = (byte) obj.optInt("lightIntensity", 30);

                    String rgb = obj.optString("lightRGB");
                    if (!TextUtils.isEmpty(rgb)) {
                        if (rgb.indexOf(",") != -1) {// 若包含,号
                            String[] ss = rgb.split(",");
                            if (ss.length == 3) {
                                // Masking with 0xff keeps the low 8 bits. 255 is stored as byte -1
                                // (0xFF), and 300 becomes 44.
                                smallLight.r = (byte) (Integer.valueOf(ss[0]) & 0xff);
                                smallLight.g = (byte) (Integer.valueOf(ss[1]) & 0xff);
                                smallLight.b = (byte) (Integer.valueOf(ss[2]) & 0xff);
                            }
                        }
                    }
                    smallLight.w = (byte) obj.optInt("lightW");

                    smallLight.startHour = (byte) obj.optInt("startHour");
                    smallLight.startMinute = (byte) obj.optInt("startMinute");
                    smallLight.endHour = (byte) obj.optInt("endHour");
                    smallLight.endMinute = (byte) obj.optInt("endMinute");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return smallLight;
    }

    /**
     * Reads only hour and minute, with no startHour fallback and no end time, unlike
     * parseAutoStart.
     */
    public static AutoStartClock parseSleepRemind(JSONObject json) {
        AutoStartClock st = new AutoStartClock();
        st.flag = (byte) json.optInt("flag");
        st.weekday = json.optInt("weekday");
        st.startHour = (byte) json.optInt("hour");
        st.startMinute = (byte) json.optInt("minute");
        return st;
    }

    /**
     * 将string转换成int数组
     */
    public static int[] replaceStringWithArray(String str) {
        // "3,5,7" gives {3, 5, 7} and "" gives an empty array. An inner empty slot stays 0, so
        // "3,,7" gives {3, 0, 7}. Trailing commas are dropped by split, so "3,5," gives {3, 5}. A
        // null str throws NullPointerException.
        int intArray[] = new int[0];
        if (!str.isEmpty()) {
            String[] stringArray = str.split(",");
            intArray = new int[stringArray.length];
            for (int i = 0; i < stringArray.length; i++) {
                if (!stringArray[i].isEmpty()) {
                    intArray[i] = Integer.parseInt(stringArray[i]);
                }
            }
        }
        return intArray;
    }

    /**
     * 把NoxClockSleep对象转换成json字符串
     *
     * @param noxClockSleep startHour：起始小时，startMinute: 起始分钟，endHour：结束小时，endMinute：结束分钟，isClockSleep：true为定点休眠，false为不定点休眠
     * @return json字符串，noxClockSleep为空时返回空字符串
     */
    public static String getNoxClockSleepJson(NoxClockSleep noxClockSleep) {
        // Built by string concatenation. weightType is always 0, and sleepFlag writes 1 or 2, the
        // values parseNoxInfo maps back to the same isClockSleep. The time strings come from
        // TimeUtill.formatMinute, and parseNoxInfo splits them on ':'.
        StringBuilder sb = new StringBuilder();
        LogUtil.e(TAG, "------getNoxClockSleepJson-----noxClockSleep:  " + noxClockSleep);
        if (noxClockSleep != null) {
            sb.append("{");
            sb.append("\"weightType\": 0,");
            sb.append("\"sleepFlag\": " + (noxClockSleep.isClockSleep ? 1 : 2) + ",");// 睡眠类型1：定点，2不定点
            sb.append("\"sleepStarttime\": \"" + TimeUtill.formatMinute(noxClockSleep.startHour, noxClockSleep.startMinute) + "\",");
            sb.append("\"sleepEndtime\":\"" + TimeUtill.formatMinute(noxClockSleep.endHour, noxClockSleep.endMinute) + "\"");
            sb.append("}");
        }
        LogUtil.e(TAG, "------getNoxClockSleepJson-----sb:  " + sb);
        return sb.toString();
    }

    /**
     * 解析一个场景数据
     */
    public static SceneItem parseSceneItem(JSONObject json) {
        // JSON keys map to differently named fields: icon goes to indexPageIconUrl, indexPic to
        // indexPageImgUrl, playPic to playerPageBgUrl and pic to listPageImgUrl.
        SceneItem item = new SceneItem();
        item.seqId = json.optLong("seq");
        item.albumId = json.optLong("albumId");
        item.albumName = json.optString("albumName");
        item.channelId = json.optInt("channelId");
        item.description = json.optString("description");
        item.indexPageIconUrl = json.optString("icon");
        item.indexPageImgUrl = json.optString("indexPic");
        item.playerPageBgUrl = json.optString("playPic");
        item.listPageImgUrl = json.optString("pic");
        item.defaultAlbumStatus = json.optInt("defaultAlbumStatus");
        item.selectedAlbumStatus = json.optInt("selectedAlbumStatus");
        int playWayInt = json.optInt("playMode");
        // 0:手机播放; 其他:设备播放;
        item.playWay = playWayInt == 0 ? Music.PlayWay.PHONE : Music.PlayWay.DEVICE;
        item.musicIds = json.optString("musicIds");
        LogUtil.log(TAG + " parseSceneItem albumId:" + item.albumId + ",name:" + item.albumName + ",playWay:" + item.playWay);
        return item;
    }

    public static AllSceneMusicData parseSceneAllItem(JSONObject json){
        // Uses the same key mapping as parseSceneItem but fills an AllSceneMusicData. The local
        // variable hides the static list of the same name, so this method does not touch that
        // list.
        AllSceneMusicData allSceneMusicData = new AllSceneMusicData();
        allSceneMusicData.seqId = json.optLong("seq");
        allSceneMusicData.albumId = json.optLong("albumId");
        allSceneMusicData.albumName = json.optString("albumName");
        allSceneMusicData.channelId = json.optInt("channelId");
        allSceneMusicData.description = json.optString("description");
        allSceneMusicData.indexPageIconUrl = json.optString("icon");
        allSceneMusicData.indexPageImgUrl = json.optString("indexPic");
        allSceneMusicData.playerPageBgUrl = json.optString("playPic");
        allSceneMusicData.listPageImgUrl = json.optString("pic");
        allSceneMusicData.defaultAlbumStatus = json.optInt("defaultAlbumStatus");
        allSceneMusicData.selectedAlbumStatus = json.optInt("selectedAlbumStatus");
        int playWayInt = json.optInt("playMode");
        // 0:手机播放; 其他:设备播放;
        allSceneMusicData.playWay = playWayInt == 0 ? Music.PlayWay.PHONE : Music.PlayWay.DEVICE;
        allSceneMusicData.musicIds = json.optString("musicIds");
        LogUtil.e(TAG,"=====  allSceneMusicData.indexPageIconUrl====:" + allSceneMusicData.indexPageIconUrl);
        LogUtil.e(TAG,"===== allSceneMusicData.indexPageImgUrl====:" + allSceneMusicData.indexPageImgUrl);
        LogUtil.e(TAG,"=====  allSceneMusicData.playerPageBgUrl====:" + allSceneMusicData.playerPageBgUrl);
        LogUtil.e(TAG,"=====allSceneMusicData===:" + allSceneMusicData);
        return allSceneMusicData;
    }




    /**
     * 解析场景专辑(不含场景音乐)
     */
    public static boolean parseAlbumInfo(String albumInfo) {
        // Returns true only for a status-0 response. The scene cache is cleared and the raw
        // response is cached per user before any items are added.
        JSONObject obj = null;
        int status;
        try {
            obj = new JSONObject(albumInfo);
            status = obj.optInt("status");
            if (status == 0) {
                HomeFragment.clearSceneCache();
                SPUtils.saveWithUserId("user_album_list_" + SceneUtils.getSleepHelpDeviceType(100), albumInfo);
                obj = obj.optJSONObject("data");
                JSONArray jarr = null;
                int count;
                int recordCount = 0;
                if (obj != null) {
                    recordCount = obj.optInt("recordCount");
                    jarr = obj.optJSONArray("recordList");
                }
                count = jarr == null ? 0 : jarr.length();
                int selPos = 0;
                // selPos ends at the last item with defaultAlbumStatus 1, and selectScenePos at
                // the last item with selectedAlbumStatus 1.
                for (int i = 0; i < count; i++) {
                    JSONObject item = jarr.optJSONObject(i);
                    SceneItem sceneItem = parseSceneItem(item);
                    HomeFragment.sceneItems.add(sceneItem);
                    if (sceneItem.defaultAlbumStatus == 1) {
                        selPos = i;
                    }
                    if (sceneItem.selectedAlbumStatus == 1) {// 最后一个选中的场景，默认是其
                        HomeFragment.selectScenePos = i;
                    }
                }
                // If no item was selected and selectScenePos is still -1, the default is used, or
                // index 0 when there is no default either.
                if (HomeFragment.selectScenePos == -1) {
                    HomeFragment.selectScenePos = selPos;
                }
                String log = TAG + " parseAlbumInfo len:" + count + ",selectScenePos:" + HomeFragment.selectScenePos;
                LogUtil.logTemp(log);
                LogUtil.log(log);
                // The chosen album id is saved before the offset below is added, while
                // selectScenePos is still a real list index.
                if (count > 0) {
                    short deviceType = SceneUtils.getSleepHelpDeviceType(100);
                    String key = "default_album_id_" + deviceType;
                    LogUtil.log(TAG + " parseAlbumInfo key:" + key + ",albumId:" + HomeFragment.sceneItems.get(HomeFragment.selectScenePos).albumId);
                    SPUtils.saveWithUserId(key, HomeFragment.sceneItems.get(HomeFragment.selectScenePos).albumId);
                }
                // Uses the server's recordCount, not the array length. A blank item is added at
                // the end. A first-item selection moves to index 2: [A,B,C,D,E,blank] becomes
                // [B,C,A,D,E,blank].
                if (recordCount > 4) {
                    HomeFragment.sceneItems.add(new SceneItem());
                    final int middle = Integer.MAX_VALUE / 2 - 3;
                    LogUtil.log(TAG + " selPos:" + HomeFragment.selectScenePos + ",middle:" + middle + ",max:" + Integer.MAX_VALUE);
                    if (HomeFragment.selectScenePos == 0) {
                        // 如果选择的是第一个场景，则放在第三位
                        SceneItem selItem = HomeFragment.sceneItems.remove(0);
                        HomeFragment.selectScenePos = 2;
                        HomeFragment.sceneItems.add(HomeFragment.selectScenePos, selItem);
                    }
                    // middle is 2147483647 / 2 - 3 = 1073741820, so a position of 2 becomes
                    // 1073741822. From here on, selectScenePos is not a plain list index.
                    HomeFragment.selectScenePos += middle;
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The shared list is cleared before parsing, so malformed JSON or a non-zero status leaves it
     * empty. This method writes no preferences and does not change HomeFragment.
     */
    public static void parseAllSceneMusic(String albumInfo) {
        LogUtil.e(TAG, "======parseAllSceneMusic albumInfo===:" + albumInfo);
        JSONObject obj = null;
        int status;
        try {
            allSceneMusicData.clear();
            obj = new JSONObject(albumInfo);
            status = obj.optInt("status");
            if (status == 0) {
                obj = obj.optJSONObject("data");
                JSONArray jarr = null;
                int count;
                if (obj != null) {
                    jarr = obj.optJSONArray("recordList");
                }
                count = jarr == null ? 0 : jarr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = jarr.optJSONObject(i);
                    AllSceneMusicData sceneItem = parseSceneAllItem(item);
                    LogUtil.e(TAG, "=======item======:" + sceneItem);
                    allSceneMusicData.add(sceneItem);
                }
                String log = TAG + " parseAllSceneMusic len:" + count;
                LogUtil.logTemp(log);
                LogUtil.log(log);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
