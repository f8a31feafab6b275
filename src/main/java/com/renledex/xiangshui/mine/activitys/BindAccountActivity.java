/*
 * Lets the user bind or unbind an email address or phone number on the current account, with the
 * mode taken from the EXTRA_TYPE extra. Each onResume, refressView reads GlobalInfo.user and shows
 * either the entry form or the bound account with its unbind control. Binding goes getcode button,
 * then validate, then a POST with request code 1012 asking whether the account exists;
 * onHttpCallback then either reports it as taken or opens BindAccountStep2Activity. Unbinding goes
 * through a confirm dialog to a POST with code 1008, whose success clears that account on the
 * user, updates the saved login settings and the saved user JSON in mSp, and finishes. The two
 * codes are the only link between each request and its branch in onHttpCallback.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.mine.bean.ResultAccountExist;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 绑定或解绑邮箱、手机账号
 */
public class BindAccountActivity extends BaseNetActivity {
    // 使用的是哪一个功能
    public static final String EXTRA_TYPE = "extra_type";
    // 邮箱绑定
    public static final int TYPE_BIND_PARAM_EMAIL = 1;
    // 手机绑定
    public static final int TYPE_BIND_PARAM_PHONE = 2;

    /**
     * Set once in init; any value other than 1 is treated as phone mode by refressView and
     * onHttpCallback.
     */
    private int mType; // 1,邮箱绑定，2手机绑定

    @InjectView(R.id.bind_account_et_account)
    EditText et_account;
    @InjectView(R.id.bind_account_rl_unbind)
    RelativeLayout rl_unbind;
    @InjectView(R.id.bind_account_tv_cannot_unbind)
    TextView tv_cannotUnbind;
    @InjectView(R.id.bind_account_tv_account)
    TextView tv_bindedAccount;
    @InjectView(R.id.bind_account_lb_binded_account)
    TextView tv_bindType;
    @InjectView(R.id.bind_account_tv_unbind)
    TextView tv_unbind;
    @InjectView(R.id.bind_account_im_icon)
    ImageView im_icon;
    @InjectView(R.id.bind_account_tv_lb_country)
    TextView tv_lbCountry;
    @InjectView(R.id.bind_account_tv_country)
    TextView tv_country;
    @InjectView(R.id.bind_account_tv_lb_accout)
    TextView tv_lbAccout;
    @InjectView(R.id.bind_account_ll_bind)
    LinearLayout rl_bind;
    @InjectView(R.id.bind_account_btn_getcode)
    Button btn_getCode;

