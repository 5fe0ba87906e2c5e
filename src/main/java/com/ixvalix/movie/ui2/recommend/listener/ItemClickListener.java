package com.ixvalix.movie.ui2.recommend.listener;

/**
 * Taps on a feed row that its list listens to.
 */
public interface ItemClickListener {
}
