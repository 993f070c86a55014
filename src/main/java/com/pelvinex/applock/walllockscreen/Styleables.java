/*
 * Gives the TTFView attribute array a second name; TtfStyleable.TTFView holds the very same array
 * object as R.styleable.TTFView.
 */
package com.pelvinex.applock.walllockscreen;

/**
 * Styleable arrays of the app's own attrs.xml, under the names the custom views read them by.
 */
public final class Styleables {

    public static final class TtfStyleable {
        // Attribute 0 is the font's asset path.
        public static final int[] TTFView = R.styleable.TTFView;
    }
}
