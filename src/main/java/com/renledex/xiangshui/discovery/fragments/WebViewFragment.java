/*
 * Hosts a WebView that loads a page whose address is built from fragment arguments plus session,
 * time zone, user, language and channel query parameters, and links that page to native screens
 * through a JavaScript object named sleepace. onCreateView runs setup in a fixed order: arguments
 * into fields, view lookup, binding a network service, registering a connectivity receiver, then
 * configuring and loading the WebView. One Handler created with the fragment receives most
 * visibility changes: connectivity broadcasts, page errors, a 15-second timeout and results from
 * the bridge's background download all post to it. File inputs in the page open a
 * gallery-or-camera dialog, and the chosen picture goes back through the stored upload callback.
 * Links to the page's own host stay in the WebView; other links open in an external app.
 */
package com.renledex.xiangshui.discovery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.SynDataActivity;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.fragment.BaseNetFragment;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.common.server.NetWorkConnectService;
import com.renledex.xiangshui.mine.activitys.FriendAddActivity;
import com.renledex.xiangshui.reports.activitys.FriendReportActivity;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.ReWebViewClient;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing ReWebViewClient's chooser callback routes the page's file inputs to
 * openFileChooserCallBack here.
 */
public class WebViewFragment extends BaseNetFragment implements ReWebViewClient.OpenFileChooserCallBack {

    /**
     * Argument keys read in initData; EXTRA_NEED_HOST defaults to true, while EXTRA_SHOW_HEAD and
     * EXTRA_DESCRIBE_URL default to false.
     */
    public static final String EXTRA_NEED_HOST = "extra_need_host";
    public static final String EXTRA_SHOW_HEAD = "extra_show";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_URL_OUTSIDE = "extra_outside_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String EXTRA_DESCRIBE_URL = "extra_describe_url";
    public static final String EXTRA_CATEGORY = "extra_category";

    /**
     * Request codes passed to startActivityForResult; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    /**
     * Message codes for handler: NO_NET_WORK and NET_CONNECT come from NetConnectReceiver,
     * LOAD_ERROR from the start-up check, page errors and the timeout.
     */
    private static final int NO_NET_WORK = 999;//无网络的情况
    private static final int NET_CONNECT = 1000;//网络正常的情况
    private static final int MSG_WEB_SHOW_LOAD_ERROR = 0x1001;
    private static final int LOAD_ERROR = 1002;
    /**
     * Broadcast action the receiver listens for; its boolean extra "connectedInfos" chooses
     * between NET_CONNECT and NO_NET_WORK.
     */
    private static final String NET_CONNECTED = "NETWORK_CONNECTED";

    private LinearLayout webui_title_bar;   //头布局
    private TextView tv_title_webview;      //头名字
    private ImageView iv_left_webview;     //返回按钮
    private WebView webView;
    private Bundle bundle;
    private RelativeLayout mWebFialed;   //重试布局

    private Js2Android js;
    /**
     * Pending upload callback from the page; set in openFileChooserCallBack and cleared after it
     * is answered in onActivityResult or on dialog cancel.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Kept so that a camera result with no data can still read the EXTRA_OUTPUT target the capture
     * was started with.
     */
    private Intent mSourceIntent;
    private boolean mNeedHost;
    private String mUrl;
    private String mTitle;
    private String category;
    private String extraParams;
    private String device;
    private NetConnectReceiver netConnectReceiver;
    private NetWorkConnectServiceConnection conn;
    /**
     * When true, setWebView replaces the built URL with the raw EXTRA_URL argument, dropping both
     * the host prefix and the query added in initData.
     */
    private boolean discribeBoolean;
    /**
     * Reset in onPageStarted and set in onReceivedError, so onPageFinished can tell whether the
     * current load reported an error.
     */
    private boolean loadErr = false;

