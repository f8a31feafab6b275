package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.ResultStatus;

/**
 * Reply to the verification-code requests (register code, forgotten password steps 1 and 2): status and msg only.
 */
public class VerificationCodeResultBean extends ResultStatus {
    @Override
    public String toString() {
        return "VerificationCodeResultBean{status=" + getStatus() + ", msg=" + getMsg() + "}";
    }
}
