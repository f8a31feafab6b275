/*
 * Account screen that shows the user's email, phone and WeChat bindings, lets the user bind
 * WeChat, and handles logout. onResume rebuilds the rows from GlobalInfo.user each time the screen
 * is shown, and onClick sends the user to the bind and password screens, into WeChat binding, or
 * into logout. WeChat binding has two entry points, the UMShare listener and onActivityResult.
 * Both build the same request, post it under tag 1009, and keep a pending ThirdPlatform in
 * mWechatPlatform, which onHttpCallback adds to the user once the server returns status 0.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.AuthActivity;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号管理界面
 */
public class AccountManagerActivity extends BaseNetActivity {
     @InjectView(R.id.accout_manager_item_email)
     SettingItem item_email;
     @InjectView(R.id.accout_manager_item_phone)
     SettingItem item_phone;
     @InjectView(R.id.accout_manager_item_edit_psw)
     SettingItem item_editPsw;
     @InjectView(R.id.tv_third_party_login)
     TextView tv_third_party_login;
     @InjectView(R.id.accout_manager_item_wechat)
     SettingItem item_wechat;
     @InjectView(R.id.accout_manager_tv_login_tips)
     TextView tv_login_tips;
     /**
      * Reset and recomputed on every initView and set to true after a successful bind; onClick
      * uses it to choose between starting authorization and opening BindWechatActivity.
      */
     private boolean mIsWechatBind; //微信是否绑定
     /**
      * Built before the bind response arrives and read in onHttpCallback; it stays null until one
      * of the two bind paths has run.
      */
     private User.ThirdPlatform mWechatPlatform;
     /**
      * Assigned in init; bindWechat calls it without a null check, so init must have run first.
      */
     private UMShareAPI mShareAPI = null;
     SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;
     /**
      * One listener serves both steps: a successful authorization asks for platform info with this
      * same listener, so a second onComplete follows on the info branch.
      */
     private UMAuthListener umAuthListener = new UMAuthListener() {
          @Override
          public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
               if (action == 0) {//授权
                    LogUtil.logE("微信授权成功");
                    //再次获取该用户的信息
                    mShareAPI.getPlatformInfo(mContext, platform, umAuthListener);
               } else if (action == 2) { //获取信息
                    LogUtil.logE("获取微信用户信息成功");
                    // Keys in the info map: screen_name gives the nickname, unionid is sent as
                    // uid, and openid is wrapped in JSON, e.g. openid abc gives otherInfo
                    // {"openId":"abc"}.
                    String nickname = data.get("screen_name");
                    String uid = data.get("unionid");
                    String openId = data.get("openid");
                    String otherInfo = "{\"openId\":\"" + openId + "\"}";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("thirdPlatform", 100);
                    params.put("otherInfo", otherInfo);
                    params.put("nickname", nickname);
                    //开始绑定平台账号
                    NetUtils.executPost(mContext, 1009,
                            WebUrlConfig.URL_ACCOUNT_THIRD_BIND, params, ResultCommon.class);
                    // Kept so onHttpCallback can add it to the user's platforms and show the
                    // nickname once the server confirms the bind.
                    mWechatPlatform = new User.ThirdPlatform();
                    mWechatPlatform.platform = 100;
                    mWechatPlatform.nickname = nickname;
                    mWechatPlatform.uid = uid;
                    mWechatPlatform.otherInfo = otherInfo;
               } else if (action == 1) {
                    LogUtil.logE("微信取消授权成功");
               }
          }

          @Override
          public void onError(SHARE_MEDIA platform, int action, Throwable t) {
               // Any failed action ends here, and the WeChat row keeps its unbound state; onCancel
               // does nothing at all.
               Toast.makeText(mContext, "授权失败...", Toast.LENGTH_LONG).show();
          }

