/*
 * Searches for another user by email or phone number and opens their detail screen. A search
 * starts from either the keyboard's search action or the search icon, and both call searchFriend.
 * That method validates the typed account, rejects the user's own account and posts the account as
 * request 1002. onHttpCallback takes the reply to 1002, attaches the typed account to the returned
 * user, clears the field and starts FriendDetailActivity with that user and this class's simple
 * name.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.mine.bean.ResultFriendSearch;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

public class FriendAddActivity extends BaseNetActivity {

    @InjectView(R.id.friend_add_et_account)
    EditText et_account;


    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_add);
        ButterKnife.inject(this);
        et_account.requestFocus();
        et_account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; any other action returns false, so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFriend();
                    handled = true;
                }
                return handled;
            }
        });
    }


    @Override
    @OnClick({R.id.friend_add_im_search})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.friend_add_im_search:
                searchFriend();
                break;
        }
    }

    private void searchFriend(){
        String account = et_account.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            DialogUtil.showTips(mContext,getString(R.string.insert_friend_account));

        }else{
            // The phone check is kept in a variable because it decides both whether the input is
            // accepted and whether the prefix is added.
            boolean isPhoneNumber = CheckInvalidUtils.checkPhoneNumber(account);

            if(StringUtil.validateEmail(account) || isPhoneNumber){

                if(isPhoneNumber){
                    // Phone numbers get a "+86 " prefix before the self-check and the request, so
                    // "13800000000" is compared and sent as "+86 13800000000"; emails are used as
                    // typed.
                    account = "+86 " +account;
                }

                // If the account matches the current user's email or mobile, the search stops
                // before any request is sent.
                if(account.equals(GlobalInfo.user.email) || account.equals(GlobalInfo.user.mobile)){
                    DialogUtil.showTips(mContext,R.string.self_account_no_attention);
                    return;
                }

                if(NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.NETTYPE_NONET){
                    DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
                }else{
                    // Loading is shown only when a request is actually sent, and onHttpCallback
                    // hides it.
                    showLoading();
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("username", account);
                    NetUtils.executPost(mContext, 1002, WebUrlConfig.URL_SEARCH_USER, args,ResultFriendSearch.class,false);
                }

            }else{
                DialogUtil.showTips(mContext,getString(R.string.account_type_erro));
            }
        }


    }

    @Override
    public void onHttpCallback(int reqType, BaseBean model) {
        switch (reqType) {

            case 1002:
                hideLoading();
                ResultFriendSearch friendSearch = (ResultFriendSearch) model;
                // A missing reply, missing data or missing user info all end in the same failure
                // tip, with a different log message for the user-info case.
                if(friendSearch!=null && friendSearch.getData()!=null){
                    User friend = friendSearch.getData().getUserInfo();
                    if(friend!=null){
                        Bundle bundle = new Bundle();
                        // The field is read again here, so the account set on the friend is the
                        // text as typed, without the "+86 " prefix added for the request; a phone
                        // number goes to mobile and anything else to email.
                        String friendAccount = et_account.getText().toString().trim();
                        if(CheckInvalidUtils.checkPhoneNumber(friendAccount)){
                            friend.setMobile(friendAccount);
                        }else{
                            friend.setEmail(friendAccount);
                        }
                        // The field is cleared before the detail screen starts, so it is empty
                        // when the user comes back.
                        et_account.setText("");
                        bundle.putSerializable("extra_friend",friend);
                        // extra_from carries "FriendAddActivity", the simple name of this class.
                        bundle.putString("extra_from",getClass().getSimpleName());
                        startActivityWithBundle(FriendDetailActivity.class,bundle);
                    }else {
                        LogUtil.logE("获取到的好友信息是空的");
                        DialogUtil.showTips(mContext,getString(R.string.search_friend_failed));
                    }
                }else{
                    DialogUtil.showTips(mContext,getString(R.string.search_friend_failed));
                    LogUtil.logE("返回数据是空的");
                }
                break;

        }
    }
}
