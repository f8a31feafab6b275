/*
 * Carries one scene's settings for a sleep-aid device and writes its base record into a
 * ByteBuffer. fillBuffer takes 10 bytes and writes neither light nor music. equals compares all
 * six fields, while hashCode uses only the four numeric ones.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Configuration of a scene as sent to a sleep-aid device. Subclasses write their own record in
 * fillBuffer; the base record is [sceneId:8][enable:1][sceneType:1].
 */
public class SceneConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public long seqId;
    public long sceneId;
    public byte enable;
    public byte sceneType;
    public NoxLight light;
    public Music music;

    public ByteBuffer fillBuffer(ByteBuffer bb) {
        // seqId is not written; only sceneId goes out, as 8 bytes in bb's byte order.
        bb.putLong(sceneId);
        bb.put(enable);
        bb.put(sceneType);
        return bb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SceneConfig)) return false;
        SceneConfig that = (SceneConfig) o;
        if (seqId != that.seqId) return false;
        if (sceneId != that.sceneId) return false;
        if (enable != that.enable) return false;
        if (sceneType != that.sceneType) return false;
        if (light != null ? !light.equals(that.light) : that.light != null) return false;
        return music != null ? music.equals(that.music) : that.music == null;
    }

    @Override
    public int hashCode() {
        // Each long's high half is folded into its low half before hashing. Leaving out light and
        // music keeps the hash unchanged when they change, and equal configs still hash alike.
        int result = (int) (seqId ^ (seqId >>> 32));
        result = 31 * result + (int) (sceneId ^ (sceneId >>> 32));
        result = 31 * result + enable;
        result = 31 * result + sceneType;
        return result;
    }

    @Override
    public String toString() {
        return "SceneConfig{seqId=" + seqId + ", sceneId=" + sceneId + ", enable=" + enable + ", sceneType=" + sceneType
                + ", light=" + light + ", music=" + music + "}";
    }
}
