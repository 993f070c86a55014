/*
 * Pattern lock screen that unlocks when a drawn pattern matches "pattern_screen_lock_password" in
 * "knock_lock_pref". PatternView is handed this activity, and onPatternEntered receives the
 * pattern as a list of numbers. setupViews sizes the pattern grid, loads the theme and a digital
 * clock, and registers a minute-tick receiver that onDestroy removes. onPatternEntered joins the
 * numbers into a string and compares it with the stored pattern. After three entries without
 * unlocking, the next one starts a 30-second CountDownTimer that clears acceptingInput and shows a
 * forgot-password link. A correct pattern or a RESULT_OK from a started activity opens
 * MainActivity and finishes with RESULT_OK.
 */
package com.pelvinex.applock.walllockscreen.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ForgotPasswordActivity;
import com.pelvinex.applock.walllockscreen.MainActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.customviews.PatternLineView;
import com.pelvinex.applock.walllockscreen.customviews.PatternView;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import java.util.ArrayList;

public class PatternLockActivity extends Activity {

	/**
	 * Static and public, so it is readable without an instance; cleared when a lockout starts and
	 * set again when its timer finishes.
	 */
	public static boolean acceptingInput = true;
	private FrameLayout lockLayout;
	private SharedPreferences prefs;

	/**
	 * Counts every pattern entered, including the one that unlocks; reset to 0 when a lockout
	 * ends.
	 */
	private int failedAttempts;
	private TextView attemptText;
	private String savedPattern;
	private TextView forgotPasswordText;
	private PatternView patternView;
	/**
	 * Result of the latest entry, returned by isPatternCorrect.
	 */
	private boolean patternCorrect;
	private boolean is24Hour;
	private int clockType;
	private TextView timeView;
	private TextView minuteView;
	private TextView amPmView;
	private TextView dayView;
	private TextView dateView;
	private TextView analogClockDateView;
	private BroadcastReceiver timeTickReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pattern_lock);

		prefs = getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
		// Stored as the pattern's numbers joined into one string, the same form onPatternEntered
		// builds.
		savedPattern = prefs.getString("pattern_screen_lock_password", "");

		setupViews();

	}

	/**
	 * The lockout check runs before the count rises, so after three earlier entries the fourth
	 * starts the timer and is still compared. The numbers are joined without separators, for
	 * example [0, 1, 2, 5] becomes "0125".
	 */
	public void onPatternEntered(ArrayList<Integer> inputPattern) {
		// Check if pattern is correct
		if (failedAttempts >= 3) {
			showLockoutTimer();
		}
		failedAttempts++;

		String patternEntered = "";
		for (int i = 0; i < inputPattern.size(); i++) {
			patternEntered += String.valueOf(inputPattern.get(i));

		}
		//Pattern lock setting
		if (savedPattern.equals(patternEntered)) {
			// A match reports RESULT_OK to the caller, opens MainActivity and finishes this
			// screen.
			patternCorrect = true;
			setResult(RESULT_OK);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			patternCorrect = false;
		}

	}

	/**
	 * Shows the forgot-password link and blocks input for 30 seconds with a tick every second.
	 * millisUntilFinished / 1000 is integer division, so a tick at 29,400 ms shows 29. onFinish
	 * resets failedAttempts and acceptingInput and clears the message.
	 */
	private void showLockoutTimer() {

		forgotPasswordText.setVisibility(View.VISIBLE);
		acceptingInput = false;
		FrameLayout patternLayout = (FrameLayout) patternView.getParent();
		patternLayout.setClickable(false);

		new CountDownTimer(30000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				String timerMessage = getResources().getString(R.string.timer_msg) + millisUntilFinished / 1000 + " "
						+ PatternLockActivity.this.getResources().getString(R.string.second);
				attemptText.setText(timerMessage);
			}

			@Override
			public void onFinish() {
				failedAttempts = 0;
				acceptingInput = true;
				attemptText.setText("");

			}

		}.start();

	}

	public boolean isPatternCorrect() {
		return patternCorrect;
	}

	/**
	 * Update clock
	 */
	private void updateClock(int clockType) {
		// Types below 3 get time, weekday and date text; other types fill only the analog date
		// label, when present. Each view is null-checked because a layout may lack it.
		if (clockType < 3) {
			if (timeView != null) {
				if (is24Hour)
					timeView.setText(LockScreenUtils.formatCurrentTime("HH:mm"));
				else
					timeView.setText(LockScreenUtils.formatCurrentTime("hh:mm"));

			}
			if (amPmView != null) {
				amPmView.setText(LockScreenUtils.formatCurrentTime("a"));

			}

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

		// Inflates digital face 0 to 3 at index 0 of clock_layout and sets its width to wrap
		// content. The layout params exist because addView supplies defaults for a view inflated
		// without a parent, and other values add nothing.
		LinearLayout clockLayout = findViewById(R.id.clock_layout);
		LayoutInflater inflater = LayoutInflater.from(this);

		switch (clockType) {

		case 0:
			// Digital Clock with date , day & month
			View dateTime = inflater.inflate(R.layout.digital_clock1, null);
			clockLayout.addView(dateTime, 0);
			dateTime.getLayoutParams().width =  android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			break;
		case 1:
			// Digital Clock with date , day & month
			View dateTime1 = inflater.inflate(R.layout.digital_clock2, null);
			clockLayout.addView(dateTime1, 0);
			dateTime1.getLayoutParams().width =  android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			break;
		case 2:
			// Digital Clock with date , day & month
			View dateTime2 = inflater.inflate(R.layout.digital_clock3, null);
			clockLayout.addView(dateTime2, 0);
			dateTime2.getLayoutParams().width =  android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			break;
		case 3:
			// Digital Clock with date , day & month
			View dateTime3 = inflater.inflate(R.layout.digital_clock_layout, null);
			clockLayout.addView(dateTime3, 0);
			dateTime3.getLayoutParams().width =  android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			break;

		}

	}

	private void setupViews() {

		clockType = prefs.getInt("screenlock_clock_type", 0);

		// Stored types of 3 or more, which include the analog faces, fall back to digital type 0
		// on this screen.
		if (clockType >= 3) {
			clockType = 0;
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		FrameLayout patternParent = findViewById(R.id.password_pattern_layout);
		// The pattern grid is a centered square whose side is half the screen height; a 1920 px
		// tall screen gives 960×960 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.heightPixels / 2,
				displayMetrics.heightPixels / 2);
		params.gravity = Gravity.CENTER;
		patternParent.setLayoutParams(params);
		PatternLineView lineView = findViewById(R.id.pattern_line_view);
		patternView = findViewById(R.id.pattern_view);
		// Gives PatternView the line view, the flag for drawing the pattern trail and this
		// activity.
		patternView.setup(lineView, prefs.getBoolean("is_show_pattern_enable", true), this);
		FrameLayout patternLayout = (FrameLayout) patternView.getParent();
		// Fully transparent, so the themed background shows through.
		patternLayout.setBackgroundColor(Color.TRANSPARENT);

		// Load the background
		LockScreenUtils.loadTheme(this, (ImageView) findViewById(R.id.bg), false);
		View headerLayout = findViewById(R.id.header_layout);
		headerLayout.setClickable(true);

		lockLayout = findViewById(R.id.pattern_lock_layout);
		attemptText = findViewById(R.id.attempt);
		attemptText.setText("");

		forgotPasswordText = findViewById(R.id.forgot_password);
		// Invisible rather than gone, so it keeps its space in the layout until showLockoutTimer
		// makes it visible.
		forgotPasswordText.setVisibility(View.INVISIBLE);
		forgotPasswordText.setClickable(true);
		forgotPasswordText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PatternLockActivity.this, ForgotPasswordActivity.class);
				// Request code 10; onActivityResult accepts RESULT_OK without checking the code.
				startActivityForResult(intent, 10);
			}

		});

		// Set the clock style
		setClockLayout(clockType);

		is24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);

		timeView = findViewById(R.id.time);
		minuteView = findViewById(R.id.minute);
		amPmView = findViewById(R.id.am_pm);
		dayView = findViewById(R.id.day);
		dateView = findViewById(R.id.date);
		analogClockDateView = findViewById(R.id.analog_clock_date);

		if (amPmView != null) {
			if (is24Hour) {
				amPmView.setVisibility(View.GONE);
			} else
				amPmView.setVisibility(View.VISIBLE);
		}

		// Update time
		updateClock(clockType);

		// Registered last, after the clock views are found, since each tick calls updateClock on
		// them.
		registerTimeTickReceiver();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregister broadcast receiver
		if (timeTickReceiver != null) {
			unregisterReceiver(timeTickReceiver);
		}
	}

	/**
	 * Register time tick receiver
	 */
	private void registerTimeTickReceiver() {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Check for forgot password response
		if (resultCode == RESULT_OK) {
			// Any RESULT_OK from a started activity unlocks, not only one from the forgot-password
			// request.
			setResult(RESULT_OK);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

}
