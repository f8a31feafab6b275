/*
 * Speaks the Nox2 message protocol to a light, music, scene, alarm and sleep-aid device through a
 * shared BleManager instance. Each command writes its payload into a ByteBuffer and wraps the
 * written bytes with content. It then sends them through requestDevice, either on the calling
 * thread (the ...Sync methods) or on sTheadExecutor, and passes a CallbackData with a fixed type
 * code to dataCallback. Incoming bytes pass through handleLeData, which cuts them into frames for
 * onPacket. Replies are queued in mReceiveDataPack; unsolicited reports such as work-mode pushes
 * are reported directly. The music-playing flag and the last sleep scene config live here, and
 * musicIsPlaying and sleepAidIsSmartStop read them.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SceneConfig;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Nox2 (type 11) over BLE, and the Nox2 protocol that Nox2WManager also speaks over TCP.
 * Frames are Nox2Packet (see there for the message types). Requests are answered by replies with
 * a status byte; the device pushes its work mode (msg 65) when it changes.
 * Results reach the callbacks with the codes of CallbackData (5000-5009 alarms, 6000-6015 scenes,
 * 7000-7010 lights and gestures, 8000-8004 sleep aid, 9001-9012 music, 10008 work mode).
 */
public class Nox2BManager extends BleManager implements INoxManager {
    /**
     * Type bytes carried in each Nox2PacketBody. onPacket checks incoming reports against
     * MSG_HEARTBEAT and MSG_WORK_MODE; the commands below send the others as request types.
     */
    public static final byte MSG_HEARTBEAT = 0;
    public static final byte MSG_LOGIN = 1;
    public static final byte MSG_VERSION = 2;
    public static final byte MSG_LIGHT = 3;
    public static final byte MSG_NIGHT_LIGHT = 4;
    public static final byte MSG_SCENE_CONFIG = 5;
    public static final byte MSG_SCENE_CONTROL = 6;
    public static final byte MSG_ALARM_CONFIG = 7;
    public static final byte MSG_ALARM_CONTROL = 8;
    public static final byte MSG_MUSIC_CONTROL = 9;
    public static final byte MSG_MUSIC_LIST = 10;
    public static final byte MSG_MUSIC_PLAY_STATE = 11;
    public static final byte MSG_SLEEP_AID = 12;
    public static final byte MSG_GESTURE = 13;
    public static final byte MSG_GESTURE_LIGHTS = 14;
    public static final byte MSG_GESTURE_ALBUMS_SET = 15;
    public static final byte MSG_GESTURE_ALBUMS_GET = 16;
    public static final byte MSG_SOUND_LIGHT_HOST = 17;
    public static final byte MSG_BT_PLAY_MODE = 18;
    public static final byte MSG_UPDATE_STATUS = 20;
    public static final byte MSG_PREVIEW = 21;
    public static final byte MSG_WORK_MODE = 65;

    /**
     * Set by getInstance, and cleared by release only while it still refers to the instance being
     * released.
     */
    private static Nox2BManager sManager;

    /**
     * Holds the bytes of a frame still being assembled, with valid bytes always starting at index
     * 0 and counted by mRecvCount.
     */
    private byte[] mRecvBuf = new byte[Nox2Packet.MAX_LENGTH];
    private int mRecvCount;
    protected Device monitorDevice;
    /**
     * Last sleep scene config sent or started from this manager, kept for sleepAidIsSmartStop; it
     * reflects what was sent, not what the device reports.
     */
    private SleepSceneConfig mSleepSceneConfig;
    /**
     * Best-known play state, written by onWorkMode, by successful music commands and by
     * musicPlayStateGet; musicIsPlaying returns false whenever it is false.
     */
    private boolean mMusicPlaying;

