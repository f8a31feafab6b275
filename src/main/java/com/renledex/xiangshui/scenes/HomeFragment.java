/*
 * Drives the home tab: a header chosen by getHeaderType (banner image, warm tips, last-night
 * report, live or cached room readings), a Gallery of scene albums ending in a "more themes" tile,
 * shortcut tiles, a sleep tip card and a course list. Scene and course lists live in static fields
 * filled by AsyncTasks, so a recreated fragment reuses them and fetches only when they are empty.
 * onCreateView must run findView, then initListener, then initData, then initUI, because listeners
 * attach to the found views and initBannerData writes into tipUrlMap, which initData creates.
 * Device events reach mBaseCallBack between onResume and onPause and are posted to the UI thread
 * before they touch the header views; history download results come back through mHandler.
 */
package com.renledex.xiangshui.scenes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.gson.Gson;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.views.SuccessDialog;
import com.renledex.xiangshui.control.activity.DevicesControlCenterActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.scenes.activitys.ChannelMusicActivity;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.CourseDetailActivity;
import com.renledex.xiangshui.scenes.activitys.MusicXiMaLaYaActivity;
import com.renledex.xiangshui.scenes.activitys.PictureVideoCourseActivity;
import com.renledex.xiangshui.scenes.activitys.SleepAidSettingActivity;
import com.renledex.xiangshui.scenes.activitys.SleepTheme2Activity;
import com.renledex.xiangshui.scenes.bean.TutorialBean;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.GuideDialogUtils;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页场景
 */
public class HomeFragment extends BaseFragment {
    /**
     * Broadcast action sent by clearSceneCache through the application context; the receiver
     * registered in initListener answers it by refreshing both adapters.
     */
    public static final String ACTION_REFRESH_ALBUM_LIST = "action_refresh_album_list";
    /**
     * SceneAdapter.getCount compares the list size with this limit; every position is folded with
     * % 5, so folded index 4 is always drawn as the "more theme" tile.
     */
    public static final int MAX_THEME_COUNT = 4; // 显示 1 - 4 的主题信息

    /**
     * Header layouts returned by getHeaderType and switched on by initHeaderView and
     * seeEnvironmentDataIfNeed; the REPORT variants are only chosen when dataBean has a non-null
     * analysis.
     */
    private static final int HEADER_TYPE_BANNER = 0;
    private static final int HEADER_TYPE_TIPS = 1;
    private static final int HEADER_TYPE_REPORT = 2;
    private static final int HEADER_TYPE_ENVIRONMENT = 3;
    private static final int HEADER_TYPE_REPORT_ENVIRONMENT = 4;
    private static final int HEADER_TYPE_REPORT_Z400T = 5;
    private static final int HEADER_TYPE_Z400T = 6;
    /**
     * Static so a new fragment instance reuses the loaded albums; initSleepScene starts
     * LoadSceneTask only when the list is empty, and clearSceneCache empties it.
     */
    public static ArrayList<SceneItem> sceneItems = new ArrayList<>();
    /**
     * Raw gallery position, which can be far above 4 once the gallery runs endlessly; -1 means
     * nothing is chosen yet, and getRealSceneItemPosition folds it to 0..4.
     */
    public static int selectScenePos = -1;
    /**
     * Album id of the scene taken as already started, compared with the clicked item in
     * onItemClick and with list entries in getSelectScenePosition; -1 means none.
     */
    public static long startedAlbumId = -1;
    private LinearLayout adsContainer;
    private View controllerView, alarmView, sleepAidSettingView, xmlyView;
    private Gallery gallery;
    private LinearLayout headerLayout;
    private CentralManager mSleepManager;
    private SceneAdapter adapter;
    private TextView mTvNoData;
    private TextView tvControl, tvClock, tvSleepSet, tvXMLY;
    /**
     * Banner image address filled by initBannerData; a non-empty value makes getHeaderType pick
     * the banner header before anything else.
     */
    public String url;
    /**
     * Warm tip text shown by the tips header, taken from the banner JSON through
     * SceneUtils.getWarms.
     */
    public String content;
    private TextView mTvSleepTips;
    /**
     * Refreshed on every getHeaderType call, so the report header cases in initHeaderView read the
     * report that was just chosen.
     */
    public DataBean dataBean;
    private int duration;
    private int scale;
    private int mdDeepSleepPerc;
    private int hour;
    private int min;
    /**
     * Report start time passed to setDayReport by the report header and the weekly and monthly
     * cards; it stays 0 until a report header has been built.
     */
    private int startTime;
    public String mSleeptipsUrl;
    /**
     * Static one-shot flag: onResume clears it and starts downLoadReport when it is set.
     */
    public static boolean stopSceneFromMoreTheme;
    private ListViewInScrollview mCourseListView;
    private ScrollView mScrollView;
    public String sleeptips;

    /**
     * Static course list shown by CourseAdapter; LoadCourseTask replaces its content only with a
     * non-empty result, so a failed fetch keeps the previous courses, and initAds fetches only
     * when it is empty.
     */
    public static List<TutorialBean.DataBean.RecordListBean> mRecordListBeanList = new ArrayList<TutorialBean.DataBean.RecordListBean>();
    /**
     * Boxed flags read inside the connection callbacks; googleFitTips is loaded in initData and
     * AuthStatus at the start of initGoogleFit.
     */
    Boolean AuthStatus;
    Boolean googleFitTips;
    /**
     * Novice guide dialog; onResume builds it only while this is null, so one fragment instance
     * shows it at most once.
     */
    private CommonDialog commonDialog;
    private TextView tvRefreshTime;
    /**
     * Bound only by the environment header cases in initHeaderView and null for other headers;
     * updateRealData treats a null tempLoading as a sign that the header must be rebuilt.
     */
    private View tempLoading, humidityLoading, noiseLoading, illuminLoading;
    private TextView tvTemp, tvHumidity, tvNoise, tvIllumination;
    /**
     * Present only in the Z400T headers; refreshEnvir starts it spinning and initEnvirData stops
     * it.
     */
    private ImageView ivRefresh;
    private CardView cvTips, cvWeekly, cvMothly;
    private Picasso picasso;
    /**
     * Latest popup built by showReportTips; hideReportTips dismisses it, and onPause hides it so
     * it never outlives the screen.
     */
    private PopupWindow reportTipsPop;
    public ImageView mIVBan;
    private CourseAdapter courseAdapter;
    private TutorialBean tutorialBean;
    /**
     * The callback this instance put into the static SleepUtil.confirmNoxGuideCallBack, or null
     * when another one was already there.
     */
    private SleepUtil.ConfirmNoxGuideCallBack noxGuideCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before initListener registers the receiver on it and before registerCallback
        // reads its TAG.
        mainActivity = (MainActivity) getActivity();
        // Scene id 100 is the same value the load tasks send as sceneId, so the manager and the
        // requests refer to one scene.
        mSleepManager = SceneUtils.getCenteralManager(mActivity, 100);

        View view = inflater.inflate(R.layout.fragment_home, null);
        // Order matters: initListener needs the found views, and initUI needs tipUrlMap and the
        // device types from initData.
        findView(view);
        initListener();
        initData();
        initUI();

