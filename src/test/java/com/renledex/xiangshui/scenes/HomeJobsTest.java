/*
 * Robolectric tests of the app's main shell and home screen, run through AppDriver against a
 * StandIn server. They cover tab switching and the press-back-twice exit, push intents that open a
 * given page, and choosing a sleep theme on the home gallery or in the longer theme list. They
 * also cover the home cards that open reports, the monitor and sleep-aid choices saved in a scene,
 * and the sleep-aid settings kept across a restart. Most checks read state back from the server
 * with reply() and selectedAlbum(). The @Before step clears HomeFragment's static theme state,
 * because it would otherwise carry over from one test to the next within the same JVM.
 */
package com.renledex.xiangshui.scenes;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renledex.standin.server.Catalogue;
import com.renledex.standin.server.StandInServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.mine.MineFragment;
import com.renledex.xiangshui.reports.fragments.ReportFragment;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;
import com.renledex.xiangshui.scenes.activitys.SleepAidSettingActivity;
import com.renledex.xiangshui.scenes.activitys.SleepTheme2Activity;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;
import com.renledex.xiangshui.scenes.fragments.DevicesFragment;
import com.renledex.xiangshui.splash.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell, sleep themes, the home dashboard and the scene settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void freshProcess() {
        // the app keeps the loaded themes in statics, which a new process would not have
        HomeFragment.sceneItems.clear();
        // The selected position and the started album are reset together with the theme list, so
        // no test sees a choice left behind by another.
        HomeFragment.selectScenePos = -1;
        HomeFragment.startedAlbumId = -1;
    }

    // ---- main shell ----

    @Test
    public void tabsSwitchAndSecondBackExits() throws Exception {
        // A new account is logged in, and the main activity opens on the home tab.
        AppDriver driver = AppDriver.loggedIn("home-b1@example.org", "secret1");
        MainActivity main = (MainActivity) driver.current();
        assertTrue(tabContent(main) instanceof HomeFragment);
        assertFalse(driver.view("discovery_tv_no_net").isShown()); // online: no "no net" note
        assertFalse(driver.texts().contains("Online audio")); // the hidden music tile's label goes with it
        driver.click("main_menu_dt_device");
        assertTrue(tabContent(main) instanceof DevicesFragment);
        driver.click("main_menu_dt_reports");
        assertTrue(tabContent(main) instanceof ReportFragment);
        driver.click("main_menu_dt_mine");
        assertTrue(tabContent(main) instanceof MineFragment);
        driver.click("main_menu_dt_scene");
        assertTrue(tabContent(main) instanceof HomeFragment);

        // onKeyDown is called directly. The first back press only shows the "once more to exit"
        // toast, and the activity must not be finishing yet.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.once_more_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushNotificationOpensItsPage() throws Exception {
        // Logging in first leaves a session behind, so the launch below opens the main activity
        // without a login step.
        AppDriver.loggedIn("home-push@example.org", "secret1");
        // a notification opens the app at the device page (type "0", page "4")
        AppDriver again = new AppDriver();
        // The splash screen receives the push extras and is expected to pass them on, so the main
        // activity opens on the page they name.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("extra_type", "0").putExtra("extra_page", "4");
        MainActivity main = (MainActivity) again.launch(push);
        assertTrue(tabContent(main) instanceof DevicesFragment);
        // another while the app runs reaches the main screen that is there (page "5": reports)
        again.launch(new Intent(push).putExtra("extra_page", "5"));
        // The second intent must reach the same main activity instance rather than start a new
        // one.
        assertSame(main, again.current());
        assertTrue(tabContent(main) instanceof ReportFragment);
    }

    // ---- sleep themes ----

    @Test
    public void themeTappedOnHomeBecomesTheDefaultAlbum() throws Exception {
        String cookie = StandIn.register("home-b2@example.org", "secret1");
        // The helper points the app at the given server before it launches.
        AppDriver driver = loggedIn(StandIn.url(), "home-b2@example.org", "secret1");
        Gallery gallery = (Gallery) driver.view("gallery_scenes");
        int seaside = driver.position(gallery, "Seaside");
        // Selecting the item first mirrors a swipe, so the click below lands on the centred item.
        gallery.setSelection(seaside); // the user swipes to it
        driver.settle();
        driver.clickItem(gallery, seaside);
        // the sleep screen is asked for with the theme; the theme is saved as the default album
        Intent sleep = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), sleep.getComponent().getClassName());
        long chosen = -1;
        // The album choice reaches the server asynchronously. Up to 50 rounds of 100 ms looper
        // time plus 50 ms real time are allowed for the server to report album 102 as selected.
        for (int i = 0; i < 50 && chosen != 102; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            chosen = selectedAlbum(StandIn.url(), cookie);
        }
        assertEquals(102, chosen);
    }

    @Test
    public void moreThemesListsTheOtherAlbumsAndPicksOne() throws Exception {
        // a catalogue with more themes than the home page shows
        Catalogue cat = Catalogue.load();
        JsonArray albums = cat.array("albums");
        for (int id = 105; id <= 106; id++) {
            // Each extra album is a deep copy of the second catalogue album with a new id and
            // name. Its "default" field is removed so the copy cannot replace the existing
            // default.
            JsonObject extra = albums.get(1).getAsJsonObject().deepCopy();
            extra.addProperty("albumId", id);
            extra.addProperty("albumName", "Theme " + id);
            extra.remove("default");
            albums.add(extra);
        }
        // A separate server runs with this modified catalogue. Port 0 lets the system pick a free
        // port, and the finally block stops the server even when an assertion fails.
        StandInServer server = new StandInServer(cat);
        server.start(0);
        try {
            String cookie = StandIn.register(server.getBaseUrl(), "home-more@example.org", "secret1");
            AppDriver driver = loggedIn(server.getBaseUrl(), "home-more@example.org", "secret1");
            Gallery gallery = (Gallery) driver.view("gallery_scenes");
            String more = driver.current().getString(R.string.more_theme);
            driver.clickItem(gallery, driver.position(gallery, more));
            driver.settle();
            assertEquals(SleepTheme2Activity.class, driver.current().getClass());
            List<String> shown = driver.texts();
            assertTrue(shown.toString(), shown.contains("Theme 105") && shown.contains("Theme 106"));
            // The longer list must show the added themes and must not show the theme named "Rainy
            // night".
            assertFalse(shown.toString(), shown.contains("Rainy night"));

            AdapterView<?> list = (AdapterView<?>) driver.view("sleep_theme_lv");
            driver.clickItem(list, driver.position(list, "Theme 106"));
            driver.settle();
            assertEquals(SleepActivity.class, driver.current().getClass());
            // Picking a theme from the list must store it on this server as the selected album.
            assertEquals(106, selectedAlbum(server.getBaseUrl(), cookie));
            // back on the home page the picked theme is the selected one
            int selected = gallery.getSelectedItemPosition();
            // The home gallery's selected position is reduced with % 5 to find the adapter item,
            // which must be the theme just picked.
            assertEquals("Theme 106", ((SceneItem) gallery.getAdapter().getItem(selected % 5)).albumName);
        } finally {
            server.stop();
        }
    }

    // ---- home dashboard ----

    @Test
    public void reportCardsOpenWeekAndMonthReports() throws Exception {
        AppDriver driver = AppDriver.loggedIn("home-b3@example.org", "secret1");
        MainActivity main = (MainActivity) driver.current();
        // the header shows last night's score; tapping it opens that night's report
        driver.click("layout_header");
        assertTrue(tabContent(main) instanceof ReportFragment);
        assertEquals(main.getString(R.string.ReportDayTitle), driver.text("tv_title"));
        // A new account has no recorded nights, so the day report shows the demo-data label in
        // place of a date.
        assertEquals(main.getString(R.string.demo_data), driver.text("tv_date"));
        driver.click("main_menu_dt_scene");
        driver.click("cv_weekly_report");
        assertTrue(tabContent(main) instanceof ReportFragment);
        assertEquals(main.getString(R.string.ReportWeekTitle), driver.text("tv_title"));
        driver.click("main_menu_dt_scene");
        driver.click("cv_monthly_report");
        assertEquals(main.getString(R.string.ReportMonthTitle), driver.text("tv_title"));
    }

    // ---- scene devices ----

    @Test
    public void chosenMonitorDeviceIsSavedInTheScene() throws Exception {
        String cookie = StandIn.register("home-b6@example.org", "secret1");
        // Binding a device with type 1 makes it selectable as the scene's monitor.
        StandIn.post("/pro/account/device/bind", "deviceId=RO1234567&deviceType=1&deviceName=RestOn1", cookie);
        AppDriver driver = loggedIn(StandIn.url(), "home-b6@example.org", "secret1");
        driver.click("main_menu_dt_device");
        driver.click("smart_mode_setting");
        assertEquals(SmartModeSettingActivity.class, driver.current().getClass());
        driver.click("rb_monitor_reston");
        driver.click("header_tv_right");
        // Saving must leave the settings screen. The scene fetched from the server afterwards must
        // name the bound device.
        assertFalse(driver.current() instanceof SmartModeSettingActivity);

        JsonObject scene = reply(StandIn.url(), "/pro/scene/info", "", cookie)
                .getAsJsonObject("data").getAsJsonArray("scenes").get(0).getAsJsonObject();
        assertTrue(scene.toString(), scene.toString().contains("RO1234567"));
    }

    @Test
    public void monitorConflictingWithSleepAidFallsBackToPhone() throws Exception {
        String cookie = StandIn.register("home-b6c@example.org", "secret1");
        StandIn.post("/pro/account/device/bind", "deviceId=RO7654321&deviceType=1&deviceName=RestOn2", cookie);
        // A second device of type 11 is bound, to be offered as the sleep aid.
        StandIn.post("/pro/account/device/bind", "deviceId=NX2000001&deviceType=11&deviceName=Nox2", cookie);
        AppDriver driver = loggedIn(StandIn.url(), "home-b6c@example.org", "secret1");
        driver.click("main_menu_dt_device");
        driver.click("smart_mode_setting");
        // The sleep aid is chosen before the monitor, so choosing the monitor raises the conflict
        // dialog.
        driver.click("rb_sleephelper_nox2");
        // a RestOn monitor cannot work with a Nox2 sleep aid: the user agrees to switch
        driver.click("rb_monitor_reston");
        // The dialog's left button accepts the switch. The sleep-aid choice is then disabled, and
        // the phone becomes the sleep aid.
        driver.clickInDialog("unified_btn_left");
        assertFalse(driver.view("rb_sleephelper_nox2").isEnabled());
        assertTrue(((android.widget.RadioButton) driver.view("rb_sleephelper_phone")).isChecked());
        driver.click("header_tv_right");
        assertFalse(driver.current() instanceof SmartModeSettingActivity);

        String scene = reply(StandIn.url(), "/pro/scene/info", "", cookie)
                .getAsJsonObject("data").getAsJsonArray("scenes").get(0).toString();
        assertTrue(scene, scene.contains("RO7654321"));
        // The saved scene must hold the monitor's id and must not hold the disabled sleep aid's
        // id.
        assertFalse(scene, scene.contains("NX2000001"));
    }

    // ---- sleep aid settings ----

    @Test
    public void sleepAidDurationAndSmartStopAreKept() throws Exception {
        AppDriver driver = AppDriver.loggedIn("home-b7@example.org", "secret1");
        driver.click("item_sleepaid_setting");
        assertEquals(SleepAidSettingActivity.class, driver.current().getClass());
        SlipButton smartStop = (SlipButton) driver.view("sb_wake_up_smart_awake");
        // The switch is turned off only when it is on, so the test starts from the same state
        // either way.
        if (smartStop.isChecked()) {
            touch(smartStop); // off: a fixed duration applies
            driver.settle();
        }
        driver.click("si_wakeup_time_range");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time)).setCurrentItem(1); // 30 min
        // The dialog's completion button applies the wheel choice to the setting shown on the
        // screen.
        dialog.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete).performClick();
        driver.click("header_tv_right");
        assertEquals(MainActivity.class, driver.current().getClass());

        driver.click("item_sleepaid_setting");
        assertFalse(((SlipButton) driver.view("sb_wake_up_smart_awake")).isChecked());
        // Reopening the settings must show the switch still off and the 30-minute duration.
        assertTrue(driver.texts().toString(), driver.texts().contains("30" + driver.current().getString(R.string.minu_unit)));

        // kept on the server with the scene, and there again after the app restarts
        String cookie = StandIn.post("/pro/account/login", "username=home-b7%40example.org&password=secret1", null);
        String configs = reply(StandIn.url(), "/pro/scene/info", "", cookie).getAsJsonObject("data").get("sleepHelperConfigs").toString();
        assertTrue(configs, configs.contains("\"smartStopFlag\":0") && configs.contains("\"aidingTime\":30"));
        // A new AppDriver launches the splash screen without logging in. The settings shown
        // afterwards must match what the server holds.
        AppDriver restarted = new AppDriver();
        restarted.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        restarted.click("item_sleepaid_setting");
        assertFalse(((SlipButton) restarted.view("sb_wake_up_smart_awake")).isChecked());
        assertTrue(restarted.texts().toString(), restarted.texts().contains("30" + restarted.current().getString(R.string.minu_unit)));
    }

    // ---- helpers ----

    private static Fragment tabContent(Activity main) {
        // The fragment in the main content container is the one for the tab currently shown.
        return main.getFragmentManager().findFragmentById(R.id.main_fl_content);
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at (1, 1) form a tap inside the view.
        // SlipButton is toggled through touch events here rather than performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static AppDriver loggedIn(String base, String email, String password) {
        AppDriver driver = new AppDriver();
        // The server address must be set before launch, so every request the app makes goes to
        // that server.
        driver.pointAt(base);
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        driver.logIn(email, password);
        return driver;
    }

    /** The album the server holds as the account's chosen theme (listed first, marked selected). */
    private static long selectedAlbum(String base, String cookie) throws IOException {
        // Only the first album of scene 100 is requested, and the album marked selectedAlbumStatus
        // 1 is returned. If none is marked, the method returns -1.
        JsonArray list = reply(base, "/app-discovery/musicAlbum/albums2", "top=1&deviceType=-1&sceneId=100", cookie)
                .getAsJsonObject("data").getAsJsonArray("recordList");
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("selectedAlbumStatus").getAsInt() == 1) {
                return e.getAsJsonObject().get("albumId").getAsLong();
            }
        }
        return -1;
    }

    private static JsonObject reply(String base, String path, String form, String cookie) throws IOException {
        JsonObject o = JsonParser.parseString(StandIn.reply(base, path, form, cookie)).getAsJsonObject();
        // Every reply must carry status 0; on failure, the whole reply is the assertion message.
        assertEquals(o.toString(), 0, o.get("status").getAsInt());
        return o;
    }
}
