package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * Reply to the verification-code check (/pro/account/user/code/check): status and msg only.
 */
public class RegisterResultBean extends BaseBean {
    private int status;
    private String msg;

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

    @Override
    public String toString() {
        return "RegisterResultBean{status=" + status + ", msg=" + msg + "}";
    }
}
