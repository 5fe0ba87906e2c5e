/*
 * Holds one source's rating of a movie: its name, icon, score, total vote count and a nested
 * VoteDetails with the votes per star level. The score is kept as a string, so callers parse it if
 * they need a number. Every value is read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * A rating of a movie from one source, with its star breakdown.
 */
public class MovieRateInfo extends BaseInfo {

    private String name;
    private String icon;
    private String point;
    private int vote;
    /**
     * Null unless filled, so check it before reading any star count.
     */
    private VoteDetails voteDetails;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPoint() {
        return point;
    }

    public int getVote() {
        return vote;
    }

    public VoteDetails getVoteDetails() {
        return voteDetails;
    }

    /** How many voted each number of stars. */
    public static class VoteDetails extends BaseInfo {

        /**
         * Each field counts one star level; nothing here checks that the five add up to the outer
         * vote count.
         */
        private int oneStarVote;
        private int twoStarVote;
        private int threeStarVote;
        private int fourStarVote;
        private int fiveStarVote;

        public int getOneStarVote() {
            return oneStarVote;
        }

        public int getTwoStarVote() {
            return twoStarVote;
        }

        public int getThreeStarVote() {
            return threeStarVote;
        }

        public int getFourStarVote() {
            return fourStarVote;
        }

        public int getFiveStarVote() {
            return fiveStarVote;
        }
    }
}
