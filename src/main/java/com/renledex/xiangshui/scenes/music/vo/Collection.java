package com.renledex.xiangshui.scenes.music.vo;

import java.io.Serializable;

/**
 * One entry of the user's music collection on the discovery host:
 * {"seqid":1,"musicId":"123","type":1,"musicChannel":1000,"scene":100}.
 */
public class Collection implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The server's id of the entry, used to remove it. */
    private long seqid;
    /** The album's or track's id in the music channel. */
    private String musicId;
    /** Constants.MusicType: 1 album, 2 track. */
    private int type;
    /** Constants.MusicChannel id. */
    private int musicChannel;
    /** 100 sleep aid, 98 alarm. */
    private int scene;

    public long getSeqid() {
        return seqid;
    }

    public void setSeqid(long seqid) {
        this.seqid = seqid;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMusicChannel() {
        return musicChannel;
    }

    public void setMusicChannel(int musicChannel) {
        this.musicChannel = musicChannel;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        return "Collection{seqid=" + seqid + ", musicId=" + musicId + ", type=" + type + ", musicChannel="
                + musicChannel + ", scene=" + scene + "}";
    }
}
