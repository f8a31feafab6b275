/*
 * Drives the alarm, ringtone and bedtime-reminder screens through AppDriver and checks each result
 * both on screen and on the StandIn server. The server side is read with a separate cookie from
 * session(), so the checks do not rely on the app's own session. For the lamp alarm, lampOnLan
 * starts a LanLampServer on a loopback address of its own. It also writes the app's cached lamp
 * address and Wi-Fi name and shadows the phone's Wi-Fi so the app finds the lamp. The @After
 * method then stops that server. The helpers row, confirmDialog and back are shared by the tests.
 */
package com.renledex.xiangshui.alarm;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renledex.standin.device.LanLampServer;
import com.renledex.standin.device.Nox2Lamp;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.mine.activitys.SleepRemindActivity;
import com.renledex.xiangshui.scenes.activitys.AddClockActivity;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.PhoneEditClockActivity;
import com.renledex.xiangshui.scenes.activitys.SelectMusic2Activity;
import com.renledex.xiangshui.utils.Constants;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarms, ringtones, the ringing phone alarm and the bedtime reminder. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /** The alarm list shows the phone alarm; its switch turns it off on the server. */
    @Test
    public void alarmListSwitchesThePhoneAlarmOff() throws Exception {
        // Each test uses its own e-mail, since all tests share one server process and would
        // otherwise see each other's alarms.
        AppDriver driver = AppDriver.loggedIn("alarm-g1@example.org", "secret1");
        // A second login over HTTP gives the test its own cookie for reading the server's clock
        // list.
        String cookie = session("alarm-g1@example.org", "secret1");
        driver.click("item_alarm");
        assertEquals(ClockListActivity.class, driver.current().getClass());
        // The account's phone alarm, as the server supplies it, is expected at 8:00 and switched
        // on.
        assertTrue(driver.texts().toString(), driver.texts().contains("8:00"));
        SlipButton sw = (SlipButton) driver.view("sb_switch");
        assertTrue(sw.isChecked());

        // The switch flips in the view at once; the server's clock list must then hold isOpen 0.
        driver.tap("sb_switch");
        assertFalse(sw.isChecked());
        String clocks = StandIn.reply("/pro/scene/clock/get", "", cookie);
        assertTrue(clocks, clocks.contains("\"isOpen\":0"));
    }


    /**
     * An alarm with a chosen ringtone (the lamp's ringtones, listed by DownloadMusicService) added for a
     * Nox2W lamp on the LAN reaches the server and the list; then it is deleted.
     */
    @Test
    public void lampAlarmAddedAndDeleted() throws Exception {
        // The lamp is bound over HTTP before the app starts, so the app's login already finds the
        // device.
        String cookie = StandIn.register("alarm-g2@example.org", "secret1");
        StandIn.post("/pro/account/device/bind", "deviceId=N2W-ALARM00001&deviceType=12&deviceVersion=3.10", cookie);
        // Needs the cookie to learn the user id that prefixes the preference keys; it runs before
        // login so the cached address is in place when the app starts.
        lampOnLan(cookie);
        AppDriver driver = AppDriver.started();
        driver.logIn("alarm-g2@example.org", "secret1");
        driver.click("item_alarm");
        driver.click("iv_add");
        assertEquals(AddClockActivity.class, driver.current().getClass());
        driver.click("add_clock_si_select_music"); // the lamp's ringtones, listed by DownloadMusicService
        ExpandableListView tunes = (ExpandableListView) driver.view("listView");
        ExpandableListAdapter ringtones = tunes.getExpandableListAdapter();
        // Scans group 0's children until the one named Chimes; the loop has no end check, so
        // Chimes must be in that group.
        int chimes = 0;
        while (!"Chimes".equals(((SleepMusic) ringtones.getChild(0, chimes)).name)) {
            chimes++;
        }
        // performItemClick takes a flat list position, so the child's packed position is converted
        // first; the view argument can be null here.
        tunes.performItemClick(null, tunes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, chimes)), 0);
        driver.settle();
        // Finishing the picker returns the choice to AddClockActivity, whose texts must then
        // include Chimes.
        back(driver);
        assertTrue(driver.texts().toString(), driver.texts().contains("Chimes"));
        ((WheelView) driver.view("minute")).setCurrentItem(15);
        driver.view("header_tv_right").performClick(); // save: on the server, then on the lamp
        // Waits until the save, which goes to the server and then the lamp, has come back to
        // ClockListActivity.
        assertTrue(driver.until(() -> driver.current() instanceof ClockListActivity));
        // startMinute 15 matches wheel item 15 set above, and the list shows 8:15 with the default
        // hour kept.
        String clocks = StandIn.reply("/pro/scene/clock/get", "", cookie);
        assertTrue(clocks, clocks.contains("\"deviceType\":12") && clocks.contains("\"startMinute\":15")
                && clocks.contains("\"musicSeqid\":4"));
        assertTrue(driver.texts().toString(), driver.texts().contains("8:15"));

        // The new alarm's row is found by its text and opened, giving AddClockActivity with its
        // delete button.
        AbsListView list = (AbsListView) driver.view("clock_list_lv");
        driver.clickItem(list, driver.position(list, "8:15"));
        driver.settle();
        assertEquals(AddClockActivity.class, driver.current().getClass());
        driver.click("btn_delete");
        assertTrue(driver.until(() -> driver.current() instanceof ClockListActivity));
        clocks = StandIn.reply("/pro/scene/clock/get", "", cookie);
        // After deletion, no clock with deviceType 12 remains on the server, and 8:15 has left the
        // list.
        assertFalse(clocks, clocks.contains("\"deviceType\":12"));
        assertFalse(driver.texts().toString(), driver.texts().contains("8:15"));
    }

    /**
     * Static so that the static lampOnLan can store the server for lampOff to stop; null when no
     * lamp was started.
     */
    private static LanLampServer lampServer;

    /** A Nox2W stand-in on a loopback address at the lamp's port, and the app's cached lamp address pointing there. */
    static void lampOnLan(String cookie) throws Exception {
        // Same device id and version as the binding in lampAlarmAddedAndDeleted.
        Nox2Lamp lamp = new Nox2Lamp("N2W-ALARM00001", "3.10");
        // ownLoopback keeps trying random 127.0.x.y addresses until LanLampServer can start on
        // that port there; the lambda keeps the started server so it can be stopped later.
        String host = StandIn.ownLoopback(h -> lampServer = new LanLampServer(lamp).start(h, 56789));
        // The lamp reports its own host and port.
        lamp.ipPort = host + ":56789";
        // The user id is read from /pro/scene/info because the app's preference keys begin with
        // it; the assertion fails if the reply has none.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"userId\":(\\d+)")
                .matcher(StandIn.reply("/pro/scene/info", "", cookie));
        assertTrue(m.find());
        // commit writes synchronously, so the cached lamp address and Wi-Fi name are stored before
        // the app reads them.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE).edit()
                .putString(m.group(1) + "_nox2_temp_ip", host)
                .putString(m.group(1) + "_wifi_name12", "HomeNet").commit();
        // the phone is on the lamp's Wi-Fi network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The SSID equals the Wi-Fi name stored above, so the phone appears to be on the lamp's
        // network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * Runs after every test; tests that started no lamp leave the field null, and clearing it
     * keeps the next test from stopping a stale server.
     */
    @After
    public void lampOff() throws Exception {
        if (lampServer != null) {
            lampServer.stop();
            lampServer = null;
        }
    }


    /** A new time for the phone alarm is saved on the server and shown in the list. */
    @Test
    public void phoneAlarmEditedAndSaved() throws Exception {
        AppDriver driver = AppDriver.loggedIn("alarm-g3@example.org", "secret1");
        String cookie = session("alarm-g3@example.org", "secret1");
        driver.click("item_alarm");
        // The first row of the list opens the phone alarm's editor.
        driver.clickItem((AbsListView) driver.view("clock_list_lv"), 0);
        driver.settle();
        assertEquals(PhoneEditClockActivity.class, driver.current().getClass());

        ((WheelView) driver.view("hour")).setCurrentItem(5); // 12-hour wheel: "6", AM
        ((WheelView) driver.view("minute")).setCurrentItem(45);
        driver.settle();
        driver.view("header_tv_right").performClick(); // the header's save
        driver.settle();
        // The save reaches the server while the tips dialog is still up; only cancelling it leads
        // back to the list.
        String clocks = StandIn.reply("/pro/scene/clock/get", "", cookie);
        assertTrue(clocks, clocks.contains("\"startHour\":6") && clocks.contains("\"startMinute\":45"));
        driver.clickInDialog("btn_cancel"); // the first save's tips
        assertEquals(ClockListActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("6:45"));
    }


    /** The phone alarm's ringtone picker; a ringtone not yet on the phone is downloaded, chosen and saved. */
    @Test
    public void ringtoneDownloadedChosenAndSaved() throws Exception {
        // a new process: the ringtone cache and the downloaded-music list (static, they outlive a test)
        SelectMusic2Activity.cachesList.clear();
        AppDriver driver = AppDriver.loggedIn("alarm-g4@example.org", "secret1");
        SleepMusic.initDownIdList();
        String cookie = session("alarm-g4@example.org", "secret1");
        driver.click("item_alarm");
        driver.clickItem((AbsListView) driver.view("clock_list_lv"), 0);
        driver.settle();
        driver.click("phone_edit_clock_music");
        assertEquals(SelectMusic2Activity.class, driver.current().getClass());
        ListView list = (ListView) driver.view("select_music_lv_list");
        // Rows are looked up by name, and again after the download, because the download moves the
        // row.
        int row = row(list, "Bright day");
        SleepMusic brightDay = (SleepMusic) list.getAdapter().getItem(row);
        assertFalse(brightDay.isLoaded()); // offered under "recommended", with a download button

        list.performItemClick(null, row, row); // downloads it
        // Clicks "continue" if the download asks for confirmation; otherwise it only settles.
        confirmDialog(driver);
        // Polls isLoaded until the download has finished; a false result from until fails the
        // test.
        assertTrue(driver.until(brightDay::isLoaded));
        // The downloaded file is named by the music's id under MUSIC_DIR and must not be empty.
        assertTrue(new File(Constants.MUSIC_DIR, String.valueOf(brightDay.id)).length() > 0);
        row = row(list, "Bright day");
        // The row may be at most one below Chimes: with Chimes at 3, rows 0 to 4 pass.
        assertTrue(row < row(list, "Chimes") + 2); // now among the downloaded ones

        list.performItemClick(null, row, row); // chosen (and previewed)
        driver.settle();
        back(driver);
        assertEquals(PhoneEditClockActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("Bright day"));
        driver.view("header_tv_right").performClick();
        driver.settle();
        String clocks = StandIn.reply("/pro/scene/clock/get", "", cookie);
        assertTrue(clocks, clocks.contains("\"musicSeqid\":6"));
    }

    /** A bedtime reminder at 22:30 is stored on the server, armed 5 min before and notified. */
    @Test
    public void bedtimeReminderArmedAndNotified() throws Exception {
        AppDriver driver = AppDriver.loggedIn("alarm-g6@example.org", "secret1");
        String cookie = session("alarm-g6@example.org", "secret1");
        driver.click("main_menu_dt_mine");
        driver.click("mine_item_sleep_remind");
        assertEquals(SleepRemindActivity.class, driver.current().getClass());
        driver.click("sleep_remind_sb_switch"); // on, at the stored 22:00
        ((WheelView) driver.view("sleep_remind_sb_wv_min")).setCurrentItem(30);
        driver.current().finish(); // leaving saves
        driver.settle();

        String remind = StandIn.reply("/pro/account/sleep/remind", "", cookie);
        assertTrue(remind, remind.contains("\"remind\":{\"flag\":1") && remind.contains("\"hour\":22")
                && remind.contains("\"minute\":30"));
        Context app = RuntimeEnvironment.getApplication();
        // The earliest scheduled alarm must trigger at 22:25 in the default time zone, five
        // minutes before the 22:30 reminder.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(25, at.get(Calendar.MINUTE));

        // Sending the PendingIntent runs what the app does when the alarm fires; settle lets it
        // post the notification.
        alarm.operation.send(); // the alarm goes off
        driver.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification must be on channel "10200" and give 22:30 in 12-hour form.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("10200", shown.getChannelId());
        assertTrue(String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)),
                String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)).contains("10:30 PM"));
    }

    // ---------------------------------------------------------------------------------------

    static String session(String email, String password) throws Exception {
        // postTo asserts status 0, so a failed login fails the test; the result is the cookie the
        // server sets.
        return StandIn.post("/pro/account/login", "username=" + email + "&password=" + password, null);
    }

    /** The adapter position of the row (SleepMusic) with this name. */
    static int row(ListView list, String name) {
        // Only SleepMusic items are compared, and other item types are skipped; with no match the
        // search ends in an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof SleepMusic && name.equals(((SleepMusic) o).name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Answers the app's last dialog with its left ("continue") button, if one is showing. */
    static void confirmDialog(AppDriver driver) {
        // If no dialog was shown or it is already dismissed, nothing is clicked; settle runs in
        // either case.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            d.findViewById(R.id.bt_left).performClick();
        }
        driver.settle();
    }

    /** The screen is left (finish); the host hands its result to the screen below. */
    static void back(AppDriver driver) {
        driver.current().finish();
        driver.settle();
    }
}
