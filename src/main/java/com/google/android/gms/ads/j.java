package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.internal.ads.aan;
import com.google.android.gms.internal.ads.bsw;
import com.google.android.gms.internal.ads.bub;
import com.google.android.gms.internal.ads.qj;

import javax.annotation.concurrent.GuardedBy;

/**
 * Holds the latest controller and callbacks under one lock, so they get joined whichever one
 * arrives first.
 */
@qj
public final class j {
    private final Object a = new Object();
    @GuardedBy("mLock")
    private bsw b;
    @GuardedBy("mLock")
    private a_2 c;

    /**
     * Setting a controller re-applies any callbacks stored earlier.
     */
    public final void a(bsw controller) {
        synchronized (this.a) {
            this.b = controller;
            if (this.c != null) {
                a(this.c);
            }
        }
    }

    public final bsw a() {
        bsw result;
        synchronized (this.a) {
            result = this.b;
        }
        return result;
    }

    /**
     * Callbacks are stored even before a controller exists. A RemoteException is logged, not
     * thrown, and the callbacks stay stored.
     */
    public final void a(a_2 callbacks) {
        o.a(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.a) {
            this.c = callbacks;
            if (this.b == null) {
                return;
            }
            try {
                this.b.a(new bub(callbacks));
            } catch (RemoteException e) {
                aan.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static class a_2 {
        public void a() {
        }

        public void a(boolean z) {
        }

        public void b() {
        }

        public void c() {
        }

        public void d() {
        }
    }
}