    protected Nox2BManager(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls share one instance; the context argument of
     * later calls is ignored once the instance exists.
     */
    public static synchronized Nox2BManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new Nox2BManager(context);
        }
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Keeps a release of some other instance, such as one built by a subclass through the
        // protected constructor, from dropping the shared one.
        if (sManager == this) {
            sManager = null;
        }
    }

    @Override
    public BleManager getMaster() {
        return this;
    }

    @Override
    public boolean hasNewVersion() {
        // The VersionInfo kept in GlobalInfo for this device type; login writes its current
        // version fields after reading the firmware version.
        VersionInfo ver = GlobalInfo.getDeviceVersion(getDeviceType());
        return ver.hasNewVersion();
    }

    @Override
    public DataPacket buildDataPacket(byte packetType, byte msgType, DataPacket.BasePacket content) {
        // Each request takes the next shared sequence number from DataPacket.PacketHead before
        // fill writes the head.
        byte sequence = DataPacket.PacketHead.getSenquence();
        Nox2Packet packet = new Nox2Packet();
        packet.msg = new Nox2Packet.Nox2PacketBody(msgType, content);
        packet.fill(packetType, sequence);
        return packet;
    }

    @Override
    protected int replyStatus(DataPacket reply) {
        // Status 0 from the device maps to STATUS_SUCCESS; any other value passes through
        // unchanged, so listeners see the device's own error code.
        int status = ((Nox2Packet) reply).status;
        return status == 0 ? CallbackData.STATUS_SUCCESS : status;
    }

    /**
     * Reassembles frames from the byte stream (BLE notifications or TCP reads, any chunking):
     * replies go to the request waiters, reports to the callbacks.
     */
    @Override
    public synchronized void handleLeData(byte[] data) {
        // Synchronized so that chunks arriving on different threads cannot interleave in mRecvBuf.
        // Nox2Packet.frameLength is read here as negative for no frame head, 0 for too few bytes
        // to tell, and otherwise the full frame length.
        for (byte b : data) {
            // Reaching a full buffer means the buffered bytes did not form a frame within
            // MAX_LENGTH bytes, so they are discarded and assembly restarts with this byte.
            if (mRecvCount >= mRecvBuf.length) {
                mRecvCount = 0;
            }
            mRecvBuf[mRecvCount++] = b;
            // Runs after every byte, so several frames in one chunk are each emitted as soon as
            // complete; for example, a 40-byte chunk holding two 20-byte frames emits the first
            // after byte 20 and the second after byte 40.
            while (mRecvCount > 0) {
                int len = Nox2Packet.frameLength(mRecvBuf, mRecvCount);
                if (len < 0) {
                    // Not at a frame head: drop one byte and look again.
                    System.arraycopy(mRecvBuf, 1, mRecvBuf, 0, mRecvCount - 1);
                    mRecvCount--;
                    continue;
                }
                // A zero length, or a length larger than what has arrived, means the rest of the
                // frame is still in flight, so the loop waits for more bytes.
                if (len == 0 || mRecvCount < len) {
                    break;
                }
                byte[] frame = new byte[len];
                System.arraycopy(mRecvBuf, 0, frame, 0, len);
                // Moves any bytes after the frame to the front; with 25 bytes buffered and a
                // 20-byte frame, the 5 leftover bytes land at indexes 0 to 4.
                System.arraycopy(mRecvBuf, len, mRecvBuf, 0, mRecvCount - len);
                mRecvCount -= len;
                Nox2Packet packet = new Nox2Packet();
                // The frame has already been cut out of the buffer, so a frame that fails to parse
                // costs only its own length and does not stall the stream.
                if (packet.parse(ByteBuffer.wrap(frame))) {
                    onPacket(packet);
                } else {
                    LogUtil.log(TAG + " bad frame dropped, length:" + len);
                }
            }
        }
    }

    private void onPacket(Nox2Packet packet) {
        if (packet.head.type == DataPacket.PACKET_TYPE_REPLY) {
            mReceiveDataPack.offer(packet);
            return;
        }
        // Heartbeats are swallowed. Every other report becomes a successful CallbackData whose
        // type is the raw message type and whose result is the parsed body, so a work-mode push
        // arrives as type 65.
        if (packet.msg.type == MSG_HEARTBEAT) {
            return;
        }
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setStatus(CallbackData.STATUS_SUCCESS);
        cd.setType(packet.msg.type);
        cd.setResult(packet.msg.content);
        // The work mode is recorded before dataCallback, so listeners reading
        // GlobalInfo.noxWorkMode or musicIsPlaying inside the callback see the new state.
        if (packet.msg.type == MSG_WORK_MODE && packet.msg.content instanceof Nox2Packet.WorkModeRsp) {
            NoxWorkMode workMode = ((Nox2Packet.WorkModeRsp) packet.msg.content).workMode;
            onWorkMode(workMode);
        }
        dataCallback(cd);
    }

    /**
     * Shared by pushed reports and workModeGetSync. With no device bound, the type is set to 11.
     * The play flag is true only when the mode carries a music block with musicOpenFlag 1; a
     * missing music block counts as not playing.
     */
    private void onWorkMode(NoxWorkMode workMode) {
        if (workMode == null) {
            return;
        }
        workMode.deviceType = getDevice() == null ? 11 : getDeviceType();
        GlobalInfo.noxWorkMode = workMode;
        mMusicPlaying = workMode.music != null && workMode.music.musicOpenFlag == 1;
    }

    // ------------------------------------------------------------------ helpers

    private static ByteBuffer newBuffer() {
        // ByteBuffer is big-endian by default, so every putShort, putInt and putLong in this class
        // writes the most significant byte first; writing past the capacity throws
        // BufferOverflowException.
        return ByteBuffer.allocate(Nox2Packet.MAX_LENGTH - 16);
    }

    private static Nox2Packet.BytesPacket content(ByteBuffer bb) {
        // Copies only up to position, so unused capacity is never sent; a lightControl with a null
        // light sends a one-byte body. The position is not moved, so login can wrap the same
        // buffer again.
        byte[] bytes = new byte[bb.position()];
        System.arraycopy(bb.array(), 0, bytes, 0, bytes.length);
        return new Nox2Packet.BytesPacket(bytes);
    }

    /** Sends the request and reports the result with the given callback type (0 = no report). */
    private void requestAsync(final byte msgType, final DataPacket.BasePacket content, final int callbackType) {
        // On the executor, the reply's result is replaced by the Boolean success, so listeners get
        // true or false instead of a parsed body; the status from requestDevice is left as it is.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice(msgType, content);
                if (callbackType == 0) {
                    return;
                }
                cd.setType(callbackType);
                cd.setResult(cd.isSuccess());
                dataCallback(cd);
            }
        });
    }

    /**
     * Does the same conversion as requestAsync, but on the caller's thread and without reporting;
     * callers decide whether to pass it to dataCallback.
     */
    private CallbackData requestSync(byte msgType, DataPacket.BasePacket content, int callbackType) {
        CallbackData cd = requestDevice(msgType, content);
        cd.setType(callbackType);
        cd.setResult(cd.isSuccess());
        return cd;
    }

    // ------------------------------------------------------------------ login

    /**
     * Login: [userId:4][utc seconds:4][time zone offset seconds:4], then the firmware version.
     */
    @Override
    public boolean login() {
        boolean ok = false;
        // With no logged-in user, the id sent is 0.
        int userId = GlobalInfo.user == null ? 0 : GlobalInfo.user.getUserId();
        ByteBuffer bb = newBuffer();
        bb.putInt(userId);
        // Epoch seconds are cast to int. The offset includes daylight time because it is taken for
        // the current instant; UTC+8 gives 28800000 ms, sent as 28800.
        bb.putInt((int) (System.currentTimeMillis() / 1000));
        bb.putInt(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        // Up to three attempts, stopping at the first success; the one buffer is rewrapped each
        // time because content does not move its position.
        for (int i = 0; i < 3 && !ok; i++) {
            CallbackData cd = requestDevice(MSG_LOGIN, content(bb), false);
            LogUtil.log(TAG + " login i:" + i + ",cd:" + cd);
            ok = cd.isSuccess();
        }
        if (ok) {
            // The version is fetched only after a successful login, and its outcome never changes
            // ok.
            CallbackData ver = requestDevice(MSG_VERSION, null, false);
            if (ver.isSuccess() && ver.getResult() instanceof Nox2Packet.VersionRsp && getDevice() != null) {
                String version = ((Nox2Packet.VersionRsp) ver.getResult()).version;
                try {
                    getDevice().versionName = version;
                    // versionName is set before parsing, so a string Float.valueOf rejects, such
                    // as "1.2.3", keeps the new name but leaves versionCode and VersionInfo
                    // unchanged; "2.05" gives 2.05f.
                    getDevice().versionCode = Float.valueOf(version);
                    VersionInfo info = GlobalInfo.getDeviceVersion(getDeviceType());
                    if (info != null) {
                        info.curVerCode = getDevice().versionCode;
                        info.curVerName = version;
                    }
                } catch (NumberFormatException e) {
                    LogUtil.log(TAG + " bad version:" + version);
                }
            }
            // the login result goes to the callbacks (type 0, as the other BLE devices report it) once the version is known
            CallbackData logged = new CallbackData();
            logged.setSender(sender);
            logged.setType(0);
            logged.setStatus(CallbackData.STATUS_SUCCESS);
            dataCallback(logged);
        }
        // Written after the type-0 report; a failed login sends no report and returns false.
        mIsLogin = ok;
        return ok;
    }

    // ------------------------------------------------------------------ lights

    /**
     * Msg 3: [control | lightType << 4][brightness][lightMode][r][g][b][w];
     * control 1 open, 0 close, 2 colour, 3 brightness.
     */
    private void lightControl(byte ctl, NoxLight light, int callbackType) {
        // The first byte holds the control in its low nibble and lightType in its high nibble, so
        // lightType must stay within 0 to 15. Colour (2) with type 1 gives 0x12, and close (0)
        // with type 1 gives 0x10; a null light sends only the control byte.
        ByteBuffer bb = newBuffer();
        if (light != null) {
            bb.put((byte) (ctl | (light.lightType << 4)));
            bb.put(light.brightness);
            light.fillLightMode(bb);
        } else {
            bb.put(ctl);
        }
        requestAsync(MSG_LIGHT, content(bb), callbackType);
    }

    @Override
    public void lightOpen(NoxLight light) {
        lightControl((byte) 1, light, 7001);
    }

    @Override
    public void lightClose(NoxLight light) {
        lightControl((byte) 0, light, 7002);
    }

    @Override
    public void lightBrightness(NoxLight light) {
        lightControl((byte) 3, light, 7003);
    }

    @Override
    public void lightColorSet(NoxLight light) {
        // Reports with the same type 7001 as lightOpen.
        lightControl((byte) 2, light, 7001);
    }

    @Override
    public void lightNightSet(final NoxLight light) {
        // Runs the blocking version on the executor and reports its CallbackData unchanged: type
        // 7006 with a Boolean result.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(lightNightSetSync(light));
            }
        });
    }

    /** Msg 4: [flag][brightness][r][g][b][w][startHour][startMinute][duration minutes:2] */
    @Override
    public CallbackData lightNightSetSync(NoxLight light) {
        // light must be non-null; the duration goes out as two big-endian bytes.
        ByteBuffer bb = newBuffer();
        bb.put(light.lightFlag);
        bb.put(light.brightness);
        bb.put(light.r);
        bb.put(light.g);
        bb.put(light.b);
        bb.put(light.w);
        bb.put(light.startHour);
        bb.put(light.startMinute);
        bb.putShort(light.getContinueTime());
        return requestSync(MSG_NIGHT_LIGHT, content(bb), 7006);
    }

    @Override
    public void preview(byte operation, byte exitFlag, byte rebootFlag) {
        ByteBuffer bb = newBuffer();
        bb.put(operation);
        bb.put(exitFlag);
        bb.put(rebootFlag);
        requestAsync(MSG_PREVIEW, content(bb), 7000);
    }

    // ------------------------------------------------------------------ gestures

    @Override
    public void gestrureSet(List<Nox2GestureItem> nox2GestureItems) {
        ByteBuffer bb = newBuffer();
        // A null list sends count 0 and no items. Each item writes its own record through
        // fillBuffer after the one-byte count.
        int count = nox2GestureItems == null ? 0 : nox2GestureItems.size();
        bb.put((byte) count);
        for (int i = 0; i < count; i++) {
            nox2GestureItems.get(i).fillBuffer(bb);
        }
        requestAsync(MSG_GESTURE, content(bb), 7004);
    }

    @Override
    public void gestureLightListSet(final List<NoxLight> lights) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(gestureLightListSetSync(lights));
            }
        });
    }

    /** Msg 14: [count] then [brightness][lightMode][r][g][b][w] per colour */
    public CallbackData gestureLightListSetSync(List<NoxLight> lights) {
        ByteBuffer bb = newBuffer();
        // Caps the list at 20, so a list of 25 sends the first 20 with count 20, keeping the count
        // byte equal to the records that follow.
        int count = lights == null ? 0 : Math.min(lights.size(), 20);
        bb.put((byte) count);
        for (int i = 0; i < count; i++) {
            NoxLight light = lights.get(i);
            bb.put(light.brightness);
            light.fillLightMode(bb);
        }
        return requestSync(MSG_GESTURE_LIGHTS, content(bb), 7007);
    }

    @Override
    public void gestureAlbumListSet(final List<Music> albums) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(gestureAlbumListSetSync(albums));
            }
        });
    }

    public CallbackData gestureAlbumListSetSync(List<Music> albums) {
        // The body is a dedicated Nox2Packet.GestureAlbumListReq built from the list instead of a
        // BytesPacket from a ByteBuffer.
        return requestSync(MSG_GESTURE_ALBUMS_SET, new Nox2Packet.GestureAlbumListReq(albums), 7008);
    }

    /** Reports 7009 with the device's Nox2Packet.GestureAlbumListReq. */
    @Override
    public void gestureAlbumListGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike requestSync, the parsed reply stays as the result, and a failed request
                // is still reported under 7009.
                CallbackData cd = requestDevice(MSG_GESTURE_ALBUMS_GET);
                cd.setType(7009);
                dataCallback(cd);
            }
        });
    }

    @Override
    public void lightSoundTutorialSet(String host) {
        ByteBuffer bb = newBuffer();
        // getBytes uses the platform default charset. The one-byte length prefix cuts the host to
        // 255 bytes, so a 300-byte host sends 255 bytes after prefix 0xFF; a null host sends only
        // a zero length.
        byte[] bytes = host == null ? new byte[0] : host.getBytes();
        int len = Math.min(bytes.length, 255);
        bb.put((byte) len);
        bb.put(bytes, 0, len);
        requestAsync(MSG_SOUND_LIGHT_HOST, content(bb), 7010);
    }

    // ------------------------------------------------------------------ scenes

    @Override
    public void sceneConfigSet(SceneConfig config) {
        // A null config becomes an empty list, which still sends count 0 and reports 6012.
        ArrayList<SceneConfig> configs = new ArrayList<SceneConfig>();
        if (config != null) {
            configs.add(config);
        }
        sceneConfigSet(configs);
    }

    @Override
    public void sceneConfigSet(final ArrayList<SceneConfig> configs) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(sceneConfigSetSync(configs));
            }
        });
    }

    @Override
    public CallbackData sceneConfigSetSync(SceneConfig config) {
        List<SceneConfig> configs = new ArrayList<SceneConfig>();
        if (config != null) {
            configs.add(config);
        }
        return sceneConfigSetSync(configs);
    }

    /** Msg 5: [count] then each config's record (SceneConfig.fillBuffer) */
    private CallbackData sceneConfigSetSync(List<SceneConfig> configs) {
        ByteBuffer bb = newBuffer();
        // configs must be non-null. Any SleepSceneConfig in the list becomes mSleepSceneConfig,
        // with the last one winning; this happens before the request, so a failed send still
        // updates it.
        bb.put((byte) configs.size());
        for (SceneConfig config : configs) {
            config.fillBuffer(bb);
            if (config instanceof SleepSceneConfig) {
                mSleepSceneConfig = (SleepSceneConfig) config;
            }
        }
        return requestSync(MSG_SCENE_CONFIG, content(bb), 6012);
    }

    @Override
    public void sceneSleepConfigSet(SleepSceneConfig sleepSceneConfig) {
        // Set here before the executor runs, and set again by sceneConfigSetSync when the list is
        // packed.
        mSleepSceneConfig = sleepSceneConfig;
        sceneConfigSet(sleepSceneConfig);
    }

    @Override
    public void sceneLightingConfigSet(NoxLightingSceneConfig config) {
        sceneConfigSet(config);
    }

    /** Msg 6: [control][sceneSeqId:8]; control 1 start, 0 stop, 3 pause, 4 resume, -27 delete */
    private CallbackData sceneControlSync(byte control, long sceneSeqId, int callbackType) {
        ByteBuffer bb = newBuffer();
        bb.put(control);
        bb.putLong(sceneSeqId);
        // The parsed reply is dropped. The result becomes the scene id as an int, so a listener
        // can tell which scene the status belongs to.
        CallbackData cd = requestDevice(MSG_SCENE_CONTROL, content(bb));
        cd.setType(callbackType);
        cd.setResult((int) sceneSeqId);
        return cd;
    }

    private void sceneControl(final byte control, final long sceneSeqId, final int callbackType) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(sceneControlSync(control, sceneSeqId, callbackType));
            }
        });
    }

    @Override
    public void sceneStart(final int sceneSeqId, boolean isAutoGeneral, final SceneConfig config) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (config != null) {
                    sceneConfigSetSync(config);
                }
                dataCallback(sceneControlSync((byte) 1, sceneSeqId, 6000));
            }
        });
    }

    @Override
    public boolean sceneStartSyn(int sceneSeqId, boolean isAutoGeneral, SceneConfig config) {
        if (config != null) {
            sceneConfigSetSync(config);
        }
        CallbackData cd = sceneControlSync((byte) 1, sceneSeqId, 6000);
        dataCallback(cd);
        return cd.isSuccess();
    }

    @Override
    public void sceneStop(int sceneSeqId) {
        // The int id is widened to long for the eight-byte id field.
        sceneControl((byte) 0, sceneSeqId, 6003);
    }

    @Override
    public void scenePause(long sceneSeqId) {
        sceneControl((byte) 3, sceneSeqId, 6002);
    }

    @Override
    public void sceneResume(long sceneSeqId) {
        sceneControl((byte) 4, sceneSeqId, 6004);
    }

    @Override
    public void sceneDelete(int sceneSeqId) {
        sceneControl((byte) -27, sceneSeqId, 6015);
    }

    @Override
    public void setMonitorDevice(Device monitorDevice) {
        this.monitorDevice = monitorDevice;
    }

    /** Nox2 has no cloud relay: the state of its own link is reported as on-line state (1025). */
    @Override
    public void queryDeviceLine(String deviceId, short deviceType) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setType(1025);
        cd.setDeviceType(deviceType);
        cd.setStatus(CallbackData.STATUS_SUCCESS);
        cd.setResult((byte) (isConnected() ? 1 : 0));
        dataCallback(cd);
    }

    @Override
    public void bluthoothPlayModeControl(boolean open) {
        ByteBuffer bb = newBuffer();
        bb.put((byte) (open ? 1 : 0));
        // Sends one byte, 1 to open or 0 to close, and reports 9012, the same type as
        // musicPlayNext and musicPlayPre.
        requestAsync(MSG_BT_PLAY_MODE, content(bb), 9012);
    }

    /** Firmware download progress 0..100 (msg 20), -1 when it cannot be read. */
    @Override
    public int updateStatusGet() {
        // Blocks the caller's thread. A failed request and an unexpected reply type both give -1.
        CallbackData cd = requestDevice(MSG_UPDATE_STATUS);
        if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.UpdateStatusRsp) {
            return ((Nox2Packet.UpdateStatusRsp) cd.getResult()).progress;
        }
        return -1;
    }

    // ------------------------------------------------------------------ work mode

    public CallbackData workModeGetSync() {
        // Type 10008 is set in every case. Only a successful WorkModeRsp replaces the result with
        // the NoxWorkMode and updates the shared state through onWorkMode; otherwise the result
        // stays as requestDevice returned it.
        CallbackData cd = requestDevice(MSG_WORK_MODE);
        cd.setType(10008);
        if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.WorkModeRsp) {
            NoxWorkMode workMode = ((Nox2Packet.WorkModeRsp) cd.getResult()).workMode;
            onWorkMode(workMode);
            cd.setResult(workMode);
        }
        return cd;
    }

    @Override
    public void workModeGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(workModeGetSync());
            }
        });
    }

    // ------------------------------------------------------------------ sleep aid

    /** Msg 12: [type][light][music]; type 0 start, 2 slow stop, 5 stop, 3 pause, 4 resume */
    private void sleepAidControl(byte type, byte light, byte music, int callbackType) {
        ByteBuffer bb = newBuffer();
        bb.put(type);
        bb.put(light);
        bb.put(music);
        // Sent through requestAsync, so every sleep-aid command reports a Boolean success under
        // its own type.
        requestAsync(MSG_SLEEP_AID, content(bb), callbackType);
    }

    @Override
    public void sleepAidStart(SleepSceneConfig config) {
        if (config == null) {
            return;
        }
        mSleepSceneConfig = config;
        // A missing light or music block in the config sends 0 for that flag.
        byte light = config.light == null ? 0 : config.light.lightFlag;
        byte music = config.music == null ? 0 : config.music.musicOpenFlag;
        sleepAidControl((byte) 0, light, music, 8001);
    }

    @Override
    public void sleepAidStop(boolean isSlowlyStop) {
        sleepAidControl(isSlowlyStop ? (byte) 2 : (byte) 5, (byte) 0, (byte) 0, 8002);
    }

    @Override
    public void sleepAidPause() {
        // Pause sends light 0 and music 1; resume sends 1 and 1.
        sleepAidControl((byte) 3, (byte) 0, (byte) 1, 8003);
    }

    @Override
    public void sleepAidResume() {
        sleepAidControl((byte) 4, (byte) 1, (byte) 1, 8004);
    }

    /** Reports 8000 with Boolean result "sleep aid running" from the work mode. */
    @Override
    public void sleepAidIsRunning() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reuses the work-mode request, so asking also refreshes GlobalInfo.noxWorkMode.
                // The result becomes a Boolean only when a NoxWorkMode came back; otherwise it is
                // reported as it is.
                CallbackData cd = workModeGetSync();
                cd.setType(8000);
                if (cd.getResult() instanceof NoxWorkMode) {
                    cd.setResult(((NoxWorkMode) cd.getResult()).sleepAidStatus == 1);
                }
                dataCallback(cd);
            }
        });
    }

    @Override
    public boolean sleepAidIsSmartStop() {
        // Depends only on the last config sent from this manager, so it is false before any sleep
        // scene or sleep aid was started here.
        return mSleepSceneConfig != null && mSleepSceneConfig.sleepAidSmartFlag == 1;
    }

    @Override
    public void sleepAidControl(byte lightControl, byte musicControl) {
        // Always sends start (type 0) with the caller's flags and reports as 8001, like
        // sleepAidStart.
        sleepAidControl((byte) 0, lightControl, musicControl, 8001);
    }

    // ------------------------------------------------------------------ music

    /**
     * Msg 9: [control | scene << 4][volume or 0xFF][music block];
     * control 0 stop, 1 start, 2 pause, 3 volume, 4 play mode, 5 next, 6 previous, 7 seek (then
     * seconds:2); scene 2 in a running scene, 3 outside, 0 alarm music.
     */
    public void musicControl(final byte control, final Music music, final int callbackType) {
        // With callbackType 0 the command runs silently, as for musicStop without a callback and
        // for musicDelete, but it still updates mMusicPlaying on success.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = musicControlSync(control, music, callbackType);
                if (callbackType != 0) {
                    dataCallback(cd);
                }
            }
        });
    }

    private CallbackData musicControlSync(byte control, Music music, int callbackType) {
        ByteBuffer bb = newBuffer();
        // The scene nibble stays 0 for alarm music or no music. Otherwise it is 2 while GlobalInfo
        // reports a running scene and 3 otherwise, so start (1) outside a scene sends 0x31 and
        // inside one 0x21.
        byte scene = 0;
        if (music != null && music.musicType != Music.MusicType.ALARM) {
            scene = GlobalInfo.getSceneStatus() ? (byte) 2 : (byte) 3;
        }
        bb.put((byte) (control | (scene << 4)));
        if (music != null) {
            // The volume slot carries the real volume only for the volume command or alarm music;
            // every other command puts 0xFF there.
            if (control == 3 || music.musicType == Music.MusicType.ALARM) {
                bb.put(music.voloume);
            } else {
                bb.put((byte) 0xFF);
            }
            music.fillBuffer(bb);
            // Seek seconds follow the music block only for control 7. With null music only the
            // first byte goes out, as for next and previous.
            if (control == 7) {
                bb.putShort(music.seek);
            }
        }
        CallbackData cd = requestSync(MSG_MUSIC_CONTROL, content(bb), callbackType);
        // The flag changes only on success: start, next and previous set it, stop and pause clear
        // it, and volume, play mode and seek leave it.
        if (cd.isSuccess()) {
            if (control == 1 || control == 5 || control == 6) {
                mMusicPlaying = true;
            } else if (control == 0 || control == 2) {
                mMusicPlaying = false;
            }
        }
        return cd;
    }

    @Override
    public void musicStart(Music music) {
        musicControl((byte) 1, music, 9001);
    }

    @Override
    public void musicStop(Music music) {
        musicStop(music, true);
    }

    @Override
    public void musicStop(Music music, boolean needCallback) {
        musicControl((byte) 0, music, needCallback ? 9002 : 0);
    }

    @Override
    public void musicPause(Music music) {
        musicControl((byte) 2, music, 9005);
    }

    @Override
    public void musicVolumeSet(Music music) {
        musicControl((byte) 3, music, 9003);
    }

    @Override
    public void musicPlayModeSet(Music music) {
        musicControl((byte) 4, music, 9008);
    }

    @Override
    public void musicPlayNext() {
        musicControl((byte) 5, null, 9012);
    }

    @Override
    public void musicPlayPre() {
        musicControl((byte) 6, null, 9012);
    }

    @Override
    public void musicSeekTo(Music music) {
        musicControl((byte) 7, music, 9011);
    }

    @Override
    public void musicListSet(final Music music) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The list is sent as a dedicated Nox2Packet.MusicListReq body; the result is
                // reduced to a Boolean under 9007.
                dataCallback(requestSync(MSG_MUSIC_LIST, new Nox2Packet.MusicListReq(music, true), 9007));
            }
        });
    }

    /** Reports 9010 with the device's Nox2Packet.MusicPlayStateRsp. */
    @Override
    public void musicPlayStateGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice(MSG_MUSIC_PLAY_STATE);
                cd.setType(9010);
                if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.MusicPlayStateRsp) {
                    // Play state 1 counts as playing; the parsed reply stays as the result.
                    mMusicPlaying = ((Nox2Packet.MusicPlayStateRsp) cd.getResult()).playState == 1;
                }
                dataCallback(cd);
            }
        });
    }

    /** The Nox2 plays from its own storage or streams; nothing is downloaded to it from here. */
    @Override
    public void musicDownload(SleepMusic music) {
        // Runs on the caller's thread and reports failure with the given music as the result.
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setType(9004);
        cd.setStatus(CallbackData.STATUS_FAILED);
        cd.setResult(music);
        dataCallback(cd);
    }

    @Override
    public void musicDelete(Music music) {
        // Sends a silent stop (control 0, no report) for the given music.
        musicControl((byte) 0, music, 0);
    }

    /** Whether the device plays music (last known from commands, play state and work mode). */
    @Override
    public boolean musicIsPlaying(Music.MusicType type) {
        // With the flag set and a work mode whose music type is ALARM, asking for another type
        // gives false and asking with null gives true; if the work mode carries no music type, any
        // type gives true.
        if (!mMusicPlaying) {
            return false;
        }
        if (type == null || GlobalInfo.noxWorkMode == null || GlobalInfo.noxWorkMode.music == null
                || GlobalInfo.noxWorkMode.music.musicType == null) {
            return true;
        }
        return GlobalInfo.noxWorkMode.music.musicType == type;
    }

    // ------------------------------------------------------------------ alarms

    private static SceneAlarmClock wireAlarm(SceneAlarmClock alarm) {
        // An alarm that already has both a music source and its config goes out as it is.
        // Otherwise the LOCAL source and a config from the alarm's music seqid are set on a new
        // SceneAlarmClock built from it, not on the argument.
        if (alarm.musicFrom != null && alarm.musicFromConfig != null) {
            return alarm;
        }
        SceneAlarmClock copy = new SceneAlarmClock(alarm);
        copy.musicFrom = Music.MusicFrom.LOCAL;
        copy.musicFromConfig = new Music.MusicFromConfigLocalOther(alarm.getMusicSeqid());
        return copy;
    }

    /** Msg 7: [cmd][count][SceneAlarmClock record x count]; cmd 1 clear, 4 delete, 5 add, 6 update, 7 replace all */
    private CallbackData alarmConfigSync(byte cmd, List<SceneAlarmClock> alarms, int callbackType) {
        ByteBuffer bb = newBuffer();
        bb.put(cmd);
        // Caps the list at 20 so the count byte matches the records written; a null list sends
        // count 0.
        int count = alarms == null ? 0 : Math.min(alarms.size(), 20);
        bb.put((byte) count);
        for (int i = 0; i < count; i++) {
            wireAlarm(alarms.get(i)).fillBuffer(bb);
        }
        return requestSync(MSG_ALARM_CONFIG, content(bb), callbackType);
    }

    private void alarmConfig(final byte cmd, final List<SceneAlarmClock> alarms, final int callbackType) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(alarmConfigSync(cmd, alarms, callbackType));
            }
        });
    }

    private static List<SceneAlarmClock> one(SceneAlarmClock alarm) {
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        // A null alarm gives an empty list, so the command goes out with count 0.
        if (alarm != null) {
            list.add(alarm);
        }
        return list;
    }

    /** Msg 8: [control][seqid:8]; preview (3) sends the whole alarm record after the control. */
    private void alarmControl(final byte control, final SceneAlarmClock alarm, final int callbackType) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer bb = newBuffer();
                bb.put(control);
                // Only preview (3) with an alarm sends the record. Every other case sends the
                // eight-byte seqid, which is 0 for a null alarm, as in alarmStopPreview.
                if (control == 3 && alarm != null) {
                    wireAlarm(alarm).fillBuffer(bb);
                } else {
                    bb.putLong(alarm == null ? 0 : alarm.getSeqid());
                }
                dataCallback(requestSync(MSG_ALARM_CONTROL, content(bb), callbackType));
            }
        });
    }

    /** The device keeps the alarms it was given; the list is the scene's (5000). */
    @Override
    public void alarmGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = new CallbackData();
                cd.setSender(sender);
                cd.setType(5000);
                // The list comes from alarmGetHttp rather than from the device; a null list is
                // reported as failure.
                List<SceneAlarmClock> list = alarmGetHttp();
                cd.setStatus(list == null ? CallbackData.STATUS_FAILED : CallbackData.STATUS_SUCCESS);
                cd.setResult(list);
                dataCallback(cd);
            }
        });
    }

    @Override
    public void alarmAdd(SceneAlarmClock alarm) {
        alarmConfig((byte) 5, one(alarm), 5001);
    }

    @Override
    public void alarmUpdate(SceneAlarmClock alarm) {
        alarmConfig((byte) 6, one(alarm), 5002);
    }

    @Override
    public void alarmUpdate(List<SceneAlarmClock> alarms) {
        alarmConfig((byte) 6, alarms, 5002);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> alarms) {
        // Replacing all alarms (7) and clearing (1) both report 10009 instead of a 500x type.
        alarmConfig((byte) 7, alarms, 10009);
    }

    @Override
    public void alarmDelete(SceneAlarmClock alarm) {
        alarmConfig((byte) 4, one(alarm), 5003);
    }

    @Override
    public void alarmClear() {
        alarmConfig((byte) 1, new ArrayList<SceneAlarmClock>(), 10009);
    }

    @Override
    public void alarmStart(SceneAlarmClock alarm) {
        alarmControl((byte) 1, alarm, 5004);
    }

    @Override
    public void alarmStop(SceneAlarmClock alarm) {
        alarmControl((byte) 0, alarm, 5005);
    }

    @Override
    public void alarmPreview(SceneAlarmClock alarm) {
        alarmControl((byte) 3, alarm, 5006);
    }

    @Override
    public void alarmStopPreview() {
        alarmControl((byte) 4, null, 5007);
    }

    @Override
    public void alarmEnable(SceneAlarmClock alarm) {
        // Enable and disable use control bytes -25 and -26 with the alarm's seqid.
        alarmControl((byte) -25, alarm, 5008);
    }

    @Override
    public void alarmDiable(SceneAlarmClock alarm) {
        alarmControl((byte) -26, alarm, 5009);
    }

    // ------------------------------------------------------------------ monitoring
    // A Nox2 relays no monitor: these report that the operation is not available (status 3).

    private void notSupported(int callbackType) {
        // Runs on the caller's thread, sends nothing to the device and sets no result.
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setType(callbackType);
        cd.setStatus(CallbackData.STATUS_FAILED);
        dataCallback(cd);
    }

    @Override
    public void collectStatusGet() {
        notSupported(10002);
    }

    @Override
    public void collectStart() {
        notSupported(10003);
    }

    @Override
    public boolean collectStartSyn() {
        // The blocking variants return false at once and report nothing.
        return false;
    }

    @Override
    public void collectStop() {
        notSupported(10004);
    }

    @Override
    public boolean collectStopSyn() {
        return false;
    }

    @Override
    public void realDataView() {
        notSupported(10005);
    }

    @Override
    public boolean realDataViewSyn() {
        return false;
    }

    @Override
    public void realDataStopView() {
        notSupported(10006);
    }

    @Override
    public boolean realDataStopViewSyn() {
        return false;
    }

    @Override
    public void startSeeRawData() {
        notSupported(10010);
    }

    @Override
    public void stopSeeRawData() {
        // Reports type 16, unlike the 100xx types of the other unsupported calls.
        notSupported(16);
    }

    @Override
    public void downHistory(int startTime, int endTime, Handler handler) {
        // The time range is not used; a non-null handler only receives the empty message 100.
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    public void environmentDataGet() {
        notSupported(10011);
    }

    @Override
    public void powerGet() {
        notSupported(10007);
    }

    @Override
    public void setAutoStartAsy(AutoStartClock autoStart) {
        // Only logs the request; nothing is sent or reported.
        LogUtil.log(TAG + " setAutoStartAsy: no relayed monitor on a Nox2, " + autoStart);
    }
}
