/*
 * Lets a user page receive, from its content fragment, the callback that supplies the scrolling
 * view.
 */
package com.ixvalix.movie.ui2.listener;

import com.ixvalix.component.refresh.scrollablelayout.ScrollHelper;

/**
 * The user page as its content fragment sees it: the fragment hands over its scrolling content.
 */
public interface FollowStateListener {

    void bindScrollHelper(ScrollHelper.ScrollHelperCallback callback);
}
