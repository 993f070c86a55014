/*
 * Robolectric tests for the fake template shown over a locked app. A settings screen with one box
 * per template saves an enable flag and a template type. After that,
 * ScreenLockManager.applyAppLock puts the chosen overlay into a window that LockWindows.windows
 * lists. Touch helpers advance the main looper by set delays so that timed gestures on the OK
 * button can be traced. A tap followed by a held press lifts the overlay quietly. A plain tap or
 * the back key starts home.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvinex.applock.walllockscreen.knocklock.FakeTemplateManager;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FakeTemplateTest {
    /**
     * One application and one preference store are shared by all helpers in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = LockWindows.prefs();

    @Before
    public void forgetSingletons() throws Exception {
        // ScreenLockManager and FakeTemplateManager are reached through getInstance, so state must
        // be reset before each test or an overlay from an earlier test would still be listed.
        LockWindows.resetLocks();
    }

    private View overlay() {
        // This returns the first listed window that holds the fake template view, or null when no
        // window has one.
        for (View window : LockWindows.windows()) {
            if (window.findViewById(R.id.fake_template) != null) {
                return window;
            }
        }
        return null;
    }

    private View lockAppUnderCloseTemplate() {
        // The flag and type are written before the lock is applied, so the overlay is built from
        // them.
        prefs.edit().putBoolean("is_fake_template_enable", true).putInt("fake_template_type", 23).apply();
        ScreenLockManager.getInstance(app).applyAppLock("Chrome");
        // Idling runs any work posted while the lock was applied, so the overlay is in place
        // before it is searched for.
        ShadowLooper.idleMainLooper();
        return overlay();
    }

    private static void touch(View view, int action, long thenWaitMs) {
        long now = SystemClock.uptimeMillis();
        // Each event gets its own down time at (5, 5); the looper clock then moves ahead by
        // thenWaitMs, so delayed callbacks due within that gap run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        ShadowLooper.idleMainLooper(thenWaitMs, TimeUnit.MILLISECONDS);
    }

    private Intent homeStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // This takes the next started activity off the queue and counts it only when it is a home
        // intent.
        return next != null && next.hasCategory(Intent.CATEGORY_HOME) ? next : null;
    }

    @Test
    public void boxesSaveOneChoiceAndTheLockedAppOpensUnderIt() {
        FakeTemplateActivity activity = Robolectric.buildActivity(FakeTemplateActivity.class).setup().get();
        CheckBox close = activity.findViewById(R.id.fake_template_close_chbox);
        // Ticking search after close leaves only search checked, so the later choice wins and type
        // 24 is saved.
        close.performClick();
        activity.findViewById(R.id.fake_template_seaching_chbox).performClick();

        assertFalse(close.isChecked());
        assertTrue(prefs.getBoolean("is_fake_template_enable", false));
        assertEquals(24, prefs.getInt("fake_template_type", 0));
        ScreenLockManager.getInstance(app).applyAppLock("Chrome");
        // The overlay built for Chrome carries the search template's OK button.
        assertNotNull(overlay().findViewById(R.id.fake_template_search_ok));
    }

    @Test
    public void untickingTheChosenBoxTurnsTheTemplateOff() {
        prefs.edit().putBoolean("is_fake_template_enable", true).putInt("fake_template_type", 23).apply();
        FakeTemplateActivity activity = Robolectric.buildActivity(FakeTemplateActivity.class).setup().get();
        // Clicking the box that is already chosen unticks it, which turns the whole template off.
        activity.findViewById(R.id.fake_template_close_chbox).performClick();

        assertFalse(prefs.getBoolean("is_fake_template_enable", true));
        ScreenLockManager.getInstance(app).applyAppLock("Chrome");
        // With the template off, locking an app adds no fake template window.
        assertNull(overlay());
    }

    @Test
    public void tapThenLongPressLiftsTheOverlay() {
        View overlay = lockAppUnderCloseTemplate();
        assertEquals("Unfortunately, Chrome has stopped", ((TextView) overlay.findViewById(R.id.fake_message)).getText().toString());
        View ok = overlay.findViewById(R.id.fake_template_close_ok);

        // Trace: down, then up 50 ms later, then a 500 ms gap; a second down is held for 600 ms
        // before its up; then 1000 ms pass. This tap followed by a long press is the gesture that
        // lifts the overlay.
        touch(ok, MotionEvent.ACTION_DOWN, 50);
        touch(ok, MotionEvent.ACTION_UP, 500);
        touch(ok, MotionEvent.ACTION_DOWN, 600);
        touch(ok, MotionEvent.ACTION_UP, 1000);

        assertNull(overlay());
        // Lifting the overlay this way must not start home.
        assertNull(homeStarted());
    }

    @Test
    public void plainTapGoesHome() {
        View ok = lockAppUnderCloseTemplate().findViewById(R.id.fake_template_close_ok);

        touch(ok, MotionEvent.ACTION_DOWN, 50);
        // One tap followed by 2000 ms with no second press is treated as plain, so home starts and
        // the overlay goes.
        touch(ok, MotionEvent.ACTION_UP, 2000);

        assertNotNull(homeStarted());
        assertNull(overlay());
    }

    @Test
    public void aTemplateShownWhileTheLastOneGoesIsTheOneLeft() {
        lockAppUnderCloseTemplate();
        // Dismiss is followed at once by two more locks with no idle between them, so both arrive
        // while the first overlay is still being removed.
        FakeTemplateManager.getInstance(app).dismiss();
        ScreenLockManager.getInstance(app).applyAppLock("Maps");
        ScreenLockManager.getInstance(app).applyAppLock("Camera");
        // One second of looper time lets the pending removals and additions finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<View> shown = new ArrayList<View>();
        for (View window : LockWindows.windows()) {
            // isAttachedToWindow skips windows that are still listed but have already been
            // detached.
            if (window.isAttachedToWindow() && window.findViewById(R.id.fake_template) != null) {
                shown.add(window);
            }
        }
        assertEquals(1, shown.size());
        // The last lock applied wins, so only Camera's message remains.
        assertEquals("Unfortunately, Camera has stopped", ((TextView) shown.get(0).findViewById(R.id.fake_message)).getText().toString());
    }

    @Test
    public void keyGoesHome() {
        // The user has just tapped the locked app open, so the screen is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        View overlay = lockAppUnderCloseTemplate();

        // true means the overlay consumed the back key.
        assertTrue(overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertNotNull(homeStarted());
        // Removing the overlay takes looper time, while home has already started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay());
    }
}
