package com.fingerprint.auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Small replacement for the fingerprint library's FingerprintAuth, over
 * FingerprintManager.authenticate (API 23+): after maxAttempts failed fingers it stops listening
 * and reports an error.
 */
public class FingerprintAuth {
    private final FingerprintManager fingerprintManager;
    private int maxAttempts;

    public interface Callback {
        void onSuccess();

        void onFailure();

        void onError();
    }

    public FingerprintAuth(Context context) {
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public FingerprintAuth setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        return this;
    }

    /**
     * The error the system sends after this class cancels is not passed on, so onError comes once.
     */
    public void start(final Callback callback) {
        final CancellationSignal cancellationSignal = new CancellationSignal();
        this.fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            private int failures;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailure();
                if (++failures >= maxAttempts) {
                    cancellationSignal.cancel();
                    callback.onError();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!cancellationSignal.isCanceled()) {
                    callback.onError();
                }
            }
        }, null);
    }
}
