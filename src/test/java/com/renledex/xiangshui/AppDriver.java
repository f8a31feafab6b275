package com.renledex.xiangshui;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
    /** Who started each activity of the stack (the activity on top when it was started), for its result. */
    private final Map<Activity, Activity> callers = new HashMap<>();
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
        // the socket server of Nox1 lamps beside it (TestModelUtils reads the port as an int)
        com.renledex.standin.device.NoxCloud cloud = com.renledex.standin.device.NoxCloud.on(base);
        app.getSharedPreferences("TestModel", Context.MODE_PRIVATE).edit()
                .putString("WebUrl", base).putString("HTML5_WEB", base).putString("DiscoveryUrl", base).putString("LogUrl", base)
                .putString("SocketIP", cloud.host()).putInt("SocketPoint", cloud.port())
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

    /** Runs the main looper (its clock at least as fast as real time) and follows started activities until nothing moves. */
    public Activity settle() {
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 60000;
        long patience = System.currentTimeMillis() + 10000; // for the app's own threads to finish their work
        long last = System.currentTimeMillis();
        while (quiet < 40 && System.currentTimeMillis() < deadline) {
            // the main thread's clock keeps up with the real time that the app's threads measure, as on a device
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Math.max(100, now - last), TimeUnit.MILLISECONDS);
            last = now;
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
                    if (!waitsOnPeer(e.getValue())) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Whether a thread only waits for a device's socket to speak (a link's reader, a UDP listener):
     * blocked in socket I/O with no HTTP request of the app's in flight.
     */
    private static boolean waitsOnPeer(StackTraceElement[] frames) {
        if (frames.length == 0 || !frames[0].isNativeMethod()
                || !(frames[0].getClassName().startsWith("sun.nio.ch.") || frames[0].getClassName().startsWith("java.net."))) {
            return false;
        }
        for (StackTraceElement f : frames) {
            if (f.getClassName().startsWith("sun.net.www.")) {
                return false;
            }
        }
        return true;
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
        boolean clearTop = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0
                || launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK; // a single-task one is brought up as by CLEAR_TOP
        for (int i = stack.size() - 1; i >= 0 && clearTop; i--) {
            if (stack.get(i).get().getClass() == cls) {
                while (stack.size() > i + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                if (recreatedOnClearTop(intent)) { // Android finishes the old instance and starts a new one
                    destroy(stack.remove(i));
                    break;
                }
                stack.get(i).newIntent(intent).restart().resume();
                stack.get(i).get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                return;
            }
        }
        Activity caller = current();
        if (!stack.isEmpty() && !current().isFinishing() && current().getWindow().getDecorView().isShown()) {
            stack.get(stack.size() - 1).pause().stop();
            current().getWindow().getDecorView().setVisibility(View.INVISIBLE); // as Android hides a stopped activity
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (caller != null) {
            callers.put(current(), caller);
        }
    }

    /** A standard activity brought up by CLEAR_TOP (or CLEAR_TASK) is re-created; a single-top one gets the intent. */
    private boolean recreatedOnClearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            return true;
        }
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0 && launchMode(intent) == ActivityInfo.LAUNCH_MULTIPLE;
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("the manifest lacks " + intent.getComponent(), e);
        }
    }

    private boolean popFinished() {
        List<Activity> finished = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finished.add(stack.get(i).get());
                destroy(stack.remove(i));
            }
        }
        if (finished.isEmpty()) {
            return false;
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean stopped = top != null && !top.get().getWindow().getDecorView().isShown();
        if (stopped) {
            top.restart();
        }
        for (Activity a : finished) {
            handBackResult(a);
        }
        if (stopped) {
            top.resume();
            top.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * A finished activity that was started for a result hands its result to the activity that
     * started it, as Android does (before that one resumes).
     */
    private void handBackResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller == null || caller.isDestroyed()) {
            return;
        }
        ShadowInstrumentation instrumentation = Shadow.extract(
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Object asked = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, finished.getIntent()));
        if ((int) ReflectionHelpers.getField(asked, "requestCode") < 0) {
            return; // started with no request for a result
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private void destroy(ActivityController<? extends Activity> c) {
        try {
            if (c.get().getWindow().getDecorView().isShown()) {
                c.pause().stop();
            }
            c.destroy();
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

    /** A view of the current screen that the user sees (a hidden one cannot be typed in or pressed). */
    public View shown(String idName) {
        View v = view(idName);
        if (!v.isShown()) {
            throw new IllegalStateException(idName + " is not shown on " + current().getClass().getName());
        }
        return v;
    }

    public void type(String idName, String text) {
        ((TextView) shown(idName)).setText(text);
        settle();
    }

    public void click(String idName) {
        shown(idName).performClick();
        settle();
    }

    /** The text a text view of the current screen shows. */
    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** A finger's tap in the middle of a view of the current screen. */
    public void tap(String idName) {
        View v = shown(idName);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Clicks a view of the dialog shown last. */
    public void clickInDialog(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName())).performClick();
        settle();
    }

    /** Clicks the row of the current screen's list (listView, as on the Devices tab) whose tv_name shows this text. */
    public void clickRow(String text) {
        ListView list = (ListView) view("listView");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.valueOf(((TextView) row.findViewById(
                    app.getResources().getIdentifier("tv_name", "id", app.getPackageName()))).getText()).equals(text)) {
                list.performItemClick(row, i, 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts());
    }

    /** The adapter position of the first shown row of a list with a text view showing this text. */
    public int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A tap on the shown row of a list at this adapter position (the caller settles, or first sees what it asks for). */
    public void clickItem(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The text of the last toast (tip) the app showed, or null. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t != null && t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app until the condition holds (or 60 s pass); whether it holds. */
    public boolean until(BooleanSupplier done) {
        return until(60, done);
    }

    /** Runs the app until the condition holds (or this many seconds pass); whether it holds. */
    public boolean until(int seconds, BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        return done.getAsBoolean();
    }

    /** Types the account and password on the login screen and presses log in. */
    public Activity logIn(String account, String password) {
        type("login_account", account);
        type("login_password", password);
        click("login");
        return current();
    }

    /** A fresh install pointed at the stand-in server, started as the user starts it (its splash screen). */
    public static AppDriver started() {
        AppDriver driver = new AppDriver();
        driver.pointAt(StandIn.url());
        driver.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.renledex.xiangshui.splash.activities.SplashActivity.class));
        return driver;
    }

    /**
     * A fresh install pointed at the stand-in server, logged in with a newly registered account:
     * the app ends on its main screen.
     */
    public static AppDriver loggedIn(String email, String password) throws java.io.IOException {
        StandIn.register(email, password);
        AppDriver driver = started();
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
