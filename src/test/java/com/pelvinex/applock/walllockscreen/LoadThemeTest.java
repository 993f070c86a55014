/*
 * Checks which background LockScreenUtils.loadTheme and KnockLockActivity show for the theme keys
 * saved in the shared preferences, by comparing the centre pixel of the loaded image with a known
 * colour. picture writes a one-colour image to the app's files directory, loadedColour runs
 * loadTheme on a fresh ImageView, and LockWindows reads the colour back once the load has reached
 * the view. The preferences file is shared, so each test writes every key it relies on before
 * anything is loaded.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.pelvinex.applock.walllockscreen.LockWindows.prefs;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadThemeTest {

    /**
     * Writes a 40 by 40 bitmap of a single colour, PNG-encoded at quality 100, to one fixed file
     * in the files directory; each call overwrites the previous picture.
     */
    private static File picture(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaper.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The colour loadTheme puts in an image view on screen.
     */
    private static int loadedColour(boolean isAppLock) throws Exception {
        // A plain activity hosts the view with fixed 100 by 100 layout params, so the result
        // depends only on loadTheme and the saved keys.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        LockScreenUtils.loadTheme(activity, view, isAppLock);
        return LockWindows.shownColour(view);
    }

    @Test
    public void croppedPictureFileIsTheKnockLockBackground() throws Exception {
        // Source 1 with a plain file path: the activity's bg view must end up showing the
        // picture's green centre pixel.
        prefs().edit().putInt("screenlock_theme_select_from", 1)
                .putString("screenlock_theme_path", picture(0xFF00FF00).getAbsolutePath()).apply();

        KnockLockActivity lock = Robolectric.buildActivity(KnockLockActivity.class).setup().get();

        assertEquals(0xFF00FF00, LockWindows.shownColour((ImageView) lock.findViewById(R.id.bg)));
    }

    @Test
    public void pictureUriIsLoadedForTheAppLock() throws Exception {
        // Source 2 is given a file Uri string rather than a plain path, under the app-lock keys.
        prefs().edit().putInt("applock_theme_select_from", 2)
                .putString("applock_theme_path", Uri.fromFile(picture(0xFF0000FF)).toString()).apply();

        assertEquals(0xFF0000FF, loadedColour(true));
    }

    @Test
    public void transparentPresetFallsBackToBg3UnlessTheLockIsKnock() throws Exception {
        // The same transparent preset gives bg3 while current_screen_lock is 1, and stays bg_trans
        // once it is set to 0.
        prefs().edit().putInt("screenlock_theme_select_from", 3).putInt("screenlock_theme_id", R.drawable.bg_trans)
                .putInt("current_screen_lock", 1).apply();
        assertEquals(LockWindows.colourOf(R.drawable.bg3), loadedColour(false));

        prefs().edit().putInt("current_screen_lock", 0).apply();
        assertEquals(LockWindows.colourOf(R.drawable.bg_trans), loadedColour(false));
    }
}
