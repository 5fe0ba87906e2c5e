/*
 * Both values have setters, so a change to the follow state or the push switch can be applied to
 * this object in place.
 */
package com.ixvalix.movie.data.bean;

/**
 * The viewer's relation to a user: the follow state (0 none, 1 following, 2 mutual) and whether the
 * viewer gets a push for the user's new posts.
 */
public class UserPersonalData extends BaseInfo {

    private int followState;
    private boolean followPushSwitch;

    public int getFollowState() {
        return followState;
    }

    /**
     * Accepts any int; nothing here limits it to the 0, 1 and 2 states.
     */
    public void setFollowState(int followState) {
        this.followState = followState;
    }

    /**
     * Returns the boolean field unchanged, despite the get prefix.
     */
    public boolean getFollowPushSwitch() {
        return followPushSwitch;
    }

    public void setFollowPushSwitch(boolean followPushSwitch) {
        this.followPushSwitch = followPushSwitch;
    }
}
