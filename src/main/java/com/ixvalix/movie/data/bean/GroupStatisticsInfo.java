/*
 * A circle's counts; joinUserNum reads 0 when the key is missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * A circle's counts.
 */
public class GroupStatisticsInfo extends BaseInfo {

    private int joinUserNum;

    public int getJoinUserNum() {
        return joinUserNum;
    }
}
