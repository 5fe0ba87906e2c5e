/*
 * The header of a circle's page, read from one answer; each of its three parts is null when its
 * key is missing, so a reader checks each before use.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A circle's page header: the circle, its hot users and its pinned topics.
 */
public class GroupDetailInfo extends BaseInfo {

    private GroupInfo groupData;
    private List<UserInfo> hotUserInfoList;
    private List<GroupTopicInfo> topicDataList;

    public GroupInfo getGroupData() {
        return groupData;
    }

    public List<UserInfo> getHotUserInfoList() {
        return hotUserInfoList;
    }

    public List<GroupTopicInfo> getTopicDataList() {
        return topicDataList;
    }
}
