/*
 * Background task that posts the caller's argument map to the version upload URL. When the reply
 * has status 0, it saves the "data" array as text under "deviceInfo" for the current user and
 * parses it with JsonParser.
 */
package com.renledex.xiangshui.utils;

import android.os.AsyncTask;

import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadDeviceVersionTask extends AsyncTask<Void, Void, Boolean> {
    private String TAG = UploadDeviceVersionTask.class.getSimpleName();
    private HashMap<String, Object> args;

    /**
     * The map is kept by reference and read only when the task runs.
     */
    public UploadDeviceVersionTask(HashMap<String, Object> args) {
        this.args = args;
    }

      @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String res = NetUtils.post(WebUrlConfig.URL_UPLOAD_VERSION, args);
            LogUtil.showMsg(TAG + " upload version res:" + res);
            // A null response skips saving but still returns true.
            if (res != null) {
                JSONObject json = new JSONObject(res);
                // optInt yields 0 when "status" is absent, so a reply without a status is handled
                // as success.
                if (json.optInt("status") == 0) {
                    JSONArray jsonArr = json.optJSONArray("data");
                    // A missing "data" array stores an empty string, replacing any earlier saved
                    // value.
                    String deviceInfo = "";
                    if (jsonArr != null) {
                        deviceInfo = jsonArr.toString();
                    }
                    SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                    JsonParser.parseDeviceInfo(deviceInfo, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The result is false only when an exception occurs, such as a reply that is not valid
            // JSON.
            return false;
        }
          return true;
   }
}
