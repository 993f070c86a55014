package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.knocklock.PatternLockView;
import com.pelvinex.applock.walllockscreen.lockscreen.PatternLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.appLockOverlay;
import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.assertAppLockSaved;
import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.assertOpenedMain;
import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.assertScreenLockSaved;
import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.open;
import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.prefs;
import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.screenAfterSplash;
import static com.pelvinex.applock.walllockscreen.KnockLockChangeActivityTest.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternChangeActivityTest {

    @Before
    public void clearLocks() throws Exception {
        KnockLockChangeActivityTest.resetLocks();
    }

    /**
     * Puts a finger down on the first cell and drags it through the centres of the others; the
     * finger is lifted when lift is true.
     */
    private static void drag(View grid, boolean lift, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        if (lift) {
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static void draw(Activity screen, int... cells) {
        drag(screen.findViewById(R.id.pattern_view), true, cells);
    }

    @Test
    public void appLockPatternIsSavedAndItsOverlayOpensWithItOnlyWhileActive() {
        PatternChangeActivity setup = open(PatternChangeActivity.class, true);
        draw(setup, 2, 4, 6, 7);
        draw(setup, 2, 4, 6, 7);
        assertTrue(setup.isFinishing());
        assertAppLockSaved("pattern_app_lock_password", "2467", 1, "Patternlock");

        View overlay = appLockOverlay();
        View grid = overlay.findViewById(R.id.pattern_view);
        PatternLockView.isActive = false;
        drag(grid, true, 2, 4, 6, 7);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(windowViews().contains(overlay));
        PatternLockView.isActive = true;
        drag(grid, true, 2, 4, 6, 7);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(windowViews().contains(overlay));
    }

    @Test
    public void screenLockPatternOpensPatternLockAfterSplashAndUnlocksItOnlyWhileAccepting() throws Exception {
        PatternChangeActivity setup = open(PatternChangeActivity.class, false);
        draw(setup, 0, 3, 4);
        draw(setup, 0, 3, 4);
        assertScreenLockSaved("pattern_screen_lock_password", "034", 1);

        Activity lock = screenAfterSplash();
        assertTrue(lock instanceof PatternLockActivity);
        PatternLockActivity.acceptingInput = false;
        draw(lock, 0, 3, 4);
        assertFalse(lock.isFinishing());
        PatternLockActivity.acceptingInput = true;
        draw(lock, 0, 3, 4);
        assertOpenedMain(lock);
    }

    @Test
    public void mismatchStartsOver() {
        PatternChangeActivity setup = open(PatternChangeActivity.class, true);
        draw(setup, 0, 1, 2);
        assertEquals(setup.getString(R.string.pattern_confirm), ((TextView) setup.findViewById(R.id.tv_pattern_message)).getText().toString());
        draw(setup, 0, 1);
        assertEquals(setup.getString(R.string.password_does_not_match_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(setup.getString(R.string.pattern_draw), ((TextView) setup.findViewById(R.id.tv_pattern_message)).getText().toString());
        assertFalse(prefs().contains("pattern_app_lock_password"));

        draw(setup, 0, 1);
        draw(setup, 0, 1);
        assertEquals("01", prefs().getString("pattern_app_lock_password", null));
    }

    private static int linePixels(Activity lock) {
        View line = lock.findViewById(R.id.pattern_line_view);
        Bitmap bitmap = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lineIsDrawnOnlyWhileShowPatternIsOn() {
        PatternLockActivity shown = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        drag(shown.findViewById(R.id.pattern_view), false, 0, 4, 8);
        assertTrue(linePixels(shown) > 0);

        prefs().edit().putBoolean("is_show_pattern_enable", false).apply();
        PatternLockActivity hidden = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        drag(hidden.findViewById(R.id.pattern_view), false, 0, 4, 8);
        assertEquals(0, linePixels(hidden));
    }
}
