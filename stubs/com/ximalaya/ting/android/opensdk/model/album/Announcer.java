// Stand-in for the online audio SDK's announcer of a track (com.ximalaya.ting.android.opensdk.model.album.Announcer).
package com.ximalaya.ting.android.opensdk.model.album;

import java.io.Serializable;

public class Announcer implements Serializable {
    /**
     * The SDK's Announcer has more fields than these two.
     */
    private String nickname;
    private String avatarUrl;

    public Announcer() {
    }

    public Announcer(String nickname, String avatarUrl) {
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
