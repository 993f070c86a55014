/*
 * Pairs one video controller with one set of lifecycle callbacks, in whichever order they arrive.
 * Both fields live under mLock. Each setter registers the callbacks with the controller, wrapped
 * in a bub, once both are present. Either may be set any number of times, and the latest of each
 * wins.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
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
public final class VideoController {
    private final Object mLock = new Object();
    @GuardedBy("mLock")
    private bsw mController;
    @GuardedBy("mLock")
    private VideoLifecycleCallbacks mCallbacks;

    /**
     * Setting a controller re-applies any callbacks stored earlier.
     */
    public final void setController(bsw controller) {
        synchronized (this.mLock) {
            this.mController = controller;
            if (this.mCallbacks != null) {
                // Runs while mLock is still held. Java monitors are re-entrant for the same
                // thread, so the nested synchronized block in setVideoLifecycleCallbacks does not
                // block.
                setVideoLifecycleCallbacks(this.mCallbacks);
            }
        }
    }

    public final bsw getController() {
        bsw result;
        synchronized (this.mLock) {
            // Read under the lock so that a controller set on another thread is seen; the value is
            // null until setController has run.
            result = this.mController;
        }
        return result;
    }

    /**
     * Callbacks are stored even before a controller exists. A RemoteException is logged, not
     * thrown, and the callbacks stay stored.
     */
    public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        // A null argument throws before the lock is taken, leaving the stored callbacks and
        // controller untouched.
        Preconditions.checkNotNull(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.mLock) {
            this.mCallbacks = callbacks;
            if (this.mController == null) {
                return;
            }
            try {
                this.mController.a(new bub(callbacks));
            } catch (RemoteException e) {
                aan.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static class VideoLifecycleCallbacks {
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
