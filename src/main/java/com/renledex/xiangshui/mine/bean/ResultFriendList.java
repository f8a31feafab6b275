/*
 * Gives ResultData a concrete payload type, a serializable holder for one list of users, so the
 * reply's data object parses into typed friends.
 */
package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.ResultData;
import com.renledex.xiangshui.common.bean.User;

import java.io.Serializable;
import java.util.List;

/**
 * Reply carrying the friend list: {"status":0,"msg":"","data":{"friends":[user,..]}}.
 */
public class ResultFriendList extends ResultData<ResultFriendList.DataBean> {
    public static class DataBean implements Serializable {
        /**
         * There is no default; this is null until setFriends runs.
         */
        private List<User> friends;

        public List<User> getFriends() {
            return friends;
        }

        public void setFriends(List<User> friends) {
            this.friends = friends;
        }
    }
}
