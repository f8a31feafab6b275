package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.ResultStatus;

/**
 * Reply to the verification-code check (/pro/account/user/code/check): status and msg only.
 */
public class RegisterResultBean extends ResultStatus {
    @Override
    public String toString() {
        return "RegisterResultBean{status=" + getStatus() + ", msg=" + getMsg() + "}";
    }
}
