/*
 * Pairs a circle's basic info with its counts; either part is null when the server leaves its key
 * out.
 */
package com.ixvalix.movie.data.bean;

/**
 * A circle (group of topics): its basic info and its counts.
 */
public class GroupInfo extends BaseInfo {

    private GroupBasicInfo groupInfo;
    private GroupStatisticsInfo statData;

    public GroupBasicInfo getGroupInfo() {
        return groupInfo;
    }

    public GroupStatisticsInfo getStatData() {
        return statData;
    }
}
