package com.ixvalix.movie.ui.topic;

import com.ixvalix.common.activity.BaseActionBarActivity;

/**
 * Where the user answers a theme topic (extra "topicId"); the topic page only opens it.
 */
public class TopicReplyActivity extends BaseActionBarActivity {
}
