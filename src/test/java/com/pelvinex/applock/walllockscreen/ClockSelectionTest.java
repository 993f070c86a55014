/*
 * Robolectric tests for the clock picker pager and for how the knock lock draws whichever clock
 * was saved. tapClock shows a page, lets the looper build its fragment, looks the fragment up by
 * the pager's tag, and clicks the clock view in it. The chosen page index is stored as the clock
 * type, under a separate key for the screen lock and for the app lock. Later tests build
 * KnockLockActivity straight from preferences and compare its text with
 * LockScreenUtils.formatCurrentTime. For that reason they first call
 * LockWindows.awayFromMinuteTurn.
 */
package com.pelvinex.applock.walllockscreen;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.pelvinex.applock.walllockscreen.LockWindows.open;
import static com.pelvinex.applock.walllockscreen.LockWindows.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClockSelectionTest {

    /**
     * Shows the page and taps the clock on it.
     */
    private static void tapClock(ClockSelectionActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Idling lets the pager create the fragment for the new page; without it the tag lookup
        // below would find nothing.
        ShadowLooper.idleMainLooper();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds the fragment for the page just shown.
        ViewGroup item = (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        // Child 1 of the page's root is the clock view that the helper's comment says is tapped;
        // this depends on the page layout's child order.
        item.getChildAt(1).performClick();
    }

    private static int pageCount(ClockSelectionActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount();
    }

    private static String text(KnockLockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedAnalogClockIsShownByTheKnockLock() throws Exception {
        ClockSelectionActivity activity = open(ClockSelectionActivity.class, false);
        // With default preferences, the screen-lock picker for the knock lock offers all 10 pages.
        assertEquals(10, pageCount(activity));

        tapClock(activity, 4);

        // The page index is saved as the type, so tapping page 4 stores 4.
        assertEquals(4, prefs().getInt("screenlock_clock_type", 0));
        assertEquals(activity.getString(R.string.clock_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // This runs before the lock is built because the assertions below format the current time
        // again and compare it with the lock's text.
        LockWindows.awayFromMinuteTurn();
        KnockLockActivity lock = Robolectric.buildActivity(KnockLockActivity.class).setup().get();
        // The first child of the clock layout holds the chosen clock; for type 4, its own first
        // child must be an AnalogClock.
        View clock = ((ViewGroup) lock.findViewById(R.id.clock_layout)).getChildAt(0);
        assertTrue(((ViewGroup) clock).getChildAt(0) instanceof AnalogClock);
        // The analog layout has no digital time view at all, so the lookup returns null.
        assertNull(lock.findViewById(R.id.time));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.analog_clock_date).getVisibility());
        assertEquals(LockScreenUtils.formatCurrentTime("MMM dd,yyyy"), text(lock, R.id.analog_clock_date));
    }

    @Test
    public void digitalClockFollowsTheSaved24HourSetting() throws Exception {
        LockWindows.awayFromMinuteTurn();
        // Type 1 is paired here with the 24-hour flag, which drives the digital layout checked
        // below.
        prefs().edit().putInt("screenlock_clock_type", 1).putBoolean("is_screenlock_clock_24hour", true).apply();
        KnockLockActivity lock = Robolectric.buildActivity(KnockLockActivity.class).setup().get();
        // In 24-hour mode the AM/PM label is hidden, and the analog date label is hidden because
        // this is not an analog clock.
        assertEquals(View.GONE, lock.findViewById(R.id.am_pm).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.analog_clock_date).getVisibility());
        assertEquals(LockScreenUtils.formatCurrentTime("HH:mm"), text(lock, R.id.time));
        // The pattern "EEEE, " keeps the trailing comma and space, so the day label must include
        // them too.
        assertEquals(LockScreenUtils.formatCurrentTime("EEEE, "), text(lock, R.id.day));
        assertEquals(LockScreenUtils.formatCurrentTime("MMMM dd"), text(lock, R.id.date));

        // Only the flag changes, and a new lock is built so that it reads the updated preference
        // during setup.
        prefs().edit().putBoolean("is_screenlock_clock_24hour", false).apply();
        lock = Robolectric.buildActivity(KnockLockActivity.class).setup().get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.am_pm).getVisibility());
        assertEquals(LockScreenUtils.formatCurrentTime("a"), text(lock, R.id.am_pm));
    }

    @Test
    public void pageRecreatedAfterRotationKeepsItsClock() {
        ActivityController<ClockSelectionActivity> screen = Robolectric.buildActivity(ClockSelectionActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity as a rotation would, and the fragment
        // manager restores page fragments under the same tags.
        ClockSelectionActivity activity = screen.recreate().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();

        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4").getView();
        // Page 4 holds an analog clock, so the restored page must still have no digital time view.
        assertNull(page.findViewById(R.id.time));
    }

    @Test
    public void onlyKnockGetsTheAnalogPagesAndTheAppLockKeepsItsOwnKey() {
        // With current_screen_lock 1, the screen-lock picker shrinks to 3 pages. The app lock,
        // with current_applock_type 0, still gets all 10.
        prefs().edit().putInt("current_screen_lock", 1).putInt("current_applock_type", 0).apply();
        assertEquals(3, pageCount(open(ClockSelectionActivity.class, false)));
        ClockSelectionActivity activity = open(ClockSelectionActivity.class, true);
        assertEquals(10, pageCount(activity));

        tapClock(activity, 2);

        // The app-lock picker writes only its own key: page 2 becomes applock_clock_type 2, and
        // the screen-lock key is never created.
        assertEquals(2, prefs().getInt("applock_clock_type", 0));
        assertFalse(prefs().contains("screenlock_clock_type"));
    }
}
