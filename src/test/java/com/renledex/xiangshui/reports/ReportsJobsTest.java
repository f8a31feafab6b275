/*
 * Robolectric tests that drive the whole app through AppDriver against the StandIn server for the
 * report screens. Each test first puts nights, remarks, devices or friend links on the server
 * through plain HTTP helpers (upload, get, StandIn.post). It then logs a fresh install in, waits
 * for the history download and taps through the day, week and month reports, score detail, remark
 * editor, sync and a friend's reports. Results are checked on screen through page(), pageText()
 * and dialogView(), and on the server by querying it again. All timestamps are whole seconds in a
 * fixed UTC+8 zone, so the expected dates do not depend on the machine's zone.
 */
package com.renledex.xiangshui.reports;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renledex.standin.device.RestOnSensor;
import com.renledex.standin.server.Catalogue;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.common.activitys.SynDataActivity;
import com.renledex.xiangshui.common.server.impl.WeekGraphOrderServerImpi;
import com.renledex.xiangshui.common.views.calendar.Cell;
import com.renledex.xiangshui.common.views.calendar.PopCalendarView;
import com.renledex.xiangshui.devices.BleStandIn;
import com.renledex.xiangshui.reports.activitys.EditGraphViewOrderActivity;
import com.renledex.xiangshui.reports.activitys.FriendReportActivity;
import com.renledex.xiangshui.reports.activitys.RemarkActivity;
import com.renledex.xiangshui.reports.activitys.ScoreDetailActivity;
import com.renledex.xiangshui.reports.fragments.DayNightReportFragment;
import com.renledex.xiangshui.reports.fragments.DaySmallReportFragment;
import com.renledex.xiangshui.reports.fragments.MonthReportFragment;
import com.renledex.xiangshui.reports.fragments.WeekReportFragment;
import com.renledex.xiangshui.reports.view.draglist.DragSortListView;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Day, week and month reports, graph order, score detail, remarks, sync, a friend's reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {
    /**
     * Fixed zone used both to build night start times and to format the expected dates, so the two
     * always agree.
     */
    private static final TimeZone UTC8 = TimeZone.getTimeZone("GMT+8");

    /** A night as the server stores it: starts at startTime (22:00 in UTC+8), lasts the given minutes. */
    static JsonObject night(int startTime, int minutes) throws Exception {
        // Each call loads the catalogue afresh, so the properties written below only affect this
        // call's copy.
        Catalogue c = Catalogue.load();
        JsonObject p = c.data.getAsJsonObject("demoNight");
        // startTime, minutes and deviceId are written into the catalogue's demoNight object before
        // demoNight(0) is called, so the returned night carries the values given here.
        p.addProperty("startTime", startTime);
        p.addProperty("minutes", minutes);
        p.addProperty("deviceId", "reports-dev");
        return c.demoNight(0);
    }

    /** 22:00 (UTC+8) of two following days, Tuesday and Wednesday of one week in the middle of last month. */
    static int[] twoNightsLastMonth() {
        // Starts from today in UTC+8, goes back one month and then to the 5th. The first Tuesday
        // on or after the 5th always falls between the 5th and the 11th. For example, if the 5th
        // is a Saturday, three days are added and the Tuesday is the 8th.
        Calendar c = Calendar.getInstance(UTC8);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 5);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Epoch seconds fit in an int, which is what the server's startTime fields and
        // Cell.getOneStart are compared against.
        int tue = (int) (c.getTimeInMillis() / 1000);
        // Wednesday is exactly 86400 seconds later, because GMT+8 has no daylight-saving shift.
        return new int[]{tue, tue + 86400};
    }

    static String day(int startTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(UTC8);
        // The 1000L makes the multiplication long; startTime * 1000 in int arithmetic would
        // overflow for any current epoch second.
        return f.format(new Date(startTime * 1000L));
    }

    static int score(JsonObject night) {
        // Reads summary.score from the uploaded night; the tests compare the screen's score text
        // against this number.
        return night.getAsJsonObject("summary").get("score").getAsInt();
    }

    static void upload(String cookie, JsonObject... nights) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject n : nights) list.add(n);
        // All nights go in one request as a JSON array in the form field historyList, URL-encoded
        // because the JSON holds characters such as quotes, braces and commas.
        StandIn.post("/pro/data/history/upload", "historyList=" + URLEncoder.encode(list.toString(), "UTF-8"), cookie);
    }

    /** A fresh install logged in as email (already registered): the app downloads the history and ends on MainActivity. */
    static AppDriver logIn(String email) throws Exception {
        AppDriver driver = AppDriver.started();
        driver.logIn(email, "secret1");
        waitForDownload(driver);
        // Fails the test early if the login or download ended on any screen other than the main
        // one.
        assertEquals("com.renledex.xiangshui.MainActivity", driver.current().getClass().getName());
        return driver;
    }

    /** The history download runs on its own thread: it may outlast one settle. */
    static void waitForDownload(AppDriver driver) {
        // Settles at most five times and stops as soon as the sync screen is no longer current. It
        // does not fail by itself; the caller's assertion on the current activity catches a
        // download that never ends.
        for (int i = 0; i < 5 && driver.current() instanceof SynDataActivity; i++) driver.settle();
    }

    /** The report page the pager shows now. */
    static Fragment page(AppDriver d) {
        ViewPager pager = (ViewPager) d.view("viewpage");
        // Asks the pager's adapter for the item at the current position, so the checks read the
        // fragment of the page in view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    static String pageText(AppDriver d, int id) {
        // Looks the id up inside the current page's own view, which keeps it apart from views with
        // the same id on neighbouring pages.
        return ((TextView) page(d).getView().findViewById(id)).getText().toString();
    }

    static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message makes a missing dialog fail here rather than with a NullPointerException on
        // findViewById.
        assertNotNull("a dialog is shown", dialog);
        return dialog.findViewById(id);
    }

    static void idle() {
        // Twenty rounds move the main looper 100 ms each, about 2 s of looper time in all. The
        // short real sleep between rounds lets background threads post their results to the
        // looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            SystemClock.sleep(20);
        }
    }

    static String rowLabel(ListView list, int position) {
        // A row is built fresh with no convertView, so a label can be read even when the ListView
        // has not laid that row out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_graph_label)).getText().toString();
    }

    static String get(String pathAndQuery, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.url() + pathAndQuery).openConnection();
        c.setRequestProperty("Cookie", cookie);
        // The \A delimiter makes the whole response one token, so next() returns the full body.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    // ---------------------------------------------------------------------------------------

    /** The day report of the newest night; previous night by arrow; a night picked in the calendar. */
    @Test
    public void dayReportBrowsesNightsAndPicksDateInCalendar() throws Exception {
        // t[0] is Tuesday 22:00 and t[1] is Wednesday 22:00 (UTC+8).
        int[] t = twoNightsLastMonth();
        // The nap starts 14 hours after Wednesday 22:00, at Thursday 12:00, which makes it the
        // newest record and puts it on the following day.
        JsonObject older = night(t[0], 480), newer = night(t[1], 420), nap = night(t[1] + 14 * 3600, 90);
        upload(StandIn.register("reports-day@example.org", "secret1"), older, newer, nap);
        AppDriver d = logIn("reports-day@example.org");

        // the newest record, a nap, gets the short-sleep report
        d.click("main_menu_dt_reports");
        // The newest record dates from Thursday, t[1] + 86400, so the report opens on that day.
        assertEquals(day(t[1] + 86400), d.text("tv_date"));
        assertTrue(page(d) instanceof DaySmallReportFragment);
        assertEquals(View.VISIBLE, page(d).getView().findViewById(R.id.layout_body).getVisibility());

        // Each tap on the back arrow moves one record further back: first to the Wednesday night,
        // then to the Tuesday night.
        d.click("iv_pre");
        assertTrue(page(d) instanceof DayNightReportFragment);
        assertEquals(day(t[1]), d.text("tv_date"));
        assertEquals(String.valueOf(score(newer)), pageText(d, R.id.tv_score));

        d.click("iv_pre");
        assertEquals(day(t[0]), d.text("tv_date"));
        assertEquals(String.valueOf(score(older)), pageText(d, R.id.tv_score));

        d.click("iv_calendar");
        // The calendar opens in a dialog; idle() gives it time to load its data before its cells
        // are read.
        idle();
        PopCalendarView calendar = (PopCalendarView) dialogView(R.id.calendar);
        Cell target = null;
        // Reflection reads the calendar's private grid of cells. Empty slots are null, and the one
        // cell whose night starts at t[1] is kept.
        for (Cell[] row : (Cell[][]) ReflectionHelpers.getField(calendar, "mCells")) {
            for (Cell cell : row) if (cell != null && cell.getOneStart() == t[1]) target = cell;
        }
        assertNotNull("the calendar marks the newer night", target);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the cell's centre is all the tap sends. The report is then
        // expected to jump back to Wednesday, away from the Tuesday it showed.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                target.getBound().centerX(), target.getBound().centerY(), 0));
        d.settle();
        assertEquals(day(t[1]), d.text("tv_date"));
        assertEquals(String.valueOf(score(newer)), pageText(d, R.id.tv_score));
    }

    /** Week and month statistics and the week's advice (zh-cn, the language whose library it reads); the week's graphs reordered in the editor. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void weekAndMonthStatisticsAndGraphOrder() throws Exception {
        int[] t = twoNightsLastMonth();
        // The two nights last 570 and 640 minutes from 22:00.
        JsonObject a = night(t[0], 570), b = night(t[1], 640); // up at about 7:05 and 8:15 (UTC+8): either side of 0:00 UTC
        upload(StandIn.register("reports-week@example.org", "secret1"), a, b);
        AppDriver d = logIn("reports-week@example.org");
        d.click("main_menu_dt_reports");

        // The title opens a dialog that chooses between the day, week and month reports.
        d.click("tv_title");
        dialogView(R.id.tv_week_report).performClick();
        d.settle();
        Activity main = d.current();
        assertEquals(main.getString(R.string.ReportWeekTitle), d.text("tv_title"));
        assertTrue(page(d) instanceof WeekReportFragment);
        // Integer division truncates the expected average, the same way the screen is expected to
        // show it. For example, scores of 81 and 78 give 79.
        String avg = String.valueOf((score(a) + score(b)) / 2);
        assertEquals(avg, pageText(d, R.id.tv_weekComm_Avg));
        assertFalse(d.texts().toString(), d.texts().contains("Irregular sleep")); // an hour apart is regular

        // the last row of the graph list opens the editor; the first two graphs change places
        ListView graphs = (ListView) page(d).getView().findViewById(R.id.list_week_comm);
        // The stored graph order is read as raw bytes before the edit, so the expected order can
        // be derived from it.
        byte[] before = new WeekGraphOrderServerImpi(main).getOrderData();
        String second = rowLabel(graphs, 1);
        // The editor entry is the adapter's last row, at index getCount() - 1.
        View editorRow = graphs.getAdapter().getView(graphs.getAdapter().getCount() - 1, null, graphs);
        editorRow.findViewById(R.id.item_graph_editor).performClick();
        d.settle();
        Activity editor = d.current();
        assertTrue(editor instanceof EditGraphViewOrderActivity);
        ((DragSortListView) d.view("dragSortListview")).moveItem(0, 1);
        // Leaving through the left header button is expected to store the new order. The check
        // below reads it back through a new WeekGraphOrderServerImpi.
        d.click("header_tv_left");
        byte[] after = new WeekGraphOrderServerImpi(main).getOrderData();
        // The expected order is the old bytes with only positions 0 and 1 exchanged; every later
        // byte must stay as it was.
        byte[] expected = before.clone();
        expected[0] = before[1];
        expected[1] = before[0];
        assertEquals(Arrays.toString(expected), Arrays.toString(after));
        // The list is looked up again after returning from the editor, because the page may have
        // rebuilt its views.
        graphs = (ListView) page(d).getView().findViewById(R.id.list_week_comm);
        assertEquals(second, rowLabel(graphs, 0)); // the week report shows the new order

        d.click("tv_title");
        dialogView(R.id.tv_month_report).performClick();
        d.settle();
        assertEquals(main.getString(R.string.ReportMonthTitle), d.text("tv_title"));
        assertTrue(page(d) instanceof MonthReportFragment);
        int marked = 0; // the month's calendar marks both nights with their level
        // Reflection reads the month calendar's private cells. A cell counts only if it holds one
        // of the two nights and has a score above zero, so exactly two must match.
        for (Cell[] row : (Cell[][]) ReflectionHelpers.getField(page(d).getView().findViewById(R.id.calendar), "mCells")) {
            for (Cell cell : row) {
                if (cell != null && (cell.getStartTime() == t[0] || cell.getStartTime() == t[1]) && cell.getScore() > 0) marked++;
            }
        }
        assertEquals(2, marked);
    }

    /** The score detail (in the app's assigned language, zh-cn, whose comment library it reads) of a night; a remark written there reaches the server. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void scoreDetailAndRemarkSyncedToServer() throws Exception {
        int[] t = twoNightsLastMonth();
        JsonObject n = night(t[0], 480);
        // the comment and deductions the app's analysis puts on a night it made
        n.getAsJsonObject("analysis").addProperty("advice", "{\"comment\":\"good\",\"commentIndex\":0,"
                + "\"advices\":[{\"deductMark\":\"5\",\"name\":\"shortSleep\",\"params\":{}}]}");
        String cookie = StandIn.register("reports-remark@example.org", "secret1");
        upload(cookie, n);
        AppDriver d = logIn("reports-remark@example.org");
        d.click("main_menu_dt_reports");

        // Tapping the score bar of the day report opens the score detail for the night shown.
        page(d).getView().findViewById(R.id.sb_score).performClick();
        d.settle();
        assertTrue(d.current() instanceof ScoreDetailActivity);
        assertEquals(String.valueOf(score(n)), d.text("tv_score"));
        assertEquals("Good sleep.", d.text("ll_score_anysis_comm")); // the night's comment from the library
        ListView points = (ListView) d.view("list_Points");
        View row = points.getAdapter().getView(0, null, points);
        assertEquals("Short sleep", ((TextView) row.findViewById(R.id.tv_item_point_label)).getText().toString());
        assertEquals("-5", ((TextView) row.findViewById(R.id.tv_item_point_score)).getText().toString());
        // Clicking the deduction row is expected to open a dialog whose title is the same label.
        points.performItemClick(row, 0, 0); // the deduction's advice
        d.settle();
        assertEquals("Short sleep", ((TextView) dialogView(R.id.tv_aboutDeep_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        d.click("btn_score_self_comm");
        assertTrue(d.current() instanceof RemarkActivity);
        d.type("et_remark_feel", "woke at three");
        ((SeekBar) d.view("sb_feel")).setProgress(20);
        ListView reasons = (ListView) d.view("lv_remark");
        // getChildAt needs the list to be laid out already. The assertions expect the reason shown
        // in the first row's second text to be stored as coffeeDrinking.
        reasons.getChildAt(0).findViewById(R.id.tv_item_remark_txt2).performClick();
        d.click("header_tv_right");

        // The window from t[0] - 1 to t[0] + 1 holds only the one night's start, so exactly one
        // remark is expected back.
        String reply = get("/pro/data/remark?memberId=" + GlobalInfo.user.getUserId()
                + "&startTime=" + (t[0] - 1) + "&endTime=" + (t[0] + 1), cookie);
        JsonArray list = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("recordList");
        // The full reply is the failure message, so an unexpected count shows what the server
        // returned.
        assertEquals(reply, 1, list.size());
        JsonObject rm = list.get(0).getAsJsonObject();
                assertEquals(20, rm.get("level").getAsInt());
        assertTrue(rm.toString(), rm.toString().contains("coffeeDrinking"));
        assertTrue(rm.toString(), rm.toString().contains("woke"));
    }

    /** A remark kept on the server comes down with the history and is shown for editing. */
    @Test
    public void remarkOnServerIsShownInRemarkScreen() throws Exception {
        int[] t = twoNightsLastMonth();
        String cookie = StandIn.register("reports-remark2@example.org", "secret1");
        // Only the Wednesday night is uploaded, so it is the night the day report opens on.
        upload(cookie, night(t[1], 480));
        // The account's userId is found through the user search, because no app session exists yet
        // to supply it.
        String me = get("/pro/account/user/search?username=reports-remark2%40example.org", cookie);
        int userId = JsonParser.parseString(me).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("userInfo").get("userId").getAsInt();
        JsonObject rm = new JsonObject();
        rm.addProperty("startTime", t[1]);
        rm.addProperty("level", 30);
        rm.addProperty("remark", "late coffee");
        // systemRemark is a JSON array encoded as a string, holding the reason key the remark
        // screen is expected to show as chosen.
        rm.addProperty("systemRemark", "[\"coffeeDrinking\"]");
        JsonArray list = new JsonArray();
        list.add(rm);
        StandIn.post("/pro/data/remark/upload", "memberId=" + userId + "&remarkList="
                + URLEncoder.encode(list.toString(), "UTF-8"), cookie);

        AppDriver d = logIn("reports-remark2@example.org");
        d.click("main_menu_dt_reports");
        page(d).getView().findViewById(R.id.sb_score).performClick();
        d.settle();
        d.click("btn_score_self_comm");
        assertTrue(d.current() instanceof RemarkActivity);
        // The note and the slider level of 30 come from the remark downloaded with the history,
        // since nothing was typed here.
        assertEquals("late coffee", d.text("et_remark_feel"));
        assertEquals(30, ((SeekBar) d.view("sb_feel")).getProgress());
    }

    /** An untouched remark screen saves nothing; a note saved with the slider untouched keeps its level 70. */
    @Test
    public void remarkWithUntouchedSliderKeepsLevel70() throws Exception {
        int t = twoNightsLastMonth()[0];
        String cookie = StandIn.register("reports-remark3@example.org", "secret1");
        upload(cookie, night(t, 480));
        AppDriver d = logIn("reports-remark3@example.org");
        d.click("main_menu_dt_reports");
        page(d).getView().findViewById(R.id.sb_score).performClick();
        d.settle();
        d.click("btn_score_self_comm");
        // A query window of one second on either side of the night's start is used for both
        // checks.
        String remarks = "/pro/data/remark?memberId=" + GlobalInfo.user.getUserId() + "&startTime=" + (t - 1) + "&endTime=" + (t + 1);
        // Saving with nothing changed must leave the app on the remark screen and store no record,
        // so the server's recordList stays empty.
        d.click("header_tv_right");
        assertTrue(d.current() instanceof RemarkActivity);
        assertTrue(get(remarks, cookie), get(remarks, cookie).contains("\"recordList\":[]"));

        d.type("et_remark_feel", "slept well");
        d.click("header_tv_right");
        String reply = get(remarks, cookie);
        // Only the note was typed this time, and the stored level must be 70.
        assertTrue(reply, reply.contains("\"level\":70"));
    }

    /** A note with "+" and "%" in it is shown as typed when the remark screen opens again. */
    @Test
    public void remarkWithPlusAndPercentReopensAsTyped() throws Exception {
        int t = twoNightsLastMonth()[0];
        String cookie = StandIn.register("reports-remark4@example.org", "secret1");
        upload(cookie, night(t, 480));
        AppDriver d = logIn("reports-remark4@example.org");
        d.click("main_menu_dt_reports");
        page(d).getView().findViewById(R.id.sb_score).performClick();
        d.settle();
        d.click("btn_score_self_comm");
        // "+" and "%" have special meanings in URL form encoding, so this text shows whether the
        // note is encoded and decoded back unchanged.
        d.type("et_remark_feel", "tea+milk, 100% awake");
        d.click("header_tv_right");
        // The save is waited for until the score detail is current again, before the remark screen
        // is reopened.
        assertTrue(d.until(() -> d.current() instanceof ScoreDetailActivity));
        d.click("btn_score_self_comm");
        assertTrue(d.current() instanceof RemarkActivity);
        assertEquals("tea+milk, 100% awake", d.text("et_remark_feel"));
    }

    /** Sync with the phone as monitor and no night recorded on it: no new report, no new page. */
    @Test
    public void syncFromPhoneWithoutRecordedNightSaysNoNewReport() throws Exception {
        // No night and no device are set up for this account.
        StandIn.register("reports-sync@example.org", "secret1");
        AppDriver d = logIn("reports-sync@example.org");
        d.click("main_menu_dt_reports");
        // The page count is taken before the sync so it can be compared afterwards.
        int pages = ((ViewPager) d.view("viewpage")).getAdapter().getCount();
        d.click("iv_sys_data");
        // A real 2.5 s wait lets the sync's background work finish before the looper is settled.
        SystemClock.sleep(2500);
        d.settle();
        assertEquals(d.current().getString(R.string.no_new_report), AppDriver.lastToast());
        assertEquals(pages, ((ViewPager) d.view("viewpage")).getAdapter().getCount());
    }

    /** The RestOn (the monitor) holds a night the app has not seen: sync brings it into the reports and up to the server. */
    @Test
    public void syncFromRestOnBringsItsNightIntoReportsAndServer() throws Exception {
        int start = twoNightsLastMonth()[0];
        // The sensor is built from a device id and a version string, and its recorded nights are
        // keyed by start time.
        RestOnSensor sensor = new RestOnSensor("Z1-0000000066", "1.30");
        int[][] night = new int[420][]; // 7 hours, a record a minute: breath, heart, in bed, movement
        // Each minute's row is built from its index. Breath cycles 14 to 16, heart 60 to 66, and
        // movement is 30 for the first 20 minutes and every 45th minute, otherwise 2. For example,
        // i = 45 gives {14, 63, 0, 30}.
        for (int i = 0; i < night.length; i++) night[i] = new int[]{14 + i % 3, 60 + i % 7, 0, i < 20 || i % 45 == 0 ? 30 : 2};
        sensor.nights.put(start, night);
        // The sensor is registered under a MAC address, the same one the bind request below sends
        // with the device id.
        BleStandIn.device("AA:BB:CC:00:00:66", sensor.deviceId, sensor);
        String cookie = StandIn.register("reports-sync-reston@example.org", "secret1");
        StandIn.post("/pro/account/device/bind", "deviceId=Z1-0000000066&deviceType=1&deviceVersion=1.30"
                + "&macAddr=AA:BB:CC:00:00:66", cookie);
        // The account's first scene is fetched, edited and sent back whole through
        // /pro/scene/update.
        JsonObject scene = JsonParser.parseString(StandIn.reply("/pro/scene/info", "", cookie)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("scenes").get(0).getAsJsonObject();
        for (com.google.gson.JsonElement e : scene.getAsJsonArray("devices")) { // the RestOn is the monitor
            if ("monitor".equals(e.getAsJsonObject().get("deviceRole").getAsString())) {
                // Only the device entry whose role is "monitor" is changed; the other roles in the
                // scene are left as they were.
                e.getAsJsonObject().addProperty("deviceId", sensor.deviceId);
                e.getAsJsonObject().addProperty("deviceType", 1);
            }
        }
        StandIn.post("/pro/scene/update", "scene=" + URLEncoder.encode(scene.toString(), "UTF-8"), cookie);
        AppDriver d = logIn("reports-sync-reston@example.org");
        d.click("main_menu_dt_reports");
        d.click("iv_sys_data");
        // Settles up to ten times, stopping early once the report shows the synced night's date.
        for (int i = 0; i < 10 && !day(start).equals(d.text("tv_date")); i++) d.settle();
        assertEquals(day(start), d.text("tv_date"));
        String history = get("/pro/data/history?userId=" + GlobalInfo.user.getUserId() + "&startTime=" + start
                + "&endTime=" + start, cookie);
        // The server must hold the night under its start time with 420 records, one for each row
        // built above.
        assertTrue(history, history.contains("\"startTime\":" + start) && history.contains("\"recordCount\":420"));
    }

    /** A friend's reports, downloaded from the friend list; the app's member is the user again afterwards. */
    @Test
    public void friendReportFromFriendList() throws Exception {
        int[] t = twoNightsLastMonth();
        JsonObject n = night(t[1], 450);
        // The friend account owns the night; the logged-in account has none of its own.
        String friendCookie = StandIn.register("reports-friend@example.org", "secret1");
        upload(friendCookie, n);
        String cookie = StandIn.register("reports-me@example.org", "secret1");
        // Each account sends a friend request naming the other before the app logs in.
        StandIn.post("/pro/account/friend/request/v2", "username=reports-me%40example.org", friendCookie);
        StandIn.post("/pro/account/friend/request/v2", "username=reports-friend%40example.org", cookie);
        AppDriver d = logIn("reports-me@example.org");
        int me = GlobalInfo.user.getUserId();

        d.click("main_menu_dt_mine");
        d.click("mine_item_friend");
        ListView friends = (ListView) d.view("friend_center_slv");
        // The friend list must hold exactly one entry, the other account.
        assertEquals(1, friends.getAdapter().getCount());
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        d.settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A prompt with a left button may appear before the download, and is confirmed only if it
        // is showing.
        if (prompt != null && prompt.isShowing() && prompt.findViewById(R.id.bt_left) != null) {
            prompt.findViewById(R.id.bt_left).performClick(); // mobile data: "continue"
            d.settle();
        }
        waitForDownload(d);
        assertTrue(String.valueOf(d.current()), d.current() instanceof FriendReportActivity);
        assertEquals(day(t[1]), d.text("tv_date"));
        assertEquals(String.valueOf(score(n)), pageText(d, R.id.tv_score));
        // While the friend's reports are open, the app's current member id must differ from the
        // user's own.
        assertTrue(SleepaceApplication.getInstance().getCurrentUserMemberID() != me);

        d.click("iv_back");
        // Going back must return the current member id to the user's own id.
        assertEquals(me, SleepaceApplication.getInstance().getCurrentUserMemberID());
    }
}
