/*
 * Two-tab pager: position 0 is the screen-lock settings page and position 1 the app-lock settings
 * page, with titles taken from string resources.
 */
package com.pelvinex.applock.walllockscreen.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.applist.AppLockSettingsFragment;
import com.pelvinex.applock.walllockscreen.applist.SettingsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed at two, matching the positions handled in getItem and getPageTitle.
     */
    private int count = 2;
    private Context ctx;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        ctx = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the app-lock title.
        if (position == 0)
            return ctx.getResources().getString(R.string.screenlock);
        else
            return ctx.getResources().getString(R.string.applock);
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment receives its own position through its factory method.
        if (position == 1) {
            return AppLockSettingsFragment.newInstance(position);
        } else {
            return SettingsFragment.getInstance(position);
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
