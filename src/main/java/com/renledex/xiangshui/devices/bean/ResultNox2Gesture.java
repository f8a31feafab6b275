/*
 * Binds the generic result wrapper to Nox2Gesture so Gson fills data with the gesture settings;
 * toString adds status and message for logging.
 */
package com.renledex.xiangshui.devices.bean;

import com.renledex.xiangshui.common.bean.ResultData;

/**
 * Reply to /pro/config/device/setting/info/v2: {"status":0,"msg":"","data":{"wave":..,"hover":..,
 * "collectType":..,"color":[..]}}.
 */
public class ResultNox2Gesture extends ResultData<Nox2Gesture> {
    @Override
    public String toString() {
        return "ResultNox2Gesture{status=" + getStatus() + ", msg=" + getMsg() + ", data=" + getData() + "}";
    }
}
