/*
 * Pages through theme previews, passing each position to ThemeFragment as the theme index.
 */
package com.pelvinex.applock.walllockscreen.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ThemePagerAdapter extends FragmentPagerAdapter {

    private int count;

    public ThemePagerAdapter(Context context, FragmentManager fm,
                             boolean showWallpaper, int mode) {
        super(fm);
        // 13 pages cover only the bundled backgrounds, indexes 0 to 12. 14 pages add index 13, the
        // system wallpaper preview, and are used only when showWallpaper is false and mode is 0 or
        // 2.
        if (showWallpaper) {
            count = 13;
        } else {
            if (mode == 0 || mode == 2) {
                count = 14;
            } else {
                count = 13;
            }

        }
    }

    @Override
    public Fragment getItem(int position) {
        return ThemeFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }

}
