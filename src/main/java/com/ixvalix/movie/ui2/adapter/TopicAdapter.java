/*
 * Shows a list of GroupTopicInfo rows in a RecyclerView, each with its title and its comment count
 * as text. The owner fills it through setData, which replaces the whole list and redraws it, and
 * learns of taps through one OnTopicClickListener: a tap on the row and a tap on the count each
 * pass the topic's id to a different callback.
 */
package com.ixvalix.movie.ui2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.GroupTopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle's pinned topics: title and comment count.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.Holder> {

    /**
     * Both callbacks get the topicId of the tapped row; onTopicClick is for a tap anywhere on the
     * row, onCommentClick only for a tap on the count view.
     */
    public interface OnTopicClickListener {
        void onTopicClick(int topicId);

        void onCommentClick(int topicId);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView comments;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.topic_title);
            comments = (TextView) view.findViewById(R.id.topic_comment);
        }
    }

    private final Context context;
    private final List<GroupTopicInfo> topics = new ArrayList<>();
    private OnTopicClickListener listener;

    public TopicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list don't
     * show until setData is called again; a null list throws from addAll.
     */
    public void setData(List<GroupTopicInfo> data) {
        topics.clear();
        topics.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_circle_top_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GroupTopicInfo topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        holder.comments.setText(String.valueOf(topic.getCommentNum()));
        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still gets taps, and with none set a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick(topic.getTopicId());
                }
            }
        });
        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(topic.getTopicId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
