/*
 * Picks the backend hosts for one of four numbered environments and keeps the request addresses
 * the app uses in public static fields. On class load the static block reads the saved environment
 * from shared preferences, or falls back to SleepConfig.PACKAGE_ENVIRONMENT, and passes it to
 * initEnvironment. initEnvironment fills the per-environment China hosts and copies them into the
 * active SERVER_HOST, HTML5_WEB and SOCKET_ADRESS. resetDiscoveryUrl then rebuilds the full
 * discovery URLs from SERVER_DISCOVERY_HOST. Most other fields are relative endpoint paths that do
 * not change with the environment.
 */
package com.renledex.xiangshui.utils.configs;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

/**
 * @Description: 后台http请求地址use
 */
public class WebUrlConfig {
    //region--测试环境1.1 、开发
    public static final String HOST_NAME_1_1 = "203.0.113.10:9880";
    public static final String HOST_NAME_1_2 = "203.0.113.10:89";
    public static final String HOST_NAME_1_3 = "203.0.113.10:9880";
    public static final String HOST_NAME_1_4 = "203.0.113.10";
    public static final String HOST_NAME_1_5 = "203.0.113.10:89";
    public static final String HOST_NAME_1_6 = "203.0.113.10:89/streamMedia/index.html";

    //endregion

    //region--测试环境2.0、服务端
    public static final String HOST_NAME_2_1 = "discovery.test.service.example";
    /**
     * Environment 2 swaps the first two roles: HOST_NAME_2_1 becomes SOUNDLIGHT_HOST and
     * HOST_NAME_2_2 becomes SERVER_DISCOVERY_HOST. Both hold the same value, so the swap changes
     * nothing today.
     */
    public static final String HOST_NAME_2_2 = "discovery.test.service.example";
    public static final String HOST_NAME_2_3 = "webapi.test.service.example";
    public static final String HOST_NAME_2_4 = "webapi.test.service.example";
    public static final String HOST_NAME_2_5 = "203.0.113.20";
    public static final String HOST_NAME_2_6 = "webapi.test.service.example/streamMedia/index.html";

    //endregion

    //region--正式环境3.0、中华公共版
    public static final String HOST_NAME_3_1 = "discovery.service.example";
    /**
     * For environment 3, HOST_NAME_3_1 is the discovery host and HOST_NAME_3_5 the sound-light
     * host. Every entry except HOST_NAME_3_4 gets a scheme prefix.
     */
    public static final String HOST_NAME_3_2 = "apph5.service.example";
    public static final String HOST_NAME_3_3 = "webapi.service.example";
    public static final String HOST_NAME_3_4 = "ccc.service.example";
    public static final String HOST_NAME_3_5 = "discovery.service.example";
    public static final String HOST_NAME_3_6 = "apph5.service.example/streamMedia/index.html";

    //endregion

    public static final String HTML5_WEB_OVERSEA = "https://webapi2.service.example";//海外 html5
    /**
     * HTML5_WEB_CHINA, SERVER_HOST_CHINA, SOUNDLIGHT_HOST and GUIDE_VIDEO_H5 have no initializer;
     * initEnvironment fills them. Environment 4 leaves SOUNDLIGHT_HOST and GUIDE_VIDEO_H5
     * untouched, so they keep the previous environment's values, or null if 4 is the first
     * environment set.
     */
    public static String HTML5_WEB_CHINA;

    public static String SERVER_HOST_CHINA;//中华服务器
	public static final String SERVER_HOST_OVERSEA = "https://webapi2.service.example";
    public static String SOUNDLIGHT_HOST;
    public static String GUIDE_VIDEO_H5;

    public static final String HOST_NAME_4 = "http://192.168.1.100" + "\uFF1A" + "81";

    public static final String HTML5_WEB_HOST = "webapi2.service.example";// 海外 html5
    /**
     * Base for the six discovery URLs that resetDiscoveryUrl builds. It is set in each of
     * environments 1 to 4, so it must be assigned before resetDiscoveryUrl runs.
     */
    public static String SERVER_DISCOVERY_HOST;
    public static String HTML5_WEB;

