/*
 * Data holder for the tutorial summary reply: the ResultData envelope carries a DataBean whose
 * recordList holds one RecordListBean per tutorial card. Fields are kept as sent, with Java
 * defaults when missing, and nothing ties one field to another; the toString methods only format
 * values for logs.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.common.bean.ResultData;

import java.util.List;

/**
 * Reply of the tutorial summary (/app-discovery/tutorial/summary2):
 * {"status":0,"msg":"","data":{"recordList":[{tutorialId,tutorialTitle,tutorialSubtitle,type,channelId,
 * content,contentStatus,detailUrl,pic}]}}.
 */
public class TutorialBean extends ResultData<TutorialBean.DataBean> {
    /**
     * The data part comes from DataBean's inherited Object.toString, which prints the class name
     * and hash, not the records.
     */
    @Override
    public String toString() {
        return "TutorialBean{status=" + getStatus() + ", msg='" + getMsg() + "', data=" + getData() + "}";
    }

    public static class DataBean {
        /**
         * Cards in reply order; null when the reply has no recordList.
         */
        private List<RecordListBean> recordList;

        /**
         * Returns the live list held by the bean, so changes to it change the reply object.
         */
        public List<RecordListBean> getRecordList() {
            return recordList;
        }

        public void setRecordList(List<RecordListBean> recordList) {
            this.recordList = recordList;
        }

        /**
         * One tutorial card of the home screen.
         */
        public static class RecordListBean {
            /**
             * Kept as a string, as sent, while channelId is an int.
             */
            private String tutorialId;
            private String tutorialTitle;
            private String tutorialSubtitle;
            /** How the tutorial opens (a course page with music, or a web page). */
            private int type;
            /** 1000 online music, 1001 custom online, 10000 custom local, else built-in. */
            private int channelId;
            private String content;
            /**
             * Status code of the content as sent; nothing here checks its value.
             */
            private int contentStatus;
            private String detailUrl;
            private String pic;

            public String getTutorialId() {
                return tutorialId;
            }

            public void setTutorialId(String tutorialId) {
                this.tutorialId = tutorialId;
            }

            public String getTutorialTitle() {
                return tutorialTitle;
            }

            public void setTutorialTitle(String tutorialTitle) {
                this.tutorialTitle = tutorialTitle;
            }

            public String getTutorialSubtitle() {
                return tutorialSubtitle;
            }

            public void setTutorialSubtitle(String tutorialSubtitle) {
                this.tutorialSubtitle = tutorialSubtitle;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getChannelId() {
                return channelId;
            }

            public void setChannelId(int channelId) {
                this.channelId = channelId;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getContentStatus() {
                return contentStatus;
            }

            public void setContentStatus(int contentStatus) {
                this.contentStatus = contentStatus;
            }

            public String getDetailUrl() {
                return detailUrl;
            }

            public void setDetailUrl(String detailUrl) {
                this.detailUrl = detailUrl;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            @Override
            public String toString() {
                // Leaves the subtitle, content, content status and picture out of log lines.
                return "RecordListBean{tutorialId='" + tutorialId + "', tutorialTitle='" + tutorialTitle + "', type="
                        + type + ", channelId=" + channelId + ", detailUrl='" + detailUrl + "'}";
            }
        }
    }
}
