/*
 * Holds a topic's praise, opus and related-user counts, each with a setter so a caller can adjust
 * it in place, for example raising praiseNum from 10 to 11 after a praise. Nothing here stops a
 * count from going negative.
 */
package com.ixvalix.movie.data.bean;

/**
 * Counts of a theme topic.
 */
public class TopicStatData extends BaseInfo {

    private int praiseNum;
    private int opusNum;
    private int relatedUserNum;

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getOpusNum() {
        return opusNum;
    }

    public void setOpusNum(int opusNum) {
        this.opusNum = opusNum;
    }

    public int getRelatedUserNum() {
        return relatedUserNum;
    }

    public void setRelatedUserNum(int relatedUserNum) {
        this.relatedUserNum = relatedUserNum;
    }
}
