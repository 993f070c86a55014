/*
 * Drives one walk through the first screens. start() builds the splash, captures it, advances the
 * main looper so its delayed start fires, and then builds whatever activity the splash started,
 * using that very intent. show() lays a screen out at display size, prints its visible texts
 * through printTexts() and saves a PNG. findPager() decides whether the next screen is captured
 * once or page by page, for example X-page0.png, X-page1.png and so on for a screen X. A new PNG
 * replaces any earlier file of the same name.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not part of the plain test run: Robolectric plays the host, launches
 * the manifest's launcher activity, lets its timer run, follows to the screen it opens, prints the
 * visible texts of each screen and writes a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show("SplashScreenActivity", splash);
        // Four seconds of simulated time pass, so any timer the splash posted within that span
        // runs; if the splash has started nothing by then, next is null and the print below
        // throws.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("opened: " + next.getComponent().getClassName());
        // Building from the captured intent hands the next screen the same extras the splash put
        // on it; the class is loaded by name because only the intent carries it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewPager pager = findPager(screen.getWindow().getDecorView());
        // Without a pager the screen is captured once and the run ends.
        if (pager == null) {
            show(screen.getClass().getSimpleName(), screen);
            return;
        }
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Jumping without a smooth scroll, then idling the looper, lets the pager settle and
            // add the page's fragment before drawing, so each PNG shows a single page.
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            show(screen.getClass().getSimpleName() + "-page" + page, screen);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // An EXACTLY spec at display size makes the decor view fill the screen, and layout gives
        // every view its bounds, so both the visibility test in printTexts and draw see real
        // positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        System.out.println("== " + name + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        // Drawing into an ARGB_8888 bitmap under the native graphics mode yields actual pixels;
        // the quality value 100 is ignored for PNG, which is lossless.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs makes target/screens below the working directory; its result is not checked, so a
        // folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("written: " + file);
    }

    private static void printTexts(View view) {
        // A hidden view, or one lying wholly outside the visible area, ends the walk for its whole
        // subtree, so the pager's neighbouring pages, laid out beside the shown one, print
        // nothing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped, so the output holds only what a reader could see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static ViewPager findPager(View view) {
        // Depth-first in child order: the first pager found wins, and null means the screen has
        // none.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
