/*
 * Callback for a topic row: a tap on the topic and a tap on its author.
 */
package com.ixvalix.movie.ui.listener;

import com.ixvalix.movie.data.bean.TopicData;

/**
 * Clicks on a topic shown in a list row.
 */
public interface TopicActionListener {
    void onTopicClick(TopicData data);

    void onTopicAuthorClick(TopicData data);
}
