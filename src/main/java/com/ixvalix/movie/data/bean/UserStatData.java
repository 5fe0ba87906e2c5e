/*
 * Holds a user's counts as ints; the follow, fan, praise and seen totals are also offered as
 * decimal strings for display.
 */
package com.ixvalix.movie.data.bean;

/**
 * A user's counts: follows, fans, praises received, movies seen.
 */
public class UserStatData extends BaseInfo {

    private int followNum;
    private int fanNum;
    private int beenPraiseNum;
    private int alreadySeeNumTotal;
    private int resourceNum;

    /** The count of what the user published. */
    public int getResourceNum() {
        return resourceNum;
    }

    /**
     * The same beenPraiseNum is returned raw here and as text by getBeenPraiseString.
     */
    public int getBeenPraiseNum() {
        return beenPraiseNum;
    }

    public String getFollowString() {
        // String.valueOf gives plain digits with no grouping or abbreviation, so 12345 becomes
        // "12345".
        return String.valueOf(followNum);
    }

    public String getFanString() {
        return String.valueOf(fanNum);
    }

    public String getBeenPraiseString() {
        return String.valueOf(beenPraiseNum);
    }

    public String getAlreadySeeNumTotalString() {
        return String.valueOf(alreadySeeNumTotal);
    }
}
