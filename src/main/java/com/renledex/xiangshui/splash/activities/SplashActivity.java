/*
 * Runs app start-up: it shows an optional random ad, asks for runtime permissions one at a time,
 * checks for an app update, then logs in and opens the next screen. Control moves from onCreate to
 * checkPermissions, whose grants lead to checkUpdate; the update callback MyCB then posts
 * animTask, which picks password login, a Weixin-type third-party login, offline login or the
 * login screen. The login paths reach goWhere, which pads the time since createTime up to
 * BOOT_MIN_TIME or AD_MIN_TIME before starting the next activity and finishing. mHandler carries
 * the delayed steps, and LoginDelayTask, posted 15 seconds out, is a fallback that runs unless it
 * is removed first.
 */
package com.renledex.xiangshui.splash.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.AuthActivity;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.SynDataActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.UserAdBean;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.db.ParseDescription;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.PermissionDialog;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.ThirdLogin;
import com.renledex.xiangshui.utils.TraceLog;
import com.renledex.xiangshui.utils.configs.SleepConfig;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * run from splash screen
 */

public class SplashActivity extends BaseNetActivity {

    /**
     * Callback for the update check, created in checkUpdate just before the check starts.
     */
    private MyCB checkUpdateCB;
    /**
     * Time the update check began, in epoch milliseconds; animTask and goWhere measure the minimum
     * display times from it, and it stays 0 until checkUpdate runs with storage permission
     * granted.
     */
    private long createTime;
    /**
     * The same list instance is handed to LoginTask's helper and to ThirdLogin.
     */
    private ArrayList<User> members = new ArrayList<User>();
    /**
     * Passed to the login helpers by value, so they cannot change it; it is only set here, so
     * goWhere always takes its where == 1 branch.
     */
    private int go2Where = 1;
    private MusicComparator musicComparator = new MusicComparator();
    /**
     * Base delay unit for loginOffLine and goWhere; it is only set here, so at 0 those runnables
     * post with no added delay.
     */
    private int anim_duration = 0;
    private ImageView logo_img;
    /**
     * Push extras from the launching intent; a non-null mPushType makes goWhere forward both
     * values to MainActivity.
     */
    private String mPushType;
    private String mPushPage;
    private RelativeLayout mAdContainer;
    /**
     * True only when the chosen ad's preference flag is set and its image file exists; it selects
     * the longer AD_MIN_TIME wait in goWhere, even after the user hides the ad.
     */
    private boolean hasAd;
    private TextView tvIgnore;
    private ImageView ivAdBitma;
    private UserAdBean userAdBean;
    /**
     * Set when the ad image is tapped; goWhere then defers navigation until the request-200 result
     * comes back.
     */
    private boolean mClickedAdLink;
    /**
     * Records that goWhere was reached while mClickedAdLink was set, so onActivityResult can call
     * it again.
     */
    private boolean mArrivateGoWhere;
    /**
     * Minimum splash time in ms without an ad; AD_MIN_TIME applies instead when an ad is shown.
     */
    private static final int BOOT_MIN_TIME = 2000;
    private static final int AD_MIN_TIME = 3000;
    /**
     * Request code for the one-at-a-time permission requests; onRequestPermissionsResult matches
     * it as the literal 102.
     */
    private final int requestCode = 102;
    /**
     * Request code for the app settings screen; onActivityResult matches it as the literal 103 and
     * re-checks permissions.
     */
    private final int requestSetCode = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored environment falls back to the build's package environment when no override
        // has been saved.
        int environment = mSp.getInt("sp_key_environment", SleepConfig.PACKAGE_ENVIRONMENT);
        WebUrlConfig.initEnvironment(environment);
        // Hosts saved by the test-model settings ("TestModel") take precedence over the environment.
        SleepaceApplication.getInstance().readSharedPreferences();

        setContentView(R.layout.activity_guide);
        ButterKnife.setDebug(false);

