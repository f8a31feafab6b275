/*
 * Keeps application-wide state in static fields: the signed-in user, family members, sleep-helper
 * settings, alarm clocks, one version record per device type, and many public screen, playback and
 * device flags. The user object is a single final instance, so setCurrentUser copies a new account
 * into it. It then creates the phone's scene devices and mobile scene config, or rebinds existing
 * ones to the new user id. clearCache empties the user along with the members and the scene cache.
 * getMusic finds one music entry in a JSON list cached in the application's shared preferences.
 */
package com.renledex.xiangshui.utils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.SleepHelperConfig;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.bean.SceneDevice;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * 全局数据
 */
public class GlobalInfo {
    private static final String TAG = GlobalInfo.class.getSimpleName();
    public static final VersionInfo appVerInfo = new VersionInfo();
    /**
     * Only getDeviceVersion reads or adds to this list, so it holds one VersionInfo per device
     * type, created on first request.
     */
    private static final ArrayList<VersionInfo> deviceVers = new ArrayList<VersionInfo>();
    /**
     * Final shared instance: setCurrentUser copies fields into it and clearCache empties it, so
     * code holding this reference sees account switches without re-reading the field.
     */
    public static final User user = new User();
    /**
     * Emptied by clearCache together with the user.
     */
    public static final ArrayList<User> members = new ArrayList<User>();
    public static final SleepHelperConfig sleepConfig = new SleepHelperConfig();
    public static final ArrayList<SceneAlarmClock> clocks = new ArrayList<SceneAlarmClock>();
    public static int mUnReadMessage = 0;
    public static boolean mHaveNewFriendRequest = false;
    public static boolean mClickedCloseUpdate = false;
    public static final boolean IS_INTERNATIONAL_VERSION = false;//true是国外版本，false是国内版本
    public static boolean chunyu = false;
    public static final boolean needPlayMusic = true;//需要切歌
    public static String wenjuan;
    /**
     * Byte codes for the temperature unit, 1 for Celsius and 2 for Fahrenheit by their names.
     */
    public static final byte TempUnit_C = 1;
    public static final byte TempUnit_F = 2;
    public static boolean mIsLightOpen = false;  //控灯界面，灯是否是打开状态，
    public static boolean BLE_DEVICE_UPGRADING = false;
    public static boolean mStart = false;
    public static boolean mStop = false;
    public static boolean mIsMuiscRunnging = false;
    /**
     * 刚开始闹钟的提示框，用户没有点击确定或取消，按home
     */
    public static boolean mNoStartAlarmShow = true;
    /**
     * 是否显示监测结果页面
     */
    private static boolean showReportResult = false;
    public static String lastUseNoxId;
    public static String lastUseNoxName;
    /**
     * 内置设备状态
     */
    private static int sSleepHelperDeviceLineState;
    /**
     * 场景睡眠是否开始
     */
    private static boolean sSceneSleepStarted;
    public static NoxWorkMode noxWorkMode;
    /**
     * 是否通过nox启动睡眠功能
     */
    public static boolean isStartSleepFromNox = false;

    public static Album sCurPlayingAlbum;
    public static boolean sleepSystem;


    /**
     * 是否开启微信计划
     */
    public static boolean smplan;
    /**
     * 是從nox2wu發送給手機的信息
     */
    public static boolean isNox2WStartMusicFromPhone = false;

    /**
     * 是否是通过手势关闭音乐
     */
    public static boolean isCloseMusicFromGesture = false;
    /**
     * 是否是通过手势切换音乐
     */
    public static boolean isGestureChangeMusic = false;

    /**
     * 是否允许在非wifi环境播放音乐
     */
    public static boolean allowPhoneNetWorkPlayMusic = false;

    /**
     * Backing flag for isPhoneAlarmValid and setPhoneAlarmValid; starts false.
     */
    private static boolean mIsPhoneAlarmValid=false;



    /**
     * Scans linearly for the first record whose deviceType equals type. On a miss it stores and
     * returns a new VersionInfo(type), so later calls for that type get the same object. The
     * method is synchronized because the check-then-add on the shared list would otherwise let two
     * threads each add a record for one type.
     */
    public static synchronized VersionInfo getDeviceVersion(short type) {
        VersionInfo vi = null;
        for (VersionInfo ver : deviceVers) {
            if (ver.deviceType == type) {
                vi = ver;
                break;
            }
        }
        if (vi == null) {
            vi = new VersionInfo(type);
            deviceVers.add(vi);
        }
        return vi;
    }

