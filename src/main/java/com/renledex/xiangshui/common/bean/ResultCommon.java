package com.renledex.xiangshui.common.bean;

/**
 * The reply envelope of requests that only report success: {"status":0,"msg":""}.
 */
public class ResultCommon extends ResultStatus {
    public boolean isSuccess() {
        return getStatus() == 0;
    }

    @Override
    public String toString() {
        return "ResultCommon{status=" + getStatus() + ", msg=" + getMsg() + "}";
    }
}
