/*
 * Shows search results in ArrayAdapter's one-line layout, writing each movie's title over the
 * default text.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.MovieInfo;

import java.util.List;

/**
 * The movies found by a search, one title a row.
 */
public class MovieSearchAdapter extends ArrayAdapter<MovieInfo> {

    public MovieSearchAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setItems(List<MovieInfo> items) {
        // ArrayAdapter's clear and addAll each notify the list by default, so no separate notify
        // call is needed.
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The built-in layout's root is a TextView, so the cast holds. The title then replaces the
        // toString text that ArrayAdapter puts there.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getMovieIntroInfo().getTitle());
        return view;
    }
}
