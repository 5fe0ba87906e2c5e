/*
 * Holds one mutable praised flag, read by beenPraised and changed by setBeenPraised; it is false
 * by default.
 */
package com.ixvalix.movie.data.bean;

/**
 * The current user's state on a topic or an opus: praised or not.
 */
public class PraisePersonalData extends BaseInfo {

    private boolean praised;

    public boolean beenPraised() {
        return praised;
    }

    public void setBeenPraised(boolean praised) {
        this.praised = praised;
    }
}
