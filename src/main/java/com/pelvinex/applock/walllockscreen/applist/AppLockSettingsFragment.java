/*
 * Settings screen for the app lock. It binds the rows of fragment_app_lock_settings to one click
 * handler, copies switch states into the knock_lock_pref SharedPreferences file, and starts the
 * activities that set up or change a lock, a theme, the wallpaper or icon options. The stored int
 * current_applock_type (0 knock, 1 pattern, 3 time, -1 none) drives most branches.
 * refreshSecurityUi shows the rows that fit that type. openPasswordChange, openThemeSelection and
 * showWallpaperDialog open the lock-type picker instead when the type is -1. The password-change,
 * lock-type setup and picker paths first check the overlay permission on Android M and later, and
 * show showOverlayPermissionDialog when it is missing. onResume re-reads preferences, the locked
 * app count and component states, so the screen reflects changes made while it was in the
 * background.
 */
package com.pelvinex.applock.walllockscreen.applist;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ChangePositionActivity;
import com.pelvinex.applock.walllockscreen.ClockSelectionActivity;
import com.pelvinex.applock.walllockscreen.FakeIconActivity;
import com.pelvinex.applock.walllockscreen.FakeTemplateActivity;
import com.pelvinex.applock.walllockscreen.HelpUninstallActivity;
import com.pelvinex.applock.walllockscreen.HideAppIcon;
import com.pelvinex.applock.walllockscreen.KnockLockChangeActivity;
import com.pelvinex.applock.walllockscreen.MainActivity;
import com.pelvinex.applock.walllockscreen.PatternChangeActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.SecurityQuestionSettingActivity;
import com.pelvinex.applock.walllockscreen.ThemeSelectionActivity;
import com.pelvinex.applock.walllockscreen.TimePasswordChangeActivity;
import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;
import com.pelvinex.applock.walllockscreen.lockapp.ApplockSettings;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

/**
 * The fragment is the listener for its own rows and for the picker rows, and onClick tells them
 * apart by view id.
 */
public class AppLockSettingsFragment extends Fragment implements View.OnClickListener{

    /**
     * Holds the most recent lock-type picker so a picker row click can close it before setup
     * starts. It stays null until showSecurityTypeDialog first builds a picker.
     */
    private android.support.v7.app.AlertDialog lockTypeDialog;
    private SharedPreferences preferences;
    private TextView revertBackText, lockedAppsText, currentSecurityText, changePositionText;
    private View revertBackView, changePositionView, showPatternView, showTouchView;
    private LinearLayout showPatternLayout, showTouchLayout;
    private SwitchCompat hour24Switch, securitySwitch, vibrateSwitch, showTouchSwitch, showPatternSwitch, hideIconSwitch;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Shared instance handed out by newInstance. It is static, so it outlives any single activity.
     */
    private static AppLockSettingsFragment instance;
    /**
     * Names checked by allAliasesDisabled. "Default" stands for SplashScreenActivity. Each other
     * entry is appended to the package name to form an activity component name.
     */
    String[] aliases = {
            "Default",
            "Alarm",
            "Calc",
            "Calendar",
            "Calls",
            "Clock",
            "Music",
            "Notepad",
            "Ringtones",
            "Weather"
    };

    /**
     * Returns the same fragment on every call and creates it only on the first call.
     */
    public static AppLockSettingsFragment newInstance(int position) {
        if (instance == null) {
            instance = new AppLockSettingsFragment();
        }


        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_lock_settings, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every setting on this screen lives in knock_lock_pref, the same file ScreenLockManager
        // reads.
        preferences = view.getContext().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);

