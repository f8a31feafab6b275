/*
 * Scans for Bluetooth LE devices of the type given in the launch extra "deviceType", lists each
 * device once by address, and binds the one the user taps. A tap picks the BleManager for the
 * device's type, or swaps to a new one. NOX2W devices are handed to Nox2WConfigurationActivity;
 * every other type runs BindTask. BindTask connects on a worker thread and blocks on a shared lock
 * until mCallback reports a reply or a disconnect, or until 25 seconds pass. A reply can first
 * route through UpgradeActivity, whose result restarts BindTask with the flags preset; after the
 * server accepts the bind, the task refreshes scenes, the device list and night-light settings,
 * and a result dialog picks the next screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The flags connRes, loginComplete, checkUpdate and needUpdate are written by mCallback,
 * onItemClick and onActivityResult and read by BindTask on its worker thread. The lock together
 * with loginComplete is the hand-off between those threads.
 */
public class SearchBleDeviceActivity extends BaseActivity{

    private LayoutInflater inflater;
    private View vRefresh;
    private ImageView ivRefresh;
    private TextView tvSelectTips;
    private TextView tvRefresh;
    private ImageView ivPic;
    private RotateAnimation animation;
    private ListView listView;
    private BleAdapter bleAdapter;
    /**
     * Starts as the manager for the launch type and is replaced in onItemClick when the tapped
     * device has a different type. The callback registration has to move with it.
     */
    private BleManager mManager;
    private BleDevice bleDevice;
    /**
     * Read once from the intent (-1 when the extra is absent) and never reassigned, so onItemClick
     * always compares a tap against the launch type, not against the current manager's type.
     */
    private short deviceType;
    /**
     * Created by each BindTask in onPreExe and null until the first bind, hence the null check
     * when the Bluetooth-enable request is declined.
     */
    private LoadingDialog loadingDialog;
    /**
     * Reset by each scan and set when a device arrives; it is only read for the click log.
     */
    private boolean scaned = false;
    private Handler mHandler = new Handler();
    /**
     * false means a NOX2W disconnect warning is still owed. showLoading and a tap clear it; the
     * first NOX2W disconnect shows the dialog and sets it back, so later disconnects stay silent.
     */
    private boolean isShowDisconnectTip = true;

