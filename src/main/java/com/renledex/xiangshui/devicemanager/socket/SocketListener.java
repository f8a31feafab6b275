package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;

/**
 * Listener of a SocketHelper: link state changes and every chunk of bytes read, as read (not
 * framed).
 */
public interface SocketListener {

    void onSocketStateChange(CONNECTION_STATE state);

    void handleData(byte[] data);
}