        view.findViewById(R.id.change_question).setOnClickListener(this);
        view.findViewById(R.id.how_to_uninstall).setOnClickListener(this);
        view.findViewById(R.id.tv_clock_skins).setOnClickListener(this);
        view.findViewById(R.id.tv_change_wallpaper).setOnClickListener(this);
        view.findViewById(R.id.ll_vibrate).setOnClickListener(this);
        view.findViewById(R.id.ll_24hour_format).setOnClickListener(this);
        view.findViewById(R.id.tv_change_security_type).setOnClickListener(this);
        view.findViewById(R.id.tv_change_password).setOnClickListener(this);
        view.findViewById(R.id.tv_change_position).setOnClickListener(this);
        view.findViewById(R.id.ll_security_type).setOnClickListener(this);
        view.findViewById(R.id.ll_hide_icon).setOnClickListener(this);
        view.findViewById(R.id.tv_fake_icon).setOnClickListener(this);
        hideIconSwitch = view.findViewById(R.id.sc_hide_icon);
        lockedAppsText = view.findViewById(R.id.tv_locked_apps);

        securitySwitch = view.findViewById(R.id.sc_security_enable);
        currentSecurityText = view.findViewById(R.id.tv_current_security_type);
        // The current-type label behaves like the security row: both ids share one branch in
        // onClick.
        currentSecurityText.setOnClickListener(this);


        vibrateSwitch = view.findViewById(R.id.sc_vibrate);
        // Defaults for keys that were never written: vibration, show touch and show pattern start
        // on, and the 24-hour format starts off.
        vibrateSwitch.setChecked(preferences.getBoolean("is_applock_vibration_enable", true));

        hour24Switch = view.findViewById(R.id.sc_24hour_format);
        // This key ends with a tab character. It must match the key written in onClick exactly, or
        // the stored value is never read back.
        hour24Switch.setChecked(preferences.getBoolean("is_applock_clock_24hour\t", false));


        showTouchSwitch = view.findViewById(R.id.sc_show_touch);
        showTouchSwitch.setChecked(preferences.getBoolean("is_applock_show_touch_enable", true));

        showPatternSwitch = view.findViewById(R.id.sc_show_pattern);
        showPatternSwitch.setChecked(preferences.getBoolean("is_applock_show_pattern_enable", true));

        // The revert, change-position, show-pattern and show-touch rows each have a paired view,
        // and refreshSecurityUi always hides or shows the pair together.
        revertBackText = view.findViewById(R.id.tv_revert_back);
        revertBackView = view.findViewById(R.id.v_revert_back);

        changePositionText = view.findViewById(R.id.tv_change_position);
        changePositionView = view.findViewById(R.id.v_change_position);

        showPatternLayout = view.findViewById(R.id.ll_show_pattern);
        showPatternView = view.findViewById(R.id.v_show_pattern);

        showTouchLayout = view.findViewById(R.id.ll_show_touch);
        showTouchView = view.findViewById(R.id.v_show_touch);

        showPatternLayout.setOnClickListener(this);
        showTouchLayout.setOnClickListener(this);

