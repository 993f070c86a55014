/*
 * Declares no members of its own; implementers supply ViewPager's page-change callbacks.
 */
package com.pelvinex.applock.walllockscreen.customviews;

import android.support.v4.view.ViewPager;

public interface ViewPagerListener extends ViewPager.OnPageChangeListener {

}