    /**
     * Copies the account into the shared user rather than swapping the reference. u must not be
     * null. The scene devices and mobile config below are created once and then only get their
     * device id (and, for the config, user id) rebound to the new user's id, so their other
     * settings carry over between accounts.
     */
    public static void setCurrentUser(User u) {
        // The id is copied first because every scene device and config below derives its device id
        // from user.getUserId(); for example, user id 1024 gives device id "1024".
        user.setUserId(u.getUserId());
        user.password = u.password;
        user.email = u.email;
        user.nickname = u.nickname;
        user.gender = u.gender;
        user.height = u.height;
        user.weight = u.weight;
        user.birthday = u.birthday;
        user.mobile = u.mobile;
        user.avatar = u.avatar;
        user.emailStatus = u.emailStatus;
        user.mobileStatus = u.mobileStatus;
        user.setDevices(u.getDevices());

        if (GlobalInfo.user.phoneDevice == null) {
            SceneUtils.initPhoneDevice();
        } else {
            GlobalInfo.user.phoneDevice.deviceId = String.valueOf(GlobalInfo.user.getUserId());
        }
        // Unlike the other devices, an existing nullDevice is left untouched on an account switch.
        if (GlobalInfo.user.nullDevice == null) {
            SceneUtils.initNullDevice();
        }

        // A new sleep-aid device gets role sleepAid, device type -1, scene 100 and sub-scene 0; it
        // differs from the alarm device built below only in its role.
        if (GlobalInfo.user.phoneSleepHelpSceneDevice == null) {
            GlobalInfo.user.phoneSleepHelpSceneDevice = new SceneDevice();
            GlobalInfo.user.phoneSleepHelpSceneDevice.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
            GlobalInfo.user.phoneSleepHelpSceneDevice.setDeviceRole("sleepAid");
            GlobalInfo.user.phoneSleepHelpSceneDevice.setDeviceType((short) -1);
            GlobalInfo.user.phoneSleepHelpSceneDevice.setSceneId(100);
            GlobalInfo.user.phoneSleepHelpSceneDevice.setSceneSubId(0);
        } else {
            GlobalInfo.user.phoneSleepHelpSceneDevice.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
        }

        // New mobile config: every flag and time 0, music seqid 0, seqid 1, scene 100, sub-scene
        // 0. An existing config keeps all of these and only gets its device id and user id updated.
        if (GlobalInfo.user.sceneConfigMobile == null) {
            GlobalInfo.user.sceneConfigMobile = new SceneConfigMobile();
            GlobalInfo.user.sceneConfigMobile.setAidingTime(0);
            GlobalInfo.user.sceneConfigMobile.setDeivceId(String.valueOf(GlobalInfo.user.getUserId()));
            GlobalInfo.user.sceneConfigMobile.setDeviceType((short) -1);
            GlobalInfo.user.sceneConfigMobile.setMusicFlag(0);
            GlobalInfo.user.sceneConfigMobile.setMusicSeqid(0L);
            GlobalInfo.user.sceneConfigMobile.setSceneId(100);
            GlobalInfo.user.sceneConfigMobile.setSceneSubId(0);
            GlobalInfo.user.sceneConfigMobile.setSeqid(1L);
            GlobalInfo.user.sceneConfigMobile.setSleepAidingflag(0);
            GlobalInfo.user.sceneConfigMobile.setSmartStopFlag(0);
            GlobalInfo.user.sceneConfigMobile.setUserId(GlobalInfo.user.getUserId());
        } else {
            GlobalInfo.user.sceneConfigMobile.setDeivceId(String.valueOf(GlobalInfo.user.getUserId()));
            GlobalInfo.user.sceneConfigMobile.setUserId(GlobalInfo.user.getUserId());
        }

        if (GlobalInfo.user.phoneAlarmSceneDevice == null) {
            GlobalInfo.user.phoneAlarmSceneDevice = new SceneDevice();
            GlobalInfo.user.phoneAlarmSceneDevice.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
            GlobalInfo.user.phoneAlarmSceneDevice.setDeviceRole("clock");
            GlobalInfo.user.phoneAlarmSceneDevice.setDeviceType((short) -1);
            GlobalInfo.user.phoneAlarmSceneDevice.setSceneId(100);
            GlobalInfo.user.phoneAlarmSceneDevice.setSceneSubId(0);
        } else {
            GlobalInfo.user.phoneAlarmSceneDevice.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
        }

        // Logs the shared user after the copy, using User's string form.
        LogUtil.logE("更换帐号：" + user);
    }

