/*
 * Shows the "me" tab in one of two states, guest or signed in. UserPresenter decides which one and
 * calls back showGuest or showUser. Each time the page is entered it asks the presenter to load
 * again, but only once its views exist. The login button sends a guest to the login screen.
 */
package com.ixvalix.movie.ui2.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalix.common.activity.RefreshableListFragment;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.bean.UserInfo;

/**
 * The "me" tab: the user's name and unread messages; a visitor gets the login entry.
 */
public class UserFragment extends RefreshableListFragment {

    /**
     * Set by the UserPresenter constructor through setPresenter, and needed before onPageEnter
     * triggers a load.
     */
    private UserPresenter presenter;
    private TextView nameText;
    private TextView messageText;
    private View loginButton;

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    void setPresenter(UserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        nameText = (TextView) view.findViewById(R.id.user_name);
        messageText = (TextView) view.findViewById(R.id.user_messages);
        loginButton = view.findViewById(R.id.user_login);
        // The button is only visible in the guest state, so only a guest can tap it.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.startLogin(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onPageEnter() {
        super.onPageEnter();
        // nameText is set only in onCreateContentView, so a page entered before its views exist
        // loads nothing.
        if (nameText != null) {
            presenter.load();
        }
    }

    /** The pages of this tab have no skinned parts. */
    public void applySkin(int skin) {
    }

    /**
     * Hides the unread line and shows the login entry; showUser does the opposite.
     */
    void showGuest() {
        nameText.setText(R.string.user_guest);
        messageText.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    void showUser(UserInfo user, int unreadCount) {
        nameText.setText(user.getNickName());
        // The unread count goes into the user_unread_messages string.
        messageText.setText(getString(R.string.user_unread_messages, unreadCount));
        messageText.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }
}