        return view;

    }

    /**
     * Reads the per-user "google_fit_auto" flag; when set, builds and connects a GoogleApiClient
     * with the sessions and history APIs and body and activity write scopes, otherwise it may
     * offer a one-time dialog that builds the same client when the user chooses to connect.
     */
    private void initGoogleFit() {
        AuthStatus = SPUtils.getWithUserId("google_fit_auto", false);
        if (AuthStatus) {
            // enableAutoManage allows one auto-managed client per id in an activity, so a second
            // client is built only when none exists yet.
            if (mGoogleApiClient == null) {  //使用场景是在切换用户的时候会走
                mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                        .addApi(Fitness.SESSIONS_API)
                        .addApi(Fitness.HISTORY_API)
                        .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                        .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                        .addConnectionCallbacks(
                                new GoogleApiClient.ConnectionCallbacks() {
                                    @Override
                                    public void onConnected(@Nullable Bundle bundle) {
                                        LogUtil.eThrowable(TAG, "连接成功=================");
                                        // The success toast and both saved flags are written only
                                        // when neither the tips flag nor the saved auth flag is
                                        // already true.
                                        if (!googleFitTips && !AuthStatus) {
                                            DialogUtil.showTips(mActivity, "授权成功");
                                            SPUtils.saveWithUserId("google_fit_tips", true);
                                            SPUtils.saveWithUserId("google_fit_auto", true);
                                        }

                                        // The client is stored on the application object before
                                        // the "data_from_others" broadcast, so receivers of the
                                        // broadcast can read it from there.
                                        if (mGoogleApiClient != null) {
                                            SleepaceApplication.getInstance().setmGoogleApiClient(mGoogleApiClient);
                                            //登录成功发送广播
                                            Intent intent = new Intent("data_from_others");
                                            mActivity.sendBroadcast(intent);
                                        }
                                    }

                                    @Override
                                    public void onConnectionSuspended(int cause) {
                                        LogUtil.eThrowable(TAG, "连接挂起==================");
                                    }
                                }
                        )
                        .enableAutoManage(mActivity, 0, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                LogUtil.eThrowable(TAG, "连接失败===========" + " " + connectionResult);
                                LogUtil.d("ConnectionResult          1       " + connectionResult.toString());
                                // A failure clears the saved auth flag only under the same
                                // condition as the success path, so a stored authorization is not
                                // undone by a later failed reconnect.
                                if (!AuthStatus && !googleFitTips) {
                                    DialogUtil.showTips(mActivity, "授权失败");
                                    SPUtils.saveWithUserId("google_fit_auto", false);
                                }
                            }
                        })
                        .build();
                LogUtil.eThrowable(TAG, "调用连接接口=============");
                mGoogleApiClient.connect();
            }
        } else {
            //如果前面第一次进入Sceen的时候没有点击,并且重来没有显示过了,就显示,
            boolean notBeTouch = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SCENE_TOUCH, true);
            if (!notBeTouch) {
                // The "just_show_one_time" flag is saved before the dialog shows and again on
                // connect and dismiss, so later fragment instances read it as true in initData and
                // skip the offer.
                if (!showOneTime) {
                    SPUtils.saveWithUserId("just_show_one_time", true);
                    if (!googleFitTips) {
                        //进去场景后会触发这里
                        DialogUtil.showSucceDialog(mActivity, R.drawable.me_pic_newfunction_googleicon,
                                getString(R.string.googlefit_connect_title),
                                getString(R.string.googlefit_unconnect_detail),
                                true, new SuccessDialog.GoogleFitListner() {
                                    @Override
                                    public void go2Connect() {
                                        // Without a network the client is not built and the flag
                                        // is not saved, so the offer can appear again.
                                        if (!NetUtils.isNetworkConnected(mActivity)) {
                                            DialogUtil.showTips(mActivity, R.string.net_failed_try_layter);
                                        } else {
                                            //这里第一次连接google fit
                                            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                                                    .addApi(Fitness.SESSIONS_API)
                                                    .addApi(Fitness.HISTORY_API)
                                                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                                                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                                                    .addConnectionCallbacks(
                                                            new GoogleApiClient.ConnectionCallbacks() {
                                                                @Override
                                                                public void onConnected(@Nullable Bundle bundle) {
                                                                    LogUtil.logTemp("google fit连接成功 ");
                                                                    if (!googleFitTips && !AuthStatus) {
                                                                        DialogUtil.showTips(mActivity, "授权成功");
                                                                        SPUtils.saveWithUserId("google_fit_tips", true);
                                                                        SPUtils.saveWithUserId("google_fit_auto", true);
                                                                    }
                                                                    if (mGoogleApiClient != null) {
                                                                        SleepaceApplication.getInstance().setmGoogleApiClient(mGoogleApiClient);
                                                                        //登录成功发送广播
                                                                        Intent intent = new Intent("data_from_others");
                                                                        mActivity.sendBroadcast(intent);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onConnectionSuspended(int cause) {
                                                                    LogUtil.eThrowable(TAG, "连接悬停=============");
                                                                    LogUtil.logTemp("google fit连接悬停onConnectionSuspended ");
                                                                }
                                                            }
                                                    )
                                                    .enableAutoManage(mActivity, 0, new GoogleApiClient.OnConnectionFailedListener() {
                                                        @Override
                                                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                                            LogUtil.eThrowable(TAG, "连接失败=============");
                                                            LogUtil.logTemp("google fit连接失败");
                                                            LogUtil.d("ConnectionResult                 " + connectionResult.toString());
                                                            if (!AuthStatus && !googleFitTips) {
                                                                DialogUtil.showTips(mActivity, "授权失败");
                                                                SPUtils.saveWithUserId("google_fit_auto", false);
                                                            }
                                                        }
                                                    })
                                                    .build();
                                            LogUtil.eThrowable(TAG, "去调用连接接口========================");
                                            mGoogleApiClient.connect();
                                            SPUtils.saveWithUserId("just_show_one_time", true);
                                        }

                                    }
                                },
                                new SuccessDialog.DismissListner() {
                                    @Override
                                    public void onDismiss() {
                                        SPUtils.saveWithUserId("just_show_one_time", true);
                                    }
                                }
                        );
                    }
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; downLoadReport passes it to
     * downHistory, which reports with what 0 when done or 100 on failure, and onResume also uses
     * it for delayed work.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    hideLoading();
                    int arg1 = msg.arg1;
                    //arg1代表成功下载数 arg2代表已经已经存在的个数相等
                    int arg2 = msg.arg2;
                    LogUtil.log(TAG + " handler report download arg1:"
                            + arg1 + ",arg2:" + arg2);
                    // Both counts at 0xFFFF mean nothing is shown; otherwise arg2 of 0 shows
                    // result reason 0, and equal positive counts such as 3 and 3 show reason 3,
                    // which opens the day report; counts like 2 and 3 show nothing.
                    if (arg1 == 0xFFFF && arg2 == 0xFFFF) {
                        //不提示
                    } else {
                        if (arg2 == 0) {
                            showReportResult(true, 0);
                        } else {
                            if (arg1 == arg2 && arg1 > 0) {
                                showReportResult(true, 3);
                            }
                        }
                    }
                    break;

                case 100:
                    hideLoading();
                    // On failure the reason is not read by showReportResult, which only switches
                    // on it for successes.
                    showReportResult(false, 256);

                    break;

            }
        }

        ;
    };

    /**
     * Read once in initData for scene 100; they choose help pages, update checks and whether the
     * XMLY playing rule applies.
     */
    private short monitorDeviceType;
    private short sleepHelperDeviceType;
    //睡眠提示语与对应的链接
    private HashMap<String, String> tipUrlMap;
    /**
     * Set only by a manual refresh, so a failed environment fetch shows the failure dialog once,
     * and only when the user asked for it.
     */
    private boolean showFailTips = false;
    private boolean showOneTime;
    /**
     * Same per-user key that the Google Fit success callbacks write.
     */
    private final String KEY_GOOGLE_FIT_TIPS = "google_fit_tips";

    /**
     * Must run before initUI: initBannerData, reached through initHeaderView, puts tips into
     * tipUrlMap, and the header and click paths read the device types.
     */
    private void initData() {
        picasso = Picasso.with(mActivity);
        monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        tipUrlMap = new HashMap<>();
        // Per-user flags that gate the one-time Google Fit offer and its toasts.
        showOneTime = SPUtils.getWithUserId("just_show_one_time", false);
        googleFitTips = SPUtils.getWithUserId(KEY_GOOGLE_FIT_TIPS, false);
    }

    /**
     * Binds every view the listeners and init methods use; it must finish before initListener sets
     * listeners on them.
     */
    private void findView(View view) {
        mScrollView = (ScrollView) view.findViewById(R.id.home_fragment_scrollview);
        headerLayout = (LinearLayout) view.findViewById(R.id.layout_header);
        gallery = (Gallery) view.findViewById(R.id.gallery_scenes);
        controllerView = view.findViewById(R.id.item_controller);
        alarmView = view.findViewById(R.id.item_alarm);
        sleepAidSettingView = view.findViewById(R.id.item_sleepaid_setting);
        xmlyView = view.findViewById(R.id.item_xmly);
        mCourseListView = (ListViewInScrollview) view.findViewById(R.id.listView_course);
        tvControl = (TextView) view.findViewById(R.id.tv_control);
        tvClock = (TextView) view.findViewById(R.id.tv_clock);
        tvSleepSet = (TextView) view.findViewById(R.id.tv_sleep_aid_set);
        tvXMLY = (TextView) view.findViewById(R.id.tv_xmly);
        // Both start hidden; the course list still receives its adapter in initAds.
        xmlyView.setVisibility(View.GONE);
        mCourseListView.setVisibility(View.GONE);
        cvTips = (CardView) view.findViewById(R.id.cv_sleep_remind_tips);
        mTvSleepTips = (TextView) view.findViewById(R.id.sleep_recomind_tips);
        cvWeekly = (CardView) view.findViewById(R.id.cv_weekly_report);
        cvMothly = (CardView) view.findViewById(R.id.cv_monthly_report);
        adsContainer = (LinearLayout) view.findViewById(R.id.layout_ads);
        mTvNoData = (TextView) view.findViewById(R.id.discovery_tv_no_net);
        adsContainer.setVisibility(View.VISIBLE);
        if ("zh-cn".equals("fr")) {
            tvControl.setTextSize(DensityUtil.px2sp(mActivity, 40));
            tvClock.setTextSize(DensityUtil.px2sp(mActivity, 45));
            tvSleepSet.setTextSize(DensityUtil.px2sp(mActivity, 45));
            tvXMLY.setTextSize(DensityUtil.px2sp(mActivity, 45));
        }

        if ("zh-cn".equals("ja")) {
            tvControl.setTextSize(DensityUtil.px2sp(mActivity, 35));
            tvClock.setTextSize(DensityUtil.px2sp(mActivity, 35));
            tvSleepSet.setTextSize(DensityUtil.px2sp(mActivity, 35));
            tvXMLY.setTextSize(DensityUtil.px2sp(mActivity, 35));
        }

    }

    /**
     * The receiver registered here is unregistered in onDestroyView, so the pair follows the
     * view's lifetime.
     */
    private void initListener() {
        gallery.setOnItemSelectedListener(onItemSelectedListener);
        gallery.setOnItemClickListener(onItemClickListener);
        controllerView.setOnClickListener(this);
        alarmView.setOnClickListener(this);
        sleepAidSettingView.setOnClickListener(this);
        //进入喜马拉雅栏目
        xmlyView.setOnClickListener(this);
        //先注册监听
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_ALBUM_LIST);
        mainActivity.registerReceiver(receiver, filter);

        // The static callback is installed only when none is set. onDestroyView removes the
        // callback installed by this instance.
        if (SleepUtil.confirmNoxGuideCallBack == null) {
            SleepUtil.ConfirmNoxGuideCallBack calllback = new SleepUtil.ConfirmNoxGuideCallBack() {

                @Override
                public void onConfirmCall() {
                    LogUtil.e(TAG,"点击事件触发了");
                    // showGuideDialog itself checks the first-in-scene flag, so repeated
                    // confirmations show the guide at most once.
                    showGuideDialog();
                }
            };
            SleepUtil.confirmNoxGuideCallBack = calllback;
            noxGuideCallBack = calllback;
        }


        // The cards are handled in onClick by comparing the clicked view with these fields.
        cvTips.setOnClickListener(this);
        cvWeekly.setOnClickListener(this);
        cvMothly.setOnClickListener(this);

    }

    private void initUI() {
        initHeaderView();
        initSleepScene();
        initAds();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == controllerView) {
            //控制
            startActivity4Result(DevicesControlCenterActivity.class, 1033);
        } else if (v == alarmView) {
            //闹钟
            startActivity(ClockListActivity.class);
        } else if (v == sleepAidSettingView) {
            //环境光视图
            Intent intent = new Intent(mActivity, SleepAidSettingActivity.class);
            intent.putExtra("extra_light_type", 1);
            startActivity(intent);
        } else if (v == xmlyView) {
            //跳转的是喜马拉雅的页面
            startActivity(MusicXiMaLaYaActivity.class);
        } else if (v == cvTips) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The link is looked up by the displayed tip text; when no link is stored,
            // WebViewActivity opens without an extra_url.
            String key = mTvSleepTips.getText().toString();
            String sleepUrl = tipUrlMap.get(key);
            if (!TextUtils.isEmpty(sleepUrl)) {
                intent.putExtra("extra_url", sleepUrl);
                intent.putExtra("extra_describe_url", true);
            }
            startActivity(intent);
        } else if (v == cvWeekly) {
            // The report header passes 1, this card 2 and the monthly card 3 to setDayReport, each
            // with the startTime taken from the last report header.
            MainActivity activity = (MainActivity) getActivity();
            activity.changeTab(2);
            activity.setDayReport(2, startTime);
        } else if (v == cvMothly) {
            MainActivity activity = (MainActivity) getActivity();
            activity.changeTab(2);
            activity.setDayReport(3, startTime);
        }

    }

    /**
     * Enlarges the selected child and shrinks the rest, then shows an animated play icon on the
     * child whose album matches the album now playing; refreshAlbumStatus also calls it directly
     * with a null view.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!isAdded()) {
                return;
            }
            // Both sizes come from dimension resources, so the selected item's size can be tuned
            // without changing code.
            int selectItemSize = getResources().getDimensionPixelSize(R.dimen.scene_item_select);
            int normalItemSize = getResources().getDimensionPixelSize(R.dimen.scene_item_normal);
            int count = parent.getChildCount();
            // Child indexes are relative to the first visible position: with position 1000003 and
            // first visible 1000001, child 2 is enlarged.
            int pos = position - parent.getFirstVisiblePosition();
            for (int i = 0; i < count; i++) {
                if (i == pos) {
                    parent.getChildAt(i).setLayoutParams(new Gallery.LayoutParams(selectItemSize, selectItemSize));
                } else {
                    parent.getChildAt(i).setLayoutParams(new Gallery.LayoutParams(normalItemSize, normalItemSize));
                }
                // Folds the adapter position to a list index, e.g. first visible 1000001 plus i 2
                // gives 1000003 % 5 = 3. With four or fewer items getCount equals the size, so the
                // index stays in the list; the endless count applies only from five items up.
                int tempPos = (parent.getFirstVisiblePosition() + i) % 5;
                SceneItem item = sceneItems.get(tempPos);
                ImageView ivPlayStatus = (ImageView) parent.getChildAt(i).findViewById(R.id.iv_play_status);
                // A child shows the icon only when the configured music of the current sleep-aid
                // album has this item's album id.
                if (mSleepManager.getCurSleepAidAlbumMusic() != null &&
                        mSleepManager.getCurSleepAidAlbumMusic().musicFromConfig != null && mSleepManager.getCurSleepAidAlbumMusic().musicFromConfig.id == item.albumId) {

                    //XMLY
                    if (mSleepManager.getCurSleepAidAlbumMusic().isXMLYMusic() && sleepHelperDeviceType != DeviceType.NOX2W) {
                        if (mSleepManager.musicIsPlaying(null)) {
                            ivPlayStatus.setVisibility(View.VISIBLE);
                            applyMusicIconAnim(ivPlayStatus, true);
                        } else {
                            ivPlayStatus.setVisibility(View.GONE);
                            applyMusicIconAnim(ivPlayStatus, false);
                        }
                    }
                    //也包括在线以及手机本地音乐
                    else {
                        if (mSleepManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                            if (mSleepManager.musicIsPlaying(null)) {
                                ivPlayStatus.setVisibility(View.VISIBLE);
                                applyMusicIconAnim(ivPlayStatus, true);
                            } else {
                                ivPlayStatus.setVisibility(View.GONE);
                                applyMusicIconAnim(ivPlayStatus, false);
                            }
                        } else {
                            ivPlayStatus.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ivPlayStatus.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Handles a tap on the scene gallery: pending device updates can block it, the more-themes
     * tile opens the theme list, and a tap on the centred album hands it to MainActivity to start
     * the scene.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (!isAdded()) {
                return;
            }

            // Before a scene runs, checks for a device update on the sleep-aid device, falling
            // back to the monitor when the helper type is -1 or 20000; a true result from
            // checkUpdate stops the click.
            if (!GlobalInfo.getSceneStatus()) {
                //判断当前设备的升级状态
                short dType = sleepHelperDeviceType;
                if (dType == -1 || dType == 20000) {
                    dType = monitorDeviceType;
                }
                if (CheckUpdateUtil.checkUpdate(mActivity, dType)) {
                    return;
                }
            }
            // The check comes after the update check, so an empty list still lets checkUpdate run
            // but never reaches the index below.
            if (sceneItems.size() == 0) {
                return;
            }

            // Records when a scene was last picked, saved with commit so the write lands before
            // the screen changes.
            mSp.edit().putLong("scene_music_time", System.currentTimeMillis()).commit();

            // Position 9, for example, folds to 4, the more-themes tile, which opens
            // SleepTheme2Activity with the ids of all loaded albums as exclusions.
            int tempPos = position % 5;

            if (tempPos == 4) {
                Intent intent = new Intent(mActivity, SleepTheme2Activity.class);
                long[] ablumIds = new long[sceneItems.size()];
                for (int i = 0; i < sceneItems.size(); i++) {
                    ablumIds[i] = sceneItems.get(i).albumId;
                }
                intent.putExtra("exclude_ablums_ids", ablumIds);
                startActivity(intent);
            } else if (position == gallery.getSelectedItemPosition()) {
                SceneItem sceneItem = sceneItems.get(tempPos);
                //这里点击图片进入场景设置
                ImageView imageView = (ImageView) (view.findViewById(R.id.iv_play_status));
                if (imageView != null && imageView.getVisibility() == View.VISIBLE && mSleepManager.musicIsPlaying(null) && !mSleepManager.isMusicPhonePlay()) {
                    LogUtil.e(TAG, "===音乐不播放====:" + imageView);
                    sceneItem.needPlay = false;
                } else {
                    LogUtil.e(TAG, "===音乐播放====");
                    sceneItem.needPlay = true;
                }

                // 喜马拉雅的专辑，有Nox1时提示
                if (GlobalInfo.getSceneStatus() && SceneUtils.hasNox1() && sceneItem.channelId == 1000) {
                    DialogUtil.showWarningTips(mActivity, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                } else {
                    // Called for its side effect of storing the raw position in selectScenePos;
                    // the folded value it returns is not needed here.
                    getRealSceneItemPosition();
                    LogUtil.log(TAG + " onItemClick startedAlbumId:"
                            + startedAlbumId + ",selPos:" + selectScenePos + ",sceneStatus:"
                            + GlobalInfo.getsSleepHelperDeviceLineState() + ",needPlayMusic:true");
                    LogUtil.e(TAG,"====sceneItem.albumId===:"+sceneItem.albumId);
                    LogUtil.e(TAG,"=====sceneItem.channelId ===:"+sceneItem.channelId);
                    // A different album stops the music and empties both track lists so the next
                    // scene builds its own; for the same album music stops only when the
                    // configured music belongs to another album.
                    if (startedAlbumId != sceneItem.albumId) {
                        mSleepManager.musicStop(null, false);
                        if (mSleepManager.getCurSleepAidAlbumMusic() != null) {
                            mSleepManager.getCurSleepAidAlbumMusic().sleepMusicList.clear();
                            mSleepManager.getCurSleepAidAlbumMusic().xmlyTracks.clear();
                        }
                    } else {
                        //发现前后主题信息一致之后，在循环播放在线音乐时，点击播放，点击暂停,再点击播放的时候，会走这里
                        if (mSleepManager.getCurSleepAidAlbumMusic() != null && mSleepManager.getCurSleepAidAlbumMusic().musicFromConfig != null && sceneItem.albumId != mSleepManager.getCurSleepAidAlbumMusic().musicFromConfig.id) {
                            mSleepManager.musicStop(null, false);
                        }
                    }

                    // MainActivity reads this item when it opens the sleep screen; for channel
                    // 1000 a data-usage dialog comes first, and both of its buttons still go on to
                    // go2SleepFragment.
                    mainActivity.sceneItem = sceneItem;
                    if (sceneItem.channelId == 1000) {
                        //这里弹出是否确定流量消耗
                        DialogUtil.showTipsPlayOnlineMusic(mActivity, new DialogUtil.LiuliangOperation() {
                            @Override
                            public void onConfirm() {
                                mainActivity.go2SleepFragment();
                            }

                            @Override
                            public void onCancel() {
                                mainActivity.go2SleepFragment();
                            }
                        });
                    } else {
                        mainActivity.go2SleepFragment();
                    }
                }
            }
        }
    };
    /**
     * Values of RecordListBean.getType that pick how a course opens in onCourseItemClickListener.
     */
    public static final int MUSIC_COURSE = 1;
    public static final int H5_LINK = 2;
    public static final int PICTURE_COURSE = 3;
    public static final int VIEDIO_COURSE = 4;
    /**
     * Static so the flag survives fragment instances; the setter logs its caller.
     */
    private static boolean needConfigScene = true;
    /**
     * Opens a course by type: music courses open CourseDetailActivity, links and video pages go
     * through SleepUtil.checkContentStatus, picture pages open PictureVideoCourseActivity; other
     * types and null items do nothing.
     */
    private AdapterView.OnItemClickListener onCourseItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TutorialBean.DataBean.RecordListBean items = mRecordListBeanList.get(position);
            if (items != null) {
                int type = items.getType();
                LogUtil.e(TAG, "====type===:" + type);

                if (type == MUSIC_COURSE) {
                    Intent intent = new Intent(mActivity, CourseDetailActivity.class);
                    intent.putExtra("channelId", items.getChannelId());
                    intent.putExtra("tutoriaId", items.getTutorialId());
                    intent.putExtra("url_content", items.getContent());
                    startActivity(intent);
                } else if (type == H5_LINK) {
                    LogUtil.e(TAG, "=====mRecordListBeanList.get(position).getDetailUrl()===:" + mRecordListBeanList.get(position).getDetailUrl());

                    String url = mRecordListBeanList.get(position).getDetailUrl();
                    // Empty detail links are skipped; otherwise the link and its content status
                    // are handed to checkContentStatus with 200.
                    if (!TextUtils.isEmpty(url)) {
                        int status = mRecordListBeanList.get(position).getContentStatus();
                        SleepUtil.checkContentStatus(mActivity, url, status, 200, null);
                    }
                } else if (type == PICTURE_COURSE) {
                    String url = SleepUtil.getDescUrl("course_pic");
                    LogUtil.e(TAG, "====图文教程======:" + url);
                    // With an empty base address nothing opens. For channel 5 and tutorial 12 the
                    // address ends in
                    // "?&lang=<language>&musicChannel=5&tutorialId=12&plat=android".
                    if (!TextUtils.isEmpty(url)) {
                        url = url + "?&lang=" + SleepUtil.getLanguage() + "&musicChannel=" + items.getChannelId() + "&tutorialId=" + items.getTutorialId() + "&plat=android";
                        Intent intent = new Intent(mActivity, PictureVideoCourseActivity.class);
                        intent.putExtra("channelId", items.getChannelId());
                        intent.putExtra("tutoriaId", items.getTutorialId());
                        intent.putExtra("url_content", url);
                        startActivity(intent);
                    }
                } else if (type == VIEDIO_COURSE) {
                    String url = SleepUtil.getDescUrl("course_video");
                    LogUtil.e(TAG, "====视频教程======:" + url);
                    // Builds the same query as the picture course but hands the page to
                    // checkContentStatus together with the course's content status.
                    if (!TextUtils.isEmpty(url)) {
                        url = url + "?&lang=" + SleepUtil.getLanguage() + "&musicChannel=" + items.getChannelId() + "&tutorialId=" + items.getTutorialId() + "&plat=android";
                        LogUtil.e(TAG, "=====视频教程 url===:" + url);
                        int status = mRecordListBeanList.get(position).getContentStatus();
                        SleepUtil.checkContentStatus(mActivity, url, status, 200, null);
                    }
                }

            }

        }
    };

    /**
     * Passes the item's channel and album ids to ChannelMusicActivity.
     */
    private void go2ChannelMusicActivity(SceneItem sceneItem) {
        Intent intent = new Intent(mActivity, ChannelMusicActivity.class);
        intent.putExtra("channelId", sceneItem.channelId);
        LogUtil.e(TAG, "==== sceneItem.albumId===:" + sceneItem.albumId);
        intent.putExtra("albumId", sceneItem.albumId);
        startActivity(intent);
    }

    /**
     * Gallery adapter for the scene albums; image options with rounded corners are built once per
     * adapter, and every position is folded with % 5.
     */
    class SceneAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private DisplayImageOptions options;

        public SceneAdapter() {
            // Uses getActivity, so the adapter must be built while the fragment is attached, as
            // initSleepScene does.
            inflater = getActivity().getLayoutInflater();
            int corner = getResources().getDimensionPixelSize(R.dimen.scene_item_corner);
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.homefragment_album_item_load_fail)    //设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.homefragment_album_item_load_fail)    //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.homefragment_album_item_load_fail)          //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)                                        //设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)                                          //设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(corner))                 //是否设置为圆角
                    .build();
        }

        @Override
        public int getCount() {
            // With five or more items the count is Integer.MAX_VALUE so the gallery scrolls
            // without end; with three items it is 3.
            return sceneItems.size() > MAX_THEME_COUNT ? Integer.MAX_VALUE : sceneItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Expects a folded index; getView folds the position before calling it.
            return sceneItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_scene_item, null);
                holder = new ViewHolder();
                holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.iv_play_status = (ImageView) convertView.findViewById(R.id.iv_play_status);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Folds the adapter position so rows repeat every five positions, e.g. position 12
            // shows item 2.
            int tempPos = position % 5;
            SceneItem item = (SceneItem) getItem(tempPos);
            // The icon uses Picasso with a fallback image on error; an item with no icon address
            // shows the more-albums icon instead.
            if (!TextUtils.isEmpty(item.indexPageIconUrl)) {
                Picasso.with(mActivity).load(item.indexPageIconUrl).error(R.drawable.index_icon_pagemiddle).into(holder.ivIcon);
            } else {
                holder.ivIcon.setImageResource(R.drawable.index_icon_more_album);
            }

            //more theme
            if (tempPos == 4) {
                holder.tvTitle.setText(R.string.more_theme);
                holder.ivImg.setImageResource(R.drawable.homefragment_album_item_bg);
                holder.iv_play_status.setVisibility(View.INVISIBLE);
            } else {
                holder.tvTitle.setText(item.albumName);
                if (!TextUtils.isEmpty(item.indexPageImgUrl)) {
                    ImageLoader.getInstance().displayImage(item.indexPageImgUrl, holder.ivImg, options);
                } else {
                    holder.ivImg.setImageResource(R.drawable.homefragment_album_item_load_fail);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds one gallery row's views, stored as the row's tag by SceneAdapter.
     */
    private class ViewHolder {
        public ImageView ivImg;
        public ImageView ivIcon;
        public TextView tvTitle;
        public ImageView iv_play_status;
    }

    /**
     * 因为可以在场景列表中滑动不同场景主题列表信息，但服务端返回的信息没有改变，所以要获取真实的场景列表位置
     */
    private int getRealSceneItemPosition() {
        selectScenePos = gallery.getSelectedItemPosition();
        if (selectScenePos == -1) {
            selectScenePos = 0;
        }
        return selectScenePos % 5;
    }

    /**
     * Returns null when the list is empty or the more-themes tile is selected, so callers treat
     * both cases alike.
     */
    private SceneItem getSelectSceneItem() {
        if (sceneItems.size() > 0) {
            int tempPos = getRealSceneItemPosition();
            if (tempPos != 4) {
                return sceneItems.get(tempPos);
            }
        }
        return null;
    }

    /**
     * Only when there is no Nox device but a sleep dot that is in range, and GlobalInfo's start
     * and stop flags are both false: takes startedAlbumId from the default scene item and, if the
     * selected item is missing or holds another album, moves the selection to that album.
     */
    private void getSelectSleepDotAlbumIfNeed() {
        LogUtil.log(TAG + " getSelectSleepDotAlbumIfNeed hasNox:" + SceneUtils.hasNox() + ",hasSleepDot:" + SceneUtils.hasSleepDot()
                + ",mStart:" + GlobalInfo.mStart + ",mStop:" + GlobalInfo.mStop);
        if (!SceneUtils.hasNox() && SceneUtils.hasSleepDot()) { //没有NOX，但是有sleepdot
            Device monitorDevice = GlobalInfo.user.getDevice(SceneUtils.getMonitorDeviceType(100));
            if (!GlobalInfo.mStart && !GlobalInfo.mStop && SceneUtils.isInSleepdotRange(monitorDevice)) {
                SceneItem sceneItem = getSelectSceneItem();
                //获取默认的专辑信息
                SceneItem startedItem = SceneUtils.getDefaultSceneItem();
                if (startedItem != null) {
                    startedAlbumId = startedItem.albumId;
                }
                if (sceneItem == null) {
                    getSelectScenePosition();
                } else if (sceneItem.albumId != startedAlbumId) {
                    getSelectScenePosition();
                }
            }
        }
    }

    /**
     * Walks forward from selectScenePos over at most four positions, looking for the album equal
     * to startedAlbumId; selectScenePos changes only on a match.
     */
    public void getSelectScenePosition() {
        if (isAdded()) {
            if (selectScenePos < 0) {
                selectScenePos = 0;
            }
            int count = 0;
            // Starting at 7 with the match in entry 0, positions 7, 8 and 9 fold to 2, 3 and 4,
            // and position 10 folds to 0 and matches, so selectScenePos becomes 10; a three-item
            // list stops at getCount.
            for (int i = selectScenePos; i < adapter.getCount(); i++) {
                int pos = i % 5;
                count++;
                if (sceneItems.get(pos).albumId == startedAlbumId) {
                    selectScenePos = i;
                    break;
                }
                if (count >= 4) {
                    break;
                }
            }
        }
    }

    /**
     * Downloads history from one second after the last stored download time to now, both in epoch
     * seconds; the result comes back through mHandler.
     */
    public void downLoadReport() {
        showLoading();

        SleepDataRemarkDao remark = new SleepDataRemarkDao();
        //根据当前userid获取,数据库中上次成功下载历史报告的时间,用来做当前下载的起始时间的条件
        int starttime = remark.getSleepData(SleepaceApplication.getInstance().getCurrentUserMemberID());
        int endtime = (int) (System.currentTimeMillis() / 1000);

        // The +1 keeps the last downloaded record from being requested again.
        mSleepManager.downHistory(starttime + 1, endtime, mHandler);
    }

    public static boolean isNeedConfigScene() {
        return needConfigScene;
    }

    public static void setNeedConfigScene(boolean needConfigScene) {
        HomeFragment.needConfigScene = needConfigScene;
        LogUtil.logTemp("HomeFragment setNeedConfigScene:" + needConfigScene + "\n" + LogUtil.getCaller());
    }

    /**
     * Rebuilds the header after the control screen returns with resultCode -1 (Activity.RESULT_OK)
     * and a Nox1 device is present, since the readings header depends on it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG + " onActivityResult req:" + requestCode + ",res:" + resultCode);
        if (requestCode == 1033 && resultCode == -1) {
            if (SceneUtils.hasNox1()) {
                initHeaderView();
            }
        }
    }

    /**
     * Sets up the course list and the tip text; the tip is already filled because initHeaderView
     * parses the banner earlier in initUI.
     */
    private void initAds() {
        //课程教程列表
        courseAdapter = new CourseAdapter();
        mCourseListView.setAdapter(courseAdapter);
        LogUtil.e(TAG, "=====LoadCourseTask=====");
        // Fetches courses only when the static list is empty, so returning to the tab reuses the
        // loaded list.
        if (mRecordListBeanList.size() == 0) {
            new LoadCourseTask().execute();
        }

        mTvSleepTips.setText(sleeptips);
    }

    /**
     * Restores the last selection when albums are already cached, else loads them; the all-scene
     * music data is fetched separately when JsonParser holds none.
     */
    private void initSleepScene() {
        adapter = new SceneAdapter();
        gallery.setAdapter(adapter);
        LogUtil.log(TAG + " initSleepScene size:" + sceneItems.size() + ",startAlbumId:" + startedAlbumId + ",selPos:" + selectScenePos);
        if (sceneItems.size() == 0) {
            new LoadSceneTask().execute();
        } else {
            gallery.setSelection(selectScenePos);
        }

        if (JsonParser.allSceneMusicData.size() == 0) {
            new LoadAllSceneTask().execute();
        }
    }

    /**
     * Loads up to 100 albums of scene 100 for the current sleep-aid device and leaves them in
     * JsonParser.allSceneMusicData; network or parse errors are logged and the task still ends by
     * hiding the loading view.
     */
    class LoadAllSceneTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                //当前设备sleepHelperDeviceType
                short sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                HashMap<String, Object> args = new HashMap<>();
                args.put("top", 1);
                args.put("deviceType", sleepHelperDeviceType);
                args.put("sceneId", 100);
                args.put("startNum", 0);
                args.put("endNum", 100);

                String albumInfo = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_ALBUM_LIST2, args, true);
                LogUtil.e(TAG, "LoadAllSceneTask albumInfo:" + albumInfo);
                JsonParser.parseAllSceneMusic(albumInfo);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG + " LoadSceneTask err:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideLoading();
        }

    }

    /**
     * Loads the home albums for scene 100, falling back to the per-user cached JSON for this
     * device type when the network returns null; the Boolean result says whether parsing worked.
     */
    class LoadSceneTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isParsed = false;
            try {
                //当前设备sleepHelperDeviceType
                short sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                HashMap<String, Object> args = new HashMap<>();
                args.put("top", 1);
                args.put("deviceType", sleepHelperDeviceType);
                args.put("sceneId", 100);
                args.put("startNum", 0);
                // The request asks for entries 0 to 3, which matches the four album tiles before
                // the more-themes tile.
                args.put("endNum", 3);

                String albumInfo = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_ALBUM_LIST2, args, true);
                if (albumInfo == null) {
                    // The cache key carries the device type, so each device type keeps its own
                    // list.
                    albumInfo = SPUtils.getWithUserId("user_album_list_" + sleepHelperDeviceType,"");
                }
                LogUtil.log(TAG + " LoadSceneTask args:" + args);
                LogUtil.e(TAG, "LoadSceneTask albumInfo:" + albumInfo);
                isParsed = JsonParser.parseAlbumInfo(albumInfo);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG + " LoadSceneTask err:" + e.getMessage());
            }
            return isParsed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The task can finish after the view is gone, hence the isAdded and adapter checks.
            if (isAdded()) {
                hideLoading();
                // On success the gallery redraws and returns to the stored selection.
                if (result && adapter != null) {
                    adapter.notifyDataSetChanged();
                    gallery.setSelection(selectScenePos);
                }
            }
        }

    }

    /**
     * Sets the animated music drawable and starts or stops it; the cast relies on the drawable
     * resource being an animation list.
     */
    private void applyMusicIconAnim(ImageView imageView, boolean isPlaying) {
        if (isAdded() && imageView != null) {
            int animRes = R.drawable.anim_music_white;
            if (!isPlaying) {
                imageView.setImageResource(animRes);
                AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
                anim.stop();
            } else {
                imageView.setImageResource(animRes);
                AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
                anim.start();
            }
        }
    }

    /**
     * Raw banner JSON from the "value_banner" preference, parsed by initBannerData.
     */
    String mBannerInfos;
    /**
     * Content status values passed to SleepUtil.checkContentStatus when the banner is tapped.
     */
    private int BannerContentStatus = 0;
    private int SleepAdviceContentStatus = 0;

    /**
     * Link opened when the banner is tapped; an empty value leaves the banner without a click
     * listener.
     */
    private String mClickUrlContent;

    /**
     * Parses the banner first because getHeaderType picks the banner layout from url, then empties
     * headerLayout and inflates the layout for the chosen type.
     */
    private void initHeaderView() {
        mBannerInfos = mSp.getString("value_banner", null);
        initBannerData(mBannerInfos);

        int headerType = getHeaderType();
        LogUtil.log(TAG + " initHeaderView  headerType:" + headerType);
        headerLayout.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View headerView = null;
        switch (headerType) {
            case HEADER_TYPE_BANNER:
                // Inflating with a root attaches the layout and returns headerLayout itself, so
                // headerView and any listener set on it in the cases below belong to headerLayout.
                headerView = inflater.inflate(R.layout.view_fragment_adpage, headerLayout);
                mIVBan = ((ImageView) headerView.findViewById(R.id.scenes_adpage_fragment_iv));
                mIVBan.setScaleType(ImageView.ScaleType.FIT_XY);

                // The banner image is stretched to fill the view exactly and cached on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                ImageLoader.getInstance().displayImage(url, mIVBan, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                //添加url内容
                if (!TextUtils.isEmpty(mClickUrlContent)) {
                    mIVBan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SleepUtil.checkContentStatus(getActivity(), mClickUrlContent, BannerContentStatus, 0, null);
                        }
                    });
                }

                break;

            case HEADER_TYPE_TIPS:
                headerView = inflater.inflate(R.layout.view_fragment_scene_no_data_head, headerLayout);
                TextView mTvTips = (TextView) headerView.findViewById(R.id.tv_tips);
                // Shows the warm tip parsed from the banner JSON; when none was parsed the text is
                // null.
                mTvTips.setText(content);
                break;

            case HEADER_TYPE_REPORT:
                headerView = inflater.inflate(R.layout.view_fragment_scenes_head, headerLayout);
                TextView mTvScore = (TextView) headerView.findViewById(R.id.textView);
                TextView mTvHour = (TextView) headerView.findViewById(R.id.tv_hour);
                TextView mTvMinu = (TextView) headerView.findViewById(R.id.tv_minute);
                TextView mDeepSleep = (TextView) headerView.findViewById(R.id.deep_sleep_proportion);

                // getHeaderType just set dataBean and chose this case only with a non-null
                // analysis, so the reads below are safe from null.
                Analysis analysis = dataBean.getAnaly();
                duration = analysis.getDuration();
                scale = analysis.getScale();
                mdDeepSleepPerc = analysis.getMdDeepSleepPerc();
                startTime = analysis.getStartTime();

                // A duration of 485 shows 8 and 5.
                hour = duration / 60;
                min = duration % 60;
                mTvScore.setText(scale + "");
                mTvHour.setText(hour + "");
                mTvMinu.setText(min + "");
                mDeepSleep.setText(mdDeepSleepPerc + "");
                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.changeTab(2);
                        activity.setDayReport(1, startTime);
                    }
                });
                break;
            // Binds the loading placeholders and value views; the values arrive later through
            // updateRealData.
            case HEADER_TYPE_ENVIRONMENT:
                headerView = inflater.inflate(R.layout.layout_header_homefragment_environment, headerLayout);
                tempLoading = headerView.findViewById(R.id.iv_temp_anim);
                humidityLoading = headerView.findViewById(R.id.iv_humidity_anim);
                noiseLoading = headerView.findViewById(R.id.iv_noise_anim);
                illuminLoading = headerView.findViewById(R.id.iv_illumination_anim);
                tvTemp = (TextView) headerView.findViewById(R.id.tv_temp);
                tvHumidity = (TextView) headerView.findViewById(R.id.tv_humidity);
                tvNoise = (TextView) headerView.findViewById(R.id.tv_noise);
                tvIllumination = (TextView) headerView.findViewById(R.id.tv_illumination);
                TextView tvTempUnit = (TextView) headerView.findViewById(R.id.tv_temp_unit);
                initTempUnitView(tvTempUnit);
                clickGo2Envir(headerView);
                break;
            case HEADER_TYPE_REPORT_ENVIRONMENT:
                headerView = inflater.inflate(R.layout.layout_header_homefragment_report_environment, headerLayout);
                tempLoading = headerView.findViewById(R.id.iv_temp_anim);
                humidityLoading = headerView.findViewById(R.id.iv_humidity_anim);
                noiseLoading = headerView.findViewById(R.id.iv_noise_anim);
                illuminLoading = headerView.findViewById(R.id.iv_illumination_anim);
                tvTemp = (TextView) headerView.findViewById(R.id.tv_temp);
                tvHumidity = (TextView) headerView.findViewById(R.id.tv_humidity);
                tvNoise = (TextView) headerView.findViewById(R.id.tv_noise);
                tvIllumination = (TextView) headerView.findViewById(R.id.tv_illumination);
                TextView tvTempUnit2 = (TextView) headerView.findViewById(R.id.tv_temp_unit);
                initTempUnitView(tvTempUnit2);

                TextView mTvScore2 = (TextView) headerView.findViewById(R.id.textView);
                scale = dataBean.getAnaly().getScale();
                startTime = dataBean.getAnaly().getStartTime();
                mTvScore2.setText(scale + "");
                // Only the score opens the day report here; the environment part opens the ambient
                // page through clickGo2Envir.
                mTvScore2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.setDayReport(1, startTime);
                        activity.changeTab(2);
                    }
                });

                View environmentLayout = headerView.findViewById(R.id.layout_environment);
                clickGo2Envir(environmentLayout);
                break;
            case HEADER_TYPE_REPORT_Z400T:
                headerView = inflater.inflate(R.layout.layout_header_homefragment_report_z400t, headerLayout);
                tempLoading = headerView.findViewById(R.id.iv_temp_anim);
                humidityLoading = headerView.findViewById(R.id.iv_humidity_anim);
                tvTemp = (TextView) headerView.findViewById(R.id.tv_temp);
                tvHumidity = (TextView) headerView.findViewById(R.id.tv_humidity);
                TextView tvTempUnitz4 = (TextView) headerView.findViewById(R.id.tv_temp_unit);
                initTempUnitView(tvTempUnitz4);
                ivRefresh = (ImageView) headerView.findViewById(R.id.iv_refresh);
                tvRefreshTime = (TextView) headerView.findViewById(R.id.tv_refresh);
                View refreshView = headerView.findViewById(R.id.layout_refresh);
                // The refresh area starts a manual fetch with the spinning icon and failure dialog
                // set up by refreshEnvir.
                refreshView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshEnvir();
                    }
                });
                TextView mTvScore3 = (TextView) headerView.findViewById(R.id.textView);
                analysis = dataBean.getAnaly();
                scale = analysis.getScale();
                startTime = analysis.getStartTime();
                mTvScore3.setText(scale + "");
                mTvScore3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.changeTab(2);
                        activity.setDayReport(1, startTime);
                    }
                });
                clickGo2Envir(headerView);
                break;
            case HEADER_TYPE_Z400T:
                headerView = inflater.inflate(R.layout.layout_header_homefragment_z400t, headerLayout);
                tempLoading = headerView.findViewById(R.id.iv_temp_anim);
                humidityLoading = headerView.findViewById(R.id.iv_humidity_anim);
                tvTemp = (TextView) headerView.findViewById(R.id.tv_temp);
                tvHumidity = (TextView) headerView.findViewById(R.id.tv_humidity);
                TextView tvTempUnitz3 = (TextView) headerView.findViewById(R.id.tv_temp_unit);
                initTempUnitView(tvTempUnitz3);
                ivRefresh = (ImageView) headerView.findViewById(R.id.iv_refresh);
                tvRefreshTime = (TextView) headerView.findViewById(R.id.tv_refresh);
                View refreshView2 = headerView.findViewById(R.id.layout_refresh);
                refreshView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshEnvir();
                    }
                });
                clickGo2Envir(headerView);
                break;
        }
    }

    /**
     * Opens the page from SleepUtil.getDescUrl("ambient") with extra_need_host false, so
     * WebViewActivity uses the address as given.
     */
    private void clickGo2Envir(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("extra_url", SleepUtil.getDescUrl("ambient"));
                intent.putExtra("extra_need_host", false);
                intent.putExtra("extra_describe_url", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Spins the refresh icon forever, one turn per second around its centre, until initEnvirData
     * clears the animation when data or cached values arrive.
     */
    private void refreshEnvir() {
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotate.setInterpolator(interpolator);
        rotate.setDuration(1000);
        rotate.setRepeatCount(-1);
        if (ivRefresh != null) {
            ivRefresh.startAnimation(rotate);
        }
        // tvRefreshTime is bound in the same Z400T headers that own the refresh button calling
        // this method.
        tvRefreshTime.setText(R.string.syncing);
        // Arms the failure dialog for this one user-started fetch; the 10011 failure handler
        // clears it.
        showFailTips = true;
        seeEnvironmentDataIfNeed();
    }

    /**
     * Per-user unit 1 shows Celsius and 2 Fahrenheit; any other value leaves the layout's own
     * text.
     */
    private void initTempUnitView(TextView tvUnit) {
        int UnitTemp = SPUtils.getWithUserId("the_temperature_unit", 1);
        if (UnitTemp == 1) {
            tvUnit.setText("℃");
        } else if (UnitTemp == 2) {
            tvUnit.setText("℉");
        }
    }

    /**
     * Shows a download result at most once: it returns when the activity or fragment is gone,
     * while a scene runs, or when GlobalInfo says no result is pending, and it clears that flag
     * before showing anything.
     */
    private void showReportResult(boolean isSuccess, int reason) {
        if (!ActivityUtil.isActivityAlive(mActivity) || !isAdded()) {
            return;
        }
        hideLoading();
        if (GlobalInfo.getSceneStatus() || !GlobalInfo.isShowReportResult()) {
            return;
        }
        hideReportTips();
        GlobalInfo.setShowReportResult(false);
        int successColor = getResources().getColor(R.color.COLOR_6);
        int errColor = getResources().getColor(R.color.COLOR_7);
        if (!isSuccess) {
            // A failed download resets the stored report start time to 0.
            SPUtils.saveWithUserId("report_start_time", 0);
            String text = getString(R.string.sleep_report_fail);
            showReportTips(text, errColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReportTips();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The help page depends on the monitor device; other device types open
                    // WebViewActivity without an address.
                    if (monitorDeviceType == DeviceType.RESTON_Z1 || monitorDeviceType == DeviceType.RESTON_Z2) {
                        //如果当前设备是reston的话
                        intent.putExtra("extra_url", SleepUtil.getDescUrl("reston_no_report"));

                    } else if (monitorDeviceType == DeviceType.RESTON_Z400T) {
                        //如果当前设备是restonz4的话
                        intent.putExtra("extra_url", SleepUtil.getDescUrl("restonz4_no_report"));
                    } else if (monitorDeviceType == DeviceType.SLEEPDOT) {
                        //如果当前设备是sleepdot的话
                        intent.putExtra("extra_url", SleepUtil.getDescUrl("sleepdot_no_report"));

                    } else if (monitorDeviceType == DeviceType.SLEEPDOT2) {
                        //如果当前设备是sleepdot2的话
                        intent.putExtra("extra_url", SleepUtil.getDescUrl("sleepdot2_no_report"));
                    } else if (monitorDeviceType == DeviceType.PHONE) {
                        //如果用户没有开启监测的,或者是app独立运行的话
                        intent.putExtra("extra_url", SleepUtil.getDescUrl("app_no_report"));

                    }
                    intent.putExtra("extra_need_host", false);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                }
            });
        } else {

            switch (reason) {
                case 0:
                    String tips = null;
                    // Reason 0 means the recording was too short; Reston, pillow and phone share
                    // one message, sleep dots have their own, and other devices show nothing.
                    if (DeviceType.isReston(monitorDeviceType) || monitorDeviceType == DeviceType.PILLOW || monitorDeviceType == DeviceType.PHONE) {
                        tips = getString(R.string.monitor_too_short_content);
                        showReportTips(tips, errColor, null);
                    } else if (DeviceType.isSleepDot(monitorDeviceType)) {
                        tips = getString(R.string.sleep_dot_monitor_too_short);
                        showReportTips(tips, errColor, null);
                    }
                    break;
                default:
                    // Any other success reason opens the day report for the stored download time
                    // and rebuilds the header so it shows the new report.
                    hideReportTips();
                    SleepDataRemarkDao remark = new SleepDataRemarkDao();
                    int starttime = remark.getSleepData(SleepaceApplication.getInstance().getCurrentUserMemberID());
                    MainActivity activity = (MainActivity) getActivity();
                    activity.changeTab(2);
                    activity.setDayReport(1, starttime);
                    initHeaderView();
                    break;
            }
        }
    }

    private void hideReportTips() {
        if (reportTipsPop != null && reportTipsPop.isShowing()) {
            reportTipsPop.dismiss();
        }
    }

    /**
     * Shows a full-width tip popup just below the status bar; it is not focusable and ignores
     * outside touches, so the screen under it stays usable, a tap on it runs the listener and the
     * delete icon closes it.
     */
    private void showReportTips(String tips, int textColor, final View.OnClickListener listener) {
        if (isAdded()) {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_report_tips, null);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            TextView tvTips = (TextView) contentView.findViewById(R.id.tv_tips);
            tvTips.setText(tips);
            tvTips.setTextColor(textColor);
            ImageView ivDelete = (ImageView) contentView.findViewById(R.id.iv_delete);
            reportTipsPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            reportTipsPop.setFocusable(false);
            reportTipsPop.setOutsideTouchable(false);
            // An empty BitmapDrawable is set as the popup background.
            reportTipsPop.setBackgroundDrawable(new BitmapDrawable());
            int statusHeight = SleepUtil.getStatusBarHeight(mActivity);
            final View decorView = mActivity.getWindow().getDecorView();
            reportTipsPop.showAtLocation(decorView, Gravity.TOP, 0, statusHeight);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReportTips();
                }
            });
        }
    }

    /**
     * Applies one real-time reading to the environment header: it does nothing while the fragment
     * is not visible, for a null bean, or when the bean's device state is not 2.
     */
    private void updateRealData(RealTimeBean realTimeBean) {
        if (!mIsVisible) {
            //不响应广播数据更新
            return;
        }
        if (realTimeBean == null) {
            return;
        }

        if (realTimeBean.getDeviceState() == 2) {

            // A null placeholder means the current header has no environment views, so the header
            // is rebuilt instead and this reading is not shown.
            if (tempLoading == null) {
                initHeaderView();
            } else {
                if (noiseLoading != null)
                    noiseLoading.setVisibility(View.GONE);
                if (illuminLoading != null) {
                    illuminLoading.setVisibility(View.GONE);
                }
                if (tvNoise != null)
                    tvNoise.setVisibility(View.VISIBLE);
                if (tvIllumination != null)
                    tvIllumination.setVisibility(View.VISIBLE);
                // Status 1 shows "--" for all four values; the -1 passed to initTemp and
                // initHumidity takes their "--" branch.
                if (realTimeBean.getStatus() == 1) {
                    initTemp(-1, false);
                    initHumidity(-1);
                    if (tvNoise != null)
                        tvNoise.setText("--");
                    if (tvIllumination != null) {
                        tvIllumination.setText("--");
                    }
                } else {
                    initTemp(realTimeBean.geteTemp(), false);
                    initHumidity(realTimeBean.geteWet());
                    if (tvNoise != null)
                        tvNoise.setText(realTimeBean.geteNoise() + "");
                    if (tvIllumination != null) {
                        tvIllumination.setText(realTimeBean.geteLight() + "");
                    }
                }
            }
        }
    }

    /**
     * Month-day formats chosen by initRefresTime for days other than today: slashes for Simplified
     * Chinese, a space otherwise.
     */
    private SimpleDateFormat dateFormatZH = new SimpleDateFormat("MM/dd");
    private SimpleDateFormat dateFormatEN = new SimpleDateFormat("MM dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * The reading is in hundredths of a degree Celsius: 2350 gives 23.5, shown as "23.5" or, with
     * showInteger, rounded to "24", and converted with eTempC2eTempF when the unit is 2; any
     * negative value shows "--".
     */
    private void initTemp(float temp, boolean showInteger) {
        if (tvTemp != null) {
            // tempLoading is bound together with tvTemp in every header that has tvTemp, so it is
            // not null here.
            tempLoading.setVisibility(View.GONE);
            tvTemp.setVisibility(View.VISIBLE);
            if (temp >= 0) {
                int UnitTemp = SPUtils.getWithUserId("the_temperature_unit", 1);
                float cTemp = temp / 100;
                if (UnitTemp == 2) {
                    cTemp = SleepUtil.eTempC2eTempF(cTemp);
                }
                if (showInteger) {
                    tvTemp.setText(String.format("%d", Math.round(cTemp)));
                } else {
                    tvTemp.setText(String.format("%.1f", cTemp));
                }
            } else {
                tvTemp.setText("--");
            }
        }
    }

    /**
     * Any negative humidity, including the -1 used for "no data", shows "--".
     */
    private void initHumidity(int humidity) {
        if (tvHumidity != null) {
            humidityLoading.setVisibility(View.GONE);
            tvHumidity.setVisibility(View.VISIBLE);
            if (humidity >= 0) {
                tvHumidity.setText(String.valueOf(humidity));
            } else {
                tvHumidity.setText("--");
            }
        }
    }

    /**
     * Takes a time in milliseconds; 0 shows only the label, today's times show the clock time in
     * 24- or 12-hour form, and earlier days show the month and day.
     */
    private void initRefresTime(long time) {
        if (tvRefreshTime != null) {
            if (time == 0) {
                tvRefreshTime.setText(getString(R.string.last_sync));
            } else {
                boolean isToday = false;
                Calendar cal = TimeUtill.getCalendar(-100.0f);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // The calendar is cut to midnight, so any time from midnight on counts as today.
                if (time >= cal.getTimeInMillis()) {
                    isToday = true;
                }
                Date date = new Date(time);
                if (isToday) {
                    if (TimeUtill.HourIs24()) {
                        tvRefreshTime.setText(getString(R.string.last_sync) + " " + timeFormat.format(date));
                    } else {
                        String amPm;
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.setTime(date);
                        if (gc.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM) {
                            amPm = getString(R.string.am2);
                        } else {
                            amPm = getString(R.string.pm2);
                        }
                        // HOUR runs from 0 to 11 and 0 reads 12; the AM_PM value above picks the suffix.
                        int hour = TimeUtill.getHour12(gc.get(GregorianCalendar.HOUR));
                        int min = gc.get(GregorianCalendar.MINUTE);

                        tvRefreshTime.setText(getString(R.string.last_sync) + " " + TimeUtill.formatMinute(hour, min) + " " + amPm);
                    }
                } else {
                    if (SleepUtil.isSimpleChinese()) {
                        tvRefreshTime.setText(getString(R.string.last_sync) + " " + dateFormatZH.format(date));
                    } else {
                        tvRefreshTime.setText(getString(R.string.last_sync) + " " + dateFormatEN.format(date));
                    }
                }
            }
        }
    }

    /**
     * Priority: a banner url wins; otherwise a last report picks a report header with Nox1 or
     * Z400T readings or plain; without a report Nox1 and Z400T get reading-only headers, and the
     * tips header is the default. For example no url, a report and a Z400T give
     * HEADER_TYPE_REPORT_Z400T.
     */
    public int getHeaderType() {
        int type = HEADER_TYPE_TIPS;
        if (!TextUtils.isEmpty(url)) {
            type = HEADER_TYPE_BANNER;
        } else {

            // Side effect: dataBean is replaced on every call, including calls from onResume and
            // seeEnvironmentDataIfNeed.
            dataBean = SceneUtils.getLastReportData();
            Analysis analysis = dataBean != null ? dataBean.getAnaly() : null;
            if (analysis != null) {
                if (SceneUtils.hasNox1()) {
                    type = HEADER_TYPE_REPORT_ENVIRONMENT;
                } else if (SceneUtils.hasZ400T()) {
                    type = HEADER_TYPE_REPORT_Z400T;
                } else {
                    type = HEADER_TYPE_REPORT;
                }
            } else {
                if (SceneUtils.hasNox1()) {
                    type = HEADER_TYPE_ENVIRONMENT;
                } else if (SceneUtils.hasZ400T()) {
                    type = HEADER_TYPE_Z400T;
                }
            }
        }
        return type;
    }

    /**
     * Reads the first banner, the warm tips and one random sleep tip from a JSON object whose
     * status is 0; fields are only overwritten, so values missing from the JSON keep their earlier
     * contents.
     */
    private void initBannerData(String mBannerInfos) {

        if (!TextUtils.isEmpty(mBannerInfos)) {
            try {
                JSONObject jsonObject = new JSONObject(mBannerInfos);
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        JSONArray sceneBanner = data.optJSONArray("sceneBanner");

                        if (sceneBanner != null && sceneBanner.length() > 0) {
                            JSONObject sceneBannerObj = (JSONObject) sceneBanner.get(0);
                            if (sceneBannerObj != null) {
                                // getString and getInt throw when a key is missing, which ends
                                // parsing in the catch and skips the tips below.
                                url = sceneBannerObj.getString("androidPic");
                                mClickUrlContent = sceneBannerObj.optString("content");
                                BannerContentStatus = sceneBannerObj.getInt("contentStatus");
                            }
                        }
                        //banner包含的tips要注意i18n
                        JSONArray sceneBannerWarmtips = data.optJSONArray("sceneBannerWarmtips");

                        if (sceneBannerWarmtips != null && sceneBannerWarmtips.length() > 0) {
                            content = SceneUtils.getWarms(mBannerInfos);
                        }

                        //新增banner下的提示语句
                        JSONArray sceneBannerSleeptips = data.optJSONArray("sceneBannerSleeptips");
                        if (sceneBannerSleeptips != null && sceneBannerSleeptips.length() > 0) {
                            // Picks a random tip: with three tips Math.random() * 3 lies in [0,
                            // 3), so the index is 0, 1 or 2.
                            int index = (int) (Math.random() * sceneBannerSleeptips.length());
                            JSONObject sceneBannerSleeptipsObj = (JSONObject) sceneBannerSleeptips.get(index);
                            if (sceneBannerSleeptips != null) {
                                String lan = sceneBannerSleeptipsObj.optString("lang");

                                //如果是中文
                                sleeptips  = sceneBannerSleeptipsObj.getString("tips");
                                if ("zh-cn".equals(lan)) {
                                    sleeptips = sleeptips;
                                }
                                mSleeptipsUrl = sceneBannerSleeptipsObj.getString("content");
                                // The map keeps every tip seen so far, so the card can still find
                                // a link for a tip shown before a later parse.
                                tipUrlMap.put(sleeptips, mSleeptipsUrl);
                                SleepAdviceContentStatus = sceneBannerSleeptipsObj.getInt("contentStatus");

                            }
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops device callbacks while the tab is hidden, since the callback updates header views.
     */
    @Override
    public void onPause() {
        super.onPause();
        unRegisterCallback();
        hideReportTips();
    }

    private CentralManager mCentralManamger;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Refreshes the screen each time the tab returns: shows the license dialog, registers device
     * callbacks, restores the album selection, shows guides and tips, finishes any pending report
     * download, then refreshes environment data and re-reads the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        //显示license
        SleepUtil.showLicenseDialog(mApp, mSp, mActivity);
        registerCallback();
        getSelectSleepDotAlbumIfNeed();
        refreshAlbumStatus();
        //如果第一次绑定目标设备成功或者切换了目标设备,就显示新手引导
        short deviceType = getActivity().getIntent().getShortExtra("device_type_key", (short) 0);
        boolean isFirst = mSp.getBoolean("is_first", true);
        if (commonDialog == null) {
            // After a first bind the "is_first" flag is cleared and the guide is skipped when
            // BindResultDialog reports a device change; without a device extra the guide is shown
            // directly.
            if (deviceType != 0 && isFirst) {
                mSp.edit().putBoolean("is_first", false).commit();
                String from = getActivity().getIntent().getStringExtra("extra_from");
                if (!BindResultDialog.isChangeDevice((BaseActivity) getActivity(), null, deviceType, from)) {
                    commonDialog = SleepUtil.showNoviceGuide("MainActivity", getActivity(), GlobalInfo.user.getDevice(sleepHelperDeviceType));
                }
            } else {
                commonDialog = SleepUtil.showNoviceGuide("MainActivity", getActivity(), GlobalInfo.user.getDevice(sleepHelperDeviceType));
            }
        }
        //三个模块的小提示
        if (!GlobalInfo.user.hasNox()) {
            showGuideDialog();
        }

        //没有闹钟设备且场景已开启,手机闹钟无效时提示
        if (SceneUtils.getAlarmDeviceType(100) == -1 && GlobalInfo.getSceneStatus()) {
            if (!GlobalInfo.isPhoneAlarmValid()) {
                if (GlobalInfo.mNoStartAlarmShow) {
                    GlobalInfo.mNoStartAlarmShow = false;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The fragment can be detached during the 500 ms delay, so the
                            // runnable checks isAdded before using resources.
                            if (isAdded()) {
                                String text = getString(R.string.alarm_restart_home);
                                int errColor = getResources().getColor(R.color.COLOR_7);
                                showReportTips(text, errColor, null);
                            }
                        }
                    }, 500);
                }

            }
        }

        String log = TAG + " onResume stopSceneFromMoreTheme:" + stopSceneFromMoreTheme;
        LogUtil.logTemp(log);
        LogUtil.log(log);
        if (stopSceneFromMoreTheme) {
            stopSceneFromMoreTheme = false;
            downLoadReport();
        }

        // When connected, live readings are requested; otherwise the Z400T headers show the last
        // cached values.
        if (mSleepManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            seeEnvironmentDataIfNeed();
        } else {
            int headerType = getHeaderType();
            if (headerType == HEADER_TYPE_REPORT_Z400T || headerType == HEADER_TYPE_Z400T) {
                initEnvirDataWithCache();
            }
        }

        //read the latest banner
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Only the banner fields are reparsed here; the header itself is not rebuilt until
                // initHeaderView runs again.
                mBannerInfos = mSp.getString("value_banner", null);
                initBannerData(mBannerInfos);

            }
        }, 500);

    }

    /**
     * Shows the home guide once: the first-in-scene flag is cleared before the dialog appears, and
     * a touch on it clears the touch flag that the Google Fit offer checks.
     */
    private void showGuideDialog() {
        //判断主页的guide dialog是否被显示过
        boolean isFirstInScene = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SCENE, true);
        if (isFirstInScene) {
            GuideDialogUtils guideDialog = new GuideDialogUtils(mActivity, new GuideDialogUtils.Callback() {
                @Override
                public void OnTouchCallback() {
                    //如果是触摸过的话,
                    mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SCENE_TOUCH, false).commit();
                }
            });
            int temp;
            // The guide text depends on whether the user has a sleep-aid device.
            if (GlobalInfo.user.hasSleepHelperDevice()) {
                temp = R.string.guide_app_1;
            } else {
                temp = R.string.guide_app_2;
            }
            mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SCENE, false).commit();
            // The guide is placed a third of the way down the display.
            guideDialog.showDialog(this, 0, mActivity.getWindowManager().getDefaultDisplay().getHeight() / 3,
                    this.mActivity.getResources().getString(temp),
                    R.drawable.device_pic_guideline, 1);
        }
    }

    /**
     * Receives device manager events and posts each one to the UI thread before touching views; it
     * is registered in onResume and removed in onPause.
     */
    private BaseCallback mBaseCallBack = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager iDeviceManager, String mac, CONNECTION_STATE state) {
            if (isAdded()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A connection triggers a reading request; a Nox disconnect with a Nox1
                        // present shows the "--" placeholders through a status 1 bean.
                        if (state == CONNECTION_STATE.CONNECTED) {
                            seeEnvironmentDataIfNeed();
                        } else if (state == CONNECTION_STATE.DISCONNECT) {
                            //NOX1断开
                            if (SceneUtils.hasNox1() && iDeviceManager instanceof INoxManager) {
                                RealTimeBean realTimeBean = new RealTimeBean();
                                realTimeBean.setStatus((byte) 1);
                                realTimeBean.setDeviceState(sleepHelperDeviceType);
                                updateRealData(realTimeBean);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            if (isAdded()) {
                if (callbackData.getType() != 7) {
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 1025 reports the sleep-aid device's line state, 7 carries real-time
                        // beans, 10005 failures with a Nox1 show placeholders, and 10011 carries
                        // Z400T temperature and humidity.
                        switch (callbackData.getType()) {
                            case 1025:
                                if (callbackData.isSuccess()) {
                                    byte lineState = (Byte) callbackData.getResult();
                                    short deviceType = callbackData.getDeviceType();
                                    // Line state events for other device types are ignored; state
                                    // 0 shows placeholders and any other state requests fresh
                                    // readings.
                                    if (sleepHelperDeviceType == deviceType) {
                                        if (lineState == 0) {
                                            RealTimeBean realTimeBean = new RealTimeBean();
                                            realTimeBean.setStatus((byte) 1);
                                            realTimeBean.setDeviceState(deviceType);
                                            updateRealData(realTimeBean);
                                        } else {
                                            seeEnvironmentDataIfNeed();
                                        }
                                    }
                                }
                                break;

                            case 7:
                                ArrayList<RealTimeBean> realDatas = (ArrayList<RealTimeBean>) callbackData.getResult();
                                int size = realDatas == null ? -1 : realDatas.size();
                                // A null list gives size -1 and is skipped like an empty one.
                                if (size > 0) {
                                    for (RealTimeBean realTimeBean : realDatas) {
                                        updateRealData(realTimeBean);
                                    }
                                }
                                break;

                            case 10005:
                                if (!callbackData.isSuccess() && SceneUtils.hasNox1()) {
                                    RealTimeBean realTimeBean = new RealTimeBean();
                                    realTimeBean.setStatus((byte) 1);
                                    realTimeBean.setDeviceState((short) 2);
                                    updateRealData(realTimeBean);
                                }
                                break;
                            case 10011: {
                                if (callbackData.isSuccess()) {
                                    RestonPacket.EnvironmentDataRsp envir = (RestonPacket.EnvironmentDataRsp) callbackData.getResult();
                                    LogUtil.log(TAG + " z400t envir:" + envir);
                                    int temp = envir.eTemperature;
                                    int humidity = envir.eHumidity;
                                    long updateTime = new Date().getTime();
                                    // Successful readings are cached per user with the time of
                                    // arrival, which initEnvirDataWithCache later reads back.
                                    SPUtils.saveWithUserId("key_last_temp", temp);
                                    SPUtils.saveWithUserId("key_last_humidity", humidity);
                                    SPUtils.saveWithUserId("key_last_update_time", updateTime);
                                    initEnvirData(temp, humidity, updateTime);
                                } else {
                                    // The failure dialog shows only after a manual refresh, and
                                    // the cached values are shown either way.
                                    if (showFailTips) {
                                        showFailTips = false;
                                        DialogUtil.showConnectFailDialg(22, mActivity);
                                    }
                                    initEnvirDataWithCache();
                                }
                            }

                            break;

                            default:
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * Registration is keyed with MainActivity's TAG.
     */
    private void registerCallback() {
        if (mSleepManager != null) {
            mSleepManager.registCallBack(mBaseCallBack, mainActivity.TAG);
        }
    }

    private void unRegisterCallback() {
        if (mSleepManager != null) {
            mSleepManager.unRegistCallBack(mBaseCallBack);
        }
    }


    /**
     * Refreshes both adapters on ACTION_REFRESH_ALBUM_LIST; it is unregistered in onDestroyView,
     * the same place the adapters are set to null.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_ALBUM_LIST.equals(intent.getAction())) {
                if (isAdded()) {
                    adapter.notifyDataSetChanged();
                    courseAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private MainActivity mainActivity;

    /**
     * A no-op until albums are loaded and a selection exists.
     */
    public void refreshAlbumStatus() {
        if (sceneItems.size() > 0 && selectScenePos >= 0) {
            LogUtil.log(TAG + " refreshAlbumStatus viewPos:" + gallery.getSelectedItemPosition()
                    + ",selPos:" + selectScenePos + ",sceneStatus:" + GlobalInfo.getSceneStatus());
            // setSelection to the position already selected brings no new selection event, so the
            // listener is called directly to refresh the play icons.
            if (gallery.getSelectedItemPosition() == selectScenePos) {
                onItemSelectedListener.onItemSelected(gallery, null, selectScenePos, 0);
            } else {
                gallery.setSelection(selectScenePos);
            }
        }
    }

    // 从缓存获取环境数据
    private void initEnvirDataWithCache() {
        // Defaults of -1, -1 and 0 make the header show "--" for both values and a bare "last
        // sync" label.
        int temp = SPUtils.getWithUserId("key_last_temp", -1);
        int humidity = SPUtils.getWithUserId("key_last_humidity", -1);
        long updateTime = SPUtils.getWithUserId("key_last_update_time", 0L);
        initEnvirData(temp, humidity, updateTime);
    }

    /**
     * Stops the refresh spin and fills temperature as a rounded whole number, humidity and the
     * refresh time; it does nothing once the fragment is detached.
     */
    private void initEnvirData(int temp, int humidity, long updateTime) {
        if (isAdded()) {
            if (ivRefresh != null) {
                ivRefresh.clearAnimation();
            }
            initTemp(temp, true);
            initHumidity(humidity);
            initRefresTime(updateTime);
        }
    }

    /**
     * The current header decides which device is asked: Nox headers ask the sleep-aid manager for
     * a real-data view and Z400T headers ask for environment data; replies come back through
     * mBaseCallBack and other headers send nothing.
     */
    private void seeEnvironmentDataIfNeed() {
        int headerType = getHeaderType();
        LogUtil.log(TAG + " seeEnvironmentDataIfNeed headerType:" + headerType);
        switch (headerType) {
            case HEADER_TYPE_ENVIRONMENT:
            case HEADER_TYPE_REPORT_ENVIRONMENT:
                LogUtil.logTemp(TAG + " seeEnvironmentDataIfNeed headerType:"
                        + headerType + ",sleepAidManager:" + mSleepManager.getSleepAidManager());
                if (mSleepManager.getSleepAidManager() != null) {
                    ((NoxManager) mSleepManager.getSleepAidManager()).realDataView(null);
                }
                break;
            case HEADER_TYPE_REPORT_Z400T:
            case HEADER_TYPE_Z400T:
                mSleepManager.environmentDataGet();
                break;
        }
    }

    /**
     * Unregisters the receiver, clears the static guide callback only when it is still the one
     * this instance installed, and nulls the adapters so tasks finishing later skip their notify.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainActivity.unregisterReceiver(receiver);
        if (SleepUtil.confirmNoxGuideCallBack == noxGuideCallBack) {
            SleepUtil.confirmNoxGuideCallBack = null;
        }
        adapter = null;
        courseAdapter = null;
        LogUtil.log(TAG + " onDestroyView-------------");
    }

    //这里清除所有主题信息
    public static void clearSceneCache() {
        LogUtil.log(HomeFragment.class.getSimpleName() + " clearSceneCache-----------");
        sceneItems.clear();
        selectScenePos = -1;
        JsonParser.allSceneMusicData.clear();
        SleepaceApplication.getInstance().sendBroadcast(new Intent(ACTION_REFRESH_ALBUM_LIST));
    }

    /**
     * Clears cached albums and reloads them; when the sleep-aid device changed, courses and
     * all-scene music data are reloaded as well.
     */
    public void refreshAlbumList(boolean sleepAidDeviceChanged) {
        LogUtil.e(TAG,"====sleepAidDeviceChanged====:"+sleepAidDeviceChanged);
        String log = TAG + " refreshAlbumList--------itemSize:" + sceneItems.size() + ",selectScenePos:" + selectScenePos;
        LogUtil.logTemp(log);
        LogUtil.log(log);
        clearSceneCache();
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
            courseAdapter.notifyDataSetChanged();
        }
        if (sleepAidDeviceChanged){
            new LoadCourseTask().execute();
            new LoadAllSceneTask().execute();
        }

        new LoadSceneTask().execute();
    }


    /**
     * Loads the course summary for the current sleep-aid device, falling back to the per-user
     * cache when the network returns null; a non-empty result is saved back to that cache and
     * parsed with Gson.
     */
    class LoadCourseTask extends AsyncTask<Void, Void, TutorialBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected TutorialBean doInBackground(Void... params) {
            short sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
            Map<String, Object> summaryArgs = new HashMap<>();
            summaryArgs.put("deviceType", sleepHelperDeviceType);
            summaryArgs.put("startNum", 0);
            summaryArgs.put("endNum", 100);
            String summaryResult = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_TUTORIAL_SUMMARY2, summaryArgs, true);
            LogUtil.e(TAG,"deviceType:"+sleepHelperDeviceType+"----summaryResult:"+summaryResult);
            if (summaryResult==null){
                summaryResult = SPUtils.getWithUserId("user_course_list_" + sleepHelperDeviceType,"" );
                LogUtil.e(TAG,"summaryResult为空获取的数据："+summaryResult);

            }
            Gson gson = new Gson();
            TutorialBean bean = null;
            try {
                if(!TextUtils.isEmpty(summaryResult)){
                    LogUtil.e(TAG,"====summaryResult不为空保存数据======");
                    SPUtils.saveWithUserId("user_course_list_" + SceneUtils.getSleepHelpDeviceType(100), summaryResult);
                }
                // A Gson parse error is caught and returns null, which leaves the current course
                // list unchanged.
                bean = gson.fromJson(summaryResult, TutorialBean.class);
            } catch (Exception e) {
                LogUtil.e("TAG", "gson error");
            }
            return bean;
        }

        @Override
        protected void onPostExecute(TutorialBean tutorialBean) {
            super.onPostExecute(tutorialBean);
            List<TutorialBean.DataBean.RecordListBean> recordListBeanList = null;
            if (tutorialBean != null) {
                if (tutorialBean.getData() != null) {
                    recordListBeanList = tutorialBean.getData().getRecordList();
                    LogUtil.e(TAG,"recordListBeanList:"+recordListBeanList.size());
                }
            }
            // Only a non-empty list replaces the static list, so a failed or empty reply keeps the
            // courses already shown.
            if (recordListBeanList != null && recordListBeanList.size() > 0) {
                mRecordListBeanList.clear();
                mRecordListBeanList.addAll(recordListBeanList);
            }
            hideLoading();
            // courseAdapter is null after onDestroyView, so a task that finishes later only
            // updates the static list.
            if (courseAdapter != null) {
                courseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds one course row's views, stored as the row's tag by CourseAdapter.
     */
    private class CourseViewHolder {
        public ImageView mImageView;
        public TextView mTitle;
        public TextView mDescription;
    }


    /**
     * Lists the static course list; its image options show a loading picture while loading, for an
     * empty address and on failure.
     */
    public class CourseAdapter extends BaseAdapter {

        private DisplayImageOptions options;

        public CourseAdapter() {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.index_pic_spread_loading)    //设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.index_pic_spread_loading)    //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.index_pic_spread_loading)          //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)                                        //设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)                                          //设置下载的图片是否缓存在SD卡中
                    .build();
        }

        @Override
        public int getCount() {
            return mRecordListBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordListBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder courseViewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_course_item, null);
                courseViewHolder = new CourseViewHolder();
                courseViewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
                courseViewHolder.mDescription = (TextView) convertView.findViewById(R.id.tv_course_description);
                courseViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_course_bg);
                // Each course image spans the screen width with a height capped at a third of it,
                // e.g. 1080 wide gives a cap of 360.
                int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams lp = courseViewHolder.mImageView.getLayoutParams();
                lp.width = screenWidth;
                courseViewHolder.mImageView.setMaxWidth(screenWidth);
                courseViewHolder.mImageView.setMaxHeight(screenWidth / 3);
                convertView.setTag(courseViewHolder);
            } else {
                courseViewHolder = (CourseViewHolder) convertView.getTag();
            }
            TutorialBean.DataBean.RecordListBean items = mRecordListBeanList.get(position);
            String picUrl = items.getPic();
            courseViewHolder.mDescription.setText(items.getTutorialSubtitle());
            courseViewHolder.mTitle.setText(items.getTutorialTitle());
            // Courses without a picture address skip the image load.
            if (!TextUtils.isEmpty(picUrl)) {
                ImageLoader.getInstance().displayImage(picUrl, courseViewHolder.mImageView, options);
            }
            return convertView;
        }
    }

}
