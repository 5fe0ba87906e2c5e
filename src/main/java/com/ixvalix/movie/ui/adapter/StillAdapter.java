/*
 * Supplies a list or grid with one ImageView per image URL held in images. setData replaces those
 * URLs in one step, and getView loads the URL for each position through ImageLoader. Positions
 * also serve as item ids.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvalix.common.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The stills of a movie in a row.
 */
public class StillAdapter extends BaseAdapter {

    private final Context context;
    protected final List<String> images = new ArrayList<>();

    public StillAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given URLs into the adapter's own list, so later changes to the caller's list are
     * not seen. Null leaves the adapter empty instead of failing.
     */
    public void setData(List<String> data) {
        images.clear();
        if (data != null) {
            images.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already an ImageView, and builds a new one otherwise.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(240, 160));
        view.setBackgroundColor(0xFFCCCCCC);
        // Runs on every bind, including for reused views, so a recycled view is always pointed at
        // the image of its new position.
        ImageLoader.loadImage(context, view, images.get(position));
        return view;
    }
}
