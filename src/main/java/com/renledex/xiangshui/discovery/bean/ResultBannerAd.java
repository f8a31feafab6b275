/*
 * Holds one banner entry as a plain bean: a picture reference for Android, a content string, an
 * integer status and an integer sequence number. Each value is read and written only through its
 * getter and setter, and toString lists all four for logging.
 */
package com.renledex.xiangshui.discovery.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

public class ResultBannerAd extends BaseBean{

    private String androidPic;
    private String content;
    private int contentStatus;
    private int seq;

    public String getAndroidPic() {
        return androidPic;
    }

    public void setAndroidPic(String androidPic) {
        this.androidPic = androidPic;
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public String toString() {
        // Prints contentStatus first, so the output order differs from the order the fields are
        // declared in.
        return "ResultBannerAd{" +
                "contentStatus=" + contentStatus +
                ", androidPic='" + androidPic + '\'' +
                ", content='" + content + '\'' +
                ", seq=" + seq +
                '}';
    }
}
