/*
 * Wraps a TopicData with its first page of opus entries, a hasMore flag that says whether more
 * entries follow, and hotNum, all read-only.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A theme topic with the first page of its opus list.
 */
public class TopicDataEx extends BaseInfo {

    private TopicData topicData;
    private List<OpusData> opusDataList;
    private boolean hasMore;
    private int hotNum;

    public TopicData getTopicData() {
        return topicData;
    }

    public List<OpusData> getOpusDataList() {
        return opusDataList;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getHotNum() {
        return hotNum;
    }
}
