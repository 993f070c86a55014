/*
 * Robolectric tests that drag the knock area on the position screen, save it, and check both the
 * stored margins and how the knock lock later places the area. The helper opens the position
 * screen through LockWindows for either the screen lock or the app lock. It then sends one down,
 * move and up gesture and taps save. The tests read back the preferences that LockWindows.prefs
 * returns. Each lock kind keeps its own margin and flag keys, so the app-lock test also checks
 * that the screen-lock keys stay unwritten.
 */
package com.pelvinex.applock.walllockscreen;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelvinex.applock.walllockscreen.LockWindows.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePositionTest {

    /**
     * Drags the knock area by (dx, dy) and saves.
     */
    private static ChangePositionActivity dragAndSave(boolean isAppLock, float dx, float dy) {
        ChangePositionActivity activity = LockWindows.open(ChangePositionActivity.class, isAppLock);
        View area = activity.findViewById(R.id.knock_area);
        long now = SystemClock.uptimeMillis();
        // The gesture starts at (10, 10) and ends at (10 + dx, 10 + dy), so the area sees a net
        // offset of exactly dx, dy; all three events share the same down time so they form one
        // gesture.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        // Save is tapped only after the up event, so the position being stored is the one the drag
        // left behind.
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    @Test
    public void knockLockShowsTheHalfSizeAreaWhereItWasPlaced() {
        ChangePositionActivity activity = dragAndSave(false, 60, 90);

        // Starting from zero margins, a drag of (60, 90) should be stored unchanged as left 60 and
        // top 90.
        assertEquals(60, prefs().getInt("left_margin", 0));
        assertEquals(90, prefs().getInt("top_margin", 0));
        assertTrue(prefs().getBoolean("is_advance_knock_screen_lock", false));
        assertTrue(activity.isFinishing());
        // A fresh knock lock is built after saving so it lays out the pattern area from the stored
        // values.
        KnockLockActivity lock = Robolectric.buildActivity(KnockLockActivity.class).setup().get();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lock.findViewById(R.id.knock_pattern_layout).getLayoutParams();
        assertEquals(60, params.leftMargin);
        assertEquals(90, params.topMargin);
        // Half the display width, e.g. 540 on a 1080 px wide display, matching the half size named
        // by the test.
        assertEquals(lock.getResources().getDisplayMetrics().widthPixels / 2, params.width);
    }

    @Test
    public void areaStaysOnTheScreenAndTheAppLockKeepsItsOwnKeys() {
        // A 5000 px drag on both axes overshoots any screen, so the saved margins must be clamped.
        ChangePositionActivity activity = dragAndSave(true, 5000, 5000);

        View area = activity.findViewById(R.id.knock_area);
        View parent = (View) area.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) area.getLayoutParams();
        // The largest margin that keeps the area inside its parent is parent size minus area size;
        // for example a 1080 px parent and a 540 px area give 540.
        assertEquals(parent.getWidth() - params.width, prefs().getInt("left_margin_applock", 0));
        assertEquals(parent.getHeight() - params.height, prefs().getInt("top_margin_applock", 0));
        assertTrue(prefs().getBoolean("is_advance_knock_applock", false));
        // An app-lock save must not create the screen-lock margin key or set the screen-lock flag.
        assertFalse(prefs().contains("left_margin"));
        assertFalse(prefs().getBoolean("is_advance_knock_screen_lock", false));
    }
}
