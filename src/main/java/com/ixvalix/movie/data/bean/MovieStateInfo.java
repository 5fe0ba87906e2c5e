/*
 * Holds a movie's counts (comments, judge comments, articles, images, actors, stingers), three
 * flags and a privileges bitmask. Only the two comment counts can be changed once set; the rest
 * are read-only. The static isNoComment tests a privileges value against PRIVILEGE_NO_COMMENT.
 */
package com.ixvalix.movie.data.bean;

/**
 * A movie's counts and flags.
 */
public class MovieStateInfo extends BaseInfo {

    private int commentNum;
    private int judgeCommentNum;
    private int articleNum;
    private int imageNum;
    private int actorNum;
    private int stingerNum;
    private boolean playSource;
    private boolean cinemaOnline;
    private boolean hotTemplate;
    /**
     * A bitmask, so test single bits with isNoComment rather than comparing the whole value.
     */
    private int privileges;

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getJudgeCommentNum() {
        return judgeCommentNum;
    }

    public void setJudgeCommentNum(int judgeCommentNum) {
        this.judgeCommentNum = judgeCommentNum;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public int getImageNum() {
        return imageNum;
    }

    public int getActorNum() {
        return actorNum;
    }

    public int getStingerNum() {
        return stingerNum;
    }

    public boolean hasPlaySource() {
        return playSource;
    }

    public boolean isCinemaOnline() {
        return cinemaOnline;
    }

    public boolean isHotTemplate() {
        return hotTemplate;
    }

    public int getPrivileges() {
        return privileges;
    }

    /** Privilege flag: the movie takes no comments. */
    public static final int PRIVILEGE_NO_COMMENT = 1;

    public static boolean isNoComment(int privileges) {
        // Masks only bit 0, so the other bits do not matter: privileges 3 (binary 11) gives true
        // and 2 (binary 10) gives false.
        return (privileges & PRIVILEGE_NO_COMMENT) != 0;
    }
}
