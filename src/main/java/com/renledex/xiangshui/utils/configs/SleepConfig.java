/*
 * Shared constants for environment, language, monitoring thresholds, invalid-value markers,
 * relationship and update states, config file keys and guide flags. Byte-typed thresholds must
 * stay within -128 to 127.
 */
package com.renledex.xiangshui.utils.configs;

public class SleepConfig {
    /**
     * Not final, so this value can be changed at run time, unlike the rest of the class.
     */
    public static int PACKAGE_ENVIRONMENT = 3;

    public static final String SLEEPFONT = "sans-serif-light";
    public static final String LANG_ZH = "zh";
    public static final String LANG_EN = "en";
    public static final String ZH_CN = "CN";
    public static final byte Model_Test = 0;
    public static final byte Model_nomal = 1;
    public static final byte Model_sleepHelper = 2;
    public static final byte Model_Alarm = 3;
    public static final byte SleepDiff = 6;
    public static final byte LeaveBedTimesHigh = 2;
    public static final byte WakeUpTimesHigh = 2;
    public static final byte NightSleepCondition = 3;
    /**
     * Heart range used here is 60 to 100, while the report range below is wider, at 50 to 100.
     */
    public static final byte HeartHighValue = 100;
    public static final byte HeartLowValue = 60;
    public static final byte ReportHeartHightValue = 100;
    public static final byte ReportHeartLowValue = 50;
    public static final byte BreathHightValueBoy = 20;
    public static final byte BreathHightValueGirl = 20;
    /**
     * High breath limits match for both groups at 20, but the low limits differ: 10 and 12.
     */
    public static final byte BreathLowValueBoy = 10;
    public static final byte BreathLowValueGirl = 12;
    public static final byte FallASleepTimeHigh = 30;
    /**
     * Both 0xFF casts give the signed byte -1.
     */
    public static final byte ConnTimeOut = (byte) 0XFF;
    public static final byte Source_App = (byte) 0XFF;
    public static final byte Save_Success = (byte) 0X01;
    public static final byte Save_Cancel = (byte) 0X00;
    public static final String RESTON_AUTO_START = "restonAutoStart";
    public final static byte RELATIONSHIP_NONE = 0;    //无关系{包含没有数据}
    public final static byte RELATIONSHIP_INVITED = 1; //邀请中
    public final static byte RELATIONSHIP_WAIT = 2;    //等待验证
    public final static byte RELATIONSHIP_IGNORE = 3;  //已忽略
    public final static byte RELATIONSHIP_FRIEND = 4;  //朋友
    public final static byte RELATIONSHIP_DELETE = 5;  //删除
    /**
     * 1000 × 2 = 2000 milliseconds.
     */
    public final static int HttpPostLeatTime = 1000 * 2;//间隔两秒
    public final static short REALTIME_FREQUENCY_DEFAULT = 50;
    public final static short REALTIME_FREQUENCY_SAMSUNG_NOTE2 = 150;
    //清醒/睡眠/深睡/REM
    public final static int WAKE = 0;
    public final static int LIGHTSleep = 1;
    public final static int REMSleep = 2;
    public final static int DeepSleep = 3;
    //环境指数评分
    public static final int BAD = 1;// 差
    public static final int GENEAL = 2;// 中
    public static final int GOOD = 3;// 佳
    public static final int SUPPER = 4;// 优
    //环境指数各项指标无效值
    public static final int ELightInvoid = 65535;
    public static final float ETempInvoid = 327;
    public static final int ETempInvoid1 = 32700;
    public static final short EWetInvoid = 255;
    public static final int EnoiseInvoid = 255;
    /**
     * Comfortable temperature lies between 16 and 26, and humidity between 35 and 70.
     */
    public static final byte ELightHighValue = 20;
    public static final byte ETempHighValue = 26;
    public static final byte ETempLowValue = 16;
    public static final byte EWetHighValue = 70;
    public static final byte EWetLowValue = 35;
    public static final short ENoiseHighValue = 50;
    public static final short BreathAndHeartInvoid = 255;

    /**
     * Account types are strings, so callers compare them with equals, not as numbers.
     */
    public static final String ACCOUNT_EMAIL = "1";
    public static final String ACCOUNT_PHONE = "2";

    // 响应结果
    public static final int STATUS_SUCCESS = 0;
    /**
     * Only 0 is success; 256 is the fail code.
     */
    public static final int STATUS_FAIL = 256;

    public static final String CACHE_DIR = "/medica/images";

    /**
     * Update types rise with strictness: 0 none, 1 recommended, 2 forced.
     */
    public static final int UPDATE_TYPE_NONE = 0;

    public static final int UPDATE_TYPE_RECOMM = 1;

    public static final int UPDATE_TYPE_FORCE = 2;

    // 配置文件名
    public static final String CONFIG_FILENAME = "proConfig";
    // app 相关配置
    public static final String CONFIG_APP = "app";

    // user相关配置
    public static final String CONFIG_USER = "user";
    // clock 相关配置
    public static final String CONFIG_CLOCK = "clock";
    //状态
    public static final int APP_STATUS = 3;





    /** 向导模式**/
    public static final  String GUIDE_LEFT_MENU = "leftMenuGuide";
    public static final  String GUIDE_MONITOR = "monitorGuide";
    public static final  String GUIDE_SYNC_DATA = "syncDataGuide";
    public static final  String GUIDE_REALTIME = "realTimeGuide";
    public static final  String GUIDE_DAY_REPORT = "dayReportGuide";
    public static final  String GUIDE_CHART = "chartGuide";
    public static final String GUIDE_EDITOR="editorGuide";
    public static final String GUIDE_SEE_SCORE="seeScoreGuide";
    public static final String GUIDE_SCORE_DETAIL ="scoreDetailGuide";
    /**socket长时间未登录x文件存储**/
    public static final String  SOCKET_FAIL_FILENAME ="socket_fail";
    public static final  String  SOCKET_FAIL_KEY="fail_times";
    public static final String FUN_CLOCK="clockFunTips";
    /** 实时监测最大监测时长 **/
    public static final int MAX_MONITOR_TIME = 16 * 60;
}
