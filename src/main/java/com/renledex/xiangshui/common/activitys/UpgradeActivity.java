/*
 * Runs one upgrade, either downloading a new app package or downloading firmware and pushing it to
 * a Bluetooth device, and shows the progress and the result. onCreate reads the device from the
 * intent, picks the matching VersionInfo and starts an UpgradeTask, an AsyncTask whose
 * doInBackground downloads the file and then, for devices, sends it over a classic RFCOMM socket
 * with OBEX (NOX2) or in 512-byte chunks through BleManager (other types). The background thread
 * blocks on waitLock, and three things notify it: the connection callback on CONNECTED, stopScan
 * after a classic-Bluetooth discovery, and nothing at all when a timed wait runs out. Every
 * outcome reaches the UI through publishProgress as a type code (PROGRESS_UPGRADE or UPGRADE_FAIL)
 * plus a percentage, and 99 and 100 have their own screens. Whether the run is an app upgrade is
 * always decided by comparing the versionInfo reference with GlobalInfo.appVerInfo.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.ObexUtil;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.ble.sleepdot.SleepDotPacket;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class UpgradeActivity extends BaseActivity {
    /**
     * Prefix of the classic-Bluetooth broadcast name used by NOX2 devices; the receiver matches
     * found devices by it, and the UI builds "prefix + last three characters of the device name"
     * to tell the user which entry to look for.
     */
    private static final String NOX2_TAG = "Nox 902B Music";
    /**
     * First value of every publishProgress call: PROGRESS_UPGRADE carries a percentage in
     * values[1], UPGRADE_FAIL carries nothing more.
     */
    private static final int PROGRESS_UPGRADE = 1;
    private static final int UPGRADE_FAIL = -1;
    public static final String EXTRA_DEVICE = "device";

    private ImageView vFail;
    private ScoreBar proBar;
    private TextView tvProgressTitle;
    private TextView tvProgressMsg;
    private TextView tvFailReason;
    private Button btnOk;
    private Button btnNextTime;

    /**
     * DeviceType code of the target, or -1 when the intent held no BleDevice; DeviceType.PHONE
     * selects the app-upgrade path.
     */
    private short deviceType;
    private BleDevice bleDevice;
    private VersionInfo versionInfo;
    private UpgradeTask upgradeTask;
    private BleManager bleManager;
    /**
     * Connection listener registered with bleManager in initUI and removed in onDestroy, so it
     * only exists for device upgrades.
     */
    private BaseCallback callback = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData callbackData) {

        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String deviceID, CONNECTION_STATE connectionState) {
            LogUtil.log(TAG + " onStateChange-----------state:" + connectionState);
            // A dropped link is reconnected after 2 s so the device can be reached again after it
            // reboots, unless the task is in its own explicit connect-and-wait step (showConnErr
            // true), where a second connect call would overlap the first.
            if (connectionState == CONNECTION_STATE.DISCONNECT) {
                if (!showConnErr) { //升级失败提示连接设备失败的不调用连接，防止重复连接
                    proBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleManager.connectDevice();
                        }
                    }, 2000);
                }
            } else if (connectionState == CONNECTION_STATE.CONNECTED) {
                // Wakes doInBackground early from its connect wait or its post-reboot wait as soon
                // as the device is connected again.
                synchronized (waitLock) {
                    waitLock.notify();
                }
            }
        }
    };

    /**
     * Monitor shared by the background thread (wait) and the callback, receiver and stopScan
     * (notify); a notify that arrives before the wait starts is lost, so timed waits just run to
     * their timeout in that case.
     */
    private final Object waitLock = 0;
    //标识是显示连接设备失败页面，是则不先调用设备连接
    private boolean showConnErr = false;

    /**
     * mScanning guards against starting a second discovery; scaned records that the target was
     * found; scanTaskRun marks the 10 s scan window, outside which broadcasts are ignored.
     */
    private boolean mScanning = false;
    private boolean scaned = false;
    private boolean scanTaskRun = false;
    private Handler handler = new Handler();
    /**
     * Posted 10 s after scanDevice starts, so the background thread waiting on waitLock is
     * released even when the device is never found.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    /**
     * Handles the two actions registered in scanDevice: ACTION_FOUND to match the target, and
     * ACTION_DISCOVERY_FINISHED to start another discovery round while the window is still open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.log(TAG + " onReceive dName:" + device.getName() + ",btAddr:" + device.getAddress()
                        + ",bleDevice:" + bleDevice + "----scan:" + scaned + ",scanTaskRun:" + scanTaskRun);
                // Unnamed devices are skipped; a match stores the classic address in
                // bleDevice.btAddress, which doInBackground reads after waitLock is released.
                if (scanTaskRun && device.getName() != null) {
                    if (device.getName().equals(bleDevice.deviceName)) {
                        LogUtil.log(TAG + " onReceive ok1------dName:" + device.getName() + ",btAddr:"
                                + device.getAddress());
                        scaned = true;
                        bleDevice.btAddress = device.getAddress();
                        stopScan();
                    } else if (device.getName().indexOf(NOX2_TAG) != -1) { //Nox 902B Music
                        // The tag itself has three space-separated words, so split[3] is the
                        // suffix after it; e.g. a broadcast suffix "0886" matches a
                        // bleDevice.deviceName ending in "0886".
                        String[] split = device.getName().split(" ");
                        //设备名CM000886广播名为Nox 902B Music 0886
                        if (bleDevice.deviceName.endsWith(split[3])) {
                            LogUtil.log(TAG + " onReceive ok2------dName:" + device.getName() + ",btAddr:"
                                    + device.getAddress());
                            scaned = true;
                            bleDevice.btAddress = device.getAddress();
                            stopScan();
                        }
                    }
                }
            } else {
                //scanTaskRun的判断是为了保证第一次搜不到设备不会一直搜不停
                if (!scaned && scanTaskRun) {
                    // A discovery round ends on its own before the 10 s window closes, so it is
                    // restarted until the device is found or stopScan clears scanTaskRun.
                    BluetoothAdapter.getDefaultAdapter().startDiscovery();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // findView must run before initListener and initUI, which use the views it looks up.
        findView();
        initListener();
        initUI();
    }

    @Override
    public void init(Bundle savedInstanceState) {
    }

    protected void findView() {
        vFail = (ImageView) findViewById(R.id.iv_fail);
        proBar = (ScoreBar) findViewById(R.id.cv_progress);
        tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
        tvFailReason = (TextView) findViewById(R.id.tv_see_fail_reason);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnNextTime = (Button) findViewById(R.id.btn_next_time);
    }

    protected void initListener() {
        btnOk.setOnClickListener(this);
        btnNextTime.setOnClickListener(this);
        tvFailReason.setOnClickListener(this);
    }

    protected void initUI() {
        // The device comes in as a serialized extra under EXTRA_DEVICE; with none, deviceType
        // becomes -1 and the device branch is taken.
        bleDevice = (BleDevice) getIntent().getSerializableExtra(EXTRA_DEVICE);
        if (bleDevice != null) {
            deviceType = bleDevice.deviceType;
        } else {
            deviceType = -1;
        }
        // The phone path uses the global app version and needs no BleManager; every other type
        // gets its manager and registers the connection callback before the task starts.
        if (deviceType == DeviceType.PHONE) {
            versionInfo = GlobalInfo.appVerInfo;
        } else {
            versionInfo = GlobalInfo.getDeviceVersion(deviceType);
            bleManager = (BleManager) DeviceManager.getManager(this, bleDevice);
            bleManager.registCallBack(callback, TAG);
        }
        LogUtil.showMsg(TAG + " initUI from:" + mFrom + ",ver:" + versionInfo + ",bleDevice:" + bleDevice);
        // The upgrade starts as soon as the screen opens, with no user action.
        startUpdate();
    }

    /**
     * Device upgrades need Bluetooth, so when it is off the user is asked to enable it (request
     * code 2457) and onActivityResult restarts this method on success; a refusal leaves the screen
     * idle.
     */
    private void startUpdate() {
        if (versionInfo != GlobalInfo.appVerInfo && !BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, 2457);
        } else {
            // A new task is created on each call, including retries, because an AsyncTask can be
            // executed only once.
            upgradeTask = new UpgradeTask();
            upgradeTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2457 && resultCode == Activity.RESULT_OK) {
            startUpdate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bleManager is null on the app-upgrade path, which never registered the callback.
        if (bleManager != null) {
            bleManager.unRegistCallBack(callback);
        }
    }

    /**
     * Leaving is blocked while the task is still running; when this screen was opened from
     * SplashActivity, going back leads to LoginActivity instead of simply closing.
     */
    private void goBack() {
        LogUtil.showMsg(TAG + " goBack from:" + mFrom);
        if (upgradeTask != null && upgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
            DialogUtil.showTips(mContext, R.string.upgrading_not_exit);
        } else {
            if (SplashActivity.class.getSimpleName().equals(mFrom)) {
                startActivity(LoginActivity.class);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // The tag set in onProgressUpdate decides what the main button does: "ok" after
            // success closes the screen, and "retry" after failure runs the upgrade again.
            Object tag = v.getTag();
            if (tag != null) {
                if ("ok".equals(tag)) {
                    goBack();
                } else if ("retry".equals(tag)) {
                    // isRetry stays true for the rest of this activity, and it keeps the chunked
                    // upload at the manager's normal send duration instead of the faster one.
                    isRetry = true;
                    startUpdate();
                }
            }
        } else if (v == btnNextTime) {
            goBack();
        } else if (v == tvFailReason) {
            // Opens the connection-failure help for this device type; the link is hidden during an
            // upgrade by onPreExecute.
            SleepUtil.deviceConnFailReasonH5(this, bleDevice.deviceType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed here and routed through goBack; other keys return false without
        // going to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            handled = true;
        }
        return handled;
    }

    /**
     * Registers the receiver, starts classic discovery and schedules stopScanTask after 10 s; the
     * mScanning guard makes a second call a no-op while a scan runs.
     */
    private void scanDevice() {
        if (!mScanning) {
            mScanning = true;
            scanTaskRun = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(receiver, intentFilter);
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
            handler.postDelayed(stopScanTask, 10000);
        }
    }

    /**
     * Reached on a name match or at the 10 s timeout; either way it cancels discovery and notifies
     * waitLock, which ends the untimed wait in doInBackground.
     */
    private void stopScan() {
        if (mScanning) {
            mScanning = false;
            scanTaskRun = false;
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            synchronized (waitLock) {
                waitLock.notify();
            }
        }
    }

    /**
     * Set by the retry button and read in doInBackground to skip the faster send duration.
     */
    boolean isRetry;

    private final class UpgradeTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Downloaded file, written under Constants.FIRMWARE_DIR and deleted after a device upgrade
         * ends or any failure; the app package is kept so the installer can read it.
         */
        private File tmpFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The global flag marks a device upgrade as running; onProgressUpdate clears it on
            // failure or at 100.
            if (versionInfo != GlobalInfo.appVerInfo) {
                GlobalInfo.BLE_DEVICE_UPGRADING = true;
            }
            // Resets every widget to the in-progress state, which matters on retry, when the
            // failure screen is still showing.
            vFail.setVisibility(View.GONE);
            vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
            proBar.setProgress(0);
            proBar.setVisibility(View.VISIBLE);
            tvFailReason.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnNextTime.setVisibility(View.GONE);
            String title = "";
            String msg = "";
            if (deviceType == DeviceType.PHONE) {
                title = getString(R.string.download_upgrade_package);
            } else {
                String deviceName = SleepUtil.getDeviceTypeName(deviceType);
                title = getString(R.string.upgrade_, deviceName);
                if (deviceType == DeviceType.NOX2) {
                    // E.g. a device name "CM000886" yields the suffix "886", shown after the tag
                    // so the user knows which classic Bluetooth entry belongs to the device.
                    String nox2Name = NOX2_TAG + " " + bleDevice.deviceName.substring(bleDevice.deviceName.length() - 3);
                    msg = getString(R.string.tips_upgrade_dev_nox2_, deviceName, nox2Name);
                } else {
                    msg = getString(R.string.tips_upgrade_dev_, deviceName);
                }
            }
            tvProgressTitle.setText(title);
            tvProgressMsg.setText(msg);
            // Cleared so the connection callback may reconnect on its own again until the explicit
            // connect step sets it.
            showConnErr = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                publishProgress(PROGRESS_UPGRADE, 0);
                // The file name is the last path segment of fileUrl, or "tmp.dat" when the URL has
                // no "/"; an older file with that name is deleted first.
                File dir = new File(Constants.FIRMWARE_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = "tmp.dat";
                int idx = versionInfo.fileUrl.lastIndexOf("/");
                if (idx != -1) {
                    filename = versionInfo.fileUrl.substring(idx + 1);
                }
                tmpFile = new File(dir, filename);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                LogUtil.logE(TAG + "   下载固件：" + versionInfo.fileUrl);
                HttpURLConnection conn = NetUtils.getConnection(versionInfo.fileUrl, true);
                // Connect timeout 3 s and read timeout 8 s; any response other than 200 ends the
                // task as a failure.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(8000);
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    int fileSize = conn.getContentLength();
                    LogUtil.showMsg(TAG + " download file size:" + fileSize);
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    int readCount = -1;
                    // The buffer is about a fiftieth of the file, within limits: 2,000,000 bytes
                    // gives 40,000; 10,000,000 gives 200,000, capped to 102,400; a length of 30 or
                    // -1 gives 0 by integer division and falls back to 1,024.
                    int bufSize = fileSize / 50;
                    if (bufSize > 102400) {
                        bufSize = 102400;
                    } else if (bufSize <= 0) { // under 50 bytes, or no length given (-1)
                        bufSize = 1024;
                    }
                    byte[] buffer = new byte[bufSize];
                    int totalRead = 0;
                    while ((readCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readCount);
                        totalRead += readCount;
                        // Only the app download reports progress; a device download leaves the bar
                        // at 0 until sending starts.
                        if (versionInfo == GlobalInfo.appVerInfo) {
                            // E.g. 600,000 of 2,000,000 bytes read gives 30.
                            int currProgress = (int) (totalRead / (float) fileSize * 100);
                            publishProgress(PROGRESS_UPGRADE, currProgress);
                            // The short sleep paces the bar: with a capped buffer (10,000,000 /
                            // 102,400 = 97 reads > 50) each read waits 30 ms, otherwise (2,000,000
                            // / 40,000 = 50) 40 ms.
                            if (fileSize / bufSize > 50) {
                                SystemClock.sleep(30);
                            } else {
                                SystemClock.sleep(40);
                            }
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                } else {
                    publishProgress(UPGRADE_FAIL);
                    return null;
                }
                LogUtil.log(TAG + " upgrade versionInfo:" + versionInfo);
                // From here on, only device upgrades do anything; the app path just returns, and
                // the install starts from onProgressUpdate.
                if (versionInfo != GlobalInfo.appVerInfo) {
                    if (deviceType == DeviceType.NOX2) {
                        // The classic address comes, in order, from the passed device, from the
                        // connected manager's device, and finally from a discovery scan.
                        if (TextUtils.isEmpty(bleDevice.btAddress)) { //设备第一次连接绑定时没发现经典蓝牙地址，升级的时候需要再搜一次
                            bleDevice.btAddress = bleManager.getDevice().btAddress;
                        }
                        LogUtil.log(TAG + " upgrade bt addr:" + bleDevice.btAddress);
                        if (TextUtils.isEmpty(bleDevice.btAddress)) {
                            scanDevice();
                            synchronized (waitLock) {
                                // Untimed wait, released only by stopScan (match or 10 s timeout);
                                // when the scan found nothing, the address check below fails.
                                waitLock.wait();
                            }
                        }
                        // checkBluetoothAddress also rejects a null or empty address, which turns
                        // an unsuccessful scan into a failure report.
                        if (BluetoothAdapter.checkBluetoothAddress(bleDevice.btAddress)) {
                            BluetoothSocket socket;
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(bleDevice.btAddress);
                            LogUtil.showMsg(TAG + " filename1:" + tmpFile.getName()
                                    + ",bluetoothDevice:" + (bluetoothDevice == null) + ",address:" + bleDevice.btAddress
                                    + ",boundS:" + bluetoothDevice.getBondState());
                            if (bluetoothDevice != null) {
                                // Pairing is started only when the device is not bonded yet; a
                                // failed start is logged, and the bond state is still polled
                                // below.
                                if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                                    try {
                                        boolean bondRes = BluetoothUtil.createBond(bluetoothDevice);
                                        LogUtil.showMsg(TAG + " bound ok----------bondRes:" + bondRes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.showMsg(TAG + " bound fail----------" + e.getMessage());
                                    }
                                }
                                // Polls the bond state every 20 ms, 1000 times, about 20 s in all;
                                // at counts 900, 600, 300 and 0 it logs and, when no bond is in
                                // progress (BOND_NONE), asks for pairing again.
                                int count = 1000;
                                while (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && (count > 0)) {
                                    SystemClock.sleep(20);
                                    count--;
                                    if (count % 300 == 0) {
                                        LogUtil.showMsg(TAG + " check bound count:" + count
                                                + ",state:" + bluetoothDevice.getBondState());
                                        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                            BluetoothUtil.createBond(bluetoothDevice);
                                        }
                                    }
                                }
                                // A device that is still not bonded fails the upgrade without
                                // opening a socket.
                                if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                                    publishProgress(UPGRADE_FAIL);
                                    return null;
                                }
                                socket = null;
                                try {
                                    // Insecure RFCOMM socket to the file-transfer service UUID; a
                                    // creation error leaves socket null and ends in a failure
                                    // report.
                                    socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(BleHelper.FILE_UUID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.showMsg(TAG + " createRfcommSocket fail e:" + e.getMessage());
                                }
                                LogUtil.showMsg(TAG + " socket:" + (socket == null));
                                if (socket != null) {
                                    try {
                                        LogUtil.showMsg(TAG + " socket connect ok-------1");
                                        socket.connect();
                                        OutputStream outStream = socket.getOutputStream();
                                        InputStream inStream = socket.getInputStream();
                                        // ObexUtil pushes the file over the socket's streams and
                                        // reports percentages through the listener.
                                        ObexUtil obex = new ObexUtil(inStream, outStream);
                                        boolean sendRes = obex.sendFile(tmpFile, new IProgressListener() {
                                            @Override
                                            public void onProgressChanged(int percentage) {
                                                // Transfer progress is capped at 99, which shows the
                                                // reboot text; 100 is only published after the
                                                // reboot wait.
                                                if (percentage > 99) {
                                                    percentage = 99;
                                                }
                                                publishProgress(PROGRESS_UPGRADE, percentage);
                                            }
                                        });
                                        LogUtil.showMsg(TAG + " send file sendRes-------" + sendRes);
                                        inStream.close();
                                        outStream.close();
                                        socket.close();
                                        if (sendRes) {
                                            ///////等待设备重启，设备重启有时候会很慢，这里等30s
                                            synchronized (waitLock) {
                                                try {
                                                    // Waits up to 30 s for the device to restart; a
                                                    // CONNECTED callback ends the wait early, and the
                                                    // upgrade counts as successful either way.
                                                    waitLock.wait(30000);
                                                } catch (InterruptedException e) {
                                                }
                                            }
                                            publishProgress(PROGRESS_UPGRADE, 100);
                                        } else {
                                            publishProgress(UPGRADE_FAIL);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        LogUtil.showMsg(TAG + " socket connect fail-------e:" + ex.getMessage());
                                        publishProgress(UPGRADE_FAIL);
                                    }
                                } else {
                                    publishProgress(UPGRADE_FAIL);
                                }
                            } else {
                                publishProgress(UPGRADE_FAIL);
                            }
                        } else {
                            publishProgress(UPGRADE_FAIL);
                        }
                    } else {
                        // The chunked protocol needs a live BLE link: connect and wait up to 30 s
                        // for the CONNECTED notify, and fail when the link is still down after
                        // that.
                        if (!bleManager.isConnected()) {
                            bleManager.connectDevice();
                            // Stops the callback from issuing its own reconnect on DISCONNECT
                            // while this explicit attempt is pending.
                            showConnErr = true;
                            synchronized (waitLock) {
                                waitLock.wait(30000);
                            }
                            if (!bleManager.isConnected()) {
                                publishProgress(UPGRADE_FAIL);
                                return null;
                            }
                        }
                        showConnErr = false;
                        int fileSize = (int) tmpFile.length();

                        DataPacket.UpdateSummary summary;
                        if (deviceType == DeviceType.SLEEPDOT || deviceType == DeviceType.SLEEPDOT2) {
                            // SleepDot types get the new version times 100, rounded, as a short,
                            // e.g. 1.23 gives 123, plus the size and both CRCs reduced to their
                            // low 32 bits.
                            short version = (short) Math.round(versionInfo.newVerCode * 100);
                            summary = new SleepDotPacket.SleepDotUpdateSummary(version, fileSize, (int) ((int) versionInfo.crcDes & 0xFFFFFFFFL), (int) ((int) versionInfo.crcBin & 0xFFFFFFFFL));
                        } else {
                            // Other types need exactly two dot-separated parts: "2.5" gives major
                            // 2 and minor 5, while "2" or "1.2.3" fails the upgrade before
                            // anything is sent.
                            String strVer = String.valueOf(versionInfo.newVerCode);
                            String[] devVerAry = strVer.trim().split("\\.");
                            if (devVerAry == null || devVerAry.length != 2) {
                                publishProgress(UPGRADE_FAIL);
                                return null;
                            }
                            int major = Integer.valueOf(devVerAry[0]).intValue();
                            int minor = Integer.valueOf(devVerAry[1]).intValue();
                            String deviceName = bleDevice.deviceName;
                            LogUtil.showMsg(TAG + " strVer:" + strVer + ",deviceName:" + deviceName);
                            // The old version is built from the first two characters of the device
                            // name, each cast to a byte, and the new one from the low bytes of
                            // major and minor.
                            RestonPacket.Version oldVer = new RestonPacket.Version((byte) deviceName.charAt(0), (byte) deviceName.charAt(1));
                            RestonPacket.Version newVer = new RestonPacket.Version((byte) (major & 0xFF), (byte) (minor & 0xFF));
                            summary = new RestonPacket.RestonUpdateSummary(oldVer, newVer, fileSize, (int) ((int) versionInfo.crcDes & 0xFFFFFFFFL), (int) ((int) versionInfo.crcBin & 0xFFFFFFFFL));
                        }
                        LogUtil.showMsg(TAG + " sendUpdateSummary fileSize:" + fileSize);
                        // The summary must be accepted before any chunk is sent; a false result
                        // ends the task as a failure.
                        boolean result = bleManager.sendUpdateSummary(summary, 5);
                        if (!result) {
                            publishProgress(UPGRADE_FAIL);
                            return null;
                        }
                        int startIndex = 0;
                        int length = (int) tmpFile.length(), remain = length;
                        LogUtil.log(TAG + " sendUpdateSummary length:" + length);
                        InputStream in = new FileInputStream(tmpFile);
                        // The current send duration is saved so it can be restored after the loop;
                        // the shorter value 10 is used only on API 21 or higher and only on a
                        // first attempt.
                        int oldSendDuration = bleManager.getSendDuration();
                        if (Build.VERSION.SDK_INT >= 21 && !isRetry) { //high speed upgrade send
                            LogUtil.logTemp(TAG + "  升级加速，手机版本：" + Build.VERSION.SDK_INT);
                            bleManager.setSendDuration(10);
                        }
                        while (remain > 0) {
                            // Chunks of at most 512 bytes, each tagged with its start offset; e.g.
                            // 1,300 bytes are sent as 512 at 0, 512 at 512 and 276 at 1,024.
                            int readLen = remain > 512 ? 512 : remain;
                            byte[] buff = new byte[readLen];
                            in.read(buff);
                            short currLen = (short) (buff.length & 0xFFFF);
                            DataPacket.UpdateDetail detail = new DataPacket.UpdateDetail(startIndex, currLen, buff);
                            // The last chunk gets 6000 instead of 2000 as its second argument, and
                            // both get 5 as the third.
                            if (remain <= 512) {
                                result = bleManager.sendUpdateDetail(detail, 6000, 5);
                            } else {
                                result = bleManager.sendUpdateDetail(detail, 2000, 5);
                            }
                            if (result) {
                                startIndex += buff.length;
                                remain -= buff.length;
                                // With 1,300 bytes this gives 39 and 78; the final chunk reaches
                                // 100, which is held back until the device has rebooted.
                                int currProgress = (int) ((float) (length - remain) / length * 100);
                                if (currProgress < 100) {
                                    publishProgress(PROGRESS_UPGRADE, currProgress);
                                }
                            } else {
                                // A failed chunk stops the loop with remain > 0, so the check
                                // below reports a failure.
                                break;
                            }
                        }
                        // Restored before the result is checked, so later traffic on the shared
                        // manager uses the original send duration.
                        bleManager.setSendDuration(oldSendDuration);
                        LogUtil.logE(TAG + " sendUpdateDetail remain:" + remain);
                        in.close();
                        if (remain > 0) {
                            publishProgress(UPGRADE_FAIL);
                            return null;
                        }
                        ///////等待设备重启，设备重启有时候会很慢，这里等25s
                        synchronized (waitLock) {
                            try {
                                // Waits up to 25 s for the device to restart; a CONNECTED callback
                                // ends the wait early, and 100 is published either way.
                                waitLock.wait(25000);
                            } catch (InterruptedException ex) {
                            }
                        }
                        publishProgress(PROGRESS_UPGRADE, 100);
                    }
                }
            } catch (Exception ex) {
                // Any exception, including an interrupted untimed wait, ends as a failure report.
                ex.printStackTrace();
                publishProgress(UPGRADE_FAIL);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Updates arriving after the activity is gone are dropped, so no view or global state
            // is touched then.
            if (ActivityUtil.isActivityAlive(UpgradeActivity.this)) {
                int type = values[0];
                LogUtil.logE(TAG + "  类型：" + type + "   升级进度：" + (values.length > 1 ? values[1] : ""));
                if (type == UPGRADE_FAIL) {
                    vFail.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.GONE);
                    String deviceName = "";
                    String failTitle = "";
                    String failReason = "";
                    String nox2Name = "";
                    // A device failure clears the upgrading flag and shows a type-specific reason:
                    // the NOX2 broadcast name to look for, the pairing error text for SleepDot
                    // types, and a generic device message otherwise.
                    if (versionInfo != GlobalInfo.appVerInfo) {
                        GlobalInfo.BLE_DEVICE_UPGRADING = false;
                        deviceName = SleepUtil.getDeviceTypeName(deviceType);
                        failTitle = getString(R.string.dev_upgrade_fail_, deviceName);
                        if (deviceType == DeviceType.NOX2) {//Nox2
                            nox2Name = NOX2_TAG + " " + bleDevice.deviceName.substring(bleDevice.deviceName.length() - 3);
                            failReason = getString(R.string.tips_scan_nox2_, nox2Name);
                        } else {
                            failReason = getString(R.string.err_dev_upgrade_fail_, deviceName);
                            if (deviceType == DeviceType.SLEEPDOT || deviceType == DeviceType.SLEEPDOT2) {
                                failReason = getString(R.string.tips_bind_milky_err);
                            }
                        }
                        tvProgressTitle.setText(failTitle);
                        tvProgressMsg.setText(failReason);
                    } else {
                        tvProgressTitle.setText(R.string.app_upgrade_fail);
                        tvProgressMsg.setText(R.string.package_download_fail);
                    }
                    // The "retry" tag makes the main button run startUpdate again through onClick.
                    btnOk.setTag("retry");
                    btnOk.setText(R.string.retry);
                    btnOk.setVisibility(View.VISIBLE);
                    btnNextTime.setVisibility(View.VISIBLE);
                    tmpFile.delete();
                } else if (type == PROGRESS_UPGRADE) {
                    int currProgress = values[1];
                    proBar.setProgress(currProgress);
                    // 99 appears only during the OBEX transfer, so the reboot text is shown while
                    // the device restarts.
                    if (currProgress == 99) {
                        if (versionInfo != GlobalInfo.appVerInfo) {
                            String deviceName = SleepUtil.getDeviceTypeName(deviceType);
                            tvProgressTitle.setText(getString(R.string.tips_reboot_title_, deviceName));
                            tvProgressMsg.setText(getString(R.string.tips_reboot_msg_, deviceName));
                        }
                    } else if (currProgress == 100) {
                        // At 100, updateType 0 marks the upgrade as done, and the button's "ok"
                        // tag closes the screen.
                        versionInfo.updateType = 0;
                        btnOk.setText(R.string.confirm);
                        btnOk.setTag("ok");
                        btnOk.setVisibility(View.VISIBLE);
                        if (versionInfo != GlobalInfo.appVerInfo) { //device
                            GlobalInfo.BLE_DEVICE_UPGRADING = false;
                            if (deviceType == DeviceType.NOX2) {
                                HomeFragment.setNeedConfigScene(true);
                            }
                            String deviceName = SleepUtil.getDeviceTypeName(deviceType);
                            proBar.setVisibility(View.GONE);
                            vFail.setImageResource(R.drawable.device_icon_upgrade_success);
                            vFail.setVisibility(View.VISIBLE);
                            tvProgressTitle.setText(getString(R.string.dev_upgrade_success_, deviceName));
                            tvProgressMsg.setText("");
                            // The global device version takes the new code and name, and the same
                            // values go back to the caller as RESULT_OK extras.
                            VersionInfo bleVer = GlobalInfo.getDeviceVersion(deviceType);
                            bleVer.curVerCode = versionInfo.newVerCode;
                            bleVer.curVerName = versionInfo.newVerName;
                            Intent verData = new Intent();
                            verData.putExtra("curVerCode", bleVer.curVerCode);
                            verData.putExtra("curVerName", bleVer.curVerName);
                            setResult(Activity.RESULT_OK, verData);
                            // The version is uploaded and stored locally under a per-type key only
                            // when the user owns this device type.
                            if (GlobalInfo.user.hasDevice(deviceType)) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("deviceType", deviceType);
                                params.put("deviceId", bleDevice.deviceId);
                                params.put("deviceVersion", String.valueOf(bleVer.curVerName));
                                UploadDeviceVersionTask uploadDeviceVersionTask = new UploadDeviceVersionTask(params);
                                uploadDeviceVersionTask.execute();
                                SPUtils.save("sp_key_device_version_" + bleDevice.deviceType, bleVer.curVerName);
                            }
                            tmpFile.delete();
                        } else { //app
                            //版本更新
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= 24) {//版本在7.0以上是不能直接通过uri访问的
                                // 由文件得到uri
                                Uri apkUri = FileProvider.getUriForFile(mContext, "com.medicatech.htb.fileprovider", tmpFile);
                                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            } else {
                                intent.setDataAndType(Uri.fromFile(tmpFile), "application/vnd.android.package-archive");
                            }
                            startActivity(intent);
                            // All activities are closed once the installer has been started.
                            SleepaceApplication.getInstance().popAllActivity();
                        }
                    }
                }
            }
        }
    }
}
