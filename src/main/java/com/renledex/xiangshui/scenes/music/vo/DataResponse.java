package com.renledex.xiangshui.scenes.music.vo;

import com.renledex.xiangshui.common.bean.ResultData;

/**
 * Reply envelope of the discovery host's music requests: {"status":0,"msg":"","data":T}.
 */
public class DataResponse<T> extends ResultData<T> {
    @Override
    public String toString() {
        return "DataResponse{status=" + getStatus() + ", msg=" + getMsg() + ", data=" + getData() + "}";
    }
}
