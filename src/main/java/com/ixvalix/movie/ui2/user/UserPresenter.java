package com.ixvalix.movie.ui2.user;

import android.support.v4.app.FragmentActivity;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.data.manager.DataManager;

/**
 * Loads the profile the "me" tab shows.
 */
public class UserPresenter {

    private final UserFragment view;

    public UserPresenter(UserFragment view, FragmentActivity activity) {
        this.view = view;
        // Links itself to the fragment at construction, so the fragment can call load later.
        view.setPresenter(this);
    }

    void load() {
        final DataManager dataManager = DataManager.getInstance();
        // A guest gets the guest view and no network request.
        if (dataManager.getAccountManager().isGuest()) {
            view.showGuest();
            return;
        }
        // Shows the stored profile and unread count right away, then refreshes them from the
        // server.
        view.showUser(dataManager.getUserManager().getUserInfo(), dataManager.getMessageManager().getUnreadCount());
        dataManager.getUserManager().loadUserInfo(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                // Reads the user manager again after the load, so the fresh profile is shown. A
                // failure leaves the first display as it was.
                view.showUser(dataManager.getUserManager().getUserInfo(),
                        dataManager.getMessageManager().getUnreadCount());
            }

            @Override
            public void onFailure(LoadResult result) {
            }
        });
    }
}
