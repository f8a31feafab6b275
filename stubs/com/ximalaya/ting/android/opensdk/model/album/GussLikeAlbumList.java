// Stand-in for the online audio SDK's recommended-albums answer (com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.ArrayList;
import java.util.List;

public class GussLikeAlbumList {
    private List<Album> albumList = new ArrayList<>();

    public List<Album> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<Album> albumList) {
        this.albumList = albumList;
    }
}
