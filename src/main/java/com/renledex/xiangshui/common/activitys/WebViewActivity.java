/*
 * Hosts a web page in a WebView and lets the page's scripts open native screens. The page URL is
 * built from intent extras plus session, time zone, user, language and screen-height query
 * parameters. init builds that URL in initData, wires the views, binds a network service,
 * registers a connectivity receiver, and then configures and loads the WebView. Page-load
 * callbacks, the 15 second load timeout and network broadcasts all post to one Handler, which
 * switches between the page and a failure panel. File-input requests from the page open a
 * gallery/camera chooser, and onActivityResult hands the chosen file back through a stored
 * callback.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.common.server.NetWorkConnectService;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.mine.activitys.FriendAddActivity;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.reports.activitys.FriendReportActivity;
import com.renledex.xiangshui.scenes.activitys.RawDataActivity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.RegisterActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AppUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.ReWebViewClient;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebViewActivity extends BaseActivity implements ReWebViewClient.OpenFileChooserCallBack {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_URL_OUTSIDE = "extra_outside_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String EXTRA_PARAMS = "extra_params";
    /**
     * Read in initData. When it is false, which is the default, initView hides the title bar, and
     * the NET_CONNECT message hides it again.
     */
    public static final String EXTRA_SHOW_HEAD = "extra_show";
    /**
     * Defaults to true when the extra is absent, in which case setWebView puts
     * WebUrlConfig.HTML5_WEB in front of the URL built by initData.
     */
    public static final String EXTRA_NEED_HOST = "extra_need_host";
    /**
     * When true, setWebView throws away the URL built so far and rebuilds it from the raw extra,
     * with no host prefix, category or extra params.
     */
    public static final String EXTRA_DESCRIBE_URL = "extra_describe_url";
    /**
     * Intent action the NetConnectReceiver listens for. Its boolean "connectedInfos" extra decides
     * whether NET_CONNECT or NO_NET_WORK is posted.
     */
    public static final String NET_CONNECTED = "NETWORKCONNECTED";
    private String mUrl;
    private String mTitle;
    private String category;
    private String extraParams;
    private String device;
    private WebView webView;

    private TextView tv_title_webview;
    private ImageView iv_left_webview;
    /**
     * Set by the error callbacks and read when the page finishes or the timeout fires.
     * onPageStarted resets it for each new load, so earlier errors do not carry over.
     */
    private boolean loadErr = false;
    /**
     * Becomes true only in onPageFinished. If it is still false when the timeout runnable runs,
     * the load is treated as failed.
     */
    private boolean loadOver = false;

    private Js2Android js;
    private CentralManager mCentralManager;
    private Music music;

    private LinearLayout webui_title_bar;
    private RelativeLayout mWebFialed;
    /**
     * Delay in milliseconds between onPageStarted and mHideLoadingDialogRunnable, which hides the
     * loading dialog and may show the failure panel.
     */
    private static final int LOADING_TIME_OUT = 15000;
    private static final int LOAD_ERROR = 1002;
    private static final int NET_CONNECT = 1000;
    private static final int NO_NET_WORK = 999;
    private static final int MSG_DISMISS_DIALOG = 4099;
    /**
     * Sent from the background thread started in rankInfo. arg1 carries the downloaded record
     * total and obj carries the friend User.
     */
    private static final int MSG_WHAT_TO_FRIEND_REOPRT = 12345;
    private static final int MSG_WHAT_SHOW_LOADING = 12346;
    private boolean mShowHead = false;
    private boolean mNeedHost;
    /**
     * Kept so onDestroy can pass the same connection to unbindService.
     */
    private NetWorkConnectServiceConnection conn;
    private boolean discribeBoolean;

    /**
     * Casts the binder to the service's binder type but keeps no reference to it. With
     * BIND_AUTO_CREATE, the binding still holds the service running until onDestroy unbinds it.
     */
    public class NetWorkConnectServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            NetWorkConnectService.MyBinder binder1 = (NetWorkConnectService.MyBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The dialog is shown before any layout exists. It is hidden by onPageFinished, by the
        // timeout runnable, or by the friend-report message.
        showLoading(R.string.waiting);
        // The order matters: initData sets mShowHead, mTitle and mFrom before initView reads them,
        // and initView assigns webView before setWebView configures it.
        initData();
        setContentView(R.layout.activity_webview);
        SleepUtil.setStatus(WebViewActivity.this);
        initView();
        initService();
        initReceiver();
        setWebView();

    }


    /**
     * Reads the extras and builds the base URL. For example, EXTRA_URL "page.html" with category
     * "x" becomes "page.html?<session
     * part>&timezone=...&userId=...&plat=android&lang=...&channelId=...&channelName=...&browsHeight=...&category=x".
     */
    private void initData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(EXTRA_URL);
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        category = intent.getStringExtra(EXTRA_CATEGORY);
        extraParams = intent.getStringExtra(EXTRA_PARAMS);
        device = intent.getStringExtra(EXTRA_DEVICE);
        discribeBoolean = intent.getBooleanExtra(EXTRA_DESCRIBE_URL, false);
        LogUtil.e(TAG, "------initData--------mUrl:  " + mUrl);
        LogUtil.e(TAG, "------initData--------mTitle:  " + mTitle);
        LogUtil.e(TAG, "------initData--------category:  " + category);
        LogUtil.e(TAG, "------initData--------extraParams:  " + extraParams);
        LogUtil.e(TAG, "------initData--------device:  " + device);
        LogUtil.e(TAG, "------initData--------discribeBoolean:  " + discribeBoolean);
        // Only the text before the first ";" of NetUtils.SESSION_ID is used. The time zone is
        // multiplied by 3600 and truncated to int, so a getTimeZone() of 8 gives 28800 and 5.5
        // gives 19800.
        mUrl = mUrl + "?" + NetUtils.SESSION_ID.split(";")[0]
                + "&timezone=" + (int) (TimeUtill.getTimeZone() * 60 * 60)
                + "&userId=" + GlobalInfo.user.getUserId()
                + "&plat=android&lang=" + SleepUtil.getLanguage()
                + "&channelId=10200&channelName=sleepace&browsHeight=" + AppUtil.getBrowsHeight(mContext);
        if (category != null) {
            mUrl = mUrl + "&category=" + category;
        }
        // extraParams is appended as-is, with no separator added, so it must begin with "&" (for
        // example "&a=1") to form its own query parameter.
        if (extraParams != null) {
            mUrl = mUrl + extraParams;
        }
        mFrom = intent.getStringExtra("extra_from");
        mShowHead = intent.getBooleanExtra(EXTRA_SHOW_HEAD, false);
        mNeedHost = intent.getBooleanExtra(EXTRA_NEED_HOST, true);
        LogUtil.e(TAG, "------initData--------mFrom:  " + mFrom);
        LogUtil.e(TAG, "------initData--------mShowHead:  " + mShowHead);
        LogUtil.e(TAG, "------initData--------mNeedHost:  " + mNeedHost);

        // The manager and its current sleep-aid album music are captured here so the playVideo
        // bridge method can pause that music later.
        mCentralManager = SceneUtils.getCenteralManager(mContext, 100);
        music = mCentralManager.getCurSleepAidAlbumMusic();
    }


    /**
     * Configures the WebView and then finishes the URL. The host prefix or the describe-URL
     * rebuild is applied first, and the device parameter last, before loading.
     */
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        js = new Js2Android();
        // Page scripts reach every @JavascriptInterface method of Js2Android through the name
        // given here.
        webView.addJavascriptInterface(js, "sleepace");
        //去除白色部分背景颜色
        webView.setBackgroundColor(0);
        webView.setWebViewClient(webViewClient);
        // The next setWebChromeClient call replaces this one, so ReWebViewClient is the chrome
        // client in effect. That client calls back openFileChooserCallBack when the page asks for
        // a file.
        webView.setWebChromeClient(chromeClient);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new ReWebViewClient(this));
        // Makes sure the image directory exists before the camera option of the file chooser can
        // write a picture into it.
        fixDirPath();
        if (mNeedHost) {
            mUrl = WebUrlConfig.HTML5_WEB + mUrl;
        }

        // The rebuilt URL drops the HTML5_WEB prefix as well as the category and extraParams that
        // initData added.
        if(discribeBoolean){
            mUrl = getIntent().getStringExtra(EXTRA_URL);
            mUrl = mUrl + "?" + NetUtils.SESSION_ID.split(";")[0]
                    + "&timezone=" + (int) (TimeUtill.getTimeZone() * 60 * 60)
                    + "&userId=" + GlobalInfo.user.getUserId()
                    + "&plat=android&lang=" + SleepUtil.getLanguage()
                    + "&channelId=10200&channelName=sleepace&browsHeight=" + AppUtil.getBrowsHeight(mContext);
        }
        // Appended in both cases, so the device parameter survives the describe-URL rebuild.
        if (device != null) {
            mUrl = mUrl + "&device=" + device;
        }

        LogUtil.logE("WebView加载Url:" + mUrl);
        LogUtil.d("WebView加载Url:" + mUrl);
        webView.loadUrl(mUrl);
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    };

    /**
     * Tracks each main-page load with the two flags and the timeout runnable, and routes every
     * failure to the LOAD_ERROR message.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadErr = false;
            loadOver = false;
            // Removing the pending runnable first means only the newest load's timeout is queued.
            // Redirects and links loaded through shouldOverrideUrlLoading therefore restart the 15
            // second window.
            handler.removeCallbacks(mHideLoadingDialogRunnable);
            handler.postDelayed(mHideLoadingDialogRunnable, LOADING_TIME_OUT);
            LogUtil.showMsg("onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            loadOver = true;
            // An error seen during this load shows the failure panel even though the page itself
            // reported finishing. The 200 ms delay lets the finish handling run first.
            if (loadErr) {
                handler.sendEmptyMessageDelayed(LOAD_ERROR, 200);
            }
            LogUtil.showMsg("onPageFinished:" + url + "loadErr:" + loadErr);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP errors on sub-resources such as images are ignored. Only a failing main
            // document swaps in the failure panel.
            if (request.isForMainFrame()) {
                loadErr = true;
                handler.sendEmptyMessageDelayed(LOAD_ERROR, 200);
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload and the WebResourceRequest overload below both set the flag and post
            // LOAD_ERROR. The request overload does not check isForMainFrame, so it also fires for
            // sub-resource errors.
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadErr = true;
            LogUtil.eThrowable(TAG,"33333333333333333333");
            handler.sendEmptyMessageDelayed(LOAD_ERROR, 200);
            LogUtil.showMsg("onReceivedError code:" + errorCode + ",url:" + failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            loadErr = true;
            handler.sendEmptyMessageDelayed(LOAD_ERROR, 200);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时停止加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.showMsg("shouldOverride:" + url);
            // Every navigation is loaded inside this same WebView, and returning true marks it as
            // handled. onPageStarted then fires again for the new URL.
            view.loadUrl(url);
            return true;
        }

    };


    /**
     * Looks up the views, sets the failure text and wires clicks. Both the back arrow and the
     * retry button are handled by onClick.
     */
    private void initView() {
        tv_title_webview = (TextView) findViewById(R.id.tv_title);
        iv_left_webview = (ImageView) findViewById(R.id.iv_left_webview);
        webView = (WebView) findViewById(R.id.webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webui_title_bar = (LinearLayout) findViewById(R.id.webui_title_bar);
        mWebFialed = (RelativeLayout) findViewById(R.id.web_no_net);
        TextView mErrorTips = (TextView) findViewById(R.id.syn_data_tv_error);
        mErrorTips.setText(getString(R.string.net_failed_try_layter));
        findViewById(R.id.syn_data_next).setVisibility(View.GONE);

        iv_left_webview.setOnClickListener(WebViewActivity.this);
        if (!mShowHead) {
            webui_title_bar.setVisibility(View.GONE);
        }
        findViewById(R.id.syn_data_next).setVisibility(View.GONE);
        findViewById(R.id.syn_data_bt_retry).setOnClickListener(WebViewActivity.this);
        if (!TextUtils.isEmpty(mTitle)) {
            tv_title_webview.setText(mTitle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_webview:
                // Before closing, returns to the screen named by the "extra_from" extra; any other
                // value simply finishes. back2sleepHelper and onKeyDown use the same rule.
                if (mFrom != null && mFrom.equals("RegisterActivity")) {
                    startActivity(RegisterActivity.class);
                } else if (mFrom != null && mFrom.equals("RawDataActivity")) {
                    startActivity(RawDataActivity.class);
                }
                finish();
                break;
            case R.id.syn_data_bt_retry:
                // With a network available, the page is shown again and the full mUrl is
                // requested. Without one, only the title bar is shown, so the back arrow stays
                // reachable over the failure panel.
                if (NetUtils.NetWorkConnect(WebViewActivity.this)) {
                    webui_title_bar.setVisibility(View.GONE);
                    webView.reload();
                    webView.goBack();
                    webView.loadUrl(mUrl);
                    webView.setVisibility(View.VISIBLE);
                    mWebFialed.setVisibility(View.GONE);
                } else {
                    webui_title_bar.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Runs on the main thread and does all the view switching for load errors, connectivity
     * changes and the friend-report flow, so callers on other threads post messages here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage=============== msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    hideLoading();
                    break;
                case LOAD_ERROR:
                    // Skipped once the activity is no longer alive, because delayed LOAD_ERROR
                    // messages can arrive after the page has been left.
                    if (ActivityUtil.isActivityAlive(WebViewActivity.this)) {
                        webui_title_bar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        mWebFialed.setVisibility(View.VISIBLE);
                        tv_title_webview.setText(mTitle);
                        tv_title_webview.setVisibility(View.VISIBLE);
                        tv_title_webview.setTextColor(getResources().getColor(R.color.COLOR_3));
                    }
                    break;
                case NET_CONNECT:
                    mWebFialed.setVisibility(View.GONE);
                    // Title text and bar are cleared only when no header was asked for. With
                    // EXTRA_SHOW_HEAD the bar stays as the failure handling left it.
                    if (!mShowHead) {
                        webui_title_bar.setVisibility(View.GONE);
                        tv_title_webview.setText("");
                        tv_title_webview.setVisibility(View.GONE);
                        tv_title_webview.setTextColor(getResources().getColor(R.color.COLOR_3));
                    }
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    webView.goBack();
                    // Whatever reload and goBack start, this final loadUrl requests the full built
                    // URL again, and its onPageStarted restarts the timeout.
                    webView.loadUrl(mUrl);
                    break;
                case NO_NET_WORK:
                    webui_title_bar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    mWebFialed.setVisibility(View.VISIBLE);
                    break;
                case MSG_WHAT_TO_FRIEND_REOPRT:
                    hideLoading();
                    int total = msg.arg1;
                    User friend = (User) msg.obj;
                    // A total of 0 from the history download opens the friend's report directly.
                    // Any other value opens SynDataActivity with the same user.
                    if (total == 0) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_user", friend);
                        startActivityWithBundle(FriendReportActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_user", friend);
                        startActivityWithBundle(SynDataActivity.class, bundle);
                    }
                    break;
                case MSG_WHAT_SHOW_LOADING:
                    showLoading(R.string.waiting);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Methods called by page JavaScript through the interface registered in setWebView. WebView
     * runs these on a background thread, which is why rankInfo routes its dialog and result
     * through the handler.
     */
    public class Js2Android {
        @JavascriptInterface
        public void rankInfo(String memberId, String startTime) {
            // Both arguments must be decimal integer strings, otherwise parseInt throws. A
            // startTime of 0 returns without doing anything.
            final int memID = Integer.parseInt(memberId);
            final int startTM = Integer.parseInt(startTime);
            if (startTM != 0) {
                Intent intent = new Intent(mContext, SynDataActivity.class);
                final List<User> friends = SPUtils.getFriends();
                if (friends != null) {
                    for (int i = 0; i < friends.size(); i++) {
                        final User friend = friends.get(i);
                        // Only the first cached friend whose id matches is used. The loop breaks
                        // after starting one download thread, and no match means nothing happens.
                        if (friend.getUserId() == memID) {
                            handler.sendEmptyMessage(MSG_WHAT_SHOW_LOADING);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    HistoryDataServer historyDataServer = new HistoryDataServer();
                                    SleepDataRemarkDao remarkDao = new SleepDataRemarkDao();
                                    // The download starts one second after the last stored sleep
                                    // record for this friend and ends at the current time in epoch
                                    // seconds.
                                    int startTime = remarkDao.getSleepData(friend.getUserId()) + 1;
                                    Date date = new Date();
                                    int endTime = (int) (date.getTime() / 1000);
                                    int total = historyDataServer.downHistoryDataWithBeginGetPageSize(startTime, endTime, 1, 1, friend.getUserId());
                                    // Hands the result back to the main thread, which hides the
                                    // loading dialog and picks the screen based on total.
                                    handler.obtainMessage(MSG_WHAT_TO_FRIEND_REOPRT, total, 0, friend).sendToTarget();
                                }
                            }).start();
                            break;
                        }
                    }
                }
            } else {
                return;
            }
        }

        //停止播放背景音乐
        @JavascriptInterface
        public void playVideo() {
            LogUtil.e(TAG, "===关闭音乐===");
            mCentralManager.musicPause(music);
        }

        //添加好友
        @JavascriptInterface
        public void attentionFriend() {
            // Records the logged-in user's id and gender on the application before opening
            // FriendAddActivity. back2sleepHelper then closes this page.
            SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
            SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
            Intent in = new Intent(WebViewActivity.this, FriendAddActivity.class);
            startActivity(in);
            back2sleepHelper();
        }

        //返回按钮
        @JavascriptInterface
        public void back2sleepHelper() {
            if (mFrom != null && mFrom.equals("RegisterActivity")) {
                startActivity(RegisterActivity.class);
            } else if (mFrom != null && mFrom.equals("RawDataActivity")) {
                startActivity(RawDataActivity.class);
            }
            finish();
        }

        //分享
        @JavascriptInterface
        public void shareArticle(String url, String title, String iconUrl) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_icon_url", iconUrl);
            bundle.putString("extra_url", url);
            bundle.putString("extra_title", title);
            // Request code 100 matches neither upload case in onActivityResult, so the share
            // result only reaches the superclass.
            startActivityWithBundle4Result(ShareActivity.class, bundle, 100);
        }

        //跳转至好友报告页面
        @JavascriptInterface
        public void FriendReport(int userId) {
            List<User> mFriends = new ArrayList<User>();
            String strFriends = SPUtils.getWithUserId("friends", "");
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(strFriends)) {
                mFriends = gson.fromJson(strFriends, new TypeToken<ArrayList<User>>() {
                }.getType());
            } else {
                LogUtil.logE("缓存的好友串是空的");
            }
            User friend = null;
            // The loop does not stop at a match, so if ids are duplicated the last matching entry
            // is used.
            for (int i = 0; i < mFriends.size(); i++) {
                User user = mFriends.get(i);
                int id = user.getUserId();
                if (id == userId) {
                    friend = user;
                }
            }

            if (friend != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_user", friend);
                startActivityWithBundle(FriendReportActivity.class, bundle);
            }
        }

        //弹窗
        @JavascriptInterface
        public void popUp(String type, String text) {
            // "notification" shows a plain tip and "button" a confirm/cancel dialog where both
            // buttons just dismiss. Any other type does nothing, and a null type throws.
            if (type.equals("notification")) {
                DialogUtil.showTips(WebViewActivity.this, text);
            } else if (type.equals("button")) {
                DialogUtil.showSaveAndNetDialog(WebViewActivity.this, text, getString(R.string.confirm), getString(R.string.cancel), new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        super.leftButton(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Posted by onPageStarted. If the page neither finished nor stayed error-free within
     * LOADING_TIME_OUT, the failure panel is shown.
     */
    private Runnable mHideLoadingDialogRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            if (loadErr || !loadOver) {
                handler.sendEmptyMessageDelayed(LOAD_ERROR, 0);
            }
        }
    };


    private void initService() {
        Intent intent = new Intent(this, NetWorkConnectService.class);
        conn = new NetWorkConnectServiceConnection();
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NET_CONNECTED);
        netConnectReceiver = new NetConnectReceiver();
        registerReceiver(netConnectReceiver, filter);
    }


    public class NetConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as disconnected, so it leads to NO_NET_WORK.
            boolean connected = intent.getBooleanExtra("connectedInfos", false);
            Message msg = new Message();
            if (connected) {
                msg.what = NET_CONNECT;
            } else {
                msg.what = NO_NET_WORK;
            }
            handler.sendMessage(msg);
        }
    }


    private NetConnectReceiver netConnectReceiver;

    /********************************
     * 上传群图片
     ***********************************
     */
    private ValueCallback<Uri> mUploadMsg;

    /**
     * Keeps the page's upload callback until a file path or null is delivered in onActivityResult
     * or ReOnCancelListener.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Dismissing the chooser without picking still answers the page's callback with null
        // through ReOnCancelListener.
        alertDialog.setOnCancelListener(new ReOnCancelListener());

        alertDialog.setTitle(R.string.options);
        alertDialog.setItems(R.array.options,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of R.array.options picks from the gallery, and any other index
                        // takes a picture. The intent is kept because retrievePath needs it later.
                        if (which == 0)// 相册
                        {
                            mSourceIntent = ImageUtil.choosePicture();
                            startActivityForResult(mSourceIntent,
                                    REQUEST_CODE_PICK_IMAGE);
                        } else// 相机
                        {
                            mSourceIntent = ImageUtil.takeBigPicture();
                            startActivityForResult(mSourceIntent,
                                    REQUEST_CODE_IMAGE_CAPTURE);
                        }

                    }

                });
        alertDialog.show();
    }

    private void fixDirPath() {
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Holds the last chooser intent so onActivityResult can resolve a camera capture, which may
     * return no data intent.
     */
    private Intent mSourceIntent;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful pick or capture resolves the source path and passes a file Uri to the page,
        // or null when the path is empty or the file does not exist. The callback is then cleared
        // so it is used only once.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                case REQUEST_CODE_IMAGE_CAPTURE:
                    try {
                        if (mUploadMsg != null) {
                            String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                            if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                                Uri uri = Uri.fromFile(new File(sourcePath));
                                mUploadMsg.onReceiveValue(uri);
                            } else {
                                Log.w(TAG, "sourcePath empty or not exists.");
                                mUploadMsg.onReceiveValue(null);
                            }
                            mUploadMsg = null;
                        } else {

                            // With no pending upload callback, this returns before
                            // super.onActivityResult is called.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (mUploadMsg != null && (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_IMAGE_CAPTURE)) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }

    }


    private class ReOnCancelListener implements
            DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }


    /**
     * Releases what init set up: the receiver, the service binding, and any queued timeout
     * runnables or messages, so none of them runs after the WebView is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netConnectReceiver);
        unbindService(conn);
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Steps back through the WebView history when possible. Otherwise it finishes with a slide
     * animation and records the user's id and gender on the application.
     */
    private void finishActivity() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
            SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity, optionally reopening the "extra_from" screen first,
        // rather than stepping back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFrom != null && mFrom.equals("RegisterActivity")) {
                startActivity(RegisterActivity.class);
            } else if (mFrom != null && mFrom.equals("RawDataActivity")) {
                startActivity(RawDataActivity.class);
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Parses an X.509 certificate from a raw resource. It returns null if parsing fails, and the
     * stream is closed in every case.
     */
    public static Certificate getCertificateForRawResource(int resourceID, Context context) {
        // 从res/raw 目录下获取证书
        Resources res = context.getResources();
        InputStream caInput = res.openRawResource(resourceID);
        Certificate ca = null;
        try {
            // X.509是常见的证书格式标准
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(caInput);
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            try {
                caInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ca;
    }


    public static Certificate convertSSLCertificateToCertificate(SslCertificate sslCert) {
        Certificate cert = null;
        Bundle certBundle = SslCertificate.saveState(sslCert);
        // Reads the encoded certificate bytes that SslCertificate.saveState stores under this key.
        // If there are no bytes, or they do not parse as X.509, the method returns null.
        byte[] bytes = certBundle.getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                Certificate trustedCa = certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
                cert = trustedCa;
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }
        return cert;
    }

}
