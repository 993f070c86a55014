/*
 * Adapts the app's MyAppGlideModule to the GeneratedAppGlideModule type that Glide loads. Every
 * configuration call is passed straight to one module instance. The factory it returns decides the
 * type of every RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.pelvinex.applock.walllockscreen.utils.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for MyAppGlideModule. Glide finds this class by
 * name and builds its request managers through GeneratedRequestManagerFactory.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once in the constructor, and every override delegates to it, so its options and
     * components are the ones Glide applies.
     */
    private final MyAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No manifest-declared module classes are excluded. Whether manifest modules are parsed at
        // all is still up to isManifestParsingEnabled.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
