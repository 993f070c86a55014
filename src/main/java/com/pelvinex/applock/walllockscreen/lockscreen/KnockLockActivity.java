/*
 * Full-screen knock lock that unlocks when taps on four zones, A to D, rebuild the letter sequence
 * stored as "knock_screen_lock_password" in "knock_lock_pref", or when fingerprint auth succeeds.
 * onCreate places the zone grid, picks the background and builds the clock through setupViews. It
 * then registers a minute-tick receiver that keeps the clock current until onDestroy unregisters
 * it. onClick appends letters to knockInput and judges it once its length matches the password. A
 * miss blocks input for one second, and three misses start a 30-second lockout. Knock match,
 * fingerprint success and successful recovery all end in openMainAndFinish, which opens
 * MainActivity and finishes with RESULT_OK.
 */
package com.pelvinex.applock.walllockscreen.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fingerprint.auth.FingerprintAuth;
import com.pelvinex.applock.walllockscreen.ForgotPasswordActivity;
import com.pelvinex.applock.walllockscreen.MainActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.customviews.RippleEffectView;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

public class KnockLockActivity extends Activity implements View.OnClickListener {

    private View rootView;
    private SharedPreferences prefs;

    private boolean is24Hour;
    private int clockType;
    private TextView timeView;
    private TextView minuteView;
    private TextView amPmView;
    private TextView dayView;
    private TextView dateView;
    private TextView analogClockDateView;
    private DisplayMetrics displayMetrics;
    private BroadcastReceiver timeTickReceiver;
    /**
     * Letter sequence made of A to D; its length decides when a guess is judged.
     */
    private String knockPassword;
    /**
     * Letters tapped since the last reset; cleared after each wrong full-length guess.
     */
    private String knockInput;
    /**
     * Set for one second after a wrong guess so taps during the error message are ignored.
     */
    private boolean inputLocked;
    /**
     * True during the 30-second countdown; onClick drops knock taps while it is set, but recovery
     * taps are handled before this check.
     */
    private boolean lockoutActive;
    private int lockoutSeconds;
    /**
     * Static, so one count is shared by every instance of this activity; onCreate resets it to 0
     * each time a lock screen is created.
     */
    private static int failedAttempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(this).inflate(R.layout.knock_lock1, null);
        setContentView(rootView);
        // The charging indicator in this layout is always hidden on the knock screen.
        rootView.findViewById(R.id.battery_charging).setVisibility(View.GONE);

