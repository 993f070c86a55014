package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest: a request carries nothing, since no ad ever loads.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
