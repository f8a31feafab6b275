/*
 * Shows one album's tracks in a paged, pull-up list and lets the user play, pause or collect the
 * album. init builds the views, then initData reads the album and collection state from the
 * launching Intent. It reuses the shared Music object from the CentralManager when that object
 * already holds an album configuration, and then either shows its cached tracks or fetches the
 * first page. Playback state flows back through mCallback and a broadcast receiver, both
 * registered only between onResume and onPause, and each update redraws the adapter, which derives
 * each row's play or loading icon from mAlbumConfig.curPosition and isShowLoading. A collect
 * toggle runs a CollectTask; a successful one reloads the collection list under request code 1028
 * and makes finish report RESULT_OK.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.scenes.music.Constants;
import com.renledex.xiangshui.scenes.music.MusicCommon;
import com.renledex.xiangshui.scenes.music.MusicDataCallback;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.scenes.music.vo.DataResponse;
import com.renledex.xiangshui.scenes.utils.CollectTask;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.MusicBarView;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends BaseNetActivity {

    /**
     * Intent key for the Parcelable Album; initData dereferences it without a null check, so
     * callers must always supply it.
     */
    public final static String EXTRA_ALBUM = "album";

    /**
     * 判断专辑是否已收藏
     */
    public static final String EXTRA_COLLECT = "collect";
    /**
     * 如果已收藏，专辑收藏ID
     */
    public static final String EXTRA_SEQID = "seqid";
    /**
     * 场景id
     */
    public static final String EXTRA_SCENE_ID = "sceneId";

    private View headView;
    private ImageView ivImg, ivDesc;
    private Album album;
    private TextView tvMusicCount, tvTitle, headViewTitle;
    private ImageView ivBack;
    private MusicBarView mMbv;
    private CheckBox cbCollect;
    /**
     * Collection state passed in by the caller; initData still checks the box when the locally
     * saved collection list contains this album.
     */
    private boolean collected;
    /**
     * Collection sequence id from the Intent, 0 meaning none; before an uncollect request it is
     * overwritten from mCurCollection when that entry exists.
     */
    private long seqid;
    private List<Collection> mCollections;
    private PullToRefreshListView mMusicLv;
    /**
     * Tracks loaded so far, in list order; row index equals track index, and the size doubles as
     * the offset of the next page request.
     */
    private List<Track> mTracks = new ArrayList<>();
    private LayoutInflater inflater;
    private int sceneId;
    /**
     * Set once a collect or uncollect call succeeds, so finish returns RESULT_OK to the caller.
     */
    private boolean needRefresh;
    private MusicAdapter mAdapter;

    /**
     * Spinning animation shared by every row's loading icon; created once in initAnimation.
     */
    private Animation loadingMusicAnim;
    private RelativeLayout relayoutTitle;
    private CentralManager mCentralManamger;


    /**
     * Picks up track lists loaded elsewhere for the shared music object; registered only while the
     * activity is resumed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("brocast_ximalaya_music_update")) {
                hideLoading();
                // The shared list replaces the local one only when it is longer and the shared
                // configuration points at this album. Example: with 20 tracks here and 40 shared
                // for the same album id, the page switches to the 40.
                if (music != null && music.xmlyTracks != null && mTracks.size() < music.xmlyTracks.size() && mAlbumConfig.id == album.getId()) {
                    mTracks = music.xmlyTracks;
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Shared playback descriptor, either taken from the CentralManager or built fresh in initData;
     * setMusicInfoIfNeed fills it with this album's tracks before playing.
     */
    private Music music;
    /**
     * Album section of music.musicFromConfig; curPosition is the index of the track marked as
     * current, -1 when none.
     */
    private Music.MusicFromConfigAlbum mAlbumConfig;

    /**
     * True while a start request is pending; the current row then shows the spinner instead of the
     * status icon.
     */
    private boolean isShowLoading;
    private LinearLayout mLlHaveNet, mLlNoNet;
    /**
     * Device callbacks that set or clear isShowLoading and redraw through uiThreadNotifyData,
     * which posts the adapter refresh to the UI thread.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            // A disconnect ends any pending loading state so the spinner does not keep turning.
            if (state == CONNECTION_STATE.DISCONNECT) {
                isShowLoading = false;
                uiThreadNotifyData();
            }
        }

        @Override
        public void onDataCallback(CallbackData callbackData) {
            LogUtil.e(TAG, "===onDataCallback====");
            // For type 10008 with a NoxWorkMode result, and only when SceneUtils.hasNox2W() is
            // true, musicOpenFlag 0x0F turns the spinner on and 0x01 turns it off. Any other flag
            // leaves it unchanged, and the list is redrawn whether or not the result succeeded.
            if (callbackData.getType() == 10008) {
                if (callbackData.isSuccess()) {
                    if (callbackData.getResult() != null && callbackData.getResult() instanceof NoxWorkMode) {
                        NoxWorkMode workMode = (NoxWorkMode) callbackData.getResult();
                        Music workModeMusic = workMode.music;
                        if (workModeMusic != null) {
                            LogUtil.e(TAG, "workMode.music.musicOpenFlag :" + workModeMusic.musicOpenFlag);
                            if (SceneUtils.hasNox2W()) {
                                if (workMode.music.musicOpenFlag == 0x0F) {
                                    isShowLoading = true;
                                } else if (workMode.music.musicOpenFlag == 0x01) {
                                    isShowLoading = false;
                                }
                            }
                        }
                    }
                }
                uiThreadNotifyData();
            } else if (callbackData.getType() == 9001) {
                if (SceneUtils.hasNox2W()) {
                    //nox2控制播放音乐
                    if (!callbackData.isSuccess()) {
                        isShowLoading = false;
                        LogUtil.e(TAG, "nox2 播放音乐失败回调");
                    }
                } else {
                    LogUtil.e(TAG, "手机播放音乐回调");
                    isShowLoading = false;
                }
                uiThreadNotifyData();

            } else if (callbackData.getType() == 9002) {
                // Type 9002 clears the flag on success but does not redraw, so the row updates on
                // the next refresh.
                if (callbackData.isSuccess()) {
                    isShowLoading = false;
                }
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_album_detail);
        inflater = getLayoutInflater();

        // initView must run before initHeadView, which adds the header to mMusicLv, and both must
        // run before initData, which fills these views and sets the adapter.
        initView();
        initHeadView();

        initAnimation();
        initData();
        initEvent();
    }

    private void initHeadView() {
        headView = inflater.inflate(R.layout.album_detail_head_view, null);
        ivImg = (ImageView) headView.findViewById(R.id.iv_album_img);
        cbCollect = (CheckBox) headView.findViewById(R.id.cb_collect);
        ivDesc = (ImageView) headView.findViewById(R.id.iv_desc);
        tvMusicCount = (TextView) headView.findViewById(R.id.tv_music_count);
        headViewTitle = (TextView) headView.findViewById(R.id.tv_head_view_title);
        // Added as a non-selectable header, so it takes list positions ahead of the tracks without
        // producing item clicks.
        mMusicLv.addHeaderView(headView, null, false);

        ivDesc.setOnClickListener(this);
    }

    private void initAnimation() {
        // Guarded so repeated calls keep the same Animation instance.
        if (loadingMusicAnim == null) {
            loadingMusicAnim = AnimationUtils.loadAnimation(this, R.anim.course_music_audition_loading);
        }

    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mMusicLv = (PullToRefreshListView) findViewById(R.id.listView);
        mLlHaveNet = (LinearLayout) findViewById(R.id.album_detail_ll_have_net);
        mLlNoNet = (LinearLayout) findViewById(R.id.album_detail_ll_no_net);
        mMbv = (MusicBarView) findViewById(R.id.album_detail_mbv);
        relayoutTitle = (RelativeLayout) findViewById(R.id.rl_album_title);

        ivBack.setOnClickListener(this);
        mMusicLv.setOnItemClickListener(itemClickListener);
        findViewById(R.id.album_detail_bt_retry).setOnClickListener(this);
    }

    private void initEvent() {
        mMusicLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first visible item is past index 1, the title bar becomes opaque and
                // shows the album title; otherwise it stays transparent and the title is hidden.
                if (firstVisibleItem > 1) {
                    relayoutTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.COLOR_11));
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    relayoutTitle.setBackgroundColor(Color.TRANSPARENT);
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        mCentralManamger = SceneUtils.getCenteralManager(mContext, 100);
        // Missing extras default to scene 0, not collected, and seqid 0.
        sceneId = getIntent().getIntExtra(EXTRA_SCENE_ID, 0);
        album = getIntent().getParcelableExtra(EXTRA_ALBUM);
        collected = getIntent().getBooleanExtra(EXTRA_COLLECT, false);
        seqid = getIntent().getLongExtra(EXTRA_SEQID, 0);

        tvTitle.setText(album.getAlbumTitle());
        headViewTitle.setText(album.getAlbumTitle());

        // Reusing the manager's current album music keeps a track that is already playing at its
        // position with its tracks; otherwise a fresh SEQUENCE config for this album starts with
        // no current track.
        music = mCentralManamger.getCurSleepAidAlbumMusic();
        LogUtil.log(TAG + " initData mFrom:" + mFrom + ",music:" + music);
        if (music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            mAlbumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
        } else {
            music = new Music();
            music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
            mAlbumConfig = new Music.MusicFromConfigAlbum();
            mAlbumConfig.id = (int) album.getId();
            mAlbumConfig.curPosition = -1;
            mAlbumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
            music.musicFromConfig = mAlbumConfig;
            // Volume comes from preferences, defaulting to 6, and is narrowed to a byte.
            music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        }

        Picasso picasso = Picasso.with(this);
        String iconUrl = album.getCoverUrlLarge();
        // An empty cover URL leaves the image view at its layout default; a failed load shows the
        // placeholder drawable.
        if (!TextUtils.isEmpty(iconUrl)) {
            picasso.load(iconUrl)
                    .error(R.drawable.discovery_pic_musicpic_unloading)//加载失败后的显示图片
                    .into(ivImg);
        }

        tvMusicCount.setText(getString(R.string.music_count_, String.valueOf(album.getIncludeTrackCount())));

        // Each pull-up asks for the next page, starting at the current mTracks size.
        mMusicLv.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {
                getDataFromServer();
            }
        });

        mAdapter = new MusicAdapter();
        mMusicLv.setAdapter(mAdapter);
        LogUtil.e(TAG, "mAlbumConfig.curPosition:" + mAlbumConfig.curPosition);
        // Scrolls the list to the stored current index, which is -1 for a fresh config.
        mMusicLv.setSelection(mAlbumConfig.curPosition);

        //请求 首批服务器数据
        if (music.musicFromConfig.id == album.getId() && music.sleepMusicList != null &&
                !music.sleepMusicList.isEmpty()) {
            //显示 如出一辙的播放页面
            mTracks.clear();
            // When the shared music already belongs to this album and has a non-empty play list,
            // its tracks are shown directly and no first request is made; otherwise the first page
            // is fetched.
            mTracks.addAll(music.xmlyTracks);
        } else {
            //请求服务器 获取播放列表
            getDataFromServer();
        }

        cbCollect.setChecked(collected);
        // The locally saved list can override the Intent flag: an entry whose music id equals the
        // album id as a string checks the box and is kept for uncollecting.
        mCollections = MusicUtils.getCollectionLocal(mSp);
        if (mCollections != null) {
            for (int i = 0; i < mCollections.size(); i++) {
                Collection collection = mCollections.get(i);
                if (collection.getMusicId().equals("" + album.getId())) {
                    mCurCollection = collection;
                    cbCollect.setChecked(true);
                    break;
                }
            }

        }

        // The listener is attached only after the initial setChecked calls, so restoring the state
        // does not start a CollectTask.
        cbCollect.setOnCheckedChangeListener(onCheckedChangeListener);
    }


    /**
     * 去请求 服务器 获取音频列表
     */
    private void getDataFromServer() {
        // Without network, the no-network panel with its retry button replaces the list; retry
        // calls this method again.
        if (!NetUtils.isNetworkConnected(mContext)) {
            mLlHaveNet.setVisibility(View.GONE);
            ivBack.setBackgroundResource(R.drawable.common_nav_btn_back2_nor);

            mLlNoNet.setVisibility(View.VISIBLE);
        } else {
            mLlHaveNet.setVisibility(View.VISIBLE);
            mLlNoNet.setVisibility(View.GONE);
            ivBack.setBackgroundResource(R.drawable.common_nav_btn_back2_nor);

            // Requests go out only while fewer tracks are loaded than the album reports, and the
            // loaded count is the offset. For example, with 40 of 45 loaded the request starts at
            // offset 40; with 45 of 45 the method only logs.
            if (mTracks.size() < album.getIncludeTrackCount()) {
                showLoading();
                MusicUtils.getAlbumDataFromServer(mContext, album.getId(), mTracks.size(), new IDataCallBack<TrackList>() {
                    @Override
                    public void onSuccess(TrackList result) {
                        hideLoading();
                        List<Track> tracks = result.getTracks();
                        if (tracks != null && tracks.size() != 0) {
                            // A page shorter than 20 tracks, or an empty one, is taken as the last
                            // and the list stops offering pull-up. For example, a page of 5 tracks
                            // ends paging.
                            mTracks.addAll(tracks);
                            //如果本地是最后一页 不能再往下刷
                            if (tracks.size() < 20) {
                                mMusicLv.setNomoreMessage(true);
                            }
                        } else {
                            //提示没有更多消息了
                            mMusicLv.setNomoreMessage(true);
                        }

                        mAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(int i, String s) {
                        // Errors only hide the loading dialog; the loaded tracks and the paging
                        // state stay as they were.
                        hideLoading();
                    }
                });
            } else {
                LogUtil.logE(TAG + "   已经是最后一页了");
            }
        }

    }


    /**
     * Last requested collect state, which collectCB reads to know which way to roll the checkbox
     * back.
     */
    private boolean collect = false;
    /**
     * Saved collection entry for this album; it supplies the seqid when uncollecting.
     */
    private Collection mCurCollection;

    private void uiThreadNotifyData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the refresh once the activity is no longer alive, or before the adapter
                // exists.
                if (ActivityUtil.isActivityAlive(mContext) && mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.showMsg(TAG + " onCheckedChanged check:" + isChecked + "  seqid:" + seqid);
            collect = isChecked;
            if (collect) {
                // Collecting sends the scene id, the value 1 and the album id; uncollecting needs
                // a seqid and prefers the one from mCurCollection over the Intent's.
                new CollectTask(mContext, sceneId, 1, album.getId(), collectCB).execute();
            } else {
                if (mCurCollection != null) {
                    seqid = mCurCollection.getSeqid();
                }

                // With no known seqid, no request is sent and the checkbox simply stays unchecked.
                if (seqid != 0) {
                    new CollectTask(mContext, seqid, collectCB).execute();
                }
            }
        }
    };

    private BaseCallback collectCB = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {

        }

        @Override
        public void onDataCallback(CallbackData cd) {
            // Status 0 counts as success: the collection list is reloaded, and the response is
            // handled in onHttpCallback under code 1028.
            if (cd.getStatus() == 0) {
                needRefresh = true;
                MusicCommon.musicCollections(mContext, 1028,
                        Constants.MusicChannel.CHANNEL_XMLA.getId(), Constants.MusicType.MUSIC_ALBUM.getType(), sceneId);
                if (collect) {
                }
            } else {
                // On failure the checkbox is flipped back with its listener detached, so the
                // rollback does not start another CollectTask.
                if (collect) {
                    cbCollect.setOnCheckedChangeListener(null);
                    cbCollect.setChecked(false);
                    cbCollect.setOnCheckedChangeListener(onCheckedChangeListener);
                } else {
                    cbCollect.setOnCheckedChangeListener(null);
                    cbCollect.setChecked(true);
                    cbCollect.setOnCheckedChangeListener(onCheckedChangeListener);
                }
            }
        }
    };

    /**
     * Music列表Adapter
     */
    public class MusicAdapter extends BaseAdapter {

        MusicAdapter() {
        }

        @Override
        public int getCount() {
            // Row count and positions follow mTracks exactly; header rows are not counted here.
            return mTracks.size();
        }

        @Override
        public Object getItem(int i) {
            return mTracks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Rows are recycled through the ViewHolder stored in the view tag, so every branch
            // below must reset visibility, selection and animation.
            final Track item = mTracks.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_track_item, null);
                holder = new ViewHolder();
                holder.imStatus = (ImageView) convertView.findViewById(R.id.iv_status);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_play_count);
                holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.ivMusicLoading = (ImageView) convertView.findViewById(R.id.iv_music_loading);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(item.getTrackTitle());
            holder.tvPlayCount.setText(String.valueOf(item.getPlayCount()));
            holder.tvDuration.setText(TimeUtill.formatMusicTime(item.getDuration()));
            // Only the row at mAlbumConfig.curPosition shows live state, and only while the shared
            // music belongs to this album. It shows the spinner while isShowLoading is set;
            // otherwise its status icon is selected when the manager reports playing. Every other
            // row gets an idle, unselected icon.
            holder.imStatus.setTag(position);
            //以下语句主要为了保证当播放完毕 返回该页面 还可以正常显示音乐播放状态
            if (mAlbumConfig.curPosition == position && music.musicFromConfig.id == album.getId()) {
                if (isShowLoading) {
                    holder.imStatus.setVisibility(View.GONE);
                    holder.ivMusicLoading.setVisibility(View.VISIBLE);
                    holder.ivMusicLoading.startAnimation(loadingMusicAnim);

                } else {
                    holder.imStatus.setVisibility(View.VISIBLE);
                    holder.ivMusicLoading.clearAnimation();
                    holder.ivMusicLoading.setVisibility(View.GONE);
                    holder.imStatus.setSelected(mCentralManamger.musicIsPlaying(null));
                }
            } else {
                holder.imStatus.setVisibility(View.VISIBLE);
                holder.imStatus.setSelected(false);
                holder.ivMusicLoading.clearAnimation();
                holder.ivMusicLoading.setVisibility(View.GONE);
            }

            // Tapping the icon pauses when this row is the album's current track and music is
            // playing; otherwise the tap goes through device, network and data-use checks before
            // playing.
            holder.imStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mAlbumConfig.id == album.getId() && mAlbumConfig.curPosition == position && mCentralManamger.musicIsPlaying(null)) {
                        mCentralManamger.musicPause(music);
                    } else {
                        //校验设备wifi及电量
                        if (Nox2WManager.checkNox2WSsid(mContext) || MusicUtils.powerFailureToast(mContext))
                            return;
                        // Device type 2 with scene status on blocks playback with a warning
                        // dialog.
                        if (SceneUtils.getSleepHelpDeviceType(100) == 2 && GlobalInfo.getSceneStatus()) {
                            DialogUtil.showWarningTips(mContext, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                            return;
                        }
                        if (!NetUtils.isNetworkConnected(mContext)) {
                            Toast.makeText(AlbumDetailActivity.this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                            // Without network the current marker is cleared, so no row shows as
                            // current.
                            mAlbumConfig.curPosition = -1;
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        //一点击 出现图标旋转
                        DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
                            @Override
                            public void onConfirm() {
                                // The position is stored even when a start is already pending, but
                                // playMusic runs only when no spinner is showing, so repeated taps
                                // do not send repeated starts.
                                mAlbumConfig.curPosition = (short) position;
                                if (!isShowLoading) {
                                    isShowLoading = true;
                                    mAdapter.notifyDataSetChanged();
                                    playMusic();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView imStatus, ivMusicLoading;
            TextView tvName, tvPlayCount, tvDuration;
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic() {
        // setMusicInfoIfNeed fills music with this album's tracks before the flags and play mode
        // are set.
        setMusicInfoIfNeed();
        music.setSoundLightFlag((byte) -1);
        music.musicOpenFlag = 1;

        // The looping preference, true by default, selects SEQUENCE; false selects SINGLE.
        boolean isLoop = SPUtils.getWithUserId("sp_key_sleepaid_music_is_loop", true).booleanValue();
        LogUtil.logE(TAG + "获取参数  是否喜马拉雅音乐：" + music.isXMLYMusic() + "   是否循环：" + isLoop);
        if (isLoop) {
            mAlbumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
        } else {
            mAlbumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
        }

        LogUtil.e(TAG, "music参数：" + music);
        // After the start request, a broadcast tells other screens that the scene item changed.
        mCentralManamger.musicStart(music);
        Intent intent = new Intent("action_sceneitem_changed");
        sendBroadcast(intent);
    }

    /**
     * 为播放音乐 设置参数
     */
    private void setMusicInfoIfNeed() {
        // The track lists are rebuilt only when the album differs or the loaded count changed. For
        // example, after a second page of 20 loads, 40 differs from 20, so both lists are rebuilt
        // from mTracks.
        if (music.musicFromConfig.id != album.getId() || mTracks.size() != music.xmlyTracks.size()) {
            music.xmlyTracks.clear();
            music.sleepMusicList.clear();
            music.xmlyTracks.addAll(mTracks);
            for (Track track : mTracks) {
                SleepMusic sm = new SleepMusic();
                // The track data id is narrowed to int.
                sm.id = (int) track.getDataId();
                sm.track = track;
                sm.name = track.getTrackTitle();
                sm.imgUrl = album.getCoverUrlMiddle();
                music.sleepMusicList.add(sm);
            }
        }

        LogUtil.log(TAG + " setMusicInfoIfNeed--------");
        // The album fields and play way are set on every call, not only when the lists are
        // rebuilt.
        GlobalInfo.sCurPlayingAlbum = album;
        music.isSleepaceMusic = false;
        music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
        music.albumName = album.getAlbumTitle();
        mAlbumConfig.id = (int) album.getId();
        music.description = album.getAlbumIntro();
        music.albumImgUrl = album.getCoverUrlLarge();
        music.trackImgUrl = "";
        music.isCourseXimalaYaMusic = false;

        music.setSoundLightFlag((byte) -1);

        // Playback goes to the device when SceneUtils.hasNox2W() is true and to the phone
        // otherwise.
        if (SceneUtils.hasNox2W()) {
            music.playWay = Music.PlayWay.DEVICE;
        } else {
            music.playWay = Music.PlayWay.PHONE;
        }

        // Redraws the bottom music bar from the updated music.
        mMbv.refressView();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run two ahead of track indices, so position 2 maps to mTracks[0].
            final int finalPosition = position - 2;
            // All handling is skipped when Nox2WManager.checkNox2WSsid returns true.
            if (!Nox2WManager.checkNox2WSsid(mContext)) {
                if (SceneUtils.getSleepHelpDeviceType(100) == 2 && GlobalInfo.getSceneStatus()) {
                    DialogUtil.showWarningTips(mContext,
                            getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                    return;
                }

                if (!NetUtils.isNetworkConnected(mContext)) {
                    Toast.makeText(AlbumDetailActivity.this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                    mAlbumConfig.curPosition = -1;
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                Track track = (Track) mAdapter.getItem(finalPosition);
                // The tapped track is saved to preferences before deciding whether to restart it.
                MusicUtils.saveXiMaLaYaMusicInfo(album, finalPosition, track, mSp);
                LogUtil.log(TAG + " onItemClick albumId:" + album.getId() + ",albumName:" + album.getAlbumTitle() + ",trackId:" + track.getDataId() + ",pos:" + finalPosition + ",playPosition:" + mAlbumConfig.curPosition + ",musicIsPlaying:" + mCentralManamger.musicIsPlaying(null));
                // If the tapped track is this album's current one and is already playing, the
                // sleep screen opens without restarting it. Otherwise the data-use dialog must be
                // confirmed to play the track and then open the screen.
                if (music.musicFromConfig.id == album.getId() && mAlbumConfig.curPosition == finalPosition && mCentralManamger.musicIsPlaying(null)) {
                    setMusicInfoIfNeed();
                    Intent intent = new Intent(mContext, SleepActivity.class);
                    intent.putExtra("extra_from", TAG);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing sleep screen in the task and
                    // finishes the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
                        @Override
                        public void onConfirm() {
                            mAlbumConfig.curPosition = (short) finalPosition;
                            playMusic();
                            Intent intent = new Intent(mContext, SleepActivity.class);
                            intent.putExtra("extra_from", TAG);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                // The redraw runs immediately, before the dialog is answered.
                mAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == ivDesc) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_album", album);
            startActivityWithBundle(MusicAlbumInfoActivity.class, bundle);
        } else if (v.getId() == R.id.album_detail_bt_retry) {
            // The retry button on the no-network panel reloads the page from the current offset.
            getDataFromServer();
        }
    }

    @Override
    public void finish() {
        // Without a successful collect change, the caller gets the default result.
        if (needRefresh) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback and receiver are registered here and released in onPause, pairing them with
        // the visible lifetime; the redraw picks up changes made while paused.
        mCentralManamger.registCallBack(mCallback, TAG);
        registerReceiver(mReceiver, new IntentFilter("brocast_ximalaya_music_update"));
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mReceiver);
        mCentralManamger.unRegistCallBack(mCallback);

        // Hiding the loading dialog here keeps it from outliving the paused screen.
        hideLoading();
    }

    @Override
    protected void onHttpCallback(int code, BaseBean model) {
        // Code 1028 is the collection reload started by collectCB; a null model saves an empty
        // list.
        if (code == 1028) {
            DataResponse<List<Collection>> dataResponse = (DataResponse<List<Collection>>) model;
            if (dataResponse != null) {
                mCollections = dataResponse.getData();
            } else {
                mCollections = new ArrayList<>();
            }
            LogUtil.logE(TAG + "  onHttpCallback:" + model);
            MusicUtils.saveCollectionLocal(mSp, mCollections);
            if (mCollections != null) {
                for (int i = 0; i < mCollections.size(); i++) {
                    Collection collection = mCollections.get(i);
                    // mCurCollection is refreshed so a later uncollect uses the new seqid; it is
                    // left unchanged when no entry matches.
                    if (collection.getMusicId().equals("" + album.getId())) {
                        mCurCollection = collection;
                        break;
                    }
                }
            }
            // The same response is then decoded into album details, and a missing album list is
            // saved as empty.
            MusicCommon.musicCollectionsCallBack(model, new MusicDataCallback() {
                @Override
                public void onError(String msg) {
                    hideLoading();
                }

                @Override
                public void onSuccess(Object resultObj) {
                    hideLoading();
                    List<Album> collectionAlbumList;
                    LogUtil.logE(TAG + "  onSuccess" + resultObj);
                    BatchAlbumList batchAlbumList = (BatchAlbumList) resultObj;
                    if (batchAlbumList != null && batchAlbumList.getAlbums() != null) {
                        collectionAlbumList = batchAlbumList.getAlbums();
                    } else {
                        //为了下次能够 请求服务器
                        collectionAlbumList = new ArrayList<>();
                    }
                    MusicUtils.saveCollectionAlbumLocal(mSp, collectionAlbumList);
                }
            });

        }

    }


}
