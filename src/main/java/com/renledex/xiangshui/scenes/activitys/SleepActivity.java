/*
 * Runs the sleep scene's player page. The page is a two-page pager: a sleep-control fragment, then
 * an album-list fragment. Both show the current sleep-aid album `Music` taken from the
 * `CentralManager`. `getMusic` picks one of four track sources: a course tutorial, an online
 * Ximalaya album, a channel album or the server album list. Each source finishes off the UI thread
 * or in an SDK callback and then posts `WHAT_MUSIC_LOADED` to `mHandler`. The handler appends the
 * tracks, rebuilds the album config's play list and, on a first load, hands the album to the
 * manager. Device events arrive through `mCallback`, which is registered in `onResume` and removed
 * in `onPause`. Broadcasts arrive through `receiver`, which is registered in `initListener` and
 * unregistered in `onDestroy`; both update the fragments on the UI thread.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.bean.ChannelMusicBean;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.bean.TotarialDetailBean;
import com.renledex.xiangshui.scenes.fragments.AlbumFragment;
import com.renledex.xiangshui.scenes.fragments.SleepFragment;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.MyViewPager;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 睡眠场景入口页面
 * 播放页面
 */
public class SleepActivity extends BaseActivity {

    /**
     * Intent extra keys read by `initIntent`. When the channel id extra is absent, `channelId`
     * starts at -1.
     */
    public static final String KEY_CHNNEL_ID = "channelId";
    public static final String KEY_FROM_COURSE_DETAIL = "fromCourseActivity";
    public static final String KEY_MUSIC_LIGHT_PATH = "musicLightPath";
    private ImageView ivBack;
    private RadioButton rbTab1;
    private RadioButton rbTab2;
    private ImageView ivSleepAidSetting;
    private FragAdapter adapter;
    private MyViewPager viewPager;
    private SleepFragment sleepFragment;
    private AlbumFragment albumFragment;
    /**
     * Stays -1 until `initUI` sets it to the scene's sleep-help device type. `getSleepaceList`
     * sends it as the request's `deviceType`.
     */
    private short deviceType = -1;
    private CentralManager centralManager;
    /**
     * The album currently used for sleep aid, fetched from `centralManager`. It is shared by the
     * loaders, the handler and the device callbacks, and is replaced again in callbacks 65/10008
     * and 6000. It can be null, in which case `initUI` and `refreshFragment` load nothing.
     */
    private Music music;
    /**
     * Set by `initMusic`: true when a further page is being appended to an existing list, false
     * for a first fetch.
     */
    private boolean isLoadMoreMusic;
    /**
     * `initMusic` sets this to 20 and may enlarge it so one request reaches the saved play
     * position. `getSleepaceList` later compares a page's size against it to detect the last page.
     */
    private int pageSize;
    private ImageView ivBackground;
    /**
     * Message code for finished track loading. `obj` is either null, meaning reuse the list
     * already in `music`, or an `ArrayList<SleepMusic>` of new entries to append.
     */
    private static final int WHAT_MUSIC_LOADED = 1000;

    private String musicIds;
    /**
     * When true, the handler passes the whole album to `centralManager.musicListSet`. When false,
     * the loaded page only extends the list and refreshes the views.
     */
    private boolean isInitLoadMusic;
    /**
     * A non-empty value, together with a `Nox2WManager` sleep-aid manager, sends music starts in
     * callback 9007 through the device type 12 manager instead of `centralManager.musicStart`.
     */
    private String musicLightPath;
    private boolean isFromCourseDetail;
    /**
     * Starts from the intent, but the course path in `getMusic` overwrites it from preferences.
     * Values 1000 and 1001 switch on the batch track lookup and a looping play mode by default.
     */
    private int channelId;

    /**
     * Static, so the value is shared by every instance of this activity. `onDestroy` and the
     * scene-start result (callback 6000) both put it back to true.
     */
    private static boolean startSleepResponse = true;

    /**
     * Filled only in callback 9007, from the manager of the user's device type 12, and used there
     * to send the sound-light tutorial.
     */
    private INoxManager iNoxManager;

    /**
     * When set, the next successful scene start (callback 6000) clears it, re-reads the current
     * album from `centralManager`, reloads the background and fetches the tracks again.
     */
    private boolean needResetMusicList = false;


    /**
     * Static accessors, so the flag can be read and written without holding this activity.
     */
    public static void setStartSleepResponse(boolean isStartSleepResponse) {
        startSleepResponse = isStartSleepResponse;
    }

    public static boolean isStartSleepResponse() {
        return startSleepResponse;
    }

    public void setNeedResetMusicList(boolean needResetMusicList) {
        this.needResetMusicList = needResetMusicList;
    }

    public boolean isNeedResetMusicList() {
        return this.needResetMusicList;
    }

    /**
     * The order matters: the views must be found before the listeners are attached to them, and
     * the intent must be read before `initUI` because `initUI` branches on `isFromCourseDetail`.
     * `initUI` also creates `centralManager`, which `onResume` needs right after.
     */
    @Override
    public void init(Bundle savedInstanceState) {

        setContentView(R.layout.activity_sleep);
        findView();
        initIntent();

        initListener();
        initUI(savedInstanceState);

        LogUtil.logTemp(TAG + " init savedInstanceState:" + savedInstanceState);
        // A null bundle means a fresh start rather than a recreation, so the novice guide and the
        // status check run once per real entry into the page.
        if (savedInstanceState == null) {
            // Looks up the user's device of the scene's sleep-help type so the guide can be shown
            // for it.
            Device sleepAid = GlobalInfo.user.getDevice(SceneUtils.getSleepHelpDeviceType(100));

            SleepUtil.showNoviceGuide(this, sleepAid);
            SceneUtils.checkNoxStatus(this, null, true);
        }
    }

