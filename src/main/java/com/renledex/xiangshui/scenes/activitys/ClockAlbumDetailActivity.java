/*
 * Shows the tracks of one Ximalaya album, pages them in from the server, and lets the user preview
 * a track as an alarm sound on a device or collect it. initData reads the album, device type and
 * extras from the intent, builds the Music request, attaches musicCallback to the device manager
 * and loads the first page; later pages load on pull-up or retry. A row tap goes through
 * playOrStopMusic, which stages the target row in temPlayPositon and sends a start or a stop. The
 * device's reply in musicCallback then either commits that row to playPosition or rolls it back.
 * Collecting runs a CollectTask whose callback asks for the collection list again; the list
 * arrives in onHttpCallback and the heart icons are redrawn from it.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMusicManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.scenes.music.Constants;
import com.renledex.xiangshui.scenes.music.MusicCommon;
import com.renledex.xiangshui.scenes.music.MusicDataCallback;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.music.vo.DataResponse;
import com.renledex.xiangshui.scenes.utils.CollectTask;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.view.CollectListener;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类描述：  音乐--专辑详情界面
 */
public class ClockAlbumDetailActivity extends BaseNetActivity implements CollectListener {
    public static final String EXTRA_SCENE_ID = "sceneId";
    public static final String EXTRA_SEQID = "seqid";
    public static final String EXTRA_ALBUM = "album";
    public static final String EXTRA_TRACK = "track";
    public static final String EXTRA_COLLECT = "collectTracks";
    private LayoutInflater inflater;
    private View imgLayout;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivImg;
    private ImageView ivDesc;
    private TextView tvMusicCount;
    private PullToRefreshListView mMusicLv;
    private MusicAdapter mAdapter;
    /**
     * Tracks loaded so far, in server order. Its size is the offset for the next page request, and
     * it is compared with the album's track count to decide whether to fetch more.
     */
    List<Track> mTracks;
    private LinearLayout mLlHaveNet, mLlNoNet;
    private Album mAlbum;//专辑
    public static final int sPageSize = 20;

    private long seqid;
    private boolean needRefresh;

    /**
     * Row whose track the device has confirmed as playing, or -1 for none; getView highlights only
     * this row.
     */
    private int playPosition = -1;
    /**
     * Row that a pending start or stop will move to, or -1 for a stop. Success copies it into
     * playPosition; failure or cancel copies playPosition back, so the two are equal whenever no
     * command is outstanding.
     */
    private int temPlayPositon = -1;
    /**
     * One single-entry map per album track, keyed by its own row index, recording whether that row
     * is collected; collectClick and getView read and set it.
     */
    List<Map<Integer, Boolean>> listStatus;
    List<Track> collectTracks = new ArrayList<>();
    /**
     * Set when a start or stop has to wait for the device to connect; musicCallback clears the
     * flag on the next CONNECTED or DISCONNECT report and acts on it.
     */
    private boolean mConnectedPlayMusic;
    private boolean mConnectedStopMusic;
    private Track track;

    /**
     * Redraws the list whenever the music-update broadcast arrives; it is registered only while
     * the activity is resumed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("brocast_ximalaya_music_update")) {
                refreshData();
            }
        }
    };

    private void refreshData() {
        mAdapter.refreshData(mTracks);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clock_album_detail);
        inflater = getLayoutInflater();
        initView();
        initData();
    }

    private void initView() {

        imgLayout = findViewById(R.id.layout_img);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivImg = (ImageView) findViewById(R.id.iv_album_img);
        ivDesc = (ImageView) findViewById(R.id.iv_desc);
        tvMusicCount = (TextView) findViewById(R.id.tv_music_count);
        mMusicLv = (PullToRefreshListView) findViewById(R.id.listView);
        mLlHaveNet = (LinearLayout) findViewById(R.id.album_detail_ll_have_net);
        mLlNoNet = (LinearLayout) findViewById(R.id.album_detail_ll_no_net);
        ivBack.setOnClickListener(this);
        ivDesc.setOnClickListener(this);
        mMusicLv.setOnItemClickListener(itemClickListener);
        findViewById(R.id.album_detail_bt_retry).setOnClickListener(this);
    }

    /**
     * Handles a type 9002 reply from the device: it closes the loading view, then commits or rolls
     * back the staged row.
     */
    private void stopMusicResult(CallbackData callback) {
        hideLoading();
        if (callback.isSuccess()) {
            stopMusicSuccess();
        } else {
            stopMusicFail();
        }
    }

