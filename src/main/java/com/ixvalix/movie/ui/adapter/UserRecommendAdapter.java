/*
 * A ViewPager adapter in which each page is a LinearLayout holding one inflated
 * item_user_recommend view per user in that group, showing avatar, nickname and follow button.
 * Taps go to the RecommendClickListener, which is read at click time, so it can be set after pages
 * exist. getItemPosition returns POSITION_NONE, so setData makes the pager rebuild every page.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of recommended users on a user page, each page a group of users with a follow button.
 */
public class UserRecommendAdapter extends PagerAdapter {

    /** Both calls pass the id of the user tapped. */
    public interface RecommendClickListener {
        /**
         * followState is the state shown on the button when the page was built, not a requested
         * new state.
         */
        void onSubscribeClick(int userId, int followState);

        void onOthersClick(int userId);
    }

    private final Context context;
    /**
     * Each inner list is one page of users.
     */
    private List<List<UserInfo>> groups = new ArrayList<>();
    private RecommendClickListener listener;

    public UserRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<List<UserInfo>> groups) {
        // Keeps the caller's list itself rather than a copy.
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setRecommendClickListener(RecommendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone on notifyDataSetChanged. The pager then destroys and
        // re-instantiates them all with fresh data and follow states.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        for (final UserInfo user : groups.get(position)) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_user_recommend, page, false);
            ImageLoader.loadImage(context, (ImageView) item.findViewById(R.id.recommend_avatar), user.getPortraitUrl());
            ((TextView) item.findViewById(R.id.recommend_name)).setText(user.getNickName());
            // Users without personalized data count as state 0. The value is captured per item, so
            // a click reports the state from when the page was built, even if the user data
            // changes later.
            final int state = user.getPersonalizedData() != null ? user.getPersonalizedData().getFollowState() : 0;
            TextView follow = (TextView) item.findViewById(R.id.recommend_follow);
            // State 0 gets the first label; any other value gets the second.
            follow.setText(state == 0 ? "关注" : "已关注");
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the listener when the tap happens, so a null listener just drops
                        // the tap.
                        listener.onSubscribeClick(user.getUserId(), state);
                    }
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOthersClick(user.getUserId());
                    }
                }
            });
            page.addView(item);
        }
        container.addView(page);
        // The page itself is the key object. This is why isViewFromObject compares by identity and
        // destroyItem casts the object back to a View.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
