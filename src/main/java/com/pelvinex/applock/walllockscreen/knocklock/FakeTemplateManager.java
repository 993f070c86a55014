/*
 * Shows a full-screen overlay that looks like an app dialog and closes quietly only after a
 * tap-then-hold gesture on its button. getInstance builds one shared manager, whose view is
 * rebuilt on each show from the stored template type and the given app name. Touches on the button
 * go to a GestureDetector: a single tap starts a 1.2 s timer. If a long press comes before the
 * timer ends, the device vibrates and the overlay is removed; otherwise the user is sent home and
 * dismiss calls ScreenLockManager.dismissAppLock. Any key event takes the same path as the failed
 * case.
 */
package com.pelvinex.applock.walllockscreen.knocklock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

public class FakeTemplateManager {
    /**
     * Single shared manager, which keeps the first context passed to getInstance.
     */
    private static FakeTemplateManager instance;

    private SharedPreferences prefs;
    private Context context;
    private View view;

    private FakeTemplateManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(
                "knock_lock_pref", Context.MODE_PRIVATE);
        // Builds a first view with no app name, so view is never null when show first checks its
        // parent.
        buildView("");
        // Created after buildView, which works because the touch listeners read gestureDetector
        // only when a touch arrives.
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    /**
     * Success path: a 250 ms vibration, then the overlay is removed 300 ms later; unlike dismiss,
     * it neither goes home nor calls dismissAppLock.
     */
    private void onUnlockSuccess() {
        LockScreenUtils.vibrate(context, 250);
        removeViewDelayed();
    }

    private void removeViewDelayed() {
        // The overlay shown now, not one that a later show() builds in the meantime.
        final View shownView = view;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager windowManager = LockScreenUtils.getWindowManager(context);
                    windowManager.removeView(shownView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 300);
    }

    private void buildView(String appName) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 24 picks the search template; any other value, including the default 23 when
        // nothing is stored, picks the close template.
        int type = prefs.getInt("fake_template_type", 23);

        if (type == 24) {
            view = inflater.inflate(R.layout.fake_template_seaching_view, null);
            View layoutSearch = view.findViewById(R.id.fake_template);
            ViewGroup.LayoutParams layoutParams = layoutSearch.getLayoutParams();
            // Changes the inflated params in place. Worked example: on a screen 1080 pixels wide
            // the dialog box becomes 810 pixels wide.
            layoutParams.width = (int) (0.75 * context.getResources().getDisplayMetrics().widthPixels);
            view.findViewById(R.id.fake_template_search_ok).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event goes to the detector first, so taps and long presses on the
                    // button drive GestureHandler.
                    gestureDetector.onTouchEvent(event);
                    // DOWN and UP switch the selected state to give a pressed look; returning true
                    // keeps the rest of the gesture coming to this listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.findViewById(R.id.fake_template_search_ok).setSelected(true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.findViewById(R.id.fake_template_search_ok).setSelected(false);
                    }
                    return true;
                }
            });
        } else {
            view = inflater.inflate(R.layout.fake_template_close_view, null);
            View layoutClose = view.findViewById(R.id.fake_template);
            ViewGroup.LayoutParams layoutParams = layoutClose.getLayoutParams();
            layoutParams.width = (int) (0.75 * context.getResources().getDisplayMetrics().widthPixels);
            TextView messageFake = view.findViewById(R.id.fake_message);
            // A null or empty name falls back to the generic string resource.
            if (appName != null && appName.length() > 0) {
                messageFake.setText("Unfortunately, " + appName + " has stopped");
            } else {
                messageFake.setText(context.getResources().getString(R.string.unfortunately_app_stopped));
            }

            // Same touch handling as the search template's button.
            view.findViewById(R.id.fake_template_close_ok).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    gestureDetector.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.findViewById(R.id.fake_template_close_ok).setSelected(true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.findViewById(R.id.fake_template_close_ok).setSelected(false);
                    }
                    return true;
                }
            });
        }


    }

    public void show(String appName) {
        try {
            int type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // The full-screen, opaque window has no FLAG_NOT_FOCUSABLE, so it can take focus and
            // get key events. Before Android O (API 26) it uses TYPE_PHONE instead of
            // TYPE_APPLICATION_OVERLAY.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.OPAQUE);
            // Rebuilt on each show so the current type setting and app name apply; an overlay
            // still shown is taken down first, as nothing could remove it once replaced.
            if (view.getParent() != null) {
                LockScreenUtils.getWindowManager(context).removeView(view);
            }
            buildView(appName);
            // Focus in touch mode, together with requestFocus after addView, lets the key listener
            // receive hardware keys such as Back.
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Any key event, whether down or up, leaves for the home screen and dismisses
                    // the overlay.
                    LockScreenUtils.goToHome(context);
                    dismiss();
                    return true;
                }
            });


            WindowManager windowManager = LockScreenUtils.getWindowManager(context);
            windowManager.addView(view, layoutParams);
            view.requestFocus();
        } catch (Throwable e) {
            Log.e("exception", "add fake template " + e);
        }
    }

    public void dismiss() {
        // dismissAppLock runs at once, while the overlay is removed 320 ms later on the main
        // thread.
        ScreenLockManager.getInstance(context).dismissAppLock();
        // Captured now, so the delayed removal targets this overlay even if show replaces view
        // first.
        final View shownView = view;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager windowManager = LockScreenUtils.getWindowManager(context);
                    windowManager.removeView(shownView);
                } catch (Throwable e) {
                    Log.e("exception fake", "" + e);
                }
            }
        }, 320);
    }

    /**
     * Shared by the button listeners of both templates; rebuilt views keep using this one
     * detector.
     */
    private GestureDetector gestureDetector;

    /**
     * Later calls ignore their context, and the first one is kept.
     */
    public static FakeTemplateManager getInstance(Context context) {
        if (instance == null) {
            instance = new FakeTemplateManager(context);
        }
        return instance;
    }

    /**
     * Turns button touches into the unlock decision: a tap, then a long press before the tap's
     * timer ends.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        private boolean longPressed;
        private CountDownTimer tapTimer;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            return false;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Each tap clears any earlier long press, so only a hold that follows this tap counts.
            longPressed = false;
            // Only the latest tap's timer decides.
            if (tapTimer != null) {
                tapTimer.cancel();
            }
            // A single 1200 ms step: onTick does nothing and onFinish decides. Worked example: a
            // tap at 0 ms, then a finger held until the long press fires before 1200 ms, leaves
            // longPressed true and runs the unlock path; a lone tap goes home instead.
            tapTimer = new CountDownTimer(1200, 1200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (longPressed) {
                        onUnlockSuccess();
                    } else {
                        LockScreenUtils.goToHome(context);
                        dismiss();
                    }
                }
            };
            tapTimer.start();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Read only when a pending tap timer finishes, so a long press with no tap before it
            // has no effect.
            longPressed = true;
        }
    }
}
