/*
 * Shows a lock screen with a chosen clock face and a numeric keypad, and unlocks by opening
 * MainActivity when the six typed digits equal a stored prefix followed by the current hour and
 * minute. onCreate builds the views and inflates the clock face, then looks up the clock text
 * views and fills them. It also registers a per-minute receiver that refreshes the clock until
 * onDestroy. Every keypad tap goes through one shared listener, which edits the input and checks
 * it once it reaches six characters. Wrong entries shake the field, and the third in a row blocks
 * keypad input for 30 seconds and reveals the forgot-password link.
 */
package com.pelvinex.applock.walllockscreen.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ForgotPasswordActivity;
import com.pelvinex.applock.walllockscreen.MainActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

public class TimeLockActivity extends Activity {
	/**
	 * Read from prefs once in setupViews and used only for display; the unlock check reads the
	 * same preference again on each attempt.
	 */
	private boolean is24Hour;
	/**
	 * Cleared during the 30-second lockout; while false, digit and delete taps change nothing, but
	 * the forgot-password link still works.
	 */
	private boolean inputEnabled = true;
	/**
	 * Kept so onDestroy can unregister the same instance that was registered.
	 */
	private BroadcastReceiver timeTickReceiver;
	/**
	 * Count of wrong six-digit entries since the last success or lockout; it is raised after each
	 * shake starts and checked when that shake ends.
	 */
	protected int failedAttempts;
	private SharedPreferences prefs;

