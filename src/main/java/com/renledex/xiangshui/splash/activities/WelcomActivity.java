/*
 * Shows a first-run guide screen in landscape. A WebView loads a guide page whose query string
 * carries the Wi-Fi state, while a ViewPager pages through four BaseLaunchFragment pages and four
 * buttons mark the current page. Selecting a page posts a message to mHandler, which recolors the
 * buttons. Each way out (the start button, scrolling past the last page, the back key, and the
 * page's JavaScript call to jumpMedia) opens LoginActivity, stores false under KEY_NEW_INSTALL in
 * the application's shared preferences, and finishes. initEvent has to run after initView, because
 * it uses the btnStart that initView looks up.
 */
package com.renledex.xiangshui.splash.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.splash.fragments.BaseLaunchFragment;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.ReWebViewClient;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.List;

public class WelcomActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, ReWebViewClient.OpenFileChooserCallBack {
    public static final String KEY_NEW_INSTALL = "new_install_app";
    /**
     * Message code for mHandler; the message's obj carries the selected page index as an Integer.
     */
    public static final int KEY_CHANGE_COLOR_STATUS = 1;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<Button> btList = new ArrayList<>();
    /**
     * Created with no looper argument while the activity is built on the main thread, so it binds
     * to the main looper. It unboxes msg.obj for KEY_CHANGE_COLOR_STATUS and ignores any other
     * code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEY_CHANGE_COLOR_STATUS:
                    statusChange((Integer) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    private TextView btnStart;
    private ViewPager vpGuide;
    /**
     * Display density set in initView and used to turn dp values into pixels, e.g. 15dp at density
     * 2.0 gives 30px.
     */
    private float scale;
    /**
     * Display height in pixels, set in initView and read by PhoneModeSet to place the dot row.
     */
    private int height;
    /**
     * Counts onPageScrolled callbacks while the last page is showing; onPageScrolled resets it on
     * the other pages.
     */
    private int count = 0;
    private Button bt_01;
    private Button bt_02;
    private Button bt_03;
    private Button bt_04;
    WebView webView;

    /**
     * ORs the base flags with SYSTEM_UI_FLAG_IMMERSIVE_STICKY on API 19 and up, or
     * SYSTEM_UI_FLAG_LOW_PROFILE below that, and applies the result to the decor view.
     */
    public void setHideVirtualKey(Window window) {
        int flag = 1798;
        //大于等于19的系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = flag | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        window.getDecorView().setSystemUiVisibility(flag);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reapplies the hide flags every time the system bars' visibility changes, so bars the
        // user brings back are hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(getWindow());
            }
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        setContentView(R.layout.activity_welcome);
        Intent it = new Intent(this, LoginActivity.class);

