/*
 * Checks the time screen lock, whose code is the saved digits 42 followed by the current time. The
 * 24-hour flag saved before each test makes that time HHmm, so the code is 421305 at 13:05. A
 * wrong code shakes the field and clears it after a second. Three wrong codes bring up the lockout
 * and the forgot-password link.
 */
package com.pelvinex.applock.walllockscreen.lockscreen;

import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ForgotPasswordActivity;
import com.pelvinex.applock.walllockscreen.LockWindows;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeLockActivityTest {

    @Before
    public void saveDigits() {
        LockWindows.prefs().edit()
                .putString("time_screen_lock_password", "42").putBoolean("is_screenlock_clock_24hour", true).apply();
    }

    private static void type(TimeLockActivity lock, String digits) {
        LockWindows.type(lock.getWindow().getDecorView(), digits);
    }

    private static String code(TimeLockActivity lock) {
        return ((TextView) lock.findViewById(R.id.password)).getText().toString();
    }

    @Test
    public void savedDigitsAndCurrentTimeOpenMainAndWrongCodeShakes() throws Exception {
        TimeLockActivity lock = Robolectric.buildActivity(TimeLockActivity.class).setup().get();
        // 13 in place of 42 makes the code wrong while the time part is right, so only the digits
        // are tested.
        type(lock, "13" + LockScreenUtils.formatCurrentTime("HHmm"));
        assertFalse(lock.isFinishing());
        // A non-null animation on the field is the shake.
        assertTrue(lock.findViewById(R.id.password).getAnimation() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second the field is emptied for the next try.
        assertEquals("", code(lock));

        LockWindows.awayFromMinuteTurn();
        type(lock, "42" + LockScreenUtils.formatCurrentTime("HHmm"));
        LockWindows.assertOpenedMain(lock);
    }

    @Test
    public void threeWrongCodesStartLockoutAndForgotPasswordOpensRecovery() {
        TimeLockActivity lock = Robolectric.buildActivity(TimeLockActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Three wrong codes a second apart are enough to start the lockout here, one fewer
            // than the pattern lock needs.
            type(lock, "13" + LockScreenUtils.formatCurrentTime("HHmm"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        View forgotPassword = lock.findViewById(R.id.forgot_password);
        assertEquals(View.VISIBLE, forgotPassword.getVisibility());
        assertTrue(((TextView) lock.findViewById(R.id.attempt)).getText().toString().startsWith(lock.getString(R.string.timer_msg)));
        // The right code typed during the lockout is cleared and ignored.
        type(lock, "42" + LockScreenUtils.formatCurrentTime("HHmm"));
        assertEquals("", code(lock));
        assertFalse(lock.isFinishing());

        forgotPassword.performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(lock).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
