/*
 * Drives the screen-lock settings page. onViewCreated binds every row to onClick and sets the
 * switches from preferences. onResume re-reads the lock type and refreshes which rows show.
 * onClick handles both the page's rows and the rows of whichever lock-type or wallpaper dialog is
 * up. It launches the setup, clock, position, theme and fingerprint screens, or toggles a stored
 * flag. Picture choices go through MainActivity, whose crop result comes back to onActivityResult
 * here.
 */
package com.pelvinex.applock.walllockscreen.applist;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ChangePositionActivity;
import com.pelvinex.applock.walllockscreen.ClockSelectionActivity;
import com.pelvinex.applock.walllockscreen.FingerprintSettingActivity;
import com.pelvinex.applock.walllockscreen.KnockLockChangeActivity;
import com.pelvinex.applock.walllockscreen.MainActivity;
import com.pelvinex.applock.walllockscreen.PatternChangeActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.ThemeSelectionActivity;
import com.pelvinex.applock.walllockscreen.TimePasswordChangeActivity;
import com.pelvinex.applock.walllockscreen.receiver.DeviceAdmin;
import com.pelvinex.applock.walllockscreen.service.LockService;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Settings screen for the screen lock, the counterpart of AppLockSettingsFragment. Every row reads
 * and writes the knock_lock_pref keys the lock screens and LockService read, with their defaults.
 * A screen lock exists once a setup screen has saved is_password_save; current_screen_lock is then
 * 0 knock, 1 pattern or 3 time, and -1 once the lock is switched off here.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * The name of the cropped wallpaper inside the app's files directory; every crop from this
     * page is written to this same name.
     */
    private static final String WALLPAPER_FILE = "myscreenlock_cropped_bg.jpg";

    /**
     * The lock-type or wallpaper dialog on show; onClick dismisses it when one of its rows is
     * chosen.
     */
    private AlertDialog rowDialog;
    private SharedPreferences preferences;
    private TextView currentSecurityText;
    private SwitchCompat securitySwitch, hour24Switch, vibrateSwitch, showTouchSwitch, showPatternSwitch, tapToSleepSwitch;
    /**
     * Rows and their divider views, which refreshSecurityUi shows or hides by lock type.
     */
    private View showTouchLayout, showTouchView, showPatternLayout, showPatternView;
    private View changePositionText, changePositionView, revertBackText, revertBackView;

    /**
     * position is ignored.
     */
    public static SettingsFragment getInstance(int position) {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = view.getContext().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);

        // Only these ids get the click listener here; dialog rows are hooked up in showRowDialog.
        // A row missing from the layout would throw here.
        int[] rows = {R.id.ll_security_type, R.id.tv_change_security_type, R.id.tv_change_password,
                R.id.tv_clock_skins, R.id.tv_change_wallpaper, R.id.ll_24hour_format, R.id.ll_vibrate,
                R.id.ll_show_touch, R.id.ll_show_pattern, R.id.tv_change_position, R.id.tv_revert_back,
                R.id.tv_fingerprint, R.id.ll_tap_to_sleep};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }

        securitySwitch = view.findViewById(R.id.sc_security_enable);
        currentSecurityText = view.findViewById(R.id.tv_current_security_type);

        // Defaults are the ones the lock screens read for an unset key.
        hour24Switch = view.findViewById(R.id.sc_24hour_format);
        // Each switch starts from its stored flag, and toggle writes back to the same key. For
        // example, vibrate reads and writes is_vibration_enable, with true as its unset value.
        hour24Switch.setChecked(preferences.getBoolean("is_screenlock_clock_24hour", false));
        vibrateSwitch = view.findViewById(R.id.sc_vibrate);
        vibrateSwitch.setChecked(preferences.getBoolean("is_vibration_enable", true));
        showTouchSwitch = view.findViewById(R.id.sc_show_touch);
        showTouchSwitch.setChecked(preferences.getBoolean("is_show_touch_enable", true));
        showPatternSwitch = view.findViewById(R.id.sc_show_pattern);
        showPatternSwitch.setChecked(preferences.getBoolean("is_show_pattern_enable", true));
        // Left unchecked here; onResume, which always follows onViewCreated, gives it its stored
        // state.
        tapToSleepSwitch = view.findViewById(R.id.sc_tap_to_sleep);

        // Each optional row is paired with its divider, so setRowVisible hides both together.
        showTouchLayout = view.findViewById(R.id.ll_show_touch);
        showTouchView = view.findViewById(R.id.v_show_touch);
        showPatternLayout = view.findViewById(R.id.ll_show_pattern);
        showPatternView = view.findViewById(R.id.v_show_pattern);
        changePositionText = view.findViewById(R.id.tv_change_position);
        changePositionView = view.findViewById(R.id.v_change_position);
        revertBackText = view.findViewById(R.id.tv_revert_back);
        revertBackView = view.findViewById(R.id.v_revert_back);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setup, position and admin screens change these keys while this page is hidden.
        refreshSecurityUi();
        // BootCompleteReceiver turns tap to sleep off on every boot.
        tapToSleepSwitch.setChecked(preferences.getBoolean("is_tar2off_enable", false));
    }

    /**
     * -1 when no screen lock has been saved yet.
     */
    private int getScreenLockType() {
        // is_password_save is checked first, so a current_screen_lock value without a saved lock
        // still reads as none. After the lock is switched off, current_screen_lock is -1, so the
        // result is -1 even while is_password_save is true.
        if (!preferences.getBoolean("is_password_save", false)) {
            return -1;
        }
        return preferences.getInt("current_screen_lock", 0);
    }

    /**
     * Shows the rows that apply to the current type: show touch, change position and revert for
     * knock, show pattern for pattern. Revert only shows while the knock area has been moved.
     */
    private void refreshSecurityUi() {
        int type = getScreenLockType();
        // The switch shows on only if a type exists and the activated flag is set; for example,
        // type 1 with is_screenlock_activated false shows off.
        securitySwitch.setChecked(type != -1 && preferences.getBoolean("is_screenlock_activated", false));
        String typeName;
        // Any value other than 0, 1 or 3, such as -1 or 2, shows as none.
        switch (type) {
            case 0:
                typeName = getString(R.string.knock_lock);
                break;
            case 1:
                typeName = getString(R.string.pattern_lock);
                break;
            case 3:
                typeName = getString(R.string.time_lock);
                break;
            default:
                typeName = getString(R.string.screen_lock_none);
                break;
        }
        currentSecurityText.setText(getString(R.string.current_screen_lock_label, typeName));

        // Example: type 0 with advance knock on shows show touch, change position and revert, and
        // hides show pattern; type 3 hides all four.
        setRowVisible(showTouchLayout, showTouchView, type == 0);
        setRowVisible(changePositionText, changePositionView, type == 0);
        setRowVisible(revertBackText, revertBackView, type == 0 && preferences.getBoolean("is_advance_knock_screen_lock", false));
        setRowVisible(showPatternLayout, showPatternView, type == 1);
    }

    private void setRowVisible(View row, View divider, boolean visible) {
        // GONE rather than INVISIBLE, so hidden rows take no space on the page.
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the row's switch and saves its new state under key.
     */
    private void toggle(SwitchCompat switchCompat, String key) {
        // The new state is read back from the switch after the flip, so the stored value always
        // matches what is shown.
        switchCompat.setChecked(!switchCompat.isChecked());
        preferences.edit().putBoolean(key, switchCompat.isChecked()).apply();
    }

    @Override
    public void onClick(View view) {
        // Serves the page's rows and the rows of the lock-type and wallpaper dialogs.
        switch (view.getId()) {
            case R.id.ll_security_type:
                // Turning off clears the type, as the App Lock page does; with no saved lock, turning
                // on means choosing one, and the setup screen turns it on.
                if (securitySwitch.isChecked()) {
                    // -1 makes getScreenLockType report none, so turning the lock on again later
                    // opens the type dialog and a fresh setup.
                    preferences.edit().putBoolean("is_screenlock_activated", false).putInt("current_screen_lock", -1).apply();
                    refreshSecurityUi();
                } else if (getScreenLockType() == -1) {
                    showSecurityTypeDialog();
                } else {
                    // Reached when a type is saved but the activated flag is off; only the flag
                    // changes, and the saved type is kept.
                    preferences.edit().putBoolean("is_screenlock_activated", true).apply();
                    refreshSecurityUi();
                }
                break;
            case R.id.tv_change_security_type:
                showSecurityTypeDialog();
                break;
            case R.id.tv_change_password:
                // With no lock yet there is nothing to change, so the user picks a type first.
                if (getScreenLockType() == -1) {
                    showSecurityTypeDialog();
                } else {
                    launchLockTypeSetup(getScreenLockType());
                }
                break;
            case R.id.tv_knock_lock:
            case R.id.tv_pattern_lock:
            case R.id.tv_time_lock:
                // The dialog is dismissed first, because launchLockTypeSetup may show the overlay
                // permission dialog instead of a setup screen.
                rowDialog.dismiss();
                // Maps the tapped row to the numbers launchLockTypeSetup takes: knock 0, pattern
                // 1, time 3.
                launchLockTypeSetup(view.getId() == R.id.tv_knock_lock ? 0 : view.getId() == R.id.tv_pattern_lock ? 1 : 3);
                break;
            case R.id.button_custom:
                rowDialog.dismiss();
                Intent themeIntent = screenLockIntent(ThemeSelectionActivity.class);
                // Always 0, 1 or 3 here, since showWallpaperDialog opens the theme dialog only
                // once a lock type exists.
                themeIntent.putExtra("current_screen_lock", getScreenLockType());
                startActivity(themeIntent);
                break;
            case R.id.button_camera:
                // After the dialog closes, the host is cast to MainActivity, so any other host
                // would throw ClassCastException. The crop result returns to onActivityResult.
                rowDialog.dismiss();
                ((MainActivity) getActivity()).pickImageFromCamera(WALLPAPER_FILE);
                break;
            case R.id.button_gallery:
                rowDialog.dismiss();
                ((MainActivity) getActivity()).pickImageFromGallery(WALLPAPER_FILE);
                break;
            case R.id.tv_clock_skins:
                // With the extra false, ClockSelectionActivity reads current_screen_lock and saves
                // to screenlock_clock_type.
                startActivity(screenLockIntent(ClockSelectionActivity.class));
                break;
            case R.id.tv_change_wallpaper:
                showWallpaperDialog();
                break;
            case R.id.ll_24hour_format:
                toggle(hour24Switch, "is_screenlock_clock_24hour");
                break;
            case R.id.ll_vibrate:
                toggle(vibrateSwitch, "is_vibration_enable");
                break;
            case R.id.ll_show_touch:
                toggle(showTouchSwitch, "is_show_touch_enable");
                break;
            case R.id.ll_show_pattern:
                toggle(showPatternSwitch, "is_show_pattern_enable");
                break;
            case R.id.tv_change_position:
                // With the extra false, saving there writes left_margin, top_margin and
                // is_advance_knock_screen_lock. That makes the revert row appear when onResume
                // refreshes.
                startActivity(screenLockIntent(ChangePositionActivity.class));
                break;
            case R.id.tv_revert_back:
                showRevertDialog();
                break;
            case R.id.tv_fingerprint:
                startActivity(new Intent(getActivity(), FingerprintSettingActivity.class));
                break;
            case R.id.ll_tap_to_sleep:
                toggle(tapToSleepSwitch, "is_tar2off_enable");
                // The switch is read after toggle, so checked means tap to sleep was just turned
                // on.
                if (tapToSleepSwitch.isChecked()) {
                    LockService.showOverlay();
                    // Admin rights are requested only when turning on; turning off leaves an
                    // active admin in place.
                    requestDeviceAdmin();
                } else {
                    // Runs on every turn-off, whether or not the overlay was shown.
                    LockService.hideOverlay();
                }
                break;
        }
    }

    /**
     * The double tap on the tap-to-sleep widget locks through DevicePolicyManager.lockNow, which
     * needs DeviceAdmin to be active.
     */
    private void requestDeviceAdmin() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(getActivity(), DeviceAdmin.class);
        // When the admin is already active nothing is shown, so the prompt appears only until the
        // rights are granted.
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            startActivity(intent);
        }
    }

    /**
     * type is 0 knock, 1 pattern or 3 time. The screen lock shows as an overlay on screen on, so
     * on API 23+ the overlay permission comes first.
     */
    private void launchLockTypeSetup(int type) {
        // On API 22 and lower the check is skipped, since overlays need no runtime grant there.
        // Without the grant, only the permission dialog shows and no setup screen opens, so the
        // user picks again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            showOverlayPermissionDialog();
            return;
        }
        Class<?> setupScreen;
        if (type == 0) {
            setupScreen = KnockLockChangeActivity.class;
        } else if (type == 1) {
            setupScreen = PatternChangeActivity.class;
        } else {
            // Any type other than 0 or 1, including 2 or -1, opens the time setup.
            setupScreen = TimePasswordChangeActivity.class;
        }
        // screenLockIntent adds is_app_lock_setting false, so the setup screen saves under the
        // screen-lock keys.
        startActivity(screenLockIntent(setupScreen));
    }

    /**
     * An intent for one of the screens shared with the app lock, set for the screen lock.
     */
    private Intent screenLockIntent(Class<?> screen) {
        Intent intent = new Intent(getActivity(), screen);
        // Set explicitly to false. The shared screens also read this extra with false as the
        // default, so the result is the same either way.
        intent.putExtra("is_app_lock_setting", false);
        return intent;
    }

    private void showOverlayPermissionDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.overlay_permission_msg)
                .setPositiveButton(R.string.allow_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens this app's own entry in the overlay settings.
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName())));
                    }
                })
                .setNegativeButton(R.string.deny_permission, null)
                .show();
    }

    private void showSecurityTypeDialog() {
        // Its three rows land in onClick's tv_knock_lock, tv_pattern_lock and tv_time_lock case.
        showRowDialog(R.layout.layout_security_type, R.id.tv_knock_lock, R.id.tv_pattern_lock, R.id.tv_time_lock);
    }

    /**
     * Shows layout as a dialog whose rows rowIds go to onClick.
     */
    private void showRowDialog(int layout, int... rowIds) {
        // Inflated with no parent, so the root's layout params are not applied; the AlertDialog
        // then hosts the view.
        View view = getLayoutInflater().inflate(layout, null, false);
        for (int rowId : rowIds) {
            view.findViewById(rowId).setOnClickListener(this);
        }
        // Replaces any earlier dialog reference, so onClick dismisses the most recently shown
        // dialog.
        rowDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        rowDialog.show();
    }

    /**
     * Ok moves the knock area back to the whole screen.
     */
    private void showRevertDialog() {
        new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_revert2default)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag also hides the revert row on refresh, since that row
                        // depends on it.
                        preferences.edit().putBoolean("is_advance_knock_screen_lock", false).apply();
                        LockScreenUtils.showToast(getActivity(), getString(R.string.default_knocklock_activated_msg));
                        refreshSecurityUi();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A wallpaper needs a lock type first. Preset themes open ThemeSelectionActivity; camera and
     * gallery go through MainActivity, which hands the crop back to onActivityResult.
     */
    private void showWallpaperDialog() {
        if (getScreenLockType() == -1) {
            showSecurityTypeDialog();
        } else {
            // Its rows land in onClick's button_custom, button_camera and button_gallery cases,
            // each of which dismisses rowDialog.
            showRowDialog(R.layout.dialog_select_theme, R.id.button_custom, R.id.button_camera, R.id.button_gallery);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop stores the file's path as the screen-lock theme, read back by
        // LockScreenUtils.loadTheme as source 1.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // UCrop.getOutput gives back the file URI MainActivity passed as the destination, so
            // the stored path points into the app's files directory.
            File file = new File(UCrop.getOutput(data).getPath());
            preferences.edit()
                    .putString("screenlock_theme_path", file.getAbsolutePath())
                    .putInt("screenlock_theme_select_from", 1)
                    .apply();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // An error is only logged, and the stored theme is left as it was; a cancel matches
            // neither branch.
            Log.e("resultUri", UCrop.getError(data) + "");
        }
    }
}
