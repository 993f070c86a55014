package com.pelvinex.applock.walllockscreen.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.i;
import com.bumptech.glide.load.c.a.j;
import com.bumptech.glide.load.k;

/**
 * Each single-letter override forwards to a named method. The named method calls the superclass
 * version and casts the result, so chained calls keep returning this subclass. The named methods
 * must call super and not this: calling this would loop between the override and the named method.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.e implements Cloneable {
    @Override
    public com.bumptech.glide.f.e a() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.f.e a(float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    public com.bumptech.glide.f.e a(int width, int height) {
        return sizeOverride(width, height);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.f.e candidate) {
        return applyOptions(candidate);
    }

    @Override
    public com.bumptech.glide.f.e a(i priority) {
        return priorityOption(priority);
    }

    @Override
    public com.bumptech.glide.f.e a(j strategy) {
        return downsampleOption(strategy);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.load.g option, Object value) {
        return setOption(option, value);
    }

    @Override
    public com.bumptech.glide.f.e a(k transformation) {
        return transformWith(transformation);
    }

    @Override
    public com.bumptech.glide.f.e a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    public com.bumptech.glide.f.e b(com.bumptech.glide.load.engine.i strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.f.e b(com.bumptech.glide.load.f key) {
        return signature(key);
    }

    @Override
    public com.bumptech.glide.f.e b(Class resourceClass) {
        return resourceClassOption(resourceClass);
    }

    @Override
    public com.bumptech.glide.f.e b(boolean onlyFromCache) {
        return onlyRetrieveFromCache(onlyFromCache);
    }

    /**
     * Returns copyOptions, so a clone also stays a GlideRequestOptions.
     */
    @Override
    public Object clone() {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.f.e d() {
        return noAnimationOption();
    }

    @Override
    public com.bumptech.glide.f.e e() {
        return noTransformOption();
    }

    @Override
    public com.bumptech.glide.f.e f() {
        return optionalCenterCropOption();
    }

    @Override
    public com.bumptech.glide.f.e g() {
        return fitCenterOption();
    }

    @Override
    public com.bumptech.glide.f.e h() {
        return circleCropOption();
    }

    /**
     * Each named method below casts the superclass result. A caller holding GlideRequestOptions
     * can keep chaining without casting.
     */
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.i diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    public final GlideRequestOptions priorityOption(i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    public final GlideRequestOptions sizeOverride(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions signature(com.bumptech.glide.load.f signature) {
        return (GlideRequestOptions) super.b(signature);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    public final <T> GlideRequestOptions setOption(com.bumptech.glide.load.g<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions resourceClassOption(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    public final GlideRequestOptions downsampleOption(j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    public final GlideRequestOptions noAnimationOption() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions noTransformOption() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions optionalCenterCropOption() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions transformWith(k<Bitmap> b) {
        return (GlideRequestOptions) super.a(b);
    }

    public final GlideRequestOptions applyOptions(com.bumptech.glide.f.e candidate) {
        return (GlideRequestOptions) super.a(candidate);
    }

    public final GlideRequestOptions fitCenterOption() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions circleCropOption() {
        return (GlideRequestOptions) super.h();
    }
}
