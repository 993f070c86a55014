/*
 * Checks which activity the splash screen opens next: MainActivity when the preferences hold
 * nothing, and KnockLockActivity once a saved knock screen lock is stored in them.
 */
package com.pelvinex.applock.walllockscreen;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void freshInstallOpensMainActivity() {
        assertEquals(MainActivity.class.getName(), LockWindows.afterSplash().getComponent().getClassName());
    }

    @Test
    public void savedKnockScreenLockOpensKnockLock() {
        // Three values together describe the saved knock lock: the saved flag, lock type 0 (the
        // type these tests pair with the knock keys) and a non-empty knock code.
        LockWindows.prefs().edit().putBoolean("is_password_save", true).putInt("current_screen_lock", 0)
                .putString("knock_screen_lock_password", "AB").apply();
        assertEquals(KnockLockActivity.class.getName(), LockWindows.afterSplash().getComponent().getClassName());
    }
}
