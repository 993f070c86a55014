/*
 * Shows one page of the clock picker. It inflates the layout for its clock style inside a common
 * item frame, fills the digital text fields with the current time and repeats that every minute,
 * and forwards taps to ClockSelectionActivity. The style and the app-lock flag come from the
 * arguments set by newInstance and are read again in onCreate. A minute-tick receiver is
 * registered in onCreate, before any view exists, and removed in onDestroy, so updateTime checks
 * each field for null. onViewCreated reads the 12/24-hour preference and does the first fill; only
 * styles 0 to 3 have text fields.
 */
package com.pelvinex.applock.walllockscreen.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.ClockSelectionActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

public class ClockFragment extends Fragment {
    /**
     * Values 0 to 3 select digital layouts and 4 to 10 analog ones. Any other value gives a page
     * with no clock.
     */
    private int clockStyle;

    /**
     * Static, so all instances share one value, and the last fragment to run newInstance or
     * onCreate sets it.
     */
    private static boolean isAppLock;

    /**
     * Set in onCreate. Whether it is non-null decides if onDestroy unregisters.
     */
    private BroadcastReceiver timeReceiver;
    private TextView timeView, amPmView, dayView, dateView, minuteView;
    private SharedPreferences prefs;
    /**
     * Read from prefs in onViewCreated. True hides the AM/PM field and switches the hour pattern
     * to "HH".
     */
    private boolean use24Hour;

    /**
     * The pager position is used directly as the clock style. The arguments keep both values for a
     * page the system recreates.
     */
    public static ClockFragment newInstance(int position, boolean isAppLock) {
        ClockFragment frag = new ClockFragment();
        // Assigning through the instance writes the shared static field.
        frag.isAppLock = isAppLock;
        frag.clockStyle = position;
        Bundle args = new Bundle();
        args.putInt("clock_style", position);
        args.putBoolean("is_app_lock", isAppLock);
        frag.setArguments(args);
        return frag;
    }

