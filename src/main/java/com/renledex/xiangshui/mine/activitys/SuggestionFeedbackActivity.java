/*
 * Collects a feedback message and a contact (phone or email) and posts them to the feedback URL.
 * init wires the header's right button to submit, caps both fields, keeps the counter and send
 * button in step with the text length, and prefills the contact. submit validates the input and
 * posts with request code 1004, which onHttpCallback handles. finish goes through checkBeforeExit,
 * which asks before discarding typed text; mNoNeedCheck lets the following finish close.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.NoEmojiEditText;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class SuggestionFeedbackActivity extends BaseNetActivity {
    @InjectView(R.id.suggestion_feedback_et_suggestion)
    NoEmojiEditText et_suggestion;
    @InjectView(R.id.suggestion_feedback_et_contact)
    NoEmojiEditText et_contact;
    @InjectView(R.id.suggestion_feedback_tv_count)
    TextView tv_count;
    /**
     * Same cap as setTextLimit(2500) on the suggestion field; the counter shows this minus the
     * current length.
     */
    private final static int SUGGESSTION_TEXT_LIMIT = 2500;
    private boolean mNoNeedCheck;
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_suggestion_feedback);
        ButterKnife.inject(this);
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                submit();
            }
        });
        et_contact.setTextLimit(64);
        et_suggestion.setTextLimit(2500);
        // Sending stays disabled until the suggestion has at least one character.
        mHeaderView.setRightTextEnable(false);

        et_suggestion.setOnTextLengthChangeListener(new NoEmojiEditText.OnTextLengthChangeListener() {
            @Override
            public void afterTextChange(int length) {
				mHeaderView.setRightTextEnable(length != 0);
                // For example, 100 characters typed shows "2400".
                tv_count.setText(SUGGESSTION_TEXT_LIMIT - length + "");
            }
        });
        // The mobile number is preferred over the email; with neither, the field stays empty.
        if (!TextUtils.isEmpty(GlobalInfo.user.getMobile())) {
            et_contact.setText(GlobalInfo.user.getMobile());
        } else if (!TextUtils.isEmpty(GlobalInfo.user.getEmail())) {
            et_contact.setText(GlobalInfo.user.getEmail());
        }
    }

    private void submit() {
        String message = et_suggestion.getText().toString().trim();
        String contact = et_contact.getText().toString().trim();
        // Checks run in order: empty contact, contact that is neither an email nor a phone number,
        // then empty message. The first failure shows a toast and nothing is sent.
        if (TextUtils.isEmpty(contact)) {
            Toast.makeText(this, R.string.contact_empty, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.validateEmail(contact) && !CheckInvalidUtils.checkPhoneNumber(contact)) {
            Toast.makeText(this, R.string.contact_error, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.feedback_msg_empty, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("lang", SleepUtil.getLanguage());//语言
            // The contact is sent under the "email" key even when it is a phone number.
            map.put("email", contact);
            map.put("message", message);
            showLoading();
            // Request code 1004 is the one onHttpCallback matches to hide loading and handle the
            // result.
            NetUtils.executPost(mContext, 1004, WebUrlConfig.URL_FEEDBACK, map, HttpResult.class, false);
        }
    }

    @Override
    public void onClick(View v) {
       
    }

    private void checkBeforeExit() {
        String msg = et_suggestion.getText().toString().trim();
        // Non-blank text asks for confirmation. The left (exit) button sets the flag and closes,
        // and the right (continue editing) button leaves the screen open.
        if (!TextUtils.isEmpty(msg)) {
            DialogBean dialogBean = new DialogBean();
            dialogBean.setBtnLeftName(getString(R.string.exit));
            dialogBean.setBtnRightName(getString(R.string.continu_edit));
            dialogBean.setTitle(getString(R.string.sure_exit));
            dialogBean.setContent(getString(R.string.tips_feedback));
            DialogUtil.showUnifiedDialog(mContext, dialogBean, new UnifiedButtonListender() {
                @Override
                public void leftButton(CommonDialog dialog) {
                    mNoNeedCheck = true;
                    finish();
                }

                @Override
                public void rightButton(CommonDialog dialog) {

                }
            });
        } else {
            //直接退出
        	mNoNeedCheck = true;
            finish();
        }
    }
    @Override
    public void finish(){
    	// The first close attempt runs the confirmation check; once mNoNeedCheck is set, the
    	// activity really finishes.
    	if(!mNoNeedCheck){
    		checkBeforeExit();
    	}else{
    		super.finish();
    	}
    }

    @Override
    public void onHttpCallback(int requestCode, BaseBean model) {
    	// Only the feedback request is handled; loading is hidden before the result is examined.
    	if(requestCode == 1004){
    		hideLoading();
	    		HttpResult httpResult = (HttpResult)model;
                if (httpResult != null) {
		    		// Status 0 shows the success tip and closes without asking. Otherwise the
		    		// server's message is shown, or the feedback_fail text when that message is
		    		// empty.
		    		if (httpResult.getStatus() == 0) {
	                    DialogUtil.showTips(mContext, R.string.feedback_success, 1500);
	                	mNoNeedCheck = true;
	                	finish();
					} else {
	                    String errMsg = httpResult.getMsg();
	                    if(TextUtils.isEmpty(errMsg)){
	                    	errMsg = getString(R.string.feedback_fail);
	                    }
	                    DialogUtil.showTips(mContext, errMsg);
					}
                }else{
                	// A null result is only logged, and the screen stays open.
                	LogUtil.logE("服务器返回是空的，请求码：" + requestCode);
                }
    	}
    }
}
