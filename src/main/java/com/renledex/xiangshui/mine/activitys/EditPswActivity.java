/*
 * Lets the user change their login password. init binds the views, masks both fields and attaches
 * one watcher that enables the submit button only while both fields hold text. onClick switches
 * each field between masked and plain text, and for the button it runs submitChange, which checks
 * the input locally and posts the old and new password as request 1005. onHttpCallback handles the
 * reply to 1005: on success it saves the new password into mSp and closes the screen. The callback
 * reads the new password from the field rather than from the request.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 *
 * 功能描述：修改用户登录密码界面
 */
public class EditPswActivity extends BaseNetActivity {


    @InjectView(R.id.edit_psw_et_old_psw)
    EditText et_oldPsw;

    @InjectView(R.id.et_psw_et_new_psw)
    EditText et_newPsw;

    @InjectView(R.id.edit_psw_btn_submit)
    Button btn_submit;

    //显示输入的字符
    @InjectView(R.id.et_psw_im_new_psw_visible)
    ImageView im_newPswVisable;
    //显示输入字符
    @InjectView(R.id.edit_psw_im_old_visible)
    ImageView im_oldPswVisable;

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.inject, since the lookups search it; the
        // listeners come after inject because the fields are null until then.
        setContentView(R.layout.activity_mine_edit_psw);
        ButterKnife.inject(this);
        // Both fields share one watcher, so an edit in either one re-checks both and keeps the
        // button state in step.
        et_newPsw.addTextChangedListener(mTextEmptyWatcher);
        et_oldPsw.addTextChangedListener(mTextEmptyWatcher);
        // Both fields start masked, which matches the unselected state that onClick treats as
        // hidden.
        et_newPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_oldPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    @OnClick({R.id.edit_psw_btn_submit,R.id.et_psw_im_new_psw_visible,
            R.id.edit_psw_im_old_visible})
    public void onClick(View v){
        switch (v.getId()){
            // 密码可视处理
            case R.id.edit_psw_im_old_visible:
                // The icon's selected flag records whether the text is shown: unselected means
                // masked, so the first tap shows plain text and sets the flag, and the next tap
                // masks it again.
                if(!v.isSelected()){
                    et_oldPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    et_oldPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_oldPsw.setSelection(et_oldPsw.length()); //光标移至末尾
                v.setSelected(!v.isSelected());
                break;

            case R.id.et_psw_im_new_psw_visible:
                if(!v.isSelected()){
                    et_newPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    et_newPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_newPsw.setSelection(et_newPsw.length());
                v.setSelected(!v.isSelected());
                break;

            case R.id.edit_psw_btn_submit:
                submitChange();
                break;
        }
    }

    /**
     * 提交密码修改
     *
     */
    private void submitChange(){
        String old_password = et_oldPsw.getText().toString().trim();
        String new_password = et_newPsw.getText().toString().trim();
        // Inputs are trimmed first, so a field holding only spaces counts as empty.
        if(TextUtils.isEmpty(old_password) || TextUtils.isEmpty(new_password)){
            DialogUtil.showTips(mContext,getString(R.string.no_insert_over));

        }else {
            // Length is counted after trimming: " 12345 " becomes "12345", which is five
            // characters, and is rejected.
            if(new_password.length()<6) {
                DialogUtil.showTips(mContext, getString(R.string.psw_cannot_less_six_letter));
                return;
            }
            // The checks run in the order empty, length, same as old, network; the first one that
            // fails shows its tip and nothing is sent.
            if(old_password.equals(new_password)) {
                DialogUtil.showTips(mContext, getString(R.string.mine_edit_psw_input_new_psw));
                return;
            }
            if(NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.NETTYPE_NONET){
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
                return;
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("password", old_password);
            params.put("newPassword", new_password);
            // The new password goes out twice, as newPassword and newPassword2, with the same
            // value.
            params.put("newPassword2", new_password);
            // Request code 1005 links this post to the matching case in onHttpCallback, which
            // hides the loading indicator shown next.
            NetUtils.executPost(mContext, 1005, WebUrlConfig.URL_RESET_PWD, params,ResultCommon.class);
            showLoading();
        }
    }


    /**
     * 文本框输入监听
     */
    TextWatcher mTextEmptyWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This checks the raw text, so spaces alone enable the button even though submitChange
            // trims them away and then reports the field as empty.
            if(TextUtils.isEmpty(et_newPsw.getText()) || TextUtils.isEmpty(et_oldPsw.getText())){
                btn_submit.setEnabled(false);
                btn_submit.setTextColor(getResources().getColor(R.color.COLOR_9_20));
                btn_submit.setBackgroundResource(R.drawable.bt_unable_type);
            }else{
                btn_submit.setEnabled(true);
                btn_submit.setTextColor(getResources().getColor(R.color.COLOR_9));
                btn_submit.setBackgroundResource(R.drawable.bt_bg);
            }
        }
    };

    @Override
    public void onHttpCallback(int reqType, BaseBean model) {
        switch (reqType) {

            case 1005:
                hideLoading();
                ResultCommon res = (ResultCommon) model;
                // Status 0 is taken as success; any other status shows the server's own message,
                // and a null reply shows a generic failure tip.
                if(res!=null && res.getStatus()==0){
                    DialogUtil.showTips(mContext,getString(R.string.edit_success));
                    // The saved value is the trimmed text still held in the new-password field,
                    // the same value that was sent.
                    mSp.edit().putString("password",et_newPsw.getText().toString().trim()).commit();
                    finish();
                }else if(res!=null){
                    DialogUtil.showTips(mContext,res.getMsg());
                }else {
                    DialogUtil.showTips(mContext,getString(R.string.edit_fail));
                }
                break;
        }

    }
}
