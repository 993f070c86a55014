/*
 * Robolectric tests of the app chooser ApplockSettings and the LockedAppStore file behind it.
 * Before each test the store's singleton is cleared and three launcher apps are registered with
 * the package manager, so every test builds its list from the same apps and reads the store
 * afresh. Clearing the singleton again inside a test forces the next getInstance to load from the
 * saved file.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.applist.AppLockSettingsFragment;
import com.pelvinex.applock.walllockscreen.lockapp.ApplockSettings;
import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Before
    public void installApps() throws Exception {
        MainWindow.setStatic(LockedAppStore.class, "instance", null);
        for (String name : new String[]{"Camera", "Calendar", "Music Cam"}) {
            ResolveInfo app = new ResolveInfo();
            app.nonLocalizedLabel = name;
            app.activityInfo = new ActivityInfo();
            app.activityInfo.applicationInfo = new ApplicationInfo();
            // Package names are lowercased with spaces turned to dots, so Music Cam becomes
            // com.example.music.cam.
            app.activityInfo.packageName = app.activityInfo.applicationInfo.packageName = "com.example." + name.toLowerCase().replace(' ', '.');
            app.activityInfo.name = app.activityInfo.packageName + ".Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        }
    }

    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        // Every row must also show an icon, or the assertion fails here.
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        // Returns the row's name, with " locked" added when its checkbox is ticked, so one string
        // checks both.
        return ((TextView) row.findViewById(R.id.app_name)).getText() + (((CheckBox) row.findViewById(R.id.lock_enable)).isChecked() ? " locked" : "");
    }

    @Test
    public void searchingAndTappingAnAppLocksItAndTheAppLockPageCountsIt() throws Exception {
        MainActivity main = MainWindow.start();
        AppLockSettingsFragment page = MainWindow.page(main, AppLockSettingsFragment.class);
        MainWindow.click(page, R.id.ll_choose_apps_to_lock);
        ApplockSettings choose = Robolectric.buildActivity(ApplockSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = choose.findViewById(R.id.app_list);
        // The test expects four rows for the three registered apps.
        assertEquals(4, list.getCount());

        ((EditText) choose.findViewById(R.id.et_search)).setText("ca");
        // Waits for the filter instead of reading the count at once. Only Calendar and Camera must
        // remain, so Music Cam, which holds "ca" only inside its name, is left out.
        assertTrue(LockWindows.waitFor(() -> list.getCount() == 2));
        // Lets the list lay out its rows before getChildAt reads them.
        LockWindows.idle(100);
        assertEquals("Calendar", row(list, 0));
        // Taps the second row, Camera, which should tick it and lock the app.
        list.performItemClick(list.getChildAt(1), 1, 1);
        LockWindows.idle(100);
        assertEquals("Camera locked", row(list, 1));

        choose.onBackPressed();
        assertTrue(choose.isFinishing());
        // Called directly so the page re-reads the store count after the chooser closes.
        page.onResume();
        assertEquals("Locked Apps : 1", ((TextView) page.getView().findViewById(R.id.tv_locked_apps)).getText().toString());
    }

    @Test
    public void lockedListSurvivesARestartAndASecondTapUnlocks() throws Exception {
        ApplockSettings choose = Robolectric.buildActivity(ApplockSettings.class).setup().get();
        ListView list = choose.findViewById(R.id.app_list);
        // Position 2 of the unfiltered list is expected to be Camera; tapping it saves the store.
        list.performItemClick(null, 2, 2);
        // Clearing the singleton makes getInstance load from the file, which shows the lock was
        // written out.
        MainWindow.setStatic(LockedAppStore.class, "instance", null);
        assertEquals("[com.example.camera]", LockedAppStore.getInstance(choose).getLockedApps().toString());

        list.performItemClick(null, 2, 2);
        MainWindow.setStatic(LockedAppStore.class, "instance", null);
        assertFalse(LockedAppStore.getInstance(choose).getLockedApps().contains("com.example.camera"));
    }

    @Test
    public void aSavedListThatCannotBeReadIsNotOverwritten() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LockedAppStore.getInstance(app).addLockedApp("com.example.camera");
        File file = app.getFileStreamPath("app_lock_data");
        byte[] data = Files.readAllBytes(file.toPath());
        // As another version of the class wrote it: the serialVersionUID after the class name differs.
        data[new String(data, StandardCharsets.ISO_8859_1).indexOf("LockedAppStore") + 14] ^= 1;
        Files.write(file.toPath(), data);
        MainWindow.setStatic(LockedAppStore.class, "instance", null);

        // Loading the changed stream must fail; the assertion below then checks that the store
        // left the file byte for byte as it was.
        LockedAppStore.getInstance(app);

        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }
}
