package com.renledex.xiangshui;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.renledex.xiangshui.common.server.NetWorkConnectService;
import com.renledex.xiangshui.devicemanager.DeviceService;
import com.renledex.xiangshui.devicemanager.DownloadMusicService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the app under Robolectric as a device would: points it at a server through its own
 * "TestModel" settings, hosts its services, grants the permissions it asks for, launches activities, runs the main looper and
 * follows the activities the app starts until it settles. Used by the start harness and the tests.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** The app's own services, created when the driver is, for the intents the app binds them with. */
    public AppDriver() {
        // the device's media decoder: any track the app plays lasts a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        host(new Intent(app, DeviceService.class).setAction("AppManager"));
        host(new Intent(app, NetWorkConnectService.class));
        host(new Intent(app, DownloadMusicService.class));
    }

    private void host(Intent intent) {
        ServiceController<? extends Service> sc = service(intent.getComponent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                sc.get().onBind(intent));
    }

    private ServiceController<? extends Service> service(ComponentName cn) {
        ServiceController<? extends Service> sc = services.get(cn.getClassName());
        if (sc == null) {
            try {
                sc = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("the app uses an unknown service " + cn, e);
            }
            services.put(cn.getClassName(), sc);
        }
        return sc;
    }

    /** A service the app started gets its start command. */
    private boolean startServices() {
        Intent next = shadowOf(app).getNextStartedService();
        if (next == null || next.getComponent() == null) {
            return next != null;
        }
        service(next.getComponent()).withIntent(next).startCommand(0, ++startId);
        return true;
    }

    /** The app's existing server settings, pointed at base (e.g. http://127.0.0.1:PORT). */
    public void pointAt(String base) {
        app.getSharedPreferences("TestModel", Context.MODE_PRIVATE).edit()
                .putString("WebUrl", base).putString("HTML5_WEB", base).putString("DiscoveryUrl", base)
                .commit();
    }

    /** A permission the app asks for is granted, as a user would, and the app is told so. */
    private boolean answerPermissionRequest() {
        Activity a = current();
        ShadowActivity.PermissionsRequest req = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (req == null || req == answered) {
            return false;
        }
        answered = req;
        shadowOf(app).grantPermissions(req.requestedPermissions);
        int[] results = new int[req.requestedPermissions.length];
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false); // the dialog is answered
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return true;
    }

    public Activity launch(Intent intent) {
        start(intent);
        return settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper (its clock too) and follows started activities until nothing moves. */
    public Activity settle() {
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 60000;
        long patience = System.currentTimeMillis() + 10000; // for the app's own threads to finish their work
        while (quiet < 40 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return current();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                quiet = 0;
            } else if (popFinished() || answerPermissionRequest() || startServices()) {
                quiet = 0;
            } else if (System.currentTimeMillis() > patience || !appThreadRunning()) {
                quiet++;
            }
        }
        return current();
    }

    /** Whether another thread is running the app's code (a request or a computation in flight). */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("com.renledex.xiangshui.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void start(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return; // an outside app's screen (browser, settings): nothing to host here
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app started an unknown activity " + cn, e);
        }
        boolean clearTop = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0;
        for (int i = stack.size() - 1; i >= 0 && clearTop; i--) {
            if (stack.get(i).get().getClass() == cls) {
                while (stack.size() > i + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                stack.get(i).newIntent(intent).restart().resume();
                stack.get(i).get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                return;
            }
        }
        if (!stack.isEmpty() && !current().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
            current().getWindow().getDecorView().setVisibility(View.INVISIBLE); // as Android hides a stopped activity
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private boolean popFinished() {
        boolean popped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                destroy(stack.remove(i));
                popped = true;
            }
        }
        if (popped && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().getWindow().getDecorView().isShown()) {
                top.restart().resume();
                top.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        }
        return popped;
    }

    private void destroy(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already past these states
        }
    }

    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = id == 0 ? null : current().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current().getClass().getName());
        }
        return v;
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        settle();
    }

    public void click(String idName) {
        view(idName).performClick();
        settle();
    }

    /** Types the account and password on the login screen and presses log in. */
    public Activity logIn(String account, String password) {
        type("login_account", account);
        type("login_password", password);
        click("login");
        return current();
    }

    /**
     * A fresh install pointed at the stand-in server, logged in with a newly registered account:
     * the app ends on its main screen.
     */
    public static AppDriver loggedIn(String email, String password) throws java.io.IOException {
        StandIn.register(email, password);
        AppDriver driver = new AppDriver();
        driver.pointAt(StandIn.url());
        driver.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.renledex.xiangshui.splash.activities.SplashActivity.class));
        driver.logIn(email, password);
        return driver;
    }

    /** The visible texts of the current screen, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current().getWindow().getDecorView(), out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public void savePng(File file) throws Exception {
        View v = current().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
