/*
 * Callback for a movie row: a tap with its list position, the mark button and the share button,
 * each given the row's MovieInfo.
 */
package com.ixvalix.movie.ui.listener;

import com.ixvalix.movie.data.bean.MovieInfo;

/**
 * Clicks on a movie shown in a list row.
 */
public interface MovieActionListener {
    void onMovieClick(MovieInfo source, int position);

    void onMovieMarkClick(MovieInfo source);

    void onMovieShareClick(MovieInfo source);
}
