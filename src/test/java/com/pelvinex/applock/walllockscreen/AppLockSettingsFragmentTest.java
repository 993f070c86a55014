/*
 * Robolectric tests of the app lock settings page inside MainActivity, driven through the
 * MainWindow helpers. Each test checks the shared preferences, the started intents and the
 * dialogs. Tests seed the preferences they need before openPage, because the page reads them when
 * it first shows. Later changes to the store or to component states appear only after reopen runs
 * onPause and onResume.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.applist.AppLockSettingsFragment;
import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsFragmentTest {

    /**
     * Set by openPage; tests read the activities it started through its shadow.
     */
    private MainActivity activity;

    private AppLockSettingsFragment openPage() throws Exception {
        activity = MainWindow.start();
        return MainWindow.page(activity, AppLockSettingsFragment.class);
    }

    private boolean isChecked(AppLockSettingsFragment page, int id) {
        return ((SwitchCompat) page.getView().findViewById(id)).isChecked();
    }

    /**
     * Pauses and resumes the page so it reads its state again, as when the user returns to it.
     */
    private void reopen(AppLockSettingsFragment page) {
        page.onPause();
        page.onResume();
    }

    @Test
    public void hour24RowStartsOffAsTheLockReadsItAndSavesItsKey() throws Exception {
        AppLockSettingsFragment page = openPage();
        assertFalse(isChecked(page, R.id.sc_24hour_format));
        MainWindow.click(page, R.id.ll_24hour_format);
        assertTrue(isChecked(page, R.id.sc_24hour_format));
        // The saved key ends in a tab character, and the assertion pins that exact key.
        assertTrue(LockWindows.prefs().getBoolean("is_applock_clock_24hour\t", false));
    }

    @Test
    public void lockTypeDialogRowsOpenTheSetupScreensForTheAppLock() throws Exception {
        AppLockSettingsFragment page = openPage();
        // true selects the app lock variant of the shared lock type row checks.
        MainWindow.checkLockTypeRows(activity, page, true);
    }

    @Test
    public void withoutOverlayPermissionThePermissionDialogComesInsteadOfTheLockTypes() throws Exception {
        AppLockSettingsFragment page = openPage();
        // Revoked after the page is open, so only the click on the security type row sees the
        // missing permission.
        ShadowSettings.setCanDrawOverlays(false);
        MainWindow.click(page, R.id.ll_security_type);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog holds no lock type row; its message names the overlay permission instead.
        assertNull(dialog.findViewById(R.id.tv_knock_lock));
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("SHOW_SYSTEM_ALERT_WINDOW"));

        MainWindow.clickDialogButton(Dialog.BUTTON_POSITIVE);
        // The positive button sends the user to the system screen for the overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void securityToggleOffTurnsTheAppLockOffAndResetsItsType() throws Exception {
        // Type 0 with the app lock on; the page is expected to label type 0 as Knock Lock.
        LockWindows.prefs().edit().putInt("current_applock_type", 0).putBoolean("is_app_lock_activated", true).apply();
        AppLockSettingsFragment page = openPage();
        assertTrue(isChecked(page, R.id.sc_security_enable));
        assertEquals("Current App Lock - Knock Lock", ((TextView) page.getView().findViewById(R.id.tv_current_security_type)).getText().toString());

        // With the app lock already on, this row click turns it off instead of offering lock
        // types. The type drops to -1, the flag to false and the label to None, and no screen is
        // started.
        MainWindow.click(page, R.id.ll_security_type);
        assertEquals(-1, LockWindows.prefs().getInt("current_applock_type", 0));
        assertFalse(LockWindows.prefs().getBoolean("is_app_lock_activated", true));
        assertFalse(isChecked(page, R.id.sc_security_enable));
        assertEquals("Current App Lock - None", ((TextView) page.getView().findViewById(R.id.tv_current_security_type)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changePasswordOpensTheSetupScreenOfTheCurrentType() throws Exception {
        // Type 3 is expected to map to TimePasswordChangeActivity.
        LockWindows.prefs().edit().putInt("current_applock_type", 3).apply();
        AppLockSettingsFragment page = openPage();
        MainWindow.click(page, R.id.tv_change_password);
        ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TimePasswordChangeActivity.class.getName(), setup.intent.getComponent().getClassName());
        // The setup screen must be told, through this extra, that it serves the app lock setting.
        assertTrue(setup.intent.getBooleanExtra("is_app_lock_setting", false));
    }

    @Test
    public void lockedAppsCountAndHideIconSwitchFollowTheStoreAndTheComponents() throws Exception {
        // Cleared so the count starts from the saved file, not from a store left behind by another
        // test.
        MainWindow.setStatic(LockedAppStore.class, "instance", null);
        AppLockSettingsFragment page = openPage();
        // Added after the page is open, so the count shows up only after reopen.
        LockedAppStore.getInstance(activity).addLockedApp("com.example.mail");
        LockedAppStore.getInstance(activity).addLockedApp("com.example.photos");
        assertFalse(isChecked(page, R.id.sc_hide_icon));

        PackageManager packageManager = activity.getPackageManager();
        // A disabled splash activity is read as the icon being hidden.
        packageManager.setComponentEnabledSetting(new ComponentName(activity, SplashScreenActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        reopen(page);
        assertEquals("Locked Apps : 2", ((TextView) page.getView().findViewById(R.id.tv_locked_apps)).getText().toString());
        assertTrue(isChecked(page, R.id.sc_hide_icon));

        // Enabling the .Alarm component turns the switch off again even though the splash activity
        // stays disabled, so the page looks at both components.
        packageManager.setComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + ".Alarm"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        reopen(page);
        assertFalse(isChecked(page, R.id.sc_hide_icon));
    }

    @Test
    public void revertDialogTurnsAdvancedKnockOffAndHidesItsRow() throws Exception {
        // With type 0 and advanced knock on, the revert row is expected to show.
        LockWindows.prefs().edit().putInt("current_applock_type", 0).putBoolean("is_advance_knock_applock", true).apply();
        AppLockSettingsFragment page = openPage();
        View revertRow = page.getView().findViewById(R.id.tv_revert_back);
        assertEquals(View.VISIBLE, revertRow.getVisibility());

        MainWindow.click(page, R.id.tv_revert_back);
        // Confirming the dialog turns the preference off and hides the row while the page stays
        // open.
        MainWindow.clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertFalse(LockWindows.prefs().getBoolean("is_advance_knock_applock", true));
        assertEquals(View.GONE, revertRow.getVisibility());
    }
}
