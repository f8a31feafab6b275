// Stand-in for the online audio SDK's base of playable items (com.ximalaya.ting.android.opensdk.model.PlayableModel).
package com.ximalaya.ting.android.opensdk.model;

import java.io.Serializable;

/**
 * Something the player can play; the id is what the app compares and stores.
 */
public class PlayableModel implements Serializable {
    private long dataId;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }
}
