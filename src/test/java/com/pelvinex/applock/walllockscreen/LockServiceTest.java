/*
 * Runs LockService under Robolectric against a faked usage history and checks when it covers a
 * locked app, how it registers and releases its receivers, and its tap-to-sleep widget. setUp
 * registers a home activity, marks one package as locked and saves a knock app lock with code AB;
 * bringToFront then makes a package the most recently used one, which the service's polling picks
 * up on its Timer threads. Because that polling runs in real time and posts to the main looper,
 * the tests sleep and use LockWindows.waitFor, and stopServices cancels the timers after each
 * test.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;
import com.pelvinex.applock.walllockscreen.receiver.DeviceAdmin;
import com.pelvinex.applock.walllockscreen.service.LockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last-used time of the newest fake usage entry, kept strictly increasing across calls.
     */
    private long lastUse = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        LockWindows.resetLocks();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.applicationInfo = new ApplicationInfo();
        home.activityInfo.packageName = home.activityInfo.applicationInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        // The launcher resolves as the home activity; bringing it to the front is how the tests
        // leave the locked app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        LockedAppStore.getInstance(app).addLockedApp("com.example.camera");
        LockWindows.prefs().edit().putBoolean("is_app_lock_activated", true).putString("current_app_lock_name", "Knocklock")
                .putString("knock_app_lock_password", "AB").apply();
    }

    @After
    public void stopServices() throws Exception {
        LockWindows.stopServices();
    }

    /**
     * The entry's last-used time is one millisecond past both the clock and the previous entry, so
     * the latest call always wins even within one millisecond: with now at 5000 and lastUse 5000,
     * two calls give 5001 and 5002.
     */
    private void bringToFront(String packageName) {
        long now = System.currentTimeMillis();
        lastUse = Math.max(lastUse, now) + 1;
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(lastUse).build());
    }

    @Test
    public void lockedAppInFrontIsCoveredUntilTheRightKnockAndLocksAgainAfterHome() throws Exception {
        bringToFront("com.example.launcher");
        // Started with the launcher in front: the service must go foreground with an ongoing
        // notification and, after a real pause for a polling tick, show no overlay.
        LockService service = LockWindows.startService(null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Thread.sleep(200);
        LockWindows.idle(100);
        assertNull(LockWindows.shown());

        // With the locked package in front the overlay appears; AB dismisses it and it stays away
        // while that app remains in front.
        bringToFront("com.example.camera");
        assertTrue(LockWindows.waitFor(() -> LockWindows.shown() != null));
        LockWindows.tap(LockWindows.shown(), R.id.knock_a, R.id.knock_b);
        assertTrue(LockWindows.waitFor(() -> LockWindows.shown() == null));
        Thread.sleep(200);
        LockWindows.idle(400);
        assertNull(LockWindows.shown());

        // Going home and back to the locked app must cover it again.
        bringToFront("com.example.launcher");
        Thread.sleep(200);
        LockWindows.idle(400);
        bringToFront("com.example.camera");
        assertTrue(LockWindows.waitFor(() -> LockWindows.shown() != null));
    }

    @Test
    public void leavingTheLockedAppTakesItsLockAway() throws Exception {
        bringToFront("com.example.camera");
        LockWindows.startService(null);
        assertTrue(LockWindows.waitFor(() -> LockWindows.shown() != null));

        bringToFront("com.example.launcher");
        assertTrue(LockWindows.waitFor(() -> LockWindows.shown() == null));
    }

    @Test
    public void repeatedStartsRegisterTheReceiversOnceAndDestroyEndsThemAndThePolling() throws Exception {
        bringToFront("com.example.launcher");
        LockService service = LockWindows.startService(null);
        // A second start with start id 2 must not add a second screen-on receiver.
        service.onStartCommand(null, 0, 2);
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        assertEquals(1, shadowOf(app).getReceiversForIntent(screenOn).size());

        // After onDestroy no receiver remains and polling has stopped, so bringing the locked app
        // forward shows nothing.
        service.onDestroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(screenOn).size());
        bringToFront("com.example.camera");
        Thread.sleep(300);
        LockWindows.idle(100);
        assertNull(LockWindows.shown());
    }

    /**
     * Each event's time is an offset from the current uptime, so a gesture is spaced out without
     * waiting in real time.
     */
    private static void touch(View view, int action, long at, float x, float y) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0));
    }

    @Test
    public void tapToSleepWidgetMovesWithTheFingerAndADoubleTapLocksWithDeviceAdmin() throws Exception {
        LockWindows.prefs().edit().putBoolean("is_tar2off_enable", true).apply();
        LockWindows.startService(null);
        View widget = LockWindows.shown();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widget.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // Dragging from (100, 100) to (200, 260) must leave the widget at the finger point less
        // half of 320 and 470: x = 200 - 160 = 40, y = 260 - 235 = 25.
        touch(widget, MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(widget, MotionEvent.ACTION_MOVE, 20, 200, 260);
        touch(widget, MotionEvent.ACTION_UP, 40, 200, 260);
        params = (WindowManager.LayoutParams) widget.getLayoutParams();
        assertEquals(200 - 320 / 2, params.x);
        assertEquals(260 - 470 / 2, params.y);
        LockWindows.idle(500);

        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The same double tap, two 50 ms presses 100 ms apart, is sent without and then with the
        // device admin active; the keyguard must lock only in the second round.
        for (boolean admin : new boolean[]{false, true}) {
            if (admin) {
                shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
            }
            touch(widget, MotionEvent.ACTION_DOWN, 0, 10, 10);
            touch(widget, MotionEvent.ACTION_UP, 50, 10, 10);
            touch(widget, MotionEvent.ACTION_DOWN, 150, 10, 10);
            touch(widget, MotionEvent.ACTION_UP, 200, 10, 10);
            LockWindows.idle(500);
            assertEquals(admin, keyguard.isKeyguardLocked());
        }
    }
}
