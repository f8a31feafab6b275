package com.renledex.xiangshui.common.bean;

/**
 * The reply envelope {"status":0,"msg":"","data":D} that the replies with data extend, naming their data's type
 * (Gson reads that type from the subclass's declaration or from the TypeToken it is given).
 */
public class ResultData<D> extends ResultStatus {
    private D data;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }
}
