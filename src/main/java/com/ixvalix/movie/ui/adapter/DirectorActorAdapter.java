/*
 * Merges a movie's directors and actors into one list for a BaseAdapter. It remembers where the
 * directors end, so each cell can be labelled director (导演) or actor (演员).
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.MoviePersonSimpleInfo;
import com.ixvalix.movie.data.bean.MovieRoleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The directors, then the actors of a movie, in a row.
 */
public class DirectorActorAdapter extends BaseAdapter {

    private final Context context;
    private final List<MoviePersonSimpleInfo> persons = new ArrayList<>();
    private int directorCount;

    public DirectorActorAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MoviePersonSimpleInfo> directors, List<MovieRoleInfo> actors) {
        persons.clear();
        if (directors != null) {
            persons.addAll(directors);
        }
        // Read after the directors are added, so positions below this are directors. For example,
        // 2 directors and 5 actors give directors at 0 to 1 and actors at 2 to 6.
        directorCount = persons.size();
        if (actors != null) {
            // This compiles only because MovieRoleInfo is a subtype of MoviePersonSimpleInfo; the
            // role objects are stored as they are.
            persons.addAll(actors);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from each person's id.
        return persons.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView; any other view is replaced by a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 8, 16, 8);
        view.setText(persons.get(position).getName() + "\n" + (position < directorCount ? "导演" : "演员"));
        return view;
    }
}
