package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Stand-in for the ads SDK's logger: writes to the Android log.
 */
public final class aan {

    public static void b(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
