/*
 * Adds one hook to PageFragment. By default the page doesn't use the back key, which leaves it to
 * the host.
 */
package com.ixvalix.common.activity;

/**
 * A page that shows a list the user can refresh; the host asks it first about the back key.
 */
public class RefreshableListFragment extends PageFragment {

    /** Returns true when the page used the back key itself. */
    public boolean handleBackPressed() {
        return false;
    }
}