    /**
     * Bare host with no scheme. The port is kept separately in SOCKET_PORT.
     */
    public static String SOCKET_ADRESS;
    public static String SOCKETADDRESS_CHINA;//中华服务器
    public static final String SOCKETADDRESS_OVERSEA = "cce.service.example";// 海外socketaddress
    /**
     * The two ports are assigned only in the static block (9010 and 8071), so switching
     * environments does not change them.
     */
    public static int SOCKET_PORT;
    public static int Long_SOCKETPORT;
    /**
     * Active API host, copied from SERVER_HOST_CHINA at the end of initEnvironment.
     * isChineseServer compares against it.
     */
    public static String SERVER_HOST;
    /**
     * Unlike the path fields below, these hold full URLs (SERVER_DISCOVERY_HOST plus a path). They
     * are rebuilt whenever the discovery host changes.
     */
    public static String MUSIC_RECOMMEND_URL;
    public static String MUSIC_COLLECT_URL;
    public static String MUSIC_COLLECTIONS_URL;
    public static String MUSIC_REMOVE_COLLECTION;
    public static String URL_DISCOVERY_BANNER_AD;
    public static String URL_DISCOVERY_NEWS;
    /**
     * From here on, most entries are server-relative paths starting with "/". They are not touched
     * by initEnvironment.
     */
    public static String URL_UPDATE_TIMEZONE = "/pro/account/timezone";
    public static String URL_REGIST = "/pro/account/register";
    /**
     * Same path as URL_REGIST. Editing one does not update the other.
     */
    public static final String REGISTER_URL = "/pro/account/register";
    public static final String GET_VERIFICATION_CODE_URL = "/pro/account/register/code";//注册获取验证码
    public static final String URL_CHECK_VERFICATION = "/pro/account/user/code/check";// 验证验证码
    public static final String URL_CHECK_USER_EXIST = "/pro/account/user/exist";
    public static String URL_CHECK_UPDATE = "/pro/version/update/v2";
    public static String URL_ACTIVATE = "/pro/account/activate/send";
    public static String URL_EDIT_USERINFO = "/pro/account/user/edit";
    public static String URL_UPLOAD_IMAGE = "/pro/account/user/avator";// 上传头像
    public static String URL_LOGIN = "/pro/account/login";
    public static final String DEVICE_LIST_URL = "/pro/account/device/info";// 关联设备列表
    /**
     * Same path as DEVICE_LIST_URL but not final, so the two can drift apart if this one is
     * reassigned.
     */
    public static String URL_DEVICE_LIST = "/pro/account/device/info";
    public static final String URL_FORGET_PASSWORD_STEP_ONE = "/pro/account/pwd/forget/setp1";// 忘记密码
    public static final String URL_FORGET_PASSWORD_STEP_SECOND = "/pro/account/pwd/forget/setp2";// 忘记密码
    public static String URL_FORGET_PWD = "/pro/account/pwd/forget";// 忘记密码
    public static String URL_RESET_PWD = "/pro/account/pwd/reset";// 设置密码
    public static String URL_BIND_DEVICE = "/pro/account/device/bind";// 绑定关联设备
    public static String URL_UNBIND_DEVICE = "/pro/account/device/unbind";// 解绑设备
    public static String URL_FEEDBACK = "/pro/feedback/upload";// 反馈
    public static String URL_UPLOAD_VERSION = "/pro/account/device/version";// 上传设备版本号
    public static String URL_GET_DEVICE_NEW_VERSION = "/pro/account/device/detail";// 获取设备新版本
    public static String URL_SLEEP_HELPER_SETTING = "/pro/account/sleep/aiding/replace";// 修改睡眠辅助信息
    public static String URL_SET_MAINACCOUNT = "/pro/old/member/choose";// 设置主账号
    public static String URL_CREATE_MEMBER = "/pro/old/member/create";// 创建成员
    public static String URL_DELETE_MEMBER = "/pro/old/member/del";// 删除成员
    public static String URL_SEARCH_USER = "/pro/account/user/search";// 查找用户
    public static String URL_ATTENTION_USER = "/pro/account/friend/request/v2";// 关注用户
    public static String URL_ACCOUNT_BIND_STEP1 = "/pro/account/user/bind/step1";// 绑定海外手机
    /**
     * Same path as URL_CHECK_USER_EXIST.
     */
    public static String URL_ACCOUNT_EXIST = "/pro/account/user/exist";// 海外判断前用户手机注册情况
    public static String URL_ACCOUNT_BIND_STEP2 = "/pro/account/user/bind/step2";// 绑定海外手机第二步
    public static String URL_ACCOUNT_UNBIND = "/pro/account/user/unbind";// 解绑海外手机
    public static String URL_ACCOUNT_THIRD_BIND = "/pro/account/third/bind";// 绑定第三方账号
    public static String URL_ACCOUNT_THIRD_UNBIND = "/pro/account/third/unbind";// 解绑第三方账号
    public static String URL_CANCEL_ATTENTION = "/pro/account/friend/del";// 取消关注用户
    /**
     * Same path as URL_ACCOUNT_THIRD_BIND.
     */
    public static String URL_BIND_PLATFORM_ACCOUNT = "/pro/account/third/bind";
    public static String URL_GET_SLEEP_CONFIG = "/pro/account/sleep/remind";//获取睡眠闹铃提醒、辅助功能
    public static String URL_SET_SLEEP_REMIND_CONFIG = "/pro/account/sleep/remind/replace";//设置睡眠闹铃提醒
    public static String URL_SET_AUTO_START_CONFIG = "/pro/scene/config/reston";//设置自动开启
    public static String URL_EDIT_REMARKNAME = "/pro/account/friend/remark";
    public static String URL_EDIT_SMARTCLOCK = "/pro/account/sleep/clock/repalce";
    public static String URL_DELETE_SMARTCLOCK = "/pro/account/sleep/clock/del";
    public static String URL_EDIT_USER_EXT_INFO = "/pro/account/user/ext/edit";
    public static String URL_GET_LAST_NOX_INFO = "/pro/account/device/last";
    public static String URL_GET_DEVICE_CONFIG_INFO = "/pro/scene/config/info";
    public static String URL_CONFIG_NOX_SLEEPHELPER = "/pro/scene/config/nox";
    public static String URL_SCENE_DEVICE_CONFIG = "/pro/scene/device/config";//硬件场景配置
    public static String URL_REQUEST_CODE = "/pro/account/servercode";
    public static String URL_COMPOSITE = "/pro/other/multi";
    public static String URL_EDIT_USER_INFOS = "/pro/account/user/ext";
    public static String URL_EDIT_DEVICE_WIFI_NAME = "/pro/account/device/wifi";
    public static String URL_MUSIC_LIST = "/pro/config/music";
    public static String URL_SCENE_INFO = "/pro/scene/info";
    public static String URL_SCENE_UPDATE = "/pro/scene/update";
    public static String URL_SCENE_CONFIG_MILKY = "/pro/scene/config/milky";
    public static String URL_SCENE_ALARM_ADD = "/pro/scene/clock/add";
    public static String URL_SCENE_ALARM_GET = "/pro/scene/clock/get";
    public static String URL_SCENE_ALARM_UPDATE = "/pro/scene/clock/update";
    public static String URL_SCENE_ALARM_DEL = "/pro/scene/clock/del";
    public static String URL_SCENE_CONFIG_PHONE = "/pro/scene/config/mobile";
    /**
     * Same path as URL_CONFIG_NOX_SLEEPHELPER.
     */
    public static String URL_SCENE_CONFIG_NOX = "/pro/scene/config/nox";
    public static String URL_DOWN_HISTORY = "/pro/data/history";
    public static String URL_DOWN_DEMO_DATA = "/pro/data/history/demo";
    public static String URL_UPLOAD_HISTORY = "/pro/data/history/upload";
    public static String URL_FRIEND_LIST = "/pro/account/friend/list";
    public static String URL_FRIEND_REQUEST = "/pro/account/friend/request/list";
    public static String URL_AGREE_REQUEST = "/pro/account/friend/agree";
    public static String URL_IGNORE_REQUEST = "/pro/account/friend/ignore";
    public static String URL_SET_AUTO_SLEEP = "/pro/account/sleep/timing/se/replace";
    public static String DOWNLOAD_Remark_URL = "/pro/data/remark";// 请参考数据上传接口upload_removark
    public static String UPLOAD_Remark_URL = "/pro/data/remark/upload";//只是上传remark的数据 里面包含了息屏信息
    public static String DOWNLOAD_ADVICECOMMENT = "/pro/data/advicecomment/v2";
    /**
     * A full URL rather than a path, so it stays the same in every environment.
     */
    public static String URL_PHOTO_LITE = "http://webapi.service.example/webapi";// 照片上传地址
    public static String DOWNLOAD_HISTORYCOUNT = "/pro/data/history/count";//获取历史数据数量
    public static String URL_GET_MESSAGE_LIST = "/pro/message/list";//获取消息列表
    public static String URL_GET_USER_AD = "/pro/account/channel/ad";//正式/开发的地址都为 服务器地址
    /**
     * Paths ending in ".html" name pages rather than "/pro/" endpoints.
     */
    public static String URL_HELP_CENTER = "/faqs/index.html";
    public static String URL_THIRD_PART_LOGIN = "/pro/account/third/login";//第三方登陆
    public static String URL_DATA_EXCEPTION = "/faqs/detail.html";
    /**
     * Same path as URL_DATA_EXCEPTION.
     */
    public static String URL_SPECIAL_SCENE = "/faqs/detail.html";//特殊用户配置说明
    public static String AttendFriend = "/rank/attentionF.html";// 关注好友(新版)
    public static String RANK_FRIEND = "/rank/rankList.html";// 好友排行
    public static String SCENE_BANNER = "/pro/other/banner";//场景BANNER
    public static String URL_DESCRIPTION = "/pro/other/description";
    public static String URL_USER_LICENCE = "/other/terms.html";//用户协议
    public static String URL_SMALL_NIGHT_LIGHT_GET = "/pro/scene/nightlight/get";//获取小夜灯场景配置
    public static String URL_SMALL_NIGHT_LIGHT_UPDATA = "/pro/scene/nightlight/update";//配置小夜灯场景配置

