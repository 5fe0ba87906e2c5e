package com.ixvalix.movie.ui2.movie;

import com.ixvalix.common.activity.BaseFragmentActivity;

/**
 * The movies a user has marked (extras "pageIndex", and "userId" for another user's).
 */
public class CollectionMovieActivity extends BaseFragmentActivity {
}
