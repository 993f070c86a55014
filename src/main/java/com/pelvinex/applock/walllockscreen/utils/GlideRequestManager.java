package com.pelvinex.applock.walllockscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

import java.io.File;

/**
 * Request manager whose overrides forward to named methods that return GlideRequestBuilder.
 * Callers reach it through GlideRequests.
 */
public class GlideRequestManager extends k {
    @Override
    public j a(Uri uri) {
        return drawableFromUri(uri);
    }

    @Override
    public j a(File file) {
        return drawableFromFile(file);
    }

    @Override
    public j a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public j a(Integer resourceId) {
        return drawableFromResource(resourceId);
    }

    @Override
    public j f() {
        return bitmapRequest();
    }

    @Override
    public j g() {
        return drawableRequest();
    }

    public GlideRequestManager(e_2 glide, com.bumptech.glide.c.h lifecycle, m requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Builds the builder subclass directly, so every request started here is a
     * GlideRequestBuilder.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<ResourceType>(a, this, resourceClass, b);
    }

    public GlideRequestBuilder<Bitmap> bitmapRequest() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<Drawable> drawableRequest() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    public GlideRequestBuilder<Drawable> drawableFromUri(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.a(uri);
    }

    public GlideRequestBuilder<Drawable> drawableFromFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.a(file);
    }

    public GlideRequestBuilder<Drawable> drawableFromResource(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    /**
     * Hands the superclass only GlideRequestOptions. Any other options are copied into a fresh
     * GlideRequestOptions first.
     */
    @Override
    protected void a(com.bumptech.glide.f.e options) {
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().applyOptions(options));
        }
    }
}
