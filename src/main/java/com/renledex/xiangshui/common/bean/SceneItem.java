/*
 * One album of the home scene list, held in public Serializable fields; it carries the same album
 * fields as AllSceneMusicData plus the needPlay flag.
 */
package com.renledex.xiangshui.common.bean;

import com.renledex.xiangshui.devicemanager.Music;

import java.io.Serializable;

/**
 * 场景专辑（首页场景列表的一项）
 */
public class SceneItem implements Serializable {

    public long seqId;
    public long albumId;
    public String albumName;
    public int channelId;
    public String description;
    // 首页小图标
    public String indexPageIconUrl;
    // 首页图片
    public String indexPageImgUrl;
    // 播放页背景
    public String playerPageBgUrl;
    // 列表页图片
    public String listPageImgUrl;
    public int defaultAlbumStatus;
    public int selectedAlbumStatus;
    /**
     * Defaults to PHONE when nothing sets another play way.
     */
    public Music.PlayWay playWay = Music.PlayWay.PHONE;
    public String musicIds;
    // 是否需要播放
    public boolean needPlay;

    @Override
    public String toString() {
        // Leaves out the description, the image URLs and the status fields.
        return "SceneItem{seqId=" + seqId + ",albumId=" + albumId + ",albumName=" + albumName + ",channelId=" + channelId
                + ",playWay=" + playWay + ",musicIds=" + musicIds + ",needPlay=" + needPlay + "}";
    }
}
