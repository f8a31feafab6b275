/*
 * One album entry filled by Gson; only the id, name, channel, index picture and music ids have
 * getters, and the other fields are parsed but not exposed.
 */
package com.renledex.xiangshui.devices.bean;

import java.io.Serializable;

/**
 * 一个场景专辑（专辑列表 recordList 的一项，Gson 解析）
 */
public class RecordListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long seq;
    private String albumId;
    private String albumName;
    private int channelId;
    private String description;
    private String icon;
    private String indexPic;
    private String playPic;
    private String pic;
    private int defaultAlbumStatus;
    private int selectedAlbumStatus;
    private int playMode;
    // 逗号分隔的音乐ID
    private String musicIds;

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getIndexPic() {
        return indexPic;
    }

    public String getMusicIds() {
        // Never returns null, so callers can split the comma-separated list directly; "3,7,12"
        // split on commas gives three ids.
        return musicIds == null ? "" : musicIds;
    }

    @Override
    public String toString() {
        return "RecordListBean{albumId=" + albumId + ",albumName=" + albumName + ",channelId=" + channelId + ",musicIds=" + musicIds + "}";
    }
}
