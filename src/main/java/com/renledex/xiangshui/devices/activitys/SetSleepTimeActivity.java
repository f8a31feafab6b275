/*
 * Explains where to place the device and offers two ways out. One opens SleepTimeActivity with the
 * same extras so the schedule can be set. The other keeps the defaults: it may drop the BLE link,
 * then goes to the device list or the main screen depending on a stored preference. init loads the
 * "device" extra before the views are found and filled, and the back key is swallowed, so only
 * these two buttons leave the screen.
 */
package com.renledex.xiangshui.devices.activitys;

import com.renledex.xiangshui.common.interfs.IInitView;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * 设置作息时间
 */
public class SetSleepTimeActivity extends BaseActivity implements IInitView {

    /**
     * Device passed in the "device" extra; its deviceType decides both the tip text and whether
     * releaseBle disconnects.
     */
    private BleDevice bleDevice;
    private TextView tvTips;
    private ImageView ivPic;
    private Button btnSetTime;
    private TextView tvUseDefault;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_sleephelper_model);
        ButterKnife.inject(this);
        // initData must run before initUI, which formats the tip with bleDevice.deviceType;
        // without a "device" extra that call throws a NullPointerException.
        initData();
        findView();
        initListener();
        initUI();
    }

    private void initData() {
        bleDevice = (BleDevice) getIntent().getSerializableExtra("device");
    }

    @Override
    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnSetTime = (Button) findViewById(R.id.set_now);
        tvUseDefault = (TextView) findViewById(R.id.tv_later_on);
    }

    @Override
    public void initListener() {
        btnSetTime.setOnClickListener(this);
        tvUseDefault.setOnClickListener(this);
    }

    @Override
    public void initUI() {
        mHeaderView.setTitle(getString(R.string.set_position));
        tvTips.setText(String.format(getString(R.string.tips_set_position), SleepUtil.getDeviceTypeName(bleDevice.deviceType)));
        ivPic.setImageResource(R.drawable.device_pic_dot_placedot);
        btnSetTime.setText(R.string.set_monite_time);
        tvUseDefault.setText(R.string.use_default_setting);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSetTime) {
            Intent intent = new Intent(mContext, SleepTimeActivity.class);
            // All extras are copied, so SleepTimeActivity receives the same "device" entry; this
            // screen is not finished and stays underneath.
            intent.putExtras(getIntent().getExtras());
            startActivity4I(intent);
        } else if (v == tvUseDefault) {
            LogUtil.showMsg(TAG + " goBack nox:" + GlobalInfo.user.hasNox());
            // The disconnect check runs before navigation; both branches then end in finish, so
            // the screen is always left.
            releaseBle();
            // The fallback equals the compared value, so when "add_device_from_key" was never
            // stored the device-list branch is taken; any other stored value goes to the main
            // screen.
            if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").
                    equals("add_device_from_add_device_list")) {
                //来自添加设备列表
                BindResultDialog.goDeviceActivity(SetSleepTimeActivity.this, true);
            } else {
                BindResultDialog.goMainActivity(SetSleepTimeActivity.this);
            }
            finish();
        }
    }

    /**
     * 场景中的助眠或闹钟设备为NOX1，且当前设备类型不是11时，断开当前设备连接
     */
    private void releaseBle() {
        int sleepHelperType = SceneUtils.getSleepHelpDeviceType(100);
        int alarmType = SceneUtils.getAlarmDeviceType(100);
        SelectDeviceTool.DeviceType spType = SelectDeviceTool.deviceTypeToDeviceType(sleepHelperType);
        SelectDeviceTool.DeviceType alarmType2 = SelectDeviceTool.deviceTypeToDeviceType(alarmType);
        // Disconnects only when the current device is not NOX2 and either scene slot maps to NOX1;
        // for example, a NOX2 device is never disconnected here, whatever the scene holds.
        if (bleDevice.deviceType != DeviceType.NOX2 && (spType == SelectDeviceTool.DeviceType.NOX1 ||
                alarmType2 == SelectDeviceTool.DeviceType.NOX1)) {
            DeviceManager manager = DeviceManager.getManager(mContext, bleDevice);
            manager.disconnect();
        }
    }

    /**
     * 禁止返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Returning true consumes the back key; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
