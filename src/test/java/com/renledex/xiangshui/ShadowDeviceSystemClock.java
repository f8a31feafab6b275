package com.renledex.xiangshui;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock as a device has it: {@code SystemClock.sleep} on a thread other than the main
 * one passes that much real time (Robolectric's paused clock only moves its fake time and returns
 * at once, so the app's background loops paced by it would spin). On the main thread it stays
 * Robolectric's. In force for the tests and the start harness (robolectric.properties).
 */
@Implements(SystemClock.class)
public class ShadowDeviceSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        long end = System.currentTimeMillis() + millis;
        boolean interrupted = false;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true; // deferred, as SystemClock.sleep does
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
