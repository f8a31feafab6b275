/*
 * Shows a course page in a WebView and can play the course's background music through the central
 * manager. Startup reads the intent extras, fetches the course detail on a background task, loads
 * the page and wires up the listeners. The detail sets the title, the play icon and whether the
 * screen stays on, and for channels 1000 and 1001 it also starts a batch track lookup. The page
 * and the course data each have an "over" flag and an "error" flag; hideLoadingIfNeed acts only
 * once both are over, then shows the page or the empty-data view. Device callbacks registered in
 * onResume drive the play-icon animations.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.scenes.bean.TotarialDetailBean;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:图文/视频jiangzuo
 */

public class PictureVideoCourseActivity extends BaseActivity {

    /**
     * Intent extra keys read in initIntent: the tutorial id and page URL as strings, the channel
     * id as an int.
     */
    public static final String TUTORIA_ID = "tutoriaId";
    public static final String URL_CONTENT = "url_content";
    public static final String CHANNEL_ID = "channelId";
    /**
     * -1 when the extra is absent; 1000 and 1001 are the only channels that trigger the batch
     * track lookup and build a custom track list.
     */
    private int channelId;

    private CentralManager mCentralManager;
    /**
     * Either the manager's current sleep-aid album music or a fresh instance; it is changed in
     * place and handed to musicStart, musicPause and musicListSet.
     */
    private Music music;

    @InjectView(R.id.web_picture_video)
    WebView mWebView;

    @InjectView(R.id.iv_back)
    ImageView mImageViewBack;

    @InjectView(R.id.iv_play_music)
    ImageView mImageViewPlayIcon;

    @InjectView(R.id.tv_title)
    TextView mTvTitle;
    @InjectView(R.id.rl_empty_data)
    RelativeLayout relativeLayoutEmptyData;
    @InjectView(R.id.bt_retry)
    Button mBtnRetry;
    @InjectView(R.id.iv_music_loading)
    ImageView mIvMusicLoading;

