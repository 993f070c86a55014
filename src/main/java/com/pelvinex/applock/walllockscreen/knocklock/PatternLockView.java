/*
 * Builds a full-screen pattern lock overlay from an inflated layout and adds it to the window
 * manager, with one shared instance for the screen lock and another for the app lock. The
 * constructor inflates the layout and wires up the pattern grid, theme, clock and recovery link.
 * show() (app lock) or activate() (screen lock) then re-reads preferences, attaches the root view
 * and starts a minute-tick receiver. The grid passes each finished pattern to checkPattern, which
 * compares the joined node ids with the stored password and either removes the overlay or, after
 * repeated calls, starts a 30-second lockout. reset() clears attempts, message and grid, and runs
 * on every attach, on a match and when the lockout ends.
 */
package com.pelvinex.applock.walllockscreen.knocklock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.customviews.PatternLineView;
import com.pelvinex.applock.walllockscreen.customviews.PatternView;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import java.util.ArrayList;

/**
 * This class is used to display pattern lock. It behaves as a template. It will serve as both screen lock and single
 * app lock
 */

public class PatternLockView {

    /**
     * Public and static, so one flag is shared by the screen-lock and app-lock instances alike;
     * startLockoutTimer sets it false and reset sets it back to true.
     */
    public static boolean isActive = true;

    /**
     * Created lazily by the two factory methods, one per mode, and then reused for every later
     * show or activate.
     */
    private static PatternLockView instance;
    private static PatternLockView appLockInstance;

    /**
     * Counts checkPattern calls since the last reset, successful ones included; it decides when
     * the lockout starts and whether the recovery link is shown.
     */
    private int attemptCount;
    private ImageView background;
    private TextView attemptText;
    private TextView forgotPassword;
    private PatternView patternView;
    private FrameLayout rootLayout;
    private LinearLayout clockLayout;
    private LinearLayout scrollLayout;
    private Context context;
    private boolean isAppLock;
    private boolean is24Hour;
    /**
     * Holds the outcome of the most recent checkPattern call and stays false until a pattern has
     * matched.
     */
    private boolean matched;

    /**
     * Re-read from preferences on every check, so a pattern changed in settings takes effect
     * without rebuilding this view.
     */
    private String password;
    private BroadcastReceiver batteryReceiver;
    // One listener for the view, listened with again on each show instead of adding another.
    private SignalStrengthListener signalListener;
    private BroadcastReceiver timeTickReceiver;

    private CountDownTimer lockoutTimer;
    private ArrayList<String> patternBuffer;
    private SharedPreferences prefs;

    private TextView timeText;
    private TextView minuteText;
    private TextView amPmText;
    private TextView dayText;
    private TextView dateText;
    private int clockType;

    /**
     * Order matters: the layout must be inflated before any lookup, and the status bar stub before
     * its height is set.
     */
    public PatternLockView(Context context, boolean isAppLock) {

        this.context = context;
        this.isAppLock = isAppLock;

        rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.activity_pattern_lock, null);
        prefs = context.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
        clockLayout = rootLayout.findViewById(R.id.clock_layout);
        ((ViewStub) rootLayout.findViewById(R.id.status_bar_layout)).inflate();
        patternBuffer = new ArrayList<String>();

        // Sizes the overlay's own status bar strip to the height of the system status bar reported
        // by LockScreenUtils.
        rootLayout.findViewById(R.id.status_bar).getLayoutParams().height = LockScreenUtils.getStatusBarHeight(context);
        scrollLayout = rootLayout.findViewById(R.id.horizontal_scrollview_layout);

        loadPassword();

