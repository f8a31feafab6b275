/*
 * Lets the user switch the Nox timed sleep on or off and choose its daily start and end times on
 * four wheels, working on a copy of the device's setting. init builds that copy from the extras
 * and the chosen device, binds the views, then wires the wheels, the switch and the header's save
 * action. Each wheel change or switch toggle writes into the copy and refreshes the summary text.
 * Saving sends the setting to the device when a NoxManager is available, posts it to the server,
 * then writes the copy back to the device object and to preferences and finishes with RESULT_OK.
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * Nox 定点休眠设置：开关及每天的休眠时间段。
 * 传入 "deviceType"（int）和可选的 "deviceId"（String）。保存时下发给设备、提交到服务器
 * （用户扩展信息 sleepFlag/sleepStarttime/sleepEndtime），并更新本地的 Nox.noxClockSleep；
 * 调用方在 onResume 时重新读取。
 */
public class ClockSleepActivity extends BaseActivity {

    /**
     * Read with getInt and defaulting to 2, both when the extra is missing and when there are no
     * extras at all.
     */
    public static final String EXTRA_DEVICE_TYPE = "deviceType";
    /**
     * Optional; when it is empty or matches no device of the user, the device is looked up by type
     * instead.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";

    private SlipButton sbClockSleep;
    private TextView tvTime;
    private View wheelsLayout;
    private WheelView wvStartHour;
    private WheelView wvStartMinute;
    private WheelView wvEndHour;
    private WheelView wvEndMinute;

    /**
     * Narrowed from the int extra by a cast, so a value outside the short range would wrap.
     */
    private short deviceType;
    private String deviceId;
    /**
     * Stays null when neither the id nor the type finds a Nox; save then skips the device command
     * and the write-back but still posts to the server and stores preferences.
     */
    private Nox nox;
    /**
     * The wheels and switch write only here; it becomes nox.noxClockSleep only in save, so leaving
     * without saving leaves the device object as it was.
     */
    private NoxClockSleep clockSleep;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clock_sleep);
        // Must be found before initUI, which attaches the save action to it.
        mHeaderView = (HeaderView) findViewById(R.id.header);
        // initData runs first because initUI reads clockSleep; findView runs before initUI because
        // initUI uses every view it binds.
        initData();
        findView();
        initUI();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        deviceType = (short) (extras == null ? 2 : extras.getInt(EXTRA_DEVICE_TYPE, 2));
        deviceId = extras == null ? null : extras.getString(EXTRA_DEVICE_ID);
        Device device = null;
        // The id lookup runs first so that, among several devices, the one passed in is chosen;
        // null entries in the list are skipped.
        if (!TextUtils.isEmpty(deviceId)) {
            for (Device d : GlobalInfo.user.getDevices()) {
                if (d != null && deviceId.equals(d.deviceId)) {
                    device = d;
                    break;
                }
            }
        }
        if (device == null) {
            device = GlobalInfo.user.getDevice(deviceType);
        }
        if (device instanceof Nox) {
            nox = (Nox) device;
            // deviceId is replaced by the found device's own id, so a type-only lookup still gives
            // clockSleepSet a real id; for a non-Nox device it keeps the extra's value.
            deviceId = nox.deviceId;
        }
        // 编辑副本，保存成功后才写回设备对象
        clockSleep = new NoxClockSleep();
        // Copied field by field so that edits never touch the device's object before save.
        if (nox != null && nox.noxClockSleep != null) {
            clockSleep.isClockSleep = nox.noxClockSleep.isClockSleep;
            clockSleep.startHour = nox.noxClockSleep.startHour;
            clockSleep.startMinute = nox.noxClockSleep.startMinute;
            clockSleep.endHour = nox.noxClockSleep.endHour;
            clockSleep.endMinute = nox.noxClockSleep.endMinute;
        } else {
            // Without a stored setting the screen starts switched off with 22:00 to 07:00 on the
            // wheels.
            clockSleep.isClockSleep = false;
            clockSleep.startHour = 22;
            clockSleep.startMinute = 0;
            clockSleep.endHour = 7;
            clockSleep.endMinute = 0;
        }
        LogUtil.log(TAG + " initData deviceType:" + deviceType + ",deviceId:" + deviceId + ",clockSleep:" + clockSleep);
    }

    private void findView() {
        sbClockSleep = (SlipButton) findViewById(R.id.sb_clock_sleep);
        tvTime = (TextView) findViewById(R.id.tv_clock_sleep_time);
        wheelsLayout = findViewById(R.id.ll_clock_sleep_wheels);
        wvStartHour = (WheelView) findViewById(R.id.wv_start_hour);
        wvStartMinute = (WheelView) findViewById(R.id.wv_start_minute);
        wvEndHour = (WheelView) findViewById(R.id.wv_end_hour);
        wvEndMinute = (WheelView) findViewById(R.id.wv_end_minute);
    }

    private void initUI() {
        // One listener serves all four wheels; it ignores the index and rereads every wheel, so it
        // need not know which one moved.
        OnItemSelectedListener timeListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                readWheels();
                showTime();
            }
        };
        // Hours run 0 to 23 and minutes 0 to 59.
        initWheel(wvStartHour, 23, clockSleep.startHour, timeListener);
        initWheel(wvStartMinute, 59, clockSleep.startMinute, timeListener);
        initWheel(wvEndHour, 23, clockSleep.endHour, timeListener);
        initWheel(wvEndMinute, 59, clockSleep.endMinute, timeListener);

        sbClockSleep.setChecked(clockSleep.isClockSleep);
        // Toggling changes only the flag; the chosen times are kept, so switching off and on again
        // shows the same window.
        sbClockSleep.SetOnChangedListener(new SlipButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(SlipButton slipButton, boolean checkState) {
                clockSleep.isClockSleep = checkState;
                showTime();
            }
        });

        // Without a header there is no way to reach save.
        if (mHeaderView != null) {
            mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
                @Override
                public void onRightClick(View v) {
                    save();
                }
            });
        }
        showTime();
    }

    /**
     * The adapter starts at 0, so an item's index equals its value, which readWheels relies on.
     * Cyclic lets 23 wrap to 0. A stored value out of range, such as hour 25, shows as 0, but
     * clockSleep keeps 25 until readWheels next runs.
     */
    private void initWheel(WheelView wheel, int max, int value, OnItemSelectedListener listener) {
        wheel.setAdapter(new NumericWheelAdapter(0, max));
        wheel.setCyclic(true);
        if (value < 0 || value > max) {
            value = 0;
        }
        wheel.setCurrentItem(value);
        wheel.setOnItemSelectedListener(listener);
    }

    /**
     * The casts cannot overflow because the items run only from 0 to 59.
     */
    private void readWheels() {
        clockSleep.startHour = (byte) wvStartHour.getCurrentItem();
        clockSleep.startMinute = (byte) wvStartMinute.getCurrentItem();
        clockSleep.endHour = (byte) wvEndHour.getCurrentItem();
        clockSleep.endMinute = (byte) wvEndMinute.getCurrentItem();
    }

    /**
     * With the switch on and 22:00 to 07:00 chosen, the text is formatMinute(22, 0) + "-" +
     * formatMinute(7, 0); with it off the wheels are hidden and the off text is shown.
     */
    private void showTime() {
        wheelsLayout.setVisibility(clockSleep.isClockSleep ? View.VISIBLE : View.GONE);
        if (clockSleep.isClockSleep) {
            tvTime.setText(TimeUtill.formatMinute(clockSleep.startHour, clockSleep.startMinute) + "-"
                    + TimeUtill.formatMinute(clockSleep.endHour, clockSleep.endMinute));
        } else {
            tvTime.setText(R.string.sleep_remind_off);
        }
    }

    private void save() {
        // Rereads the wheels so the latest positions are saved even when no selection callback has
        // fired.
        readWheels();
        // Without a network the screen stays open and nothing is sent or stored.
        if (!NetUtils.isNetworkConnected(this)) {
            DialogUtil.showTips(this, R.string.net_failed_try_layter);
            return;
        }
        // 下发给设备
        if (nox != null) {
            // The command is sent only when the manager is a NoxManager, with 1 for on and 0 for
            // off; nothing waits for the device's answer.
            DeviceManager manager = DeviceManager.getManager(this, nox);
            if (manager instanceof NoxManager) {
                ((NoxManager) manager).clockSleepSet(deviceId, deviceType, (byte) (clockSleep.isClockSleep ? 1 : 0),
                        clockSleep.startHour, clockSleep.startMinute, clockSleep.endHour, clockSleep.endMinute);
            }
        }
        // 提交到服务器：1 定点，2 不定点
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("sleepFlag", clockSleep.isClockSleep ? 1 : 2);
        // The times are sent even when switched off, so the server keeps the last chosen window.
        args.put("sleepStarttime", TimeUtill.formatMinute(clockSleep.startHour, clockSleep.startMinute));
        args.put("sleepEndtime", TimeUtill.formatMinute(clockSleep.endHour, clockSleep.endMinute));
        // Its result is not checked before the local write-back below.
        NetUtils.executPost(this, WebUrlConfig.URL_EDIT_USER_EXT_INFO, args);

        // 写回本地
        if (nox != null) {
            // The edited copy itself becomes the device's setting.
            nox.noxClockSleep = clockSleep;
        }
        // Stored as JSON under "clocksleep" even when no Nox was found; commit writes
        // synchronously.
        SleepaceApplication.getInstance().mSp.edit()
                .putString("clocksleep", JsonParser.getNoxClockSleepJson(clockSleep)).commit();
        LogUtil.log(TAG + " save clockSleep:" + clockSleep);
        // Tells the caller that a new setting was saved.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Empty: the screen's clicks are handled by the listeners set in initUI.
     */
    @Override
    public void onClick(View v) {
    }
}