    /**
     * Delay in milliseconds before error messages reach handler; by then onCreateView has found
     * the views those messages change.
     */
    private static final int POST_DELAY_TIME = 200;
    private static final int MSG_DISMISS_DIALOG = 0x1003;//关闭进度显示
    private static final int MSG_WHAT_TO_FRIEND_REOPRT = 0x3039;
    private static final int MSG_WHAT_SHOW_LOADING = 0x303A;

    private boolean mShowHead = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a network, show progress and arm a 15-second timeout that ends in LOAD_ERROR unless
        // onPageFinished removes it first; without one, post LOAD_ERROR after 200 ms.
        boolean isNetworkAvailable = NetUtils.isNetWork(getActivity());
        if (isNetworkAvailable) {
            showLoading(R.string.waiting);
            handler.postDelayed(loadingDelayTask, 15 * 1000);
        }else{
            handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);
        }

        View view = inflater.inflate(R.layout.activity_webview, null);
        ButterKnife.inject(this, view);
        showLoading(R.string.waiting);
        // initData must run before initView and setWebView, since they read mShowHead, mTitle,
        // mNeedHost and mUrl set there; initView must precede setWebView, which needs webView.
        initData();
        initView(view);
        initService();
        initReceiver();
        setWebView();
        return view;
    }

    /**
     * Copies the arguments into fields and appends the query string; getArguments must return a
     * bundle, and GlobalInfo.user must be set, or this throws.
     */
    private void initData() {
        bundle = getArguments();
        mUrl = bundle.getString(EXTRA_URL);
        mTitle = bundle.getString(EXTRA_TITLE);
        category = bundle.getString(EXTRA_CATEGORY);
        extraParams = bundle.getString(EXTRA_PARAMS);
        device = bundle.getString(EXTRA_DEVICE);
        discribeBoolean = bundle.getBoolean(EXTRA_DESCRIBE_URL, false);

        LogUtil.e(TAG, "------initData--------mUrl:  " + mUrl);
        LogUtil.e(TAG, "------initData--------mTitle:  " + mTitle);
        LogUtil.e(TAG, "------initData--------category:  " + category);
        LogUtil.e(TAG, "------initData--------extraParams:  " + extraParams);
        LogUtil.e(TAG, "------initData--------device:  " + device);
        LogUtil.e(TAG, "------initData--------discribeBoolean:  " + discribeBoolean);

        // Adds the part of NetUtils.SESSION_ID before its first ';', the zone offset multiplied by
        // 3600, the user id, platform, language and channel; a getTimeZone value of 8.0 gives
        // timezone=28800.
        mUrl += "?" + NetUtils.SESSION_ID.split(";")[0] + "&timezone=" + (int) (TimeUtill.getTimeZone() * 60.0f * 60.0f) + "&userId=" + GlobalInfo.user.getUserId() + "&plat=android&lang=" + SleepUtil.getLanguage() + "&channelId=10200&channelName=sleepace";

        if (category != null) {
            // Added only when the category argument is present.
            mUrl += "&category=" + category;
        }
        if (extraParams != null) {
            // Appended verbatim, so extraParams must carry its own leading '&'.
            mUrl += extraParams;
        }

        mFrom = bundle.getString("extra_from");
        mShowHead = bundle.getBoolean(EXTRA_SHOW_HEAD, false);
        // Defaults to true, so without the argument the URL is treated as a path under
        // WebUrlConfig.HTML5_WEB in setWebView.
        mNeedHost = bundle.getBoolean(EXTRA_NEED_HOST, true);

        LogUtil.e(TAG, "------initData--------mFrom:  " + mFrom);
        LogUtil.e(TAG, "------initData--------mShowHead:  " + mShowHead);
        LogUtil.e(TAG, "------initData--------mNeedHost:  " + mNeedHost);

    }

    /**
     * Configures the WebView, finishes the URL and starts the load; every later reload and retry
     * reuses the mUrl completed here.
     */
    private void setWebView() {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        js = new Js2Android();
        // The @JavascriptInterface methods of Js2Android become callable from page scripts as
        // methods of sleepace.
        webView.addJavascriptInterface(js, "sleepace"); //这里要有 Js2Android 里提供的 sleepace 供本地使用
        // Transparent background, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ReWebViewClient(this));
        // Ensures the directory from ImageUtil.getDirPath exists before the page can ask for a
        // camera picture.
        fixDirPath();

        // The host is prefixed after initData built path and query, giving host, path, then query.
        if (mNeedHost) {
            mUrl = WebUrlConfig.HTML5_WEB + mUrl;
        }

        if (discribeBoolean) {
            mUrl = bundle.getString(EXTRA_URL);
        }
        // Appended after the discribeBoolean replacement, so the device parameter is kept in both
        // cases.
        if (device != null) {
            mUrl += "&device=" + device;
        }
        // 日志中不输出会话标识
        LogUtil.e(TAG, "WebView加载Url:" + (mUrl == null ? null : mUrl.replace(NetUtils.SESSION_ID.split(";")[0], "")));
        webView.loadUrl(mUrl);
    }

    /**
     * Finds the views, hides the back and next buttons, hides the title bar unless mShowHead, and
     * sends retry clicks to onClick.
     */
    private void initView(View view) {
        tv_title_webview = (TextView) view.findViewById(R.id.tv_title);
        iv_left_webview = (ImageView) view.findViewById(R.id.iv_left_webview);
        webView = (WebView) view.findViewById(R.id.webView);
        webui_title_bar = (LinearLayout) view.findViewById(R.id.webui_title_bar);
        mWebFialed = (RelativeLayout) view.findViewById(R.id.web_no_net);
        TextView mErrorTips = (TextView) view.findViewById(R.id.syn_data_tv_error);
        mErrorTips.setText(getString(R.string.net_failed_try_layter));//加载失败啦，请稍后再试
        View mNextPage = view.findViewById(R.id.syn_data_next);//下一步

        iv_left_webview.setOnClickListener(this);
        iv_left_webview.setVisibility(View.GONE);
        mNextPage.setVisibility(View.GONE);
        if (!mShowHead) {
            webui_title_bar.setVisibility(View.GONE);
        }
        // 获取点击按钮
        mNextPage = view.findViewById(R.id.syn_data_next);
        mNextPage.setVisibility(View.GONE);
        View mRetryButton = view.findViewById(R.id.syn_data_bt_retry);
        mRetryButton.setOnClickListener(this);

        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mTitle)) {
            tv_title_webview.setText(mTitle);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled; clicks on other views do nothing here.
        switch (v.getId()){
            case R.id.syn_data_bt_retry://重试按钮
                    // With a connection, reloads mUrl and swaps the failure layout for the
                    // WebView; without one, it only shows the title bar and the failure layout
                    // stays.
                    if (NetUtils.NetWorkConnect(getActivity())) {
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

    /**
     * conn is kept so onDestroyView can unbind the same connection.
     */
    private void initService() {
        Intent intent = new Intent(getActivity(), NetWorkConnectService.class);
        conn = new NetWorkConnectServiceConnection();
        getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registered on the activity, so onDestroyView must unregister it there.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NET_CONNECTED);
        netConnectReceiver = new NetConnectReceiver();
        getActivity().registerReceiver(netConnectReceiver, filter);
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * Item 0 picks from the gallery and any other item takes a photo; each starts an activity
     * whose result returns to onActivityResult.
     */
    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Dismissing the dialog by back or outside tap still answers the page, with null.
        alertDialog.setOnCancelListener(new ReOnCancelListener());

        alertDialog.setTitle(R.string.options);
        alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mSourceIntent = ImageUtil.choosePicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                } else {
                    mSourceIntent = ImageUtil.takeBigPicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK_IMAGE && requestCode != REQUEST_CODE_IMAGE_CAPTURE) {
            return;
        }
        if (mUploadMsg == null) {
            return;
        }
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                result = data.getData();
            } else if (requestCode == REQUEST_CODE_IMAGE_CAPTURE && mSourceIntent != null) {
                result = mSourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            }
        }
        mUploadMsg.onReceiveValue(result);
        // Cleared so a later result cannot reuse an already answered callback.
        mUploadMsg = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(netConnectReceiver);
            getActivity().unbindService(conn);
            handler.removeCallbacks(loadingDelayTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the fragment on the constructing thread's looper; bridge and receiver callbacks
     * post here so view changes happen on that thread.
     */
    android.os.Handler handler = new android.os.Handler() {

        public void handleMessage(Message msg) {
            LogUtil.e(TAG, "=======handleMessage======== msg.what = " + msg.what);
            switch (msg.what) {
                // NO_NET_WORK and LOAD_ERROR both hide the WebView behind the failure layout and
                // show the title bar; LOAD_ERROR also shows mTitle in black.
                case NO_NET_WORK:
                    webui_title_bar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    mWebFialed.setVisibility(View.VISIBLE);
                    break;
                case NET_CONNECT:

                    // On reconnection the failure layout goes away, the title is cleared and
                    // hidden again when headerless, and mUrl is loaded afresh.
                    mWebFialed.setVisibility(View.GONE);
                    if (!mShowHead) {
                        webui_title_bar.setVisibility(View.GONE);
                        tv_title_webview.setText("");
                        tv_title_webview.setVisibility(View.GONE);
                        tv_title_webview.setTextColor(getResources().getColor(R.color.COLOR_4));
                    }
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    webView.goBack();
                    webView.loadUrl(mUrl);

                    break;
                case LOAD_ERROR:
                    webui_title_bar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    mWebFialed.setVisibility(View.VISIBLE);
                    tv_title_webview.setText(mTitle);
                    tv_title_webview.setVisibility(View.VISIBLE);
                    tv_title_webview.setTextColor(Color.BLACK);
                    break;
                // arg1 carries the count returned by downHistoryDataWithBeginGetPageSize and obj
                // the friend; a nonzero count opens SynDataActivity, zero opens
                // FriendReportActivity.
                case MSG_WHAT_TO_FRIEND_REOPRT://跳到好友报告
                    hideLoading();
                    int max = msg.arg1;
                    User user = (User) msg.obj;
                    if (max != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_user", user);
                        startActivityWithBundle(SynDataActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_user", user);
                        startActivityWithBundle(FriendReportActivity.class, bundle);
                    }
                    break;
                case MSG_WHAT_SHOW_LOADING:
                    showLoading(R.string.waiting);
                    break;
                case MSG_DISMISS_DIALOG:
                    hideLoading();
                    break;
            }
        }

    };

    /**
     * Called by page scripts on a WebView thread rather than the main thread, so rankInfo hands
     * its UI work to handler.
     */
    public class Js2Android { // 注意这个Js2Android是自定义的类不是系统的，这里类名随意

        @JavascriptInterface
        public void rankInfo(String memberId, String startTime) {
            // Both strings must be decimal integers, or parseInt throws NumberFormatException; a
            // start time of 0 returns before anything happens.
            final int memID = Integer.parseInt(memberId);
            final int startTM = Integer.parseInt(startTime);
            if (startTM == 0)
                return;
            Intent intent = new Intent(getActivity(), SynDataActivity.class);
            // Only the first friend whose id matches gets a background download; no match, or no
            // cached list, does nothing.
            List<User> friends = SPUtils.getFriends();
            if (friends != null) {
                for (int i = 0; i < friends.size(); i++) {
                    final User friend = friends.get(i);
                    if (friend.getUserId() == memID) {
                        //显示进度条在线获取报告中..
                        handler.sendEmptyMessage(MSG_WHAT_SHOW_LOADING);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HistoryDataServer mHistoryDataServer = new HistoryDataServer();
                                SleepDataRemarkDao mRemarkDao = new SleepDataRemarkDao();
                                //目标用户上一次同步的数据时间
                                int LastupdateTime = mRemarkDao.getSleepData(friend.getUserId()) + 1;

                                Date etime = new Date();
                                int endTime = (int) (etime.getTime() / 1000);
                                int max = mHistoryDataServer.downHistoryDataWithBeginGetPageSize(LastupdateTime, endTime, 1, 1, friend.getUserId());
                                // The result goes to handler, which hides the progress started
                                // above and opens the chosen screen.
                                handler.obtainMessage(MSG_WHAT_TO_FRIEND_REOPRT, max, 0, friend).sendToTarget();
                            }
                        }).start();
                        break;
                    }
                }
            }
        }

        @JavascriptInterface
        public void back2sleepHelper() {

        }

        /**
         * 添加好友
         */
        @JavascriptInterface
        public void attentionFriend() {
            //添加关注
            SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());//当前登入用户ID
            // The current user's id and gender are stored on the application before
            // FriendAddActivity opens.
            SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);//当前登入用户性别
            Intent in = new Intent(getActivity(), FriendAddActivity.class);
            startActivity(in);

            back2sleepHelper();
        }


        /**
         * 分享
         */
        @JavascriptInterface
        public void shareArticle(String url, String title, String iconUrl) {

        }

        @JavascriptInterface
        public void FriendReport(int userId) {
            List<User> mFriends = new ArrayList<>();
            String strFriends = SPUtils.getWithUserId("friends", "");
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(strFriends)) {
                mFriends = gson.fromJson(strFriends, new TypeToken<ArrayList<User>>() {
                }.getType());
            } else {
                LogUtil.e(TAG, "缓存的好友串是空的");
            }

            User friend = null;
            // The loop does not stop at a match, so with duplicate ids the last entry wins.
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
    }

    /**
     * Answers the pending upload with null when the options dialog is cancelled, so the page is
     * not left waiting.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    public class NetWorkConnectServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            NetWorkConnectService.MyBinder myBinder = (NetWorkConnectService.MyBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

    }

    public class NetConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "=======onReceive======== intent:  " + intent);
            // A missing extra counts as disconnected.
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

    /**
     * Tracks each page load: clears and sets loadErr, cancels the timeout on finish, and decides
     * where clicked links open.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadErr = false;
            LogUtil.e(TAG, "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The delayed message is posted only when no error was reported during this load.
            if (!loadErr) {
                handler.sendEmptyMessageDelayed(MSG_WEB_SHOW_LOAD_ERROR, POST_DELAY_TIME);
            }

            // Finishing always cancels the 15-second timeout and hides progress, whether or not an
            // error was reported.
            handler.removeCallbacks(loadingDelayTask);
            LogUtil.e(TAG, "onPageFinished:" + url);
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadErr = true;
            // The failure layout appears 200 ms after the error through LOAD_ERROR.
            handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);
            LogUtil.e(TAG, "onReceivedError code:" + errorCode + ",url:" + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            LogUtil.e(TAG, "onReceivedSslError:=================");
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.ssl_error);
            builder.setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e(TAG, "shouldOverride:" + url);
            if (isPageHost(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtil.e(TAG, "no activity for url:" + url);
                }
            }
            return true;
        }
    };

    /**
     * Compares hosts case-insensitively; a null mUrl, url or host gives false, so such links open
     * externally.
     */
    private boolean isPageHost(String url) {
        if (mUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(mUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Timeout for the first load: hides progress and posts LOAD_ERROR after 200 ms; onPageFinished
     * and onDestroyView remove it.
     */
    private Runnable loadingDelayTask = new Runnable() {

        @Override
        public void run() {
            hideLoading();
            handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);
            return;
        }
    };


}
