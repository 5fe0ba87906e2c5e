/*
 * Adapter over TopicData that shows each topic's title in a TextView, limited to the first
 * showCount topics. Both setData and setShowCount refresh the attached view.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.TopicData;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot topics of an article, by title; shows the first showCount of them.
 */
public class TopicAdapter extends BaseAdapter {

    private final Context context;
    private final List<TopicData> topics = new ArrayList<>();
    /**
     * Starts at 0, so no rows show until setShowCount is called with a positive value.
     */
    private int showCount;

    public TopicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the stored topics with a copy of data.
     */
    public void setData(List<TopicData> data) {
        topics.clear();
        topics.addAll(data);
        notifyDataSetChanged();
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Takes the smaller of the two. For example, showCount 3 with 5 topics gives 3 rows, and
        // showCount 3 with 2 topics gives 2.
        return Math.min(showCount, topics.size());
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new TextView on every call and ignores convertView.
        TextView view = new TextView(context);
        view.setPadding(24, 16, 24, 16);
        view.setText(topics.get(position).getTopicInfo().getTitle());
        return view;
    }
}
