/*
 * Loads the follow posts for FollowFragment and reports back through its show methods; it
 * registers itself on the fragment when it is made.
 */
package com.ixvalix.movie.ui2.follow;

import android.support.v4.app.FragmentActivity;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.data.bean.FollowPostInfo;
import com.ixvalix.movie.data.manager.DataManager;

import java.util.List;

/**
 * Loads the posts of the follow tab; a visitor follows no one.
 */
public class FollowPresenter {

    private final FollowFragment view;

    public FollowPresenter(FollowFragment view, FragmentActivity activity) {
        this.view = view;
        view.setPresenter(this);
    }

    void loadPosts() {
        // A visitor gets the login hint and no request is sent.
        if (DataManager.getInstance().getAccountManager().isGuest()) {
            view.showLoginHint();
            return;
        }
        // Each load sends a new request with id 0 and its own callback, which passes the reply
        // straight to the fragment.
        DataManager.getInstance().getFollowManager().loadFollowPosts(0, new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(LoadResult result) {
                view.showPosts((List<FollowPostInfo>) result.getData());
            }

            @Override
            public void onFailure(LoadResult result) {
                view.showError();
            }
        });
    }
}
