package com.renledex.xiangshui.common.bean;

import java.util.List;

/**
 * A reply whose data is a list: {"status":0,"msg":"","data":[...]}.
 */
public class ResultCommonListData<T> extends BaseBean {
    private int status;
    private String msg;
    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResultCommonListData{status=" + status + ", msg=" + msg + ", data=" + data + "}";
    }
}
