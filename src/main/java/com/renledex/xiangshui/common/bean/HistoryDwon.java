/*
 * Maps the history download reply onto the shared status/msg/data envelope, whose data is the
 * nested Data page. The page holds the record count, the number of pages, the page returned, the
 * next page and that page's records. parse catches any exception, prints it and returns null, so a
 * caller must check for null before reading status or data.
 */
package com.renledex.xiangshui.common.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * Reply to the history download (/pro/data/history and /pro/data/history/demo):
 * {"status":0,"data":{"recordCount":n,"totalPages":n,"targetPage":n,"nextPage":n,"recordList":[..]}}.
 */
public class HistoryDwon extends ResultData<HistoryDwon.Data> {
    /**
     * Must be Serializable because the reply is serialized together with its data; a field here
     * that is not serializable would make that fail.
     */
    public static class Data implements java.io.Serializable {
        private int recordCount;
        private int totalPages;
        private int targetPage;
        private int nextPage;
        /**
         * Gson leaves this null when the reply has no recordList key, so callers must not assume
         * an empty list.
         */
        private List<HistoryDwon_Data_bean> recordList;

        public int getRecordCount() {
            return recordCount;
        }

        public void setRecordCount(int recordCount) {
            this.recordCount = recordCount;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public int getTargetPage() {
            return targetPage;
        }

        public void setTargetPage(int targetPage) {
            this.targetPage = targetPage;
        }

        public int getNextPage() {
            return nextPage;
        }

        public void setNextPage(int nextPage) {
            this.nextPage = nextPage;
        }

        public List<HistoryDwon_Data_bean> getRecordList() {
            return recordList;
        }

        public void setRecordList(List<HistoryDwon_Data_bean> recordList) {
            this.recordList = recordList;
        }
    }

    /**
     * Parses a reply; null when the text is null, empty or malformed.
     */
    public static HistoryDwon parse(String json) {
        HistoryDwon dw = null;
        try {
            dw = new Gson().fromJson(json, HistoryDwon.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null here means either the text was null or empty, or parsing threw.
        return dw;
    }
}
