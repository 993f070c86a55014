/*
 * Shows a full-screen overlay lock, for either app locking or the device screen, whose code is a
 * stored prefix followed by the four digits of the current time. The two static factories each
 * build one instance that inflates the layout, sizes it and binds the keypad once. Each activate
 * method then reloads theme, clock style and prefix from the shared preferences, adds the view to
 * the window manager and registers a per-minute clock receiver. Keypad clicks build up the entry
 * and check it at six characters, dismissing on a match or shaking and counting failures, with a
 * 30-second lockout after three misses in screen-lock mode. Dismissal removes the view and
 * unregisters the receivers that activation registered.
 */
package com.pelvinex.applock.walllockscreen.knocklock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import java.util.ArrayList;

public class TimeLockView {

    /**
     * Separate cached instances for app-lock and screen-lock mode; each keeps the Context passed
     * to its first factory call.
     */
    private static TimeLockView appLockInstance;
    private static TimeLockView screenLockInstance;

    private FrameLayout rootView;
    private EditText passwordField;
    private ImageView backgroundImage;
    /**
     * Cleared during the screen-lock lockout so digit and delete keys are ignored; set again by
     * resetInput.
     */
    private boolean inputEnabled = true;
    private TextView attemptText, forgotPasswordView;
    /**
     * Counts wrong entries. The animation end callback reads it; a success, a lockout and
     * resetInput reset it. It also decides whether the forgot-password link shows when the view is
     * next added.
     */
    private int failedAttempts;
    private Context context;
    private CountDownTimer lockoutTimer;

    private SharedPreferences prefs;

    private ArrayList<String> itemList;

    private TextView hourText, minuteText, amPmText, dayText, dateText;
    private LinearLayout scrollLayout;

    /**
     * Index of the chosen clock layout, read from preferences; values of 3 or more are turned into
     * 0 before use.
     */
    private int clockType = 0;
    private boolean is24Hour, isAppLock;

    private BroadcastReceiver timeTickReceiver;
    /**
     * Stored code prefix, the part typed before the time digits; reread on every show so a changed
     * preference takes effect without rebuilding the view.
     */
    private String timePassword = "";



    private BroadcastReceiver batteryReceiver;
    // One listener for the view, listened with again on each show instead of adding another.
    private SignalStrengthListener signalListener;
    private LinearLayout clockLayout;

    /**
     * Private; instances come only from getScreenLock and getAppLock. Both preference keys fall
     * back to "00" when nothing is stored.
     */
    private TimeLockView(Context context, boolean isAppLock) {
        this.context = context;
        this.isAppLock = isAppLock;
        rootView = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.time_lock, null);
        prefs = context.getSharedPreferences("knock_lock_pref",
                Context.MODE_PRIVATE);

        if (isAppLock) {
            timePassword = prefs.getString("time_app_lock_password",
                    "00");
        } else {
            timePassword = prefs.getString("time_screen_lock_password",
                    "00");
        }

