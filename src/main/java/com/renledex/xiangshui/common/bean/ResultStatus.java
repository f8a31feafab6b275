package com.renledex.xiangshui.common.bean;

/**
 * The reply envelope {"status":0,"msg":""} (status 0 is success): the replies without data extend it, and
 * ResultData adds the data.
 */
public class ResultStatus extends BaseBean {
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
}