          @Override
          public void onCancel(SHARE_MEDIA platform, int action) {

          }
     };

     @Override
     public void init(Bundle savedInstanceState) {
          // The layout must be set before ButterKnife.inject, or the required views are not found.
          setContentView(R.layout.activity_mine_account_manager);
          ButterKnife.inject(this);
          mShareAPI = UMShareAPI.get(this);
          // The tips text ends up hidden whichever language is assigned.
          if (LanguageUtil.getLanguageFromAssign(mContext).equals("zh-cn")) {
               tv_login_tips.setVisibility(View.GONE);
          } else {
               tv_login_tips.setVisibility(View.GONE);
          }
     }

     @Override
     protected void onResume() {
          // Runs on every resume, so changes to GlobalInfo.user made elsewhere show here when the
          // screen comes back.
          initView();
          super.onResume();
     }

     private void initView() {
          // GlobalInfo.user is read without a null check, so a user must be logged in before this
          // screen opens.
          User user = GlobalInfo.user;
          if (TextUtils.isEmpty(user.getEmail())) {
               item_email.setSubTitle(getString(R.string.no_bind));
          } else {
               item_email.setSubTitle(user.getEmail());
          }
          item_email.setAccessory(R.color.transparent);
          if (TextUtils.isEmpty(user.getMobile())) {
               item_phone.setSubTitle(getString(R.string.no_bind));
          } else {
               item_phone.setSubTitle(user.getMobile());
          }
          // Cleared first so a value left from an earlier resume cannot survive; the first
          // platform with code 100 sets the nickname and stops the scan.
          mIsWechatBind = false;
          if (user.platforms != null && user.platforms.size() > 0) {
               for (User.ThirdPlatform platform : user.platforms) {
                    if (platform.platform == 100) {//微信
                         item_wechat.setSubTitle(platform.nickname);
                         mIsWechatBind = true;
                         break;
                    }
               }
          }
          LogUtil.logE(TAG + "   是否已经绑定微信:" + mIsWechatBind);
          if (!mIsWechatBind) {
               item_wechat.setSubTitle(getString(R.string.no_bind));
          }
          // The password row is hidden only for an account with no email, no mobile and WeChat
          // bound; for example, if an email is present the row shows even when WeChat is bound.
          if (TextUtils.isEmpty(user.getEmail())
                  && TextUtils.isEmpty(user.getMobile())
                  && mIsWechatBind) {
               item_editPsw.setVisibility(View.GONE);
          } else {
               item_editPsw.setVisibility(View.VISIBLE);
          }
          // 大陆版本、海外版本
          if (!"zh-cn".equals("zh-cn")) {
               item_phone.setVisibility(View.GONE);
               tv_third_party_login.setVisibility(View.GONE);
               item_wechat.setVisibility(View.GONE);
          } else {
               item_phone.setVisibility(View.GONE);
               tv_third_party_login.setVisibility(View.GONE);
               item_wechat.setVisibility(View.GONE);
          }
     }

     @Override
     @OnClick({R.id.accout_manager_item_phone, R.id.accout_manager_item_edit_psw, R.id.accout_manager_item_wechat
             , R.id.accout_manager_tv_logout})
     public void onClick(View v) {
          // The ids here match both the @OnClick list and the listeners set in the injector.
          switch (v.getId()) {
               case R.id.accout_manager_item_phone://绑定手机
                    Bundle phone_extra = new Bundle();
                    phone_extra.putInt("extra_type", 2);
                    startActivityWithBundle(BindAccountActivity.class, phone_extra);
                    break;
               case R.id.accout_manager_item_edit_psw:
                    startActivity(EditPswActivity.class);
                    break;
               case R.id.accout_manager_item_wechat://微信:绑定微信--跳转微信登录
                    // When WeChat is unbound and there is no network, the click does nothing and
                    // shows no message.
                    if (!mIsWechatBind) {//未绑定，调用微信授权登录，获取昵称
                         if (NetUtils.isNetWork(mContext)) {
                              bindWechat();
                         }
                    } else {
                         startActivity(BindWechatActivity.class);
                    }
                    break;
               case R.id.accout_manager_tv_logout:
                    logout();
                    break;
          }
     }

     /**
      * 处理第三方授权页面返回的结果
      */
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          //第三方授权回调
          if (requestCode == 100 && resultCode == RESULT_OK) {
               // With the extras missing, the defaults -1 and false mean no bind request is sent.
               int action = data.getIntExtra("extra_operation", -1);
               boolean result = data.getBooleanExtra("extra_result", false);
               if (action == 0) {
                    String uid = data.getStringExtra("extra_uid");
                    String openId = data.getStringExtra("extra_openid");
                    String nickname = data.getStringExtra("extra_nickname");
                    if (result) {
                         LogUtil.logE(TAG + "--获取帐号信息成功");
                         // Same parameters and pending platform as the UMShare path, so
                         // onHttpCallback handles both paths the same way.
                         String otherInfo = "{\"openId\":\"" + openId + "\"}";
                         HashMap<String, Object> params = new HashMap<>();
                         params.put("uid", uid);
                         params.put("thirdPlatform", 100);
                         params.put("otherInfo", otherInfo);
                         params.put("nickname", nickname);
                         //开始绑定平台账号
                         NetUtils.executPost(mContext, 1009,
                                 WebUrlConfig.URL_ACCOUNT_THIRD_BIND, params, ResultCommon.class);
                         mWechatPlatform = new User.ThirdPlatform();
                         mWechatPlatform.platform = 100;
                         mWechatPlatform.nickname = nickname;
                         mWechatPlatform.uid = uid;
                         mWechatPlatform.otherInfo = otherInfo;
                    } else {
                         Toast.makeText(mContext, "授权失败...", Toast.LENGTH_LONG).show();
                    }
               }
          }
     }

     /**
      * 微信授权
      */
     private void bindWechat() {
          // When not yet authorized, doOauthVerify triggers the listener's authorize branch, which
          // then requests the info; when already authorized, the info is requested directly.
          if (!mShareAPI.isAuthorize(mContext, mPlatform)){
               mShareAPI.doOauthVerify(this, mPlatform, umAuthListener);
          } else {
               mShareAPI.getPlatformInfo(this, mPlatform,umAuthListener);
          }
     }

     /**
      * 退出登录
      */
     private void logout() {
          //退出登录需要判断是否开了手机端报警
          if (SceneUtils.getMonitorDeviceType(100) == -1 && GlobalInfo.getSceneStatus()) {
               DialogUtil.showWarningTips(this, getString(R.string.dialog_scene_phone_monitor_no_exit), getString(R.string.confirm));
          } else {
               // The confirm dialog sits at the bottom of the window with its own animation style.
               CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_view_account_exit, 1.0f);
               Window window = dialog.getWindow();
               window.setGravity(Gravity.BOTTOM);
               window.setWindowAnimations(R.style.common_dialog_style);
               dialog.setMethod(new CommonDialog.Method() {
                    @Override
                    public void setView(final CommonDialog dialog, View view) {
                         view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                   // The scene check runs again on confirm, since the state may
                                   // have changed while the dialog was open.
                                   dialog.dismiss();
                                   //退出登录需要判断是否开了手机端报警
                                   if (SceneUtils.getMonitorDeviceType(100) == -1 && GlobalInfo.getSceneStatus()) {
                                        DialogUtil.showWarningTips(AccountManagerActivity.this, getString(R.string.dialog_scene_phone_monitor_no_exit), getString(R.string.confirm));
                                   } else {
                                        // Stopping phone sleep aid and clearing the phone alarm
                                        // happen only when hasNox returns false.
                                        if (!SceneUtils.hasNox()) {//没有配NOX才停止手机助眠
                                             CentralManager centralManager = SceneUtils.getCenteralManager(AccountManagerActivity.this, 100);
                                             if (centralManager != null) {
                                                  centralManager.sleepAidStop(false);
                                             }
                                             GlobalInfo.setPhoneAlarmValid(false);
                                        }
                                        //判断是否第三方登录
                                        String uid = mSp.getString("third_login_uid", "");
                                        String openId = mSp.getString("third_login_openId", "");
                                        String nickName = mSp.getString("third_login_nickname", "");
                                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(nickName)) {
                                             logout(SHARE_MEDIA.WEIXIN);
                                        }
                                        // 清理当前内存中的数据：当前用户id、性别
                                        SleepaceApplication.getInstance().setCurrentUserMemberID(-1);
                                        SleepaceApplication.getInstance().setCurrentUserSex(-1);
                                        // 退出登录之前，清除本地保存的用户登录信息
                                        SharedPreferences.Editor edit = mSp.edit();
                                        edit.putString("userInfo", "");
                                        edit.putString("password", "");
                                        // Written through SPUtils, separately from this editor and
                                        // its commit.
                                        SPUtils.saveWithUserId("wifi_name2", "");  //退出时清空wifi,以防下次登录还需重新设置
                                        SPUtils.saveWithUserId("wifi_name12", ""); //退出时清空wifi,以防下次登录还需重新设置
                                        edit.putInt("THIRD_PART_LOGIN_KEY", 0);//清空第三方登陆标志位
                                        edit.putString("deviceInfo", ""); //退出时清空设备信息
                                        //第三方登录
                                        edit.putString("third_login_uid", "");
                                        edit.putString("third_login_openId", "");
                                        edit.putString("third_login_nickname", "");
                                        edit.commit();
                                        // The activity stack is cleared before LoginActivity
                                        // starts, so the login screen is the one left.
                                        mApp.popAllActivity();
                                        sendBroadcast(new Intent("action_brocast_stop_time_tick"));
                                        startActivity(LoginActivity.class);
                                        // Fetched again and released whether or not the sleep-aid
                                        // stop above ran.
                                        CentralManager centralManager = SceneUtils.getCenteralManager(AccountManagerActivity.this, 100);
                                        if (centralManager != null) {
                                             centralManager.release();
                                        }
                                        //移除播放任务
                                        XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
                                        // The playlist is stopped and reset only while something
                                        // is playing.
                                        if (xmPlayerManager.isPlaying()) {
                                             xmPlayerManager.stop();
                                             xmPlayerManager.resetPlayList();
                                             LogUtil.logTemp(TAG + "  登录退出清空播放列表");
                                        }
                                        // The global cache is cleared last, after every step above
                                        // has read what it needs.
                                        GlobalInfo.clearCache();
                                   }
                              }
                         });
                         view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                   dialog.dismiss();
                              }
                         });
                    }
               });
               dialog.show();
          }
     }
     /**
      * Starts AuthActivity with operation 1 under request code 100; its result returns to
      * onActivityResult, whose branch acts only when the operation is 0.
      */
     private void logout(SHARE_MEDIA platform) {
          Intent intent = new Intent(mContext, AuthActivity.class);
          intent.putExtra("extra_operation", 1);
          startActivityForResult(intent, 100);
     }
     @Override
     public void onHttpCallback(int action, BaseBean model) {
          // Only tag 1009 is handled here. Status 0 appends the pending platform to
          // GlobalInfo.user.platforms, which must be non-null, and marks WeChat as bound; any
          // other status shows the server's message.
          if (action == 1009) {
               hideLoading();
               ResultCommon result = (ResultCommon) model;
               if (result.getStatus() == 0) {
                    DialogUtil.showTips(mContext, R.string.bind_account_success);
                    if (mWechatPlatform != null) {
                         GlobalInfo.user.platforms.add(mWechatPlatform);
                         item_wechat.setSubTitle(mWechatPlatform.nickname);
                         mIsWechatBind = true;
                    } else {
                         DialogUtil.showTips(mContext, R.string.bind_fail);
                    }
               } else {
                    DialogUtil.showTips(mContext, result.getMsg());
               }
          }
     }
}
