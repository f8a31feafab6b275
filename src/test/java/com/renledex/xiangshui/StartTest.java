package com.renledex.xiangshui;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1 and A2: the start chain against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver startApp() {
        AppDriver driver = new AppDriver();
        driver.pointAt(StandIn.url());
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return driver;
    }

    @Test
    public void freshInstallOpensLogin() {
        assertEquals(LoginActivity.class, startApp().current().getClass());
    }

    @Test
    public void loginReachesMainScreenAndNextStartSkipsLogin() throws Exception {
        StandIn.register("ann@example.org", "secret1");
        AppDriver driver = startApp();
        assertEquals(MainActivity.class, driver.logIn("ann@example.org", "secret1").getClass());

        AppDriver again = new AppDriver();
        again.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(MainActivity.class, again.current().getClass());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithServerMessage() throws Exception {
        StandIn.register("bob@example.org", "secret2");
        AppDriver driver = startApp();
        assertEquals(LoginActivity.class, driver.logIn("bob@example.org", "notmine9").getClass());
        StringBuilder shown = new StringBuilder();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            shown.append(t.getView() instanceof TextView ? ((TextView) t.getView()).getText() : ShadowToast.getTextOfLatestToast()).append('|');
        }
        assertEquals("wrong password|", shown.toString());
    }
}
