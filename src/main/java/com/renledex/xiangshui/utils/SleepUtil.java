/*
 * Static helpers that connect the screens, the connected devices and the server: score and level
 * conversions, graph scaling, week-repeat bit packing, light colour mapping, time-wheel handling,
 * popups, guides and device-name or icon lookups. Most of them share state through GlobalInfo and
 * the application instance's mSp preferences instead of passing it around. CommonLoginMethod fills
 * that state from the login response and follow-up requests. It stores the user, members, devices,
 * feature flags and cached JSON that later calls such as getTempUnit, getDescUrl and
 * showLicenseDialog read back. reSaveDescURL writes the description cache that getDescUrl parses,
 * so getDescUrl returns an empty string until that cache has been written. The guide dialogs talk
 * to their caller through the one static confirmNoxGuideCallBack field.
 */
package com.renledex.xiangshui.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.db.ParseDescription;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.util.ReportGraphsUtils;
import com.renledex.xiangshui.reports.view.graphview.GraphView;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.bean.InterpretationURLBean;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigBase;
import com.renledex.xiangshui.scenes.bean.TutorialBean;
import com.renledex.xiangshui.scenes.utils.OnlineMusicUtil;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是沟通手机和设备、App与服务器之间的桥梁，负责协调处理来自硬件系统、用户、广告等各方信息
 */
public class SleepUtil {

    /**
     * Log tag used by the guide and license helpers below; CommonLoginMethod shadows it with a
     * local tag taken from the calling activity's class.
     */
    private static final String TAG = SleepUtil.class.getSimpleName();
    public static final int WAKE = 0;
    public static final int LIGHTSleep = 1;
    public static final int REMSleep = 2;
    public static final int DeepSleep = 3;
    /**
     * Level codes returned by getSleepLevel and switched on by getStrLevel and getColorLevel; the
     * value grows with the score.
     */
    public static final int BAD = 1;
    public static final int GENEAL = 2;
    public static final int GOOD = 3;
    public static final int SUPPER = 4;
    /**
     * Light-type codes that setColor dispatches on; any other value makes setColor do nothing.
     */
    public static final int SINGLE_LIGHT = 10;
    public static final int SLEEP_HELP_LIGHT = 80;
    public static final int COLORFULE_LIGHT = 99;

    public static boolean isSimpleChinese() {
        // Locale.equals compares language, country, variant and script, so only an exact zh-CN
        // default locale matches; a locale that also carries a script or variant compares unequal.
        return Locale.getDefault().equals(Locale.CHINA);
    }

    /**
     * 获取服务器需要的语言编码
     */
    public static String getLanguage() {
        // Fixed value, independent of the device locale or the resources configuration.
        return "zh-cn";
    }

    /**
     * 获取地区缩写
     */
    public static String getCountry(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Reads the country of the resources' configuration locale, which is an empty string when
        // that locale has no country.
        return config.locale.getCountry();
    }

    public static final int SLEEP_POINT = 1;
    public static final int AWAKE_POINT = 2;
    /**
     * Content-status codes read by checkContentStatus to choose the WebViewActivity extras.
     */
    public static final int CONN_NO_JUMP = 1;// 不跳转
    public static final int CONN_PURE_TXT = 2;
    public static final int CONN_APP_TITLE = 3;
    public static final int CONN_USE_APP_BACK_TITLE = 4;
    public static final int CONN_HOLD = 5;
    public static final int CONN_OUTSIDE_LINK = 6;// 跳转外部链接
    /**
     * wifi未连接
     */
    public static final int STATUS_WIFI_UNCONNECT = 5;
    /**
     * 蓝牙未连接
     */
    public static final int STATUS_DEVICE_BLE_UNCONNECT = 3;
    /**
     * 设备网络未初始化成功
     */
    public static final int STATUS_DEVICE_NET_UNCONNECT = 7;
    /**
     * 设备断开连接
     */
    public static final int STATUS_DEVICE_DISCONNECTED = 1;
    /**
     * 已连接
     */
    public static final int STATUS_DEVICE_CONNECTED = 0;
    /**
     * 连接中
     */
    public static final int STATUS_DEVICE_CONNECTING = 2;

    public static final int MSG_WORK_MODE = 4;
    public static final int MSG_LIGHT_ONOFF = 6;

    /**
     * 警告弹窗背景颜色
     */
    public enum WARM_BG_COLOR {
        /**
         * Background choice for the warning popups: COLOR_GREEN maps to R.color.green and anything
         * else to R.color.red.
         */
        COLOR_RED, COLOR_GREEN,
    }

    /**
     * 按连接状态填充状态视图时回调
     */
    public interface ConnectStatusListener {
        /**
         * Receives the freshly inflated status view before setView adds it to the container, so
         * the listener can bind texts and clicks first.
         */
        void ConnectStataus(View v);
    }

    /**
     * 12小时制切换上午/下午时回调
     */
    public interface changeTime {
        /**
         * Called by ScrollAPM with true whenever it moves the AM/PM wheel to item 0, and with
         * false for item 1.
         */
        void changeTime(boolean isAm);
    }

