/*
 * Robolectric tests of the screen-lock settings page in MainActivity. Its rows save preferences
 * and open the setup screens with is_app_lock_setting false. They also turn a saved screen lock
 * off and on, store a gallery pick under the screen-lock keys only, and show the tap-to-sleep
 * widget. Tests that need a saved lock write it before opening the page, because the page reads it
 * when built. nextScreen pops the activity shadow's started-activity queue, so checks follow the
 * order the screens were started.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.pelvinex.applock.walllockscreen.applist.SettingsFragment;
import com.pelvinex.applock.walllockscreen.customviews.FloatingWidget;
import com.pelvinex.applock.walllockscreen.lockscreen.TimeLockActivity;
import com.pelvinex.applock.walllockscreen.receiver.DeviceAdmin;
import com.pelvinex.applock.walllockscreen.service.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Set by openPage and read by nextScreen, so openPage must come first.
     */
    private MainActivity activity;

    private SettingsFragment openPage() throws Exception {
        activity = MainWindow.start();
        return MainWindow.page(activity, SettingsFragment.class);
    }

    /**
     * Writes an activated, saved knock lock (current_screen_lock 0); call it before openPage so
     * the page shows it.
     */
    private void saveKnockScreenLock() {
        LockWindows.prefs().edit().putBoolean("is_password_save", true).putInt("current_screen_lock", 0)
                .putBoolean("is_screenlock_activated", true).apply();
    }

    /**
     * Pops the next started activity and fails unless it is the named class, returning the intent
     * for checks on its extras.
     */
    private Intent nextScreen(String name) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(name, intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void vibrationRowSavesItsKey() throws Exception {
        SettingsFragment page = openPage();
        MainWindow.click(page, R.id.ll_vibrate);
        // One tap leaves both the switch and is_vibration_enable false; reading with a true
        // default makes a missing key fail.
        assertFalse(((SwitchCompat) page.getView().findViewById(R.id.sc_vibrate)).isChecked());
        assertFalse(LockWindows.prefs().getBoolean("is_vibration_enable", true));
    }

    @Test
    public void withNoScreenLockTheSecurityRowOffersTheSetupScreensForTheScreenLock() throws Exception {
        SettingsFragment page = openPage();
        // false: every setup screen opened from this page must be for the screen lock.
        MainWindow.checkLockTypeRows(activity, page, false);
        // Opening the setup screens does not by itself activate the screen lock.
        assertFalse(LockWindows.prefs().getBoolean("is_screenlock_activated", false));
    }

    @Test
    public void withoutOverlayPermissionNoSetupScreenOpens() throws Exception {
        SettingsFragment page = openPage();
        // The permission is revoked after the page is open, so the check happens when a lock type
        // is chosen.
        ShadowSettings.setCanDrawOverlays(false);
        MainWindow.click(page, R.id.tv_change_security_type);
        MainWindow.clickInDialog(R.id.tv_knock_lock);
        // Instead of a setup screen, a dialog asks for the permission, with allow_permission on
        // its positive button.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.allow_permission),
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void securityRowTurnsASavedScreenLockOffAndOn() throws Exception {
        saveKnockScreenLock();
        SettingsFragment page = openPage();
        SwitchCompat securitySwitch = page.getView().findViewById(R.id.sc_security_enable);
        assertTrue(securitySwitch.isChecked());
        // With a lock saved, tapping the security row turns it off directly, with no lock-type
        // dialog.
        MainWindow.click(page, R.id.ll_security_type);
        assertFalse(LockWindows.prefs().getBoolean("is_screenlock_activated", true));
        assertFalse(securitySwitch.isChecked());
        // With no screen lock active, the screen after the splash is MainActivity.
        assertEquals(MainActivity.class.getName(), LockWindows.afterSplash().getComponent().getClassName());

        // Turning on again goes through the lock-type dialog and the chosen setup screen.
        MainWindow.click(page, R.id.ll_security_type);
        MainWindow.clickInDialog(R.id.tv_time_lock);
        Activity setup = Robolectric.buildActivity(TimePasswordChangeActivity.class, nextScreen(TimePasswordChangeActivity.class.getName())).setup().get();
        // The time password "07" is typed and done pressed twice, once to enter it and once to
        // confirm.
        for (int entry = 0; entry < 2; entry++) {
            LockWindows.type(setup.getWindow().getDecorView(), "07");
            setup.findViewById(R.id.done).performClick();
        }
        // Once the time password is saved, the screen after the splash is the time lock.
        assertEquals(TimeLockActivity.class.getName(), LockWindows.afterSplash().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheSharedScreensForTheScreenLock() throws Exception {
        saveKnockScreenLock();
        SettingsFragment page = openPage();
        MainWindow.click(page, R.id.tv_change_password);
        // The default is true so a missing extra fails; each row's screen must be for the screen
        // lock.
        assertFalse(nextScreen(KnockLockChangeActivity.class.getName()).getBooleanExtra("is_app_lock_setting", true));
        MainWindow.click(page, R.id.tv_clock_skins);
        assertFalse(nextScreen(ClockSelectionActivity.class.getName()).getBooleanExtra("is_app_lock_setting", true));
        MainWindow.click(page, R.id.tv_change_position);
        assertFalse(nextScreen(ChangePositionActivity.class.getName()).getBooleanExtra("is_app_lock_setting", true));
        MainWindow.click(page, R.id.tv_fingerprint);
        // The fingerprint screen is checked by class only, with no extra.
        nextScreen(FingerprintSettingActivity.class.getName());
    }

    @Test
    public void galleryPickIsStoredAsTheScreenLockThemeOnly() throws Exception {
        saveKnockScreenLock();
        // This local activity hides the field; nextScreen is not used in this test.
        MainActivity activity = MainWindow.start();
        MainWindow.pickFromGallery(activity, MainWindow.page(activity, SettingsFragment.class));
        assertEquals(new File(activity.getFilesDir(), "myscreenlock_cropped_bg.jpg").getAbsolutePath(),
                LockWindows.prefs().getString("screenlock_theme_path", null));
        assertEquals(1, LockWindows.prefs().getInt("screenlock_theme_select_from", 0));
        // The app-lock key stays absent, so the pick is stored for the screen lock alone.
        assertFalse(LockWindows.prefs().contains("applock_theme_path"));
    }

    @Test
    public void revertDialogMovesTheKnockAreaBack() throws Exception {
        saveKnockScreenLock();
        // Set before opening so the page shows the revert row.
        LockWindows.prefs().edit().putBoolean("is_advance_knock_screen_lock", true).apply();
        SettingsFragment page = openPage();
        MainWindow.click(page, R.id.tv_revert_back);
        MainWindow.clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertFalse(LockWindows.prefs().getBoolean("is_advance_knock_screen_lock", true));
        // Confirming clears the flag and hides the revert row.
        assertEquals(View.GONE, page.getView().findViewById(R.id.tv_revert_back).getVisibility());
    }

    @Test
    public void tapToSleepShowsAndHidesTheOverlayAndAsksForDeviceAdmin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the instance makes getInstance build a widget for this test's application.
        MainWindow.setStatic(FloatingWidget.class, "instance", null);
        // What LockService's start command sets, without starting its foreground polling.
        MainWindow.setStatic(LockService.class, "appContext", app);
        try {
            SettingsFragment page = openPage();
            // The widget view is taken before any tap, so the checks follow one view as it is
            // attached and removed.
            View widget = FloatingWidget.getInstance(app).getView();
            MainWindow.click(page, R.id.ll_tap_to_sleep);
            // The first tap, with no active admin, enables tap-to-sleep, attaches the widget and
            // asks to add DeviceAdmin as device admin.
            assertTrue(LockWindows.prefs().getBoolean("is_tar2off_enable", false));
            assertTrue(widget.isAttachedToWindow());
            Intent admin = shadowOf(activity).getNextStartedActivity();
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
            ComponentName adminComponent = new ComponentName(app, DeviceAdmin.class);
            assertEquals(adminComponent, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

            // A second tap turns the feature off and removes the widget.
            MainWindow.click(page, R.id.ll_tap_to_sleep);
            assertFalse(LockWindows.prefs().getBoolean("is_tar2off_enable", true));
            assertFalse(widget.isAttachedToWindow());

            // Once DeviceAdmin is active, turning the feature on shows the widget without asking
            // again.
            shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(adminComponent);
            MainWindow.click(page, R.id.ll_tap_to_sleep);
            assertTrue(widget.isAttachedToWindow());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A fourth tap switches it off again, as the second did, before the statics are reset.
            MainWindow.click(page, R.id.ll_tap_to_sleep);
        } finally {
            // Reset in finally so later tests see neither this context nor this widget, even when
            // an assertion fails.
            MainWindow.setStatic(LockService.class, "appContext", null);
            MainWindow.setStatic(FloatingWidget.class, "instance", null);
        }
    }
}