        // set up pattern layout
        System.out.println("PatternLockView.PatternLockView()---");
        setupPatternLayout();


    }

    /**
     * Chooses the preference key by mode, so the app lock and the screen lock keep separate
     * patterns in the same preference file.
     */
    private void loadPassword() {
        if (isAppLock) {
            password = prefs.getString("pattern_app_lock_password", "");
        } else {
            password = prefs.getString("pattern_screen_lock_password", "");
        }
    }

    /**
     * Defaults to true when the key was never written; the value is handed to PatternView.setup on
     * every layout setup.
     */
    private boolean isPatternEnabled() {
        if (isAppLock) {
            return prefs.getBoolean("is_applock_show_pattern_enable", true);
        } else {
            return prefs.getBoolean("is_show_pattern_enable", true);
        }
    }

    // will return instance of pattern view for screen lock
    public static PatternLockView getInstance(Context context) {
        if (instance == null) {
            instance = new PatternLockView(context, false);
        }
        return instance;
    }

    // will return instance of pattern view for app lock
    public static PatternLockView getAppLockInstance(Context context) {
        if (appLockInstance == null) {

            appLockInstance = new PatternLockView(context, true);
        }
        return appLockInstance;
    }

    /**
     * this function will be used by app lock, to show patternlock view as a window overlay
     */
    public void show() {
        try {
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            addToWindow(localLayoutParams);
            // Focusable-in-touch-mode lets the root view receive key events, which the listener
            // below depends on.
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.findViewById(R.id.battery_charging).setVisibility(View.INVISIBLE);
            // Any key, including back, dismisses the overlay and sends the user to the home
            // screen; returning true consumes the event so it reaches nothing behind the overlay.
            rootLayout.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    dismiss();
                    LockScreenUtils.goToHome(context);
                    return true;
                }
            });


        } catch (Exception e) {
            // Any failure while attaching, such as adding a view that is already attached, is only
            // printed, and the overlay is then not shown.
            System.out.println("catch block activate lock");
        }
    }

    /**
     * Shared by show and activate. It re-applies the theme, pattern layout and clock on each call,
     * so changes made in settings since the last attach become visible.
     */
    private void addToWindow(WindowManager.LayoutParams localLayoutParams) {

        // set orientation
        localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        if (attemptCount <= 0) {
            forgotPassword.setVisibility(View.INVISIBLE);
        } else {
            forgotPassword.setVisibility(View.VISIBLE);
        }
        // load theme from preferences
        LockScreenUtils.loadTheme(context, background, isAppLock);

        // setting gravity
        localLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        setupPatternLayout();

        // this will enable the clock layout from prefernces
        setupClockView();

        // updating the clock settings to view
        updateClockSettings();

        // The view is added only after it is fully configured. The tick receiver registered next
        // is undone by dismiss or hide, and reset starts each appearance with zero attempts and an
        // empty grid.
        LockScreenUtils.getWindowManager(context).addView(rootLayout, localLayoutParams);
        registerTimeTickReceiver();
        reset();
    }

    // will be called from outside to enable password lock screen
    @SuppressLint("NewApi")
    public void activate() {

        if (prefs.getBoolean("is_screenlock_activated", true)) {


            try {
                // TYPE_SYSTEM_ERROR before Android O; FLAG_SHOW_WHEN_LOCKED below lets the overlay
                // appear above the keyguard, and OPAQUE draws no translucency.
                int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                // defining type of view for pattern lock
                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(type,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.OPAQUE);
                // Signal listening starts before the view is attached, so the status bar icon can
                // update as soon as the overlay appears.
                listenSignalStrength();
                addToWindow(windowParams);

                patternBuffer.clear();

                // Before Android O the scroll layout is emptied and battery updates are
                // registered; from O on the scroll layout and charging indicator are only hidden
                // and no battery receiver is registered.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // clearing all the parts of lock screen
                    scrollLayout.removeAllViewsInLayout();
                    // register battery level receiver
                    registerBatteryReceiver();
                } else {
                    scrollLayout.setVisibility(View.INVISIBLE);
                    rootLayout.findViewById(R.id.battery_charging).setVisibility(View.INVISIBLE);
                }


            } catch (Exception e) {
                Log.e("exception pattern", "" + e);
                System.out.println("catch block executed");
            }
        }
    }

    // battery listener
    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the battery area is filled without waiting for a change.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // An EXTRA_PLUGGED of 0 means no power source is connected, so the charging marker
                // is removed; any other value shows it.
                if (plugged == 0) {
                    rootLayout.findViewById(R.id.battery_charging).setVisibility(View.GONE);

                } else {
                    rootLayout.findViewById(R.id.battery_charging).setVisibility(View.VISIBLE);
                }
                // The level is shown as given: a level of 57 displays "57%" and the icon
                // LockScreenUtils picks for 57.
                int drawable = LockScreenUtils.getBatteryIcon(batteryLevel);
                ((ImageView) rootLayout.findViewById(R.id.battery_icon)).setImageResource(drawable);
                ((TextView) rootLayout.findViewById(R.id.battery_level)).setText(batteryLevel + "%");

            }
        };
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, batteryFilter);
    }

    // listens for signal strength changes of the device
    private void listenSignalStrength() {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (signalListener == null) {
                signalListener = new SignalStrengthListener();
            }
            telManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    // dismiss function removes the pattern root view from the window manager after a short delay,
    // to allow user access device
    public void dismiss() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LockScreenUtils.getWindowManager(context).removeView(rootLayout);
                    reset();
                    context.unregisterReceiver(timeTickReceiver);
                } catch (Exception e) {
                    System.out.println("catch block deactivate lock");
                }
            }
        }, 300);
    }

    // initializes and creates the view of patterns elements
    private void setupPatternLayout() {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // initialise pattern layout and set its size
        FrameLayout patternLayout = rootLayout.findViewById(R.id.password_pattern_layout);
        patternLayout.setBackgroundColor(Color.TRANSPARENT);

        // The grid is a square half the screen height on each side; a display 1920 px tall gives a
        // 960 by 960 grid.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.heightPixels / 2, dm.heightPixels / 2);
        lp.gravity = Gravity.CENTER;
        patternLayout.setLayoutParams(lp);
        // PatternLineView
        PatternLineView patternLine = rootLayout.findViewById(R.id.pattern_line_view);

        patternView = rootLayout.findViewById(R.id.pattern_view);
        // Passes this instance to the pattern view, which calls checkPattern when a pattern is
        // finished.
        patternView.setup(patternLine, isPatternEnabled(), this);

        background = rootLayout.findViewById(R.id.bg);
        LockScreenUtils.loadTheme(context, background, isAppLock);

        rootLayout.findViewById(R.id.header_layout).setClickable(true);
        attemptText = rootLayout.findViewById(R.id.attempt);
        attemptText.setText("");

        forgotPassword = rootLayout.findViewById(R.id.forgot_password);
        forgotPassword.setVisibility(View.INVISIBLE);
        forgotPassword.setClickable(true);

        // The recovery link opens the shared PasswordRecoveryView; the link stays hidden until
        // startLockoutTimer shows it in screen-lock mode.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordRecoveryView.getInstance(context).showRecoveryView();
            }
        });
        // initialse clock from preferences
        setupClockView();

        updateClockSettings();
    }

    /**
     * Reads clock type and 24-hour flag per mode, keeps the last two children of the clock layout,
     * inserts the chosen clock at index 0, then looks up the text views again.
     */
    private void setupClockView() {

        if (isAppLock) {
            clockType = prefs.getInt("applock_clock_type", 0);
            is24Hour = prefs.getBoolean("is_applock_clock_24hour\t", false);
        } else {
            clockType = prefs.getInt("screenlock_clock_type", 0);
            is24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);
        }

        // if selected clock type is 3 or more then displaying default one
        if (clockType >= 3) {
            clockType = 0;
        }

        View clockView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // initializing the clocks based on clock type from prefrences
        int childCount = clockLayout.getChildCount();
        System.out.println("KnockLockView.setClockView()---" + childCount);
        // Removing all but the last two children drops the clock inserted by the previous call;
        // with 4 children, removeViews(0, 2) leaves 2 before the new clock goes in.
        if (childCount > 2) {
            clockLayout.removeViews(0, childCount - 2);
        }
        switch (clockType) {
            case 0:
                clockView = inflater.inflate(R.layout.digital_clock1, null);
                clockLayout.addView(clockView, 0);
                clockView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                break;
            case 1:
                clockView = inflater.inflate(R.layout.digital_clock2, null);
                clockLayout.addView(clockView, 0);
                clockView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                break;
            case 2:
                clockView = inflater.inflate(R.layout.digital_clock3, null);
                clockLayout.addView(clockView, 0);
                clockView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                break;
            case 3:
                clockView = inflater.inflate(R.layout.digital_clock_layout, null);
                clockLayout.addView(clockView, 0);
                clockView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                break;
        }

        // Lookups go through the whole root, so they find the clock just inserted; any id the
        // chosen clock layout lacks gives null, which the text updates check for.
        timeText = rootLayout.findViewById(R.id.time);
        minuteText = rootLayout.findViewById(R.id.minute);
        amPmText = rootLayout.findViewById(R.id.am_pm);
        dayText = rootLayout.findViewById(R.id.day);
        dateText = rootLayout.findViewById(R.id.date);

    }

    // this method is used to load the setting from preferece and update
    // without resetting the password
    private void updateClockSettings() {
        // getting clock setting data from prefrences

        if (isAppLock) {
            is24Hour = prefs.getBoolean("is_applock_clock_24hour\t", false);
            clockType = prefs.getInt("applock_clock_type", 0);

        } else {
            clockType = prefs.getInt("screenlock_clock_type", 0);
            is24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);
        }

        // if selected clock type is 3 or more then displaying default one
        if (clockType >= 3) {
            clockType = 0;
        }

        // enabling and disabling the AM,PM button as per prefrence setting
        if (amPmText != null) {
            if (is24Hour) {
                amPmText.setVisibility(View.GONE);
            } else {
                amPmText.setVisibility(View.VISIBLE);
            }
        }
        updateClockText();

    }

    /**
     * Called on every minute tick as well as on setup. In 12-hour mode the hour uses "hh" and the
     * "a" marker fills the separate AM/PM view, which 24-hour mode hides.
     */
    private void updateClockText() {
        if (clockType < 3) {

            if (timeText != null) {
                if (is24Hour) {
                    timeText.setText(LockScreenUtils.formatCurrentTime("HH:mm"));
                } else {
                    timeText.setText(LockScreenUtils.formatCurrentTime("hh:mm"));
                }
            }

            if (amPmText != null) {
                amPmText.setText(LockScreenUtils.formatCurrentTime("a"));
            }

            // Clock 0 shows the weekday with a trailing comma and day-month; clocks 1 and 2 show
            // the full month name before the day, and clock 2 drops the comma after the weekday.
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
        }
    }

    // this is the pattern checking function which basically have the logic for checking
    public void checkPattern(ArrayList<Integer> connectedIds) {
        if (attemptCount >= 3) {
            startLockoutTimer();
        }
        attemptCount++;

        String attempt = "";
        // Node ids are joined without separators, so connecting nodes 1, 5 and 9 gives the string
        // "159" to compare with the stored password.
        for (int i = 0; i < connectedIds.size(); i++) {
            attempt += String.valueOf(connectedIds.get(i));
        }

        loadPassword();

        // checking password
        if (password.equals(attempt)) {
            matched = true;
            if (isAppLock) {
                dismiss();
            } else {
                hide();
            }

            reset();
        } else {

            matched = false;
        }

    }

    // this will initiate timer for the lockout mode when user will try
    // number of times pattern lock
    private void startLockoutTimer() {

        if (isAppLock) {
            forgotPassword.setVisibility(View.INVISIBLE);
        } else {
            forgotPassword.setVisibility(View.VISIBLE);
        }

        isActive = false;

        ((FrameLayout) patternView.getParent()).setClickable(false);
        // timer for locking the screen
        lockoutTimer = new CountDownTimer(30000, 1000) {
            // Builds the message from the timer string, the whole seconds left and the unit
            // string; with 12,500 ms remaining, integer division shows 12.
            public void onTick(long millisUntilFinished) {
                String msg = context.getResources().getString(R.string.timer_msg)
                        + millisUntilFinished / 1000 + " " + context.getResources().getString(R.string.second);
                attemptText.setText(msg);
            }

            // When the countdown ends, reset sets isActive back to true, zeroes the attempt count
            // and clears the message.
            public void onFinish() {
                reset();
            }
        };
        lockoutTimer.start();
    }

    // this function will reset the pattern lock for the app
    public void reset() {
        isActive = true;
        attemptText.setText("");
        attemptCount = 0;
        patternView.resetPattern(context);
        forgotPassword.setVisibility(View.INVISIBLE);
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
    }

    public boolean getMatched() {
        return matched;
    }

    // following time listener is used to update the time and date of clock

    private void registerTimeTickReceiver() {
        timeTickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateClockText();
            }
        };
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Removes the view at once, unlike dismiss. All three steps share one try block, so a failure
     * in an earlier step skips the later unregistering and is only printed.
     */
    public void hide() {
        try {
            LockScreenUtils.getWindowManager(context).removeView(rootLayout);
            if (timeTickReceiver != null) {
                context.unregisterReceiver(timeTickReceiver);
            }
            if (batteryReceiver != null) {
                context.unregisterReceiver(batteryReceiver);
            }

        } catch (Exception e) {
            System.out.println("catch block executed");
        }
    }

    /**
     * Handles GSM readings only; the raw strength is turned into a bar count by
     * LockScreenUtils.toSignalBars and then into the matching icon.
     */
    class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (signalStrength.isGsm()) {
                int level = LockScreenUtils.toSignalBars(signalStrength.getGsmSignalStrength());
                ImageView signal = rootLayout.findViewById(R.id.signal_strength);
                LockScreenUtils.getSignalIcon(level);
                signal.setImageResource(LockScreenUtils.getSignalIcon(level));
                System.err.println(level + "    " + level);
            }
        }
    }
}
