package com.renledex.xiangshui.devicemanager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renledex.standin.device.DevicePeer;
import com.renledex.standin.device.GattLink;
import com.renledex.standin.device.RestOnSensor;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.scenes.activitys.AlarmActivity;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep scene. A new account's scene has the phone as monitor, sleep aid
 * and alarm; the last two tests put a RestOn bed sensor in as monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SensorManager sensors;
    private Accelerometer accelerometer;

    /**
     * The phone's accelerometer, delivering samples while the app listens as the sensor does:
     * still when the phone lies on a sleeper's bed, swinging when the sleeper moves.
     */
    private static final class Accelerometer extends Thread {
        private final SensorManager sensors;
        private final Sensor sensor;
        private int still, moving, n;

        Accelerometer(SensorManager sensors, Sensor sensor) {
            this.sensors = sensors;
            this.sensor = sensor;
            setDaemon(true);
        }

        /** Delivers so many minutes of samples (32 a second) at once, first still, then moving. */
        synchronized void night(int stillMinutes, int movingMinutes) throws InterruptedException {
            still = stillMinutes * 32 * 60;
            moving = movingMinutes * 32 * 60;
            while (still + moving > 0) {
                wait(100);
            }
        }

        private void send(boolean move) {
            float z = move && (n++ & 1) == 1 ? 11.77f : 9.80665f;
            try {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(new float[]{0f, 0f, z}).setTimestamp(System.nanoTime()).build());
            } catch (RuntimeException e) {
                // the app registered or unregistered its listener meanwhile
            }
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                synchronized (this) {
                    for (int i = 0; i < 200 && still + moving > 0; i++) {
                        send(still-- <= 0 && moving-- > 0);
                    }
                    still = Math.max(still, 0);
                    notifyAll();
                }
                send(true); // awake in between: the phone is being handled
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Before
    public void freshPhone() {
        // The device managers (process-wide singletons) and the scene state outlive a test in this
        // JVM: each test starts them as a fresh process would.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RestonManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(BleHelper.class, "instance", null);
        GlobalInfo.setSceneStatus(false);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(sensor);
        accelerometer = new Accelerometer(sensors, sensor);
        accelerometer.start();
    }

    @After
    public void endScene() {
        accelerometer.interrupt();
        // no scene or phone monitoring left running for the next test in this JVM
        AppManager phone = AppManager.getInstance(app);
        if (phone.getCollectStatus()) {
            phone.stopSleep(false);
        }
        GlobalInfo.setSceneStatus(false);
    }

    /** A new account on its main screen; the placement tip was seen, the sleep button pressed. */
    private AppDriver sleeping(String email) throws Exception {
        AppDriver driver = AppDriver.loggedIn(email, "secret1");
        driver.click("iv_sleep");
        driver.click("iv_sleep");
        assertEquals(SleepActivity.class, driver.current().getClass());
        return driver;
    }

    /** The centre button first shows where to put the phone, then starts the phone's scene. */
    @Test
    public void sleepButtonStartsPhoneScene() throws Exception {
        AppDriver driver = AppDriver.loggedIn("sleep-c1@example.org", "secret1");
        driver.click("iv_sleep");
        assertEquals(MainActivity.class, driver.current().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the phone placement tip
        assertFalse(GlobalInfo.getSceneStatus());
        ShadowDialog.getLatestDialog().dismiss();

        driver.click("iv_sleep");
        assertEquals(SleepActivity.class, driver.current().getClass());
        assertTrue(GlobalInfo.getSceneStatus());
        assertTrue(AppManager.getInstance(app).getCollectStatus()); // the phone monitors
        assertEquals(app.getString(R.string.is_monitoring, app.getString(R.string.phone_name)), driver.text("tv_monitor_device"));
        assertEquals(app.getString(R.string.stop_sleep), driver.text("btn_start_stop"));
    }

    /** The sleep screen shows the album playing, sets the phone's volume, swipes to the tracks. */
    @Test
    public void sleepScreenShowsAlbumSetsVolumeAndListsTracks() throws Exception {
        AppDriver driver = sleeping("sleep-c2@example.org");
        assertEquals("-Rainy night-", driver.text("tv_album_name"));
        assertEquals("Rain", driver.text("tv_music_name"));

        driver.click("iv_music_voice_setting");
        SeekBar volume = (SeekBar) driver.view("select_music_sb_volume");
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(volume);
        volume.setProgress(12);
        drag.onStopTrackingTouch(volume);
        driver.settle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(12 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 16,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ((ViewPager) driver.view("viewpage")).setCurrentItem(1); // the swipe
        driver.settle();
        assertTrue(((CompoundButton) driver.view("rb_tab2")).isChecked());
        assertEquals(3, ((ListView) driver.view("listView_music")).getAdapter().getCount());
    }

    /**
     * A night monitored by the phone's accelerometer is analysed, stored and uploaded: the
     * server holds the night from its start, minute by minute, asleep only while the phone lay still.
     */
    @Test
    public void phoneNightIsAnalysedAndUploaded() throws Exception {
        AppDriver driver = sleeping("sleep-c4@example.org");
        // The night: the scene began an hour ago; the phone lay still for 50 minutes, then the
        // sleeper woke and moved.
        int start = AppManager.getmMonitorStartTime() - 60 * 60;
        AppManager.setmMonitorStartTime(start);
        accelerometer.night(50, 3);
        driver.click("btn_start_stop");
        Thread.sleep(2500); // the report is built 2 s after the stop
        driver.settle();
        for (int i = 0; i < 10 && StandIn.server().api().historySize(GlobalInfo.user.getUserId()) == 0; i++) {
            driver.settle(); // the upload may outlast one settle
        }

        assertEquals(1, StandIn.server().api().historySize(GlobalInfo.user.getUserId()));
        String cookie = StandIn.post("/pro/account/login", "username=sleep-c4%40example.org&password=secret1", null);
        JsonObject night = JsonParser.parseString(StandIn.reply("/pro/data/history", "userId=" + GlobalInfo.user.getUserId()
                + "&startTime=" + start + "&endTime=" + start, cookie)).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("recordList").get(0).getAsJsonObject();
        assertEquals(60, night.getAsJsonObject("summary").get("recordCount").getAsInt()); // an hour, minute by minute
        assertEquals(60, night.getAsJsonObject("detail").getAsJsonArray("sleepState").size());
        int asleep = night.getAsJsonObject("analysis").get("duration").getAsInt();
        assertTrue(asleep + " min asleep", asleep > 0 && asleep <= 50); // within the still minutes
        assertEquals(MainActivity.class, driver.current().getClass());
        assertTrue(((CompoundButton) driver.view("main_menu_dt_reports")).isChecked()); // the night's report
    }

    /** Stopping after a few seconds ends the scene: too short for a report, nothing uploaded. */
    @Test
    public void stopEndsSceneTooShortForReport() throws Exception {
        AppDriver driver = sleeping("sleep-c5@example.org");
        driver.click("btn_start_stop");
        Thread.sleep(2500);
        driver.settle();

        assertEquals(MainActivity.class, driver.current().getClass());
        assertFalse(GlobalInfo.getSceneStatus());
        assertFalse(AppManager.getInstance(app).getCollectStatus());
        assertEquals(app.getString(R.string.start_sleep), driver.text("tv_sleep"));
        TextView tip = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_tips);
        assertEquals(app.getString(R.string.monitor_too_short_content), tip.getText().toString());
        assertEquals(0, StandIn.server().api().historySize(GlobalInfo.user.getUserId()));
    }

    /** The background service hosts the phone device, which samples through it under a wake lock. */
    @Test
    public void deviceServiceHostsPhoneMonitoring() throws Exception {
        AppDriver driver = AppDriver.loggedIn("sleep-k1@example.org", "secret1");
        final DeviceService[] bound = new DeviceService[1];
        app.bindService(new Intent(app, DeviceService.class).setAction("AppManager"), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((DeviceService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(AppManager.getInstance(app), bound[0].getmAppManager());

        driver.click("iv_sleep");
        driver.click("iv_sleep");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * During a phone-monitored night the phone alarm is set to the coming minute (a phone set
     * to 24-hour time): the app rings it (AlarmActivity) within that minute, not before.
     */
    @Test
    public void phoneAlarmSetDuringTheNightRingsAtItsTime() throws Exception {
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
        AppDriver driver = sleeping("sleep-g5@example.org");
        driver.click("iv_back");
        driver.click("item_alarm");
        ListView alarms = (ListView) driver.view("clock_list_lv");
        alarms.performItemClick(alarms.getChildAt(0), 0, 0); // the phone alarm
        driver.settle();
        if (Calendar.getInstance().get(Calendar.SECOND) >= 45) {
            Thread.sleep(20000); // set well before its minute
        }
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        ((WheelView) driver.view("hour")).setCurrentItem(at.get(Calendar.HOUR_OF_DAY));
        ((WheelView) driver.view("minute")).setCurrentItem(at.get(Calendar.MINUTE));
        driver.click("header_tv_right");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // the first save's tips
        for (int i = 0; i < 2; i++) { // back to the alarm list, to the main screen
            driver.current().finish();
            driver.settle();
        }
        driver.click("iv_sleep"); // the night's screen again

        long due = at.getTimeInMillis() / 60000 * 60000;
        boolean ticked = false;
        while (System.currentTimeMillis() < due + 60000 && driver.current() instanceof SleepActivity) {
            if (!ticked && System.currentTimeMillis() >= due) {
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // the system's tick as the minute begins
                ticked = true;
            }
            driver.settle();
        }
        assertEquals(AlarmActivity.class, driver.current().getClass());
        long rang = System.currentTimeMillis();
        assertTrue((rang - due) + " ms into the minute", rang >= due && rang < due + 63000);

        driver.click("parent"); // a tap snoozes: the 9 minutes count down
        String tips = driver.text("tv_tips");
        assertTrue(tips, tips.matches("Lie-in time -[0-8]:\\d\\d"));
        android.view.View handle = driver.view("close_alarm"); // a slide to the right stops it
        long t = android.os.SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 160, 5, 0));
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 160, 5, 0));
        driver.settle();
        assertFalse(driver.current() instanceof AlarmActivity);
        boolean stopped = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            stopped |= "action_brocast_alarm_stop".equals(i.getAction());
        }
        assertTrue(stopped); // DeviceService marks the alarm as stopped for today
    }

    /** In 12-hour time an alarm just after midnight and its smart-wake start read 12 AM on the sleep screen. */
    @Test
    public void alarmAfterMidnightReads12AmOnTheSleepScreen() throws Exception {
        AppDriver driver = AppDriver.loggedIn("sleep-g3@example.org", "secret1");
        driver.click("item_alarm");
        ListView alarms = (ListView) driver.view("clock_list_lv");
        alarms.performItemClick(alarms.getChildAt(0), 0, 0); // the phone alarm, smart wake 20 min before
        driver.settle();
        ((WheelView) driver.view("hour")).setCurrentItem(11); // 12-hour wheel: "12", AM
        ((WheelView) driver.view("minute")).setCurrentItem(40);
        driver.click("header_tv_right");
        driver.clickInDialog("btn_cancel"); // the first save's tips, back on the alarm list
        driver.current().finish();
        driver.settle();
        driver.click("iv_sleep");
        driver.click("iv_sleep");
        assertEquals("12:20AM~12:40AM", driver.text("tv_clock_tips"));
    }

    /**
     * With a RestOn bed sensor in range as monitor and the phone as sleep aid, the minute tick
     * at the configured auto-start minute starts the scene (the sensor collects); a tick at another
     * minute does nothing.
     */
    @Test
    public void timeTickAtConfiguredMinuteStartsScene() throws Exception {
        RestOnSensor firmware = new RestOnSensor("Z1-C600000001", "1.30");
        restOnInRange("AA:BB:CC:00:00:C6", firmware);
        AppDriver driver = restOnAccount("sleep-c6@example.org", firmware.deviceId, "AA:BB:CC:00:00:C6");

        if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
            Thread.sleep(4000); // the tick and the configured minute fall in the same minute
        }
        Calendar now = Calendar.getInstance();
        Device sensor = GlobalInfo.user.getDevice((short) 1);
        sensor.autoStart = new AutoStartClock();
        sensor.autoStart.flag = 1;
        sensor.autoStart.startHour = now.get(Calendar.HOUR_OF_DAY);
        sensor.autoStart.startMinute = (now.get(Calendar.MINUTE) + 1) % 60;
        AutoStartHelper.saveConfig2Local(sensor); // as the sensor's auto-start screen saves it
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        driver.settle();
        assertFalse(firmware.collecting);
        assertFalse(GlobalInfo.getSceneStatus());

        sensor.autoStart.startMinute = now.get(Calendar.MINUTE);
        AutoStartHelper.saveConfig2Local(sensor);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        driver.settle();
        assertTrue(firmware.collecting);
        assertTrue(GlobalInfo.getSceneStatus());
        assertTrue(GlobalInfo.isSceneAutoStart());
    }

    /** A new account whose scene has this RestOn bed sensor as monitor (the phone the sleep aid), logged in. */
    private AppDriver restOnAccount(String email, String restOn, String mac) throws Exception {
        String cookie = StandIn.register(email, "secret1");
        StandIn.post("/pro/account/device/bind", "deviceId=" + restOn + "&deviceType=1&deviceVersion=1.30&macAddr="
                + URLEncoder.encode(mac, "UTF-8"), cookie);
        JsonObject scene = JsonParser.parseString(StandIn.reply("/pro/scene/info", "", cookie)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("scenes").get(0).getAsJsonObject();
        for (JsonElement d : scene.getAsJsonArray("devices")) {
            JsonObject device = d.getAsJsonObject();
            if ("monitor".equals(device.get("deviceRole").getAsString())) {
                device.addProperty("deviceId", restOn);
                device.addProperty("deviceType", 1);
            }
        }
        StandIn.post("/pro/scene/update", "scene=" + URLEncoder.encode(scene.toString(), "UTF-8"), cookie);
        AppDriver driver = AppDriver.started();
        driver.logIn(email, "secret1");
        return driver;
    }

    /**
     * The bed sensor over the air (Robolectric's Bluetooth shadows, as the devices tests use them):
     * Bluetooth on, the sensor (named by its ID) at its address, its GATT link carrying the app's writes
     * to the firmware stand-in. The sensor reports its sampling state when it changes (msg 26),
     * and once the app asks for live data (msg 6) it sends a live report (msg 7): breath 15,
     * heart 62, in bed.
     */
    private void restOnInRange(final String mac, final RestOnSensor firmware) {
        final DevicePeer live = new DevicePeer() {
            private int sampling, asked;

            @Override
            public byte[] receive(byte[] data) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] reply = firmware.receive(data);
                out.write(reply, 0, reply.length);
                if (firmware.received(25).size() > sampling) { // sampling switched: the sensor reports it
                    sampling = firmware.received(25).size();
                    byte[] report = RestOnSensor.frame((byte) 1, (byte) 0, (byte) 26, (short) 0,
                            new byte[]{(byte) (firmware.collecting ? 1 : 0)});
                    out.write(report, 0, report.length);
                }
                if (firmware.received(6).size() > asked) { // live data asked for: the first live report
                    asked = firmware.received(6).size();
                    byte[] report = RestOnSensor.frame((byte) 1, (byte) 0, (byte) 7, (short) 0,
                            new byte[]{3, 0, 1, 1, 1, 2, 1, 1, 15, 62, 0});
                    out.write(report, 0, report.length);
                }
                return out.toByteArray();
            }
        };
        final BluetoothManager bt = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bt.getAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        final BluetoothDevice d = bt.getAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(firmware.deviceId);
        shadowOf(d).setGattConnectionInterceptor(gatt -> {
            UUID ccc = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            BluetoothGattService write = new BluetoothGattService(
                    UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            write.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattService notify = new BluetoothGattService(
                    UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            n.addDescriptor(new BluetoothGattDescriptor(ccc, BluetoothGattDescriptor.PERMISSION_WRITE));
            notify.addCharacteristic(n);
            shadowOf(gatt).addDiscoverableService(write);
            shadowOf(gatt).addDiscoverableService(notify);
            shadowOf(gatt).allowCharacteristicNotification(n);
            shadowOf(gatt).setGattCallback(new GattLink(shadowOf(gatt).getGattCallback(), live, n));
            shadowOf(bt).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, d);
            new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(gatt).notifyConnection(mac), 500);
        });
    }

    /** A RestOn monitor out of range: the start fails with a dialog that names the sensor. */
    @Test
    public void restOnOutOfRangeFailsWithItsName() throws Exception {
        BluetoothManager bt = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bt.getAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        AppDriver driver = restOnAccount("sleep-c7@example.org", "Z1-C700000001", "AA:BB:CC:00:00:C7");
        driver.click("iv_sleep");
        assertTrue(driver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null)); // the failure dialog
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.device_m_connect_fail, "RestOn"), title.getText().toString());
        assertFalse(GlobalInfo.getSceneStatus());
    }

    /** A RestOn monitor's state and live heart and breath rates appear on the sleep screen. */
    @Test
    public void sleepScreenShowsLiveHeartAndBreathRates() throws Exception {
        RestOnSensor firmware = new RestOnSensor("Z1-C300000001", "1.30");
        restOnInRange("AA:BB:CC:00:00:C3", firmware);
        AppDriver driver = restOnAccount("sleep-c3@example.org", firmware.deviceId, "AA:BB:CC:00:00:C3");
        driver.click("iv_sleep");

        assertEquals(SleepActivity.class, driver.current().getClass());
        assertTrue(firmware.collecting);
        assertEquals(app.getString(R.string.is_monitoring, "RestOn"), driver.text("tv_monitor_device"));
        assertEquals("62", driver.text("tv_heart_rate"));
        assertEquals("15", driver.text("tv_breath_rate"));
    }
}
