/*
 * Runs a transparent, empty activity that performs one WeChat authorization step through
 * UMShareAPI and returns the outcome to its caller. onCreate reads the requested action from the
 * launching intent. For authorize, it starts OAuth, or fetches the profile directly if the user is
 * already authorized; any other value deletes the authorization. The shared listener turns a
 * completed authorize into a profile fetch. The profile, delete, error and cancel outcomes each
 * set a result intent and finish.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.renledex.xiangshui.utils.LogUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class AuthActivity extends Activity {
    private Activity mContext;
    private UMShareAPI mShareAPI = null;
    SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;
    // 授权回调数据
    public static final String EXTRA_STRING_NICKNAME = "extra_nickname";// 昵称
    public static final String EXTRA_STRING_UID = "extra_uid";// uid
    public static final String EXTRA_STRING_OPENID = "extra_openid";// openid
    public static final String EXTRA_INT_ACTION = "extra_operation";// 操作类型
    public static final String EXTRA_BOOLEAN_RESULT = "extra_result";// 操作结果
    /**
     * These codes are read from the launch intent and also compared with the action the SDK
     * listener receives, so they must match the SDK's numbering.
     */
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        mContext = this;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setBackgroundColor(Color.TRANSPARENT);
        setContentView(view);
        mShareAPI = UMShareAPI.get(this);
        // A missing extra defaults to authorize; ACTION_GET_PROFILE, like ACTION_DELETE, falls
        // into the delete branch.
        int action = getIntent().getIntExtra(EXTRA_INT_ACTION, ACTION_AUTHORIZE);
        if (action == ACTION_AUTHORIZE) {
            if (!mShareAPI.isAuthorize(mContext, mPlatform)) {
                mShareAPI.doOauthVerify(this, mPlatform, umAuthListener);
            } else {
                mShareAPI.getPlatformInfo(mContext, mPlatform, umAuthListener);
            }
        } else {
            mShareAPI.deleteOauth(this, mPlatform, umAuthListener);
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Intent intent = new Intent();
            // This intent is set before branching; the authorize branch drops it, because the
            // result is sent later from the profile callback.
            intent.putExtra(EXTRA_BOOLEAN_RESULT, true);
            if (action == ACTION_AUTHORIZE) {// 授权成功
                LogUtil.logE("微信授权成功 data:" + data);
                mShareAPI.getPlatformInfo(mContext, platform, umAuthListener);
            } else if (action == ACTION_GET_PROFILE) {
                LogUtil.logE("获取微信用户信息成功：" + data);
                String nickName = data.get("screen_name");
                String uid = data.get("unionid");
                String openid = data.get("openid");
                intent.putExtra(EXTRA_INT_ACTION, ACTION_AUTHORIZE);
                intent.putExtra(EXTRA_STRING_NICKNAME, nickName);
                intent.putExtra(EXTRA_STRING_UID, uid);
                intent.putExtra(EXTRA_STRING_OPENID, openid);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (action == ACTION_DELETE) {
                LogUtil.logE("微信取消授权成功");
                intent.putExtra(EXTRA_INT_ACTION, action);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_INT_ACTION, action);
            intent.putExtra(EXTRA_BOOLEAN_RESULT, false);
            // Failures still return RESULT_OK, so callers must check EXTRA_BOOLEAN_RESULT rather
            // than the result code.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_INT_ACTION, action);
            intent.putExtra(EXTRA_BOOLEAN_RESULT, false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the SDK receive the result of the login screen it launched and then call
        // umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

}
