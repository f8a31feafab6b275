package com.renledex.xiangshui.common.bean;

/**
 * Reply to the time-zone upload (/pro/account/timezone): status and msg only.
 */
public class TimeZoneUploadResultBean extends ResultStatus {
    @Override
    public String toString() {
        return "TimeZoneUploadResultBean{status=" + getStatus() + ", msg=" + getMsg() + "}";
    }
}
