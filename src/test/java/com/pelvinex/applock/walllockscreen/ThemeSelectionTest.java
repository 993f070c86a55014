/*
 * Opens ThemeSelectionActivity the way the settings screens do and checks what its pager saves. A
 * theme is picked either by tapping a page's preview image or with the set button. It is stored
 * under the screen-lock or the app-lock theme keys, depending on the intent extra. The knock lock
 * (type 0) gets an extra last page for the transparent wallpaper. The helpers open the screen,
 * move the pager and reach into a page's fragment, so each test reads as a user's steps.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static com.pelvinex.applock.walllockscreen.LockWindows.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSelectionTest {

    /**
     * Opened as the settings pages open it.
     */
    private static ThemeSelectionActivity open(boolean isAppLock, int lockType) {
        // is_app_lock_setting chooses between the app-lock and screen-lock keys, and
        // current_screen_lock gives the lock type, which decides the page count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeSelectionActivity.class)
                .putExtra("is_app_lock_setting", isAppLock).putExtra("current_screen_lock", lockType);
        return Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup().get();
    }

    private static ViewPager showPage(ThemeSelectionActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(page, false);
        // Idling lets the pager attach the fragment for the new page, which preview() then looks
        // up by tag.
        ShadowLooper.idleMainLooper();
        return pager;
    }

    private static ImageView preview(ThemeSelectionActivity activity, int page) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // page 4 is found as android:switcher:<id>:4; a page that was never created gives null,
        // which is why the tests call showPage first.
        return (ImageView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.preview_image);
    }

    private static String label(ThemeSelectionActivity activity) {
        return ((TextView) activity.findViewById(R.id.transparent_wallpaper)).getText().toString();
    }

    @Test
    public void tappedPageBecomesTheKnockLockBackground() throws Exception {
        // Stored before open(), so the value is already in place while the screen is created; the
        // minute view is then expected on it.
        prefs().edit().putInt("screenlock_clock_type", 3).apply();
        ThemeSelectionActivity activity = open(false, 0);
        assertNotNull(activity.findViewById(R.id.minute));
        showPage(activity, 4);
        ImageView preview = preview(activity, 4);
        // Pages count from 0 while the drawables count from 1, so page 4 shows bg5 and page 12
        // shows bg13.
        assertEquals(LockWindows.colourOf(R.drawable.bg5), LockWindows.shownColour(preview));

        preview.performClick();

        assertEquals(R.drawable.bg5, prefs().getInt("screenlock_theme_id", 0));
        // Both the preview tap and the set button record 3 as the select-from value.
        assertEquals(3, prefs().getInt("screenlock_theme_select_from", 0));
        assertTrue(activity.isFinishing());
        // A fresh knock lock reads the saved theme, so its background shows the choice outlived
        // the finished picker.
        KnockLockActivity lock = Robolectric.buildActivity(KnockLockActivity.class).setup().get();
        assertEquals(LockWindows.colourOf(R.drawable.bg5), LockWindows.shownColour((ImageView) lock.findViewById(R.id.bg)));
    }

    @Test
    public void pageRecreatedAfterRotationSavesItsOwnTheme() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeSelectionActivity.class);
        // The intent carries no extras, yet the save below still lands in the screen-lock key.
        ActivityController<ThemeSelectionActivity> screen = Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup();
        showPage(screen.get(), 4);
        // recreate() destroys the activity and builds a new one; the fragment manager restores the
        // page fragments, so the tap reaches a restored page that must still save bg5, its own
        // page's theme.
        ThemeSelectionActivity activity = screen.recreate().get();
        showPage(activity, 4);

        preview(activity, 4).performClick();

        assertEquals(R.drawable.bg5, prefs().getInt("screenlock_theme_id", 0));
    }

    @Test
    public void setButtonSavesTheShownPageForTheAppLockWhichHasNoWallpaperPage() {
        ThemeSelectionActivity activity = open(true, 0);
        ViewPager pager = showPage(activity, 12);
        // Thirteen pages, bg1 to bg13, and no wallpaper page, since this is the app lock.
        assertEquals(13, pager.getAdapter().getCount());

        activity.findViewById(R.id.theme_setWallpaper).performClick();

        assertEquals(R.drawable.bg13, prefs().getInt("applock_theme_id", 0));
        assertEquals(3, prefs().getInt("applock_theme_select_from", 0));
        // Robolectric starts each test with fresh preferences, so this checks that the app-lock
        // save left the screen-lock key unwritten.
        assertFalse(prefs().contains("screenlock_theme_id"));
    }

    @Test
    public void wallpaperPageComesOnlyForKnockAndPageFiveCarriesTheLabel() {
        // Lock type 1 gets 13 pages and type 0 gets 14, the extra one at index 13.
        assertEquals(13, ((ViewPager) open(false, 1).findViewById(R.id.pager)).getAdapter().getCount());
        ThemeSelectionActivity activity = open(false, 0);
        ViewPager pager = showPage(activity, 5);
        assertEquals(14, pager.getAdapter().getCount());
        // The label sits on the activity, not on a page, and its text follows the shown page: the
        // wallpaper string on page 5, empty on page 13.
        assertEquals(activity.getString(R.string.transparent_wallpaper), label(activity));
        showPage(activity, 13);
        assertEquals("", label(activity));

        activity.findViewById(R.id.theme_setWallpaper).performClick();

        // Setting on page 13 stores bg_trans rather than a numbered background.
        assertEquals(R.drawable.bg_trans, prefs().getInt("screenlock_theme_id", 0));
        ThemeSelectionActivity reopened = open(false, 0);
        // Reopening starts on the page of the saved theme, here 13.
        assertEquals(13, ((ViewPager) reopened.findViewById(R.id.pager)).getCurrentItem());
    }
}
