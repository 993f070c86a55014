/*
 * Subclass of Glide's RequestOptions that GlideRequestBuilder and GlideRequestManager convert
 * plain options into, by creating an empty instance and calling applyOptions with what they hold.
 * It covers size, priority, caching, signature, decoding, downsampling, transformations and
 * animation. The overrides return this type at run time, and the named methods declare it, so
 * chains keep access to the typed methods. The class and its named methods are final, so a further
 * subclass cannot change this routing.
 */
package com.pelvinex.applock.walllockscreen.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each override forwards to a named method. The named method calls the superclass
 * version and casts the result, so chained calls keep returning this subclass. The named methods
 * must call super and not this: calling this would loop between the override and the named method.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        return sizeOverride(width, height);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.RequestOptions candidate) {
        return applyOptions(candidate);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions priority(Priority priority) {
        return priorityOption(priority);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions downsample(DownsampleStrategy strategy) {
        return downsampleOption(strategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        return setOption(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transform(Transformation transformation) {
        return transformWith(transformation);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class resourceClass) {
        return resourceClassOption(resourceClass);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions clone() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontAnimate() {
        return noAnimationOption();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontTransform() {
        return noTransformOption();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        return optionalCenterCropOption();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return fitCenterOption();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions circleCrop() {
        return circleCropOption();
    }

    /**
     * Same name and parameters as the superclass method, so this overrides it with a narrower
     * return type; the same holds for skipMemoryCache, diskCacheStrategy, onlyRetrieveFromCache
     * and signature, which GlideRequestBuilder's setters call.
     */
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final GlideRequestOptions priorityOption(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final GlideRequestOptions sizeOverride(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions signature(com.bumptech.glide.load.Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.clone();
    }

    public final <T> GlideRequestOptions setOption(com.bumptech.glide.load.Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions resourceClassOption(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    public final GlideRequestOptions downsampleOption(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public final GlideRequestOptions noAnimationOption() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    public final GlideRequestOptions noTransformOption() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public final GlideRequestOptions optionalCenterCropOption() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    public final GlideRequestOptions transformWith(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Merges the values set on candidate into this instance; this is the step that turns plain
     * RequestOptions into this type.
     */
    public final GlideRequestOptions applyOptions(com.bumptech.glide.request.RequestOptions candidate) {
        return (GlideRequestOptions) super.apply(candidate);
    }

    public final GlideRequestOptions fitCenterOption() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public final GlideRequestOptions circleCropOption() {
        return (GlideRequestOptions) super.circleCrop();
    }
}
