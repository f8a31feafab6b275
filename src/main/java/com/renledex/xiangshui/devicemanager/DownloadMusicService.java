/*
 * Loads music catalogues and favourite lists for a device type over HTTP and the opensdk batch
 * requests, keeps them in a static cache, and downloads music files while broadcasting their
 * progress. Clients bind through LocalBinder, start a load with getMusicList,
 * getCollectedAlbumList or refreshCollectMusic, then read the results through the list getters
 * once ACTION_GET_MUSIC_LIST_OK arrives. Each list-loading task shows a non-cancelable
 * LoadingDialog in onPreExecute, does the posting and parsing in doInBackground, then dismisses
 * the dialog and broadcasts in onPostExecute. Where an opensdk callback is needed, the background
 * thread blocks on a monitor until that callback notifies it.
 */
package com.renledex.xiangshui.devicemanager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMusicManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance lists are written from AsyncTask background threads and read through the getters, so
 * clients should read them only after the completion broadcast for their request.
 */
public class DownloadMusicService extends Service {

    private static final String TAG = DownloadMusicService.class.getSimpleName();

    /**
     * Returned from every onBind call, so in-process clients get a direct reference to this
     * service through getService.
     */
    private Binder mBinder = new LocalBinder();

    /**
     * Last catalogue loaded or taken from the cache; it becomes null when parsing fails or when
     * the requested type is SCENE, because GetMusicListTask never fetches that type.
     */
    private ArrayList<SleepMusic> musicList;

    /**
     * Filled only by GetCollectedAlbumListTask, which clears it at the start of each run.
     */
    private ArrayList<Album> albumList = new ArrayList<>();

    /**
     * loadedList and collectList are rebuilt only for ALARM music on NOX2W devices;
     * refreshCollectMusic also replaces collectList for any type.
     */
    private ArrayList<SleepMusic> loadedList = new ArrayList<>();
    private ArrayList<SleepMusic> collectList = new ArrayList<>();
    private ArrayList<SleepMusic> recommentList = new ArrayList<>();

    private long albumId = 28800000L;
    private short deviceType = -1;

    // 专辑音乐列表总条数
    private int recordCount = 0;
    /**
     * changeAlbumId sets the first page index: 0 for SLEEPACE_ALBUM and 1 for other sources.
     */
    private int startNum = 0;
    private int pageSize = 10;
    /**
     * Paging list for the current album; changeAlbumId empties it and updateUI reports whether it
     * is empty.
     */
    private ArrayList<SleepMusic> list = new ArrayList<>();
    /**
     * Static, so it outlives the service instance. Catalogues are keyed as type_device and
     * favourites as type-device-Collect; for a type whose toString is ALARM and device type 5 that
     * gives ALARM_5 and ALARM-5-Collect. The different separators keep the two kinds of key apart.
     */
    public static final HashMap<String, ArrayList<SleepMusic>> musicCache = new HashMap<>();
    /**
     * Music with a DownloadTask already created. httpDownload ignores any music found here by
     * equals, and an entry stays until removeLoadedMusic takes it out.
     */
    private static final ArrayList<SleepMusic> loadingList = new ArrayList<>();

    /**
     * Its broadcasts carry "progress" (0 at start, -1 on failure, otherwise the listener value)
     * and "musicId".
     */
    public static final String ACTION_DOWNLOAD_PROGRESS_CHANGED = "action_download_progress_changed";
    /**
     * Sent without extras after each list-loading task finishes, whether it succeeded or not, and
     * on a cache hit in getMusicList.
     */
    public static final String ACTION_GET_MUSIC_LIST_OK = "action_get_music_list_ok";
    public static final String ACTION_REFRESH_SleepFragment = "ACTION_REFRESH_SleepFragment";
    public static final String ACTION_REFRESH_LISTVIEW = "ACTION_REFRESH_LISTVIEW";


    public static final String ACTION_MUSIC_LIST_REFRESH = "ACTION_MUSIC_LIST_REFRESH";

    /**
     * Raw source byte, converted with Music.MusicFrom.value2From by changeAlbumId and isShowTips.
     */
    private byte musicFrom;
    /**
     * Stays -1 until changeAlbumId sets it to 0.
     */
    private int selectPosition = -1;
    private SceneItem sceneItem;

