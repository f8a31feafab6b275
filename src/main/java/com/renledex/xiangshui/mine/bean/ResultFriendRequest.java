package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;

import java.util.List;

/**
 * Reply listing the pending friend requests: {"status":0,"msg":"","data":[user,..]}.
 */
public class ResultFriendRequest extends BaseBean {
    private int status;
    private String msg;
    private List<User> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<User> getData() {
        return data;
    }

    public void setData(List<User> data) {
        this.data = data;
    }
}
