package com.renledex.xiangshui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.standin.server.StandInServer;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1 and A2: the start chain against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** An e-mail account registered on the server, with its sex chosen (as after the first-run page). */
    static void register(String email, String password) throws Exception {
        String cookie = post("/pro/account/register", "username=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + password + "&password2=" + password + "&type=1&code=", null);
        post("/pro/account/user/edit", "gender=1", cookie);
    }

    private static String post(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"status\":0"));
        String set = c.getHeaderField("Set-Cookie");
        return set == null ? null : set.split(";")[0];
    }

    private AppDriver startApp() {
        AppDriver driver = new AppDriver();
        driver.pointAt(server.getBaseUrl());
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return driver;
    }

    private Activity logIn(AppDriver driver, String account, String password) {
        driver.type("login_account", account);
        driver.type("login_password", password);
        driver.click("login");
        return driver.current();
    }

    @Test
    public void freshInstallOpensLogin() {
        assertEquals(LoginActivity.class, startApp().current().getClass());
    }

    @Test
    public void loginReachesMainScreenAndNextStartSkipsLogin() throws Exception {
        register("ann@example.org", "secret1");
        AppDriver driver = startApp();
        assertEquals(MainActivity.class, logIn(driver, "ann@example.org", "secret1").getClass());

        AppDriver again = new AppDriver();
        again.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(MainActivity.class, again.current().getClass());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithServerMessage() throws Exception {
        register("bob@example.org", "secret2");
        AppDriver driver = startApp();
        assertEquals(LoginActivity.class, logIn(driver, "bob@example.org", "notmine9").getClass());
        StringBuilder shown = new StringBuilder();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            shown.append(t.getView() instanceof TextView ? ((TextView) t.getView()).getText() : ShadowToast.getTextOfLatestToast()).append('|');
        }
        assertEquals("wrong password|", shown.toString());
    }
}
