package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.j;

/**
 * Stand-in for the ads SDK's wrapper that hands video lifecycle callbacks to a controller.
 */
public final class bub {
    private final j.a_2 a;

    public bub(j.a_2 callbacks) {
        this.a = callbacks;
    }
}
