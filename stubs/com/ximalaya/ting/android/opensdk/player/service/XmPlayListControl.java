// Stand-in for the online audio SDK's play list control (com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl):
// only its play modes.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

    public enum PlayMode {
        /** Through the list once, then stop (the player's default). */
        PLAY_MODEL_LIST,
        /** The current track again and again. */
        PLAY_MODEL_SINGLE_LOOP,
        /** Through the list, then from its start again. */
        PLAY_MODEL_LIST_LOOP
    }

    private XmPlayListControl() {
    }
}
