/*
 * Gives ResultData a payload type holding a single user, read from the reply's data object under
 * userInfo.
 */
package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.ResultData;
import com.renledex.xiangshui.common.bean.User;

import java.io.Serializable;

/**
 * Reply to the user search: {"status":0,"msg":"","data":{"userInfo":user}}.
 */
public class ResultFriendSearch extends ResultData<ResultFriendSearch.DataBean> {
    public static class DataBean implements Serializable {
        /**
         * Null until setUserInfo runs; there is no default user.
         */
        private User userInfo;

        public User getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(User userInfo) {
            this.userInfo = userInfo;
        }
    }
}
