/*
 * Drives the overlays that ScreenLockManager adds to the window manager, for the screen lock and
 * for the knock, pattern and time app locks, and checks which input dismisses them. Each test
 * saves the lock's type and code in the shared preferences, asks the manager to show the overlay,
 * runs the main looper so it is added, then taps, drags or types on the view LockWindows reports
 * as attached. setUp clears the lock classes' statics first, so the singleton manager and the
 * input flags start fresh on this test's application.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.applist.AppLockSettingsFragment;
import com.pelvinex.applock.walllockscreen.customviews.RippleEffectView;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The overlays ScreenLockManager puts over the screen or a locked app, with their codes.
 */
@RunWith(RobolectricTestRunner.class)
public class LockOverlaysTest {
    /**
     * Fetched only after resetLocks, so the singleton is built on this test's application rather
     * than an earlier test's.
     */
    private ScreenLockManager manager;

    @Before
    public void setUp() throws Exception {
        LockWindows.resetLocks();
        manager = ScreenLockManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The draw_pattern view is where the knock overlay writes its hints and lockout countdown.
     */
    private static String hint(View lock) {
        return ((TextView) lock.findViewById(R.id.draw_pattern)).getText().toString();
    }

    @Test
    public void knockScreenLockRefusesWrongKnocksAndLocksOutThirtySecondsAfterThree() {
        LockWindows.prefs().edit().putBoolean("is_screenlock_activated", true).putString("knock_screen_lock_password", "ABCD").apply();
        manager.activateScreenLock();
        LockWindows.idle(100);
        View lock = LockWindows.shown();
        // Three four-knock codes of A, A, A, A against ABCD, each refused with the hint, and 1.1
        // seconds of looper time after each before the next attempt.
        for (int attempt = 0; attempt < 3; attempt++) {
            LockWindows.tap(lock, R.id.knock_a, R.id.knock_a, R.id.knock_a, R.id.knock_a);
            assertEquals("Wrong pattern, try again", hint(lock));
            LockWindows.idle(1100);
        }

        // One more knock after the third failure, plus two seconds of looper time, brings up a
        // countdown whose number begins with 2 and shows the recovery view; during the lockout
        // even the right code leaves the overlay up.
        LockWindows.tap(lock, R.id.knock_a);
        LockWindows.idle(2000);
        assertTrue(hint(lock).startsWith("Too many attempts. Try again in 2"));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.recovery).getVisibility());
        LockWindows.tap(lock, R.id.knock_a, R.id.knock_b, R.id.knock_c, R.id.knock_d);
        assertNotNull(LockWindows.shown());

