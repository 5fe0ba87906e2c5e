/*
 * Receives each bound row's start/stop image state, so the list can run or halt its animations.
 */
package com.ixvalix.movie.ui2.recommend.listener;

import com.ixvalix.movie.data.bean.GifStartStopState;

/**
 * Told of the image state of a bound row, so the list can start and stop its animations.
 */
public interface ItemStateCallback {

    void onStateCreated(GifStartStopState state);
}
