package com.renledex.xiangshui.devicemanager.socket.nox;

/**
 * Progress of a music download on a Nox (callback 9004).
 */
public class NoxMusicDownloadState {
    public String deviceId;
    public short deviceType;
    public byte state;
    public byte progress;

    @Override
    public String toString() {
        return "NoxMusicDownloadState{deviceId='" + deviceId + "', deviceType=" + deviceType + ", state=" + state
                + ", progress=" + progress + "}";
    }
}