    /**
     * Drops the link when run. The NOX2W disconnect branch removes it from mHandler so a pending
     * post cannot cut a later connection.
     */
    Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mManager.disconnect();
        }
    };

    /**
     * Handles a tap by stopping the scan, aiming mManager at the chosen device, and then either
     * opening the NOX2W configuration screen or starting BindTask.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.showMsg(TAG + " onItemClick pos:" + position + "," +
                    "scaned:" + scaned);
            // Resets the hand-off flags so a login or upgrade result left from an earlier attempt
            // cannot decide this bind.
            connRes = false;
            loginComplete = false;
            checkUpdate = true;
            needUpdate = false;
            mManager.stopScan();
            bleDevice = bleAdapter.getItem(position);
            // The device type differs from the launch type, so the callback moves from the old
            // manager to the manager for the new type.
            if (bleDevice.deviceType != deviceType) {
                mManager.unRegistCallBack(mCallback);

                mManager = (BleManager) DeviceManager
                        .getManager(mContext, bleDevice);
                // Without this registration the new manager's replies would never reach mCallback,
                // and BindTask would wait out the full 25 seconds.
                mManager.registCallBack(mCallback, TAG);
            }
            mManager.setDevice(bleDevice);
            loginComplete = false;
            // Arms the one-time NOX2W disconnect warning for this attempt.
            isShowDisconnectTip = false;
            if (bleDevice.deviceType == DeviceType.NOX2W) {
                go2Nox2WConfig();
            } else {
                new BindTask(mContext).execute();
            }
        }
    };
    // 绑定线程等待连接/登录结果所用的锁
    private final Object lock = new Object();
    /**
     * Hands each found device to the UI thread, so the adapter list and notifyDataSetChanged are
     * only touched there.
     */
    private BleManager.DeviceFoundListener deviceFoundListener = new BleManager.DeviceFoundListener
            () {
                @Override
                public void onDeviceFound(final BleDevice device) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scaned = true;
                            bleAdapter.addBleDevice(device);
                            bleAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };

    /**
     * Turns manager events into UI updates and into the wake-up BindTask waits for. Connection
     * states are handled on the UI thread; data replies run on the caller's thread and only take
     * the lock to signal.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, final CONNECTION_STATE state) {
            LogUtil.showMsg(TAG + " onStateChangeCallBack state:"
                    + state);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // NOX2W binding does not go through BindTask, so a NOX2W disconnect only
                    // clears the loading view and warns once. For other types the disconnect wakes
                    // BindTask with connRes unchanged; it is usually still false, so the bind
                    // fails with the connect-failure dialog.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        if (bleDevice != null && bleDevice.deviceType == DeviceType.NOX2W) {
                            hideLoading();
                            if (!isShowDisconnectTip) {
                                isShowDisconnectTip = true;
                                DialogUtil.showWarningType(mContext, getString(R.string.nox2w_connect_failed),
                                        getString(R.string.nox2w_ble_connect_failed_tip),
                                        getString(R.string.confirm), true);
                            }
                            mHandler.removeCallbacks(mConnectTimeoutRunnable);
                        } else {
                            synchronized (lock) {
                                loginComplete = true;
                                lock.notify();
                            }
                        }
                    } else if (state == CONNECTION_STATE.STOP_SCAN) {
                        initRefreshView();
                        bleAdapter.notifyDataSetChanged();
                    } else if (state == CONNECTION_STATE.CONNECTED) {
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            LogUtil.log(TAG + " cd:" + callbackData);
            // Types 0 and 32 share one path; any other type is ignored and leaves BindTask
            // waiting.
            switch (callbackData.getType()) {
                case 0:
                case 32:
                    // Only a reply that passes the manager's status check marks the connection as
                    // good. A failed reply still falls through to the notify below with connRes
                    // false, so BindTask fails at once instead of timing out.
                    if (mManager.checkCallbackDataStatus(callbackData)) {
                        connRes = true;
                        loginComplete = true;
                        // Cleared when returning from UpgradeActivity, so the rebind after an
                        // upgrade does not check the version again.
                        if (checkUpdate) {
                            VersionInfo ver = GlobalInfo.getDeviceVersion(bleDevice.deviceType);
                            LogUtil.showMsg(TAG + " getDeviceVersion ver:" + ver +
                                    ",managerV:" + mManager.getVersionCode());
                            // A result of 1 sends BLE types to the upgrade screen. A result of -1
                            // (failed version fetch, per the comment below) clears connRes again,
                            // so BindTask treats this as a connection failure and shows the
                            // connect-failure dialog.
                            int versionResult = ver.hasNewVersion(bleDevice.deviceId, bleDevice.deviceType, mManager.getVersionCode());
                            if (versionResult == 1) {
                                if (DeviceType.isBleDevice(bleDevice.deviceType)) {
                                    // Makes BindTask return false quietly; the bind resumes from
                                    // onActivityResult with request code 1015.
                                    needUpdate = true;
                                    //跳转去升级页面
                                    Intent intent = new Intent(mContext, UpgradeActivity.class);
                                    // The launch extras are reused, so UpgradeActivity receives
                                    // them along with the device under "device".
                                    Bundle bundle = getIntent().getExtras();
                                    bundle.putSerializable("device", bleDevice);
                                    intent.putExtras(bundle);
                                    startActivity4Result(intent, 1015);
                                }
                            } else if (versionResult == -1) {//网络请求失败了就不绑定了
                                LogUtil.logTemp(TAG + "   网络请求升级详情失败,绑定失败");
                                connRes = false;
                            }
                        }
                    }
                    // Wakes BindTask whatever the status was. loginComplete being true also stops
                    // the timeout fallback in BindTask from treating a bare connection as success.
                    synchronized (lock) {
                        loginComplete = true;
                        lock.notify();
                    }
                    break;
            }
        }
    };

    /**
     * true once the device answered with a good status, or when returning from an upgrade.
     * BindTask only proceeds to the server bind when this is true.
     */
    private boolean connRes = false;
    /**
     * The condition BindTask waits on. Set before notify, so a reply that arrives before the wait
     * starts is not lost.
     */
    private boolean loginComplete = false;
    /**
     * Whether a good reply should trigger the firmware version check.
     */
    private boolean checkUpdate = true;
    /**
     * true while an upgrade screen has taken over the bind.
     */
    private boolean needUpdate = false;

    /**
     * Detaches the scan listener from the manager so a late scan result cannot reach this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        mManager.setDeviceListener(null);
        deviceFoundListener = null;
    }

    /**
     * Each loading view re-arms the NOX2W disconnect warning.
     */
    @Override
    public void showLoading() {
        isShowDisconnectTip = false;
        super.showLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_ble);
        ButterKnife.inject(this);

        findView();
        initListener();
        initUI();
    }

    public void findView() {
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        tvSelectTips = (TextView) findViewById(R.id.tips);
        vRefresh = findViewById(R.id.layout_refresh);
        tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        listView = (ListView) findViewById(R.id.list);
    }

    public void initListener() {
        vRefresh.setOnClickListener(this);

        listView.setOnItemClickListener(onItemClickListener);
    }

    public void initUI() {
        // -1 when the caller gave no type. That value, like RESTON, falls into the final else
        // branch of the picture and title selection below.
        deviceType = getIntent().getShortExtra("deviceType", (short) -1);
        inflater = getLayoutInflater();
        LogUtil.showMsg(TAG + " initUI dtype:" + deviceType);
        // A placeholder device that only carries the type, so DeviceManager can return the
        // matching manager before any real device is chosen.
        bleDevice = new BleDevice();
        bleDevice.deviceType = deviceType;
        mManager = (BleManager) DeviceManager.getManager(mContext, bleDevice);
        mManager.setDeviceListener(deviceFoundListener);
        // One full turn about the icon's centre every 2 seconds, repeating at a steady speed until
        // initRefreshView clears it.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2 * 1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        //显示对应的图片和提示
        if (deviceType == DeviceType.SLEEPDOT) {
            ivPic.setImageResource(R.drawable.device_pic_dot_dotid);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_dot_dotid);
            mHeaderView.setTitle(getString(R.string.search_device_, getString(R.string.sleepdot_pname)));
            tvSelectTips.setText(getString(R.string.tips_select_device_id_, getString(R.string.sleepdot_pname)));
        } else if (deviceType == DeviceType.SLEEPDOT2) {
            ivPic.setImageResource(R.drawable.device_pic_dot2_dot2id);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_dot2_dot2id);
            mHeaderView.setTitle(getString(R.string.search_device_, getString(R.string.device_sleepdot2)));
            tvSelectTips.setText(getString(R.string.tips_select_device_id_, getString(R.string.device_sleepdot2)));
        } else if (deviceType == DeviceType.NOX2) {
            ivPic.setImageResource(R.drawable.device_pic_nox2_nox2id);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_nox2_nox2id);
            mHeaderView.setTitle(getString(R.string.search_device_, getString(R.string.nox2)));
            tvSelectTips.setText(getString(R.string.tips_select_device_id_, getString(R.string.nox2)));
        } else if (deviceType == DeviceType.NOX2W) {
            ivPic.setImageResource(R.drawable.device_pic_nox2_nox2id);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_nox2_nox2id);
            mHeaderView.setTitle(getString(R.string.search_device_, getString(R.string.nox2w_pname)));
            tvSelectTips.setText(getString(R.string.tips_select_device_id_, getString(R.string.nox2w_pname)));
        } else if (deviceType == DeviceType.PILLOW){
            ivPic.setImageResource(R.drawable.device_pic_xiangshuipillow_id);
            SleepUtil.MeasureIv(this,ivPic,R.drawable.device_pic_xiangshuipillow_id);
            mHeaderView.setTitle(getString(R.string.search_device_,getString(R.string.pillow_name2)));
            tvSelectTips.setText(getString(R.string.tips_select_device_id_,getString(R.string.pillow_name2)));
        } else if (DeviceType.RESTON_Z400T == deviceType) {
            ivPic.setImageResource(R.drawable.device_pic_reston_z400t_id);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_reston_z400t_id);
            mHeaderView.setTitle(getString(R.string.search_device_, getString(R.string.restonz4_name1)));
            tvSelectTips.setText(getString(R.string.tips_select_device_id_, getString(R.string.restonz4_name1)));
        } else {
            ivPic.setImageResource(R.drawable.device_pic_reston_id);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_reston_id);
            mHeaderView.setTitle(getString(R.string.search_device_, getString(R.string.reston)));
            tvSelectTips.setText(getString(R.string.tips_select_device_id_, getString(R.string.reston)));
        }

        bleAdapter = new BleAdapter();

        listView.setAdapter(bleAdapter);
        // Scanning starts straight from setup, so the list begins filling as soon as the screen
        // opens.
        scanBleDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks are only registered while the activity is in the foreground. During
        // UpgradeActivity this activity is paused and gets no manager events until it resumes.
        mManager.registCallBack(mCallback, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mManager.unRegistCallBack(mCallback);
    }

    /**
     * With Bluetooth on, this clears the list, starts the spinner and scans. With Bluetooth off,
     * it asks the system to enable Bluetooth, and a new scan starts from onActivityResult.
     */
    private void scanBleDevice() {
        if (mManager.isBluetoothOpen()) {
            scaned = false;
            bleAdapter.clearData();
            bleAdapter.notifyDataSetChanged();
            initSearchView();
            mManager.setDeviceListener(deviceFoundListener);
            // The scan runs for 5000 ms (assuming the argument is in milliseconds); its end
            // arrives as STOP_SCAN in mCallback, which restores the refresh view.
            mManager.scan(5000);
        } else {
            // Request code 2457 ties the system enable dialog to the rescan in onActivityResult.
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, 2457);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logE(TAG + "  onActivityResult  requestCode:"+requestCode+"   resultCode:"+resultCode+"    data:"+data);
        if (requestCode == 2457) {
            if (SleepUtil.isSamsungNote3() && resultCode == 0) {//该机型上resultCode一直返回的是0
                scanBleDevice();
            } else if (resultCode == RESULT_OK) {
                scanBleDevice();
            } else {
                // The user declined to enable Bluetooth, so no scan runs and any open loading
                // dialog is closed.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }
        } else if (requestCode == 1015) {
            checkUpdate = false;
            needUpdate = false;
            connRes = true;
            loginComplete = true;
            // If the upgrade did not return RESULT_OK, data is not read, and bleDevice keeps the
            // version it already had for the bind request.
            float curVerCode = 0;
            String curVerName = "";
            if (resultCode == RESULT_OK) {
                curVerCode = data.getFloatExtra("curVerCode", 0);
                curVerName = data.getStringExtra("curVerName");
                bleDevice.versionCode = curVerCode;
                bleDevice.versionName = curVerName;
            }
            LogUtil.log(TAG + " onActivityResult upgrade connRes:" + connRes + ",curVerCode:" + curVerCode + ",curVerName:" + curVerName);
            BindTask bindTask = new BindTask(this);
            bindTask.execute();
        }
    }

    /**
     * Idle state of the refresh control: prompt text, static icon, no rotation.
     */
    private void initRefreshView() {
        tvRefresh.setText(R.string.tips_seach_device);
        ivRefresh.clearAnimation();
        ivRefresh.setImageResource(R.drawable.bg_refresh);
    }

    /**
     * Busy state of the refresh control: "searching" text with the rotating loading icon.
     */
    private void initSearchView() {
        tvRefresh.setText(R.string.searching);
        ivRefresh.setImageResource(R.drawable.device_loading);
        ivRefresh.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v == vRefresh) {
            scanBleDevice();
        }
    }

    /**
     * NOX2W devices are not bound here; the selected device is passed on under "extra_device".
     */
    private void go2Nox2WConfig() {
        hideLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", bleDevice);
        startActivityWithBundle(Nox2WConfigurationActivity.class, bundle);
    }

    /**
     * Backs the list with the devices found in the current scan, in arrival order.
     */
    class BleAdapter extends BaseAdapter {
        private List<BleDevice> list = new ArrayList<BleDevice>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public BleDevice getItem(int position) {
            return list.get(position);
        }

        /**
         * Every row reports id 0; onItemClick looks devices up by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through a ViewHolder and shows the model name and device name of
         * each device.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_reston_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvDeviceId = (TextView) convertView.findViewById(R.id.tv_deviceid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BleDevice item = getItem(position);
            holder.tvName.setText(item.modelName);
            holder.tvDeviceId.setText(item.deviceName);
            return convertView;
        }

        /**
         * Skips devices whose address is already listed, so repeated advertisements during one
         * scan show one row. For example, with A and B listed, a second report from A leaves two
         * rows.
         */
        public void addBleDevice(BleDevice bleDevice) {
            boolean exists = false;
            for (BleDevice d : list) {
                if (d.address.equals(bleDevice.address)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                list.add(bleDevice);
            }
        }

        public void removeTips(BleDevice tips) {
            list.remove(tips);
        }

        public List<BleDevice> getData() {
            return list;
        }

        public void clearData() {
            list.clear();
        }

        class ViewHolder {
            TextView tvName;
            TextView tvDeviceId;
        }
    }

    /**
     * Connects, waits for the device reply, posts the bind, and then refreshes local scene and
     * device data. The Boolean result tells onPostExecute whether to show the result dialog or an
     * error.
     */
    class BindTask extends BaseTask<Void, Integer, Boolean> {
        private String errMsg;
        private boolean showErrMsg = true;
        /**
         * Used below to stop music before a NOX2 becomes the scene's sleep-aid device.
         */
        private AppManager appManager = AppManager.getInstance(mContext);

        BindTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExe() {
            // A non-cancelable dialog covers the screen for the whole background run and is closed
            // in onProgressUpdate or onPostExecute.
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                LogUtil.showMsg(TAG + "  manager" + mManager + " connect d:" + bleDevice + ",loginC:" + loginComplete);
                // connRes is already true after an upgrade, so the existing connection is reused.
                if (!connRes) {
                    mManager.connectDevice(bleDevice);
                }
                // Checking loginComplete under the lock avoids waiting after the notify has
                // already happened. Otherwise the wait ends on the callback's notify or after 25 *
                // 1000 = 25000 ms.
                synchronized (lock) {
                    if (!loginComplete)
                        lock.wait(25 * 1000);
                }
                LogUtil.showMsg(TAG + " connect res:" + mManager.getConnectionState() +
                        ",connRes:" + connRes);
                // A live connection counts as success only when no login reply woke the wait.
                if (!loginComplete && mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    connRes = true;
                }
                // The connection failed. The error dialog is shown from onProgressUpdate, and
                // showErrMsg is cleared so onPostExecute does not add a second message.
                if (!connRes) {
                    showErrMsg = false;
                    publishProgress(-1);
                    return false;
                }
                // UpgradeActivity owns the flow now, so the task ends quietly and is restarted
                // from onActivityResult.
                if (needUpdate) {
                    showErrMsg = false;
                    return false;
                }

                if (mManager instanceof RestonManager) {
                    ((RestonManager) mManager).loginWithCipherId();
                }
                // The bind request carries the device's id, type as text, name, version name and
                // MAC address.
                Map<String, Object> args = new HashMap<>();
                args.put("deviceId", bleDevice.deviceId);
                args.put("deviceType", String.valueOf(bleDevice.deviceType));
                args.put("deviceName", bleDevice.deviceName);
                args.put("deviceVersion", bleDevice.versionName);
                args.put("macAddr", bleDevice.address);
                String res = NetUtils.post(WebUrlConfig.URL_BIND_DEVICE, args);
                LogUtil.showMsg(TAG + " bind args:" + args + ",res:" + res);
                // A null reply skips everything below and returns false with showErrMsg still
                // true, so the user sees the generic bind failure.
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    // Only status 0 counts as bound; any other status keeps the server's "msg" for
                    // the error dialog.
                    if (json.optInt("status") == 0) {
                        JSONObject data = json.optJSONObject("data");
                        JsonParser.parseVersionInfoData(data);
                        if (bleDevice.deviceType == DeviceType.SLEEPDOT
                                || bleDevice.deviceType == DeviceType.SLEEPDOT2) {
                            GlobalInfo.mStop = false;
                        }
                        //如果是绑定的是监测设备并且手上没有监测设备
                        if (!GlobalInfo.user.hasBleMonitorDevice() && !GlobalInfo.getSceneStatus()
                                && bleDevice.deviceType != DeviceType.NOX2) {
                            //查看配置有没有睡眠辅助设备
                            short sleepHelperType = SceneUtils.getSleepHelpDeviceType(100);
                            //在配置中睡眠辅助会占用监测设备的配置
                            boolean conflict = SelectDeviceTool.judeMotionAndSleepHelperConfig(bleDevice.deviceType, sleepHelperType);
                            //没有与睡眠辅助设备冲突
                            if (!conflict) {
                                // Scene 100 is cast to SceneSleep. The new device becomes its
                                // monitor device, the whole scene is posted back, and the server
                                // reply is parsed into local scene state.
                                SceneSleep sceneSleep = (SceneSleep) SceneUtils.getScene(100);
                                sceneSleep.changeMonitorDevice(bleDevice.deviceId, bleDevice.deviceType);
                                HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
                                objectHashMap.put("scene", SceneUtils.toJson(sceneSleep));
                                String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, objectHashMap);
                                SceneUtils.parseSceneInfos(sceneRes);
                            }
                        } else if (!GlobalInfo.user.hasSleepHelperDevice() && !GlobalInfo.getSceneStatus() &&
                                bleDevice.deviceType == DeviceType.NOX2) {
                            // The mirror case for a NOX2: it becomes the sleep-aid device unless
                            // the configured monitor type conflicts with it.
                            short monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                            boolean conflict = SelectDeviceTool.judeMotionAndSleepHelperConfig(monitorDeviceType, bleDevice.deviceType);
                            if (!conflict) {
                                // Any playing music is stopped before the sleep-aid device is
                                // replaced in the scene.
                                if (appManager.musicIsPlaying(null)) {
                                    appManager.musicStop(null, false);
                                }
                                SceneSleep sceneSleep = (SceneSleep) SceneUtils.getScene(100);
                                sceneSleep.changeSleepAidDevice(bleDevice.deviceId, bleDevice.deviceType);

                                HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
                                objectHashMap.put("scene", SceneUtils.toJson(sceneSleep));
                                String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, objectHashMap);
                                SceneUtils.parseSceneInfos(sceneRes);

                                //音量配置保存
                                if (User.sleepHelperConfigs.size() > 0) {
                                    // The volume of the first sleep-helper config is saved locally
                                    // after the scene update.
                                    SPUtils.save("sp_key_sleephelper_volume", User.sleepHelperConfigs.get(0).getVolume());
                                }

                            }

                        }

                        // Reloads the full device list so local data includes the new device. A
                        // failure here does not undo the bind, and the task still returns true.
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        if (deviceRes != null) {
                            json = new JSONObject(deviceRes);
                            if (json.optInt("status") == 0) {
                                JSONArray jsonArr = json.optJSONArray("data");
                                // An empty string is stored when the reply has no data array,
                                // replacing the old cached list.
                                String deviceInfo = "";
                                if (jsonArr != null) {
                                    deviceInfo = jsonArr.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                JsonParser.parseDeviceInfo(deviceInfo, false);
                                // Points the manager at the stored copy of its type's device as
                                // parsed from the fresh list, in place of the tapped scan result.
                                mManager.setDevice(GlobalInfo.user.getDevice(mManager.getDeviceType()));

                                // For each NOX, NOX2 or NOX2W device, fetches its small-light
                                // config, sets it on the device and caches it per user under the
                                // device id.
                                int deviceCount = GlobalInfo.user.getDevices().size();
                                for (int i = 0; i < deviceCount; i++) {
                                    Device device = GlobalInfo.user.getDevices().get(i);
                                    switch (device.deviceType) {
                                        case DeviceType.NOX:
                                        case DeviceType.NOX2:
                                        case DeviceType.NOX2W:
                                            HashMap<String, Object> map = new HashMap<String, Object>();
                                            map.put("deviceId", device.deviceId);
                                            String smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                            LogUtil.log(TAG + " bind ok device:" + device + ",config:" + smallLightConfig);
                                            ((Nox) device).smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);

                                            // A missing config is cached as an empty string
                                            // instead of null.
                                            if (smallLightConfig == null) {
                                                smallLightConfig = "";
                                            }
                                            String key = device.deviceId + "_key_small_light_config";
                                            SPUtils.saveWithUserId(key, smallLightConfig);

                                            break;
                                    }
                                }
                            }
                        }

                        //如果绑定的是nox2,更新场景信息
                        if (bleDevice != null && bleDevice.deviceType == DeviceType.NOX2) {
                            // A NOX2 bind changes scene and clock data on the server, so both are
                            // reloaded. Home screen listeners are told through a broadcast when a
                            // NOX2 scene exists.
                            String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                            SceneUtils.parseSceneInfos(sceneRes);
                            SceneUtils.getClockInfos();
                            if (SceneUtils.hasNox2()) {
                                Intent broadcast = new Intent("action_home_fragment_album_list_changed");
                                sendBroadcast(broadcast);
                            }

                        }

                        return true;
                    } else {
                        // Kept for onPostExecute. When it is empty there, the generic bind-failure
                        // text is shown instead.
                        errMsg = json.optString("msg");
                    }
                }
            } catch (Exception e) {
                // Any exception in connecting, waiting, posting or parsing ends here and returns
                // false with showErrMsg still true, so the generic failure dialog appears.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (ActivityUtil.isActivityAlive(SearchBleDeviceActivity.this) &&
                    values[0] < 0) {
                loadingDialog.dismiss();
                DialogUtil.showConnectFailDialg(deviceType, SearchBleDeviceActivity.this);
            }
        }

        /**
         * All UI work is skipped if the activity has already gone away while the task ran.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Log.e(TAG,"onPostExecute================ result = "+result);
            super.onPostExecute(result);
            if (ActivityUtil.isActivityAlive(SearchBleDeviceActivity.this)) {
                if (result) {
                    // While the scene status is off, two flags are set so the sleep-scene screens
                    // can react to the newly added device.
                    if (!GlobalInfo.getSceneStatus()) {
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, true);
                        editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, true);
                        editor.commit();
                    }
                    // A NOX2 manager is sent the current sleep-scene config once a NOX2 scene
                    // exists.
                    if (mManager instanceof Nox2BManager) {
                        if (SceneUtils.hasNox2()) {
                            SleepSceneConfig config = SceneUtils.getSleepSceneConfig();
                            ((Nox2BManager) mManager).sceneConfigSetSync(config);
                        }
                    }
                    loadingDialog.dismiss();
                    goBack();
                } else {
                    loadingDialog.dismiss();
                    // Cleared for connection failures, which already showed their own dialog, and
                    // for upgrades, which are not failures.
                    if (showErrMsg) {
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = getString(R.string.bind_fail);
                        }
                        DialogUtil.showTips(mContext, errMsg);
                    }
                }
            }
        }

    }

    /**
     * Shows the bind result. Dismissing it leaves this screen for the device list or the main
     * screen.
     */
    private void goBack() {
        BindResultDialog dialog = new BindResultDialog(mContext, bleDevice);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();

                // 根据入口判断跳转到那个页面
                if (mSp.getString("add_device_from_key", "add_device_from_add_device_list")
                        .equals("add_device_from_add_device_list")) {
                    // A missing "add_device_from_key" entry counts as coming from the add-device
                    // list, so it also leads to the device screen.
                    BindResultDialog.goDeviceActivity(SearchBleDeviceActivity.this, true);
                } else {
                    BindResultDialog.goMainActivity(SearchBleDeviceActivity.this);
                }

                // The search screen is closed whichever screen comes next.
                finish();
            }
        });
        dialog.show();

    }
}
