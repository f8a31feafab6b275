/*
 * Holds one gesture setting for a device: which gesture (settingItem), what it triggers
 * (settingValue), and device, sequence and user identifiers. fillBuffer turns the gesture pair
 * into a four-byte record. The first byte comes from the gesture string, the second from the value
 * string, and a zero short pads the rest, so each call advances the buffer by four bytes. The
 * nested SettingItem and SettingItemValue classes hold the strings compared against. equals and
 * hashCode cover all six fields, and two null strings count as equal.
 */
package com.renledex.xiangshui.devices.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

import java.nio.ByteBuffer;

/**
 * <p>
 * 如果是 {@link SettingItem#WAVE} 即挥手动作, 通过 {@link SettingItemValue},
 * 可能的值包括{@link SettingItemValue#MUSIC} {@link SettingItemValue#SCENE}
 * </p>
 */
public class Nox2GestureItem extends BaseBean {

    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 设备类型
     */
    private int deviceType;
    private int seqid;
    /**
     * 手势项, 如挥手, 悬停
     * *  {@link SettingItem}
     */
    private String settingItem;
    /**
     * 手势项的值, 如动作 ~ 场景
     * {@link SettingItemValue#MUSIC} {@link SettingItemValue#SCENE}
     */
    private String settingValue;
    private int userId;

    /**
     * 第一字节为手势类型, 第二字节为子动作(-1 表示无效), 之后补两字节 0
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        // Both strings must be non-null, since equals is called on them. Any settingItem other
        // than WAVE or HOVER, COLLECTTYPE included, takes the last branch and writes type 2. The
        // buffer needs four bytes remaining, or put throws BufferOverflowException.
        if (getSettingItem().equals(SettingItem.WAVE)) {  //挥手
            buffer.put((byte) 0);    //第一字节表示组件
            // Wave codes are MUSIC 2, SCENE 0, COLOR 3 and ALBUM 4, and any other value, such as
            // INVALID, writes -1. Example: WAVE with COLOR writes bytes 0, 3, 0, 0.
            if (getSettingValue().equals(SettingItemValue.MUSIC))   //第二字节表示子动作
                buffer.put((byte) 2);
            else if (getSettingValue().equals(SettingItemValue.SCENE)) //场景切换
                buffer.put((byte) 0);
            else if (getSettingValue().equals(SettingItemValue.COLOR))
                buffer.put((byte) 3);
            else if (getSettingValue().equals(SettingItemValue.ALBUM))
                buffer.put((byte) 4);
            else
                buffer.put((byte) -1);
        } else if (getSettingItem().equals(SettingItem.HOVER)) {  //悬停
            buffer.put((byte) 1);    //第一字节表示类型
            // Hover accepts only MUSIC, as sub-action 1; SCENE or anything else writes -1.
            if (getSettingValue().equals(SettingItemValue.MUSIC))
                buffer.put((byte) 1);
            else
                buffer.put((byte) -1);
        } else {  //体动
            buffer.put((byte) 2);    //第一字节表示类型
            // Codes depend on the gesture: here MUSIC is 2 and SCENE is 1, while under WAVE SCENE
            // is 0, so the value string alone does not fix the byte.
            if (getSettingValue().equals(SettingItemValue.MUSIC))
                buffer.put((byte) 2);
            else if (getSettingValue().equals(SettingItemValue.SCENE))
                buffer.put((byte) 1);
            else
                buffer.put((byte) -1);
        }
        // Two zero bytes pad the record to four, and byte order cannot change them. The same
        // buffer comes back positioned after the record, so several items can be written one after
        // another.
        buffer.putShort((short) 0);
        return buffer;
    }

///////////////////////////////////////////////////////////////////////////
// Getter && Setter
///////////////////////////////////////////////////////////////////////////

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getSeqid() {
        return seqid;
    }

    public void setSeqid(int seqid) {
        this.seqid = seqid;
    }

    /**
     * @return {@link SettingItem}
     */
    public String getSettingItem() {
        return settingItem;
    }

    /**
     * @param settingItem {@link SettingItem}
     */
    public void setSettingItem(String settingItem) {
        this.settingItem = settingItem;
    }

    /**
     * @return {@link SettingItemValue}
     */
    public String getSettingValue() {
        return settingValue;
    }

    /**
     * @param settingValue {@link SettingItemValue}
     */
    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * <p>
     * 手势类型, 如挥手 {@link #WAVE}, 悬停 {@link #HOVER}
     * </p>
     */
    public static class SettingItem {
        public static final String COLLECTTYPE = "collectType";
        /**
         * 挥手 {@link SettingItem#WAVE}
         */
        public static final String WAVE = "wave";
        /**
         * 悬停 {@link SettingItem#HOVER}
         */
        public static final String HOVER = "hover";
    }

    /**
     * <p>
     * 手势类型对应的值
     * </p>
     */
    public static class SettingItemValue {
        /**
         * 音乐, {@link SettingItem#WAVE}
         */
        public static final String MUSIC = "music";
        /**
         * 场景, {@link SettingItem#WAVE}
         */
        public static final String SCENE = "scene";

        /**
         * 颜色, {@link SettingItem#WAVE}
         */
        public static final String COLOR = "color";

        /**
         * 相册, {@link SettingItem#WAVE}
         */
        public static final String ALBUM = "ablum";
        /**
         * 无效
         */
        public static final String INVALID = "invalid";
        /**
         * 无线网络
         */
        public static final String WIRELESS_DLAN = "dlan";
        /**
         * 蓝牙
         */
        public static final String WIRELESS_BLE = "bluetooth";

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Nox2GestureItem that = (Nox2GestureItem) o;
        // Primitives are compared first, then each string null-safely: two nulls match, but a null
        // and a non-null do not.
        return deviceType == that.deviceType && seqid == that.seqid && userId == that.userId && (deviceId != null
                ? deviceId.equals(that.deviceId) : that.deviceId == null) && (settingItem != null ? settingItem
                .equals(that.settingItem) : that.settingItem == null) && (settingValue != null ? settingValue
                .equals(that.settingValue) : that.settingValue == null);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal items hash alike; a null string adds 0.
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + deviceType;
        result = 31 * result + seqid;
        result = 31 * result + (settingItem != null ? settingItem.hashCode() : 0);
        result = 31 * result + (settingValue != null ? settingValue.hashCode() : 0);
        result = 31 * result + userId;
        return result;
    }

    @Override
    public String toString() {
        return "Nox2GestureItem{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", seqid=" + seqid +
                ", settingItem='" + settingItem + '\'' +
                ", settingValue='" + settingValue + '\'' +
                ", userId=" + userId +
                '}';
    }
}
