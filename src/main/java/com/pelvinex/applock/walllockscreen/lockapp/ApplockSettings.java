/*
 * Shows the app list for choosing which apps to lock on a toolbar screen, and handles a banner ad
 * and an interstitial ad around it. onCreate puts AppListFragment, created with argument 0, into
 * the container. Unless the shared "is_ads_removed" preference is true, it requests both ads;
 * otherwise it hides the banner. Back and the toolbar home button both leave through exitAfterAd,
 * which shows a loaded interstitial first and finishes with RESULT_OK only after that ad closes.
 */
package com.pelvinex.applock.walllockscreen.lockapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.applist.AppListFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Lock settings activity
 */
public class ApplockSettings extends AppCompatActivity {

    /**
     * Same "knock_lock_pref" file the lock screens read; its is_ads_removed flag decides whether
     * ads load here and whether the exit shows one.
     */
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_applock_settings);

        // Setup actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Choose Apps To Lock");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Prefs
        prefs = getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);

        // App list
        getSupportFragmentManager().beginTransaction().replace(R.id.container, AppListFragment.getInstance(0)).commit();

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(this);
        // The interstitial object is always created, even when ads are removed, so exitAfterAd can
        // test it without a null path in normal use.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        if (!prefs.getBoolean("is_ads_removed", false)) {
            // Request for Ads
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        exitAfterAd();
    }

    /**
     * Finishes with RESULT_OK either at once or, when an interstitial has loaded and ads are not
     * removed, after the user closes it, so both exits report the same result.
     */
    private void exitAfterAd() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !prefs.getBoolean("is_ads_removed", false)) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    setResult(RESULT_OK);
                    finish();
                }

            });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in onCreate, takes the same ad-then-finish path as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
