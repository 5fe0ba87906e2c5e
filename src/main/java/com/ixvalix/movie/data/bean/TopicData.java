/*
 * Groups a topic's GroupTopicInfo, the user's praise state and its TopicStatData counts; each is
 * returned as held and may be null.
 */
package com.ixvalix.movie.data.bean;

/**
 * A topic related to an article.
 */
public class TopicData extends BaseInfo {

    private GroupTopicInfo topicInfo;
    private PraisePersonalData personalizedData;
    private TopicStatData statData;

    public GroupTopicInfo getTopicInfo() {
        return topicInfo;
    }

    public PraisePersonalData getPersonalizedData() {
        return personalizedData;
    }

    public TopicStatData getStatData() {
        return statData;
    }
}
