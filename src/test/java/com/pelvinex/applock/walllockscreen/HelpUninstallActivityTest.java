/*
 * Robolectric tests for the help screen's banner and its back handling: back with no ad loaded
 * finishes at once with RESULT_OK, and the ads-removed flag hides the banner.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpUninstallActivityTest {

    @Test
    public void backWithNoAdLoadedFinishesAtOnce() {
        HelpUninstallActivity activity = Robolectric.buildActivity(HelpUninstallActivity.class).setup().get();
        // The banner is visible by default.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // No ad has been loaded in the test, so back skips any ad and finishes straight away.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void adsRemovedHidesTheBanner() {
        // The flag is set before the activity is built, because the banner's visibility is decided
        // during setup.
        LockWindows.prefs().edit().putBoolean("is_ads_removed", true).apply();

        HelpUninstallActivity activity = Robolectric.buildActivity(HelpUninstallActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
