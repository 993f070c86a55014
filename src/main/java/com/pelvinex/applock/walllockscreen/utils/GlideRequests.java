/*
 * Typed entry points that cast Glide.with for a context, support fragment or view to
 * GlideRequestManager, so chains return GlideRequestBuilder; the cast needs Glide set up to create
 * that manager.
 */
package com.pelvinex.applock.walllockscreen.utils;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideRequests {
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager with(android.support.v4.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    public static GlideRequestManager with(View view) {
        return (GlideRequestManager) Glide.with(view);
    }
}
