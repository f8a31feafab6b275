/*
 * Second step of binding a phone number or email to the logged-in user: it requests a verification
 * code as soon as it opens, limits input to a four-character code and posts the bind request.
 * Requests go through NetUtils.executPost with integer ids, and onHttpCallback dispatches on them:
 * 1006 for sending the code, 1007 for binding and 8 for the verification check that comes before
 * setting a password. A Handler-driven countdown locks the resend button after a code is sent.
 * When the user has no other contact on record, confirming first leads to the password screen, and
 * its result comes back into submit with the chosen password.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.splash.activities.PasswordSetActivity;
import com.renledex.xiangshui.splash.bean.RegisterResultBean;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

public class BindAccountStep2Activity extends BaseNetActivity {


    private String mAccount;
    /**
     * 1 means email. Any other value, including the default 2, is treated as a phone number, and
     * only 2 gets the "+86 " prefix in requests.
     */
    private int mType;
    public final static String EXTRA_ACCOUNT = "extra_phone";
    public final static String EXTRA_TYPE = "extra_type";
    /**
     * Used both as the request code for the password screen and as the result code that
     * onActivityResult expects back from it.
     */
    public final static int REQUEST_CODE_GET_PSW =10;
    public final static String EXTRA_PSW ="extra_psw";


    @InjectView(R.id.bind_phone_step2_et_code) EditText et_code;
    @InjectView(R.id.bind_phone_step2_tv_hint) TextView tv_hint;
    @InjectView(R.id.bind_phone_step2_btn_get) Button btn_get;
    @InjectView(R.id.bind_phone_step2_btn_confim) Button   btn_submit;
    /**
     * Code captured when confirm is pressed; submit reads it later, including after the password
     * screen returns.
     */
    String mCode;
    private static final int CODE_LIMIT_LENGTH = 4;

    @Override public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_bind_phone_step2);
        ButterKnife.inject(this);
        Intent intent = getIntent();
        mAccount = intent.getStringExtra(EXTRA_ACCOUNT);
        mType = intent.getIntExtra(EXTRA_TYPE, 2);
        if (mAccount == null) {
            LogUtil.logE(TAG + "---没拿到帐号，不能验证");
            finish();
        } else {
            // A code is requested immediately on open, before any button press, and the countdown
            // starts only once the server accepts it.
            getCode();
            if(mType==1){
                mHeaderView.setTitle(getString(R.string.bind_email));
                tv_hint.setText(getString(R.string.checkout_email_instruction,mAccount));
            }else{
                mHeaderView.setTitle(getString(R.string.bind_phone));
                tv_hint.setText(getString(R.string.checkout_phone_instruction,mAccount));

            }
            et_code.addTextChangedListener(mTextWatcher);
            // Confirm stays disabled until the watcher sees exactly four characters.
            btn_submit.setEnabled(false);
        }
    }

    private final int TIMEOUT_COUNT = 60;
    private final int TIMEOUT_DURATION = 1000;
    /**
     * Seconds left on the resend countdown, decremented by mHandler once per TIMEOUT_DURATION
     * milliseconds.
     */
    private int mCount = 60;
    private final int WHAT_TIMEOUT_COUNT = 100;

    /**
     * Example: mCount starts at 60 and the first tick one second later shows -59s. The tick that
     * brings mCount to 1 calls resetCount, so the button comes back after about 59 seconds.
     */
    private void startTimeout() {
        btn_get.setEnabled(false);
        mCount = TIMEOUT_COUNT;
        btn_get.setText("-" + TIMEOUT_COUNT + "s");
        mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_COUNT, TIMEOUT_DURATION);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            // Longer input is cut back, so pasting 12345 leaves 1234. setText re-runs this
            // watcher, which then finds length 4 and cuts nothing more.
            if(s.length()>CODE_LIMIT_LENGTH){
                s.delete(CODE_LIMIT_LENGTH, s.length());
                et_code.setText(s.toString());
                et_code.setSelection(et_code.length());
            }
            if (et_code.length() == CODE_LIMIT_LENGTH) {
                btn_submit.setEnabled(true);
            } else {
                btn_submit.setEnabled(false);
            }
        }
    };


    @Override
    @OnClick({R.id.bind_phone_step2_btn_get, R.id.bind_phone_step2_btn_confim})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_step2_btn_get:
                //获取验证码
                getCode();
                break;
            case R.id.bind_phone_step2_btn_confim:
                mCode =et_code.getText().toString().trim();
                //判断是否设置过密码
                if ((mType ==1&&TextUtils.isEmpty(GlobalInfo.user.getMobile()))||(mType ==2&&TextUtils.isEmpty(GlobalInfo.user.getEmail()))) {
                    RegisterUtils.checkVerificationValid(BindAccountStep2Activity.this, mAccount,mType+"", mCode);
                } else {//设置过密码
                    submit();
                }
                break;
        }
    }

    private void submit() {
        submit(null);
    }

    /**
     * psw is null on the direct path and holds the password from the password screen otherwise; it
     * is sent only when non-null. An empty code shows a tip and sends nothing.
     */
    private void submit(String psw) {
        if(TextUtils.isEmpty(mCode)){
            DialogUtil.showTips(mContext,getString(R.string.validate_code_cannot_null));
        }else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            String account = mAccount;
            if (mType == 2) {
                account = "+86 " + account;
            }
            if(psw!=null){
                params.put("password",psw);
            }
            params.put("username", account);
            params.put("type",mType);
            params.put("code", mCode);
            //绑定
            NetUtils.executPost(mContext, 1007, WebUrlConfig.URL_ACCOUNT_BIND_STEP2, params, ResultCommon.class);
            // Loading is hidden again in the 1007 branch or the null-model branch of
            // onHttpCallback.
            showLoading();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logE("resquest:" + requestCode + "---result:" + resultCode);
        if(data!=null){
            String psw = data.getStringExtra(EXTRA_PSW);
            //获取密码
            if(resultCode == REQUEST_CODE_GET_PSW){
                submit(psw);
            }
        }

    }


    /**
     * 请求服务器发送验证码
     */
    private void getCode() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String account = mAccount;
        // Phone accounts are sent as "+86 " plus the number, the same as in submit.
        if (mType == 2) {
            account = "+86 " + account;
        }
        params.put("IMEI", RegisterUtils.getImei(mContext));
        params.put("username", account);
        params.put("type",mType);
        showLoading();
        //获取验证码
        NetUtils.executPost(mContext, 1006, WebUrlConfig.URL_ACCOUNT_BIND_STEP1, params, ResultCommon.class);
    }

    @Override public void onHttpCallback(int code, BaseBean model) {
        // A null model means the request failed, and this tip is shown for any request id.
        if (model == null) {
            hideLoading();
            DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
        } else {
            if (code == 1006) {
                hideLoading();
                ResultCommon result = (ResultCommon) model;
                //获取验证码成功
                if (result.getStatus() == 0) {
                    // The countdown starts only on status 0; a non-zero status re-enables the
                    // resend button right away.
                    startTimeout();
                    DialogUtil.showTips(mContext, R.string.get_verification_code_success);

                } else {
                    DialogUtil.showTips(mContext, result.getMsg());
                    resetCount();
                }



            } else if (code == 1007) {
                ResultCommon result = (ResultCommon) model;
                hideLoading();
                //绑定成功，保存个人信息
                if (result.getStatus() == 0) {
                    DialogUtil.showTips(mContext,getString(R.string.bind_account_success));

                    // The cached user stores the account without the +86 prefix and marks its
                    // status as 1.
                    if(mType == 1){
                        GlobalInfo.user.setEmailStatus(1);
                        GlobalInfo.user.setEmail(mAccount);
                    }else{
                        GlobalInfo.user.setMobileStatus(1);
                        GlobalInfo.user.setMobile(mAccount);
                    }
                    // finish is called only when backToActivity returns false.
                    if(!mApp.backToActivity(AccountManagerActivity.class)){
                        finish();
                    }
                } else {
                    DialogUtil.showTips(mContext, result.getMsg());
                }



            } else if (code == 8) {
                hideLoading();
                RegisterResultBean result = (RegisterResultBean) model;
                //验证码验证成功
                if (result.getStatus() == 0) {
                      //去设置密码界面
                    toSetPsw();

                } else {
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            }

        }
    }


    /**
     * Launched with REQUEST_CODE_GET_PSW; the password screen's result returns through
     * onActivityResult into submit(psw).
     */
    private void toSetPsw(){
        Bundle bundle = new Bundle();
        bundle.putString("user_id",mAccount);
        bundle.putString("code",et_code.getText().toString().trim());
        bundle.putString("type",mType+"");
        bundle.putString("SET_PASSWORD","set_psd");
        startActivityWithBundle4Result(PasswordSetActivity.class,bundle,REQUEST_CODE_GET_PSW);
    }


    private void resetCount() {
        btn_get.setEnabled(true);
            btn_get.setText(R.string.checkout_retry);
    }

    @Override protected void onDestroy() {
        // Pending ticks are removed so the handler does not update btn_get after the activity is
        // destroyed.
        mHandler.removeMessages(WHAT_TIMEOUT_COUNT);
        super.onDestroy();
    }


    /**
     * The no-argument Handler takes the looper of the thread that constructs the activity, so
     * ticks run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TIMEOUT_COUNT:
                    mCount--;
                    btn_get.setText("-" + mCount + "s");
                    // The tick that lowers mCount to 1 ends the countdown, so -1s is replaced at
                    // once by the retry text.
                    if (mCount <= 1) {
                        resetCount();
                    } else {
                        mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_COUNT, TIMEOUT_DURATION);
                    }
                    break;
            }
        }
    };
}