    /**
     * Caps the field's length and keeps btn_getCode enabled only while the field has text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A 65th typed character is removed again and the caret moved to the end, keeping the
            // field at 64 characters.
            if (et_account.length() > 64) {
                s.delete(et_account.length() - 1, et_account.length());
                et_account.setText(s.toString());
                et_account.setSelection(et_account.length());
            }
            if (et_account.length() > 0) {
                btn_getCode.setEnabled(true);
            } else {
                unableBtnGetCode();
            }
        }

    };

    private void unableBtnGetCode() {
            btn_getCode.setEnabled(false);
    }

    /**
     * Bound account for the current mode, refreshed in refressView; shown in the unbind dialog and
     * compared with the saved login account after a successful unbind.
     */
    String mAccount;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_bind_account);
        ButterKnife.inject(this);
        // Without the extra the screen opens in phone mode.
        mType = getIntent().getIntExtra(BindAccountActivity.EXTRA_TYPE, TYPE_BIND_PARAM_PHONE);
        LogUtil.logE(TAG + ":" + GlobalInfo.user);
        // Added only after ButterKnife.inject, since et_account is null before binding.
        et_account.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so any change to GlobalInfo.user made on another screen shows
        // when the user returns here.
        refressView();
    }

    /**
     * Both branches set the same views to mode-specific text, icon and input type; only email mode
     * fills the field with the current value, and only phone mode shows the country views.
     */
    private void refressView() {
        if (mType == TYPE_BIND_PARAM_EMAIL) {
            mAccount = GlobalInfo.user.getEmail();
            GlobalInfo.user.getEmailStatus();
            tv_bindType.setText(R.string.binded_email);
            im_icon.setImageResource(R.drawable.me_pic_binding_email);
            tv_lbCountry.setVisibility(View.GONE);
            tv_country.setVisibility(View.GONE);
            tv_lbAccout.setText(R.string.register_email);
            et_account.setHint(R.string.input_email);
            et_account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (GlobalInfo.user.email != null) {
                et_account.setText(GlobalInfo.user.email);
                et_account.setSelection(et_account.length());
            }
            mHeaderView.setTitle(getString(R.string.bind_email));
            // An empty bound account shows the entry form; otherwise the bound account and unbind
            // option are shown.
            if (TextUtils.isEmpty(mAccount)) {
                showBindView();
            } else {
                showUnbindView(mAccount);
            }
        } else {
            mAccount = GlobalInfo.user.getMobile();
            GlobalInfo.user.getMobileStatus();
            tv_bindType.setText(R.string.binded_phone);
            im_icon.setImageResource(R.drawable.me_pic_binding_phone);
            tv_lbCountry.setVisibility(View.VISIBLE);
            tv_country.setVisibility(View.VISIBLE);
            tv_lbAccout.setText(R.string.register_phone_num);
            et_account.setHint(R.string.regist_input_phone_num);
            et_account.setInputType(InputType.TYPE_CLASS_PHONE);
            mHeaderView.setTitle(getString(R.string.bind_phone));
            if (TextUtils.isEmpty(mAccount)) {
                showBindView();
            } else {
                showUnbindView(mAccount);
            }
        }
        // The watcher enables the button when setText fills the field, so only the empty case
        // needs handling here.
        if (et_account.length() <= 0) {
            unableBtnGetCode();
        }
    }


    private void showUnbindView(String account) {
        rl_bind.setVisibility(View.GONE);
        rl_unbind.setVisibility(View.VISIBLE);
        tv_bindedAccount.setText(account);
        // Unbinding is disabled, with the notice shown, when this is the only account bound, as
        // judged by isSingleBind.
        if (isSingleBind()) {
            tv_cannotUnbind.setVisibility(View.VISIBLE);
            tv_unbind.setEnabled(false);
        } else {
            tv_cannotUnbind.setVisibility(View.GONE);
            tv_unbind.setEnabled(true);
        }

        if (!"zh-cn".equals("zh-cn")) {
            tv_cannotUnbind.setVisibility(View.GONE);
            tv_unbind.setVisibility(View.GONE);
        }
    }

    private void showBindView() {
        rl_bind.setVisibility(View.VISIBLE);
        rl_unbind.setVisibility(View.GONE);
    }

    /**
     * True when the other kind of account is empty, e.g. email mode with an empty mobile, so
     * removing this one would leave none.
     */
    public boolean isSingleBind() {
        return (mType == TYPE_BIND_PARAM_EMAIL && TextUtils.isEmpty(GlobalInfo.user.getMobile())) ||
                (mType == TYPE_BIND_PARAM_PHONE && TextUtils.isEmpty(GlobalInfo.user.getEmail()));
    }

    @Override
    @OnClick({R.id.bind_account_btn_getcode, R.id.bind_account_tv_unbind})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_account_btn_getcode:
                validate();
                break;
            case R.id.bind_account_tv_unbind://解除绑定
                unbind();
                break;
        }
    }

    private void unbind() {
        DialogBean bean = new DialogBean();
        bean.setTitle(getString(R.string.confirm_to_unbind));
        bean.setContent(getString(R.string.phone_email_unbind_hint, mAccount));
        bean.setBtnLeftName(getString(R.string.unbind));
        // Only the left button, labelled unbind, sends the request; the right button's callback
        // does nothing.
        DialogUtil.showUnifiedDialog(mContext, bean, new UnifiedButtonListender() {
            @Override
            public void rightButton(CommonDialog dialog) {

            }

            @Override
            public void leftButton(CommonDialog dialog) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("type", mType);
                showLoading();
                // Code 1008 routes the response to the unbind branch of onHttpCallback.
                NetUtils.executPost(mContext, 1008, WebUrlConfig.URL_ACCOUNT_UNBIND, params,
                        ResultCommon.class);
            }
        });
    }

    @Override
    public void onHttpCallback(int Url, BaseBean model) {
        if (Url == 1008) {//解除绑定
            hideLoading();
            ResultCommon result = (ResultCommon) model;
            // A null model shows the generic failure tip; a non-zero status shows the server's
            // message.
            if (result != null) {
                if (result.getStatus() == 0) {
                    DialogUtil.showTips(mContext, getString(R.string.unbind_success));
                    // Saved login account; phone numbers are saved with a prefix, which is
                    // stripped before comparing with mAccount.
                    String account = mSp.getString("account", "");
                    if (mType == TYPE_BIND_PARAM_EMAIL) {
                        GlobalInfo.user.setEmail(null);
                        GlobalInfo.user.setEmailStatus(0);
                        // If the login name was the removed account, login switches to the
                        // remaining account; setLoginConfig clears auto-login and the saved
                        // credentials when that is empty too.
                        if (mAccount.equals(account)) {
                            setLoginConfig(GlobalInfo.user.getMobile());
                        }
                    } else {//解绑手机
                        GlobalInfo.user.setMobile(null);
                        GlobalInfo.user.setMobileStatus(0);
                        account = LoginUtils.removePrefix(account);
                        if (mAccount.equals(account)) {
                            setLoginConfig(GlobalInfo.user.getEmail());
                        }
                    }
                    // Writes the updated user to preferences as JSON;
                    // serializeSpecialFloatingPointValues lets Gson write NaN or infinite floats
                    // instead of throwing on them.
                    SharedPreferences.Editor edit = mSp.edit();
                    Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
                    edit.putString("userInfo",gson.toJson(GlobalInfo.user));
                    edit.commit();
                    finish();
                } else {
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            } else {
                DialogUtil.showTips(mContext, getString(R.string.unbind_fail));
            }
        } else if (Url == 1012) {//验证账号是否存在
            hideLoading();
            ResultAccountExist result = (ResultAccountExist) model;
            if (result != null) {
                if (result.getStatus() == 0) {
                    // Reread from the field, so step 2 gets the trimmed input without the "+86 "
                    // prefix that was sent in the request.
                    String account = et_account.getText().toString().trim();
                    if (result.getData().isExist()) {
                        // 2 is the phone mode value.
                        if (mType == 2) {
                            DialogUtil.showTips(mContext, getString(R.string.phone_is_registed));
                        } else {
                            DialogUtil.showTips(mContext, getString(R.string.email_is_registed));
                        }
                    } else {
                        Bundle extra = new Bundle();
                        extra.putString("extra_phone", account);
                        extra.putInt(BindAccountActivity.EXTRA_TYPE, mType);
                        startActivityWithBundle(BindAccountStep2Activity.class, extra);
                    }
                } else {
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            } else {
                LogUtil.logE("服务器返回是空的");
            }
        }
    }

    /**
     * A non-empty account becomes the saved login name; an empty one disables auto-login and
     * blanks the saved account and password, all in one commit.
     */
    private void setLoginConfig(String account) {
        Log.e(TAG, "setLoginConfig================== account = " + account);
        SharedPreferences.Editor edit = mSp.edit();
        if (!TextUtils.isEmpty(account)) {
            edit.putString("account", account);
        } else {
            edit.putBoolean("autoLogin", false);
            edit.putString("account", "");
            edit.putString("password", "");
        }
        edit.commit();
    }

    /**
     * Checks run in order: empty, then phone format in phone mode, then email format in email
     * mode; only input passing every check reaches the server.
     */
    public void validate() {
        String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            DialogUtil.showTips(mContext, getString(R.string.account_cannot_null));
        } else if (mType == TYPE_BIND_PARAM_PHONE && !CheckInvalidUtils.checkPhoneNumber(account)) {//验证手机
            DialogUtil.showTips(mContext, getString(R.string.phone_format_error));
        } else if (mType == TYPE_BIND_PARAM_EMAIL && !StringUtil.validateEmail(account)) {//验证邮箱
            DialogUtil.showTips(mContext, getString(R.string.email_address_error));
        } else {
            // Phone numbers are sent with a country prefix, e.g. "12345" is sent as "+86 12345".
            if (mType == 2) {
                account = "+86 " + account;
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("username", account);
            params.put("type", mType);
            showLoading();
            // Code 1012 routes the response to the account-exists branch of onHttpCallback.
            NetUtils.executPost(mContext, 1012, WebUrlConfig.URL_ACCOUNT_EXIST, params,
                    ResultAccountExist.class);
        }
    }

}
