/*
 * Supplies TextRowAdapter with the text for each movie news item, taken from the item's light info
 * words.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;

import com.ixvalix.movie.data.bean.MovieRecommendThinInformationInfo;

/**
 * The news of a movie: one piece a row.
 */
public class NewsAdapter extends TextRowAdapter<MovieRecommendThinInformationInfo> {

    public NewsAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence rowText(MovieRecommendThinInformationInfo item) {
        return item.getLightInfo().getWords();
    }
}
