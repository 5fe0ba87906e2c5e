/*
 * One page of a circle's topics; a missing hasMore reads false, and a missing list is null rather
 * than empty.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A page of a circle's topics.
 */
public class GroupTopicInfoGroup extends BaseInfo {

    private List<GroupTopicInfo> topicList;
    private boolean hasMore;

    public List<GroupTopicInfo> getTopicList() {
        return topicList;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
