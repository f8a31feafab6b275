/*
 * Robolectric tests that drive the app through AppDriver against the StandIn server and simulated
 * devices: RestOnSensor, Nox2Lamp over BLE and classic Bluetooth, and a Nox2W lamp behind a
 * LanLampServer. They cover the device list, BLE binding, firmware updates, the control centre,
 * lamp settings, factory reset with Wi-Fi setup, and unbinding. Before each test, freshProcess
 * clears the static manager singletons. A loggedIn helper then registers an account, binds devices
 * with form POSTs and only then starts the app and logs in, so the app's first device list already
 * holds them. The LAN server lives in static fields and is shared across tests, while each test
 * puts in a new lanLamp for it to forward to. Results are checked on the devices' state and on the
 * server's replies through ask, mostly after driver.until has let asynchronous work finish.
 */
package com.renledex.xiangshui.devices;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import android.bluetooth.BluetoothDevice;

import com.renledex.standin.device.LanLampServer;
import com.renledex.standin.device.Nox2Lamp;
import com.renledex.standin.device.RestOnSensor;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.StandIn;

import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device list, binding, detail/unbind, control, schedules. */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest {
    /**
     * Session of the current test's account, set by register. ask, userId and every bind post send
     * it, so it must be set before any of them run.
     */
    private String cookie;

    @Before
    public void freshProcess() {
        // The device managers and the Bluetooth helper are process-wide singletons that outlive a
        // test in this JVM: each test starts without them, as a fresh process would.
        Object lan = ReflectionHelpers.getStaticField(Nox2WManager.class, "sManager");
        if (lan != null) {
            ((Nox2WManager) lan).release();
        }
        // The field names differ per class ("instance", "sManager", "sInstance") and must match
        // exactly; a renamed field makes this reflection fail before the test body runs.
        for (Class<?> c : new Class<?>[]{AppManager.class, BleHelper.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        for (Class<?> c : new Class<?>[]{RestonManager.class, Nox2BManager.class, Nox2WManager.class, NoxManager.class,
                SleepDotManager.class}) {
            ReflectionHelpers.setStaticField(c, "sManager", null);
        }
        ReflectionHelpers.setStaticField(CentralManager.class, "sInstance", null);
    }

    /** A new account with these devices ("type:id", maybe "&field=value" after) bound on the server, logged in on a fresh install. */
    private AppDriver loggedInWith(String email, String... devices) throws Exception {
        // Everything is bound on the server before the app starts, so the login already loads the
        // device list.
        cookie = StandIn.register(email, "secret1");
        // Splitting at the first colon only (limit 2) lets the ID part carry extra form fields
        // containing colons. For example,
        // "1:Z1-0000000022&deviceVersion=1.20&macAddr=AA:BB:CC:00:00:22" becomes
        // deviceId=Z1-0000000022&deviceVersion=1.20&macAddr=AA:BB:CC:00:00:22&deviceType=1.
        for (String d : devices) {
            String[] td = d.split(":", 2);
            StandIn.post("/pro/account/device/bind", "deviceId=" + td[1] + "&deviceType=" + td[0], cookie);
        }
        AppDriver driver = AppDriver.started();
        driver.logIn(email, "secret1");
        return driver;
    }

    /**
     * Static, so one LAN server at fixed port 56789 serves every test in the JVM. Its handler
     * reads the lanLamp field on each request, so each test's new lamp receives that test's
     * requests.
     */
    private static LanLampServer lanServer;
    private static Nox2Lamp lanLamp;
    private static String lanHost;
    /** The firmware version of the next LAN lamp */
    private String lanLampVersion = "3.10";

    /**
     * The Nox2W on the LAN: a lamp stand-in listening on a loopback address at the lamp's port, and the
     * app's own cached lamp address (per user "nox2_temp_ip") pointing there, so that the app
     * never looks for the lamp on the real network.
     */
    private Nox2Lamp lanLamp(String deviceId) throws Exception {
        if (lanServer == null) {
            // ownLoopback hands the callback a loopback host to start the server on, and returns
            // that host for the lamp's address and the app's cached IP.
            lanHost = StandIn.ownLoopback(host -> lanServer = new LanLampServer(request -> lanLamp.receive(request)).start(host, 56789));
        }
        lanLamp = new Nox2Lamp(deviceId, lanLampVersion);
        lanLamp.ipPort = lanHost + ":56789";
        // The key is prefixed with the user ID, which needs a valid cookie. commit() writes
        // synchronously, so the value is stored before the app starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE).edit()
                .putString(userId() + "_nox2_temp_ip", lanHost).commit();
        return lanLamp;
    }

    /**
     * The phone is on the Wi-Fi "ssid", the one the Nox2W was set up on: the server's device
     * record and the user's setting "wifi_name12" name it, as the Wi-Fi setup leaves them.
     */
    private void homeWifi(String lampId, String ssid) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, as WifiInfo reports it.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A connected Wi-Fi network is also set as active, so connectivity checks pass, not only
        // the SSID lookup.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Device type 12 is the Nox2W type used throughout these tests. The server's record and
        // the local setting both name the same SSID.
        StandIn.post("/pro/account/device/wifi", "deviceId=" + lampId + "&deviceType=12&wifiName=" + ssid, cookie);
        app.getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE).edit()
                .putString(userId() + "_wifi_name12", ssid).commit();
    }

    private String userId() throws Exception {
        // The numeric userId is pulled out of the scene info JSON with a regex; the assertion
        // fails the test if the reply holds none.
        Matcher m = Pattern.compile("\"userId\":(\\d+)").matcher(ask("/pro/scene/info", ""));
        assertTrue(m.find());
        return m.group(1);
    }

    /** The BLE address of the Nox2W with this ID. */
    private static String lampMac(String lampId) {
        // The last two characters of the ID become the last octet. For example, "SN22000000012"
        // gives "AA:BB:CC:00:12:12". The factory reset test advertises the lamp at this same
        // address, so the two must agree.
        return "AA:BB:CC:00:12:" + lampId.substring(lampId.length() - 2);
    }

    /** A new account with these devices bound, its Nox2W lamp on the LAN, logged in. */
    private AppDriver loggedInWithLanLamp(String email, String lampId, String... others) throws Exception {
        cookie = StandIn.register(email, "secret1");
        // Unlike loggedInWith, the lamp is bound with its version and MAC, so the app knows the
        // lamp's firmware version and BLE address from the server.
        StandIn.post("/pro/account/device/bind", "deviceId=" + lampId + "&deviceType=12&deviceVersion=" + lanLampVersion
                + "&macAddr=" + lampMac(lampId), cookie);
        for (String d : others) {
            // The split takes every colon, so entries in others must be plain "type:id"; only the
            // first two parts are used.
            String[] td = d.split(":");
            StandIn.post("/pro/account/device/bind", "deviceId=" + td[1] + "&deviceType=" + td[0], cookie);
        }
        // This comes after register, because lanLamp and homeWifi call userId, and before the app
        // starts, so the app finds the cached IP and Wi-Fi name at login.
        lanLamp(lampId);
        homeWifi(lampId, "HomeNet");
        AppDriver driver = AppDriver.started();
        driver.logIn(email, "secret1");
        return driver;
    }

    /** The stand-in server's reply to a form POST with this test's session. */
    private String ask(String path, String form) throws Exception {
        return StandIn.reply(path, form, cookie);
    }

    @Test
    public void listShowsBoundDevicesAndOpensTheirDetail() throws Exception {
        // Types 1, 10 and 12 are expected to show as RestOn, Sleep Dot and Nox 2 Wi-Fi rows.
        AppDriver driver = loggedInWith("devices-e1@example.org", "1:Z1-0000000001", "10:M1-0000000001", "12:N2W-000000001");
        driver.click("main_menu_dt_device");
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("RestOn", "Sleep Dot", "Nox 2 Wi-Fi")));
        assertFalse(driver.texts().contains("Devices is empty"));
        driver.clickRow("Sleep Dot");
        assertEquals("SleepDotDetailActivity", driver.current().getClass().getSimpleName());
    }

    /** Runs the app until the stand-in server's device list contains this text (or 90 s pass). */
    private String untilServerHas(AppDriver driver, String text) throws Exception {
        // The deadline is wall-clock time. On timeout the last list is returned anyway, so the
        // caller's assertion shows what the server did hold.
        long end = System.currentTimeMillis() + 90000;
        String list = ask("/pro/account/device/info", "");
        while (!list.contains(text) && System.currentTimeMillis() < end) {
            // Each poll first lets the app run, so its pending bind requests can reach the server.
            driver.settle();
            list = ask("/pro/account/device/info", "");
        }
        return list;
    }

    /** Clicks the row of the current screen's list (view id) at this position. */
    private void clickListRow(AppDriver driver, String listId, int position) {
        ListView list = (ListView) driver.view(listId);
        // The row view is built fresh from the adapter rather than taken from the list's children,
        // so this works whether or not the list has laid out that position; the item ID passed is
        // 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        driver.settle();
    }

    /** Devices tab › add › Nox 2 › next, the search finds this lamp, and the user picks it. */
    private void addNox2(AppDriver driver, BluetoothDevice radio) {
        driver.click("main_menu_dt_device");
        driver.click("header_tv_right");
        assertEquals("SelectDeviceActivity", driver.current().getClass().getSimpleName());
        clickListRow(driver, "listView", 1); // Nox 2
        assertEquals("AddBleDeviceActivity", driver.current().getClass().getSimpleName());
        driver.click("btn_next");
        assertEquals("SearchBleDeviceActivity", driver.current().getClass().getSimpleName());
        driver.view("layout_refresh").performClick(); // searches again, and the lamp answers
        BleStandIn.advertise(radio);
        driver.settle();
        // Exactly one result is expected: the advertised lamp.
        assertEquals(1, ((ListView) driver.view("list")).getAdapter().getCount());
        clickListRow(driver, "list", 0);
    }

    /** The Nox2's classic Bluetooth side ("Nox 902B Music" and the ID's last digits): the lamp's OBEX server. */
    private static BluetoothDevice classicSide(Nox2Lamp lamp, String mac) {
        BluetoothDevice classic = BleStandIn.adapter().getRemoteDevice(mac);
        // The name ends with the ID's last four characters; "SN-21000000021" gives "Nox 902B Music
        // 0021".
        shadowOf(classic).setName("Nox 902B Music " + lamp.deviceId.substring(lamp.deviceId.length() - 4));
        // Connections to this MAC over RFCOMM are answered by the lamp's OBEX side.
        com.renledex.xiangshui.ShadowRfcommDevice.serve(mac, lamp.obex);
        return classic;
    }

    /** Runs the app until it looks for classic Bluetooth devices, and this one answers. */
    private void discovered(AppDriver driver, BluetoothDevice classic) {
        // The found broadcast is sent only after discovery is on, so it is not sent before the app
        // is looking.
        driver.until(() -> BleStandIn.adapter().isDiscovering());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, classic));
    }

    @Test
    public void bindingANox2WithOlderFirmwareUpdatesItFirst() throws Exception {
        Nox2Lamp lamp = new Nox2Lamp("SN-21000000021", "1.20"); // the server has 1.50
        BluetoothDevice classic = classicSide(lamp, "AA:BB:CC:00:10:21");
        AppDriver driver = loggedInWith("devices-j2a@example.org");
        addNox2(driver, BleStandIn.device("AA:BB:CC:00:00:21", lamp.deviceId, lamp));
        driver.until(() -> driver.current().getClass().getSimpleName().equals("UpgradeActivity"));
        assertEquals("UpgradeActivity", driver.current().getClass().getSimpleName()); // the update is offered
        discovered(driver, classic);
        // The longer timeout of 180 covers the whole OBEX transfer.
        driver.until(180, () -> driver.view("btn_ok").isShown()); // an update takes its time
        assertEquals("1.50", lamp.version);
        driver.click("btn_ok"); // back to the binding, which goes on with the new version
        String list = untilServerHas(driver, lamp.deviceId);
        // "(?s)" lets .* span line breaks, and [^}]* keeps the version inside this device's
        // object. "1.50?" accepts the version stored as either "1.5" or "1.50".
        assertTrue(list, list.matches("(?s).*\"deviceId\":\"SN-21000000021\"[^}]*\"deviceVersion\":\"1.50?\".*"));
    }

    /** The bytes of a file the stand-in server serves. */
    private static byte[] served(String path) throws Exception {
        // The firmware file is read back from the server's URL so that the bytes the device
        // received can be compared with it.
        try (java.io.InputStream in = new URL(StandIn.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void restOnFirmwareUpdateFromItsDetail() throws Exception {
        RestOnSensor sensor = new RestOnSensor("Z1-0000000022", "1.20"); // the server has 1.30
        BleStandIn.device("AA:BB:CC:00:00:22", sensor.deviceId, sensor);
        // The RestOn is bound with its old version and BLE address, matching the simulated sensor
        // registered just above.
        AppDriver driver = loggedInWith("devices-j2r@example.org",
                "1:Z1-0000000022&deviceVersion=1.20&macAddr=AA:BB:CC:00:00:22");
        driver.click("main_menu_dt_device");
        driver.clickRow("RestOn");
        driver.until(() -> !sensor.received(20).isEmpty()); // the app knows the sensor's version
        driver.click("device_version");
        driver.click("bt_update");
        assertEquals("UpgradeActivity", driver.current().getClass().getSimpleName());
        driver.until(180, () -> driver.view("btn_ok").isShown()); // an update takes its time
        assertTrue(driver.texts().toString(), driver.texts().contains("RestOn upgraded"));
        // The version is compared as a float, so "1.3" and "1.30" both pass.
        assertEquals(1.30f, Float.parseFloat(sensor.version), 0);
        // The firmware file names follow device type and version: 1_1.30, 11_1.50 and 12_3.10 in
        // the three update tests.
        assertTrue(java.util.Arrays.equals(served("/files/firmware/1_1.30.bin"), sensor.firmware));
        String list = ask("/pro/account/device/info", "");
        assertTrue(list, list.matches("(?s).*\"deviceId\":\"Z1-0000000022\"[^}]*\"deviceVersion\":\"1.30?\".*"));
    }

    @Test
    public void nox2WFirmwareUpdateFromItsDetail() throws Exception {
        // This must be set before loggedInWithLanLamp, which binds and builds the lamp with this
        // version.
        lanLampVersion = "3.00"; // the server has 3.10
        AppDriver driver = loggedInWithLanLamp("devices-j2w@example.org", "SN22000000016");
        driver.click("main_menu_dt_device");
        driver.clickRow("Nox 2 Wi-Fi");
        driver.until(() -> !lanLamp.received(2).isEmpty()); // the app knows the lamp's version
        driver.click("nox_setting2_si_fireware_ver");
        driver.click("bt_update");
        assertEquals("Nox2WUpgradeActivity", driver.current().getClass().getSimpleName());
        // This test uses the longest timeout, 240, since the app's upgrade steps and the lamp's
        // restart both fall within it.
        driver.until(240, () -> driver.view("btn_ok").isShown()); // the app's steps and the lamp's restart take a while
        assertTrue(driver.texts().toString(), driver.texts().contains("Nox 2 Wi-Fi upgraded"));
        assertEquals("3.10", lanLamp.version);
        assertTrue(java.util.Arrays.equals(served("/files/firmware/12_3.10.bin"), lanLamp.firmware));
    }

    @Test
    public void nox2FirmwareUpdateOverObexFromItsDetail() throws Exception {
        Nox2Lamp lamp = new Nox2Lamp("SN-21000000023", "1.20"); // the server has 1.50
        // The BLE side and the classic side have different addresses; classicSide serves OBEX on
        // the second.
        BleStandIn.device("AA:BB:CC:00:00:23", lamp.deviceId, lamp);
        BluetoothDevice classic = classicSide(lamp, "AA:BB:CC:00:10:23");
        AppDriver driver = loggedInWith("devices-j2n@example.org",
                "11:SN-21000000023&deviceVersion=1.20&macAddr=AA:BB:CC:00:00:23");
        driver.click("main_menu_dt_device");
        driver.clickRow("Nox 2");
        driver.click("nox_setting2_si_fireware_ver");
        driver.click("bt_update");
        assertEquals("UpgradeActivity", driver.current().getClass().getSimpleName());
        discovered(driver, classic);
        driver.until(180, () -> driver.view("btn_ok").isShown()); // an update takes its time
        assertTrue(driver.texts().toString(), driver.texts().contains("Nox 2 upgraded"));
        assertEquals("1.50", lamp.version);
        assertTrue(java.util.Arrays.equals(served("/files/firmware/11_1.50.bin"), lamp.firmware));
        String list = ask("/pro/account/device/info", "");
        // No deviceId is needed in the pattern, since this account has only this one device.
        assertTrue(list, list.matches("(?s).*\"deviceVersion\":\"1.50?\".*"));
    }

    @Test
    public void addNox2OverBle() throws Exception {
        Nox2Lamp lamp = new Nox2Lamp("SN-21000000002", "1.50");
        BluetoothDevice radio = BleStandIn.device("AA:BB:CC:00:00:02", lamp.deviceId, lamp);
        AppDriver driver = loggedInWith("devices-e2@example.org");
        addNox2(driver, radio);
        String list = untilServerHas(driver, lamp.deviceId);
        assertTrue(list, list.contains("\"deviceType\":11"));
        // The lamp's message list is checked here, after the server already holds the device.
        assertFalse(lamp.received(1).isEmpty()); // the app logged in to the lamp before binding
        // the server's answer reaches the app after the server holds the device
        driver.until(() -> ShadowDialog.getLatestDialog() instanceof com.renledex.xiangshui.devices.util.BindResultDialog);
        // The wait above does not fail on its own, so this check is what fails the test if the
        // dialog never came.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.renledex.xiangshui.devices.util.BindResultDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void controlCentreSwitchesTheNox2WLightOverTheLan() throws Exception {
        AppDriver driver = loggedInWithLanLamp("devices-e7@example.org", "SN22000000007");
        driver.click("item_controller");
        assertEquals("DevicesControlCenterActivity", driver.current().getClass().getSimpleName());
        driver.until(() -> !lanLamp.received(1).isEmpty()); // logged in to the lamp
        driver.click("rl_switch");
        // until returns a result instead of failing on timeout, so the assertion after each wait
        // is what fails the test.
        driver.until(() -> lanLamp.lightOn);
        assertTrue(lanLamp.lightOn);
        driver.click("rl_switch");
        driver.until(() -> !lanLamp.lightOn);
        assertFalse(lanLamp.lightOn);
    }

    @Test
    public void restOnAutoStartIsSetOnTheSensorAndTheServer() throws Exception {
        RestOnSensor sensor = new RestOnSensor("Z1-0000000013", "1.30");
        BleStandIn.device("AA:BB:CC:00:00:13", sensor.deviceId, sensor);
        // This does the same as loggedInWith with
        // "1:Z1-0000000013&deviceVersion=1.30&macAddr=AA:BB:CC:00:00:13", written out in full.
        cookie = StandIn.register("devices-e13@example.org", "secret1");
        StandIn.post("/pro/account/device/bind", "deviceId=Z1-0000000013&deviceType=1&deviceVersion=1.30"
                + "&macAddr=AA:BB:CC:00:00:13", cookie);
        AppDriver driver = AppDriver.started();
        driver.logIn("devices-e13@example.org", "secret1");
        driver.click("main_menu_dt_device");
        driver.clickRow("RestOn");
        driver.click("device_monitor_time");
        assertEquals("AutoStartActivity", driver.current().getClass().getSimpleName());
        ((com.renledex.xiangshui.common.views.replaceWheelView.WheelView) driver.view("minute")).setCurrentItem(45);
        driver.tap("sleep_remind_switch"); // auto start on, at 22:45 (the server's 22:00 turned to :45)
        driver.click("header_tv_right");
        // The first three bytes of the sensor's sleepRemind are enabled, hour and minute, as the
        // next assertion reads them.
        driver.until(() -> sensor.sleepRemind != null && sensor.sleepRemind[0] == 1);
        assertEquals("[1, 22, 45]", java.util.Arrays.toString(java.util.Arrays.copyOf(sensor.sleepRemind, 3)));
        driver.until(() -> {
            // The condition has to catch ask's checked exception itself; a failed request just
            // counts as "not yet".
            try {
                return ask("/pro/scene/config/info", "sceneId=100&deviceId=Z1-0000000013&deviceType=1").contains("\"flag\":1");
            } catch (Exception e) {
                return false;
            }
        });
        String config = ask("/pro/scene/config/info", "sceneId=100&deviceId=Z1-0000000013&deviceType=1");
        assertTrue(config, config.contains("\"flag\":1") && config.contains("\"startHour\":22")
                && config.contains("\"startMinute\":45"));
        assertEquals("RestOnDetailActivity", driver.current().getClass().getSimpleName());
    }

    @Test
    public void smallNightLightTurnedOffFromAdvancedSettings() throws Exception {
        AppDriver driver = loggedInWithLanLamp("devices-e8@example.org", "SN22000000008");
        driver.click("item_controller");
        driver.until(() -> !lanLamp.received(1).isEmpty());
        driver.click("iv_advance_setting");
        assertEquals("AdvancedSetActivity", driver.current().getClass().getSimpleName());
        driver.click("nox_setting_si_smalllight");
        assertEquals("SmallNightLightActivity", driver.current().getClass().getSimpleName());
        driver.tap("small_light_switch"); // on (the server's default) -> off
        driver.click("header_tv_right"); // saved once the lamp took it
        driver.until(() -> driver.current().getClass().getSimpleName().equals("AdvancedSetActivity"));
        // The last message of this kind holds the setting the lamp finally took; a first byte of 0
        // means off.
        List<byte[]> set = lanLamp.received(4);
        assertEquals(0, set.get(set.size() - 1)[0]); // the lamp's night light is off
        String light = ask("/pro/scene/nightlight/get", "deviceId=SN22000000008");
        assertTrue(light, light.contains("\"nightLightFlag\":0"));
    }

    @Test
    public void albumsPickedForTheNox2WReachTheLamp() throws Exception {
        AppDriver driver = loggedInWithLanLamp("devices-e9@example.org", "SN22000000009");
        driver.click("item_controller");
        driver.until(() -> !lanLamp.received(1).isEmpty());
        driver.click("iv_advance_setting");
        driver.click("nox_setting_si_edit_album");
        assertEquals("SwitchAlbumActivity", driver.current().getClass().getSimpleName());
        ListView top = (ListView) driver.view("edite_album_lv_current"); // the lamp's albums, set at its login
        // The current-albums list fills asynchronously, so the test waits for all four before
        // reading position 2.
        driver.until(() -> top.getAdapter().getCount() == 4);
        View forest = top.getAdapter().getView(2, null, top);
        assertEquals("Forest", ((android.widget.TextView) forest.findViewById(com.renledex.xiangshui.R.id.tv_album_name)).getText());
        forest.findViewById(com.renledex.xiangshui.R.id.add_iv).performClick(); // off the lamp
        driver.settle();
        // The album taken off the lamp moves to the lower list as its only entry.
        assertEquals(1, ((ListView) driver.view("edite_album_lv_more")).getAdapter().getCount());
        // off Wi-Fi the back key keeps the page and offers to try again
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        // The active network info is saved first so it can be put back before retrying.
        shadowOf(cm).setActiveNetworkInfo(null);
        android.app.Activity page = driver.current();
        // The back key is sent as a down and an up event, like a real key press, straight to the
        // page's dispatch method.
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        driver.settle();
        assertEquals("SwitchAlbumActivity", driver.current().getClass().getSimpleName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Wi-Fi is put back before the retry, so the second save can reach the lamp.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        driver.clickInDialog("unified_btn_right"); // retry: saved on the lamp
        driver.until(() -> !driver.current().getClass().getSimpleName().equals("SwitchAlbumActivity"));
        com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet.GestureAlbumListReq onLamp =
                new com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet.GestureAlbumListReq();
        // The lamp's stored album bytes are parsed with the app's own packet class, so the IDs are
        // read the way the app writes them.
        onLamp.parse(java.nio.ByteBuffer.wrap(lanLamp.albums));
        List<Integer> ids = new java.util.ArrayList<>();
        for (com.renledex.xiangshui.devicemanager.Music m : onLamp.musics) ids.add(m.musicFromConfig.id);
        // Three of the four albums remain, in order, after the one taken off.
        assertEquals(java.util.Arrays.asList(101, 102, 104), ids);
    }

    @Test
    public void hoverGestureDisabledOnTheLampAndTheServer() throws Exception {
        AppDriver driver = loggedInWithLanLamp("devices-e10@example.org", "SN22000000010");
        driver.click("item_controller");
        driver.until(() -> !lanLamp.received(1).isEmpty());
        driver.click("iv_advance_setting");
        driver.click("nox_setting_si_gesture");
        assertEquals("Nox2GestureSettingActivity", driver.current().getClass().getSimpleName());
        driver.click("gesture_control_si_float_stop");
        assertEquals("Nox2GestureHoverActivity", driver.current().getClass().getSimpleName());
        driver.click("gesture_control_rl_disable");
        driver.click("header_tv_right");
        driver.until(() -> driver.current().getClass().getSimpleName().equals("Nox2GestureSettingActivity"));
        assertFalse(lanLamp.received(13).isEmpty()); // the lamp got the gesture setting
        String info = ask("/pro/config/device/setting/info/v2", "deviceId=SN22000000010&deviceType=12");
        // The hover object's settingValue must be "invalid" on the server after disabling.
        assertTrue(info, info.matches("(?s).*\"hover\":\\{[^}]*\"settingValue\":\"invalid\".*"));
    }

    @Test
    public void wirelessAudioModeSwitchedToBluetooth() throws Exception {
        AppDriver driver = loggedInWithLanLamp("devices-e11@example.org", "SN22000000011");
        lanLamp.outputType = 2; // the lamp plays Wi-Fi (DLNA) audio, as the app assumes at first
        driver.click("main_menu_dt_device");
        driver.clickRow("Nox 2 Wi-Fi");
        assertEquals("NoxBleDetalActivity", driver.current().getClass().getSimpleName());
        driver.click("nox_setting2_si_wireless_auto");
        assertEquals("WirelessAudioModeActivity", driver.current().getClass().getSimpleName());
        driver.click("wireless_ble");
        driver.click("header_tv_right");
        // Saving asks for confirmation; warn_bt accepts the switch to Bluetooth.
        driver.clickInDialog("warn_bt");
        driver.until(() -> driver.current().getClass().getSimpleName().equals("NoxBleDetalActivity"));
        assertEquals(1, lanLamp.outputType); // Bluetooth
        String info = ask("/pro/config/device/setting/info/v2", "deviceId=SN22000000011&deviceType=12");
        // The mode is stored under collectType, with settingValue "1" for Bluetooth.
        assertTrue(info, info.matches("(?s).*\"collectType\":\\{[^}]*\"settingValue\":\"1\".*"));
    }

    @Test
    public void factoryResetThenWifiSetupPutsTheNox2WOnTheNewNetwork() throws Exception {
        AppDriver driver = loggedInWithLanLamp("devices-e12@example.org", "SN22000000012");
        driver.click("main_menu_dt_device");
        driver.clickRow("Nox 2 Wi-Fi");
        driver.click("nox_setting2_si_restore_factory");
        assertEquals("RestoreFactorySettingsActivity", driver.current().getClass().getSimpleName());
        driver.click("restore_bt_reset");
        driver.until(() -> driver.current().getClass().getSimpleName().equals("RestoreFactorySettings2Activity"));
        assertEquals(1, lanLamp.resets);
        // the phone is on another network now; the lamp is put on it over BLE and found on the LAN
        BleStandIn.device(lampMac("SN22000000012"), "SN22000000012", lanLamp);
        // Only the connection info changes here; the active network set by homeWifi stays
        // connected.
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Attic\"");
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        driver.click("restore_bt_reset_next"); // the lamp's Wi-Fi setup starts by asking for the network
        assertEquals("WifiAccountActivity", driver.current().getClass().getSimpleName());
        driver.type("et_wifi_pwd", "attic-pw");
        driver.click("btn_next");
        // the setup waits 20 s for the lamp to join the network, and up to 30 s for each step after
        driver.until(150, () -> driver.current().getClass().getSimpleName().equals("NoxBleDetalActivity"));
        assertEquals("Attic", lanLamp.wifiSsid);
        assertEquals("attic-pw", lanLamp.wifiPassword);
        assertTrue(driver.texts().toString(), driver.texts().contains("Attic"));
    }

    @Test
    public void headphonesRowOpensTheirGuidePages() throws Exception {
        AppDriver driver = loggedInWith("devices-e14@example.org", "18:SH401-000014");
        driver.click("main_menu_dt_device");
        driver.clickRow("Headphones");
        assertEquals("Nox2IntroduceActivity", driver.current().getClass().getSimpleName());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) driver.view("vp_guide");
        assertEquals(3, pager.getAdapter().getCount()); // monitor, music, report
        assertEquals(3, ((android.view.ViewGroup) driver.view("ll_point_group")).getChildCount());
        // The pager is moved to its last page before leaving the guide.
        pager.setCurrentItem(2);
        driver.settle();
        driver.click("iv_bind_back"); // opened from the device list: back closes the guide
        assertEquals("MainActivity", driver.current().getClass().getSimpleName());
        assertTrue(driver.texts().contains("Headphones"));
    }

    @Test
    public void unbindFromDetailRemovesTheDevice() throws Exception {
        AppDriver driver = loggedInWith("devices-e6@example.org", "1:Z1-0000000002", "10:M1-0000000002");
        driver.click("main_menu_dt_device");
        driver.clickRow("RestOn");
        assertEquals("RestOnDetailActivity", driver.current().getClass().getSimpleName());
        driver.click("tv_delete_device");
        driver.clickInDialog("dialog_exit_confirm");
        // No wait here: the unbind must have reached the server by the time clickInDialog returns.
        String list = ask("/pro/account/device/info", "");
        assertFalse(list, list.contains("Z1-0000000002"));
        assertTrue(list, list.contains("M1-0000000002"));
        assertEquals("MainActivity", driver.current().getClass().getSimpleName());
        assertFalse(driver.texts().contains("RestOn"));
    }
}