    private boolean isLoadOver = false;
    private boolean isSleepMusicAidStop = false;
    boolean isLoad = false;
    private boolean isFirst = false;

    private IMusicManager musicManager;
    private CentralManager centralManager;

    private BaseCallback mCallback;
    private boolean isNeedPlay = false;

    Activity activity;

    private Music music;

    private boolean isMusicPlaying = false;
    private boolean isSceneStop = false;

    private int currentPlayMode;

    private Handler mHandler = new Handler();

    private boolean isLoadLocalByNetwork = true;

    /**
     * 本地歌曲是否需要网络获取
     * @return
     */
    public boolean isLoadLocalByNetwork() {
        return isLoadLocalByNetwork;
    }

    /**
     * 更换专辑，初始化数据
     */
    public void changeAlbumId() {
        // Reads musicFrom, so setMusicFrom must be called first for the new source to get the
        // right starting page.
        isLoadOver = false;
        selectPosition = 0;
        recordCount = 0;
        list.clear();

        // SLEEPACE_ALBUM pages count from 0, every other source from 1.
        if (Music.MusicFrom.value2From(musicFrom) == Music.MusicFrom.SLEEPACE_ALBUM) {
            startNum = 0;
        } else {
            startNum = 1;
        }
    }

    /**
     *本地歌曲是否需要网络获取
     * @param isLoadLocalByNetwork 是否需要网络
     */
    public void setIsLoadLocalByNetwork(boolean isLoadLocalByNetwork) {
        this.isLoadLocalByNetwork = isLoadLocalByNetwork;
    }

