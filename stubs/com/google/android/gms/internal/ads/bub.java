package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for the ads SDK's wrapper that hands video lifecycle callbacks to a controller.
 */
public final class bub {
    private final VideoController.VideoLifecycleCallbacks a;

    public bub(VideoController.VideoLifecycleCallbacks callbacks) {
        this.a = callbacks;
    }
}
