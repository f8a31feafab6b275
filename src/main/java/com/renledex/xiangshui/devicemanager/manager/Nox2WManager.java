/*
 * Drives a Nox2W device over either BLE, handled by the Nox2BManager parent, or TCP on the local
 * network, with mConnectType choosing the path at each step. For TCP, connectDevice first tries a
 * cached IP on port 56789. If that fails it sends UDP multicast discovery from one executor task
 * while another listens for the reply, saves the reported IP and connects to it. A successful
 * login then pushes stored scene, light, gesture and tutorial settings in order. Outgoing TCP
 * packets are split into chunks of up to 20 bytes, and incoming socket bytes go to the same parser
 * as BLE data.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.ble.nox2.UDPRequest;
import com.renledex.xiangshui.devicemanager.ble.nox2.UDPRespone;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.utils.UDPUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nox2WManager extends Nox2BManager implements SocketListener {
    /**
     * Reply wait that the two-argument sendPacket passes on for every packet it sends.
     */
    protected static final int WAIT_DEVICE_TIMEOUT = 12000;

    private Nox2WManager(Context context) {
        super(context);
        // Registers for socket state changes and incoming bytes; mSocketHelper is already assigned
        // here because field initializers run before the constructor body.
        mSocketHelper.registCallback(this);
        setSendDuration(60);
    }

    private static Nox2WManager sManager;

    /**
     * Each call resets mConnectType to TCP, even on an existing instance, so fetching the manager
     * during a BLE session switches the transport flag back.
     */
    public static synchronized Nox2WManager getInstance(Context context) {
        if (sManager == null)
            sManager = new Nox2WManager(context);
        sManager.mConnectType = DeviceManager.ConnectType.TCP;
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Drops the socket without a state callback and closes the multicast socket, which ends
        // any listener loop still polling it. Clearing sManager makes the next getInstance build a
        // fresh manager.
        mSocketHelper.disConnect(false);
        mSocketHelper.unregistCallback(this);
        if (mMulticastSocket != null)
            mMulticastSocket.close();
        sManager = null;
    }

    private SocketHelper mSocketHelper = new SocketHelper(12);


    @Override
    protected void callbackState(CONNECTION_STATE connState) {
        LogUtil.logE(TAG + "   callbackState  连接方式：" + mConnectType + "  状态变化：" + connState + "   之前状态：" + mConnectionState + ",hasNox2W:" + SceneUtils.hasNox2W());
        LogUtil.log(TAG + " callbackState state:" + connState + ",connType:" + mConnectType + ",hasNox2W:" + SceneUtils.hasNox2W());
        // For TCP, state changes go straight to onStateChangeCallBack; only BLE goes through the
        // parent's handling.
        if (mConnectType != DeviceManager.ConnectType.BLE)
            onStateChangeCallBack(connState);
        else
            super.callbackState(connState);
    }

    /**
     * 同步配置设备
     */
    public void configDeviceSync() {
        // Runs every request synchronously with 50 ms gaps, so it blocks its caller; login calls
        // it on executor threads. The scene config is sent only when the user has a Nox2W, the
        // night light only when one is stored, and the custom album only for firmware 0.76 or
        // later (0.80 sends it, 0.75 skips it).
        Device curDev = GlobalInfo.user.getNox2W();
        if (curDev != null && curDev instanceof Nox) {
            if (SceneUtils.hasNox2W()) {
                SleepSceneConfig sceneConfig = SceneUtils.getSleepSceneConfig();
                CallbackData cd = sceneConfigSetSync(sceneConfig);
                LogUtil.log(TAG + " connect sceneConfig cd:" + cd + ",config:" + sceneConfig);
                SystemClock.sleep(50);
            }
            NoxLight sLight = ((Nox) curDev).smallLight;
            if (sLight != null) {
                CallbackData cd = lightNightSetSync(sLight);
                LogUtil.log(TAG + " connect lightNightSet cd:" + cd + ",smallLight:" + sLight);
                SystemClock.sleep(50);
            }
            Gson gson = new Gson();
            String albumStr = SPUtils.getWithUserId("key_nox2w_custom_album", "");
            LogUtil.logE(TAG + "  固件版本号：" + getDevice().getVersionCode());
            if (!TextUtils.isEmpty(albumStr) && getDevice().getVersionCode() >= 0.76) {
                List<Music> getstureAlbumLis = new ArrayList<>();
                // A malformed element stops parsing there, but entries parsed before it stay in
                // the list and are still sent.
                try {
                    JSONArray jsonArray = new JSONArray(albumStr);
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        Music albumM = JsonParser.parseGetstureAlbum(jsonObj);
                        getstureAlbumLis.add(albumM);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (getstureAlbumLis != null && getstureAlbumLis.size() > 0) {
                    CallbackData cd = gestureAlbumListSetSync(getstureAlbumLis);
                    LogUtil.log(TAG + " connect gestureAlbumListSet cd:" + cd);
                    SystemClock.sleep(50);
                }
            }
            String customColor = SPUtils.getWithUserId("key_nox2w_gesture_custom_color", "");
            if (!TextUtils.isEmpty(customColor)) {
                List<NoxLight> list = gson.fromJson(customColor, new TypeToken<List<NoxLight>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    CallbackData cd = gestureLightListSetSync(list);
                    LogUtil.log(TAG + " connect gestureLightListSet cd:" + cd);
                    SystemClock.sleep(50);
                }
            }
            //声光引导列表
            SystemClock.sleep(50);
            // The tutorial list is sent whichever of the earlier steps ran.
            lightSoundTutorialSet(WebUrlConfig.SOUNDLIGHT_HOST);
        }
    }


    @Override
    public boolean login() {
        // Detection starts for both transports. Over BLE login reports success at once without the
        // parent's login. Over TCP a failed parent login skips all the follow-up requests.
        start(); //连接成功开启检测

        boolean result = false;
        if (mConnectType == DeviceManager.ConnectType.BLE) {
            result = true;
        } else {
            result = super.login();
            if (result) {
                // The output-type query runs asynchronously, so it can overlap the synchronous
                // config push that follows.
                if (getDevice().versionCode >= 0.46) {
                    musicOutputTypeGet();
                }
                SystemClock.sleep(50);
                configDeviceSync();
            }
        }
        return result;
    }


    /**
     * Volatile because discovery tasks on executor threads read it while connectStop and
     * connectDevice write it.
     */
    volatile boolean connectStop;

    public void connectStop() {
        // Sets both flags: the helper's for its own connect and this one, which the discovery
        // listener and the cached-IP path check.
        mSocketHelper.connectStop = true;
        connectStop = true;
    }

    public void connectDevice(DeviceManager.ConnectType connectType) {
        if (connectType == DeviceManager.ConnectType.BLE) {
            // BLE goes to the parent's connect and leaves mConnectType unchanged here; any other
            // type takes the TCP path below.
            super.connectDevice();
        } else {
            connectDevice();
        }
    }

    @Override
    public synchronized void connectDevice() {
        // The cancel flag is cleared before the early return, so calling this while already
        // connected still undoes an earlier connectStop.
        connectStop = false;
        // Prevents a second discovery while a TCP session is up or being set up.
        if (mConnectType == DeviceManager.ConnectType.TCP && (getConnectionState() == CONNECTION_STATE.CONNECTED || getConnectionState() == CONNECTION_STATE.CONNECTING))
            return;
        //IP地址直连
        String defId = "";
        if (GlobalInfo.user.hasNox2W())
            defId = GlobalInfo.user.getNox2W().wifiName;
        // The stored SSID wins over the device record's wifiName.
        String targetWifi = SPUtils.getWithUserId("wifi_name12", defId);
        String curWifi = DialogUtil.getWifiSsid(mContext);
        LogUtil.log(TAG + " connectDevice connS:" + getConnectionState() + ",ssid:" + targetWifi + ",curSid:" + curWifi);
        // Gives up only when both names are known and differ: target "HomeNet" with current
        // "Office" reports DISCONNECT with no attempt. If either name is empty, the connect goes
        // ahead.
        if (!TextUtils.isEmpty(targetWifi) && !TextUtils.isEmpty(curWifi) && !curWifi.equals(targetWifi)) {
            callbackState(CONNECTION_STATE.DISCONNECT);
            return;
        }
        mConnectType = DeviceManager.ConnectType.TCP;
        // CONNECTING is reported before the background work starts, so listeners see it at once.
        callbackState(CONNECTION_STATE.CONNECTING);
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String temp_ip = SPUtils.getWithUserId("nox2_temp_ip", "");
                LogUtil.logTemp(TAG + "  上次缓存IP地址:" + temp_ip + "，  用户ID:" + GlobalInfo.user.getUserId());
                if (!TextUtils.isEmpty(temp_ip)) {
                    // The cached address from the last successful discovery is tried first.
                    mSocketHelper.connect(temp_ip, 56789, false);
                    if (mSocketHelper.isSocketConnected()) {
                        if (login())
                            callbackState(CONNECTION_STATE.CONNECTED);
                        else {
                            LogUtil.logTemp(TAG + "  登录失败");
                            disconnect(true);
                        }
                        mSocketHelper.setNeedCallBack(true);
                        return;
                    } else
                        callbackState(CONNECTION_STATE.DISCONNECT);
                }
                // Stops here if the user cancelled or switched transport during the cached
                // attempt.
                if (mConnectType != DeviceManager.ConnectType.TCP || connectStop)
                    return;
                try {
                    //查找设备，发送组播, 可以重试3次
                    Gson gson = new Gson();
                    final UDPRequest request = new UDPRequest(getDevice().deviceName);
                    final String msg = gson.toJson(request);
                    final InetAddress adds = InetAddress.getByName("224.0.1.2");
                    // Closing the previous socket ends the older listener's loop, and the identity
                    // check in that listener then makes it ignore any reply it got.
                    if (mMulticastSocket != null) {
                        mMulticastSocket.close();
                        mMulticastSocket.disconnect();
                        mMulticastSocket = null;
                    }
                    mMulticastSocket = new MulticastSocket();
                    mMulticastSocket.joinGroup(adds);
                    // The argument is a disable flag, so false asks for multicast loopback to stay
                    // enabled.
                    mMulticastSocket.setLoopbackMode(false);
                    // Each listener and sender keeps its own socket reference, so a newer attempt
                    // replacing mMulticastSocket does not redirect them.
                    final MulticastSocket socket = mMulticastSocket;
                    //异步监听组播回复
                    DeviceManager.sTheadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            long startTime = System.currentTimeMillis();
                            UDPRespone udpRespone = null;
                            // Waits up to 10 s in total for a reply, polling with a 1 s timeout.
                            // It quits early on cancel, a switch away from TCP, or its socket
                            // being closed by a newer attempt or release.
                            while (System.currentTimeMillis() - startTime < 10000 && mConnectType == ConnectType.TCP && !connectStop && !socket.isClosed()) {
                                udpRespone = UDPUtils.listenMulticast(mContext, socket, 1000);
                                if (udpRespone != null || mConnectType != ConnectType.TCP)
                                    break;

                            }
                            // Closing here also stops the sender, which checks isClosed before
                            // each send.
                            socket.close();
                            LogUtil.logTemp(TAG + "   组播回复内容：" + udpRespone);
                            // A reply that arrives after cancel, a switch to BLE or a newer
                            // attempt is ignored.
                            if (mConnectType != DeviceManager.ConnectType.TCP || connectStop || socket != mMulticastSocket) {
                                LogUtil.logTemp(TAG + "  连接状态是：" + mConnectType + "   是否主动停止连接：" + connectStop + "   不处理组播回复");
                                return;
                            }
                            if (udpRespone != null) {
                                // A ret of 0 carries the device IP. It is saved so the next
                                // connectDevice can skip discovery.
                                if (udpRespone.getRet() == 0) {
                                    String ip = udpRespone.getInfo().getIp();
                                    SPUtils.saveWithUserId("nox2_temp_ip", ip);
                                    //连接TCP
                                    SystemClock.sleep(200);
                                    mSocketHelper.connect(ip, 56789, false);
                                    SystemClock.sleep(200);
                                    if (mSocketHelper.isSocketConnected()) {
                                        if (login())
                                            callbackState(CONNECTION_STATE.CONNECTED);
                                        else {
                                            LogUtil.logTemp(TAG + "  登录失败");
                                            disconnect(true);
                                        }
                                        mSocketHelper.setNeedCallBack(true);
                                    } else {
                                        LogUtil.logTemp(TAG + "  TCP连接失败");
                                        disconnect(true);
                                    }
                                } else {
                                    // A non-zero ret only logs the device's message and reports
                                    // DISCONNECT.
                                    LogUtil.logE(TAG + udpRespone.getMsg());
                                    callbackState(CONNECTION_STATE.DISCONNECT);
                                }
                            } else {
                                LogUtil.logTemp(TAG + "   未收到组播回复");
                                callbackState(CONNECTION_STATE.DISCONNECT);
                            }
                        }
                    });
                    //异步发送组播请求
                    DeviceManager.sTheadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int i = 0;
                            // Up to three sends to port 60000, 2 s apart, with TTL 5. An iteration
                            // whose check fails is skipped without sleeping: if a reply closes the
                            // socket after the first send, the remaining two iterations do
                            // nothing.
                            for (; i < 3; i++) {
                                try {
                                    if (!mSocketHelper.isSocketConnected() && !socket.isClosed() && mConnectType == DeviceManager.ConnectType.TCP) {
                                        DatagramPacket dp = new DatagramPacket(msg.getBytes(), msg.getBytes().length, adds, 60000);
                                        socket.setTimeToLive(5);
                                        socket.send(dp);
                                        SystemClock.sleep(2000);
                                        LogUtil.logTemp(TAG + "   发送组播内容：" + msg + "   次数：" + i);
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    // A failure while setting up discovery, such as resolving the group or joining
                    // it, reports DISCONNECT.
                    ex.printStackTrace();
                    callbackState(CONNECTION_STATE.DISCONNECT);
                }
            }
        });
    }

    /**
     * Replaced on each discovery and closed by release. The listener compares its own socket
     * against this field to tell whether a newer attempt has superseded it.
     */
    MulticastSocket mMulticastSocket = null;

    public String wifiIpGet() {
        // Blocking request; returns the device's ipPort string, or null when the request fails or
        // carries no data.
        CallbackData cd = requestDevice((byte) 78);
        if (cd.isSuccess()) {
            Nox2Packet.WifiIpGetRsp data = (Nox2Packet.WifiIpGetRsp) cd.getResult();
            if (data != null)
                return data.ipPort;
        }
        return null;
    }

    public void wifiConfigSet(final String ssid, final String psw) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = null;
                // Up to five attempts 200 ms apart. The first success, or else the last failure,
                // goes to dataCallback.
                for (int i = 0; i < 5; i++) {
                    Nox2Packet.WifiInfo wifiInfo = new Nox2Packet.WifiInfo(ssid, psw);
                    cd = requestDevice((byte) 37, wifiInfo);
                    LogUtil.logE(TAG + "  第" + i + "次wifi配置回复:" + cd);
                    if (cd.isSuccess())
                        break;
                    else
                        SystemClock.sleep(200);
                }
                dataCallback(cd);
            }
        });
    }

    /**
     * 获取wifi连接状态
     */
    public boolean wifiStatusGet() {
        // Only status 2 counts as connected; any other status or a missing result gives false.
        CallbackData cd = requestDevice((byte) 67);
        Nox2Packet.WifiStatusGetRsp data = (Nox2Packet.WifiStatusGetRsp) cd.getResult();
        LogUtil.logE(TAG + "  wifi连接状态：" + data);
        if (data != null && data.status == 2)
            return true;
        return false;
    }

    /**
     * 外放模式设置
     */
    public void musicOutputTypeSet(Music.MusicOutputType type) {
        Nox2Packet.MusicOutputTypeReq data = new Nox2Packet.MusicOutputTypeReq(type);
        // Command 41 serves both set and query; musicOutputTypeGet sends it with the no-argument
        // request.
        requestAsycDevice((byte) 41, data);
    }

    /**
     * Written on an executor thread by musicOutputTypeGet, so readers may see the old value until
     * that reply arrives.
     */
    public Music.MusicOutputType musicOutputType;

    /**
     * 获取外放模式
     */
    public void musicOutputTypeGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.MusicOutputTypeReq data = new Nox2Packet.MusicOutputTypeReq();
                CallbackData callbackData = requestDevice((byte) 41, data);
                if (callbackData.isSuccess() && callbackData.getResult() != null) {
                    musicOutputType = ((Nox2Packet.MusicOutputTypeReq) callbackData.getResult()).type;
                    LogUtil.logTemp(TAG + "   设备的外放模式：" + musicOutputType);
                    // BLUETOOTH maps to 1 and WIFI to 2; any other type keeps the default of 1.
                    // The key includes the device type.
                    int val = 1;
                    if (musicOutputType == Music.MusicOutputType.BLUETOOTH)
                        val = 1;
                    else if (musicOutputType == Music.MusicOutputType.WIFI)
                        val = 2;
                    SPUtils.saveWithUserId("wireless_auto_mode_" + (int) getDeviceType(), val);
                }
                // Type 9009 is set even when the query failed, so listeners always get a reply for
                // it.
                callbackData.setType(9009);
                dataCallback(callbackData);
            }
        });
    }

    public void recoveryMode(RecoveryMode mode) {
        Nox2Packet.RecoveryModeReq data = new Nox2Packet.RecoveryModeReq(mode);
        requestAsycDevice((byte) 19, data);
    }


    @Override
    protected boolean isDeviceConnected() {
        // Only the active transport counts: a live BLE link is ignored while in TCP mode, and the
        // socket is ignored in BLE mode.
        return ((mConnectType == ConnectType.BLE && super.isDeviceConnected()) || (mConnectType == ConnectType.TCP && mSocketHelper.isSocketConnected()));
    }

    @Override
    public void disconnect() {
        super.disconnect();
        mSocketHelper.disConnect();
    }

    @Override
    public void disconnect(boolean needCallBack) {
        super.disconnect();
        // needCallBack controls whether the socket teardown reports a state change.
        mSocketHelper.disConnect(needCallBack);
    }

    @Override
    public CallbackData sendPacket(DataPacket pack, boolean needSync) {
        return sendPacket(pack, WAIT_DEVICE_TIMEOUT, needSync);
    }


    /**
     * 发送原始数据包
     *
     * @param pack
     */
    @Override
    protected synchronized boolean sendPurePack(DataPacket pack) {
        // A null packet or buffer counts as sent, and nothing is written.
        if (pack == null || pack.buffer == null) {
            LogUtil.logE("发送空的数据包");
            return true;
        }
        if (mConnectType == DeviceManager.ConnectType.BLE)
            return super.sendPurePack(pack);
        else {
            // Copies limit() bytes from the start of the backing array, so it assumes the packet
            // data begins at index 0.
            byte[] buf = pack.buffer.array();
            int totalLength = pack.buffer.limit();
            byte buffer[] = new byte[totalLength];
            System.arraycopy(buf, 0, buffer, 0, totalLength);
            int sendIndex = 0;
            LogUtil.logE(TAG + "  发送数据：" + Arrays.toString(buffer));
            // Chunks are at most 20 bytes with mSendDuration between them: 45 bytes go out as 20,
            // 20 and 5. Because of the do-while, an empty packet sends one empty chunk. The method
            // is synchronized, so two packets' chunks never interleave.
            int i = totalLength - sendIndex;
            do {
                int length = 0;
                if (i < 20) {
                    length = i;
                } else {
                    length = 20;
                }
                byte send_buf[] = new byte[length];
                System.arraycopy(buf, sendIndex, send_buf, 0, length);
                ByteBuffer buffers = ByteBuffer.wrap(send_buf);
                mSocketHelper.sendByteBuffer2Server(buffers);
                SystemClock.sleep(mSendDuration);
                sendIndex += length;
                i -= length;
            } while (i > 0);
        }
        return true;
    }

    @Override
    public void onSocketStateChange(CONNECTION_STATE conn) {
        // Only DISCONNECT is forwarded, and it also clears the music-running flag. CONNECTED is
        // reported by connectDevice after login instead.
        if (conn == CONNECTION_STATE.DISCONNECT) {
            GlobalInfo.mIsMuiscRunnging = false;
            onStateChangeCallBack(conn);
        }
    }

    /**
     * 接受通知 以及响应
     */
    @Override
    public void handleData(byte[] data) {
        handleLeData(data);
    }

    /**
     * 升级固件
     */
    public void updateFireware(float oldVertion, float newVersion, byte type, String url) {
        // Versions go out in hundredths: 0.76 becomes 76 and 1.05 becomes 105.
        short oldV = (short) Math.round(oldVertion * 100);
        short newV = (short) Math.round(newVersion * 100);
        Nox2Packet.Nox2WUpdateFirewareReq data = new Nox2Packet.Nox2WUpdateFirewareReq(oldV, newV, type, url);
        requestAsycDevice((byte) 81, data);
    }

    @Override
    protected synchronized void dataCallback(CallbackData callbackData) {
        super.dataCallback(callbackData);
        // After the normal dispatch, type 10008 also sends a broadcast.
        if (callbackData.getType() == 10008) {
            mContext.sendBroadcast(new Intent("brocast_ximalaya_music_update"));
        }
    }

    /**
     * 判断当前Wifi与设备记录的Wifi是否一致
     */
    public static boolean checkNox2WSsid(Context context) {
        // Applies only when the sleep-help device type is 12 (the lookup defaults to 100). Returns
        // true when a dialog was shown: a different-SSID warning on Wi-Fi, or no-Wi-Fi tips on
        // mobile data. It returns false with no network at all or a matching SSID.
        if (SceneUtils.getSleepHelpDeviceType(100) == 12) {
            String lastWifi = GlobalInfo.user.getNox2W().wifiName;
            String targetWifi = SPUtils.getWithUserId("wifi_name12", lastWifi);
            String curWifi = DialogUtil.getWifiSsid(context);
            if (NetUtils.isWifiConnected(context)) {
                if (!TextUtils.isEmpty(targetWifi) && !TextUtils.isEmpty(curWifi) && !curWifi.equals(targetWifi)) {
                    DialogUtil.showWarningTips(context, context.getString(R.string.noxw_different_wifi)
                            , context.getString(R.string.confirm));
                    return true;
                }
            } else if (NetUtils.getNetworkType(context) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                DialogUtil.showNoWifiTips(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Always shows the failure dialog and returns true, so callers can return its result directly.
     */
    public static boolean musicPlayFailedDialog(Context context) {
        DialogUtil.showWarningTips(context, context.getString(R.string.music_play_fail_detail)
                , context.getString(R.string.confirm));
        return true;
    }
}
