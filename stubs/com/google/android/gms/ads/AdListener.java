package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener: the callbacks the app overrides, all empty.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
