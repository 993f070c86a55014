/*
 * Settings screen where the user picks at most one of two fake templates, or none, stored in the
 * shared knock_lock_pref preferences. setupViews restores the checkboxes from
 * is_fake_template_enable and fake_template_type. Each checkbox click clears the other box and
 * calls savePreferences, so the two stay mutually exclusive. Back and the up arrow both go through
 * finishWithResult, which first shows a loaded interstitial unless ads are removed; both of its
 * paths set RESULT_OK before finishing.
 */
package com.pelvinex.applock.walllockscreen;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class FakeTemplateActivity extends AppCompatActivity implements View.OnClickListener {

    private CheckBox         searchCheckBox;
    private CheckBox         closeCheckBox;
    private SharedPreferences preferences;
    /**
     * Stays null when ads are removed, because onCreate returns before creating it;
     * finishWithResult checks for that.
     */
    private InterstitialAd       interstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_template);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("AppLock Fake Templates");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Mode 0 is MODE_PRIVATE; every other screen here reads the same preference file name.
        this.preferences = getSharedPreferences("knock_lock_pref", 0);
        setupViews();
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // With ads removed the banner is set GONE (8), and the early return skips the interstitial
        // entirely.
        if (this.preferences.getBoolean("is_ads_removed", false)) {
            adView.setVisibility(8);
            return;
        }
        adView.loadAd(adRequest);
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // The screen ends at once if there is no interstitial, if it has not finished loading, or
        // if ads are removed.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded() || this.preferences.getBoolean("is_ads_removed", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Otherwise the ad is shown and finishing moves into onAdClosed, so the result is set only
        // after the user dismisses the ad.
        this.interstitialAd.show();
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                FakeTemplateActivity.this.setResult(RESULT_OK);
                FakeTemplateActivity.this.finish();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same ad-then-finish path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint({"WrongViewCast"})
    private void setupViews() {
        // Both option rows get three quarters of the screen width; for example, a 1080-pixel-wide
        // display gives rows 810 pixels wide.
        int rowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75d);
        findViewById(R.id.fake_template_searching).getLayoutParams().width = rowWidth;
        findViewById(R.id.fake_template_close).getLayoutParams().width = rowWidth;
        // The OK views are made unclickable, so input comes through the checkboxes.
        findViewById(R.id.fake_template_search_ok).setClickable(false);
        findViewById(R.id.fake_template_close_ok).setClickable(false);
        searchCheckBox = findViewById(R.id.fake_template_seaching_chbox);
        closeCheckBox = findViewById(R.id.fake_template_close_chbox);
        // Nothing is checked unless the feature flag is on. Then stored type 23 checks the close
        // box, 24 checks the search box, and any other value leaves both unchecked; a missing type
        // defaults to 23.
        if (this.preferences.getBoolean("is_fake_template_enable", false)) {
            switch (this.preferences.getInt("fake_template_type", 23)) {
                case 23:
                    closeCheckBox.setChecked(true);
                    break;
                case 24:
                    searchCheckBox.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        this.searchCheckBox.setOnClickListener(this);
        this.closeCheckBox.setOnClickListener(this);
    }

    /**
     * The clicked box has already toggled itself, so clearing the other box keeps at most one
     * checked before saving. Unchecking the only checked box leaves both empty.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fake_template_close_chbox:
                searchCheckBox.setChecked(false);
                savePreferences();
                return;
            case R.id.fake_template_seaching_chbox:
                closeCheckBox.setChecked(false);
                savePreferences();
                return;
            default:
                return;
        }
    }

    /**
     * Sets the flag to true when either box is checked, and type 23 for close wins over 24 for
     * search. With both unchecked only the flag is cleared, and the old type stays stored. apply
     * writes asynchronously.
     */
    private void savePreferences() {
        SharedPreferences.Editor edit = this.preferences.edit();
        if (closeCheckBox.isChecked() || searchCheckBox.isChecked()) {
            edit.putBoolean("is_fake_template_enable", true);
            if (closeCheckBox.isChecked()) {
                edit.putInt("fake_template_type", 23);
            } else if (searchCheckBox.isChecked()) {
                edit.putInt("fake_template_type", 24);
            }
        } else {
            edit.putBoolean("is_fake_template_enable", false);
        }
        edit.apply();
    }
}