    /**
     * These share the "/app-discovery/" prefix used by the discovery URLs but stay relative; they
     * are not rebuilt by resetDiscoveryUrl.
     */
    public static String URL_SLEEP_THEME_ALBUM_LIST = "/app-discovery/musicAlbum/albums";
    public static String URL_SLEEP_THEME_UPDATE_SELECTED_ALBUM = "/app-discovery/musicAlbum/updateSelectedAlbum";
    public static String URL_SLEEP_THEME_UPDATE_LOCAL_MUSIC = "/app-discovery/musicAlbum/localMusic";
    public static String URL_TUTORIAL_SUMMARY = "/app-discovery/tutorial/summary";//引导信息
    public static String URL_TUTORIAL_DETAIL = "/app-discovery/tutorial/detail";//引导详情
    public static String URL_TUTORIAL_SUMMARY2 = "/app-discovery/tutorial/summary2";//引导信息
    public static String URL_TUTORIAL_DETAIL2 = "/app-discovery/tutorial/detail2";//引导详情
    public static String URL_MUSIC_ALBUM_CHANNEL_MUSIC = "/app-discovery/musicAlbum/channelMusic";
    public static String URL_SLEEP_THEME_ALBUM_LIST2 = "/app-discovery/musicAlbum/albums2";

    //for test debug表示调试
    public static final String URL_TraceLog = "http://logstats.service.example/log-service/z1/log-op.do";
    /**
     * Log endpoints are fixed full URLs and do not follow the selected environment.
     */
    public static final String Upload_Err_log = "http://logstats.service.example/log-service/z1/log-error.do";
    public static final String URL_TraceLog_Test = "http://203.0.113.10:8060/log-service/z1/log-op.do";
    /** The log service's host from the "TestModel" setting LogUrl (TestModelUtils.initIp); null: the fixed hosts. */
    public static String LOG_HOST;

