/*
 * One screen with two modes, picked from the caller name in mFrom. In the first mode it collects a
 * password when coming from registration or account binding. In the second it collects a phone
 * number or email when coming from login to recover a password. init picks the mode, then initHead
 * shapes the input field and installs a watcher that gates the confirm button. onClick sends the
 * confirm tap down a separate branch for each caller. Server replies arrive in onHttpCallback by
 * response code; a successful registration stores the user, starts background setup, and runs
 * GetSceneInfoTask, which moves on to SexSelectActivity.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.mine.activitys.BindAccountStep2Activity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.splash.utils.MaxLengthWatcher;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.splash.utils.TimeFormatTask;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.UpLoadTimeZoneUtls;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field values depend on mFrom, which comes from BaseNetActivity. That value must be non-null
 * before init runs, because equals is called on it directly.
 */
public class PasswordSetActivity extends BaseNetActivity {
    private static final String TAG = "PasswordSetActivity";
    @InjectView(R.id.head_iv_back)
    ImageView headIvBack;
    @InjectView(R.id.head_tv_title)
    TextView headTvTitle;
    @InjectView(R.id.head_right)
    TextView headRight;
    @InjectView(R.id.pt_login_password)
    TextView ptLoginPassword;
    @InjectView(R.id.password_set_password)
    EditText passwordSetPassword;
    @InjectView(R.id.password_visible)
    ImageView passwordVisible;
    @InjectView(R.id.password_set_input)
    FrameLayout passwordSetInput;
    @InjectView(R.id.password_set_confirm)
    Button passwordSetConfirm;
    @InjectView(R.id.activity_password_set)
    RelativeLayout activityPasswordSet;

