/*
 * An EditText that applies a font file from the assets, named by its XML font attribute, as its
 * typeface. Each constructor calls the same helper, and without an AttributeSet the default
 * typeface is kept.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvinex.applock.walllockscreen.Styleables.TtfStyleable;

/**
 * 自定义字体ttf
 */

public class TTFEditText extends EditText {
    public TTFEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, TtfStyleable.TTFView);
            // The first attribute of TtfStyleable.TTFView holds the asset path; if it is unset,
            // the string is null and the typeface is left alone.
            String typeface = a.getString(0);

            if (typeface != null) {
                TTFEditText.this.setTypeface(Typeface.createFromAsset(TTFEditText.this.getContext().getAssets(), typeface));

            }
            // Recycled only inside the null check, since nothing was obtained otherwise.
            a.recycle();
        }
    }

    public TTFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public TTFEditText(Context context) {
        super(context);
        applyTypeface(null);
    }
}
