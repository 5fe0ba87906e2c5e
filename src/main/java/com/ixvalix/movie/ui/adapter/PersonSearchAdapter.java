/*
 * Shows person search results in ArrayAdapter's one-line layout, writing each person's name over
 * the default text.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.MoviePersonSimpleInfo;

import java.util.List;

/**
 * The persons found by a search, one name a row.
 */
public class PersonSearchAdapter extends ArrayAdapter<MoviePersonSimpleInfo> {

    public PersonSearchAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setItems(List<MoviePersonSimpleInfo> items) {
        // ArrayAdapter's clear and addAll each notify the list by default, so no separate notify
        // call is needed.
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The built-in layout's root is a TextView, so the cast holds. The name then replaces the
        // toString text that ArrayAdapter puts there.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
