package com.pelvinex.applock.walllockscreen.utils;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

import java.io.File;

/**
 * Same pattern as GlideRequestOptions: single-letter overrides forward to named methods, which
 * call super and cast. The constructor is package-private, so only GlideRequestManager.asType
 * creates builders.
 */
public class GlideRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {
    @Override
    public j a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public j a(com.bumptech.glide.f.e requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public j a(File file) {
        return loadFile(file);
    }

    @Override
    public j a(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public j a(Object model) {
        return loadObject(model);
    }

    @Override
    public j b() {
        return copyBuilder();
    }

    @Override
    public Object clone() {
        return copyBuilder();
    }

    GlideRequestBuilder(e_2 glide, k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // If the current options are not GlideRequestOptions, they are first copied into a new
        // instance. The setting then goes on top of the copy, and the options already set are
        // kept.
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).onlyRetrieveFromCache(onlyRetrieveFromCache);
        } else {
            this.b = new GlideRequestOptions()
                    .applyOptions(this.b).onlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setSignature(com.bumptech.glide.load.f signature) {
        // Same copy-then-set rule as setOnlyRetrieveFromCache.
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).signature(signature);
        } else {
            this.b = new GlideRequestOptions()
                    .applyOptions(this.b).signature(signature);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyRequestOptions(com.bumptech.glide.f.e requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.a(file);
    }

    public GlideRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
