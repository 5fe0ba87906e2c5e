/*
 * Holds mark state, watch state and follow-comment count as read-only integers; unlike
 * MoviePersonalizedInfo, it has no setters and no isWatched.
 */
package com.ixvalix.movie.data.bean;

/**
 * The user's own state of one resource (a movie: mark and watch state).
 */
public class PersonalData extends BaseInfo {

    private int markState;
    private int watchState;
    private int followCommentNum;

    public int getMarkState() {
        return markState;
    }

    public int getWatchState() {
        return watchState;
    }

    public int getFollowCommentNum() {
        return followCommentNum;
    }
}
