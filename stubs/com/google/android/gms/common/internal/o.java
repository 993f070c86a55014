package com.google.android.gms.common.internal;

/**
 * Stand-in for the play-services Preconditions: a null check that throws with the given message.
 */
public final class o {

    public static void a(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }
}
