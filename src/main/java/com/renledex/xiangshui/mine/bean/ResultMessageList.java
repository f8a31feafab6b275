package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.Message;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the message list: {"status":0,"msg":"","data":{"offset":n,"list":[message,..]}}; offset is where the next page starts.
 */
public class ResultMessageList extends BaseBean {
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
        private int offset;
        private List<Message> list;

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public List<Message> getList() {
            return list;
        }

        public void setList(List<Message> list) {
            this.list = list;
        }
    }
}