    /**
     * pop弹窗显示警告信息
     */
    private static void showPop(Context context, String str, WARM_BG_COLOR type, View line) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_warms,
                null);
        // Builds the same green or red warning bar as the public showPop, but anchors it under the
        // given view instead of at the top of the window.
        RelativeLayout rlContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
        rlContainer.setBackgroundColor(type == WARM_BG_COLOR.COLOR_GREEN ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.red));
        TextView tvTips = (TextView) contentView.findViewById(R.id.tv_warm_tips);
        tvTips.setText(str);
        // 声明一个弹出框对象
        final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setAnimationStyle(R.style.anim);
        // 设置背景图片，不能在布局中设置，要通过代码来设置
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部不关闭弹出框
        popWindow.setOutsideTouchable(false);
        // Offset for showAsDropDown is half the difference between the anchor width and the popup
        // width, meant to centre the popup under the anchor line.
        final int popupWidth = popWindow.getWidth();
        final int width = line.getWidth();
        // 显示弹出框的位置
        popWindow.showAsDropDown(line, (width - popupWidth) / 2, 0);
        // The popup dismisses itself 3000 ms after it is shown; nothing here checks whether the
        // host window is still alive at that point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popWindow.dismiss();
            }
        }, 3000);
    }

    /**
     * 判断是否夜间睡眠
     *
     * @param sleepTime 睡眠时长（秒），不少于3小时即视为夜间睡眠
     */
    public static boolean judgeNight(int sleepTime) {
        // The threshold is 10800 seconds, so a session of 10799 seconds is not treated as night
        // sleep and one of 10800 seconds is.
        return sleepTime >= 3600 * 3;
    }

    /**
     * 删除特定成员数据
     */
    public static void delMember(int userId) {
        // Removes only the first member whose id matches; the break right after remove stops the
        // for-each iterator from advancing over the modified list, which would throw
        // ConcurrentModificationException.
        for (User u : GlobalInfo.members) {
            if (u.getUserId() == userId) {
                GlobalInfo.members.remove(u);
                break;
            }
        }
    }

    /**
     * 拼接发送给服务器的用户JSON数组字符串
     */
    public static String getUsersJsonArrayString(ArrayList<User> users) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list yields an empty string, not "[]", so callers must treat "" as no
        // users.
        int size = users == null ? 0 : users.size();
        if (size > 0) {
            sb.append("[");
            for (int i = 0; i < size; i++) {
                // Each user serialises itself through getJsonString; the items are joined with
                // commas and no comma follows the last one.
                sb.append(users.get(i).getJsonString());
                if (i < size - 1) {
                    sb.append(",");
                }
            }
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * 换算睡眠等级
     */
    public static int getSleepLevel(int score) {
        // Scores of 90 and above give SUPPER, 80–89 GOOD, 60–79 GENEAL, and anything lower
        // (including negatives) BAD, so the result is always one of the four level codes.
        int Level = 1;
        if (score >= 90) {
            Level = SUPPER;
        } else if (score >= 80) {
            Level = GOOD;
        } else if (score >= 60) {
            Level = GENEAL;
        } else {
            Level = BAD;
        }
        return Level;
    }

    /**
     * 缓存本地音乐习惯 保存jsonArr
     */
    public static void putLocalSleepMusic(int startNum, String music, long albumId) {
        SleepaceApplication sleepaceApplication = SleepaceApplication.getInstance();
        SharedPreferences loginPref = sleepaceApplication.mSp;
        // Key is album id, the literal, then the start number, e.g. album 12 with startNum 0 gives
        // "12local_music_0"; getLocalSleepMusic must build the key the same way to read it back.
        loginPref.edit().putString(albumId + "local_music_" + startNum, music).commit();
    }

    /**
     * 读取缓存的本地音乐习惯
     */
    public static ArrayList<SleepMusic> getLocalSleepMusic(int startNum, byte musicFrom, long albumId) {
        SleepaceApplication sleepaceApplication = SleepaceApplication.getInstance();
        SharedPreferences loginPref = sleepaceApplication.mSp;
        // A missing key yields an empty string, which is passed unchanged to
        // JsonParser.parseSleepMusic.
        String music = loginPref.getString(albumId + "local_music_" + startNum, "");
        return JsonParser.parseSleepMusic(musicFrom, music);
    }

    /**
     * Parse JSON array string to List<Short>
     */
    public static List<Short> parseShortArray(String json, List<Short> list) {
        // The caller's list is cleared first and then refilled, so it acts as the output buffer
        // and the same object is returned.
        list.clear();
        JSONArray jsonArray = null;
        try {
            // An empty string skips parsing, and a malformed one is only logged; either way
            // jsonArray stays null, len is 0 and the list comes back empty.
            if (!TextUtils.isEmpty(json)) {
                jsonArray = new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int len = jsonArray == null ? 0 : jsonArray.length();
        for (int i = 0; i < len; i++) {
            // optInt turns non-numeric entries into 0, and the cast keeps only the low 16 bits, so
            // 70000 becomes 4464.
            list.add((short) jsonArray.optInt(i));
        }
        return list;
    }

    /**
     * 软件是否在运行
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 100 tasks; on API 21 and later the platform limits this list to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            // A task counts only when both its top and its base activity belong to this package.
            if (info.topActivity.getPackageName().equals(context.getPackageName()) && info.baseActivity.getPackageName().equals(context.getPackageName())) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    public static byte[] int2ByteArray(int[] intAry) {
        byte[] byteAry = new byte[intAry.length];
        for (int i = 0; i < byteAry.length; i++) {
            // Narrowing keeps the low 8 bits of each int, so 300 becomes 44 and 255 becomes -1;
            // int2ShortArray and int2CharArray below work the same way with 16 bits.
            byteAry[i] = (byte) intAry[i];
        }
        return byteAry;
    }

    public static short[] int2ShortArray(int[] intAry) {
        short[] shortAry = new short[intAry.length];
        for (int i = 0; i < shortAry.length; i++) {
            shortAry[i] = (short) intAry[i];
        }
        return shortAry;
    }

    public static char[] int2CharArray(int[] intAry) {
        char[] charAry = new char[intAry.length];
        for (int i = 0; i < charAry.length; i++) {
            charAry[i] = (char) intAry[i];
        }
        return charAry;
    }

    public static String getWebViewContent(String str, int textSize, int color, int alpha) {
        // Drops the first two hex digits, which for an opaque ARGB colour are the alpha byte:
        // 0xFF336699 gives "ff336699" and then "#336699". This relies on the colour having a
        // non-zero alpha so that the hex string is eight digits long.
        String colorStr = "#" + Integer.toHexString(color).substring(2);
        // Alpha is a percentage, so 80 becomes an opacity of 0.8 in the CSS.
        float a = alpha / 100f;// 字体透明度
        String s = "<html><head></head><body style=\"text-align:justify;color:"
                + colorStr
                + ";opacity:"
                + a
                + ";font-family:sans-serif-light;font-size:"
                + textSize
                + "px;\">";
        // The caller's text is inserted into the body without escaping, so it may carry HTML
        // markup of its own.
        s += str + "</body></html>";
        return s;
    }

    public static void setWebviewContent(String str, int color, int alpha, WebView webview) {
        // Same colour and opacity handling as getWebViewContent, but with the font size fixed at
        // 18px and the page loaded straight into the WebView.
        String colorStr = "#" + Integer.toHexString(color).substring(2);
        float a = alpha / 100f;// 字体透明度
        String s = "<html><head></head><body style=\"text-align:justify;color:"
                + colorStr
                + ";opacity:"
                + a
                + ";font-family:sans-serif-light;font-size:18px;\">";
        s += str + "</body></html>";
        // An empty base URL and no history URL are given; the page is decoded as UTF-8 HTML.
        webview.loadDataWithBaseURL("", s, "text/html", "utf-8", "");
    }

    public static String setReplaceStr(String str, Map<String, String> map) {
        // A null map returns the input string untouched.
        if (map != null) {
            Iterator<String> iter = map.keySet().iterator();
            String key;
            String values;
            while (iter.hasNext()) {
                key = iter.next();
                values = map.get(key);
                // Replacements run in the map's iteration order on the already-replaced string, so
                // text inserted for one key can itself be replaced by a later key.
                str = str.replace(key, values);
            }
        }
        return str;
    }

    /**
     * 返回温度显示单位
     */
    public static int getTempUnit() {
        // Read per user with a default of 1; CommonLoginMethod writes this same key from the login
        // response.
        return SPUtils.getWithUserId("the_temperature_unit", 1).intValue();
    }

    public static float eTempC2eTempF(float eTempC) {
        // The 0.5 is added before rounding to one decimal with HALF_UP; for example 20 °C gives 36
        // + 32 + 0.5 = 68.5.
        float f = eTempC * 1.8f + 32 + 0.5f;
        return new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();// 四舍五入保留1位小数
    }

    /**
     * 获取需要的最大值：arr最大值对spaceNum取整，加上两个间距
     *
     * @param min      最小值
     * @param max      最大值
     * @param spaceNum 显示间隔数值
     */
    public static int getGraphMaxValue(int min, int max, int spaceNum) {
        // Integer division truncates toward zero. For min 0, max 75 and spaceNum 20 it gives 75 /
        // 20 = 3, plus 2 is 5 steps, so m = 100.
        int m = (max - min) / spaceNum + 2;
        m = m * spaceNum + min;
        // Guarantees at least one full step above min; for example min 10, max 5 and step 20 gives
        // (-5 / 20) + 2 = 2 steps, so m = 50. The guard only changes m when the step count drops
        // below 1.
        if (m - min < spaceNum) {
            m = min + spaceNum;
        }
        return m;
    }

    /**
     * 获取需要的最大值：最大值对spaceNum向上取整
     *
     * @param max      最大值
     * @param spaceNum 显示间隔数值
     */
    public static int getGraphMaxValueCanMax(int max, int spaceNum) {
        int m = 0;
        // Values below one step round up to exactly one step.
        if (max < spaceNum) {
            m = spaceNum;
        } else {
            // Rounds up to the next multiple, e.g. max 75 and step 20 gives 20 - 15 + 75 = 80. An
            // exact multiple still gains a full step: max 80 gives 100. spaceNum must not be 0.
            m = spaceNum - max % spaceNum + max;
        }
        return m;
    }

    /*
     * 取随机整数
     */
    public static int GetRandom(int maxInt) {
        // For a positive maxInt the result lies in 1..maxInt inclusive; Math.random() is below 1,
        // so the truncated product is at most maxInt - 1 before the +1.
        int a = (int) (Math.random() * maxInt) + 1;

        return a;
    }

    /**
     * 获得应用程序版本的versionCode
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            // Falls back to -1 when the package lookup throws NameNotFoundException; getVerName
            // below returns null in the same case.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * 获得当前版本versionName
     */
    public static String getVerName(Context context) {
        String verName = null;
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    /**
     * 获取时间所属的日期：0今天，-1昨天，-2前天，-3其它
     */
    public static int getDay(int time) {
        Calendar calendar = Calendar.getInstance();
        // Time values here are whole seconds since the epoch, matching the int time argument.
        int curTime = (int) (calendar.getTimeInMillis() / 1000);// 当前的时间戳
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // MILLISECOND is not reset, but the division by 1000 drops the leftover milliseconds, so
        // todayStartTime is exactly midnight in seconds.
        calendar.set(Calendar.SECOND, 0);
        int daySeconds = 60 * 60 * 24;
        int todayStartTime = (int) (calendar.getTimeInMillis() / 1000);// 今天0点的时间戳
        int yesterdayStartStime = todayStartTime - daySeconds;// 昨天0点的时间戳
        int beforeYesterdayStartStime = yesterdayStartStime - daySeconds;
        // Today counts only up to the current second, so a future timestamp falls through to -3
        // like any time before the day before yesterday.
        if (time >= todayStartTime && time <= curTime) {// 不晚于当前时间
            return 0;// 今天0点以后时间为当天监测时间
        } else if (time >= yesterdayStartStime && time < todayStartTime) {
            return -1;// 昨天0点到今天0点时间为昨天时间
        } else if (time >= beforeYesterdayStartStime && time < yesterdayStartStime) {
            return -2;// 前天0点到昨天0点时间为前天时间
        } else {
            return -3;// 其它时间为无效时间
        }
    }

    /**
     * 找到最近数据点
     */
    public static GraphView.GraphViewData findNear(GraphView.GraphViewData[] datas, int x) {
        // Returns null for a null or empty array and for an x to the left of the first point.
        if (datas == null || datas.length == 0) {
            return null;
        }
        if (datas[0].getX() > x) {
            return null;
        }
        // Returns the first point whose x is at or beyond the given x, scanning in array order, so
        // it is the nearest following point only when datas is sorted by x. For points at 0, 10
        // and 20 and x = 12 it returns the point at 20; an x past the last point returns null.
        for (int i = 0; i < datas.length; i++) {
            if (datas[i].getX() >= x) {
                return datas[i];
            }
        }
        return null;
    }

    /**
     * 如果是最后一个，x对应的数据可能会在多个点重叠 找到真实数据点
     */
    public static GraphView.GraphViewData findNear(GraphView.GraphViewData[] datas, int x, List<GraphView.GraphViewData> dt) {
        if (datas == null || datas.length == 0) {
            return null;
        }
        if (datas[0].getX() > x) {
            return null;
        }
        for (int i = 0; i < datas.length; i++) {
            if (datas[i].getX() >= x) {
                if (dt != null) {
                    for (GraphView.GraphViewData gv : dt) {
                        // If the matched point shares its x with any point in dt, the next point
                        // in datas is returned instead. The i + 1 guard keeps the last matched
                        // point as the answer when no next point exists.
                        if (gv.getX() == datas[i].getX() && i + 1 < datas.length) {
                            return datas[i + 1];
                        }
                    }
                }
                return datas[i];
            }
        }
        return null;
    }

    public static String getStrLevel(Context context, int score) {
        String strLevel = "";
        // getSleepLevel only yields the four codes handled below, so strLevel never stays empty.
        int sleepLevel = getSleepLevel(score);
        switch (sleepLevel) {
            case BAD:
                strLevel = context.getString(R.string.BAD);
                break;
            case GENEAL:
                strLevel = context.getString(R.string.GENERAL);
                break;
            case GOOD:
                strLevel = context.getString(R.string.GOOD);
                break;
            case SUPPER:
                strLevel = context.getString(R.string.SUPERB);
                break;
        }
        return strLevel;
    }

    public static int getColorLevel(Context context, int score) {
        int strLevel = 0;
        // Same mapping as getStrLevel but to ring colours; the default branch reuses the BAD
        // colour.
        int sleepLevel = getSleepLevel(score);
        switch (sleepLevel) {
            case BAD:
                strLevel = context.getResources().getColor(R.color.monthring_bad);
                break;
            case GENEAL:
                strLevel = context.getResources().getColor(R.color.monthring_general);
                break;
            case GOOD:
                strLevel = context.getResources().getColor(R.color.monthring_good);
                break;
            case SUPPER:
                strLevel = context.getResources().getColor(R.color.monthring_super);
                break;
            default:
                strLevel = context.getResources().getColor(R.color.monthring_bad);
                break;
        }
        return strLevel;
    }

    public static int getLeaveDeviceCountLabelRes(ReportGraphsUtils.DataType dataType) {
        // Data types not listed in the switch keep the bed-leaving label.
        int res = R.string.label_leaveBedTimes;
        switch (dataType) {
            case DATA_NO_PILLOW:
                res = R.string.label_leaveBedTimes;
                break;
            case DATA_PILLOW:
                res = R.string.leave_pillow_count;
                break;
            case DATA_PILLOW_AND_OTHER:
                res = R.string.report_pillow_bed;
                break;
        }
        return res;
    }

    public static int getLeaveDeviceCountLabelRes() {
        return R.string.label_leaveBedTimes;
    }

    /**
     * 比较两个结果
     *
     * @param deviation 偏差范围
     * @return 1 more,0 equal, -1 less
     */
    public static byte compareReault(int score1, int score2, float deviation) {
        byte r = 0;
        // The tolerance is a share of score1 truncated to int, e.g. 80 * 0.1 gives 8.
        int a = (int) (score1 * deviation);
        // When either score is 0 the tolerance is ignored and a plain comparison decides.
        if (score1 == 0 || score2 == 0) {
            if (score1 > score2) {
                r = 1;
            } else if (score1 == score2) {
                r = 0;
            } else {
                r = -1;
            }
        } else {
            if (score2 > score1) {
                // Using the example tolerance of 8 with score1 = 80: score2 = 85 differs by 5,
                // which is below 8, so the result is 0; score2 = 90 differs by 10, so the result
                // is -1.
                if ((score2 - score1) < a) {
                    r = 0;
                } else {
                    r = -1;
                }
            } else if (score2 < score1) {
                // Symmetric case: 1 means score1 is larger by at least the tolerance. Equal
                // non-zero scores leave r at 0.
                if ((score1 - score2) < a) {
                    r = 0;
                } else {
                    r = 1;
                }
            }
        }
        return r;
    }

    public static void setStatus(Activity context) {
        Window window = context.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only adds the translucent-status flag to the window attributes; other flags are kept.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(layoutParams);
    }

    public static int getStatusHei(Activity context) {
        int sbar = 0;
        try {
            // Looks up status_bar_height through reflection on the internal dimen class. Any
            // failure along the way is logged and leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which keeps the result at
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置状态栏透明,注意!!!在setContentView之后调用
     *
     * @param activity
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void initAfterSetContentView(final Activity activity, View titleViewGroup) {
        if (activity != null) {
            // The translucent flag is added only on KitKat and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // 顶层布局增加padding,防止titlebar显示在状态栏之下
            if (titleViewGroup != null) {
                int statusBarHeight = SleepUtil.getStatusBarHeight(activity);
                // Sets the top padding to the status bar height and overwrites any left, right or
                // bottom padding the view had with 0.
                titleViewGroup.setPadding(0,statusBarHeight,0,0);
            }
        }
    }

    /**
     * 每天数据只保留时长最长的一段
     */
    public static List<DataBean> selectMonthResults(List<DataBean> results) {
        // A null list yields an empty result.
        int size = results == null ? 0 : results.size();
        List<DataBean> list = new ArrayList<DataBean>(size);
        HashMap<Byte, DataBean> map = new HashMap<Byte, DataBean>();
        for (int i = 0; i < size; i++) {
            DataBean bean = results.get(i);
            // Entries are keyed only by the summary's byte day value, so beans from different
            // months with the same day compete for one slot. On equal durations the first one seen
            // stays.
            if (!map.containsKey(bean.getSumm().getDay())) {
                list.add(bean);
                map.put(bean.getSumm().getDay(), bean);
            } else {
                DataBean be = map.get(bean.getSumm().getDay());
                if (bean.getSumm().getDuration() > be.getSumm().getDuration()) {
                    // A longer bean for an existing day replaces the old one but is appended at
                    // the end, so the result is not in input order.
                    list.remove(be);
                    list.add(bean);
                    map.put(bean.getSumm().getDay(), bean);
                }
            }
        }
        return list;
    }

    public static boolean isCurrentMonth(int year, int month) {
        Calendar c = TimeUtill.getCalendar(-100.0f);// 查询当前月份数据
        int curYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare with the 1-based month argument.
        int curMonth = c.get(Calendar.MONTH) + 1;
        return year == curYear && month == curMonth;
    }

    /**
     * 判断当前app是否在前台
     *
     * @return true 在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single top task; an empty or null list means the app is not in the
        // foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置APP屏幕亮度（只影响当前APP）
     */
    public static void setScreenBrightness(Activity activity, int lightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0..255 onto the 0.0..1.0 window brightness, e.g. 128 gives about 0.502. The setting
        // lasts only as long as this window's attributes.
        lp.screenBrightness = lightness / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * byte[]重复
     */
    public static byte getWeekRepeat(byte[] repeat) {// 低位在前
        // The leading "0" keeps the 8-digit binary string within the range of a byte. repeat[0]
        // becomes the lowest bit, so [1,0,0,0,0,0,1] builds "01000001", which is 65.
        StringBuilder sb = new StringBuilder("0");
        for (int i = 6; i >= 0; i--) {
            // Needs at least seven entries, each 0 or 1; any other digit makes Byte.valueOf with
            // radix 2 throw NumberFormatException.
            sb.append(repeat[i]);
        }
        return Byte.valueOf(sb.toString(), 2).byteValue();
    }

    /**
     * byte[]重复
     */
    public static byte[] getWeekRepeat(byte repeat) {// 低位在前
        // For a negative byte toBinaryString yields 32 digits, but only the last seven are read
        // below.
        String repeatStr = Integer.toBinaryString((int) repeat);
        int len = 7 - repeatStr.length();
        if (len > 0) {
            // Left-pads to seven digits, e.g. 5 gives "101", padded with "0000" to "0000101".
            repeatStr = String.format("%0" + len + "d", 0) + repeatStr;
        }
        byte[] weekRepeat = new byte[7];
        for (int i = 0; i < 7; i++) {
            // Reads from the rightmost digit, so bit 0 lands in index 0; 5 becomes [1,0,1,0,0,0,0]
            // and 65 becomes [1,0,0,0,0,0,1], the inverse of the other overload.
            weekRepeat[i] = Byte.valueOf(String.valueOf(repeatStr.charAt(repeatStr.length() - 1 - i)));
        }
        return weekRepeat;
    }

    /**
     * 是否为HTC M8St
     */
    public static boolean isHTC_M8St() {
        boolean bRet = false;
        String model = android.os.Build.MODEL;
        model = model.toUpperCase();
        // Upper-cases the model first, so the match ignores case but must otherwise be exact.
        if (model.equals("HTC M8ST")) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * 判断音乐文件存不存在
     *
     * @param music     SleepMusic
     */
    public static boolean isMusicDownload(short deviceType, SleepMusic music) {
        boolean bRet = false;
        // Ids 1 and 2 count as available without any file check.
        if (music.id == 1 || music.id == 2) {
            bRet = true;
        } else {
            // Other tracks are looked for in Constants.MUSIC_DIR under a file named by the id, and
            // count as downloaded only when the file length equals music.size exactly, so a
            // partial file returns false.
            File file = new File(Constants.MUSIC_DIR, music.id + "");
            if (file.exists()) {// 判断文件是否存在
                if (file.length() == music.size) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * 判断是否为三星Note3
     */
    public static boolean isSamsungNote3() {
        boolean bRet = false;
        String brand = android.os.Build.BRAND;
        brand = brand.toLowerCase();
        String model = android.os.Build.MODEL;
        model = model.toUpperCase();
        // Brand is matched case-insensitively as a substring and the model by an upper-cased
        // prefix.
        if (brand.indexOf("samsung") != -1 && model.startsWith("SM-N9")) {
            bRet = true;
        }
        return bRet;
    }

    public static int[] getDeviceIconByType(short deviceType) {
        // Returns a pair of drawables; where a variant whose name ends in _dis exists it sits at
        // index 1, otherwise both slots hold the same icon. Types not listed keep this default
        // pair.
        int[] iconRes = { R.drawable.device_icon_reston, R.drawable.device_icon_reston };
        switch (deviceType) {
            case DeviceType.PHONE:
                iconRes = new int[] { R.drawable.device_icon_phone, R.drawable.device_icon_phone_dis };
                break;
            case DeviceType.RESTON_Z1:
            case DeviceType.RESTON_Z2:
                iconRes = new int[] { R.drawable.device_icon_reston, R.drawable.device_icon_reston };
                break;
            case DeviceType.NOX:
                iconRes = new int[] { R.drawable.device_icon_nox, R.drawable.device_icon_nox_dis };
                break;
            case DeviceType.PILLOW:
                iconRes = new int[] { R.drawable.device_icon_xiangshuipillow, R.drawable.device_icon_xiangshuipillow_dis };
                break;
            case DeviceType.SLEEPDOT:
                iconRes = new int[] { R.drawable.device_icon_dot, R.drawable.device_icon_dot };
                break;
            case DeviceType.NOX2:
                iconRes = new int[] { R.drawable.device_icon_nox2, R.drawable.device_icon_nox2_dis2 };
                break;
            case DeviceType.NOX2W:
                iconRes = new int[] { R.drawable.device_icon_nox2_wifi, R.drawable.device_icon_nox2_wifi_sel };
                break;
            case DeviceType.SLEEPDOT2:
                iconRes = new int[] { R.drawable.device_icon_dot2, R.drawable.device_icon_dot2_dis };
                break;
            case 18:
                iconRes = new int[] { R.drawable.device_icon_yinyueyanzhao, R.drawable.device_icon_yinyueyanzhao_dis };
                break;
            case DeviceType.RESTON_Z400T:
                iconRes = new int[] { R.drawable.device_icon_reston_z400t, R.drawable.device_icon_reston_z400t };
                break;
            case DeviceType.NULL:
                iconRes = new int[] { R.drawable.device_icon_notwant, R.drawable.device_icon_notwant };
                break;
        }
        return iconRes;
    }

    /**
     * 返回闹钟左上角显示的设备icon
     */
    public static int getClockDeviceIcon(short deviceType) {
        // Types other than the three listed fall back to the phone icon.
        int iconRes = R.drawable.index_icon_alarm_mobile;
        switch (deviceType) {
            case DeviceType.PHONE:
                iconRes = R.drawable.index_icon_alarm_mobile;
                break;
            case DeviceType.NOX:
                iconRes = R.drawable.index_icon_alarm_nox;
                break;
            case DeviceType.NOX2:
                iconRes = R.drawable.index_icon_alarm_nox2;
                break;
            case DeviceType.NOX2W:
                iconRes = R.drawable.index_icon_alarm_nox2_wifi;
                break;
        }
        return iconRes;
    }

    /**
     * 获取设备名称
     */
    public static String getDeviceTypeName(int deviceType) {
        String deviceTypeName = null;
        // Returns null for any device type not listed, so callers must handle null.
        switch (deviceType) {
            case DeviceType.PHONE:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.main_control);
                break;
            case DeviceType.RESTON_Z1:
            case DeviceType.RESTON_Z2:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.reston);
                break;
            case DeviceType.NOX:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.nox);
                break;
            case DeviceType.PILLOW:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.pillow_name2);
                break;
            case DeviceType.SLEEPDOT:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.sleepdot_pname);
                break;
            case DeviceType.NOX2:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.nox2);
                break;
            case DeviceType.NOX2W:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.nox2w_pname);
                break;
            case DeviceType.RESTON_Z400T:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.restonz4_name1);
                break;
            case DeviceType.SLEEPDOT2:
                deviceTypeName = SleepaceApplication.getInstance().getString(R.string.device_sleepdot2);
                break;
        }
        return deviceTypeName;
    }

    /**
     * get Product Name 产品名称
     */
    public static String getProductName(int deviceType, int deviceSupportType) {
        String productName = null;
        switch (deviceType) {
            case DeviceType.PHONE:
                productName = SleepaceApplication.getInstance().getString(R.string.phone_name);
                break;
            case DeviceType.RESTON_Z1:
            case DeviceType.RESTON_Z2:
                productName = SleepaceApplication.getInstance().getString(R.string.reston_pname);
                break;
            case DeviceType.NOX:
                productName = SleepaceApplication.getInstance().getString(R.string.nox_pname);
                break;
            case DeviceType.PILLOW:
                productName = SleepaceApplication.getInstance().getString(R.string.pillow_name1);
                break;
            case DeviceType.SLEEPDOT:
                productName = SleepaceApplication.getInstance().getString(R.string.sleepdot_pname);
                break;
            case DeviceType.NOX2:
                productName = SleepaceApplication.getInstance().getString(R.string.nox2_pname);
                break;
            case DeviceType.NOX2W:
                // Only NOX2W looks at deviceSupportType; the value 3 selects the alternate product
                // string. Unknown device types return null.
                if (deviceSupportType == 3) {
                    productName = SleepaceApplication.getInstance().getString(R.string.noxw_pname2);
                } else {
                    productName = SleepaceApplication.getInstance().getString(R.string.nox2w_pname);
                }
                break;
            case DeviceType.RESTON_Z400T:
                productName = SleepaceApplication.getInstance().getString(R.string.restonz4_name2);
                break;
            case DeviceType.SLEEPDOT2:
                productName = SleepaceApplication.getInstance().getString(R.string.device_sleepdot2);
                break;
        }
        return productName;
    }

    /**
     * 获取产品名称
     */
    public static String getProductName(int deviceType) {// 一些没有子类型的设备通过该方法调用
        // Passes 0 as the support type, so NOX2W always resolves to R.string.nox2w_pname through
        // this overload.
        return getProductName(deviceType, 0);
    }

    public static String parseResultCode(short result) {
        String resStr = "";
        Resources res = SleepaceApplication.getInstance().getResources();
        switch (result) {
            case -1:
                // Code -1 maps to the timeout message. Code 7 leaves the string empty, and codes
                // not listed produce an English text carrying the raw code.
                resStr = res.getString(R.string.Requst_timeOut);
                break;
            case 0:
                resStr = res.getString(R.string.Ack_notice_Success);
                break;
            case 1:
                resStr = res.getString(R.string.Ack_notice_ServerWrong);
                break;
            case 2:
                resStr = res.getString(R.string.Ack_notice_NoLogin);
                break;
            case 3:
                resStr = res.getString(R.string.Ack_notice_LightNoBind);
                break;
            case 4:
                // These codes go through StringUtil.stringNameReplace, which takes a resource id
                // and a second argument, instead of plain getString.
                resStr = StringUtil.stringNameReplace(R.string.Ack_notice_RestOnNoBind, 100);
                break;
            case 5:
                resStr = StringUtil.stringNameReplace(R.string.Ack_notice_RestOnBinded, 100);
                break;
            case 6:
                resStr = res.getString(R.string.Ack_notice_LightNoLine);
                break;
            case 7:
                break;
            case 8:
                resStr = StringUtil.stringNameReplace(R.string.Ack_notice_RestOnNoLine, 100);
                break;
            case 9:
                resStr = res.getString(R.string.Ack_notice_RequestDataNoExit);
                break;
            case 10:
                resStr = res.getString(R.string.Ack_notice_NoPermission);
                break;
            case 11:
                resStr = res.getString(R.string.ActionIsFail);
                break;
            case 12:
                resStr = StringUtil.stringNameReplace(R.string.RestOnNotFind, 100);
                break;
            case 13:
                resStr = StringUtil.stringNameReplace(R.string.RestOnNotFind, 100);
                break;
            case 14:
                resStr = res.getString(R.string.BLEBusing);
                break;
            case 15:
                resStr = res.getString(R.string.DeviceIsUpdating);
                break;
            case 254:
                resStr = res.getString(R.string.nox1_connect_fail);
                break;
            default:
                resStr = "Unknown Err!code:" + result;
                break;
        }
        return resStr;
    }

    /**
     * 是否为Google Nexus 6
     */
    public static boolean isGoogleNexus6() {
        boolean bRet = false;
        String brand = android.os.Build.BRAND;
        // Brand and model are compared case-sensitively and exactly; isMeizuM1 below does the
        // same.
        if (brand.equals("google")) {
            String model = android.os.Build.MODEL;
            if (model.equals("Nexus 6")) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * 是否为魅族m1
     */
    public static boolean isMeizuM1() {
        boolean bRet = false;
        String brand = android.os.Build.BRAND;
        if (brand.equals("Meizu")) {
            String model = android.os.Build.MODEL;
            if (model.equals("m1")) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * 根据类型从缓存的说明URL列表中获取地址
     */
    public static String getDescUrl(String name) {
        String mDescUrls = null;

        // The cache holds the raw response that reSaveDescURL stored; until it runs the key is
        // missing and the method returns an empty string.
        mDescUrls = SleepaceApplication.getInstance().mSp.getString("url_interpretation", null);

        if (mDescUrls != null) {
            Gson gson = new Gson();

            // The JSON is parsed again with Gson on every call; nothing is cached in memory.
            InterpretationURLBean urlBean = gson.fromJson(mDescUrls, InterpretationURLBean.class);

            if (urlBean != null) {
                List<InterpretationURLBean.DataBean.DescriptionsBean> descriptions = urlBean.getData().getDescriptions();

                if (descriptions != null && descriptions.size() > 0) {
                    for (int i = 0; i < descriptions.size(); i++) {
                        InterpretationURLBean.DataBean.DescriptionsBean descriptionsBean = descriptions.get(i);
                        if (descriptionsBean != null) {

                            String type = descriptionsBean.getType();
                            // The first description whose type equals name wins, and its content
                            // is returned as the URL.
                            if (name != null & type.equals(name)) {
                                return descriptionsBean.getContent();
                            }
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * 是否禁用其他在线音乐
     */
    public static boolean needDisableOthers() {
        // Returns true on every device except the one matched by isGoogleNexus6.
        if (SleepUtil.isGoogleNexus6()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取屏幕亮度
     */
    public static int getScreenBrightness(Context context) {
        int value = 0;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Reads the system-wide brightness setting, usually 0..255; a missing setting leaves
            // 0.
            value = Settings.System.getInt(contentResolver, "screen_brightness");

        } catch (Settings.SettingNotFoundException e) {
        }
        return value;
    }

    /**
     * 灯带设置颜色
     */
    public static void setColor(float mAngle, int type, INoxManager noxManager, NoxLight lightConfig) {
        switch (type) {
            case SINGLE_LIGHT:
                setSingleLightness(mAngle, noxManager, lightConfig);
                break;
            case SLEEP_HELP_LIGHT:
                setSleepHelpColorLight(mAngle, noxManager, lightConfig);
                break;
            case COLORFULE_LIGHT:
                setColorfulLight(mAngle, noxManager, lightConfig);
                break;
        }
    }

    /**
     * 彩光灯带设置颜色
     */
    public static void setColorfulLight(float mAngle, INoxManager noxManager, NoxLight lightConfig) {
        int div = 60;
        // per is (int)(255 / 60) = 4, so the rising or falling channel only reaches 240 at the
        // ends of a 60° segment.
        int per = (int) (255.0f / div);
        // Walks the hue wheel in six 60° segments, with the byte -1 standing for full channel 255.
        // At 30° r = 255, g = 120 and b = 0; at 90° r = 255 - 120 = 135 and g = 255.
        if (mAngle <= 60) {
            int color_g = (int) (per * mAngle);
            lightConfig.r = (byte) -1;
            lightConfig.g = (byte) color_g;
            lightConfig.b = (byte) 0;
        } else if (mAngle > 60 && mAngle <= 120) {
            int color_r = 255 - (int) ((mAngle - 60) * per);
            lightConfig.r = (byte) color_r;
            lightConfig.g = (byte) -1;
            lightConfig.b = (byte) 0;
        } else if (mAngle > 120 && mAngle <= 180) {
            int color_b = (int) ((mAngle - 120) * per);
            lightConfig.r = (byte) 0;
            lightConfig.g = (byte) -1;
            lightConfig.b = (byte) color_b;
        } else if (mAngle > 180 && mAngle <= 240) {
            int color_g = 255 - (int) ((mAngle - 180) * per);
            lightConfig.r = (byte) 0;
            lightConfig.g = (byte) color_g;
            lightConfig.b = (byte) -1;
        } else if (mAngle > 240 && mAngle <= 300) {
            int color_r = (int) ((mAngle - 240) * per);
            lightConfig.r = (byte) color_r;
            lightConfig.g = (byte) 0;
            lightConfig.b = (byte) -1;
        } else if (mAngle > 300 && mAngle <= 360) {
            int color_b = 255 - (int) ((mAngle - 300) * per);
            lightConfig.r = (byte) -1;
            lightConfig.g = (byte) 0;
            lightConfig.b = (byte) color_b;
        }
        // Angles outside 0..360 match no branch, but the colour is still sent with whatever r, g
        // and b lightConfig already held.
        noxManager.lightColorSet(lightConfig);
    }

    /**
     * 设置睡眠灯光颜色
     */
    public static void setSleepHelpColorLight(float mAngle, INoxManager noxManager, NoxLight lightConfig) {
        int color_g;

        // Green falls linearly from 120 at 0° to 0 at 180° and rises back to 120 at 360°, e.g. 90°
        // and 270° both give 60. Red stays full and blue and white stay off.
        if (mAngle < 180) {
            color_g = 120 - (int) (120.0f * mAngle / 180f);
        } else {
            color_g = (int) (120.0f * (mAngle - 180f) / 180f);
        }

        lightConfig.r = (byte) -1;
        lightConfig.g = (byte) color_g;
        lightConfig.b = (byte) 0;
        lightConfig.w = (byte) 0;
        noxManager.lightColorSet(lightConfig);
    }

    /**
     * 设置单灯
     */
    public static void setSingleLightness(float mAngle, INoxManager noxManager, NoxLight lightConfig) {
        if (mAngle < 0) {
            // Negative angles are mirrored, so -90° acts like 90°.
            mAngle = -mAngle;
        }
        // dev = 180 / 256 = 0.703125°, which splits each half turn into 256 steps.
        float dev = 180.0f / 256;
        if (mAngle < 180) {
            // Below 180° the step count runs 0..255. Counts 0 and 1 send a fixed preset colour;
            // larger counts lower the white byte as the angle grows.
            int count = (int) (mAngle / dev);
            if (count == 0 || count == 1) {
                lightConfig.r = -101;
                lightConfig.g = 32;
                lightConfig.b = 93;
                lightConfig.w = -1;
                noxManager.lightColorSet(lightConfig);
            } else {
                lightConfig.r = -1;
                lightConfig.g = 100;
                lightConfig.b = 0;
                // White is 257 - count cast to a byte, e.g. count 2 gives 255 (byte -1) and count
                // 128 at 90° gives 129.
                lightConfig.w = (byte) (256 - count + 1);
                noxManager.lightColorSet(lightConfig);
            }
        } else {
            // From 180° upward white rises again with the step count, e.g. 270° gives 128. Only
            // exactly 360° reaches 256 and the preset colour. Beyond 360° the count passes 256 and
            // the byte cast wraps around.
            int count = (int) ((mAngle - 180) / dev);

            if (count == 256) {
                lightConfig.r = -101;
                lightConfig.g = 32;
                lightConfig.b = 93;
                lightConfig.w = -1;
                noxManager.lightColorSet(lightConfig);
            } else {
                lightConfig.r = -1;
                lightConfig.g = 100;
                lightConfig.b = 0;
                lightConfig.w = (byte) count;
                noxManager.lightColorSet(lightConfig);
            }
        }
    }

    /**
     * 设置wheelView
     */
    public static void SetWheelView(WheelView wv, int[] data, OnItemSelectedListener listener) {

        // The wheel shows the given values starting at index 0, with text size 20, cyclic
        // scrolling and the listener attached.
        wv.setAdapter(new NumericWheelAdapter(data, 0));
        wv.setTextSize(20);
        wv.setCyclic(true);
        wv.setOnItemSelectedListener(listener);
    }

    /**
     * set global info
     */
    public static void SetGlobalInfos(String strSleepSystem, String strChunyu, String strSmplan, String strXmly) {
        boolean sleepSystem = false;
        boolean chunyuX = false;
        boolean smplan = false;
        boolean xmly = false;
        // Only the exact string "true" enables a flag; null, "TRUE" or anything else leaves it
        // false.
        if ("true".equals(strSleepSystem)) {
            sleepSystem = true;
        }
        if ("true".equals(strChunyu)) {
            chunyuX = true;
        }
        if ("true".equals(strSmplan)) {
            smplan = true;
        }
        if ("true".equals(strXmly)) {
            xmly = true;
        }
        GlobalInfo.sleepSystem = sleepSystem;
        GlobalInfo.chunyu = chunyuX;
        GlobalInfo.smplan = smplan;
        GlobalInfo.setXmly(xmly);
    }

    /**
     * 通用的登录功能
     *
     * @return false代表有登录错误
     */
    public static Boolean CommonLoginMethod(LoginActivity.LoginArgs loginArgs, Integer status, Activity mContext, ArrayList<User> members, int go2Where, Handler handler, int count) {
        SharedPreferences mSp = SleepaceApplication.getInstance().mSp;
        String TAG = mContext.getClass().getSimpleName();

        HashMap<String, Object> args = new HashMap<>();
        // Phone-number accounts get the "+86 " prefix; the contains check keeps a second login
        // from adding it twice. The changed account is written back into loginArgs and later
        // saved.
        if (CheckInvalidUtils.checkPhoneNumber(loginArgs.getAccount())) {
            if (!loginArgs.getAccount().contains("+86 ")) {
                loginArgs.setAccount("+86 " + loginArgs.getAccount());
            }
        }
        args.put("username", loginArgs.getAccount());
        args.put("password", loginArgs.getPassword());
        // The newest message id already seen is sent as a string, defaulting to "0".
        String newestMsgId = mSp.getInt("sp_key_newest_msg_id", 0) + "";
        args.put("newestMsgId", newestMsgId);
        String loginRes;
        // 只有serverInfo解析失败时才重试
        for (int i = 0; i < 2; i++) {
            try {
                loginRes = NetUtils.post(WebUrlConfig.URL_LOGIN, args, false);
                LogUtil.showMsg(TAG + " login res:" + loginRes);
                // An empty response skips all parsing and ends in return false.
                if (!TextUtils.isEmpty(loginRes)) {
                    JSONObject json = new JSONObject(loginRes);
                    Integer integer = json.optInt("status");
                    // The status is stored on loginArgs before branching, so the caller can read a
                    // non-zero status after a false result.
                    loginArgs.setStatus(integer);
                    if (integer == 0) {
                        json = json.optJSONObject("data");

                        int unReadMessage = json.optInt("unReadMessage");
                        int unReadFriendRequest = json.optInt("unReadFriendRequest");

                        // 解析版本信息
                        JsonParser.parseVersionInfoData(json);

                        JSONObject system1 = json.optJSONObject("system");
                        String sleepSystem = system1.optString("sleepSystem");
                        String chunyu = system1.optString("chunyu3.0");
                        String wenjuan = system1.optString("wenjuan");
                        String describe = system1.optString("describe");

                        /**
                         * sleepPlan: true or false
                         */
                        String strSleepPlan = system1.optString("smplan");
                        String strXMLY = system1.optString("xmly");

                        // The four feature flags arrive as strings inside "system" and are turned
                        // into GlobalInfo booleans.
                        SetGlobalInfos(sleepSystem, chunyu, strSleepPlan, strXMLY);

                        GlobalInfo.mHaveNewFriendRequest = unReadFriendRequest > 0;
                        GlobalInfo.mUnReadMessage = unReadMessage;

                        // Without a stored version, the version bundled through ParseDescription
                        // is used for the comparison.
                        String localVersion = mSp.getString("newest_desc_version", ParseDescription.getInfo("version"));
                        String language = LanguageUtil.getLanguage(mContext);

                        // 获取到本地存储的上次的语言
                        String preLanguage = mSp.getString("prelanguage", language);
                        mSp.edit().putString("prelanguage", language).commit();

                        // A language change or a newer description version each refreshes the
                        // cached description URLs; when both hold, reSaveDescURL runs twice.
                        if (!preLanguage.equals(language)) {// 上次与当前不同，重新获取Url
                            reSaveDescURL();
                        }

                        if (!describe.equals(localVersion)) {
                            reSaveDescURL();
                        }

                        // This URL is kept in its own preferences file, not in mSp.
                        mContext.getSharedPreferences("wenjuan_url", 0).edit().putString("wenjuan_url", wenjuan).commit();

                        // 保存账号、密码、system信息
                        SharedPreferences.Editor editor = mSp.edit();
                        // Account and password are stored exactly as sent, with any added prefix
                        // included.
                        editor.putString("account", loginArgs.getAccount());
                        editor.putString("password", loginArgs.getPassword());
                        editor.putString("system", system1.toString());
                        editor.commit();

                        //添加解析serverInfo字段操作
                        try {
                            // A missing serverInfo throws here and is only logged, so login goes
                            // on; only a false result from parseServerInfo triggers the retry.
                            JSONObject serverInfo = json.getJSONObject("serverInfo");
                            LogUtil.log(TAG + " login serverInfo:" + serverInfo);

                            if (!JsonParser.parseServerInfo(serverInfo)) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject system = json.optJSONObject("system");
                            if (system != null) {
                                // getString throws when the key is absent, and parseInt throws on
                                // a non-numeric version; both are caught, and the comment download
                                // is just skipped.
                                String version = system.getString("adviceCommentVersion");
                                if (!TextUtils.isEmpty(version)) {
                                    int v = Integer.parseInt(version);
                                    AnalysisServer analysisServer = new AnalysisServerImpi();
                                    analysisServer.DownCommentDataFromServer(v);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean fistLogin2 = false;

                        LogUtil.e(TAG, "----CommonLoginMethod----fistLogin2:  " + fistLogin2);
                        if (fistLogin2) {
                            JSONArray jsMem = json.optJSONArray("members");
                            int len = jsMem.length();
                            User mem;
                            for (int i1 = 0; i1 < len; i1++) {
                                mem = JsonParser.parseUserInfo(jsMem.getJSONObject(i1)); // 转换为用户信息
                                members.add(mem);
                            }

                            if (len <= 1) {// 只有自己信息
                                User user = members.get(0);
                                GlobalInfo.setCurrentUser(user);
                                editor.putString("userInfo", user.getJsonString());
                                editor.commit();
                            }
                        } else {// 解析本地登陆用户信息
                            JSONObject data = json.optJSONObject("user");
                            // 保存用户信息
                            editor.putString("userInfo", data.toString());
                            editor.commit();
                            User user = JsonParser.parseUserInfo(data); // 解析服务器返回信息
                            user.password = loginArgs.getPassword();
                            GlobalInfo.setCurrentUser(user);
                            JSONObject userExt = json.optJSONObject("userExt");
                            // Defaults to 1 when userExt is absent, matching the default
                            // getTempUnit reads back.
                            int tempUnit = 1;
                            if (userExt != null) {
                                tempUnit = (byte) userExt.optInt("temperatureType");
                            }
                            SPUtils.saveWithUserId("the_temperature_unit", tempUnit);
                            if (userExt != null) {
                                GlobalInfo.user.heightType = userExt.optInt("heightType");
                                GlobalInfo.user.weightType = userExt.optInt("weightType");
                            }

                            // 保存好友信息
                            JSONArray jFriends = json.optJSONArray("friends");
                            SPUtils.saveWithUserId("friends", jFriends.toString());

                            // Members are rebuilt from scratch on each login; every one gets
                            // userGroup 2 and the JSON is stored only when the list is not empty.
                            GlobalInfo.members.clear();
                            JSONArray jmembers = json.optJSONArray("members");
                            int mcount = jmembers == null ? 0 : jmembers.length();
                            for (int i1 = 0; i1 < mcount; i1++) {
                                User m = JsonParser.parseUserInfo(jmembers.getJSONObject(i1));
                                m.userGroup = 2;
                                GlobalInfo.members.add(m);
                            }

                            if (mcount > 0) {
                                editor.putString("members", jmembers.toString()).commit();
                            }

                            JSONArray jPlatforms = json.optJSONArray("thirdPlatform");
                            int pcount = jPlatforms == null ? 0 : jPlatforms.length();
                            for (int i1 = 0; i1 < pcount; i1++) {
                                User.ThirdPlatform platform = JsonParser.parsePlatform(jPlatforms.getJSONObject(i1));
                                // Platforms are appended to the current user's list; the JSON is
                                // stored only when there is at least one.
                                GlobalInfo.user.platforms.add(platform);
                            }

                            if (pcount > 0) {
                                editor.putString("platforms", jPlatforms.toString()).commit();
                            }

                            // A second request loads the account's devices. The result is saved
                            // per user even when empty and then parsed into GlobalInfo.user, whose
                            // device list the loop below walks.
                            String deviceRes = NetUtils.post("/pro/account/device/info", null, false);
                            LogUtil.log(TAG + " login deviceRes:" + deviceRes);
                            if (deviceRes != null) {
                                JSONObject json1 = new JSONObject(deviceRes);
                                if (json1.optInt("status") == 0) {
                                    JSONArray jsonArr = json1.optJSONArray("data");
                                    String deviceInfo = "";
                                    if (jsonArr != null) {
                                        deviceInfo = jsonArr.toString();
                                    }
                                    SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                    JsonParser.parseDeviceInfo(deviceInfo, false);
                                    int deviceCount = GlobalInfo.user.getDeviceCount();
                                    Device device;
                                    for (int i1 = 0; i1 < deviceCount; i1++) {
                                        // 解析小夜灯数据
                                        device = GlobalInfo.user.getDevices().get(i1);
                                        // Only NOX, NOX2 and NOX2W devices get their small
                                        // night-light config fetched; each device is cast to Nox
                                        // to hold it.
                                        switch (device.deviceType) {
                                            case DeviceType.NOX:
                                            case DeviceType.NOX2:
                                            case DeviceType.NOX2W:
                                                Map<String, Object> map = new HashMap<String, Object>();
                                                map.put("deviceId", device.deviceId);
                                                String smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                                ((Nox) device).smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);
                                                // The config is parsed before this null check; null
                                                // is stored as an empty string under a key built
                                                // from the device id.
                                                if (smallLightConfig == null) {
                                                    smallLightConfig = "";
                                                }
                                                String key = device.deviceId + "_key_small_light_config";
                                                SPUtils.saveWithUserId(key, smallLightConfig);
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    // 获取手势设置
                                    LoginUtils.getGestureSetting();
                                }
                            }
                            JsonParser.parseNoxInfo(userExt);
                            // A failed composite-scene parse aborts the whole login with false,
                            // even though the user, members and devices are already saved.
                            if (!SceneUtils.parseCompositeInfo(NetUtils.post(WebUrlConfig.URL_COMPOSITE, null))) {
                                return false;
                            }
                            // 查询助眠场景配置
                            SceneConfigBase sleepHelperConfig = SceneUtils.getSceneSleepHelperConfig(100);
                            // 查询音乐名称
                            if (sleepHelperConfig != null) {
                                // Only a helper scene whose music source counts as the
                                // online-track source with a positive sequence id triggers the
                                // title lookup.
                                if (Music.isXMLYMusic(Music.MusicFrom.value2From((byte) sleepHelperConfig.getMusicFrom()))) {
                                    StringBuilder musicIds = new StringBuilder();
                                    if (sleepHelperConfig.getMusicSeqid() > 0) {
                                        musicIds.append(sleepHelperConfig.getMusicSeqid());
                                    }
                                    LogUtil.log(TAG + " login trackIds:" + musicIds);
                                    if (!TextUtils.isEmpty(musicIds)) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("ids", musicIds.toString());
                                        // The batch lookup returns asynchronously; login does not
                                        // wait, and the title is cached only if the callback later
                                        // delivers at least one track.
                                        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
                                            @Override
                                            public void onSuccess(BatchTrackList batchTrackList) {
                                                int size = batchTrackList == null ? -1 : (batchTrackList.getTracks() == null ? -2 : batchTrackList.getTracks().size());
                                                LogUtil.log(TAG + " onSuccess batchTrackList size:" + size);
                                                if (size > 0) {
                                                    Track track = batchTrackList.getTracks().get(0);
                                                    OnlineMusicUtil.saveMusicName(track.getDataId(), track.getTrackTitle());
                                                }
                                            }

                                            @Override
                                            public void onError(int i, String s) {
                                                LogUtil.log(TAG + " track onError i:" + i + ",s:" + s);
                                            }
                                        });
                                    }
                                }
                            }
                            String res = NetUtils.post(WebUrlConfig.URL_GET_SLEEP_CONFIG, null, false);
                            if (!TextUtils.isEmpty(res)) {
                                json = new JSONObject(res);
                                if (json.optInt("status") == 0) {
                                    json = json.optJSONObject("data");
                                    JSONObject jsonRemind = json.optJSONObject("remind");
                                    if (jsonRemind != null) {
                                        GlobalInfo.sleepConfig.sleepRemind = JsonParser.parseSleepRemind(jsonRemind);
                                        // 添加睡眠提醒
                                        if (GlobalInfo.sleepConfig.sleepRemind.getWeekday() > 0) {
                                            SleepRemindHelper.setRemind(mContext, GlobalInfo.sleepConfig.sleepRemind);
                                        } else {
                                            // 设置单次闹铃，当前时间小于闹铃时间就设置，否则不设置
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.set(Calendar.HOUR_OF_DAY, GlobalInfo.sleepConfig.sleepRemind.startHour);
                                            calendar.set(Calendar.MINUTE, GlobalInfo.sleepConfig.sleepRemind.startMinute);
                                            if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                                                SleepRemindHelper.setRemind(mContext, GlobalInfo.sleepConfig.sleepRemind);
                                            }
                                        }
                                        // The remind config is saved locally whether or not an
                                        // alarm was set.
                                        SleepRemindHelper.saveConfig2Local(GlobalInfo.sleepConfig.sleepRemind);
                                    }
                                }
                            }
                        }
                        // getUserAd clears and reuses this map, so the login credentials in it are
                        // gone by this point; nothing later reads them.
                        getUserAd(args);
                        //获取最新微课堂
                        short sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                        Map<String, Object> summaryArgs = new HashMap<>();
                        summaryArgs.put("deviceType", sleepHelperDeviceType);
                        summaryArgs.put("startNum", 0);
                        // Fetches tutorial records 0 to 100. The home list is replaced and cached
                        // per sleep-helper device type only when at least one record comes back; a
                        // parse error just logs.
                        summaryArgs.put("endNum", 100);//拉取最新的100条
                        String summaryResult = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_TUTORIAL_SUMMARY2, summaryArgs, true);
                        if (!TextUtils.isEmpty(summaryResult)) {
                            try {
                                Gson gson = new Gson();
                                TutorialBean tutorialBean = gson.fromJson(summaryResult, TutorialBean.class);
                                List<TutorialBean.DataBean.RecordListBean> recordListBeanList = null;
                                if (tutorialBean != null) {
                                    if (tutorialBean.getData() != null) {
                                        recordListBeanList = tutorialBean.getData().getRecordList();
                                        LogUtil.e(TAG, "recordListBeanList:" + recordListBeanList.size());
                                    }
                                }
                                if (recordListBeanList != null) {
                                    if (recordListBeanList.size() > 0) {
                                        HomeFragment.mRecordListBeanList.clear();
                                        HomeFragment.mRecordListBeanList.addAll(recordListBeanList);
                                        SPUtils.saveWithUserId("user_course_list_" + (int) SceneUtils.getSleepHelpDeviceType(100), summaryResult);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.e("TAG", "gson error");
                            }
                        }

                        SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
                        SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
                        HistoryDataServer historyDataServer = new HistoryDataServer();
                        historyDataServer.downloadDemoDataSync(GlobalInfo.user.getUserId());//下载demo数据
                        // The history size is sent as arg1 of message 6002 once the demo data
                        // download has finished synchronously.
                        handler.obtainMessage(6002, historyDataServer.getHistorySize(GlobalInfo.user.getUserId()), 0).sendToTarget();

                        HomeFragment.setNeedConfigScene(true);

                        return true;
                    } else {
                        // A non-zero login status keeps the server message for the caller and
                        // falls through to return false.
                        loginArgs.setErrMsg(json.optString("msg"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * 获取用户广告并缓存
     */
    public static void getUserAd(HashMap<String, Object> args) {
        // The caller's map is emptied and refilled with the ad size, so its earlier contents are
        // lost.
        args.clear();
        args.put("size", "720x1000");
        String userAd = NetUtils.get(WebUrlConfig.URL_GET_USER_AD, args, false);
        if (!TextUtils.isEmpty(userAd)) {
            JSONObject object = null;
            try {
                object = new JSONObject(userAd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw response is cached only when it parses and reports status 0; otherwise the
            // previous cached ad stays.
            if (object != null && object.optInt("status") == 0) {
                SleepaceApplication.getInstance().mSp.edit().putString("user_ad", userAd).commit();
            }
        }
    }

    //获取网络URL地址
    public static void reSaveDescURL() {
        try {
            String mDescribUrl = null;
            Map<String, Object> arg = new HashMap<>();
            // Requests the description URL list for a fixed channel id.
            arg.put("channelId", "10200");
            mDescribUrl = NetUtils.post(WebUrlConfig.URL_DESCRIPTION, arg, false);
            if (!TextUtils.isEmpty(mDescribUrl)) {
                JSONObject jsonObject = new JSONObject(mDescribUrl);
                if (jsonObject.optInt("status") == 0) {
                    JSONObject data = (JSONObject) jsonObject.opt("data");
                    if (data != null) {
                        JSONArray descriptions = data.optJSONArray("descriptions");
                        if (descriptions != null) {
                            int length = descriptions.length();
                            // Only a non-empty descriptions array updates the cache. The three
                            // keys are read elsewhere: url_interpretation by getDescUrl,
                            // newest_desc_version by CommonLoginMethod and netURL_2_native by
                            // showLicenseDialog.
                            if (length > 0) {
                                SleepaceApplication.getInstance().mSp.edit().putString("url_interpretation", mDescribUrl).commit();
                                String version = (String) data.opt("version");
                                SleepaceApplication.getInstance().mSp.edit().putString("newest_desc_version", version).commit();
                                SleepaceApplication.getInstance().mSp.edit().putBoolean("netURL_2_native", true).commit();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据内容状态打开网页界面
     *
     * @param context
     * @param url
     * @param contentStatus 内容状态，决定是否显示分享等
     * @param requestCode   非0时以startActivityForResult启动
     * @param title         标题
     */
    public static void checkContentStatus(Activity context, String url, int contentStatus,
                                          int requestCode, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Statuses other than these three add no extra_show, so WebViewActivity uses its own
        // default for it.
        switch (contentStatus) {
            case CONN_APP_TITLE:
                intent.putExtra("extra_show", false);
                break;
            case CONN_USE_APP_BACK_TITLE:
                intent.putExtra("extra_show", true);
                break;
            case CONN_OUTSIDE_LINK:
                intent.putExtra("extra_show", false);
                break;
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        intent.putExtra("extra_url", url);
        // Outside links turn off both the description-URL and host flags; every other status marks
        // the page as a description URL.
        if (contentStatus == CONN_OUTSIDE_LINK) {
            intent.putExtra("extra_describe_url", false);
            intent.putExtra("extra_need_host", false);
        } else {
            intent.putExtra("extra_describe_url", true);
        }
        // An empty url launches nothing. A non-zero requestCode starts the page for a result, 0
        // starts it plainly.
        if (!TextUtils.isEmpty(url)) {
            if (requestCode != 0) {
                context.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * A non-empty value of this property means the system reports 64-bit ABIs.
     */
    private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";

    // ELF头 e_ident 中标识32/64位的字段
    private static final int EI_CLASS = 4;
    /**
     * Values of the ELF e_ident class byte for 32-bit and 64-bit objects.
     */
    private static final int ELFCLASS32 = 1;
    private static final int ELFCLASS64 = 2;

    private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";
    private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";
    private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";

    /***
     * 判断是否为x86CPU
     */
    public static boolean checkIfCPUx86() {
        // Falls back to "arm" when the property cannot be read, so failure reports not x86.
        String sysName = getSystemProperty("ro.product.cpu.abi", "arm");
        return sysName.contains("x86");
    }

    /***
     * 判断CPU是否为32位
     */
    public static boolean isCPU32(Context context) {
        // Reports 32-bit only when all three checks disagree with 64-bit: no 64-bit ABI list, no
        // "arch64" in the first cpuinfo line, and no 64-bit class byte in either libc.
        return (!(getSystemProperty(CPU_ARCHITECTURE_KEY_64, "").length() > 0)) &&
                (!isCPUInfo64()) && (!isLibc64());
    }

    /**
     * 读取 /proc/cpuinfo 第一行判断是否为64位
     */
    private static boolean isCPUInfo64() {
        File file = new File(PROC_CPU_INFO_PATH);
        if ((file != null) && (file.exists())) {
            InputStream in = null;
            BufferedReader br = null;
            try {
                in = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(in), 512);
                // Only the first line is read; lower-casing lets "arch64" match a line such as
                // "AArch64 Processor".
                String cpuArchitecture = br.readLine();
                if (((cpuArchitecture != null) && (cpuArchitecture.length() > 0)) &&
                        (cpuArchitecture.toLowerCase(Locale.US).contains("arch64"))) {
                    return true;
                }
            } catch (Throwable e) {
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    private static boolean isLibc64() {
        File file1 = new File(SYSTEM_LIB_C_PATH);
        if ((file1 != null) && (file1.exists())) {
            // Checks the 32-bit library path first and then the 64-bit one; a missing file or an
            // unreadable header simply moves on.
            byte[] header = readELFHeadrIndentArray(file1);
            if ((header != null) && (header[EI_CLASS] == ELFCLASS64)) {
                return true;
            }
        }
        File file2 = new File(SYSTEM_LIB_C_PATH_64);
        if ((file2 != null) && (file2.exists())) {
            byte[] header = readELFHeadrIndentArray(file2);
            if ((header != null) && (header[EI_CLASS] == ELFCLASS64)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readELFHeadrIndentArray(File libFile) {
        byte[] result = null;
        if ((libFile != null) && (libFile.exists())) {
            InputStream in = null;
            try {
                in = new FileInputStream(libFile);
                if (in != null) {
                    byte[] header = new byte[16];
                    // The first 16 bytes are e_ident in both ELF32 and ELF64 headers, with the
                    // class byte at index 4.
                    int r = in.read(header, 0, 16);//Elf32_Ehdr or Elf64_Ehdr
                    // A short read leaves result null, which isLibc64 treats as not 64-bit.
                    if (r == 16) {
                        result = header;//success
                    }
                }
            } catch (Throwable e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the value of the given property.
     */
    private static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            // Calls the hidden static SystemProperties.get(key, default) through reflection;
            // passing the class as receiver is fine because the target method is static. Any
            // failure returns defValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defValue));
        } catch (Exception e) {
            LogUtil.log("getSystemProperty fail------------");
        }
        return value;
    }


    /**
     * 根据status检查接口错误码，并显示提示框
     *
     * @param context
     * @param status
     */
    public static void checkNoxStatus(final Activity context, final int status) {
        // Dialogs must be shown on the UI thread, so the switch runs inside runOnUiThread
        // whichever thread called.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 1:
                        DialogUtil.showWarningTips(context, context.getString(R.string.Ack_notice_ServerWrong),
                                context.getString(R.string.confirm));
                        break;
                    case 2:
                        DialogUtil.showWarningTips(context, context.getString(R.string.Ack_notice_NoLogin),
                                context.getString(R.string.confirm));
                        break;
                    case 3:
                        DialogUtil.showWarningTips(context, context.getString(R.string.Ack_notice_LightNoBind),
                                context.getString(R.string.confirm));
                        break;
                    case 4:
                        // These codes format their message with the device name from
                        // R.string.reston, unlike parseResultCode, which uses
                        // StringUtil.stringNameReplace.
                        DialogUtil.showWarningTips(context, String.format(context.getString(R.string.Ack_notice_RestOnNoBind), context.getString(R.string.reston)),
                                context.getString(R.string.confirm));
                        break;
                    case 5:
                        DialogUtil.showWarningTips(context, String.format(context.getString(R.string.Ack_notice_RestOnBinded), context.getString(R.string.reston)),
                                context.getString(R.string.confirm));
                        break;
                    case 6:
                        DialogUtil.showWarningTips(context, context.getString(R.string.Ack_notice_LightNoLine),
                                context.getString(R.string.confirm));

                        break;
                    case 7:
                        DialogUtil.showWarningTips(context, context.getString(R.string.tips_app_offline),
                                context.getString(R.string.confirm));
                        break;
                    case 8:
                        DialogUtil.showWarningTips(context, String.format(context.getString(R.string.Ack_notice_RestOnNoLine), context.getString(R.string.reston)),
                                context.getString(R.string.confirm));
                        break;
                    case 10:
                        DialogUtil.showWarningTips(context, context.getString(R.string.Ack_notice_NoPermission),
                                context.getString(R.string.confirm));
                        break;
                    case 11:
                        DialogUtil.showWarningTips(context, context.getString(R.string.ActionIsFail),
                                context.getString(R.string.confirm));
                        break;

                    // Codes 12 and 13 open the connect-fail dialog for the monitor device type
                    // instead of a text tip. Code 0, 9 and unlisted codes show nothing.
                    case 12:
                    case 13:
                        DialogUtil.showConnectFailDialg(SceneUtils.getMonitorDeviceType(100), context);
                        break;
                    case 14:
                        DialogUtil.showWarningTips(context, context.getString(R.string.BLEBusing),
                                context.getString(R.string.confirm));
                        break;
                    case 15:
                        DialogUtil.showWarningTips(context, context.getString(R.string.tips_updating_load),
                                context.getString(R.string.confirm));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取系统时间
     */
    public static Date getCurrentTime(String format) {
        SimpleDateFormat F = new SimpleDateFormat(format);
        Date date = new Date();
        // Formatting and parsing back drops every field the pattern leaves out; e.g. "yyyy-MM-dd"
        // yields today at midnight. Returns null if the parse fails.
        String returnStr = F.format(date);
        Date date1 = null;
        try {
            date1 = F.parse(returnStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    /**
     * 按屏幕宽度等比缩放图片控件
     */
    public static void MeasureIv(Context context, ImageView ivPic, int id) {
        // Decodes the whole bitmap just to read its size; the resource must decode to a non-null
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int phoneW = manager.getDefaultDisplay().getWidth();
        // For a 720×1000 image on a 1080-pixel-wide screen the scale is 1080 / 720.5 ≈ 1.499, so
        // the view becomes 1080×1498.
        double scale = phoneW / (w + 0.5);
        int wh = (int) (h * scale);
        // The ImageView must already have layout params.
        ViewGroup.LayoutParams params = ivPic.getLayoutParams();
        params.width = phoneW;
        params.height = wh;
        ivPic.setLayoutParams(params);
    }

    /**
     * 小时滚轮跨越12点时切换上午/下午
     */
    public static void ScrollAPM(int index, int lastPosition, int newItem, WheelView wv_am, changeTime listner) {
        // Moving the hour wheel between 12 (or 0) and 11 flips the AM/PM wheel to the other item.
        // Moving between 12 and 1 keeps it on its current item, e.g. index 11 after 12 with item 1
        // selects 0 and reports true. Other moves do nothing.
        if (index == 11 && (lastPosition == 12 || lastPosition == 0) && newItem == 1) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        } else if (index == 11 && (lastPosition == 12 || lastPosition == 0) && newItem == 0) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 1 && (lastPosition == 12 || lastPosition == 0) && newItem == 0) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        } else if (index == 1 && (lastPosition == 12 || lastPosition == 0) && newItem == 1) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 12 && (lastPosition == 1 || lastPosition == 13) && newItem == 0) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        } else if (index == 12 && (lastPosition == 1 || lastPosition == 13) && newItem == 1) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 12 && (lastPosition == 11 || lastPosition == 23) && newItem == 0) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 12 && (lastPosition == 11 || lastPosition == 23) && newItem == 1) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        }
    }

    /**
     * 让时间滚轮停在当前选中项并回调选中结果
     */
    public static void moveToTarget(WheelView wvHour, WheelView wvMinute, WheelView wvAPM, boolean is24,
                                    OnItemSelectedListener onHourItemSelectedListener, OnItemSelectedListener onMiniteItemSelectedListener,
                                    OnItemSelectedListener onAmPmItemSelectedListener) {
        // Setting each wheel to its own current item stops it on that item, then its listener is
        // told the final index. Each listener must be non-null when its wheel is.
        if (wvMinute != null) {
            wvMinute.setCurrentItem(wvMinute.getCurrentItem());
            onMiniteItemSelectedListener.onItemSelected(wvMinute.getCurrentItem());
            wvMinute.clearAnimation();
        }
        if (wvHour != null) {
            wvHour.clearAnimation();
            if (is24) {
                wvHour.setCurrentItem(wvHour.getCurrentItem());
            } else {
                // In 12-hour mode the hour wheel is stepped back by one item before the listener
                // fires.
                wvHour.setCurrentItem(wvHour.getCurrentItem() - 1);
            }
            onHourItemSelectedListener.onItemSelected(wvHour.getCurrentItem());
        }
        if (wvAPM != null && !is24) {
            // AM/PM is re-selected as item 0 when it equals SleepaceApplication.AM and as item 1
            // otherwise; it is skipped in 24-hour mode.
            if (wvAPM.getCurrentItem() == SleepaceApplication.AM) {
                wvAPM.setCurrentItem(0);
            } else {
                wvAPM.setCurrentItem(1);
            }
            onAmPmItemSelectedListener.onItemSelected(wvAPM.getCurrentItem());
            wvAPM.clearAnimation();
        }
    }

    private void initWheelView(WheelView wvHour, WheelView wvMinute, WheelView wvAPM, boolean is24,
                               OnItemSelectedListener onHourItemSelectedListener, OnItemSelectedListener onMiniteItemSelectedListener,
                               OnItemSelectedListener onAmPmItemSelectedListener) {
        // Configures three time wheels: the minute wheel shows 0..59, the AM/PM wheel uses the
        // application's AM/PM values and does not wrap. The hour wheel keeps whatever adapter it
        // already has.
        int[] data = SleepaceApplication.getAPM();
        boolean hourIs24 = TimeUtill.HourIs24();
        wvHour.setTextSize(20);
        wvHour.setCyclic(true);
        wvHour.setOnItemSelectedListener(onHourItemSelectedListener);
        wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wvMinute.setTextSize(20);
        wvMinute.setCyclic(true);
        wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);
        wvAPM.setAdapter(new NumericWheelAdapter(data, 0));
        wvAPM.setTextSize(20);
        wvAPM.setCyclic(false);
        wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);
        // The format read from TimeUtill, not the is24 argument, picks the scroll rates and
        // whether the AM/PM wheel is visible.
        if (hourIs24) {
            wvHour.setRate(1.25f);
            wvMinute.setRate(0.5f);
            wvAPM.setVisibility(View.GONE);
        } else {
            wvHour.setRate(1.5f);
            wvMinute.setRate(1.0f);
            wvAPM.setRate(0.5f);
            wvAPM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据连接状态填充状态视图
     */
    public static void setView(Activity context, FrameLayout mStatusContainer, int type, ConnectStatusListener listener) {
        if (mStatusContainer != null) {
            // Any status first makes the container visible; an unknown type leaves it visible with
            // its old content.
            mStatusContainer.setVisibility(View.VISIBLE);
            // BLE, Wi-Fi, network and disconnected statuses all inflate the same unconnected
            // layout; connecting inflates a loading view. Each time the old children are removed
            // and the listener fills the new view before it is added.
            if (type == STATUS_DEVICE_BLE_UNCONNECT) {
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
            } else if (type == STATUS_WIFI_UNCONNECT) {
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
            } else if (type == STATUS_DEVICE_CONNECTING) {
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_loading, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
                mStatusContainer.setVisibility(View.VISIBLE);
            } else if (type == STATUS_DEVICE_DISCONNECTED) {
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
                mStatusContainer.setVisibility(View.VISIBLE);
            } else if (type == STATUS_DEVICE_CONNECTED) {
                // Connected is the only status that hides the container, and it leaves the old
                // children in place.
                mStatusContainer.setVisibility(View.GONE);
            } else if (type == STATUS_DEVICE_NET_UNCONNECT) {
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
            }
        }
    }

    /**
     * 根据控件id取R.id中的名称
     */
    public static String getViewIdStr(int id1) {
        String s = null;
        try {
            // Scans the public R.id fields by reflection and returns the name of the first one
            // holding id1, or null when none does or reflection fails.
            Field[] fields = R.id.class.getFields();
            for (Field field : fields) {
                if (field.getInt(null) == id1) {
                    return field.getName();
                }
            }
            return s;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 解析小夜灯配置
     */
    public static NoxLightingSceneConfig ParseSmallLightData(String res) {
        NoxLightingSceneConfig config;
        // An empty response returns null; a non-zero status or missing data returns a config
        // holding a default NoxLight.
        if (!TextUtils.isEmpty(res)) {
            config = new NoxLightingSceneConfig();
            NoxLight smNightLight = new NoxLight();
            config.smallNightLight = smNightLight;
            try {
                JSONObject jsonObject = new JSONObject(res);
                if (jsonObject.optInt("status") == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        JSONObject nightLight = data.optJSONObject("nightLight");
                        if (nightLight != null) {
                            int startHour = nightLight.optInt("startHour");
                            int startMinute = nightLight.optInt("startMinute");
                            int endHour = nightLight.optInt("endHour");
                            int endMinute = nightLight.optInt("endMinute");
                            int lightIntensity = nightLight.optInt("lightIntensity");
                            int nightLightFlag = nightLight.optInt("nightLightFlag");
                            int lightW = nightLight.optInt("lightW");
                            int seqId = nightLight.optInt("seqId");
                            String lightRGB = nightLight.optString("lightRGB");
                            // lightRGB is expected as "r,g,b"; fewer than three parts leave the
                            // default colour.
                            String[] RGB = lightRGB.split(",");
                            config.smallNightLight.startHour = (byte) startHour;
                            config.smallNightLight.startMinute = (byte) startMinute;
                            config.smallNightLight.endHour = (byte) endHour;
                            config.smallNightLight.endMinute = (byte) endMinute;
                            config.smallNightLight.brightness = (byte) lightIntensity;
                            config.smallNightLight.lightFlag = (byte) nightLightFlag;
                            config.smallNightLight.w = (byte) lightW;
                            if (RGB != null && RGB.length >= 3) {
                                // Each channel is cast to a byte, so 255 is stored as -1. A
                                // non-numeric part throws NumberFormatException, which the
                                // JSONException handler below does not catch.
                                byte r = (byte) Integer.parseInt(RGB[0]);
                                byte g = (byte) Integer.parseInt(RGB[1]);
                                byte b = (byte) Integer.parseInt(RGB[2]);
                                config.smallNightLight.r = r;
                                config.smallNightLight.g = g;
                                config.smallNightLight.b = b;
                            }
                            config.seqId = seqId;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error drops the partly filled config and returns null.
                config = null;
            }
        } else {
            config = null;
        }
        return config;
    }

    /**
     * 获取闹钟时间范围，智能唤醒时显示为 开始~结束
     */
    public static String getAlarmRange(SceneAlarmClock mSceneAlarmClock) {
        boolean mHaveRange = true;
        String alarmEndTime;
        if (mSceneAlarmClock != null) {
            if (mSceneAlarmClock.smartFlag != 1) {
                mHaveRange = false;
            }
            alarmEndTime = getAlarmEndTime(mSceneAlarmClock);
            // The range starts smartOffset minutes before the alarm, e.g. 07:00 with an offset of
            // 30 gives 390 minutes, which is 6 h and 30 min.
            int startMinute = mSceneAlarmClock.startHour * 60 + mSceneAlarmClock.startMinute
                    - mSceneAlarmClock.smartOffset;
            int startHour = startMinute / 60;
            int remindMinute = startMinute % 60;
            String startHour_ = StringUtil.DF_2.format(startHour);
            String startMinu = StringUtil.DF_2.format(remindMinute);
            String unit;
            // A start before midnight is pinned to hour 23 ("11" PM) with 60 added to the minutes,
            // e.g. 00:10 minus 30 gives -20 and then 11:40 PM.
            if (startMinute < 0) {
                startHour_ = "11";
                startHour = 23;
                startMinu = StringUtil.DF_2.format(startMinute + 60);
                unit = "PM";
            } else {
                int hour2 = Integer.valueOf(startHour_);
                // 12-hour text comes from hour % 12 with no zero padding, so the example start
                // becomes "6:30AM". The 24-hour text also uses the unpadded hour.
                if (hour2 > 12) {
                    startHour_ = "" + hour2 % 12;
                    unit = "PM";
                } else if (hour2 == 12) {
                    startHour_ = "12";
                    unit = "PM";
                } else {
                    startHour_ = hour2 == 0 ? "12" : "" + hour2 % 12;
                    unit = "AM";
                }
            }
            String startTime;
            if (!TimeUtill.HourIs24()) {
                startTime = startHour_ + ":" + startMinu + unit;
            } else {
                startTime = startHour + ":" + startMinu;
            }
            // Only a smart alarm (smartFlag 1) shows "start~end"; any other alarm shows just the
            // end time. A null alarm yields an empty string.
            if (mHaveRange) {
                alarmEndTime = startTime + "~" + alarmEndTime;
            }
        } else {
            alarmEndTime = "";
        }
        return alarmEndTime;
    }

    /**
     * 获取闹钟时间文字
     */
    public static String getAlarmEndTime(SceneAlarmClock mSceneAlarmClock) {
        String s;
        if (mSceneAlarmClock != null) {
            String endHour = StringUtil.DF_2.format(mSceneAlarmClock.startHour);
            String endMinu = StringUtil.DF_2.format(mSceneAlarmClock.startMinute);
            int hour = Integer.valueOf(endHour);
            String unit;
            // 13 becomes "1" PM, 12 stays "12" PM, 0 becomes "12" AM and 1..11 keep their value
            // with AM. The 24-hour branch ignores these and formats the raw hour and minute with
            // StringUtil.DF_2.
            if (hour > 12) {
                endHour = "" + hour % 12;
                unit = "PM";
            } else if (hour == 12) {
                endHour = "12";
                unit = "PM";
            } else {
                endHour = hour == 0 ? "12" : "" + hour % 12;
                unit = "AM";
            }
            s = !TimeUtill.HourIs24() ? endHour + ":" + endMinu + unit
                    : StringUtil.DF_2.format(mSceneAlarmClock.startHour) + ":"
                    + StringUtil.DF_2.format(mSceneAlarmClock.startMinute);
        } else {
            s = "";
        }
        return s;
    }

    /**
     * 在界面顶部弹窗显示警告信息，3秒后消失
     */
    public static void showPop(final Activity context, String str, WARM_BG_COLOR type) {
        // Nothing is shown for a finishing or destroyed activity, which avoids adding a window to
        // a dead activity.
        if (ActivityUtil.isActivityAlive(context)) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_warms, null);
            RelativeLayout rlContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
            rlContainer.setBackgroundColor(type == WARM_BG_COLOR.COLOR_GREEN ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.red));
            TextView tvTips = (TextView) contentView.findViewById(R.id.tv_warm_tips);
            tvTips.setText(str);
            View decorView = context.getWindow().getDecorView();
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup takes no focus and ignores outside touches, so the screen below keeps
            // receiving input.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];
            decorView.getLocationOnScreen(location);
            // Placed at the decor view's on-screen position, shifted by the popup's height value.
            popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 3000 ms auto-dismiss is skipped if the activity has died in the
                    // meantime.
                    if (ActivityUtil.isActivityAlive(context)) {
                        popupWindow.dismiss();
                    }
                }
            }, 3000);
        }
    }

    /**
     * 新手引导确认回调
     */
    public interface ConfirmNoxGuideCallBack {
        /**
         * Fired after the user confirms a guide; held in the static confirmNoxGuideCallBack field.
         */
        void onConfirmCall();
    }


    /**
     * 显示tips
     *
     * @param activity Activity
     * @param device   Device
     */
    public static CommonDialog showNoviceGuide(final String tag, final Activity activity, final Device device) {
        CommonDialog dialog = null;
        // Shows nothing unless the current user has such a device; the seen flag is stored per
        // tag, so each tag's guide appears only until it is confirmed once.
        if (GlobalInfo.user.hasNox()) {
            NoviceGuideType type = getType(tag, device);
            boolean userGuideB = SleepaceApplication.getInstance().mSp.getBoolean(tag + "novice_guide_have_see", false);
            if (!userGuideB) {
                dialog = DialogUtil.showNoviceGuide(activity, type, new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming marks the guide as seen before the shared static callback
                        // runs.
                        SleepaceApplication.getInstance().mSp.edit().putBoolean(tag + "novice_guide_have_see", true).commit();
                        LogUtil.e(SleepUtil.TAG, "confirmNoxGuideCallBack");
                        if (confirmNoxGuideCallBack != null) {
                            LogUtil.e(SleepUtil.TAG, "confirmNoxGuideCallBack is not null");
                            confirmNoxGuideCallBack.onConfirmCall();
                        }
                    }
                });
                if (dialog != null) { // 关闭后清除回调
                    // Dismissal clears the static callback, so a callback set for this guide
                    // cannot fire for a later one; the other overload does not do this.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (confirmNoxGuideCallBack != null) {
                                confirmNoxGuideCallBack = null;
                            }
                        }
                    });
                }
            }
        }
        return dialog;
    }

    /**
     * 各个界面添加新手引导
     *
     * @param activity
     * @param device
     * @return
     */
    public static CommonDialog showNoviceGuide(final Activity activity, final Device device) {
        final CommonDialog dialog;
        if (device == null) {
            dialog = null;
        } else {
            String deviceName = device.deviceName;
            // The tag is the activity's simple class name, which must match the cases in getType
            // for a guide type to be found.
            final String tag = activity.getClass().getSimpleName();
            boolean userGuideB = SleepaceApplication.getInstance().mSp.getBoolean(tag + "novice_guide_have_see", false);
            Log.e(TAG, "showNoviceGuide===================== tag:" + tag);
            Log.e(TAG, "showNoviceGuide===================== userGuideB:" + userGuideB);
            if (!userGuideB) {
                NoviceGuideType type = getType(tag, device);
                dialog = DialogUtil.showNoviceGuide(activity, type, new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                        SleepaceApplication.getInstance().mSp.edit().putBoolean(tag + "novice_guide_have_see", true).commit();
                        if (confirmNoxGuideCallBack != null) {
                            LogUtil.e(SleepUtil.TAG, "confirmNoxGuideCallBack is not null");
                            confirmNoxGuideCallBack.onConfirmCall();
                        }
                    }
                });
            } else {
                dialog = null;
            }
        }
        return dialog;
    }

    public static NoviceGuideType getType(String tag, Device device) {
        NoviceGuideType type = null;
        // Returns null for unlisted tags, null devices and non-matching device types. NOX2 and
        // NOX2W share one clock guide, and SleepActivity has a guide only for those two.
        switch (tag) {
            case "MainActivity":
                if (device != null) {
                    if (device.deviceType == DeviceType.NOX) {// nox
                        type = NoviceGuideType.NOX1_MAIN;
                    } else if (device.deviceType == DeviceType.NOX2) {//nox2
                        type = NoviceGuideType.NOX2_MAIN;
                    } else if (device.deviceType == DeviceType.NOX2W) {//noxw
                        type = NoviceGuideType.NOX2_W_MAIN;
                    }
                }
                break;
            case "ClockListActivity":
                if (device != null) {
                    if (device.deviceType == DeviceType.NOX) {// nox
                        type = NoviceGuideType.NOX1_CLOCK;
                    } else if (device.deviceType == DeviceType.NOX2) {//nox2
                        type = NoviceGuideType.NOX2_CLOCK_LAZY;
                    } else if (device.deviceType == DeviceType.NOX2W) {//noxw
                        type = NoviceGuideType.NOX2_CLOCK_LAZY;
                    }
                }
                break;
            case "DevicesControlCenterActivity":
                if (device != null) {
                    if (device.deviceType == DeviceType.NOX2
                            || device.deviceType == DeviceType.NOX2W) {//nox2、noxw
                        type = NoviceGuideType.NOX2_LIGHT_AND_LIGHTNESS;
                    } else if (device.deviceType == DeviceType.NOX) {//nox
                        type = NoviceGuideType.NOX1_LIGHT_AND_LIGHTNESS;
                    }
                }
                break;
            case "SleepActivity":
                if (device != null && (device.deviceType == DeviceType.NOX2
                        || device.deviceType == DeviceType.NOX2W)) {//nox2、noxw
                    type = NoviceGuideType.NOX2_ADJUST_VOLUME;
                }
                break;
        }
        return type;
    }

    /**
     * 显示报告生成结果提示，点击后回调
     *
     * @param context
     * @param reason
     * @param listener
     */
    public static void showReportPop(Activity context, boolean isSuccess, int reason, short deviceType, final DialogUtil.AlertDialogListener listener) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_warms, null);
        RelativeLayout rlContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
        TextView tvTips = (TextView) contentView.findViewById(R.id.tv_warm_tips);
        View decorView = context.getWindow().getDecorView();
        WARM_BG_COLOR type = WARM_BG_COLOR.COLOR_GREEN;
        SleepDataRemarkDao remark = new SleepDataRemarkDao();
        // The current member's sleep start time is looked up before branching and saved on
        // success; failure saves 0.
        int starttime = remark.getSleepData(SleepaceApplication.getInstance().getCurrentUserMemberID());
        if (isSuccess) {
            type = WARM_BG_COLOR.COLOR_GREEN;
            tvTips.setText(context.getString(R.string.sleep_report_go_2_see));
            SPUtils.saveWithUserId("report_start_time", starttime);
            // Reason 0 turns the green success bar into a red too-short notice for the listed
            // device types; other types keep the success text.
            if (reason == 0) {// 监测时间过短，不生成报告
                if (deviceType == DeviceType.RESTON_Z2 || deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.PHONE) {
                    type = WARM_BG_COLOR.COLOR_RED;
                    tvTips.setText(context.getString(R.string.monitor_too_short_content));
                } else if (deviceType == DeviceType.SLEEPDOT || deviceType == DeviceType.SLEEPDOT2) {
                    type = WARM_BG_COLOR.COLOR_RED;
                    tvTips.setText(context.getString(R.string.sleep_dot_monitor_too_short));
                }
            }
        } else {
            type = WARM_BG_COLOR.COLOR_RED;
            tvTips.setText(context.getString(R.string.sleep_report_fail));
            SPUtils.saveWithUserId("report_start_time", 0);
        }

        rlContainer.setBackgroundColor(type == WARM_BG_COLOR.COLOR_GREEN ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.red));
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false); // 点击外部不消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        decorView.getLocationOnScreen(location);
        // This popup has no timer; it stays until tapped, and a tap runs the listener before
        // dismissing.
        popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 压缩图片到100KB以内
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100, and while the output exceeds 100 KB (integer KB, so up to 103423
        // bytes passes) re-encodes at 90, 80 and so on down to 0, at most eleven encodes in all.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Returns a new bitmap decoded from the last JPEG; the input bitmap is left as it was.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 打开设备连接失败原因说明页
     */
    public static void deviceConnFailReasonH5(Activity context, short deviceType) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_describe_url", true);
        // Each supported type maps to its own description key resolved through getDescUrl; other
        // types start the page with no extra_url.
        if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2) {
            intent.putExtra("extra_url", getDescUrl("reston_connect_fail"));
        } else if (deviceType == DeviceType.SLEEPDOT) {
            intent.putExtra("extra_url", getDescUrl("sleepdot_connect_fail"));
        } else if (deviceType == DeviceType.SLEEPDOT2) {
            intent.putExtra("extra_url", getDescUrl("sleepdot2_connect_fail"));
        } else if (deviceType == DeviceType.NOX2) {
            intent.putExtra("extra_url", getDescUrl("nox2_connect_fail"));
        } else if (deviceType == DeviceType.NOX) {
            intent.putExtra("extra_url", getDescUrl("nox_connect_fail"));
        } else if (deviceType == DeviceType.NOX2W) {
            intent.putExtra("extra_url", getDescUrl("nox2w_connect_fail"));
        }
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_show", false);
        context.startActivity(intent);
    }

    /**
     * provide the key code of the enumuration for novice guide type.
     */
    public enum NoviceGuideType {
        /**
         * Guide identifiers chosen by getType and passed to DialogUtil.showNoviceGuide.
         */
        NOX1_MAIN, NOX1_ADJUST_VOLUME, NOX1_LIGHT_AND_LIGHTNESS,
        NOX1_CLOCK,
        NOX2_MAIN, NOX2_W_MAIN,
        NOX2_ADJUST_VOLUME, NOX2_LIGHT_AND_LIGHTNESS,
        NOX2_CLOCK_LAZY
    }

    /**
     * One shared callback for all guide dialogs; the first showNoviceGuide overload clears it on
     * dismissal.
     */
    public static ConfirmNoxGuideCallBack confirmNoxGuideCallBack;

    /**
     * An instance method that only writes the static field, so setting it through any instance
     * replaces the callback for every caller.
     */
    public void setOnConfirmListener(ConfirmNoxGuideCallBack confirmNoxGuideCallBack) {
        SleepUtil.confirmNoxGuideCallBack = confirmNoxGuideCallBack;
    }

    /**
     * 获取当前进程名
     *
     * @param pid
     * @return
     */
    public static String getProcessName(Context cxt, int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Returns null when the process list is unavailable or no process has this pid.
        if (runningApps == null) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                return processName;
            }
        }
        return processName;

    }

    /**
     * 弹出协议
     *
     * @param mApp
     * @param mSp
     * @param context
     */
    public static void showLicenseDialog(final SleepaceApplication mApp, final SharedPreferences mSp, final Activity context) {
        // The dialog appears only for a live activity and only until the user has agreed once.
        boolean keyLicense = mSp.getBoolean("key_license_infos", false);
        if (ActivityUtil.isActivityAlive(context)) {
            if (!keyLicense) {
                DialogUtil.showLicenseDialog(context, context.getString(R.string.btn_check_license), context.getString(R.string.important_note2), context.getString(R.string.important_note_detail, context.getString(R.string.app_name)), context.getString(R.string.important_note_btn_no), context.getString(R.string.important_note_btn_agree), new DialogUtil.AlertLicenseDialogListener() {

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        super.leftButton(dialog);
                        dialog.dismiss();
                        // Declining closes the dialog and pops all activities through the
                        // application.
                        mApp.popAllActivity();
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                        dialog.dismiss();
                        SharedPreferences.Editor ed = mSp.edit();
                        // Agreeing stores the flag checked at the top, so the dialog is not shown
                        // again.
                        ed.putBoolean("key_license_infos", true);
                        ed.commit();

                    }

                    @Override
                    public void onCheckLicense(CommonDialog dialog) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        String url = "";
                        // Uses the terms URL from the description cache once reSaveDescURL has set
                        // this flag, otherwise the URL built from WebUrlConfig constants.
                        if (mSp.getBoolean("netURL_2_native", false)) {
                            url = getDescUrl("terms");
                            LogUtil.log(SleepUtil.TAG + " isNetGet true url:" + url);
                        } else {
                            url = WebUrlConfig.HTML5_WEB_CHINA + WebUrlConfig.URL_USER_LICENCE;
                            LogUtil.log(SleepUtil.TAG + " isNetGet false url:" + url);

                        }
                        intent.putExtra("extra_url", url);
                        intent.putExtra("extra_need_host", false);
                        intent.putExtra("extra_show", false);
                        intent.putExtra("extra_from", SleepUtil.TAG);
                        String tempTips = context.getString(R.string.sleepace_terms_of_use);
                        intent.putExtra("extra_title", tempTips);
                        context.startActivity(intent);
                    }
                });
            }
        }

    }

}
