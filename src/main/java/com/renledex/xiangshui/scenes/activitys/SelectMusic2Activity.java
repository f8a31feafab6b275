/*
 * Lets the user pick, preview and set the volume of a music track for one device type, then hands
 * the choice back to the calling screen through the result intent. On start it gets a music
 * manager for the device type, registers a callback and loads the track list in the background.
 * The list comes from a static per-type cache, then from the server, then from the response saved
 * on the last good fetch. initLoadUnloadList splits the tracks into a loaded section and a
 * recommend section, each headed by a title row, and the adapter shows them as one flat list. Item
 * clicks either start a download or preview a track, and seek-bar drags stream volume values
 * through a worker thread. Manager callbacks are posted to mHandler, which updates download state,
 * and finish restores earlier playback and writes the selection.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.receiver.SystemVolumeChangeReceiver;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMusicManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.view.DownloadButton;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMusic2Activity extends BaseNetActivity {
    /**
     * Intent extra keys. EXTRA_MUSIC is read in init and reused as the key of the result intent in
     * finish.
     */
    public static final String EXTRA_DEVICE_TYPE = "deviceType";
    public static final String EXTRA_SCENE_ID = "sceneId";
    public static final String EXTRA_MUSIC = "music";
    /**
     * Message code used only to forward manager callbacks from mCallback to mHandler.
     */
    private static final int WHAT_DATA_CALLBACK = 785;
    private ListView mMusicLv;
    private SeekBar mSeekbar;
    public ImageView mIvVolume;
    private ImageView mIvNone;
    private MusicAdapter mAdapter;
    private LayoutInflater inflater;
    private Music music;//从设备音乐部分传过来的音乐对象
    private Music cacheMusic;//记录iotalk音乐播放状态和音乐对象
    private boolean cacheMusicStatus;//记录iotalk音乐播放状态
    private boolean mIsEnterPreview;//是否进入铃声试听界面
    private int sceneId;
    /**
     * Index into the adapter's combined list. Position 0 is the loaded-section title row, so
     * finish treats only values above 0 as a real choice.
     */
    private int selectPos = 0;//选中项索引
    //缓存铃声列表，key为设备类型
    public static Map<Short, List<SleepMusic>> cachesList = new HashMap<Short, List<SleepMusic>>();
    /**
     * Set once in init and cast by type checks elsewhere: any manager that is not an INoxManager
     * is cast to AppManager.
     */
    private IMusicManager musicManager;
    private short deviceType;

    /**
     * Built with no Looper argument while the activity is constructed, so it handles messages on
     * that thread, the main thread, and may touch views and the lists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_DATA_CALLBACK) {
                CallbackData cd = (CallbackData) msg.obj;
                switch (cd.getType()) {
                    // Callback type 9001 hides the loading indicator that item clicks show, and
                    // warns of a connection failure except on the phone.
                    case 9001:
                        hideLoading();
                        if (!cd.isSuccess() && (deviceType != DeviceType.PHONE)) {
                            DialogUtil.showConnectFailDialg(deviceType, SelectMusic2Activity.this);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 9003:
                        if (!cd.isSuccess() && (deviceType != DeviceType.PHONE)) {
                            DialogUtil.showConnectFailDialg(deviceType, SelectMusic2Activity.this);
                        }
                        break;
                    case 9004:
                        // The result of a 9004 callback is the track being downloaded.
                        // loadProgress 100 means done and -2 means failed; any other value only
                        // redraws the row with the new progress.
                        downLoadingMusic = (SleepMusic) cd.getResult();
                        if (downLoadingMusic.loadProgress == 100) {
                            //下载完成
                            downLoadingMusic.loadProgress = 0;
                            // Guards against adding the same track twice if completion is reported
                            // more than once.
                            if (!load.contains(downLoadingMusic)) {
                                load.add(downLoadingMusic);
                            }
                            unLoad.remove(downLoadingMusic);
                            // When unLoad is not empty its index 0 is the recommend title row, so
                            // a size of 1 means no real tracks remain and the header is dropped
                            // too.
                            if (unLoad.size() == 1) {
                                //如果只剩下推荐项没下载，则删除推荐项
                                unLoad.clear();
                            }
                            // Index 0 of load is the title row. On the phone the count therefore
                            // leaves it out: title plus three tracks gives size 4 and the title
                            // reads 3.
                            SleepMusic title = load.get(0);
                            if (deviceType == DeviceType.PHONE) {
                                title.name = getString(R.string.loaded_sleepace_music_, (load.size() - 1) + "");
                            } else {
                                title.name = getString(R.string.sleepace_music_Nox, load.size() + "");
                            }
                        } else if (downLoadingMusic.loadProgress == -2) {
                            //下载失败
                            DialogUtil.showTips(mContext, R.string.nox_music_load_error);
                            // Resetting to 0 makes getView show the download button again at zero
                            // progress, so the user can retry.
                            downLoadingMusic.loadProgress = 0;
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selectmusic2);
        ButterKnife.inject(this);
        inflater = getLayoutInflater();
        Intent intent = getIntent();
        deviceType = intent.getShortExtra(EXTRA_DEVICE_TYPE, (short) -1);
        music = (Music) intent.getSerializableExtra(EXTRA_MUSIC);
        sceneId = intent.getIntExtra(EXTRA_SCENE_ID, 100);
        LogUtil.showMsg(TAG + " deviceType:" + deviceType + ",music:" + music + ",sceneId:" + sceneId + ",from:" + mFrom);
        Device device = new Device();
        device.deviceType = deviceType;
        // The Device carries only the type, which is all that is set before the manager is looked
        // up.
        musicManager = (IMusicManager) DeviceManager.getManager(this, device);
        musicManager.registCallBack(mCallback, TAG);
        initView();
        initData();
        mVolumeReceiver = new SystemVolumeChangeReceiver(mContext, mSeekbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks from reaching mHandler after the activity is gone.
        musicManager.unRegistCallBack(mCallback);
        LogUtil.log(TAG + " onDestroy-------------");
    }

    private void initData() {
        mHeaderView.setRightImgVisible(false);
        // The adapter starts with null lists, so getCount returns 0 until GetMusicListTask hands
        // over the real lists.
        mAdapter = new MusicAdapter(null, null);
        mMusicLv.setAdapter(mAdapter);
        mMusicLv.setOnItemClickListener(itemClickListener);
        // The seek bar runs from 0 to 16, and the initial position comes from the caller's music
        // object.
        mSeekbar.setMax(16);
        mSeekbar.setProgress(music.voloume);
        // Runs on the thread pool rather than the default serial executor, so it is not queued
        // behind other AsyncTasks.
        new GetMusicListTask(deviceType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the track list for one device type. It tries, in order, the static cache, the
     * server, then the saved response.
     */
    class GetMusicListTask extends AsyncTask<Void, Void, List<SleepMusic>> {

        private short deviceType;

        GetMusicListTask(short deviceType) {
            this.deviceType = deviceType;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected List<SleepMusic> doInBackground(Void... params) {
            List<SleepMusic> result = null;
            // The map is static, so a hit lasts for the whole process and skips both the network
            // and stored preferences.
            if (cachesList.containsKey(deviceType)) {
                result = cachesList.get(deviceType);
            } else {
                String lan = Locale.getDefault().getLanguage();
                // Keys combine the device type and language. For example, type 3 under an English
                // locale uses musicVersion_3_en, and the default is 0 when nothing has been saved
                // yet.
                long musicVersion = SPUtils.get("musicVersion_" + deviceType + "_" + lan, 0L);
                HashMap<String, Object> args = new HashMap<>();
                args.put("musicVersion", musicVersion);
                args.put("deviceType", deviceType);
                String response = NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, args);
                LogUtil.saveLog("music_" + deviceType, response);
                ArrayList<SleepMusic> musicList = JsonParser.parseMusic(Music.MusicType.ALARM, response);
                LogUtil.log(TAG + " download music size1:" + (musicList == null ? -1 : musicList.size()));
                // Only a non-empty parse counts as success. If reading data.musicVersion throws a
                // JSONException, the old version value is saved again unchanged.
                if (musicList != null && musicList.size() > 0) {
                    try {
                        musicVersion = new JSONObject(response).optJSONObject("data").optLong("musicVersion");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SPUtils.save("musicVersion_" + deviceType + "_" + lan, musicVersion);
                    // The raw response is stored under the same type and language pattern so
                    // loadLocalSleepMusic can parse it when offline.
                    SPUtils.save("music_" + deviceType + "_" + lan, response);
                    result = musicList;
                } else {
                    //请求失败读取本地数据
                    musicList = loadLocalSleepMusic(deviceType);
                    result = musicList;
                }
                LogUtil.log(TAG + " onReceive loadSize:" + load.size() + "    ,unloadSize:" + unLoad.size());
                LogUtil.w(TAG, "----receiver---ACTION_GET_MUSIC_LIST_OK--load:  " + load);
                LogUtil.w(TAG, "----receiver---ACTION_GET_MUSIC_LIST_OK--unLoad:  " + unLoad);
                // A null result is not cached, so a later task will try the server again.
                if (musicList != null) {
                    cachesList.put(deviceType, musicList);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SleepMusic> musicList) {
            hideLoading();
            initLoadUnloadList(musicList);
            mAdapter.refreshData(load, unLoad);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver was built with the seek bar and is registered only while the activity is in
        // the foreground.
        mVolumeReceiver.regist();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVolumeReceiver.unRegist();
    }

    private void initView() {
        mMusicLv = (ListView) findViewById(R.id.select_music_lv_list);
        mSeekbar = (SeekBar) findViewById(R.id.select_music_sb_volume);
        mSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        mIvVolume = (ImageView) findViewById(R.id.select_music_iv_volume);
        mIvNone = (ImageView) findViewById(R.id.select_music_iv_volume_none);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onHttpCallback(int callbackCode, BaseBean result) {

    }

    /**
     * Parses the response saved by the last good fetch for the current language, using the type of
     * the music field, which must already be set.
     */
    public ArrayList<SleepMusic> loadLocalSleepMusic(short deviceType) {
        String lan = Locale.getDefault().getLanguage();
        String musicStr = SPUtils.get("music_" + deviceType + "_" + lan, "");
        return JsonParser.parseMusic(music.musicType, musicStr);
    }

    @Override
    public void finish() {
        LogUtil.showMsg(TAG + " finish-------selectPos:" + selectPos);
        if (!(musicManager instanceof INoxManager)) {
            stopMusic();
            ((AppManager) musicManager).sleepAidResume();
            if (cacheMusicStatus) {//还原为之前的播放状态
                musicManager.musicVolumeSet(cacheMusic);
                musicManager.musicStart(cacheMusic);
            }
        }
        mIsEnterPreview = false;
        // With selectPos at 0 no result is set, so the caller gets the default cancelled result.
        if (selectPos > 0) {
            LogUtil.logE(TAG + "   选中位置：" + selectPos);
            music.voloume = (byte) mSeekbar.getProgress();
            SleepMusic sm = mAdapter.getItem(selectPos);
            // Loaded items, and every item on non-phone devices, keep their own id. A phone
            // recommend item is stored as fixed id 1 or 2 depending on the music type.
            if (sm.isLoaded() || deviceType != DeviceType.PHONE) {//如果是自己的音乐库中的数据资源
                music.musicFromConfig.id = sm.id;
            } else {
                //如果是recommend
                if (music.musicType == Music.MusicType.SLEEP_HELPER) {
                    music.musicFromConfig.id = 1;
                } else {
                    music.musicFromConfig.id = 2;
                }
            }

            Intent intent = new Intent();
            intent.putExtra(EXTRA_MUSIC, music);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * 试听所选音乐，首次进入试听时先暂停正在播放的助眠音乐
     */
    private void preview(final SleepMusic sleepMusic) {
        if (!mIsEnterPreview) {
            mIsEnterPreview = true;
            //停止play界面已经播放的音乐
            if (!(musicManager instanceof INoxManager)) {
                // This local shadows the music field, so the caller's object is not touched while
                // the playing track is captured.
                Music music = ((AppManager) musicManager).getPlayedMusic();
                if (music != null) {
                    if (music.musicType == Music.MusicType.SLEEP_HELPER) {
                        // A copy of the track plus the current system volume, which together let
                        // finish restore both.
                        cacheMusic = new Music(music);
                        cacheMusic.voloume = MusicUtils.getSystemVolume(mContext);
                        // Records whether it was playing, so finish restarts it only in that case.
                        cacheMusicStatus = musicManager.musicIsPlaying(null);
                        ((AppManager) musicManager).sleepAidPause();
                    }
                }
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playMusic(sleepMusic);
                }
            }, 100);
        } else {
            playMusic(sleepMusic);
        }
    }

    /**
     * Replaces the music field with a new one-loop ALARM track. From here on SendVolumeTask,
     * stopMusic and the result built in finish all use this object.
     */
    private void playMusic(SleepMusic sleepMusic) {
        music = new Music();
        music.musicType = Music.MusicType.ALARM;
        music.circle = 1;
        music.musicFrom = Music.MusicFrom.LOCAL;
        // The config is built from the chosen track's id, and the volume is read from the seek bar
        // at the moment playback starts.
        music.musicFromConfig = music.getMusicFromConfig(sleepMusic.id);
        music.voloume = (byte) mSeekbar.getProgress();
        LogUtil.eThrowable(TAG, "开始播放音乐============ music：" + music);
        musicManager.musicStart(music);
    }

    /**
     * Only stops after a preview, since before that the music field is still the caller's object
     * and nothing was started here.
     */
    private void stopMusic() {
        if (mIsEnterPreview) {
            musicManager.musicStop(music);
        }
    }

    /**
     * Shows the loaded list followed by the unloaded list as one flat sequence of rows.
     */
    public class MusicAdapter extends BaseAdapter {
        private List<SleepMusic> loadedList;
        private List<SleepMusic> unloadedList;

        MusicAdapter(List<SleepMusic> loadedList, List<SleepMusic> unloadedList) {
            this.loadedList = loadedList;
            this.unloadedList = unloadedList;
        }

        public void refreshData(List<SleepMusic> loadedList, List<SleepMusic> unloadedList) {
            this.loadedList = loadedList;
            this.unloadedList = unloadedList;
        }

        public int getLoadedCount() {
            return loadedList == null ? 0 : loadedList.size();
        }

        public int getUnloadCount() {
            return unloadedList == null ? 0 : unloadedList.size();
        }

        @Override
        public int getCount() {
            return getLoadedCount() + getUnloadCount();
        }

        @Override
        public SleepMusic getItem(int i) {
            SleepMusic music = null;
            if (i < getLoadedCount()) {
                music = loadedList.get(i);
            } else {
                if (unloadedList.size() > 0) {
                    int unloadedPos = i - getLoadedCount();
                    music = unloadedList.get(unloadedPos);
                } else {
                    music = null;
                }
            }
            return music;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        /**
         * Caches child views of track rows only. Header rows carry no tag.
         */
        class ViewHolder {
            TextView mMusicName;
            TextView mMusicTime;
            TextView mMusicSize;
            View vDesc;
            CheckBox mIvCheck;
            ImageView mIvMore;
            DownloadButton btnDownlaod;
            TextView tvWaiting;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final SleepMusic sm = getItem(position);
            if (sm.id < 0) {
                //分类项
                convertView = inflater.inflate(R.layout.item_only_text, null);
                TextView tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
                tv_item_title.setText(sm.name);
            } else {
                ViewHolder holder = null;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(R.layout.item_select_alarm_music, null);
                    holder = new ViewHolder();
                    holder.mMusicName = (TextView) convertView.findViewById(R.id.music_item_tv_title);
                    holder.mMusicTime = (TextView) convertView.findViewById(R.id.music_item_tv_subtitle2);
                    holder.mMusicSize = (TextView) convertView.findViewById(R.id.music_item_tv_subtitle_size);
                    holder.vDesc = convertView.findViewById(R.id.layout_desc);
                    holder.mIvCheck = (CheckBox) convertView.findViewById(R.id.iv_selected_music);
                    holder.mIvMore = (ImageView) convertView.findViewById(R.id.iv_select_music_more);
                    holder.btnDownlaod = (DownloadButton) convertView.findViewById(R.id.btn_download);
                    holder.tvWaiting = (TextView) convertView.findViewById(R.id.tv_waiting_4_load);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.mMusicName.setText(sm.name);
                holder.mMusicTime.setText(TimeUtill.formatMusicTime(sm.duration));
                holder.mMusicSize.setText(StringUtil.formatFileSize(sm.size));
                // Both hidden first, because a recycled view may still show the state of an
                // earlier row.
                holder.btnDownlaod.setVisibility(View.GONE);
                holder.tvWaiting.setVisibility(View.GONE);
                // The checked row shows no download state. For app-side managers an unchecked,
                // unloaded row shows either the waiting text or the download button with its
                // progress.
                if (selectPos == position) {
                    holder.mIvCheck.setChecked(true);
                } else {
                    holder.mIvCheck.setChecked(false);
                    if (!sm.isLoaded()) {//未下载完成
                        if (!(musicManager instanceof INoxManager)) {
                            if (sm.isWaiting4Load()) {//处于等待下载状态，则显示文本等待下载
                                holder.tvWaiting.setVisibility(View.VISIBLE);
                            } else if (sm.loadProgress < 100) {//Iotalk设备里需要下载才能使用的项
                                holder.btnDownlaod.setProgress(sm.loadProgress);
                                holder.btnDownlaod.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            return convertView;
        }
    }

    SleepMusic downLoadingMusic;
    ArrayList<SleepMusic> load = new ArrayList<SleepMusic>();
    ArrayList<SleepMusic> unLoad = new ArrayList<SleepMusic>();

    /**
     * 区分下载列表与未下载列表
     */
    private void initLoadUnloadList(List<SleepMusic> list) {
        // On non-phone devices every track goes into load, so unLoad stays empty and gets no
        // header. This runs once per list load and appends without clearing.
        LogUtil.logE(TAG + "   区分下载与未下载");
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            SleepMusic sm = list.get(i);
            if (sm.isLoaded() || deviceType != DeviceType.PHONE) {
                load.add(sm);
            } else {
                unLoad.add(sm);
            }
        }

        //已下载曲目头部添加标题项
        SleepMusic loadTitleData = new SleepMusic();
        loadTitleData.id = -1;
        if (deviceType == DeviceType.PHONE) {
            // The count is taken before the title row is inserted, so here load.size() is the
            // number of tracks alone.
            loadTitleData.name = getString(R.string.loaded_sleepace_music_, load.size() + "");
        } else {
            loadTitleData.name = getString(R.string.sleepace_music_Nox, load.size() + "");
        }
        load.add(0, loadTitleData);
        //刷选选中歌曲
        int loadedSize = load == null ? 0 : load.size();
        // The last match wins, and only load is searched, so recommend items are never preselected
        // and selectPos stays 0 when nothing matches. For example, on the phone, A loaded, B not
        // and C loaded gives load [title, A, C] and unLoad [header, B]; a config id equal to C's
        // gives selectPos 2.
        for (int i = 0; i < loadedSize; i++) {
            SleepMusic sm = load.get(i);
            if (sm.id == music.musicFromConfig.id) {
                selectPos = i;
            }
        }
        // The recommend header is added only when unloaded tracks exist, and its label depends on
        // the music type.
        if (unLoad.size() > 0) {
            //未下载曲目中添加推荐项目
            SleepMusic unloadTitledata = new SleepMusic();
            if (music.musicType == Music.MusicType.ALARM) {
                unloadTitledata.name = getString(R.string.recommend);
            } else {
                unloadTitledata.name = getString(R.string.music_recommend);
            }
            unloadTitledata.id = -2;
            unLoad.add(0, unloadTitledata);
        }
    }

    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.logE(TAG + "   点击位置：" + position);
            // Position 0 is the loaded title row. With a NoxManager and no network, only a tip is
            // shown.
            if (position != 0) {//排除标题项
                if (musicManager instanceof NoxManager && !NetUtils.isNetworkConnected(mContext)) {
                    DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
                } else {
                    final SleepMusic sm = mAdapter.getItem(position);
                    // Rows waiting to download ignore clicks. An unloaded phone row starts
                    // musicDownload once the dialog callback confirms.
                    if (!sm.isWaiting4Load()) {
                        //判断该项目是否需要下载
                        if (deviceType == DeviceType.PHONE && !sm.isLoaded()) {
                            //Iotalk设备，且该项目未下载完成
                            DialogUtil.showLiuLiangDialogIfNeed(mContext, new DialogUtil.LiuliangOperation() {
                                @Override
                                public void onConfirm() {
                                    musicManager.musicDownload(sm);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            // Selecting a row also shows the loading indicator, which mHandler
                            // hides on callback type 9001, and then starts a preview.
                            selectPos = position;
                            showLoading();
                            preview(sm);
                        }
                        // Redraws so the checkmark moves and the download state refreshes.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        LogUtil.logE(TAG + "   歌曲：" + sm.name + "   等待下载，不处理操作");
                    }
                }
            }
        }
    };

    /**
     * On the first touch before any preview, no SendVolumeTask exists, so moves in that drag are
     * not queued. The preview started by the touch reads the seek bar when playback begins.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendVolumeTask sendVolumeTask;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int volume = seekBar.getProgress();
            //更新图标
            if (volume == 0) {
                mIvVolume.setVisibility(View.GONE);
                mIvNone.setVisibility(View.VISIBLE);
            } else {
                mIvVolume.setVisibility(View.VISIBLE);
                mIvNone.setVisibility(View.GONE);
            }
            // Passing the released value lets the task send it if it differs from the last value
            // sent.
            if (sendVolumeTask != null) {
                sendVolumeTask.stopTask(volume);
                sendVolumeTask = null;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (musicManager instanceof NoxManager && !NetUtils.isNetworkConnected(mContext)) {
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
            } else {
                // Later touches each start a new task, which the matching release stops.
                if (!mIsEnterPreview) {
                    preview(mAdapter.getItem(selectPos));//进入试听页面
                } else {
                    sendVolumeTask = new SendVolumeTask();
                    sendVolumeTask.start();
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Only user moves are queued, so changes set from code are not sent back to the
            // device.
            if (b) {//用户触发
                if (sendVolumeTask != null) {
                    sendVolumeTask.addValue(progress);
                }
            }
        }
    };

    /**
     * A worker thread that takes queued volume values every 50 ms and sends each one. mLock is
     * shared with stopTask so the final value is not sent while a queued send is still in
     * progress.
     */
    public class SendVolumeTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        volatile boolean sendOver = false;
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            while (!sendOver) {
                Integer volume = values.poll();
                if (volume != null) {
                    synchronized (mLock) {
                        // stopTask sets sendOver before taking the lock, so values still queued at
                        // release are dropped instead of sent after the final one.
                        if (sendOver) {
                            break;
                        }
                        music.voloume = (byte) (int) volume;
                        // The config id is refreshed from the current selection before each send.
                        music.musicFromConfig.id = mAdapter.getItem(selectPos).id;
                        if (musicManager instanceof AppManager) {
                            AppManager appManager = (AppManager) musicManager;
                            appManager.musicVolumeSet(music, true, false);
                        } else {
                            musicManager.musicVolumeSet(music);
                        }
                    }
                }
                SystemClock.sleep(50);
            }
        }

        /**
         * Runs on the main thread and can wait for a send in progress. It sends only if the
         * released value differs from the last one sent: if the queue sent 5, 6 and 7 and the bar
         * was released at 8, it sends 8, but a release at 7 sends nothing more.
         */
        public void stopTask(int volume) {
            sendOver = true;
            synchronized (mLock) {
                LogUtil.log(TAG + " stopTask config voloume:" + music.voloume + ",val:" + volume);
                if (music.voloume != volume) {
                    music.voloume = (byte) volume;
                    if (musicManager instanceof AppManager) {
                        AppManager appManager = (AppManager) musicManager;
                        appManager.musicVolumeSet(music, true, false);
                    } else {
                        musicManager.musicVolumeSet(music);
                    }
                }
            }
        }

        public void addValue(int volume) {
            values.offer(volume);
        }
    }

    /**
     * Both methods are empty or forwarding. Data callbacks go through mHandler so that all
     * handling runs on the main thread.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceControl, String mac, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            mHandler.obtainMessage(WHAT_DATA_CALLBACK, cd).sendToTarget();
        }
    };

    /**
     * Created at the end of init and registered and unregistered in onResume and onPause.
     */
    SystemVolumeChangeReceiver mVolumeReceiver;
}