    /**
     * Toggled by the eye icon in onClick; initHead reads it once at startup, so the field always
     * starts masked.
     */
    private boolean mPasswordShow = false;
    /**
     * 代表是哪个页面进来的
     */
    private int FROM = 1;
    /**
     * Only filled when FROM is 1. The registration branch sends them to the server, and the phone
     * number is saved as the "account" preference after a successful registration.
     */
    private String mPhoneNumber, mVerficationCode;
    /**
     * When this holds "set_psd", the registration caller takes the set-password path instead of
     * the full registration path. The recovery branch forwards the same value to CheckoutActivity.
     */
    private String get_password;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_set);
        ButterKnife.inject(this);
        // Mode 1 when the caller is "RegisterActivity" or BindAccountStep2Activity, mode 2
        // otherwise; for example, "LoginActivity" gives 2.
        FROM = mFrom.equals("RegisterActivity") || BindAccountStep2Activity.class.getSimpleName().equals(mFrom) ? 1 : 2;
        get_password = getIntent().getStringExtra("SET_PASSWORD");
        // FROM must be set before this call, since initHead and the button check it runs both
        // branch on FROM.
        initHead();
        initEvent();
        // The phone number and code are read after initHead because nothing in the head setup
        // needs them; in mode 2 they stay null.
        if (FROM == 1) {
            Intent intent = getIntent();
            mPhoneNumber = intent.getStringExtra("phoneNumber");
            mVerficationCode = intent.getStringExtra("verficationCode");
        }
    }

    /**
     * The activity itself is the click listener, so both taps land in onClick and are told apart
     * by view id.
     */
    private void initEvent() {
        passwordVisible.setOnClickListener(this);
        passwordSetConfirm.setOnClickListener(this);
    }

    private void initHead() {
        headIvBack.setOnClickListener(this);
        //设置密码
        headTvTitle.setText(mFrom.equals("LoginActivity") ? getString(R.string.email_find_password) : getString(R.string.password_setting));
        headRight.setVisibility(View.GONE);
        // Mode 1 is a password field: up to 16 characters, eye toggle shown, and masked or plain
        // text set from mPasswordShow.
        if (FROM == 1) {
            passwordVisible.setVisibility(View.VISIBLE);
            passwordSetPassword.setHint(getString(R.string.psw_set_hint));
            passwordSetPassword.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(16)//限制密码输入长度
            });
            passwordSetConfirm.setText(getString(R.string.confirm));
            //密码是否可见
            if (mPasswordShow) {
                passwordSetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisible.setImageResource(R.drawable.login_btn_eyesopen_nor);
            } else {
                passwordSetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible.setImageResource(R.drawable.login_btn_eyesclose_nor);
            }
        } else {
            // Mode 2 is an account field: the eye toggle is hidden, the input is capped at 64
            // characters, and the button reads as a request for a check code.
            passwordVisible.setVisibility(View.GONE);
            passwordSetPassword.setHint(getString(R.string.input_email));
            passwordSetPassword.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(64)//限制邮箱输入长度
            });
            passwordSetConfirm.setText(getString(R.string.get_check_code));
            ptLoginPassword.setText(getString(R.string.register_email));
        }
        //限制密码输入长度
        if (FROM == 1)
            passwordSetPassword.addTextChangedListener(new MaxLengthWatcher(16, passwordSetPassword));
        //密码
        passwordSetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the button on every edit, so the enabled state always follows the
                // current text length.
                enableOrUnableConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //初始化恢复
        enableOrUnableConfirmButton();
    }

    /**
     * 设置“完成”按钮是否可点击及样式是否可变
     */
    private void enableOrUnableConfirmButton() {
        // Mode 1 enables the button only from 6 characters up: 5 characters leave it disabled and
        // greyed, 6 enable it. Mode 2 enables it for any non-empty text.
        Editable editable = passwordSetPassword.getText();
        int length = editable.length();
        if (FROM == 1) {
            if (length < 6) {     //密码
                passwordSetConfirm.setEnabled(false);
                passwordSetConfirm.setTextColor(getResources().getColor(R.color.COLOR_9_20));
                passwordSetConfirm.setBackgroundResource(R.drawable.bt_unable_type);
            } else {
                passwordSetConfirm.setEnabled(true);
                passwordSetConfirm.setTextColor(getResources().getColor(R.color.COLOR_9));
                passwordSetConfirm.setBackgroundResource(R.drawable.bt_bg);
            }
        } else {
            if (length > 0) {
                passwordSetConfirm.setEnabled(true);
                passwordSetConfirm.setTextColor(getResources().getColor(R.color.COLOR_9));
                passwordSetConfirm.setBackgroundResource(R.drawable.bt_bg);
            } else {
                passwordSetConfirm.setTextColor(getResources().getColor(R.color.COLOR_9_20));
                passwordSetConfirm.setBackgroundResource(R.drawable.bt_unable_type);
                passwordSetConfirm.setEnabled(false);
            }
            // Text longer than 64 is cut back to 64 characters. For example, 70 characters with
            // the caret at 70 become 64 characters with the caret at 64. The setText call fires
            // the watcher again and re-enters this method, but the new length of 64 skips this
            // branch, so the recursion stops after one round.
            if (length > MAX_EMAIL_LENGTH) {
                //删除多余输入的字（不会显示出来）
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, MAX_EMAIL_LENGTH);
                passwordSetPassword.setText(newStr);
                // Re-read after setText so the caret is placed on the field's current text rather
                // than on the Editable that was just replaced.
                editable = passwordSetPassword.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }

    /**
     * 邮箱最大长度
     */
    public static final int MAX_EMAIL_LENGTH = 64;

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick============= mFrom = " + mFrom);
        switch (v.getId()) {
            case R.id.head_iv_back:
                this.finish();
                break;
            case R.id.password_visible:
                //密码是否明文显示
                if (mPasswordShow) {
                    mPasswordShow = false;
                    // The caret position is saved and restored around the transformation swap so
                    // toggling visibility does not move the caret.
                    int cursorIndex = passwordSetPassword.getSelectionStart();
                    passwordSetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordSetPassword.setSelection(cursorIndex);
                    passwordVisible.setImageResource(R.drawable.login_btn_eyesclose_nor);
                } else {
                    mPasswordShow = true;
                    int cursorIndex = passwordSetPassword.getSelectionStart();
                    passwordSetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordSetPassword.setSelection(cursorIndex);
                    passwordVisible.setImageResource(R.drawable.login_btn_eyesopen_nor);
                }
                break;
            case R.id.password_set_confirm:
                // Recovery path: the trimmed input must pass the phone check or the email check.
                // CheckoutActivity receives USER_METHOD 2 for a phone number or 1 for an email. If
                // both checks pass, the email value wins because it is written last.
                if ("LoginActivity".equals(mFrom)) {//找回密码
                    String user_id = passwordSetPassword.getText().toString().trim();
                    if (!TextUtils.isEmpty(user_id)) {
                        boolean isPhone = CheckInvalidUtils.checkPhoneNumber(user_id);
                        boolean isEmail = StringUtil.validateEmail(user_id);
                        if (isPhone || isEmail) {
                            Intent i = new Intent(this, CheckoutActivity.class);
                            if (isPhone)
                                i.putExtra("USER_METHOD", 2);
                            if (isEmail)
                                i.putExtra("USER_METHOD", 1);
                            i.putExtra("USER_ID", user_id);
                            i.putExtra("SET_PASSWORD", "set_psd");
                            startActivity(i);
                        } else {
                            Toast.makeText(this, getString(R.string.account_type_erro), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "账号为空", Toast.LENGTH_SHORT).show();
                    }
                } else if ("RegisterActivity".equals(mFrom)) {//注册
                    // Set-password path: the password must pass checkPassword. The account, type
                    // and code come from this activity's own intent extras. No request is sent
                    // while there is no network, and the loading indicator appears only after the
                    // request is issued.
                    if ("set_psd".equals(get_password)) {
                        // The text is not trimmed here, unlike the other branches, so surrounding
                        // spaces count toward the password check.
                        String passwd = passwordSetPassword.getText().toString().toString();
                        if (CheckInvalidUtils.checkPassword(passwd)) {
                            Intent intent = getIntent();
                            String type = intent.getStringExtra("type");
                            String account = intent.getStringExtra("user_id");
                            String code = intent.getStringExtra("code");
                            if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                                Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                            } else {
                                RegisterUtils.setPassword(this, account, type, code, passwd);
                                showLoading(R.string.waiting);
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.pwd_err), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 注册
                        String email = passwordSetPassword.getText().toString().trim();
                        // The same trimmed text is sent as both the email and the password, with
                        // "2" as the type argument, together with the phone number and code from
                        // init.
                        String passwd = email;//邮箱，密码一致
                        if (RegisterUtils.checkRegisterArgs(this, mPhoneNumber, passwd, "2", email, mVerficationCode, true)) {
                            // The loading indicator is shown before the network check, so the
                            // offline branch below has to hide it again.
                            showLoading(R.string.waiting);
                            NetUtils.clearCookie();
                            if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                                Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                                hideLoading();
                            } else {
                                RegisterUtils.doRegister(PasswordSetActivity.this, mPhoneNumber, passwd, "2", email, mVerficationCode);
                            }
                        }
                    }
                } else if (BindAccountStep2Activity.class.getSimpleName().equals(mFrom)) {//设置密码
                    // Bind path: the trimmed text is returned to the caller under "extra_psw" with
                    // result code 10 and also saved in preferences under "extra_bind_set_psw". No
                    // check runs here beyond the 6-character button gate.
                    Intent intent = new Intent();
                    intent.putExtra("extra_psw", this.passwordSetPassword.getText().toString().trim());
                    String psw = this.passwordSetPassword.getText().toString().trim();
                    mSp.edit().putString("extra_bind_set_psw", psw).commit();
                    this.setResult(10, intent);
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onHttpCallback(int respCode, BaseBean model) {
        String tips;
        switch (respCode) {
            case 1:
                //注册
                hideLoading();
                if (model != null) {
                    // A non-null model for code 1 is assumed to be a LoginResultBean; status 0
                    // means success, and any other status shows the server's message.
                    LoginResultBean registerResultBean = (LoginResultBean) model;
                    if (registerResultBean.getStatus() == 0) {
                        //注册成功直接登录
                        LoginResultBean.UserInfo userInfo = registerResultBean.getData().getUser();
                        GlobalInfo.user.setUserId(userInfo.getUserId());
                        GlobalInfo.user.email = userInfo.getEmail();
                        GlobalInfo.user.nickname = userInfo.getNickname();
                        GlobalInfo.user.gender = userInfo.getGender();
                        GlobalInfo.user.height = userInfo.getHeight();
                        GlobalInfo.user.weight = userInfo.getWeight();
                        GlobalInfo.user.birthday = userInfo.getBirthday();
                        GlobalInfo.user.mobile = userInfo.getMobile();
                        GlobalInfo.user.avatar = userInfo.getAvatar();
                        // The password is read from the field at reply time, so it is whatever the
                        // field holds when the response arrives.
                        GlobalInfo.user.password = passwordSetPassword.getText().toString().trim();
                        LoginResultBean.SystemInfo system = registerResultBean.getData().getSystem();
                        String xmly = system.getXmly();
                        String chunyu = system.getChunyu();
                        String smplan = system.getSmplan();
                        String sleepSystem = system.getSleepSystem();
                        SleepUtil.SetGlobalInfos(sleepSystem, chunyu, smplan, xmly);
                        //保存账号密码，便于下次自动登录
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putString("account", mPhoneNumber);
                        editor.putString("password", GlobalInfo.user.password);
                        editor.putString("system", system.toString());
                        editor.commit();

                        //userInfo
                        SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
                        // The same editor is reused after the application's member id is set, and
                        // a second commit saves the user JSON.
                        editor.putString("userInfo", GlobalInfo.user.getJsonString());
                        editor.commit();
                        //修改当前用户的性别
                        SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
                        //下载demo数据
                        HistoryDataServer historyDataServer = new HistoryDataServer();
                        historyDataServer.downloadDemoDataAsync(GlobalInfo.user.getUserId());

                        // 新注册用户手机时区处理
                        UpLoadTimeZoneUtls upLoadTimeZoneUtls = new UpLoadTimeZoneUtls();
                        upLoadTimeZoneUtls.uploadTimeZone(this);

                        // timeMode becomes 24 when the device uses the 24-hour clock and 12
                        // otherwise, and TimeFormatTask is started with that value.
                        boolean is24Hour = TimeUtill.HourIs24();//true 24小时制 false 12小时制
                        int timeMode = 12;//12小时制 为12  24小时制为24
                        if (is24Hour) {
                            timeMode = 24;
                        } else {
                            timeMode = 12;
                        }
                        new TimeFormatTask(timeMode).start();
                        // This method does not leave the screen on success; GetSceneInfoTask shows
                        // the success toast and navigates once its background fetch ends.
                        new GetSceneInfoTask().execute();
                    } else {
                        tips = registerResultBean.getMsg();
                        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    tips = getString(R.string.create_account_fail);
                    Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                hideLoading();
                if (model != null) {
                    // A non-null model for code 6 is assumed to be a VerificationCodeResultBean.
                    // On status 0, the "user_id" extra is saved as the account and the login
                    // screen opens. A null model only hides the loading indicator, with no
                    // message.
                    VerificationCodeResultBean forgetPasswordStepSecond = (VerificationCodeResultBean) model;
                    if (forgetPasswordStepSecond.getStatus() == 0) {
                        String eamil_psd = passwordSetPassword.getText().toString().toString();
                        String account = getIntent().getStringExtra("user_id");
                        mSp.edit().putString("account", account).commit();
                        Intent intent = new Intent(PasswordSetActivity.this, LoginActivity.class);
                        startActivity4I(intent);
                        tips = getString(R.string.set_password_success);
                        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                    } else {
                        tips = forgetPasswordStepSecond.getMsg();
                        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1007:
                // The cast happens before the null check, which is allowed because casting null
                // succeeds. Status 0 closes the screen, another status shows the server message in
                // a dialog, and a null result does nothing further.
                ResultCommon result = (ResultCommon) model;
                hideLoading();
                if (result != null && result.getStatus() == 0) {
                    finish();
                } else if (result != null) {
                    DialogUtil.showTips(mContext, result.getMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs after a successful registration: it fetches scene data off the main thread, then moves
     * to SexSelectActivity.
     */
    class GetSceneInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            // get scene info
            String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
            LogUtil.showMsg(TAG + " sceneRes:" + sceneRes);
            try {
                String bannerRes = NetUtils.post(WebUrlConfig.SCENE_BANNER, null, false);
                // The banner reply is cached under "value_banner" only when it parses and its
                // status is 0. A parse error is printed and skipped, so scene parsing still runs.
                if (!TextUtils.isEmpty(bannerRes)) {
                    JSONObject bannerIRes = new JSONObject(bannerRes);
                    int status = bannerIRes.optInt("status");
                    if (status == 0) {
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putString("value_banner", bannerRes);
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Because of short-circuiting, getClockInfos is called only if parseSceneInfos returns
            // true.
            result = SceneUtils.parseSceneInfos(sceneRes) && SceneUtils.getClockInfos();
            return result;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean resultBoolean) {
            // The boolean result is not consulted: the success toast, the move to
            // SexSelectActivity and finish happen whether or not scene parsing worked.
            super.onPostExecute(resultBoolean);
            String tips = getString(R.string.register_success);
            Toast.makeText(PasswordSetActivity.this, tips, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mContext, SexSelectActivity.class);
            startActivity4I(intent);
            finish();
        }
    }
}
