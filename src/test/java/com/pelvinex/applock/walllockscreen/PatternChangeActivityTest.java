/*
 * Robolectric tests of drawing a pattern. A pattern is set and confirmed on PatternChangeActivity
 * for the app lock or the screen lock, and a mismatch starts over. The saved pattern later unlocks
 * the app-lock overlay or PatternLockActivity. The static flags PatternLockView.isActive and
 * PatternLockActivity.acceptingInput decide whether a drawn pattern is acted on, so the tests set
 * them explicitly. LockWindows helpers open, draw, drag and check saved state, and resetLocks runs
 * before each test.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import static com.pelvinex.applock.walllockscreen.LockWindows.appLockOverlay;
import static com.pelvinex.applock.walllockscreen.LockWindows.assertAppLockSaved;
import static com.pelvinex.applock.walllockscreen.LockWindows.assertOpenedMain;
import static com.pelvinex.applock.walllockscreen.LockWindows.assertScreenLockSaved;
import static com.pelvinex.applock.walllockscreen.LockWindows.drag;
import static com.pelvinex.applock.walllockscreen.LockWindows.draw;
import static com.pelvinex.applock.walllockscreen.LockWindows.open;
import static com.pelvinex.applock.walllockscreen.LockWindows.prefs;
import static com.pelvinex.applock.walllockscreen.LockWindows.screenAfterSplash;
import static com.pelvinex.applock.walllockscreen.LockWindows.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PatternChangeActivityTest {

    @Before
    public void clearLocks() throws Exception {
        LockWindows.resetLocks();
    }

    @Test
    public void appLockPatternIsSavedAndItsOverlayOpensWithItOnlyWhileActive() {
        PatternChangeActivity setup = open(PatternChangeActivity.class, true);
        // Cells are numbered 0 to 8, and the same pattern is drawn twice to set and confirm it.
        // The saved value is the cells in order as digits: here "2467".
        draw(setup, 2, 4, 6, 7);
        draw(setup, 2, 4, 6, 7);
        assertTrue(setup.isFinishing());
        assertAppLockSaved("pattern_app_lock_password", "2467", 1, "Patternlock");

        View overlay = appLockOverlay();
        View grid = overlay.findViewById(R.id.pattern_view);
        // With isActive false, a correct pattern leaves the overlay attached.
        PatternLockView.isActive = false;
        drag(grid, true, 2, 4, 6, 7);
        // A second of looper time lets any delayed removal run before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(windows().contains(overlay));
        PatternLockView.isActive = true;
        // The same pattern with isActive true removes the overlay.
        drag(grid, true, 2, 4, 6, 7);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void screenLockPatternOpensPatternLockAfterSplashAndUnlocksItOnlyWhileAccepting() throws Exception {
        // false opens the setup for the screen lock rather than the app lock.
        PatternChangeActivity setup = open(PatternChangeActivity.class, false);
        draw(setup, 0, 3, 4);
        draw(setup, 0, 3, 4);
        assertScreenLockSaved("pattern_screen_lock_password", "034", 1);

        Activity lock = screenAfterSplash();
        assertTrue(lock instanceof PatternLockActivity);
        // While acceptingInput is false, the right pattern does not finish the lock screen.
        PatternLockActivity.acceptingInput = false;
        draw(lock, 0, 3, 4);
        assertFalse(lock.isFinishing());
        PatternLockActivity.acceptingInput = true;
        draw(lock, 0, 3, 4);
        // Once input is accepted, the same pattern lets the user through.
        assertOpenedMain(lock);
    }

    @Test
    public void mismatchStartsOver() {
        PatternChangeActivity setup = open(PatternChangeActivity.class, true);
        // A first pattern moves the screen to the confirm prompt.
        draw(setup, 0, 1, 2);
        assertEquals(setup.getString(R.string.pattern_confirm), ((TextView) setup.findViewById(R.id.tv_pattern_message)).getText().toString());
        // A different confirm, "01" against "012", shows the mismatch toast, returns to the draw
        // prompt and saves nothing.
        draw(setup, 0, 1);
        assertEquals(setup.getString(R.string.password_does_not_match_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(setup.getString(R.string.pattern_draw), ((TextView) setup.findViewById(R.id.tv_pattern_message)).getText().toString());
        assertFalse(prefs().contains("pattern_app_lock_password"));

        // After starting over, a two-cell pattern set and confirmed is saved as "01".
        draw(setup, 0, 1);
        draw(setup, 0, 1);
        assertEquals("01", prefs().getString("pattern_app_lock_password", null));
    }

    /**
     * Draws the line view onto a transparent bitmap of the view's size and counts pixels with
     * non-zero alpha; 0 means no line was drawn.
     */
    private static int linePixels(Activity lock) {
        View line = lock.findViewById(R.id.pattern_line_view);
        // The view must already be laid out, or its width or height is 0 and createBitmap throws.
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
        // The drag across cells 0, 4 and 8 is the grid's diagonal.
        drag(shown.findViewById(R.id.pattern_view), false, 0, 4, 8);
        assertTrue(linePixels(shown) > 0);

        // Set before building the second activity so it reads the switched-off setting when
        // created.
        prefs().edit().putBoolean("is_show_pattern_enable", false).apply();
        PatternLockActivity hidden = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        drag(hidden.findViewById(R.id.pattern_view), false, 0, 4, 8);
        assertEquals(0, linePixels(hidden));
    }
}
