/*
 * Runs a two-step entry of a knock code. Each tap on a region appends its letter through
 * setKnockInput, which keeps the field and the on-screen code in step. The next button holds the
 * first entry, saves it once the second matches, or resets both on a mismatch. firstCode is the
 * only state carried between the steps.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

/**
 * Sets a knock code, taps on the regions A to D entered twice, for either the app lock or the
 * screen lock depending on the "is_app_lock_setting" extra.
 */
public class KnockLockChangeActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private TextView hintView;
    private TextView codeView;
    private Button nextButton;
    /**
     * Starts empty, so a next tap with no knocks is rejected. The code has no length cap.
     */
    private String knockInput = "";
    /**
     * Null until the first entry. Null and an empty string both mean there is no first entry yet,
     * which is why the checks use TextUtils.isEmpty.
     */
    private String firstCode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knock_lock_change);
        setTitle(R.string.knock_lock);
        this.prefs = getSharedPreferences("knock_lock_pref", MODE_PRIVATE);
        this.hintView = findViewById(R.id.tv_knock_message);
        this.codeView = findViewById(R.id.knock_code);
        this.nextButton = findViewById(R.id.btn_next);
        this.nextButton.setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.knock_a).setOnClickListener(this);
        findViewById(R.id.knock_b).setOnClickListener(this);
        findViewById(R.id.knock_c).setOnClickListener(this);
        findViewById(R.id.knock_d).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Each region adds one letter, so tapping A, A, C builds AAC; order and repeats both
            // count.
            case R.id.knock_a:
                setKnockInput(this.knockInput + "A");
                return;
            case R.id.knock_b:
                setKnockInput(this.knockInput + "B");
                return;
            case R.id.knock_c:
                setKnockInput(this.knockInput + "C");
                return;
            case R.id.knock_d:
                setKnockInput(this.knockInput + "D");
                return;
            // Clear empties only the current entry. A held first code survives, so the user
            // re-enters the code at the confirm step.
            case R.id.btn_clear:
                setKnockInput("");
                return;
            case R.id.btn_next:
                if (this.knockInput.length() == 0) {
                    LockScreenUtils.showToast(this, getResources().getString(R.string.knock_code_empty_msg));
                    return;
                }
                // First entry: the code is held for confirmation.
                if (TextUtils.isEmpty(this.firstCode)) {
                    this.firstCode = this.knockInput;
                    setKnockInput("");
                    this.hintView.setText(R.string.knock_confirm_code);
                    this.nextButton.setText(R.string.knock_confirm);
                } else if (this.firstCode.equals(this.knockInput)) {
                    // Reached only on an exact string match: AAC confirmed by AAC saves, but AAC
                    // confirmed by ACA or AACD does not.
                    SharedPreferences.Editor editor = this.prefs.edit();
                    // Both branches set the lock type to 0 and mark that lock active. The app lock
                    // also stores a display name. The screen lock sets is_password_save, which
                    // SettingsFragment needs before it treats a screen lock as existing.
                    if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
                        editor.putString("knock_app_lock_password", this.firstCode);
                        editor.putInt("current_applock_type", 0);
                        editor.putString("current_app_lock_name", "Knocklock");
                        editor.putBoolean("is_app_lock_activated", true);
                    } else {
                        editor.putBoolean("is_password_save", true);
                        editor.putInt("current_screen_lock", 0);
                        editor.putBoolean("is_screenlock_activated", true);
                        editor.putString("knock_screen_lock_password", this.firstCode);
                    }
                    editor.apply();
                    LockScreenUtils.showToast(this, getResources().getString(R.string.pattern_set_successfully));
                    // RESULT_OK tells a caller that started this screen for a result that a code
                    // was saved. Backing out leaves the default canceled result.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A mismatch discards both entries and restarts at the first step.
                    this.firstCode = "";
                    setKnockInput("");
                    LockScreenUtils.showToast(this, getResources().getString(R.string.password_does_not_match_msg));
                    this.hintView.setText(R.string.knock_enter_code);
                    this.nextButton.setText(R.string.knock_next);
                }
                return;
            default:
                return;
        }
    }

    private void setKnockInput(String input) {
        this.knockInput = input;
        this.codeView.setText(input);
    }
}
