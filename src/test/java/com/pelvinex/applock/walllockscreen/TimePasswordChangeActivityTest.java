/*
 * Covers the two-digit setup of the time lock and the locks that use the saved digits. enter()
 * types digits on the keypad and presses done. The first entry switches the hint to Confirm
 * password, and a matching second entry saves the code and finishes the screen. The saved digits
 * are then typed together with the current hour and minute: the app lock's overlay window goes
 * away, and the screen lock reached after the splash is unlocked.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.lockscreen.TimeLockActivity;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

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
import static com.pelvinex.applock.walllockscreen.LockWindows.type;
import static com.pelvinex.applock.walllockscreen.LockWindows.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimePasswordChangeActivityTest {

    @Before
    public void clearLocks() throws Exception {
        LockWindows.resetLocks();
    }

    /**
     * Types the digits on the setup keypad and presses done.
     */
    private static void enter(TimePasswordChangeActivity setup, String digits) {
        type(setup.getWindow().getDecorView(), digits);
        // Pressing done after the digits makes each call one complete attempt, so two calls are
        // the entry and its confirmation.
        setup.findViewById(R.id.done).performClick();
    }

    private static String field(Activity screen) {
        return ((TextView) screen.findViewById(R.id.password)).getText().toString();
    }

    private static String hint(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_pwd_message)).getText().toString();
    }

    @Test
    public void appLockDigitsAreSavedAndTheirTimeOverlayOpensWithThem() throws Exception {
        TimePasswordChangeActivity setup = open(TimePasswordChangeActivity.class, true);
        enter(setup, "42");
        assertEquals("Confirm password", hint(setup));
        enter(setup, "42");
        assertTrue(setup.isFinishing());
        // Checks the key, the digits and lock type 3, which is the type these tests pair with the
        // time keys, plus the Timelock label for the app lock.
        assertAppLockSaved("time_app_lock_password", "42", 3, "Timelock");

        View overlay = appLockOverlay();
        LockWindows.awayFromMinuteTurn();
        // Typed as the saved digits followed by the current time in hhmm form, six digits in all,
        // straight onto the overlay view.
        type(overlay, "42" + LockScreenUtils.formatCurrentTime("hhmm"));
        // The overlay is checked only after a second of looper time, so its removal may come from
        // a posted step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void screenLockDigitsOpenTimeLockAfterSplashAndUnlockIt() throws Exception {
        TimePasswordChangeActivity setup = open(TimePasswordChangeActivity.class, false);
        enter(setup, "07");
        enter(setup, "07");
        assertScreenLockSaved("time_screen_lock_password", "07", 3);

        Activity lock = screenAfterSplash();
        assertTrue(lock instanceof TimeLockActivity);
        LockWindows.awayFromMinuteTurn();
        // The same six-digit form as the overlay; the saved 07 keeps its leading zero as typed.
        type(lock.getWindow().getDecorView(), "07" + LockScreenUtils.formatCurrentTime("hhmm"));
        assertOpenedMain(lock);
    }

    @Test
    public void exactlyTwoDigitsAreTakenAndMismatchStartsOver() {
        TimePasswordChangeActivity setup = open(TimePasswordChangeActivity.class, true);
        // A single digit is refused with a length toast and the hint stays at Enter password,
        // while the 1 stays in the field.
        enter(setup, "1");
        assertEquals(setup.getString(R.string.password_length_msg2), ShadowToast.getTextOfLatestToast());
        assertEquals("Enter password", hint(setup));

        // With 1 still there, typing 2 and 3 fills the field to 12, and the third digit is refused
        // with a toast, so the field holds at most two digits.
        type(setup.getWindow().getDecorView(), "23");
        assertEquals("Type 2 digits only", ShadowToast.getTextOfLatestToast());
        assertEquals("12", field(setup));
        // Delete drops the last digit, turning 12 into 1, and typing 4 makes 14; done then empties
        // the field for the confirmation.
        setup.findViewById(R.id.btn_delete).performClick();
        type(setup.getWindow().getDecorView(), "4");
        assertEquals("14", field(setup));
        setup.findViewById(R.id.done).performClick();
        assertEquals("", field(setup));

        // 41 against 14 fails: a toast appears, the hint returns to Enter password, the screen
        // stays and nothing is stored, so setup starts over.
        enter(setup, "41");
        assertEquals(setup.getString(R.string.password_does_not_match_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("Enter password", hint(setup));
        assertFalse(setup.isFinishing());
        assertFalse(prefs().contains("time_app_lock_password"));
    }
}
