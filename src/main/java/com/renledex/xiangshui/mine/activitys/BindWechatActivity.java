/*
 * Shows the user's linked third-party account with platform id 100 and lets them unlink it.
 * Unlinking asks for confirmation in a dialog, then opens AuthActivity with request 100. Only a
 * positive result from that screen posts the unbind request with id 1010. On success the platform
 * entry is dropped from GlobalInfo.user and the stored login preferences switch back to account
 * and password.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.AuthActivity;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

public class BindWechatActivity extends BaseNetActivity {


    @InjectView(R.id.bind_wechat_tv_account) TextView tv_account;
    @InjectView(R.id.bind_wechat_tv_cannot_unbind) TextView tv_cannotUnbind;
    @InjectView(R.id.bind_wechat_tv_unbind) TextView tv_unbind;
    User.ThirdPlatform mWechatPlatform ;

    @Override public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_bind_wechat);
        ButterKnife.inject(this);
        //用户绑定的微信账号
        if(GlobalInfo.user.platforms != null&&GlobalInfo.user.platforms.size()>0){
            // If several entries have platform id 100, the last one wins.
            for(User.ThirdPlatform platform:GlobalInfo.user.platforms){
                if(platform.platform == 100){
                    mWechatPlatform = platform;
                }
            }
        }

        // With no matching entry the views keep their layout defaults.
        if(mWechatPlatform==null){
            LogUtil.logE(TAG+"找不到微信第三方登录的信息");
        }else{
            tv_account.setText(mWechatPlatform.nickname);
            // Unbinding stays enabled only if an email or a mobile number is stored.
            if(TextUtils.isEmpty(GlobalInfo.user.getEmail())&&TextUtils.isEmpty(GlobalInfo.user.getMobile())){
                tv_cannotUnbind.setVisibility(View.VISIBLE);
                tv_unbind.setEnabled(false);
            }else{
                tv_cannotUnbind.setVisibility(View.GONE);
                tv_unbind.setEnabled(true);

            }
        }
    }

    @OnClick(R.id.bind_wechat_tv_unbind) @Override public void onClick(View v) {
        //弹出对话框
        DialogBean bean = new DialogBean();
        bean.setTitle(getString(R.string.confirm_to_unbind));
        bean.setBtnLeftName(getString(R.string.unbind));
        bean.setContent(getString(R.string.unbind_wechat_hint));
        DialogUtil.showUnifiedDialog(mContext,bean,new UnifiedButtonListender(){
            @Override public void leftButton(final CommonDialog dialog) {
             //校验密码
              Intent intent = new Intent(mContext,AuthActivity.class);
                // Operation 1 is expected back in the result and checked in onActivityResult.
                intent.putExtra("extra_operation",1);
                startActivityForResult(intent,100);

            }

            @Override public void rightButton(final CommonDialog dialog) {

            }
        });


    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both request 100 and RESULT_OK. Within that, action 1 with extra_result true posts
        // the unbind, and false shows the failure tip.
        if(requestCode==100&&resultCode==RESULT_OK){
            int action = data.getIntExtra("extra_operation",-1);
            boolean  result = data.getBooleanExtra("extra_result",false);
            if(action==1){
                if(result){
                    //解绑
                    HashMap<String,Object> params = new HashMap<String,Object>();
                    // Dereferences mWechatPlatform, so this path relies on init having found the
                    // entry.
                    params.put("uid",mWechatPlatform.uid);
                    params.put("thirdPlatform",100);
                    NetUtils.executPost(mContext,1010, WebUrlConfig.URL_ACCOUNT_THIRD_UNBIND,params,ResultCommon.class);

                }else{
                    DialogUtil.showTips(mContext,R.string.unbind_fail);
                }
            }

        }
    }

    @Override public void onHttpCallback(final int code, BaseBean model) {
        // Only request 1010 is handled, and a null model there means the request failed.
        if (code == 1010) {
            hideLoading();
            if (model == null) {
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
                return;
            }
            ResultCommon result = (ResultCommon) model;
            if (result.getStatus() == 0) {
                DialogUtil.showTips(mContext,getString(R.string.unbind_success));
                if(GlobalInfo.user.platforms!=null){
                    // Removes the entry from the cached user so later reads no longer list this
                    // platform.
                    GlobalInfo.user.platforms.remove(mWechatPlatform);
                }
                //保存到本地
                SharedPreferences.Editor edit = mSp.edit();
                // The third-party login flag is set to 0 and the stored platforms are dropped.
                // account prefers the mobile number when it is non-null, else the email, and
                // password is copied from extra_bind_set_psw, defaulting to an empty string.
                edit.putInt("THIRD_PART_LOGIN_KEY",0);
                edit.remove("platforms");
                edit.putString("account", GlobalInfo.user.getMobile() == null ? GlobalInfo.user.getEmail() : GlobalInfo.user.getMobile());
                edit.putString("password",mSp.getString("extra_bind_set_psw",""));

                // commit writes synchronously, before finish closes the screen.
                edit.commit();
                finish();
            } else {
                DialogUtil.showTips(mContext, result.getMsg());
            }
        }
    }
}
