package com.ixvalix.movie.ui.movies;

import com.ixvalix.common.activity.BaseActivity;

/**
 * The play sources of a movie (extras "movie", "movieSrcs", "fr").
 */
public class MovieSrcActivity2 extends BaseActivity {
}
