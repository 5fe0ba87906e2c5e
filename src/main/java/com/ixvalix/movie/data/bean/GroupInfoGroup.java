/*
 * A list of circles, null rather than empty when its key is missing.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A list of circles.
 */
public class GroupInfoGroup extends BaseInfo {

    private List<GroupInfo> groupDataList;

    public List<GroupInfo> getGroupDataList() {
        return groupDataList;
    }
}
