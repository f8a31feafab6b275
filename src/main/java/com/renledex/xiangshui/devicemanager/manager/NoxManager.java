/*
 * Connects the app to a Nox gateway over the inherited socket layer, turning commands for lights,
 * music, alarms, scenes, sleep aid and data collection into binary frames, and turning incoming
 * frames back into CallbackData events. Most commands check the socket first with
 * checkSocketIsNotLive, then build a ByteBuffer or byte array on the shared sTheadExecutor, send
 * it with postServer or requestServer, stamp a callback type and hand the result to dataCallback.
 * Incoming replies go through parseRespone, acks through parseAck, and pushes through parsePost;
 * these also update the Nox and BLE online flags. Collection, power and raw-data commands address
 * monitorDevice, so setMonitorDevice must be called before they send anything. History sync runs
 * from downHistory, through a pushed notify-80 status or the phone path, to realDownHistory, which
 * uses the shared handler, timeout flag and time-range fields.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.SceneConfig;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxMusicDownloadState;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoxManager extends SocketManager implements INoxManager {
    /**
     * 实际监测设备
     */
    protected Device monitorDevice;
    /**
     * Set to true by downHistory and back to false when realDownHistory reaches STATUS_FINISH.
     * While true, a pushed notify-80 status in parsePost calls realDownHistory even when the
     * monitor is not a phone.
     */
    public boolean isUserDownloadHistory;
    /**
     * Stored only by sceneSleepConfigSet and read by sleepAidIsSmartStop, so the smart-stop answer
     * reflects the last sleep config sent from here.
     */
    private SleepSceneConfig mSleepSceneConfig;
    /**
     * Single shared instance, built lazily by getInstance and cleared by release.
     */
    private static NoxManager sManager;
    /**
     * The start and end seconds of the last downHistory request. realDownHistory skips a report
     * when the start is above 1000 and the span is under 600 seconds.
     */
    private int mDownHistoryStartTime;
    private int mDownHistoryEndTime;
    /**
     * Handler from the last downHistory call. The timeout runnable and realDownHistory(status)
     * send their messages to it.
     */
    private Handler mDownHistoryHandler;
    /**
     * Armed (true) by downHistory and cleared by realDownHistory, so the delayed timeout runnable
     * only reports failure if no status was handled within the delay.
     */
    private boolean mIsHistoryDownLoadTimeout = true;
    /**
     * Online flags, updated from replies and pushes; the Nox flag is also mirrored into GlobalInfo
     * by setNoxOnline.
     */
    private boolean noxOnline = false;
    private boolean bleOnline = false;
    /**
     * Last history-upload status pushed with notify 80. sceneControl resets it to STATUS_IDLE, and
     * the three-argument downHistory passes it on, so a scene command clears any pending finished
     * state.
     */
    private HistoryUpdateStatus mHistoryUploadStatus = HistoryUpdateStatus.STATUS_IDLE;


    /**
     * Private so that instances come only from getInstance.
     */
    private NoxManager(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; the context from the first call builds the instance, and later
     * calls return it whatever context they pass.
     */
    public static synchronized NoxManager getInstance(Context mContext) {
        if (sManager == null) {
            sManager = new NoxManager(mContext);
        }
        return sManager;
    }

    /**
     * After the superclass releases its resources, the static reference is dropped so the next
     * getInstance builds a fresh manager.
     */
    @Override
    public void release() {
        super.release();
        sManager = null;
    }

    /**
     * Posted by downHistory with a 30-second delay and removed again when realDownHistory reaches
     * STATUS_FINISH or the phone path finishes early.
     */
    final Runnable mSynHistoryTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // realDownHistory clears this flag, so a status that arrived in time turns the delayed
            // run into a no-op.
            if (mIsHistoryDownLoadTimeout) {
                LogUtil.logTemp("未收到云端上传报告的状态，同步超时");
                if (mDownHistoryHandler != null) {
                    // The same what value as the error branches of realDownHistory and
                    // downHistory, so the handler sees a timeout as an ordinary failure.
                    mDownHistoryHandler.sendEmptyMessage(100);
                }
            }
        }


    };


    /**
     * Besides storing the flag, it writes 1 or 0 into GlobalInfo when a device is bound and
     * SceneUtils.hasDevice(100, device.deviceType) holds; otherwise only the field changes.
     */
    public void setNoxOnline(boolean noxOnline) {
        this.noxOnline = noxOnline;
        if (device != null && SceneUtils.hasDevice(100, device.deviceType)) {
            GlobalInfo.setsSleepHelperDeviceLineState(noxOnline ? 1 : 0);
        }
    }

    public boolean isNoxOnline() {
        return noxOnline;
    }

    public void setBleOnline(boolean bleOnline) {
        this.bleOnline = bleOnline;
    }

    public boolean isBleOnline() {
        return bleOnline;
    }

    /**
     * Runs on the executor. Operation 0 sends notify type 57 followed by a zero device id byte and
     * the exit flag; any other operation sends notify type 56 with only the zero id byte. Either
     * way the result is delivered with callback type 7000.
     */
    @Override
    public void preview(final byte operation, final byte exitFlag, byte rebootFlag) {
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                short notifyType;
                if (operation == 0x00) {
                    notifyType = 57;
                    buffer.putShort(notifyType);
                    buffer.put((byte) 0x00);//设备id为全0
                    buffer.put(exitFlag);
                } else {
                    notifyType = 56;
                    buffer.putShort(notifyType);
                    buffer.put((byte) 0x00);//设备id为全0
                }
                CallbackData callbackData = postServer(toArray(buffer), notifyType);
                toArray(buffer);

                callbackData.setType(7000);

                dataCallback(callbackData);
            }
        });
    }

    /**
     * Reads the cached version info for this manager's device type from GlobalInfo; no network
     * request is made here.
     */
    @Override
    public boolean hasNewVersion() {
        VersionInfo version = GlobalInfo.getDeviceVersion(getDeviceType());
        //此Nox对应的网关版本是否发现新的版本
        return version.hasNewVersion();
    }

    /**
     * Maps frame status 0 to callback status 0 and any other value to 3, then decodes the payload
     * by message type. Each decoded value goes into the result of the CallbackData passed in.
     */
    @Override
    protected void parseRespone(CallbackData callbackData, SocketFrame bean) {

        ByteBuffer contentBuffer = ByteBuffer.wrap(bean.getMsgContent());
        short status = bean.getMsgStatus();
        if (status == 0) {
            callbackData.setStatus(0);
        } else {
            callbackData.setStatus(3);
        }

        int msgType = bean.getMsgType();
        switch (msgType) {
            // Both message types store the frame's gallery value in the static
            // SocketFrame.ChannelID, which every SocketFrame reader then sees.
            case 512:
            case 517:
                SocketFrame.ChannelID = bean.getGallery();
                LogUtil.logE("通道号：" + SocketFrame.ChannelID);
                callbackData.setResult(status);
                break;

            // Content starts with two bytes that are skipped and a 14-byte device id at offsets
            // 2–15. A 17-byte body holds only one state byte at offset 16. A longer body holds the
            // device type at 16–17 and the online byte at 18. Example: a 19-byte body with type
            // NOX and byte 1 sets the Nox flag online.
            case 1025:
                contentBuffer.position(2);
                if (contentBuffer.limit() == 17) {
                    byte[] bs = new byte[14];
                    contentBuffer.get(bs, 0, bs.length);
                    String deviceId = new String(bs);
                    contentBuffer.position(16);
                    byte power = contentBuffer.get();
                    callbackData.setResult(power);
                    break;
                } else {
                    byte[] bs = new byte[14];
                    contentBuffer.get(bs, 0, bs.length);
                    String deviceId = new String(bs);

                    contentBuffer.position(16);
                    short deviceType = contentBuffer.getShort();

                    contentBuffer.position(18);
                    byte power = contentBuffer.get();//1:在线，0:离线
                    callbackData.setDeviceType(deviceType);
                    callbackData.setResult(power);
                    LogUtil.log(TAG + " parseRespone online state deviceID:" + deviceId + " deviceType:" + deviceType + ",online:" + power);
                    if (deviceType == DeviceType.NOX) {
                        setNoxOnline(power == 1);
                    } else if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2
                            || deviceType == DeviceType.SLEEPDOT || deviceType == DeviceType.SLEEPDOT2) {
                        setBleOnline(power == 1);
                    } else {
                        return;
                    }
                    break;
                }

            // Collection switch state: two skipped bytes, 14-byte id, 2-byte device type, then the
            // state byte, widened to int for the result.
            case 1026:
                contentBuffer.position(2);
                byte[] bs = new byte[14];
                contentBuffer.get(bs);
                contentBuffer.getShort();
                byte power = contentBuffer.get();
                callbackData.setResult((int) power);
                break;

            // Skips one byte at offset 16 and reports the byte at offset 17.
            case 1027:
                contentBuffer.position(2);
                byte[] bs2 = new byte[14];
                contentBuffer.get(bs2, 0, bs2.length);
                String deviceid2 = new String(bs2);

                contentBuffer.position(16);
                contentBuffer.get();
                byte power2 = contentBuffer.get();
                callbackData.setResult(power2);
                break;

            // Passes the raw content bytes through without decoding.
            case 1028:
                byte[] data = bean.getMsgContent();
                callbackData.setResult(data);
                break;


            // Unlike the pushed 1044 in parsePost, the reply body is parsed from offset 2. A
            // work-mode reply also marks the Nox online and retags the callback as 10008.
            case 1044:
                NoxWorkMode workMode = new NoxWorkMode();
                LogUtil.logByteBuffer(contentBuffer);
                contentBuffer.position(2);
                workMode.deviceType = 2;
                workMode.parseWorkmode(contentBuffer);
                callbackData.setType(10008);
                callbackData.setResult(workMode);
                setNoxOnline(true);
                break;

            default:
                callbackData.setResult((int) status);
                break;
        }
    }

    /**
     * Only message type 256 with notify type 69 is decoded, using the notify type the sender
     * stored on the CallbackData. Here the body has no two-byte prefix: 14-byte id, 2-byte type,
     * state byte, progress byte. These become a NoxMusicDownloadState under callback type 9004.
     */
    @Override
    protected void parseAck(CallbackData callbackData, SocketFrame bean) {
        short msgType = bean.getMsgType();

        ByteBuffer buffer = ByteBuffer.wrap(bean.getMsgContent());

        short status = bean.getMsgStatus();
        if (status == 0) {
            callbackData.setStatus(0);
        } else {
            callbackData.setStatus(3);
        }

        switch (msgType) {
            case 256:

                switch (callbackData.getNotifyType()) {
                    case 69:
                        byte[] dst = new byte[14];
                        buffer.get(dst);
                        String deviceId = new String(dst);
                        short deviceType = buffer.getShort();
                        byte state = buffer.get();
                        byte progress = buffer.get();
                        NoxMusicDownloadState downloadState = new NoxMusicDownloadState();
                        downloadState.deviceId = deviceId;
                        downloadState.deviceType = deviceType;
                        downloadState.state = state;
                        downloadState.progress = progress;
                        callbackData.setType(9004);
                        callbackData.setResult(downloadState);
                        break;

                    default:
                        callbackData.setResult(status);
                        break;
                }

                break;

            default:
                callbackData.setResult(status);
                break;
        }

    }

    /**
     * Every push gets a fresh CallbackData with status 0, type equal to the message type and
     * notify type 1 by default. Cases may override these, and each push ends in exactly one
     * dataCallback.
     */
    @Override
    public void parsePost(SocketFrame bean) {
        short msgType = bean.getMsgType();
        ByteBuffer buffer = ByteBuffer.wrap(bean.getMsgContent());

        CallbackData cdData = new CallbackData();
        cdData.setSender(sender);
        cdData.setStatus(0);
        cdData.setType(msgType);
        cdData.setNotifyType(1);

        switch (msgType) {
            case 256:

                // For type 256 the first two body bytes are the notify type, and the rest depends
                // on it.
                short notifyType = buffer.getShort();
                cdData.setNotifyType(notifyType);
                switch (notifyType) {
                    case 34:
                        int dataCount = buffer.getInt(); // 数据总条数
                        LogUtil.logE("POST_SERVER_HAD_SLEEPDATA" + "-" + "数据：" + dataCount);
                        cdData.setResult(dataCount);
                        break;

                    case 33://升级信息推送
                        LogUtil.logE("NoxFrame.POST_DEVICE_UPDATE_NOTICE--升级信息收到了:");
                        cdData.setResult(bean);
                        break;

                    // The status byte is mapped through value2Status. Example: byte 6 gives
                    // STATUS_FINISH, and when a user download is pending or the monitor is a
                    // phone, realDownHistory starts the report thread. Byte 2 gives STATUS_SYNING,
                    // which realDownHistory ignores.
                    case 80:
                        byte state = buffer.get();
                        LogUtil.logTemp(TAG + "   历史数据上传状态：" + state + "   是否用户自己下载数据：" + isUserDownloadHistory);
                        mHistoryUploadStatus = HistoryUpdateStatus.value2Status(state);
                        LogUtil.log(TAG + " HistoryUpdateStatus state:" + state + ",mHistoryUploadStatus:" + mHistoryUploadStatus + ",isUserDownloadHistory:" + isUserDownloadHistory);
                        if (isUserDownloadHistory || (monitorDevice != null && monitorDevice.deviceType == DeviceType.PHONE)) {
                            realDownHistory(mHistoryUploadStatus);
                        }
                        cdData.setResult(state);
                        break;

                    default:
                        cdData.setResult(bean);
                        break;
                }
                break;

            // Unlike the 1025 reply, the pushed body has no two-byte prefix: id at 0–13, device
            // type at 14–15, online byte at 16. Nox updates the Nox flag; the listed Reston and
            // sleepdot types update the BLE flag; other types leave both flags unchanged.
            case 1025:// 设备的在线状态
                byte[] bs4 = new byte[14];
                buffer.get(bs4, 0, bs4.length);
                String deviceId4 = new String(bs4);
                buffer.position(14);
                short deviceType = buffer.getShort();//设备类型
                buffer.position(16);
                byte power4 = buffer.get();//在线状态
                cdData.setDeviceType(deviceType);
                cdData.setResult(power4);
                LogUtil.logE(TAG + " parsePost 设备在线状态 deviceID:" + deviceId4 + " deviceType:" + deviceType + ",online:" + power4);
                LogUtil.log(TAG + " parsePost deviceID:" + deviceId4 + ",deviceType:" + deviceType + ",online:" + power4);
                if (deviceType == DeviceType.NOX) {
                    setNoxOnline(power4 == 1);
                } else if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2
                        || deviceType == DeviceType.SLEEPDOT || deviceType == DeviceType.SLEEPDOT2) {
                    setBleOnline(power4 == 1);
                }
                break;

            case 1026:// 采集开关的状态
                byte[] bs4_1 = new byte[14];
                buffer.get(bs4_1);

                buffer.getShort(); //设备类型
                byte power4_1 = buffer.get();//采集状态
                cdData.setResult((int) power4_1);
                break;


            // Any monitoring upload marks the Nox online. The first 14 bytes are skipped and the
            // 2-byte type at offset 14 decides whether BLE is marked online too. Then a count byte
            // is followed by that many records, each read by RealTimeBean.byte2RealTimeBean.
            case 1280:// 监测数据上传
                setNoxOnline(true);
                buffer.position(14);
                short staType = buffer.getShort();
                if (staType == 1
                        || staType == 9
                        || staType == 10
                        || staType == 16) {
                    setBleOnline(true);

                }
                byte reporttype = buffer.get();//数据条数
                ArrayList<RealTimeBean> arrayList = new ArrayList<RealTimeBean>();
                for (int i = 0; i < reporttype; i++) {
                    RealTimeBean bean1 = RealTimeBean.byte2RealTimeBean(buffer);
                    // Each record's own device state is checked before it is overwritten with the
                    // frame-level type on the next line. Records with either value equal to 2 get
                    // status -1.
                    if (staType == 2 || bean1.getDeviceState() == 2) {
                        bean1.setStatus((byte) -1);
                    }
                    bean1.setDeviceState(staType);
                    arrayList.add(bean1);
                }
                cdData.setType(7);
                cdData.setResult(arrayList);
                break;

            // The pushed work-mode body is parsed from its first byte, with no two-byte skip.
            case 1044:
                NoxWorkMode workMode = new NoxWorkMode();
                LogUtil.logByteBuffer(buffer);
                workMode.deviceType = 2;
                workMode.parseWorkmode(buffer);
                cdData.setType(10008);
                cdData.setResult(workMode);
                setNoxOnline(true);
                break;

            // A raw-data upload implies both links are up, so both flags are set before the body
            // is parsed under callback type 29.
            case 1286://原始数据上传
                setBleOnline(true);
                setNoxOnline(true);
                cdData.setType(29);
                RestonPacket.MsgRealRawUpReport rawUpReport = new RestonPacket.MsgRealRawUpReport();
                rawUpReport.parseBufferNox1(buffer);
                cdData.setResult(rawUpReport);
                break;

            default:
                cdData.setResult(bean);
                break;
        }
        dataCallback(cdData);
    }

    /**
     * A successful login triggers an asynchronous work-mode query, whose 1044 reply marks the Nox
     * online and is delivered as 10008.
     */
    @Override
    public boolean login() {
        boolean loginSuccess = super.login();
        if (loginSuccess) {
            workModeGet();
        }
        return loginSuccess;
    }

    /**
     * Does nothing without a monitor device or when the id cannot be converted. Reston Z1/Z2 and
     * pillow devices get a 20-byte frame sent with 802: id, 2-byte type, then flag, hour, minute
     * and weekday bytes. Sleepdot devices get a 19-byte frame sent with 770. Other device types
     * send nothing.
     */
    @Override
    public void setAutoStartAsy(AutoStartClock autoStart) {
        if (monitorDevice == null) {
            return;
        }
        if(monitorDevice.deviceType==DeviceType.RESTON_Z2||monitorDevice.deviceType==DeviceType.RESTON_Z1||monitorDevice.deviceType==DeviceType.PILLOW){
            if(checkSocketIsNotLive(802)){
                return;
            }
            byte[] id = ByteUtils.str2Byte(monitorDevice.deviceId);
            if(id==null){
                return;
            }
            // With a 14-byte id, the 2 type bytes and 4 setting bytes fill the 20-byte array
            // exactly: 14 + 2 + 4 = 20.
            byte[] data = new byte[20];
            int index =0;
            System.arraycopy(id, 0, data, index, id.length);
            index+=id.length;
            byte[] types = ByteUtils.short2byte(monitorDevice.deviceType);
            for(int i=0;i<types.length;i++){
                data[index++] = types[i];
            }
            data[index++] = (byte) autoStart.flag;
            data[index++] = (byte) autoStart.startHour;
            data[index++] = (byte) autoStart.startMinute;
            data[index++] = (byte) autoStart.weekday;
            requestServerAync(data, (short) 802);
            return;
        }
        if (monitorDevice.deviceType == DeviceType.SLEEPDOT || monitorDevice.deviceType == DeviceType.SLEEPDOT2) {
            if (checkSocketIsNotLive(770)) {
                return;
            }
            byte[] id = ByteUtils.str2Byte(monitorDevice.deviceId);
            if(id==null){
                return;
            }
            // Sleepdot layout carries no type or flag: id, hour, minute, a 2-byte sleep time and
            // weekday, so 14 + 2 + 2 + 1 = 19. The device type travels as a separate argument
            // instead.
            byte[] data = new byte[19];
            int index =0;
            System.arraycopy(id, 0, data, index, id.length);
            index+=id.length;
            
            data[index++] = (byte) autoStart.startHour;
            data[index++] = (byte) autoStart.startMinute;
            System.arraycopy(ByteUtils.short2byte(autoStart.getSleepTime()), 0, data, index, 2);
            index+=2;
            data[index++] = (byte) autoStart.weekday;
            requestServerAync(data, (short) 770,monitorDevice.deviceType);
        }
    }
    
    /**
     * Returns false until sceneSleepConfigSet has stored a config; after that it is true only when
     * the stored smart flag equals 1.
     */
    @Override
    public boolean sleepAidIsSmartStop() {
        boolean isSmart=false;
        if (mSleepSceneConfig != null) {
            isSmart=(mSleepSceneConfig.sleepAidSmartFlag==1);
        }
        return isSmart;
    }

    /**
     * Same frame as sleepAidStart: control type 0 with callback 8001.
     */
    @Override
    public void sleepAidControl(byte lightControl, byte musicContrl) {
        sleepAidControl((byte) 0, lightControl, musicContrl, 8001);

    }

    /**
     * Runs on the executor and delivers callback type 10002. If the id cannot be converted,
     * nothing is sent and no callback is made.
     */
    @Override
    public void collectStatusGet() {
        if(isDeviceNull(monitorDevice)){
            LogUtil.logE(TAG+"NOX里面监测设备是空的，collectStatusGet");
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSocketIsNotLive(10002)) {
                    return;
                }
                 // The sleepdot request is 14 bytes with only the first 13 id bytes copied and is
                 // sent with the extra argument 10. Other devices use 16 bytes: 13 id bytes, a
                 // zero byte at 13, and the device type at 14–15.
                 if (monitorDevice.deviceType == DeviceType.SLEEPDOT) {
                     byte[] data = new byte[14];

                     byte[] id = ByteUtils.str2Byte(monitorDevice.deviceId);
                     if (id != null) {
                         System.arraycopy(id, 0, data, 0, data.length - 1);
                         CallbackData cdData = requestServer(data, (short) 1026, (short) 10);
                         cdData.setType(10002);
                         dataCallback(cdData);
                     }
                 } else {
                     byte[] data = new byte[16];
                     byte[] bs = ByteUtils.str2Byte(monitorDevice.deviceId);
                     if (bs != null) {
                         System.arraycopy(bs, 0, data, 0, 13);
                         System.arraycopy(ByteUtils.short2byte(monitorDevice.deviceType), 0, data, 14, 2);
                         CallbackData cdData = requestServer(data, (short) 1026);
                         cdData.setType(10002);
                         dataCallback(cdData);
                     }
                 }
            }
        });

    }

    /**
     * Posts the start-collection frame on the executor and delivers callback type 10003. Returns
     * early without a callback if the monitor is null, the socket is down, or the id cannot be
     * converted.
     */
    @Override
    public void collectStart() {
        if(isDeviceNull(monitorDevice)){
            LogUtil.logE(TAG+"NOX里面监测设备是空的，collectStart");
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (checkSocketIsNotLive(10003)) {
                    return;
                }
                byte[] data = new byte[26];
                byte[] deviceId = ByteUtils.str2Byte(monitorDevice.deviceId);
                if (deviceId == null) {
                    return;
                }
                // Layout of the 26 bytes: notify type 9 at 0–1, id at 2–15, device type at 16–17,
                // user id at 18–21, current time in seconds at 22–25.
                System.arraycopy(ByteUtils.short2byte((short) 0x0009), 0, data, 0, 2);
                //设备号占14位
                System.arraycopy(deviceId, 0, data, 2, deviceId.length);
                System.arraycopy(ByteUtils.short2byte(monitorDevice.deviceType), 0, data, 16, 2);
                System.arraycopy(ByteUtils.int2byte(GlobalInfo.user.getUserId()), 0, data, 18, 4);
                System.arraycopy(ByteUtils.int2byte(TimeUtill.getCurrentTimeInt()), 0, data, 22, 4);
                CallbackData cdData = postServer(data, (short) 0x0009);

                cdData.setType(10003);
                dataCallback(cdData);
            }
        });
    }
    
    /**
     * Builds the same frame as collectStart but on the calling thread, returning the send result
     * instead of calling dataCallback.
     */
    @Override
    public boolean collectStartSyn(){
        if(isDeviceNull(monitorDevice)){
            LogUtil.logE(TAG+"NOX里面监测设备是空的，collectStart");
            return false;
        }
        
        if (checkSocketIsNotLive(10003)) {
            return false;
        }
        byte[] data = new byte[26];
        byte[] deviceId = ByteUtils.str2Byte(monitorDevice.deviceId);
        if (deviceId == null) {
            return false;
        }
        System.arraycopy(ByteUtils.short2byte((short) 0x0009), 0, data, 0, 2);
        //设备号占14位
        System.arraycopy(deviceId, 0, data, 2, deviceId.length);
        System.arraycopy(ByteUtils.short2byte(monitorDevice.deviceType), 0, data, 16, 2);
        System.arraycopy(ByteUtils.int2byte(GlobalInfo.user.getUserId()), 0, data, 18, 4);
        System.arraycopy(ByteUtils.int2byte(TimeUtill.getCurrentTimeInt()), 0, data, 22, 4);
        CallbackData cdData = postServer(data, (short) 0x0009);

        cdData.setType(10003);
        return cdData.isSuccess();
    }

    /**
     * 停止采集
     */
    @Override
    public void collectStop() {
        if(isDeviceNull(monitorDevice)){
            LogUtil.logE(TAG+"NOX里面监测设备是空的，collectStop");
            return;
        }
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (checkSocketIsNotLive(10004)) {
                    return;
                }
                
                if (monitorDevice.deviceType == DeviceType.SLEEPDOT) {
                    // Sleepdot frames need a second liveness check, keyed on message 256 with
                    // notify 10, because they travel under that notify type.
                    if (checkSocketIsNotLive(256, 10)) {
                        return;
                    }

                    byte[] log = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if(log==null){
                        return;
                    }
                    byte[] bytes = new byte[24];
                    System.arraycopy(ByteUtils.short2byte((short) 0x0003), 0, bytes, 0, 2);

                    System.arraycopy(log, 0, bytes, 2, log.length);
                    System.arraycopy(ByteUtils.int2byte(GlobalInfo.user.getUserId()), 0, bytes, 16, 4);
                    System.arraycopy(ByteUtils.int2byte(TimeUtill.getCurrentTimeInt()), 0, bytes, 20, 4);

                    CallbackData cdData = postServer(bytes, (short) 0x000a, (short) 10);
                    cdData.setType(10004);
                    dataCallback(cdData);

                } else {
                    byte[] bytes = new byte[26];
                    byte[] log = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if(log==null){
                        return;
                    }
                    System.arraycopy(ByteUtils.short2byte((short) 0x000a), 0, bytes, 0, 2);
                    //14位设备号
                    System.arraycopy(log, 0, bytes, 2, log.length);
                    System.arraycopy(ByteUtils.short2byte(monitorDevice.deviceType), 0, bytes, 16, 2);
                    //用户id
                    System.arraycopy(ByteUtils.int2byte(GlobalInfo.user.getUserId()), 0, bytes, 18, 4);
                    System.arraycopy(ByteUtils.int2byte(TimeUtill.getCurrentTimeInt()), 0, bytes, 22, 4);
                    CallbackData cdData = postServer(bytes, (short) 0x000a);

                    cdData.setType(10004);
                    dataCallback(cdData);
                }
            }
        });

    }

    /**
     * Same two frame layouts as collectStop, run on the calling thread, returning the send result
     * without a callback.
     */
    @Override
    public boolean collectStopSyn() {
        if(isDeviceNull(monitorDevice)){
            LogUtil.logE(TAG+"NOX里面监测设备是空的，collectStop");
            return false;
        }
        
        if (checkSocketIsNotLive(10004)) {
            return false;
        }
        CallbackData cdData;
        if (monitorDevice.deviceType == DeviceType.SLEEPDOT) {
            if (checkSocketIsNotLive(256, 10)) {
                return false;
            }

            byte[] log = ByteUtils.str2Byte(monitorDevice.deviceId);
            if(log==null){
                return false;
            }
            byte[] bytes = new byte[24];
            System.arraycopy(ByteUtils.short2byte((short) 0x0003), 0, bytes, 0, 2);

            System.arraycopy(log, 0, bytes, 2, log.length);
            System.arraycopy(ByteUtils.int2byte(GlobalInfo.user.getUserId()), 0, bytes, 16, 4);
            System.arraycopy(ByteUtils.int2byte(TimeUtill.getCurrentTimeInt()), 0, bytes, 20, 4);

            cdData = postServer(bytes, (short) 0x000a, (short) 10);

        } else {
            byte[] bytes = new byte[26];
            byte[] log = ByteUtils.str2Byte(monitorDevice.deviceId);
            if(log==null){
                return false;
            }
            System.arraycopy(ByteUtils.short2byte((short) 0x000a), 0, bytes, 0, 2);
            //14位设备号
            System.arraycopy(log, 0, bytes, 2, log.length);
            System.arraycopy(ByteUtils.short2byte(monitorDevice.deviceType), 0, bytes, 16, 2);
            //用户id
            System.arraycopy(ByteUtils.int2byte(GlobalInfo.user.getUserId()), 0, bytes, 18, 4);
            System.arraycopy(ByteUtils.int2byte(TimeUtill.getCurrentTimeInt()), 0, bytes, 22, 4);
            cdData = postServer(bytes, (short) 0x000a);
        }
        return cdData.isSuccess();
    }

    /**
     * Requires both the Nox device and a monitor. The frame is notify 15, the monitor id padded to
     * 14 bytes, and a device type. The type comes from the Nox when isDeviceNull reports the
     * monitor as null and from the monitor otherwise. Callback type 10010.
     */
    @Override
    public void startSeeRawData() {
        if (checkSocketIsNotLive(10010)) {
            return;
        }

        if(getDevice()!=null&&monitorDevice!=null){
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ByteBuffer buffer = ByteBuffer.allocate(1024);
                    buffer.putShort((short) 15);
                    buffer.put(ByteUtils.to14Bytes(monitorDevice.deviceId.getBytes()));
                    if(isDeviceNull(monitorDevice))
                        buffer.putShort(getDevice().deviceType);
                    else
                        buffer.putShort(monitorDevice.deviceType);
                    CallbackData cdData =  postServer(toArray(buffer), (short) 15);
                    cdData.setType(10010);
                    dataCallback(cdData);
                }
            });

        } else {
            LogUtil.logE(TAG + "  Nox设备为空：" + getDevice() + "   或者监测设备未设置：" + monitorDevice);
        }

    }

    /**
     * Mirror of startSeeRawData with notify type 16; the liveness key and the callback type are
     * also 16.
     */
    @Override
    public void stopSeeRawData() {
        if (checkSocketIsNotLive(16)) {
            return;
        }

        if(getDevice()!=null&&monitorDevice!=null){
            sTheadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    ByteBuffer buffer = ByteBuffer.allocate(1024);
                    buffer.putShort((short) 16);
                    buffer.put(ByteUtils.to14Bytes(monitorDevice.deviceId.getBytes()));
                    if(isDeviceNull(monitorDevice))
                        buffer.putShort(getDevice().deviceType);
                    else
                        buffer.putShort(monitorDevice.deviceType);
                    CallbackData cbData = postServer(toArray(buffer), (short) 16);
                    cbData.setType(16);
                    dataCallback(cbData);
                }
            });
        } else {
            LogUtil.logE(TAG + "  Nox设备为空：" + getDevice() + "   或者监测设备未设置：" + monitorDevice);
        }

    }
    @Override
    public void realDataView() {
        realDataView(monitorDevice);
    }

    /**
     * Needs only the Nox device. When isDeviceNull reports the given device as null, the Nox's own
     * id and type fill the frame; otherwise the given device's id and type do. Notify type 7,
     * callback 10005.
     */
    public void realDataView(Device detail) {
        if (checkSocketIsNotLive(10005)) {
            return;
        }

        String log = TAG + " realDataView Nox设备：" + getDevice() + "，监测设备：" + detail;
        LogUtil.logTemp(log);
        LogUtil.logE(log);
        LogUtil.log(log);
        if(getDevice()!=null){
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ByteBuffer buffer = ByteBuffer.allocate(1024);
                    buffer.putShort((short) 7);
                    if(isDeviceNull(detail)){
                        buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
                        buffer.putShort(getDevice().deviceType);
                    }else{
                        buffer.put(ByteUtils.to14Bytes(detail.deviceId.getBytes()));
                        buffer.putShort(detail.deviceType);
                    }

                    CallbackData cbData = postServer(toArray(buffer), (short) 7);
                    cbData.setType(10005);
                    dataCallback(cbData);
                }
            });
        }

    }

    /**
     * Synchronous form on the calling thread with the monitor id; it has no liveness check and
     * returns only the send result.
     */
    @Override
    public boolean realDataViewSyn() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 7);
        buffer.put(ByteUtils.to14Bytes(monitorDevice.deviceId.getBytes()));
        if(isDeviceNull(monitorDevice))
            buffer.putShort(getDevice().deviceType);
        else
            buffer.putShort(monitorDevice.deviceType);

        CallbackData cbData = postServer(toArray(buffer), (short) 7);
        cbData.setType(10005);
        return cbData.isSuccess();
    }

    /**
     * Stop frame with notify type 8. The id always comes from the Nox device; the type comes from
     * the monitor unless isDeviceNull reports it as null. Callback 10006.
     */
    @Override
    public void realDataStopView() {
        if (checkSocketIsNotLive(10006)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.putShort((short) 8);
                buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
                if(isDeviceNull(monitorDevice))
                    buffer.putShort(getDevice().deviceType);
                else
                    buffer.putShort(monitorDevice.deviceType);
                CallbackData cbData = postServer(toArray(buffer), (short) 8);
                cbData.setType(10006);
                dataCallback(cbData);
            }
        });

    }
    
    /**
     * Same frame as realDataStopView, built on the calling thread, returning the send result.
     */
    @Override
    public boolean realDataStopViewSyn() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 8);
        buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
        if(isDeviceNull(monitorDevice))
            buffer.putShort(getDevice().deviceType);
        else
            buffer.putShort(monitorDevice.deviceType);
        CallbackData cbData = postServer(toArray(buffer), (short) 8);
        cbData.setType(10006);
        return cbData.isSuccess();

    }

    /**
     * Only acts when a monitor is set. Sleepdot monitors are queried with 1025 and the extra
     * argument 10, skipping a null id. Others are queried with 1027. Both callbacks are tagged
     * 10007.
     */
    @Override
    public void powerGet() {

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(monitorDevice!=null){
                    byte[] data = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if (monitorDevice.deviceType == DeviceType.SLEEPDOT) {
                        if (checkSocketIsNotLive(10007) || data == null) {
                            return;
                        }
                        CallbackData cdData = requestServer(data, (short) 1025, (short) 10);
                        cdData.setType(10007);
                        dataCallback(cdData);

                    }
                    else {
                        LogUtil.e(TAG, "powerGet===========monitorDevice.deviceType :" + monitorDevice.deviceType);
                        if (checkSocketIsNotLive(10007)) {
                            return;
                        }
                        CallbackData cdData = requestServer(data, (short) 1027);
                        cdData.setType(10007);
                        dataCallback(cdData);
                    
                    }
                }else{
                    LogUtil.logE(TAG+"NOX里面监测设备是空的，powerGet");
                }
            }
        });
    }

    /**
     * Decodes a count byte followed by fixed records of 22 bytes each: 4-byte seqid, twelve
     * single-byte fields, 2-byte music seqid and a 4-byte time in seconds. The seconds are
     * multiplied by 1000L to get a Date. Example: 3600 becomes 3,600,000 ms, and the long factor
     * keeps large values from overflowing int.
     */
    private List<SceneAlarmClock> bytes2SceneAlarmClocks(byte[] bs) {
        ByteBuffer buffer = ByteBuffer.wrap(bs);
        int size = buffer.get();
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        for (int i = 0; i < size; i++) {
            SceneAlarmClock SceneAlarmClock = new SceneAlarmClock();
            SceneAlarmClock.seqid = buffer.getInt();
            SceneAlarmClock.flag = buffer.get();
            SceneAlarmClock.smartFlag = buffer.get();
            SceneAlarmClock.smartOffset = buffer.get();
            SceneAlarmClock.startHour = buffer.get();
            SceneAlarmClock.startMinute = buffer.get();
            SceneAlarmClock.weekday = buffer.get();
            SceneAlarmClock.cycle = buffer.get();
            SceneAlarmClock.lazy = buffer.get();
            SceneAlarmClock.volum = buffer.get();
            SceneAlarmClock.lightIntensity = buffer.get();
            SceneAlarmClock.oscillatorFlag = buffer.get();
            SceneAlarmClock.musicType = buffer.get();
            SceneAlarmClock.musicSeqid = buffer.getShort();
            int seconds = buffer.getInt();
            SceneAlarmClock.setUpdateDate(new Date(1000L * seconds));
            list.add(SceneAlarmClock);

        }
        return list;
    }

    /**
     * Writes the list size as one byte, then each alarm via fillBuffer, into a 1024-byte buffer
     * left positioned after the data.
     */
    private ByteBuffer sceneAlarmClock2bytes(List<SceneAlarmClock> list) {
        int size = list.size();
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put((byte) size);
        for (int i = 0; i < size; i++) {
            SceneAlarmClock sceneAlarmClock = list.get(i);
            sceneAlarmClock.fillBuffer(buffer);
        }

        return buffer;

    }

    /**
     * Queries 820 on the executor. On success the byte result is decoded into alarm objects with
     * status 0; on failure the status is 3 and the result stays as returned. Callback 5000.
     */
    @Override
    public void alarmGet() {
        if (checkSocketIsNotLive(5000)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cdData = requestServer((short) 820);
                cdData.setType(5000);

                if (cdData.isSuccess()) {
                    byte[] result = (byte[]) cdData.getResult();
                    List<SceneAlarmClock> sceneAlarmClocks = bytes2SceneAlarmClocks(result);
                    cdData.setResult(sceneAlarmClocks);
                    cdData.setStatus(0);
                } else {
                    cdData.setStatus(3);
                }

                dataCallback(cdData);
            }
        });

    }

    @Override
    public void alarmUpdate(List<SceneAlarmClock> list) {
        alarmConfigs(list, 5002);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> list) {
    }
    
    /**
     * Sends the encoded alarm list with 819 and the extra argument 2, tagging the callback with
     * the caller's type (5001 for add, 5002 for update).
     */
    private void alarmConfigs(List<SceneAlarmClock> list, int type) {
        if (checkSocketIsNotLive(type)) {
            return;
        }
        final List<SceneAlarmClock> alarms = list;
        final int callbackType = type;
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = sceneAlarmClock2bytes(alarms);
                CallbackData cbData = requestServer(toArray(buffer), (short) 819, (short) 2);
                cbData.setType(callbackType);
                dataCallback(cbData);
            }
        });
    }

    /**
     * Stamps the alarm with the current time before wrapping it alone in a list.
     */
    @Override
    public void alarmAdd(SceneAlarmClock sceneAlarmClock) {
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        sceneAlarmClock.setUpdateDate(new Date());
        list.add(sceneAlarmClock);
        alarmConfigs(list, 5001);

    }

    @Override
    public void alarmUpdate(SceneAlarmClock sceneAlarmClock) {
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        sceneAlarmClock.setUpdateDate(new Date());
        list.add(sceneAlarmClock);
        alarmConfigs(list, 5002);
    }

    /**
     * Deletion is an alarmControl frame with control byte -27, callback 5003; alarmEnable and
     * alarmDiable use -25 and -26 the same way.
     */
    @Override
    public void alarmDelete(SceneAlarmClock sceneAlarmClock) {
        alarmControl((byte) -27, sceneAlarmClock, 5003);
    }

    @Override
    public void alarmClear() {
    }

    @Override
    public void environmentDataGet() {
    }

    /**
     * Control byte 1 starts the alarm; on success alarmControl also records ringDate on this
     * object.
     */
    @Override
    public void alarmStart(SceneAlarmClock sceneAlarmClock) {
        alarmControl((byte) 1, sceneAlarmClock, 5004);
    }

    @Override
    public void alarmStop(SceneAlarmClock sceneAlarmClock) {
        alarmControl((byte) 0, sceneAlarmClock, 5005);
    }

    /**
     * The 16-byte buffer is filled exactly: notify 83 (2), start flag 3 (1), zero seqid (8),
     * volume, light and music type (3), music seqid (2). Callback 5006.
     */
    @Override
    public void alarmPreview(final SceneAlarmClock alarm) {
        if (checkSocketIsNotLive(5006, 83)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(16);
                buffer.putShort((short) 83);
                byte start_flag = 0x03;
                buffer.put(start_flag);
                buffer.putLong(0);
                buffer.put((byte) alarm.volum);
                buffer.put((byte) alarm.lightIntensity);
                buffer.put((byte) alarm.musicType);
                buffer.putShort((short) alarm.musicSeqid);
                CallbackData cbData = postServer(toArray(buffer), (short) 83, (short) 2);
                cbData.setType(5006);
                dataCallback(cbData);
            }
        });

    }

    /**
     * Uses a fresh SceneAlarmClock, so the frame carries the default seqid with control byte 4.
     */
    @Override
    public void alarmStopPreview() {
        SceneAlarmClock alarm = new SceneAlarmClock();
        alarmControl((byte) 0x04, alarm, 5007);
    }

    @Override
    public void alarmEnable(SceneAlarmClock alarm) {
        alarmControl((byte) -25, alarm, 5008);
    }

    @Override
    public void alarmDiable(SceneAlarmClock alarm) {
        alarmControl((byte) -26, alarm, 5009);
    }

    /**
     * Frame: notify 83, control byte, 8-byte seqid. No liveness check is made here. The callback
     * carries notify 83, and for control 1 a successful send sets the caller's alarm.ringDate to
     * now before the callback.
     */
    protected void alarmControl(final byte control, final SceneAlarmClock alarm, int type) {
        final int callbackType = type;
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.putShort((short) 83);
                buffer.put(control);
                buffer.putLong(alarm.seqid);
                CallbackData cbData = postServer(toArray(buffer), (short) 83, (short) 2);
                cbData.setType(callbackType);
                cbData.setNotifyType(83);
                if (control == 1) {
                    if (cbData.isSuccess()) {
                        LogUtil.logTemp("成功发送开启闹钟指令");
                        alarm.ringDate = new Date();
                    }
                }
                dataCallback(cbData);

            }
        });

    }

    /**
     * Passes the config's light flag and music open flag as the light and music bytes with control
     * type 0, callback 8001.
     */
    @Override
    public void sleepAidStart(SleepSceneConfig sleepSceneConfig) {
        LogUtil.e(TAG, "-----sleepAidStart-----config.light: " + sleepSceneConfig.light);
        LogUtil.e(TAG, "-----sleepAidStart-----config.music: " + sleepSceneConfig.music);
        
        sleepAidControl((byte) 0, sleepSceneConfig.light.lightFlag, sleepSceneConfig.music.musicOpenFlag, 8001);

    }

    /**
     * Slow stop sends control type 2 and immediate stop sends 5; both clear light and music and
     * report 8002.
     */
    @Override
    public void sleepAidStop(boolean isSlowlyStop) {
        if (isSlowlyStop) {
            sleepAidControl((byte) 2, (byte) 0, (byte) 0, 8002);
        } else {
            sleepAidControl((byte) 5, (byte) 0, (byte) 0, 8002);
        }
    }

    /**
     * Pause sends control 3 with light 0 and music 1; resume below sends control 4 with both set
     * to 1.
     */
    @Override
    public void sleepAidPause() {
        sleepAidControl((byte) 3, (byte) 0, (byte) 1, 8003);
    }

    @Override
    public void sleepAidResume() {
        sleepAidControl((byte) 4, (byte) 1, (byte) 1, 8004);
    }
    /**
     * Reuses the work-mode query. When the result is a NoxWorkMode, it is replaced by whether
     * sleepAidStatus equals 1; otherwise the raw callback is forwarded under 8000.
     */
    @Override
    public void sleepAidIsRunning() {
        if (checkSocketIsNotLive(8000)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData callbackData = workModeGetSync();
                callbackData.setType(8000);
                NoxWorkMode workMode = (NoxWorkMode) callbackData.getResult();
                if (workMode != null) {
                    callbackData.setResult(workMode.sleepAidStatus == 1);
                }
                dataCallback(callbackData);

            }
        });
    }

    /**
     * 开始场景
     *
     * @param metaSceneType
     * @param isAutoGeneral 是否智能场景，暂时不用
     * @param config
     */
    @Override
    public void sceneStart(int metaSceneType, boolean isAutoGeneral, SceneConfig config) {
        // Control 1 with the config, so the scene frame also carries the config's light flag.
        // Callback 6000.
        sceneControl((byte) 0x1, metaSceneType, 6000, config);
    }
    /**
     * Runs on the calling thread and still sends the result to dataCallback. Unlike the
     * asynchronous sceneControl, it does not reset mHistoryUploadStatus.
     */
    @Override
    public boolean sceneStartSyn(int metaSceneType, boolean isAutoGeneral, SceneConfig config) {
        if (checkSocketIsNotLive(6000, 0, metaSceneType)) {
            return false;
        }
        CallbackData callbackData= sceneControlSync((byte) 0x1, metaSceneType, 6000, config);
        dataCallback(callbackData);
        return callbackData.isSuccess();
    }
    /**
     * Delete, stop, pause and resume send control bytes -27, 0, 3 and 4 with callbacks 6015, 6003,
     * 6002 and 6004, with no config.
     */
    @Override
    public void sceneDelete(int sceneSeqId) {
        sceneControl((byte) -27, sceneSeqId,  6015);
    }

    @Override
    public void sceneStop(int sceneSeqId) {
        sceneControl((byte) 0, sceneSeqId,  6003);
    }

    @Override
    public void scenePause(long sceneSeqId) {
        sceneControl((byte) 0x3, sceneSeqId,  6002);
    }

    @Override
    public void sceneResume(long sceneSeqId) {
        sceneControl((byte) 0x4, sceneSeqId,  6004);
    }

    /**
     * Keeps the config so sleepAidIsSmartStop can read its smart flag, then sends it like any
     * scene config.
     */
    @Override
    public void sceneSleepConfigSet(SleepSceneConfig sleepSceneConfig) {
        mSleepSceneConfig = sleepSceneConfig;
        sceneConfigSet(sleepSceneConfig);
    }

    @Override
    public void sceneLightingConfigSet(NoxLightingSceneConfig config) {
        sceneConfigSet(config);

    }

    /**
     * Collection, power, raw-data and auto-start commands read this field when they run.
     */
    @Override
    public void setMonitorDevice(Device monitorDevice) {
        this.monitorDevice = monitorDevice;
    }

    @Override
    public void gestrureSet(List<Nox2GestureItem> nox2GestureItems) {
    }

    @Override
    public void bluthoothPlayModeControl(boolean open) {
    }

    /**
     * Runs the synchronous request on the executor and forwards its result; no socket liveness
     * check is made.
     */
    @Override
    public void lightNightSet(final NoxLight light) {
        sTheadExecutor.execute(new Runnable() {
             @Override
             public void run() {
                 CallbackData callbackData = lightNightSetSync(light);
                 dataCallback(callbackData);
             }
         });
    }

    /**
     * Ten payload bytes: flag, brightness, r, g, b, w, start hour, start minute, and a 2-byte
     * duration. Sent with 813 and extra argument 2, tagged 7006.
     */
    @Override
    public CallbackData lightNightSetSync(NoxLight light){
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        byteBuffer.put(light.lightFlag);

        byteBuffer.put(light.brightness);
        byteBuffer.put(light.r);
        byteBuffer.put(light.g);
        byteBuffer.put(light.b);
        byteBuffer.put(light.w);
        byteBuffer.put(light.startHour);
        byteBuffer.put(light.startMinute);
        byteBuffer.putShort(light.getContinueTime());
        CallbackData cd = requestServer(toArray(byteBuffer), (short) 813, (short) 2);
        cd.setType(7006);
        return cd;
    }

    /**
     * Encodes the music into a Nox2Packet.MusicListReq with the flag false and sends it with 815;
     * the callback is 9007.
     */
    @Override
    public void musicListSet(Music music) {
        LogUtil.e(TAG, "--------musicListSet-------music: " + music);
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.MusicListReq musicListReq = new Nox2Packet.MusicListReq(music, false);
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                musicListReq.fillBuffer(buffer);
                CallbackData callbackData = requestServer(toArray(buffer), (short) 815, (short) 2);
                callbackData.setType(9007);
                dataCallback(callbackData);
            }
             
         });
    }

    /**
     * Control byte 4 through musicControl, callback 9008.
     */
    @Override
    public void musicPlayModeSet(Music music) {
        musicControl((byte) 0x4, music, 9008);

    }

    @Override
    public void musicPlayNext() {

    }

    @Override
    public void musicPlayPre() {

    }

    @Override
    public void musicPlayStateGet() {

    }

    @Override
    public void musicSeekTo(Music music) {

    }

    @Override
    public void gestureLightListSet(List<NoxLight> album) {
    }

    @Override
    public void gestureAlbumListSet(List<Music> album) {

    }

    @Override
    public void gestureAlbumListGet() {

    }

    /**
     * Always returns -1; no status is queried.
     */
    @Override
    public int updateStatusGet() {
        return -1;

    }

    @Override
    public void lightSoundTutorialSet(String tag) {

    }


    /**
     * 场景配置，一次只传一个
     *
     * @param config
     */
    @Override
    public void sceneConfigSet(SceneConfig config) {
        ArrayList<SceneConfig> configs = new ArrayList<SceneConfig>();
        if (config != null) {
            configs.add(config);
        }
        sceneConfigSet(configs);
    }
    /**
     * Same frame as the list version, sent on the calling thread without a liveness check; the
     * result is replaced by the success boolean.
     */
    @Override
    public CallbackData sceneConfigSetSync(SceneConfig config) {
        List<SceneConfig> configs = new ArrayList<SceneConfig>();
        if (config != null) {
            configs.add(config);
        }

        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put((byte) configs.size());
        for (SceneConfig sceneConfig : configs) {
            sceneConfig.fillBuffer(buffer);
        }
        CallbackData callbackData = requestServer(toArray(buffer), (short) 817, (short) 2);
        callbackData.setType(6012);
        callbackData.setResult(callbackData.isSuccess());
        return callbackData;
    }

    /**
     * Frame: count byte, then each config's fillBuffer, sent with 817 and extra argument 2. The
     * callback 6012 carries the success boolean as its result.
     */
    @Override
    public void sceneConfigSet(final ArrayList<SceneConfig> configs) {
        if (checkSocketIsNotLive(6012)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
           @Override
           public void run() {
               ByteBuffer buffer = ByteBuffer.allocate(1024);
               buffer.put((byte) configs.size());
               for (SceneConfig sceneConfig : configs) {
                   sceneConfig.fillBuffer(buffer);
               }
               CallbackData callbackData = requestServer(toArray(buffer), (short) 817, (short) 2);
               callbackData.setType(6012);
               callbackData.setResult(callbackData.isSuccess());
               dataCallback(callbackData);
           }
       });

    }

    /**
     * Resets the history status before the liveness check, so the status is cleared even when the
     * socket is down and nothing is sent. A later non-phone downHistory then waits for a new
     * notify-80 push.
     */
    private void sceneControl(final byte control, final long sceneSeqId, int type, SceneConfig config) {
        mHistoryUploadStatus = HistoryUpdateStatus.STATUS_IDLE;
        if (checkSocketIsNotLive(type, 0, (int) sceneSeqId)) {
            return;
        }
        final int callbackType = type;
        final SceneConfig sceneConfig = config;
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData callbackData= sceneControlSync(control, sceneSeqId, callbackType, sceneConfig);
                dataCallback(callbackData);
            }
        });

    }
    /**
     * Same reset and check as the config variant, passing a null config so the frame ends in two
     * zero bytes.
     */
    private void sceneControl(byte control, final long sceneSeqId,final int callbackType) {
        mHistoryUploadStatus = HistoryUpdateStatus.STATUS_IDLE;
        if (checkSocketIsNotLive(callbackType, 0, (int) sceneSeqId)) {
            return;
        }
        final byte sceneControl=control;
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData callbackData= sceneControlSync(sceneControl, sceneSeqId, callbackType,null);
                dataCallback(callbackData);
            }
        });
    }
    
    /**
     * 17-byte frame: notify 81 (2), control (1), seqid as long (8), 0xff ×3, 0x00, then either the
     * config's light flag and 0xff, or two zeros. The result is the seqid cast to int.
     */
    private CallbackData sceneControlSync(byte control, final long sceneSeqId, int callbackType, SceneConfig config) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 81);
        buffer.put(control);
        buffer.putLong(sceneSeqId);
        buffer.put((byte) 0xff);
        buffer.put((byte) 0xff);
        buffer.put((byte) 0xff);
        buffer.put((byte) 0x00);
        if (config != null) {
            buffer.put(config.light.lightFlag);
            buffer.put((byte) 0xff);
        } else {
            buffer.put((byte) 0x00);
            buffer.put((byte) 0x00);
        }
        CallbackData cbData = postServer(toArray(buffer), (short) 81, (short) 2);
        cbData.setType(callbackType);
        cbData.setResult((int) sceneSeqId);
        return cbData;
    }

    /**
     * The first byte packs the control in the low nibble and a scene state in the high nibble. For
     * non-alarm music it is 2 while GlobalInfo reports a scene running, else 3. Example: start (1)
     * during a scene gives 0x21, outside one 0x31. Alarm or null music leaves the high nibble 0. A
     * null music sends only notify type and control.
     */
    public void musicControl(final byte control, final Music music, int type) {
        final int callbackType = type;
        if (checkSocketIsNotLive(callbackType)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.putShort((short) 84);
                {
                    byte sceneControl = 0;
                    if (music != null) {
                        if (music.musicType != Music.MusicType.ALARM) {
                            if (GlobalInfo.getSceneStatus()) {
                                sceneControl = 0x2;
                            } else {
                                sceneControl = 0x3;
                            }
                        }
                    }
                    buffer.put((byte) (control | (sceneControl << 4)));
                }

                if (music != null) {
                    // The volume byte is real only for a volume change (control 3) or alarm music;
                    // other commands send 0xff in that slot.
                    if (control == 0x03 || music.musicType == Music.MusicType.ALARM) {
                        buffer.put(music.voloume);
                    } else {
                        buffer.put((byte) 0xff);
                    }

                    music.fillBuffer(buffer);
                }
                
                CallbackData callbackData = postServer(toArray(buffer), (short) 84, (short) 2);
                callbackData.setType(callbackType);
                callbackData.setResult(callbackData.isSuccess());
                dataCallback(callbackData);
            }
        });
    }

    /**
     * Looks up the user's device of type 2 and sends notify 68 with its id, type 2, the music type
     * value and the operation byte. The send is asynchronous and no callback is built here.
     */
    private void musicDownloadOrDelete(byte downloadOrDelete, Music music) {
        Device nox = GlobalInfo.user.getDevice((short) 2);
        if (nox == null) {
            LogUtil.logE(TAG + " musicDownloadOrDelete  没有Nox");
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 68);
        byte[] deviceId = ByteUtils.str2Byte(nox.deviceId);
        buffer.put(deviceId);
        buffer.putShort((short) 2);
        buffer.put(music.musicType.value);
        buffer.put(downloadOrDelete);
        postServerAync(toArray(buffer), (short) 68, (short) 2);
    }

    @Override
    public void musicStart(Music music) {
        LogUtil.log(TAG + " musicStart music:" + music);
        LogUtil.e(TAG, "------musicStart--------music:  " + music);

        musicControl((byte) 0x01, music, 9001);
    }

    @Override
    public void musicStop(final Music music) {
        musicStop(music, true);
    }
    
    /**
     * When needCallback is false the callback type is 0 instead of 9002; the frame is the same.
     */
    @Override
    public void musicStop(final Music music, boolean needCallback) {
        musicControl((byte) 0x00, music, needCallback ? 9002 : 0);
    }

    @Override
    public void musicPause(Music music) {
        musicControl((byte) 0x02, music, 9005);
    }

    @Override
    public void musicDownload(SleepMusic music) {

    }

    @Override
    public void musicDelete(Music music) {
        musicDownloadOrDelete((byte) 0x2, music);
    }

    /**
     * Reports true for every music type without querying the device.
     */
    @Override
    public boolean musicIsPlaying(Music.MusicType musicType) {
        return true;
    }

    /**
     * Control 3 is the one control value that makes musicControl include the music's volume byte.
     */
    @Override
    public void musicVolumeSet(Music music) {
        LogUtil.e(TAG, "------musicVolumeSet--------music:  " + music);
        musicControl((byte) 0x03, music, 9003);
    }

    /**
     * 灯光控制，高4位为灯光类型
     *
     * @param ctl
     */
    void lightControl(final byte ctl, final NoxLight light, int type) {
        final int callbackType = type;
        if (checkSocketIsNotLive(callbackType)) {
            return;
        }

        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.putShort((short) 82);
                if (light != null) {
                    buffer.put((byte) (ctl | (light.lightType << 4)));
                } else {
                    buffer.put(ctl);
                }

                if (light != null) {
                    buffer.put(light.brightness);
                    light.fillLightMode(buffer);
                }

                CallbackData cdData =  postServer(toArray(buffer), (short) 82, (short) 2);

                cdData.setType(callbackType);
                cdData.setResult(cdData.isSuccess());
                dataCallback(cdData);
            }
        });
    }

    @Override
    public void lightOpen(NoxLight light) {
        lightControl((byte) 0x01, light, 7001);
    }

    /**
     * Colour changes reuse the open command, so they report 7001.
     */
    @Override
    public void lightColorSet(NoxLight light) {
        lightOpen(light);
    }

    @Override
    public void lightClose(NoxLight light) {
        lightControl((byte) 0x00, light, 7002);
    }

    @Override
    public void lightBrightness(NoxLight light) {
        lightControl((byte) 0x02, light, 7003);
    }

    /**
     * Runs on the calling thread. Frame: notify 67, Nox id padded to 14 bytes, type 2, user id,
     * start time and record count. Used by the phone path of downHistory with the monitor start
     * time and the sleep-curve length.
     */
    public CallbackData uploadEnvironmentHistory(int startTime, int count) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 67);

        buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
        buffer.putShort((short) 2);
        buffer.putInt(GlobalInfo.user.getUserId());
        buffer.putInt(startTime);
        buffer.putInt(count);

        CallbackData callbackData = postServer(toArray(buffer), (short) 67);
        callbackData.setResult(callbackData.isSuccess());
        String log = TAG + " uploadEnvironmentHistory startTime:" + startTime + ",count:" + count + " " + callbackData.toString();
        LogUtil.log(log);
        LogUtil.logEnvironment(log);
        return callbackData;
    }

    /**
     * Clears the timeout flag first, then acts only on STATUS_ERROR, which sends what 100, and
     * STATUS_FINISH. FINISH ends the user download, cancels the pending timeout and starts a
     * thread that builds the report; every other status is ignored.
     */
    public void realDownHistory(final Handler handler, final HistoryUpdateStatus status) {
        mIsHistoryDownLoadTimeout = false;
        LogUtil.log(TAG + " realDownHistory handler:" + (handler == null) + ",status:" + status);
        if (status == HistoryUpdateStatus.STATUS_ERROR) {
            if (handler != null)
                handler.sendEmptyMessage(100);
        } else if (status == HistoryUpdateStatus.STATUS_FINISH) {
            isUserDownloadHistory = false;
            if (handler != null) {
                handler.removeCallbacks(mSynHistoryTimeoutRunnable);
            }
            LogUtil.logTemp(TAG + "开始同步数据");
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();

                    CallbackData cd = new CallbackData();
                    cd.setSender(sender);
                    cd.setStatus(0);
                    cd.setType(80);

                    // The thread waits 2 seconds before checking the time range and choosing a
                    // branch.
                    SystemClock.sleep(2000);
                    // Example: start 1,700,000,000 and end 1,700,000,300 is a 300-second span,
                    // under 600, so the handler gets what 0 and no report is fetched. A start of
                    // 1000 or less skips this check.
                    if (mDownHistoryStartTime > 1000 && (mDownHistoryEndTime - mDownHistoryStartTime) < 60 * 10) {
                        LogUtil.logTemp("当前的测试的时间，小于10分钟，无报告");
                        if (handler != null) {
                            handler.obtainMessage(0, 0, 0).sendToTarget();
                        }
                    } else {
                        HistoryDataServer data = new HistoryDataServer();
                        // Phone monitors outside a running scene fetch environment data for the
                        // two seconds around the monitor start and upload the report through
                        // AppManager. Without environment data, null arrays are uploaded. Every
                        // other case asks HistoryDataServer for the history count.
                        if (monitorDevice != null && monitorDevice.deviceType == DeviceType.PHONE && !GlobalInfo.getSceneStatus()) {
                            AppManager appManager = (AppManager) DeviceManager.getManager(mContext, monitorDevice);
                            LogUtil.logTemp(TAG + "  App开始同步云端报告");

                            Detail detail = data.downHistoryEnvrionmentData(AppManager.getmMonitorStartTime() - 1, AppManager.getmMonitorStartTime() + 1, 1, 1);
                            int[] eTem = null;
                            int[] eHuidity = null;
                            if (detail != null) {
                                eTem = detail.geteTemp();
                                eHuidity = detail.geteHumidity();
                            }
                            String log = TAG + " realDownHistory detail is null:" + (detail == null) + ",temp:" + eTem + ",humidity:" + eHuidity;
                            LogUtil.log(log);
                            LogUtil.logEnvironment(log);
                            if (detail == null) {
                                LogUtil.logTemp(TAG + "   下载环境参数失败，上传没有环境参数的报告");
                                appManager.upLoadHistory(getDevice().deviceId, null, null, null, null, handler);
                            } else {
                                LogUtil.logEnvironment(TAG + " realDownHistory detail:" + detail);

                                appManager.upLoadHistory(getDevice().deviceId, detail.geteTemp(), detail.geteHumidity(), detail.geteNoise(), detail.geteLight(), handler);
                            }
                        } else {
                            LogUtil.logTemp(TAG + "   同步云端报告");
                            data.downHistoryCount(handler);

                        }
                    }
                }

            };
            thread.start();
        }
    }

    /**
     * Uses the handler stored by the last downHistory call, which is null if none was made.
     */
    public void realDownHistory(HistoryUpdateStatus status) {
        realDownHistory(mDownHistoryHandler, status);
    }

    /**
     * Passes on the last pushed upload status.
     */
    @Override
    public void downHistory(int startTime, int endTime, final Handler handler) {
        downHistory(startTime, endTime, handler, mHistoryUploadStatus);
    }

    /**
     * Stores the range and handler, arms the timeout and marks a user download, then picks a path.
     * A phone monitor with a scene running goes straight to FINISH. A phone monitor without a
     * scene builds the report locally. Other monitors act only on a non-idle status; otherwise the
     * next notify-80 push drives realDownHistory. With no monitor nothing is sent, so the
     * 30-second timeout reports what 100.
     */
    public void downHistory(int startTime, int endTime, final Handler handler, HistoryUpdateStatus status) {
        mDownHistoryStartTime = startTime;
        mDownHistoryEndTime = endTime;
        mDownHistoryHandler = handler;
        mIsHistoryDownLoadTimeout = true;
        isUserDownloadHistory = true;
        LogUtil.log(TAG + " downHistory handler:" + (handler == null) + ",status:" + status);
        if (handler != null) {
            //状态同步超时，则算上传失败
            handler.postDelayed(mSynHistoryTimeoutRunnable, 30 * 1000);
        }
        LogUtil.logTemp(TAG + "  nox开始同步报告，监测设备类型：" + (monitorDevice != null ? monitorDevice.deviceType : "空") + "    handler是否为空？" + (handler == null));
        if (monitorDevice != null) {
            if (monitorDevice.deviceType == DeviceType.PHONE) {
                if (GlobalInfo.getSceneStatus()) {
                    LogUtil.logTemp("场景开启，同步历史数据报告");
                    realDownHistory(handler, HistoryUpdateStatus.STATUS_FINISH);
                } else {
                    LogUtil.logTemp("场景未开启，同步本地数据报告");

                    sTheadExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            AppManager appManager = (AppManager) DeviceManager.getManager(mContext, monitorDevice);
                            PhoneAlgorithmOut algorithmOut = appManager.getmAlgorithOut();
                            // When no algorithm output exists yet, stopping the phone's sleep
                            // session with false may produce one, so it is read again.
                            if (algorithmOut == null) {
                                if (appManager.stopSleep(false)) {
                                    algorithmOut = appManager.getmAlgorithOut();
                                }
                            }

                            if (algorithmOut == null) {
                                LogUtil.logTemp("App没有生成报告");
                                if (handler != null) {
                                    handler.sendEmptyMessage(100);
                                    handler.removeCallbacks(mSynHistoryTimeoutRunnable);
                                }
                            } else if (algorithmOut.getSleep_curve() != null) {
                                // On a successful send, nothing more happens here and the timeout
                                // stays posted until a later status reaches realDownHistory. On
                                // failure, the timeout is cancelled and the report is uploaded
                                // without environment data.
                                CallbackData data = uploadEnvironmentHistory(AppManager.getmMonitorStartTime(), algorithmOut.getSleep_curve().length);
                                if (!data.isSuccess()) {
                                    if (handler != null) {
                                        handler.removeCallbacks(mSynHistoryTimeoutRunnable);
                                    }
                                    LogUtil.logTemp(TAG + "   发送下载环境指令失败，上传无环境参数报告");
                                    appManager.upLoadHistory(getDevice().deviceId, null, null, null, null, handler);
                                }
                            } else {
                                // Output without a sleep curve yields what 0, the same result as
                                // the too-short branch in realDownHistory.
                                if (handler != null) {
                                    handler.obtainMessage(0, 0, 0).sendToTarget();
                                    handler.removeCallbacks(mSynHistoryTimeoutRunnable);
                                }
                            }

                        }
                    });
                }
            } else if (status != HistoryUpdateStatus.STATUS_IDLE) {
                realDownHistory(status);
            }
        } else {
            LogUtil.logTemp(TAG + "   Nox同步数据，监测设备为空，不同步数据");
        }
    }

    /**
     * Six bytes: notify 58, then red, green, blue and white. Liveness is checked as message 256
     * with that notify type, and the post is asynchronous.
     */
    public void lightColorSet(final byte red, final byte green, final byte blue, final byte white) {
        final int type = 256;
        final int notifyType = 58;
        if (checkSocketIsNotLive(type, notifyType)) {
            return;
        }

        int length = 6;
        byte[] msgdata = new byte[length];
        int index = 0;
        System.arraycopy(ByteUtils.short2byte((short) notifyType), 0, msgdata, index, 2);
        index += 2;
        msgdata[index++] = red;
        msgdata[index++] = green;
        msgdata[index++] = blue;
        msgdata[index++] = white;
        postServerAync(msgdata, (short) notifyType);
    }



    /**
     * 21 bytes: 14-byte id, 2-byte type, validity flag, start hour and minute, end hour and
     * minute. Sent asynchronously with 806; an id that cannot be converted sends nothing.
     */
    public void clockSleepSet(String deviceId, short deviceType, byte isValid,
                              byte startHour, byte startMinute, byte endHour,
                              byte endMinute) {
        final int notifyType = 806;
        if(checkSocketIsNotLive(notifyType)){
            return;
        }
        byte[] bytes = ByteUtils.str2Byte(deviceId);
        if(bytes==null){
            return;
        }
        int length = 21;
        byte[] msgdata = new byte[length];
        int index = 0;
        System.arraycopy(bytes, 0, msgdata, index, bytes.length);
        index += bytes.length;
        System.arraycopy(ByteUtils.short2byte(deviceType), 0, msgdata, index, 2);
        index += 2;
        msgdata[index++] = isValid;
        msgdata[index++] = startHour;
        msgdata[index++] = startMinute;
        msgdata[index++] = endHour;
        msgdata[index++] = endMinute;
        requestServerAync(msgdata, (short) notifyType);
    }

    /**
     * Seven single-byte fields in argument order, sent asynchronously with 804.
     */
    public void dayModelSet(byte isOpen, byte action, byte cycleModel, byte red,
                            byte green, byte blue, byte white) {
        final int notifyType = 804;
        if(checkSocketIsNotLive(notifyType)){
            return;
        }

        int lenght = 7;
        byte[] msgdata = new byte[lenght];
        int index = 0;
        msgdata[index++] = isOpen;
        msgdata[index++] = action;
        msgdata[index++] = cycleModel;
        msgdata[index++] = red;
        msgdata[index++] = green;
        msgdata[index++] = blue;
        msgdata[index++] = white;
        requestServerAync(msgdata, (short) notifyType);
    }

    /**
     * Ten bytes: notify 0, the given user id, current time in seconds. Liveness is checked as
     * message 256 with notify 0.
     */
    public void userOnLine(int userId){
        final int notifyType = 0;
        final int type = 256;
        
        if(checkSocketIsNotLive(type, notifyType)){
            return;
        }
        int length = 10;
        byte[] msgdata = new byte[length];

        byte[] userid = ByteUtils.int2byte(userId);
        byte[] times = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
        System.arraycopy(ByteUtils.short2byte((short) notifyType), 0, msgdata, 0, 2);
        System.arraycopy(userid, 0, msgdata, 2, 4);
        System.arraycopy(times, 0, msgdata, 6, 4);

        postServerAync(msgdata, (short) notifyType);

    }

    /**
     * Four bytes: notify 48, light type, brightness. Returns true once the asynchronous post is
     * queued; false only when the socket check fails.
     */
    public boolean setLightIntenSity(byte lightType, byte brightness) {
        final int type = 256;
        final int notifyType = 48;
                
        if(checkSocketIsNotLive(type, notifyType)){
            return false;
        }
        
        int length = 4;
        byte[] data = new byte[length];
        System.arraycopy(ByteUtils.short2byte((short) notifyType), 0, data, 0, 2);
        data[2] = lightType;
        data[3] = brightness;
        postServerAync(data, (short) notifyType);
        return true;
    }

    /**
     * 16 bytes: gateway id at 0–13 and type 2 at 14–15, requested asynchronously with 514.
     */
    public void getDeviceVersion(String gateway) {
        final int notifyType = 514;
        if(checkSocketIsNotLive(notifyType)){
            return;
        }
        
        int length = 16;
        byte[] msgdata = new byte[length];
        int index = 0;
        byte[] fId = ByteUtils.str2Byte(gateway);
        System.arraycopy(fId, 0, msgdata, 0, fId.length);
        index += 14;
        short deviceType = 2;
        System.arraycopy(ByteUtils.short2byte(deviceType), 0, msgdata, index,
                2);
        requestServerAync(msgdata, (short) notifyType);
    }

    /**
     * The reply runs through parseRespone's 1044 branch, which also tags it 10008 and marks the
     * Nox online.
     */
    @Override
    public void workModeGet() {
        if (checkSocketIsNotLive(10008)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData callbackData = workModeGetSync();
                callbackData.setType(10008);
                dataCallback(callbackData);
            }
        });
    }
    /**
     * Empty-payload request 1044 with extra argument 2, run on the calling thread.
     */
    public CallbackData workModeGetSync() {
        return requestServer((short) 1044, (short) 2);
    }
    
    /**
     * Five bytes: notify 0x37, control type, light byte, music byte. Posted on the executor with
     * no liveness check; every sleep-aid command funnels through here.
     */
    public void sleepAidControl(final byte type, final byte lightControl, final byte musicContrl, int callbackTYpe) {
        final int callbackType = callbackTYpe;
        
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] msgdata = new byte[5];
                System.arraycopy(ByteUtils.short2byte((short) 0x0037), 0, msgdata, 0, 2);
                msgdata[2] = type;
                msgdata[3] = lightControl;
                msgdata[4] = musicContrl;
                CallbackData cdData =  postServer(msgdata, (short) 0x0037);
                cdData.setType(callbackType);
                dataCallback(cdData);
            }
        });

    }

    /**
     * 21 bytes: notify 32 (2), id (14), type (2), package total (1), version (2). The total is
     * cast to one byte, so 300 is sent as 44.
     */
    public void updateFireware(String deviceId, short version,
                               short deviceType, int packageTotal) {
        final int type = 256;
        final int notifyType = 32;
        if(checkSocketIsNotLive(type, notifyType)){
            return;
        }

        int length = 21;
        byte[] msgdata = new byte[length];
        int index = 0;
        System.arraycopy(ByteUtils.short2byte((short) notifyType), 0, msgdata, index, 2);
        index += 2;
        byte[] fId = ByteUtils.str2Byte(deviceId);
        System.arraycopy(fId, 0, msgdata, index, fId.length);
        index += fId.length;
        System.arraycopy(ByteUtils.short2byte(deviceType), 0, msgdata, index, 2);
        index += 2;
        msgdata[index++] = (byte) packageTotal;
        System.arraycopy(ByteUtils.short2byte(version), 0, msgdata, index, 2);
        index += 2;
        postServerAync(msgdata, (short) notifyType);
    }

    /**
     * 18 bytes: notify 66, 14-byte id, 2-byte mode type, posted asynchronously.
     */
    public void attendDeviceNetWork(String deviceId, short modeType) {
        final int type = 256;
        final int notifyType = 66;
        
        if(checkSocketIsNotLive(type, notifyType)){
            return;
        }

        int length = 18;
        byte[] msgdata = new byte[length];
        byte[] fId = ByteUtils.str2Byte(deviceId);
        int index = 0;
        System.arraycopy(ByteUtils.short2byte((short) notifyType), 0, msgdata, index, 2);
        index += 2;
        System.arraycopy(fId, 0, msgdata, index, fId.length);
        index += fId.length;
        System.arraycopy(ByteUtils.short2byte(modeType), 0, msgdata, index, 2);
        postServerAync(msgdata, (short) notifyType);
    }
    /**
     * 16 bytes of id and type, requested with 1025; parseRespone's 1025 branch decodes the answer
     * into the online flags.
     */
    @Override
    public void queryDeviceLine(String deviceId, short deviceType) {
        if (checkSocketIsNotLive(1025)) {
            return;
        }
        byte[] msgdata = new byte[16];
        byte[] fId = ByteUtils.str2Byte(deviceId);
        int index = 0;
        System.arraycopy(fId, 0, msgdata, index, fId.length);
        index += fId.length;
        System.arraycopy(ByteUtils.short2byte(deviceType), 0, msgdata, index, 2);
        requestServerAync(msgdata, (short) 1025);
    }


    //历史数据上传状态
    public enum HistoryUpdateStatus {
        STATUS_IDLE(-1),    //空闲状态
    	STATUS_NO_DATA(0), //无数据
        STATUS_START(1),   //开始
        STATUS_SYNING(2),  //同步数据中 
        STATUS_UPLOADING(3),   //上传中
        STATUS_ERROR(4),       //失败
        STATUS_SUCCESS(5),     //成功
        STATUS_FINISH(6);      //完成
        
        /**
         * The wire value that value2Status maps from; STATUS_IDLE's -1 is never sent but stands
         * for unknown or reset.
         */
        int value;

        HistoryUpdateStatus(int value) {
            this.value = value;
        }

        /**
         * Maps bytes 0 to 6 to their constants and everything else to STATUS_IDLE. Example: 4
         * gives STATUS_ERROR and 7 gives STATUS_IDLE.
         */
        static HistoryUpdateStatus value2Status(int value) {
            HistoryUpdateStatus status = STATUS_IDLE;
            switch (value) {
                case 0:
                    status = STATUS_NO_DATA;
                    break;
                case 1:
                    status = STATUS_START;
                    break;
                case 2:
                    status = STATUS_SYNING;
                    break;
                case 3:
                    status = STATUS_UPLOADING;
                    break;
                case 4:
                    status = STATUS_ERROR;
                    break;
                case 5:
                    status = STATUS_SUCCESS;
                    break;
                case 6:
                    status = STATUS_FINISH;
                    break;
                default:
                    status = STATUS_IDLE;
                    break;
            }
            return status;
        }
    }

}
