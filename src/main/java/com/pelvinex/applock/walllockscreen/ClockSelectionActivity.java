/*
 * Shows one pager page per clock style and saves the page that is showing when onClick fires.
 * onCreate reads which lock and lock type are current to build the adapter, then opens on the
 * saved style. onClick relies on the pager and key that onCreate sets.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelvinex.applock.walllockscreen.fragments.ClockPagerAdapter;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

/**
 * Pages through the clocks of the current lock type, for the app lock or the screen lock as the
 * "is_app_lock_setting" extra says. A tap on a clock (ClockFragment forwards it to onClick) keeps
 * the shown page as the clock type.
 */
public class ClockSelectionActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private ViewPager pager;
    private String clockTypeKey;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_selection);
        setTitle(R.string.tap_clock_to_select);
        this.prefs = getSharedPreferences("knock_lock_pref", MODE_PRIVATE);
        boolean isAppLock = getIntent().getBooleanExtra("is_app_lock_setting", false);
        int mode;
        if (isAppLock) {
            // The two locks use different defaults for an unset type: -1 for the app lock and 0
            // for the screen lock. The value is passed unchanged to ClockPagerAdapter.
            mode = this.prefs.getInt("current_applock_type", -1);
            this.clockTypeKey = "applock_clock_type";
        } else {
            mode = this.prefs.getInt("current_screen_lock", 0);
            this.clockTypeKey = "screenlock_clock_type";
        }
        this.pager = findViewById(R.id.pager);
        this.pager.setAdapter(new ClockPagerAdapter(this, getSupportFragmentManager(), mode, isAppLock));
        // ViewPager clamps a saved index that has no matching page to the nearest valid page.
        this.pager.setCurrentItem(this.prefs.getInt(this.clockTypeKey, 0));
    }

    public void onClick(View v) {
        // The page position is the clock style ClockFragment shows.
        this.prefs.edit().putInt(this.clockTypeKey, this.pager.getCurrentItem()).apply();
        LockScreenUtils.showToast(this, getString(R.string.clock_changed));
        finish();
    }
}