        // After the thirty seconds have passed on the looper clock the right code dismisses the
        // overlay; standard error is captured meanwhile and restored in finally, so checking that
        // ABCD never appears in it cannot leave System.err redirected for later tests.
        LockWindows.idle(30000);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        try {
            LockWindows.tap(lock, R.id.knock_a, R.id.knock_b, R.id.knock_c, R.id.knock_d);
        } finally {
            System.setErr(err);
        }
        assertNull(LockWindows.shown());
        assertFalse(log.toString().contains("ABCD"));
    }

    @Test
    public void eachScreenLockKeepsOneSignalListenerHoweverOftenItShows() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        // Lock types 0, 1 and 3 are each shown and refreshed twice, with looper time after each
        // step for the overlay to come and go: six shows in all.
        for (int type : new int[]{0, 1, 3}) {
            LockWindows.prefs().edit().putBoolean("is_screenlock_activated", true).putInt("current_screen_lock", type).apply();
            for (int shows = 0; shows < 2; shows++) {
                manager.activateScreenLock();
                LockWindows.idle(100);
                assertNotNull(LockWindows.shown());
                manager.refreshScreenLock();
                LockWindows.idle(400);
            }
        }
        // The shadow's listener lookup is called by reflection and its result counted by
        // iterating; one listener per lock type gives three, however many times each type was
        // shown.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS));
        int count = 0;
        for (Object listener : listeners) {
            count++;
        }
        assertEquals(3, count);
    }

    @Test
    public void anyKeyOnTheKnockAppLockGoesHomeAndAHalfKnockIsForgotten() {
        LockWindows.prefs().edit().putBoolean("is_app_lock_activated", true).putString("current_app_lock_name", "Knocklock")
                .putString("knock_app_lock_password", "AB").apply();
        manager.applyAppLock("Camera");
        LockWindows.idle(100);
        View lock = LockWindows.shown();
        // A single knock leaves the code AB half entered; the back key must then remove the
        // overlay and start an activity in the home category.
        LockWindows.tap(lock, R.id.knock_a);
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LockWindows.idle(400);
        assertNull(LockWindows.shown());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The overlay is shown again and the taps go to the view found the first time; AB alone
        // must dismiss it, which would fail if the earlier A still counted, making A, A, B.
        manager.applyAppLock("Camera");
        LockWindows.idle(100);
        LockWindows.tap(lock, R.id.knock_a, R.id.knock_b);
        LockWindows.idle(400);
        assertNull(LockWindows.shown());
    }

    /**
     * Drags through the cells, lifts the finger, then runs 400 ms of looper time for the result to
     * take effect.
     */
    private static void draw(View lock, int... cells) {
        LockWindows.drag(lock, true, cells);
        LockWindows.idle(400);
    }

    @Test
    public void patternAppLockGoesOnlyOnTheSavedPattern() {
        // Cells are numbered row by row from 0 to 8, so code 036 is the left column from top to
        // bottom.
        LockWindows.prefs().edit().putBoolean("is_app_lock_activated", true).putString("current_app_lock_name", "Patternlock")
                .putString("pattern_app_lock_password", "036").apply();
        manager.applyAppLock("Camera");
        LockWindows.idle(100);
        View lock = LockWindows.shown();
        // The top row 0, 1, 2 is refused and the overlay stays; the saved left column then
        // dismisses it.
        draw(lock, 0, 1, 2);
        assertNotNull(LockWindows.shown());
        draw(lock, 0, 3, 6);
        assertNull(LockWindows.shown());
    }

    private static void key(View lock, String code) {
        LockWindows.type(lock, code);
        LockWindows.idle(400);
    }

    @Test
    public void timeAppLockWantsItsPrefixWithTheTimeAndTakesAChangedPrefix() throws Exception {
        // The expected code is the saved prefix followed by the current time as hhmm: prefix 34 at
        // 09:41 gives 340941, while 999999 matches neither part.
        LockWindows.prefs().edit().putBoolean("is_app_lock_activated", true).putString("current_app_lock_name", "Timelock")
                .putString("time_app_lock_password", "34").apply();
        manager.applyAppLock("Camera");
        LockWindows.idle(100);
        View lock = LockWindows.shown();
        key(lock, "999999");
        assertNotNull(LockWindows.shown());
        // The minute must not turn between formatting the time here and the overlay checking it.
        LockWindows.awayFromMinuteTurn();
        key(lock, "34" + LockScreenUtils.formatCurrentTime("hhmm"));
        assertNull(LockWindows.shown());

        // Once the prefix becomes 56 and the overlay is shown again, the new prefix with the time
        // is accepted on the same view.
        LockWindows.prefs().edit().putString("time_app_lock_password", "56").apply();
        manager.applyAppLock("Camera");
        LockWindows.idle(100);
        key(lock, "56" + LockScreenUtils.formatCurrentTime("hhmm"));
        assertNull(LockWindows.shown());
    }

    /**
     * Presses the middle of the knock overlay's ripple view and watches it for as long as its
     * rings grow: true when any of them is drawn.
     */
    private static boolean ripples(View lock) throws InterruptedException {
        View ripple = lock.findViewById(R.id.ripple);
        long time = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, ripple.getWidth() / 2f, ripple.getHeight() / 2f, 0));
        Bitmap bitmap = Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Up to 25 frames of 20 ms real sleep, about half a second, with the looper run between
        // them; each frame clears the bitmap to transparent, draws the view and stops at the first
        // non-zero pixel.
        for (int frame = 0; frame < 25; frame++) {
            Thread.sleep(20);
            LockWindows.idle(0);
            bitmap.eraseColor(0);
            ripple.draw(new Canvas(bitmap));
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int pixel : pixels) {
                if (pixel != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appLockPageVibrationAndShowTouchActOnlyOnTheAppLockOverlay() throws Exception {
        // Flips the vibrate and show-touch switches on the app lock settings page; the static
        // ripple flag is then forced to true, so it cannot be that flag which keeps ripples off
        // the app-lock overlay.
        AppLockSettingsFragment page = MainWindow.page(MainWindow.start(), AppLockSettingsFragment.class);
        MainWindow.click(page, R.id.ll_vibrate);
        MainWindow.click(page, R.id.ll_show_touch);
        RippleEffectView.rippleEnabled = true;
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        LockWindows.prefs().edit().putBoolean("is_app_lock_activated", true).putString("current_app_lock_name", "Knocklock")
                .putString("knock_app_lock_password", "AB").putBoolean("is_screenlock_activated", true)
                .putString("knock_screen_lock_password", "ABCD").apply();

        // The app-lock overlay must draw no ripple and, after a correct AB, must not have vibrated
        // at all.
        View appLock = LockWindows.appLockOverlay();
        assertFalse(ripples(appLock));
        LockWindows.tap(appLock, R.id.knock_a, R.id.knock_b);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // Looper time lets the dismissed app lock go; the screen lock overlay is then the first
        // window added after this count.
        LockWindows.idle(400);
        int before = LockWindows.windows().size();
        manager.activateScreenLock();
        LockWindows.idle(100);
        View screenLock = LockWindows.windows().get(before);
        // The screen lock, whose settings the page did not touch, still draws ripples and vibrates
        // 15 ms for a single knock.
        assertTrue(ripples(screenLock));
        LockWindows.tap(screenLock, R.id.knock_a);
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
    }
}
