package com.renledex.xiangshui.common.bean;

import java.util.List;

/**
 * A reply whose data is a list: {"status":0,"msg":"","data":[...]}.
 */
public class ResultCommonListData<T> extends ResultData<List<T>> {
    @Override
    public String toString() {
        return "ResultCommonListData{status=" + getStatus() + ", msg=" + getMsg() + ", data=" + getData() + "}";
    }
}
