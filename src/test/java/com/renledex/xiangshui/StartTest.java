/*
 * Runs the app's start chain under Robolectric with the app pointed at the StandIn HTTP server.
 * Accounts are put on the server directly over HTTP, then AppDriver launches and drives the
 * screens. Each test then checks the resulting activity, the toasts shown, or what the server
 * received. The server is one per process, so each test uses an account of its own. The last test
 * leaves a trace log and a crash report, starts again at SplashActivity, and polls the server
 * until both have arrived and their .log files are gone.
 */
package com.renledex.xiangshui;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.TraceLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain against the stand-in server, and the trace and crash logs it sends. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensLogin() {
        // With no login done in this test, the start chain must stop at LoginActivity.
        assertEquals(LoginActivity.class, AppDriver.started().current().getClass());
    }

    @Test
    public void loginReachesMainScreenAndNextStartSkipsLogin() throws Exception {
        // The account is created over HTTP and not through the app, so the app only has to log in.
        StandIn.register("ann@example.org", "secret1");
        AppDriver driver = AppDriver.started();
        assertEquals(MainActivity.class, driver.logIn("ann@example.org", "secret1").getClass());

        // A second driver launching SplashActivity stands for the next start; reaching
        // MainActivity without logging in means the first login was kept for the next start.
        AppDriver again = new AppDriver();
        again.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(MainActivity.class, again.current().getClass());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithServerMessage() throws Exception {
        StandIn.register("bob@example.org", "secret2");
        AppDriver driver = AppDriver.started();
        assertEquals(LoginActivity.class, driver.logIn("bob@example.org", "notmine9").getClass());
        // The text of each shown toast is joined with a trailing '|', so the expected "wrong
        // password|" means exactly one toast with that text. A toast whose view is not a TextView
        // contributes the latest toast's text instead.
        StringBuilder shown = new StringBuilder();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            shown.append(t.getView() instanceof TextView ? ((TextView) t.getView()).getText() : ShadowToast.getTextOfLatestToast()).append('|');
        }
        assertEquals("wrong password|", shown.toString());
    }

    /** A night's action log (whole, however long) and a kept crash report are sent to the log service at the next start, then deleted. */
    @Test
    public void nightLogAndCrashReportAreSentAtNextStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver driver = AppDriver.loggedIn("k3@example.org", "secret1");
        driver.click("iv_sleep"); // the phone placement tip
        driver.click("iv_sleep"); // the night starts, then ends
        driver.click("btn_start_stop");
        // The loop passes 0 to 19, so the last action carries 19, which the later check on the
        // sent text looks for.
        for (int i = 0; i < 20; i++) {
            TraceLog.LogAction(TraceLog.DaySmallSleepFragmetBreak, i); // more of the day's actions: a log of more than 512 characters
        }
        // Thrown on its own thread so the test thread keeps running; join waits until that thread
        // has died, so the uncaught exception has been handled before the next start.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("k3 crash");
        });
        crashing.start();
        crashing.join();

        // The next start, which should send the kept logs.
        new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        String sent = "";
        // Polls at most 50 times, 100 ms apart (about 5 s). It continues while any .log file
        // remains in either directory or nothing has reached the server yet. For example, if the
        // files are gone and logs have arrived after 0.3 s, the loop ends at i = 3.
        for (int i = 0; i < 50 && (logFiles(TraceLog.LOG_DIR) + logFiles(CrashHandler.LOG_DIR) > 0 || sent.isEmpty()); i++) {
            Thread.sleep(100);
            sent = StandIn.server().api().logs().toString();
        }
        assertTrue(sent, sent.contains("op") && sent.contains(GlobalInfo.user.getUserId() + ",,"));
        assertTrue(sent, sent.contains(",1014,") && sent.contains(",2006,19,"));
        assertTrue(sent, sent.contains("err") && sent.contains("IllegalStateException: k3 crash"));
        // After sending, every .log file must have been deleted from both directories.
        assertEquals(0, logFiles(TraceLog.LOG_DIR) + logFiles(CrashHandler.LOG_DIR));
    }

    /**
     * Only names ending in ".log" count; File.list returns null for a directory that does not
     * exist, and that counts as 0.
     */
    private static int logFiles(String dir) {
        String[] names = new File(dir).list((d, name) -> name.endsWith(".log"));
        return names == null ? 0 : names.length;
    }
}
