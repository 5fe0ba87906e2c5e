/*
 * RecyclerView adapter whose cells are plain TextViews built in code, one per GroupInfo, each
 * showing the title from its nested getGroupInfo(). A tap reports that nested item's id and title
 * to the listener.
 */
package com.ixvalix.movie.ui2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles in a row: each tap names the circle.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {

    /** Hears taps on a circle. */
    public interface OnGroupClickListener {
        void onGroupClick(int groupId, String groupName);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private final Context context;
    /**
     * Filled by copying in setData; a null argument leaves it empty.
     */
    private final List<GroupInfo> groups = new ArrayList<>();
    private OnGroupClickListener listener;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GroupInfo> data) {
        groups.clear();
        if (data != null) {
            groups.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Padding is in raw pixels, with no density scaling.
        view.setPadding(16, 8, 16, 8);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GroupInfo group = groups.get(position);
        ((TextView) holder.itemView).setText(group.getGroupInfo().getTitle());
        // A new click listener is set on each bind, so a recycled cell always reports its current
        // group.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps;
                // with none set, taps are ignored.
                if (listener != null) {
                    listener.onGroupClick(group.getGroupInfo().getId(), group.getGroupInfo().getTitle());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
