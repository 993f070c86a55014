/*
 * Strokes a single path handed in by PatternView, on a separate view laid over the grid. Round
 * joins and caps keep the corners between cells smooth, and the 6dp stroke uses a partly
 * transparent colour.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line through the joined cells of the PatternView that lies over it, in the same
 * coordinates.
 */
public class PatternLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PatternLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xCCFF4081);
    }

    public void setPath(Path path) {
        // Copies the caller's path into the one held here, so the caller may reuse or drop its
        // own; an empty path clears the line.
        this.path.set(path);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
