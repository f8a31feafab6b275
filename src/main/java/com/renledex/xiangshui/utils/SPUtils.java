/*
 * Typed save, get and remove helpers over the application's single SharedPreferences instance. The
 * *WithUserId methods prefix the key with the current user id and "_", and the DeviceType methods
 * put "<deviceType>_" in front of the key before that; for example, user 42, device 3 and key "x"
 * give "42_3_x". The runtime type of the value, or of the default on reads, picks the typed
 * accessor, and any type that is not handled throws a RuntimeException. The flag timestamp helpers
 * keep their own "-"-separated string of minute counts under flag+userId. Every write uses
 * commit(), so it finishes before the method returns.
 */
package com.renledex.xiangshui.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SPUtils {
    public static final String TAG = SPUtils.class.getSimpleName();

    /**
     * 按照deviceType存取sp值
     * @param deviceType
     * @param key
     * @param value
     */
    public static void saveWithUserIdAndDeviceType(int deviceType,
            final String key, final Object value) {
        // The device type is added here and the user id is added in saveWithUserId, which gives
        // "<userId>_<deviceType>_<key>".
        String realKey = deviceType + "_" + key;
        saveWithUserId(realKey, value);
    }

    /**
     * 按照deviceType存取sp值
     * @param deviceType
     * @param key
     * @param defalut
     * @return
     */
    public static <T> T getWithUserIdAndDeviceType(int deviceType,
            final String key, final T defalut) {
        // Builds the same key as saveWithUserIdAndDeviceType, so a value saved there is read back
        // here.
        String realKey = deviceType + "_" + key;
        return getWithUserId(realKey, defalut);
    }

    /**
     * 以键值对方式保存任意类型的值（key前加上用户id）
     * @param key
     * @param value
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveWithUserId(final String key, final Object value) {
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        SharedPreferences.Editor editor = sp.edit();
        // 标明是哪个用户的参数
        String realKey = GlobalInfo.user.getUserId()+"_"+key;
        // Unlike save(), Byte is not handled here and falls through to the exception.
        if (value instanceof String) {
            editor.putString(realKey, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(realKey, (Integer)value);
        } else if (value instanceof Float) {
            editor.putFloat(realKey, (Float)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(realKey, (Boolean)value);
        } else if (value instanceof Long) {
            editor.putLong(realKey, (Long)value);
        } else {
            throw new RuntimeException("还没有添加这个类型数据的保存，请在代码里面添加");
        }
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }
    /**
     * 保存任意类型的值<br>
     * 注意使用的时候，数据的类型
     * @param key
     * @param value
     */
    @SuppressLint("CommitPrefEdits")
    public static void save(final String key, final Object value) {
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        SharedPreferences.Editor editor = sp.edit();
        String realKey = key;
        if (value instanceof String) {
            editor.putString(realKey, value.toString());
        } else if (value instanceof Integer||value instanceof Byte) {
            // A Byte is stored as an int, for example (byte) -1 is stored as -1, and get() turns
            // it back into a Byte.
            editor.putInt(realKey, ((Number)value).intValue());
        } else if (value instanceof Float) {
            editor.putFloat(realKey, (Float)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(realKey, (Boolean)value);
        } else if (value instanceof Long) {
            editor.putLong(realKey, (Long)value);
        } else {
            throw new RuntimeException("还没有添加这个类型数据的保存，请在代码里面添加");
        }
        editor.commit();
    }

    /**
     * 获得保存的任意类型的值
     */
    public static <T> T getWithUserId(final String key, final T defalut) {
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        String realKey = GlobalInfo.user.getUserId() + "_" + key;
        T result;
        // The default's type decides which getter runs, so a null default matches no branch and
        // throws.
        if (defalut instanceof String) {
            result = (T) sp.getString(realKey, defalut.toString());
        } else if (defalut instanceof Integer) {
            result = (T) Integer.valueOf(sp.getInt(realKey, (Integer)defalut));
        } else if (defalut instanceof Float) {
            result = (T) Float.valueOf(sp.getFloat(realKey, (Float)defalut));
        } else if (defalut instanceof Boolean) {
            result = (T) Boolean.valueOf(sp.getBoolean(realKey, (Boolean)defalut));
        } else if (defalut instanceof Long) {
            result = (T) Long.valueOf(sp.getLong(realKey, (Long)defalut));
        } else {
            throw new RuntimeException("还没有添加这个类型数据的获取，请在代码里面添加");
        }
        return result;
    }

    /**
     * 获得保存的任意类型的值
     */
    public static <T> T get(final String key, final T defalut) {
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        String realKey = key;
        T result;
        if (defalut instanceof String) {
            result = (T) sp.getString(realKey, defalut.toString());
        } else if (defalut instanceof Integer||defalut instanceof Byte) {
            int stored = sp.getInt(realKey, ((Number)defalut).intValue());
            // A Byte saved through save() comes back unchanged; an int outside byte range is
            // truncated, for example 300 becomes 44.
            result = defalut instanceof Byte ? (T) Byte.valueOf((byte) stored) : (T) Integer.valueOf(stored);
        } else if (defalut instanceof Float) {
            result = (T) Float.valueOf(sp.getFloat(realKey, (Float)defalut));
        } else if (defalut instanceof Boolean) {
            result = (T) Boolean.valueOf(sp.getBoolean(realKey, (Boolean)defalut));
        } else if (defalut instanceof Long) {
            result = (T) Long.valueOf(sp.getLong(realKey, (Long)defalut));
        } else {
            throw new RuntimeException("还没有添加这个类型数据的获取，请在代码里面添加");
        }
        return result;
    }

    /**
     * 删除sp的key值
     * @param key
     */
    public static void removeWithUserId(final String key){
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        String realKey = GlobalInfo.user.getUserId() + "_" + key;
        // Removes only the user-prefixed key, so a key written through save() without a prefix is
        // left untouched.
        sp.edit().remove(realKey).commit();
    }

    /**
     * 删除sp的key值
     * @param key
     */
    public static void removeWithUserIdAndDeviceType(final int type,final String key){
        // Removes "<userId>_<type>_<key>", the same key that saveWithUserIdAndDeviceType writes.
        String realKey = type+"_"+key;
        removeWithUserId(realKey);
    }

    /**
     * 获取好友集合
     * @return
     */
    public static List<User> getFriends(){
        Gson gson = new Gson();
        // Friends are stored as a JSON array string under the user-prefixed key "friends" and are
        // read back as an ArrayList of User.
        return gson.fromJson(getWithUserId("friends", ""),new TypeToken<ArrayList<User>>(){}.getType());
    }

    // 保存Flag对应的分钟数时间戳，多个值之间用"-"分隔
    public static void saveFlagTimestap(String flag){
        // This key is flag and user id joined directly, with no "_" separator, so it does not
        // collide with the prefixed keys used by the other helpers.
        String timestap_str = SleepaceApplication.getInstance().mSp.getString(flag+GlobalInfo.user.getUserId(), "");
        Editor edit = SleepaceApplication.getInstance().mSp.edit();
        // Whole minutes since the epoch, for example 1,800,000,000,000 ms becomes 30,000,000,
        // which fits in an int.
        int time = (int) (System.currentTimeMillis()/1000/60);//一分钟对应一个值
        // The first value gets no leading dash: "" becomes "30000000", and the next call makes it
        // "30000000-30000001".
        if ("".equals(timestap_str)) {
            timestap_str += time;
        }else {
            timestap_str += ("-"+time);
        }
        edit.putString(flag+GlobalInfo.user.getUserId(), timestap_str);
        LogUtil.logTemp(flag+"--保存时间戳："+timestap_str);
        edit.commit();
    }

    public static List<Integer> getFlagTimestaps(String flag){
        List<Integer>timestaps = new ArrayList<Integer>();
        String timestap_str = SleepaceApplication.getInstance().mSp.getString(flag+GlobalInfo.user.getUserId(), "");
        if (!TextUtils.isEmpty(timestap_str)) {
            String[] strTimestaps;
            try {
                // Empty pieces are skipped. A piece that is not a number throws and is caught, so
                // the list keeps only the values parsed before it.
                strTimestaps = timestap_str.split("-");
                for (int i = 0; i < strTimestaps.length; i++) {
                    String str = strTimestaps[i];
                    if (!"".equals(str)) {
                        int timestap = Integer.valueOf(str);
                        timestaps.add(timestap);
                    }
                }
                LogUtil.logTemp(flag+"---获取时间戳数据："+Arrays.toString(timestaps.toArray()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timestaps;
    }

    public static void clearFlagTimestaps(String flag){
        Editor edit = SleepaceApplication.getInstance().mSp.edit();
        // Clearing stores an empty string instead of removing the key, and getFlagTimestaps reads
        // that as an empty list.
        edit.putString(flag+GlobalInfo.user.getUserId(), "");
        LogUtil.logTemp(flag+"---清空时间戳数据");
        edit.commit();
    }
}
