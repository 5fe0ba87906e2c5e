package com.ixvalix.movie.ui2.recommend.listener;

/**
 * Events of a feed row that its list listens to.
 */
public interface ItemEventListener {
}
