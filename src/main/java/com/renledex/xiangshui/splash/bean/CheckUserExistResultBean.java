package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

import java.io.Serializable;

/**
 * Reply to /pro/account/user/exist: {"status":0,"msg":"","data":{"exist":true}}.
 */
public class CheckUserExistResultBean extends BaseBean {
    private int status;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private boolean exist;

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }

    @Override
    public String toString() {
        return "CheckUserExistResultBean{status=" + status + ", msg=" + msg + ", exist="
                + (data == null ? null : data.exist) + "}";
    }
}
