package com.pelvinex.applock.walllockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.pelvinex.applock.walllockscreen.customviews.FloatingWidget;
import com.pelvinex.applock.walllockscreen.knocklock.KnockLockView;
import com.pelvinex.applock.walllockscreen.knocklock.PatternLockView;
import com.pelvinex.applock.walllockscreen.knocklock.TimeLockView;
import com.pelvinex.applock.walllockscreen.knocklock.FakeTemplateManager;
import com.pelvinex.applock.walllockscreen.knocklock.PasswordRecoveryView;
import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.service.LockService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * For the tests of the lock overlays: forgets the app's singletons, which would otherwise keep an
 * earlier test's context, and finds the overlay that is really in the window manager.
 */
final class LockWindows {
    private static final List<LockService> services = new ArrayList<LockService>();

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
    }

    static void forgetSingletons() throws Exception {
        MainWindow.setStatic(ScreenLockManager.class, "instance", null);
        MainWindow.setStatic(LockedAppStore.class, "instance", null);
        MainWindow.setStatic(KnockLockView.class, "appLockInstance", null);
        MainWindow.setStatic(KnockLockView.class, "screenLockInstance", null);
        MainWindow.setStatic(PatternLockView.class, "instance", null);
        MainWindow.setStatic(PatternLockView.class, "appLockInstance", null);
        MainWindow.setStatic(TimeLockView.class, "appLockInstance", null);
        MainWindow.setStatic(TimeLockView.class, "screenLockInstance", null);
        MainWindow.setStatic(FakeTemplateManager.class, "instance", null);
        MainWindow.setStatic(PasswordRecoveryView.class, "instance", null);
        MainWindow.setStatic(FloatingWidget.class, "instance", null);
        MainWindow.setStatic(LockService.class, "appContext", null);
        PatternLockView.isActive = true;
        LockService.serviceActive = false;
        LockService.screenLockEnabled = false;
    }

    /**
     * The shadow lists a view even when the real window manager refused it as already added, so
     * only an attached view counts as shown.
     */
    static View shown() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.isAttachedToWindow()) {
                return window;
            }
        }
        return null;
    }

    static LockService startService(Intent intent) {
        LockService service = Robolectric.buildService(LockService.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    /**
     * A started service polls on Timer threads that would outlive the test and hand its old
     * context to LockedAppStore: cancels them, ends a pending lock check and lets a running tick
     * finish.
     */
    static void stopServices() throws Exception {
        Field timer = LockService.class.getDeclaredField("foregroundTimer");
        Field pending = LockService.class.getDeclaredField("lockPending");
        timer.setAccessible(true);
        pending.setAccessible(true);
        for (LockService service : services) {
            ((Timer) timer.get(service)).cancel();
            pending.set(service, false);
        }
        services.clear();
        Thread.sleep(100);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * LockService polls on its own Timer threads and posts to the main looper: lets real time and
     * the looper run until the condition holds, for at most three seconds.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        return condition.getAsBoolean();
    }

    static void tap(View overlay, int... ids) {
        for (int id : ids) {
            overlay.findViewById(id).performClick();
        }
    }
}
