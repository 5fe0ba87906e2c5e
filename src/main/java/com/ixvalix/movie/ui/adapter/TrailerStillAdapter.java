/*
 * Extends StillAdapter so that position 0 holds the trailer image and the stills follow it in
 * order.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The trailer's image first, then the stills of a movie.
 */
public class TrailerStillAdapter extends StillAdapter {

    public TrailerStillAdapter(Context context) {
        super(context);
    }

    public void setData(String trailerImage, List<String> stills) {
        List<String> all = new ArrayList<>();
        // Added even when null or empty, so the trailer always keeps position 0. For example, two
        // stills give three items.
        all.add(trailerImage);
        if (stills != null) {
            all.addAll(stills);
        }
        setData(all);
    }
}
