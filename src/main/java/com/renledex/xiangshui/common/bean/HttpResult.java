package com.renledex.xiangshui.common.bean;

import com.google.gson.Gson;

/**
 * The bare reply envelope {"status":0,"msg":""}, for uploads whose reply carries no data.
 */
public class HttpResult extends ResultStatus {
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
        return "HttpResult{status=" + getStatus() + ", msg=" + getMsg() + "}";
    }
}