    private void registerTimeReceiver() {
        timeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateTime();

            }
        };
        // ACTION_TIME_TICK arrives once a minute, so the fields change at each minute boundary and
        // keep their last text in between.
        getActivity().registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate, on the same activity.
        super.onDestroy();
        if (timeReceiver != null)
            getActivity().unregisterReceiver(timeReceiver);
    }

    private void updateTime() {
        // Only the digital styles (0-3) show text fields
        if (clockStyle < 4) {
            // This common line writes hours and minutes. Style 3 overwrites it below with the
            // hours alone.
            if (timeView != null) {
                if (use24Hour)
                    timeView.setText(LockScreenUtils.formatCurrentTime("HH:mm"));
                else
                    timeView.setText(LockScreenUtils.formatCurrentTime("hh:mm"));
            }
            if (amPmView != null)
                amPmView.setText(LockScreenUtils.formatCurrentTime("a"));
            // Styles 0 and 1 put "EEEE, " (weekday, then a comma and a space) in dayView so it
            // reads as one line with the date. Style 2 leaves out the comma.
            if (clockStyle == 0) {
                if (dayView != null)
                    dayView.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
                if (dateView != null)
                    dateView.setText(LockScreenUtils.formatCurrentTime("dd MMM"));
            } else if (clockStyle == 1) {
                if (dayView != null)
                    dayView.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
                if (dateView != null)
                    dateView.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
            } else if (clockStyle == 2) {
                if (dayView != null)
                    dayView.setText(LockScreenUtils.formatCurrentTime("EEEE"));
                if (dateView != null)
                    dateView.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
            } else if (clockStyle == 3) {
                // Style 3 splits the clock. At 14:05 in 24-hour mode, timeView gets "14" and
                // minuteView "05". In 12-hour mode, timeView gets "02" and amPmView the locale's
                // PM marker.
                if (timeView != null) {
                    if (use24Hour)
                        timeView.setText(LockScreenUtils.formatCurrentTime("HH"));
                    else
                        timeView.setText(LockScreenUtils.formatCurrentTime("hh"));
                }
                if (amPmView != null)
                    amPmView.setText(LockScreenUtils.formatCurrentTime("a"));
                if (minuteView != null)
                    minuteView.setText(LockScreenUtils.formatCurrentTime("mm"));
                if (dateView != null)
                    dateView.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores both values from the arguments. This also covers a fragment the system rebuilds
        // without newInstance's direct field writes.
        clockStyle = getArguments().getInt("clock_style");
        isAppLock = getArguments().getBoolean("is_app_lock");
        // Registering here means ticks can arrive while the text views are still null.
        registerTimeReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both modes use the same preference file, and isAppLock picks which key is read.
        prefs = getActivity().getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
        if (clockStyle < 4) {
            // The view passed in is the frame returned by onCreateView, so these lookups also
            // search the inserted clock layout.
            timeView = view.findViewById(R.id.time);
            minuteView = view.findViewById(R.id.minute);
            amPmView = view.findViewById(R.id.am_pm);
            dayView = view.findViewById(R.id.day);
            dateView = view.findViewById(R.id.date);

            if (isAppLock)
                use24Hour = prefs.getBoolean("is_applock_clock_24hour\t", false);
            else
                use24Hour = prefs.getBoolean("is_screenlock_clock_24hour", false);
            if (use24Hour) {
                // amPmView is used here without a null check, so each digital layout is expected
                // to contain R.id.am_pm.
                amPmView.setVisibility(View.GONE);
            } else {
                amPmView.setVisibility(View.VISIBLE);
            }
            // The first fill shows the time at once instead of waiting up to a minute for the
            // first tick.
            updateTime();
            // On digital pages, a tap anywhere on the page goes to the activity. Analog pages rely
            // only on the listener set on the clock view in onCreateView.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof ClockSelectionActivity) {
                        ((ClockSelectionActivity) getActivity()).onClick(v);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // The frame is inflated without a parent. The clock is inserted at index 1, after the
        // frame's first child, except for style 3, which goes at index 0, before it.
        LinearLayout main = (LinearLayout) inflater.inflate(R.layout.clock_selection_item_layout, null);
        switch (clockStyle) {
            case 0:
                view = inflater.inflate(R.layout.digital_clock1, null);
                main.addView(view, 1);
                // Layout params exist only after addView, so the size is set after insertion.
                // Digital clocks wrap their text, while analog faces fill the frame.
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                break;
            case 1:
                view = inflater.inflate(R.layout.digital_clock2, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                break;
            case 2:
                view = inflater.inflate(R.layout.digital_clock3, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                break;
            case 3:
                view = inflater.inflate(R.layout.digital_clock_layout, null);
                main.addView(view, 0);
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                break;
            // Styles 4 and 10 use the same analog layout.
            case 4:
                view = inflater.inflate(R.layout.analog_clock_simple, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                break;
            case 5:
                view = inflater.inflate(R.layout.analog_clock_black, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                break;
            case 6:
                view = inflater.inflate(R.layout.analog_clock_elegent, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                break;
            case 7:
                view = inflater.inflate(R.layout.analog_clock_funky_blue, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                break;
            case 8:
                view = inflater.inflate(R.layout.analog_clock_funky_red, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                break;
            case 9:
                view = inflater.inflate(R.layout.analog_clock_white, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                break;
            case 10:
                view = inflater.inflate(R.layout.analog_clock_simple, null);
                main.addView(view, 1);
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                break;
            // An unknown style leaves view null. The frame is returned empty and no click listener
            // is set.
            default:
                break;
        }
        if (view != null) {
            // Passes the tapped clock view itself to the activity's onClick.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof ClockSelectionActivity) {
                        ((ClockSelectionActivity) getActivity()).onClick(v);
                    }
                }
            });
        }
        return main;
    }
}
