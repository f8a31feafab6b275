/*
 * Holds the reply of the user-exist check: ResultData supplies status, msg and data, and the
 * nested DataBean carries the single exist flag that callers read through isExist().
 */
package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.ResultData;

import java.io.Serializable;

/**
 * Reply to /pro/account/user/exist: {"status":0,"msg":"","data":{"exist":true}}.
 */
public class CheckUserExistResultBean extends ResultData<CheckUserExistResultBean.DataBean> {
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
        // Prints null for exist when data is absent instead of throwing.
        return "CheckUserExistResultBean{status=" + getStatus() + ", msg=" + getMsg() + ", exist="
                + (getData() == null ? null : getData().exist) + "}";
    }
}
