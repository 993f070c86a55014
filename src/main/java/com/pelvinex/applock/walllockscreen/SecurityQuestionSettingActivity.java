/*
 * Lets the user pick a security question from a spinner and type an answer, then stores both in
 * the "knock_lock_pref" preferences. onCreate fills the spinner from the security_questions array
 * and preselects the saved index. A save click writes the answer and leaves through onBackPressed,
 * which routes to showAdAndFinish. Banner and interstitial ads load only while "is_ads_removed" is
 * false; otherwise the interstitial field stays null, which showAdAndFinish treats as the no-ad
 * case.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;

import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SecurityQuestionSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    AppCompatSpinner questionSpinner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_ans_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Recovery Passcode");
        this.prefs = getSharedPreferences("knock_lock_pref", 0);
        TextInputEditText securityAnswer = findViewById(R.id.et_security_answer);

        // Defaults to 0 when no question has been saved yet, so the first array entry is
        // preselected.
        int questionIndex = this.prefs.getInt("question_index", 0);
        ArrayAdapter questionAdapter = new ArrayAdapter<>(this, R.layout.layout_recovery_passcode, R.id.tv_recovery_text, getResources().getStringArray(R.array.security_questions));
        this.questionSpinner = findViewById(R.id.sp_security_question);
        this.questionSpinner.setAdapter(questionAdapter);
        this.questionSpinner.setSelection(questionIndex);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        findViewById(R.id.tv_save).setOnClickListener(this);
        if (!this.prefs.getBoolean("is_ads_removed", false)) {
            mAdView.loadAd(adRequest);
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
            return;
        }
        // 8 is View.GONE, so the banner takes no space once ads are removed.
        mAdView.setVisibility(8);
    }

    public void onBackPressed() {
        showAdAndFinish();
    }

    private void showAdAndFinish() {
        // Finishes at once unless an interstitial is loaded, a lock password has been saved and
        // ads are not removed; only in that case does finishing wait for the ad to close.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded() || !this.prefs.getBoolean("is_password_save", false) || this.prefs.getBoolean("is_ads_removed", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        this.interstitialAd.show();
        // Result and finish happen in onAdClosed, so the activity stays open until the user
        // dismisses the ad.
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                SecurityQuestionSettingActivity.this.setResult(RESULT_OK);
                SecurityQuestionSettingActivity.this.finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            String security_ans = ((TextInputEditText) findViewById(R.id.et_security_answer)).getText().toString();
            // An empty answer saves nothing and only shows a toast; any non-empty text is
            // accepted, including whitespace.
            if (security_ans.length() > 0) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putBoolean("first_time_fill", true);
                editor.putString("security_answer", security_ans);
                // Stores the spinner position, which onCreate reads back to preselect the same
                // question.
                editor.putInt("question_index", this.questionSpinner.getSelectedItemPosition());
                // Also overwrites the screen-lock password key and clears lock_from_launch in the
                // same edit, so all five values are applied together.
                editor.putString("knock_screen_lock_password", "not_save_pattern");
                editor.putBoolean("lock_from_launch", false);
                editor.apply();
                setResult(RESULT_OK);
                // Leaves through the back path so an interstitial can show first; setResult is
                // called again there.
                onBackPressed();
                return;
            }
            LockScreenUtils.showToast(this, getResources().getString(R.string.enter_required_field_before_proceed));
        }
    }
}
