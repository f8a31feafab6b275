/*
 * Gives ResultData a serializable payload for one page: the page's messages plus the offset
 * recorded with them. Both are plain fields with getters and setters.
 */
package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.ResultData;
import com.renledex.xiangshui.common.bean.Message;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the message list: {"status":0,"msg":"","data":{"offset":n,"list":[message,..]}}; offset is where the next page starts.
 */
public class ResultMessageList extends ResultData<ResultMessageList.DataBean> {
    public static class DataBean implements Serializable {
        /**
         * An int, so it reads 0 until set.
         */
        private int offset;
        /**
         * Null until setList runs; this holder does not create an empty list.
         */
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
