package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/**
 * Stand-in for the ads SDK's video controller interface that VideoController calls.
 */
public interface bsw {

    void a(bub callbacks) throws RemoteException;
}
