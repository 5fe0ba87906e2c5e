/*
 * Holds the start and end times as raw strings, so callers must parse them to tell whether the
 * skin applies now.
 */
package com.ixvalix.movie.data.bean;

/**
 * A festival skin of the dock bar, shown between its start and end time ("yyyy-MM-dd HH:mm:ss").
 */
public class SkinConfigInfo extends BaseInfo {

    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
