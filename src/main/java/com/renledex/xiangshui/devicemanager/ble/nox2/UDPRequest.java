package com.renledex.xiangshui.devicemanager.ble.nox2;

/**
 * Discovery request multicast by the app to find a Nox2W on the local network; sent as JSON,
 * so the field names are the wire keys: {"cmd":"discover","deviceName":"SN22..."}.
 */
public class UDPRequest {
    private String cmd = "discover";
    private String deviceName;

    public UDPRequest(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "UDPRequest{cmd='" + cmd + "', deviceName='" + deviceName + "'}";
    }
}
