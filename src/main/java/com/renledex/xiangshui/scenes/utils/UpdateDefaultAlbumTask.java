/*
 * Runs in the background, posting the chosen album id for scene 100 with that scene's sleep-helper
 * device type. It yields true only when the JSON reply has status 0. A null reply, a non-zero
 * status or any exception, which is printed, gives false.
 */
package com.renledex.xiangshui.scenes.utils;

import android.os.AsyncTask;

import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateDefaultAlbumTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = UpdateDefaultAlbumTask.class.getSimpleName();
    private long selectedAlbumId;

    public UpdateDefaultAlbumTask(long selectedAlbumId) {
        this.selectedAlbumId = selectedAlbumId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HashMap<String, Object> args = new HashMap<>();
            args.put("selectedAlbumId", selectedAlbumId);
            args.put("sceneId", 100);
            args.put("deviceType", SceneUtils.getSleepHelpDeviceType(100));
            String s = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_UPDATE_SELECTED_ALBUM, args, true);
            LogUtil.log(TAG + " update default album args:" + args + ",res:" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                // optInt returns 0 when status is missing, so a reply without that field counts as
                // success.
                int status = json.optInt("status");
                return status == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
