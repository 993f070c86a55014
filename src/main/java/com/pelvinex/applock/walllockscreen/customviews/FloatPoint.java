/*
 * Holds a pair of float x and y coordinates, set once in the constructor and read back through the
 * getters.
 */
package com.pelvinex.applock.walllockscreen.customviews;

/**
 * 2D coordinate system representation
 */
public class FloatPoint {
    private float x, y;

    public FloatPoint(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return (x);
    }

    public float getY() {
        return (y);
    }
}
