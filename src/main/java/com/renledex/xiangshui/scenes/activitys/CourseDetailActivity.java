/*
 * Shows one tutorial: a web page of its content above a list of its tracks. From the list the user
 * can audition a track or open SleepActivity to play it through the CentralManager, on the phone
 * or on a Nox2WManager device. init binds the views and reads the intent extras. It then starts
 * AlbumTask, which posts the channel and tutorial ids and parses a TotarialDetailBean into the
 * rows, and it loads the page URL into the WebView. For channels 1000 and 1001 the row ids are
 * then sent to the Ximalaya SDK, and the returned Tracks fill mTracks, which the play paths copy
 * into the shared Music. ALumAdapter draws each row by comparing it with mAlbumConfig's current id
 * and position, the manager's playing state and isShowLoading. mCallback, registered in onResume
 * and removed in onPause, reacts to device results by starting playback, clearing isShowLoading
 * and refreshing the rows.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;
import com.renledex.xiangshui.scenes.bean.TotarialDetailBean;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.MyScrollView;
import com.renledex.xiangshui.scenes.view.PlayingView;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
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

public class CourseDetailActivity extends BaseNetActivity {

    /**
     * Used as the log prefix, as the key under which mCallback is registered, and as the
     * "extra_from" value sent to SleepActivity.
     */
    private static final String TAG = CourseDetailActivity.class.getSimpleName();

    /**
     * Intent extra keys read in initIntent: the tutorial id as a String, the channel id as an int,
     * and the base page URL that initWebView extends with query parameters.
     */
    public static final String TUTORIA_ID = "tutoriaId";
    public static final String CHANNEL_ID = "channelId";
    public static final String URL_CONTENT = "url_content";
    /**
     * Bound by ButterKnife.inject in init and set to null again by ButterKnife.reset in onDestroy.
     */
    @InjectView(R.id.course_scrollView)
    MyScrollView mCourseScrollView;
    @InjectView(R.id.listView)
    ListViewInScrollview mMusicLv;
    @InjectView(R.id.iv_back)
    ImageView mIvBack;
    @InjectView(R.id.tv_list_title)
    TextView mListTitle;
    @InjectView(R.id.rl_course_detail)
    RelativeLayout layoutTitle;
    @InjectView(R.id.web_course)
    WebView mWebView;
    @InjectView(R.id.rl_empty_data)
    RelativeLayout relativeLayoutEmptyData;
    @InjectView(R.id.bt_retry)
    Button mEmptyDataButton;

    /**
     * Inflated in initHeadView and added to mMusicLv as a header that cannot be selected; it holds
     * the course title, subject and album picture that setHeadData fills.
     */
    private View headView;
    private TextView mTvCourseTitle;
    private TextView mTvCourseSubject;
    private ImageView mIvAlbumImgeView;

    /**
     * Stays -1 when the extra is missing; the values 1000 and 1001 send playback down the Ximalaya
     * path instead of the local-music path.
     */
    private int channelId;
    private String tutoriaId;
    private String mWebViewContent;
    /**
     * Set in AlbumTask.onPostExecute and read by setHeadData, the two play setups and
     * saveCourseMusicInfo; it stays null until a response has been parsed.
     */
    private TotarialDetailBean.DataBean dataBean;
    /**
     * Copied from dataBean in setXiMaLaYaMusicInfor. Callback 9007 reads it: 0 starts the music
     * directly, while 1 first sends the sound-light tutorial host to the device.
     */
    private int musicType;
    private String tutorialTitle;
    /**
     * Taken from the tapped row and passed to SleepActivity as the "musicLightPath" extra.
     */
    private String soundLightPath;
    private String musicId;
    private ALumAdapter mALumAdapter;

    //存储用于展示的数据
    private List<TotarialDetailBean.DataBean.MusicIdsBean> mMusicIdsBeanList = new ArrayList<>();


    /**
     * Either the manager's current album music, reused so the rows show what is already playing,
     * or a fresh Music. The play setups change it in place and hand it back through
     * setCurSleepAidAlbumMusic.
     */
    private Music music;
    private Animation loadingMusicAnim;
    /**
     * The same object as music.musicFromConfig. Its current music id and curPosition identify the
     * playing row, and both must match for a row to count as current.
     */
    private Music.MusicFromConfigAlbum mAlbumConfig;

    /**
     * Obtained in initData, before the first onResume registers mCallback on it.
     */
    CentralManager mCentralManamger;

    private INoxManager iNoxManager;
    /**
     * True while an audition is being prepared. bindView then keeps the tapped row's spinner
     * running instead of resetting it. mCallback, a row click or a Nox2W work-mode report clears
     * the flag.
     */
    public boolean isShowLoading;

    //存储获取喜马拉雅音乐list
    private List<Track> mTracks = new ArrayList<>();


    /**
     * 接收喜马拉雅音乐准备就绪广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The update means the Ximalaya music is ready: the loading dialog is dismissed and
            // the rows are redrawn against the new playing state.
            if (intent.getAction().equals("brocast_ximalaya_music_update")) {
                hideLoading();
                mALumAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Receives CentralManager results by numeric type and moves the audition forward or clears
     * isShowLoading. Types not handled here are ignored.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData callbackData) {
            if (callbackData.getType() == 9007) {
                // Acts only when the music is flagged open (1) and has at least one track. With an
                // empty list nothing starts.
                if (music.musicOpenFlag == 1) {
                    if (music.sleepMusicList.size() > 0) {
                        if (mCentralManamger.getSleepAidManager() instanceof Nox2WManager) {
                            // Only a Nox2WManager sleep aid takes the device-specific route. The
                            // manager for device type (short) 12 is looked up, and nothing happens
                            // if it is null.
                            iNoxManager = (INoxManager)DeviceManager.getManager(mContext, GlobalInfo.user.getDevice((short) 12));
                            if (null != iNoxManager) {
                                if (musicType == 0) {
                                    mCentralManamger.musicStart(music);
                                    LogUtil.e(TAG, "非声光文件");
                                } else if (musicType == 1) {
                                    // For sound-light music, playback is not started here; it
                                    // starts when the 7010 reply below reports success.
                                    iNoxManager.lightSoundTutorialSet(WebUrlConfig.SOUNDLIGHT_HOST);
                                    LogUtil.e(TAG, "声光文件音乐");
                                }
                            }
                        } else {
                            LogUtil.e(TAG, "助睡不是nox2 wife，直接播放");
                            mCentralManamger.musicStart(music);
                        }
                    }
                }
            } else if (callbackData.getType() == 7010) {
                LogUtil.e(TAG, "light callbackData:" + callbackData);
                if (callbackData.isSuccess()) {
                    mCentralManamger.musicStart(music);
                }
            } else if (callbackData.getType() == 10008) {      //获取助睡当前工作模式
                if (callbackData.isSuccess() && callbackData.getResult() != null) {
                    // The result is used only when it is a NoxWorkMode carrying music. With a
                    // Nox2W present, open flag 15 turns the loading state on, 1 turns it off, and
                    // other values leave it unchanged.
                    if (callbackData.getResult() instanceof NoxWorkMode) {
                        NoxWorkMode workMode = (NoxWorkMode) callbackData.getResult();
                        Music workModeMusic = workMode.music;
                        if (workModeMusic != null) {
                            LogUtil.e(TAG, "workMode.music.musicOpenFlag :" + workModeMusic.musicOpenFlag);
                            if (SceneUtils.hasNox2W()) {
                                if (workMode.music.musicOpenFlag == 15) {
                                    isShowLoading = true;
                                } else if (workMode.music.musicOpenFlag == 1) {
                                    isShowLoading = false;
                                }
                            }
                        }
                    }
                }
                //更新列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtil.isActivityAlive(mContext)) {
                            mALumAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (callbackData.getType() == 9001) {
                // With a Nox2W, loading ends only when the result is neither a success nor status
                // 2. Without one, any 9001 ends it.
                if (SceneUtils.hasNox2W()) {
                    if (!(callbackData.isSuccess() || callbackData.getStatus() == 2)) {
                        isShowLoading = false;
                        LogUtil.e(TAG, "nox2 播放音乐失败回调");
                    }
                } else {
                    LogUtil.e(TAG, "手机播放音乐回调");
                    isShowLoading = false;
                }
                //更新列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtil.isActivityAlive(mContext)) {
                            if (null != mALumAdapter) {
                                mALumAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else if (callbackData.getType() == 9002) {
                // Only clears the flag; the rows show the change on their next refresh.
                if (callbackData.isSuccess()) {
                    isShowLoading = false;
                }
            }
        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange sender:" + sender + ",state:" + state + ",deviceManager:" + deviceManager);
        }
    };
    private Js2Android js;
    /**
     * Reset before each loadUrl and set by the error handlers, so onPageFinished does not reveal a
     * page that failed.
     */
    boolean loadHasError = false;


    /**
     * Left empty: this screen fetches its data in AlbumTask rather than through this callback.
     */
    @Override
    protected void onHttpCallback(int id, BaseBean model) {

    }

    /**
     * Left empty: the back, retry and row clicks use the listeners set in initEvent and
     * ALumAdapter.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_course_detail);
        ButterKnife.inject(this);
        initIntent();
        initHeadView();
        initData();
        initWebView();
        initEvent();
        LogUtil.log(TAG + " init-----------------");
    }


    private void initIntent() {
        channelId = getIntent().getIntExtra(CHANNEL_ID, -1);
        tutoriaId = getIntent().getStringExtra(TUTORIA_ID);
        mWebViewContent = getIntent().getStringExtra(URL_CONTENT);
        LogUtil.e(TAG, "channelId:" + channelId + "----tutoriaId:" + tutoriaId + "----mWebViewContent:" + mWebViewContent);
    }

    private void initEvent() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // At 400 px of scroll or more, the title bar gets COLOR_11 and the list title appears.
        // Below that the bar is transparent and the title is hidden. For example, scrollY 399
        // keeps it transparent and 400 switches it.
        mCourseScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (null != mCourseScrollView) {
                    int lHeight = 400;
                    if (scrollY >= lHeight) {
                        layoutTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.COLOR_11));
                        mListTitle.setVisibility(View.VISIBLE);
                    } else {
                        layoutTitle.setBackgroundColor(0);
                        mListTitle.setVisibility(View.GONE);
                    }
                }
            }
        });

        mEmptyDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does nothing while offline. Otherwise it hides the empty view and reruns
                // initData and initWebView, which starts a new AlbumTask, creates a new adapter
                // and reloads the page.
                if (NetUtils.isNetworkConnected(mContext)) {
                    relativeLayoutEmptyData.setVisibility(View.GONE);
                    initData();
                    initWebView();
                }
            }
        });
    }


    private void initHeadView() {
        //头布局
        headView = getLayoutInflater().inflate(R.layout.activity_course_detail_head, null);
        mTvCourseTitle = (TextView) headView.findViewById(R.id.tv_course_title);
        mTvCourseSubject = (TextView) headView.findViewById(R.id.tv_course_subject);
        mIvAlbumImgeView = (ImageView) headView.findViewById(R.id.iv_album_img);
        // Passing false makes the header unselectable. ListView counts the header ahead of the
        // adapter rows, but the adapter's positions are unaffected.
        mMusicLv.addHeaderView(headView, null, false);
    }


    private void initData() {
        // Going offline only shows the empty view; initData still continues and starts the task,
        // which then finds no data.
        if (!NetUtils.isNetworkConnected(mContext)) {
            if (null != relativeLayoutEmptyData) {
                relativeLayoutEmptyData.setVisibility(View.VISIBLE);
            }
        }
        // Loaded once and kept across retries; startAuditionMusic plays it on the tapped row's
        // spinner.
        if (loadingMusicAnim == null) {
            loadingMusicAnim = AnimationUtils.loadAnimation(this, R.anim.course_music_audition_loading);
        }
        mMusicLv.setDividerHeight(0);
        mCentralManamger = SceneUtils.getCenteralManager(mContext, 100);
        music = mCentralManamger.getCurSleepAidAlbumMusic();
        // Reuses the playing album music only when its config is an album config. Otherwise a new
        // Music gets a config with curPosition -1, which no row position matches, so no row shows
        // as playing.
        if(music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum){
            this.mAlbumConfig = (Music.MusicFromConfigAlbum)this.music.musicFromConfig;
            LogUtil.e(TAG,"mAlbumConfig:"+mAlbumConfig+"---music:"+music);
        }else {
            music = new Music();
            mAlbumConfig = new Music.MusicFromConfigAlbum();
            mAlbumConfig.curPosition = -1;
            music.musicFromConfig = mAlbumConfig;
        }
        //异步获取网络数据
        new AlbumTask().execute();
        // The adapter starts over the existing list, which is empty on the first load.
        // onPostExecute fills the list later and notifies the adapter.
        mALumAdapter = new ALumAdapter();
        mMusicLv.setAdapter(mALumAdapter);
        mMusicLv.setSelection(mAlbumConfig.curPosition);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    /**
     * Registers mCallback under TAG and the Ximalaya receiver. Then it redraws the rows so changes
     * made on other screens, such as SleepActivity, show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != mCentralManamger) {
            mCentralManamger.registCallBack(mCallback, TAG);
        }
        registerReceiver(mReceiver, new IntentFilter("brocast_ximalaya_music_update"));
        if (mALumAdapter != null) {
            mALumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors onResume and also dismisses any loading dialog so it does not stay up over another
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        mCentralManamger.unRegistCallBack(mCallback);
        hideLoading();
    }

    /**
     * Sends the comma-joined ids as the "ids" parameter. Returned tracks are appended in the order
     * given, and the loading dialog is dismissed on success and on error alike.
     */
    private void initXmlyMusicData(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("ids", id);
        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(BatchTrackList batchTrackList) {
                List<Track> tracks = batchTrackList.getTracks();
                if (null != tracks) {
                    mTracks.addAll(tracks);
                }
                hideLoading();
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.log(TAG + " initXmlyMusicData onError");
                hideLoading();
            }
        });
    }


    private class AlbumTask extends AsyncTask<Void, Void, Boolean> {

        private TotarialDetailBean totarialDetailBean;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing mTracks here keeps a retry from appending a second copy of the same tracks.
            showLoading(R.string.waiting);
            //清空数据
            mTracks.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The detail request carries the sleep-aid device type, the channel id and the
            // tutorial id.
            Map<String, Object> args = new HashMap<>();
            args.put("deviceType", SceneUtils.getSleepHelpDeviceType(100));
            args.put("channelId", channelId);
            args.put("tutorialId", tutoriaId);
            String result = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_TUTORIAL_DETAIL2, args, true);
            LogUtil.e(TAG, "result:" + result);
            // An empty response or a Gson exception leaves totarialDetailBean null, which
            // onPostExecute treats as a failed load.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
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
            // All UI work is skipped if the activity has gone by the time the response arrives.
            if (ActivityUtil.isActivityAlive(mContext)) {
                if (totarialDetailBean == null) {
                    hideLoading();
                    if (null != relativeLayoutEmptyData) {
                        relativeLayoutEmptyData.setVisibility(View.VISIBLE);
                    }
                } else {
                    dataBean = totarialDetailBean.getData();
                    if (dataBean != null) {
                        List<TotarialDetailBean.DataBean.MusicIdsBean> musicIdsBeanList = dataBean.getMusicIds();
                        // Only a non-empty track list fills the header and replaces the rows.
                        // Clearing first means a retry shows the new rows instead of doubling
                        // them.
                        if (null != musicIdsBeanList && musicIdsBeanList.size() != 0) {
                            //设置头布局
                            setHeadData();
                            //保存数据到集合
                            mMusicIdsBeanList.clear();
                            mMusicIdsBeanList.addAll(musicIdsBeanList);
                            mALumAdapter.notifyDataSetChanged();
                            // For the Ximalaya channels the ids are joined with commas and no
                            // trailing comma. The last id is appended and the loop breaks: ids 11,
                            // 22, 33 give "11,22,33", and a single id 11 gives "11". The loading
                            // dialog stays up until the SDK answers.
                            if (channelId == 1000 || channelId == 1001) {
                                //初始化喜马拉雅音乐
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
                                hideLoading();
                            }
                        } else {
                            hideLoading();
                            relativeLayoutEmptyData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hideLoading();
                    }
                }
            }
        }
    }


    /**
     * Fills the header from dataBean. Empty description or title values leave the views unchanged.
     * The title goes to both the sticky bar title and the header subject, and Picasso loads the
     * top picture only when its URL is non-empty.
     */
    private void setHeadData() {
        if (null != dataBean) {
            if (!TextUtils.isEmpty(dataBean.getDescription())) {
                mTvCourseTitle.setText(dataBean.getDescription());
            }
            if (!TextUtils.isEmpty(dataBean.getTutorialTitle())) {
                mListTitle.setText(dataBean.getTutorialTitle());
                mTvCourseSubject.setText(dataBean.getTutorialTitle());
            }
            Picasso picasso = Picasso.with(mContext);
            //专辑插图
            String picUrl = dataBean.getTopBGImg();
            if (!TextUtils.isEmpty(picUrl)) {
                picasso.load(picUrl).into(mIvAlbumImgeView);
            }
        }

    }


    /**
     * Adapter over mMusicIdsBeanList, whose position is the row's index in that list. It reads the
     * activity's playing state on every bind, so notifyDataSetChanged is how the play state is
     * redrawn.
     */
    class ALumAdapter extends BaseAdapter {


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
            return bindView(position, convertView, parent);
        }

        private View bindView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given. Its child views are
            // cached in a ViewHolder stored as the row's tag, and later binds read them back from
            // the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_course_album_itme, null);
                viewHolder = new ViewHolder();
                viewHolder.mIvStatus = (ImageView) convertView.findViewById(R.id.iv_status);
                viewHolder.mTvAlbumTime = (TextView) convertView.findViewById(R.id.tv_album_time);
                viewHolder.mTvAlbumName = (TextView) convertView.findViewById(R.id.tv_album_name);
                viewHolder.mPlayView = (PlayingView) convertView.findViewById(R.id.music_item_play);
                viewHolder.mRlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                viewHolder.imageViewDivider = (ImageView) convertView.findViewById(R.id.image_divider);
                viewHolder.imageViewMusicLoading = (ImageView) convertView.findViewById(R.id.iv_music_loading);
                viewHolder.mPlayView.setColor(Color.WHITE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final TotarialDetailBean.DataBean.MusicIdsBean items = mMusicIdsBeanList.get(position);
            viewHolder.mTvAlbumName.setText(items.getMusicName());
            viewHolder.mTvAlbumTime.setText(TimeUtill.formatMusicTime(items.getDuration()));

            //处理数据与显示
            viewHolder.mIvStatus.setTag(position);
            // Selected only when not loading, when both the id and the position match the current
            // config, and when the manager reports playing. Because of the position check, an id
            // listed twice lights only the stored position.
            viewHolder.mIvStatus.setSelected(!isShowLoading && mAlbumConfig.getCurMusicId() == items.getMusicId() && mAlbumConfig.curPosition == position && mCentralManamger.musicIsPlaying(null));
            // While isShowLoading is true this reset is skipped, so the spinner that
            // startAuditionMusic started on the tapped row keeps running.
            if (!isShowLoading) {
                viewHolder.mIvStatus.setVisibility(View.VISIBLE);
                viewHolder.imageViewMusicLoading.clearAnimation();
                viewHolder.imageViewMusicLoading.setVisibility(View.GONE);
            }
            // The playing animation replaces the duration only for the current, playing row whose
            // spinner is hidden. Every other row stops the animation and shows its duration.
            if (mAlbumConfig.getCurMusicId() == items.getMusicId() && mAlbumConfig.curPosition == position && mCentralManamger.musicIsPlaying(null) && viewHolder.imageViewMusicLoading.getVisibility() == View.GONE) {
                viewHolder.mTvAlbumTime.setVisibility(View.INVISIBLE);
                viewHolder.mPlayView.setVisibility(View.VISIBLE);
                viewHolder.mPlayView.start();
            } else {
                viewHolder.mPlayView.stop();
                viewHolder.mPlayView.setVisibility(View.INVISIBLE);
                viewHolder.mTvAlbumTime.setVisibility(View.VISIBLE);
            }
            // A one-row list uses the single background; otherwise the first row gets the top
            // background and the last row the bottom one.
            if (getCount() == 1) {
                viewHolder.mRlItem.setBackgroundResource(R.drawable.course_item_bg_select_single);
            } else if (position == 0) {
                viewHolder.mRlItem.setBackgroundResource(R.drawable.course_item_bg_select_top);
            } else if (position == getCount() - 1) {
                viewHolder.mRlItem.setBackgroundResource(R.drawable.course_item_bg_select_bottom);
            }
            // The divider is hidden under the last row only.
            if (position == mMusicIdsBeanList.size() - 1) {
                viewHolder.imageViewDivider.setVisibility(View.GONE);
            } else {
                viewHolder.imageViewDivider.setVisibility(View.VISIBLE);
            }
            //设置点击事件
            final ViewHolder holder = viewHolder;
            viewHolder.mIvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAuditionMusic(items,position,holder);
                }
            });

            viewHolder.mRlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any row tap first clears the loading flag. A positive Nox2W SSID check ends
                    // the tap, being offline shows a toast, and device type 2 with the scene
                    // status on shows the Nox1 warning.
                    isShowLoading = false;
                    if (Nox2WManager.checkNox2WSsid(mContext)) {
                        return;
                    }
                    if (!NetUtils.isNetworkConnected(mContext)) {
                        Toast.makeText(CourseDetailActivity.this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                        mALumAdapter.notifyDataSetChanged();
                    } else if (SceneUtils.getSleepHelpDeviceType(100) == 2 && GlobalInfo.getSceneStatus()) {
                        //nox1 不能播放喜马拉雅音乐
                        DialogUtil.showWarningTips(mContext, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                    } else {
                        final TotarialDetailBean.DataBean.MusicIdsBean items = mMusicIdsBeanList.get(position);
                        soundLightPath = items.getSoundLightPath();
                        final boolean isPlaying = mCentralManamger.musicIsPlaying(null);
                        LogUtil.log(TAG + " onItemClick position:" + position + ",mAlbumConfig:" + mAlbumConfig + ",item:" + items + ",isPlaying:" + isPlaying);
                        // Tapping the row that is already playing refreshes the music config and
                        // opens SleepActivity with CLEAR_TOP. Any other row first asks for
                        // confirmation to play online.
                        if (mAlbumConfig.getCurMusicId() == items.getMusicId() && mAlbumConfig.curPosition == position && isPlaying) {
                            setXiMaLaYaMusicInfor(items, position);
                            Intent intent = new Intent(mContext, SleepActivity.class);
                            intent.putExtra("extra_from", TAG);
                            intent.putExtra("musicLightPath", soundLightPath);
                            intent.putExtra("channelId", channelId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
                                @Override
                                public void onConfirm() {
                                    // The Ximalaya channels keep the tapped position. Other
                                    // channels store position 0 and build a single-track local
                                    // music.
                                    saveCourseMusicInfo(mAlbumConfig, items, position);
                                    if ((channelId == 1000 || channelId == 1001)) {
                                        mAlbumConfig.curPosition = (short) position;
                                        setXiMaLaYaMusicInfor(items, position);
                                    } else {
                                        mAlbumConfig.curPosition = 0;
                                        setLocalMusic(items, position);
                                    }
                                    //判断播放索引是否大于listSize
                                    if ((channelId != 1000 && channelId != 1001) || position < mTracks.size()) {
                                        Intent intent = new Intent(mContext, SleepActivity.class);
                                        intent.putExtra("extra_from", TAG);
                                        intent.putExtra("musicLightPath", soundLightPath);
                                        intent.putExtra("fromCourseActivity", true);
                                        intent.putExtra("channelId", channelId);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        // Runs right away, before the confirmation dialog is answered, so the rows
                        // redraw with the loading flag cleared.
                        mALumAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 设置播放本地音乐配置
     */
    private void setLocalMusic(TotarialDetailBean.DataBean.MusicIdsBean items, int position) {
        music.sleepMusicList.clear();
        music.xmlyTracks.clear();
        SleepMusic sm = new SleepMusic();
        sm.id = items.getMusicId();
        sm.imgUrl = dataBean.getIndexPic();
        music.sleepMusicList.add(sm);
        mAlbumConfig.list = new ArrayList<>();
        music.musicFrom = Music.MusicFrom.SLEEPACE_ALBUM;
        Music.MusicFromConfigSleepaceSingle singleConfig = new Music.MusicFromConfigSleepaceSingle(Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL, items.getMusicId());
        mAlbumConfig.list.add(singleConfig);
        // The saved sleep-helper volume, defaulting to 6, is narrowed to a byte.
        music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        music.albumImgUrl = dataBean.getPlayPic();
        music.trackImgUrl = dataBean.getIndexPic();
        music.description = dataBean.getDescription();
        music.albumName = dataBean.getTutorialTitle();
        music.isSleepaceMusic = true;
        music.isCourseXimalaYaMusic = false;
        music.setSoundLightFlag((byte) dataBean.getMusicType());
        music.musicOpenFlag = 1;
        music.musicFrom = Music.MusicFrom.getFromByChannelId(channelId);
        mAlbumConfig.setCurMusicId(items.getMusicId());
        // A Nox2WManager plays on the device; any other sleep aid plays on the phone.
        if (mCentralManamger.getSleepAidManager() instanceof Nox2WManager) {
            music.playWay = Music.PlayWay.DEVICE;
        } else {
            music.playWay = Music.PlayWay.PHONE;
        }
        // The manager receives the updated music, and "action_sceneitem_changed" is broadcast for
        // receivers elsewhere in the app.
        mCentralManamger.setCurSleepAidAlbumMusic(music);
        Intent intent = new Intent("action_sceneitem_changed");
        sendBroadcast(intent);
    }

    /**
     * 设置播放喜马拉雅音乐配置
     */
    private void setXiMaLaYaMusicInfor(TotarialDetailBean.DataBean.MusicIdsBean items, int position) {
        LogUtil.log(TAG + " playMusic position:" + position);
        // Returns without touching music when the tracks have not arrived. For example, with
        // mTracks empty, any position returns here.
        if (position >= mTracks.size()) {
            LogUtil.logTemp(TAG + "playMusic   播放索引错误，不播放");
            return;
        }
        // The per-user loop setting, defaulting to true, maps to SEQUENCE; false maps to SINGLE.
        boolean isLoop = SPUtils.getWithUserId("sp_key_sleepaid_music_is_loop", true).booleanValue();
        LogUtil.logE(TAG + "获取参数  是否喜马拉雅音乐：" + music.isXMLYMusic() + "   是否循环：" + isLoop);
        if (isLoop) {
            mAlbumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
        } else {
            mAlbumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
        }
        LogUtil.log(TAG + " playMusic--------");
        if (!TextUtils.isEmpty(tutoriaId)) {
            mAlbumConfig.id = Integer.valueOf(tutoriaId);
        }
        mAlbumConfig.setCurMusicId(items.getMusicId());
        music.musicOpenFlag = 1;
        // musicType and tutorialTitle are stored on the activity because callback 9007 reads
        // musicType later.
        if (dataBean != null) {
            musicType = dataBean.getMusicType();
            tutorialTitle = dataBean.getTutorialTitle();
        }
        music.isSleepaceMusic = true;
        music.isCourseXimalaYaMusic = true;
        music.albumName = tutorialTitle;
        // The device plays a customized album only for a Ximalaya channel with a Nox2W present.
        // Every other combination plays an album on the phone.
        if ((channelId != 1000 && channelId != 1001) || !SceneUtils.hasNox2W()) {
            music.playWay = Music.PlayWay.PHONE;
            music.musicFrom = Music.MusicFrom.XMLY_ALBUM;
        } else {
            music.playWay = Music.PlayWay.DEVICE;
            music.musicFrom = Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM;
        }
        music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        music.description = dataBean.getDescription();
        music.albumImgUrl = dataBean.getPlayPic();
        music.trackImgUrl = dataBean.getIndexPic();
        music.setSoundLightFlag((byte) musicType);
        // The music is rebuilt from all fetched tracks, not just the tapped one. Entry i takes its
        // id and track from mTracks and its name from row i, and the current track is marked
        // through setCurMusicId and curPosition.
        music.sleepMusicList.clear();
        music.xmlyTracks.clear();
        music.xmlyTracks.addAll(mTracks);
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
        //设备端播放的定制专辑需要单曲列表
        if (music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {
            LogUtil.e(TAG, "设置single list");
            mAlbumConfig.customizedAlbumSingleTypeList = new ArrayList<>();
            for (SleepMusic sleepMusic : music.sleepMusicList) {
                Music.MusicFromConfigCustomizedAlbumSingle single = new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
                mAlbumConfig.customizedAlbumSingleTypeList.add(single);
            }
        } else if (mAlbumConfig.customizedAlbumSingleTypeList != null) {
            mAlbumConfig.customizedAlbumSingleTypeList.clear();
        }
        LogUtil.e(TAG, "=====music===:" + music);
        mCentralManamger.setCurSleepAidAlbumMusic(music);
        Intent intent = new Intent("action_sceneitem_changed");
        sendBroadcast(intent);
    }

    /**
     * 存储音乐信息
     *
     * @param mAlbumConfig
     * @param items
     * @param position
     */
    private void saveCourseMusicInfo(Music.MusicFromConfigAlbum mAlbumConfig, TotarialDetailBean.DataBean.MusicIdsBean items, int position) {
        // Records the last course track in mSp: the time, music id, tutorial id, position and
        // title, each committed in its own edit. Per-tutorial values go to SPUtils under keys
        // ending in tutoriaId; for example, tutorial "42" writes "key_course_channel_id_42".
        LogUtil.e(TAG, "System.currentTimeMillis():" + System.currentTimeMillis());
        mSp.edit().putLong("course_music_time", System.currentTimeMillis()).commit();
        mSp.edit().putInt("course_music_id", items.getMusicId()).commit();
        mSp.edit().putInt("course_tutoria_id", Integer.valueOf(tutoriaId)).commit();
        mSp.edit().putInt("course_music_position", position).commit();
        mSp.edit().putString("course_album_name", dataBean.getTutorialTitle()).commit();
        SPUtils.save("key_course_channel_id_" + tutoriaId, channelId);
        SPUtils.save("key_xmly_album_name_" + tutoriaId, dataBean.getTutorialTitle());
        SPUtils.save("key_xmly_album_playerbg_" + tutoriaId, dataBean.getPlayPic());
        SPUtils.save("key_course_player_img_" + tutoriaId, dataBean.getIndexPic());
        SPUtils.save("key_xmly_album_desc_" + tutoriaId, dataBean.getDescription());
    }


    /**
     * 开始试听音乐
     *
     * @param items
     * @param position
     * @param viewHolder
     */
    private void startAuditionMusic(final TotarialDetailBean.DataBean.MusicIdsBean items, final int position, final ViewHolder viewHolder) {
        //处理数据
        if (mAlbumConfig.getCurMusicId() == items.getMusicId() && mAlbumConfig.curPosition == position && mCentralManamger.musicIsPlaying(null)) {
            //暂停播放
            mCentralManamger.musicPause(music);
        } else {
            if (Nox2WManager.checkNox2WSsid(mContext)) {
                return;
            }
            if (MusicUtils.powerFailureToast(mContext)) {
                return;
            }
            if (SceneUtils.getSleepHelpDeviceType(100) == 2 && GlobalInfo.getSceneStatus()) {
                DialogUtil.showWarningTips(mContext, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
            } else if (!NetUtils.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                mALumAdapter.notifyDataSetChanged();
            } else {
                DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
                    @Override
                    public void onConfirm() {
                        saveCourseMusicInfo(mAlbumConfig, items, position);
                        // Checked again on confirm because playback may have changed while the
                        // dialog was open. A match then restarts the existing music.
                        if (mAlbumConfig.getCurMusicId() == items.getMusicId() && mAlbumConfig.curPosition == position && mCentralManamger.musicIsPlaying(null)) {
                            music.isSleepaceMusic = true;
                            mCentralManamger.musicStart(music);
                        } else {
                            mAlbumConfig.curPosition = (short) position;
                            // A second audition is ignored while one is loading. The flag is set
                            // before the refresh so bindView keeps this holder's spinner, and this
                            // holder is then switched from the icon to the animated spinner.
                            if (!isShowLoading) {
                                isShowLoading = true;
                                mALumAdapter.notifyDataSetChanged();
                                viewHolder.mIvStatus.setVisibility(View.GONE);
                                viewHolder.imageViewMusicLoading.setVisibility(View.VISIBLE);
                                LogUtil.e(TAG, "====startAnimation====");
                                viewHolder.imageViewMusicLoading.startAnimation(loadingMusicAnim);

                                if ((channelId == 1000 || channelId == 1001)) {
                                    setXiMaLaYaMusicInfor(items, position);
                                } else {
                                    setLocalMusic(items, position);
                                }
                                // The music built just above is sent to the manager as the new
                                // list; mCallback and the row clicks later clear isShowLoading.
                                mCentralManamger.musicListSet(music);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }


    /**
     * Methods the page's JavaScript calls through the name registered in initWebView. They run off
     * the UI thread, which is why h5Height posts its layout change.
     */
    public class Js2Android {
        @JavascriptInterface
        public void h5Height(final int height) {
            LogUtil.e(TAG, "h5Height" + height);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        // Sizes the WebView to the full screen width and to the page-reported
                        // height, converted from dp to px, so the page scrolls with the outer
                        // MyScrollView.
                        mWebView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, DensityUtil.dip2px(mContext, height)));
                    }
                }
            });
        }


        @JavascriptInterface
        public void h5Link(String link, int status) {
            LogUtil.e(TAG, "h5Link:" + link);
            LogUtil.e(TAG, "status:" + status);
            // Passes the page's link and status to SleepUtil.checkContentStatus together with the
            // fixed value 200.
            SleepUtil.checkContentStatus(mContext, link, status, 200, null);
        }
    }


    /**
     * 初始化webview
     */
    private void initWebView() {
        // Only runs when online; the retry button calls it again. JavaScript is enabled because
        // the page talks to Js2Android.
        if (NetUtils.isNetworkConnected(mContext)) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true); // 允许脚本执行
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许window.open
            webSettings.setBuiltInZoomControls(false);  //屏蔽内建缩放按钮
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);//开启 DOM storage API 功能
            mWebView.requestFocus();
            js = new Js2Android();
            mWebView.addJavascriptInterface(js, "sleepace");
            // Appends the language, channel id (twice, as channelId and musicChannel), session id,
            // user id and tutorial id to the base URL from the intent.
            String url = mWebViewContent + "?plat=android&lang=" + SleepUtil.getLanguage() + "&channelId=" + channelId +
                    "&channelName=sleepace&sid=" + NetUtils.SID + "&userId="
                    + GlobalInfo.user.getUserId() + "&tutorialId=" + tutoriaId + "&musicChannel="
                    + channelId;
            LogUtil.e(TAG, "mWebViewContent:" + url);
            loadHasError = false;
            mWebView.loadUrl(url);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps every navigation inside this WebView.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The page is shown only if no error was recorded during the load.
                    if (mWebView != null && !loadHasError) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    loadHasError = true;
                    hideLoading();
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // Errors from images, scripts and other subresources are ignored; only a
                    // failed main page hides the WebView.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    loadHasError = true;
                    hideLoading();
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CourseDetailActivity.this);
                    builder.setMessage(R.string.ssl_error);
                    builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            if (null != mFrom && mFrom.equals("RawDataActivity")) {
                                startActivity(RawDataActivity.class);
                            }
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                            finish();
                        }
                    });
                    dialog.show();
                }


                // Same handling as the request-based onReceivedError; WebView calls this older
                // form on platform versions before that overload existed.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    loadHasError = true;
                    hideLoading();
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            });

            //返回键监听
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        ret = true;
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * Caches one row's child views; it is stored as the row's tag and passed to startAuditionMusic
     * so the tapped row's spinner can be started.
     */
    public class ViewHolder {
        ImageView mIvStatus;
        TextView mTvAlbumTime;
        TextView mTvAlbumName;
        PlayingView mPlayView;
        RelativeLayout mRlItem;
        ImageView imageViewDivider;
        ImageView imageViewMusicLoading;
    }

}
