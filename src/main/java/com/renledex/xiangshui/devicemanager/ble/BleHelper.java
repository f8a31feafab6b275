/*
 * Keeps one shared Bluetooth LE link for the app. It scans, connects to a device by address, finds
 * a write characteristic and a notify characteristic, turns notifications on and writes bytes.
 * Several BleManager owners share it through the master field. Scan hits, incoming notification
 * data and state changes reach only registered IBleCallBack listeners whose getMaster() equals the
 * current master; send from any other manager returns false, and disconnect from one only clears
 * the retry flag. connectDevice calls connect, which opens a GATT link and arms a timeout; the
 * GATT callback then discovers services, runs initCharacteristic and reports CONNECTED, while a
 * drop re-runs connect up to six times in a row before teardown.
 */
package com.renledex.xiangshui.devicemanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.DeviceService;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IBleCallBack;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Used as a process-wide singleton through getInstance, since the constructor is private.
 */
public class BleHelper {
    private static final String TAG = BleHelper.class.getSimpleName();
    public final static int REQCODE_OPEN_BT = 0x0999;
    /**
     * Milliseconds between connect arming connectTimeoutTask and that task firing.
     */
    public final static int CONNECT_TIMEOUT = 20 * 1000;
    /**
     * Default scan length in milliseconds for scanBleDevice(master); stopScanTask ends the scan
     * after it.
     */
    public final static int SCAN_PERIOD = 5 * 1000;

    public final static String ACTION_FULL_POWER = "com.renledex.xiangshui.Device_FullPower";

    //characteristic
    public final static UUID BLE_NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The notify characteristic is looked up inside this service, and its changed values go to
     * listeners as raw bytes.
     */
    public final static UUID BLE_NOTIFY_SERVER_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID BLE_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

    /**
     * send writes to the characteristic BLE_WRITE_UUID found in this service.
     */
    public final static UUID BLE_WRITE_SERVER_UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    public final static UUID BLE_WRITE_UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");

    public final static UUID FILE_UUID = UUID.fromString("00001105-0000-1000-8000-00805F9B34FB");

    private static BleHelper instance;
    /**
     * Empty array used only as a monitor for the double-checked creation in getInstance.
     */
    private static final byte[] mLock = new byte[0];

    BluetoothManager mBluetoothManager;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    private String btAddress;
    private ArrayList<IBleCallBack> mListeners;
    /**
     * Set by connect and cleared by every disconnect call. tryReconnect retries only while it is
     * true, so an explicit disconnect ends the retry loop.
     */
    boolean mNeedRetry;
    /**
     * Counts consecutive reconnect attempts, and tryReconnect allows six (values 0 through 5). It
     * is reset on a connected event, on finished setup, or when a new address is requested.
     */
    int mRetryTime;
    /**
     * Holds BluetoothProfile constants. It becomes STATE_CONNECTED only in initCharacteristic,
     * after the characteristics are found, not when the link itself comes up.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Filled in onServicesDiscovered. send writes gcWrite, and initCharacteristic enables
     * notifications on gcNotify.
     */
    private BluetoothGattCharacteristic gcWrite, gcNotify;