        prefs = getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);

        // If advance config
        LinearLayout knockPatternLayout = findViewById(R.id.knock_pattern_layout);
        // In advance mode the zone grid takes half the screen width and half the height left after
        // the status bar, placed at margins saved in prefs. Example: a 1080×1920 screen with a 72
        // px status bar gives a 540×924 px grid.
        if (prefs.getBoolean("is_advance_knock_screen_lock", false)) {
            displayMetrics = getResources().getDisplayMetrics();
            int reqHeightPixel = displayMetrics.heightPixels - LockScreenUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 2,
                    reqHeightPixel / 2);

            params.leftMargin = prefs.getInt("left_margin", 0);
            params.topMargin = prefs.getInt("top_margin", 0);
            knockPatternLayout.setLayoutParams(params);
        }

        // Load bg
        ImageView bgImage = findViewById(R.id.bg);

        // Get last set wallpaper id
        boolean isWallpaperSelected = prefs.getInt("screenlock_theme_select_from", 3) == 3
                && prefs.getInt("screenlock_theme_id", R.drawable.bg3) == R.drawable.bg_trans;

        // Theme source 3 with the transparent theme id means the device wallpaper was chosen, so
        // the system wallpaper drawable is shown instead of a theme image.
        if (isWallpaperSelected) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(KnockLockActivity.this);
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            bgImage.setImageDrawable(wallpaperDrawable);
        } else {
            LockScreenUtils.loadTheme(this, bgImage, false);
        }

        // Get clock type
        clockType = prefs.getInt("screenlock_clock_type", 0);

        // Must run after clockType is read, because it builds and fills the clock layout for that
        // type.
        setupViews();

        // Starting state for a fresh attempt; the input is empty and neither block is active.
        knockPassword = prefs.getString("knock_screen_lock_password", "");
        knockInput = "";
        failedAttempts = 0;
        inputLocked = false;
        lockoutActive = false;

        // Registered after setupViews so the first tick finds the clock views already looked up.
        registerTimeTickReceiver();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fingerprint unlock runs only when it is both enabled and purchased, and only on Android
        // M or later, where FingerprintManager exists. Because this is onStart, a new
        // FingerprintAuth starts each time the screen becomes visible again.
        if (prefs.getBoolean("is_fingerprint_enable", false) && prefs.getBoolean("is_fingerprint_purchased", false)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

            if (fingerprintManager.isHardwareDetected()) {
                if (fingerprintManager.hasEnrolledFingerprints()) {

                    // Allows five fingerprint attempts; only success acts, unlocking the same way
                    // as a correct knock, while failure and error just log.
                    new FingerprintAuth(KnockLockActivity.this).setMaxAttempts(5).start(new FingerprintAuth.Callback() {

                        @Override
                        public void onSuccess() {
                            Log.e("success", "success");
                            openMainAndFinish();
                        }

                        @Override
                        public void onFailure() {
                            Log.e("failure", "success");
                        }

                        @Override
                        public void onError() {
                            Log.e("onError", "success");
                        }
                    });

                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister broadcast receiver
        if (timeTickReceiver != null) {
            // Removes the minute-tick receiver registered in onCreate so it does not outlive the
            // activity.
            unregisterReceiver(timeTickReceiver);
        }
    }

    /**
     * Register time tick receiver
     */
    private void registerTimeTickReceiver() {
        // ACTION_TIME_TICK arrives once a minute and is only delivered to receivers registered in
        // code, so the clock refresh is hooked up here at runtime.
        timeTickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateClock(clockType);
            }

        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        System.out.println("LaunchTimeLock.onBackPressed()");
        // Reports RESULT_CANCELED to the caller before the default back handling finishes the
        // activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Connects the four knock zones and the recovery button to onClick, builds the clock and fills
     * it once. analogClockDateView is looked up before setClockLayout because that method sets its
     * visibility. The clock text views are looked up after it, so views added by the inflated
     * clock layout can be found.
     */
    private void setupViews() {
        findViewById(R.id.knock_a).setOnClickListener(this);
        findViewById(R.id.knock_b).setOnClickListener(this);
        findViewById(R.id.knock_c).setOnClickListener(this);
        findViewById(R.id.knock_d).setOnClickListener(this);

        findViewById(R.id.recovery).setOnClickListener(this);
        analogClockDateView = findViewById(R.id.analog_clock_date);
        ((TextView) findViewById(R.id.draw_pattern)).setText("");

        // Set the clock layout
        setClockLayout(clockType);
        is24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);

        timeView = findViewById(R.id.time);
        minuteView = findViewById(R.id.minute);
        amPmView = findViewById(R.id.am_pm);
        dayView = findViewById(R.id.day);
        dateView = findViewById(R.id.date);
        analogClockDateView = findViewById(R.id.analog_clock_date);

        // In 24-hour mode the AM/PM label is hidden, though updateClock still writes its text.
        if (amPmView != null) {
            if (is24Hour) {
                amPmView.setVisibility(View.GONE);
            } else
                amPmView.setVisibility(View.VISIBLE);
        }

        // Update time
        updateClock(clockType);
    }

    /**
     * Update clock
     */
    private void updateClock(int clockType) {
        // Types below 4 are digital layouts and get time, weekday and date text; types 4 and up
        // are analog faces, where only the date label is filled. Each view is null-checked because
        // a layout may lack some of them.
        if (clockType < 4) {
            if (timeView != null) {
                if (is24Hour)
                    timeView.setText(LockScreenUtils.formatCurrentTime("HH:mm"));
                else
                    timeView.setText(LockScreenUtils.formatCurrentTime("hh:mm"));

            }
            if (amPmView != null) {
                amPmView.setText(LockScreenUtils.formatCurrentTime("a"));

            }

            // Example: with type 0 at 3:05 pm in 12-hour mode, the time view reads "03:05", the
            // label "PM", and the day view the weekday followed by a comma and space.
            if (clockType == 0) {

                if (dayView != null) {
                    dayView.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
                }

                if (dateView != null) {
                    dateView.setText(LockScreenUtils.formatCurrentTime("dd MMM"));
                }

            } else if (clockType == 1) {

                if (dayView != null) {
                    dayView.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
                }

                if (dateView != null) {
                    dateView.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
                }

            } else if (clockType == 2) {

                if (dayView != null) {
                    dayView.setText(LockScreenUtils.formatCurrentTime("EEEE"));
                }

                if (dateView != null) {
                    dateView.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
                }

            } else if (clockType == 3) {

                // Type 3 splits the time into separate hour and minute views, so the "hh:mm" set
                // above is overwritten with the hour alone.
                if (timeView != null) {
                    if (is24Hour)
                        timeView.setText(LockScreenUtils.formatCurrentTime("HH"));
                    else
                        timeView.setText(LockScreenUtils.formatCurrentTime("hh"));

                }
                if (amPmView != null) {
                    amPmView.setText(LockScreenUtils.formatCurrentTime("a"));

                }
                if (minuteView != null) {
                    minuteView.setText(LockScreenUtils.formatCurrentTime("mm"));
                }
                if (dateView != null) {
                    dateView.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
                }

            }
        } else {
            if (analogClockDateView != null) {
                analogClockDateView.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
            }
        }

    }

    /**
     * Sets the clock layout
     */
    private void setClockLayout(int clockType) {
        // Inflates the chosen face and inserts it at index 0 of clock_layout, ahead of its other
        // children. Types 0 to 3 are digital and hide the analog date label; 4 to 9 are analog and
        // show it. Any other value adds nothing.
        LinearLayout clockLayout = findViewById(R.id.clock_layout);
        LayoutInflater inflater = LayoutInflater.from(this);

        switch (clockType) {

            case 0:
                // Digital Clock with date , day & month
                View dateTime = inflater.inflate(R.layout.digital_clock1, null);
                clockLayout.addView(dateTime, 0);
                analogClockDateView.setVisibility(View.GONE);
                break;
            case 1:
                // Digital Clock with date , day & month
                View dateTime1 = inflater.inflate(R.layout.digital_clock2, null);
                clockLayout.addView(dateTime1, 0);
                analogClockDateView.setVisibility(View.GONE);
                break;
            case 2:
                // Digital Clock with date , day & month
                View dateTime2 = inflater.inflate(R.layout.digital_clock3, null);
                clockLayout.addView(dateTime2, 0);
                analogClockDateView.setVisibility(View.GONE);
                break;
            case 3:
                // Digital Clock with date , day & month
                View dateTime3 = inflater.inflate(R.layout.digital_clock_layout, null);
                clockLayout.addView(dateTime3, 0);
                // Layout params exist only after addView, which supplies defaults for a view
                // inflated without a parent; type 3 then stretches to the full screen width.
                dateTime3.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                analogClockDateView.setVisibility(View.GONE);
                break;
            case 4:
                // Analog Clock with date
                View analogSimple = inflater.inflate(R.layout.analog_clock_simple, null);
                clockLayout.addView(analogSimple, 0);
                analogClockDateView.setVisibility(View.VISIBLE);
                break;

            case 5:
                // Analog Clock with date
                View analogBlack = inflater.inflate(R.layout.analog_clock_black, null);
                clockLayout.addView(analogBlack, 0);
                analogClockDateView.setVisibility(View.VISIBLE);
                break;
            case 6:
                // Analog Clock with date
                View analogElegent = inflater.inflate(R.layout.analog_clock_elegent, null);
                clockLayout.addView(analogElegent, 0);
                analogClockDateView.setVisibility(View.VISIBLE);
                break;
            case 7:
                // Analog Clock with date
                View analogFunkyBlue = inflater.inflate(R.layout.analog_clock_funky_blue, null);
                clockLayout.addView(analogFunkyBlue, 0);
                analogClockDateView.setVisibility(View.VISIBLE);
                break;
            case 8:
                // Analog Clock with date
                View analogFunkyRed = inflater.inflate(R.layout.analog_clock_funky_red, null);
                clockLayout.addView(analogFunkyRed, 0);
                analogClockDateView.setVisibility(View.VISIBLE);
                break;

            case 9:
                // Analog Clock with date
                View analogWhite = inflater.inflate(R.layout.analog_clock_white, null);
                clockLayout.addView(analogWhite, 0);
                analogClockDateView.setVisibility(View.VISIBLE);
                break;

        }

    }

    @Override
    public void onClick(View view) {

        // Pressed forgot password
        if (view.getId() == R.id.recovery) {
            // Recovery is handled before the lock checks so it stays usable during a lockout;
            // request code 10 is matched in onActivityResult.
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            startActivityForResult(intent, 10);
            return;
        }

        // Disable input if flag enabled
        if (inputLocked || lockoutActive) {
            // Taps during the one-second error pause or the lockout countdown are ignored without
            // vibrating.
            return;
        }

        // Vibrate if enabled
        if (prefs.getBoolean("is_vibration_enable", true))
            LockScreenUtils.vibrate(this, 15);

        // Disable input when wrong password given three times
        if (failedAttempts > 2) {
            // Enable forgot password Button
            Button recovery = findViewById(R.id.recovery);
            // After three wrong guesses, the next knock tap does not count; instead it reveals the
            // recovery button and starts the lockout.
            recovery.setVisibility(View.VISIBLE);
            lockoutActive = true;
            lockoutSeconds = 30;
            // The ripple effect is switched off globally while locked out; the countdown's final
            // run switches it back on.
            RippleEffectView.rippleEnabled = false;
            // The runnable reposts itself every second. Trace: lockoutSeconds starts at 30, the
            // first run shows 29, and it reposts while the value is above -1, so the text counts
            // 29 down to 0 over about 30 seconds. The run that reaches -1 clears the text, the
            // failure count and the lockout.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    lockoutSeconds--;
                    TextView drawPattern = findViewById(R.id.draw_pattern);
                    String timerMessage = getResources().getString(R.string.timer_msg) + lockoutSeconds + " "
                            + getResources().getString(R.string.second);
                    drawPattern.setText(timerMessage);

                    if (lockoutSeconds > -1) {
                        handler.postDelayed(this, 1000);

                    } else {
                        failedAttempts = 0;
                        lockoutActive = false;
                        drawPattern.setText("");
                        RippleEffectView.rippleEnabled = true;
                    }

                }
            });
            return;
        }

        // Each zone appends its letter; a view with any other id adds nothing.
        switch (view.getId()) {
            case R.id.knock_a:
                knockInput += "A";
                break;
            case R.id.knock_b:
                knockInput += "B";
                break;
            case R.id.knock_c:
                knockInput += "C";
                break;
            case R.id.knock_d:
                knockInput += "D";
                break;

        }

        // Check if password input correct
        if (knockPassword.equals(knockInput)) {
            // A match unlocks, and with equal strings the mismatch check below cannot also fire
            // for this input.
            openMainAndFinish();
        }

        // A guess is judged only when it reaches the password's length, so partial input never
        // counts as wrong. Example: password "ABCA" with taps A, B, C, B fails on the fourth tap,
        // clears the input and raises failedAttempts to 1. With an empty stored password, no tap
        // sequence has length 0, so none matches and none fails.
        if (knockInput.length() == knockPassword.length() && !knockPassword.equals(knockInput)) {
            knockInput = "";
            failedAttempts++;

            final TextView drawPatternText = findViewById(R.id.draw_pattern);
            drawPatternText.setText(getResources().getString(R.string.wrong_pattern));
            // Blocks taps while the error message shows, and a 500 ms vibration marks the miss if
            // vibration is on. The delayed runnable clears the message and the block after one
            // second.
            inputLocked = true;
            if (prefs.getBoolean("is_vibration_enable", true))
                LockScreenUtils.vibrate(this, 500);
            // Set handler to show wrong password 1 sec before enabling input
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawPatternText.setText("");
                    inputLocked = false;
                }
            }, 1000);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check for forgot password response
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The forgot-password screen returned RESULT_OK, so the recovery button is hidden and
            // the screen unlocks; other results leave the lock in place.
            Button recovery = findViewById(R.id.recovery);
            recovery.setVisibility(View.GONE);
            openMainAndFinish();
            return;
        }
    }

    /**
     * Shared unlock exit for knock match, fingerprint success and successful recovery.
     */
    private void openMainAndFinish() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        setResult(RESULT_OK);
        finish();
    }

    public void onRecoveryClick(View v) {

    }

}
