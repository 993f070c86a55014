/*
 * Extends Glide's RequestBuilder so that load, apply and clone hand back this subclass, and adds
 * four setters that change request options. Each setter works the same way. When the options it
 * can change are already GlideRequestOptions, it sets the value on them. Otherwise it copies the
 * current options into a fresh GlideRequestOptions with applyOptions and sets the value on that
 * copy. Either way the result is stored in requestOptions and the builder returns itself for
 * chaining.
 */
package com.pelvinex.applock.walllockscreen.utils;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.File;

/**
 * Same pattern as GlideRequestOptions: overrides forward to named methods, which
 * call super and cast. The constructor is package-private, so only GlideRequestManager.asType
 * creates builders.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder<TranscodeType> load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> load(File file) {
        return loadFile(file);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        return copyBuilder();
    }

    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Passing true limits this load to data already in Glide's caches.
     */
    public GlideRequestBuilder<TranscodeType> setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).onlyRetrieveFromCache(onlyRetrieveFromCache);
        } else {
            this.requestOptions = new GlideRequestOptions()
                    .applyOptions(this.requestOptions).onlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        return this;
    }

    /**
     * The signature key is part of the cache key, so a different signature skips results cached
     * under an earlier one.
     */
    public GlideRequestBuilder<TranscodeType> setSignature(com.bumptech.glide.load.Key signature) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).signature(signature);
        } else {
            this.requestOptions = new GlideRequestOptions()
                    .applyOptions(this.requestOptions).signature(signature);
        }
        return this;
    }

    /**
     * Passing true keeps this load out of the memory cache.
     */
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).skipMemoryCache(skipMemoryCache);
        } else {
            this.requestOptions = new GlideRequestOptions()
                    .applyOptions(this.requestOptions).skipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> animate(boolean animate) {
        // The option dontAnimate sets: false stops an animated image, true lets it play.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).setOption(GifOptions.DISABLE_ANIMATION, !animate);
        } else {
            this.requestOptions = new GlideRequestOptions()
                    .applyOptions(this.requestOptions).setOption(GifOptions.DISABLE_ANIMATION, !animate);
        }
        return this;
    }

    /**
     * The cast holds because RequestBuilder.apply and load return the builder they are called on.
     */
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    public GlideRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * The copy comes from Object.clone, which keeps the runtime class, so it is a
     * GlideRequestBuilder as the cast expects.
     */
    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