        setWebView();
        initData();
        initView();
        initEvent();

    }

    /**
     * Enables JavaScript and DOM storage, exposes Js2Android to the page under the name
     * "sleepace", routes navigation through webViewClient, then loads the guide URL.
     */
    private void setWebView() {
        webView = (WebView)findViewById(R.id.welcome_web);
        /******************
            硬件加速
         *****************/
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        /*****************
         * 3、网页相关设置
         *****************/
        //获取webSetting对象
        WebSettings webSettings = webView.getSettings();

        //① 支持javascript交互
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //② 不显示缩放控件
        webSettings.setBuiltInZoomControls(false);

        //③ 设置缓存模式 - 默认模式LOAD_DEFAULT
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //④ 支持localStorage缓存 - 提升js性能
        webSettings.setDomStorageEnabled(true);

        //⑤ 通过addJavascriptInterface为JS提供java对象接口：用于js调用android原生方法
        webView.addJavascriptInterface(new Js2Android(), "sleepace");

        // With a transparent background, the views behind the WebView show through wherever the
        // page does not paint.
        webView.setBackgroundColor(Color.TRANSPARENT);

        //设置WebViewClient
        webView.setWebViewClient(webViewClient);

        //设置WebChromeClient：辅助WebView处理图像上传和打开本地文件等操作
        webView.setWebChromeClient(new ReWebViewClient(this));
        // The boolean is appended as text, so on Wi-Fi the URL ends with
        // "?plat=android&isWifi=true".
        boolean isWifi = NetUtils.isWifiConnected(this);
        String url = WebUrlConfig.GUIDE_VIDEO_H5+"?plat=android&isWifi="+isWifi;
        webView.loadUrl(url);
    }

    private void initEvent() {
        // commit writes the flag synchronously, before finish tears down the activity.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                SleepaceApplication.getInstance().mSp.edit().
                        putBoolean(KEY_NEW_INSTALL, false).commit();
                finish();
            }
        });
    }

    /**
     * Reads the display size and density, positions the views, and collects the four indicator
     * buttons in page order. The order matters because statusChange matches a button's list index
     * to the page index. It then attaches the adapter and the page listener.
     */
    private void initView() {
        vpGuide = (ViewPager)findViewById(R.id.vp_guide);
        btnStart = (TextView)findViewById(R.id.btn_start);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).
                getDefaultDisplay();
        int width = display.getWidth();
        height = display.getHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scale = dm.density;
        webView = (WebView)findViewById(R.id.welcome_web);
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.
                LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the start button 15dp from the top-left corner, e.g. 45px at density 3.0.
        tvLp.setMargins((int)(15*scale),(int)(15*scale),0,0);
        btnStart.setLayoutParams(tvLp);
        LinearLayout ll_point = (LinearLayout) findViewById(R.id.ll_point);
        PhoneModeSet(vpGuide, ll_point);
        bt_01 = (Button) findViewById(R.id.bt_01);
        bt_02 = (Button) findViewById(R.id.bt_02);
        bt_03 = (Button) findViewById(R.id.bt_03);
        bt_04 = (Button) findViewById(R.id.bt_04);
        btList.add(bt_01);
        btList.add(bt_02);
        btList.add(bt_03);
        btList.add(bt_04);
        vpGuide.setAdapter(new GuideAdapter(getSupportFragmentManager()));
        vpGuide.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces landscape on every resume, but only asks for it when the current request is
        // something else.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        if(webView != null) {
            webView.reload();
        }
        super.onPause();
    }

    /**
     * The dot row's top margin is 90% of the screen height, or 80% on model "M355". At a height of
     * 1080 that gives 972 or 864. The "I999" and "HUAWEI P7-L05" branches give the same 0.9 as the
     * default. The pager sits 35dp below the top.
     */
    private void PhoneModeSet(ViewPager vpGuide, LinearLayout ll_point) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.
                LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams vpContainer = new RelativeLayout.LayoutParams(RelativeLayout.
                LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        String model = Build.MODEL;
        int marginTop = (int)(height * 0.9);
        if(model.equals("I999")){
            marginTop = (int)(height * 0.9);
        }else if(model.equals("HUAWEI P7-L05")){
            marginTop = (int)(height * 0.9);
        }else if(model.equals("M355")){
            marginTop = (int)(height * 0.8);
        }
        layoutParams.setMargins(0,marginTop,0,0);
        vpContainer.setMargins(0,(int)(35*scale),0,0);
        ll_point.setLayoutParams(layoutParams);
        vpGuide.setLayoutParams(vpContainer);
    }

    /**
     * Four pages with indexes 0 to 3. These match the four entries in each BaseLaunchFragment
     * array and the four indicator buttons.
     */
    private void initData() {
        fragmentList.add(BaseLaunchFragment.newInstance(0));
        fragmentList.add(BaseLaunchFragment.newInstance(1));
        fragmentList.add(BaseLaunchFragment.newInstance(2));
        fragmentList.add(BaseLaunchFragment.newInstance(3));
    }

    /**
     * File-chooser requests from ReWebViewClient get no handling here.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

    }


    /**
     * Serves fragmentList entries by position. FragmentPagerAdapter keeps each fragment it has
     * created in the FragmentManager.
     */
    class GuideAdapter extends FragmentPagerAdapter {

        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Resets every button to COLOR_2_20, then sets the one whose position equals index to
     * COLOR_2_50. An index outside 0 to 3 leaves all of them at COLOR_2_20.
     */
    private void statusChange(int index) {
        for(int i=0;i<btList.size();i++){
            btList.get(i).setBackgroundColor
                    (getResources().getColor(R.color.COLOR_2_20));
            if(index==i){
                btList.get(i).setBackgroundColor
                        (getResources().getColor(R.color.COLOR_2_50));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The last page is position 3. On any other page, count is set to the position. On the
        // last page, each callback adds one, and reaching 4 exits. Arriving from page 2, count is
        // 2; the next two callbacks at position 3 raise it to 3 and then to 4, which starts
        // LoginActivity.
        if(position == btList.size()-1){
            count++;
            if(count==btList.size()){
                startActivity(new Intent(this, LoginActivity.class));
                SleepaceApplication.getInstance().mSp.edit().
                        putBoolean(KEY_NEW_INSTALL, false).commit();
                finish();
            }
        }else{
            count = position;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The index is routed through mHandler rather than passed to statusChange directly. The
        // message is queued, so the recoloring runs after this callback returns.
        mHandler.obtainMessage(KEY_CHANGE_COLOR_STATUS, position).sendToTarget();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply close the screen. It finishes the guide the same way the start
        // button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, LoginActivity.class));
            SleepaceApplication.getInstance().mSp.edit().
                    putBoolean(KEY_NEW_INSTALL, false).commit();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /********************
     *  H5调用java
     ********************/
    public class Js2Android {
        @JavascriptInterface
        public void jumpMedia() {
            startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
            SleepaceApplication.getInstance().mSp.edit().
                    putBoolean(KEY_NEW_INSTALL, false).commit();
            finish();

        }
    }

    /**
     * Most overrides only call super. SSL errors bring up a dialog, and every link navigation
     * stays inside this WebView.
     */
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Each choice in the dialog calls handler.cancel(). The give_up button and cancelling
            // the dialog also finish the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomActivity.this);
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
                    WelcomActivity.this.finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                    WelcomActivity.this.finish();
                }
            });
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Logs the URL and loads it in the same WebView. Returning true keeps the system from
            // handing the URL to another app.
            LogUtil.showMsg("shouldOverride:"+url);
            view.loadUrl(url);
            return true;
        }
    };
}
