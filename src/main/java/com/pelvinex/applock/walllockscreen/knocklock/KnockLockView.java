/*
 * Draws a full-screen knock-pattern lock as a window overlay, serving either as the screen lock or
 * as the app lock depending on which of two singletons is fetched. showLock or showFullScreen
 * attach the inflated root view through addToWindow, which loads the theme, rebuilds the clock and
 * registers a minute-tick receiver. unlock or hideLock detach the view and call resetState. Each
 * tap on one of four knock zones appends a letter to knockInput, and the shared click listener
 * compares it with the password saved in the "knock_lock_pref" preferences. Wrong-attempt counts,
 * the lockout timer and the clock views live in fields shared by these paths, so a show must come
 * before any hide or unlock.
 */
package com.pelvinex.applock.walllockscreen.knocklock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.customviews.RippleEffectView;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import java.util.ArrayList;

/**
 * At most two instances exist, one built with isAppLock true and one with false; that flag decides
 * which preference keys every method reads (password, vibration, clock and layout margins).
 */
@SuppressLint("NewApi")
public class KnockLockView {

    private static KnockLockView appLockInstance;
    private static KnockLockView screenLockInstance;

    private FrameLayout rootView;
    private BroadcastReceiver batteryReceiver;
    // One listener for the view, listened with again on each show instead of adding another.
    private SignalStrengthListener signalListener;
    private BroadcastReceiver clockReceiver;
    private Context context;
    private LinearLayout scrollLayout;

    private ArrayList<String> recentKnocks;
    private boolean is24HourClock;

    /**
     * Holds the letters A–D tapped so far; it is compared with the saved password after every tap
     * and emptied on a match, on a full-length mismatch and on each show.
     */
    private String knockInput;
    /**
     * Counts full-length wrong entries; for the screen lock a value above 2 turns the next tap
     * into a 30-second lockout, and only resetState or the lockout timer's finish sets it back to
     * 0.
     */
    private int wrongAttempts;
    /**
     * True for the one second after a wrong entry while the error message shows; knock taps are
     * ignored meanwhile.
     */
    private boolean inputLocked;
    private TextView hourText;
    private TextView minuteText;
    private TextView amPmText;
    private TextView dayText;
    private TextView dateText;
    private LinearLayout clockLayout;
    private SharedPreferences prefs;
    /**
     * An index from 0 to 3 picks a digital clock layout and 4 to 9 an analog one, read from
     * preferences separately for each mode.
     */
    private int clockType;
    /**
     * True while the 30-second lockout countdown runs; all taps except recovery are ignored.
     */
    private boolean isLockedOut;

    /**
     * Set to 30 when a lockout starts and cleared only by resetState, not by the countdown;
     * addToWindow shows the recovery button while it is above 0.
     */
    private int remainingSeconds;
    private boolean isAppLock;
    private TextView analogClockDateText;
    private TextView hintView;
    private CountDownTimer lockoutTimer;

