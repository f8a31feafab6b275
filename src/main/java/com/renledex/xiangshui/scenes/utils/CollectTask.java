/*
 * Runs one request to add an item to the collection or remove it, off the main thread, while a
 * loading dialog that cannot be cancelled is shown. The constructor used sets the mode. Both
 * four-argument forms add an item with its scene and type. The three-argument form removes an item
 * by sequence id. doInBackground posts the form to one of two URLs and counts a JSON reply with
 * status 0 as success. onPostExecute then closes the dialog, reports the outcome to the callback
 * and shows a toast after a successful add.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.HashMap;

import org.json.JSONObject;

public class CollectTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = CollectTask.class.getSimpleName();
    private Context context;
    private int sceneId;
    private int musicType;
    private long musicId;
    /**
     * Add mode is the default. Only the removal constructor clears it, which changes both the URL
     * and the parameters sent.
     */
    private boolean collect = true;
    private BaseCallback callback;
    private LoadingDialog loadingDialog;
    Track track;

    public CollectTask(Context context, int sceneId, int musicType, long musicId,
                       BaseCallback callback){
        this.context = context;
        this.sceneId = sceneId;
        this.musicType = musicType;
        this.musicId = musicId;
        this.callback = callback;
    }

    public CollectTask(Context context, int sceneId, int musicType, Track track,
                       BaseCallback callback){
        this.context = context;
        this.sceneId = sceneId;
        this.musicType = musicType;
        this.track = track;
        // When an add is built from a track, the track's data id is sent as the music id.
        this.musicId = track.getDataId();
        this.callback = callback;
    }

    public CollectTask(Context context, long musicSeqid, BaseCallback callback) {
        this.context = context;
        this.collect = false;
        // In removal mode musicId holds the sequence id, so the callback later receives that value
        // as its result.
        this.musicId = musicSeqid;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Built on the UI thread and dismissed in onPostExecute, so it stays up for the whole
        // request.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(R.string.waiting);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String res = null;
            HashMap<String, Object> args = new HashMap<>();
            if(collect) {
                args.put("musicId", musicId);
                args.put("musicChannel", 1000);
                args.put("scene", sceneId);
                args.put("type", musicType);
                res = NetUtils.post(WebUrlConfig.MUSIC_COLLECT_URL, args, true);
            }else{
                args.put("seqid", musicId);
                res = NetUtils.post(WebUrlConfig.MUSIC_REMOVE_COLLECTION, args, true);
            }
            LogUtil.showMsg(TAG + " collect collect:" + collect + ",res:" + res);
            // A null reply, or any exception from the network or JSON parsing, ends in false. A
            // reply without a status field reads as 0 through optInt and counts as success.
            if(res != null){
                JSONObject obj = new JSONObject(res);
                if(obj.optInt("status") == 0){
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
        super.onPostExecute(result);
        loadingDialog.dismiss();
        if(callback != null){
            CallbackData cd = new CallbackData();
            // Status is 0 on success and 3 otherwise. The result is always the id the task was
            // built with.
            cd.setStatus(result ? 0 : 3);
            cd.setResult(musicId);
            callback.onDataCallback(cd);
        }
        if(collect && result){
            if(track != null){
            }
            Toast.makeText(context, R.string.collection_success, Toast.LENGTH_SHORT).show();
        }
    }
}
