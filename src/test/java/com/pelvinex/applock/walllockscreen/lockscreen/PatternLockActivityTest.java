package com.pelvinex.applock.walllockscreen.lockscreen;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ForgotPasswordActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.customviews.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternLockActivityTest {

    private static final int[] RIGHT = {0, 1, 2, 4};
    private static final int[] WRONG = {0, 1, 2, 5};

    @Before
    public void savePattern() {
        // A lockout left running by an earlier test would keep this static off.
        PatternLockActivity.acceptingInput = true;
        RuntimeEnvironment.getApplication().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE).edit()
                .putString("pattern_screen_lock_password", "0124").apply();
    }

    /**
     * Drags a finger through the centres of the given cells of the 3x3 grid.
     */
    private static void draw(PatternLockActivity lock, int[] cells) {
        PatternView grid = (PatternView) lock.findViewById(R.id.pattern_view);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void savedPatternOpensMainAndOtherIsRefused() {
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        draw(lock, WRONG);
        assertFalse(lock.isFinishing());
        draw(lock, RIGHT);
        KnockLockActivityTest.assertOpenedMain(lock);
    }

    @Test
    public void repeatedWrongPatternsStartLockoutAndShowForgotPassword() {
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        View forgotPassword = lock.findViewById(R.id.forgot_password);
        for (int i = 0; i < 3; i++) {
            draw(lock, WRONG);
        }
        assertEquals(View.INVISIBLE, forgotPassword.getVisibility());
        draw(lock, WRONG);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, forgotPassword.getVisibility());
        assertTrue(((TextView) lock.findViewById(R.id.attempt)).getText().toString().startsWith(lock.getString(R.string.timer_msg)));
        draw(lock, RIGHT);
        assertFalse(lock.isFinishing());

        forgotPassword.performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(lock).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        draw(lock, RIGHT);
        assertTrue(lock.isFinishing());
    }
}
