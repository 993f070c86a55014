/*
 * Pages through clock styles, passing each position to ClockFragment as its style number along
 * with the shared app-lock flag.
 */
package com.pelvinex.applock.walllockscreen.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ClockPagerAdapter extends FragmentPagerAdapter {

    private int count;
    private boolean isAppLock;

    public ClockPagerAdapter(Context context, FragmentManager fm, int mode, boolean isAppLock) {
        super(fm);
        this.isAppLock = isAppLock;
        if (mode == 0 || mode == 2) {
            // Ten pages give styles 0 to 9, both digital and analog. Three pages give only the
            // digital styles 0 to 2.
            count = 10;
        } else {
            count = 3;
        }

    }

    @Override
    public Fragment getItem(int position) {
        return ClockFragment.newInstance(position, isAppLock);
    }

    @Override
    public int getCount() {
        return count;
    }
}
