package com.ixvalix.movie.ui2.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvalix.component.refresh.scrollablelayout.ScrollHelper;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.ui2.listener.FollowStateListener;

/**
 * The content part of a user page, under the profile header; it hands the page its scrolling view.
 */
public class UserContentFragment extends Fragment implements ScrollHelper.ScrollHelperCallback {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new FrameLayout(inflater.getContext());
        return contentView;
    }

    /** Called once, with the first profile loaded; position is the content tab to show first. */
    public void bindUser(UserInfo userInfo, FollowStateListener listener, int position) {
        listener.bindScrollHelper(this);
    }

    @Override
    public View getScrollableView() {
        return contentView;
    }

    public void onPageResume() {
    }

    public void onPagePause() {
    }
}
