/*
 * Passes a context, an app id and an optional settings value to btk.a().a. The two-argument
 * overload funnels into the three-argument one, so there is a single call path.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.btk;
import com.google.android.gms.internal.ads.btn;

public class MobileAds {

    public static final class Settings {
        private btn value;

        /**
         * Package-private, so only code in this package can read the held value; initialize uses
         * it to unwrap settings.
         */
        final btn getValue() {
            return value;
        }
    }

    /**
     * Same as passing null settings.
     */
    public static void initialize(Context context, String appId) {
        initialize(context, appId, null);
    }

    /**
     * Null settings forwards null; otherwise the value held by settings is forwarded.
     */
    @Deprecated
    public static void initialize(Context context, String appId, Settings settings) {
        btk.a().a(context, appId, settings == null ? null : settings.getValue());
    }
}
