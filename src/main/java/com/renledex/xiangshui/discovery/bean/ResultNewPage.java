/*
 * Gson target for one page of discovery news, binding the result wrapper to DataBean, which holds
 * that page's articles and its page numbers.
 */
package com.renledex.xiangshui.discovery.bean;

import com.renledex.xiangshui.common.bean.ResultData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of discovery news:
 * {"status":0,"msg":"","data":{"recordList":[..],"nextPage":n,"targetPage":n,"totalPages":n}}.
 */
public class ResultNewPage extends ResultData<ResultNewPage.DataBean> {
    public static class DataBean implements Serializable {
        /**
         * Null when the reply has no list; since ResultNews compares by seq, collections can drop
         * articles that a reloaded page repeats.
         */
        private List<ResultNews> recordList;
        /** The page to ask for next. */
        private int nextPage;
        /** The page this is. */
        private int targetPage;
        /**
         * Like the other int fields it reads 0 when the reply leaves it out, so a missing count
         * looks like zero pages rather than an error.
         */
        private int totalPages;

        public List<ResultNews> getRecordList() {
            return recordList;
        }

        public void setRecordList(List<ResultNews> recordList) {
            this.recordList = recordList;
        }

        public int getNextPage() {
            return nextPage;
        }

        public void setNextPage(int nextPage) {
            this.nextPage = nextPage;
        }

        public int getTargetPage() {
            return targetPage;
        }

        public void setTargetPage(int targetPage) {
            this.targetPage = targetPage;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }
    }
}
