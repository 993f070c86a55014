package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.knocklock.KnockLockView;
import com.pelvinex.applock.walllockscreen.knocklock.PatternLockView;
import com.pelvinex.applock.walllockscreen.knocklock.TimeLockView;
import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;
import com.pelvinex.applock.walllockscreen.lockscreen.PatternLockActivity;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnockLockChangeActivityTest {

    @Before
    public void clearLocks() throws Exception {
        resetLocks();
    }

    /**
     * The lock singletons keep the application of the test that made them: drop them, and end any
     * lockout an earlier test left in the static input flags.
     */
    static void resetLocks() throws Exception {
        for (Class<?> type : new Class<?>[]{ScreenLockManager.class, KnockLockView.class, PatternLockView.class, TimeLockView.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        PatternLockActivity.acceptingInput = true;
        PatternLockView.isActive = true;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T open(Class<T> screen, boolean appLock) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("is_app_lock_setting", appLock);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    static List<View> windowViews() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
    }

    /**
     * Opens a locked app as LockService does and returns the overlay that ScreenLockManager added.
     */
    static View appLockOverlay() {
        int before = windowViews().size();
        ScreenLockManager.getInstance(RuntimeEnvironment.getApplication()).applyAppLock("com.example.locked");
        ShadowLooper.idleMainLooper();
        List<View> after = windowViews();
        assertEquals(before + 1, after.size());
        return after.get(before);
    }

    /**
     * Starts the app from the launcher and returns the screen the splash opens after its timer.
     */
    static Activity screenAfterSplash() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /**
     * The keys the app-lock overlays read: the code under its lock's key, the type and the name
     * ScreenLockManager picks the overlay by; the screen lock stays unset.
     */
    static void assertAppLockSaved(String codeKey, String code, int type, String name) {
        assertEquals(code, prefs().getString(codeKey, null));
        assertEquals(type, prefs().getInt("current_applock_type", -1));
        assertEquals(name, prefs().getString("current_app_lock_name", null));
        assertTrue(prefs().getBoolean("is_app_lock_activated", false));
        assertFalse(prefs().contains("is_password_save"));
    }

    /**
     * The keys SplashScreenActivity and the lock screens read; the app lock stays unset.
     */
    static void assertScreenLockSaved(String codeKey, String code, int type) {
        assertEquals(code, prefs().getString(codeKey, null));
        assertEquals(type, prefs().getInt("current_screen_lock", -1));
        assertTrue(prefs().getBoolean("is_password_save", false));
        assertTrue(prefs().getBoolean("is_screenlock_activated", false));
        assertFalse(prefs().contains("current_app_lock_name"));
    }

    static void assertOpenedMain(Activity lock) {
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appLockCodeIsSavedAndItsKnockOverlayOpensWithIt() {
        KnockLockChangeActivity setup = open(KnockLockChangeActivity.class, true);
        tap(setup, R.id.knock_a, R.id.knock_d, R.id.btn_next, R.id.knock_a, R.id.knock_d, R.id.btn_next);
        assertTrue(setup.isFinishing());
        assertAppLockSaved("knock_app_lock_password", "AD", 0, "Knocklock");

        View overlay = appLockOverlay();
        overlay.findViewById(R.id.knock_a).performClick();
        overlay.findViewById(R.id.knock_d).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(windowViews().contains(overlay));
    }

    @Test
    public void screenLockCodeOpensKnockLockAfterSplashAndUnlocksIt() throws Exception {
        tap(open(KnockLockChangeActivity.class, false),
                R.id.knock_b, R.id.knock_c, R.id.knock_c, R.id.btn_next, R.id.knock_b, R.id.knock_c, R.id.knock_c, R.id.btn_next);
        assertScreenLockSaved("knock_screen_lock_password", "BCC", 0);

        Activity lock = screenAfterSplash();
        assertTrue(lock instanceof KnockLockActivity);
        tap(lock, R.id.knock_b, R.id.knock_c, R.id.knock_c);
        assertOpenedMain(lock);
    }

    @Test
    public void emptyCodeIsRefusedAndMismatchStartsOver() {
        KnockLockChangeActivity setup = open(KnockLockChangeActivity.class, true);
        tap(setup, R.id.btn_next);
        assertEquals(setup.getString(R.string.knock_code_empty_msg), ShadowToast.getTextOfLatestToast());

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