    /**
     * Created lazily, not reference counted, and set back to null after release so the next
     * acquire builds a new one.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Gate for acquireWakeLock: true only between onResume and onPause, so a detail response that
     * arrives while paused does not keep the screen on.
     */
    private boolean isScreenResumed;
    private String tutoriaId;
    // 图文问答
    private String mWebViewContent;
    private TotarialDetailBean.DataBean dataBean;
    private String musicId;
    private Music.MusicFromConfigAlbum mAlbumConfig;
    private Js2Android js;
    /**
     * Completion flags: loading is dismissed only when both *LoadOver flags are true, and then
     * either *HasError flag selects the empty-data view.
     */
    private boolean webLoadOver;
    private boolean courseLoadOver;
    private boolean webLoadHasError;
    private boolean courseLoadHasError;
    /**
     * Music entries from the detail; mAlbumConfig.curPosition indexes into this list.
     */
    private List<TotarialDetailBean.DataBean.MusicIdsBean> mMusicIdsBeanList = new ArrayList<>();
    private Animation loadingMusicAnim;
    /**
     * Tracks from the batch lookup; cleared when each detail fetch starts, so a retry does not
     * append duplicates.
     */
    private List<Track> mTracks = new ArrayList<>();
    /**
     * Fifteen seconds, in milliseconds, for postDelayed.
     */
    private static final int LOADING_TIME_OUT = 15 * 1000;
    private Handler mHandler = new Handler();
    /**
     * Runs after the timeout but only calls hideLoadingIfNeed, so it hides nothing unless both
     * loads are already over.
     */
    private Runnable hideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoadingIfNeed();
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // Views are injected before the init steps because initData, initWebView and initListener
        // all touch injected fields.
        setContentView(R.layout.activity_picture_video_course);
        ButterKnife.inject(this);
        initIntent();
        initData();
        initWebView();
        initListener();
        initUi();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // getIntExtra falls back to -1 when the extra is missing.
        channelId = intent.getIntExtra(CHANNEL_ID, -1);
        tutoriaId = intent.getStringExtra(TUTORIA_ID);
        mWebViewContent = intent.getStringExtra(URL_CONTENT);
        LogUtil.e(TAG, "channelId:" + channelId + "----tutoriaId:" + tutoriaId + "----mWebViewContent:" + mWebViewContent);
    }

    /**
     * Also run by the retry button; each call resolves the music object again and starts a new
     * detail fetch.
     */
    private void initData() {
        if (!NetUtils.isNetworkConnected(mContext)) {
            if (relativeLayoutEmptyData != null) {
                relativeLayoutEmptyData.setVisibility(View.VISIBLE);
            }
        }
        mCentralManager = SceneUtils.getCenteralManager(mContext, 100);
        music = mCentralManager.getCurSleepAidAlbumMusic();
        // An album-sourced current music is reused with its id and position, so playMusic can tell
        // whether this tutorial's album is the one loaded; otherwise a new config starts at
        // position 0.
        if (music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            mAlbumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            LogUtil.e(TAG, "mAlbumConfig:" + mAlbumConfig + "---music:" + music);
        } else {
            music = new Music();
            mAlbumConfig = new Music.MusicFromConfigAlbum();
            // 开始时放第一首音乐
            mAlbumConfig.curPosition = 0;
            music.musicFromConfig = mAlbumConfig;
        }
        // The detail request runs off the UI thread; its onPostExecute sets the course flags.
        new PictureVideoCourseTask().execute();
    }

    private void initUi() {
        if (loadingMusicAnim == null) {
            loadingMusicAnim = AnimationUtils.loadAnimation(this, R.anim.course_music_audition_loading);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCentralManager != null) {
            mCentralManager.registCallBack(mCallback, TAG);
        }
        initMusicIconStatus();
        isScreenResumed = true;
        // onPause releases the lock, so it is taken again on return; dataBean is still null before
        // the detail arrives, and setData acquires it then.
        if (dataBean != null && dataBean.getScreenBright() == 1) {
            acquireWakeLock();
        }
    }

    private void initMusicIconStatus() {
        // The play icon is shown and animated only when the loaded album id equals this tutorial's
        // id and music is playing.
        if (!TextUtils.isEmpty(tutoriaId) && mAlbumConfig.id == Integer.valueOf(tutoriaId) && mCentralManager.musicIsPlaying(null)) {
            mImageViewPlayIcon.setVisibility(View.VISIBLE);
            mImageViewPlayIcon.startAnimation(loadingMusicAnim);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops device callbacks from touching views while paused; onResume registers again.
        mCentralManager.unRegistCallBack(mCallback);
        isScreenResumed = false;
        releaseWakeLock();
    }

    /**
     * Callbacks may arrive off the UI thread, so view changes are posted. The loading spinner is
     * swapped back to the play icon first, then the icon animates if it is visible.
     */
    private void startAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMusicLoadingIcon();
                if (mImageViewPlayIcon != null && mImageViewPlayIcon.getVisibility() == View.VISIBLE) {
                    mImageViewPlayIcon.startAnimation(loadingMusicAnim);
                }
            }
        });
    }

    private void hideMusicLoadingIcon() {
        // Acts only while the spinner is showing; it stops the spinner and makes the play icon
        // visible again, undoing the swap in onConfirm.
        if (mIvMusicLoading != null && mIvMusicLoading.getVisibility() == View.VISIBLE) {
            mIvMusicLoading.clearAnimation();
            mIvMusicLoading.setVisibility(View.INVISIBLE);
            mImageViewPlayIcon.setVisibility(View.VISIBLE);
        }
    }

    private void stopAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImageViewPlayIcon != null && mImageViewPlayIcon.getVisibility() == View.VISIBLE) {
                    mImageViewPlayIcon.clearAnimation();
                }
            }
        });
    }

    /**
     * The title comes from the detail; the play icon shows only when bgMusicStatus is 1, and
     * screenBright 1 requests the wake lock, subject to isScreenResumed.
     */
    private void setData(TotarialDetailBean.DataBean data) {
        mTvTitle.setText(data.getTutorialTitle());
        LogUtil.e(TAG, "=====data.getBgMusicStatus()===:" + data.getBgMusicStatus());
        if (data.getBgMusicStatus() == 1) {
            mImageViewPlayIcon.setVisibility(View.VISIBLE);
        } else {
            mImageViewPlayIcon.setVisibility(View.GONE);
        }

        if (data.getScreenBright() == 1) {
            acquireWakeLock();
        }
    }

    /**
     * 获取喜马拉雅音乐信息
     */
    private void initXmlyMusicData(String musicId) {
        Map<String, String> map = new HashMap<>();
        // The value is the comma-joined id string built in onPostExecute, e.g. "11,12,13".
        map.put("ids", musicId);
        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(BatchTrackList batchTrackList) {
                List<Track> tracks = batchTrackList.getTracks();
                // A null track list changes neither course flag.
                if (tracks != null) {
                    LogUtil.e(TAG, "======tracks.size=====:" + tracks.size());
                    courseLoadOver = true;
                    courseLoadHasError = false;
                    // Appended; mTracks was emptied in onPreExecute.
                    mTracks.addAll(tracks);
                    hideLoadingIfNeed();
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.log(TAG + " initXmlyMusicData onError");
                courseLoadOver = true;
                courseLoadHasError = true;
                hideLoadingIfNeed();
            }
        });
    }

    /**
     * 网页以及音乐加载完成
     */
    private void hideLoadingIfNeed() {
        // Called from both load paths and from the timeout, so whichever load finishes second
        // triggers it. Example: the page finishes first with only webLoadOver true, so nothing
        // happens; when the tracks arrive both flags are true, loading hides and the page is
        // shown.
        if (webLoadOver && courseLoadOver) {
            hideLoading();
            if (webLoadHasError || courseLoadHasError) {
                if (relativeLayoutEmptyData != null) {
                    relativeLayoutEmptyData.setVisibility(View.VISIBLE);
                }
            } else {
                if (relativeLayoutEmptyData != null) {
                    relativeLayoutEmptyData.setVisibility(View.GONE);
                }
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Offline nothing is loaded and the page counts as failed; the retry button calls this again
     * once connected.
     */
    private void initWebView() {
        if (NetUtils.isNetworkConnected(mContext)) {
            WebSettings webSettings = mWebView.getSettings();
            mWebView.getSettings().setJavaScriptEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 硬件加速显示
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // 缓存
            webSettings.setDomStorageEnabled(true);
            mWebView.requestFocus();
            js = new Js2Android();
            // Exposes Js2Android to page script under the name "sleepace"; only its
            // @JavascriptInterface methods can be called.
            mWebView.addJavascriptInterface(js, "sleepace");
            // Reset before each load so a retry starts with clean page flags.
            webLoadOver = false;
            webLoadHasError = false;
            LogUtil.eThrowable(TAG, "网页地址：" + mWebViewContent);
            mWebView.loadUrl(mWebViewContent);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page start clears the page flags, so a navigation inside the page
                    // begins a fresh completion cycle.
                    webLoadOver = false;
                    webLoadHasError = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageFinished also runs after an error, so the view changes here are
                    // guarded by webLoadHasError, and only the flag is always set.
                    webLoadOver = true;
                    if (mWebView != null && !webLoadHasError) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    if (relativeLayoutEmptyData != null && !webLoadHasError) {
                        relativeLayoutEmptyData.setVisibility(View.GONE);
                    }
                    if (mWebView != null && !webLoadHasError) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    hideLoadingIfNeed();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    LogUtil.eThrowable(TAG, "onReceivedError");
                    // Only main-frame failures mark the page as failed; a broken image or script
                    // leaves the page displayed.
                    if (request.isForMainFrame()) {
                        webLoadHasError = true;
                        if (mWebView != null) {
                            mWebView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view,
                                                WebResourceRequest request,
                                                WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    LogUtil.eThrowable(TAG, "onReceivedHttpError");
                    if (request.isForMainFrame()) {
                        webLoadHasError = true;
                        if (mWebView != null) {
                            mWebView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                               SslError error) {
                    // Cancelling stops the load, and it is counted as a page error like the other
                    // failure callbacks.
                    handler.cancel();
                    LogUtil.eThrowable(TAG, "onReceivedSslError");
                    webLoadHasError = true;
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }
                }

                // Older overload with an error code; it marks every reported failure as a page
                // error, with no main-frame check.
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    webLoadHasError = true;
                    LogUtil.eThrowable(TAG, "onReceivedError");
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            });
            // 监听 webView 返回事件
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    // Back steps through the WebView's history while there is any; returning false
                    // otherwise lets the activity handle the key.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        flag = true;
                    }
                    return flag;
                }
            });
        } else {
            // With no load, the page counts as done with an error, so the course result alone
            // decides when loading closes, and the empty-data view then shows.
            webLoadOver = true;
            webLoadHasError = true;
        }
    }

    private void initListener() {
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImageViewPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic();
            }
        });
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while offline; when connected it hides the empty view and restarts
                // both loads, and each load resets its own flags.
                if (NetUtils.isNetworkConnected(mContext)) {
                    relativeLayoutEmptyData.setVisibility(View.GONE);
                    initData();
                    initWebView();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Toggle: when this tutorial's album is loaded and playing it pauses. Otherwise the checks run
     * in order (SSID or power, first-generation device with an active scene, network), and only
     * then the data-usage confirmation appears.
     */
    private void playMusic() {
        // Nothing to play until the detail has supplied a non-empty music list.
        if (mMusicIdsBeanList == null || mMusicIdsBeanList.size() == 0) {
            return;
        }
        LogUtil.e(TAG, "====mAlbumConfig.getCurMusicId()===:" + mAlbumConfig.getCurMusicId()
                + "=======mMusicIdsBeanList.get(0).getMusicId() ====：" + mMusicIdsBeanList.get(0).getMusicId());
        if (mAlbumConfig.id == Integer.valueOf(tutoriaId) && mCentralManager.musicIsPlaying(null)) {
            LogUtil.e(TAG, "====音乐停止====");
            mCentralManager.musicPause(music);
        } else {
            LogUtil.e(TAG, "====音乐播放====");
            // 专辑电源已关闭
            if (Nox2WManager.checkNox2WSsid(mContext) || MusicUtils.powerFailureToast(mContext)) {
                return;
            }

            // 1代音乐只有本地音乐，提示1代 音乐不支持喜马拉雅专辑 没有线上音乐
            if (SceneUtils.getSleepHelpDeviceType(100) == 2 && GlobalInfo.getSceneStatus()) {
                DialogUtil.showWarningTips(mContext, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                return;
            }
            // 网络连接
            if (!NetUtils.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                return;
            }
            // 弹出流量提示
            DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // A stale position wraps to the start, e.g. a saved position of 5 with a
                    // 3-entry list plays entry 0.
                    if (mMusicIdsBeanList.size() <= mAlbumConfig.curPosition) {
                        mAlbumConfig.curPosition = 0;
                    }

                    // The icon is swapped for the spinner while playback prepares; startAnimation
                    // or hideMusicLoadingIcon swaps it back.
                    if (mImageViewPlayIcon.getVisibility() == View.VISIBLE) {
                        mImageViewPlayIcon.setVisibility(View.INVISIBLE);
                        mIvMusicLoading.setVisibility(View.VISIBLE);
                        mIvMusicLoading.startAnimation(loadingMusicAnim);
                    }

                    TotarialDetailBean.DataBean.MusicIdsBean items = mMusicIdsBeanList.get(mAlbumConfig.curPosition);
                    saveCourseMusicInfo(items, mAlbumConfig.curPosition);

                    // 播放当前歌曲
                    if (mAlbumConfig.id == Integer.valueOf(tutoriaId)) {
                        mCentralManager.musicStart(music);
                    } else {
                        // 喜玛拉雅自定义音乐
                        if (channelId == 1000 || channelId == 1001) {
                            setXiMaLaYaMusicInfor(items);
                            // Playback itself starts later from callback 9007, when musicOpenFlag
                            // is 1 and the list is not empty.
                            mCentralManager.musicListSet(music);
                        }
                    }
                }
            });

        }
    }

    /**
     * Each value is committed on its own under a fixed key; per-tutorial values use keys ending in
     * the tutorial id, e.g. "key_course_channel_id_" + "42".
     */
    private void saveCourseMusicInfo(TotarialDetailBean.DataBean.MusicIdsBean items, int position) {
        LogUtil.e(TAG, "System.currentTimeMillis():" + System.currentTimeMillis());
        mSp.edit().putLong("course_music_time", System.currentTimeMillis()).commit();
        mSp.edit().putInt("course_music_id", items.getMusicId()).commit();
        // dataBean must already be set, since its title is read below; playMusic only gets here
        // after the detail has filled the music list.
        mSp.edit().putInt("course_tutoria_id", Integer.valueOf(tutoriaId)).commit();
        mSp.edit().putInt("course_music_position", position).commit();
        mSp.edit().putString("course_album_name", dataBean.getTutorialTitle()).commit();

        SPUtils.save("key_course_channel_id_" + tutoriaId, channelId);
        SPUtils.save("key_xmly_album_name_" + tutoriaId, dataBean.getTutorialTitle());
        SPUtils.save("key_xmly_album_playerbg_" + tutoriaId, dataBean.getPlayPic());
        SPUtils.save("key_course_player_img_" + tutoriaId, dataBean.getIndexPic());
        SPUtils.save("key_xmly_album_desc_" + tutoriaId, dataBean.getDescription());
    }

    private void setXiMaLaYaMusicInfor(TotarialDetailBean.DataBean.MusicIdsBean items) {
        // Without the detail nothing is changed and the shared music keeps its old contents.
        if (dataBean != null) {
            mAlbumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
            if (!TextUtils.isEmpty(tutoriaId)) {
                mAlbumConfig.id = Integer.valueOf(tutoriaId);
            }
            mAlbumConfig.setCurMusicId(items.getMusicId());
            music.musicOpenFlag = 1;
            int musicType = dataBean.getMusicType();

            music.isSleepaceMusic = true;
            music.isCourseXimalaYaMusic = true;
            music.albumName = dataBean.getTutorialTitle();

            // With a Nox2W present these channels play on the device as a customized album;
            // otherwise they play on the phone as a plain album.
            if ((channelId == 1000 || channelId == 1001) && SceneUtils.hasNox2W()) {
                music.playWay = Music.PlayWay.DEVICE;
                music.musicFrom = Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM;
            } else {
                music.playWay = Music.PlayWay.PHONE;
                music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
            }
            // The stored volume, default 6, is narrowed to a byte.
            music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
            music.description = dataBean.getDescription();

            // 设置专辑封面，所有跟专辑相关的，全部显示的是专辑封面
            music.albumImgUrl = dataBean.getPlayPic();
            // 设置播放音乐封面
            music.trackImgUrl = dataBean.getIndexPic();

            music.setSoundLightFlag((byte) musicType);

            // Both lists are rebuilt from this course's tracks, replacing whatever the reused
            // music held.
            music.sleepMusicList.clear();
            music.xmlyTracks.clear();
            music.xmlyTracks.addAll(mTracks);

            // 模拟加入列表
            for (int i = 0; i < mTracks.size(); i++) {
                SleepMusic sm = new SleepMusic();
                sm.id = (int) mTracks.get(i).getDataId();
                sm.track = mTracks.get(i);
                sm.name = mMusicIdsBeanList.get(i).getMusicName();
                if (dataBean != null) {
                    sm.imgUrl = dataBean.getIndexPic();
                }
                music.sleepMusicList.add(sm);
            }

            // A customized album gets one single-type entry per track id, in list order; any other
            // source clears the entries left from an earlier setup.
            if (music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {
                LogUtil.e(TAG, "设置single list");
                mAlbumConfig.customizedAlbumSingleTypeList = new ArrayList<Music.MusicFromConfigCustomizedAlbumSingle>();
                for (SleepMusic sleepMusic : music.sleepMusicList) {
                    Music.MusicFromConfigCustomizedAlbumSingle single = new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
                    mAlbumConfig.customizedAlbumSingleTypeList.add(single);
                }
            } else {
                if (mAlbumConfig.customizedAlbumSingleTypeList != null) {
                    mAlbumConfig.customizedAlbumSingleTypeList.clear();
                }
            }

            // Published as the current sleep-aid album, and the broadcast lets other screens
            // refresh.
            mCentralManager.setCurSleepAidAlbumMusic(music);
            Intent intent = new Intent("action_sceneitem_changed");
            sendBroadcast(intent);
        }
    }

    /**
     * Registered only between onResume and onPause; it dispatches on the callback type code.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onDataCallback(final CallbackData cd) {
            LogUtil.e(TAG, "------onDataCallback------ cd:" + cd);
            // 音乐准备就绪
            if (cd.getType() == 9007) {
                LogUtil.e(TAG, "music.musicOpenFlag :" + music.musicOpenFlag + "====music.sleepMusicList.size():" + music.sleepMusicList.size());
                // Starts only for music prepared by setXiMaLaYaMusicInfor (flag 1) that has
                // tracks.
                if (music.musicOpenFlag == 1 && music.sleepMusicList.size() > 0) {
                    mCentralManager.musicStart(music);
                }

            } else if (cd.getType() == 10008) {// 播放状态回调
                if (cd.isSuccess() && cd.getResult() != null && cd.getResult() instanceof NoxWorkMode) {
                    NoxWorkMode workMode = (NoxWorkMode) cd.getResult();
                    Music workModeMusic = workMode.music;
                    if (workModeMusic != null) {
                        LogUtil.e(TAG, "workMode.music.musicOpenFlag :" + workMode.music.musicOpenFlag);
                        boolean hasNox2W = SceneUtils.hasNox2W();
                        // Device work-mode reports drive the animation only when a Nox2W is
                        // present.
                        if (hasNox2W) {
                            if (workMode.music.musicOpenFlag == 1) {
                                startAnimation();
                            } else {
                                stopAnimation();
                            }
                        }
                    }
                }
            } else if (cd.getType() == 9001) {
                boolean hasNox2W = SceneUtils.hasNox2W();
                if (hasNox2W) {
                    // toStop is true only when the call failed and the status is not 2; e.g. a
                    // failure with status 2 leaves the spinner running.
                    boolean toStop = (cd.isSuccess() || cd.getStatus() == 2) ? false : true;
                    if (toStop) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideMusicLoadingIcon();
                            }
                        });
                        stopAnimation();
                    }
                } else {
                    // Without a Nox2W, every 9001 result starts the icon animation.
                    startAnimation();
                }
            } else if (cd.getType() == 9005) {
                LogUtil.e(TAG, "===音乐关闭=====");
                stopAnimation();
            }
        }

        public void onStateChange(IDeviceManager deviceManager, String mac, CONNECTION_STATE state) {
            if (state == CONNECTION_STATE.DISCONNECT) {
                // A disconnect drops the spinner so it does not spin forever.
                hideMusicLoadingIcon();
            }
        }
    };


    private void acquireWakeLock() {
        // Skipped while paused; onResume retries when screenBright is 1.
        if (!isScreenResumed) {
            return;
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Sleepace");
            // Without reference counting, acquiring twice (once from setData, once from onResume)
            // still needs only one release.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Guarded by isHeld, so a second release or a release that was never acquired does
        // nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Fetches the course detail. onPreExecute resets the course flags, clears the tracks, shows
     * loading and schedules the timeout; onPostExecute decides the course outcome.
     */
    private class PictureVideoCourseTask extends AsyncTask<Void, Void, Boolean> {

        private TotarialDetailBean totarialDetailBean;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            courseLoadHasError = false;
            courseLoadOver = false;
            mTracks.clear();
            showLoading(R.string.waiting);
            mHandler.postDelayed(hideDialogRunnable, LOADING_TIME_OUT);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> args = new HashMap<String, Object>();
            // Request body: device type, channel id and tutorial id.
            args.put("deviceType", SceneUtils.getSleepHelpDeviceType(100));
            args.put(CHANNEL_ID, channelId);
            args.put("tutorialId", tutoriaId);
            String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_TUTORIAL_DETAIL2, args, true);
            LogUtil.e(TAG, "======PictureVideoCourse result========:" + result);
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                // A parse failure leaves the bean null, which is handled like an empty response.
                try {
                    totarialDetailBean = gson.fromJson(result, TotarialDetailBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return totarialDetailBean == null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The activity may have been closed while the request was out; then the result is
            // dropped.
            if (!ActivityUtil.isActivityAlive(mContext)) {
                return;
            }

            // No bean or no data means a course error; background music disabled means done
            // without error; music enabled with no ids is an error.
            if (totarialDetailBean == null) {
                courseLoadOver = true;
                courseLoadHasError = true;
                hideLoadingIfNeed();
            } else {
                dataBean = totarialDetailBean.getData();
                if (dataBean != null) {
                    setData(dataBean);
                    if (dataBean.getBgMusicStatus() == 1) {
                        List<TotarialDetailBean.DataBean.MusicIdsBean> musicIdsBeanList = dataBean.getMusicIds();
                        if (musicIdsBeanList == null || musicIdsBeanList.size() == 0) {
                            courseLoadOver = true;
                            courseLoadHasError = true;
                            hideLoadingIfNeed();
                            return;
                        }
                        mMusicIdsBeanList.clear();
                        mMusicIdsBeanList.addAll(musicIdsBeanList);
                        // Builds the id list with no trailing comma, e.g. ids 11, 12, 13 give
                        // "11,12,13"; the loop breaks on the last element.
                        if (channelId == 1000 || channelId == 1001) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < musicIdsBeanList.size(); i++) {
                                if (i == mMusicIdsBeanList.size() - 1) {
                                    sb.append(mMusicIdsBeanList.get(i).getMusicId());
                                    break;
                                }
                                sb.append(musicIdsBeanList.get(i).getMusicId()).append(",");
                            }
                            musicId = sb.toString();
                            LogUtil.log(TAG + " initXmlyMusicData musicId:" + musicId);
                            initXmlyMusicData(musicId);
                        } else {
                            // Other channels need no track lookup, so the course is done without
                            // error.
                            courseLoadOver = true;
                            hideLoadingIfNeed();
                        }
                    } else {
                        courseLoadOver = true;
                        hideLoadingIfNeed();
                    }

                } else {
                    courseLoadOver = true;
                    courseLoadHasError = true;
                    hideLoadingIfNeed();
                }
            }
        }
    }


    /**
     * Page script calls this as "sleepace"; WebView runs these methods on its own background
     * thread, not the UI thread.
     */
    public class Js2Android {
        @JavascriptInterface
        public void cardPicLink(String url) {
            LogUtil.e(TAG, "=====cardPicLink===:" + url);
            // 图文链接
            SleepUtil.checkContentStatus(mContext, url, 4, 200, null);
        }
    }


    @Override
    protected void onDestroy() {
        // Injected view fields are cleared before the base teardown runs.
        ButterKnife.reset(this);
        super.onDestroy();
    }
}
