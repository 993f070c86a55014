/*
 * Each test starts from an activated, saved knock screen lock with password "ABCD", written
 * straight into preferences. It then starts LockService through LockWindows, sends broadcasts
 * through the application and checks whether the lock overlay is shown. send runs the looper for
 * 400 milliseconds after every broadcast, so delayed showing or hiding is done before each check.
 * Services are stopped after every test.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.pelvinex.applock.walllockscreen.service.LockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receivers LockService registers (and the boot and time-change ones of the manifest) showing
 * and hiding the knock screen lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockReceiversTest {
    /**
     * Broadcasts go out from the application context, so receivers registered on it get them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void saveKnockScreenLock() throws Exception {
        LockWindows.resetLocks();
        LockWindows.prefs().edit().putBoolean("is_screenlock_activated", true).putBoolean("is_password_save", true)
                .putInt("current_screen_lock", 0).putString("knock_screen_lock_password", "ABCD").apply();
    }

    @After
    public void stopServices() throws Exception {
        LockWindows.stopServices();
    }

    /**
     * callState is added as TelephonyManager.EXTRA_STATE only when given, for phone-state
     * broadcasts; null sends the bare action.
     */
    private void send(String action, String callState) {
        Intent intent = new Intent(action);
        if (callState != null) {
            intent.putExtra(TelephonyManager.EXTRA_STATE, callState);
        }
        app.sendBroadcast(intent);
        // 400 milliseconds of looper time must cover any delay before the overlay shows or hides.
        LockWindows.idle(400);
    }

    @Test
    public void screenOnShowsTheKnockLockWhichGoesOnTheRightCode() {
        LockWindows.startService(null);
        // Starting the service alone shows nothing; the lock waits for the screen to come on.
        assertNull(LockWindows.shown());
        send(Intent.ACTION_SCREEN_ON, null);
        View lock = LockWindows.shown();
        assertNotNull(lock.findViewById(R.id.knock_a));

        // Tapping the knocks a, b, c and d in order enters the saved "ABCD", which removes the
        // overlay.
        LockWindows.tap(lock, R.id.knock_a, R.id.knock_b, R.id.knock_c, R.id.knock_d);
        assertNull(LockWindows.shown());
    }

    @Test
    public void ringingCallHidesTheLockScreenOnKeepsItAwayAndIdleBringsItBack() {
        LockWindows.startService(null);
        send(Intent.ACTION_SCREEN_ON, null);
        // Ringing hides a lock already shown, and a screen-on during the call does not bring it
        // back.
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(LockWindows.shown());
        send(Intent.ACTION_SCREEN_ON, null);
        assertNull(LockWindows.shown());
        // Idle call state shows the lock again without another screen-on.
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_IDLE);
        assertNotNull(LockWindows.shown());
    }

    @Test
    public void alarmHidesTheLockUntilItIsDoneAndATimeChangeEndsTheAlarmState() {
        LockWindows.startService(null);
        send(Intent.ACTION_SCREEN_ON, null);
        // An alarm alert hides the lock the way ringing does. ALARM_DONE brings it back, as idle
        // does for a call.
        send("com.android.deskclock.ALARM_ALERT", null);
        assertNull(LockWindows.shown());
        send(Intent.ACTION_SCREEN_ON, null);
        assertNull(LockWindows.shown());
        send("com.android.deskclock.ALARM_DONE", null);
        assertNotNull(LockWindows.shown());

        LockWindows.tap(LockWindows.shown(), R.id.knock_a, R.id.knock_b, R.id.knock_c, R.id.knock_d);
        // This alert is never followed by a done. The time change still ends the alarm state, so
        // the next screen-on shows the lock.
        send("com.sonyericsson.alarm.ALARM_ALERT", null);
        send(Intent.ACTION_TIME_CHANGED, null);
        send(Intent.ACTION_SCREEN_ON, null);
        assertNotNull(LockWindows.shown());
    }

    @Test
    public void bootStartsTheServiceWhichLocksWithASavedPassword() {
        // The boot broadcast only starts the service; no lock shows until that intent is run
        // through LockService.
        send(Intent.ACTION_BOOT_COMPLETED, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        assertNull(LockWindows.shown());

        // Run with the boot intent and a saved password, the service shows the lock at once, with
        // no screen-on.
        LockWindows.startService(started);
        assertNotNull(LockWindows.shown());
    }
}