        mAdContainer = (RelativeLayout) this.findViewById(R.id.ad_container);
        tvIgnore = (TextView) this.findViewById(R.id.tv_ignore);
        // Skipping only hides the ad; hasAd is unchanged, so goWhere still waits for AD_MIN_TIME.
        tvIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdContainer.setVisibility(View.GONE);
            }
        });
        ivAdBitma = (ImageView) this.findViewById(R.id.iv_ad);
        // One ad is picked at random from the parsed list; with an empty list both ad views are
        // hidden.
        ArrayList<UserAdBean> userAdBeens = MainActivity.parseUserAd(SplashActivity.this);
        if (userAdBeens.size() > 0) {
            Random random = new Random();
            int i = random.nextInt(userAdBeens.size());
            userAdBean = userAdBeens.get(i);
            if (userAdBean != null) {
                // Example: for ad id 7 the flag key is "boolean_ad7" and the image path is
                // AD_BITMAP_DIR + "ad.jpg7"; both must be present for the ad to show.
                hasAd = mSp.getBoolean("boolean_ad" + userAdBean.id, false);
                File file = new File(Constants.AD_BITMAP_DIR + "ad.jpg" + userAdBean.id);
                if (!file.exists()) {
                    hasAd = false;
                    // The flag is cleared when the image is missing, so later launches also treat
                    // this ad as unavailable.
                    mSp.edit().putBoolean("boolean_ad" + userAdBean.id, false).commit();
                }
                if (hasAd) {
                    mAdContainer.setVisibility(View.VISIBLE);
                    ivAdBitma.setImageBitmap(BitmapFactory.decodeFile(Constants.AD_BITMAP_DIR + "ad.jpg" + userAdBean.id));
                    tvIgnore.setVisibility(View.VISIBLE);

                } else {
                    tvIgnore.setVisibility(View.GONE);
                    mAdContainer.setVisibility(View.GONE);
                }
                ivAdBitma.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ads with empty content do nothing on tap; otherwise 200 is passed, which
                        // matches the onActivityResult branch that clears mClickedAdLink and
                        // resumes goWhere.
                        if (!TextUtils.isEmpty(userAdBean.content)) {
                            mClickedAdLink = true;
                            SleepUtil.checkContentStatus(SplashActivity.this, userAdBean.content, userAdBean.contentStatus, 200, null);
                        }
                    }
                });
            }
        } else {
            tvIgnore.setVisibility(View.GONE);
            mAdContainer.setVisibility(View.GONE);
        }
        //解析辅助类的描述
        ParseDescription.parseDesc();
        // Push extras are read here but only used later, by goWhere.
        Intent intent = getIntent();
        mPushType = intent.getStringExtra("extra_type");
        mPushPage = intent.getStringExtra("extra_page");

        WindowManager wm = this.getWindowManager();
        SleepaceApplication.getInstance().setWindowManager(wm);

        LogUtil.showMsg(TAG + " onCreate---------");
        String formOld = getIntent().getStringExtra("extra_from");
        // Launches marked "old" skip crash-log setup, permissions, the update check and login, and
        // go straight to MainActivity.
        if ("old".equals(formOld)) {
            Intent gointent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(gointent);
            finish();
            return;
        }
		/**
		 * 初始化错误日志收集类,并检测是否有旧错误日志存在,有则发送
		 */
        CrashHandler.getInstance().init(mContext);
        CrashHandler.checkAndSendErrLog(this);

        TraceLog tracelog = new TraceLog();
        tracelog.UpTranceLog();
        new SummaryDao().getLastMonthData(0);

        // Start-up continues only through the permission chain; nothing else in onCreate moves on
        // to the next screen.
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the list of permissions from the permissions array that are not yet granted, but
     * requests only the first, with code 102; each grant brings control back here to request the
     * next, and with none missing it moves on to checkUpdate. Example: with storage granted and
     * location missing, only location is requested; once granted, the list is empty and
     * checkUpdate runs.
     */
    private void checkPermissions() {
        //运行时权限申请
        unauthoPersssions.clear();
        String[] permissions = this.permissions;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.e(TAG, "添加未授权的权限=============" + permissions[i]);
                unauthoPersssions.add(permissions[i]);
            }
        }
        LogUtil.eThrowable(TAG, "===unauthoPersssions==:" + unauthoPersssions.size());

        if (unauthoPersssions.size() > 0) {
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{unauthoPersssions.get(0)}, requestCode);
        } else {
            checkUpdate();
        }
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // Storage permission gates the update check; without a network the check is skipped and
        // animTask runs after BOOT_MIN_TIME.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            checkUpdateCB = new MyCB(this);
            if (NetUtils.isNetWork(this)) {
                CheckUpdateUtil.checkUpdate(checkUpdateCB, SplashActivity.this);
            } else {
                mHandler.postDelayed(animTask, BOOT_MIN_TIME);
            }
            // createTime is taken after the check is started, so the minimum-time math counts from
            // here rather than from onCreate.
            createTime = System.currentTimeMillis();
        } else {
            //权限申请
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    /**
     * Chooses the login path from stored preferences: saved account and password run LoginTask, a
     * stored third-party type of 3 goes through the Weixin branch, and anything else opens the
     * login screen once BOOT_MIN_TIME has passed. It is posted by MyCB, by the upgrade dialog's
     * close, ignore and cancel actions, and from checkUpdate when offline.
     */
    private Runnable animTask = new Runnable() {
        public void run() {
            boolean isAutoLogin = mSp.getBoolean("autoLogin", true);
            String account = mSp.getString("account", "");
            String password = mSp.getString("password", "");
            String log = TAG + " animTask auto:" + isAutoLogin + ",account:" + account;
            Log.e(TAG, log);
            // Only type 3 is handled here; other stored types fall through to the login screen.
            boolean isWeiXinLoginType = mSp.getInt("THIRD_PART_LOGIN_KEY", 0) == 3 ? true : false;
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                new LoginTask(SplashActivity.this, isAutoLogin, account, password).execute();
            } else if (isWeiXinLoginType) {
                // When the package is missing the user only sees a toast and this task starts
                // nothing more; a LoginDelayTask posted by MyCB then finds no password and opens
                // LoginActivity.
                if (RegisterUtils.isAvilible(SplashActivity.this, "com.tencent.mm")) {
                    // Without a network the user is logged in offline instead.
                    if (NetUtils.getNetworkType(SplashActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        loginOffLine();
                    } else {
                        String weixinLoginUID = mSp.getString("third_login_uid", "");
                        String weixinLoginOpenId = mSp.getString("third_login_openId", "");
                        String weixinLoginNickName = mSp.getString("third_login_nickname", "");
                        // All three stored identity values are needed for the silent login; if any
                        // is empty, login opens the interactive authorization screen.
                        if (!TextUtils.isEmpty(weixinLoginUID) && !TextUtils.isEmpty(weixinLoginOpenId) && !TextUtils.isEmpty(weixinLoginNickName)) {
                            ThirdLogin thirdLogin = new ThirdLogin(SplashActivity.this, weixinLoginUID, weixinLoginOpenId, weixinLoginNickName, new LoadingDialog(mContext), mSp, members, go2Where, musicComparator, mHandler, true);
                            thirdLogin.execute();
                        } else {
                            login(SHARE_MEDIA.WEIXIN);
                        }
                    }
                } else {
                    Toast.makeText(SplashActivity.this, getString(R.string.weixin_not_installed), Toast.LENGTH_LONG).show();
                }
            } else {
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - createTime;
                // Pads to BOOT_MIN_TIME: with createTime 1000 and now 1700 the delay is 1300; at
                // now 3500 it goes negative and is clamped to 0.
                long result = BOOT_MIN_TIME - diffTime;
                if (result < 0) {
                    result = 0;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The alive check keeps a destroyed activity from opening the login screen
                        // after the delay.
                        if (ActivityUtil.isActivityAlive(SplashActivity.this)) {
                            startActivity(LoginActivity.class);
                            finish();
                        }
                    }
                }, result);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both pending tasks are removed so they cannot run login or navigation after the activity
        // is gone.
        mHandler.removeCallbacks(animTask);
        mHandler.removeCallbacks(LoginDelayTask);
        super.onDestroy();

        LogUtil.showMsg(TAG + " onDestroy---------");
    }


    @Override
    protected void onHttpCallback(int requestCode, BaseBean bean) {

    }

    @Override
    public void onClick(View v) {

    }

    private void go2UpgradeFromLogin2() {
        Intent intent = new Intent(mContext, UpgradeActivity.class);
        intent.putExtra("extra_from", "login2");
        startActivity(intent);
        finish();
    }

    /**
     * Password login run in the background; its result decides between goWhere and the offline
     * fallback. status starts at -1 and is passed to the helper by value, so the outcome is read
     * back from loginArgs instead.
     */
    class LoginTask extends BaseTask<Void, Void, Boolean> {
        boolean autoLogin;
        LoginActivity.LoginArgs loginArgs;
        long startTime;
        long endTime;
        int status = -1;

        public LoginTask(Context context, boolean auto, String account, String password) {
            super(context, false);
            this.autoLogin = auto;
            loginArgs = new LoginActivity.LoginArgs();
            loginArgs.setAccount(account);
            loginArgs.setPassword(password);
        }

        @Override
        public void onCancel() {
            Log.e(TAG, "onCancel======================");
            super.onCancel();
            // Cancelling an auto-login falls back to the offline login instead of leaving the
            // splash.
            if (autoLogin) {
                loginOffLine();
            }
        }

        @Override
        protected void onPreExe() {
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            // onPostExecute reads the status and error text back from loginArgs; count is passed
            // as it stands when the task runs.
            return SleepUtil.CommonLoginMethod(loginArgs, status, mContext, members, go2Where, mHandler, count);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Results that arrive after the activity has died are dropped.
            if (ActivityUtil.isActivityAlive(SplashActivity.this)) {
                LogUtil.e(TAG, "onPostExecute==================== result = " + result);
                if (result) {
                    // A non-zero user id means GlobalInfo.user was filled in; the plain password
                    // from the request is copied onto it.
                    if (GlobalInfo.user.getUserId() != 0) {
                        GlobalInfo.user.password = loginArgs.password;
                        if (!TextUtils.isEmpty(GlobalInfo.user.avatar)) {

                        }
                    }
                    goWhere();
                } else {
                    // Status 2017 clears the saved password, so the next animTask finds no
                    // credentials and does not retry this password login.
                    if (loginArgs.getStatus() == 2017) {
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putString("password", "");
                        editor.commit();
                    }
                    // A generic failure message is used when the helper left none.
                    if (TextUtils.isEmpty(loginArgs.getErrMsg())) {
                        loginArgs.setErrMsg(getString(R.string.login_fail));
                    }

                    int duration = 1500;
                    DialogUtil.showTips(mContext, loginArgs.getErrMsg(), duration);
                    // Posting with delay 0 runs the offline login on a later handler turn, after
                    // showTips has returned.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loginOffLine();
                        }
                    }, 0);
                }
            }
        }
    }


    /**
     * Runs the offline login, then calls goWhere after three anim_duration units minus the time
     * the offline login took, clamped at 0. Example: with anim_duration 100 and 40 ms spent, the
     * delay is 200 - 40 + 100 = 260; with anim_duration 0 it comes to 0 unless the clock moves
     * back.
     */
    private void loginOffLine() {
        long startTime = System.currentTimeMillis();
        LoginUtils.loginOffLine();
        long endTime = System.currentTimeMillis();
        long diffTime = anim_duration * 2 - (endTime - startTime);
        diffTime += anim_duration;
        if (diffTime < 0) {
            diffTime = 0;
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                goWhere();
            }
        }, diffTime);
    }

    /**
     * Final navigation step. While an ad link is open it only records the arrival; otherwise it
     * posts, after anim_duration, a runnable that tops up the splash time, starts the next screen
     * and finishes. With network and count above 0 that screen is SynDataActivity; in the other
     * cases it is MainActivity, carrying the push extras when mPushType is set.
     */
    private void goWhere() {
        if (mClickedAdLink) {
            mArrivateGoWhere = true;
        } else {
            final int where = go2Where;
            LogUtil.showMsg(TAG + " goWhere:" + where + ",count:" + count);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "goWhere================== count = " + count + "where:" + where);
                    if (where == 1) {

                        if (NetUtils.isNetworkConnected(SplashActivity.this)) {
                            if (count > 0) {
                                long currentTime = System.currentTimeMillis();
                                long diffTime = currentTime - createTime;
                                // With network and count above 0 only the ad time is padded;
                                // without an ad SynDataActivity starts at once.
                                if (hasAd && diffTime < AD_MIN_TIME) {
                                    // SystemClock.sleep blocks the thread that runs mHandler for
                                    // the remaining time.
                                    SystemClock.sleep(AD_MIN_TIME - diffTime);
                                    startActivity(SynDataActivity.class);
                                } else {
                                    startActivity(SynDataActivity.class);
                                }

                            } else {

                                long currentTime = System.currentTimeMillis();
                                long diffTime = currentTime - createTime;
                                if (mPushType == null) {
                                    // With an ad the wait tops up to 3000 ms, otherwise to 2000
                                    // ms: 1200 ms elapsed sleeps 1800 ms with an ad and 800 ms
                                    // without, while 2500 ms without an ad sleeps nothing.
                                    if (hasAd && diffTime < AD_MIN_TIME) {
                                        SystemClock.sleep(AD_MIN_TIME - diffTime);
                                    } else {
                                        if (diffTime < BOOT_MIN_TIME) {
                                            SystemClock.sleep(BOOT_MIN_TIME - diffTime);
                                        }
                                    }
                                    startActivity(MainActivity.class);
                                } else {
                                    // The push extras are forwarded unchanged, under the same keys
                                    // they arrived with.
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("extra_type", mPushType);
                                    intent.putExtra("extra_page", mPushPage);
                                    if (hasAd && diffTime < AD_MIN_TIME) {
                                        SystemClock.sleep(AD_MIN_TIME - diffTime);
                                    } else {
                                        if (diffTime < BOOT_MIN_TIME) {
                                            SystemClock.sleep(BOOT_MIN_TIME - diffTime);
                                        }
                                    }
                                    startActivity(intent);
                                }

                            }
                        } else {
                            // Without network the timing and push handling match the count == 0
                            // case, so SynDataActivity is never chosen offline.
                            long currentTime = System.currentTimeMillis();
                            long diffTime = currentTime - createTime;
                            if (mPushType == null) {
                                if (hasAd && diffTime < AD_MIN_TIME) {
                                    SystemClock.sleep(AD_MIN_TIME - diffTime);
                                } else {
                                    if (diffTime < BOOT_MIN_TIME) {
                                        SystemClock.sleep(BOOT_MIN_TIME - diffTime);
                                    }
                                }
                                startActivity(MainActivity.class);
                            } else {
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("extra_type", mPushType);
                                intent.putExtra("extra_page", mPushPage);
                                if (hasAd && diffTime < AD_MIN_TIME) {
                                    SystemClock.sleep(AD_MIN_TIME - diffTime);
                                } else {
                                    if (diffTime < BOOT_MIN_TIME) {
                                        SystemClock.sleep(BOOT_MIN_TIME - diffTime);
                                    }
                                }
                                startActivity(intent);
                            }
                        }

                        // The splash finishes on every path through where == 1.
                        finish();
                    }
                }
            }, anim_duration);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only a successful return from the authorization screen opened
        // by login is handled here.
        if (requestCode == 100 && resultCode == -1) {
            int operation = data.getIntExtra("extra_operation", -1);
            boolean result = data.getBooleanExtra("extra_result", false);
            // Operation 0 is the value login puts in extra_operation.
            if (operation == 0) {
                SharedPreferences.Editor editor = mSp.edit();
                String mWeixinUid = data.getStringExtra("extra_uid");
                String mWeixinOpenId = data.getStringExtra("extra_openid");
                String mWeixinNickname = data.getStringExtra("extra_nickname");
                // Missing returned identity values fall back to the stored ones; the stored values
                // are also used when the returned openId equals the stored nickname.
                if (TextUtils.isEmpty(mWeixinUid) || TextUtils.isEmpty(mWeixinOpenId) || TextUtils.isEmpty(mWeixinNickname)) {
                    mWeixinUid = mSp.getString("third_login_uid", "");
                    mWeixinOpenId = mSp.getString("third_login_openId", "");
                    mWeixinNickname = mSp.getString("third_login_nickname", "");
                } else {
                    String nickName = mSp.getString("third_login_nickname", "");
                    if (mWeixinOpenId.equals(nickName)) {
                        mWeixinUid = mSp.getString("third_login_uid", "");
                        mWeixinOpenId = mSp.getString("third_login_openId", "");
                        mWeixinNickname = mSp.getString("third_login_nickname", "");
                    }
                }
                // A false extra_result means authorization failed, and nothing further starts.
                if (result) {
                    ThirdLogin thirdLogin = new ThirdLogin(this, mWeixinUid, mWeixinOpenId, mWeixinNickname, new LoadingDialog(mContext), mSp, members, go2Where, musicComparator, mHandler, true);
                    thirdLogin.execute();
                } else {
                    Toast.makeText(mContext, "授权失败...", Toast.LENGTH_LONG).show();

                }
            }
        } else if (requestCode == 200) {
            // Return from the ad link: clearing the flag first lets goWhere navigate, and goWhere
            // is only called again if it was reached while the link was open.
            mClickedAdLink = false;
            if (mArrivateGoWhere) {
                mArrivateGoWhere = false;
                goWhere();
            }
        } else if (requestCode == 103) {
            // Return from app settings re-runs the permission check, which either requests the
            // next missing permission or continues to checkUpdate.
            checkPermissions();
        }
    }

    private void login(SHARE_MEDIA platform) {
        // Opens the authorization screen with operation 0 and request code 100, whose result
        // onActivityResult turns into a ThirdLogin.
        Log.e(TAG, "login=======================weixin");
        Intent register = new Intent(mContext, AuthActivity.class);
        register.putExtra("extra_operation", 0);
        startActivityForResult(register, 100);
    }

    //============================运行时权限处理==================================
    boolean hasPermissionDismiss = false;                         //有权限没有通过
    /**
     * Name of the first denied permission in the latest result, used to pick the dialog text.
     */
    String dismissPermission = "";                                            //被禁止授权的权限名字
    boolean noFurtherNotice = false;                                    //是否勾选不在提示选项
    /**
     * Permissions still missing at the last checkPermissions call; only its first entry is
     * requested each time.
     */
    List<String> unauthoPersssions = new ArrayList<>();
    /**
     * Order matters: storage is requested before location because checkPermissions asks for the
     * first missing entry.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.e(TAG, "onRequestPersionResult================= length:" + permissions.length + "grandLenght:" + grantResults.length);
        // Flags are reset per result so an earlier denial does not carry into this one.
        hasPermissionDismiss = false;
        noFurtherNotice = false;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // Stops at the first denial; checkPermissions requests one permission at a time,
                // so there is one entry to check.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true;
                        dismissPermission = permissions[i];
                        // After a denial, a false rationale means the user chose not to be asked
                        // again, so the dialog button opens app settings instead of asking.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, dismissPermission)) {
                            noFurtherNotice = true;
                        }
                        break;
                    }
                }
                if (hasPermissionDismiss) {                               //如果有没有被允许的权限
                    LogUtil.eThrowable(TAG, "有权限未授予============ 不再提示：" + noFurtherNotice);
                    showAuthorizationDialog(dismissPermission);
                } else {
                    // All granted: re-check to request the next missing permission or continue to
                    // checkUpdate.
                    checkPermissions();
                }
                break;
            default:
                break;

        }

    }


    /**
     * 授权dialog
     */
    private void showAuthorizationDialog(String permission) {
        // Picks the storage or location message by permission; the dialog cannot be dismissed, so
        // start-up only continues through its button.
        LogUtil.eThrowable(TAG, "授权框:" + permission);
        String msg = getString(R.string.permission_save, getString(R.string.app_name));
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            msg = getString(R.string.permission_save, getString(R.string.app_name));
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            msg = getString(R.string.permission_location, getString(R.string.app_name));
        }
        String btnLabel = getString(R.string.permission_btn);
        PermissionDialog tipsDialog = new PermissionDialog(this, msg, btnLabel, onClickListener);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    /**
     * Dialog button: opens the app's settings page for result 103 or asks again through
     * checkPermissions.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (noFurtherNotice) {                       //当勾选了不在提示的时候 直接设置，而不再询问
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, requestSetCode);
            } else {
                //申请权限
                checkPermissions();
            }


        }
    };

    /**
     * Receives the update-check result. A what other than 0 skips the upgrade prompt and schedules
     * login; with 0 and a newer version the user has not ignored, the pending tasks are cancelled
     * and an upgrade dialog is shown, otherwise login is scheduled the same way.
     */
    private class MyCB implements SleepCallBack {
        WeakReference<SplashActivity> mActivityReference;

        MyCB(SplashActivity activity) {
            mActivityReference = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void sleepCallBack(int what, Object obj) {
            SplashActivity activity = mActivityReference.get();
            if (activity != null) {
                if (what == 0) {
                    // When the activity is already finishing, a what of 0 schedules nothing.
                    if (!activity.isFinishing()) {
                        // Example: if version 12 was ignored, 12 is stored here, so a new code of
                        // 12 shows no dialog while 13 does.
                        float oldIgnorVer = mSp.getFloat("old_ignor_app_version", 0);
                        if (GlobalInfo.appVerInfo.hasNewVersion() && GlobalInfo.appVerInfo.newVerCode != oldIgnorVer) {
                            // Both tasks are removed so login does not go on behind the dialog;
                            // the close, ignore and cancel actions re-post animTask, but
                            // LoginDelayTask is not posted again.
                            activity.mHandler.removeCallbacks(animTask);
                            activity.mHandler.removeCallbacks(LoginDelayTask);
                            UpgradeDialog.OperationListener operation = new UpgradeDialog.OperationListener() {

                                @Override
                                public void onUpgrade() {
                                    // Confirming inside DialogUtil's flow starts UpgradeActivity
                                    // and closes the splash; cancelling resumes login through
                                    // animTask.
                                    DialogUtil.showLiuLiangDialogIfNeed(mContext, new DialogUtil.LiuliangOperation() {
                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent(mContext, UpgradeActivity.class);
                                            startActivity4I(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                            mHandler.post(animTask);
                                        }
                                    });
                                }

                                @Override
                                public void onIgnor() {
                                    // Storing the ignored code suppresses the dialog for this
                                    // version on later launches.
                                    mSp.edit().putFloat("old_ignor_app_version", GlobalInfo.appVerInfo.newVerCode).commit();
                                    mHandler.post(animTask);
                                }

                                @Override
                                public void onClose() {
                                    mHandler.post(animTask);
                                }
                            };
                            UpgradeDialog upgradeDialog = new UpgradeDialog(mContext, (short) -1);
                            upgradeDialog.setOperationListener(operation);
                            upgradeDialog.show();
                        } else {
                            // LoginDelayTask fires 15 s later as a fallback, while animTask starts
                            // login right away.
                            mHandler.postDelayed(LoginDelayTask, 15000);
                            mHandler.postDelayed(animTask, 0);
                        }

                    }
                } else {
                    mHandler.postDelayed(LoginDelayTask, 15000);
                    mHandler.postDelayed(animTask, 0);
                }
            }
        }
    }

    /**
     * Fallback run 15 s after the update result: with saved credentials it drops any pending
     * animTask and logs in offline; otherwise it opens the login screen. It is removed in
     * onDestroy, and by MyCB when the upgrade dialog appears.
     */
    private Runnable LoginDelayTask = new Runnable() {
        @Override
        public void run() {
            String account = mSp.getString("account", "");
            String password = mSp.getString("password", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                mHandler.removeCallbacks(animTask);
                loginOffLine();
            } else {
                startActivity(LoginActivity.class);
            }
        }
    };
}
