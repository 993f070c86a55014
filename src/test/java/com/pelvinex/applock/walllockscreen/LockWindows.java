/*
 * Static helpers shared by the lock tests. Tests call resetLocks in setUp so each starts with
 * fresh singletons, then drive overlays through prefs, idle, waitFor and the tap, type and drag
 * helpers, and read what is on screen through windows and shown. Services made by startService are
 * kept in a list so that stopServices can end their timers afterwards. The assert helpers check
 * the preference keys and activity results that the setup and lock screens leave behind.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvinex.applock.walllockscreen.customviews.FloatingWidget;
import com.pelvinex.applock.walllockscreen.knocklock.KnockLockView;
import com.pelvinex.applock.walllockscreen.knocklock.PatternLockView;
import com.pelvinex.applock.walllockscreen.knocklock.TimeLockView;
import com.pelvinex.applock.walllockscreen.knocklock.FakeTemplateManager;
import com.pelvinex.applock.walllockscreen.knocklock.PasswordRecoveryView;
import com.pelvinex.applock.walllockscreen.lockscreen.PatternLockActivity;
import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.service.LockService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the locks: forgets the app's singletons, which would otherwise keep an earlier
 * test's context, opens and taps the lock and setup screens, and finds the overlay that is really
 * in the window manager.
 */