    /**
     * Handles the recovery button and all four knock zones. Recovery is checked first, so it opens
     * PasswordRecoveryView even during a lockout or the one-second pause.
     */
    private View.OnClickListener knockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("KnockLockView.enclosing_method()");
            if(v.getId() == R.id.recovery){
                PasswordRecoveryView.getInstance(context).showRecoveryView();
                return;
            }
            if (!(inputLocked || isLockedOut)) {
                if (prefs.getBoolean(isAppLock ? "is_applock_vibration_enable" : "is_vibration_enable", true)) {
                    LockScreenUtils.vibrate(context, 15);
                }

                // After three wrong attempts the screen lock is blocked for 30 seconds
                if (wrongAttempts > 2 && !isAppLock) {
                    // The check runs before the tap is recorded, so the lockout starts on the
                    // first tap after the third wrong entry and that tap is dropped. The app lock
                    // never enters this branch, so its wrong entries are counted but never block
                    // input.
                    rootView.findViewById(R.id.recovery).setVisibility(View.VISIBLE);
                    isLockedOut = true;
                    remainingSeconds = 30;
                    lockoutTimer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Example: with 12,400 ms left, integer division gives 12, so the hint
                            // shows the timer message, then "12", then the localized word for
                            // seconds.
                            String text = context.getResources().getString(R.string.timer_msg) + millisUntilFinished / 1000 + " " + context.getResources().getString(R.string.second);
                            hintView.setText(text);
                        }

                        @Override
                        public void onFinish() {
                            // Ending the lockout clears the counter, so three more wrong entries
                            // are allowed before the next lockout; remainingSeconds stays at 30.
                            wrongAttempts = 0;
                            isLockedOut = false;
                            hintView.setText("");
                        }
                    };
                    lockoutTimer.start();
                    return;
                } else {
                    // Ids other than the four knock zones add no letter but still fall through to
                    // the comparison below.
                    switch (v.getId()) {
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

                    String savedPassword;

                    if (isAppLock) {
                        savedPassword = prefs.getString("knock_app_lock_password", "");

                    } else {
                        savedPassword = prefs.getString("knock_screen_lock_password", "");
                    }

                    //Screen Lock
                    if (!isAppLock && savedPassword.equals(knockInput)) {
                        unlock();
                        knockInput = "";
                    } else if (isAppLock && savedPassword.equals(knockInput)) {
                        hideLock();
                        knockInput = "";
                    }
                    // Only a mismatch at full length counts as wrong, and shorter input waits for
                    // more taps. Example: saved "ABCA" and taps A, B, C, B give "ABCB" at length
                    // 4, so the input is cleared, wrongAttempts goes from 0 to 1 and taps pause
                    // for 1000 ms.
                    if (knockInput.length() == savedPassword.length() && !savedPassword.equals(knockInput)) {
                        knockInput = "";
                        wrongAttempts++;
                        hintView.setText(context.getResources().getString(R.string.wrong_pattern));
                        inputLocked = true;
                        if (prefs.getBoolean(isAppLock ? "is_applock_vibration_enable" : "is_vibration_enable", true)) {
                            LockScreenUtils.vibrate(context, 500);
                        }
                        // new Handler() binds to the looper of the current thread; click callbacks
                        // run on the main thread, so the reset also runs there one second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hintView.setText("");
                                inputLocked = false;
                            }
                        }, 1000);
                    }
                }
            }
        }
    };

    /**
     * Detaches the overlay 300 ms later on the main looper, then resets lockout state and stops
     * the minute ticks. Any failure, such as the view not being attached, is caught and only
     * printed, so a second call just prints the message.
     */
    public void hideLock() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LockScreenUtils.getWindowManager(context).removeView(rootView);
                    resetState();
                    context.unregisterReceiver(clockReceiver);
                } catch (Exception e) {
                    System.out.println("catch block deactivate lock");
                }
            }
        }, 300);
    }

    /**
     * Does nothing when the screen lock is switched off in preferences (it is on by default).
     * Otherwise it builds an overlay window that shows over the keyguard, clears any half-entered
     * pattern and attaches the view.
     */
    public void showLock() {
        if (prefs.getBoolean("is_screenlock_activated", true)) {

            try {
                // From Android O, apps can only use TYPE_APPLICATION_OVERLAY for overlays; older
                // releases use TYPE_SYSTEM_ERROR.
                int screenType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                // The three-argument constructor sets type, flags and pixel format; the flags
                // added next are OR-ed in, so FLAG_SHOW_WHEN_LOCKED is kept.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(screenType, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, getWindowFormat());
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                knockInput = "";

                registerSignalListener();
                addToWindow(layoutParams);

                recentKnocks.clear();

                // Below O the horizontal scroll layout is emptied and battery status is tracked;
                // from O onward the scroll layout and the charging indicator are only hidden.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    scrollLayout.removeAllViewsInLayout();
                    registerBatteryReceiver();
                } else {
                    scrollLayout.setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.battery_charging).setVisibility(View.INVISIBLE);
                }

            } catch (Throwable ex) {
                System.out.println("catch block activate lock");
            }
        }
    }

    /**
     * Listens only when the SIM reports ready; without one, the signal icon keeps whatever the
     * layout sets.
     */
    private void registerSignalListener() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (signalListener == null)
                signalListener = new SignalStrengthListener();
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Each call puts a new receiver in the field, and unlock unregisters only the latest one.
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once.
     */
    private void registerBatteryReceiver() {

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int batteryLevel = intent.getIntExtra("level", 0);
                int isPlugged = intent.getIntExtra("plugged", 0);
                // The "plugged" extra is 0 when running on battery; any other value means a
                // charger is connected.
                if (isPlugged == 0) {
                    rootView.findViewById(R.id.battery_charging).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.battery_charging).setVisibility(View.VISIBLE);
                }
                int batteryIcon = LockScreenUtils.getBatteryIcon(batteryLevel);

                ((ImageView) rootView.findViewById(R.id.battery_icon)).setImageResource(batteryIcon);
                ((TextView) rootView.findViewById(R.id.battery_level)).setText(batteryLevel + "%");

            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * Translucent only when the lock type is 0 or 2 and the transparent theme is chosen; any other
     * combination, including the default theme, gives an opaque window.
     */
    private int getWindowFormat() {
        int lockType = prefs.getInt("current_screen_lock", 0);
        int wallpaperId = prefs.getInt("screenlock_theme_id", R.drawable.bg3);
        if ((lockType == 0 || lockType == 2) && wallpaperId == R.drawable.bg_trans) {
            return PixelFormat.TRANSLUCENT;
        } else {
            return PixelFormat.OPAQUE;
        }

    }

    /**
     * Shows the same view as a fullscreen immersive overlay, without FLAG_SHOW_WHEN_LOCKED and
     * without signal or battery updates. Any key press closes it and sends the user to the home
     * screen.
     */
    public void showFullScreen() {

        try {
            int screenType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT,
                    screenType,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.OPAQUE);

            // Assigning the flags replaces those passed to the constructor instead of adding to
            // them.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            knockInput = "";
            addToWindow(layoutParams);

            // Immersive sticky mode hides the status and navigation bars; a swipe brings them back
            // briefly, then they hide again.
            rootView.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Focusable in touch mode, so the root receives the key events handled by the listener
            // below.
            rootView.setFocusableInTouchMode(true);
            rootView.findViewById(R.id.battery_charging).setVisibility(View.INVISIBLE);
            // onKey fires for both key down and key up, and returning true consumes the key, so
            // Back never reaches the app underneath.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    hideLock();
                    LockScreenUtils.goToHome(context);
                    return true;
                }
            });

        } catch (Exception e) {
            Log.e("exception app", "" + e);
            System.out.println("catch block activate lock");
        }
    }

    /**
     * Used by both show paths. It reloads the theme, clock type and clock text from preferences so
     * settings changed since the last show apply, then adds the view and starts minute ticks. If
     * the view is already attached, addView throws, and both callers catch it.
     */
    private void addToWindow(WindowManager.LayoutParams layoutParams) {
        LockScreenUtils.loadTheme(context, rootView.findViewById(R.id.bg), isAppLock);
        applyClockType();
        refreshClockSettings();

        if (remainingSeconds <= 0)
            rootView.findViewById(R.id.recovery).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.recovery).setVisibility(View.VISIBLE);

        applyLayoutParams();

        // The overlay is forced to portrait whatever the device rotation.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LockScreenUtils.getWindowManager(context).addView(rootView, layoutParams);
        // A new time receiver is registered on every show; hideLock and unlock unregister the
        // current one.
        registerTimeReceiver();

    }

    /**
     * In advanced mode the knock area takes half the width and half the height below the status
     * bar, placed at stored margins; otherwise it fills the parent. Example: a 1080×2340 display
     * with an 80-pixel status bar gives a 540×1130 area. App lock and screen lock keep separate
     * flags and margins.
     */
    private void applyLayoutParams() {
        LinearLayout layout = rootView.findViewById(R.id.knock_pattern_layout);
        if (isAppLock) {
            if (prefs.getBoolean("is_advance_knock_applock", false)) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int height = displayMetrics.heightPixels - LockScreenUtils.getStatusBarHeight(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 2, height / 2);
                params.leftMargin = prefs.getInt("left_margin_applock", 0);
                params.topMargin = prefs.getInt("top_margin_applock", 0);
                layout.setLayoutParams(params);
            } else {
                layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } else {
            if (prefs.getBoolean("is_advance_knock_screen_lock", false)) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int height = displayMetrics.heightPixels - LockScreenUtils.getStatusBarHeight(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 2, height / 2);
                params.leftMargin = prefs.getInt("left_margin", 0);
                params.topMargin = prefs.getInt("top_margin", 0);
                layout.setLayoutParams(params);
            } else {
                layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }

    }

    /**
     * Creates the screen-lock instance on first use; the context passed on that first call is kept
     * for all later calls.
     */
    public static KnockLockView getScreenLockInstance(Context context) {
        if (screenLockInstance == null) {
            screenLockInstance = new KnockLockView(context, false);
        }

        return screenLockInstance;
    }

    public static KnockLockView getAppLockInstance(Context context) {
        if (appLockInstance == null) {
            appLockInstance = new KnockLockView(context, true);
        }

        return appLockInstance;
    }

    /**
     * Inflates the layout without a parent, so initViews sets the root's LayoutParams by hand. All
     * counters start at zero, and the knock area is sized before the first show.
     */
    private KnockLockView(Context context, boolean isAppLock) {
        this.context = context;
        this.isAppLock = isAppLock;
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.knock_lock1, null);
        recentKnocks = new ArrayList<String>();

        prefs = context.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
        knockInput = "";
        wrongAttempts = 0;
        inputLocked = false;
        isLockedOut = false;

        initViews();
        applyLayoutParams();

    }

    private void initViews() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        rootView.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels));
        // The status-bar spacer takes the system status bar height, so content starts below it.
        rootView.findViewById(R.id.status_bar).getLayoutParams().height = LockScreenUtils.getStatusBarHeight(context);
        scrollLayout = rootView.findViewById(R.id.horizontal_scrollview_layout);
        ((RippleEffectView) rootView.findViewById(R.id.ripple)).setAppLock(isAppLock);

        // bindKnockButtons also builds the first clock, so the clock fields are set before the
        // first show.
        bindKnockButtons();

    }

    /**
     * One listener serves the four zones and the recovery button. clockLayout is looked up before
     * applyClockType, which adds the clock to it.
     */
    private void bindKnockButtons() {
        rootView.findViewById(R.id.knock_a).setOnClickListener(knockClickListener);
        rootView.findViewById(R.id.knock_b).setOnClickListener(knockClickListener);
        rootView.findViewById(R.id.knock_c).setOnClickListener(knockClickListener);
        rootView.findViewById(R.id.knock_d).setOnClickListener(knockClickListener);
        rootView.findViewById(R.id.recovery).setOnClickListener(knockClickListener);
        clockLayout = rootView.findViewById(R.id.clock_layout);

        hintView = rootView.findViewById(R.id.draw_pattern);
        hintView.setText("");

        applyClockType();
        refreshClockSettings();
    }

    /**
     * Writes the current time and date into whichever text views the chosen clock layout has; the
     * null checks cover layouts without a given id. Runs on each show and on every
     * ACTION_TIME_TICK.
     */
    private void updateClock() {

        if (clockType < 4) {
            analogClockDateText.setVisibility(View.GONE);
            if (hourText != null) {
                // Example: at 14:05, "HH:mm" gives "14:05", while the 12-hour "hh:mm" gives
                // "02:05" with "PM" in amPmText.
                if (is24HourClock) {
                    hourText.setText(LockScreenUtils.formatCurrentTime("HH:mm"));
                } else {
                    hourText.setText(LockScreenUtils.formatCurrentTime("hh:mm"));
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
                // Type 3 puts hours and minutes in separate views, overwriting the "HH:mm" text
                // set above.
                if (hourText != null) {
                    if (is24HourClock) {
                        hourText.setText(LockScreenUtils.formatCurrentTime("HH"));
                    } else {
                        hourText.setText(LockScreenUtils.formatCurrentTime("hh"));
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
            // Analog clocks draw the time themselves, so only the date label is filled.
            if (analogClockDateText != null) {
                analogClockDateText.setVisibility(View.VISIBLE);
                analogClockDateText.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
            }
        }

    }

    /**
     * Reads the clock type and 24-hour flag, replaces the clock at index 0 of clockLayout with a
     * newly inflated one, then looks up the text views again.
     */
    private void applyClockType() {
        if (isAppLock) {
            clockType = prefs.getInt("applock_clock_type", 0);
            is24HourClock = prefs.getBoolean("is_applock_clock_24hour\t", false);
        } else {
            clockType = prefs.getInt("screenlock_clock_type", 0);
            is24HourClock = prefs.getBoolean("is_screenlock_clock_24hour", false);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int childCount = clockLayout.getChildCount();
        System.out.println("KnockLockView.setClockView()---" + childCount);

        // Remove the previously added clock, keeping the last three children
        if (childCount > 1) {
            clockLayout.removeViews(0, clockLayout.getChildCount() - 3);
        }
        // Type 3 stretches its layout to the screen width; types outside 0–9 add no clock.
        switch (clockType) {
            case 0:
                View clockLayout1 = inflater.inflate(R.layout.digital_clock1, null);
                clockLayout.addView(clockLayout1, 0);
                break;
            case 1:
                View clockLayout2 = inflater.inflate(R.layout.digital_clock2, null);
                clockLayout.addView(clockLayout2, 0);
                break;
            case 2:
                View clockLayout3 = inflater.inflate(R.layout.digital_clock3, null);
                clockLayout.addView(clockLayout3, 0);
                break;
            case 3:
                View clockLayout4 = inflater.inflate(R.layout.digital_clock_layout, null);
                clockLayout.addView(clockLayout4, 0);
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                clockLayout4.getLayoutParams().width = width;
                break;
            case 4:
                View clockLayout5 = inflater.inflate(R.layout.analog_clock_simple, null);
                clockLayout.addView(clockLayout5, 0);
                break;
            case 5:
                View clockLayout6 = inflater.inflate(R.layout.analog_clock_black, null);
                clockLayout.addView(clockLayout6, 0);
                break;
            case 6:
                View clockLayout7 = inflater.inflate(R.layout.analog_clock_elegent, null);
                clockLayout.addView(clockLayout7, 0);
                break;
            case 7:
                View clockLayout8 = inflater.inflate(R.layout.analog_clock_funky_blue, null);
                clockLayout.addView(clockLayout8, 0);
                break;
            case 8:
                View clockLayout9 = inflater.inflate(R.layout.analog_clock_funky_red, null);
                clockLayout.addView(clockLayout9, 0);
                break;
            case 9:
                View clockLayout10 = inflater.inflate(R.layout.analog_clock_white, null);
                clockLayout.addView(clockLayout10, 0);
                break;
        }

        // The lookups run over the whole root after the swap, so the fields point at the new
        // clock's views; ids the new layout lacks become null.
        hourText = rootView.findViewById(R.id.time);
        minuteText = rootView.findViewById(R.id.minute);
        amPmText = rootView.findViewById(R.id.am_pm);
        dayText = rootView.findViewById(R.id.day);
        dateText = rootView.findViewById(R.id.date);
        analogClockDateText = rootView.findViewById(R.id.analog_clock_date);
        if (clockType < 4) {
            analogClockDateText.setVisibility(View.GONE);
        } else {
            analogClockDateText.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Re-reads the same preferences as applyClockType, so a changed 24-hour setting applies
     * without a rebuild; AM/PM is hidden in 24-hour mode.
     */
    private void refreshClockSettings() {
        if (isAppLock) {
            is24HourClock = prefs.getBoolean("is_applock_clock_24hour\t", false);
            clockType = prefs.getInt("applock_clock_type", 0);
        } else {
            clockType = prefs.getInt("screenlock_clock_type", 0);
            is24HourClock = prefs.getBoolean("is_screenlock_clock_24hour", false);
        }
        if (amPmText != null) {
            if (is24HourClock) {
                amPmText.setVisibility(View.GONE);
            } else {
                amPmText.setVisibility(View.VISIBLE);
            }
        }

        updateClock();
    }

    /**
     * Reacts only to GSM readings. getGsmSignalStrength returns an ASU value (0–31, or 99 when
     * unknown), which the utility maps to bars and then to an icon.
     */
    class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (signalStrength.isGsm()) {
                int level = signalStrength.getGsmSignalStrength();
                int signalBars = LockScreenUtils.toSignalBars(level);

                ImageView signalImage = rootView.findViewById(R.id.signal_strength);
                int signalIcon = LockScreenUtils.getSignalIcon(signalBars);
                signalImage.setImageResource(signalIcon);

                System.err.println(signalBars + "    " + signalBars);
            }
        }
    }

    /**
     * ACTION_TIME_TICK is sent once a minute, and only to receivers registered at runtime.
     */
    private void registerTimeReceiver() {
        clockReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateClock();
            }
        };
        context.registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

    }


    /**
     * Clears the lockout: both counters, the recovery button, the hint and any running countdown.
     * knockInput is not cleared here; the show methods do that.
     */
    public void resetState() {
        wrongAttempts = 0;
        remainingSeconds = 0;
        rootView.findViewById(R.id.recovery).setVisibility(View.GONE);
        hintView.setText("");
        if (lockoutTimer != null)
            lockoutTimer.cancel();
        isLockedOut = false;
    }

    /**
     * Works like hideLock but without the delay, and is skipped when the screen lock is switched
     * off in preferences. It also broadcasts the unlock and unregisters both receivers. Exceptions
     * are caught, so a failed removeView skips the unregistering.
     */
    public void unlock() {
        if (prefs.getBoolean("is_screenlock_activated", true)) {
            try {
                LockScreenUtils.getWindowManager(context).removeView(rootView);
                resetState();
                // Notifies other parts of the app through a custom action broadcast.
                context.sendBroadcast(new Intent("com.pelvinex.applock.walllockscreen.Background"));
                if (clockReceiver != null)
                    context.unregisterReceiver(clockReceiver);
                if (batteryReceiver != null)
                    context.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                System.out.println("catch block deactivate lock");
            }
        }
    }
}
