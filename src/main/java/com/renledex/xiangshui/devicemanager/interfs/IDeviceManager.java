/*
 * Declares the contract for a device connection, covering callback registration tagged with a
 * sender string, connecting, querying the connection state, disconnecting and releasing.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;

public interface IDeviceManager {

    /**
     * Registration also takes a sender string, the same value exposed by setSender and getSender.
     */
    public void registCallBack(BaseCallback callBack,String sender);

    public void unRegistCallBack(BaseCallback callBack);

    public boolean isConnected();

    public void connectDevice();

    public void disconnect();

    public CONNECTION_STATE getConnectionState();

    public void setSender(String sender);

    public String getSender();

    public void release();

}
