/*
 * Robolectric tests that drive the app against Nox1Lamp objects registered with a NoxCloud on the
 * StandIn server's URL. They cover the control centre, Wi-Fi setup in quick and manual mode, clock
 * sleep, firmware update and alarms. loggedInWith registers an account, optionally posts the user
 * settings in ext, binds each lamp as device type 2 and brings it online before starting the app.
 * The setup tests instead create an unconfigured lamp waiting on its own loopback host, published
 * through the system property "smartconfig.device.host", and fake the phone's Wi-Fi and DHCP
 * gateway with Robolectric shadows in phoneOnWifi.
 */
package com.renledex.xiangshui.devices;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.renledex.standin.device.Nox1Lamp;
import com.renledex.standin.device.NoxCloud;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs with a Nox1 lamp, driven through its socket server. */
@RunWith(RobolectricTestRunner.class)
public class Nox1JobsTest {
    /**
     * Session of the current test's account; the server lookups after login send it.
     */
    private String cookie;
    /**
     * This is read only inside loggedInWith, so a test must set it before logging in; if it is
     * empty, no settings are posted.
     */
    private String ext = ""; // user settings (a form of /pro/account/user/ext/edit) on the server before the login

    @Before
    public void freshProcess() {
        // The device managers are process-wide singletons that outlive a test in this JVM: each
        // test starts without them, as a fresh process would.
        Object nox = ReflectionHelpers.getStaticField(NoxManager.class, "sManager");
        // The previous manager gets its release call before the static reference is cleared.
        if (nox != null) {
            ((NoxManager) nox).release();
        }
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CentralManager.class, "sInstance", null);
        com.renledex.xiangshui.utils.GlobalInfo.mClickedCloseUpdate = false; // nothing offered yet in this process
    }

    private static NoxCloud cloud() {
        return NoxCloud.on(StandIn.url());
    }

    /** A new account with these Nox1 lamps bound and on line at their socket server, logged in on a fresh install. */
    private AppDriver loggedInWith(String email, Nox1Lamp... lamps) throws Exception {
        cookie = StandIn.register(email, "secret1");
        if (!ext.isEmpty()) {
            StandIn.post("/pro/account/user/ext/edit", ext, cookie);
        }
        for (Nox1Lamp lamp : lamps) {
            // The lamp's version goes to the server as its versionName() form.
            StandIn.post("/pro/account/device/bind", "deviceId=" + lamp.deviceId + "&deviceType=2&deviceVersion="
                    + lamp.versionName(), cookie);
            // Each lamp is added to the cloud and put online before the app logs in, so the app
            // can reach it from the start.
            cloud().comeOnline(cloud().add(lamp));
        }
        AppDriver driver = AppDriver.started();
        driver.logIn(email, "secret1");
        return driver;
    }

    /** A finger drags along the view from its left to this fraction of its width. */
    private void drag(AppDriver driver, String idName, float fraction) {
        View v = driver.view(idName);
        long t = android.os.SystemClock.uptimeMillis();
        // The drag runs along the vertical middle of the view.
        float y = v.getHeight() / 2f;
        // The touch starts at x = 1, the view's left edge, and ends at fraction × width. For
        // example, 0.4 on a 500-pixel bar ends at 200. The timestamps are 50 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, v.getWidth() * fraction, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, v.getWidth() * fraction, y, 0));
        driver.settle();
    }

    @Test
    public void controlCentreDrivesTheNox1Light() throws Exception {
        Nox1Lamp lamp = new Nox1Lamp("N1-0000000007", 210);
        AppDriver driver = loggedInWith("nox1-e7@example.org", lamp);
        driver.click("item_controller");
        assertEquals("DevicesControlCenterActivity", driver.current().getClass().getSimpleName());
        driver.until(() -> cloud().followed(lamp.deviceId)); // logged in at the socket server
        driver.click("rl_switch");
        driver.until(() -> lamp.lightOn);
        assertTrue(lamp.lightOn);
        driver.click("devices_center_colorful");
        // The colorful button is expected to set the lamp to (255, 100, 0); the wait keys on red
        // alone, and then all three are checked.
        driver.until(() -> lamp.r == 255);
        assertEquals(java.util.Arrays.asList(255, 100, 0), java.util.Arrays.asList(lamp.r, lamp.g, lamp.b));
        drag(driver, "sb_brightness_progress", 0.4f);
        // The target is whatever value the seek bar ended on, so the lamp must match the app's own
        // reading.
        int brightness = ((SeekBar) driver.view("sb_brightness_progress")).getProgress();
        driver.until(() -> lamp.brightness == brightness);
        assertEquals(brightness, lamp.brightness);
        // The range check shows the drag moved the bar away from both ends.
        assertTrue(brightness > 1 && brightness < 100);
        driver.click("rl_switch");
        driver.until(() -> !lamp.lightOn);
        assertFalse(lamp.lightOn);
    }

    /** The phone is on the Wi-Fi with this name, at home or the lamp's own (its gateway then the lamp). */
    private static void phoneOnWifi(String ssid, String gateway) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // With a null gateway, the DHCP info is left as it was.
        if (gateway != null) {
            DhcpInfo dhcp = new DhcpInfo();
            String[] b = gateway.split("\\.");
            for (int i = 3; i >= 0; i--) {
                dhcp.gateway = (dhcp.gateway << 8) | Integer.parseInt(b[i]);
            }
            shadowOf(wifi).setDhcpInfo(dhcp);
        }
    }

    /** An unconfigured Nox1 of the socket server, on a loopback address of its own (not ending in ".1"). */
    private static Nox1Lamp newLamp(String deviceId, int version) throws Exception {
        Nox1Lamp[] lamp = new Nox1Lamp[1];
        // The array lets the lambda hand out the lamp that awaitSetup returns; the lamp listens
        // for setup at port 56789 on the host it is given.
        String host = StandIn.ownLoopback(h -> lamp[0] = cloud().add(new Nox1Lamp(deviceId, version)).awaitSetup(h, 56789));
        System.setProperty("smartconfig.device.host", host); // where the provisioning SDK reaches it
        return lamp[0];
    }

    /** From the Devices tab to the add-Nox screen. */
    private void addNox(AppDriver driver) {
        driver.click("main_menu_dt_device");
        driver.click("header_tv_right");
        android.widget.ListView list = (android.widget.ListView) driver.view("listView");
        // Row 0 of the device-type list is the Nox; the item ID passed is 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // Nox
        driver.settle();
        assertEquals("AddNoxActivity", driver.current().getClass().getSimpleName());
    }

    /** The lamp was bound on the server, the app says so, and lists it once the user goes on. */
    private void boundAndListed(AppDriver driver, Nox1Lamp lamp) throws Exception {
        // The bind result dialog appears first, and the server must already list the lamp at that
        // point.
        driver.until(() -> ShadowDialog.getLatestDialog() instanceof com.renledex.xiangshui.devices.util.BindResultDialog);
        String list = StandIn.reply("/pro/account/device/info", "", cookie);
        assertTrue(list, list.contains("\"deviceId\":\"" + lamp.deviceId + "\""));
        driver.clickInDialog("btn_ok");
        assertEquals("MainActivity", driver.current().getClass().getSimpleName());
        assertTrue(driver.texts().toString(), driver.texts().contains("Nox"));
    }

    @Test
    public void addNox1InQuickMode() throws Exception {
        Nox1Lamp lamp = newLamp("N1-000000003Q", 280);
        phoneOnWifi("HomeNet", null);
        AppDriver driver = loggedInWith("nox1-e3q@example.org");
        addNox(driver);
        driver.click("btn_quick_configuration");
        driver.click("btn_next");
        assertEquals("NoxQuickConfiguration2Activity", driver.current().getClass().getSimpleName());
        driver.type("et_wifi_pwd", "home-pass-1");
        driver.click("btn_next");
        driver.until(() -> lamp.online);
        assertEquals("HomeNet", lamp.wifiSsid);
        assertEquals("home-pass-1", lamp.wifiPassword);
        boundAndListed(driver, lamp);
    }

    @Test
    public void addNox1InManualMode() throws Exception {
        Nox1Lamp lamp = newLamp("N1-000000003M", 309); // from 3.09 on it is told its socket server
        phoneOnWifi("HomeNet", null);
        AppDriver driver = loggedInWith("nox1-e3m@example.org");
        addNox(driver);
        driver.click("btn_hand_setting");
        // The phone moves to the lamp's network only after manual mode is chosen. Its gateway is
        // set to the lamp's host, as published by newLamp.
        phoneOnWifi("Sleepace Nox 003M", System.getProperty("smartconfig.device.host")); // joined in the phone's settings
        driver.click("btn_next");
        assertEquals("NoxHandConfiguration2Activity", driver.current().getClass().getSimpleName());
        driver.type("et_wifi_pwd", "home-pass-2");
        driver.click("btn_next");
        driver.until(() -> lamp.online);
        assertEquals("HomeNet", lamp.wifiSsid);
        assertEquals("home-pass-2", lamp.wifiPassword);
        // From 3.09 on, the lamp must have been given the app's configured socket address.
        assertEquals(com.renledex.xiangshui.utils.configs.WebUrlConfig.SOCKET_ADRESS, lamp.serverAddress);
        boundAndListed(driver, lamp);
    }

    @Test
    public void manualModeKeepsAStaticIpThatIsNoAddress() throws Exception {
        phoneOnWifi("HomeNet", null);
        AppDriver driver = loggedInWith("nox1-e3x@example.org");
        addNox(driver);
        driver.click("btn_hand_setting");
        // No lamp and no gateway exist here; the test only needs the form's check.
        phoneOnWifi("Sleepace Nox 003X", null);
        driver.click("btn_next");
        driver.type("et_wifi_pwd", "home-pass-3");
        driver.click("cb_advanced_setting");
        driver.click("tv_ip_type");
        Dialog options = ShadowDialog.getLatestDialog();
        java.util.ArrayList<View> items = new java.util.ArrayList<>();
        // The IP-type choices are found in the dialog's window by their text, and the "Static IP"
        // option is clicked.
        options.getWindow().getDecorView().findViewsWithText(items, "Static IP", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        driver.settle();
        // Three octets are not a full address, so the entry is rejected: the page stays and a
        // toast explains why.
        driver.type("et_ip", "192.168.1");
        driver.click("btn_next");
        assertEquals("NoxHandConfiguration2Activity", driver.current().getClass().getSimpleName());
        android.widget.Toast tip = org.robolectric.shadows.ShadowToast.getLatestToast();
        assertEquals("Static IP error", ((android.widget.TextView) tip.getView()).getText().toString());
    }

    @Test
    public void nox1DetailShowsTheClockSleepFromTheServer() throws Exception {
        // These settings are posted before login. The detail shows 23:15 as "11:15PM" because the
        // phone uses 12-hour time.
        ext = "sleepFlag=1&sleepStarttime=23:15&sleepEndtime=6:45";
        AppDriver driver = loggedInWith("nox1-e1@example.org", new Nox1Lamp("N1-00000000E1", 210));
        driver.click("main_menu_dt_device");
        driver.clickRow("Nox");
        assertEquals("NoxWifiDetailActivity", driver.current().getClass().getSimpleName());
        assertTrue(driver.texts().toString(), driver.texts().contains("11:15PM-6:45AM")); // the phone shows 12-hour times
        driver.click("nox_setting_si_clock_sleep");
        driver.tap("sb_clock_sleep"); // off
        driver.click("header_tv_right");
        assertEquals("NoxWifiDetailActivity", driver.current().getClass().getSimpleName());
        // The "off" label is read from the app's resources rather than written out here.
        String off = driver.current().getString(com.renledex.xiangshui.R.string.sleep_remind_off);
        assertTrue(driver.texts().toString(), driver.texts().contains(off) && !driver.texts().contains("11:15PM-6:45AM"));
    }

    @Test
    public void nox1ClockSleepReachesTheLampAndTheServer() throws Exception {
        Nox1Lamp lamp = new Nox1Lamp("N1-0000000009", 210);
        AppDriver driver = loggedInWith("nox1-e9@example.org", lamp);
        driver.click("item_controller");
        driver.until(() -> cloud().followed(lamp.deviceId)); // logged in at the socket server
        driver.click("iv_advance_setting");
        driver.click("nox_setting_si_clock_sleep");
        assertEquals("ClockSleepActivity", driver.current().getClass().getSimpleName());
        driver.tap("sb_clock_sleep"); // on, for the hours the wheels show
        driver.click("header_tv_right");
        driver.until(() -> lamp.clockSleep);
        assertTrue(lamp.clockSleep);
        String ext = StandIn.reply("/pro/account/user/ext", "", cookie);
        assertTrue(ext, ext.contains("\"sleepFlag\":1"));
        // Both times are zero-padded to two digits; an hour of 6 and a minute of 5 would read
        // "06:05".
        assertTrue(ext, ext.contains(String.format("\"sleepStarttime\":\"%02d:%02d\"", lamp.sleepStartHour, lamp.sleepStartMinute)));
        assertTrue(ext, ext.contains(String.format("\"sleepEndtime\":\"%02d:%02d\"", lamp.sleepEndHour, lamp.sleepEndMinute)));
    }

    @Test
    public void nox1FirmwareUpdateRunsToItsEnd() throws Exception {
        Nox1Lamp lamp = new Nox1Lamp("N1-000000000J", 200); // the server holds 2.10
        AppDriver driver = loggedInWith("nox1-j2@example.org", lamp);
        driver.click("item_controller");
        // Here the wait's result is asserted directly, so a missing upgrade dialog fails right
        // away.
        assertTrue(driver.until(() -> ShadowDialog.getLatestDialog() instanceof com.renledex.xiangshui.common.views.UpgradeDialog));
        driver.clickInDialog("btn_upgrede");
        assertEquals("NoxUpgradeActivity", driver.current().getClass().getSimpleName());
        driver.until(() -> driver.texts().contains("Nox upgraded"));
        // The lamp starts at 200 and must end at the server's 210.
        assertEquals(210, lamp.version);
        assertTrue(driver.texts().toString(), driver.texts().contains("Nox upgraded"));
    }

    /** Clicks the row of the list (view id) that shows this text. */
    private void clickRowWith(AppDriver driver, String listId, String text) {
        android.widget.AbsListView list = (android.widget.AbsListView) driver.view(listId);
        // Only the children the list has laid out are searched, so the row must be visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // The child index is relative to the first visible row and is turned into an
                // adapter position for the click.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
                driver.settle();
                return;
            }
        }
        // If no visible row shows the text, the test fails and the error lists every text on
        // screen.
        throw new AssertionError("no row " + text + " in " + driver.texts());
    }

    @Test
    public void nox1AlarmAddedAndDeleted() throws Exception {
        Nox1Lamp lamp = new Nox1Lamp("N1-00000000G2", 210);
        AppDriver driver = loggedInWith("nox1-g2@example.org", lamp);
        driver.click("item_alarm");
        driver.click("iv_add");
        assertEquals("AddClockActivity", driver.current().getClass().getSimpleName());
        ((com.renledex.xiangshui.common.views.replaceWheelView.WheelView) driver.view("minute")).setCurrentItem(25);
        driver.click("header_tv_right"); // save: on the server, then on the lamp
        driver.until(() -> lamp.alarms.size() == 1 && driver.current().getClass().getSimpleName().equals("ClockListActivity"));
        // The hour is read from the lamp's alarm, since the test never sets it.
        int[] alarm = lamp.alarms.values().iterator().next(); // enabled, hour, minute, weekday
        assertEquals(25, alarm[2]);
        // The hour is not zero-padded; an hour of 7 gives "7:25", the text the list must show and
        // the row to open.
        String time = alarm[1] + ":25";
        assertTrue(driver.texts().toString(), driver.texts().contains(time));
        clickRowWith(driver, "clock_list_lv", time);
        driver.click("btn_delete");
        driver.until(() -> lamp.alarms.isEmpty() && driver.current().getClass().getSimpleName().equals("ClockListActivity"));
        assertTrue(lamp.alarms.isEmpty());
        assertFalse(driver.texts().toString(), driver.texts().contains(time));
    }
}
