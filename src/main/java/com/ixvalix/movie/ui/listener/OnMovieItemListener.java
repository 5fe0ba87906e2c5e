/*
 * Callback for a movie item: a tap with its position, a long press and share, each given the
 * item's MovieInfo.
 */
package com.ixvalix.movie.ui.listener;

import com.ixvalix.movie.data.bean.MovieInfo;

/**
 * Hears taps on a movie of a list.
 */
public interface OnMovieItemListener {
    void onMovieClick(MovieInfo movieInfo, int position);

    void onMovieLongClick(MovieInfo movieInfo);

    void onMovieShareClick(MovieInfo movieInfo);
}
