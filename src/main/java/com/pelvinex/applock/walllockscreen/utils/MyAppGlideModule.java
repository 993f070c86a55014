/*
 * Extends AppGlideModule without overriding any of its methods.
 */
package com.pelvinex.applock.walllockscreen.utils;

public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
