/*
 * Holds the user's total and this-year seen counts, a same-judge count, and a nested JudgeData
 * with the points, comment and judge time. Every value is read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * The user's rating and comment of a movie, with the user's seen counts.
 */
public class MovieUserAlreadySeeData extends BaseInfo {

    private int alreadySeeNum;
    private int alreadySeeNumCurYear;
    private int sameJudgeNum;
    /**
     * Null unless filled, so check it before reading the points or the comment.
     */
    private JudgeData movieJudgeData;

    public int getAlreadySeeNum() {
        return alreadySeeNum;
    }

    public int getAlreadySeeNumCurYear() {
        return alreadySeeNumCurYear;
    }

    public int getSameJudgeNum() {
        return sameJudgeNum;
    }

    public JudgeData getMovieJudgeData() {
        return movieJudgeData;
    }

    /** The rating (0-100), its comment and when it was given. */
    public static class JudgeData extends BaseInfo {

        private int points;
        private CommentInfo comment;
        /**
         * Kept as the string it was given; it is not parsed into a date here.
         */
        private String judgeTime;

        public int getPoints() {
            return points;
        }

        public CommentInfo getComment() {
            return comment;
        }

        public String getJudgeTime() {
            return judgeTime;
        }
    }
}
