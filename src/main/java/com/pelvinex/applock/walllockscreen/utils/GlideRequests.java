package com.pelvinex.applock.walllockscreen.utils;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.e_2;

/**
 * Static entry points. Each cast throws ClassCastException unless Glide returns a
 * GlideRequestManager.
 */
public final class GlideRequests {
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) e_2.b(context);
    }

    public static GlideRequestManager with(android.support.v4.app.g fragment) {
        return (GlideRequestManager) e_2.a(fragment);
    }

    public static GlideRequestManager with(View view) {
        return (GlideRequestManager) e_2.a(view);
    }
}
