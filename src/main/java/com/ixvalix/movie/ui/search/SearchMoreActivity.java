package com.ixvalix.movie.ui.search;

import com.ixvalix.common.activity.BaseActivity;

/**
 * The full list of one result group of a search (extras "type" 1 movies or 2 persons, "key").
 */
public class SearchMoreActivity extends BaseActivity {
}
