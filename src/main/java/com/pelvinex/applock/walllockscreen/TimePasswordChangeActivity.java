/*
 * Sets a two-digit time-lock password for the app lock or the screen lock, depending on the
 * "is_app_lock_setting" intent extra. An on-screen keypad, wired in setupKeypadListeners, appends
 * digits to a two-character field. The done button runs a two-step flow in which firstPassword
 * holds the first entry until a matching confirmation saves it. A TIME_TICK receiver keeps a
 * message line showing the current time in the configured 12- or 24-hour format. Back and the
 * toolbar's up arrow finish through showAdAndFinish, while a successful save finishes directly.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TimePasswordChangeActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private CheckBox showPasswordCheckBox;
    private EditText passwordInput;
    private ImageButton doneButton;
    private BroadcastReceiver timeTickReceiver;
    private TextView messageView;
    private TextView hintView;
    private InterstitialAd interstitialAd;
    /**
     * Read once in onCreate; when true, every keypad press vibrates, including delete and done.
     */
    private boolean vibrateOnPress;
    /**
     * Empty or null means the first entry is still pending; it is cleared again after a mismatch.
     */
    private String firstPassword;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shutter_pass_change);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Time Lock");
        this.prefs = getSharedPreferences("knock_lock_pref", 0);
        setupViews();
        // Registered after setupViews so messageView already exists when the first tick calls
        // updateTimeMessage.
        registerTimeTickReceiver();
        this.vibrateOnPress = this.prefs.getBoolean("is_vibration_enable", true);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!this.prefs.getBoolean("is_ads_removed", false)) {
            mAdView.loadAd(adRequest);
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
            return;
        }
        mAdView.setVisibility(8);
    }

    public void onBackPressed() {
        showAdAndFinish();
    }

    private void showAdAndFinish() {
        // Finishes immediately when no interstitial was created or loaded, or when ads are
        // removed; otherwise finish waits for onAdClosed.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded() || this.prefs.getBoolean("is_ads_removed", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        this.interstitialAd.show();
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                TimePasswordChangeActivity.this.setResult(RESULT_OK);
                TimePasswordChangeActivity.this.finish();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is handled like back, and the item is still passed on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerTimeTickReceiver() {
        this.timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TimePasswordChangeActivity.this.updateTimeMessage();
            }
        };
        registerReceiver(this.timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.timeTickReceiver != null) {
            // Unregisters the receiver from onCreate so it does not outlive the activity.
            unregisterReceiver(this.timeTickReceiver);
        }
    }

    private void setupViews() {
        this.hintView = findViewById(R.id.tv_pwd_message);
        LinearLayout passwordBoxLayout = findViewById(R.id.password_box_layout);
        this.messageView = findViewById(R.id.timepass_change_msg);
        // messageView is looked up just above, so the message can be filled in here.
        updateTimeMessage();
        this.passwordInput = findViewById(R.id.password);
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the field at two characters. setText applies the filter too, so a third keypad
        // digit is dropped after showDigitLimitWarning has shown its toast.
        FilterArray[0] = new InputFilter.LengthFilter(2);
        this.passwordInput.setFilters(FilterArray);
        this.doneButton = findViewById(R.id.done);
        this.doneButton.setVisibility(View.VISIBLE);
        this.doneButton.setClickable(true);
        setupKeypadListeners();
        this.showPasswordCheckBox = findViewById(R.id.checkbox_show_charecter);
        this.showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the digits as plain text; after each input-type change the
                    // cursor is moved back to the end.
                    TimePasswordChangeActivity.this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    TimePasswordChangeActivity.this.passwordInput.setSelection(TimePasswordChangeActivity.this.passwordInput.getText().length());
                    TimePasswordChangeActivity.this.showPasswordCheckBox.setText("HIDE");
                    return;
                }
                TimePasswordChangeActivity.this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // The visible-password input type alone does not mask the text, so the
                // transformation method is set afterwards to hide the digits.
                TimePasswordChangeActivity.this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                TimePasswordChangeActivity.this.showPasswordCheckBox.setText("SHOW");
                TimePasswordChangeActivity.this.passwordInput.setSelection(TimePasswordChangeActivity.this.passwordInput.getText().length());
            }
        });
        // Set after the listener is attached, so a change to checked runs it and the field shows
        // plain text with the "HIDE" label.
        this.showPasswordCheckBox.setChecked(true);
    }

    private void updateTimeMessage() {
        boolean is24Hour;
        // The 24-hour flag comes from the app-lock or screen-lock key that matches the mode.
        if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
            is24Hour = this.prefs.getBoolean("is_applock_clock_24hour\t", false);
        } else {
            is24Hour = this.prefs.getBoolean("is_screenlock_clock_24hour", false);
        }
        String message;
        if (is24Hour) {
            // Builds msg1 + " XX" + current time + " " + msg2; at 14:05 the time part is "1405" in
            // 24-hour mode and "0205" in 12-hour mode.
            message = getResources().getString(R.string.time_password_change_msg1) + " XX" + LockScreenUtils.formatCurrentTime("HHmm") + " " + getResources().getString(R.string.time_password_change_msg2);
        } else {
            message = getResources().getString(R.string.time_password_change_msg1) + " XX" + LockScreenUtils.formatCurrentTime("hhmm") + " " + getResources().getString(R.string.time_password_change_msg2);
        }
        this.messageView.setText(message);
    }

    private void setupKeypadListeners() {
        // Every key shares onClick, which tells the keys apart by view id.
        this.doneButton.setOnClickListener(this);
        findViewById(R.id.button_0).setOnClickListener(this);
        findViewById(R.id.button_1).setOnClickListener(this);
        findViewById(R.id.button_2).setOnClickListener(this);
        findViewById(R.id.button_3).setOnClickListener(this);
        findViewById(R.id.button_4).setOnClickListener(this);
        findViewById(R.id.button_5).setOnClickListener(this);
        findViewById(R.id.button_6).setOnClickListener(this);
        findViewById(R.id.button_7).setOnClickListener(this);
        findViewById(R.id.button_8).setOnClickListener(this);
        findViewById(R.id.button_9).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (this.vibrateOnPress) {
            LockScreenUtils.vibrate(this, 15);
        }
        // Holds the text from before this press; digit keys append to it and delete trims it.
        String password = this.passwordInput.getText().toString();
        switch (v.getId()) {
            case R.id.btn_delete:
                // Delete on an empty field does nothing.
                if (password.length() > 0) {
                    this.passwordInput.setText(password.substring(0, password.length() - 1));
                    return;
                }
                return;
            case R.id.done:
                // On the first step exactly two digits are required: the entry moves into
                // firstPassword, the field is cleared and the hint asks for confirmation. Shorter
                // input only shows a toast.
                int passwordLength = this.passwordInput.getText().toString().length();
                if (TextUtils.isEmpty(this.firstPassword)) {
                    if (passwordLength == 2) {
                        this.firstPassword = password;
                        this.passwordInput.setText("");
                        this.hintView.setText("Confirm password");
                        return;
                    }
                    LockScreenUtils.showToast(this, getResources().getString(R.string.password_length_msg2));
                    return;
                } else if (this.firstPassword.equalsIgnoreCase(password)) {
                    SharedPreferences.Editor editor = this.prefs.edit();
                    if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
                        editor.putString("time_app_lock_password", this.firstPassword);
                        editor.putInt("current_applock_type", 3);
                        editor.putString("current_app_lock_name", "Timelock");
                        editor.putBoolean("is_app_lock_activated", true);
                    } else {
                        editor.putBoolean("is_password_save", true);
                        // 3 is the value SplashScreenActivity maps to TimeLockActivity.
                        editor.putInt("current_screen_lock", 3);
                        editor.putBoolean("is_screenlock_activated", true);
                        editor.putString("time_screen_lock_password", this.firstPassword);
                    }
                    editor.apply();
                    LockScreenUtils.showToast(this, getResources().getString(R.string.pattern_set_successfully));
                    setResult(RESULT_OK);
                    // Finishes directly, so no interstitial is shown after a successful save.
                    finish();
                    return;
                } else {
                    // A mismatch drops the first entry, so the user starts over from the first
                    // step.
                    this.firstPassword = "";
                    this.passwordInput.setText("");
                    LockScreenUtils.showToast(this, getResources().getString(R.string.password_does_not_match_msg));
                    this.hintView.setText("Enter password");
                    return;
                }
            default:
                switch (v.getId()) {
                    case R.id.button_0:
                        // The warning shows when the field already holds two digits; the digit is
                        // still appended, and the length filter then drops it.
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "0");
                        return;
                    case R.id.button_1:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "1");
                        return;
                    case R.id.button_2:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "2");
                        return;
                    case R.id.button_3:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "3");
                        return;
                    case R.id.button_4:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "4");
                        return;
                    case R.id.button_5:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "5");
                        return;
                    case R.id.button_6:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "6");
                        return;
                    case R.id.button_7:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "7");
                        return;
                    case R.id.button_8:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "8");
                        return;
                    case R.id.button_9:
                        showDigitLimitWarning(password);
                        this.passwordInput.setText(password + "9");
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Only shows a toast; it does not stop the caller from appending.
     */
    private void showDigitLimitWarning(String password) {
        if (password != null && password.length() >= 2) {
            LockScreenUtils.showToast(this, "Type 2 digits only");
        }
    }
}
