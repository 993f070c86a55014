/*
 * Screen that toggles fingerprint unlock, stored as is_fingerprint_enable in knock_lock_pref and
 * shown as the selected state of one TextView. onCreate first reconciles the stored flag with the
 * device: it stays true only on API 23 or later, with a fingerprint sensor and at least one
 * enrolled fingerprint. A click turns the flag off, or turns it on after the same checks. With no
 * fingerprint enrolled, the click instead offers to open security settings, and returning from
 * there replays the click. Back and up show a loaded interstitial before finishing.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class FingerprintSettingActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    @BindView(R.id.tv_enable_fingerprint)
    TextView tvEnableFingerprint;
    private  InterstitialAd interstitialAd;

    @OnClick
    public void onClick(View view) {
        // A click while enabled always disables, with no hardware checks.
        if (preferences.getBoolean("is_fingerprint_enable", false)) {
            preferences.edit().putBoolean("is_fingerprint_enable", false).apply();
            tvEnableFingerprint.setSelected(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService("fingerprint");
            // The service is null on a device without the fingerprint feature.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    preferences.edit().putBoolean("is_fingerprint_enable", true).apply();
                    tvEnableFingerprint.setSelected(true);
                    return;
                }
                // A sensor is present but no fingerprint is enrolled, so the user is offered
                // security settings instead of enabling.
                showFingerprintDialog();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1112 is the request code used to open security settings. The replayed click checks
        // enrollment again: the flag turns on if a fingerprint was added there, and the dialog
        // appears again if not.
        if (requestCode == 1112) {
            tvEnableFingerprint.performClick();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showFingerprintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fingerauth_dialog_header).setMessage(R.string.fingerauth_dialog_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Started for a result so that onActivityResult runs when the user comes back.
                FingerprintSettingActivity.this.startActivityForResult(new Intent("android.settings.SECURITY_SETTINGS"), 1112);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_setting);
        // Must run before tvEnableFingerprint is used below, because it fills that field and
        // attaches the click listener.
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.preferences = getSharedPreferences("knock_lock_pref", 0);
        // Rewrites the stored flag from the device state; for example, a flag left true after
        // every fingerprint was removed is reset to false here.
        if (hasFingerprintEnabled()) {
            preferences.edit().putBoolean("is_fingerprint_enable", true).apply();
            tvEnableFingerprint.setSelected(true);
        } else {
            preferences.edit().putBoolean("is_fingerprint_enable", false).apply();
            tvEnableFingerprint.setSelected(false);
        }

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The interstitial is created even with ads removed but is never loaded then, so
        // finishWithAd finds it not loaded and finishes directly.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        if (this.preferences.getBoolean("is_ads_removed", false)) {
            adView.setVisibility(8);

        } else {
            adView.loadAd(adRequest);
            loadAd();
        }
    }

    private void loadAd() {
        // Any throwable from the load request is swallowed, and the screen then behaves as if no
        // ad loaded.
        try {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Throwable e) {
        }
    }

    public void onBackPressed() {
        finishWithAd();
    }

    private void finishWithAd() {
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
            finish();
            return;
        }
        // When the ad is shown, finishing waits for onAdClosed.
        this.interstitialAd.show();
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                FingerprintSettingActivity.this.finish();
            }
        });
    }

    /**
     * Returns true only when all three device checks pass and the stored flag is already true; it
     * never turns a false flag into true.
     */
    private boolean hasFingerprintEnabled() {
        boolean enabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService("fingerprint");
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints() &&
                    this.preferences.getBoolean("is_fingerprint_enable", false)) {
                enabled = true;
            }
            return enabled;
        }
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
