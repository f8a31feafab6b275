/*
 * Shows one user's details, passed as a Serializable extra, in one of two modes chosen by whether
 * mFrom equals FriendAddActivity's simple name. In add mode the display name is shown, the remark
 * row is hidden and the button sends an add request; otherwise the nickname and an editable remark
 * are shown, and the button sends a removal after a confirm dialog. Both requests use code 1003,
 * whose reply refreshes the per-user "friends" cache and then either confirms success or returns
 * to MessageCenterActivity. In the existing-friend mode, finish uploads a changed remark name
 * first, or offers a retry when offline.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.mine.bean.ResultFriendList;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendDetailActivity extends BaseNetActivity {
    /** 附加好友（User） */
    public static final String EXTRA_FRIEND = "extra_friend";
    /** 好友昵称 */
    @InjectView(R.id.friend_detail_si_nickname)
    SettingItem item_nickname;
    /** 好友备注名 */
    @InjectView(R.id.friend_detail_si_remarkname)
    SettingItem item_remarkname;
    /** 用户图标 */
    @InjectView(R.id.friend_detail_im_portrait)
    ImageView im_portrait;
    /** 操作按钮（添加/删除） */
    @InjectView(R.id.friend_detail_tv_operation)
    TextView tv_operation;

    /** 好友 */
    private User mFriend;
    /** 头像加载目标，需强引用以免被回收 */
    private Target mAvatarTarget;


    /**
     * Requires EXTRA_FRIEND in the intent, since mFriend is used right after it is read.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_detail);
        ButterKnife.inject(this);
        mFriend = (User) getIntent().getSerializableExtra(EXTRA_FRIEND);

        if(!TextUtils.isEmpty(mFriend.getAvatar())){
            // The target is stored in mAvatarTarget in the same expression because Picasso holds
            // it only weakly; on failure the portrait is left unchanged.
            Picasso.with(mContext).load(mFriend.getAvatar())
                    .into(mAvatarTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            im_portrait.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }else{
            User user = GlobalInfo.user;
            // Without an avatar URL, gender 1 gets the men's default head and any other value the
            // women's.
            if(mFriend.gender == 1){
                im_portrait.setImageResource(R.drawable.me_pic_defaulthead_men);
            }else{
                im_portrait.setImageResource(R.drawable.me_pic_defaulthead_women);
            }
        }

        // Add mode only when mFrom equals FriendAddActivity's simple name; any other value, null
        // included, gives the existing-friend mode.
        if(FriendAddActivity.class.getSimpleName().equals(mFrom)){
            item_nickname.setSubTitle(mFriend.getDisplayName());
            item_remarkname.setVisibility(View.GONE);
            tv_operation.setText(R.string.add);
        }else{
            item_nickname.setSubTitle(mFriend.getNickname());
            item_remarkname.setVisibility(View.VISIBLE);
            item_remarkname.setSubTitle(mFriend.getRemarkName());
            item_remarkname.setSubTitleTextLimit(16);
            tv_operation.setText(R.string.delete);
        }

    }

    /**
     * In existing-friend mode a changed remark is handled before the screen closes; add mode
     * closes at once.
     */
    @Override
    public void finish() {
        if(!FriendAddActivity.class.getSimpleName().equals(mFrom)){
            // 好友详情界面点返回事情的处理
            if(item_remarkname.getSubTitle() == null || item_remarkname.getSubTitle().equals(mFriend.getRemarkName())){
                super.finish();
            }else{
                if(NetUtils.isNetworkConnected(mContext)){
                    // Runs before super.finish, so the cache and the result intent hold the edited
                    // friend by the time the screen closes.
                    uploadRemarName();
                    super.finish();
                }else{
                    // 提示保存或取消
                    DialogUtil.showSaveAndNetDialog(mContext,
                            getString(R.string.net_failed_try_layter),
                            getString(R.string.try_next_time), getString(R.string.retry),
                            new DialogUtil.AlertDialogListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void leftButton(CommonDialog dialog) {
                                    super.leftButton(dialog);
                                    // Calls Activity's finish directly, skipping this override, so
                                    // the edit is dropped.
                                    FriendDetailActivity.super.finish();
                                }

                                @Override
                                public void rightButton(CommonDialog dialog) {
                                    super.rightButton(dialog);
                                    // Calls the overriding finish again, so the remark comparison
                                    // and the network check run once more.
                                    FriendDetailActivity.this.finish();
                                }
                            });
                }
            }
        }else{
            super.finish();
        }
    }


    /**
     * 上传备注名称
     */
    private void uploadRemarName() {
        // Posts the new remark, then mirrors it into the cached JSON list; only when the friend is
        // found there is mFriend updated and returned as RESULT_OK under EXTRA_FRIEND.
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendUserId", String.valueOf(mFriend.getUserId()));
        params.put("remarkName", item_remarkname.getSubTitle());
        NetUtils.executPost(mContext, WebUrlConfig.URL_EDIT_REMARKNAME, params);
        // 更新本地的数据
        String strFriends = SPUtils.getWithUserId("friends", "");
        if(!TextUtils.isEmpty(strFriends)){
            Gson gson = new Gson();
            ArrayList<User> mFriends = gson.fromJson(strFriends, new TypeToken<ArrayList<User>>() {}.getType());
            // Linear scan by user id that stops at the first match, so a later entry with the same
            // id keeps its old remark.
            for(int i = 0;i<mFriends.size();i++){
                if(mFriends.get(i).getUserId() == mFriend.getUserId()){
                    mFriends.get(i).setRemarkName(item_remarkname.getSubTitle());
                    SPUtils.saveWithUserId("friends", gson.toJson(mFriends));
                    mFriend.setRemarkName(item_remarkname.getSubTitle());
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_FRIEND, mFriend);
                    setResult(RESULT_OK, intent);
                    break;
                }
            }
        }
    }

    @Override
    public void onHttpCallback(int code, BaseBean model) {
        // Runs for every code, so any loading shown before a request ends here even when the reply
        // is null.
        hideLoading();
        if(model==null){
            LogUtil.logE(TAG+"----code:"+code+"---"+"数据返回是空的");
        }else{
            // The add and delete requests share code 1003, so the follow-up below branches on
            // mFrom again.
            if (code == 1003) {
                ResultFriendList result = (ResultFriendList) model;
                if (result != null && result.getStatus() == 0) {
                    // The cache is refreshed only when the reply carries a list; a status 0 reply
                    // without data still counts as success.
                    if (result.getData() != null) {
                        List<User> friends = result.getData().getFriends();
                        if (friends != null) {
                            Gson gson = new Gson();
                            String strFriends = gson.toJson(friends);
                            SPUtils.saveWithUserId("friends", strFriends);
                        }else{
                            LogUtil.logE("好友详细操作后活得好友数据为空");
                        }
                    }
                    // Add mode shows a success dialog and closes once it is confirmed;
                    // existing-friend mode returns to MessageCenterActivity and closes.
                    if(FriendAddActivity.class.getSimpleName().equals(mFrom)){
                        DialogBean dialogBean = new DialogBean();
                        dialogBean.setTitle(getString(R.string.send_success));
                        dialogBean.setContent(getString(R.string.attention_friend_success_hint));
                        DialogUtil.showAlertDialog(mContext, dialogBean, new DialogUtil.AlertDialogListener() {
                            @Override
                            public void onConfirm() {
                                FriendDetailActivity.this.finish();
                            }
                        });
                    }else{
                        mApp.backToActivity(MessageCenterActivity.class);
                        // Goes through the finish override above, so an edited remark may be
                        // uploaded, or asked about, before closing.
                        finish();
                    }

                } else {
                    // For any non-zero status the server's message is shown as the tip.
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            }
        }
    }

    /**
     * Reached through the click listener that FriendDetailActivity$$ViewInjector sets on the
     * operation text.
     */
    @OnClick({R.id.friend_detail_tv_operation})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.friend_detail_tv_operation:
                if(FriendAddActivity.class.getSimpleName().equals(mFrom)){
                    HashMap<String, Object> params = new HashMap<>();
                    // A mobile number, when present, is sent with the fixed prefix "+86 ";
                    // otherwise the email is sent as the username.
                    if (!TextUtils.isEmpty(mFriend.getMobile())) {
                        params.put("username", "+86 " + mFriend.getMobile());
                    } else {
                        params.put("username", mFriend.getEmail());
                    }
                    NetUtils.executPost(mContext, 1003, WebUrlConfig.URL_ATTENTION_USER, params, ResultFriendList.class);
                    // The loader is hidden again in onHttpCallback.
                    showLoading();
                }else{
                    DialogBean dialogBean = new DialogBean();
                    dialogBean.setContent(getString(R.string.delete_friend_hint));
                    // Confirm sits on the left button and cancel on the right, so leftButton
                    // performs the removal and rightButton does nothing.
                    dialogBean.setBtnLeftName(getString(R.string.confirm));
                    dialogBean.setBtnRightName(getString(R.string.cancel));
                    DialogUtil.showUnifiedDialog(mContext, dialogBean, new UnifiedButtonListender() {
                        @Override
                        public void leftButton(CommonDialog dialog) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("friendUserId", mFriend.getUserId());
                            NetUtils.executPost(mContext, 1003, WebUrlConfig.URL_CANCEL_ATTENTION, params, ResultFriendList.class);
                            showLoading();
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {

                        }
                    });
                }

                break;
        }
    }
}