    public class LocalBinder extends Binder {
        public DownloadMusicService getService() {
            return DownloadMusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.e(TAG, "- onBind--------------");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "-onCreate--------------");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG, "-onStartCommand--------------intent: " + intent);
        if (null != intent) {
            String from = intent.getStringExtra("from");
            if ("SleepActivity".equals(from)) {
            }
        }
        // The superclass result decides how the platform restarts the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.e(TAG, "-onUnbind--------------");
        return super.onUnbind(intent);
    }

    public void setmCallback(BaseCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Cache-first: a miss starts GetMusicListTask on the default serial executor, while a hit
     * rebuilds the same lists the task would and broadcasts at once. The local list shadows the
     * paging field of the same name, which this method leaves untouched.
     */
    public void getMusicList(BaseActivity mContext, int sceneId, short deviceType, Music music) {

        String key = music.musicType.toString() + "_" + deviceType;
        ArrayList<SleepMusic> list = musicCache.get(key);
        LogUtil.log(TAG + " getMusicList list:" + (list == null));
        // Only non-null catalogues are ever cached, so a failed earlier load is retried from the
        // network here.
        if (null == list) {
            new GetMusicListTask(mContext, music, sceneId, deviceType).execute();
        } else {
            musicList = list;
            // Download state is recomputed on every hit because files may have been downloaded
            // since the list was cached.
            refreshMusicStatusIfNeed(deviceType, list);
            // Mirrors the ALARM and NOX2W branch of GetMusicListTask so that a cache hit yields
            // the same loaded and collect lists as a network load.
            if (music.musicType == Music.MusicType.ALARM && deviceType == DeviceType.NOX2W) {
                loadedList.clear();
                collectList.clear();
                recommentList.clear();
                int size = list == null ? 0 : list.size();
                if (size > 0) {
                    loadedList.addAll(list);
                }
                // Favourites are read from their own cache entry; when it is missing, collectList
                // stays empty until refreshCollectMusic runs.
                String collectKey = music.musicType.toString() + "-" + deviceType + "-Collect";
                ArrayList<SleepMusic> collList = musicCache.get(collectKey);
                int collectSize = collList == null ? 0 : collList.size();
                LogUtil.log(TAG + " getMusicList collectKey:" + collectKey + ",collectSize:" + collectSize);
                if (collectSize > 0) {
                    collectList.addAll(collList);
                }
            }
            Intent intent = new Intent(ACTION_GET_MUSIC_LIST_OK);
            sendBroadcast(intent);
        }
    }

    /**
     * Results come through getCollectedAlbumList() once the broadcast arrives.
     */
    public void getCollectedAlbumList(Context mContext, int sceneId) {
        new GetCollectedAlbumListTask(mContext, sceneId).execute();
    }

    public ArrayList<Album> getCollectedAlbumList() {
        return albumList;
    }

    public ArrayList<SleepMusic> getMusicList() {
        return musicList;
    }

    public ArrayList<SleepMusic> getLoadedList() {
        return loadedList;
    }

    public ArrayList<SleepMusic> getCollectList() {
        return collectList;
    }

    public ArrayList<SleepMusic> getRecommentList() {
        return recommentList;
    }

    /**
     * Only NoxManager and Nox2WManager take the device path; any other manager, including null,
     * goes through httpDownload.
     */
    public void downloadMusic(Context mContext, IDeviceManager deviceManager, SleepMusic sm) {
        if (deviceManager instanceof NoxManager || deviceManager instanceof Nox2WManager) {
            noxDownload(sm);
        } else {
            httpDownload(mContext, sm);
        }
    }

    private void noxDownload(SleepMusic music) {
    }

    public void removeLoadedMusic(SleepMusic sm) {
        // Removes the first equal entry, letting httpDownload start that music again.
        loadingList.remove(sm);
    }

    /**
     * Creating the task registers its music in loadingList, so a task only exists for confirmed
     * downloads. Listener values of 0 or more are forwarded as they are and negative ones become
     * -1; for example 37 is broadcast as 37 and -5 as -1.
     */
    class DownloadTask extends AsyncTask<Void, Integer, Void> {

        SleepMusic sm;

        DownloadTask(SleepMusic sm) {
            this.sm = sm;
            loadingList.add(sm);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reports 0 before any bytes arrive so receivers can show the download as started.
                publishProgress(0);
                NetUtils.downloadFile(sm.fileUrl, null, Constants.MUSIC_DIR, new IProgressListener() {
                    @Override
                    public void onProgressChanged(int newProgress) {
                        LogUtil.showMsg(TAG + " newProgress:" + newProgress);
                        if (newProgress >= 0) {
                            publishProgress(newProgress);
                        } else {
                            publishProgress(-1);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception is reported as progress -1; the task itself still completes
                // normally.
                publishProgress(-1);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Intent data = new Intent(ACTION_DOWNLOAD_PROGRESS_CHANGED);
            data.putExtra("progress", values[0]);
            data.putExtra("musicId", sm.id);
            sendBroadcast(data);
        }
    }

    /**
     * Replaces collectList and the type-device-Collect cache entry, then broadcasts
     * ACTION_GET_MUSIC_LIST_OK.
     */
    public void refreshCollectMusic(Context context, Music.MusicType musicType, short deviceType, int sceneId) {
        new GetCollectedMusicListTask(context, musicType, deviceType, sceneId).execute();
    }

    private String getCollectedAlbumList(int sceneId) {
        return getCollectedDataList(sceneId, 1);
    }

    private String getCollectedMusicList(int sceneId) {
        return getCollectedDataList(sceneId, 2);
    }

    /**
     * Type 1 asks for favourite albums and type 2 for favourite music, with a fixed musicChannel
     * of 1000. Callers test the returned string with TextUtils.isEmpty, which covers both null and
     * empty.
     */
    private String getCollectedDataList(int sceneId, int type) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("musicChannel", 1000);
        args.put("scene", sceneId);
        args.put("type", type);
        return NetUtils.post(WebUrlConfig.MUSIC_COLLECTIONS_URL, args, true);
    }

    /**
     * Marks items in place through saveLoaded and never clears a mark. On PHONE, SLEEPDOT, NOX2
     * and SLEEPDOT2 only items that SleepUtil reports as downloaded are marked; on NOX and NOX2W
     * every item is marked; other device types and a null list are left alone.
     */
    public static void refreshMusicStatusIfNeed(short deviceType, ArrayList<SleepMusic> list) {
        switch (deviceType) {
            case DeviceType.PHONE:
            case DeviceType.SLEEPDOT:
            case DeviceType.NOX2:
            case DeviceType.SLEEPDOT2:
                int size = list == null ? 0 : list.size();
                for (int i = 0; i < size; i++) {
                    SleepMusic sm = list.get(i);
                    if (SleepUtil.isMusicDownload(deviceType, sm)) {
                        sm.saveLoaded();
                    }
                }
                break;
            case DeviceType.NOX:
            case DeviceType.NOX2W:
                // Reassigned rather than redeclared because all the case groups of a switch share
                // one scope.
                size = list == null ? 0 : list.size();
                for (int i = 0; i < size; i++) {
                    SleepMusic sm = list.get(i);
                    sm.saveLoaded();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the catalogue for one music type and device type, and for ALARM on NOX2W also the
     * favourites, then caches both.
     */
    class GetMusicListTask extends AsyncTask<Void, Void, Boolean> {

        private LoadingDialog loadingDialog;
        private BaseActivity mContext;
        private short deviceType;
        private int sceneId;
        private Music music;

        GetMusicListTask(BaseActivity mContext, Music music, int sceneId, short deviceType) {
            this.mContext = mContext;
            this.music = music;
            this.sceneId = sceneId;
            this.deviceType = deviceType;
        }

        @Override
        protected void onPreExecute() {
            // The dialog needs a window, so mContext must be an activity that is still showing;
            // because it can't be cancelled, the user waits until onPostExecute dismisses it.
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays null for the SCENE type, so that type always ends with res false and a null
            // musicList.
            ArrayList<SleepMusic> list = null;
            ArrayList<SleepMusic> collList = new ArrayList<>();
            if (music.musicType != Music.MusicType.SCENE) {
                // The language is part of both preference keys, so each locale keeps its own
                // stored version and raw JSON.
                String lan = Locale.getDefault().getLanguage();
                // The stored version, 0 before the first successful load, is sent with the
                // request.
                long musicVersion = SleepaceApplication.getInstance().mSp.getLong("musicVersion_" + deviceType + "_" + lan, 0);
                HashMap<String, Object> args = new HashMap<>();
                args.put("musicVersion", musicVersion);
                args.put("deviceType", deviceType);
                String str = NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, args);
                LogUtil.saveLog("music_" + deviceType, str);
                // The log uses -1 for a null result to tell a failed parse apart from an empty
                // list.
                list = JsonParser.parseMusic(music.musicType, str);
                int size = list == null ? -1 : list.size();
                LogUtil.log(TAG + " download music size1:" + size);
                // Only a non-empty parse updates the stored version and raw JSON; an empty or
                // failed response leaves both as they were.
                if (size > 0) {
                    try {
                        JSONObject json = new JSONObject(str);
                        JSONObject jsonData = json.optJSONObject("data");
                        musicVersion = jsonData.optLong("musicVersion");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // commit writes synchronously, which is acceptable because this runs on the
                    // background thread.
                    mContext.mSp.edit().putLong("musicVersion_" + deviceType + "_" + lan, musicVersion).commit();
                    mContext.mSp.edit().putString("music_" + deviceType + "_" + lan, str).commit();
                }
            }
            // Overwrites the shared field even with null, so after a failed load readers see no
            // catalogue rather than the previous one.
            musicList = list;
            // Marks download status before the list goes into the cache, so later cache hits start
            // from marked items.
            refreshMusicStatusIfNeed(deviceType, list);
            int size = list == null ? -1 : list.size();
            LogUtil.log(TAG + " download music size2:" + size);
            // Only ALARM music on NOX2W splits into loaded and favourite lists; the loaded list is
            // the whole catalogue.
            if (music.musicType == Music.MusicType.ALARM && deviceType == DeviceType.NOX2W) {
                loadedList.clear();
                collectList.clear();
                recommentList.clear();
                if (size > 0) {
                    loadedList.addAll(list);
                }
                String str = getCollectedMusicList(sceneId);
                LogUtil.log(TAG + " collect res:" + str);
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject json = new JSONObject(str);
                        int status = json.optInt("status");
                        // A status of 0 means success; any other status leaves collList empty, and
                        // that empty list is still cached below.
                        if (status == 0) {
                            JSONArray jsonArr = json.optJSONArray("data");
                            int len = jsonArr == null ? 0 : jsonArr.length();
                            HashMap<String, Integer> seqIds = new HashMap<String, Integer>();
                            StringBuilder trackIds = new StringBuilder();
                            // Builds a comma-separated id list and a musicId-to-seqid map; for
                            // musicIds 11, 22 and 33 the ids become "11,22,33". A repeated musicId
                            // appears twice in the ids but keeps only its last seqid.
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = jsonArr.optJSONObject(i);
                                String musicId = obj.optString("musicId");
                                int seqId = obj.optInt("seqid");
                                seqIds.put(musicId, seqId);
                                trackIds.append(musicId);
                                if (i != len - 1) trackIds.append(",");
                            }
                            if (!TextUtils.isEmpty(trackIds.toString())) {
                                // The done flag makes the wait loop return even if the callback
                                // fires before wait is reached, and it guards against spurious
                                // wakeups.
                                final byte[] lock = new byte[0];
                                final boolean[] done = new boolean[1];
                                Map<String, String> map = new HashMap<>();
                                map.put("ids", trackIds.toString());
                                CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
                                    @Override
                                    public void onSuccess(BatchTrackList batchTrackList) {
                                        LogUtil.log(TAG + " onSuccess batchTrackList:" + batchTrackList.getTracks().size());
                                        List<Track> list = batchTrackList.getTracks();
                                        int size = list == null ? 0 : list.size();
                                        // collList is filled only here, so it is cleared before
                                        // adding the batch results.
                                        collList.clear();
                                        for (int i = 0; i < size; i++) {
                                            Track track = list.get(i);
                                            SleepMusic sm = new SleepMusic();
                                            // Tracks are matched back to their seqid through the
                                            // string form of the track data id, the form the
                                            // musicId was stored under.
                                            sm.seqId = seqIds.get(String.valueOf(track.getDataId()));
                                            sm.track = track;
                                            collList.add(sm);
                                        }
                                        synchronized (lock) {
                                            done[0] = true;
                                            lock.notify();
                                        }
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        LogUtil.log(TAG + " onError i:" + i + ",s:" + s);
                                        synchronized (lock) {
                                            done[0] = true;
                                            lock.notify();
                                        }
                                    }
                                });
                                synchronized (lock) {
                                    while (!done[0]) {
                                        // An InterruptedException thrown here is caught by the
                                        // outer catch, which leaves collList as it stands.
                                        lock.wait();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // collectList was cleared above, so after this it holds exactly the fetched
                // favourites.
                collectList.addAll(collList);
                String key = music.musicType.toString() + "-" + deviceType + "-Collect";
                LogUtil.log(TAG + " download collKey:" + key + ",collSize:" + collList.size());
                // Cached even when empty, so a cache hit in getMusicList won't refetch favourites.
                musicCache.put(key, collList);
            }
            // Only the catalogue decides the result; a failed favourites fetch does not make it
            // false.
            boolean res = (list != null);
            if (res) {
                String key = music.musicType.toString() + "_" + deviceType;
                musicCache.put(key, list);
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            LogUtil.showMsg(TAG + " onPostExecute res:" + res);
            loadingDialog.dismiss();
            Intent intent = new Intent(ACTION_GET_MUSIC_LIST_OK);
            sendBroadcast(intent);
        }
    }

    /**
     * Fetches favourite album ids from the server, resolves them into Album objects with
     * CommonRequest.getBatch and stores them in albumList.
     */
    class GetCollectedAlbumListTask extends AsyncTask<Void, Void, Void> {

        private LoadingDialog loadingDialog;
        /**
         * Per-task monitor the background thread waits on until the batch callback notifies it.
         */
        private byte[] lock = new byte[0];
        private Context mContext;
        private int sceneId;

        GetCollectedAlbumListTask(Context mContext, int sceneId) {
            this.mContext = mContext;
            this.sceneId = sceneId;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared on the background thread before the request, so readers can see an empty
            // list while the task runs.
            albumList.clear();
            String str = getCollectedAlbumList(sceneId);
            LogUtil.log(TAG + " getCollectedAlbumList str:" + str);
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject json = new JSONObject(str);
                    int status = json.optInt("status");
                    if (status == 0) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        int len = jsonArray == null ? 0 : jsonArray.length();
                        StringBuilder sb = new StringBuilder();
                        HashMap<Long, String> seqIds = new HashMap<>();
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            // Entries whose musicId reads as 0 through optInt, missing ones
                            // included, are skipped.
                            if (obj.optInt("musicId") != 0) {
                                Long albumId = obj.optLong("musicId");
                                sb.append(albumId);
                                if (i != len - 1) sb.append(",");
                                // seqIds is keyed by Long so the long from album.getId() autoboxes
                                // to a matching key; each seqid string is stored on its album
                                // through setAlbumTags.
                                seqIds.put(albumId, obj.optString("seqid"));
                            }
                        }
                        String albumIds = sb.toString();
                        if (!TextUtils.isEmpty(albumIds)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("ids", albumIds);
                            CommonRequest.getBatch(map, new IDataCallBack<BatchAlbumList>() {
                                @Override
                                public void onSuccess(BatchAlbumList batchAlbumList) {
                                    LogUtil.log(TAG + " onSuccess batchAlbumList:" + batchAlbumList.getAlbums().size());
                                    // Albums are added while holding the monitor the waiting
                                    // thread is blocked on, before it is notified.
                                    synchronized (lock) {
                                        List<Album> list = batchAlbumList.getAlbums();
                                        int size = list == null ? 0 : list.size();
                                        if (size > 0) {
                                            for (int i = 0; i < size; i++) {
                                                Album album = list.get(i);
                                                albumList.add(album);
                                                album.setAlbumTags(seqIds.get(album.getId()));
                                            }
                                        }
                                        lock.notify();
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    LogUtil.log(TAG + " onError i:" + i + ",s:" + s);
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            });
                            synchronized (lock) {
                                // Blocks the background thread until onSuccess or onError notifies
                                // the lock.
                                lock.wait();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            int size = albumList.size();
            LogUtil.showMsg(TAG + " GetCollectedAlbumListTask onPostExecute size:" + size);
            loadingDialog.dismiss();
            // Uses the same action as the music loads, so receivers tell the results apart by what
            // they asked for.
            Intent intent = new Intent(ACTION_GET_MUSIC_LIST_OK);
            sendBroadcast(intent);
        }
    }

    /**
     * Repeats the favourites fetch of GetMusicListTask for any music and device type, replacing
     * collectList and its cache entry.
     */
    class GetCollectedMusicListTask extends AsyncTask<Void, Void, Void> {

        private LoadingDialog loadingDialog;
        private Context mContext;
        private Music.MusicType musicType;
        private short deviceType;
        private int sceneId;

        GetCollectedMusicListTask(Context mContext, Music.MusicType musicType, short deviceType, int sceneId) {
            this.mContext = mContext;
            this.musicType = musicType;
            this.deviceType = deviceType;
            this.sceneId = sceneId;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<SleepMusic> collList = new ArrayList<>();
            String str = getCollectedMusicList(sceneId);
            LogUtil.log(TAG + " getCollectedMusicList str:" + str);
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject json = new JSONObject(str);
                    int status = json.optInt("status");
                    if (status == 0) {
                        JSONArray jsonArr = json.optJSONArray("data");
                        int len = jsonArr == null ? 0 : jsonArr.length();
                        HashMap<String, Integer> seqIds = new HashMap<String, Integer>();
                        StringBuilder trackIds = new StringBuilder();
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = jsonArr.optJSONObject(i);
                            String musicId = obj.optString("musicId");
                            int seqId = obj.optInt("seqid");
                            seqIds.put(musicId, seqId);
                            trackIds.append(musicId);
                            if (i != len - 1) trackIds.append(",");
                        }
                        // No request is sent when the server returned no ids, leaving collList
                        // empty.
                        if (!TextUtils.isEmpty(trackIds.toString())) {
                            final byte[] lock = new byte[0];
                            Map<String, String> map = new HashMap<>();
                            map.put("ids", trackIds.toString());
                            CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
                                @Override
                                public void onSuccess(BatchTrackList batchTrackList) {
                                    LogUtil.log(TAG + " onSuccess batchTrackList:" + batchTrackList.getTracks().size());
                                    List<Track> list = batchTrackList.getTracks();
                                    int size = list == null ? 0 : list.size();
                                    for (int i = 0; i < size; i++) {
                                        Track track = list.get(i);
                                        SleepMusic sm = new SleepMusic();
                                        sm.seqId = seqIds.get(String.valueOf(track.getDataId()));
                                        sm.track = track;
                                        collList.add(sm);
                                    }
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    LogUtil.log(TAG + " onError i:" + i + ",s:" + s);
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            });
                            synchronized (lock) {
                                // Blocks until a callback notifies; an interruption is caught
                                // below and leaves collList with what it holds.
                                lock.wait();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // collectList is swapped only after the fetch ends, so until then readers see the
            // previous favourites.
            collectList.clear();
            collectList.addAll(collList);
            String key = musicType.toString() + "-" + deviceType + "-Collect";
            // An empty result is cached as well, replacing any earlier favourites for this key.
            musicCache.put(key, collList);
            LogUtil.log(TAG + " download collKey:" + key + ",collSize:" + collList.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            loadingDialog.dismiss();
            Intent intent = new Intent(ACTION_GET_MUSIC_LIST_OK);
            sendBroadcast(intent);
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public boolean isLoadOver() {
        return isLoadOver;
    }

    public boolean isSleepMusicAidStop() {
        return isSleepMusicAidStop;
    }

    public void setSleepMusicAidStop(boolean sleepMusicAidStop) {
        isSleepMusicAidStop = sleepMusicAidStop;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isMusicPlaying() {
        return isMusicPlaying;
    }

    public void setMusicPlaying(boolean musicPlaying) {
        isMusicPlaying = musicPlaying;
    }

    public boolean isSceneStop() {
        return isSceneStop;
    }

    public void setSceneStop(boolean sceneStop) {
        isSceneStop = sceneStop;
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * The checks run in order: with no network a tip is shown and nothing starts; music already in
     * loadingList is ignored; otherwise the LiuLiang dialog decides. A cancelled dialog creates no
     * task, so it never blocks a later attempt.
     */
    private void httpDownload(final Context mContext, final SleepMusic sm) {
        LogUtil.showMsg(TAG + " httpDownload sm:" + sm);
        if (!NetUtils.isNetworkConnected(mContext)) {
            DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
            return;
        }
        if (loadingList.contains(sm)) {
            return;
        }
        DialogUtil.showLiuLiangDialogIfNeed(mContext, new DialogUtil.LiuliangOperation() {
            @Override
            public void onConfirm() {
                // Runs on the thread pool so downloads proceed in parallel instead of queueing
                // behind the list tasks on the default serial executor.
                new DownloadTask(sm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void noxLoadMusic() {}

    public void setMusicFrom(byte musicFrom) {
        this.musicFrom = musicFrom;
    }

    /**
     * True in three cases: AppManager without a network while the source is XMLY_ALBUM, NoxManager
     * without a network, and Nox2WManager without Wi-Fi in particular. A null musicManager gives
     * false.
     */
    public boolean isShowTips() {
        return (musicManager instanceof AppManager && !NetUtils.isNetworkConnected(this) && Music.MusicFrom.value2From(musicFrom) == Music.MusicFrom.XMLY_ALBUM)
                || (musicManager instanceof NoxManager && !NetUtils.isNetworkConnected(this)) || (musicManager instanceof Nox2WManager && !NetUtils.isWifiConnected(this));

    }

    /**
     * 显示数据
     *
     * @return 是否等于0
     */
    public boolean updateUI() {
        // True when the paging list is null or empty, for example right after changeAlbumId clears
        // it.
        return null == list || list.size() == 0;
    }

    @Override
    public String toString() {
        return "DownloadMusicService{" +
                ", isMusicPlaying=" + isMusicPlaying +
                "mBinder=" + mBinder +
                ", musicList=" + musicList +
                ", albumList=" + albumList +
                ", loadedList=" + loadedList +
                ", collectList=" + collectList +
                ", recommentList=" + recommentList +
                ", albumId=" + albumId +
                ", deviceType=" + deviceType +
                ", recordCount=" + recordCount +
                ", startNum=" + startNum +
                ", pageSize=" + pageSize +
                ", list=" + list +
                ", musicFrom=" + musicFrom +
                ", selectPosition=" + selectPosition +
                ", sceneItem=" + sceneItem +
                ", isLoadOver=" + isLoadOver +
                ", isSleepMusicAidStop=" + isSleepMusicAidStop +
                ", isLoad=" + isLoad +
                ", isFirst=" + isFirst +
                ", musicManager=" + musicManager +
                ", centralManager=" + centralManager +
                ", mCallback=" + mCallback +
                ", isNeedPlay=" + isNeedPlay +
                ", activity=" + activity +
                ", music=" + music +
                ", isSceneStop=" + isSceneStop +
                ", currentPlayMode=" + currentPlayMode +
                ", mHandler=" + mHandler +
                ", isLoadLocalByNetwork=" + isLoadLocalByNetwork +
                '}';
    }
}
