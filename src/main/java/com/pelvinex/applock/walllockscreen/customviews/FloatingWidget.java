/*
 * Shows one image in a system overlay window and moves that window to follow the finger.
 * getInstance creates the one shared widget on its first call and keeps the display metrics of
 * that first context; later calls ignore their context. show adds the view to the window manager,
 * each ACTION_MOVE touch then goes through updatePosition, and hide removes the view. Every window
 * call catches its exception and only logs it, so any failure in adding, moving or removing the
 * view leaves nothing but a log line.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

public class FloatingWidget {

    private final static String TAG = "knocklock";

    /**
     * Single shared widget, null until the first getInstance call.
     */
    private static FloatingWidget instance = null;
    /**
     * Screen size taken from the first context; the touch listener uses it to turn raw screen
     * coordinates into offsets from the screen centre.
     */
    private static DisplayMetrics screenMetrics = null;

    private Context context;
    private ImageView view;

    public static FloatingWidget getInstance(Context ctx) {
        if (instance == null) {
            instance = new FloatingWidget(ctx);
            screenMetrics = ctx.getResources().getDisplayMetrics();
        }
        return instance;
    }

    private FloatingWidget(Context ctx) {
        context = ctx;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the window manager becomes its host in show.
        view = (ImageView) inflater.inflate(
                R.layout.floting_widget_view, null);

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        final int x = (int) event.getRawX();
                        final int y = (int) event.getRawY();
                        // Worked example: on a 1080 x 1920 screen, a raw touch at (540, 960) gives
                        // (0, 0), and one at (740, 960) gives (200, 0).
                        updatePosition(x - screenMetrics.widthPixels / 2, y - screenMetrics.heightPixels / 2);
                        return true;
                }
                return false;

            }
        });
    }

    public void show() {

        try {
            WindowManager windowManager = LockScreenUtils
                    .getWindowManager(context);
            // The overlay type depends on the API level: TYPE_APPLICATION_OVERLAY from Android O
            // (API 26) on, and TYPE_SYSTEM_ALERT before that. The flags keep the window from
            // taking focus and let touches outside it pass to the windows behind.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            // Starting offset, used until the first drag.
            params.x = 200;
            params.y = 200;
            windowManager.addView(view, params);

        } catch (Exception e) {
            Log.i(TAG, "exception occurred in add view.");
        }
    }

    public void updatePosition(int x, int y) {
        try {
            WindowManager windowManager = LockScreenUtils
                    .getWindowManager(context);
            // A fresh params object with the same size, type and flags as in show, so only the
            // position changes.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            params.x = x;
            params.y = y;
            // Throws if show has not added the view yet; the catch below only logs it.
            windowManager.updateViewLayout(view, params);
        } catch (Exception e) {
            Log.i(TAG, "exception occurred in update view.");
        }

    }

    public void hide() {
        // Guards against an unset context or view; removing a view that is not shown throws and is
        // only logged.
        if (context != null && view != null) {
            try {
                WindowManager windowManager = LockScreenUtils
                        .getWindowManager(context);
                windowManager.removeView(view);
            } catch (Exception e) {
                Log.i(TAG, "exception occurred in remove view.");
            }
        }
    }

    public ImageView getView() {
        return this.view;
    }

}
