package com.renledex.xiangshui;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The start harness behind start.sh (kept out of the normal test run): the app is created from its
 * manifest, pointed at the stand-in server, and started at its launcher activity or at
 * -Dstart.activity with -Dstart.extras "k=v;k=v"; then -Dstart.steps "type:id=text;click:id" are
 * done one by one. After each, the screen's activity and visible texts are printed to
 * target/start/screen.txt and its picture saved as target/start/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHarness {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.pointAt(System.getProperty("start.server", ""));
        ShadowLog.stream = System.out;
        String target = System.getProperty("start.activity", "");
        Intent intent = new Intent();
        if (target.isEmpty()) {
            intent.setClassName(RuntimeEnvironment.getApplication(),
                    "com.renledex.xiangshui.splash.activities.SplashActivity");
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setClassName(RuntimeEnvironment.getApplication(), target);
        }
        for (String kv : System.getProperty("start.extras", "").split(";")) {
            if (kv.contains("=")) {
                intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        File dir = new File(System.getProperty("start.out", "target/start"));
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "screen.txt")))) {
            driver.launch(intent);
            report(driver, out, dir, 0, "start");
            int n = 0;
            for (String step : System.getProperty("start.steps", "").split(";")) {
                if (step.startsWith("type:") && step.contains("=")) {
                    driver.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
                } else if (step.startsWith("click:")) {
                    driver.click(step.substring(6));
                } else {
                    continue;
                }
                report(driver, out, dir, ++n, step);
            }
        }
    }

    private void report(AppDriver driver, PrintWriter out, File dir, int n, String step) throws Exception {
        Activity a = driver.current();
        File png = new File(dir, "screen-" + n + ".png");
        driver.savePng(png);
        out.println("== after " + step + ": " + a.getClass().getName());
        for (String t : driver.texts()) {
            out.println("  " + t);
        }
        out.println("  (picture: " + png.getPath() + ")");
        out.flush();
    }
}
