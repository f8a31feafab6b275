/*
 * Derives an app language code from the locale in the context's resource configuration and
 * relaunches the app's entry activity when that code differs from the fixed target languageAssign.
 * getLanguageFromAssign does the mapping. Chinese with country MO becomes EN, with HK or TW it
 * becomes ZH_TW, and any other Chinese becomes ZH. Other languages keep their bare code when it is
 * in the supported list and fall back to EN otherwise. The static country field holds the country
 * code last read by restartAppWhenLanguageChange.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 语言工具类
 *
 */
public class LanguageUtil {

    private static final String TAG = LanguageUtil.class.getSimpleName();
    public static final String NL = "nl";
    public static final String FR = "fr";
    public static final String DE = "de";
    public static final String IT = "it";
    public static final String RU = "ru";
    public static final String ES = "es";
    public static final String ZH = "zh-cn";
    public static final String ZH_MO = "zh-mo";
    public static final String ZH_HK = "zh-hk";
    public static final String ZH_TW = "zh-tw";
    public static final String EN = "en-us";
    public static final String JA = "ja";
    public static final String ZH_language = "zh";
    public static final String languageAssign = ZH;
    public static String country = "";

    /**
     * 判断语言是否修改，修改之后重启应用
     *
     * @return true-应用语言被修改，并且修改成功   false-应用语言没有修改或者修改失败
     */
    public static boolean restartAppWhenLanguageChange(Context mContext) {
        boolean isRestart = false;
        LogUtil.e(TAG, "-----restartAppWhenLanguageChange---1--country: " + country);
        if (!TextUtils.isEmpty(languageAssign)) {
            String language = getLanguageFromAssign(mContext);
            String newCountry = getCountry(mContext);
            // Example: a zh_TW locale maps to zh-tw, which is not zh-cn, so the app relaunches and
            // true is returned; zh_CN maps to zh-cn and leaves the app running.
            if (!language.equals(languageAssign)) {
                country = newCountry;
                Intent intent = mContext.getPackageManager().
                        getLaunchIntentForPackage(mContext.getPackageName());
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above the launch activity if it
                // is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                isRestart = true;
            }
        }
        // Refreshed on every call, whether or not a relaunch happened.
        country = getCountry(mContext);
        LogUtil.w(TAG, "-----restartAppWhenLanguageChange--2---languageAssign: " + languageAssign);
        LogUtil.w(TAG, "-----restartAppWhenLanguageChange---3--country: " + country);
        LogUtil.w(TAG, "-----restartAppWhenLanguageChange--4---result: " + isRestart);
        return isRestart;
    }

    /**
     * 获取应用的语言:zh、en................
     * 注意:有些语言在Locale获取到的值为全部大写，比如：getCountry(context)方法返回"MO"和"TW"均为大写
     */
    public static String getLanguage(Context mContext) {
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        // Bare ISO code such as "zh", without the region suffix that getLanguageFromAssign may
        // add.
        return configuration.locale.getLanguage();
    }

    /**
     * 获取应用的语言
     * 注意的地方:
     * ①语言名称存在简写和全写区别
     */
    public static String getLanguageFromAssign(Context mContext) {
        ArrayList<String> languageList = new ArrayList<String>();
        languageList.add(NL);
        languageList.add(FR);
        languageList.add(DE);
        languageList.add(IT);
        languageList.add(RU);
        languageList.add(ES);
        languageList.add(ZH);
        languageList.add(ZH_TW);
        languageList.add(ZH_HK);
        languageList.add(EN);
        languageList.add(JA);
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        String language = configuration.locale.getLanguage();
        LogUtil.e(TAG, "-----getLanguageFromAssign-----language: " + language);
        LogUtil.e(TAG, "-----getLanguageFromAssign-----getCountry(context): " + getCountry(mContext));
        // Locale.getCountry returns upper-case codes, hence "MO", "HK" and "TW"; a Chinese locale
        // with no region falls through to ZH.
        if (ZH_language.equals(language) && getCountry(mContext).equals("MO")) {
            language = EN;
        }else if(ZH_language.equals(language) && getCountry(mContext).equals("HK")) {
            language = ZH_TW;
        }else if(ZH_language.equals(language) && getCountry(mContext).equals("TW")) {
            language = ZH_TW;
        }else if (ZH_language.equals(language)) {
            language = ZH;
        }else {
            // The list holds the region-qualified English "en-us", so a plain "en" locale finds no
            // match and reaches the EN fallback, while "fr" is returned as is.
            for (int i = 0; i < languageList.size(); i++) {
                if (languageList.get(i).equals(language)) {
                    return language;
                }
            }
            return EN;   //默认值：英语
        }
        return language;//中文
    }

    public static String getCountry(Context mContext) {
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.locale.getCountry();
    }

    /**
     * 应用语言是不是中文,也用于判断手机系统是不是中文
     */
    public static boolean isChiness() {
        // Tests the fixed languageAssign, not the device locale; with languageAssign equal to ZH,
        // the first comparison already matches.
        return languageAssign.equals("zh-cn") || languageAssign.equals("zh")
                || languageAssign.equals("zh-hk") || languageAssign.equals("zh-mo")
                || languageAssign.equals("zh-tw");
    }
}
