/*
 * Pairs one OpusData with a separate list of its comments; both are returned as held and may be
 * null.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * One opus with its latest comments.
 */
public class OpusDetailInfo extends BaseInfo {

    private OpusData opusData;
    private List<CommentInfo> commentList;

    public OpusData getOpusData() {
        return opusData;
    }

    public List<CommentInfo> getCommentList() {
        return commentList;
    }
}