	private TextView attemptText;
	private TextView timeText;
	private TextView minuteText;
	private TextView amPmText;
	private TextView dayText;
	private TextView dateText;
	private TextView analogClockDateText;
	private EditText passwordInput;
	private FrameLayout timeLockLayout;
	private TextView forgotPasswordText;
	/**
	 * Clock face index from prefs, forced into 0 to 2 by setupViews; it picks the inflated face
	 * and the date patterns used on every refresh.
	 */
	private int clockType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_lock);
		// The same preference file the boot receiver writes to.
		prefs = getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);

		setupViews();
	}

	private void setupViews() {

		clockType = prefs.getInt("screenlock_clock_type", 0);
		// Any stored value of 3 or more falls back to face 0, so only faces 0, 1 and 2 are
		// inflated from here.
		if (clockType >= 3) {
			clockType = 0;
		}

		LinearLayout passwordBoxLayout = findViewById(R.id.password_box_layout);
		ViewGroup.LayoutParams params = passwordBoxLayout.getLayoutParams();
		// The password box gets 75% of the screen width; for example, a 1080 px wide screen gives
		// 810 px. The params object is changed in place before the first layout pass.
		params.width = (int) ((double) getResources().getDisplayMetrics().widthPixels * 0.75f);

		LockScreenUtils.loadTheme(this, (ImageView) findViewById(R.id.bg), false);
		View headerLayout = findViewById(R.id.header_layout);
		headerLayout.setClickable(true);
		// Header taps reach the keypad listener, which only vibrates for them because their id
		// matches no key case.
		headerLayout.setOnClickListener(keyClickListener);

		passwordInput = findViewById(R.id.password);
		attemptText = findViewById(R.id.attempt);
		attemptText.setText("");

		forgotPasswordText = findViewById(R.id.forgot_password);
		// Hidden until the first lockout reveals it.
		forgotPasswordText.setVisibility(View.INVISIBLE);
		forgotPasswordText.setClickable(true);

		timeLockLayout = findViewById(R.id.time_lock_layout);

		bindClickListeners();
		// The clock text views are looked up only after this inflation, so that ids inside the
		// inflated face can be found.
		addClockLayout(clockType);
		is24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);

		timeText = findViewById(R.id.time);
		minuteText = findViewById(R.id.minute);
		amPmText = findViewById(R.id.am_pm);
		dayText = findViewById(R.id.day);
		dateText = findViewById(R.id.date);
		analogClockDateText = findViewById(R.id.analog_clock_date);

		// The null checks here and in updateClockText let a face without an AM/PM, day or date
		// view still work.
		if (amPmText != null) {
			if (is24Hour) {
				amPmText.setVisibility(View.GONE);
			} else {
				amPmText.setVisibility(View.VISIBLE);
			}
		}

		// Fills the text at once, because the tick receiver fires only at the next minute change.
		updateClockText(clockType);
		registerTimeTickReceiver();
	}

	/**
	 * Rewrites the clock text from the current time with per-face patterns. Face 0 shows the day
	 * name with a trailing comma and a day-then-short-month date. Face 1 uses the same day text
	 * with a full-month-then-day date, and face 2 drops the comma after the day name. Each view is
	 * skipped when the face lacks it.
	 */
	private void updateClockText(int clockType) {

		if (clockType < 3) {
			if (timeText != null) {
				if (is24Hour) {
					// HH gives 00 to 23 and hh gives 01 to 12; the AM/PM text is set either way
					// but is hidden in 24-hour mode.
					timeText.setText(LockScreenUtils.formatCurrentTime("HH:mm"));
				} else {
					timeText.setText(LockScreenUtils.formatCurrentTime("hh:mm"));
				}
			}
			if (amPmText != null) {
				amPmText.setText(LockScreenUtils.formatCurrentTime("a"));
			}

			if (clockType == 0) {
				if (dayText != null) {
					dayText.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
				}
				if (dateText != null) {
					dateText.setText(LockScreenUtils.formatCurrentTime("dd MMM"));
				}
			} else if (clockType == 1) {
				if (dayText != null) {
					dayText.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
				}
				if (dateText != null) {
					dateText.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
				}
			} else if (clockType == 2) {
				if (dayText != null) {
					dayText.setText(LockScreenUtils.formatCurrentTime("EEEE"));
				}
				if (dateText != null) {
					dateText.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
				}
			} else if (clockType == 3) {
				if (timeText != null) {
					if (is24Hour) {
						timeText.setText(LockScreenUtils.formatCurrentTime("HH"));
					} else {
						timeText.setText(LockScreenUtils.formatCurrentTime("hh"));
					}
				}
				if (amPmText != null) {
					amPmText.setText(LockScreenUtils.formatCurrentTime("a"));
				}

				if (minuteText != null) {
					minuteText.setText(LockScreenUtils.formatCurrentTime("mm"));
				}

				if (dateText != null) {
					dateText.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
				}
			}
		} else {
			if (analogClockDateText != null) {
				analogClockDateText.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
			}
		}
	}

	/**
	 * Inflates with no parent, then adds the face at index 0 so it comes before the other children
	 * of clock_layout. addView supplies default layout params, which is why the width is changed
	 * only after adding.
	 */
	private void addClockLayout(int clockType) {
		LinearLayout clockLayout = findViewById(R.id.clock_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		switch (clockType) {
		case 0:
			View digitalClock1 = inflater.inflate(R.layout.digital_clock1, null);
			clockLayout.addView(digitalClock1, 0);
			digitalClock1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		case 1:
			View digitalClock2 = inflater.inflate(R.layout.digital_clock2, null);
			clockLayout.addView(digitalClock2, 0);
			digitalClock2.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		case 2:
			View digitalClock3 = inflater.inflate(R.layout.digital_clock3, null);
			clockLayout.addView(digitalClock3, 0);
			digitalClock3.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		case 3:
			View digitalClockLayout = inflater.inflate(R.layout.digital_clock_layout, null);
			clockLayout.addView(digitalClockLayout, 0);
			digitalClockLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		default:
			break;
		}
	}

	/**
	 * All keys and the forgot-password link share one listener, which tells them apart by view id.
	 */
	private void bindClickListeners() {

		forgotPasswordText.setOnClickListener(keyClickListener);
		findViewById(R.id.button_0).setOnClickListener(keyClickListener);
		findViewById(R.id.button_1).setOnClickListener(keyClickListener);
		findViewById(R.id.button_2).setOnClickListener(keyClickListener);
		findViewById(R.id.button_3).setOnClickListener(keyClickListener);
		findViewById(R.id.button_4).setOnClickListener(keyClickListener);
		findViewById(R.id.button_5).setOnClickListener(keyClickListener);
		findViewById(R.id.button_6).setOnClickListener(keyClickListener);
		findViewById(R.id.button_7).setOnClickListener(keyClickListener);
		findViewById(R.id.button_8).setOnClickListener(keyClickListener);
		findViewById(R.id.button_9).setOnClickListener(keyClickListener);
		findViewById(R.id.delete_button).setOnClickListener(keyClickListener);
	}

	private View.OnClickListener keyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Read on every tap, so a changed vibration setting applies without reopening the
			// screen.
			boolean vibrate = prefs.getBoolean("is_vibration_enable", true);
			if (vibrate) {
				LockScreenUtils.vibrate(TimeLockActivity.this, 10);
			}
			// Handled before the inputEnabled check, so the link works during lockout; its result
			// arrives in onActivityResult.
			if (view.getId() == R.id.forgot_password) {
				Intent intent = new Intent(TimeLockActivity.this, ForgotPasswordActivity.class);
				startActivityForResult(intent, 10);
			}

			if (inputEnabled) {
				String oldValue = passwordInput.getText().toString();
				switch (view.getId()) {

				case R.id.button_0:
					passwordInput.setText(oldValue + "0");
					break;
				case R.id.button_1:
					passwordInput.setText(oldValue + "1");
					break;
				case R.id.button_2:
					passwordInput.setText(oldValue + "2");
					break;
				case R.id.button_3:
					passwordInput.setText(oldValue + "3");
					break;
				case R.id.button_4:
					passwordInput.setText(oldValue + "4");
					break;
				case R.id.button_5:
					passwordInput.setText(oldValue + "5");
					break;
				case R.id.button_6:
					passwordInput.setText(oldValue + "6");
					break;
				case R.id.button_7:
					passwordInput.setText(oldValue + "7");
					break;
				case R.id.button_8:
					passwordInput.setText(oldValue + "8");
					break;
				case R.id.button_9:
					passwordInput.setText(oldValue + "9");
					break;
				case R.id.delete_button:
					// Delete on empty input does nothing; otherwise it drops the last character.
					if (passwordInput.getText().toString().length() > 0) {
						String shortenedInput = passwordInput.getText().toString()
								.substring(0, passwordInput.getText().toString().length() - 1);
						passwordInput.setText(shortenedInput);
					}
					break;
				default:
					break;
				}

				// Checked after every key, including delete. For example, with a stored prefix of
				// 12 and a 12-hour clock at 9:45, the expected input is 120945, and only a
				// six-character input is compared.
				if (passwordInput.getText().toString().length() == 6) {
					String currentTime = null;
					String password = null;
					// Uses the same preference and default as is24Hour, so the digits to type
					// match the hour format shown.
					if (prefs.getBoolean("is_screenlock_clock_24hour", false)) {
						currentTime = LockScreenUtils.formatCurrentTime("HHmm");
					} else {
						currentTime = LockScreenUtils.formatCurrentTime("hhmm");
					}
					// Expected input is the stored prefix followed by the current hour and minute
					password = (prefs.getString("time_screen_lock_password", "00") + currentTime);

					if (passwordInput.getText().toString().equals(password)) {
						unlockSuccess();
						failedAttempts = 0;
					} else {
						// A wrong entry gets a 500 ms vibration instead of the 10 ms tap
						// vibration; the shake clears the field when it ends.
						if (vibrate) {
							LockScreenUtils.vibrate(TimeLockActivity.this, 500);
						}
						showWrongPasswordAnimation();
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, such as one from the forgot-password screen started with request code 10,
		// unlocks the same way as a correct entry; other results leave the lock showing.
		if (resultCode == RESULT_OK) {
			startActivity(new Intent(TimeLockActivity.this, MainActivity.class));
			setResult(RESULT_OK);
			finish();
		}
	}

	private void unlockSuccess() {
		setResult(RESULT_OK);
		startActivity(new Intent(TimeLockActivity.this, MainActivity.class));
		finish();
	}

	/**
	 * The count is raised right after the shake starts, so onAnimationEnd already sees this entry
	 * counted. The first and second misses only clear the field, and the third reaches 3 and
	 * starts the lockout.
	 */
	protected void showWrongPasswordAnimation() {
		Animation shake = AnimationUtils.loadAnimation(TimeLockActivity.this, R.anim.translate_anim);
		shake.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				passwordInput.setText("");
				if (failedAttempts >= 3) {
					// Resets the count at once so that the next round starts from zero; resetInput
					// resets it again when the timer ends.
					failedAttempts = 0;
					inputEnabled = false;
					forgotPasswordText.setVisibility(View.VISIBLE);

					// Counts down 30 seconds in one-second ticks, showing the remaining whole
					// seconds rounded down.
					new CountDownTimer(30 * 1000, 1000) {

						public void onTick(long millisUntilFinished) {
							String attemptMsg = getResources().getString(R.string.timer_msg)
									+ (millisUntilFinished / 1000) + " " + getResources().getString(R.string.second);
							attemptText.setText(attemptMsg);
						}

						public void onFinish() {
							resetInput();
						}
					}.start();
				}
			}
		});
		passwordInput.startAnimation(shake);
		failedAttempts++;
	}

	/**
	 * Ends the lockout: it re-enables the keys and clears the countdown text, while the
	 * forgot-password link stays visible.
	 */
	private void resetInput() {
		inputEnabled = true;
		attemptText.setText("");
		failedAttempts = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before setupViews registered the receiver.
		if (timeTickReceiver != null) {
			unregisterReceiver(timeTickReceiver);
		}
	}

	/**
	 * ACTION_TIME_TICK is sent once a minute and is delivered only to receivers registered in
	 * code. Each tick refreshes the text with the current face.
	 */
	private void registerTimeTickReceiver() {
		timeTickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateClockText(clockType);
			}
		};
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

}
