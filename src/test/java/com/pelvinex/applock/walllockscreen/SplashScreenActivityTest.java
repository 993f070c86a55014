package com.pelvinex.applock.walllockscreen;

import android.content.Context;
import android.content.Intent;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static String screenAfterSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensMainActivity() {
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void savedKnockScreenLockOpensKnockLock() {
        RuntimeEnvironment.getApplication().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_password_save", true).putInt("current_screen_lock", 0)
                .putString("knock_screen_lock_password", "AB").apply();
        assertEquals(KnockLockActivity.class.getName(), screenAfterSplash());
    }
}
