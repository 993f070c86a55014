/*
 * Previews lock-screen themes in a swipeable pager with a live clock, and saves the chosen page
 * for either the app lock or the screen lock. The "is_app_lock_setting" intent extra selects which
 * set of preference keys is read and written throughout. setupViews builds the pager, restores the
 * saved page, inflates one clock layout chosen by clock type and looks up its text views; a
 * TIME_TICK receiver then calls updateTimeTexts to refresh them. Saving writes the theme id and
 * goes through onBackPressed, so an interstitial may show before the activity finishes with
 * RESULT_OK.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.customviews.CirclePageIndicator;
import com.pelvinex.applock.walllockscreen.fragments.ThemePagerAdapter;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ThemeSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    private ViewPager pager;
    private TextView timeView;
    private TextView minuteView;
    private TextView amPmView;
    private TextView dayView;
    private TextView dateView;
    private TextView analogDateView;
    private boolean is24Hour;
    private int clockType;
    /**
     * Set in onCreate and unregistered in onDestroy; the null check there covers the case where it
     * was never assigned.
     */
    private BroadcastReceiver timeTickReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_view);
        this.prefs = getSharedPreferences("knock_lock_pref", 0);
        setupViews();
        findViewById(R.id.theme_setWallpaper).setOnClickListener(this);
        // Registered after setupViews, so clockType and the clock views are already set when the
        // first tick arrives.
        registerTimeTickReceiver();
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
        // removed; otherwise finishing waits for the ad to be closed.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded() || this.prefs.getBoolean("is_ads_removed", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        this.interstitialAd.show();
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                ThemeSelectionActivity.this.setResult(RESULT_OK);
                ThemeSelectionActivity.this.finish();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.timeTickReceiver != null) {
            // A receiver registered with registerReceiver must be unregistered, or it leaks when
            // the activity is destroyed.
            unregisterReceiver(this.timeTickReceiver);
        }
    }

    private void registerTimeTickReceiver() {
        this.timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThemeSelectionActivity.this.updateTimeTexts(ThemeSelectionActivity.this.clockType);
            }
        };
        // TIME_TICK is sent once a minute and can only be received through a receiver registered
        // in code, so the preview clock advances minute by minute.
        registerReceiver(this.timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
    }

    private void setupViews() {
        // The adapter gets the lock mode and the current screen lock type from the intent, which
        // default to false and 0.
        ThemePagerAdapter adapter = new ThemePagerAdapter(this, getSupportFragmentManager(), getIntent().getBooleanExtra("is_app_lock_setting", false), getIntent().getIntExtra("current_screen_lock", 0));
        this.pager = findViewById(R.id.pager);
        this.pager.setAdapter(adapter);
        int selectedPage = 0;
        // The saved theme is restored only when its select_from value is 3, which
        // saveSelectedTheme writes; otherwise page 0 is shown. themeIdToIndex turns the stored id
        // into a pager position.
        if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
            if (this.prefs.getInt("applock_theme_select_from", 0) == 3) {
                selectedPage = LockScreenUtils.themeIdToIndex(this.prefs.getInt("applock_theme_id", 0));
            }
        } else if (this.prefs.getInt("screenlock_theme_select_from", 0) == 3) {
            selectedPage = LockScreenUtils.themeIdToIndex(this.prefs.getInt("screenlock_theme_id", 0));
        }
        CirclePageIndicator circleViewPagerIndicator = findViewById(R.id.indicator);
        circleViewPagerIndicator.setViewPager(this.pager);
        this.pager.setCurrentItem(selectedPage);
        circleViewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int page) {
                // Only page 5 shows the transparent-wallpaper label; every other page clears it.
                if (page == 5) {
                    ((TextView) ThemeSelectionActivity.this.findViewById(R.id.transparent_wallpaper)).setText(ThemeSelectionActivity.this.getResources().getString(R.string.transparent_wallpaper));
                } else {
                    ((TextView) ThemeSelectionActivity.this.findViewById(R.id.transparent_wallpaper)).setText("");
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // Clock type and the 24-hour flag come from the app-lock or screen-lock keys; both default
        // to type 0 and 12-hour mode.
        if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
            this.clockType = this.prefs.getInt("applock_clock_type", 0);
            this.is24Hour = this.prefs.getBoolean("is_applock_clock_24hour\t", false);
        } else {
            this.clockType = this.prefs.getInt("screenlock_clock_type", 0);
            this.is24Hour = this.prefs.getBoolean("is_screenlock_clock_24hour", false);
        }

        // Must run before the lookups below, because the time and date views exist only inside the
        // inflated clock layout.
        inflateClockLayout(this.clockType);

        this.timeView = findViewById(R.id.time);
        this.minuteView = findViewById(R.id.minute);
        this.amPmView = findViewById(R.id.am_pm);
        this.dayView = findViewById(R.id.day);
        this.dateView = findViewById(R.id.date);
        this.analogDateView = findViewById(R.id.analog_clock_date);
        // Each clock layout holds only some of these ids, so any of these fields may be null, and
        // every use is null-checked.
        if (this.amPmView != null) {
            if (this.is24Hour) {
                this.amPmView.setVisibility(View.GONE);
            } else {
                this.amPmView.setVisibility(View.VISIBLE);
            }
        }
        updateTimeTexts(this.clockType);
    }

    /**
     * Types 0 to 3 are digital and fill the time, AM/PM, day and date views with type-specific
     * patterns; types 4 and above are analog and only set the date label. For example, at 14:05 in
     * 12-hour mode the time reads "02:05" with "PM", and in 24-hour mode it reads "14:05". The
     * parameter shadows the clockType field, and callers pass that field.
     */
    private void updateTimeTexts(int clockType) {
        if (clockType < 4) {
            if (this.timeView != null) {
                if (this.is24Hour) {
                    this.timeView.setText(LockScreenUtils.formatCurrentTime("HH:mm"));
                } else {
                    this.timeView.setText(LockScreenUtils.formatCurrentTime("hh:mm"));
                }
            }
            if (this.amPmView != null) {
                this.amPmView.setText(LockScreenUtils.formatCurrentTime("a"));
            }
            // Types 0 to 2 differ only in their day and date patterns: 0 uses "dd MMM", 1 and 2
            // use "MMMM dd", and 2 drops the comma after the weekday.
            if (clockType == 0) {
                if (this.dayView != null) {
                    this.dayView.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
                }
                if (this.dateView != null) {
                    this.dateView.setText(LockScreenUtils.formatCurrentTime("dd MMM"));
                }
            } else if (clockType == 1) {
                if (this.dayView != null) {
                    this.dayView.setText(LockScreenUtils.formatCurrentTime("EEEE, "));
                }
                if (this.dateView != null) {
                    this.dateView.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
                }
            } else if (clockType == 2) {
                if (this.dayView != null) {
                    this.dayView.setText(LockScreenUtils.formatCurrentTime("EEEE"));
                }
                if (this.dateView != null) {
                    this.dateView.setText(LockScreenUtils.formatCurrentTime("MMMM dd"));
                }
            } else if (clockType == 3) {
                // Type 3 splits hours and minutes into separate views and overwrites the hh:mm
                // text set above with the hour alone; at 14:05 in 12-hour mode that gives "02" and
                // "05".
                if (this.timeView != null) {
                    if (this.is24Hour) {
                        this.timeView.setText(LockScreenUtils.formatCurrentTime("HH"));
                    } else {
                        this.timeView.setText(LockScreenUtils.formatCurrentTime("hh"));
                    }
                }
                if (this.amPmView != null) {
                    this.amPmView.setText(LockScreenUtils.formatCurrentTime("a"));
                }
                if (this.minuteView != null) {
                    this.minuteView.setText(LockScreenUtils.formatCurrentTime("mm"));
                }
                if (this.dateView != null) {
                    this.dateView.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
                }
            }
        } else if (this.analogDateView != null) {
            this.analogDateView.setText(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"));
        }
    }

    /**
     * Inserts the clock view at index 0 of clock_layout so it sits before the container's other
     * children; a type outside 0 to 9 adds no clock view.
     */
    private void inflateClockLayout(int clockType) {
        LinearLayout linearLayout = findViewById(R.id.clock_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        switch (clockType) {
            case 0:
                linearLayout.addView(inflater.inflate(R.layout.digital_clock1, null), 0);
                return;
            case 1:
                linearLayout.addView(inflater.inflate(R.layout.digital_clock2, null), 0);
                return;
            case 2:
                linearLayout.addView(inflater.inflate(R.layout.digital_clock3, null), 0);
                return;
            case 3:
                View mainLayout = inflater.inflate(R.layout.digital_clock_layout, null);
                linearLayout.addView(mainLayout, 0);
                // Only the type 3 layout is stretched to the full screen width. addView must come
                // first, because a view inflated with a null root has no layout params until it is
                // added to a parent.
                mainLayout.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                return;
            case 4:
                linearLayout.addView(inflater.inflate(R.layout.analog_clock_simple, null), 0);
                return;
            case 5:
                linearLayout.addView(inflater.inflate(R.layout.analog_clock_black, null), 0);
                return;
            case 6:
                linearLayout.addView(inflater.inflate(R.layout.analog_clock_elegent, null), 0);
                return;
            case 7:
                linearLayout.addView(inflater.inflate(R.layout.analog_clock_funky_blue, null), 0);
                return;
            case 8:
                linearLayout.addView(inflater.inflate(R.layout.analog_clock_funky_red, null), 0);
                return;
            case 9:
                linearLayout.addView(inflater.inflate(R.layout.analog_clock_white, null), 0);
                return;
            default:
                return;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.theme_setWallpaper) {
            // The pager's current position is the theme that gets saved.
            saveSelectedTheme(this.pager.getCurrentItem());
        }
    }

    public void saveSelectedTheme(int selectedTheme) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
            // The page index is shifted by one before conversion, so page 0 is passed to
            // themeIndexToId as 1. The select_from value 3 marks the theme as chosen here, and
            // setupViews checks it when restoring the page.
            editor.putInt("applock_theme_id", LockScreenUtils.themeIndexToId(selectedTheme + 1));
            editor.putInt("applock_theme_select_from", 3);
        } else {
            editor.putInt("screenlock_theme_id", LockScreenUtils.themeIndexToId(selectedTheme + 1));
            editor.putInt("screenlock_theme_select_from", 3);
        }
        LockScreenUtils.showToast(this, "Theme changed successfully!");
        editor.apply();
        setResult(RESULT_OK);
        // Leaves through the back path so the interstitial can show; setResult is called again
        // there.
        onBackPressed();
    }
}
