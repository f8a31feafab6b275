/*
 * Gson target for the album list reply; only data and its recordList are reachable, while status,
 * msg and recordCount are parsed but have no getters.
 */
package com.renledex.xiangshui.devices.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专辑列表应答：{"status":0,"msg":"","data":{"recordCount":n,"recordList":[...]}}（Gson 解析）
 */
public class AlbumListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private String msg;
    /**
     * Null when the reply has no data, so callers must check it before asking for the record list.
     */
    private AlbumListData data;

    public AlbumListData getData() {
        return data;
    }

    public static class AlbumListData implements Serializable {

        private static final long serialVersionUID = 1L;

        private int recordCount;
        private ArrayList<RecordListBean> recordList;

        public ArrayList<RecordListBean> getRecordList() {
            return recordList;
        }
    }
}
