package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.btk;
import com.google.android.gms.internal.ads.btn;

public class MobileAds {

    public static final class a_2 {
        private btn a;

        final btn a() {
            return a;
        }
    }

    /**
     * Same as passing null settings.
     */
    public static void a(Context context, String str) {
        a(context, str, null);
    }

    /**
     * Null settings forwards null; otherwise the value held by settings is forwarded.
     */
    @Deprecated
    public static void a(Context context, String str, a_2 settings) {
        btk.a().a(context, str, settings == null ? null : settings.a());
    }
}
