/*
 * Holds one row's Glide targets so their animations pause and resume together. It is not a bean
 * and not Serializable, and start and stop do nothing until targets are set.
 */
package com.ixvalix.movie.data.bean;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

/**
 * The image targets of a banner row, whose animations the list starts and stops with its page.
 */
public class GifStartStopState {

    private ArrayList<GlideDrawableImageViewTarget> targets;

    public void setChildGlideDrawableImageViewTargets(ArrayList<GlideDrawableImageViewTarget> targets) {
        // Keeps the caller's list, not a copy, so later changes to that list show up here.
        this.targets = targets;
    }

    public void start() {
        if (targets != null) {
            for (GlideDrawableImageViewTarget target : targets) {
                target.onStart();
            }
        }
    }

    public void stop() {
        if (targets != null) {
            for (GlideDrawableImageViewTarget target : targets) {
                target.onStop();
            }
        }
    }
}
