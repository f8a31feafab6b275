package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;

import java.nio.ByteBuffer;

/**
 * What a Nox is doing now (work mode, callback 10008 / Nox2 msg 65).
 * <pre>
 * [sleepAidStatus:1][sleepAidLeave:1][alarmStatus:1][isShengguangAlbum:1][sceneStatus:1][sceneSeqId:8]
 * [light: lightFlag, lightType, brightness, lightMode, r, g, b, w]
 * [hasMusic:1] then, when 1, a music block (see Nox2Packet.readMusic)
 * </pre>
 * sleepAidStatus 1 running; alarmStatus 0 idle, 1 preview, 2 ringing; sceneStatus 1 running.
 */
public class NoxWorkMode {
    public short deviceType;
    public byte sleepAidStatus;
    public byte sleepAidLeave;
    public byte alarmStatus;
    public byte isShengguangAlbum;
    public byte sceneStatus;
    public long sceneSeqId;
    /** Never null: readers use light and music without checks. */
    public NoxLight light = new NoxLight();
    public Music music = new Music();

    public void parseWorkmode(ByteBuffer bb) {
        sleepAidStatus = bb.get();
        sleepAidLeave = bb.get();
        alarmStatus = bb.get();
        isShengguangAlbum = bb.get();
        sceneStatus = bb.get();
        sceneSeqId = bb.getLong();
        light = NoxLight.parse(bb);
        if (bb.remaining() > 0 && bb.get() == 1) {
            music = Nox2Packet.readMusic(bb);
        } else {
            music = new Music();
        }
    }

    public boolean isSceneRun(int sceneId) {
        return sceneStatus == 1 && sceneSeqId == sceneId;
    }

    @Override
    public String toString() {
        return "NoxWorkMode{deviceType=" + deviceType + ", sleepAidStatus=" + sleepAidStatus + ", sleepAidLeave="
                + sleepAidLeave + ", alarmStatus=" + alarmStatus + ", isShengguangAlbum=" + isShengguangAlbum
                + ", sceneStatus=" + sceneStatus + ", sceneSeqId=" + sceneSeqId + ", light=" + light + ", music="
                + music + "}";
    }
}
