/*
 * A Button that, when its XML sets the font attribute, loads that font file from the app's assets
 * and uses it as its typeface. Every constructor runs the same lookup, and the context-only
 * constructor passes null so the default typeface stays.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvinex.applock.walllockscreen.Styleables.TtfStyleable;

public class TTFButton extends Button {
    public TTFButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {

        if (attrs != null) {
            // Index 0 of TtfStyleable.TTFView is read as the asset path of the font.
            TypedArray a = getContext().obtainStyledAttributes(attrs, TtfStyleable.TTFView);
            String typeface = a.getString(0);

            if (typeface != null) {
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), typeface));

            }

            // Returns the TypedArray for reuse, so it must not be read after this.
            a.recycle();

        }
    }

    public TTFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public TTFButton(Context context) {
        super(context);
        applyTypeface(null);
    }
}
