/*
 * Adds nothing to ResourceViewHolder; its binding fills whichever views this layout has.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * A movie set (template 15): layout fragment_recommend4_movie_set.
 */
public class MovieSetViewHolder extends ResourceViewHolder {

    public MovieSetViewHolder(View itemView) {
        super(itemView);
    }
}
