package com.renledex.xiangshui.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.interfs.IBleCallBack;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Request / reply engine of the BLE devices over the shared BleHelper link.
 * <p>
 * A request is built by the subclass (buildDataPacket), sent in 20-byte chunks (sendPurePack) and
 * answered by a reply packet of the same message type and sequence, which the subclass's parser
 * puts into mReceiveDataPack. Unsolicited reports are handled by the subclass itself.
 * CallbackData of a request: type = message type, status 0 with the reply's content as result,
 * 1 timeout, 2 not connected / not logged in, or the device's own status code.
 * <p>
 * When the link comes up, login() runs on the executor; CONNECTED is reported when it succeeds.
 */
public abstract class BleManager extends DeviceManager implements IBleCallBack {
    /** Reply wait of a request when the caller gives none, ms */
    protected static final int DEFAULT_REQUEST_TIMEOUT = DEFAULT_WAIT_DEVICE_TIMEOUT;
    /** Bytes the BLE characteristic takes per write */
    protected static final int BLE_CHUNK = 20;
    private static final long STALE_REPLY_MS = 30 * 1000;

    public interface DeviceFoundListener {
        void onDeviceFound(BleDevice device);
    }

    protected BlockingQueue<DataPacket> mReceiveDataPack = new LinkedBlockingQueue<DataPacket>();
    protected boolean mIsLogin;
    protected int mSendDuration = 20;
    protected BleHelper mBleHelper;
    private DeviceFoundListener mDeviceListener;
    /** Replies taken from mReceiveDataPack by a waiter they did not belong to, with arrival time */
    private final List<Object[]> mUnclaimedReplies = new ArrayList<Object[]>();
    private volatile boolean mLoggingIn;

    protected BleManager(Context context) {
        mContext = context;
        mConnectType = ConnectType.BLE;
        Context app = context.getApplicationContext();
        mBleHelper = BleHelper.getInstance(app != null ? app : context);
        mBleHelper.registListener(this);
    }

    @Override
    public abstract BleManager getMaster();

    @Override
    public abstract void handleLeData(byte[] data);

    /**
     * Builds a packet of this family.
     *
     * @param packetType DataPacket.PACKET_TYPE_REQUEST or PACKET_TYPE_REPORT
     */
    public abstract DataPacket buildDataPacket(byte packetType, byte msgType, DataPacket.BasePacket content);

    // ------------------------------------------------------------------ requests

    public CallbackData requestDevice(byte msgType) {
        return requestDevice(msgType, null, true);
    }

    public CallbackData requestDevice(byte msgType, boolean checkLogin) {
        return requestDevice(msgType, null, checkLogin);
    }

    public CallbackData requestDevice(byte msgType, DataPacket.BasePacket content) {
        return requestDevice(msgType, content, true);
    }

    public CallbackData requestDevice(byte msgType, DataPacket.BasePacket content, boolean checkLogin) {
        CallbackData refused = checkRequest(msgType, checkLogin);
        if (refused != null) {
            return refused;
        }
        DataPacket pack = buildDataPacket(DataPacket.PACKET_TYPE_REQUEST, msgType, content);
        return sendPacket(pack, true);
    }

    public CallbackData requestDevice(byte msgType, DataPacket.BasePacket content, int timeoutMs) {
        CallbackData refused = checkRequest(msgType, true);
        if (refused != null) {
            return refused;
        }
        DataPacket pack = buildDataPacket(DataPacket.PACKET_TYPE_REQUEST, msgType, content);
        return sendPacket(pack, timeoutMs, true);
    }

