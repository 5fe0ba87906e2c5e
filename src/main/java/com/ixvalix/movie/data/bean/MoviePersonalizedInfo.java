/*
 * Keeps the user's mark and watch states as integers that callers may overwrite, plus a
 * follow-comment count that can only be read.
 */
package com.ixvalix.movie.data.bean;

/**
 * The user's own state of a movie: want to see (mark) and seen (watch).
 */
public class MoviePersonalizedInfo extends BaseInfo {

    private int markState;
    private int watchState;
    private int followCommentNum;

    public int getMarkState() {
        return markState;
    }

    public void setMarkState(int markState) {
        this.markState = markState;
    }

    public int getWatchState() {
        return watchState;
    }

    public void setWatchState(int watchState) {
        this.watchState = watchState;
    }

    public int getFollowCommentNum() {
        return followCommentNum;
    }

    /**
     * Any positive watchState counts as watched, so setWatchState(1) makes this true, while 0 or a
     * negative value makes it false.
     */
    public boolean isWatched() {
        return watchState > 0;
    }
}
