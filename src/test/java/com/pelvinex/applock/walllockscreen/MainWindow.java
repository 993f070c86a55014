/*
 * Drives MainActivity for the page tests. start resets the static app-lock page, grants the
 * overlay permission and returns a fully set-up activity, and page finds a fragment by type. The
 * click helpers tap a view on a page or on the latest dialog, then run the main looper so posted
 * work settles. checkLockTypeRows and pickFromGallery chain these helpers with the activity
 * shadow's started-activity queue. Each read pops that queue, so intents are read in the order
 * they were started.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.pelvinex.applock.walllockscreen.applist.AppLockSettingsFragment;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the main window and its two pages: opens MainActivity as a user with the
 * overlay permission would, and taps through its pages and dialogs.
 */
final class MainWindow {

    /**
     * Writes a field, private or not, by reflection; the null target only works because the field
     * is static.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The app-lock page is a singleton that would otherwise come from an earlier test's window.
     * The permission request of onCreate is taken off the started activities.
     */
    static MainActivity start() throws Exception {
        // Must run before the activity is built, or the page would reuse the fragment of an
        // earlier test.
        setStatic(AppLockSettingsFragment.class, "instance", null);
        // Set before setup so onCreate sees the permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Later getNextStartedActivity calls in the tests then return only what the test itself
        // triggers.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Returns the first attached fragment that is an instance of type, subclasses included. With
     * no match it fails the test rather than returning null.
     */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, such as showing a dialog, before
        // the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    static void clickInDialog(int id) {
        // This is always the most recent dialog, so it must be the one the previous click opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * which is one of the Dialog.BUTTON_ constants, for example Dialog.BUTTON_POSITIVE.
     */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the lock-type dialog from the page's security row once for each of its rows, taps the
     * row and checks that the dialog goes and that row's setup screen opens for the given lock.
     */
    static void checkLockTypeRows(MainActivity activity, Fragment page, boolean isAppLockSetting) {
        // rows and screens are parallel arrays: row i must open screens[i]. For example, the
        // pattern row at index 1 opens PatternChangeActivity.
        int[] rows = {R.id.tv_knock_lock, R.id.tv_pattern_lock, R.id.tv_time_lock};
        Class<?>[] screens = {KnockLockChangeActivity.class, PatternChangeActivity.class, TimePasswordChangeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The dialog is reopened for every row, because each pass checks it is gone after the
            // choice.
            click(page, R.id.ll_security_type);
            Dialog dialog = ShadowDialog.getLatestDialog();
            clickInDialog(rows[i]);
            assertFalse(dialog.isShowing());
            // Each pass pops one started activity, so a row that started two screens would make
            // the next pass read the wrong one.
            Intent setup = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), setup.getComponent().getClassName());
            // The default is the opposite of the expected value, so a missing extra fails the
            // check instead of passing by chance.
            assertEquals(isAppLockSetting, setup.getBooleanExtra("is_app_lock_setting", !isAppLockSetting));
        }
    }

    /**
     * Taps the page's wallpaper row and the dialog's gallery button, picks a picture and lets the
     * crop screen run on it, handing each result back to MainActivity.
     */
    static void pickFromGallery(MainActivity activity, Fragment page) throws Exception {
        // A real 40 by 30 PNG is written so the crop screen has an image it can decode.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(page, R.id.tv_change_wallpaper);
        clickInDialog(R.id.button_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick result carries the file uri as its data, as a gallery's result would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        // MainActivity starts the crop intent for a result once the looper has run. The intent is
        // then run in its own activity so a real result comes back.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only create is run, and the crop screen's result code and intent are read from its
        // shadow right after. The test therefore depends on both being set by the end of create.
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        // The crop intent is handed back as the request so MainActivity can match the result to
        // the request it made.
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
