package com.ixvalix.movie.ui.movies;

import com.ixvalix.common.activity.BaseActivity;

/**
 * The pictures of an article (extras "images", "position"); opened from the article page.
 */
public class MovieImagesGalleryActivity extends BaseActivity {
}
