/*
 * A TextView that, when its XML names a font asset, creates a typeface from that file and applies
 * it. Every constructor funnels into applyTypeface, and the context-only one passes null so the
 * default typeface is kept.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.Styleables.TtfStyleable;

public class TTFTextview extends TextView {
    public TTFTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, TtfStyleable.TTFView);
            // Index 0 of TtfStyleable.TTFView is read as the font's asset path.
            String typeface = a.getString(0);

            if (typeface != null) {
                TTFTextview.this.setTypeface(Typeface.createFromAsset(TTFTextview.this.getContext().getAssets(), typeface));

            }
            // Returns the TypedArray for reuse, so it must not be read after this.
            a.recycle();
        }
    }

    public TTFTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public TTFTextview(Context context) {
        super(context);
        applyTypeface(null);
    }
}
