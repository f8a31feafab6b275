package com.renledex.xiangshui.common.bean;

/**
 * The reply envelope of requests that only report success: {"status":0,"msg":""}.
 */
public class ResultCommon extends BaseBean {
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

    public boolean isSuccess() {
        return status == 0;
    }

    @Override
    public String toString() {
        return "ResultCommon{status=" + status + ", msg=" + msg + "}";
    }
}