    //    中国 wifi设备socket地址
    public static final String NOX2_WIFI_UDP_IP = "224.0.1.2";
    /**
     * The UDP address lies in the IPv4 multicast range and pairs with port 60000. The TCP port is
     * a separate constant.
     */
    public static final int NOX2_WIFI_UDP_PORT = 60000;
    public static final int NOX2_WIFI_TCP_PORT = 56789;
    /**
     * Device-setting paths, relative like the endpoints above.
     */
    public static final String NOX2_GESTURE_INFO_GET_V2 = "/pro/config/device/setting/info/v2";
    public static final String NOX2_GESTURE_INFO_SET = "/pro/config/device/setting/update";

    static {
        //读取保存的环境,没有则使用打包时的默认环境
        int curEnvironment = SleepaceApplication.getInstance().mSp.getInt("sp_key_environment", SleepConfig.PACKAGE_ENVIRONMENT);
        // If the value is not 1 to 4, no branch runs and the hosts stay null. Concatenation then
        // produces discovery URLs that start with "null".
        initEnvironment(curEnvironment);
        // These three assignments repeat the copies initEnvironment has just made, so the values
        // do not change.
        SOCKET_ADRESS = SOCKETADDRESS_CHINA;
        // Ports are set only here, after initEnvironment, and keep these values for the life of
        // the process.
        SOCKET_PORT = 9010;
        Long_SOCKETPORT = 8071;
        HTML5_WEB = HTML5_WEB_CHINA;
        SERVER_HOST = SERVER_HOST_CHINA;
        // Same six URLs resetDiscoveryUrl already built inside initEnvironment.
        MUSIC_RECOMMEND_URL = SERVER_DISCOVERY_HOST + "/app-discovery/music/recommends";
        MUSIC_COLLECT_URL = SERVER_DISCOVERY_HOST + "/app-discovery/music/collection";
        MUSIC_COLLECTIONS_URL = SERVER_DISCOVERY_HOST + "/app-discovery/music/collections";
        MUSIC_REMOVE_COLLECTION = SERVER_DISCOVERY_HOST + "/app-discovery/music/removeCollection";
        URL_DISCOVERY_BANNER_AD = SERVER_DISCOVERY_HOST + "/app-discovery/discovery/slide/info";
        URL_DISCOVERY_NEWS = SERVER_DISCOVERY_HOST + "/app-discovery/discovery/article/index";
    }

