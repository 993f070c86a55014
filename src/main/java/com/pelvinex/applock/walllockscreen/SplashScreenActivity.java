/*
 * Shows a splash screen for four seconds, optionally shows an interstitial, then routes to a lock
 * screen or to MainActivity. onCreate initializes Mobile Ads, loads the interstitial unless ads
 * are removed, and starts a timer whose onFinish calls showAdThenProceed. That method either opens
 * the next screen directly or defers it to the ad's close callback. openNextScreen picks the
 * target from saved preferences and then finishes the splash.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;
import com.pelvinex.applock.walllockscreen.lockscreen.PatternLockActivity;
import com.pelvinex.applock.walllockscreen.lockscreen.TimeLockActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashScreenActivity extends AppCompatActivity {
    private CountDownTimer timer;
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        this.prefs = getSharedPreferences("knock_lock_pref", 0);
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        if (!this.prefs.getBoolean("is_ads_removed", false)) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // Runs 4000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish matters.
        this.timer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                SplashScreenActivity.this.showAdThenProceed();
            }
        };
        this.timer.start();
    }

    private void openNextScreen() {
        // A lock screen is shown only when a password was saved and a lock type is stored;
        // otherwise MainActivity opens. The splash finishes in both cases.
        if (this.prefs.getBoolean("is_password_save", false) && this.prefs.getInt("current_screen_lock", -1) != -1) {
            launchLockScreen();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void launchLockScreen() {
        int current_screen_lock = this.prefs.getInt("current_screen_lock", 0);
        if (current_screen_lock == -1) {
            current_screen_lock = 0;
        }
        // 0 opens the knock lock, 1 the pattern lock and 3 the time lock, each with its own
        // request code; any other value starts no activity.
        switch (current_screen_lock) {
            case 0:
                startActivityForResult(new Intent(this, KnockLockActivity.class), 6);
                return;
            case 1:
                startActivityForResult(new Intent(this, PatternLockActivity.class), 8);
                return;
            case 3:
                startActivityForResult(new Intent(this, TimeLockActivity.class), 7);
                return;
            default:
                return;
        }
    }

    private void showAdThenProceed() {
        // The ad is shown only if it finished loading within the four seconds; otherwise
        // navigation happens immediately.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded() && !this.prefs.getBoolean("is_ads_removed", false)) {
            this.interstitialAd.show();
            this.interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashScreenActivity.this.openNextScreen();
                }
            });
        } else {
            openNextScreen();
        }
    }

    public void onBackPressed() {
        // Cancelling prevents onFinish from opening another screen after the user has left the
        // splash.
        if (this.timer != null) {
            this.timer.cancel();
        }
        super.onBackPressed();
    }
}
