package com.ixvalix.movie.ui.main;

import com.ixvalix.common.activity.BaseActivity;

/**
 * The movies of a movie set (extras "movieSet" or "movieSetId", "collectCount", "collect", "sourceFrom", "fr").
 */
public class MovieSetMoviesActivity2 extends BaseActivity {
}
