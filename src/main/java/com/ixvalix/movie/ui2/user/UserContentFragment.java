/*
 * Lists a user's posts as plain text lines, with a hint line that shows only when the list is
 * empty. It registers itself with the page as the scrolling view's provider. bindUser records the
 * user id and starts the first load. onPageResume reloads only once a user is bound. Each load
 * replaces the list's contents.
 */
package com.ixvalix.movie.ui2.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.component.refresh.scrollablelayout.ScrollHelper;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.FollowPostInfo;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui2.listener.FollowStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The content part of a user page, under the profile header: the user's posts, newest first. It
 * hands the page its scrolling list.
 */
public class UserContentFragment extends Fragment implements ScrollHelper.ScrollHelperCallback {

    private ListView listView;
    private TextView hint;
    private ArrayAdapter<String> adapter;
    /**
     * -1 means no user has been bound yet; onPageResume loads nothing until bindUser has set a
     * real id.
     */
    private int userId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        listView = (ListView) view.findViewById(R.id.tab_list);
        hint = (TextView) view.findViewById(R.id.tab_hint);
        // The adapter holds only each post's text, so a row carries nothing else of the post.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Called once, with the first profile loaded: loads the user's posts. The posts are the page's
     * one content tab, so position has nothing to choose.
     */
    public void bindUser(UserInfo userInfo, FollowStateListener listener, int position) {
        // Registers with the page before loading, so the page can find the list even while the
        // posts are still coming.
        listener.bindScrollHelper(this);
        userId = userInfo.getUserId();
        loadPosts();
    }

    private void loadPosts() {
        // The result callback writes to adapter and hint, so it expects onCreateView to have run.
        // The user id is passed as the last argument.
        DataManager.getInstance().getFollowManager().loadUserPosts(0, new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(LoadResult result) {
                List<FollowPostInfo> posts = (List<FollowPostInfo>) result.getData();
                // Cleared first, so each reload replaces the rows instead of adding to them.
                adapter.clear();
                for (FollowPostInfo post : posts) {
                    adapter.add(post.getText());
                }
                // With posts, the hint is set to an empty string so it shows nothing. With none,
                // it shows the empty-posts text.
                hint.setText(posts.isEmpty() ? hint.getContext().getString(R.string.user_posts_empty) : "");
            }

            @Override
            public void onFailure(LoadResult result) {
            }
        }, userId);
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /** Back on the page, the posts are loaded again, so new ones show. */
    public void onPageResume() {
        // Reloads only after bindUser has stored a user id; before that, userId is still -1.
        if (userId >= 0) {
            loadPosts();
        }
    }

    /** Nothing runs while the page is away. */
    public void onPagePause() {
    }
}
