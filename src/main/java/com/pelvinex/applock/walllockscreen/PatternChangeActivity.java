/*
 * Runs a two-step drawing of a pattern. onPatternEntered receives the cell indices of each drawing
 * from the PatternView set up with this activity. The first drawing is held in firstPattern, a
 * matching second one is saved to preferences, and a mismatch clears the held one.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.customviews.PatternLineView;
import com.pelvinex.applock.walllockscreen.customviews.PatternView;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import java.util.ArrayList;

/**
 * Sets a pattern, drawn twice, for either the app lock or the screen lock depending on the
 * "is_app_lock_setting" extra.
 */
public class PatternChangeActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private TextView hintView;
    private PatternView patternView;
    private String firstPattern;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_change);
        setTitle(R.string.pattern_lock);
        this.prefs = getSharedPreferences("knock_lock_pref", MODE_PRIVATE);
        this.hintView = findViewById(R.id.tv_pattern_message);
        this.patternView = findViewById(R.id.pattern_view);
        this.patternView.setup((PatternLineView) findViewById(R.id.pattern_line_view), true, this);
    }

    /**
     * The cell indices are joined with no separator, as the pattern locks join them.
     */
    public void onPatternEntered(ArrayList<Integer> inputPattern) {
        String pattern = "";
        for (int i = 0; i < inputPattern.size(); i++) {
            // Example: cells 0, 4 and 8 become the string 048.
            pattern += String.valueOf(inputPattern.get(i));
        }
        // The view is reset before the drawing is judged, so the drawn lines clear on every
        // outcome.
        this.patternView.resetPattern(this);
        // First entry: the pattern is held for confirmation.
        if (TextUtils.isEmpty(this.firstPattern)) {
            // A drawing with no cells yields an empty string, which leaves firstPattern empty, so
            // the next drawing is still taken as the first entry.
            this.firstPattern = pattern;
            this.hintView.setText(R.string.pattern_confirm);
        } else if (this.firstPattern.equals(pattern)) {
            SharedPreferences.Editor editor = this.prefs.edit();
            // The app-lock branch sets type 1 and the name Patternlock. The screen-lock branch
            // also sets is_password_save, which SettingsFragment needs before it treats a screen
            // lock as set.
            if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
                editor.putString("pattern_app_lock_password", this.firstPattern);
                editor.putInt("current_applock_type", 1);
                editor.putString("current_app_lock_name", "Patternlock");
                editor.putBoolean("is_app_lock_activated", true);
            } else {
                editor.putBoolean("is_password_save", true);
                editor.putInt("current_screen_lock", 1);
                editor.putBoolean("is_screenlock_activated", true);
                editor.putString("pattern_screen_lock_password", this.firstPattern);
            }
            editor.apply();
            LockScreenUtils.showToast(this, getResources().getString(R.string.pattern_set_successfully));
            // RESULT_OK signals a saved pattern to a caller that started this screen for a result.
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch discards both entries and restarts at the first step.
            this.firstPattern = "";
            LockScreenUtils.showToast(this, getResources().getString(R.string.password_does_not_match_msg));
            this.hintView.setText(R.string.pattern_draw);
        }
    }
}
