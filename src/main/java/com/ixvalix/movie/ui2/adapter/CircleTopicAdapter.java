/*
 * Holds a copy of the topic list and binds each item_circle_topic row from a GroupTopicInfo. Taps
 * on the row, author name, image, comment count and praise count are all forwarded to one
 * OnTopicItemListener. setData replaces the list and refreshes it; the listener must be set before
 * rows are bound for their taps to be wired.
 */
package com.ixvalix.movie.ui2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.GroupTopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics of a circle: author, title, text, first image, comment and praise counts.
 */
public class CircleTopicAdapter extends BaseAdapter {

    /**
     * The adapter itself never changes a topic; onLikeClick hands over the topic object so the
     * host can act on it.
     */
    public interface OnTopicItemListener {
        void onUserClick(int userId);

        void onImageClick(int index, ArrayList<String> imageList);

        void onTopicClick(int topicId);

        void onCommentClick(int topicId);

        void onLikeClick(GroupTopicInfo groupTopicInfo);
    }

    private final Context context;
    /**
     * setData copies the entries, so later changes to the caller's list are not seen until setData
     * is called again.
     */
    private final List<GroupTopicInfo> topics = new ArrayList<>();
    private OnTopicItemListener listener;

    public CircleTopicAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GroupTopicInfo> data) {
        topics.clear();
        // A null argument clears the list instead of failing.
        if (data != null) {
            topics.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnTopicItemListener(OnTopicItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public GroupTopicInfo getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the topic id, so ids stay tied to topics rather than to positions.
        return topics.get(position).getTopicId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The texts, the selected state and the image visibility below are all set on every bind,
        // so none keep a value from the previous topic.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_circle_topic, parent, false);
        final GroupTopicInfo topic = topics.get(position);
        TextView name = (TextView) view.findViewById(R.id.user_name);
        ImageView image = (ImageView) view.findViewById(R.id.topic_image);
        TextView comments = (TextView) view.findViewById(R.id.topic_comment);
        TextView praise = (TextView) view.findViewById(R.id.topic_praise);
        // A topic without user info shows a blank name.
        name.setText(topic.getUserInfo() == null ? "" : topic.getUserInfo().getNickName());
        ((TextView) view.findViewById(R.id.topic_title)).setText(topic.getTitle());
        ((TextView) view.findViewById(R.id.topic_text)).setText(topic.getContent());
        comments.setText(String.valueOf(topic.getCommentNum()));
        praise.setText(String.valueOf(topic.getPraiseNum()));
        // The view's selected state reflects whether the topic is praised.
        praise.setSelected(topic.isPraised());
        if (topic.getImageList() != null && !topic.getImageList().isEmpty()) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, image, topic.getImageList().get(0));
        } else {
            image.setVisibility(View.GONE);
        }
        // Listeners are attached only when a listener is set at bind time; one set later takes
        // effect as rows are rebound.
        if (listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicClick(topic.getTopicId());
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null user makes the name tap do nothing.
                    if (topic.getUserInfo() != null) {
                        listener.onUserClick(topic.getUserInfo().getUserId());
                    }
                }
            });
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0 is passed because the row shows the first image; the whole list is
                    // passed with it.
                    listener.onImageClick(0, topic.getImageList());
                }
            });
            comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCommentClick(topic.getTopicId());
                }
            });
            praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLikeClick(topic);
                }
            });
        }
        return view;
    }
}
