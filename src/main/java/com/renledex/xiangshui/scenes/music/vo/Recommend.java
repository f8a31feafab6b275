/*
 * Holds one recommended item's music id as a string, as sent in the reply, with a toString for
 * logs.
 */
package com.renledex.xiangshui.scenes.music.vo;

import java.io.Serializable;

/**
 * One recommended album or track: {"musicId":"123"}.
 */
public class Recommend implements Serializable {
    private static final long serialVersionUID = 1L;

    private String musicId;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    @Override
    public String toString() {
        return "Recommend{musicId=" + musicId + "}";
    }
}
