/*
 * Connects HideAppIcon's scHideIcon and frameLayoutContent fields to their views. Clicks on
 * btn_try, ll_hide_icon and btn_try_manage_space all go to the activity's single onClick, which
 * branches on the view id. The three clickable views are kept so unbind can remove their
 * listeners, and unbind also clears both fields and the target. The constructor fails when a
 * required view is missing or of the wrong type, and a second unbind throws IllegalStateException.
 */
package com.pelvinex.applock.walllockscreen;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HideAppIcon_ViewBinding implements Unbinder {
    private HideAppIcon target;
    private View tryButtonView;
    private View hideIconView;
    private View manageSpaceButtonView;

    public HideAppIcon_ViewBinding(final HideAppIcon hideAppIcon, View view) {
        this.target = hideAppIcon;

        // Both fields must be set before HideAppIcon.onCreate touches them, which is why
        // ButterKnife.bind runs first there.
        hideAppIcon.scHideIcon = Utils.findRequiredViewAsType(view, R.id.sc_hide_icon, "field 'scHideIcon'", SwitchCompat.class);
        hideAppIcon.frameLayoutContent = Utils.findRequiredViewAsType(view, R.id.fl_adplaceholder, "field 'frameLayoutContent'", FrameLayout.class);
        View clickView = Utils.findRequiredView(view, R.id.btn_try, "method 'onClick'");
        this.tryButtonView = clickView;
        // Each listener is a DebouncingOnClickListener, which suppresses rapid repeated clicks
        // before calling onClick.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                hideAppIcon.onClick(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.ll_hide_icon, "method 'onClick'");
        this.hideIconView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                hideAppIcon.onClick(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.btn_try_manage_space, "method 'onClick'");
        this.manageSpaceButtonView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                hideAppIcon.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        HideAppIcon hideAppIcon = this.target;
        if (hideAppIcon == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind fail at the null check above.
        this.target = null;
        hideAppIcon.scHideIcon = null;
        hideAppIcon.frameLayoutContent = null;
        this.tryButtonView.setOnClickListener(null);
        this.tryButtonView = null;
        this.hideIconView.setOnClickListener(null);
        this.hideIconView = null;
        this.manageSpaceButtonView.setOnClickListener(null);
        this.manageSpaceButtonView = null;
    }
}
