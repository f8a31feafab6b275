/*
 * Drives the app through Robolectric with AppDriver across registration, a password reset,
 * first-run profile and guide, a history download at login, and a password change with logout.
 * Each test checks the result on screen and also directly on the server through form POSTs. The
 * helpers call, login, status and serverUser post to the server through StandIn.reply and read its
 * JSON reply. The helpers tapLink and assertScreen act on the current activity and call
 * driver.settle so the work it started can finish. Tests that need an account to exist create it
 * before starting the app, and each test uses its own email address.
 */
package com.renledex.xiangshui.splash;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renledex.standin.server.StandInServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.StandIn;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity;
import com.renledex.xiangshui.mine.activitys.AccountManagerActivity;
import com.renledex.xiangshui.mine.activitys.EditPswActivity;
import com.renledex.xiangshui.splash.activities.GuideActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.RegisterActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and account jobs, and account management, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The Robolectric application, used here to read string resources and the sleepace_sp shared
     * preferences the app writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    /** A form POST to the stand-in server; returns the reply's JSON, whatever its status. */
    private static JsonObject call(String path, String form, String cookie) throws IOException {
        // Gson throws if the reply is not a JSON object; a non-zero status is returned, not
        // thrown, so callers check it themselves.
        return JsonParser.parseString(StandIn.reply(path, form, cookie)).getAsJsonObject();
    }

    private static JsonObject login(String account, String password) throws IOException {
        return call("/pro/account/login", "username=" + URLEncoder.encode(account, "UTF-8")
                + "&password=" + password, null);
    }

    private static int status(JsonObject reply) {
        // Reads the reply's top-level status; serverUser requires 0 of a successful login, and the
        // refused logins below give 2017.
        return reply.get("status").getAsInt();
    }

    /** The user object of a successful login on the server. */
    private static JsonObject serverUser(String account, String password) throws IOException {
        JsonObject r = login(account, password);
        // The whole reply is the failure message, so a refused login shows the server's full
        // answer.
        assertEquals(r.toString(), 0, status(r));
        return r.getAsJsonObject("data").getAsJsonObject("user");
    }

    /** Taps a link (clickable span) inside a text view. */
    private void tapLink(AppDriver driver, String idName) {
        TextView tv = (TextView) driver.view(idName);
        // The text must be Spanned and hold at least one ClickableSpan, or the cast or spans[0]
        // throws; only the first span is tapped.
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        spans[0].onClick(tv);
        driver.settle();
    }

    /** The app shows this screen, once the work it started in the background is done. */
    private void assertScreen(AppDriver driver, Class<? extends Activity> screen) {
        // Settles up to five more times and stops as soon as the screen matches. For example, a
        // screen that appears after two settles ends the loop at i = 2, while one that never
        // appears fails the assertEquals below, which names both classes.
        for (int i = 0; i < 5 && driver.current().getClass() != screen; i++) {
            driver.settle();
        }
        assertEquals(screen, driver.current().getClass());
    }

    // ------------------------------------------------------------------------------------------

    @Test
    public void registerByEmailAfterReadingLicence() throws Exception {
        AppDriver driver = AppDriver.started();
        driver.click("login_tv_goto_regist");
        tapLink(driver, "register_tv_clause");
        assertScreen(driver, WebViewActivity.class);
        // Reads the URL the web view was last asked to load; only its prefix is checked, so
        // anything the app appends after terms.html still passes.
        String licence = shadowOf((WebView) driver.view("webView")).getLastLoadedUrl();
        assertTrue(licence, licence.startsWith(StandIn.url() + "/other/terms.html"));
        // Closing the licence screen goes back to registration, where the form is then filled in.
        driver.current().finish();
        driver.settle();

        driver.click("regist_clause");
        driver.type("register_email_num", "acct-reg@example.org");
        driver.type("register_email_psw", "reg123456");
        driver.click("regist_eintragung");

        assertScreen(driver, SexSelectActivity.class);
        // A successful server login with the new credentials proves the account exists and carries
        // this email.
        assertEquals("acct-reg@example.org", serverUser("acct-reg@example.org", "reg123456").get("email").getAsString());
    }

    @Test
    public void registrationRefusesTakenEmail() throws Exception {
        // The account exists on the server before the app starts, so the app's attempt to register
        // it again must be refused.
        StandIn.register("acct-taken@example.org", "taken123");
        AppDriver driver = AppDriver.started();
        driver.click("login_tv_goto_regist");
        driver.click("regist_clause");
        driver.type("register_email_num", "acct-taken@example.org");
        driver.type("register_email_psw", "other123");
        driver.click("regist_eintragung");
        assertEquals(app.getString(R.string.email_is_registed), AppDriver.lastToast());
        assertEquals(RegisterActivity.class, driver.current().getClass());
        // The server still refuses the password typed in the app (2017, not 0), so the refused
        // registration left the account unchanged.
        assertEquals(2017, status(login("acct-taken@example.org", "other123")));
    }

    @Test
    public void resetForgottenPasswordWithEmailCode() throws Exception {
        StandIn.register("acct-forgot@example.org", "oldpass1");
        AppDriver driver = AppDriver.started();
        // the login screen shows neither the environment tap area's name nor the hidden WeChat row
        assertEquals("", driver.text("test_id_tv_change_environment"));
        assertFalse(driver.view("register_weixin_tv").isShown());
        driver.click("login_forget_password");
        // The same field takes the email on this page and the new password on the next.
        driver.type("password_set_password", "acct-forgot@example.org");
        driver.click("password_set_confirm");

        // Read from the server after the confirm click; assertNotNull fails if no code was issued
        // for this address.
        String code = StandInServer.lastCode("acct-forgot@example.org");
        assertNotNull(code);
        driver.type("checkout_code", code);
        driver.click("checkout_confirm");
        driver.type("password_set_password", "newpass2");
        driver.click("password_set_confirm");

        assertScreen(driver, LoginActivity.class);
        driver.logIn("acct-forgot@example.org", "newpass2");
        assertScreen(driver, MainActivity.class);
        // The old password no longer logs in on the server (2017, not 0).
        assertEquals(2017, status(login("acct-forgot@example.org", "oldpass1")));
    }

    @Test
    public void firstRunProfileThenGuideToAddDevice() throws Exception {
        AppDriver driver = AppDriver.started();
        driver.click("login_tv_goto_regist");
        driver.click("regist_clause");
        driver.type("register_email_num", "acct-first@example.org");
        driver.type("register_email_psw", "first123");
        driver.click("regist_eintragung");

        driver.click("sex_select_female");
        driver.click("sex_select_bt_confirm");
        // Choosing female is stored on the server as gender 2.
        assertEquals(2, serverUser("acct-first@example.org", "first123").get("gender").getAsInt());
        // A newly registered account goes from the sex choice to the guide; the existing account
        // in the next test goes to the main screen instead.
        assertScreen(driver, GuideActivity.class);

        driver.click("btn_add");
        assertScreen(driver, SelectDeviceActivity.class);
        // The preference records where device adding started. With "" as the default, a missing
        // key fails the check as well.
        assertEquals("add_device_from_register", app.getSharedPreferences("sleepace_sp", 0).getString("add_device_from_key", ""));
    }

    @Test
    public void firstLoginOfAccountWithoutSexAsksItThenGoesOn() throws Exception {
        // an account registered elsewhere, its sex not chosen
        call("/pro/account/register", "username=acct-nosex%40example.org&password=nosex123&password2=nosex123&type=1&code=", null);
        AppDriver driver = AppDriver.started();
        driver.logIn("acct-nosex@example.org", "nosex123");
        assertScreen(driver, SexSelectActivity.class);

        driver.click("sex_select_female");
        driver.click("sex_select_bt_confirm");
        assertEquals(2, serverUser("acct-nosex@example.org", "nosex123").get("gender").getAsInt());
        // Once the sex is saved, this account goes on to the main screen, not the guide.
        assertScreen(driver, MainActivity.class);
    }

    @Test
    public void loginDownloadsNewerNightsFromServer() throws Exception {
        String cookie = StandIn.register("acct-hist@example.org", "hist1234");
        // The server's user id, used below together with the start time to look the night up in
        // the local database.
        int userId = serverUser("acct-hist@example.org", "hist1234").get("userId").getAsInt();
        // a night recorded elsewhere: the server's demo night, moved to two days ago
        JsonObject night = call("/pro/data/history/demo", "", cookie).getAsJsonObject("data")
                .getAsJsonArray("recordList").get(0).getAsJsonObject();
        // Epoch seconds minus 2 × 86400 = 172800 seconds, so the night starts two days before now;
        // the int cast holds epoch seconds up to 2^31 − 1.
        int start = (int) (System.currentTimeMillis() / 1000) - 2 * 86400;
        night.getAsJsonObject("summary").addProperty("startTime", start);
        // The edited night is sent as a one-element JSON array, URL-encoded into the historyList
        // form field, with this account's cookie.
        StandIn.post("/pro/data/history/upload", "historyList="
                + URLEncoder.encode("[" + night + "]", "UTF-8"), cookie);

        AppDriver driver = AppDriver.started();
        driver.logIn("acct-hist@example.org", "hist1234");

        assertScreen(driver, MainActivity.class);
        // Proves login copied the server's night into the local database under the server's user
        // id and the moved start time.
        assertNotNull(new SummaryDao().queryData(userId, start));
    }

    @Test
    public void changePasswordThenLogOut() throws Exception {
        AppDriver driver = AppDriver.loggedIn("acct-psw@example.org", "before1");
        driver.click("main_menu_dt_mine");
        driver.click("mine_item_setting");
        driver.click("setting_item_account");
        assertScreen(driver, AccountManagerActivity.class);

        driver.click("accout_manager_item_edit_psw");
        driver.type("edit_psw_et_old_psw", "notmine");
        driver.type("et_psw_et_new_psw", "after22");
        driver.click("edit_psw_btn_submit");
        // A wrong old password shows this toast and leaves the edit screen open; the server is not
        // asked to change anything.
        assertEquals("wrong password", AppDriver.lastToast());
        assertEquals(EditPswActivity.class, driver.current().getClass());
        driver.type("edit_psw_et_old_psw", "before1");
        driver.type("et_psw_et_new_psw", "after22");
        driver.click("edit_psw_btn_submit");
        assertScreen(driver, AccountManagerActivity.class);
        // The server now accepts the new password.
        assertEquals(0, status(login("acct-psw@example.org", "after22")));

        driver.click("accout_manager_tv_logout");
        // Logging out needs a confirmation in a dialog before the login screen appears.
        driver.clickInDialog("dialog_exit_confirm");
        assertScreen(driver, LoginActivity.class);
        // The default "x" makes a missing key fail too, so logout must leave the saved password as
        // an empty string, not remove it.
        assertEquals("", app.getSharedPreferences("sleepace_sp", 0).getString("password", "x"));
    }
}
