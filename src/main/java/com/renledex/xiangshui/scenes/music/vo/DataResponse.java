package com.renledex.xiangshui.scenes.music.vo;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * Reply envelope of the discovery host's music requests: {"status":0,"msg":"","data":T}.
 */
public class DataResponse<T> extends BaseBean {
    private int status;
    private String msg;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DataResponse{status=" + status + ", msg=" + msg + ", data=" + data + "}";
    }
}
