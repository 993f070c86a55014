/*
 * A press starts a worker thread that posts 25 animation frames to the main thread, and each frame
 * grows the rings and lowers their alpha. onDraw paints the radius and paint that the last frame
 * left behind. Whether a press starts a ripple depends on a stored preference chosen by
 * setAppLock, and drawing also needs the static rippleEnabled switch.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws three concentric ring outlines that grow from the last press point and fade out. Only the
 * two-argument constructor sets up the paint; each one assigns prefs, which onTouchEvent reads.
 */
public class RippleEffectView extends View {

    /**
     * Static, so one switch covers every instance; onDraw draws nothing while it is false.
     */
    public static boolean rippleEnabled = true;
    private SharedPreferences prefs;
    private boolean touchEnabled;
    private boolean isAppLock;
    private Paint ripplePaint = new Paint();
    private float rippleRadius;
    private float touchX, touchY;
    /**
     * Starting alpha of the ring colour, set back to 88 after each ripple.
     */
    private int rippleAlpha = 88;
    /**
     * True while a ripple runs, so presses during it start no new one.
     */
    private boolean animating;

    public RippleEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prefs = context.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
    }

    public RippleEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(Color.argb(88, 255, 255, 255));
        ripplePaint.setAlpha(88);
        ripplePaint.setStrokeWidth(3f);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        prefs = context.getSharedPreferences(
                "knock_lock_pref", Context.MODE_PRIVATE);
    }

    public RippleEffectView(Context context) {
        super(context);
        prefs = context.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
    }

    /**
     * Set by the app lock's knock overlay, so that the app-lock page's Show Touch switch governs it.
     */
    public void setAppLock(boolean isAppLock) {
        this.isAppLock = isAppLock;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read on every event, so a changed preference takes effect on the next press; both keys
        // default to true.
        touchEnabled = prefs.getBoolean(isAppLock ? "is_applock_show_touch_enable" : "is_show_touch_enable", true);
        if (event.getAction() == MotionEvent.ACTION_DOWN && !animating && touchEnabled) {
            touchX = event.getX();
            touchY = event.getY();
            final Handler handler = new Handler(Looper.getMainLooper());
            // Worked example: 25 frames 15 ms apart last about 375 ms, taking alpha from 88 down
            // to 38 and the outer radius from 0 to 50.
            new Thread(new Runnable() {

                private int frame;

                @Override
                public void run() {
                    animating = true;
                    while (frame < 25) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                rippleAlpha -= 2;
                                ripplePaint.setColor(Color.argb(rippleAlpha, 255, 255, 255));
                                rippleRadius += 2;
                                invalidate();
                            }
                        });
                        try {
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        frame++;

                        if (frame == 25) {
                            animating = false;
                            rippleRadius = 0;
                            rippleAlpha = 88;
                            // A fully transparent colour makes the next draw show no rings once
                            // the ripple has ended.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ripplePaint.setColor(Color.argb(0, 255, 255, 255));
                                    invalidate();
                                }
                            });
                        }
                    }
                }
            }).start();

        }
        // Returns View's own result, which decides whether the later events of this gesture reach
        // the view.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // touchEnabled holds the value read at the last touch event, so turning the preference off
        // hides the rings only after the next touch.
        if (touchEnabled && rippleEnabled) {
            canvas.drawCircle(touchX, touchY, rippleRadius, ripplePaint);

            // Resizing for middle ring
            canvas.drawCircle(touchX, touchY, rippleRadius - 7, ripplePaint);

            // Resizing for inner ring
            canvas.drawCircle(touchX, touchY, rippleRadius - 14, ripplePaint);
        }
    }
}
