/*
 * Gives TextRowAdapter each article's title as its row text.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;

import com.ixvalix.movie.data.bean.MovieArticleInfoEx;

/**
 * The articles about a movie: one title a row.
 */
public class ArticleAdapter extends TextRowAdapter<MovieArticleInfoEx> {

    public ArticleAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence rowText(MovieArticleInfoEx item) {
        // Each item must carry article info, or this call throws.
        return item.getArticleInfo().getTitle();
    }
}
