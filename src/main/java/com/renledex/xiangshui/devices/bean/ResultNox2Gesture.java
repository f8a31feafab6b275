package com.renledex.xiangshui.devices.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * Reply to /pro/config/device/setting/info/v2: {"status":0,"msg":"","data":{"wave":..,"hover":..,
 * "collectType":..,"color":[..]}}.
 */
public class ResultNox2Gesture extends BaseBean {
    private int status;
    private String msg;
    private Nox2Gesture data;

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

    public Nox2Gesture getData() {
        return data;
    }

    public void setData(Nox2Gesture data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResultNox2Gesture{status=" + status + ", msg=" + msg + ", data=" + data + "}";
    }
}
