/*
 * Pairs the circle page's view with the object that loads its data: the presenter calls back into
 * View2 with page states, the circle header and topic lists, and the view forwards the user's
 * actions such as paging, refreshing and liking.
 */
package com.ixvalix.movie.ui2.circle;

import com.ixvalix.movie.data.bean.GroupDetailInfo;
import com.ixvalix.movie.data.bean.GroupTopicInfo;

import java.util.List;

/**
 * The circle page (CircleActivity) and its loader (GroupDetailLoader). Tabs: 3 all topics, 1 featured.
 */
public interface CircleContract {

    interface View2 {
        void setPresenter(Presenter presenter);

        /** Page state: loading. */
        void showLoading();

        /** Page state: loaded. */
        void showLoaded();

        /** Page state: failed, tap to retry. */
        void showLoadFailed();

        void showEmptyHint();

        void setHasMore(boolean hasMore);

        void finishRefresh(boolean success, boolean hasMore);

        void finishLoadMore(boolean success, boolean hasMore);

        void showTopics(List<GroupTopicInfo> topicInfos, boolean hasMore);

        /**
         * GroupDetailLoader passes every topic loaded so far here, not only the new page.
         */
        void appendTopics(List<GroupTopicInfo> topicInfos, boolean hasMore);

        /**
         * Called with the whole held list after one topic has changed, such as after a like.
         */
        void updateTopics(List<GroupTopicInfo> topicInfos);

        void showGroupDetail(GroupDetailInfo groupDetailInfo);

        void onLoadMore();
    }

    interface Presenter {
        /** The circle's header and the first page of the all tab. */
        void loadData();

        /**
         * nextPage false starts again from the first page; true continues after the topics already
         * held. tab is the tab's number.
         */
        void loadTopics(boolean nextPage, int tab);

        void loadMoreTopics(int tab);

        /**
         * Asks for the opposite of the topic's current praised state.
         */
        void likeTopic(GroupTopicInfo groupTopicInfo);

        /** The list has grown past one screen. */
        void onListScrollable();

        /** The page left the screen: replies still on their way are dropped. */
        void stop();
    }
}
