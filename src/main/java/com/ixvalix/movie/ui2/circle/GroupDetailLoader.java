/*
 * Drives the circle page: loadData shows the loading state and sends two requests at once, the
 * header and the first page of topics for the current tab. Every reply comes back to onSuccess or
 * onFailure and is told apart by the request id sent with it. The loader keeps every topic loaded
 * so far and gives the view a copy of that whole list after each change. setGroupId must be called
 * before loadData, or the requests use groupId 0.
 */
package com.ixvalix.movie.ui2.circle;

import android.content.Context;
import android.widget.Toast;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.data.bean.GroupDetailInfo;
import com.ixvalix.movie.data.bean.GroupTopicInfo;
import com.ixvalix.movie.data.bean.GroupTopicInfoGroup;
import com.ixvalix.movie.data.manager.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a circle's page for CircleActivity: the header, then its topics a page of 20 at a time.
 */
public class GroupDetailLoader implements CircleContract.Presenter, ResultCallback {

    /**
     * Request ids that route replies in onSuccess and onFailure; they must stay distinct.
     */
    private static final int REQUEST_DETAIL = 0;
    private static final int REQUEST_TOPICS = 1;
    private static final int REQUEST_MORE = 2;
    private static final int REQUEST_PRAISE = 3;
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final CircleContract.View2 view;
    private final List<GroupTopicInfo> topics = new ArrayList<>();
    private int groupId;
    /** The tab whose pages are being loaded. */
    private int tab = 3;

    /**
     * Registers itself with the view at once, so the view has its presenter before any call.
     */
    public GroupDetailLoader(Context context, CircleContract.View2 view) {
        this.context = context;
        this.view = view;
        view.setPresenter(this);
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void loadData() {
        view.showLoading();
        DataManager.getInstance().getGroupManager().loadGroupDetail(REQUEST_DETAIL, this, groupId);
        loadTopics(false, tab);
    }

    @Override
    public void loadTopics(boolean nextPage, int tab) {
        this.tab = tab;
        // The offset is the count of topics already held: after two full pages of 20, a next-page
        // request starts at 40; a fresh load starts at 0.
        DataManager.getInstance().getGroupManager().loadGroupTopics(nextPage ? REQUEST_MORE : REQUEST_TOPICS,
                this, groupId, tab, nextPage ? topics.size() : 0, PAGE_SIZE);
    }

    @Override
    public void loadMoreTopics(int tab) {
        loadTopics(true, tab);
    }

    @Override
    public void likeTopic(GroupTopicInfo groupTopicInfo) {
        // A topic with no user info sends author id 0.
        int authorId = groupTopicInfo.getUserInfo() == null ? 0 : groupTopicInfo.getUserInfo().getUserId();
        DataManager.getInstance().getTopicManager().praiseTopic(context, REQUEST_PRAISE, this, authorId,
                groupTopicInfo.getTopicId(), !groupTopicInfo.isPraised());
    }

    @Override
    public void onListScrollable() {
    }

    @Override
    public void stop() {
        DataManager.getInstance().getGroupManager().removeCallback(this);
    }

    @Override
    public void onSuccess(LoadResult result) {
        switch (result.getRequestId()) {
            case REQUEST_DETAIL:
                view.showLoaded();
                view.showGroupDetail((GroupDetailInfo) result.getData());
                break;
            case REQUEST_TOPICS:
            case REQUEST_MORE:
                GroupTopicInfoGroup page = (GroupTopicInfoGroup) result.getData();
                // A first-page reply replaces the held list; a next-page reply adds to it. A reply
                // without a topic list adds nothing but still updates the view.
                if (result.getRequestId() == REQUEST_TOPICS) {
                    topics.clear();
                }
                if (page.getTopicList() != null) {
                    topics.addAll(page.getTopicList());
                }
                if (result.getRequestId() == REQUEST_TOPICS) {
                    // A copy is passed, so later changes to the held list don't reach the view's
                    // list.
                    view.showTopics(new ArrayList<>(topics), page.hasMore());
                } else {
                    view.appendTopics(new ArrayList<>(topics), page.hasMore());
                }
                break;
            case REQUEST_PRAISE:
                GroupTopicInfo praised = (GroupTopicInfo) result.getData();
                // Every held topic with the same id is replaced by the returned object; if none
                // match, the list is unchanged but still resent.
                for (int i = 0; i < topics.size(); i++) {
                    if (topics.get(i).getTopicId() == praised.getTopicId()) {
                        topics.set(i, praised);
                    }
                }
                view.updateTopics(new ArrayList<>(topics));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(LoadResult result) {
        switch (result.getRequestId()) {
            case REQUEST_DETAIL:
                view.showLoadFailed();
                break;
            case REQUEST_TOPICS:
                // A failed topic load leaves the held list as it was and tells the view there may
                // be more.
                view.finishRefresh(false, true);
                break;
            case REQUEST_MORE:
                view.finishLoadMore(false, true);
                break;
            default:
                // Praise failures, and any other id, are shown as a short toast with the reply's
                // message.
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
