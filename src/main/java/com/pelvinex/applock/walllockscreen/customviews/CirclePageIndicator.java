/*
 * Draws one dot per adapter page, spaced evenly and centred, and fills the dot at currentPage.
 * setViewPager must come first: it registers this view as the pager's listener and reads the
 * starting page. Until then, or while the pager has no adapter, nothing is drawn. Every pager
 * callback goes on to the one listener set through setOnPageChangeListener, and onPageSelected
 * also moves the highlight and redraws.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot highlighted. It
 * listens to the pager itself and passes every pager event on to the listener set on it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index of the highlighted dot; a value outside 0 to count-1 highlights no dot at all.
     */
    private int currentPage;
    private float radius;
    private Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp, so 8 pixels at a density of 2.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(Color.rgb(33, 150, 243));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // Reads the pager's page so the right dot is lit before the first swipe.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one listener is kept: setting another replaces it, and null stops the forwarding.
        pageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one dot diameter plus the vertical padding; width takes whatever the parent's
        // spec allows.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Dots are one diameter apart and centred as a group.
        float step = 4 * radius;
        // Example: radius 8, width 200 and count 3 give step 32 and startX (200 - 64) / 2 = 68, so
        // the dots sit at 68, 100 and 132. With count 0 the loop draws nothing.
        float startX = (getWidth() - (count - 1) * step) / 2;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, y, radius, i == currentPage ? selectedPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight moves only on selection, not while a page is partway through a scroll.
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
