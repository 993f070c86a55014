/*
 * Builds each RequestManager Glide asks for as a GlideRequestManager, passing the glide instance,
 * lifecycle, tree node and context through unchanged. Nothing is cached, so each call yields a new
 * manager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.pelvinex.applock.walllockscreen.utils.GlideRequestManager;

/**
 * What Glide's annotation processor generates beside GeneratedAppGlideModuleImpl: every request
 * manager Glide.with(...) hands out is a GlideRequestManager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                Context context) {
        return new GlideRequestManager(glide, lifecycle, treeNode, context);
    }
}
