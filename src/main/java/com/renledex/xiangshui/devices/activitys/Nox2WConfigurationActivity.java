/*
 * Puts a BLE-reachable device onto a Wi-Fi network and, when opened from the BLE search screen,
 * binds it to the user's account. init asks WifiAccountActivity for the SSID and password,
 * onActivityResult starts a BindTask, and the task sends the credentials over BLE, drops the link,
 * waits, reconnects over BLE to poll Wi-Fi status and IP, then calls connectDevice() without a BLE
 * type for the TCP step and uploads bind data. The background loops and mCallback share
 * mNox2WConfigResult and mNox2WifiNeedConfigRun: callbacks write them, the task polls them every
 * 400 ms. Progress goes to the ScoreBar through publishProgress, with -4 meaning failure.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.Nox2WUpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.devices.bean.ResultNox2Gesture;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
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

public class Nox2WConfigurationActivity extends BaseActivity {



    /**
     * Filled by the view injector; showConfigView and showConfigFaiedView switch these between the
     * progress state and the failure state.
     */
    @InjectView(R.id.iv_fail) ImageView mImFail;
    @InjectView(R.id.cv_progress) ScoreBar mCvProgress;
    @InjectView(R.id.tv_progress_title) TextView mTvProgressTitle;
    @InjectView(R.id.tv_progress_msg) TextView mTvProgressMsg;
    @InjectView(R.id.tv_see_fail_reason) TextView mTvSeeFailReason;
    @InjectView(R.id.btn_retry) Button mBtnRetry;
    @InjectView(R.id.tv_cancel) View cancelView;

    /**
     * Intent key for the BleDevice; the same key carries it on to WifiAccountActivity, the upgrade
     * screen and the detail screen.
     */
    public static final String EXTRA_DEVICE = "extra_device";

    /**
     * onActivityResult acts only on this request code, used for both the first account prompt and
     * each retry.
     */
    private static final int REQUEST_CODE_GET_WIFI_ACCOUNT = 1001;
    private static final int REQUEST_CODE_UPDATE = 1002;

    /**
     * Taken from the account screen's result; a non-empty SSID is required before binding starts,
     * while the password is passed on as received.
     */
    String mWifiSsid;
    String mWifiPsw;
    private BleDevice mBleDevice;
    private Nox2WManager mManager;

    private BindTask mBindTask;
    /**
     * Index 0 says a result arrived and index 1 whether it succeeded. Callbacks replace the whole
     * array instead of changing an element, and BindTask re-reads the field on every pass,
     * resetting it to {false, false} before each stage waits.
     */
    boolean[] mNox2WConfigResult = new boolean[]{false, false};
    /**
     * While false, a BLE CONNECTED callback sends the credentials; while true, it marks the
     * connection as a success. In the status poll it is reused to mean the device has not yet
     * reported Wi-Fi up.
     */
    boolean mNox2WifiNeedConfigRun;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox2w_configuration);
        ButterKnife.inject(this);
        mBleDevice = (BleDevice) getIntent().getSerializableExtra(EXTRA_DEVICE);
        if (mBleDevice == null) {
            // Every later step, including the manager lookup and all result routing, reads
            // mBleDevice, so a missing extra stops the screen at once.
            throw new RuntimeException(TAG + "  蓝牙设备为空，无法初始化");
        }
        showConfigView();
        // The cast requires that the manager for this device be a Nox2WManager; any other type
        // throws ClassCastException.
        mManager = (Nox2WManager) DeviceManager.getManager(mContext, mBleDevice);
        // Forcing BLE selects the BLE branches in doInBackground and in mCallback for the first
        // stage.
        mManager.mConnectType = DeviceManager.ConnectType.BLE;
        Intent intent = new Intent(mContext, WifiAccountActivity.class);
        intent.putExtra(EXTRA_DEVICE, mBleDevice);
        startActivity4Result(intent, REQUEST_CODE_GET_WIFI_ACCOUNT);
    }

    @Override
    @OnClick({R.id.tv_see_fail_reason, R.id.btn_retry, R.id.tv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // A missing entry counts as the device-list origin. For example,
                // "add_device_from_register" goes to the main screen, and any value other than the
                // two named ones goes to the BLE detail screen for this device.
                String from = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
                if(from.equals("add_device_from_add_device_list")) {
                    BindResultDialog.goDeviceActivity(this, false);
                }
                else if(from.equals("add_device_from_register")) {
                    BindResultDialog.goMainActivity(this);
                }
                else {
                    BindResultDialog.goNoxBleDetailActivity(this, mBleDevice);
                }
                break;
            case R.id.tv_see_fail_reason:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2w_connect_fail"));
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
                break;
            case R.id.btn_retry:
                reStart();
                break;
        }
    }

    /**
     * 解析返回的uploadV2信息
     *
     * @param uploadInfo
     */
    private void parseUpdateV2Infos(String uploadInfo) {
        // Parses the response into ResultNox2Gesture, saves the gesture data for this device type,
        // orders up to five color items by their numeric ID and turns each "r,g,b,w" value into a
        // NoxLight.
        List<NoxLight> noxLightList = new ArrayList<NoxLight>();
        // Both arrays have five slots, so the server's color list may hold at most five items; a
        // sixth index lands outside them.
        Nox2GestureItem[] tempColorsGestureList = new Nox2GestureItem[5];
        String[] settingItemList = new String[5];
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(uploadInfo)) {
            ResultNox2Gesture deviceGestureSetBean = gson.fromJson(uploadInfo, ResultNox2Gesture.class);
            if (deviceGestureSetBean != null && deviceGestureSetBean.getData() != null) {
                //解析出保持信息
                Nox2Gesture nox2Gesture = deviceGestureSetBean.getData();
                SPUtils.saveWithUserIdAndDeviceType(mBleDevice.deviceType,
                        "sp_key_gesture_info", gson.toJson(nox2Gesture));
                //生成颜色列表
                List<Nox2GestureItem> colorsGestureList = nox2Gesture.getColor();
                if (colorsGestureList != null) {
                    for (int i = 0; i < colorsGestureList.size(); i++) {
                        Nox2GestureItem item = colorsGestureList.get(i);
                        tempColorsGestureList[i] = item;
                        String settingItem = item.getSettingItem();
                        settingItemList[i] = settingItem;
                    }
                    int[] temRs = new int[5];
                    //先保存到临时颜色列表，然后ID排序后存到列表，不然可能乱序
                    for (int i = 0; i < settingItemList.length; i++) {
                        String itemIdStr = settingItemList[i];
                        if (itemIdStr == null) {
                            // Empty slots get Integer.MAX_VALUE, which makes them sort behind
                            // every real ID.
                            temRs[i] = Integer.MAX_VALUE;
                            continue;
                        }
                        // The ID is the text between the first and second "r" in the setting item,
                        // parsed as an int; for example "ar12" gives 12.
                        String[] idDatas = itemIdStr.split("r");
                        int id = Integer.parseInt(idDatas[1]);
                        temRs[i] = id;
                    }
                    // The same swaps are applied to the item array, so each item stays paired with
                    // its ID after sorting.
                    sort(temRs, tempColorsGestureList);
                    for (int i = 0; i < tempColorsGestureList.length; i++) {
                        Nox2GestureItem nox2Gesture1 = tempColorsGestureList[i];
                        if (nox2Gesture1 == null) {
                            continue;
                        }
                        NoxLight noxlight = new NoxLight();
                        String settingValue = nox2Gesture1.getSettingValue();
                        if (!TextUtils.isEmpty(settingValue)) {
                            String[] colorSplit = settingValue.split(",");
                            // A value without exactly four comma parts ends the method before the
                            // save at its end, leaving the stored custom colors unchanged even
                            // though the gesture data has already been saved above.
                            if (colorSplit.length != 4) {
                                return;
                            }
                            int red = Integer.valueOf(colorSplit[0]);
                            int green = Integer.valueOf(colorSplit[1]);
                            int blue = Integer.valueOf(colorSplit[2]);
                            int w = Integer.valueOf(colorSplit[3]);
                            // Only the low eight bits are kept; for example 300 & 0xff gives 44.
                            noxlight.r = (byte) (red & 0xff);
                            noxlight.g = (byte) (green & 0xff);
                            noxlight.b = (byte) (blue & 0xff);
                            noxlight.w = (byte) (w & 0xff);
                            noxLightList.add(noxlight);
                        }
                    }
                }
            }
        }
        //保存到SP

        SPUtils.saveWithUserId("key_nox2w_gesture_custom_color", gson.toJson(noxLightList));
    }

    /**
     * Bubble sort, ascending on temRs, mirroring every swap in tempColorsGestureList; both arrays
     * must be the same length. For example {2, MAX, 1}: pass one swaps MAX and 1 to give {2, 1,
     * MAX}, pass two swaps 2 and 1 to give {1, 2, MAX}. The strict comparison leaves equal IDs in
     * their original order.
     */
    public void sort(int[] temRs, Nox2GestureItem[] tempColorsGestureList) {
        for (int i = 0; i < temRs.length - 1; i++) {
            for (int j = 0; j < temRs.length - 1 - i; j++) {
                if (temRs[j] > temRs[j + 1]) {
                    int temp = temRs[j];
                    temRs[j] = temRs[j + 1];
                    temRs[j + 1] = temp;

                    Nox2GestureItem tempNox2Gesture = tempColorsGestureList[j];
                    tempColorsGestureList[j] = tempColorsGestureList[j + 1];
                    tempColorsGestureList[j + 1] = tempNox2Gesture;
                }
            }
        }
    }

    private void showSuccessDialog() {
        // Routing waits until the user dismisses the result dialog.
        BindResultDialog dialog = new BindResultDialog(mContext, mBleDevice);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                new Intent();
                VersionInfo ver = GlobalInfo.getDeviceVersion(mBleDevice.deviceType);
                LogUtil.showMsg(TAG+ " 更新版本:" + ver + ",固件版本:" +  mManager.getVersionCode());
                //有新固件则进入升级页面
                if(ver.hasNewVersion( mManager.getVersionCode())) {
                    Intent intent = new Intent(mContext, Nox2WUpgradeActivity.class);
                    String from = getIntent().getStringExtra("extra_from");
                    intent.putExtra("extra_from", from);
                    intent.putExtra(EXTRA_DEVICE, mBleDevice);
                    startActivity4I(intent);
                    finish();
                }
                //不更新，则走原流程跳转页面
                else {
                    finish();
                    String from = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
                    if(from.equals("add_device_from_add_device_list")) {
                        BindResultDialog.goDeviceActivity(Nox2WConfigurationActivity.this, true);
                    }
                    else {
                        BindResultDialog.goMainActivity(Nox2WConfigurationActivity.this);
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered under TAG and undone in onDestroy; startBind registers the same callback
        // earlier, because the first result arrives before onResume.
        mManager.registCallBack(mCallback, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mManager.unRegistCallBack(mCallback);
    }

    private void startBind() {
        showConfigView();
        // Registered before the task starts. This runs from onActivityResult, before onResume;
        // a request sent first would carry the closed screen's sender, and its reply would not
        // come here.
        mManager.registCallBack(mCallback, TAG);
        // Cancelling the earlier task keeps a second task from starting while the old one still
        // polls the shared result fields.
        if (mBindTask != null) {
            mBindTask.cancel(true);
        }
        mBindTask = new BindTask();
        // The thread pool lets the long polling loop run without waiting behind other AsyncTasks
        // on the default serial executor.
        mBindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The new task starts only when the account screen returns; if the user backs out of it,
     * onActivityResult finishes this screen.
     */
    private void reStart() {
        if (mBindTask != null) {
            mBindTask.cancel(true);
        }
        Intent intent = new Intent(mContext, WifiAccountActivity.class);
        intent.putExtra(EXTRA_DEVICE, mBleDevice);
        startActivity4Result(intent, REQUEST_CODE_GET_WIFI_ACCOUNT);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling here covers every way the screen closes, including the finish after the
        // account screen was cancelled.
        if (mBindTask != null) {
            mBindTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logE(TAG + " onActivityResult  请求码：" + requestCode + "  结果码:" + resultCode + "  Data:" + data);
        if (requestCode == REQUEST_CODE_GET_WIFI_ACCOUNT) {
            // With RESULT_OK the intent is read without a null check, so the account screen must
            // return data with its OK result. An OK result with an empty SSID starts nothing and
            // leaves the progress view showing.
            if (resultCode == RESULT_OK) {
                mWifiSsid = data.getStringExtra("extra_ssid");
                mWifiPsw = data.getStringExtra("extra_psw");
                LogUtil.logE(TAG + "  获取到的SSID:" + mWifiSsid);
                if (!TextUtils.isEmpty(mWifiSsid)) {
                    startBind();
                }
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked only while a task reports itself running; running is set in onPreExecute
        // and cleared in onPostExecute.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBindTask != null && mBindTask.isRunning()) {
            DialogUtil.showTips(mContext, R.string.config_wifi_not_exit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the four stages in order (send credentials, wait, BLE reconnect with Wi-Fi check, TCP
     * connect with server bind) and returns true only when the last one succeeds. A stage can fail
     * by a timeout, a false result, or an error from the server calls.
     */
    class BindTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * One counter runs across all stages and only grows; it is published as the bar value, and
         * each stage caps it through runProgress.
         */
        private int mProgress;
        List<Music> musics;
        private AppManager appManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setRunning(true);
            // Taken on the main thread before the background work; used later to stop music that
            // is playing when the device becomes the sleep-aid device.
            appManager = AppManager.getInstance(mContext);
        }

        /**
         * Poll interval in milliseconds: a 30-second wait is about 75 polls.
         */
        private int mConfigStep = 400;

        @Override
        protected Boolean doInBackground(Void... v) {
            LogUtil.logTemp(TAG + "   开始绑定,现在连接方式：" + mManager.mConnectType + "   连接状态：" + mManager.getConnectionState());
            // The result is cleared before the request, so a quick type-37 answer is not lost.
            mNox2WifiNeedConfigRun = false;
            mNox2WConfigResult = new boolean[]{false, false};
            //先连接
            if (mManager.mConnectType == DeviceManager.ConnectType.BLE && mManager.isConnected()) {
                mManager.wifiConfigSet(mWifiSsid, mWifiPsw);
            } else {
                mManager.connectDevice(DeviceManager.ConnectType.BLE);
            }
            mProgress = 0;
            long startTime = System.currentTimeMillis();
            LogUtil.logTemp(TAG + "   等待设置Wifi帐号结果，SSID:" + mWifiSsid);
            // Waits up to 30 s for the type-37 reply or a BLE disconnect. runProgress(30)
            // publishes 0 to 30 and then stops with mProgress at 31. The timeout returns false
            // without -4; onPostExecute shows the failure view instead.
            while (!mNox2WConfigResult[0]) {
                runProgress(30);
                SystemClock.sleep(mConfigStep);
                long tempTime = System.currentTimeMillis();
                if (tempTime - startTime > 30 * 1000) {
                    return false;
                }
            }
            LogUtil.logTemp(TAG + "   设置WIFI结果：" + mNox2WConfigResult[1] + "   如果为true,断开蓝牙等待连接");
            if (mNox2WConfigResult[1]) {
                // The device is released from BLE so it can join the Wi-Fi network; mCallback
                // ignores this disconnect because a result has already arrived.
                mManager.disconnect();
            } else {
                LogUtil.logE(TAG + "  设置WIFI信息失败");
                publishProgress(-4);
                return false;
            }
            long startTime1 = System.currentTimeMillis();
            long tempTime = startTime1;
            //进行等待
            while (tempTime - startTime1 < 20000) {
                SystemClock.sleep(mConfigStep);
                tempTime = System.currentTimeMillis();
                publishProgress(mProgress++);
            }
            // With the flag now true, the BLE CONNECTED callback reports {true, true} instead of
            // resending the credentials. Both are set before the connect, which may answer at once.
            mNox2WifiNeedConfigRun = true;
            mNox2WConfigResult = new boolean[]{false, false};
            mManager.connectDevice(DeviceManager.ConnectType.BLE);
            startTime1 = System.currentTimeMillis();
            // Stage three waits up to 30 s for the BLE reconnect result set by mCallback.
            while (true) {
                if (mNox2WConfigResult[0]) {
                    LogUtil.logTemp(TAG + "   蓝牙连接结果：" + mNox2WConfigResult[1] + "   如果为true,查询wifi连接情况");
                    if (mNox2WConfigResult[1]) {
                        // Polls the Wi-Fi status until it reports connected or 30 s have passed
                        // since the reconnect began, moving the bar up to 90.
                        while (mNox2WifiNeedConfigRun && tempTime - startTime1 < 30 * 1000) {
                            mNox2WifiNeedConfigRun = !mManager.wifiStatusGet();
                            if (mNox2WifiNeedConfigRun) {
                                SystemClock.sleep(mConfigStep);
                                tempTime = System.currentTimeMillis();
                                runProgress(90);
                            }
                        }
                        LogUtil.logTemp(TAG + "   查询WIFI是否连上结果：" + (!mNox2WifiNeedConfigRun));
                        if (!mNox2WifiNeedConfigRun) {
                            // Clears the stored network name; onPostExecute saves the new SSID
                            // only after the whole bind succeeds.
                            SPUtils.saveWithUserId("wifi_name12", "");
                            //获取IP地址
                            String ip = mManager.wifiIpGet();
                            LogUtil.logTemp(TAG + "   绑定，通过蓝牙获取到的IP地址：" + ip);
                            if(ip == null) {
                                SPUtils.saveWithUserId("nox2_temp_ip","");
                            }
                            else {
                                // Only a reply with exactly one colon is used: "host:port" stores
                                // host and releases the BLE link. A null or differently shaped
                                // reply stores an empty IP and keeps BLE connected.
                                String[] ips = ip.split(":");
                                if (ips.length == 2) {
                                    SPUtils.saveWithUserId("nox2_temp_ip", ips[0]);
                                    mManager.disconnect(false);
                                } else {
                                    SPUtils.saveWithUserId("nox2_temp_ip", "");
                                }
                            }
                        } else {
                            publishProgress(-4);
                            return false;
                        }
                        //切换成TCP连接
                        SystemClock.sleep(mConfigStep);
                        mNox2WConfigResult = new boolean[]{false, false};
                        // mCallback treats a CONNECTED state of any non-BLE type as success, and a
                        // TCP disconnect as failure.
                        mManager.connectDevice();
                        startTime1 = System.currentTimeMillis();
                        while (true) {
                            if (mNox2WConfigResult[0]) {
                                LogUtil.logTemp(TAG + "   查询TCP连接结果：" + mNox2WConfigResult[1] + "   如果为true,上传绑定信息");
                                if (mNox2WConfigResult[1]) {
                                    // Only an activity opened from the BLE search screen registers
                                    // the device with the server and downloads its settings; other
                                    // origins skip to the Wi-Fi name update below.
                                    if (SearchBleDeviceActivity.class.getSimpleName().equals(mFrom)) {
                                        try {
                                            Map<String, Object> args = new HashMap<>();
                                            Device device = mManager.getDevice();
                                            args.put("deviceId", device.deviceId);
                                            args.put("deviceType", String.valueOf(device.deviceType));
                                            args.put("deviceName", mBleDevice.deviceName);
                                            args.put("deviceVersion", device.versionName);
                                            args.put("macAddr", device.address);
                                            String res = NetUtils.post(WebUrlConfig.URL_BIND_DEVICE, args);
                                            LogUtil.showMsg(TAG + " bind args:" + args + ",res:" + res);
                                            // A null response or a status other than 0 fails the
                                            // task without -4, so the failure view comes from
                                            // onPostExecute.
                                            if (res != null) {
                                                JSONObject json = new JSONObject(res);
                                                int status = json.optInt("status");
                                                if (status == 0) {
                                                    JSONObject data = json.optJSONObject("data");
                                                    // A response without a data object throws when its
                                                    // albums are read, and the catch below fails the
                                                    // bind.
                                                    JsonParser.parseVersionInfoData(data);
                                                    //清空自定义专辑后重新解析
                                                    SPUtils.saveWithUserId("key_nox2w_custom_album", "");
                                                    JSONArray musicAlbum = data.optJSONArray("musicAlbum2");
                                                    JsonParser.parseSelfDefineAlbums(musicAlbum);
                                                    runProgress(99);




                                                    // The new device becomes the sleep-aid device of
                                                    // scene 100 only when the user has no sleep-helper
                                                    // device, the scene status is off, and
                                                    // SelectDeviceTool reports no conflict with the
                                                    // monitoring device.
                                                    if(!GlobalInfo.user.hasSleepHelperDevice() && !GlobalInfo.getSceneStatus()) {
                                                        short monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                                                        boolean isConflict = SelectDeviceTool.judeMotionAndSleepHelperConfig(monitorDeviceType, device.deviceType);
                                                        if(!isConflict)//只有监测设备和助眠设备不冲突才设置助眠设备
                                                        {
                                                            //当绑定设备时，若当前APP正在播放音频，则停止
                                                            if (appManager.musicIsPlaying(null)) {
                                                                appManager.musicStop(null, false);
                                                            }
                                                            SceneSleep sleep = (SceneSleep) SceneUtils.getScene(100);
                                                            sleep.changeSleepAidDevice(device.deviceId, device.deviceType);
                                                            HashMap<String, Object> map = new HashMap<>();
                                                            map.put("scene", SceneUtils.toJson(sleep));
                                                            String sceneInfo = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, map);
                                                            // 获得睡眠助手音频配置文件
                                                            SceneUtils.parseSceneInfos(sceneInfo);
                                                            // The volume comes from the first sleep-helper
                                                            // config and is saved only when the scene update
                                                            // returned at least one.
                                                            if (User.sleepHelperConfigs.size() > 0) {
                                                                int volume = User.sleepHelperConfigs.get(0).getVolume();
                                                                LogUtil.log(TAG + " bind nox2w volume:" + volume +
                                                                        ",sleepHelperDeviceType:" + SceneUtils.getSleepHelpDeviceType(100));
                                                                SPUtils.save("sp_key_sleephelper_volume", volume);
                                                            }
                                                        }
                                                    }

                                                    runProgress(99);
                                                    //下载基础设备信息
                                                    String info = NetUtils.post("/pro/account/device/info", null, false);
                                                    if (info != null) {
                                                        json = new JSONObject(info);
                                                        status = json.optInt("status");
                                                        if (status == 0) {
                                                            JSONArray array = json.optJSONArray("data");
                                                            info = array == null ? "" : array.toString();
                                                            SPUtils.saveWithUserId("deviceInfo", info);
                                                            JsonParser.parseDeviceInfo(info, false);
                                                            mManager.setDevice(GlobalInfo.user.getDevice(mManager.getDeviceType()));
                                                            //更新夜灯灯光信息
                                                            HashMap<String, Object> map = new HashMap<>();
                                                            map.put("deviceId", device.deviceId);
                                                            String config = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                                            Nox nox = (Nox) GlobalInfo.user.getDevice(device.deviceType);
                                                            nox.smallLight = JsonParser.parseNoxLightConfig(config);
                                                            // A missing night-light config is stored as an empty
                                                            // string under a key built from the device ID.
                                                            if (config == null) {
                                                                config = "";
                                                            }
                                                            String key = device.deviceId + "_key_small_light_config";
                                                            SPUtils.saveWithUserId(key, config);
                                                        }
                                                    }
                                                    runProgress(99);
                                                    //发广播通知首页相册列表数据改变,刷新相册列表
                                                    if (SceneUtils.hasNox2W()) {
                                                        Intent data1 = new Intent("action_home_fragment_album_list_changed");
                                                        sendBroadcast(data1);
                                                    }

                                                    HashMap<String, Object> map0 = new HashMap<>();
                                                    map0.put("deviceId", device.deviceId);
                                                    map0.put("deviceType", device.deviceType);
                                                    String resultUploadInfos = NetUtils.post("/pro/config/device/setting/info/v2", map0);
                                                    // The v2 settings feed the gesture and custom-color
                                                    // data, after which configDeviceSync reconciles the
                                                    // device settings between cloud and app.
                                                    parseUpdateV2Infos(resultUploadInfos);
                                                    //同步云端和APP的设备设置信息
                                                    mManager.configDeviceSync();
                                                    runProgress(99);
                                                } else {
                                                    return false;
                                                }
                                            } else {
                                                return false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return false;
                                        }
                                    }
                                    // Reached on every TCP success, for both origins: the SSID is
                                    // reported to the server, and the response is not checked.
                                    Map<String, Object> args = new HashMap<String, Object>();
                                    Device device = mManager.getDevice();
                                    args.put("deviceId", device.deviceId);
                                    args.put("deviceType", String.valueOf(device.deviceType));
                                    args.put("wifiName", mWifiSsid);
                                    NetUtils.post(WebUrlConfig.URL_EDIT_DEVICE_WIFI_NAME, args);
                                    // Moves the bar one step every 20 ms up to 100; from 91 that
                                    // is ten updates in about 200 ms.
                                    toProgress(100);
                                    return true;
                                } else {
                                    publishProgress(-4);
                                    return false;
                                }
                            } else {
                                // Still waiting for TCP: the bar may climb, capped at 99.
                                runProgress(99);
                            }
                            SystemClock.sleep(mConfigStep);
                            // TCP stage timeout: 30 s from the connect call, failing without -4.
                            if (System.currentTimeMillis() - startTime1 > 30000) {
                                //超时失败
                                return false;
                            }
                        }
                    } else {
                        publishProgress(-4);
                        return false;
                    }
                } else {
                    // Waiting for the BLE reconnect: the bar stops at 80, and that cap is already
                    // passed after the 20-second wait.
                    runProgress(80);
                }
                SystemClock.sleep(mConfigStep);
                tempTime = System.currentTimeMillis();
                if (tempTime - startTime1 > 30 * 1000) {
                    //超时失败
                    return false;
                }
            }
        }

        /**
         * Publishes and increments only while mProgress is at or below the cap, so the bar pauses
         * at each stage's ceiling. For example, with a cap of 30 and mProgress at 29, two calls
         * publish 29 and 30, and later calls publish nothing.
         */
        private void runProgress(int maxProgress) {
            if (mProgress <= maxProgress) {
                publishProgress(mProgress++);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            LogUtil.logTemp(TAG + "   绑定进度：" + values[0]);
            // -4 cannot clash with a real value because mProgress starts at 0 and only grows; it
            // switches to the failure view and zeroes the bar.
            if (values[0] == -4) {
                showConfigFaiedView();
                mCvProgress.setProgress(0);
            } else {
                mCvProgress.setProgress(values[0]);
            }
        }

        private void toProgress(int progress) {
            while (mProgress <= progress) {
                publishProgress(mProgress++);
                SystemClock.sleep(20);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Surrounding double quotes are stripped from the stored SSID, so a quoted name is
            // saved bare. A success from the search flow shows the bind dialog; any other origin
            // opens the BLE detail screen.
            if (aBoolean) {
                //直接保存用户输入的SSID
                SPUtils.saveWithUserId("wifi_name12", mWifiSsid.replace("\"",""));
                if (SearchBleDeviceActivity.class.getSimpleName().equals(mFrom)) {
                    showSuccessDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EXTRA_DEVICE, mBleDevice);
                    startActivityWithBundle(NoxBleDetalActivity.class, bundle);
                }
            } else {
                // Releases the link with disconnect(false), the same call used after a good IP
                // reply, then shows the failure view; it may already be showing after a -4.
                mManager.disconnect(false);
                showConfigFaiedView();
            }
            setRunning(false);
        }

        /**
         * Written on the main thread in onPreExecute and onPostExecute and read by onKeyDown.
         */
        private boolean running;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    /**
     * Called in init and at every startBind, so a retry clears the failure view before the new
     * task runs.
     */
    private void showConfigView() {
        mImFail.setVisibility(View.GONE);
        mBtnRetry.setVisibility(View.GONE);
        mTvSeeFailReason.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        mCvProgress.setVisibility(View.VISIBLE);
        mTvProgressTitle.setText(R.string.wifi_configuring_title);
        mTvProgressMsg.setText(R.string.wifi_configuring_msg);
    }

    private void showConfigFaiedView() {
        mCvProgress.setVisibility(View.GONE);
        mImFail.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.VISIBLE);
        mTvSeeFailReason.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        mTvProgressTitle.setText(R.string.wifi_configure_fail_title);
        mTvProgressMsg.setText(R.string.wifi_configure_fail_msg);
    }

    /**
     * Turns connection events and device replies into the shared result fields. A BLE CONNECTED
     * either sends the credentials or marks stage three as done, depending on
     * mNox2WifiNeedConfigRun. A BLE DISCONNECT fails a stage only before any result has arrived,
     * so the deliberate disconnect after stage one is ignored; a TCP DISCONNECT always marks
     * failure.
     */
    private BaseCallback mCallback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager deviceManager, String address, CONNECTION_STATE state) {
            if (deviceManager instanceof Nox2WManager) {
                if (state == CONNECTION_STATE.CONNECTED) {
                    if (((Nox2WManager) deviceManager).mConnectType == DeviceManager.ConnectType.BLE) {
                        if(!mNox2WifiNeedConfigRun) {
                            mManager.wifiConfigSet(mWifiSsid, mWifiPsw);
                        }
                        else {
                            mNox2WConfigResult = new boolean[]{true, true};
                        }
                    } else {
                        mNox2WConfigResult = new boolean[]{true, true};
                    }
                } else if (state == CONNECTION_STATE.DISCONNECT) {
                    if (!mNox2WConfigResult[0] && ((Nox2WManager) deviceManager).mConnectType == DeviceManager.ConnectType.BLE) {
                        mNox2WConfigResult = new boolean[]{true, false};
                    } else if (((Nox2WManager) deviceManager).mConnectType == DeviceManager.ConnectType.TCP) {
                        mNox2WConfigResult = new boolean[]{true, false};
                    }
                }
            }
        }

        @Override
        public void onDataCallback(CallbackData data) {
            switch (data.getType()) {
                case 37:
                    //设置Wifi帐号的结果
                    mNox2WConfigResult = new boolean[]{true, data.isSuccess()};
                    break;
                case 9009:
                    // Type 9009 carries the device's music output type, saved per device type as 1
                    // for BLUETOOTH and 2 for anything else; a null result saves nothing.
                    Nox2Packet.MusicOutputTypeReq model = (Nox2Packet.MusicOutputTypeReq) data.getResult();
                    if (model != null) {
                        int modeValue = model.type == Music.MusicOutputType.BLUETOOTH ? 1 : 2;
                        SPUtils.saveWithUserId("wireless_auto_mode_" + (int) mBleDevice.deviceType, modeValue);
                    }
                    break;
            }
        }
    };



}
