package com.ixvalix.movie.data.bean;

/**
 * Counts of an opus.
 */
public class OpusStateInfo extends BaseInfo {

    private int commentNum;
    private int praiseNum;

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }
}