    /**
     * On a successful stop, playPosition takes the staged -1, which clears the highlight.
     */
    private void stopMusicSuccess() {
        playPosition = temPlayPositon;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * On a failed stop, the staged value is dropped so the previous row stays highlighted, and a
     * connect-failure dialog for this device type is shown.
     */
    private void stopMusicFail() {
        temPlayPositon = playPosition;
        mAdapter.notifyDataSetChanged();
        DialogUtil.showConnectFailDialg(deviceType, this);
    }

    /**
     * Handles a type 9001 reply in the same way as stopMusicResult.
     */
    private void playMusicResult(CallbackData callback) {
        hideLoading();
        if (callback.isSuccess()) {
            playMusicSuccess();
        } else {
            playMusicFail();
        }
    }

    /**
     * Example: with row 3 staged, a successful start sets playPosition to 3, and only row 3 is
     * drawn selected.
     */
    private void playMusicSuccess() {
        playPosition = temPlayPositon;
        mAdapter.notifyDataSetChanged();
    }

    private void playMusicFail() {
        temPlayPositon = playPosition;
        mAdapter.notifyDataSetChanged();
        DialogUtil.showConnectFailDialg(deviceType, this);
    }

    private short deviceType;//设备类型
    private IMusicManager musicManager;
    private Music music;

    /**
     * Looks up the manager for a device of the given type, subscribes musicCallback under TAG and
     * starts a connection if the device is not already connected. A null manager leaves
     * musicManager null, and playMusic and stopMusic both check for that.
     */
    private void initMusicManager(short type) {
        Device device = new Device();
        device.deviceType = type;
        musicManager = (IMusicManager) DeviceManager
                .getManager(this, device);
        if (musicManager != null) {
            musicManager.registCallBack(musicCallback, TAG);
            if (musicManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                musicManager.connectDevice();
            }
        }
    }

    private void initData() {
        // The device type falls back to 12 when the intent has none. The stored alarm volume is
        // keyed by that type: type 12 reads "alarm_volume12", falls back to 12 and is narrowed to
        // a byte.
        deviceType = getIntent().getShortExtra("deviceType", (short) 12);
        music = new Music();
        music.musicFrom = Music.MusicFrom.XMLY_SINGLE;
        music.voloume = SPUtils.getWithUserId("alarm_volume" + deviceType, 12).byteValue();
        music.musicType = Music.MusicType.ALARM;
        music.musicFromConfig = new Music.MusicFromConfigXMLASingle();

        // mAlbum must be present, because its intro, cover, id and track count are used below and
        // on every page load.
        mAlbum = getIntent().getParcelableExtra(EXTRA_ALBUM);
        track = getIntent().getParcelableExtra(EXTRA_TRACK);
        seqid = getIntent().getLongExtra(EXTRA_SEQID, 0);
        collectTracks = getIntent().getParcelableArrayListExtra(EXTRA_COLLECT);
        initMusicManager(deviceType);

        tvTitle.setText(mAlbum.getAlbumIntro());
        LogUtil.log(TAG + " initData mFrom:"+mFrom);

        // Creates one map per track the album reports, each starting as not collected, so rows can
        // be indexed before any page has arrived.
        listStatus = new ArrayList<>();
        for (int i = 0; i < mAlbum.getIncludeTrackCount(); i++) {
            Map<Integer, Boolean> map = new HashMap<>();
            map.put(i, false);
            listStatus.add(map);
        }

        Picasso picasso = Picasso.with(this);
        String iconUrl = mAlbum.getCoverUrlLarge();
        if (!TextUtils.isEmpty(iconUrl)) {
            picasso.load(iconUrl).into(ivImg);
        }

        // Pull-up asks for the next page; getDataFromServer itself stops requesting once every
        // track is loaded.
        mMusicLv.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {
                getDataFromServer();
            }
        });

