package com.renledex.xiangshui.common.bean;

import com.google.gson.Gson;

/**
 * The bare reply envelope {"status":0,"msg":""}, for uploads whose reply carries no data.
 */
public class HttpResult extends BaseBean {
    /** 0 means success. */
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

    /**
     * Parses a reply; null for null, empty or malformed text.
     */
    public static HttpResult parse(String json) {
        HttpResult result = null;
        try {
            result = new Gson().fromJson(json, HttpResult.class);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String toString() {
        return "HttpResult{status=" + status + ", msg=" + msg + "}";
    }
}
