/*
 * Robolectric tests of MainActivity as opened by MainWindow.start. They check its two tab pages,
 * the service and permission requests it makes on opening, where a gallery pick on the app-lock
 * page is stored, and the camera path. That path waits for permissions, then starts the capture
 * and after it the crop screen. Each test opens a fresh activity; the gallery test writes a
 * preference first so the pick is filed under the app-lock keys.
 */
package com.pelvinex.applock.walllockscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.pelvinex.applock.walllockscreen.applist.AppLockSettingsFragment;
import com.pelvinex.applock.walllockscreen.applist.SettingsFragment;
import com.pelvinex.applock.walllockscreen.service.LockService;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tab order matters here. Position 0 is the screen-lock page and 1 the app-lock page, and the
     * tab titles and the pager's adapter are checked at the same positions.
     */
    @Test
    public void showsBothPagesUnderTabsStartsLockServiceAndAsksPermissions() throws Exception {
        MainActivity activity = MainWindow.start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.screenlock), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.applock), tabs.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof SettingsFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof AppLockSettingsFragment);
        // The service start is read from the application's shadow, not the activity's.
        // getNextStartedService pops the queue, so this reads the first service started during
        // setup.
        assertEquals(LockService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // MainWindow.start cleared only the started activities, so the permission request made
        // during setup is still readable; only its inclusion of CAMERA is asserted.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void galleryPickOnAppLockPageIsStoredAsAppLockTheme() throws Exception {
        // Written before the activity opens so the value is in place when the activity reads it;
        // under 1 the test expects the app-lock theme keys.
        LockWindows.prefs().edit().putInt("current_applock_type", 1).apply();
        MainActivity activity = MainWindow.start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1 is made current first so the pick runs with the app-lock tab showing.
        MainWindow.pickFromGallery(activity, MainWindow.page(activity, AppLockSettingsFragment.class));

        File theme = new File(activity.getFilesDir(), "myapplock_cropped_bg.jpg");
        assertEquals(theme.getAbsolutePath(), LockWindows.prefs().getString("applock_theme_path", null));
        // A non-empty file shows the cropped picture was written, not only its path saved.
        assertTrue(theme.length() > 0);
        assertEquals(1, LockWindows.prefs().getInt("applock_theme_select_from", 0));
    }

    @Test
    public void cameraWaitsForItsPermissionsThenCropsThePhoto() throws Exception {
        MainActivity activity = MainWindow.start();
        activity.pickImageFromCamera("photo.jpg");
        // Without the granted permissions the first call starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With camera and storage both granted, the second call starts the capture for a result.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.pickImageFromCamera("photo.jpg");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertTrue(capture.intent.getExtras().get(MediaStore.EXTRA_OUTPUT) instanceof Uri);
        // The result data is null, so the photo is expected at the EXTRA_OUTPUT uri rather than in
        // the intent. Idling the looper lets posted work start the crop screen.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop output lands in the files directory under the name given to
        // pickImageFromCamera.
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "photo.jpg")),
                crop.getExtras().get("com.yalantis.ucrop.OutputUri"));
    }
}