    /**
     * The casts require `activity_sleep` to contain these ids with these view types; a mismatch
     * fails here with a class cast error.
     */
    private void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rbTab1 = (RadioButton) findViewById(R.id.rb_tab1);
        rbTab2 = (RadioButton) findViewById(R.id.rb_tab2);
        ivSleepAidSetting = (ImageView) findViewById(R.id.iv_sleep_aid_setting);
        viewPager = (MyViewPager) findViewById(R.id.viewpage);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
    }

    private void initIntent() {
        musicLightPath = getIntent().getStringExtra(KEY_MUSIC_LIGHT_PATH);
        isFromCourseDetail = getIntent().getBooleanExtra(KEY_FROM_COURSE_DETAIL, false);
        channelId = getIntent().getIntExtra(KEY_CHNNEL_ID, -1);
        LogUtil.e(TAG, "isFromCourseDetail:" + isFromCourseDetail);
        LogUtil.e(TAG, "musicLightPath:" + musicLightPath);
    }

    /**
     * The activity itself handles clicks. The receiver registered here must be unregistered in
     * `onDestroy`, so each `init` pairs with one destroy.
     */
    private void initListener() {
        ivBack.setOnClickListener(this);
        ivSleepAidSetting.setOnClickListener(this);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // One filter covers three actions: the scene-stop broadcast, the system's once-a-minute
        // time tick and the online music update. `receiver` tells them apart.
        IntentFilter filter = new IntentFilter("action_brocast_sevice_scene_stop");
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("brocast_ximalaya_music_update");
        registerReceiver(receiver, filter);
    }

    /**
     * Registers `mCallback` under this activity's tag on every resume, and asks for a connection
     * whenever the manager is not connected. The result then comes back through `onStateChange`.
     */
    @Override
    protected void onResume() {
        super.onResume();
        centralManager.registCallBack(mCallback, TAG);
        String log = TAG + " onResume centralManager:" + centralManager + ",sceneStatus:" + GlobalInfo.getSceneStatus();
        LogUtil.logTemp(log);
        LogUtil.log(log);
        if (centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            centralManager.connectDevice();
        }
    }

    /**
     * Callbacks stop while the page is in the background. Events fired in that window are not
     * replayed when the page resumes, apart from the reconnect `onResume` triggers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        centralManager.unRegistCallBack(mCallback);
    }

    private void initUI(Bundle savedInstanceState) {
        // The manager for scene 100. It must exist before `onResume` runs, which `init` ensures by
        // calling this first.
        centralManager = SceneUtils.getCenteralManager(SleepActivity.this, 100);
        music = centralManager.getCurSleepAidAlbumMusic();
        // The loaded album is tagged as sleep-helper music before any loader or handler uses it.
        if (music != null) {
            music.musicType = Music.MusicType.SLEEP_HELPER;
        }

        deviceType = SceneUtils.getSleepHelpDeviceType(100);

        String log = TAG + " initUI mFrom:" + mFrom + ",sleepHelperType:" + deviceType + ",isFromCourseDetail:" + isFromCourseDetail + ",playing:" + centralManager.musicIsPlaying(null) + ",music:" + music + ",savedInstanceState:" + savedInstanceState;
        LogUtil.logTemp(log);
        LogUtil.log(log);

        loadPlayerPageBg();
        // The sleep-aid settings button only shows while a scene is running. A successful scene
        // start (callback 6000) shows it later.
        if (GlobalInfo.getSceneStatus()) {
            ivSleepAidSetting.setVisibility(View.VISIBLE);
        } else {
            ivSleepAidSetting.setVisibility(View.INVISIBLE);
        }
        // The list order fixes the pager positions: 0 is `sleepFragment` and 1 is `albumFragment`,
        // which is what `onPageSelected` maps to the two tabs.
        FragmentManager fm = getFragmentManager();
        List<Fragment> frags = new ArrayList<>();
        sleepFragment = new SleepFragment();
        albumFragment = new AlbumFragment();
        frags.add(sleepFragment);
        frags.add(albumFragment);
        adapter = new FragAdapter(fm, frags);
        viewPager.setAdapter(adapter);

        // Chooses how the list is prepared. An empty list is fetched by `initMusic`. A filled list
        // is handed straight to the handler with a null `obj` when coming from a course detail or
        // when nothing is playing. An online album that is playing with no network is stopped.
        // Anything still playing is left untouched.
        if (music != null) {
            if (music.sleepMusicList.size() == 0) {
                initMusic();
            } else {
                if (isFromCourseDetail) {
                    isInitLoadMusic = true;
                    // Sending with a null `obj` makes the handler rebuild the play config from the
                    // list already present and, since `isInitLoadMusic` is true, push it to the
                    // manager.
                    mHandler.sendEmptyMessage(WHAT_MUSIC_LOADED);
                } else if (!centralManager.musicIsPlaying(null)) {
                    isInitLoadMusic = true;
                    mHandler.sendEmptyMessage(WHAT_MUSIC_LOADED);
                } else if (music.isXMLYMusic() && !NetUtils.isNetworkConnected(mContext)) {
                    centralManager.musicStop(null, false);
                }
            }
        }
    }

    /**
     * Loads the album image without blocking. On success it shows a copy blurred with radius 25;
     * on failure it falls back to the default play background. Nothing happens when there is no
     * album or no image URL.
     */
    private void loadPlayerPageBg() {
        if (music != null && !TextUtils.isEmpty(music.albumImgUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(music.albumImgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // `onDestroy` nulls `ivBackground`, and the load can finish after that, so
                    // each callback checks the view first.
                    if (ivBackground != null) {
                        ivBackground.setImageResource(R.drawable.index_pic_music_play_bg);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil.logE(TAG + "  加载背景图成功");
                    if (ivBackground != null) {
                        ivBackground.setImageBitmap(ImageUtil.blurBitmap(mContext, bitmap, 25f));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Fetches either the page holding the saved play position (first fetch) or the next page (load
     * more). Only album configs are handled. When the list is empty and the position is negative,
     * neither branch matches and nothing is requested. The page number and size only shape the
     * server album-list request; the other sources ignore them.
     */
    public void initMusic() {
        pageSize = 20;
        if (music != null) {
            if (music.musicFromConfig != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                Music.MusicFromConfigAlbum config = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                if (config.curPosition >= music.sleepMusicList.size()) {// 从没播放该列表
                    isInitLoadMusic = true;
                    isLoadMoreMusic = false;
                    // Example with a saved position of 45 and an empty list. `loadPosition` is
                    // 45/20 = 2, and (2+1)*20 - 0 = 60 > 20, so `pageSize` becomes 60. In
                    // `getMusic`, start 2*60 = 120 is clamped to 0, so one request covers entries
                    // 0 to 60, including position 45.
                    int loadPosition = config.curPosition / pageSize;
                    // Enlarges the request only when the gap from the current list end to the end
                    // of the target page is more than one page. This way earlier, never-fetched
                    // pages arrive in the same request.
                    if ((loadPosition + 1) * pageSize - music.sleepMusicList.size() > pageSize) {
                        pageSize = (loadPosition + 1) * pageSize - music.sleepMusicList.size();
                    }
                    getMusic(loadPosition, pageSize);
                } else if (music.sleepMusicList.size() != 0) {//已经播放过该列表
                    isLoadMoreMusic = true;
                    isInitLoadMusic = false;
                    // Example with 40 entries loaded: `loadPosition` is 40/20 + 1 = 3. `getMusic`
                    // computes start 60, clamps it to 40 and asks for 40 to 60, the next 20
                    // entries.
                    int loadPosition = music.sleepMusicList.size() / pageSize + 1;
                    getMusic(loadPosition, pageSize);
                }
            }
        }
    }

    /**
     * @param page     page>=0
     * @param pageSize
     */
    private void getMusic(int page, int pageSize) {
        // The loading indicator shown here is hidden by the handler, by `showLoadErrorToast`, or
        // directly by a source that ends early.
        showLoading();
        LogUtil.logE(TAG + "  获取音乐：" + "page:" + page + "   " + "pagesize:" + pageSize);
        LogUtil.e(TAG, "music.getSoundLightFlag():" + music.getSoundLightFlag() + "==============" + "music.isCourseXimalaYaMusic:" + music.isCourseXimalaYaMusic);
        // Sources are checked in order: a tutorial with a sound-light flag other than -1, then a
        // non-course, non-customized online album, then a customized album. Everything else falls
        // through to the server album list.
        if (music.getSoundLightFlag() != -1 && music.isCourseXimalaYaMusic) {
            LogUtil.e(TAG, "加载教程音乐");
            int tutoriaId = music.musicFromConfig.id;
            // The channel for a tutorial comes from preferences keyed by tutorial id, defaulting
            // to 0. This replaces the intent's channel for every later channel check in this
            // activity.
            channelId = (int) SPUtils.get("key_course_channel_id_" + tutoriaId, 0);
            getCourseList();
        } else if (music.isXMLYMusic() && !music.isCourseXimalaYaMusic && music.musicFrom != Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {
            LogUtil.e(TAG, "加载喜马拉雅");
            getXmlList(music.musicFromConfig.id);
        } else if (music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {
            LogUtil.e(TAG, "加载新渠道音乐");
            LogUtil.e(TAG, "====channelId===:" + channelId + "===sceneId==:" + 100 + "====albumId===:" + music.musicFromConfig.id);
            getNewChannelMusic();
        } else {
            LogUtil.e(TAG, "加载本地音乐");
            // The start index is clamped to the current list size so a request never leaves a gap.
            // For example, page 3 of size 20 with 40 loaded asks for 40 to 60, not 60 to 80.
            int start = page * pageSize;
            if (start > music.sleepMusicList.size()) {
                start = music.sleepMusicList.size();
            }
            int end = start + pageSize;
            getSleepaceList(start, end);
        }
    }

    /**
     * Fetches a tutorial's details on a worker thread because `NetUtils.post` runs synchronously.
     * It copies title, images and description into `music` and builds one `SleepMusic` per listed
     * music id. For channels 1000 and 1001 it also attaches online tracks before posting the list.
     */
    private void getCourseList() {
        new Thread(new Runnable() {

            private List<TotarialDetailBean.DataBean.MusicIdsBean> musicIdsBeanList;

            @Override
            public void run() {
                final List<SleepMusic> resultSleepMusics = new ArrayList<>();
                try {
                    Map<String, Object> map = new HashMap<>();

                    map.put("deviceType", SceneUtils.getSleepHelpDeviceType(100));
                    map.put("channelId", channelId);
                    map.put("tutorialId", music.musicFromConfig.id);

                    String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_TUTORIAL_DETAIL2, map, true);

                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        TotarialDetailBean totarialDetailBean = gson.fromJson(result, TotarialDetailBean.class);
                        if (totarialDetailBean != null) {
                            final TotarialDetailBean.DataBean bean = totarialDetailBean.getData();
                            if (bean == null) {
                                // Missing data stops the load with the retry tip. No
                                // `WHAT_MUSIC_LOADED` is sent, so the list stays as it was.
                                showLoadErrorToast();
                                return;
                            }
                            music.albumName = bean.getTutorialTitle();
                            // The background image is only filled when the album has none. The
                            // reload goes through `runOnUiThread` because it touches views.
                            if (TextUtils.isEmpty(music.albumImgUrl)) {
                                music.albumImgUrl = bean.getPlayPic();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadPlayerPageBg();
                                    }
                                });
                            }
                            if (TextUtils.isEmpty(music.trackImgUrl)) {
                                music.trackImgUrl = bean.getIndexPic();
                            }
                            music.description = bean.getDescription();
                            musicIdsBeanList = bean.getMusicIds();
                            int size = musicIdsBeanList == null ? 0 : musicIdsBeanList.size();
                            for (int i = 0; i < size; i++) {
                                TotarialDetailBean.DataBean.MusicIdsBean mBean = musicIdsBeanList.get(i);
                                SleepMusic m = new SleepMusic();
                                m.id = mBean.getMusicId();
                                m.crc32 = (int) mBean.getMcrc32();
                                m.isInit = mBean.getIsInit();
                                String url = mBean.getMusicPath();
                                // `\s` matches any whitespace character, so a path such as "a
                                // b.mp3" becomes "a%20b.mp3", usable as a URL.
                                url = url.replaceAll("\\s", "%20");
                                m.fileUrl = url;
                                m.duration = mBean.getDuration();
                                m.name = mBean.getMusicName();
                                m.size = mBean.getMSize();
                                // Every entry uses the player image saved in preferences under
                                // this tutorial's id, defaulting to an empty value.
                                m.imgUrl = SPUtils.get("key_course_player_img_" + music.musicFromConfig.id, "");
                                resultSleepMusics.add(m);
                            }
                            // The tutorial's full list comes in one response, so the album
                            // fragment is told no further pages exist.
                            albumFragment.setNoMoreMusic();
                            // For channels 1000 and 1001, the music ids are joined with commas
                            // (for example 5, 8 and 9 become "5,8,9") and sent to the Ximalaya
                            // SDK's batch track request. `xmlyTracks` is cleared first so the
                            // result replaces older tracks.
                            if (channelId == 1000 || channelId == 1001) {
                                music.xmlyTracks.clear();
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < size; i++) {
                                    sb.append(musicIdsBeanList.get(i).getMusicId());
                                    if (i != size - 1) {
                                        sb.append(",");
                                    }
                                }
                                final String xmlIds = sb.toString();
                                LogUtil.log(TAG + " initXmlyMusicData musicId:" + xmlIds);
                                Map<String, String> map2 = new HashMap<>();
                                map2.put("ids", xmlIds);
                                CommonRequest.getBatchTracks(map2, new IDataCallBack<BatchTrackList>() {
                                    @Override
                                    public void onSuccess(BatchTrackList batchTrackList) {
                                        List<Track> tracks = batchTrackList.getTracks();
                                        int trackSize = tracks == null ? -1 : tracks.size();
                                        if (trackSize > 0) {
                                            for (int i = 0; i < trackSize; i++) {
                                                Track track = tracks.get(i);
                                                SleepMusic sm = resultSleepMusics.get(i);
                                                sm.track = track;
                                                music.xmlyTracks.add(track);
                                            }
                                        }
                                        // Setting `isSleepaceMusic` makes later online-album loads
                                        // in `getXmlList` show the album's track image instead of
                                        // the announcer avatar.
                                        music.isSleepaceMusic = true;
                                        LogUtil.log(TAG + " initXmlyMusicData onSuccess:" + trackSize);
                                        mHandler.obtainMessage(WHAT_MUSIC_LOADED, resultSleepMusics).sendToTarget();
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        LogUtil.log(TAG + " initXmlyMusicData onError");
                                        mHandler.obtainMessage(WHAT_MUSIC_LOADED, resultSleepMusics).sendToTarget();
                                    }
                                });

                            } else {
                                mHandler.obtainMessage(WHAT_MUSIC_LOADED, resultSleepMusics).sendToTarget();
                            }
                        }
                    } else {
                        showLoadErrorToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadErrorToast();
                }
            }
        }).start();

    }

    /**
     * Loads the next tracks of an online album through `MusicUtils`, passing the current entry
     * count. With no network it only shows a warning dialog.
     */
    private void getXmlList(final long albumId) {
        if (!NetUtils.isNetworkConnected(mContext)) {
            hideLoading();
            DialogUtil.showWarningTips(mContext, getString(R.string.tips_play_online_music), getString(R.string.confirm), null);
        } else if (music.sleepMusicList.size() > 0 && music.sleepMusicList.size() < 20) {
            hideLoading();
            LogUtil.logE(TAG + "   这个专辑只有这页，不用再查询了");
        } else {
            MusicUtils.getAlbumDataFromServer(mContext, albumId, music.sleepMusicList.size(), new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    LogUtil.logE(TAG + "   喜马拉雅音乐结果：" + trackList);
                    // A null track list counts as -1, which takes the "no more music" branch just
                    // like an empty one.
                    int trackSize = trackList.getTracks() == null ? -1 : trackList.getTracks().size();
                    LogUtil.log(TAG + " onSuccess albumId:" + albumId + ",size:" + trackSize);
                    ArrayList<SleepMusic> list = new ArrayList<>();
                    if (trackSize > 0) {
                        List<Track> tracks = trackList.getTracks();
                        for (int i = 0; i < trackSize; i++) {
                            Track track = tracks.get(i);
                            SleepMusic sm = new SleepMusic();
                            LogUtil.e(TAG, "SleepMusic sm:" + sm);
                            // The SDK's long data id is narrowed to int to serve as the entry id.
                            sm.id = (int) track.getDataId();
                            sm.track = track;
                            sm.name = track.getTrackTitle();
                            if (music.isSleepaceMusic) {
                                sm.imgUrl = music.trackImgUrl;
                            } else {
                                sm.imgUrl = track.getAnnouncer().getAvatarUrl();
                            }
                            sm.duration = track.getDuration();
                            // Entries already present, by `SleepMusic` equality, are skipped and
                            // their tracks are not added to `xmlyTracks`, so a repeated page does
                            // not double the list.
                            if (!music.sleepMusicList.contains(sm)) {
                                music.xmlyTracks.add(track);
                                list.add(sm);
                            }
                        }
                        // Fewer than 20 returned tracks marks the album's last page.
                        if (tracks.size() < 20) {
                            albumFragment.setNoMoreMusic();
                        }
                    } else {
                        albumFragment.setNoMoreMusic();
                    }
                    // Posted even when every entry was a duplicate. The handler then still
                    // rebuilds the config and refreshes both fragments.
                    mHandler.obtainMessage(WHAT_MUSIC_LOADED, list).sendToTarget();
                    hideLoading();
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.logTemp(TAG + "   音乐列表加载错误：" + s);
                    showLoadErrorToast();
                }
            });
        }
    }

    /**
     * Loads a channel album on a worker thread. It posts the channel, device type, scene and album
     * ids to the server, builds entries from the returned music ids, then resolves their online
     * tracks in one batch request. The album's play way and source are set once the batch result
     * arrives.
     */
    private void getNewChannelMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SleepMusic> resultSleepMusics = new ArrayList<>();
                SceneSleep sleepScene = (SceneSleep) SceneUtils.getScene(100);
                // Without the scene object there is no device type to send, so loading stops with
                // the retry tip.
                if (sleepScene == null) {
                    showLoadErrorToast();
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("channelId", channelId);
                map.put("deviceType", sleepScene.getSleepAidDeviceType());
                map.put("sceneId", 100);
                map.put("albumId", music.musicFromConfig.id);

                String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_MUSIC_ALBUM_CHANNEL_MUSIC, map, true);
                LogUtil.e(TAG, "====ChannelMusicTask result====:" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Gson gson = new Gson();
                        StringBuilder sb = new StringBuilder();

                        ChannelMusicBean channelMusicBean = gson.fromJson(result, ChannelMusicBean.class);

                        if (channelMusicBean == null) {
                            showLoadErrorToast();
                            return;
                        }
                        ChannelMusicBean.DataBean dataBean = channelMusicBean.getData();
                        // A missing data object raises an exception inside the `try`, which the
                        // catch turns into the retry tip.
                        List<ChannelMusicBean.DataBean.MusicIdsBean> musicIdsBeanList = dataBean.getMusicIds();
                        if (musicIdsBeanList != null && musicIdsBeanList.size() > 0) {
                            for (int i = 0; i < musicIdsBeanList.size(); i++) {
                                // Builds the comma-joined id list for the batch request in the
                                // same loop that builds the entries, keeping both in response
                                // order.
                                sb.append(musicIdsBeanList.get(i).getMusicId());
                                if (i != musicIdsBeanList.size() - 1) {
                                    sb.append(",");
                                }

                                SleepMusic m = new SleepMusic();
                                m.name = musicIdsBeanList.get(i).getMusicName();
                                m.id = musicIdsBeanList.get(i).getMusicId();
                                m.crc32 = musicIdsBeanList.get(i).getMcrc32();
                                m.isInit = musicIdsBeanList.get(i).getIsInit();
                                m.duration = musicIdsBeanList.get(i).getDuration();
                                m.name = musicIdsBeanList.get(i).getMusicName();
                                m.size = musicIdsBeanList.get(i).getMSize();
                                m.imgUrl = dataBean.getIndexPic();
                                resultSleepMusics.add(m);
                            }
                        }
                        // The channel album arrives whole, so no further pages are requested.
                        albumFragment.setNoMoreMusic();
                        final String ids = sb.toString();
                        LogUtil.log(TAG + " initXmlyMusicData musicId:" + ids);
                        Map<String, String> map2 = new HashMap<>();
                        map2.put("ids", ids);
                        CommonRequest.getBatchTracks(map2, new IDataCallBack<BatchTrackList>() {
                            @Override
                            public void onSuccess(BatchTrackList batchTrackList) {
                                List<Track> tracks = batchTrackList.getTracks();
                                int trackSize = tracks == null ? -1 : tracks.size();
                                if (trackSize > 0) {
                                    for (int i = 0; i < trackSize; i++) {
                                        Track track = tracks.get(i);
                                        SleepMusic sm = resultSleepMusics.get(i);
                                        sm.track = track;
                                        music.xmlyTracks.add(track);
                                    }
                                }
                                music.isSleepaceMusic = true;
                                // Channel 1001 with a Nox2W device plays on the device and stays a
                                // customized album. Otherwise the album plays on the phone and is
                                // marked as a plain online album, which changes the branch
                                // `getMusic` takes next time.
                                if (channelId == 1001 && SceneUtils.hasNox2W()) {
                                    music.playWay = Music.PlayWay.DEVICE;
                                    music.musicFrom = Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM;
                                } else {
                                    music.playWay = Music.PlayWay.PHONE;
                                    music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
                                }
                                LogUtil.log(TAG + " getNewChannelMusic onSuccess:" + trackSize);
                                mHandler.obtainMessage(WHAT_MUSIC_LOADED, resultSleepMusics).sendToTarget();
                                hideLoading();
                            }

                            @Override
                            public void onError(int i, String s) {
                                showLoadErrorToast();
                                LogUtil.log(TAG + " getNewChannelMusic onError");
                                mHandler.obtainMessage(WHAT_MUSIC_LOADED, resultSleepMusics).sendToTarget();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoadErrorToast();
                    }

                } else {
                    showLoadErrorToast();
                }
            }
        }).start();
    }


    /**
     * Requests entries `start` to `end` of a server album on a worker thread. Each non-null
     * response is cached in preferences per album id, and the cached copy is used when the request
     * returns null. Status 0 yields parsed entries; any other status yields the server's message
     * in a dialog.
     */
    private void getSleepaceList(final int start, final int end) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMsg = null;
                List<SleepMusic> resultSleepMusics = new ArrayList<>();
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("deviceType", deviceType);
                    map.put("sceneId", 100);
                    map.put("albumId", music.musicFromConfig.id);
                    map.put("startNum", start);
                    map.put("endNum", end);
                    String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_UPDATE_LOCAL_MUSIC, map, true);
                    // Caching every non-null response lets the list still load from the last copy
                    // when the network call returns nothing.
                    if (result != null) {
                        SPUtils.save("sp_key_local_music_list" + music.musicFromConfig.id, result);
                    } else {
                        result = SPUtils.get("sp_key_local_music_list" + music.musicFromConfig.id, "");
                    }
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    if (status == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // Parsing gets the album's source value so entries are built for that
                            // source. Each entry then takes the album's track image.
                            ArrayList<SleepMusic> list = JsonParser.parseSleepMusic(music.musicFrom.value, result);
                            if (list != null) {
                                for (SleepMusic sleepMusic : list) {
                                    sleepMusic.imgUrl = music.trackImgUrl;
                                    // Entries already in the list are dropped so overlapping
                                    // ranges, such as the enlarged first request, do not double
                                    // them.
                                    if (!music.sleepMusicList.contains(sleepMusic)) {
                                        resultSleepMusics.add(sleepMusic);
                                    }
                                }
                                // A page shorter than the requested size is the last one. For
                                // example, asking for 60 and receiving 45 stops further loading.
                                if (list.size() < pageSize) {
                                    albumFragment.setNoMoreMusic();
                                }
                            } else {
                                albumFragment.setNoMoreMusic();
                            }
                        }
                    } else {
                        errorMsg = json.optString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String msgFinal = errorMsg;
                // A server error message is shown through `mHandler` on the UI thread. No list
                // message is sent in that case.
                if (msgFinal != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            DialogUtil.showTips(mContext, msgFinal);
                        }
                    });
                } else {
                    mHandler.obtainMessage(WHAT_MUSIC_LOADED, resultSleepMusics).sendToTarget();
                }
            }
        }).start();
    }


    /**
     * Can be called from any thread. It hides loading and shows the retry tip on the UI thread.
     */
    private void showLoadErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);

            }
        });
    }

    /**
     * The settings page opens only when `checkNoxStatus` accepts the current album, and it is told
     * light type 1.
     */
    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == ivSleepAidSetting) {
            if (SceneUtils.checkNoxStatus(mContext, music, true)) {
                Intent intent = new Intent(mContext, SleepAidSettingActivity.class);
                intent.putExtra("extra_light_type", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * `RESULT_OK` sets a static flag on `HomeFragment`. The activity then returns to
     * `MainActivity` on tab 1, clearing the activities above it, and finishes.
     */
    public void goBack(int result) {
        if (result == RESULT_OK) {
            HomeFragment.stopSceneFromMoreTheme = true;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", 1);
        startActivity4I(intent);
        finish();
    }

    /**
     * Request 1030 re-initializes the sleep fragment on success. Request 2457 counts as accepted
     * on `RESULT_OK`, or on result 0 when `SleepUtil`'s device-model check passes. It then
     * reconnects if needed and shows the connect-fail dialog for code 11.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG + " onActivityResult req:" + requestCode + ",res:" + resultCode);

        if (requestCode == 1030) {
            if (resultCode == RESULT_OK) {
                sleepFragment.initUI();
            }
        } else if (requestCode == 2457) {
            if ((SleepUtil.isSamsungNote3() && resultCode == 0) || resultCode == RESULT_OK) {
                if (centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                    centralManager.connectDevice();
                    DialogUtil.showConnectFailDialg(11, mContext);
                }
            }
        }
    }

    /**
     * The receiver is unregistered because `initListener` registered it. The views are nulled so
     * late image callbacks skip them, and the static start flag is reset to true for the next
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log(TAG + "--------onDestroy-----");
        hideLoading();
        unregisterReceiver(receiver);
        ivBack = null;
        rbTab1 = null;
        rbTab2 = null;
        viewPager = null;
        ivBackground = null;
        // Swaps to an empty layout after the view fields are cleared.
        setContentView(R.layout.null_view);
        startSleepResponse = true;
    }

    /**
     * Pager adapter over a fixed fragment list. `getItem` returns the stored instances, so
     * positions 0 and 1 match the `sleepFragment` and `albumFragment` fields.
     */
    class FragAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        /**
         * This constructor leaves the list null, so `getCount` reports 0 until `restoreFragment`
         * adds one.
         */
        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        //恢复 Fragment
        public void restoreFragment(Fragment fragment) {
            // Null fragments and fragments already present are ignored. Only a real addition
            // creates the list if needed and notifies the pager.
            if (null != fragment) {
                if (fragments == null) {
                    fragments = new ArrayList<>();
                }
                if (!fragments.contains(fragment)) {
                    fragments.add(fragment);
                    notifyDataSetChanged();
                }
            }
        }
    }


    public CentralManager getCentralManager() {
        return centralManager;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A Handler built with no looper uses the looper of the thread that creates the activity, the
     * main thread. Work posted here from loader threads and SDK callbacks therefore runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WHAT_MUSIC_LOADED:
                    hideLoading();
                    if (msg.obj != null) {
                        ArrayList<SleepMusic> moreMusicList = (ArrayList<SleepMusic>) msg.obj;
                        LogUtil.log(TAG + " handler musicSize:" + (moreMusicList == null ? -1 : moreMusicList.size()));
                        // The new page is appended to the shared list, so load-more pages extend
                        // what the fragments already show.
                        music.sleepMusicList.addAll(moreMusicList);
                    } else {
                        LogUtil.log(TAG + " handler musicSize obj null size:" + music.sleepMusicList.size());
                    }


                    Music.MusicFromConfigAlbum config = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                    LogUtil.e(TAG, "music.getSoundLightFlag():" + music.getSoundLightFlag());

                    // The loop setting is read per user, and its default depends on the music. It
                    // defaults to true for online albums, channels 1000 or 1001, or a sound-light
                    // flag other than -1. For example, a server album with channel -1, flag -1 and
                    // no saved choice gives false, so play mode becomes SINGLE.
                    boolean isLoop = SPUtils.getWithUserId("sp_key_sleepaid_music_is_loop", music.isXMLYMusic() || (channelId == 1000) || music.getSoundLightFlag() != -1 || channelId == 1001);
                    LogUtil.logE(TAG + "获取参数  " + " 是否喜马拉雅音乐：" + music.isXMLYMusic() + "   是否循环：" + isLoop);
                    if (isLoop) {
                        config.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
                    } else {
                        config.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
                    }
                    // The stored album id defaults to the current id and is overwritten with it
                    // right after, so on first use `lastAlbumId` equals the current album.
                    final long lastAlbumId = (long) SPUtils.get("sp_key_sleepaid_music_last_albumid", (long) music.musicFromConfig.id);
                    boolean shouldResetPosition = !isLoop && music.musicFromConfig.id == lastAlbumId;
                    if (shouldResetPosition) {
                    }
                    SPUtils.save("sp_key_sleepaid_music_last_albumid", (long) music.musicFromConfig.id);
                    // For non-online, non-customized music, the per-track play list is rebuilt
                    // when missing or when its size differs from the loaded list. Each entry is a
                    // local file, or a stream when a track is attached. For example, 40 loaded
                    // against 20 configured gives a new 40-entry list.
                    if (!music.isXMLYMusic() && (config.list == null || config.list.size() != music.sleepMusicList.size()) && music.musicFrom != Music.MusicFrom.CUSTOMIZED_LOCAL && music.musicFrom != Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {
                        LogUtil.e(TAG, "设置 single list");
                        config.list = new ArrayList<>();
                        for (SleepMusic sleepMusic : music.sleepMusicList) {
                            Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType singleType = sleepMusic.track == null ? Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL : Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.XMLA_STREAM;
                            Music.MusicFromConfigSleepaceSingle single = new Music.MusicFromConfigSleepaceSingle(singleType, sleepMusic.id);
                            config.list.add(single);
                        }
                    } else if (music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM || music.musicFrom == Music.MusicFrom.CUSTOMIZED_LOCAL) {
                        LogUtil.e(TAG, "设置新渠道音乐列表");
                        // 新的渠道音乐，将新的列表set到music中去，以便调度
                        config.customizedAlbumSingleTypeList = new ArrayList<>();
                        for (SleepMusic sleepMusic : music.sleepMusicList) {
                            Music.MusicFromConfigCustomizedAlbumSingle single = new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
                            config.customizedAlbumSingleTypeList.add(single);
                        }
                    }

                    LogUtil.log(TAG + " handler set musiclist isInitLoadMusic:" + isInitLoadMusic + ",music:" + music + ",centralManager:" + centralManager);
                    // Only an initial load hands the album to the manager. Load-more pages change
                    // the list in place and only refresh the views.
                    if (isInitLoadMusic) {
                        LogUtil.e(TAG, "isInitLoadMusic");
                        centralManager.musicListSet(music);
                    }
                    sleepFragment.notifyViewChange();
                    albumFragment.notifyViewChange();

                    break;
            }
        }
    };
    /**
     * Receives connection and data events from `centralManager`. Both entry points move their work
     * to the UI thread because they touch fragments and views.
     */
    private BaseCallback mCallback = new BaseCallback() {

        @Override
        public void onStateChange(final IDeviceManager deviceManager, String sender, final CONNECTION_STATE state) {
            String log = TAG + " onStateChange sender:" + sender + ",state:" + state + ",deviceManager:" + deviceManager + ",hasNox:" + SceneUtils.hasNox();
            LogUtil.logTemp(log);
            LogUtil.log(log);
            // Events that arrive before `initUI` has created the fragments are dropped.
            if (sleepFragment == null || albumFragment == null) {
                return;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // On connect: loading is hidden, the monitor view is refreshed, and a work
                    // mode request is sent for Nox devices (its answer comes back as callback 65
                    // or 10008). A scene start or stop that was queued while disconnected is then
                    // replayed.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        hideLoading();
                        if (SceneUtils.hasHeartBreathDevice()) {
                            sleepFragment.initMonitorDeviceView();
                        }
                        if (SceneUtils.hasNox()) {
                            centralManager.workModeGet();
                        }
                        if (sleepFragment.isConnectedStartScene()) {
                            sleepFragment.setConnectedStartScene(false);
                            sleepFragment.doStartSleep();
                        }
                        if (sleepFragment.isConnectedStopScene()) {
                            sleepFragment.setConnectedStopScene(false);
                            // The queued stop is sent 500 ms after the connect rather than at
                            // once.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    centralManager.sceneStop(100);
                                }
                            }, 500);
                        }
                    }
                    // On disconnect: loading is hidden and the sleep fragment is reset when a Nox1
                    // or Nox2W is paired with a monitor. For Nox managers, a pending track load is
                    // cleared and the album view refreshed, except for online music on devices
                    // other than type 12.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        hideLoading();
                        if (deviceManager instanceof INoxManager && (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) && SceneUtils.getMonitorDeviceType(100) != -1) {
                            sleepFragment.initUI();
                        }
                        if (deviceManager instanceof INoxManager && SceneUtils.hasNox() && music != null) {
                            if (music.isLoading) {
                                music.isLoading = false;
                            }
                            if (!music.isXMLYMusic() || SceneUtils.getSleepHelpDeviceType(100) == 12) {
                                albumFragment.notifyViewChange();
                            }
                        }
                        if (SceneUtils.hasHeartBreathDevice() && deviceManager instanceof RestonManager) {
                            sleepFragment.initMonitorDeviceView();
                        }
                        // A stop that was waiting for a connection is treated as done with status
                        // 0 when the sleep-help type is 11. Otherwise the connect-fail dialog is
                        // shown.
                        if (sleepFragment.isConnectedStopScene()) {
                            sleepFragment.setConnectedStopScene(false);
                            short sleepHelpType = SceneUtils.getSleepHelpDeviceType(100);
                            if (sleepHelpType == 11) {
                                CallbackData callbackData = new CallbackData();
                                callbackData.setStatus(0);
                                sleepFragment.sceneStopResult(callbackData);
                            } else {
                                hideLoading();
                                DialogUtil.showConnectFailDialog(mContext);
                            }
                        } else if (sleepFragment.isConnectedStartScene()) {
                            sleepFragment.setConnectedStartScene(false);
                            short monitorType = SceneUtils.getMonitorDeviceType(100);
                            short sleepDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                            if (SceneUtils.hasNox2()) {
                                DialogUtil.showConnectFailDialg(11, SleepActivity.this);
                                // Returning here also skips the final `notifyViewChange`.
                                return;
                            } else if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
                                DialogUtil.showConnectFailDialg(sleepDeviceType, SleepActivity.this);
                            } else {
                                DialogUtil.showConnectFailDialg(monitorType, SleepActivity.this);
                            }
                        }
                    }
                    sleepFragment.notifyViewChange();
                }
            });


        }

        // Dispatches device data by callback type on the UI thread. Each case either redraws a
        // fragment, loads tracks, or starts or stops music and scenes.
        @Override
        public void onDataCallback(final CallbackData callbackData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (callbackData.getType()) {
                        case 7: {// 实时数据
                            ArrayList<RealTimeBean> realDatas = (ArrayList<RealTimeBean>) callbackData.getResult();
                            int size = realDatas == null ? 0 : realDatas.size();
                            if (size > 0) {
                                RealTimeBean realTimeBean = realDatas.get(0);
                                // Status 1 clears the heart and breath view. A reading with both
                                // rates at 0 is shown with status forced to 5. An empty result
                                // also clears the view.
                                if (realTimeBean.getStatus() == 1) {
                                    sleepFragment.initHeartBreathView(null);
                                } else {
                                    if (realTimeBean.getBreathRate() == 0 && realTimeBean.getHeartRate() == 0) {
                                        realTimeBean.setStatus((byte) 5);
                                    }
                                    sleepFragment.initHeartBreathView(realTimeBean);
                                }
                            } else {
                                sleepFragment.initHeartBreathView(null);
                            }
                        }
                        break;
                        // Work mode replies. If the scene was started from the device and the
                        // current album has no entries, the background and tracks are loaded. With
                        // a Nox2W this only happens when the music was not started from the phone.
                        case 65:
                        case 10008:
                            if (callbackData.isSuccess()) {
                                if (callbackData.getResult() != null && callbackData.getResult() instanceof NoxWorkMode) {
                                    if (SceneUtils.hasNox()) {
                                        LogUtil.log(TAG + " workmode startSceneFromNox:" + GlobalInfo.isStartSleepFromNox);
                                        if (GlobalInfo.isStartSleepFromNox) {
                                            music = centralManager.getCurSleepAidAlbumMusic();
                                            if (music != null && music.sleepMusicList.size() == 0) {
                                                if (SceneUtils.hasNox2W()) {
                                                    LogUtil.e(TAG, "=====workmode isNox2WStartMusicFromPhone====:" + GlobalInfo.isNox2WStartMusicFromPhone);
                                                    if (!GlobalInfo.isNox2WStartMusicFromPhone) {
                                                        loadPlayerPageBg();
                                                        initMusic();
                                                    }
                                                } else {
                                                    loadPlayerPageBg();
                                                    initMusic();
                                                }
                                            }
                                        }
                                        // Returns from this runnable only, so nothing after the
                                        // switch runs.
                                        if (sleepFragment == null || albumFragment == null) {
                                            return;
                                        }
                                        sleepFragment.setmUpdateUIFromWorkMode(true);
                                        sleepFragment.initUI();
                                        albumFragment.notifyViewChange();
                                    }
                                }
                            }

                            break;
                        case 1025: {
                            if (callbackData.isSuccess()) {
                                // State 0 from the sleep-help device, with a Nox1 or Nox2W paired
                                // with a monitor, resets the sleep fragment. Any other state
                                // refreshes whichever view, monitor or sleep aid, matches the
                                // reporting device type.
                                byte state = (byte) callbackData.getResult();
                                short deviceType = callbackData.getDeviceType();
                                if (state == 0 && deviceType == SceneUtils.getSleepHelpDeviceType(100) && (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) && SceneUtils.getMonitorDeviceType(100) != -1) {
                                    sleepFragment.initUI();
                                } else {
                                    if (SceneUtils.hasRestOn() && deviceType == centralManager.getMonitorDevice().deviceType) {
                                        sleepFragment.initMonitorDeviceView();
                                    }
                                    if (deviceType == centralManager.getSleepAidDevice().deviceType) {
                                        sleepFragment.notifyViewChange();
                                    }
                                }
                            }
                        }

                        break;
                        case 10002:
                            if (callbackData.isSuccess()) {
                                // Only RestOn setups refresh both fragments on this success.
                                if (SceneUtils.hasRestOn()) {
                                    sleepFragment.initUI();
                                    albumFragment.notifyViewChange();
                                }
                            }
                            break;
                        case 6000:
                            LogUtil.eThrowable(TAG, "场景启动结果:" + callbackData.isSuccess());
                            // Scene start result. Results for scenes other than 100 end the
                            // runnable here.
                            int sceneId = (int) callbackData.getResult();
                            if (sceneId != 100) {
                                return;
                            }
                            hideLoading();
                            setStartSleepResponse(true);
                            // `&&` binds tighter than `||`. The status is forced to 0 when there
                            // is no monitor and there is a Nox, or when there is no RestOn and no
                            // sleep-help device.
                            if (SceneUtils.getMonitorDeviceType(100) == -1
                                    && SceneUtils.hasNox()
                                    || (!SceneUtils.hasRestOn() && SceneUtils.getSleepHelpDeviceType(100) == -1)) {
                                callbackData.setStatus(0);
                            }
                            // On a Nox1, statuses 15, 13 and 12 go to `SleepUtil.checkNoxStatus`
                            // instead of the general success or failure handling.
                            if (SceneUtils.hasNox1() && (callbackData.getStatus() == 15
                                    || callbackData.getStatus() == 13
                                    || callbackData.getStatus() == 12)) {
                                SleepUtil.checkNoxStatus(mContext, callbackData.getStatus());
                            } else if (SceneUtils.hasNox2() && !callbackData.isSuccess()) {
                                DialogUtil.showConnectFailDialg(11, mContext);
                            } else {
                                boolean success = callbackData.isSuccess();
                                // On success the scene is marked running and the settings button
                                // shown. The scene status is updated unless this was an auto
                                // start. If a reset was requested through `needResetMusicList`,
                                // the album is re-read and reloaded.
                                if (success) {
                                    GlobalInfo.setSceneStatus(success);
                                    ivSleepAidSetting.setVisibility(View.VISIBLE);
                                    if (!GlobalInfo.isSceneAutoStart()) {
                                        SceneUtils.updateSceneStatus();
                                    }
                                    sleepFragment.setmUpdateUIFromWorkMode(false);
                                    sleepFragment.initUI();
                                    if (isNeedResetMusicList()) {
                                        setNeedResetMusicList(false);
                                        music = centralManager.getCurSleepAidAlbumMusic();
                                        LogUtil.log(TAG + " start scene music:" + music);
                                        loadPlayerPageBg();
                                        initMusic();
                                    }
                                } else {
                                    // Without Nox1 or Nox2W the failure names the monitor device.
                                    // With one, status 13 names the monitor and any other status
                                    // names the sleep-help device.
                                    if (!SceneUtils.hasNox1() && !SceneUtils.hasNox2W()) {
                                        DialogUtil.showConnectFailDialg(SceneUtils.getMonitorDeviceType(100), SleepActivity.this);
                                    } else {
                                        if (callbackData.getStatus() == 13) {
                                            DialogUtil.showConnectFailDialg(SceneUtils.getMonitorDeviceType(100), SleepActivity.this);
                                        } else {
                                            DialogUtil.showConnectFailDialg(SceneUtils.getSleepHelpDeviceType(100), SleepActivity.this);
                                        }
                                    }
                                }
                            }
                            break;
                        // Scene stop result, handed to the sleep fragment after hiding loading.
                        case 6003:
                            hideLoading();
                            sleepFragment.sceneStopResult(callbackData);
                            break;
                        case 9012:
                            if (callbackData.isSuccess()) {
                                // A successful track switch marks the album as loading before the
                                // views redraw.
                                music.isLoading = true;
                                LogUtil.e(TAG, "====切换音乐监听回调=====");
                                refreshFragment();
                            }
                            break;
                        case 9001:
                            LogUtil.e(TAG, "音乐播放刷新视图");
                            refreshFragment();
                            // This already runs on the UI thread, where `runOnUiThread` executes
                            // the runnable at once. The seek position is updated except for Nox2W.
                            SleepActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!SceneUtils.hasNox2W()) {
                                        sleepFragment.setMusicSeekTo();
                                    }
                                }
                            });
                            break;
                        case 9002:
                        case 9005:
                            refreshFragment();
                            break;
                        // A successful light response starts the current album's music.
                        case 7010:
                            LogUtil.e(TAG, "light callbackData:" + callbackData);
                            if (callbackData.isSuccess()) {
                                centralManager.musicStart(music);
                            }
                            break;
                        case 9004:

                            SleepMusic downSleepMusic = (SleepMusic) callbackData.getResult();
                            // Progress 100 (finished) and -2 (failed, with a tip) both reset to 0,
                            // so the list stops drawing a progress value.
                            if (downSleepMusic.loadProgress == 100) {
                                downSleepMusic.loadProgress = 0;
                            } else if (downSleepMusic.loadProgress == -2) { // 下载失败
                                DialogUtil.showTips(mContext, R.string.nox_music_load_error);
                                downSleepMusic.loadProgress = 0;
                            }
                            albumFragment.notifyViewChange();
                            break;
                        // Music list set response. When the album is open (`musicOpenFlag` 1) and
                        // has entries, music starts, subject to network rules. Otherwise the views
                        // are refreshed only.
                        case 9007:
                            LogUtil.log(TAG + " set music list musicOpenFlag:" + music.musicOpenFlag);
                            if (music.musicOpenFlag == 1 && music.sleepMusicList.size() > 0) {
                                // An online album on mobile data starts only if
                                // `GlobalInfo.allowPhoneNetWorkPlayMusic` is set. Other online
                                // music, except sound-light flag 1, starts only with a network.
                                if (music.musicFrom == Music.MusicFrom.XMLY_ALBUM && NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                                    if (GlobalInfo.allowPhoneNetWorkPlayMusic) {
                                        centralManager.musicStart(music);
                                    }
                                } else if (music.isXMLYMusic() && music.getSoundLightFlag() != 1) {
                                    if (NetUtils.isNetworkConnected(mContext)) {
                                        centralManager.musicStart(music);
                                    }
                                } else {
                                    if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                                        Music.MusicFromConfigAlbum config = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                                        // The bounds check keeps `get` inside the list. A track
                                        // played on the phone that is not yet downloaded gets a
                                        // tip, except for course music or when coming from a
                                        // course detail.
                                        if (music.sleepMusicList.size() > config.curPosition && config.curPosition >= 0) {
                                            SleepMusic sleepMusic = music.sleepMusicList.get(config.curPosition);
                                            if (!sleepMusic.isLoaded() && music.playWay == Music.PlayWay.PHONE && !music.isCourseXimalaYaMusic && !isFromCourseDetail) {
                                                DialogUtil.showTips(mContext, R.string.music_no_download);
                                            }
                                        }
                                    }
                                    // A Nox2W with a light path routes through the device type 12
                                    // manager. Flag 0 starts music normally, flag 1 sends the
                                    // sound-light tutorial host, and any other flag starts
                                    // nothing.
                                    if (centralManager.getSleepAidManager() instanceof Nox2WManager && !TextUtils.isEmpty(musicLightPath)) {
                                        iNoxManager = (INoxManager) DeviceManager.getManager(mContext, GlobalInfo.user.getDevice((short) 12));
                                        if (iNoxManager != null) {
                                            if (music.getSoundLightFlag() == 0) {//非声音教程。
                                                centralManager.musicStart(music);
                                                LogUtil.e(TAG, "非声光文件:" + music);
                                            } else if (music.getSoundLightFlag() == 1) {//声音教程。
                                                iNoxManager.lightSoundTutorialSet(WebUrlConfig.SOUNDLIGHT_HOST);
                                                LogUtil.e(TAG, "声光文件音乐:" + music);
                                            }
                                        }
                                    } else {
                                        centralManager.musicStart(music);
                                    }
                                }
                            } else {
                                refreshFragment();
                            }
                            break;

                        case 9010:
                            if (callbackData.isSuccess()) {
                                // Copies the device's reported seek position into `music` when the
                                // reply carries music, then redraws the sleep fragment.
                                Nox2Packet.MusicPlayStateRsp musicPlayStateRsp = (Nox2Packet.MusicPlayStateRsp) callbackData.getResult();
                                LogUtil.e(TAG, "========musicPlayStateRsp music===:" + musicPlayStateRsp.music);
                                if (musicPlayStateRsp.music != null) {
                                    music.seek = musicPlayStateRsp.music.seek;
                                }
                                sleepFragment.initUI();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Removing its own callbacks first drops any other queued copies, so one run hides loading
     * once.
     */
    public Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(dismissDialogTask);
            hideLoading();
        }
    };


    /**
     * Dropped until the fragments exist. The scene-stop action redraws the sleep fragment, the
     * update action refreshes both fragments, and the time tick drives auto start.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent data) {
            if (sleepFragment == null || albumFragment == null) {
                return;
            }
            String action = data.getAction();
            if ("action_brocast_sevice_scene_stop".equals(action)) {
                sleepFragment.initUI();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                LogUtil.log(TAG + " timetick hasheartbreath:" + SceneUtils.hasHeartBreathDevice() + ",sleepHelperDeviceType:" + SceneUtils.getSleepHelpDeviceType(100));
                // With a heart-breath device and no sleep-help device, the local auto-start clock
                // of the monitor is compared to the current hour and minute. For example, a start
                // of 22:30 matches any tick during 22:30, which marks auto start and starts sleep.
                if (SceneUtils.hasHeartBreathDevice() && SceneUtils.getSleepHelpDeviceType(100) == -1) {
                    AutoStartClock autoStartData = AutoStartHelper.getLocalConfig(GlobalInfo.user.getDevice(SceneUtils.getMonitorDeviceType(100)));
                    LogUtil.log(TAG + " timetick autoStart:" + autoStartData);
                    if (autoStartData != null && autoStartData.flag == 1) {
                        Calendar now = Calendar.getInstance();
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);
                        int hour = now.get(Calendar.HOUR_OF_DAY);
                        int minute = now.get(Calendar.MINUTE);
                        if (autoStartData.startHour == hour && autoStartData.startMinute == minute) {
                            GlobalInfo.setSceneAutoStart(true);
                            sleepFragment.doStartSleep();
                        }
                    }
                } else {
                    // Otherwise `SceneUtils` decides from the scene state whether the scene should
                    // count as started; if so, auto start is marked and the view redrawn.
                    boolean canStartScene = SceneUtils.initSleepDotSceneStatus();
                    if (canStartScene) {
                        GlobalInfo.setSceneAutoStart(true);
                        sleepFragment.initUI();
                    }
                }
            } else if ("brocast_ximalaya_music_update".equals(action)) {
                refreshFragment();
            }
        }
    };

    /**
     * Example: 20 tracks loaded, playing position 19, album reports 57 tracks. That gives 19 == 20
     * - 1 and 20 < 57, so `initMusic` runs its load-more branch and asks for the next 20.
     */
    private void tryLoadMoreMusic() {
        if (music.isXMLYMusic() && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            Music.MusicFromConfigAlbum musicFromConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            // More is loaded only when playback sits on the last loaded track and the album
            // reports more tracks than are loaded.
            if (musicFromConfig.curPosition == music.xmlyTracks.size() - 1 && GlobalInfo.sCurPlayingAlbum != null) {
                int totalTrackCount = GlobalInfo.sCurPlayingAlbum.getIncludeTrackCount();
                if (music.xmlyTracks.size() < totalTrackCount) {
                    initMusic();
                }
            }
        }
    }

    /**
     * Returns early when the album or either fragment is missing. Course music skips the load-more
     * check. The views are redrawn on the UI thread because callers include device callbacks and
     * the receiver.
     */
    private void refreshFragment() {
        if (music == null || sleepFragment == null || albumFragment == null) {
            return;
        }
        if (!music.isCourseXimalaYaMusic && !isFromCourseDetail) {
            tryLoadMoreMusic();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sleepFragment.notifyViewChange();
                albumFragment.notifyViewChange();
            }
        });
    }

    /**
     * Paging is re-enabled on every scroll and selection. The selected page checks its tab, and
     * showing the album page redraws its list.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            viewPager.setPagingEnabled(true);
        }

        @Override
        public void onPageSelected(int position) {
            viewPager.setPagingEnabled(true);

            if (position == 0) {
                rbTab1.setChecked(true);
            } else {
                rbTab2.setChecked(true);
                LogUtil.logTemp(TAG + "View pager滑动，刷新专辑列表视图，设置数据");
                albumFragment.notifyViewChange();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
