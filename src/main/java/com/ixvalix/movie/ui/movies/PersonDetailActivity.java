package com.ixvalix.movie.ui.movies;

import com.ixvalix.common.activity.BaseActivity;

/**
 * The page of a person of the movies (extra "personId").
 */
public class PersonDetailActivity extends BaseActivity {
}
