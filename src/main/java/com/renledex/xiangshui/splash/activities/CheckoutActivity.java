/*
 * Runs the code-verification step of password recovery. On start it requests a code for the
 * account given in the intent, lets the user resend a code and type one in, and opens
 * PasswordSetActivity once the code is accepted. init reads the extras through initHead before it
 * builds GetVerficationCodeTast, because the task copies user_id and user_method when it is
 * constructed. Three places share control of the resend button: timeCountUtil, the task's
 * onPostExecute and the taskId 5 branch of onHttpCallback. Each of them either starts the timer or
 * cancels it and re-enables the button with retry text. Confirmation goes through
 * RegisterUtils.checkVerificationValid, and the taskId 8 callback forwards the code, its type and
 * get_password.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.splash.bean.RegisterResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.splash.utils.TimeCountUtil;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends BaseNetActivity {
    @InjectView(R.id.activity_checkout)
    RelativeLayout activityCheckout;
    @InjectView(R.id.head_iv_back)
    ImageView headIvBack;
    @InjectView(R.id.head_tv_title)
    TextView headTvTitle;
    @InjectView(R.id.head_right)
    TextView headRight;
    @InjectView(R.id.checkout_tv)
    TextView checkoutTv;
    @InjectView(R.id.checkout_code)
    EditText checkoutCode;
    @InjectView(R.id.checkout_recode)
    Button checkoutRecode;
    @InjectView(R.id.checkout_get_code)
    RelativeLayout checkoutGetCode;
    @InjectView(R.id.checkout_instruction)
    TextView checkoutInstruction;
    @InjectView(R.id.checkout_confirm)
    Button checkoutConfirm;
    /**
     * Account text from the USER_ID extra. It is sent as the username and is also tested with
     * checkPhoneNumber to pick the code type.
     */
    private String user_id;
    /**
     * Starts at 1, but initHead overwrites it with the USER_METHOD extra, which defaults to 0 when
     * absent. A value of 1 selects the check_email strings; any other value selects the phone
     * strings.
     */
    int user_method = 1;
    /**
     * Response status that onPostExecute handles apart from the others: it shows the msg but
     * neither starts nor cancels the countdown.
     */
    public static final int STATUS_VERFICATION_SENDED = 2014;
    private TimeCountUtil timeCountUtil;
    private String get_password;//获取密码重置密码信息

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_checkout);
        ButterKnife.inject(this);
        // Read here and only passed on, under the same SET_PASSWORD key, to PasswordSetActivity
        // after a successful check.
        get_password = getIntent().getStringExtra("SET_PASSWORD");
        initHead();
        // Must exist before the task runs, since onPostExecute starts or cancels it. It is given
        // the resend button and the values 60000 and 1000.
        timeCountUtil = new TimeCountUtil(this, 60000, 1000, checkoutRecode);
        // Built after initHead, so the task gets the account and method from the intent rather
        // than the field defaults of null and 1.
        new GetVerficationCodeTast(this, user_id, user_method).execute();
        // Both buttons report to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.checkout_confirm).setOnClickListener(this);
        findViewById(R.id.checkout_recode).setOnClickListener(this);
        checkoutCode.setInputType(InputType.TYPE_CLASS_PHONE);

        
        // Applies the disabled look to the empty field straight away; the watcher below reapplies
        // the check on every edit.
        enableOrUnanbleConfirmButton();
        checkoutCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				enableOrUnanbleConfirmButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }

	/**
	 * Enables confirm only when the code field holds exactly 4 characters, and sets the matching
	 * colour and background. For example, "123" and "12345" get COLOR_9_20 with bt_unable_type and
	 * stay disabled, while "1234" gets COLOR_9 with bt_bg and is enabled.
	 */
	private void enableOrUnanbleConfirmButton() {
		Editable editable = checkoutCode.getText();
		if (editable.length() != 4) {
			checkoutConfirm.setEnabled(false);
			checkoutConfirm.setTextColor(getResources().getColor(
					R.color.COLOR_9_20));
			checkoutConfirm
					.setBackgroundResource(R.drawable.bt_unable_type);
		} else {
			checkoutConfirm.setTextColor(getResources().getColor(
					R.color.COLOR_9));
			checkoutConfirm.setBackgroundResource(R.drawable.bt_bg);
			checkoutConfirm.setEnabled(true);
		}
	}

    /**
     * Reads USER_ID and USER_METHOD and fills the header title and the instruction text; the
     * instruction string is formatted with user_id.
     */
    private void initHead() {
        headIvBack.setOnClickListener(this);
        user_id = getIntent().getStringExtra("USER_ID");
        user_method = getIntent().getIntExtra("USER_METHOD", 0);
        headTvTitle.setText(user_method == 1 ? getString(R.string.check_email) : getString(R.string.validate_phone));
        checkoutInstruction.setText(user_method == 1 ? getString(R.string.checkout_email_instruction,user_id) : getString(R.string.checkout_phone_instruction, user_id));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown on destroy. The null check covers an init that never reached the
        // point where the timer is created.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_iv_back:
                finish();
                break;
            case R.id.checkout_recode:
                // Resend path: RegisterUtils checks the account first. With no network, a toast is
                // shown and the method returns before any request is sent or the timer starts.
                String username = user_id;
                if (RegisterUtils.checkGetVerificationCodeArgs(CheckoutActivity.this, username)) {
                    if (NetUtils.getNetworkType(CheckoutActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        Toast.makeText(CheckoutActivity.this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String IMEI = RegisterUtils.getImei(this);
                    // The third argument is true for any method other than 1. The timer starts as
                    // soon as the request is issued, not when it succeeds.
                    RegisterUtils.forgetPasswordStepOne(CheckoutActivity.this, username, user_method != 1, IMEI);
                    timeCountUtil.start();
                }
                break;
            case R.id.checkout_confirm:
                String verfication_code = checkoutCode.getText().toString();
                if (!TextUtils.isEmpty(verfication_code)) {
                    // The type comes from the account text, not from user_method: a user_id that
                    // checkPhoneNumber accepts gives "2", and anything else gives "1".
                    boolean isPhone = CheckInvalidUtils.checkPhoneNumber(user_id);
                    String type = isPhone ? "2" : "1";
                    RegisterUtils.checkVerificationValid(CheckoutActivity.this, user_id, type, verfication_code);
                } else
                    Toast.makeText(CheckoutActivity.this, getString(R.string.verfication_code_empty), Toast.LENGTH_SHORT).show();

                break;
            default:
                break;
        }
    }

    /**
     * Handles two result ids: 8 carries a RegisterResultBean and 5 carries a
     * VerificationCodeResultBean. Any other id is ignored.
     */
    @Override
    public void onHttpCallback(int taskId, BaseBean resultBean) {
        String tips = "";
        switch (taskId) {
            case 8:
                if (resultBean != null) {
                    RegisterResultBean mBean = (RegisterResultBean) resultBean;
                    // Status 0: the code and type are read again, the same way as on confirm, and
                    // sent with user_id and get_password to PasswordSetActivity. This activity is
                    // not finished.
                    if (mBean.getStatus() == 0) {
                        String verification_code = checkoutCode.getText().toString();
                        boolean isPhone = CheckInvalidUtils.checkPhoneNumber(user_id);
                        String type = isPhone ? "2" : "1";
                        Intent intent = new Intent(this, PasswordSetActivity.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("extra_from", "RegisterActivity");
                        intent.putExtra("code", verification_code);//验证码号码
                        intent.putExtra("type", type);//验证码类型
                        intent.putExtra("SET_PASSWORD", get_password);
                        startActivity(intent);
                    } else {
                        tips = mBean.getMsg();
                    }
                } else {
                    tips = getString(R.string.check_verfication_fail);
                }
                // On success tips is still empty, so no toast appears. A non-zero status shows the
                // server's msg, and a null bean shows the generic failure text.
                if (tips != null && !tips.equals(""))
                    Toast.makeText(CheckoutActivity.this, tips, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                if (resultBean != null) {
                    // Only a non-zero status or a null bean stops the countdown and re-enables
                    // resend with retry text; status 0 only shows the success text.
                    if (((VerificationCodeResultBean) resultBean).getStatus() == 0) {
                        tips = getString(R.string.get_verification_code_success);
                    } else {
                        tips = ((VerificationCodeResultBean) resultBean).getMsg();
                        timeCountUtil.cancel();
                        checkoutRecode.setEnabled(true);
                        checkoutRecode.setText(getString(R.string.checkout_retry));
                    }
                } else {
                    tips = getString(R.string.get_verification_code_fail);
                    timeCountUtil.cancel();
                    checkoutRecode.setEnabled(true);
                    checkoutRecode.setText(getString(R.string.checkout_retry));
                }
                // Unlike id 8, this branch shows a toast in every case.
                Toast.makeText(CheckoutActivity.this, tips, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    //重新获取验证码
    public class GetVerficationCodeTast extends BaseTask<Void, Void, String> {
        /**
         * The loading dialog and the copies of account and method made at construction are used
         * only by this task. doInBackground returns the raw response string that onPostExecute
         * parses.
         */
        private LoadingDialog loadingDialog;
        private String account;
        private int method;

        public GetVerficationCodeTast(Context context, String account, int method) {
            super(context);
            this.account = account;
            this.method = method;
        }

        @Override
        protected void onPreExe() {
            // Builds the dialog from the outer activity's mContext; onPostExecute dismisses it
            // before doing anything else.
            loadingDialog = new LoadingDialog(CheckoutActivity.this.mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.show();
        }

        @Override
        public void onCancel() {
            super.onCancel();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadingDialog.dismiss();
            // UI updates run only when ActivityUtil.isActivityAlive accepts this activity; the
            // dialog is dismissed either way.
            if (ActivityUtil.isActivityAlive(CheckoutActivity.this)) {
                try {
                    String tips = "";
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject mJsonObject = new JSONObject(s);
                        // Status 0 starts the countdown, so the resend button waits from the first
                        // send. optInt returns 0 when "status" is missing, so a body without it
                        // counts as success.
                        if (mJsonObject.optInt("status") == 0) {
                            tips = getString(R.string.get_verification_code_success);
                            timeCountUtil.start();
                        } else if (mJsonObject.optInt("status") == STATUS_VERFICATION_SENDED) {
                            // getString throws JSONException when "msg" is absent. The catch below
                            // then shows the failure toast and resets the button to retry.
                            tips = mJsonObject.getString("msg");

                        } else {
                            // Any other status shows msg, stops the countdown and re-enables
                            // resend with retry text.
                            tips = mJsonObject.getString("msg");
                            timeCountUtil.cancel();
                            checkoutRecode.setEnabled(true);
                            checkoutRecode.setText(getString(R.string.checkout_retry));
                        }
                    } else {
                        // An empty or null response gets the generic failure text and the same
                        // button reset.
                        tips = getString(R.string.get_verification_code_fail);
                        timeCountUtil.cancel();
                        checkoutRecode.setEnabled(true);
                        checkoutRecode.setText(getString(R.string.checkout_retry));
                    }
                    Toast.makeText(CheckoutActivity.this, tips, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    timeCountUtil.cancel();
                    checkoutRecode.setEnabled(true);
                    checkoutRecode.setText(getString(R.string.checkout_retry));
                    Toast.makeText(CheckoutActivity.this, getString(R.string.get_verification_code_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new HashMap<>();
            // Method 2 adds a "+86 " prefix unless the account already contains it, so
            // "12345678901" becomes "+86 12345678901". The field itself is changed, so a second
            // run would not add the prefix again.
            if (method == 2 && !account.contains("+86 ")) {
                account = "+86 " + account;
            }
            String IMEI = RegisterUtils.getImei(CheckoutActivity.this);
            args.put("IMEI", IMEI);
            args.put("username", account);
            // type is the method number as text, so method 2 gives "2". The IMEI comes from
            // RegisterUtils.getImei.
            args.put("type", (method + ""));
            return NetUtils.post("/pro/account/pwd/forget/setp1", args);
        }
    }
}
