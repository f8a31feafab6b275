/*
 * Drives the account sign-up screen: an email form, a phone form and a WEIXIN sign-in shortcut.
 * Text watchers keep four is-empty flags, and enableOrUnableRegisterButton combines them with the
 * clause checkbox and REGISTERWAY to enable or disable the register button. The email path
 * validates input and calls RegisterUtils.doRegister; its reply in onHttpCallback case 1 stores
 * the user, runs GetSceneInfoTask and moves on to SexSelectActivity. The phone path checks the
 * account (case 7), then the SMS code (case 8), then opens PasswordSetActivity. WEIXIN sign-in
 * runs through UMShareAPI and umAuthListener into ThirdLogin.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.bean.CheckUserExistResultBean;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.splash.bean.RegisterResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.splash.utils.MaxLengthWatcher;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.splash.utils.TimeCountUtil;
import com.renledex.xiangshui.splash.utils.TimeFormatTask;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.ThirdLogin;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.UpLoadTimeZoneUtls;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseNetActivity {

    private static final String TAG = "RegisterActivity";

    @InjectView(R.id.regist_clause)
    CheckBox registClause;
    @InjectView(R.id.register_tv_clause)
    TextView registerTvClause;
    @InjectView(R.id.regist_eintragung)
    Button registEintragung;
    @InjectView(R.id.regist_method)
    TextView registMethod;
    @InjectView(R.id.register_get_code)
    Button mGetVerificationCodeButton;
    @InjectView(R.id.register_phone_num)
    EditText mPhoneNumberEditText;
    @InjectView(R.id.register_phone_code)
    EditText mPhoneVerficationCodeEditText;
    @InjectView(R.id.login_password_visible)
    ImageView mShowOrHidePassword;
    @InjectView(R.id.register_email_psw)
    EditText mEmailRegisterPasswordEditText;
    @InjectView(R.id.register_email_num)
    EditText mEmailRegisterAccountEditText;
    @InjectView(R.id.icon_weixin)
    ImageView icon_weixin;
    @InjectView(R.id.regist_weixin_way)
    TextView regist_weixin_way;
    @InjectView(R.id.regist_email_way)
    LinearLayout view_email;
    @InjectView(R.id.regist_phone_way)
    LinearLayout view_phone;

    /**
     * These two underline views are not injected; initUI looks them up with findViewById, so they
     * are null until initUI has run. The phone and email tab clicks toggle their visibility.
     */
    private View phone_line;
    private View email_line;
    @InjectView(R.id.phone_way_regist)
    LinearLayout phoneRegisterContainer;
    @InjectView(R.id.register_third_login_container)
    LinearLayout thirdLoginContainer;

    private TextView emial_way_regist_tv;
    private TextView phone_way_regist_tv;

    /**
     * The message what-code that MyHandler answers by setting clickNum back to 0.
     */
    private static final int MSG_WATH_CLEAR_CLICK_NUMBER = 6001;

    private boolean mPasswordShow = false;// 密码是否显示

    /**
     * These four flags are written only by IsEmptyTextWather, one flag per watched field. They
     * start true because every field starts empty. enableOrUnableRegisterButton reads them, taking
     * the two phone flags or the two email flags depending on REGISTERWAY.
     */
    private boolean mIsPhoneNumberEmpty = true; // 手机号是否为空

    private boolean mIsPhoneVerificationCodeEmpty = true; // 验证码是否为空

    private boolean mIsEmailNumberEmpty = true; // 邮箱号是否为空

    private boolean mIsEmailPasswordEmpty = true; // 邮箱密码是否为空

    private List<View> views = new ArrayList<View>();

    private static final int REGISTER_EMAIL = 1;

    private static final int REGISTER_PHONE = 2; // 手机或邮箱注册界面

    /**
     * REGISTERWAY selects the active form: 1 for email, 2 for phone. The tab clicks in onClick
     * switch it. It decides which branch the register click takes, and it is passed to
     * checkUserExist as a string and to PasswordSetActivity under EXTRA_REGISTER_WAY.
     */
    private int REGISTERWAY = REGISTER_EMAIL; // 当前默认注册方式是邮箱

    // 保存寻找到的所有成员的ArrayList
    private ArrayList<User> members = new ArrayList<User>();
    /**
     * members, musicComparator and go2Where (1) are handed unchanged to every ThirdLogin this
     * screen creates.
     */
    private MusicComparator musicComparator = new MusicComparator();
    /**
     * account, password and autoLogin are loaded from mSp in initUI with the defaults "", "" and
     * true.
     */
    private String account; // 帐号
    private String password; // 密码
    private boolean autoLogin; // 自动登录
    private int go2Where = 1;
    private int clickNum = 0;
    private boolean isOver = true;

    /**
     * Built in initEvent as a 60000 ms countdown with 1000 ms ticks, bound to the get-code button.
     * The phone-number watcher calls getIsOver on it, so initEvent must run before any text change
     * reaches that watcher; init keeps that order by calling initEvent before initUI.
     */
    TimeCountUtil timeCountUtil;

    private LoadingDialog loadingDialog;

    /**
     * Set in init from UMShareAPI.get(this). login and umAuthListener use it for authorization and
     * user-info requests.
     */
    private UMShareAPI mShareAPI = null;
    SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;

    /**
     * Counts successful passes through the phone path in this session. onResume loads it from mSp,
     * the get-code click sets it to 0, and each launch of PasswordSetActivity stores it plus one.
     * Example: the stored value is 3, onResume reads 3, and the register click proceeds. After the
     * next success 4 is stored, so on return onResume reads 4 and the register click shows
     * register_check_code and stops.
     */
    private int mRegistCodeCount; // 获取验证码的计数器

    /**
     * Static, so every RegisterActivity instance shares it. exitBy2Click sets it true and a Timer
     * thread sets it back to false 3000 ms later.
     */
    private static Boolean isExit = false; // 双击判断

    // 之前注册的用户信息
    private User mUserInfo;

    // 注册方式，1邮箱，2手机
    public static final String EXTRA_REGISTER_WAY = "registerway";

    /**
     * EXTRA_REGISTER_WAY, EXTRA_PHONE_NUMBER and EXTRA_VERFICATIONCODE are the intent keys under
     * which the phone path hands its data to PasswordSetActivity.
     */
    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";//电话号码

    public static final String EXTRA_VERFICATIONCODE = "verficationCode";//验证码

    /**
     * The SharedPreferences key that holds mRegistCodeCount between onResume, the
     * PasswordSetActivity launches and onDestroy.
     */
    public static final String KEY_REGISTCODE_COUNT = "regist_code_count";

    /**
     * Used as the substring end in the email-account watcher. That watcher compares the length
     * against the literal 64, so the two values must change together.
     */
    private static final int MAX_EMAIL_ACCOUNT_LENGHT = 64;

    /**
     * 判断是不是中文
     */
    private boolean isSimpleCn = true;

    /**
     * setContentView must come before ButterKnife.inject, because the injector searches the
     * inflated layout. Both isSimpleCn branches hide the third-login row and show the email form
     * with REGISTERWAY set to email; they differ only in whether the phone tab container is shown.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);

        if (!isSimpleCn) {
            thirdLoginContainer.setVisibility(View.INVISIBLE);
            phoneRegisterContainer.setVisibility(View.GONE);
            view_phone.setVisibility(View.GONE);
            view_email.setVisibility(View.VISIBLE);
            REGISTERWAY = REGISTER_EMAIL;
        } else {
            thirdLoginContainer.setVisibility(View.INVISIBLE);
            phoneRegisterContainer.setVisibility(View.VISIBLE);
            view_phone.setVisibility(View.GONE);
            view_email.setVisibility(View.VISIBLE);
            REGISTERWAY = REGISTER_EMAIL;
        }
        mShareAPI = UMShareAPI.get(this);

        // MyHandler holds the activity only weakly, so messages still queued after the screen is
        // gone do not keep it alive. The handler is passed to every ThirdLogin.
        mHandler = new MyHandler(this);

        isSimpleCn = true;
        // initEvent has to run first: it creates timeCountUtil, which the watchers added in initUI
        // depend on.
        initEvent();
        initUI();
    }

    /**
     * UI界面初始化
     */
    private void initUI() {
        // The optional "user" extra; mUserInfo is null when the caller did not supply one.
        mUserInfo = (User) getIntent().getSerializableExtra("user");

        account = mSp.getString("account", "");
        password = mSp.getString("password", "");
        autoLogin = mSp.getBoolean("autoLogin", true);

        // 设置密码可见与不可见
        if (mPasswordShow) {
            mEmailRegisterPasswordEditText
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesopen_nor);
        } else {
            mEmailRegisterPasswordEditText
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
            mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesclose_nor);
        }

        mEmailRegisterPasswordEditText.addTextChangedListener(new MaxLengthWatcher(16,mEmailRegisterPasswordEditText));

        // Each EditText can have several watchers, and every one of them fires on each change.
        // Here the empty-flag watcher and the get-code watcher both react to the phone number.
        mPhoneNumberEditText.addTextChangedListener(new IsEmptyTextWather(mPhoneNumberEditText));
        mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Editable editable = mPhoneNumberEditText.getText();
                int len = editable.length();

                // Fewer than 11 characters disables get-code. Exactly 11 enables it only if the
                // countdown has finished. More than 11 leaves the button as it was. Example:
                // typing the 11th digit while a 60 s countdown is still running keeps the button
                // disabled.
                if (len < 11) {
                    mGetVerificationCodeButton.setEnabled(false);
                    mGetVerificationCodeButton.setTextColor(getResources()
                            .getColor(R.color.COLOR_9_20));
                    mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_unable_type);
                } else if (len == 11 && timeCountUtil.getIsOver()) {
                    mGetVerificationCodeButton.setEnabled(true);
                    mGetVerificationCodeButton.setTextColor(getResources()
                            .getColor(R.color.COLOR_9));
                    mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        mPhoneVerficationCodeEditText
                .addTextChangedListener(new IsEmptyTextWather(mPhoneVerficationCodeEditText));
        // The phone input type gives the code field a numeric keypad without setting a length
        // limit; the watcher below enforces the limit.
        mPhoneVerficationCodeEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneVerficationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //验证码长度限制为4
                Editable phonenum = mPhoneVerficationCodeEditText.getText();
                int len = phonenum.length();
                // Truncates to 4 characters. setText fires this watcher again, but the new length
                // of 4 ends that nested call. setText also moves the cursor, so the old selection
                // end is saved first and clamped to the new length. Example: typing a fifth digit
                // with the cursor at 5 gives "1234" with the cursor at 4.
                if(len > 4) {
                    int selEndIndex = Selection.getSelectionEnd(phonenum);
                    String str = phonenum.toString();
                    //截取新字符串
                    String newStr = str.substring(0,4);
                    mPhoneVerficationCodeEditText.setText(newStr);
                    phonenum = mPhoneVerficationCodeEditText.getText();

                    //新字符串的长度
                    int newLen = phonenum.length();
                    //旧光标位置超过字符串长度
                    if(selEndIndex > newLen) {
                        selEndIndex = phonenum.length();
                    }
                    //设置新光标位置
                    Selection.setSelection(phonenum,selEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEmailRegisterPasswordEditText
                .addTextChangedListener(new IsEmptyTextWather(mEmailRegisterPasswordEditText));
        mEmailRegisterAccountEditText
                .addTextChangedListener(new IsEmptyTextWather(mEmailRegisterAccountEditText));
        mEmailRegisterAccountEditText.addTextChangedListener(new TextWatcher() {

                                                                 @Override
                                                                 public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                                                                     Editable editableEmailNum = mEmailRegisterAccountEditText.getText();
                                                                     int lenEmailNum = editableEmailNum.length();
                                                                     // The same truncate-and-clamp pattern as the code
                                                                     // field, with a 64-character limit. It also shows
                                                                     // max_email_account_lenght each time input is cut.
                                                                     if(lenEmailNum > 64) {
                                                                         //光标未移动前对应的位置
                                                                         int selEndIndex = Selection.getSelectionEnd(editableEmailNum);
                                                                         //编辑框中的文本
                                                                         String mEmailText = editableEmailNum.toString();
                                                                         //新截取的文本
                                                                         String newEmailText = mEmailText.substring(0,MAX_EMAIL_ACCOUNT_LENGHT);

                                                                         mEmailRegisterAccountEditText.setText(newEmailText);
                                                                         editableEmailNum = mEmailRegisterAccountEditText.getText();

                                                                         //新字符串的长度
                                                                         int newLen = editableEmailNum.length();
                                                                         //旧光标位置超过字符串长度
                                                                         if(selEndIndex > newLen) {
                                                                             selEndIndex = editableEmailNum.length();
                                                                         }
                                                                         //设置新光标位置
                                                                         Selection.setSelection(editableEmailNum,selEndIndex);
                                                                         Toast.makeText(RegisterActivity.this, getString(R.string.max_email_account_lenght), Toast.LENGTH_SHORT).show();

                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                                                                 }

                                                                 @Override
                                                                 public void afterTextChanged(Editable arg0) {
                                                                 }
                                                             });
        // Checking or unchecking the terms box re-evaluates the register button, because the box
        // is part of that gate.
        registClause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableOrUnableRegisterButton();
            }
        });

        // 设置注册按钮和获取验证码按钮的状态
        enableOrUnableRegisterButton();
        enableOrUnableGetVerficationButton();
        phone_line = findViewById(R.id.phone_line);
        email_line = findViewById(R.id.email_line);
        emial_way_regist_tv = (TextView) findViewById(R.id.emial_way_regist_tv);
        phone_way_regist_tv = (TextView) findViewById(R.id.phone_way_regist_tv);
        // phone_way_regist (the phone tab) is hidden here, even though initEvent gave it a click
        // listener.
        LinearLayout phone_way_regist_view = (LinearLayout) findViewById(R.id.phone_way_regist);
        phone_way_regist_view.setVisibility(View.GONE);
        // With isSimpleCn true, the email tab gets this activity as its click listener, which
        // handles it in the email_way_regist case. Otherwise the tab gets no listener and only its
        // text colour is set.
        if (isSimpleCn) {
            findViewById(R.id.email_way_regist).setOnClickListener(this);
        } else {
            emial_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_3));
            findViewById(R.id.email_way_regist).setOnClickListener(null);
        }
    }

    /**
     * One shared watcher class for the four input fields. It switches on the watched EditText's id
     * to update the matching empty flag, then re-runs enableOrUnableRegisterButton. Any other id
     * is ignored. Length counts every character, so a field holding only spaces counts as not
     * empty here, even though the submit code trims it.
     */
    class IsEmptyTextWather implements TextWatcher {
        private EditText mEditText;

        public IsEmptyTextWather(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            Editable editable = mEditText.getText();
            int len = editable.length();
            switch (mEditText.getId()) {
                case R.id.register_phone_num:
                    if (len > 0) {
                        mIsPhoneNumberEmpty = false;
                    } else {
                        mIsPhoneNumberEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
                case R.id.register_phone_code:
                    if (len > 0) {
                        mIsPhoneVerificationCodeEmpty = false;
                    } else {
                        mIsPhoneVerificationCodeEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
                case R.id.register_email_num:
                    if (len > 0) {
                        mIsEmailNumberEmpty = false;
                    } else {
                        mIsEmailNumberEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
                case R.id.register_email_psw:
                    if (len > 0) {
                        mIsEmailPasswordEmpty = false;
                    } else {
                        mIsEmailPasswordEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    }

    /**
     * 获取/解除 注册按钮Button状态
     */
    private void enableOrUnableRegisterButton() {
        //注册Button可点击状态： 用邮箱注册：邮箱账号和密码都不为空同时“中国服务条款”被勾选；用手机注册：手机号码和验证码都不为空同时“中国服务条款”被勾选
        if ((!mIsPhoneNumberEmpty && !mIsPhoneVerificationCodeEmpty
                && registClause.isChecked() && REGISTERWAY == Integer.parseInt(String.valueOf(REGISTER_PHONE)))
                || (!mIsEmailNumberEmpty && !mIsEmailPasswordEmpty
                && registClause.isChecked() && REGISTERWAY == Integer.parseInt(String.valueOf(REGISTER_EMAIL)))) {
            registEintragung.setEnabled(true);
            registEintragung.setTextColor(getResources().getColor(R.color.COLOR_9));
            registEintragung.setBackgroundResource(R.drawable.bt_bg);
        } else {
            registEintragung.setEnabled(false);
            registEintragung.setTextColor(getResources().getColor(R.color.COLOR_9_20));
            registEintragung.setBackgroundResource(R.drawable.bt_unable_type);
        }

        if(!mIsEmailNumberEmpty && !mIsEmailPasswordEmpty && registClause.isChecked()) {
        }
    }

    /**
     * 获取/解除 获取短信验证码的按钮Button状态
     */
    private void enableOrUnableGetVerficationButton() {
        if (mPhoneNumberEditText.getText().toString().trim().length() == 11) {
            mGetVerificationCodeButton.setEnabled(true);
            mGetVerificationCodeButton.setTextColor(getResources().getColor(R.color.COLOR_9));
            mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
        } else {
            mGetVerificationCodeButton.setEnabled(false);
            mGetVerificationCodeButton.setTextColor(getResources().getColor(R.color.COLOR_9_20));
            mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_unable_type);
        }
    }

    /**
     * Makes this activity the click handler for the tabs, the WEIXIN icon and text, register, the
     * login link, get-code and the eye icon. onClick routes each by view id.
     */
    private void initEvent() {
        findViewById(R.id.phone_way_regist).setOnClickListener(this);
        icon_weixin.setOnClickListener(this);
        regist_weixin_way.setOnClickListener(this);
        registEintragung.setOnClickListener(this);
        registMethod.setOnClickListener(this);
        // 网址下划线
        String s = getString(R.string.regist_clause);

        // The underline, click and colour spans all cover the whole clause string, from 0 to its
        // length. LinkMovementMethod is required; without it the TextView never passes taps to the
        // ClickableSpan.
        SpannableString span = new SpannableString(s);
        int start = 0;
        span.setSpan(new UnderlineSpan(), start, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new Clickable(), start, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.COLOR_4)),
                start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerTvClause.setText(span);
        registerTvClause.setMovementMethod(LinkMovementMethod.getInstance());

        mGetVerificationCodeButton.setOnClickListener(this);
        mShowOrHidePassword.setOnClickListener(this);

        timeCountUtil = new TimeCountUtil(RegisterActivity.this, 60000L, 1000L,
                mGetVerificationCodeButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_password_visible:
                if (mPasswordShow) {
                    mPasswordShow = false;
                    // Changing the transformation method resets the cursor, so the selection start
                    // is saved before the change and restored after it, keeping the cursor in
                    // place while the eye icon toggles.
                    int index = mEmailRegisterPasswordEditText.getSelectionStart();
                    mEmailRegisterPasswordEditText
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEmailRegisterPasswordEditText.setSelection(index);
                    mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesclose_nor);
                } else {
                    mPasswordShow = true;
                    int index = mEmailRegisterPasswordEditText.getSelectionStart();
                    mEmailRegisterPasswordEditText
                            .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEmailRegisterPasswordEditText.setSelection(index);
                    mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesopen_nor);
                }
                break;
            // 手机或者邮箱注册
            case R.id.regist_eintragung:
                // Phone registration: it refuses once mRegistCodeCount reaches 4. After
                // checkRegisterArgs passes, it asks whether the account exists; onHttpCallback
                // case 7 handles that reply as a CheckUserExistResultBean.
                if (REGISTERWAY == Integer.parseInt(String.valueOf(REGISTER_PHONE))) {
                    // 验证次数达到上限时提示
                    if (mRegistCodeCount >= 4) {
                        Toast.makeText(mContext, getString(R.string.register_check_code), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String account = mPhoneNumberEditText.getText().toString().trim();
                    String verficationCode = mPhoneVerficationCodeEditText.getText().toString().trim();
                    if (RegisterUtils.checkRegisterArgs(this, account, "", String.valueOf(REGISTER_PHONE), "", verficationCode, false)) {
                        RegisterUtils.checkUserExist(this, account, String.valueOf(REGISTERWAY));
                    }


                } else {
                    // Email registration passes the password twice, as password and as
                    // confirmation. The loading dialog is shown before the network check, so the
                    // no-network branch hides it again. If the request goes out, the dialog stays
                    // up until case 1 or GetSceneInfoTask closes it.
                    String account = mEmailRegisterAccountEditText.getText().toString().trim();
                    String password = mEmailRegisterPasswordEditText.getText().toString().trim();
                    if (RegisterUtils.checkRegisterArgs(this, account, password,  String.valueOf(REGISTER_EMAIL), password, "", true)) {
                        showLoading(R.string.waiting);
                        NetUtils.clearCookie();
                        if(NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET){
                            Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                            hideLoading();
                            return;
                        }
                        RegisterUtils.doRegister(this, account, password, String.valueOf(REGISTER_EMAIL), password, "");
                    }
                }
                break;

            // 微信登录
            case R.id.icon_weixin:
            // Both WEIXIN views lead here. Sign-in starts only when RegisterUtils.isAvilible finds
            // the named package and a network is present.
            case R.id.regist_weixin_way:
                if(RegisterUtils.isAvilible(this,"com.tencent.mm")){
                    if(NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET){
                        Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    login(SHARE_MEDIA.WEIXIN);
                }else{
                    Toast.makeText(this, getString(R.string.weixin_not_installed), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.regist_method:
                startActivity(LoginActivity.class);
                break;

            // Switches to the phone form: REGISTERWAY becomes 2, the phone form and underline are
            // shown, and the email form is hidden.
            case R.id.phone_way_regist:
                phone_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_3));
                emial_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_3));
                REGISTERWAY = REGISTER_PHONE;
                view_phone.setVisibility(View.VISIBLE);
                view_email.setVisibility(View.GONE);
                phone_line.setVisibility(View.VISIBLE);
                email_line.setVisibility(View.INVISIBLE);
                break;
            // Switches back to the email form and sets REGISTERWAY to 1. Both underlines end up
            // invisible.
            case R.id.email_way_regist:
                phone_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_4));
                emial_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_3));
                REGISTERWAY = REGISTER_EMAIL;
                view_phone.setVisibility(View.GONE);
                view_email.setVisibility(View.VISIBLE);
                phone_line.setVisibility(View.INVISIBLE);
                email_line.setVisibility(View.INVISIBLE);
                break;
            // Resets mRegistCodeCount in memory only; onResume reloads the stored value. The
            // request is sent before the network check. On no network, the countdown is cancelled
            // and the button restored; otherwise the countdown starts. Case 2 handles the reply.
            case R.id.register_get_code:
                isOver = false;
                mRegistCodeCount = 0;
                String mPhoneNum = mPhoneNumberEditText.getText().toString().trim();
                if (RegisterUtils.checkGetVerificationCodeArgs(this, mPhoneNum)) {
                    String imei = RegisterUtils.getImei(this);
                    RegisterUtils.getVerficationCode(this, mPhoneNum, "2", imei);
                    if(NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET){
                        timeCountUtil.cancel();
                        mGetVerificationCodeButton.setEnabled(true);
                        mGetVerificationCodeButton.setTextColor(getResources().getColor(R.color.COLOR_9));
                        mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                        mGetVerificationCodeButton.setText(getString(R.string.register_get_code));
                    }else{
                        timeCountUtil.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpCallback(int requestCode, BaseBean model) {
        String hint = "";
        switch (requestCode) {
            case 1:// 创建帐号
                if (model != null) {
                    LoginResultBean registerResultBean = (LoginResultBean) model;
                    Log.e(TAG, "REGISTER_REQUEST_CODE" + "===================== RegisterResultBean = " + registerResultBean);

                    LogUtil.log(TAG + " regist----------------");
                    // Status 0 is success, 2009 means the email is already registered, and
                    // anything else is a generic failure. On success the loading dialog stays up;
                    // GetSceneInfoTask.onPostExecute hides it.
                    if (registerResultBean.getStatus() == 0) {
                        LoginResultBean.UserInfo userInfo = registerResultBean.getData().getUser();
                        if(userInfo != null){
                            GlobalInfo.user.setUserId(userInfo.getUserId());
                            GlobalInfo.user.email = userInfo.getEmail();
                            GlobalInfo.user.nickname = userInfo.getNickname();
                            GlobalInfo.user.gender = userInfo.getGender();
                            GlobalInfo.user.height = userInfo.getHeight();
                            GlobalInfo.user.weight = userInfo.getWeight();
                            GlobalInfo.user.birthday = userInfo.getBirthday();
                            GlobalInfo.user.mobile = userInfo.getMobile();
                            GlobalInfo.user.avatar = userInfo.getAvatar();
                            // The password and account are read back from the email fields rather
                            // than from the reply, and are stored in GlobalInfo.user and in mSp.
                            GlobalInfo.user.password = mEmailRegisterPasswordEditText.getText().toString().trim();
                            String account = mEmailRegisterAccountEditText.getText().toString().trim();
                            String password = mEmailRegisterPasswordEditText.getText().toString().trim();

                            LoginResultBean.SystemInfo system = registerResultBean.getData().getSystem();
                            String strXmly = system.getXmly();
                            String strChunyu = system.getChunyu();
                            String strSmplan = system.getSmplan();
                            String strSleepSystem = system.getSleepSystem();
                            SleepUtil.SetGlobalInfos(strSleepSystem,strChunyu,strSmplan,strXmly);

                            // Two commits: first account, password and system, then userInfo. The
                            // second write follows setCurrentUserMemberID.
                            SharedPreferences.Editor editor = mSp.edit();
                            editor.putString("account", account);
                            editor.putString("password", password);
                            editor.putString("system", system.toString());
                            editor.commit();

                            SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
                            editor.putString("userInfo", GlobalInfo.user.getJsonString());
                            editor.commit();
                            SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);

                            HistoryDataServer historyDataServer = new HistoryDataServer();
                            historyDataServer.downloadDemoDataAsync(GlobalInfo.user.getUserId());
                            UpLoadTimeZoneUtls upLoadTimeZoneUtls = new UpLoadTimeZoneUtls();
                            upLoadTimeZoneUtls.uploadTimeZone(this);
                            // Picks 24 or 12 from TimeUtill.HourIs24 and hands it to
                            // TimeFormatTask.
                            boolean is24 = TimeUtill.HourIs24();
                            int timeType;
                            if (is24) {
                                timeType = 24;
                            } else {
                                timeType = 12;
                            }
                            TimeFormatTask task = new TimeFormatTask(timeType);
                            task.start();

                            // The final step on success: the task's onPostExecute shows
                            // register_success, opens SexSelectActivity and finishes this screen.
                            new GetSceneInfoTask().execute();
                        }
                    } else if (registerResultBean.getStatus() == 2009) { // 邮件已注册
                        hideLoading();
                        hint = getString(R.string.email_is_registed);
                        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                    }else{
                        hideLoading();
                        hint = getString(R.string.create_account_fail);
                        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    hideLoading();
                    hint = getString(R.string.create_account_fail);
                    Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:// 获取验证码
                if (model != null) {
                    VerificationCodeResultBean bean = (VerificationCodeResultBean) model;
                    // On a non-zero status or a null reply, the countdown is cancelled and the
                    // get-code button is restored at once, so the user can ask again without
                    // waiting 60 s. A toast is shown in every branch.
                    if (bean.getStatus() == 0) { // 获取验证码成功
                        hint = getString(R.string.get_verification_code_success);
                    } else {
                        hint = bean.getMsg();
                        timeCountUtil.cancel();
                        mGetVerificationCodeButton.setEnabled(true);
                        mGetVerificationCodeButton
                                .setTextColor(getResources().getColor(R.color.COLOR_9));
                        mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                        mGetVerificationCodeButton
                                .setText(getString(R.string.register_get_code));

                    }
                } else {
                    hint = getString(R.string.get_verification_code_fail);
                    timeCountUtil.cancel();
                    mGetVerificationCodeButton.setEnabled(true);
                    mGetVerificationCodeButton.setTextColor(getResources()
                            .getColor(R.color.COLOR_9));
                    mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                    mGetVerificationCodeButton
                            .setText(getString(R.string.register_get_code));
                }
                Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                break;
            case 8:// 服务器检测验证码
                if (model != null) {
                    RegisterResultBean verficationCodeValidResult = (RegisterResultBean) model;
                    // A valid code opens PasswordSetActivity with the phone number as typed
                    // (without the "+86 " prefix added in case 7) and stores mRegistCodeCount + 1
                    // for onResume to read. hint stays "" on success, so no toast appears.
                    if (verficationCodeValidResult.getStatus() == 0) { // 验证码有效
                        String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
                        String verficationCode = mPhoneVerficationCodeEditText.getText().toString().trim();
                        Intent intent = new Intent(this, PasswordSetActivity.class);
                        intent.putExtra(EXTRA_REGISTER_WAY, REGISTERWAY);
                        intent.putExtra("extra_from", "RegisterActivity");
                        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
                        intent.putExtra(EXTRA_VERFICATIONCODE, verficationCode);
                        // 保存获取验证码的个数
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putInt(KEY_REGISTCODE_COUNT, mRegistCodeCount + 1).commit();
                        startActivity(intent);
                    } else { // 验证码无效
                        hint = verficationCodeValidResult.getMsg();
                    }
                } else {
                    hint = getString(R.string.check_verfication_fail);
                }
                if (hint != null && !hint.equals("")) {
                    Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                if (model != null) {
                    CheckUserExistResultBean checkUserExistResultBean = (CheckUserExistResultBean) model;
                    // Only status 0 with isExist false leads on to the code check. Any other
                    // status, and a null model, open PasswordSetActivity directly with the same
                    // extras and count update as case 8.
                    if (checkUserExistResultBean.getStatus() == 0) {
                        if (checkUserExistResultBean.getData().isExist()) {// 帐号已存在
                            hint = getString(R.string.phone_is_registed);
                            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                        } else {// 帐号不存在，检测验证码是否有效
                            String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
                            String verficationCode = mPhoneVerficationCodeEditText.getText().toString().trim();

                            // checkVerificationValid receives the number with the country prefix.
                            // Example: "12345678901" becomes "+86 12345678901"; a number already
                            // containing "+86 " is sent unchanged.
                            if (!phoneNumber.contains("+86 "))
                                phoneNumber = "+86 " + phoneNumber;
                            RegisterUtils.checkVerificationValid(this, phoneNumber, "2", verficationCode);
                        }
                    } else {

                        String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
                        String verficationCode = mPhoneVerficationCodeEditText.getText().toString().trim();
                        Intent intent = new Intent(this, PasswordSetActivity.class);
                        intent.putExtra(EXTRA_REGISTER_WAY, REGISTERWAY);
                        intent.putExtra("extra_from", "RegisterActivity");
                        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
                        intent.putExtra(EXTRA_VERFICATIONCODE, verficationCode);
                        // 保存获取验证码的个数
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putInt(KEY_REGISTCODE_COUNT, mRegistCodeCount + 1).commit();
                        startActivity(intent);
                    }
                } else {
                    String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
                    String verficationCode = mPhoneVerficationCodeEditText.getText().toString().trim();
                    Intent intent = new Intent(this, PasswordSetActivity.class);
                    intent.putExtra(EXTRA_REGISTER_WAY, REGISTERWAY);
                    intent.putExtra("extra_from", "RegisterActivity");
                    intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
                    intent.putExtra(EXTRA_VERFICATIONCODE, verficationCode);
                    // 保存获取验证码的个数
                    mSp.edit().putInt(KEY_REGISTCODE_COUNT, mRegistCodeCount + 1).commit();
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hides the dialog and cancels the countdown, so no ticks reach a destroyed screen. It also
     * writes 0 under KEY_REGISTCODE_COUNT, so the next instance's onResume starts the count from
     * 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        // 退出时清理获取验证码的个数
        mSp.edit().putInt(KEY_REGISTCODE_COUNT, 0).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled, and within it only operation 0
        // (authorization). A true extra_result starts ThirdLogin with the returned uid, openid and
        // nickname.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int operation = data.getIntExtra("extra_operation", -1);
            boolean result = data.getBooleanExtra("extra_result", false);
            // 0：授权操作
            if (operation == 0) {
                String uid = data.getStringExtra("extra_uid");
                String openId = data.getStringExtra("extra_openid");
                String nickname = data.getStringExtra("extra_nickname");
                enableOrUnableWeinClick(true);
                if (result) {
                    new ThirdLogin(this, uid, openId, nickname, loadingDialog, mSp,
                            members, go2Where, musicComparator, mHandler, true)
                            .execute();
                } else {
                    Toast.makeText(mContext, "授权失败...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 授权。如果已授权，则获取用户信息
     */
    private void login(SHARE_MEDIA platform) {
        enableOrUnableWeinClick(false);
        if (!mShareAPI.isAuthorize(mContext, mPlatform)) {
            mShareAPI.doOauthVerify(this, mPlatform, umAuthListener);
        } else {
            mShareAPI.getPlatformInfo(this, mPlatform, umAuthListener);
        }
    }

    /**
     * Action 0 (authorization done) chains into getPlatformInfo, which comes back as action 2 with
     * the user fields. The isActivityAlive guard drops callbacks that arrive after the screen has
     * gone.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (!ActivityUtil.isActivityAlive(mContext))
                return;
            if (action == 0) { // 授权完成
                LogUtil.logE("微信授权成功");
                mShareAPI.getPlatformInfo(mContext, platform, umAuthListener);
            } else if (action == 2) { // 获取用户信息完成
                LogUtil.logE("获取微信用户信息成功");
                String nickname = data.get("screen_name");
                String uid = data.get("unionid");
                String openId = data.get("openid");
                // If any of unionid, openid or screen_name is empty, all three come from the
                // third_login_* entries in mSp. If the fresh openid equals the stored one, the
                // stored trio replaces the fresh one. Example: stored openId "a" with a fresh "a"
                // sends the stored uid and nickname.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(nickname)) {// 获取用户信息失败，从本地获取
                    uid = mSp.getString("third_login_uid", "");
                    openId = mSp.getString("third_login_openId", "");
                    nickname = mSp.getString("third_login_nickname", "");
                } else {
                    String uid_old = mSp.getString("third_login_uid", "");
                    String openId_old = mSp.getString("third_login_openId", "");
                    String nickname_old = mSp.getString("third_login_nickname", "");
                    if (openId.equals(openId_old)) {
                        uid = uid_old;
                        openId = openId_old;
                        nickname = nickname_old;
                    }
                }
                enableOrUnableWeinClick(true);
                new ThirdLogin(RegisterActivity.this, uid, openId, nickname, loadingDialog, mSp,
                        members, go2Where, musicComparator, mHandler, true)
                        .execute();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            hideLoading();
            Toast.makeText(RegisterActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideLoading();
            Toast.makeText(RegisterActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The back key goes to exitBy2Click. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press shows once_more_exit_app and opens a 3000 ms window. A second press inside
     * that window calls mApp.popAllActivity with the dialog animations; after the Timer fires, the
     * next press starts over.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(RegisterActivity.this,
                    getString(R.string.once_more_exit_app),
                    Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() { // 3秒后重置退出标记
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000);
        } else {
            mApp.popAllActivity();
            overridePendingTransition(R.anim.mydialog_anim_in, R.anim.mydialog_anim_out);
        }
    }

    private void enableOrUnableWeinClick(boolean imageClick) {
    }

    /**
     * The span behind the terms text. The URL comes from SleepUtil.getDescUrl("terms") when mSp
     * holds netURL_2_native as true; otherwise it is HTML5_WEB_CHINA + URL_USER_LICENCE. The
     * result opens in WebViewActivity with the terms title.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegisterActivity.this,
                    WebViewActivity.class);
            String mUrl;
            if(mSp.getBoolean("netURL_2_native",false)){
                mUrl = SleepUtil.getDescUrl("terms");
            }
            else{
                mUrl = WebUrlConfig.HTML5_WEB_CHINA
                        + WebUrlConfig.URL_USER_LICENCE;
            }
            intent.putExtra("extra_url", mUrl);
            intent.putExtra("extra_need_host", false);
            intent.putExtra("extra_show", false);
            intent.putExtra("extra_from",
                    TAG);
            intent.putExtra("extra_title",
                    getString(R.string.sleepace_terms_of_use));
            startActivity4I(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up the count that onHttpCallback stored before opening PasswordSetActivity, so
        // returning from that screen brings the register-click limit up to date.
        mRegistCodeCount = mSp.getInt(KEY_REGISTCODE_COUNT, 0);
    }

    private static class MyHandler extends Handler {
        WeakReference<RegisterActivity> mActivityReference;

        MyHandler(RegisterActivity activity) {
            mActivityReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference returns null once the activity has been collected, and such
            // messages are dropped. 6002 copies arg1 into activity.count.
            final RegisterActivity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_WATH_CLEAR_CLICK_NUMBER:
                        activity.clickNum = 0;
                        break;
                    case 6002:
                        activity.count = msg.arg1;
                        break;
                }
            }
        }
    }

    class GetSceneInfoTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO,null);
            LogUtil.showMsg(TAG + " sceneRes:" + sceneRes);
            return SceneUtils.parseSceneInfos(sceneRes) && SceneUtils.getClockInfos();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            String hint = getString(R.string.register_success);
            Toast.makeText(RegisterActivity.this, hint, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mContext, SexSelectActivity.class);
            startActivity4I(intent);
            finish();
        }
    }
}
