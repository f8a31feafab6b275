// Stand-in for the online audio SDK's player error (com.ximalaya.ting.android.opensdk.player.service.XmPlayerException).
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }
}