        // Needs rootView and prefs set above, since initViews looks up children and reads clock
        // preferences.
        initViews();
    }

    /**
     * Lazily creates the screen-lock instance on first call; later calls ignore the context
     * argument and return the same object.
     */
    public static TimeLockView getScreenLock(Context context) {
        if (screenLockInstance == null)
            screenLockInstance = new TimeLockView(context, false);
        return screenLockInstance;
    }

    public static TimeLockView getAppLock(Context context) {

        if (appLockInstance == null)
            appLockInstance = new TimeLockView(context, true);

        return appLockInstance;
    }

    /**
     * Runs once per instance. Every lookup here depends on the inflated time_lock layout, and the
     * status bar stub must be inflated before its status_bar child can be found.
     */
    private void initViews() {

        clockLayout = rootView.findViewById(R.id.clock_layout);
        ViewStub stub = rootView
                .findViewById(R.id.status_bar_layout);
        // Inflating replaces the stub with its layout so the status_bar view exists for the next
        // lookup.
        stub.inflate();
        ViewGroup.LayoutParams params = rootView.findViewById(R.id.status_bar)
                .getLayoutParams();
        // Makes the custom status bar strip as tall as the height the utility reports for the
        // system one.
        params.height = LockScreenUtils.getStatusBarHeight(context);

        itemList = new ArrayList<String>();

        scrollLayout = rootView
                .findViewById(R.id.horizontal_scrollview_layout);

        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();

        // Sizes the root to the full display in pixels, for example 1080 by 2340.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                displayMetrics.widthPixels, displayMetrics.heightPixels);
        rootView.setLayoutParams(rootParams);

        params = rootView
                .findViewById(R.id.password_box_layout).getLayoutParams();

        // The password box takes three quarters of the screen width, so 1080 px gives 810 px; the
        // cast drops any fraction.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * .75);

        backgroundImage = rootView.findViewById(R.id.bg);
        LockScreenUtils.loadTheme(context, backgroundImage, isAppLock);

        View header = rootView.findViewById(R.id.header_layout);
        header.setClickable(true);
        // The header shares the keypad listener; its id matches no digit case, so a tap only
        // vibrates and re-runs the six-character check on unchanged text.
        header.setOnClickListener(keypadListener);

        passwordField = rootView.findViewById(R.id.password);

        attemptText = rootView.findViewById(R.id.attempt);
        attemptText.setText("");

        forgotPasswordView = rootView
                .findViewById(R.id.forgot_password);
        // Hidden until at least one failed attempt is recorded; addLockView and the lockout show
        // it again.
        forgotPasswordView.setVisibility(View.GONE);
        forgotPasswordView.setClickable(true);
        forgotPasswordView.setOnClickListener(keypadListener);

        bindKeypadListeners();

        setClockView();

        updateClockFormat();

    }

    /**
     * Chooses one of the clock layouts and inflates it into clockLayout at index 0. It then
     * rebinds the text fields, since the new layout carries its own time, minute, am_pm, day and
     * date views. Called on construction and on every show.
     */
    private void setClockView() {

        if (isAppLock) {
            clockType = prefs.getInt("applock_clock_type", 0);
            is24Hour = prefs.getBoolean("is_applock_clock_24hour\t", false);
        } else {
            clockType = prefs.getInt("screenlock_clock_type", 0);
            is24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);
        }

        // Any value of 3 or more falls back to 0, so only layouts 0 to 2 are chosen here.
        if (clockType >= 3) {
            clockType = 0;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        int count = clockLayout.getChildCount();
        System.out.println("KnockLockView.setClockView()---" + count);
        // Removes the first count minus three children and keeps the last three; because clocks
        // are always inserted at index 0, a clock from an earlier call is among the removed ones.
        if (count > 1) {
            clockLayout.removeViews(0, count - 3);
        }
        switch (clockType) {

            case 0:
                View clockOne = inflater.inflate(R.layout.digital_clock1, null);
                clockLayout.addView(clockOne, 0);
                clockOne.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 1:
                View clockTwo = inflater.inflate(R.layout.digital_clock2, null);
                clockLayout.addView(clockTwo, 0);
                clockTwo.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 2:
                View clockThree = inflater.inflate(R.layout.digital_clock3,
                        null);
                clockLayout.addView(clockThree, 0);
                clockThree.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 3:
                View clockFour = inflater.inflate(R.layout.digital_clock_layout,
                        null);
                clockLayout.addView(clockFour, 0);
                clockFour.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        // Looked up after insertion so the fields point at the newly added clock; a view missing
        // from the chosen layout leaves its field null, which the update methods check for.
        hourText = rootView.findViewById(R.id.time);
        minuteText = rootView.findViewById(R.id.minute);
        amPmText = rootView.findViewById(R.id.am_pm);
        dayText = rootView.findViewById(R.id.day);
        dateText = rootView.findViewById(R.id.date);

    }

    /**
     * Rereads the format preferences, shows or hides the AM/PM view to match and refreshes the
     * text at once, so the clock is correct before the first minute tick.
     */
    private void updateClockFormat() {
        if (isAppLock) {
            is24Hour = prefs.getBoolean("is_applock_clock_24hour\t", false);
            clockType = (prefs.getInt("applock_clock_type", 0));
        } else {
            clockType = (prefs.getInt("screenlock_clock_type", 0));
            is24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);
        }

        if (clockType >= 3) {
            clockType = 0;
        }

        if (amPmText != null) {

            if (is24Hour)
                amPmText.setVisibility(View.GONE);
            else
                amPmText.setVisibility(View.VISIBLE);
        }
        updateDigitalClock();
    }

    private void updateDigitalClock() {

        System.out.println("TimeLockView.updateDigitalClock()" + clockType);

        if (clockType < 3) {
            // Hour and minute share one field as HH:mm or hh:mm, so 14:30 shows as 14:30 or 02:30;
            // the AM/PM text is set even when that view is hidden.
            if (hourText != null) {
                if (is24Hour)
                    hourText.setText(LockScreenUtils
                            .formatCurrentTime("HH:mm"));
                else
                    hourText.setText(LockScreenUtils
                            .formatCurrentTime("hh:mm"));
            }
            if (amPmText != null)
                amPmText.setText(LockScreenUtils
                        .formatCurrentTime("a"));

            // Each layout formats day and date its own way. Layout 0 uses the weekday with a
            // trailing comma and space, then day and short month. Layout 1 uses the same weekday,
            // then full month and day. Layout 2 uses the weekday alone.
            if (clockType == 0) {
                if (dayText != null)
                    dayText.setText(LockScreenUtils
                            .formatCurrentTime("EEEE, "));
                if (dateText != null)
                    dateText.setText(LockScreenUtils
                            .formatCurrentTime("dd MMM"));
            } else if (clockType == 1) {
                if (dayText != null)
                    dayText.setText(LockScreenUtils
                            .formatCurrentTime("EEEE, "));
                if (dateText != null)
                    dateText.setText(LockScreenUtils
                            .formatCurrentTime("MMMM dd"));
            } else if (clockType == 2) {
                if (dayText != null)
                    dayText.setText(LockScreenUtils
                            .formatCurrentTime("EEEE"));
                if (dateText != null)
                    dateText.setText(LockScreenUtils
                            .formatCurrentTime("MMMM dd"));
            } else if (clockType == 3) {
                if (hourText != null) {
                    if (is24Hour)
                        hourText.setText(LockScreenUtils
                                .formatCurrentTime("HH"));
                    else
                        hourText.setText(LockScreenUtils
                                .formatCurrentTime("hh"));
                }

                if (amPmText != null)
                    amPmText.setText(LockScreenUtils
                            .formatCurrentTime("a"));
                if (minuteText != null)
                    minuteText
                            .setText(LockScreenUtils
                                    .formatCurrentTime("mm"));

                if (dateText != null) {
                    dateText.setText(LockScreenUtils
                            .formatCurrentTime("MMM dd,yyyy"));
                }
            }

        }
    }

    /**
     * Creates a new receiver on each call. ACTION_TIME_TICK is sent once per minute, so the clock
     * text refreshes on each minute change while the view is shown. The field holds only the
     * latest receiver, which dismissLock and deactivateLock unregister.
     */
    private void registerTimeTick() {
        timeTickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateDigitalClock();
            }
        };

        context.registerReceiver(timeTickReceiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));
    }

    /**
     * Four digits of the current time in the clock's own format. At 14:30 this gives 1430 with
     * 24-hour on and 0230 with it off, so the same moment needs a different code for each setting.
     */
    private String getCurrentTimeCode() {
        String time = "";
        if (is24Hour)
            time = LockScreenUtils.formatCurrentTime("HHmm");
        else
            time = LockScreenUtils
                    .formatCurrentTime("hhmm");
        return time;

    }

    /**
     * Handles keypad, header and forgot-password clicks. The expected code is
     * the stored prefix followed by the current time.
     */
    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // App lock and screen lock keep separate vibration settings, both on by default; a
            // short 15 ms buzz confirms each tap.
            boolean isVibrationEnabled = prefs.getBoolean(isAppLock ? "is_applock_vibration_enable" : "is_vibration_enable", true);

            if (isVibrationEnabled)
                LockScreenUtils.vibrate(context, 15);
            // The forgot-password link opens recovery even during a lockout, because this check
            // comes before the inputEnabled test.
            if (v.getId() == R.id.forgot_password) {
                PasswordRecoveryView
                        .getInstance(context).showRecoveryView();
            }

            if (inputEnabled) {

                String checkPasscode = passwordField.getText()
                        .toString();

                // Digits append to the current entry; any other id, such as the header or the
                // forgot link, leaves the text as it was.
                switch (v.getId()) {

                    case R.id.button_0:
                        passwordField.setText(checkPasscode + "0");
                        break;

                    case R.id.button_1:
                        passwordField.setText(checkPasscode + "1");
                        break;

                    case R.id.button_2:
                        passwordField.setText(checkPasscode + "2");
                        break;

                    case R.id.button_3:
                        passwordField.setText(checkPasscode + "3");
                        break;

                    case R.id.button_4:
                        passwordField.setText(checkPasscode + "4");
                        break;

                    case R.id.button_5:
                        passwordField.setText(checkPasscode + "5");
                        break;

                    case R.id.button_6:
                        passwordField.setText(checkPasscode + "6");
                        break;

                    case R.id.button_7:
                        passwordField.setText(checkPasscode + "7");
                        break;

                    case R.id.button_8:
                        passwordField.setText(checkPasscode + "8");
                        break;

                    case R.id.button_9:
                        passwordField.setText(checkPasscode + "9");
                        break;
                    case R.id.delete_button:

                        // Deleting from an empty field does nothing; otherwise the last character
                        // is dropped.
                        if (passwordField.getText().toString().length() > 0) {
                            String checkPassword = passwordField.getText()
                                    .toString();

                            checkPassword = checkPassword.substring(0,
                                    passwordField.getText().toString().length() - 1);

                            passwordField.setText(checkPassword);
                        }
                        break;
                }

                // The check runs only when the entry reaches exactly six characters, matching a
                // two-character prefix plus four time digits. With prefix 47, a 24-hour clock and
                // the time 09:05, the code is 470905. With a 12-hour clock at 21:05, the code is
                // also 470905.
                if (passwordField.getText().toString().length() == 6) {
                    String expectedCode = timePassword + getCurrentTimeCode();
                    if (passwordField.getText().toString().equals(expectedCode)) {
                        // Removes the overlay and receivers before clearing the counter;
                        // addLockView clears the entry text on the next show.
                        dismissLock();
                        failedAttempts = 0;
                    } else {
                        if (isVibrationEnabled)
                            LockScreenUtils.vibrate(context, 500);

                        // A longer 500 ms vibration marks the miss, then the shake animation
                        // clears the entry when it ends.
                        handleWrongPassword();
                    }
                }

            }
        }
    };

    /**
     * Adds the overlay as a full-screen app-lock window. Any exception while adding is caught and
     * only logged, so a failed add leaves no overlay and gives the caller no error.
     */
    public void activateAppLock() {

        System.out.println("TimeLockView.activateAppLock()");
        try {
            int windowType;
            // Android O and later allow only TYPE_APPLICATION_OVERLAY for app overlays; older
            // releases use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            }

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    windowType, WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.OPAQUE);

            addLockView(params);

            // Lets the root take focus so it receives key events for the listener below.
            rootView.setFocusableInTouchMode(true);
            // The charging indicator is hidden in app-lock mode; the battery receiver is
            // registered only for screen lock.
            rootView.findViewById(R.id.battery_charging).setVisibility(View.INVISIBLE);

            /**
             * Any key press sends the user home and removes the lock view.
             */
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Every key event, down or up, sends the user to the home screen and removes
                    // the overlay; returning true consumes the event.
                    LockScreenUtils.goToHome(context);
                    deactivateLock();
                    return true;
                }
            });

        } catch (Exception e) {
            System.out.println("catch block activate lock");
        }
    }


    /**
     * Removes the overlay after a 300 ms delay on the main thread, then clears input state and
     * unregisters the minute receiver. An exception at any step is caught and skips the steps
     * after it; the battery receiver is not touched here.
     */
    public void deactivateLock() {

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    LockScreenUtils.getWindowManager(context).removeView(
                            rootView);
                    resetInput();
                    context.unregisterReceiver(timeTickReceiver);
                } catch (Exception e) {
                    System.out.println("catch block deactivate lock");
                }
            }
        }, 300);

    }

    /**
     * Adds the screen-lock overlay only when the activation preference is set, which defaults to
     * true. The three-argument params constructor gives a match-parent window.
     */
    public void activateScreenLock() {

        if (prefs.getBoolean("is_screenlock_activated", true)) {
            try {

                int windowType;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    // Releases before O use TYPE_SYSTEM_ERROR; FLAG_SHOW_WHEN_LOCKED lets the
                    // window show over the keyguard.
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }

                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        windowType,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.OPAQUE);
                // Registered before the view is added, so signal updates start even if adding the
                // view then throws into the catch block.
                registerSignalListener();
                addLockView(params);
                itemList.clear();
                // Below O, the scroll area is emptied and battery updates are registered. From O
                // on, the scroll area and charging indicator are hidden and no battery receiver is
                // registered.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    scrollLayout.removeAllViewsInLayout();
                    registerBatteryReceiver();
                } else {
                    scrollLayout.setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.battery_charging).setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("catch block activate lock");
            }
        }
    }

    /**
     * Broadcast receiver to determine the charging status of the device and
     * update the battery icon and level.
     */
    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver gets the current state
        // right after registering and again on each change.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
                        0);
                // EXTRA_PLUGGED is 0 when the device runs on battery, which hides the charging
                // icon; any power source shows it.
                if (plugState == 0) {
                    rootView.findViewById(R.id.battery_charging).setVisibility(
                            View.GONE);
                } else {
                    rootView.findViewById(R.id.battery_charging).setVisibility(
                            View.VISIBLE);
                }
                int batteryIconId = LockScreenUtils.getBatteryIcon(level);
                ImageView batImage = rootView
                        .findViewById(R.id.battery_icon);
                batImage.setImageResource(batteryIconId);
                TextView batText = rootView
                        .findViewById(R.id.battery_level);
                // The raw EXTRA_LEVEL value is shown with a percent sign, so 80 becomes "80%".
                batText.setText(level + "%");

            }
        };
        IntentFilter batteryFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Listens for signal strength only when the SIM is ready; otherwise the signal icon stays as
     * the layout set it.
     */
    private void registerSignalListener() {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (signalListener == null)
                signalListener = new SignalStrengthListener();
            manager.listen(signalListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * This class listens to the signal strength changes and updates the
     * signal-bar accordingly.
     */
    class SignalStrengthListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Only GSM readings update the icon; other readings are ignored. The GSM value is
            // mapped to a bar count and then to an icon resource.
            if (signalStrength.isGsm()) {

                int bars = LockScreenUtils.toSignalBars(
                        signalStrength.getGsmSignalStrength()
                );

                ImageView signalImage = rootView
                        .findViewById(R.id.signal_strength);
                int signalIcon = LockScreenUtils.getSignalIcon(bars);

                signalImage.setImageResource(signalIcon);
                System.err.println( bars +"    " +bars );
            }
        }
    }

    /**
     * Shared show step for both modes. It refreshes theme, clock and stored prefix, clears the
     * entry, adds the root to the window manager and starts minute updates. The window manager
     * throws when a view that is already attached is added, so each call needs a removal before
     * it.
     */
    private void addLockView(WindowManager.LayoutParams params) {

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        LockScreenUtils.loadTheme(context, backgroundImage, isAppLock);
        setClockView();
        updateClockFormat();

        passwordField.setText("");
        timePassword = prefs.getString(isAppLock ? "time_app_lock_password" : "time_screen_lock_password", "00");
        // The forgot-password link shows when at least one failure from an earlier show is still
        // on record.
        if (failedAttempts <= 0)
            forgotPasswordView.setVisibility(View.GONE);
        else
            forgotPasswordView.setVisibility(View.VISIBLE);

        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // This later gravity replaces the TOP|RIGHT set at the start, so the window is placed from
        // the top-left.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        LockScreenUtils.getWindowManager(context).addView(rootView, params);
        registerTimeTick();
    }

    /**
     * Starts the shake animation on the password box's parent and counts the failure at once. The
     * end callback then clears the entry and, in screen-lock mode, starts a lockout when the count
     * has reached 3.
     */
    protected void handleWrongPassword() {
        Animation wrongPassAnim = AnimationUtils.loadAnimation(context,
                R.anim.translate_anim);
        wrongPassAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                passwordField.setText("");
                // Counts reach 1, 2 and then 3 at successive animation ends. At 3, screen lock
                // resets the counter, blocks input and runs a 30-second countdown with 1-second
                // ticks; app lock never locks out.
                if (failedAttempts >= 3 && !isAppLock) {
                    failedAttempts = 0;
                    inputEnabled = false;
                    forgotPasswordView.setVisibility(View.VISIBLE);
                    lockoutTimer = new CountDownTimer(30000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Shows the remaining whole seconds between the two string resources,
                            // counting down from about 30.
                            String message = context.getResources().getString(R.string.timer_msg) + millisUntilFinished
                                    / 1000 + " " + context.getResources().getString(R.string.second);
                            attemptText.setText(message);
                        }

                        @Override
                        public void onFinish() {
                            // Ends the lockout by re-enabling input and clearing the message and
                            // counter.
                            resetInput();
                        }
                    }.start();
                }
            }
        });
        ((LinearLayout) passwordField.getParent())
                .startAnimation(wrongPassAnim);
        // Runs before the animation ends, so the end callback already sees the new count.
        failedAttempts++;
    }

    /**
     * Resets the keypad lockout state.
     */
    public void resetInput() {
        // Also called from deactivateLock and the lockout's onFinish. Cancelling here stops a
        // running countdown, which would otherwise re-enable input and clear the message later.
        inputEnabled = true;
        attemptText.setText("");
        forgotPasswordView.setVisibility(View.GONE);
        failedAttempts = 0;
        if (lockoutTimer != null)
            lockoutTimer.cancel();
    }

    /**
     * binds keypad button event listeners..
     */
    private void bindKeypadListeners() {
        // All ten digits and delete share one listener, which tells them apart by view id.
        rootView.findViewById(R.id.button_0).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_1).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_2).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_3).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_4).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_5).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_6).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_7).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_8).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.button_9).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.delete_button).setOnClickListener(
                keypadListener);

    }

    /**
     * Removes the lock view and unregisters the time and battery receivers.
     */
    public void dismissLock() {
        // Removal comes first; an exception at any step skips the remaining steps and is only
        // logged.
        try {
            LockScreenUtils.getWindowManager(context).removeView(rootView);
            // The null checks cover receivers that were never registered, such as the battery one
            // in app-lock mode or on O and later.
            if (timeTickReceiver != null)
                context.unregisterReceiver(timeTickReceiver);
            if (batteryReceiver != null)
                context.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            System.out.println("catch block executed");
        }
    }

}
