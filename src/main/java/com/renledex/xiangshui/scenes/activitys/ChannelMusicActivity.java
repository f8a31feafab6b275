/*
 * Shows the music list of one channel album and passes a chosen track to the sleep-aid player.
 * init reads channelId and albumId from the intent and takes the current sleep-aid album Music
 * from the CentralManager, or builds a fresh one. It then posts both ids to the discovery server
 * in a ChannelMusicTask, whose reply reaches the main thread through handle. There parseResult
 * fills dataBean and mMusicIdsBeanList, and for channel 1001 initXiMaLaYaMusicData fetches the
 * matching Ximalaya tracks into mTracks. A tapped row goes through device, network and
 * confirmation checks, then setXiMaLaYaMusicInfor copies the tracks into music and mAlbumConfig,
 * hands them to the manager and SleepActivity is started; rows and tracks are paired by index
 * throughout.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.scenes.bean.ChannelMusicBean;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.BitmapDrawableIdTranslateUitls;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelMusicActivity extends BaseActivity {

    @InjectView(R.id.head_view)
    HeaderView mHeadView;

    @InjectView(R.id.album_detail_bt_retry)
    Button btRefresh;

    @InjectView(R.id.sleep_theme_lv)
    PullToRefreshListView channelMusicList;

    @InjectView(R.id.layout_no_network)
    LinearLayout noNetContainer;
    /**
     * The only message code handle reacts to; ChannelMusicTask sends it with the raw server reply
     * as obj.
     */
    private static final int MSG_NOTIFIY_DATA_CHANGE = 0;

    /**
     * One entry per row, in server order; the adapter, the click handler, the batch track request
     * and setXiMaLaYaMusicInfor all read it by position. parseResult replaces its contents only
     * when the reply has a non-empty list, so an empty reply keeps the previous rows.
     */
    private List<ChannelMusicBean.DataBean.MusicIdsBean> mMusicIdsBeanList =
            new ArrayList<ChannelMusicBean.DataBean.MusicIdsBean>();

    /**
     * -1 when the intent has no extra; 1001 enables the Ximalaya track lookup and the
     * channel-specific branches in the click handling and in the adapter.
     */
    private int channelId;
    private long albumId;
    private ChannelMusicAdapter channelMusicAdapter;
    private ChannelMusicBean channelMusicBean;
    private ChannelMusicBean.DataBean dataBean;

    public static final String CHANNEL_ID = "channelId";
    public static final String ALBUM_ID = "albumId";

    private CentralManager mCentralManamger;
    /**
     * After initMusic, mAlbumConfig is always this music's musicFromConfig, so writes to the
     * config are seen through music when it is passed to the manager.
     */
    private Music music;
    private Music.MusicFromConfigAlbum mAlbumConfig;

    /**
     * Filled only by the getBatchTracks callback, which runs only for channel 1001, so for other
     * channels it stays empty and setXiMaLaYaMusicInfor returns early.
     */
    private List<Track> mTracks = new ArrayList<>();

    /**
     * initIntent has to run before initData, because the request and the 1001 checks read
     * channelId and albumId. initMusic has to run before any click, because go2SleepActivity reads
     * mAlbumConfig and music.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_channel_music);
        ButterKnife.inject(this);

        initIntent();

        initMusic();

        initData();

        initListener();
    }

    private void initListener() {
        btRefresh.setOnClickListener(this);
        mHeadView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        channelMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one higher than the data index, so the first data row
                // arrives as 1 and maps to index 0 of mMusicIdsBeanList.
                int finalPosition = position - 1;
                ChannelMusicBean.DataBean.MusicIdsBean items = mMusicIdsBeanList.get(finalPosition);
                go2SleepActivity(items, finalPosition);
            }
        });
    }

    private void go2SleepActivity(final ChannelMusicBean.DataBean.MusicIdsBean items, final int position) {
        // When the Nox2W SSID check returns true, the tap is ignored entirely.
        if (Nox2WManager.checkNox2WSsid(mContext)) return;

        //先判断网络
        if (!NetUtils.isNetworkConnected(mContext)) {
            Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
            // Redraws the rows without changing the data, so the list stays as it was after the
            // toast.
            channelMusicAdapter.notifyDataSetChanged();
            return;
        }

        //Nox1不支持喜马拉雅音乐
        if (SceneUtils.getSleepHelpDeviceType(100) == 2
                && GlobalInfo.getSceneStatus()) {
            DialogUtil.showWarningTips(mContext, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
            return;
        }

        // The current music is checked with a null argument, so the answer concerns whatever the
        // manager is playing, not this album in particular.
        final boolean isPlaying = mCentralManamger.musicIsPlaying(null); /*  当前音乐是否在播放  */
        //是同一首歌，且在播放状态
        if (mAlbumConfig.getCurMusicId() == items.getMusicId()
                && mAlbumConfig.curPosition == position
                && isPlaying) {

            // Same id at the same index and already playing: the info is rewritten and
            // SleepActivity reopened without a prompt and without pausing. CLEAR_TOP brings an
            // existing SleepActivity in the task to the front instead of stacking a new one.
            setXiMaLaYaMusicInfor(items, position);
            //直接跳到睡眠助手界面
            Intent intent = new Intent(mContext, SleepActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Any other selection first needs the user to confirm online playback; cancelling
            // leaves everything unchanged.
            DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // The current music is paused as soon as the user confirms, even when the new
                    // track cannot be set yet.
                    mCentralManamger.musicPause(music);

                    // Only channel 1001 stores the tapped index and rewrites the music; other
                    // channels open SleepActivity with the music left as it was.
                    if (channelId == 1001) {
                        mAlbumConfig.curPosition = (short) position;
                        setXiMaLaYaMusicInfor(items, position);
                    }

                    LogUtil.e(TAG, "====position====:" + position + "====mTracks.size()===:" + mTracks.size());
                    // mTracks is filled asynchronously by getBatchTracks, and only for channel
                    // 1001. There, until the track for this row has arrived, confirming pauses the
                    // current music but does not open SleepActivity.
                    if (channelId != 1001 || position < mTracks.size()) {
                        Intent intent = new Intent(mContext, SleepActivity.class);
                        intent.putExtra("channelId", channelId);
                        intent.putExtra("extra_from", TAG);
                        //直接跳到睡眠助手界面
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void setXiMaLaYaMusicInfor(ChannelMusicBean.DataBean.MusicIdsBean items, int position) {
        // Guards the mTracks lookup. For example, tapping index 3 while only 2 tracks have arrived
        // returns here and leaves music, config and manager unchanged.
        if (position >= mTracks.size()) {
            LogUtil.logTemp(TAG + "playMusic   播放索引错误，不播放");
            return;
        }

        // albumId comes from the intent as a long, but the config keeps an int, so it is narrowed
        // here.
        mAlbumConfig.id = (int) albumId;
        mAlbumConfig.setCurMusicId(items.getMusicId());
        music.musicOpenFlag = 1;
        music.isSleepaceMusic = true;
        music.isCourseXimalaYaMusic = true;
        music.albumName = dataBean.getAlbumName();

        // Channel 1001 with a Nox2W present plays on the device as a customised album; every other
        // case plays on the phone as a plain Ximalaya album.
        if (channelId == 1001 && SceneUtils.hasNox2W()) {
            music.playWay = Music.PlayWay.DEVICE;
            music.musicFrom = Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM;
        } else {
            music.playWay = Music.PlayWay.PHONE;
            music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
        }
        // Uses the saved sleep-helper volume, or 6 if none is stored. The value is read as a
        // Number and narrowed to a byte.
        music.voloume = ((Number) SPUtils.get("sp_key_sleephelper_volume", 6)).byteValue();
        music.description = dataBean.getDescription();
        music.albumImgUrl = dataBean.getPlayPic();
        music.trackImgUrl = dataBean.getIndexPic();

        // Both lists are rebuilt from scratch so that no entries from a previously chosen album
        // remain.
        music.sleepMusicList.clear();
        music.xmlyTracks.clear();
        music.xmlyTracks.addAll(mTracks);
        //将ximalaya的音乐记录到SleepMusic
        for (int i = 0, size = mTracks.size(); i < size; i++) {
            SleepMusic sm = new SleepMusic();
            sm.id = (int) mTracks.get(i).getDataId();
            sm.track = mTracks.get(i);

            sm.name = mMusicIdsBeanList.get(i).getMusicName();
            if (dataBean != null) {
                sm.imgUrl = dataBean.getIndexPic();
            }
            music.sleepMusicList.add(sm);
        }


        // When isXMLYMusic reports false, the config gets one single-type entry per SleepMusic id,
        // in list order. Otherwise any existing single list is emptied so it cannot refer to an
        // older selection.
        if (!music.isXMLYMusic()) {
            LogUtil.e(TAG, "设置single list");
            mAlbumConfig.customizedAlbumSingleTypeList = new ArrayList<>();
            Music.MusicFromConfigCustomizedAlbumSingle single;
            for (SleepMusic sleepMusic : music.sleepMusicList) {
                single = new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
                mAlbumConfig.customizedAlbumSingleTypeList.add(single);
            }
        } else if (mAlbumConfig.customizedAlbumSingleTypeList != null) {
            mAlbumConfig.customizedAlbumSingleTypeList.clear();
        }

        LogUtil.e(TAG, "=====channelMusic===:" + music);
        // The manager now holds this music. The action_sceneitem_changed broadcast lets receivers
        // registered for that action pick up the change.
        mCentralManamger.setCurSleepAidAlbumMusic(music);
        Intent intent = new Intent("action_sceneitem_changed");
        sendBroadcast(intent);
    }

    private void initIntent() {
        // Both ids default to -1 when missing and are sent to the server unchanged.
        channelId = getIntent().getIntExtra(CHANNEL_ID, -1);
        albumId = getIntent().getLongExtra(ALBUM_ID, -1);
        LogUtil.e(TAG, "=======channelId===:" + channelId + "======albumId===:" + albumId);
    }


    private void initData() {
        channelMusicAdapter = new ChannelMusicAdapter();
        channelMusicList.setAdapter(channelMusicAdapter);
        getDataFromServer();
    }

    private void initMusic() {
        // 100 is the scene id used throughout this class, also for getScene and in the request
        // body.
        mCentralManamger = SceneUtils.getCenteralManager(mContext, 100);
        music = mCentralManamger.getCurSleepAidAlbumMusic();
        // The manager's music is reused only when its config is an album config, so a previous
        // selection and its curPosition carry over. Otherwise a fresh Music is built with
        // curPosition -1, which matches no row index, so the first tap always goes through the
        // confirmation dialog.
        if (music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            mAlbumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            LogUtil.e(TAG, "mAlbumConfig:" + mAlbumConfig + "---music:" + music);
        } else {
            music = new Music();
            mAlbumConfig = new Music.MusicFromConfigAlbum();
            mAlbumConfig.curPosition = -1;
            music.musicFromConfig = mAlbumConfig;
        }
    }


    /**
     * Switches between the list and the no-network panel; the retry button calls it as well.
     * Without a connection no request is made and the current rows stay as they are.
     */
    private void getDataFromServer() {
        if (NetUtils.isNetworkConnected(this)) {
            channelMusicList.setVisibility(View.VISIBLE);
            noNetContainer.setVisibility(View.GONE);
            // The reply is handled on the main thread through handle, not in this task's
            // onPostExecute.
            new ChannelMusicTask().execute();
        } else {
            noNetContainer.setVisibility(View.VISIBLE);
            channelMusicList.setVisibility(View.GONE);
        }
    }

    private void parseResult(String result) {
        // A null or empty reply, a reply that fails to parse, or one that parses to null leaves
        // everything unchanged. Only a reply without a data object switches to the no-network
        // panel, and parse exceptions are only printed.
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            try {
                channelMusicBean = gson.fromJson(result, ChannelMusicBean.class);
                if (channelMusicBean != null) {
                    dataBean = channelMusicBean.getData();
                    if (dataBean != null) {
                        mHeadView.setTitle(dataBean.getAlbumName());
                        List<ChannelMusicBean.DataBean.MusicIdsBean> musicIdsBeanList = dataBean.getMusicIds();
                        if (musicIdsBeanList != null && musicIdsBeanList.size() > 0) {
                            mMusicIdsBeanList.clear();
                            mMusicIdsBeanList.addAll(musicIdsBeanList);
                        }
                    } else {
                        noNetContainer.setVisibility(View.VISIBLE);
                        channelMusicList.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 喜马拉雅的信息
     */
    private void initXiMaLaYaMusicData() {
        // Runs only for channel 1001 with at least one row. It joins the ids with commas and no
        // trailing comma, for example ids 11, 12 and 13 give "11,12,13", and requests all of them
        // in one call.
        if (channelId == 1001 && mMusicIdsBeanList != null && mMusicIdsBeanList.size() > 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mMusicIdsBeanList.size(); i++) {
                if (i == mMusicIdsBeanList.size() - 1) {
                    sb.append(mMusicIdsBeanList.get(i).getMusicId());
                    break;
                } else {
                    sb.append(mMusicIdsBeanList.get(i).getMusicId()).append(",");
                }
            }

            String musicId = sb.toString();
            LogUtil.log(TAG + " initXmlyMusicData musicId:" + musicId);

            Map<String, String> map = new HashMap<>();
            map.put("ids", musicId);
            // The callback appends instead of replacing, so each new request relies on
            // onPreExecute having cleared mTracks. On success the loading indicator is not touched
            // here; onPostExecute hides it.
            CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
                @Override
                public void onSuccess(BatchTrackList batchTrackList) {
                    List<Track> tracks = batchTrackList.getTracks();
                    if (tracks != null && tracks.size() > 0) {
                        LogUtil.e(TAG, "====tracks size====:" + tracks.size());
                        mTracks.addAll(tracks);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.log(TAG + " initXmlyMusicData onError");
                    hideLoading();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Nulls the injected view fields through the generated reset before the base class is
        // destroyed.
        ButterKnife.reset(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled. It reruns the whole load, including clearing mTracks
        // and fetching the tracks again.
        if (v == btRefresh) {
            LogUtil.e(TAG, "====btRefresh===");
            getDataFromServer();
        }
    }

    /**
     * Holds the three child views of a row so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView tvTitle;
        private ImageView ivBgIcon;
        private TextView tips;
    }


    /**
     * 音乐列表的数据适配器
     */
    class ChannelMusicAdapter extends BaseAdapter {
        /**
         * Keeps the last pic URL read from dataBean across getView calls; it stays null until a
         * reply with data has been parsed.
         */
        private String picUrl;

        /**
         * Assigns the list reference instead of copying it; handle passes the activity's own list,
         * so the reference stays the same.
         */
        public void setData(List<ChannelMusicBean.DataBean.MusicIdsBean> data) {
            mMusicIdsBeanList = data;
        }

        @Override
        public int getCount() {
            return mMusicIdsBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMusicIdsBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled convertView already carries its holder in its tag; only new rows are
            // inflated and looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.view_imageview_icon, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.ivBgIcon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tips = (TextView) convertView.findViewById(R.id.tv_tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChannelMusicBean.DataBean.MusicIdsBean itmes = mMusicIdsBeanList.get(position);
            holder.tvTitle.setText(itmes.getMusicName());

            if (dataBean != null) {
                picUrl = dataBean.getPic();
            }

            // The image view is tagged with the URL it is meant to show. When the background load
            // ends, the size is applied only if the tag still matches, so a row recycled for
            // another URL is left alone.
            final String url = picUrl;
            final ImageView ivBgIcon = holder.ivBgIcon;
            ivBgIcon.setTag(url);
            // Decodes the bitmap on a new thread only to size the view. The layout change is
            // posted back with runOnUiThread, because views may only be changed on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapDrawableIdTranslateUitls.getBitmap(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null || !url.equals(ivBgIcon.getTag())) {
                                return;
                            }
                            try {
                                int h = bitmap.getHeight();
                                int w = bitmap.getWidth();
                                int phoneW = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                                // Scales the height by screen width over bitmap width. For
                                // example, a 1080-wide screen and a 540x300 bitmap give d ≈ 1.998
                                // and a height of 599, with the width set to 1080.
                                double d = phoneW / (w + 0.5);
                                int wh = (int) (h * d);
                                ViewGroup.LayoutParams para = ivBgIcon.getLayoutParams();
                                para.width = phoneW;
                                para.height = wh;
                                ivBgIcon.setLayoutParams(para);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();

            // Picasso loads the picture into the view on its own; the thread above only adjusts
            // the view's size.
            Picasso.with(mContext).load(picUrl).into(holder.ivBgIcon);

            holder.tvTitle.setVisibility(View.VISIBLE);

            //喜马拉雅频道且助眠设备类型不是12时显示提示
            final short sleepAidDeviceType = ((SceneSleep) SceneUtils.getScene(100)).getSleepAidDeviceType();
            if (dataBean.getChannelId() == 1001
                    && sleepAidDeviceType != DeviceType.NOX2W) {
                holder.tips.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tip's space in the layout, so rows keep the same height
                // whether or not the tip is shown.
                holder.tips.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    private class ChannelMusicTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the waiting indicator and empties mTracks before every request, so that a
            // retry does not append a second copy of the tracks.
            showLoading(R.string.waiting);
            mTracks.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and sends the scene's sleep-aid device type along with the
            // channel and album ids.
            SceneSleep sleepScene = (SceneSleep) SceneUtils.getScene(100);
            HashMap<String, Object> args = new HashMap<>();
            args.put("channelId", channelId);
            args.put("deviceType", sleepScene.getSleepAidDeviceType());
            args.put("sceneId", 100);
            args.put("albumId", albumId);

            String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_MUSIC_ALBUM_CHANNEL_MUSIC, args, true);
            handle.obtainMessage(MSG_NOTIFIY_DATA_CHANGE, result).sendToTarget();
            LogUtil.e(TAG, "====ChannelMusicTask result====:" + result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the indicator once the server request returns; the track lookup started from
            // handle may still be running at that point.
            hideLoading();
        }
    }

    /**
     * This Handler is created with the activity on the main thread, so it binds to the main looper
     * and handleMessage may change views.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOTIFIY_DATA_CHANGE:
                    String result = (String) msg.obj;
                    // Order matters here: parseResult fills mMusicIdsBeanList before
                    // initXiMaLaYaMusicData builds the id list from it, and the adapter is
                    // refreshed last so the rows show the new data.
                    parseResult(result);
                    initXiMaLaYaMusicData();
                    channelMusicAdapter.setData(mMusicIdsBeanList);
                    channelMusicAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
