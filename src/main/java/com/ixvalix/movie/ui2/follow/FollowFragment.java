/*
 * Shows followed posts as plain text rows, one per post as its nickname and text, in a refreshable
 * list. Entering the page or reloading sets the loading state and asks FollowPresenter for posts;
 * the presenter answers through showPosts, showLoginHint or showError. setPresenter must be called
 * before the page loads, since onReload calls the presenter directly.
 */
package com.ixvalix.movie.ui2.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.activity.RefreshableListFragment;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.FollowPostInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow tab: the posts of the people the user follows; a visitor is asked to log in.
 */
public class FollowFragment extends RefreshableListFragment {

    private FollowPresenter presenter;
    private ArrayAdapter<String> adapter;
    private TextView hint;

    /**
     * Called by FollowPresenter's constructor.
     */
    void setPresenter(FollowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.tab_list);
        hint = (TextView) view.findViewById(R.id.tab_hint);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        return view;
    }

    /** Entering the tab loads the newest posts (which then count as seen). */
    @Override
    public void onPageEnter() {
        super.onPageEnter();
        // adapter is set only once the content view exists, so entering the page before then loads
        // nothing.
        if (adapter != null) {
            onReload();
        }
    }

    @Override
    public void onReload() {
        // Sets the state that showPosts, showLoginHint and showError later replace.
        setLoadState(0);
        presenter.loadPosts();
    }

    /** The pages of this tab have no skinned parts. */
    public void applySkin(int skin) {
    }

    void showPosts(List<FollowPostInfo> posts) {
        adapter.clear();
        for (FollowPostInfo post : posts) {
            adapter.add(post.getNickName() + "：" + post.getText());
        }
        // An empty result shows the empty-list text; otherwise the hint is cleared.
        hint.setText(posts.isEmpty() ? getString(R.string.follow_empty) : "");
        setLoadState(3);
    }

    void showLoginHint() {
        // Clears any rows still shown, so only the login hint remains.
        adapter.clear();
        hint.setText(R.string.follow_login_tip);
        setLoadState(3);
    }

    void showError() {
        setLoadState(1);
    }
}