public final class LockWindows {
    /**
     * Every service startService built, kept until stopServices cancels its timer and clears the
     * list.
     */
    private static final List<LockService> services = new ArrayList<LockService>();
    /**
     * Indexed by digit, so KEYS[7] is button_7.
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    /**
     * The preferences file the locks read and write; tests seed and check their keys here.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
    }

    /**
     * Drops every static object of the lock classes, and ends any lockout an earlier test left in
     * the static input flags.
     */
    static void resetLocks() throws Exception {
        // Only static fields that are neither final nor primitive can be set to null, so the
        // primitive flags are reset by hand below; with the singletons gone, the next getInstance
        // builds them on the current test's application.
        for (Class<?> type : new Class<?>[]{ScreenLockManager.class, LockedAppStore.class, KnockLockView.class, PatternLockView.class,
                TimeLockView.class, FakeTemplateManager.class, PasswordRecoveryView.class, FloatingWidget.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    MainWindow.setStatic(type, field.getName(), null);
                }
            }
        }
        // LockService is not in the list above, so its static context is cleared on its own.
        MainWindow.setStatic(LockService.class, "appContext", null);
        // Turns input back on and clears the alarm and call flags, so a lockout or call state left
        // by an earlier test cannot block this one.
        PatternLockActivity.acceptingInput = true;
        PatternLockView.isActive = true;
        LockService.alarmRinging = false;
        LockService.callActive = false;
    }

    /**
     * The lock screens read the wall clock when they show it or check a code: waits, in real time
     * and for at most five seconds, while the minute is about to turn, so that the time a test
     * reads is still the time the app reads.
     */
    public static void awayFromMinuteTurn() throws InterruptedException {
        // At most 50 waits of 100 ms while the second is 55 or later: at hh:mm:57 it returns about
        // three seconds later, once the new minute has begun.
        for (int i = 0; i < 50 && Calendar.getInstance().get(Calendar.SECOND) >= 55; i++) {
            Thread.sleep(100);
        }
    }

    static List<View> windows() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // A copy, so an index taken earlier, as with windows().size() before an add, still points
        // at the same views.
        return new ArrayList<View>(windows.getViews());
    }

    /**
     * The shadow lists a view even when the real window manager refused it as already added, so
     * only an attached view counts as shown.
     */
    static View shown() {
        for (View window : windows()) {
            if (window.isAttachedToWindow()) {
                return window;
            }
        }
        return null;
    }

    /**
     * Opens a locked app as LockService does and returns the overlay that ScreenLockManager added.
     */
    static View appLockOverlay() {
        int before = windows().size();
        // The call must add exactly one window; the main looper is run first so that it is added.
        ScreenLockManager.getInstance(RuntimeEnvironment.getApplication()).applyAppLock("com.example.locked");
        ShadowLooper.idleMainLooper();
        List<View> after = windows();
        assertEquals(before + 1, after.size());
        return after.get(before);
    }

    static LockService startService(Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        LockService service = Robolectric.buildService(LockService.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    /**
     * A started service polls on Timer threads that would outlive the test and hand its old
     * context to LockedAppStore: cancels them, ends a pending lock check and lets a running tick
     * finish.
     */
    static void stopServices() throws Exception {
        // Both fields are private and reached by reflection; each Timer is cancelled and its
        // pending flag cleared before the list is emptied.
        Field timer = LockService.class.getDeclaredField("foregroundTimer");
        Field pending = LockService.class.getDeclaredField("lockPending");
        timer.setAccessible(true);
        pending.setAccessible(true);
        for (LockService service : services) {
            ((Timer) timer.get(service)).cancel();
            pending.set(service, false);
        }
        services.clear();
        Thread.sleep(100);
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due; 0 runs only what is due
     * already.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * LockService polls on its own Timer threads, and Glide decodes on its own, and both post to
     * the main looper: lets real time and the looper run until the condition holds, for at most
     * five seconds.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time and then advances the looper 50 ms, so 250 rounds
        // are about five seconds real and 12.5 seconds of looper time; the final check is
        // returned, false on timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        return condition.getAsBoolean();
    }

    static void tap(View screen, int... ids) {
        for (int id : ids) {
            // performClick runs the click handling without touch events; an id missing from the
            // screen makes findViewById return null and the tap throw.
            screen.findViewById(id).performClick();
        }
    }

    public static void tap(Activity screen, int... ids) {
        tap(screen.getWindow().getDecorView(), ids);
    }

    /**
     * Taps the digits on a keypad of button_0 to button_9.
     */
    public static void type(View keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0' to '9' onto 0 to 9, so "34" taps button_3 then button_4; any
            // other character indexes outside KEYS and throws.
            tap(keypad, KEYS[digit - '0']);
        }
    }

    /**
     * Puts a finger down on the first cell of the screen's 3x3 pattern grid and drags it through
     * the centres of the others; the finger is lifted when lift is true.
     */
    static void drag(View screen, boolean lift, int... cells) {
        View grid = screen.findViewById(R.id.pattern_view);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell n lies at column n % 3 and row n / 3; cell 5 on a 300 by 300 grid is the point
            // (250, 150). All events share one time, and the first is ACTION_DOWN.
            float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        if (lift) {
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    public static void draw(Activity screen, int... cells) {
        drag(screen.getWindow().getDecorView(), true, cells);
    }

    /**
     * Opened as the settings pages open it, for the app lock or the screen lock.
     */
    static <T extends Activity> T open(Class<T> screen, boolean appLock) {
        // The boolean extra is_app_lock_setting tells the screen which lock it sets up; setup then
        // takes it through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("is_app_lock_setting", appLock);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the app from the launcher and returns what the splash starts after its timer.
     */
    static Intent afterSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Four seconds of looper time let the splash's timer fire; the intent it started is
        // returned, or null if it started none.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    static Activity screenAfterSplash() throws Exception {
        Intent next = afterSplash();
        // Builds whatever activity class the splash's intent names, with that same intent, so its
        // extras reach the new screen.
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
        // The screen-lock flag must never have been written, not merely be false.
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
        // The app lock's name key must be absent, so saving a screen lock wrote no app-lock key.
        assertFalse(prefs().contains("current_app_lock_name"));
    }

    public static void assertOpenedMain(Activity lock) {
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Glide decodes on its own threads and posts the result to the main looper, so the colour an
     * ImageView shows is read once that result has arrived.
     */
    static int shownColour(ImageView view) throws InterruptedException {
        // The waitFor result is ignored: if no BitmapDrawable arrives within five seconds the cast
        // below throws.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    static int colourOf(int drawableId) {
        // Decodes the drawable resource and reads the same centre point that shownColour reads.
        return centre(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId));
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves of the size: a 40 by 40 bitmap is read at (20, 20).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
