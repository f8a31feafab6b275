/*
 * Carries one device result or pushed message to callbacks as a mutable bean. It holds a type code
 * naming the operation or message, a status, an untyped result, and the sender and device type it
 * came from. Producers fill it through the setters and receivers read it back. Nothing here checks
 * or links the fields against each other.
 */
package com.renledex.xiangshui.devicemanager;

/**
 * Result of a device operation or a message pushed by a device, handed to
 * BaseCallback.onDataCallback.
 * <p>
 * status: 0 success, 1 timeout, 2 not connected, 3 failure; any other value is the device's own
 * status code passed through.
 */
public class CallbackData {
    /**
     * Status values for setStatus; any other int is kept unchanged as a device code.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_TIMEOUT = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_FAILED = 3;

    // Callback type codes (operation or message code)
    public static final int TYPE_LOGIN = 0;
    /**
     * The type constants are plain ints matched against getType. Apart from the low codes, they
     * group by thousands, and each group shares a name prefix.
     */
    public static final int TYPE_REAL_TIME = 7;
    public static final int TYPE_RAW_DATA = 29;
    public static final int TYPE_ONLINE_STATE = 1025;
    public static final int TYPE_ALARM_GET = 5000;
    public static final int TYPE_ALARM_ADD = 5001;
    public static final int TYPE_ALARM_UPDATE = 5002;
    public static final int TYPE_ALARM_DELETE = 5003;
    public static final int TYPE_ALARM_START = 5004;
    public static final int TYPE_ALARM_STOP = 5005;
    public static final int TYPE_ALARM_PREVIEW = 5006;
    public static final int TYPE_ALARM_STOP_PREVIEW = 5007;
    public static final int TYPE_ALARM_ENABLE = 5008;
    public static final int TYPE_ALARM_DISABLE = 5009;
    public static final int TYPE_SCENE_START = 6000;
    public static final int TYPE_SCENE_PAUSE = 6002;
    public static final int TYPE_SCENE_STOP = 6003;
    public static final int TYPE_SCENE_RESUME = 6004;
    public static final int TYPE_SCENE_CONFIG_SET = 6012;
    public static final int TYPE_SCENE_DELETE = 6015;
    public static final int TYPE_PREVIEW = 7000;
    public static final int TYPE_LIGHT_OPEN = 7001;
    public static final int TYPE_LIGHT_CLOSE = 7002;
    public static final int TYPE_LIGHT_BRIGHTNESS = 7003;
    public static final int TYPE_GESTURE_SET = 7004;
    public static final int TYPE_LIGHT_NIGHT_SET = 7006;
    public static final int TYPE_GESTURE_LIGHT_LIST_SET = 7007;
    public static final int TYPE_GESTURE_ALBUM_LIST_SET = 7008;
    public static final int TYPE_GESTURE_ALBUM_LIST_GET = 7009;
    public static final int TYPE_SOUND_LIGHT_TUTORIAL_SET = 7010;
    public static final int TYPE_SLEEP_AID_IS_RUNNING = 8000;
    public static final int TYPE_SLEEP_AID_START = 8001;
    public static final int TYPE_SLEEP_AID_STOP = 8002;
    public static final int TYPE_SLEEP_AID_PAUSE = 8003;
    public static final int TYPE_SLEEP_AID_RESUME = 8004;
    public static final int TYPE_MUSIC_START = 9001;
    public static final int TYPE_MUSIC_STOP = 9002;
    public static final int TYPE_MUSIC_VOLUME_SET = 9003;
    public static final int TYPE_MUSIC_DOWNLOAD = 9004;
    public static final int TYPE_MUSIC_PAUSE = 9005;
    public static final int TYPE_MUSIC_LIST_SET = 9007;
    public static final int TYPE_MUSIC_PLAY_MODE_SET = 9008;
    public static final int TYPE_MUSIC_OUTPUT_TYPE_GET = 9009;
    public static final int TYPE_MUSIC_PLAY_STATE_GET = 9010;
    public static final int TYPE_MUSIC_SEEK_TO = 9011;
    public static final int TYPE_MUSIC_SWITCH = 9012;
    public static final int TYPE_SLEEP_WAKE_FLAG = 10001;
    public static final int TYPE_COLLECT_STATUS_GET = 10002;
    public static final int TYPE_COLLECT_START = 10003;
    public static final int TYPE_COLLECT_STOP = 10004;
    public static final int TYPE_REAL_DATA_VIEW = 10005;
    public static final int TYPE_REAL_DATA_STOP_VIEW = 10006;
    public static final int TYPE_POWER_GET = 10007;
    public static final int TYPE_WORK_MODE_GET = 10008;
    public static final int TYPE_ALARM_CONFIG = 10009;
    public static final int TYPE_RAW_DATA_START = 10010;
    public static final int TYPE_ENVIRONMENT_DATA_GET = 10011;

    private int type;
    /**
     * A second code with no fixed set defined here; it stays 0 unless set.
     */
    private int notifyType;
    private int status;
    /**
     * A payload of any class, with no checks here; toString prints it through its own toString, or
     * as null.
     */
    private Object result;
    private String sender;
    /**
     * A short, like Device.deviceType, so the two can be compared without conversion.
     */
    private short deviceType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Every other status, including timeout and any device code, counts as not successful.
     */
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Concatenation prints a null result or sender as null rather than throwing.
        return "CallbackData{type=" + type + ", notifyType=" + notifyType + ", status=" + status
                + ", result=" + result + ", sender='" + sender + "', deviceType=" + deviceType + "}";
    }
}
