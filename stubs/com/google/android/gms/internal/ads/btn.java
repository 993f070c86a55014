package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads SDK's initialisation settings that MobileAds forwards; it holds none.
 */
public final class btn {
}