    /**
     * Switches every environment-dependent field, and callable again later to change environments
     * at runtime. Fields built from these hosts elsewhere keep their old values until they are
     * rebuilt.
     */
    public static void initEnvironment(int environment){
        LogUtil.logTemp("initEnvironment:"+environment);
        // commit() writes synchronously, so the choice is saved before anything else runs and the
        // next class load reads it back.
        SleepaceApplication.getInstance().mSp.edit().putInt("sp_key_environment",environment).commit();
        SleepConfig.PACKAGE_ENVIRONMENT  = environment;

        // Logging is off only for environment 3. Environment 1, 2, 4 or any unknown number turns
        // it on.
        LogUtil.logEnable = (SleepConfig.PACKAGE_ENVIRONMENT != 3);

        // Each branch sets the China hosts for one environment. A value outside 1 to 4 leaves
        // every host as it was before the call.
        if(SleepConfig.PACKAGE_ENVIRONMENT == 1){
            SERVER_DISCOVERY_HOST = "http://" + HOST_NAME_1_1;
            HTML5_WEB_CHINA = "http://" + HOST_NAME_1_2;
            SERVER_HOST_CHINA = "http://" + HOST_NAME_1_3;
            SOCKETADDRESS_CHINA = HOST_NAME_1_4;
            SOUNDLIGHT_HOST = "http://" + HOST_NAME_1_5;
            GUIDE_VIDEO_H5 = "http://" + HOST_NAME_1_6;
        }else if(SleepConfig.PACKAGE_ENVIRONMENT == 2){
            SOUNDLIGHT_HOST = "https://" + HOST_NAME_2_1;
            SERVER_DISCOVERY_HOST = "https://" + HOST_NAME_2_2;
            HTML5_WEB_CHINA = "https://" + HOST_NAME_2_3;
            SERVER_HOST_CHINA = "https://" + HOST_NAME_2_4;
            SOCKETADDRESS_CHINA = HOST_NAME_2_5;
            GUIDE_VIDEO_H5 = "http://" + HOST_NAME_2_6;
        }else if(SleepConfig.PACKAGE_ENVIRONMENT == 3){
            //正式
            SERVER_DISCOVERY_HOST = "https://" + HOST_NAME_3_1;
            HTML5_WEB_CHINA = "https://" + HOST_NAME_3_2;
            SERVER_HOST_CHINA = "https://" + HOST_NAME_3_3; //中华服务器
            SOCKETADDRESS_CHINA = HOST_NAME_3_4; //中华服务器
            SOUNDLIGHT_HOST = "https://" + HOST_NAME_3_5;
            GUIDE_VIDEO_H5 = "http://" + HOST_NAME_3_6;
        }else if(SleepConfig.PACKAGE_ENVIRONMENT == 4){
            // Environment 4 uses literal hosts instead of the HOST_NAME constants, and it sets
            // neither SOUNDLIGHT_HOST nor GUIDE_VIDEO_H5.
            SERVER_DISCOVERY_HOST = "http://192.168.1.199:9080" ;
            HTML5_WEB_CHINA = "http://192.168.1.100:81" ;
            SERVER_HOST_CHINA = "http://192.168.1.199:9080" ;
            SOCKETADDRESS_CHINA = "192.168.1.199" ;
        }

        // Copying the China hosts into the active fields means that right after this call
        // SERVER_HOST equals SERVER_HOST_CHINA and isChineseServer returns true.
        SERVER_HOST = SERVER_HOST_CHINA;
        HTML5_WEB = HTML5_WEB_CHINA;
        SOCKET_ADRESS = SOCKETADDRESS_CHINA;
        // Runs last because it reads the SERVER_DISCOVERY_HOST set by the branches above.
        resetDiscoveryUrl();
    }

    /**
     * Compares by string content, and returns true as long as SERVER_HOST still matches the value
     * initEnvironment copied. It throws NullPointerException if SERVER_HOST_CHINA is null, for
     * example after loading with an environment outside 1 to 4.
     */
    public static boolean isChineseServer() {
        return (SERVER_HOST_CHINA.equals(SERVER_HOST));
    }

    /**
     * 按当前发现服务地址重新初始化接口
     */
    public static void resetDiscoveryUrl() {
        MUSIC_RECOMMEND_URL = SERVER_DISCOVERY_HOST + "/app-discovery/music/recommends";
        MUSIC_COLLECT_URL = SERVER_DISCOVERY_HOST + "/app-discovery/music/collection";
        MUSIC_COLLECTIONS_URL = SERVER_DISCOVERY_HOST + "/app-discovery/music/collections";
        MUSIC_REMOVE_COLLECTION = SERVER_DISCOVERY_HOST + "/app-discovery/music/removeCollection";
        URL_DISCOVERY_BANNER_AD = SERVER_DISCOVERY_HOST + "/app-discovery/discovery/slide/info";
        URL_DISCOVERY_NEWS = SERVER_DISCOVERY_HOST + "/app-discovery/discovery/article/index";
    }
}
