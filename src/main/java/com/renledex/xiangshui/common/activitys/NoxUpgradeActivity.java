/*
 * Drives a firmware upgrade screen for a Nox device and, when one is passed in and online, a
 * paired BLE device, which is upgraded first. initUI reads both devices from the intent and
 * registers the callback with the Nox's manager. It then either starts an UpgradeTask at once or
 * connects first, letting the connection callback start it. UpgradeTask sends the upgrade command
 * and drives the progress bar; the data callback feeds it device progress, failures and online
 * reports, while Runnables posted on the progress bar act as timeouts. Each run ends in
 * onUpgradeSuccess or onUpgradeFail, which set the button tag that onClick reads and release the
 * back-key lock held by isUpgradeOver.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;

public class NoxUpgradeActivity extends BaseActivity {

    /**
     * Intent keys read in initUI. The Nox extra is required, since its deviceType is read without
     * a null check; the BLE extra may be absent.
     */
    public static final String EXTRA_NOX = "noxDevice";
    public static final String EXTRA_BLE = "bleDevice";
    private Nox noxDevice;
    private BleDevice bleDevice;
    private VersionInfo noxVer, bleVer;//服务端给提供的升级信息
    private NoxManager noxManager;
    /**
     * Set when initUI has to connect before upgrading, so the next state change either starts the
     * task or, on disconnect, fails it. It is cleared on first use, so later state changes take
     * the reconnect or notify paths.
     */
    private boolean connect4Upgrade = false;
    private ImageView vFail;
    private ScoreBar proBar;
    private UpgradeTask upgradeTask;
    /**
     * Counts resends of the Nox upgrade command after a rejected notify; each new UpgradeTask
     * resets it, so at most three resends happen per run.
     */
    private int retryUpgradeNoxCount = 0;
    /**
     * First value passed to onProgressUpdate: PROGRESS_UPGRADE is followed by a progress value,
     * while UPGRADE_FAIL stands alone.
     */
    private static final int PROGRESS_UPGRADE = 1;
    private static final int UPGRADE_FAIL = -1;
    private TextView tvProgressTitle,tvProgressMsg,tvFailReason;
    private Button btnOk, btnNextTime;
    /**
     * Receives connection and data events from the Nox manager and hands every reaction to the UI
     * thread, since all of them touch views or the task.
     */
    private BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange-----------state:" + state + ",deviceManager:" + deviceManager);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A disconnect while a start is pending fails whichever device would have gone
                    // first. Otherwise a reconnect is tried 2000 ms later, and each further
                    // disconnect schedules another try.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        if (connect4Upgrade) {
                            connect4Upgrade = false;
                            Device curUpgradeDevice;
                            VersionInfo curUpgradeVer;
                            if (bleDevice != null) {
                                curUpgradeDevice = bleDevice;
                                curUpgradeVer = bleVer;
                            } else {
                                curUpgradeDevice = noxDevice;
                                curUpgradeVer = noxVer;
                            }
                            onUpgradeFail(curUpgradeVer, curUpgradeDevice);
                        } else {
                            proBar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    noxManager.connectDevice();
                                }
                            }, 2000);
                        }
                    } else if (state == CONNECTION_STATE.CONNECTED) {
                        if (connect4Upgrade) {
                            connect4Upgrade = false;
                            if (bleDevice != null && !noxManager.isBleOnline()) {
                                bleDevice = null;//手腕离线不会升级手腕，也清空bleVer
                                bleVer = null;
                            }
                            // Same start sequence as the connected branch of initUI; both must
                            // stay in step.
                            noxManager.attendDeviceNetWork(noxDevice.deviceId, noxDevice.deviceType);
                            upgradeTask = new UpgradeTask();
                            upgradeTask.execute();
                        } else {
                            synchronized (upgradeLock) {
                                upgradeLock.notify();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // Events of type 7 are only kept out of the log; they are still handled below.
            if (cd.getType() != 7) {
                LogUtil.log(TAG + " onDataCallback cd:" + cd);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only type 256 with notify type 32 or 33, and type 1025, affect the upgrade;
                    // every other event is ignored here.
                    if (cd.getType() == 256) {
                        if (cd.getNotifyType() == 32) {
                            // A rejected command is resent only while the Nox itself is the
                            // current device and fewer than three resends were made. Re-running
                            // onPreExecute resets the bar to 0 but keeps the current device,
                            // because it is no longer null, and doInBackground resends the command
                            // for it. The timeout then restarts for a full WAIT_TIMEOUT.
                            if (!cd.isSuccess()) {
                                if (upgradeTask != null
                                        && upgradeTask.curUpgradeDevice == noxDevice
                                        && retryUpgradeNoxCount < 3) {
                                    //重新发送升级通知
                                    upgradeTask.onPreExecute();
                                    upgradeTask.doInBackground();
                                    retryUpgradeNoxCount++;
                                    proBar.removeCallbacks(upgradeTask.timeoutTask);
                                    proBar.postDelayed(upgradeTask.timeoutTask, WAIT_TIMEOUT);
                                }
                            }
                        } else if (cd.getNotifyType() == 33) {
                            SocketFrame frame = (SocketFrame) cd.getResult();
                            // A frame whose message type is -1 fails the run at once.
                            if (frame.getMsgType() == -1) {
                                if (upgradeTask != null) {
                                    upgradeTask.onProgressUpdate(UPGRADE_FAIL);
                                }
                            } else {
                                byte[] data = frame.getMsgContent();
                                //升级固件的结果带着设备编号，设备类型，升级状态和进度
                                int index = 0;
                                ByteUtils.byte2short(data, index);
                                index += 2;
                                String deviceId = new String(data, index, 14);
                                index += 14;
                                short deviceType = ByteUtils.byte2short(data, index);
                                index += 2;
                                byte upgradeStatus = data[index++];
                                int progress = data[index++];
                                LogUtil.showMsg(TAG + " firmware upgrade deviceId:" + deviceId + ",type:" + deviceType
                                        + ",status:" + upgradeStatus + ",progress:" + progress);
                                if (upgradeTask != null) {
                                    // Device progress is capped at getMax() - 1, so a reported
                                    // full value only enters the reboot stage. getMax() itself is
                                    // reached only from an online report or onLineTimeoutTask.
                                    // With a max of 100, a report of 100 becomes 99.
                                    if (progress > proBar.getMax() - 1) {
                                        progress = proBar.getMax() - 1;
                                    }
                                    // Zero, negative and non-increasing values are dropped, so
                                    // repeated or out-of-order frames never move the bar back. A
                                    // repeated max-1 value is dropped too, which keeps
                                    // onLineTimeoutTask from being posted twice.
                                    if (progress > 0 && progress > proBar.getProgress()) {
                                        upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, progress);
                                    }
                                }
                            }
                        }
                    } else if (cd.getType() == 1025) {
                        //只需处理升级的情况
                        if (upgradeTask != null && proBar.getProgress() == proBar.getMax() - 1) {
                            // Online reports only count in the reboot stage, while the bar sits at
                            // getMax() - 1; the result is read as a byte, and only the value 1
                            // completes the stage.
                            boolean onLine = (byte) cd.getResult() == 1;
                            if (onLine) {
                                // In the Nox stage with hasRestOn true, only a report whose device
                                // type matches the BLE device completes it. If there is no BLE
                                // device, nothing here completes it, and onLineTimeoutTask does so
                                // after 60 s. Without hasRestOn, any report of 1 completes the
                                // stage.
                                if (upgradeTask.curUpgradeDevice == noxDevice) {
                                    if (SceneUtils.hasRestOn()) {
                                        if (bleDevice != null && cd.getDeviceType() == bleDevice.deviceType) {//先升级完手腕的再升级nox
                                            proBar.removeCallbacks(upgradeTask.onLineTimeoutTask);
                                            upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
                                        }
                                    } else {
                                        proBar.removeCallbacks(upgradeTask.onLineTimeoutTask);
                                        upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
                                    }
                                } else if (upgradeTask.curUpgradeDevice == bleDevice) {
                                    proBar.removeCallbacks(upgradeTask.onLineTimeoutTask);
                                    upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
                                }
                            }
                        }
                    }
                }
            });
        }
    };
    /**
     * Notified by the connected branch of the callback when no upgrade start is pending.
     */
    private final Object upgradeLock = 0;
    private static final int WAIT_TIMEOUT = 30000;//升级命令发送后多久执行超时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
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
    }

    /**
     * Starts at once when the Nox is already connected. Otherwise connect4Upgrade defers the start
     * to the CONNECTED callback, which repeats the same BLE check and start steps.
     */
    protected void initUI() {
        noxDevice = (Nox) getIntent().getSerializableExtra(EXTRA_NOX);
        bleDevice = (BleDevice) getIntent().getSerializableExtra(EXTRA_BLE);
        noxVer = GlobalInfo.getDeviceVersion(noxDevice.deviceType);
        if (bleDevice != null) {
            bleVer = GlobalInfo.getDeviceVersion(bleDevice.deviceType);
        }
        noxManager = (NoxManager) DeviceManager.getManager(this, noxDevice);
        noxManager.registCallBack(callback, TAG);
        LogUtil.showMsg(TAG + " initUI from:" + mFrom + ",connS:" + noxManager.getConnectionState()
                + ",noxVer:" + noxVer + ",bleVer:" + bleVer + ",noxDevice:" + noxDevice + ",bleDevice:" + bleDevice);
        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            if (bleDevice != null && !noxManager.isBleOnline()) {
                bleDevice = null;//手腕离线不会升级手腕，也清空bleVer
                bleVer = null;
            }
            noxManager.attendDeviceNetWork(noxDevice.deviceId, noxDevice.deviceType);
            upgradeTask = new UpgradeTask();
            upgradeTask.execute();
        } else {
            connect4Upgrade = true;
            noxManager.connectDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that later events no longer reach this screen's views. Posted timeouts
        // are not removed here; onProgressUpdate checks that the activity is alive before acting
        // on them.
        if (noxManager != null) noxManager.unRegistCallBack(callback);
    }

    /**
     * Starts true so the back key works before any task exists. Each UpgradeTask constructor sets
     * it false, and only onUpgradeSuccess or onUpgradeFail set it true again.
     */
    private boolean isUpgradeOver = true;

    /**
     * One task covers a whole run: the BLE device first when present, then the Nox. Its methods
     * are also called directly on the UI thread, from the callback and from its own Runnables.
     * curUpgradeDevice and curUpgradeVer are the state those calls share.
     */
    private final class UpgradeTask extends AsyncTask<Void, Integer, Void> {

        Device curUpgradeDevice;
        VersionInfo curUpgradeVer;
        /**
         * Fires WAIT_TIMEOUT after a transfer-stage progress update when no newer update has
         * arrived, and fails the run.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(UPGRADE_FAIL);
            }
        };
        /**
         * Fires 60 s (Nox) or 30 s (BLE) into the reboot stage and treats missing online reports
         * as success by pushing progress to getMax().
         */
        private Runnable onLineTimeoutTask = new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
            }
        };

        UpgradeTask() {
            retryUpgradeNoxCount = 0;
            isUpgradeOver = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //初始化UI界面
            vFail.setVisibility(View.GONE);
            vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
            proBar.setProgress(0);
            proBar.setVisibility(View.VISIBLE);
            tvFailReason.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnNextTime.setVisibility(View.GONE);

            // Null only on a task's first call, so the first device is chosen once. Later calls
            // keep the device already set, which is how the switch to the Nox survives this UI
            // reset.
            if (curUpgradeDevice == null) {
                if (bleDevice != null) {//升级手腕时，显示手腕UI；否则显示Nox的UI
                    curUpgradeDevice = bleDevice;
                    curUpgradeVer = bleVer;
                } else {
                    curUpgradeDevice = noxDevice;
                    curUpgradeVer = noxVer;
                }
            }
            String deviceName = getDeviceName(curUpgradeDevice.deviceType);
            String title = getString(R.string.upgrade_, deviceName);
            String msg;
            if (curUpgradeDevice == noxDevice) {
                msg = getString(R.string.tips_upgrade_dev_nox);
            } else {
                msg = getString(R.string.tips_upgrade_dev_, deviceName);
            }
            tvProgressTitle.setText(title);
            tvProgressMsg.setText(msg);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Progress 0 goes through onProgressUpdate's transfer branch, which starts the
            // WAIT_TIMEOUT watchdog.
            publishProgress(PROGRESS_UPGRADE, 0);
            // The version code is sent scaled by 100 and rounded, so a newVerCode of 1.23 becomes
            // 123. The short cast keeps 16 bits, which holds codes up to 327.67.
            noxManager.updateFireware(curUpgradeDevice.deviceId,
                    (short) Math.round(curUpgradeVer.newVerCode * 100),
                    curUpgradeDevice.deviceType, 3);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Timeouts may fire after the screen is gone, so every update is ignored once the
            // activity is no longer alive.
            if (!ActivityUtil.isActivityAlive(NoxUpgradeActivity.this)) return;
            int type = values[0];
            if (type == UPGRADE_FAIL) {
                onUpgradeFail(curUpgradeVer, curUpgradeDevice);
            } else if (type == PROGRESS_UPGRADE) {
                // Any progress cancels the pending transfer timeout; the branches below then post
                // the timer that matches the new stage.
                proBar.removeCallbacks(timeoutTask);
                int progress = values[1];
                proBar.setProgress(progress);
                String deviceName = getDeviceName(curUpgradeVer.deviceType);
                // Stages by value: below max-1 is transfer, guarded by WAIT_TIMEOUT; max-1 is
                // reboot, waiting on an online report or onLineTimeoutTask; max is done.
                if (progress == proBar.getMax() - 1) {
                    //重启中
                    tvProgressTitle.setText(getString(R.string.tips_reboot_title_, deviceName));
                    tvProgressMsg.setText(getString(R.string.tips_reboot_msg_, deviceName));
                    if (curUpgradeDevice == noxDevice) {
                        proBar.postDelayed(onLineTimeoutTask, 60000);
                    } else {
                        proBar.postDelayed(onLineTimeoutTask, 30000);
                    }
                } else if (progress == proBar.getMax()) {
                    //设置未升级
                    curUpgradeVer.updateType = 0;
                    // Finishing the BLE device rolls straight into the Nox on the same task,
                    // reusing onPreExecute and doInBackground. Finishing the Nox ends the run with
                    // success.
                    if (curUpgradeDevice == bleDevice) {
                        curUpgradeDevice = noxDevice;
                        curUpgradeVer = noxVer;
                        onPreExecute();
                        doInBackground();
                    } else {
                        onUpgradeSuccess(curUpgradeVer, curUpgradeDevice);
                    }
                } else {
                    proBar.postDelayed(timeoutTask, WAIT_TIMEOUT);
                }
            }
        }
    }

    /**
     * Blocked with a tip while a run is in progress. Otherwise, callers that came from
     * CheckUpdateUtil just finish, and others go to the device page or the main page depending on
     * the saved add_device_from_key, which defaults to the device-list value.
     */
    private void goBack() {
        LogUtil.showMsg(TAG + " goBack from:" + mFrom);
        if (isUpgradeOver) {
            if (CheckUpdateUtil.class.getSimpleName().equals(mFrom)) {
                finish();
            } else {
                if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
                    BindResultDialog.goDeviceActivity(this,true);
                } else {
                    BindResultDialog.goMainActivity(this);
                }
            }
        } else {
            DialogUtil.showTips(mContext, R.string.upgrading_not_exit);
        }
    }

    @Override
    public void onClick(View v) {
        // The end handlers set the OK button's tag: "ok" after success, "retry" after failure. An
        // untagged button does nothing.
        if (v == btnOk) {
            Object tag = v.getTag();
            if (tag != null) {
                if ("ok".equals(tag)) {
                    goBack();
                } else if ("retry".equals(tag)) {
                    // A retry gets a fresh task whose curUpgradeDevice starts null, so it begins
                    // again with the BLE device whenever bleDevice is still set.
                    upgradeTask = new UpgradeTask();
                    upgradeTask.execute();
                }
            }
        } else if (v == btnNextTime) {
            goBack();
        }
    }

    /**
     * 升级成功
     */
    private void onUpgradeSuccess(VersionInfo curUpgradeVer, Device curUpgradeDevice) {
        // Success is reached only with the Nox as the current device, so curUpgradeVer is noxVer
        // here. The BLE version is recorded too when bleVer is set, and both new version names are
        // saved under keys ending in the device type. The result intent carries the version for
        // the caller.
        btnOk.setText(R.string.confirm);
        btnOk.setTag("ok");
        btnOk.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.GONE);
        vFail.setImageResource(R.drawable.device_icon_upgrade_success);
        vFail.setVisibility(View.VISIBLE);
        String deviceName = getDeviceName(curUpgradeVer.deviceType);
        tvProgressTitle.setText(getString(R.string.dev_upgrade_success_, deviceName));
        tvProgressMsg.setText("");

        if (bleVer != null) {
            bleVer.curVerCode = bleVer.newVerCode;
            bleVer.curVerName = bleVer.newVerName;
            SPUtils.save("sp_key_device_version_" + bleDevice.deviceType, bleVer.newVerName);
        }
        curUpgradeVer.curVerCode = noxVer.newVerCode;
        curUpgradeVer.curVerName = noxVer.newVerName;
        SPUtils.save("sp_key_device_version_" + noxDevice.deviceType, noxVer.newVerName);
        Intent verData = new Intent();
        verData.putExtra("curVerCode", curUpgradeVer.curVerCode);
        verData.putExtra("curVerName", curUpgradeVer.curVerName);
        setResult(RESULT_OK, verData);
        isUpgradeOver = true;
    }

    /**
     * 升级失败
     */
    private void onUpgradeFail(VersionInfo curUpgradeVer, Device curUpgradeDevice) {
        // Both timers are cleared so a late timeout cannot replace this failure screen with a
        // second failure or with a success.
        if (upgradeTask != null) {
            proBar.removeCallbacks(upgradeTask.timeoutTask);
            proBar.removeCallbacks(upgradeTask.onLineTimeoutTask);
        }
        vFail.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.GONE);
        String deviceName = getDeviceName(curUpgradeDevice.deviceType);
        String failTitle;
        String failReason;
        failTitle = getString(R.string.dev_upgrade_fail_, deviceName);
        // Both Nox types share one message, both sleepdot types share another, and every other
        // type gets a generic message that names the device.
        switch (curUpgradeDevice.deviceType) {
            case DeviceType.NOX:
            case DeviceType.NOX2W:
                failReason = getString(R.string.nox1_update_fail1);
                break;
            case DeviceType.SLEEPDOT:
            case DeviceType.SLEEPDOT2:
                failReason = getString(R.string.tips_bind_milky_err);
                break;
            default:
                failReason = getString(R.string.err_dev_upgrade_fail_, deviceName);
                break;
        }
        tvProgressTitle.setText(failTitle);
        tvProgressMsg.setText(failReason);
        btnOk.setTag("retry");
        btnOk.setText(R.string.retry);
        btnOk.setVisibility(View.VISIBLE);
        btnNextTime.setVisibility(View.VISIBLE);
        // Setting this true lets the back key leave after a failure, not only after a success.
        isUpgradeOver = true;
    }

    @Override
    protected void onNetworkDisconnect() {
        super.onNetworkDisconnect();
        // Only a transfer in progress fails on network loss. Progress 0, before start, is left
        // alone, and so are the reboot stage at max-1 and completion at max.
        if (upgradeTask != null && proBar.getProgress() > 0 && proBar.getProgress() < proBar.getMax() - 1) {
            upgradeTask.onProgressUpdate(UPGRADE_FAIL);
        }
    }

    /**
     * Types not listed yield an empty string, which the title and message strings then embed as
     * is.
     */
    private String getDeviceName(short deviceType) {
        String deviceName = "";
        switch (deviceType) {
            case DeviceType.RESTON_Z1:
            case DeviceType.RESTON_Z2:
                deviceName = getString(R.string.reston);
                break;
            case DeviceType.NOX:
                deviceName = getString(R.string.nox);
                break;
            case DeviceType.SLEEPDOT:
                deviceName = getString(R.string.sleepdot);
                break;
            case DeviceType.NOX2:
                deviceName = getString(R.string.nox2);
                break;
            case DeviceType.SLEEPDOT2:
                deviceName = getString(R.string.device_sleepdot2);
                break;
            default:
                break;
        }
        return deviceName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so goBack can refuse it mid-upgrade. Other keys return
        // false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

}