    /** Sends the request on the executor and hands the result to the callbacks. */
    public void requestAsycDevice(final byte msgType, final DataPacket.BasePacket content) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice(msgType, content);
                dataCallback(cd);
            }
        });
    }

    /** Sends the request without waiting for a reply and without the login check. */
    public void requestPureDevice(byte msgType, DataPacket.BasePacket content) {
        if (!isDeviceConnected()) {
            LogUtil.log(TAG + " requestPureDevice not connected, msg:" + msgType);
            return;
        }
        sendPurePack(buildDataPacket(DataPacket.PACKET_TYPE_REQUEST, msgType, content));
    }

    /** Sends a notice (report packet); the device does not reply, so success means sent. */
    public CallbackData postDevice(byte msgType, DataPacket.BasePacket content) {
        DataPacket pack = buildDataPacket(DataPacket.PACKET_TYPE_REPORT, msgType, content);
        return sendPacket(pack, false);
    }

    private CallbackData checkRequest(byte msgType, boolean checkLogin) {
        if (!isDeviceConnected() || (checkLogin && !mIsLogin)) {
            CallbackData cd = new CallbackData();
            cd.setSender(sender);
            cd.setType(msgType);
            cd.setStatus(CallbackData.STATUS_DISCONNECT);
            LogUtil.log(TAG + " request refused msg:" + msgType + ",connected:" + isDeviceConnected() + ",login:" + mIsLogin);
            return cd;
        }
        return null;
    }

    public CallbackData sendPacket(DataPacket pack, boolean needSync) {
        return sendPacket(pack, DEFAULT_REQUEST_TIMEOUT, needSync);
    }

    /**
     * Sends the packet; with needSync waits up to timeoutMs for the reply of the same message
     * type and sequence.
     */
    public CallbackData sendPacket(DataPacket pack, int timeoutMs, boolean needSync) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setType(pack.msg.type);
        if (!isDeviceConnected()) {
            cd.setStatus(CallbackData.STATUS_DISCONNECT);
            return cd;
        }
        if (!sendPurePack(pack)) {
            cd.setStatus(isDeviceConnected() ? CallbackData.STATUS_TIMEOUT : CallbackData.STATUS_DISCONNECT);
            return cd;
        }
        if (!needSync) {
            cd.setStatus(CallbackData.STATUS_SUCCESS);
            return cd;
        }
        DataPacket reply = waitReply(pack.msg.type, pack.head.sequence, timeoutMs);
        if (reply == null) {
            cd.setStatus(isDeviceConnected() ? CallbackData.STATUS_TIMEOUT : CallbackData.STATUS_DISCONNECT);
        } else {
            int status = replyStatus(reply);
            cd.setStatus(status);
            cd.setResult(reply.msg.content);
        }
        return cd;
    }

    /** Device status carried by a reply; 0 unless the family defines one. */
    protected int replyStatus(DataPacket reply) {
        return CallbackData.STATUS_SUCCESS;
    }

    private boolean matches(DataPacket p, byte msgType, byte sequence) {
        return p != null && p.msg != null && p.head != null && p.msg.type == msgType && p.head.sequence == sequence;
    }

    private DataPacket takeUnclaimed(byte msgType, byte sequence) {
        synchronized (mUnclaimedReplies) {
            long now = System.currentTimeMillis();
            for (Iterator<Object[]> it = mUnclaimedReplies.iterator(); it.hasNext(); ) {
                Object[] entry = it.next();
                DataPacket p = (DataPacket) entry[0];
                if (matches(p, msgType, sequence)) {
                    it.remove();
                    return p;
                }
                if (now - (Long) entry[1] > STALE_REPLY_MS) {
                    it.remove();
                }
            }
        }
        return null;
    }

    private DataPacket waitReply(byte msgType, byte sequence, int timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            DataPacket mine = takeUnclaimed(msgType, sequence);
            if (mine != null) {
                return mine;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0 || !isDeviceConnected()) {
                return null;
            }
            try {
                DataPacket p = mReceiveDataPack.poll(Math.min(left, 50), TimeUnit.MILLISECONDS);
                if (p == null) {
                    continue;
                }
                if (matches(p, msgType, sequence)) {
                    return p;
                }
                synchronized (mUnclaimedReplies) {
                    mUnclaimedReplies.add(new Object[]{p, System.currentTimeMillis()});
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /**
     * Writes the frame (0 to limit) to the device in 20-byte chunks, mSendDuration ms apart;
     * false when a chunk write fails.
     */
    protected boolean sendPurePack(DataPacket pack) {
        if (pack == null || pack.buffer == null) {
            return true;
        }
        byte[] bytes = pack.toBytes();
        int index = 0;
        do {
            int len = Math.min(BLE_CHUNK, bytes.length - index);
            byte[] chunk = new byte[len];
            System.arraycopy(bytes, index, chunk, 0, len);
            if (!mBleHelper.send(chunk, this, mSendDuration)) {
                LogUtil.log(TAG + " sendPurePack failed at " + index + "/" + bytes.length);
                return false;
            }
            index += len;
        } while (index < bytes.length);
        return true;
    }

    // ------------------------------------------------------------------ link

    @Override
    public void connectDevice() {
        bleConnect();
    }

    /** Connects this BLE device (always over BLE, also for a manager whose connectDevice() does otherwise). */
    public void connectDevice(BleDevice device) {
        if (device != null) {
            setDevice(device);
        }
        bleConnect();
    }

    private void bleConnect() {
        Device d = getDevice();
        if (d == null || d.address == null) {
            LogUtil.log(TAG + " connectDevice without a device address:" + d);
            onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            return;
        }
        mConnectType = ConnectType.BLE;
        if (isDeviceConnected() && mIsLogin) {
            onStateChangeCallBack(CONNECTION_STATE.CONNECTED);
            return;
        }
        if (!mBleHelper.connectDevice(d.address, this)) {
            onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
        }
    }

    @Override
    public void disconnect() {
        bleDisconnect(true);
    }

    public void disconnect(boolean needCallback) {
        bleDisconnect(needCallback);
    }

    /** Drops the BLE link (Nox2WManager's disconnect overrides call the no-argument form). */
    private void bleDisconnect(boolean needCallback) {
        mIsLogin = false;
        if (mBleHelper.getMaster() == this) {
            mBleHelper.disconnect(this, needCallback);
        } else {
            mConnectionState = CONNECTION_STATE.DISCONNECT;
            if (needCallback) {
                onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            }
        }
    }

    @Override
    public void release() {
        bleDisconnect(false);
        mBleHelper.unRegistListener(this);
        mReceiveDataPack.clear();
        synchronized (mUnclaimedReplies) {
            mUnclaimedReplies.clear();
        }
    }

    /** Resets the receive side for a new link. */
    public void start() {
        mReceiveDataPack.clear();
        synchronized (mUnclaimedReplies) {
            mUnclaimedReplies.clear();
        }
    }

    protected boolean isDeviceConnected() {
        return mBleHelper.getMaster() == this && mBleHelper.getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        if (mConnectionState == CONNECTION_STATE.CONNECTED) {
            return isDeviceConnected() ? CONNECTION_STATE.CONNECTED : CONNECTION_STATE.DISCONNECT;
        }
        if (mConnectionState == CONNECTION_STATE.STOP_SCAN) {
            return CONNECTION_STATE.DISCONNECT;
        }
        return mConnectionState;
    }

    @Override
    public void onBleStateChanged(CONNECTION_STATE state) {
        callbackState(state);
    }

    /**
     * Link state from BleHelper: CONNECTED runs login() off the main thread and reports CONNECTED
     * once it succeeds (or disconnects when it fails); the other states go to the callbacks.
     */
    protected void callbackState(CONNECTION_STATE state) {
        LogUtil.log(TAG + " callbackState state:" + state + ",login:" + mIsLogin);
        switch (state) {
            case CONNECTED:
                if (mIsLogin) {
                    onStateChangeCallBack(CONNECTION_STATE.CONNECTED);
                    return;
                }
                if (mLoggingIn) {
                    return;
                }
                mLoggingIn = true;
                start();
                sTheadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = false;
                        try {
                            ok = login();
                        } catch (RuntimeException e) {
                            LogUtil.log(TAG + " login error:" + e);
                        } finally {
                            mLoggingIn = false;
                        }
                        mIsLogin = ok;
                        LogUtil.log(TAG + " login result:" + ok);
                        if (ok) {
                            onStateChangeCallBack(CONNECTION_STATE.CONNECTED);
                        } else if (isDeviceConnected()) {
                            disconnect();
                        } else if (mConnectionState != CONNECTION_STATE.DISCONNECT) {
                            onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
                        }
                    }
                });
                break;
            case DISCONNECT:
                mIsLogin = false;
                onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
                break;
            case SCANNING:
            case STOP_SCAN: {
                // Scanning is reported without losing the state of a link this manager holds.
                CONNECTION_STATE prev = mConnectionState;
                onStateChangeCallBack(state);
                if (prev == CONNECTION_STATE.CONNECTED || prev == CONNECTION_STATE.CONNECTING) {
                    mConnectionState = prev;
                }
                break;
            }
            default:
                onStateChangeCallBack(state);
                break;
        }
    }

    // ------------------------------------------------------------------ scan

    public void scan(int ms) {
        mBleHelper.scanBleDevice(ms, this);
    }

    public void stopScan() {
        mBleHelper.stopScan();
    }

    public boolean isBluetoothOpen() {
        return mBleHelper.isBluetoothOpen();
    }

    public void setDeviceListener(DeviceFoundListener listener) {
        this.mDeviceListener = listener;
    }

    /**
     * Reports a scanned device whose name is an ID of this manager's device family.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            return;
        }
        if (name == null) {
            return;
        }
        name = name.trim();
        short type = getDeviceTypeById(name);
        if (type == -1 || !acceptScannedType(type)) {
            return;
        }
        BleDevice found = new BleDevice();
        found.deviceType = type;
        found.deviceName = name;
        found.deviceId = name;
        found.modelName = name;
        found.address = device.getAddress();
        found.btAddress = parseClassicAddress(scanRecord);
        found.rssi = rssi;
        DeviceFoundListener listener = mDeviceListener;
        if (listener != null) {
            listener.onDeviceFound(found);
        }
    }

    /** Scanned types this manager takes: its own device's type and its sibling models. */
    protected boolean acceptScannedType(short type) {
        if (device == null || device.deviceType == DeviceType.NULL) {
            return true;
        }
        short own = device.deviceType;
        if (own == type) {
            return true;
        }
        boolean ownReston = own == 1 || own == 9;
        boolean reston = type == 1 || type == 9;
        boolean ownDot = own == 10 || own == 16;
        boolean dot = type == 10 || type == 16;
        return (ownReston && reston) || (ownDot && dot);
    }

    /**
     * Classic Bluetooth address advertised in the manufacturer data (AD type 0xFF: 2-byte company
     * id then 6 address bytes), or null.
     */
    static String parseClassicAddress(byte[] record) {
        if (record == null) {
            return null;
        }
        int i = 0;
        while (i < record.length) {
            int len = record[i] & 0xFF;
            if (len == 0 || i + len >= record.length) {
                break;
            }
            int adType = record[i + 1] & 0xFF;
            if (adType == 0xFF && len >= 9) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < 6; k++) {
                    if (k > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format(Locale.US, "%02X", record[i + 4 + k] & 0xFF));
                }
                return sb.toString();
            }
            i += len + 1;
        }
        return null;
    }

    // ------------------------------------------------------------------ misc

    @Override
    public BleDevice getDevice() {
        if (device != null && !(device instanceof BleDevice)) {
            device = new BleDevice(device);
        }
        return (BleDevice) device;
    }

    public float getVersionCode() {
        return device == null ? 0 : device.versionCode;
    }

    public int getSendDuration() {
        return mSendDuration;
    }

    public void setSendDuration(int sendDuration) {
        this.mSendDuration = sendDuration;
    }

    /** Collection state pushed by the device (1 collecting). */
    public void setCollectState(byte state) {
        GlobalInfo.isMonitorDeviceWorking = state == 1;
    }

    /** Firmware summary upload; the families that support it override this. */
    public boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int retry) {
        return false;
    }

    /** Firmware block upload; the families that support it override this. */
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeoutMs, int retry) {
        return false;
    }

    /** Reads the device's own ID (MDID) and stores it as the device ID; null when unsupported. */
    public String getDeviceMDIDSync() {
        return null;
    }
}