    /**
     * Set by onCharacteristicWrite whatever its status, and polled by the retry loop in send.
     */
    private boolean mSendOk;
    /**
     * The BleManager that currently owns the link. Listeners and callers are matched against it by
     * reference.
     */
    private BleManager master;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance, and every delayed task below runs there.
     */
    private final Handler mHandler = new Handler();
    /**
     * True between scanBleDevice and stopScan, and blocks a second scan from starting.
     */
    private boolean mScanning;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Forwards each scan hit unchanged to the current master's listeners. No filtering
                // by name or address happens here.
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    for (IBleCallBack listener : mListeners) {
                        if (listener.getMaster() == master) {
                            listener.onLeScan(device, rssi, scanRecord);
                        }
                    }
                }
            };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Gate for initCharacteristic. It is cleared when setup starts and set again in
        // doCallback, so a second setup cannot start while one is pending, for example during the
        // 100 ms notify delay.
        private boolean servicesDiscoveredOver = true;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Events from a GATT object that connect or tryReconnect has since replaced are
            // dropped.
            if (gatt != mBluetoothGatt) {
                return;
            }
            String log = TAG + " onConnectionStateChange status:" + status + ",newState:" + newState;
            LogUtil.logTemp(log);
            LogUtil.log(log);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Waits 200 ms before service discovery. mConnectionState stays CONNECTING until
                // initCharacteristic runs.
                SystemClock.sleep(200);
                boolean result = mBluetoothGatt.discoverServices();
                // A link that comes up counts as success, so the next drop gets a fresh six
                // retries.
                mRetryTime = 0;
                LogUtil.log(TAG + " discoverServices--" + result);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (SceneUtils.hasHeartBreathDevice()) {
                    GlobalInfo.isMonitorDeviceWorking = false;
                }
                mConnectionState = newState;
                // tryReconnect closes the old GATT and calls connect again. Only once it declines
                // is the count reset and a full disconnect, with a DISCONNECT callback, done.
                // Example: after six retries mRetryTime is 6, so the next drop tears the link
                // down.
                if (!tryReconnect()) {
                    mRetryTime = 0;
                    disconnect(master);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            // A discovery status other than success is not handled here, so the armed connect
            // timeout is what ends such a link.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService writeService = gatt.getService(BLE_WRITE_SERVER_UUID);
                BluetoothGattService notifyService = gatt.getService(BLE_NOTIFY_SERVER_UUID);
                // Used only in the log line and the isSpecialBleDevice checks below.
                short dType = 20000;
                if (getMaster() != null) {
                    dType = getMaster().getDeviceType();
                }
                LogUtil.log(TAG + " onServicesDiscovered writeService:" + (writeService == null) + ",notifyService:" + (notifyService == null) + ",sdk:" + Build.VERSION.SDK_INT
                        + ",dType:" + dType);
                // The normal path needs both fixed services and both characteristics. If a service
                // or characteristic is missing, devices for which DeviceType.isSpecialBleDevice
                // holds on API 29 and newer fall back to findServiceAndCharacteristic, which
                // searches all services by characteristic UUID. Every other case disconnects.
                if (writeService != null && notifyService != null) {
                    gcWrite = writeService.getCharacteristic(BLE_WRITE_UUID);
                    gcNotify = notifyService.getCharacteristic(BLE_NOTIFY_CHARACTERISTIC_UUID);
                    LogUtil.log(TAG + " onServicesDiscovered gcWrite:" + (gcWrite == null) + ",gcNotify:" + (gcNotify == null));
                    if (gcWrite == null || gcNotify == null) {
                        if (Build.VERSION.SDK_INT >= 29 && DeviceType.isSpecialBleDevice(dType)) {
                            boolean res = findServiceAndCharacteristic(gatt);
                            if (!res) {
                                disconnect(getMaster());
                            } else {
                                initCharacteristic();
                            }
                        } else {
                            disconnect(getMaster());
                        }
                    } else {
                        initCharacteristic();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 29 && DeviceType.isSpecialBleDevice(dType)) {
                        boolean res = findServiceAndCharacteristic(gatt);
                        if (!res) {
                            disconnect(getMaster());
                        } else {
                            initCharacteristic();
                        }
                    } else {
                        disconnect(getMaster());
                    }
                }
            }
        }

        // Finishes setup. It cancels the timeout and marks the link connected, then either enables
        // notifications after 100 ms and reports, or reports at once. Listeners hear CONNECTED
        // only through doCallback.
        private void initCharacteristic() {
            if (servicesDiscoveredOver) {
                servicesDiscoveredOver = false;
                mHandler.removeCallbacks(connectTimeoutTask);
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                int charaRxProp = gcNotify.getProperties();
                // Notifications are enabled only if gcNotify advertises PROPERTY_NOTIFY; otherwise
                // the tag "none" is logged instead.
                if ((charaRxProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCharacteristicNotification(
                                    gcNotify, true);
                            doCallback("notify");
                        }
                    }, 100);
                } else {
                    doCallback("none");
                }
            }
        }

        // Reopens the initCharacteristic gate, then reports CONNECTED only if the GATT was not
        // torn down during the delay.
        private void doCallback(String tag) {
            servicesDiscoveredOver = true;
            if (mBluetoothGatt != null) {
                mRetryTime = 0;
                mBluetoothDevice = mBluetoothGatt.getDevice();
                callbackState(CONNECTION_STATE.CONNECTED);
                LogUtil.log(TAG + " doCallback----------" + tag);
            }
        }

        // Searches every characteristic of every service. The write characteristic is taken
        // wherever it appears, and the notify one only if it carries BLE_NOTIFY_DESCRIPTOR_UUID. A
        // later match replaces an earlier one. Returns true when both fields are non-null
        // afterwards.
        private boolean findServiceAndCharacteristic(BluetoothGatt gatt) {
            List<BluetoothGattService> serviceList = gatt.getServices();
            int serviceCount = (serviceList == null) ? 0 : serviceList.size();
            LogUtil.log(TAG + " onServicesDiscovered serviceCount:" + serviceCount);
            for (int i = 0; i < serviceCount; i++) {
                BluetoothGattService service = serviceList.get(i);
                LogUtil.log(TAG + " onServicesDiscovered service:" + service.getUuid());
                List<BluetoothGattCharacteristic> characterList = service.getCharacteristics();
                int characterCount = (characterList == null) ? 0 : characterList.size();
                for (int j = 0; j < characterCount; j++) {
                    BluetoothGattCharacteristic characteristic = characterList.get(j);
                    LogUtil.log(TAG + " onServicesDiscovered Characteristic:" + characteristic.getUuid());
                    if (characteristic.getUuid().equals(BLE_WRITE_UUID)) {
                        LogUtil.log(TAG + " onServicesDiscovered write---------");
                        gcWrite = characteristic;
                    }
                    if (characteristic.getUuid().equals(BLE_NOTIFY_CHARACTERISTIC_UUID)) {
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLE_NOTIFY_DESCRIPTOR_UUID);
                        LogUtil.log(TAG + " onServicesDiscovered descriptor:" + descriptor);
                        if (descriptor != null) {
                            gcNotify = characteristic;
                        }
                    }
                }
            }
            return gcWrite != null && gcNotify != null;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            // Only non-empty values of the notify characteristic are forwarded, and each listener
            // of the current master gets the same array.
            if (BLE_NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                byte[] data = characteristic.getValue();
                int len = data == null ? 0 : data.length;
                if (len > 0) {
                    for (IBleCallBack listener : mListeners) {
                        if (listener.getMaster() == master) {
                            listener.handleLeData(data);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Any write completion counts, whatever its status, so send stops repeating after the
            // first one.
            mSendOk = true;
        }
    };

    /**
     * Fires CONNECT_TIMEOUT after connect unless initCharacteristic or disconnect has removed it.
     * It tears down through disconnect(master), which also stops retries.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.showMsg(TAG + " connect timeout----------------");
            disconnect(master);
        }
    };

    /**
     * Posted by scanBleDevice; stopScan removes it when a scan ends early.
     */
    private final Runnable stopScanTask = new Runnable() {

        @Override
        public void run() {
            stopScan();
        }
    };

    public void setMaster(BleManager master) {
        this.master = master;
    }

    public BleManager getMaster() {
        return master;
    }

    /**
     * Fetches the adapter once. A device without Bluetooth gives a null adapter, which
     * isBluetoothOpen, connectDevice and the other callers check.
     */
    private BleHelper(Context context) {
        mContext = context;
        mBluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mListeners = new ArrayList<>();
    }

    /**
     * Adds a listener once and returns false for a duplicate. Events reach it only while its
     * getMaster() equals the current master.
     */
    public boolean registListener(IBleCallBack listener) {
        return mListeners.contains(listener) ? false : mListeners.add(listener);
    }

    public boolean unRegistListener(IBleCallBack listener) {
        return mListeners.remove(listener);
    }

    /**
     * Invokes the refresh method of the current BluetoothGatt by reflection. Returns false when
     * there is no link or when the lookup or call throws.
     */
    public boolean refreshDeviceCache() {
        if (mBluetoothGatt != null) {
            try {
                BluetoothGatt gatt = mBluetoothGatt;
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    boolean refreshed = ((Boolean) refresh.invoke(gatt)).booleanValue();
                    LogUtil.showMsg(TAG + " refreshDeviceCache res:" + refreshed);
                    return refreshed;
                }
            } catch (Exception e) {
                LogUtil.showMsg(TAG + " An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * Logs every listener, but calls onBleStateChanged only on those owned by the current master.
     */
    private void callbackState(CONNECTION_STATE state) {
        Log.e(TAG,"callbackState============== state:" + state);
        for (IBleCallBack listener : mListeners) {
            LogUtil.showMsg(TAG + " callbackState state:" + state + ",listener:" + listener);
            if (listener.getMaster() == master) {
                listener.onBleStateChanged(state);
            }
        }
    }

    /**
     * Retries only while mNeedRetry is set, fewer than six attempts were made and a GATT exists.
     * The old GATT is closed, and after 100 ms connect reopens btAddress, which re-arms the
     * timeout and sets mNeedRetry again.
     */
    boolean tryReconnect() {
        LogUtil.logTemp(TAG + "    尝试重连次数：" + mRetryTime + "   是否需要重连：" + mNeedRetry);
        LogUtil.log(TAG + " tryReconnect mNeedRetry:" + mNeedRetry + ",mRetryTime:" + mRetryTime);
        if (mRetryTime < 6
                && mNeedRetry
                && mBluetoothAdapter != null && mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SystemClock.sleep(100L);
            connect(btAddress);
            mRetryTime++;
            return true;
        }
        return false;
    }

    /**
     * Double-checked creation. Only the first caller's context is kept, and later contexts are
     * ignored.
     */
    public static BleHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new BleHelper(context);
                }
            }
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Scans for SCAN_PERIOD, 5000 ms.
     */
    public void scanBleDevice(BleManager master) {
        scanBleDevice(SCAN_PERIOD, master);
    }

    /**
     * A new owner first stops any scan and disconnects the previous master, whose listeners get
     * DISCONNECT. A scan already running for the same master, or Bluetooth being off, makes the
     * call return unchanged. Otherwise the master is stored before SCANNING is reported, so the
     * new owner's listeners receive it, and the scan stops after scanTime ms.
     */
    public synchronized void scanBleDevice(int scanTime, BleManager master) {
        LogUtil.showMsg(TAG + " scanBleDevice scanning:" + mScanning + ",eqsMaster:" + (master == getMaster()) + ",m1:" + master + ",m2:" + getMaster());
        LogUtil.logTemp(TAG + "   开始扫描设备");
        if (master != getMaster()) {
            if (mScanning) {
                stopScan();
            }
            disconnect(getMaster());
        }
        if (mScanning || !isBluetoothOpen()) {
            return;
        }
        mScanning = true;
        setMaster(master);
        callbackState(CONNECTION_STATE.SCANNING);
        mHandler.postDelayed(stopScanTask, scanTime);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Does nothing unless a scan is running. Otherwise it removes the pending stop task, stops the
     * adapter scan and reports STOP_SCAN.
     */
    public void stopScan() {
        if (mScanning) {
            LogUtil.logTemp(TAG + "   停止扫描设备");
            mScanning = false;
            mHandler.removeCallbacks(stopScanTask);
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            callbackState(CONNECTION_STATE.STOP_SCAN);
        }
    }

    public String getBtAddress() {
        return btAddress;
    }

    /**
     * A stored CONNECTED state is checked against the GATT state that BluetoothManager reports for
     * the recorded device. If that differs, or no device was recorded, DISCONNECTED is returned
     * and mConnectionState is left unchanged.
     */
    public int getConnectionState() {
        if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
            if (mBluetoothDevice != null) {
                if (mBluetoothManager.getConnectionState(mBluetoothDevice,
                        BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
                    return BluetoothProfile.STATE_DISCONNECTED;
                }
            } else {
                return BluetoothProfile.STATE_DISCONNECTED;
            }
        }
        return mConnectionState;
    }

    /**
     * Takes ownership for manager first. A new address resets the retry count and connects. For
     * the cached address the result depends on mConnectionState: connecting returns true and
     * waits, connected re-sends CONNECTED, disconnected reconnects, and any other state returns
     * false. A null address or adapter gives false.
     */
    public boolean connectDevice(String address, BleManager manager) {
        boolean result = true;
        master = manager;
        if (address == null || mBluetoothAdapter == null) {
            result = false;
        } else {
            LogUtil.log(TAG + " connectDevice addr1:" + address + ",cacheAddr:" + btAddress + ",connS:" + mConnectionState + ",manager:" + manager);
            if (manager instanceof INoxManager) {
                DeviceService.setConnectSleepDotEnable(false);
            }
            if (!address.equals(btAddress)) {
                mRetryTime = 0;
                result = connect(address);
            } else {
                if (mConnectionState == BluetoothProfile.STATE_CONNECTING) {
                    // already connecting, wait for the result
                } else if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    callbackState(CONNECTION_STATE.CONNECTED);
                } else if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                    result = connect(address);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Enables retries before checking the address, so an invalid one returns false and changes
     * nothing else. A valid one is recorded, the adapter's LE scan is stopped and CONNECTING is
     * reported. The previous GATT is then closed and a new one opened with autoConnect false.
     */
    private boolean connect(String address) {
        LogUtil.logTemp(TAG + "   连接设备：" + address);
        boolean result = false;
        LogUtil.log(TAG + " connect address:" + address);
        mNeedRetry = true;
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            btAddress = address;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
            // The timeout is armed before connectGatt, replacing any earlier one. Only
            // initCharacteristic and disconnect cancel it, so a link that never finishes setup is
            // torn down after 20 s.
            mHandler.removeCallbacks(connectTimeoutTask);
            mHandler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device != null) {
                callbackState(CONNECTION_STATE.CONNECTING);
                if (mBluetoothGatt != null) {
                    try {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                result = true;
            }
        }
        return result;
    }

    /**
     * Disconnects and reports DISCONNECT to the owner's listeners.
     */
    public synchronized void disconnect(BleManager manager) {
        disconnect(manager, true);
    }

    /**
     * Always clears mNeedRetry, even when manager is not the owner. Only the owning master closes
     * the GATT, drops the reference, cancels the timeout and marks the state disconnected. With
     * needCallback false, no DISCONNECT is reported.
     */
    public synchronized void disconnect(BleManager manager, boolean needCallback) {
        mNeedRetry = false;
        String log = TAG + "  断开连接 master:" + getMaster() + ",manager:" + manager + ",needCallback:" + needCallback + ",mBluetoothAdapter:" + mBluetoothAdapter + ",mBluetoothGatt:" + mBluetoothGatt;
        LogUtil.logTemp(log);
        LogUtil.log(log);
        if (getMaster() == manager) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
            mHandler.removeCallbacks(connectTimeoutTask);
            if (mBluetoothAdapter != null && mBluetoothGatt != null) {
                try {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBluetoothGatt = null;
                if (needCallback) {
                    callbackState(CONNECTION_STATE.DISCONNECT);
                }
            } else {
                if (needCallback) {
                    callbackState(CONNECTION_STATE.DISCONNECT);
                }
            }
        }
    }

    /**
     * Enables local delivery on the GATT object, then writes ENABLE_NOTIFICATION_VALUE into the
     * BLE_NOTIFY_DESCRIPTOR_UUID descriptor so the device starts sending.
     */
    private void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(BLE_NOTIFY_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Only the owner of a fully set-up link may write. The value is set once and written up to ten
     * times, sleeping sendDuration ms after each write, until onCharacteristicWrite sets mSendOk
     * or the link drops. Returns the result of the last writeCharacteristic call. Example:
     * sendDuration 30 blocks for at least 30 ms and at most about 300 ms.
     */
    public boolean send(byte[] send_buf, BleManager manager, int sendDuration) {
        boolean res = false;
        if (getMaster() != manager || mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            return res;
        }
        if (mBluetoothGatt == null || gcWrite == null) {
            return res;
        }
        gcWrite.setValue(send_buf);
        int nRetry = 10;
        mSendOk = false;
        while (nRetry-- > 0 && mBluetoothGatt != null && !mSendOk) {
            if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
                break;
            }
            res = mBluetoothGatt.writeCharacteristic(gcWrite);
            LogUtil.logE("BLEHELPER:发送数据结果：" + res+"   数据："+ Arrays.toString(send_buf));
            SystemClock.sleep(sendDuration);
        }
        return res;
    }

    /**
     * Disables a running adapter, then checks every 2500 ms until it reports disabled and enables
     * it again. Does nothing when the adapter is null or already off.
     */
    public void restartBle(){
        if (mBluetoothAdapter != null) {
            LogUtil.logTemp(TAG+"重启蓝牙：");
            if(mBluetoothAdapter.isEnabled()){
                mBluetoothAdapter.disable();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!mBluetoothAdapter.isEnabled()){
                            mBluetoothAdapter.enable();
                        }else{
                            mHandler.postDelayed(this, 2500);
                        }
                    }
                }, 2500);
            }
        }
    }

}
