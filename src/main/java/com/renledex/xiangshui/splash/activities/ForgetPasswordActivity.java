/*
 * Shows the forget-password layout and opens CheckoutActivity when the get-code view is tapped. It
 * does nothing with network results.
 */
package com.renledex.xiangshui.splash.activities;

import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;

public class ForgetPasswordActivity extends BaseNetActivity {
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.forget_password_getcode).setOnClickListener(this);//获取验证码
    }

    @Override
    public void onHttpCallback(int taskId, BaseBean resultBean) {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.forget_password_getcode:
                // Opens the verification screen through the base class's startActivity(Class)
                // helper; no USER_ID or USER_METHOD extra is put here.
                startActivity(CheckoutActivity.class);
                break;
            default:break;
        }
    }
}
