/*
 * Checks the pattern screen lock against the saved pattern 0124. LockWindows.draw() traces cells
 * by index. A wrong pattern leaves the lock showing. Repeated wrong patterns bring up a 30-second
 * lockout and the forgot-password link, and the saved pattern works again once the timer has run.
 */
package com.pelvinex.applock.walllockscreen.lockscreen;

import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ForgotPasswordActivity;
import com.pelvinex.applock.walllockscreen.LockWindows;
import com.pelvinex.applock.walllockscreen.R;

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
public class PatternLockActivityTest {

    /**
     * Cell indices in drawing order: RIGHT spells the saved string 0124, while WRONG ends on 5
     * instead.
     */
    private static final int[] RIGHT = {0, 1, 2, 4};
    private static final int[] WRONG = {0, 1, 2, 5};

    @Before
    public void savePattern() {
        // A lockout left running by an earlier test would keep this static off.
        PatternLockActivity.acceptingInput = true;
        LockWindows.prefs().edit()
                .putString("pattern_screen_lock_password", "0124").apply();
    }

    @Test
    public void savedPatternOpensMainAndOtherIsRefused() {
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        LockWindows.draw(lock, WRONG);
        assertFalse(lock.isFinishing());
        LockWindows.draw(lock, RIGHT);
        LockWindows.assertOpenedMain(lock);
    }

    @Test
    public void repeatedWrongPatternsStartLockoutAndShowForgotPassword() {
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        View forgotPassword = lock.findViewById(R.id.forgot_password);
        for (int i = 0; i < 3; i++) {
            LockWindows.draw(lock, WRONG);
        }
        // Three wrong patterns keep the link invisible; the lockout comes with the fourth, after a
        // second of looper time.
        assertEquals(View.INVISIBLE, forgotPassword.getVisibility());
        LockWindows.draw(lock, WRONG);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, forgotPassword.getVisibility());
        assertTrue(((TextView) lock.findViewById(R.id.attempt)).getText().toString().startsWith(lock.getString(R.string.timer_msg)));
        // The saved pattern is ignored during the lockout.
        LockWindows.draw(lock, RIGHT);
        assertFalse(lock.isFinishing());

        // The link starts ForgotPasswordActivity for a result while the lock stays.
        forgotPassword.performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(lock).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        LockWindows.draw(lock, RIGHT);
        // Once the 30 seconds pass, the saved pattern finishes the lock again.
        assertTrue(lock.isFinishing());
    }
}
