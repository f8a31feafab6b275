/*
 * One scene album with its display images, channel, status flags, play way and music ids, all in
 * public fields. It is Serializable so it can be passed whole.
 */
package com.renledex.xiangshui.common.bean;

import com.renledex.xiangshui.devicemanager.Music;

import java.io.Serializable;

/**
 * 所有场景专辑（含场景音乐）
 */
public class AllSceneMusicData implements Serializable {

    public long seqId;
    public long albumId;
    public String albumName;
    public int channelId;
    public String description;
    public String indexPageIconUrl;
    public String indexPageImgUrl;
    public String playerPageBgUrl;
    public String listPageImgUrl;
    public int defaultAlbumStatus;
    public int selectedAlbumStatus;
    /**
     * Starts as PHONE, so an album whose play way is never set plays on the phone.
     */
    public Music.PlayWay playWay = Music.PlayWay.PHONE;
    public String musicIds;

    @Override
    public String toString() {
        // Leaves out the description, the four image URLs and both album status fields.
        return "AllSceneMusicData{seqId=" + seqId + ",albumId=" + albumId + ",albumName=" + albumName + ",channelId=" + channelId
                + ",playWay=" + playWay + ",musicIds=" + musicIds + "}";
    }
}