        // The adapter holds the same list instance that page loads append to, and this activity
        // receives its heart clicks through collectClick.
        mTracks = new ArrayList<>();
        mAdapter = new MusicAdapter(mTracks);
        mAdapter.setListener(this);
        mMusicLv.setAdapter(mAdapter);
        getDataFromServer();
        // Hearts are first drawn from the locally saved collection list; onHttpCallback replaces
        // that list after a collect.
        mCollections = MusicUtils.getCollectionLocal(mSp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means broadcasts redraw the list only
        // while the activity is resumed.
        registerReceiver(mReceiver, new IntentFilter("brocast_ximalaya_music_update"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }


    /**
     * Loads the next page of tracks, starting at offset mTracks.size(). Without a network it swaps
     * the list for the no-network panel, whose retry button calls this method again.
     */
    private void getDataFromServer() {
        if (NetUtils.isNetworkConnected(mContext)) {
            mLlHaveNet.setVisibility(View.VISIBLE);
            mLlNoNet.setVisibility(View.GONE);
            ivBack.setBackgroundResource(R.drawable.common_nav_btn_back2_nor);
            // Example: for an album of 45 tracks, the calls at offsets 0 and 20 each return 20.
            // The call at offset 40 returns 5, which is below sPageSize, so the no-more message is
            // shown. After that, 45 is not below 45 and no further request is made.
            if (mTracks.size() < mAlbum.getIncludeTrackCount()) {
                showLoading();
                MusicUtils.getAlbumDataFromServer(mContext, mAlbum.getId(), mTracks.size(), new IDataCallBack<TrackList>() {
                    @Override
                    public void onSuccess(TrackList trackList) {
                        hideLoading();
                        List<Track> tracks = trackList.getTracks();
                        // An empty or missing page means the end was reached, so only the no-more
                        // message is set and the list is left as it is.
                        if (tracks == null || tracks.size() == 0) {
                            mMusicLv.setNomoreMessage(true);
                            return;
                        }
                        if (tracks.size() < sPageSize) mMusicLv.setNomoreMessage(true);
                        mTracks.addAll(tracks);
                        mAdapter.refreshData(mTracks);
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                    }
                });
            }
        } else {
            mLlHaveNet.setVisibility(View.GONE);
            ivBack.setBackgroundResource(R.drawable.common_nav_btn_back2_nor);
            mLlNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back closes the screen. The description icon opens MusicAlbumInfoActivity with the album
     * under "extra_album". Retry reloads from the current offset.
     */
    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == ivDesc) {
            Bundle b = new Bundle();
            b.putParcelable("extra_album", mAlbum);
            startActivityWithBundle(MusicAlbumInfoActivity.class, b);
        } else if (v.getId() == R.id.album_detail_bt_retry) {
            getDataFromServer();
        }
    }

    @Override
    public void finish() {
        LogUtil.log(TAG + " finish mFrom:"+mFrom);
        // A nonzero track id means playOrStopMusic has picked a track, so the device is told to
        // stop it before the screen closes.
        if (music.musicFromConfig.id != 0) {
            stopMusic();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches musicCallback so the manager no longer posts replies into this destroyed
        // activity.
        super.onDestroy();
        if (musicManager != null) {
            musicManager.unRegistCallBack(musicCallback);
        }
    }

    //云乐库
    private List<Collection> mCollections;

    @Override
    protected void onHttpCallback(int action, BaseBean bean) {
        // Action 1028 carries the collection list requested by collectCB. A null response is
        // stored as an empty list. The list is saved locally so later visits draw the same hearts.
        if (action == 1028) {
            DataResponse<List<Collection>> result = (DataResponse<List<Collection>>) bean;

            if (result != null) {
                mCollections = result.getData();
            } else {
                mCollections = new ArrayList<>();
            }
            LogUtil.logE(TAG + "  onHttpCallback:" + bean);

            MusicUtils.saveCollectionLocal(mSp, mCollections);

            // The same response is passed on for track details. The returned batch is saved
            // locally as the collected tracks; when the batch or its tracks are null, an empty
            // list is saved instead.
            MusicCommon.musicCollectionsCallBack(bean, new MusicDataCallback() {
                @Override
                public void onSuccess(Object arg0) {
                    hideLoading();

                    LogUtil.logE(TAG + "  onSuccess" + arg0);
                    BatchTrackList a = (BatchTrackList) arg0;
                    List<Track> trackList;
                    if (a != null && a.getTracks() != null) {
                        trackList = a.getTracks();

                    } else {
                        trackList = new ArrayList<>();
                    }
                    MusicUtils.saveCollectionTrackLocal(mSp, trackList);
                }

                @Override
                public void onError(String arg0) {
                    hideLoading();
                }

            });

            // Redraws the rows so that getView compares them against the new mCollections.
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 收藏
     */
    @Override
    public void collectClick(int position, Track track) {
        // Collecting needs a network. A row already marked collected only shows a tip. Otherwise a
        // CollectTask is started for the track's data id and the row is marked at once, so a
        // second tap before the reply sends no second request.
        if (!NetUtils.isNetworkConnected(this)) {
            DialogUtil.showTips(this, R.string.net_failed_try_layter);
        } else {
            if (track != null) {
                Map<Integer, Boolean> map = listStatus.get(position);
                Boolean b = map.get(position);
                if (!b) {
                    CollectTask task = new CollectTask(mContext, 98, 2, track.getDataId(), collectCB);
                    task.execute();
                    map.put(position, !b);
                } else {
                    DialogUtil.showTips(mContext, R.string.has_collection_success);
                }
            }
        }
    }


    /**
     * Handles the reply to a CollectTask. Status 0 means success: the collection list is requested
     * again with action 1028, and the answer lands in onHttpCallback. Any other status just
     * redraws the list.
     */
    private BaseCallback collectCB = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(CallbackData callbackData) {
            if (callbackData.getStatus() == 0) {
                needRefresh = true;
                MusicCommon.musicCollections(mContext, 1028, Constants.MusicChannel.CHANNEL_XMLA.getId(), Constants.MusicType.MUSIC_TRACK.getType(), 98);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Device events are reposted to the UI thread before they touch views or the play state.
     */
    private BaseCallback musicCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager device, String sender,
                                  final CONNECTION_STATE state) {
            LogUtil.e(TAG, "onStateChange======================== state:" + state + " manager:" + device);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A command that was waiting for the connection is sent now. Each flag is
                    // cleared before sending, so the command goes out once.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (mConnectedPlayMusic) {
                            mConnectedPlayMusic = false;
                            if (musicManager != null) {
                                musicManager.musicStart(music);
                            }
                        }
                        if (mConnectedStopMusic) {
                            mConnectedStopMusic = false;
                            if (musicManager != null) {
                                musicManager.musicStop(music);
                            }
                        }
                    }
                    // If the connection is lost instead, a waiting command fails the same way as a
                    // negative device reply, and the staged row is rolled back.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        if (mConnectedPlayMusic) {
                            mConnectedPlayMusic = false;
                            hideLoading();
                            playMusicFail();
                        }
                        if (mConnectedStopMusic) {
                            mConnectedStopMusic = false;
                            hideLoading();
                            stopMusicFail();
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData callback) {
            LogUtil.e(TAG, "onDataCallback================ callbackData:" + callback);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 9001 replies finish a start and 9002 replies finish a stop; other types are
                    // ignored here.
                    switch (callback.getType()) {
                        case 9001:
                            playMusicResult(callback);
                            break;
                        case 9002:
                            stopMusicResult(callback);
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    };

    /**
     * No start is sent until the user answers the online-playback prompt. The outcome then arrives
     * through musicCallback or through the failure paths below.
     */
    private void playMusic(final Music music) {
        DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
            @Override
            public void onConfirm() {
                // A start is sent only after the user confirms online playback. If the device is
                // not connected, the start is deferred until it reports CONNECTED. With no manager
                // for the device type, the start fails.
                if (musicManager == null) {
                    hideLoading();
                    playMusicFail();
                } else if (musicManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    musicManager.musicStart(music);
                } else {
                    mConnectedPlayMusic = true;
                    musicManager.connectDevice();
                }
            }

            @Override
            public void onCancel() {
                // Cancelling drops the pending row and keeps the confirmed highlight.
                hideLoading();
                temPlayPositon = playPosition;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends a stop right away when the device is connected. Otherwise it connects and leaves
     * mConnectedStopMusic set, so musicCallback sends the stop on CONNECTED. With no manager,
     * nothing is sent.
     */
    private void stopMusic() {
        if (musicManager == null) {
            return;
        }
        if (musicManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            musicManager.musicStop(music);
        } else {
            musicManager.connectDevice();
            mConnectedStopMusic = true;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> AdapterView, View view, int i, long l) {
            LogUtil.eThrowable(TAG, "onItemClick=============");
            // Hands the row's status checkbox to the adapter's checked handler, which ignores the
            // flipped value and only checks the view id before calling playOrStopMusic.
            CheckBox cb = (CheckBox) view.findViewById(R.id.iv_status);
            boolean checked = cb.isChecked();
            mAdapter.onCheckedChanged(cb, !checked);
        }
    };


    /**
     * Binds each track row: a status highlight from playPosition, title, play count, duration, and
     * a heart icon that reflects mCollections. Row taps start or stop playback; heart taps go to
     * the listener.
     */
    public class MusicAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        private List<Track> list;
        private CollectListener listener;

        MusicAdapter(List<Track> list) {
            this.list = list;
        }

        public void refreshData(List<Track> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void setListener(CollectListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // An unset list counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row, and BaseAdapter's default
            // still enables every row.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final Track item = (Track) getItem(position);
            ViewHolder vh;
            // Views are recycled through a ViewHolder, so the view lookups happen only when a row
            // is first inflated.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_clock_track_item, null);
                vh.cbStatus = (CheckBox) convertView.findViewById(R.id.iv_status);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                vh.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_play_count);
                vh.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
                vh.cbCollectTrack = (ImageView) convertView.findViewById(R.id.cb_track_collect);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The row index is stored under R.id.parent on every bind, because a recycled view may
            // now show a different row; playOrStopMusic reads it back.
            convertView.setTag(R.id.parent, position);
            convertView.setOnClickListener(this);
            // Only the confirmed playing row is selected; a staged but unconfirmed row is not.
            vh.cbStatus.setSelected(playPosition == position);
            Map<Integer, Boolean> currentPosition;
            // Rows beyond the album's reported track count share the last map.
            if (position >= listStatus.size()) {
                currentPosition = listStatus.get(listStatus.size() - 1);
            } else {
                currentPosition = listStatus.get(position);
            }
            // The heart is reset first, because a recycled view may still show an earlier row's
            // collected state.
            vh.cbCollectTrack.setImageResource(R.drawable.device_btn_noxwifi_lovemusic);
            if (mCollections != null) {
                // Each collection's music id is parsed as a number and compared with the track's
                // data id. A match marks the row collected in listStatus and switches the icon.
                for (int i = 0; i < mCollections.size(); i++) {
                    Collection c = mCollections.get(i);
                    String mId = c.getMusicId();
                    long iId = Long.parseLong(mId);
                    if (iId == item.getDataId()) {
                        currentPosition.put(position, true);
                        vh.cbCollectTrack.setImageResource(R.drawable.device_btn_noxwifi_lovemusic_cancel);
                    }
                }
            }
            vh.tvName.setText(item.getTrackTitle());
            vh.tvPlayCount.setText(String.valueOf(item.getPlayCount()));
            vh.tvDuration.setText(TimeUtill.formatMusicTime(item.getDuration()));
            // The listener is rebound on each bind so that it captures this row's position and
            // track.
            vh.cbCollectTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.collectClick(position, item);
                }
            });
            return convertView;
        }


        @Override
        public void onClick(View v) {
            // Only a view whose id is R.id.parent triggers playback; other ids are ignored.
            if (v.getId() == R.id.parent) {
                playOrStopMusic(v);
            }
        }


        @Override
        public void onCheckedChanged(CompoundButton cb, boolean b) {
            if (cb.getId() == R.id.iv_status) {
                playOrStopMusic(cb);
            }
        }

        /**
         * Checks the network, and for NOX2W devices also the Wi-Fi, before choosing between start
         * and stop. With no network, the highlight is cleared and nothing is sent.
         */
        private void playOrStopMusic(View v) {

            if (!NetUtils.isNetworkConnected(mContext)) {
                Toast.makeText(ClockAlbumDetailActivity.this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                ClockAlbumDetailActivity.this.playPosition = -1;
                ClockAlbumDetailActivity.this.mAdapter.notifyDataSetChanged();
            } else {
                // For NOX2W, the phone must be on the Wi-Fi whose name was saved under
                // "wifi_name12". Any other Wi-Fi shows a warning that names the saved one, and
                // mobile data shows the no-Wi-Fi tip. Neither case sends a command.
                if (deviceType == DeviceType.NOX2W) {
                    String wifiName = SPUtils.getWithUserId("wifi_name12", "");
                    if (NetUtils.isWifiConnected(ClockAlbumDetailActivity.this)) {
                        String currentWifiName = DialogUtil.getWifiSsid(ClockAlbumDetailActivity.this);
                        if (!currentWifiName.equals(wifiName)) {
                            hideLoading();
                            DialogUtil.showWarningTips(ClockAlbumDetailActivity.this, getString(R.string.noxw_different_wifi, wifiName), getString(R.string.confirm));
                            return;
                        }
                    } else if (NetUtils.getNetworkType(ClockAlbumDetailActivity.this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                        hideLoading();
                        DialogUtil.showNoWifiTips(ClockAlbumDetailActivity.this);
                        return;
                    }
                }
                int position = (int) v.getTag(R.id.parent);
                // Tapping a different row stages it and starts its track; tapping the playing row
                // stages -1 and stops. For example, with playPosition 3, a tap on row 5 stages 5,
                // sets the config id to row 5's data id and calls playMusic.
                if (playPosition != position) {
                    showLoading();
                    temPlayPositon = position;
                    Track trackt = mTracks.get(temPlayPositon);
                    if (trackt != null) {
                        // The track's data id is narrowed to int for the device request.
                        music.musicFromConfig.id = (int) trackt.getDataId();
                    }
                    playMusic(music);
                } else {
                    showLoading();
                    temPlayPositon = -1;
                    stopMusic();
                }
            }
        }

        class ViewHolder {
            CheckBox cbStatus;
            TextView tvName;
            TextView tvPlayCount;
            TextView tvDuration;
            ImageView cbCollectTrack;
        }
    }

}
