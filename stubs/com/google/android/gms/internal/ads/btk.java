package com.google.android.gms.internal.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's initialisation singleton that MobileAds calls: there is no ad
 * service to start.
 */
public final class btk {
    private static final btk a = new btk();

    private btk() {
    }

    public static btk a() {
        return a;
    }

    public final void a(Context context, String appId, btn settings) {
    }
}
