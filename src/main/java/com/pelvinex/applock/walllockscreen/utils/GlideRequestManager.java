/*
 * Narrows Glide's RequestManager so that as, asBitmap, asDrawable and the Uri, File and
 * resource-id loads return GlideRequestBuilder. Overrides forward to named methods that call the
 * superclass and cast. The casts hold because the superclass builds each request through as, which
 * here creates a GlideRequestBuilder via asType.
 */
package com.pelvinex.applock.walllockscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class GlideRequestManager extends RequestManager {
    @Override
    public GlideRequestBuilder<Drawable> load(Uri uri) {
        return drawableFromUri(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(File file) {
        return drawableFromFile(file);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return drawableFromResource(resourceId);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return bitmapRequest();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return drawableRequest();
    }

    public GlideRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder this manager hands out starts here, sharing the manager's Glide instance and
     * context.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    public GlideRequestBuilder<Bitmap> bitmapRequest() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> drawableRequest() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> drawableFromUri(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    public GlideRequestBuilder<Drawable> drawableFromFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    public GlideRequestBuilder<Drawable> drawableFromResource(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * Stored options end up as GlideRequestOptions: any other type is copied into a new instance
     * with applyOptions, so chained calls on them keep returning that type.
     */
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
        }
    }
}
