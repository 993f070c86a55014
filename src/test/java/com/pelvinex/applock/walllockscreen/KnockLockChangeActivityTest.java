/*
 * Robolectric tests for setting a knock code, entered twice, and then unlocking with it. Tapping
 * the knock letters builds a code, and next moves from the first entry to its confirmation. A
 * matching pair is stored under the app-lock or screen-lock key and the setup screen finishes. The
 * app-lock overlay, or the lock screen reached after the splash, then accepts the same taps. An
 * empty entry is refused, and a mismatch starts again from the first entry.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.pelvinex.applock.walllockscreen.LockWindows.appLockOverlay;
import static com.pelvinex.applock.walllockscreen.LockWindows.assertAppLockSaved;
import static com.pelvinex.applock.walllockscreen.LockWindows.assertOpenedMain;
import static com.pelvinex.applock.walllockscreen.LockWindows.assertScreenLockSaved;
import static com.pelvinex.applock.walllockscreen.LockWindows.open;
import static com.pelvinex.applock.walllockscreen.LockWindows.prefs;
import static com.pelvinex.applock.walllockscreen.LockWindows.screenAfterSplash;
import static com.pelvinex.applock.walllockscreen.LockWindows.tap;
import static com.pelvinex.applock.walllockscreen.LockWindows.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KnockLockChangeActivityTest {

    @Before
    public void clearLocks() throws Exception {
        // Lock state from earlier tests is reset so the overlay and screens here start fresh.
        LockWindows.resetLocks();
    }

    @Test
    public void appLockCodeIsSavedAndItsKnockOverlayOpensWithIt() {
        KnockLockChangeActivity setup = open(KnockLockChangeActivity.class, true);
        // A, D then next is the first entry; the same taps then next confirm it.
        tap(setup, R.id.knock_a, R.id.knock_d, R.id.btn_next, R.id.knock_a, R.id.knock_d, R.id.btn_next);
        assertTrue(setup.isFinishing());
        assertAppLockSaved("knock_app_lock_password", "AD", 0, "Knocklock");

        View overlay = appLockOverlay();
        // Tapping the saved code on the overlay unlocks it, and the overlay is gone once a second
        // of looper time has passed.
        tap(overlay, R.id.knock_a, R.id.knock_d);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void screenLockCodeOpensKnockLockAfterSplashAndUnlocksIt() throws Exception {
        // Letters may repeat: B, C, C forms the code "BCC", entered twice.
        tap(open(KnockLockChangeActivity.class, false),
                R.id.knock_b, R.id.knock_c, R.id.knock_c, R.id.btn_next, R.id.knock_b, R.id.knock_c, R.id.knock_c, R.id.btn_next);
        assertScreenLockSaved("knock_screen_lock_password", "BCC", 0);

        Activity lock = screenAfterSplash();
        assertTrue(lock instanceof KnockLockActivity);
        // Tapping the same three letters on the lock screen opens the main screen.
        tap(lock, R.id.knock_b, R.id.knock_c, R.id.knock_c);
        assertOpenedMain(lock);
    }

    @Test
    public void emptyCodeIsRefusedAndMismatchStartsOver() {
        KnockLockChangeActivity setup = open(KnockLockChangeActivity.class, true);
        // Next with no letters tapped shows the empty-code message and saves nothing.
        tap(setup, R.id.btn_next);
        assertEquals(setup.getString(R.string.knock_code_empty_msg), ShadowToast.getTextOfLatestToast());

        // First entry "A" and confirmation "B" differ, so a mismatch message shows and the prompt
        // returns to the first entry.
        tap(setup, R.id.knock_a, R.id.btn_next, R.id.knock_b, R.id.btn_next);
        assertEquals(setup.getString(R.string.password_does_not_match_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(setup.getString(R.string.knock_enter_code), ((TextView) setup.findViewById(R.id.tv_knock_message)).getText().toString());
        assertFalse(setup.isFinishing());
        assertFalse(prefs().contains("knock_app_lock_password"));

        // The next code is a new first entry, so it needs its own confirmation.
        tap(setup, R.id.knock_b, R.id.btn_next, R.id.knock_b, R.id.btn_next);
        assertEquals("B", prefs().getString("knock_app_lock_password", null));
    }
}
