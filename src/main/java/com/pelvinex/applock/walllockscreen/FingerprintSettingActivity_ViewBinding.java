/*
 * Binds FingerprintSettingActivity's tvEnableFingerprint field to the tv_enable_fingerprint view
 * and routes that view's clicks to the activity's onClick. It keeps the view so unbind can detach
 * the listener. The constructor fails if the view is missing or is not a TextView. unbind clears
 * the field and the listener, and a second call throws IllegalStateException.
 */
package com.pelvinex.applock.walllockscreen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FingerprintSettingActivity_ViewBinding implements Unbinder {
    private FingerprintSettingActivity target;
    private View enableFingerprintView;

    public FingerprintSettingActivity_ViewBinding(final FingerprintSettingActivity fingerprintSettingActivity, View view) {
        this.target = fingerprintSettingActivity;
        View enableView = Utils.findRequiredView(view, R.id.tv_enable_fingerprint, "field 'tvEnableFingerprint' and method 'onClick'");
        fingerprintSettingActivity.tvEnableFingerprint = (TextView) Utils.castView(enableView, R.id.tv_enable_fingerprint, "field 'tvEnableFingerprint'", TextView.class);
        this.enableFingerprintView = enableView;
        // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding. The
        // performClick in onActivityResult also reaches onClick through this listener.
        enableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fingerprintSettingActivity.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        FingerprintSettingActivity fingerprintSettingActivity = this.target;
        if (fingerprintSettingActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind fail at the null check above.
        this.target = null;
        fingerprintSettingActivity.tvEnableFingerprint = null;
        this.enableFingerprintView.setOnClickListener(null);
        this.enableFingerprintView = null;
    }
}