        revertBackText.setOnClickListener(this);
        view.findViewById(R.id.tv_fake_templates).setOnClickListener(this);
        view.findViewById(R.id.ll_choose_apps_to_lock).setOnClickListener(this);

    }

    private void openPasswordChange() {
        // A missing key reads as -1, meaning no lock, so on first use this method opens the
        // picker.
        int currentAppLockType = preferences.getInt("current_applock_type", -1);
        // Drawing over other apps needs the overlay grant on Android M and later. Without it the
        // user gets the permission dialog and no change screen starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            showOverlayPermissionDialog();
        } else {
            // Opens the change screen for the stored type, with is_app_lock_setting set, using
            // request code 1 for knock, 2 for pattern and 4 for time. Any other stored value, such
            // as 2, matches no case and starts nothing.
            switch (currentAppLockType) {
                case 0:
                    Intent intent = new Intent(getActivity(), KnockLockChangeActivity.class);
                    intent.putExtra("is_app_lock_setting", true);
                    startActivityForResult(intent, 1);
                    break;
                case 1:
                    Intent patternIntent = new Intent(getActivity(), PatternChangeActivity.class);
                    patternIntent.putExtra("is_app_lock_setting", true);
                    startActivityForResult(patternIntent, 2);
                    break;
                case 3:
                    Intent timeIntent = new Intent(getActivity(), TimePasswordChangeActivity.class);
                    timeIntent.putExtra("is_app_lock_setting", true);
                    startActivityForResult(timeIntent, 4);
                    break;

                case -1:
                    showSecurityTypeDialog();
                    break;
            }
        }
    }

    /**
     * Asks before turning off the advanced knock mode. Cancel only closes the dialog and leaves
     * the preferences unchanged.
     */
    private void showRevertDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.dialog_revert2default, null, false);

        dialog.setMessage("After this The screen will divide in 4 equal parts & the unlock pattern will remain same.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clearing is_advance_knock_applock and then calling
                        // updateRevertVisibility hides the revert row at once, because that row
                        // needs the flag to be true.
                        preferences.edit().putBoolean("is_advance_knock_applock", false).apply();
                        LockScreenUtils.showToast(getActivity(), getResources().getString(R.string.default_knocklock_activated_msg));
                        updateRevertVisibility();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.create().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_clock_skins:
                Intent clockIntent = new Intent(getActivity(), ClockSelectionActivity.class);
                clockIntent.putExtra("is_app_lock_setting", true);
                startActivity(clockIntent);
                break;
            case R.id.tv_change_wallpaper:
                showWallpaperDialog();
                break;
            case R.id.ll_vibrate:
                // Each toggle row flips its switch first and then stores the switch's new state,
                // so the preference always equals what the switch shows. The 24-hour, show-pattern
                // and show-touch rows follow the same pattern.
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                preferences.edit().putBoolean("is_applock_vibration_enable", vibrateSwitch.isChecked()).apply();
                break;
            case R.id.ll_24hour_format:
                hour24Switch.setChecked(!hour24Switch.isChecked());
                preferences.edit().putBoolean("is_applock_clock_24hour\t", hour24Switch.isChecked()).apply();
                break;

            case R.id.tv_change_position:
                Intent intent = new Intent(getActivity(), ChangePositionActivity.class);
                intent.putExtra("is_app_lock_setting", true);
                startActivity(intent);
                break;
            case R.id.ll_show_pattern:
                showPatternSwitch.setChecked(!showPatternSwitch.isChecked());
                preferences.edit().putBoolean("is_applock_show_pattern_enable", showPatternSwitch.isChecked()).apply();
                break;
            case R.id.ll_show_touch:
                showTouchSwitch.setChecked(!showTouchSwitch.isChecked());
                preferences.edit().putBoolean("is_applock_show_touch_enable", showTouchSwitch.isChecked()).apply();
                break;
            case R.id.ll_security_type:
            case R.id.tv_current_security_type:
                // The security row works as an on/off toggle. When on, it turns off: the type is
                // cleared to -1 and the activated flag to false. When off, it opens the picker,
                // and refreshSecurityUi checks the switch on a later resume if the type is then 0,
                // 1 or 3.
                if (securitySwitch.isChecked()) {
                    securitySwitch.setChecked(false);
                    setAppLockEnabled(false);
                } else {
                    showSecurityTypeDialog();
                }
                break;
            case R.id.tv_change_password:
                openPasswordChange();
                break;
            case R.id.tv_change_security_type:
                showSecurityTypeDialog();
                break;
            case R.id.tv_knock_lock:
                // Closes the picker before the setup screen opens. The null check covers the case
                // where the field was never set.
                if (lockTypeDialog != null) {
                    lockTypeDialog.dismiss();
                }
                launchLockTypeSetup(view.getId());
                break;
            case R.id.tv_pattern_lock:
                if (lockTypeDialog != null) {
                    lockTypeDialog.dismiss();
                }
                launchLockTypeSetup(view.getId());
                break;
            case R.id.tv_time_lock:
                if (lockTypeDialog != null) {
                    lockTypeDialog.dismiss();
                }
                launchLockTypeSetup(view.getId());
                break;
            case R.id.tv_revert_back:
                showRevertDialog();
                break;

            case R.id.how_to_uninstall:
                // Results for request codes 25 and 26 fall through to super.onActivityResult,
                // unless the result code equals UCrop.RESULT_ERROR.
                startActivityForResult(new Intent(getActivity(), HelpUninstallActivity.class), 25);
                break;
            case R.id.change_question:
                startActivityForResult(new Intent(getActivity(), SecurityQuestionSettingActivity.class), 26);
                break;

            case R.id.tv_fake_templates:
                startActivity(new Intent(getActivity(), FakeTemplateActivity.class));
                break;
            case R.id.ll_choose_apps_to_lock:
                startActivity(new Intent(getActivity(), ApplockSettings.class));
                break;
            case R.id.ll_hide_icon:
                startActivity(new Intent(getActivity(), HideAppIcon.class));
                break;
            case R.id.tv_fake_icon:
                startActivity(new Intent(getActivity(), FakeIconActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        // Order matters here. refreshSecurityUi makes the revert row visible for types 0 and -1,
        // and updateRevertVisibility then hides it unless the type is 0 and the advanced knock
        // flag is set. For example, with type -1 the first call shows the row and the second hides
        // it.
        super.onResume();
        refreshSecurityUi();
        updateRevertVisibility();

        if (getActivity() != null) {
            // A null list shows as 0. Otherwise the count is the list size, so a package that was
            // added twice counts twice.
            List<String> lockedApps = LockedAppStore.getInstance(getActivity()).getLockedApps();
            if (lockedApps != null) {
                lockedAppsText.setText("Locked Apps : " + lockedApps.size());
            } else {
                lockedAppsText.setText("Locked Apps : 0");
            }
        }
        // The hide-icon switch comes from component enabled states, not from a preference, so it
        // reflects component changes made anywhere else.
        hideIconSwitch.setChecked(allAliasesDisabled());
    }

    // The icon counts as hidden only when neither the main entry nor any alias is enabled.
    private boolean allAliasesDisabled() {
        // An alias counts as visible only in COMPONENT_ENABLED_STATE_ENABLED; SplashScreenActivity,
        // enabled in the manifest, counts as visible unless disabled.
        for (String item : aliases) {
            // Example: with package p, the "Default" entry checks p.SplashScreenActivity and
            // "Calc" checks p.Calc. The first visible component ends the loop with false.
            if (item.equalsIgnoreCase("Default")) {
                if (getActivity().getPackageManager().getComponentEnabledSetting(
                        new ComponentName(getActivity().getPackageName(),
                                getActivity().getPackageName() + ".SplashScreenActivity"))
                        != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    return false;
                }
            } else {
                if (getActivity().getPackageManager().getComponentEnabledSetting(
                        new ComponentName(getActivity().getPackageName(),
                                getActivity().getPackageName() + "." + item))
                        == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Shows the revert row and its paired view only when the advanced knock flag is true and the
     * lock type is 0. Every other combination hides both.
     */
    private void updateRevertVisibility() {
        boolean isAdvanceKnock = preferences.getBoolean("is_advance_knock_applock", false);
        int currentAppLockType = preferences.getInt("current_applock_type", -1);
        if (isAdvanceKnock && currentAppLockType == 0) {
            revertBackText.setVisibility(View.VISIBLE);
            revertBackView.setVisibility(View.VISIBLE);
        } else {
            revertBackText.setVisibility(View.GONE);
            revertBackView.setVisibility(View.GONE);
        }
    }

    /**
     * viewId is a resource id from the picker rows. It uses the same activities and request codes 1,
     * 2 and 4 as openPasswordChange, so results cannot tell a first setup from a password change.
     */
    private void launchLockTypeSetup(int viewId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            showOverlayPermissionDialog();
        } else {

            // An id other than the three picker rows starts nothing.
            switch (viewId) {
                case R.id.tv_knock_lock:
                    Intent intent = new Intent(getActivity(), KnockLockChangeActivity.class);
                    intent.putExtra("is_app_lock_setting", true);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.tv_pattern_lock:
                    Intent patternIntent = new Intent(getActivity(), PatternChangeActivity.class);
                    patternIntent.putExtra("is_app_lock_setting", true);
                    startActivityForResult(patternIntent, 2);
                    break;
                case R.id.tv_time_lock:
                    Intent timeIntent = new Intent(getActivity(), TimePasswordChangeActivity.class);
                    timeIntent.putExtra("is_app_lock_setting", true);
                    startActivityForResult(timeIntent, 4);
                    break;

            }

        }
    }

    /**
     * Disabling also resets current_applock_type to -1, so refreshSecurityUi then shows the "None"
     * state. Enabling only sets the activated flag and keeps the stored type. Both values go
     * through one editor and one apply, so they are saved together, asynchronously.
     */
    private void setAppLockEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = preferences.edit();
        if (!isEnabled) {
            editor.putInt("current_applock_type", -1);
        }
        editor.putBoolean("is_app_lock_activated", isEnabled);

        editor.apply();

        refreshSecurityUi();
        updateRevertVisibility();
    }

    /**
     * Maps the stored type to the visible rows and the switch. Knock shows the touch, position and
     * revert rows. Pattern shows only the pattern row. Time hides all four. None (-1) shows all
     * four and unchecks the switch. Any other value matches no case and leaves the views as they
     * were.
     */
    private void refreshSecurityUi() {
        int currentAppLockType = preferences.getInt("current_applock_type", -1);
        switch (currentAppLockType) {
            case 0:
                showPatternLayout.setVisibility(View.GONE);
                showPatternView.setVisibility(View.GONE);

                showTouchLayout.setVisibility(View.VISIBLE);
                showTouchView.setVisibility(View.VISIBLE);

                changePositionText.setVisibility(View.VISIBLE);
                changePositionView.setVisibility(View.VISIBLE);

                revertBackText.setVisibility(View.VISIBLE);
                revertBackView.setVisibility(View.VISIBLE);

                securitySwitch.setChecked(true);
                currentSecurityText.setText("Current App Lock - Knock Lock");
                break;
            case 1:
                showPatternLayout.setVisibility(View.VISIBLE);
                showPatternView.setVisibility(View.VISIBLE);

                showTouchLayout.setVisibility(View.GONE);
                showTouchView.setVisibility(View.GONE);

                changePositionText.setVisibility(View.GONE);
                changePositionView.setVisibility(View.GONE);

                revertBackText.setVisibility(View.GONE);
                revertBackView.setVisibility(View.GONE);

                currentSecurityText.setText("Current App Lock - Pattern Lock");
                securitySwitch.setChecked(true);

                break;
            case 3:
                showPatternLayout.setVisibility(View.GONE);
                showPatternView.setVisibility(View.GONE);

                showTouchLayout.setVisibility(View.GONE);
                showTouchView.setVisibility(View.GONE);

                changePositionText.setVisibility(View.GONE);
                changePositionView.setVisibility(View.GONE);

                revertBackText.setVisibility(View.GONE);
                revertBackView.setVisibility(View.GONE);

                currentSecurityText.setText("Current App Lock - Time Lock");
                securitySwitch.setChecked(true);
                break;
            case -1:
                currentSecurityText.setText("Current App Lock - None");
                securitySwitch.setChecked(false);

                showPatternLayout.setVisibility(View.VISIBLE);
                showPatternView.setVisibility(View.VISIBLE);

                showTouchLayout.setVisibility(View.VISIBLE);
                showTouchView.setVisibility(View.VISIBLE);

                changePositionText.setVisibility(View.VISIBLE);
                changePositionView.setVisibility(View.VISIBLE);

                revertBackText.setVisibility(View.VISIBLE);
                revertBackView.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Passes the current lock type as current_screen_lock and starts the theme screen with request
     * code 11. FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back stack once the user leaves
     * it. With no lock (-1) the picker opens instead.
     */
    private void openThemeSelection() {
        Intent themeIntent = new Intent(getActivity(), ThemeSelectionActivity.class);
        themeIntent.putExtra("is_app_lock_setting", true);
        themeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        int currentAppLockType = preferences.getInt("current_applock_type", -1);
        switch (currentAppLockType) {
            case 0:
                themeIntent.putExtra("current_screen_lock", 0);
                startActivityForResult(themeIntent, 11);
                break;
            case 1:
                themeIntent.putExtra("current_screen_lock", 1);
                startActivityForResult(themeIntent, 11);
                break;
            case 3:
                themeIntent.putExtra("current_screen_lock", 3);
                startActivityForResult(themeIntent, 11);
                break;

            case -1:
                showSecurityTypeDialog();
                break;
        }
    }

    /**
     * "Allow" opens the system overlay settings screen with request code 2. That result is not
     * read here, so the grant is checked again the next time a setup path calls
     * Settings.canDrawOverlays.
     */
    private void showOverlayPermissionDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());

        dialog.setMessage("For enable lock screen required a permission SHOW_SYSTEM_ALERT_WINDOW, So please fulfill this functionality allow application to access this permission.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent permIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivityForResult(permIntent, 2);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.create().show();
    }

    /**
     * Builds the picker from layout_security_type and keeps it in lockTypeDialog. Its three rows
     * are wired to this fragment, so onClick can dismiss the picker and then call
     * launchLockTypeSetup.
     */
    private void showSecurityTypeDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            showOverlayPermissionDialog();
        } else {
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());

            LayoutInflater layoutInflater = getLayoutInflater();

            View view = layoutInflater.inflate(R.layout.layout_security_type, null, false);

            view.findViewById(R.id.tv_knock_lock).setOnClickListener(this);
            view.findViewById(R.id.tv_time_lock).setOnClickListener(this);
            view.findViewById(R.id.tv_pattern_lock).setOnClickListener(this);
            dialog.setView(view);
            // Each call builds a new dialog and overwrites the field, so onClick can dismiss only
            // the most recent picker.
            lockTypeDialog = dialog.create();
            lockTypeDialog.show();
        }
    }

    /**
     * A lock type must exist first: with -1 this method shows the picker. Otherwise it offers
     * custom themes, the camera or the gallery, and each choice closes the dialog.
     */
    private void showWallpaperDialog() {
        int currentAppLockType = preferences.getInt("current_applock_type", -1);
        if (currentAppLockType == -1) {
            showSecurityTypeDialog();
        } else {
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());

            LayoutInflater layoutInflater = getLayoutInflater();

            View view = layoutInflater.inflate(R.layout.dialog_select_theme, null, false);

            dialog.setView(view);
            final android.support.v7.app.AlertDialog wallpaperDialog = dialog.create();

            view.findViewById(R.id.button_custom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openThemeSelection();
                    wallpaperDialog.dismiss();
                }
            });
            view.findViewById(R.id.button_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Camera and gallery requests go to the host activity, cast to MainActivity,
                    // with a fixed file name for the cropped background. Any other host activity
                    // makes the cast throw ClassCastException.
                    wallpaperDialog.dismiss();
                    ((MainActivity) getActivity()).pickImageFromCamera("myapplock_cropped_bg.jpg");
                }
            });
            view.findViewById(R.id.button_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wallpaperDialog.dismiss();
                    ((MainActivity) getActivity()).pickImageFromGallery("myapplock_cropped_bg.jpg");
                }
            });

            wallpaperDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing releases any subscriptions held by the composite. Anything added after dispose
        // is disposed at once.
        if (disposables != null) {
            disposables.dispose();

        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are consumed. A successful UCrop.REQUEST_CROP with a non-null output
        // stores the path as applock_theme_path, sets applock_theme_select_from to 1, and returns.
        // RESULT_ERROR with any request code logs the error and returns. Everything else goes to
        // super, including a successful crop with a null output.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            Log.e("resultUri", resultUri + "");
            if (resultUri != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // Uri.getPath keeps only the path part, so the stored value is an absolute file
                // path rather than the uri string.
                File file = new File(resultUri.getPath());
                editor.putString("applock_theme_path", file.getAbsolutePath());
                editor.putInt("applock_theme_select_from", 1);
                editor.apply();
                return;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Log.e("resultUri", cropError + "");
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
