/*
 * Settings screen that hides or shows this app's launcher entries by enabling and disabling
 * activity components through PackageManager. The switch starts from the components' live states
 * via isAppIconHidden. A tap on the hide row toggles according to the is_app_icon_hidden
 * preference and updates the switch and the preference together. Two try buttons open the dialer
 * with a fixed code or the app's system details page. The dial path and any icon change first
 * require PROCESS_OUTGOING_CALLS. Ads follow is_ads_removed, and back or up shows a loaded
 * interstitial before finishing.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HideAppIcon extends AppCompatActivity {
    @BindView(R.id.fl_adplaceholder)
    FrameLayout frameLayoutContent;
    private FirebaseAnalytics analytics;
    private InterstitialAd interstitialAd;
    @BindView(R.id.sc_hide_icon)
    SwitchCompat scHideIcon;
    private SharedPreferences preferences;

    /**
     * Component suffixes toggled as a set. Default stands for SplashScreenActivity, and each other
     * name resolves to the package name plus "." plus the alias; for example, Calc becomes
     * <package>.Calc.
     */
    String[] aliases = {"Default", "Alarm", "Calc", "Calendar", "Calls", "Clock", "Music", "Notepad", "Ringtones", "Weather"};

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_try:
                trackEvent("try_now_by_call");

                // Without the permission, the runtime request (code 200) is made and the click
                // ends, so the user must tap again after granting.
                if (ContextCompat.checkSelfPermission(HideAppIcon.this, "android.permission.PROCESS_OUTGOING_CALLS") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HideAppIcon.this, new String[]{"android.permission.PROCESS_OUTGOING_CALLS"}, 200);
                    return;
                } else {
                    // ACTION_DIAL only fills the dialer with the number, and the user still places
                    // the call. Uri.fromParts encodes the # characters for the tel scheme.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", "#666#6", null));
                    startActivity(intent);
                }
                break;
            case R.id.btn_try_manage_space:
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                }
                trackEvent("try_now_by_manage_space");
                break;
            case R.id.ll_hide_icon:
                // Hiding and showing both need the permission; the toast explains the request.
                if (ContextCompat.checkSelfPermission(this, "android.permission.PROCESS_OUTGOING_CALLS") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HideAppIcon.this, new String[]{"android.permission.PROCESS_OUTGOING_CALLS"}, 200);
                    LockScreenUtils.showToast(HideAppIcon.this, "Process outgoing calls permission required for hide app icon.");
                    return;
                }

                PackageManager packageManager = getPackageManager();
                ComponentName componentName = new ComponentName(HideAppIcon.this, SplashScreenActivity.class);


                // The direction comes from the stored preference, not from the live component
                // states that set the switch in onCreate.
                if (!this.preferences.getBoolean("is_app_icon_hidden", false)) {

                    hideAppIcon();
                    this.preferences.edit().putBoolean("is_app_icon_hidden", true).apply();
                    scHideIcon.setChecked(true);
                    trackEvent("hide_icon");

                } else {

                    // Showing re-enables the SplashScreenActivity component; DONT_KILL_APP keeps
                    // the process running through the change.
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    this.preferences.edit().putBoolean("is_app_icon_hidden", false).apply();
                    scHideIcon.setChecked(false);
                    trackEvent("show_icon");

                }
                break;

            default:
                break;
        }
    }

    /**
     * Disables all ten components named in aliases, with Default mapped to SplashScreenActivity;
     * DONT_KILL_APP keeps this process alive through each change.
     */
    private void hideAppIcon() {
        //hide icon
        for (String alias : aliases) {
            if ("default".equalsIgnoreCase(alias)) {
                alias = "SplashScreenActivity";
            }
            getPackageManager().
                    setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + "." + alias), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_app_icon);
        analytics = FirebaseAnalytics.getInstance(this);

        AdView adView = findViewById(R.id.adView);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Binding must come before scHideIcon and frameLayoutContent are used below.
        ButterKnife.bind(this);
        this.preferences = getSharedPreferences("knock_lock_pref", 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reads the components' live states rather than the is_app_icon_hidden preference.
        scHideIcon.setChecked(isAppIconHidden());
        // With ads removed, both the ad placeholder frame and the banner are set GONE.
        if (this.preferences.getBoolean("is_ads_removed", false)) {
            frameLayoutContent.setVisibility(8);
            adView.setVisibility(8);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }

        // Without ad removal the interstitial is created and loaded; otherwise it stays null and
        // finishWithAd finishes directly.
        if (!this.preferences.getBoolean("is_ads_removed", false)) {
            interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            loadAd();
        }

    }

    /**
     * Returns false as soon as any alias reports state 1, or SplashScreenActivity its manifest
     * default 0. Any other value for every alias counts as hidden.
     */
    private boolean isAppIconHidden() {

        for (String alias : aliases) {
            if (alias.equalsIgnoreCase("Default")) {
                int enableSetting = getPackageManager().getComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".SplashScreenActivity"));
                if (enableSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    return false;
                }
            } else {
                int enableSetting = getPackageManager().getComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + "." + alias));
                if (enableSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    return false;
                }
            }
        }

        return true;
    }

    private void loadAd() {
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        finishWithAd();
    }

    private void finishWithAd() {
        // Finishes at once when nothing has loaded or ads were removed; otherwise finishing waits
        // for onAdClosed.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded() || this.preferences.getBoolean("is_ads_removed", false)) {
            finish();
            return;
        }
        this.interstitialAd.show();
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                HideAppIcon.this.finish();
            }
        });
    }

    private void trackEvent(String eventName) {
        // Intentionally does nothing.
    }
}
