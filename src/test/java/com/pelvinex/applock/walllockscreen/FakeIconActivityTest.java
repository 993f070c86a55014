/*
 * Robolectric tests for the screen that swaps the app's launcher entry for one of several aliases.
 * launcherEntries asks the package manager which of this app's activities answer the launcher
 * intent. It turns each one into a "class label" string, and HideAppIconTest reuses it. Picking a
 * list row should leave exactly one launcher entry. The default row brings back the splash entry,
 * and a reopened screen checks the row of the alias that is enabled.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FakeIconActivityTest {

    /** The launcher's entries for the app, as "class label" pairs. */
    static List<String> launcherEntries() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        // setPackage limits the query to this app, so entries from other installed apps never
        // appear.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            // The package prefix is removed, so an alias class prints as ".Calendar"; name and
            // label are joined by one space.
            entries.add(info.activityInfo.name.replace(app.getPackageName(), "") + " " + info.loadLabel(packageManager));
        }
        return entries;
    }

    private static void choose(FakeIconActivity activity, int position) {
        ListView list = activity.findViewById(R.id.fake_icon_list);
        // The position is passed as both position and row id; getChildAt only finds rows that are
        // laid out, so the position must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void choosingAnAliasShowsOnlyItAndDefaultBringsTheIconBack() {
        FakeIconActivity activity = Robolectric.buildActivity(FakeIconActivity.class).setup().get();

        choose(activity, 3);
        // Row 3 is the Calendar alias, and once it is chosen the default entry is gone from the
        // launcher list.
        assertEquals(Collections.singletonList(".Calendar Calendar"), launcherEntries());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        // The alias brings its own icon, which the launcher query reports as the calendar
        // drawable.
        assertEquals(R.drawable.fake_icon_calendar, activity.getPackageManager().queryIntentActivities(launcher, 0).get(0).getIconResource());

        choose(activity, 0);
        // Row 0 restores the default splash entry with the app's own label.
        assertEquals(Collections.singletonList(".SplashScreenActivity App Lock"), launcherEntries());
    }

    @Test
    public void reopenedScreenMarksTheEnabledAlias() {
        choose(Robolectric.buildActivity(FakeIconActivity.class).setup().get(), 9);

        ListView list = Robolectric.buildActivity(FakeIconActivity.class).setup().get().findViewById(R.id.fake_icon_list);
        // A second screen, built from scratch, checks row 9 because it reads which alias is
        // enabled rather than any state left in the first screen.
        assertEquals(9, list.getCheckedItemPosition());
    }
}
