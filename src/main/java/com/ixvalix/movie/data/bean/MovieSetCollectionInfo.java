/*
 * Pairs a MovieSetInfo with a collect count and a SetPersonal collect flag. The count and the flag
 * both have setters, and nothing here keeps them in step, so a caller that changes one must change
 * the other.
 */
package com.ixvalix.movie.data.bean;

/**
 * A movie set with its collect count and the user's collect state.
 */
public class MovieSetCollectionInfo extends BaseInfo {

    private MovieSetInfo movieSet;
    private int collectionCount;
    private SetPersonal personalizedData;

    public MovieSetInfo getMovieSet() {
        return movieSet;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public SetPersonal getPersonalizedData() {
        return personalizedData;
    }

    /** The user's state of the set. */
    public static class SetPersonal extends BaseInfo {

        /**
         * True when the user has collected the set; false by default.
         */
        private boolean collecte;

        public boolean isCollecte() {
            return collecte;
        }

        public void setCollecte(boolean collecte) {
            this.collecte = collecte;
        }
    }
}
