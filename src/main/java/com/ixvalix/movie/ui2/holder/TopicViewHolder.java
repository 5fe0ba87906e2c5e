/*
 * Binds a RecommendTopicInfo to a row: its image, its title and a count of works formatted through
 * a string resource.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.main.RecommendTopicInfo;
import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

/**
 * A topic row: image, title and how many works it has; a tap opens the topic.
 */
public class TopicViewHolder extends BaseViewHolder<RecommendTopicInfo> {

    private final ImageView image;
    private final TextView title;
    private final TextView opusNum;

    public TopicViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.topic_image);
        title = (TextView) itemView.findViewById(R.id.topic_title);
        opusNum = (TextView) itemView.findViewById(R.id.topic_opus_num);
    }

    @Override
    public void bindData(final RecommendTopicInfo data, int dataPos, BannerStateHolder stateHolder,
                         ItemEventListener listener, ItemStateCallback stateCallback) {
        ImageLoader.loadImage(itemView.getContext(), image, data.getImg());
        title.setText(data.getTitle());
        // The count is a format argument to feed_topic_opus_num, so that resource must hold a
        // placeholder that fits the count's type.
        opusNum.setText(itemView.getContext().getString(R.string.feed_topic_opus_num, data.getOpusNum()));
        // Set on each bind with this item held, so a reused row opens the topic it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the topic's id and its url go to Navigator.openTopicPage.
                Navigator.openTopicPage(v.getContext(), data.getId(), data.getUrl());
            }
        });
    }
}
