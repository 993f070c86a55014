/*
 * Exercises the knock screen lock against the code ABCD, which is saved before every test. tap()
 * presses knock areas by id, and the main looper is advanced by hand to let delayed resets and the
 * 30-second lockout run. Further tests cover the advanced layout and the clock. They also cover
 * fingerprint unlock, which needs both an enable flag and a purchase flag.
 */
package com.pelvinex.applock.walllockscreen.lockscreen;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.LockWindows;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.pelvinex.applock.walllockscreen.LockWindows.assertOpenedMain;
import static com.pelvinex.applock.walllockscreen.LockWindows.prefs;
import static com.pelvinex.applock.walllockscreen.LockWindows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KnockLockActivityTest {

    /**
     * Areas a to d stand for the letters of the saved code, so RIGHT matches ABCD, while WRONG,
     * the same four areas with the last two swapped, gives ABDC.
     */
    private static final int[] RIGHT = {R.id.knock_a, R.id.knock_b, R.id.knock_c, R.id.knock_d};
    private static final int[] WRONG = {R.id.knock_a, R.id.knock_b, R.id.knock_d, R.id.knock_c};

    @Before
    public void saveKnockCode() {
        prefs().edit().putString("knock_screen_lock_password", "ABCD").apply();
    }

    private static KnockLockActivity start() {
        return Robolectric.buildActivity(KnockLockActivity.class).setup().get();
    }

    private static String message(Activity lock) {
        return ((TextView) lock.findViewById(R.id.draw_pattern)).getText().toString();
    }

    @Test
    public void rightSequenceOpensMainAndWrongOneIsRefused() {
        KnockLockActivity lock = start();
        tap(lock, WRONG);
        assertEquals(lock.getString(R.string.wrong_pattern), message(lock));
        assertFalse(lock.isFinishing());

        // A second of looper time lets the refusal clear before the next attempt.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(lock, RIGHT);
        assertOpenedMain(lock);
    }

    @Test
    public void threeWrongSequencesStopInputFor30SecondsAndOfferRecovery() {
        KnockLockActivity lock = start();
        // Three wrong sequences, each followed by a second, come first; the lockout is checked
        // only after one further tap and another second.
        for (int i = 0; i < 3; i++) {
            tap(lock, WRONG);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        tap(lock, R.id.knock_a);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.recovery).getVisibility());
        assertTrue(message(lock).startsWith(lock.getString(R.string.timer_msg)));
        // Input is ignored during the lockout, so even RIGHT leaves the lock showing.
        tap(lock, RIGHT);
        assertFalse(lock.isFinishing());

        // After the 30 seconds the timer message is cleared and RIGHT is accepted again.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("", message(lock));
        tap(lock, RIGHT);
        assertOpenedMain(lock);
    }

    @Test
    public void advancedModeGivesTheKnockAreaHalfSizeAtTheSavedMargins() {
        // The area takes half the width and half the height below the status bar, at the saved
        // margins: on a 1080 by 1920 screen with a 63-pixel status bar it is 540 by 928, since
        // (1920 - 63) / 2 rounds down.
        prefs().edit().putBoolean("is_advance_knock_screen_lock", true).putInt("left_margin", 30).putInt("top_margin", 40).apply();
        KnockLockActivity lock = start();
        FrameLayout.LayoutParams area = (FrameLayout.LayoutParams) lock.findViewById(R.id.knock_pattern_layout).getLayoutParams();
        int width = lock.getResources().getDisplayMetrics().widthPixels;
        int height = lock.getResources().getDisplayMetrics().heightPixels - LockScreenUtils.getStatusBarHeight(lock);
        assertEquals(width / 2, area.width);
        assertEquals(height / 2, area.height);
        assertEquals(30, area.leftMargin);
        assertEquals(40, area.topMargin);
    }

    @Test
    public void clockShowsTheSavedTypeIn24HourForm() throws Exception {
        LockWindows.awayFromMinuteTurn();
        // With clock type 3 and the 24-hour flag, hours show as HH and minutes as mm, and the
        // AM/PM view is gone.
        prefs().edit().putInt("screenlock_clock_type", 3).putBoolean("is_screenlock_clock_24hour", true).apply();
        KnockLockActivity lock = start();
        assertEquals(LockScreenUtils.formatCurrentTime("HH"), ((TextView) lock.findViewById(R.id.time)).getText().toString());
        assertEquals(LockScreenUtils.formatCurrentTime("mm"), ((TextView) lock.findViewById(R.id.minute)).getText().toString());
        assertEquals(View.GONE, lock.findViewById(R.id.am_pm).getVisibility());
    }

    @Test
    public void fingerprintUnlocksOnlyWhenPurchased() {
        FingerprintManager manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        final ShadowFingerprintManager finger = Shadow.extract(manager);
        // The shadow reports a sensor and one enrolled finger, and the app's enable flag is on, so
        // only the purchase flag differs between the two locks.
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        prefs().edit().putBoolean("is_fingerprint_enable", true).apply();

        KnockLockActivity unpurchased = start();
        // Robolectric's shadow throws IllegalStateException when no authenticate call is pending,
        // which shows that the unpurchased lock never started listening.
        assertThrows(IllegalStateException.class, finger::authenticationSucceeds);
        assertFalse(unpurchased.isFinishing());

        prefs().edit().putBoolean("is_fingerprint_purchased", true).apply();
        KnockLockActivity lock = start();
        // A failed finger keeps the lock showing; a matching one opens it.
        finger.authenticationFails();
        assertFalse(lock.isFinishing());
        finger.authenticationSucceeds();
        assertOpenedMain(lock);
    }
}
