/*
 * Single callback for a movie set's collect button, given the set and a collect flag.
 */
package com.ixvalix.movie.ui.listener;

import com.ixvalix.movie.data.bean.MovieSetInfo;

/**
 * Hears the collect button of a movie set.
 */
public interface OnMovieSetCollectListener {
    void onCollectClick(MovieSetInfo movieSet, boolean collect);
}
