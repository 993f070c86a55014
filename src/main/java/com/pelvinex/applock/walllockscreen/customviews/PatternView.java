/*
 * Turns a finger drag over a 3x3 grid into an ordered list of cell numbers. On touch down and move
 * it finds the cell under the finger, adds it if new, and rebuilds the line through the joined
 * cells for the PatternLineView; lifting hands a copy of the list to the host. setup must run
 * before any touch or resetPattern, since both use lineView. The host also decides, through static
 * flags on two host classes, whether touches are taken at all.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvinex.applock.walllockscreen.PatternChangeActivity;
import com.pelvinex.applock.walllockscreen.knocklock.PatternLockView;
import com.pelvinex.applock.walllockscreen.lockscreen.PatternLockActivity;

import java.util.ArrayList;

/**
 * The 3x3 grid of a pattern lock. Cells are numbered 0 to 8 row by row; a finger joins each cell
 * once, and on release the joined cells go to the host: PatternLockActivity, PatternLockView or
 * PatternChangeActivity.
 */
public class PatternView extends View {
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint joinedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> joinedCells = new ArrayList<Integer>();
    private PatternLineView lineView;
    /**
     * When false, cells are still collected and handed over; only the dots and the line stay
     * hidden.
     */
    private boolean showPattern;
    /**
     * One of the three host types; handOver casts any other object to PatternChangeActivity.
     */
    private Object host;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        cellPaint.setColor(0xFFFFFFFF);
        joinedPaint.setColor(0xFFFF4081);
    }

    /**
     * The joined cells and their line are drawn only while showPattern is true.
     */
    public void setup(PatternLineView lineView, boolean showPattern, Object host) {
        this.lineView = lineView;
        this.showPattern = showPattern;
        this.host = host;
    }

    public void resetPattern(Context context) {
        joinedCells.clear();
        lineView.setPath(new Path());
        invalidate();
    }

    private boolean isAcceptingInput() {
        if (host instanceof PatternLockActivity) {
            return PatternLockActivity.acceptingInput;
        }
        if (host instanceof PatternLockView) {
            return PatternLockView.isActive;
        }
        // Any host other than the two checked above, PatternChangeActivity included, always
        // accepts input.
        return true;
    }

    private void handOver(ArrayList<Integer> cells) {
        if (host instanceof PatternLockActivity) {
            ((PatternLockActivity) host).onPatternEntered(cells);
        } else if (host instanceof PatternLockView) {
            ((PatternLockView) host).checkPattern(cells);
        } else {
            ((PatternChangeActivity) host).onPatternEntered(cells);
        }
    }

    private float cellCenterX(int cell) {
        // Cell 5 sits in column 5 % 3 = 2; with width 300 its centre x is 2.5 * 100 = 250.
        return (cell % 3 + 0.5f) * getWidth() / 3;
    }

    private float cellCenterY(int cell) {
        // Cell 5 sits in row 5 / 3 = 1; with height 300 its centre y is 1.5 * 100 = 150.
        return (cell / 3 + 0.5f) * getHeight() / 3;
    }

    private float cellRadius() {
        // On a 300x300 view the radius is 30, so each touch circle covers 60 of a 100-pixel cell,
        // and a finger passing between circles joins nothing. Centres are at least a third of the
        // shorter side apart, which is more than two radii, so the circles never overlap and at
        // most one cell matches.
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    /**
     * The cell whose circle holds the point, or -1.
     */
    private int cellAt(float x, float y) {
        float radius = cellRadius();
        for (int cell = 0; cell < 9; cell++) {
            float dx = x - cellCenterX(cell);
            float dy = y - cellCenterY(cell);
            if (dx * dx + dy * dy <= radius * radius) {
                return cell;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isAcceptingInput()) {
            // Returning false leaves ACTION_DOWN unconsumed, so the rest of that gesture is not
            // delivered here either.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern; the last one stays shown until then.
                joinedCells.clear();
            // ACTION_DOWN falls through to here on purpose, so the cell under the first touch is
            // joined too.
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                // Each cell is joined at most once; passing back over a joined cell adds nothing.
                if (cell >= 0 && !joinedCells.contains(cell)) {
                    joinedCells.add(cell);
                }
                updateLine(true, event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Redraws the line without the tail that ran to the finger.
                updateLine(false, 0, 0);
                // Lifting without touching a cell enters nothing.
                if (!joinedCells.isEmpty()) {
                    // Hands over a copy, because the next ACTION_DOWN clears joinedCells while the
                    // host may still hold the list.
                    handOver(new ArrayList<Integer>(joinedCells));
                }
                return true;
            // ACTION_CANCEL lands here: the pattern stays as it is and nothing is handed over.
            default:
                return true;
        }
    }

    /**
     * Draws the line through the joined cells, and on to the finger while it is down.
     */
    private void updateLine(boolean toFinger, float x, float y) {
        Path path = new Path();
        // When showPattern is false or no cell is joined, the empty path clears any line on
        // lineView.
        if (showPattern && !joinedCells.isEmpty()) {
            path.moveTo(cellCenterX(joinedCells.get(0)), cellCenterY(joinedCells.get(0)));
            for (int i = 1; i < joinedCells.size(); i++) {
                path.lineTo(cellCenterX(joinedCells.get(i)), cellCenterY(joinedCells.get(i)));
            }
            if (toFinger) {
                path.lineTo(x, y);
            }
        }
        lineView.setPath(path);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellRadius();
        for (int cell = 0; cell < 9; cell++) {
            if (showPattern && joinedCells.contains(cell)) {
                // A joined cell gets a filled dot of half the radius inside its ring.
                canvas.drawCircle(cellCenterX(cell), cellCenterY(cell), radius / 2, joinedPaint);
            }
            canvas.drawCircle(cellCenterX(cell), cellCenterY(cell), radius, cellPaint);
        }
    }
}
