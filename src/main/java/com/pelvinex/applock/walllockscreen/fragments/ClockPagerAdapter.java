package com.pelvinex.applock.walllockscreen.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.p;

/**
 * Modes 0 and 2 offer 10 clock pages (styles 0-9). Every other mode offers only the first 3
 * digital styles.
 */
public class ClockPagerAdapter extends p {

    private int count;
    private boolean isAppLock;

    public ClockPagerAdapter(Context context, k fm, int mode, boolean isAppLock) {
        super(fm);
        this.isAppLock = isAppLock;
        if (mode == 0 || mode == 2) {
            count = 10;
        } else {
            count = 3;
        }

    }

    @Override
    public Fragment a(int position) {
        return ClockFragment.newInstance(position, isAppLock);
    }

    @Override
    public int b() {
        return count;
    }
}
