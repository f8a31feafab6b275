/*
 * Keeps a device's auto-start schedule on the server and in local SharedPreferences.
 * saveConfig2Server posts the schedule on an AsyncTask. Back on the main thread it always stores
 * the schedule locally, records a "_needSyc" flag when the upload failed, and reports 0 or 256 to
 * the callback. Local entries live in prefs file "app" under "autoStart_<userId>_<deviceId>" as
 * Gson JSON, with the flag under the same key plus "_needSyc". That makes data separate per
 * signed-in user and per device.
 */
package com.renledex.xiangshui.utils;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时开启工具类
 */
public class AutoStartHelper {


  private static final String TAG = AutoStartHelper.class.getSimpleName();

  /**
   * 保存自动开启设置参数到服务器
   */
  public static void saveConfig2Server(Device device, SleepCallBack callback) {
    SaveConfigTask task = new SaveConfigTask(device, callback);
    // An AsyncTask must be executed from the main thread, so this method must be called there too.
    task.execute();
  }

  //子线程更新服务器的配置
  private static class SaveConfigTask extends AsyncTask<Void, Void, Boolean> {

    private Device device;
    private SleepCallBack callback;

    public SaveConfigTask(Device device, SleepCallBack callback) {
      this.device = device;
      this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

      AutoStartClock autoStartClock = device.autoStart;

      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("flag", String.valueOf(autoStartClock.flag));
      map.put("weekday", String.valueOf(autoStartClock.getWeekday()));

      String url;
      int deviceType = device.deviceType;
      // SLEEPDOT and SLEEPDOT2 use a different endpoint and also send the end hour and minute.
      // Other types send only the start time. Both branches send scene id 100.
      if (deviceType != DeviceType.SLEEPDOT
          && deviceType != DeviceType.SLEEPDOT2) {
        url = WebUrlConfig.URL_SET_AUTO_START_CONFIG;
        map.put("sceneId", String.valueOf(100));
        map.put("deviceId", device.deviceId);
        map.put("deviceType", String.valueOf(device.deviceType));
        map.put("startHour", String.valueOf(autoStartClock.startHour));
        map.put("startMinute", String.valueOf(autoStartClock.startMinute));
        map.put("flag", autoStartClock.flag);
        map.put("weekday", autoStartClock.weekday);
      } else {
        url = WebUrlConfig.URL_SCENE_CONFIG_MILKY;
        map.put("sceneId", String.valueOf(100));
        map.put("deviceId", device.deviceId);
        map.put("deviceType", device.deviceType);
        map.put("weekday", autoStartClock.weekday);
        map.put("startHour", autoStartClock.startHour);
        map.put("startMinute", autoStartClock.startMinute);
        map.put("endHour", autoStartClock.endHour);
        map.put("endMinute", autoStartClock.endMinute);
        map.put("flag", autoStartClock.flag);
      }

      try {
        // Only a response that parses as JSON with "status" equal to 0 counts as success. A null
        // response, a different status, or any exception makes the task return false.
        String result = NetUtils.post(url, map);
        LogUtil.logE(TAG + " setAutoStartSync res:" + result);
        if (result != null) {
          JSONObject obj = new JSONObject(result);
          int status = obj.optInt("status");
          if (status == 0) {
            return true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // The schedule is saved locally whether or not the upload worked, so the user's setting is
      // kept even offline. The sync flag below records whether it still has to reach the server.
      super.onPostExecute(result);

      //更新本地保存的配置
      AutoStartHelper.saveConfig2Local(device);

      //保存是否保存到服务器的标记
      if (result) {
        AutoStartHelper.setConfigNeedSync(false, device);
      } else {
        AutoStartHelper.setConfigNeedSync(true, device);
      }

      if (callback != null) {
        // The callback gets 0 on success and 256 on failure, with null data in both cases.
        callback.sleepCallBack(result ? 0 : 256, null);
      }
    }
  }

  /**
   * 保存自动开启设置参数到本地
   */
  public static void saveConfig2Local(Device device) {

    //保存最后配置
    SharedPreferences prefs = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
    int userId = GlobalInfo.user.getUserId();

    Gson gson = new Gson();
    // commit writes synchronously, so a read right after this sees the new value.
    prefs.edit()
        .putString("autoStart_" + userId + "_" + device.deviceId,
            gson.toJson(device.autoStart))
        .commit();
  }

  /**
   * 判断本地数据是否需要向服务器同步
   */
  public static boolean isConfigNeedSync(Device device) {
    SharedPreferences prefs = SleepaceApplication.getInstance()
        .getSharedPreferences("app", 0);
    int userId = GlobalInfo.user.getUserId();
    // The default is false, so a device that was never flagged counts as already in sync.
    return prefs.getBoolean(
        "autoStart_" + userId + "_" + device.deviceId + "_needSyc", false);
  }

  /**
   * 保存是否需要同步
   */
  public static void setConfigNeedSync(boolean isNeedSync, Device device) {
    SharedPreferences prefs = SleepaceApplication.getInstance()
        .getSharedPreferences("app", 0);
    int userId = GlobalInfo.user.getUserId();
    prefs.edit().putBoolean(
        "autoStart_" + userId + "_" + device.deviceId + "_needSyc", isNeedSync).commit();
  }

  /**
   * 清除本地保存的数据
   */
  public static void clearLocalConfig(Device device) {
    SharedPreferences prefs = SleepaceApplication.getInstance()
        .getSharedPreferences("app", 0);
    int userId = GlobalInfo.user.getUserId();
    // Only the schedule entry is removed. The "_needSyc" flag for the device stays as it was.
    prefs.edit().remove(
        "autoStart_" + userId + "_" + device.deviceId).commit();
  }

  /**
   * 获取本地保存的定时数据
   */
  public static AutoStartClock getLocalConfig(Device device) {
    // Returns null for a null device, and also when nothing is stored, the stored string is empty,
    // or it is not valid JSON.
    if (device == null) {
      return null;
    }
    SharedPreferences prefs = SleepaceApplication.getInstance().getSharedPreferences("app", 0);
    int userId = GlobalInfo.user.getUserId();
    String json = prefs.getString("autoStart_" + userId + "_" + device.deviceId, null);

    JSONObject jobj;
    try {
      if (!TextUtils.isEmpty(json)) {
        jobj = new JSONObject(json);
        // The JSON parsed here is the Gson form of AutoStartClock written by saveConfig2Local.
        return JsonParser.parseAutoStart(jobj);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }
}
