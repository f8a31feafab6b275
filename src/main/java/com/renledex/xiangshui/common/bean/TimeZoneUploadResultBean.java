package com.renledex.xiangshui.common.bean;

/**
 * Reply to the time-zone upload (/pro/account/timezone): status and msg only.
 */
public class TimeZoneUploadResultBean extends BaseBean {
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
        return "TimeZoneUploadResultBean{status=" + status + ", msg=" + msg + "}";
    }
}
