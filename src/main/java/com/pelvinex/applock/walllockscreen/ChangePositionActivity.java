/*
 * Lets the user drag a rectangle to where knocks will count, then saves that spot. onCreate picks
 * the preference keys for the chosen lock, sizes the area and restores its saved margins. The
 * touch listener feeds each event to moveArea, which rewrites the shared areaParams, and onClick
 * persists those margins. areaParams is the single holder of the position between these steps.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

/**
 * Places the half-size knock area that advanced knock uses, for the app lock or the screen lock
 * as the "is_app_lock_setting" extra says. Saving stores its margins and turns advanced knock on.
 */
public class ChangePositionActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private View knockArea;
    private FrameLayout.LayoutParams areaParams;
    /**
     * Set once in onCreate to the app-lock or screen-lock variant, so moveArea and onClick never
     * need to know which lock is being edited.
     */
    private String leftMarginKey;
    private String topMarginKey;
    private String advanceKnockKey;
    /**
     * Distance from the finger to the area's top-left corner at ACTION_DOWN, in raw screen pixels.
     * It keeps the area from jumping so that its corner lands under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_position);
        this.prefs = getSharedPreferences("knock_lock_pref", MODE_PRIVATE);
        if (getIntent().getBooleanExtra("is_app_lock_setting", false)) {
            this.leftMarginKey = "left_margin_applock";
            this.topMarginKey = "top_margin_applock";
            this.advanceKnockKey = "is_advance_knock_applock";
        } else {
            this.leftMarginKey = "left_margin";
            this.topMarginKey = "top_margin";
            this.advanceKnockKey = "is_advance_knock_screen_lock";
        }

        // The same size KnockLockActivity and KnockLockView give the area: half the width by half
        // of the height below the status bar.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels - LockScreenUtils.getStatusBarHeight(this);
        this.areaParams = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 2, height / 2);
        // With no saved value both margins are 0, which puts the area at the parent's top-left
        // corner.
        this.areaParams.leftMargin = this.prefs.getInt(this.leftMarginKey, 0);
        this.areaParams.topMargin = this.prefs.getInt(this.topMarginKey, 0);
        this.knockArea = findViewById(R.id.knock_area);
        this.knockArea.setLayoutParams(this.areaParams);
        this.knockArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveArea(event);
                // Returning true consumes the gesture, which is what makes the view receive the
                // ACTION_MOVE events that follow ACTION_DOWN.
                return true;
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * Moves the area with the finger, keeping it inside its parent.
     */
    private void moveArea(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchOffsetX = event.getRawX() - this.areaParams.leftMargin;
            this.touchOffsetY = event.getRawY() - this.areaParams.topMargin;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            View parent = (View) this.knockArea.getParent();
            // These are the largest margins that keep the whole area inside the parent; for
            // example, a 1080 px wide parent and a 540 px wide area give maxLeft 540.
            int maxLeft = parent.getWidth() - this.areaParams.width;
            int maxTop = parent.getHeight() - this.areaParams.height;
            // min caps the margin at the maximum and max then floors it at 0, so a negative
            // maximum still yields 0. Example: raw x 900, offset 100 and maxLeft 540 give min(540,
            // 800) = 540.
            this.areaParams.leftMargin = Math.max(0, Math.min(maxLeft, (int) (event.getRawX() - this.touchOffsetX)));
            this.areaParams.topMargin = Math.max(0, Math.min(maxTop, (int) (event.getRawY() - this.touchOffsetY)));
            this.knockArea.setLayoutParams(this.areaParams);
        }
    }

    public void onClick(View v) {
        // apply writes to disk asynchronously, so the toast and finish do not wait, while readers
        // in this process see the new values at once.
        this.prefs.edit()
                .putInt(this.leftMarginKey, this.areaParams.leftMargin)
                .putInt(this.topMarginKey, this.areaParams.topMargin)
                .putBoolean(this.advanceKnockKey, true)
                .apply();
        LockScreenUtils.showToast(this, getString(R.string.position_saved));
        finish();
    }
}
