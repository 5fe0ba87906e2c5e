package com.ixvalix.movie.ui2.recommend.adapter;

/**
 * State that the feed hands to its rows on each bind; the rows of the home feed keep none.
 */
public class BannerStateHolder {
}
