/*
 * Single callback telling which movie's mark button was pressed.
 */
package com.ixvalix.movie.ui.listener;

import com.ixvalix.movie.data.bean.MovieInfo;

/**
 * Hears the "want to see" button of a movie of a list.
 */
public interface OnMovieMarkListener {
    void onMarkClick(MovieInfo movieInfo);
}
