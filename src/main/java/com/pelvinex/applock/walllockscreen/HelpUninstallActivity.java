/*
 * Help screen with an action bar, a banner and an interstitial, both ads gated on is_ads_removed
 * in knock_lock_pref. onCreate skips both ads when that flag is set, which leaves interstitialAd
 * null. Back and up share finishWithAd. It finishes with RESULT_OK right away unless an
 * interstitial has loaded, and otherwise only after the ad closes.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class HelpUninstallActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private SharedPreferences preferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_uninstall);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("How to uninstall");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.preferences = getSharedPreferences("knock_lock_pref", 0);
        // The early return leaves interstitialAd null, which finishWithAd treats as nothing to
        // show.
        if (this.preferences.getBoolean("is_ads_removed", false)) {
            adView.setVisibility(8);
            return;
        }
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        adView.loadAd(adRequest);
    }

    public void onBackPressed() {
        finishWithAd();
    }

    private void finishWithAd() {
        // The flag is read again here, so ads removed after the interstitial loaded also skip it.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded() || this.preferences.getBoolean("is_ads_removed", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // setResult and finish move into onAdClosed, so the caller sees RESULT_OK only once the ad
        // is dismissed.
        this.interstitialAd.show();
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                HelpUninstallActivity.this.setResult(RESULT_OK);
                HelpUninstallActivity.this.finish();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