    /**
     * Resets shared session state: the user object is cleared in place rather than replaced, the
     * member list and HomeFragment's scene cache are emptied, and scene sleep is marked stopped.
     */
    public static void clearCache() {
        user.clear();
        members.clear();
        HomeFragment.clearSceneCache();
        setSceneStatus(false);
    }

    public static boolean isXmly() {
        return xmly;
    }

    public static void setXmly(boolean xmly) {
        GlobalInfo.xmly = xmly;
    }

    /**
     * Backing field for isXmly and setXmly; it may sit after them because method bodies can refer
     * to static fields declared later in the class.
     */
    private static boolean xmly;


    /**
     * 首次登录成功，引导页是否要显示。true:显示，false:不显示
     * true代表User对象刚刚生成，即为首次登录。
     */
    public static boolean isFirstLogin = false;

    /**
     * Same lookup, with the music type fixed to Music.MusicType.SCENE.
     */
    public static SleepMusic getMusic(short deviceType, long musicId) {
        return getMusic(deviceType, musicId, Music.MusicType.SCENE);
    }

    public static SleepMusic getMusic(short deviceType, long musicId, Music.MusicType type) {
        // The cached list is kept per device type and system language; for device type 5 and an
        // English default locale, the preference key is "music_5_en".
        String language = Locale.getDefault().getLanguage();
        String musicStr = SleepaceApplication.getInstance().mSp.getString("music_" + deviceType + "_" + language, "");
        ArrayList<SleepMusic> musics = JsonParser.parseMusic(type, musicStr);
        // Returns the first entry whose id equals musicId, or null when the parser gives no list
        // or no entry matches.
        if (musics != null) {
            Iterator<SleepMusic> iterator = musics.iterator();
            while (iterator.hasNext()) {
                SleepMusic music = iterator.next();
                if (music.id == musicId) {
                    return music;
                }
            }
        }

        return null;
    }

    public static boolean isPhoneAlarmValid() {
        return mIsPhoneAlarmValid;
    }

    public static void setPhoneAlarmValid(boolean mIsPhoneAlarmValid) {
        GlobalInfo.mIsPhoneAlarmValid = mIsPhoneAlarmValid;
    }

    /**
     * Acts only on a real transition: the new value is stored and logged with its caller, so
     * repeated calls with an unchanged value do nothing.
     */
    public static void setSceneStatus(boolean sceneStart) {
        if (sSceneSleepStarted != sceneStart) {
            sSceneSleepStarted = sceneStart;
            String msg = TAG + "   改变场景状态：" + sceneStart + ",caller:" + LogUtil.getCaller();
            LogUtil.logTemp(msg);
            LogUtil.log(TAG + " setSceneStatus:" + sceneStart + ",caller:" + LogUtil.getCaller());

        }
    }

    public static boolean getSceneStatus() {
        return sSceneSleepStarted;
    }

    public static int getsSleepHelperDeviceLineState() {
        return sSleepHelperDeviceLineState;
    }

    public static void setsSleepHelperDeviceLineState(int sleepHelperDeviceLineState) {
        sSleepHelperDeviceLineState = sleepHelperDeviceLineState;
    }

    public static boolean isShowReportResult() {
        return showReportResult;
    }

    public static void setShowReportResult(boolean showReportResult) {
        GlobalInfo.showReportResult = showReportResult;
    }
    private static boolean isSceneAutoStart = false;
    /**
     * 场景自动启动
     */
    public static boolean isSceneAutoStart() {
        return isSceneAutoStart;
    }

    public static void setSceneAutoStart(boolean isSceneAutoStart) {
        GlobalInfo.isSceneAutoStart = isSceneAutoStart;
    }

    /**
     * 是否需要检测设备工作状态
     */
    public static boolean isMonitorDeviceWorking = false;

    /**
     * 是否显示过H5授权弹框
     */
    public static boolean h5AuthDialogHasShowed = false;
}
