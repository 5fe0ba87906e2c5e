/*
 * A RecyclerView holder whose whole item view is one padded TextView, built in code, that fills
 * the row's width and is as tall as its text.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A list row that is one line of text.
 */
class TextRowHolder extends RecyclerView.ViewHolder {

    final TextView textView;

    TextRowHolder(Context context) {
        super(new TextView(context));
        // itemView is the TextView handed to super, so this cast always holds.
        textView = (TextView) itemView;
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(32, 16, 32, 16);
    }
}
