/*
 * Shows one group's page. A header holds the group's title, intro, picture, join count, hot users
 * and pinned topics, and below it is a paged topic list with pull-to-refresh and "all" (3) and
 * "hot" (1) tabs. The activity asks a CircleContract presenter for data through loadData,
 * loadTopics and loadMoreTopics, and gets results back through the View2 methods such as
 * showGroupDetail, showTopics and appendTopics. currentTab is shared by the tab clicks, refresh,
 * load-more, click reporting and the empty-list text. On each scroll, onScroll stores the first
 * row's geometry, computeScrollOffset turns it into a pixel offset, and updateTitleAlpha uses that
 * offset to fade the title bar in and show the sticky tab bar.
 */
package com.ixvalix.movie.ui2.circle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.component.refresh.RefreshListView;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.util.PrivilegeUtils;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.bean.GroupBasicInfo;
import com.ixvalix.movie.data.bean.GroupDetailInfo;
import com.ixvalix.movie.data.bean.GroupInfo;
import com.ixvalix.movie.data.bean.GroupStatisticsInfo;
import com.ixvalix.movie.data.bean.GroupTopicInfo;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.movies.TipPopup;
import com.ixvalix.movie.ui.topic.TopicCreateActivity;
import com.ixvalix.movie.ui2.adapter.CircleTopicAdapter;
import com.ixvalix.movie.ui2.adapter.PeopleAdapter;
import com.ixvalix.movie.ui2.adapter.TopicAdapter;
import com.ixvalix.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleActivity extends BaseNetActivity implements AbsListView.OnScrollListener, RefreshListView.OnRefreshListener, CircleContract.View2 {

    /**
     * Height and top offset in pixels of one list row, stored by list position so the scroll
     * offset can be rebuilt from rows that have already scrolled past.
     */
    class ItemGeometry {
        int height = 0;
        int top = 0;
    }

    private int groupId;
    private String groupTitle;
    /**
     * Entry source from the "fr" extra. onResume logs an extra event for 1, 2 or 3, and logs
     * nothing extra for 0 or any other value.
     */
    private int sourceFrom;

    private CircleContract.Presenter presenter;

    private FrameLayout backButton;
    private ImageView backWhiteIcon;
    private View backBackground;
    private View backBlackIcon;
    private TextView titleText;
    private View whiteBackground;
    private View rootContainer;

    private RefreshListView listView;
    private CircleTopicAdapter listAdapter;

    private View headView;
    private ImageView headBackground;
    private TextView headTitle;
    private TextView headIntro;
    private TextView peopleCountText;
    private RecyclerView peopleRecycler;
    private PeopleAdapter peopleAdapter;
    private RecyclerView topicRecycler;
    private TopicAdapter topicAdapter;
    private ImageView sendTopicButton;

    private View noDataView;
    private TextView noDataText;
    private View bottomView;

    private View tabLayout;
    private View allTabLayout;
    private View selectedTabLayout;
    private View allTabBackground;
    private View selectedTabBackground;
    private TextView allTabText;
    private TextView selectedTabText;

    private TextView headAllText;
    private TextView headSelectedText;
    private View headAllLayout;
    private View headSelectedLayout;
    private View headAllBackground;
    private View headSelectedBackground;

    /**
     * Active topic tab, where 3 is "all" and 1 is "hot". It goes with every loadTopics and
     * loadMoreTopics call, and it picks the source code reported on topic clicks and the text
     * shown for an empty list.
     */
    private int currentTab;
    /**
     * Set to true once any page of topics arrives. onCreate checks it before asking for the
     * initial data.
     */
    private boolean loaded = false;
    /** Whether the server has more topics after the loaded ones. */
    private boolean hasMore = false;

    /**
     * Row geometry filled in by onScroll. Entries are only added or overwritten, never removed, so
     * a row that has not been recorded yet counts as zero height in computeScrollOffset.
     */
    private SparseArray itemGeometries = new SparseArray(0);
    /**
     * First visible position from the latest onScroll. computeScrollOffset adds up the heights of
     * the rows before this index.
     */
    private int firstVisibleItem = 0;
    private Drawable hotIcon;
    private View peopleLayout;
    private View topLayoutLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        // Without a launch intent there is no group to show, so the screen closes before any view
        // is set up.
        if (getIntent() == null) {
            finish();
        } else {
            // If an extra is missing, groupId stays at -1 and sourceFrom at 0, and both are still
            // used as they are for loading and tracking.
            groupId = getIntent().getIntExtra("groupId", -1);
            groupTitle = getIntent().getStringExtra("title");
            sourceFrom = getIntent().getIntExtra("fr", 0);
            hotIcon = getResources().getDrawable(R.drawable.ic_huati_12);
            // setCompoundDrawables draws a drawable inside its current bounds, so the icon is
            // given its intrinsic size here, before bindGroupDetail attaches it to the join count.
            hotIcon.setBounds(0, 0, hotIcon.getIntrinsicWidth(), hotIcon.getIntrinsicHeight());
            new GroupDetailLoader(this, this).setGroupId(groupId);
            // The default tab is set before initViews, because its click handlers and the first
            // topic load read currentTab.
            currentTab = 3;
            //圈子详情默认是全部tab
            initViews();
            // presenter is only assigned through setPresenter, and loaded stays false until topics
            // arrive. This check therefore requests the first data set only if a presenter exists
            // and nothing has loaded yet.
            if (presenter != null && !loaded) {
                presenter.loadData();
            }
        }
    }

    @Override
    public void onRetry() {
        // A retry reloads the whole page through loadData, not just the topic list.
        super.onRetry();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onEvent(this, "circlehome");
        // The key and value arrays pair up by index: "groupId" with the id as text, and
        // "groupName" with the title from the intent.
        String[] key = {"groupId", "groupName"};
        String[] value = {groupId + "", groupTitle};
        if (sourceFrom > 0) {
            if (sourceFrom == 1) {
                EventTracker.onEventWithParams(this, "circlehome_fromtopicdetali", key, value);
            } else if (sourceFrom == 2) {
                EventTracker.onEventWithParams(this, "circlehome_fromsubscribe", key, value);
            } else if (sourceFrom == 3) {
                EventTracker.onEventWithParams(this, "circlehome_fromfilmdetali", key, value);
            }
        }
    }

    private void initViews() {
        // Pull-to-refresh reaches onRefresh and scrolling reaches onScroll. Load-more paging is
        // wired later, in onScroll, and not here.
        listView = (RefreshListView) findViewById(R.id.list);
        listAdapter = new CircleTopicAdapter(this);
        listView.setCanRefresh(true);
        listView.setLoadPageCount(20);
        listView.setOnRefreshListener(this);
        listView.setScrollListener(this);
        listView.setAdapter(listAdapter);

        // Inflated with no parent; the list receives it as its custom no-data footer.
        bottomView = getLayoutInflater().inflate(R.layout.item_list_bottom, null);
        listView.setCustomNoDataView(bottomView);

        listAdapter.setOnTopicItemListener(new CircleTopicAdapter.OnTopicItemListener() {
            @Override
            public void onUserClick(int userId) {
                Navigator.openUserHome(CircleActivity.this, userId);
            }

            @Override public void onImageClick(int index, ArrayList<String> imageList) {
                Navigator.openImageViewer(CircleActivity.this, imageList, index);
            }

            @Override
            public void onTopicClick(int topicId) {
                // Topic clicks are tagged with the tab they came from: tab 3 gives 101, tab 1
                // gives 102, and any other value gives 0.
                int topicTabSource = 0;    //话题来源
                if (currentTab == 3) {
                    topicTabSource = 101;      //全部
                } else if (currentTab == 1) {
                    topicTabSource = 102;      //热评
                }
                Navigator.openTopicDetail(CircleActivity.this, topicId, topicTabSource);
                reportTopicClick();
            }

            @Override
            public void onCommentClick(int topicId) {
                Navigator.openTopicComments(CircleActivity.this, topicId);
            }

            @Override
            public void onLikeClick(GroupTopicInfo groupTopicInfo) {
                // Needs presenter to be set by the time a like is tapped.
                presenter.likeTopic(groupTopicInfo);
            }
        });

        sendTopicButton = (ImageView) findViewById(R.id.send_topic);
        sendTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventTracker.onEvent(CircleActivity.this, "topic_publish");
                // A guest is sent to login and the tap does nothing more, so the user taps again
                // after signing in.
                if(DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.startLogin(CircleActivity.this);
                    return;
                }
                // Users whose privileges fail the check only get a toast, and no screen opens.
                if (PrivilegeUtils.canPublishTopic(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges())) {
                    SharedPreferences sharedPreferences = AppPreferences.getPreferences(CircleActivity.this);
                    // The flag defaults to true, so the first tap opens the rules screen. The flag
                    // is written with commit before that screen starts, so later taps go straight
                    // to topic creation even if the rules screen is left early.
                    if (sharedPreferences.getBoolean("first_send_topic", true)) {
                        sharedPreferences.edit().putBoolean("first_send_topic", false).commit();
                        Intent intent = new Intent(CircleActivity.this, CircleRulesActivity.class);
                        intent.putExtra("groupId", groupId);
                        // Both branches use request code 0, and onActivityResult reloads topics
                        // for any result, so coming back from either screen refreshes the current
                        // tab.
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(CircleActivity.this, TopicCreateActivity.class);
                        intent.putExtra("groupId", groupId);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "毒饭等级4级以上才能发帖", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootContainer = findViewById(R.id.act_container);
        backButton = (FrameLayout) findViewById(R.id.act_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backWhiteIcon = (ImageView) findViewById(R.id.act_back_white);
        backBackground = findViewById(R.id.act_back_bg);
        backBlackIcon = findViewById(R.id.act_back_black);
        backBlackIcon.setAlpha(0.0f);
        whiteBackground = findViewById(R.id.white_bg);
        whiteBackground.setAlpha(0.0f);
        titleText = (TextView) findViewById(R.id.act_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sticky tab bar outside the list. It mirrors the tab bar inside the header, and
        // updateTitleAlpha shows it only once the scroll offset reaches its threshold.
        tabLayout = findViewById(R.id.all_selected_layout);
        allTabText = (TextView) findViewById(R.id.all);
        selectedTabText = (TextView) findViewById(R.id.selected);
        allTabLayout = findViewById(R.id.all_layout);
        selectedTabLayout = findViewById(R.id.selected_layout);
        allTabBackground = findViewById(R.id.all_background);
        selectedTabBackground = findViewById(R.id.selected_background);
        allTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllTab();
            }
        });
        selectedTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotTab();
            }
        });

        /**
         * 设置顶部空白区域点击时滚动到顶部
         */
        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listView != null) {
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        // Must run after the sticky tab views above are assigned, because its updateTabStyle call
        // styles both tab bars at once.
        initHeader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result code, including a cancelled screen, and reloads
        // the first page of the current tab rather than appending a page.
        presenter.loadTopics(false, currentTab);
    }

    private void reportTopicClick() {
        String[] key = {"groupId", "groupName"};
        String[] value = {groupId + "", groupTitle};
        EventTracker.onEventWithParams(this, "circlehome_topicdetali_click", key, value);
    }

    /**
     * The tab is restyled first, then stored, then page one is reloaded, so later refreshes and
     * load-more calls use the new tab. Tapping the tab that is already active still reloads it.
     */
    private void showAllTab() {
        updateTabStyle(3);
        currentTab = 3;
        presenter.loadTopics(false, currentTab);
        EventTracker.onEvent(this, "circlehome_alltab");
    }

    private void showHotTab() {
        updateTabStyle(1);
        currentTab = 1;
        presenter.loadTopics(false, currentTab);
        EventTracker.onEvent(this, "circlehome_hottab");
    }

    private void initHeader() {
        // Removes a previously added header so that repeated calls do not stack headers in the
        // list. On the first call headView is null and nothing is removed.
        if (headView != null) listView.removeHeaderView(headView);
        headView = LayoutInflater.from(this).inflate(R.layout.activity_circle_list_head1, null);
        // Stays hidden until showGroupDetail makes it visible.
        headView.setVisibility(View.GONE);
        // The empty-list notice sits inside the header, and showTopics shows or hides it for the
        // current tab.
        noDataView = headView.findViewById(R.id.nodataa);
        noDataText = (TextView) headView.findViewById(R.id.net_nodata_textt);
        headBackground = (ImageView) headView.findViewById(R.id.head_background);
        headTitle = (TextView) headView.findViewById(R.id.title);
        headIntro = (TextView) headView.findViewById(R.id.intro);
        peopleCountText = (TextView) headView.findViewById(R.id.people);
        topLayoutLine = headView.findViewById(R.id.top_layout_line);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal row of hot users. A click opens that user's home and logs the user's id and
        // name.
        peopleRecycler = (RecyclerView) headView.findViewById(R.id.people_recycler);
        peopleRecycler.setLayoutManager(layoutManager);
        peopleAdapter = new PeopleAdapter(this);
        peopleRecycler.setAdapter(peopleAdapter);
        peopleLayout = headView.findViewById(R.id.people_recycler_layout);
        peopleAdapter.setOnPeopleClickListener(new PeopleAdapter.OnPeopleClickListener() {
            @Override
            public void onPeopleClick(int userId, String userName) {
                Navigator.openUserHome(CircleActivity.this, userId);

                String[] key = {"userId", "name"};
                String[] value = {userId + "", userName};
                EventTracker.onEventWithParams(CircleActivity.this, "circlehome_talent", key, value);
            }
        });
        LinearLayoutManager topicLayoutManager = new LinearLayoutManager(this);
        topicLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Vertical list of pinned topics. A click opens it with openTopTopic and logs both the
        // general topic-click event and the pinned-click event.
        topicRecycler = (RecyclerView) headView.findViewById(R.id.topic_recycler);
        topicRecycler.setLayoutManager(topicLayoutManager);
        topicAdapter = new TopicAdapter(this);
        topicRecycler.setAdapter(topicAdapter);
        topicAdapter.setOnTopicClickListener(new TopicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(int topicId) {
                Navigator.openTopTopic(CircleActivity.this, topicId);
                reportTopicClick();

                String[] key = {"groupId", "groupName"};
                String[] value = {groupId + "", groupTitle};
                EventTracker.onEventWithParams(CircleActivity.this, "circlehome_top_click", key, value);
            }

            @Override
            public void onCommentClick(int topicId) {
                Navigator.openTopicComments(CircleActivity.this, topicId);
            }
        });

        // Second set of tab views, looked up inside headView under the same ids as the sticky bar.
        headAllText = (TextView) headView.findViewById(R.id.all);
        headSelectedText = (TextView) headView.findViewById(R.id.selected);
        headAllLayout = headView.findViewById(R.id.all_layout);
        headSelectedLayout = headView.findViewById(R.id.selected_layout);
        headAllBackground = headView.findViewById(R.id.all_background);
        headSelectedBackground = headView.findViewById(R.id.selected_background);

        /**
         * 初始定位在全部tab
         */
        updateTabStyle(3);

        headAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllTab();
            }
        });
        headSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotTab();
            }
        });
        TextView textView = (TextView) headView.findViewById(R.id.text_people);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped label with zero offsets.
                new TipPopup(CircleActivity.this).show(R.drawable.tips_ruheshangbang, v, 0, 0);
            }
        });
        // Added only after every header view is bound and every listener is attached.
        listView.addHeaderView(headView);
    }

    /**
     * Restyles both tab bars together. The active tab gets black text and a visible background,
     * and the other tab gets color_black_40 text and an INVISIBLE background that still takes up
     * its space. Only 3 and 1 are handled, and any other value changes nothing. The method returns
     * early while the header tab texts are not yet bound.
     */
    private void updateTabStyle(int tab) {
        if (headAllText == null || headSelectedText == null) return;
        if (3 == tab) {
            headAllText.setTextColor(getResources().getColor(R.color.black));
            headSelectedText.setTextColor(getResources().getColor(R.color.color_black_40));
            headAllBackground.setVisibility(View.VISIBLE);
            headSelectedBackground.setVisibility(View.INVISIBLE);
            allTabText.setTextColor(getResources().getColor(R.color.black));
            selectedTabText.setTextColor(getResources().getColor(R.color.color_black_40));
            allTabBackground.setVisibility(View.VISIBLE);
            selectedTabBackground.setVisibility(View.INVISIBLE);
        } else if (1 == tab) {
            headAllText.setTextColor(getResources().getColor(R.color.color_black_40));
            headSelectedText.setTextColor(getResources().getColor(R.color.black));
            headAllBackground.setVisibility(View.INVISIBLE);
            headSelectedBackground.setVisibility(View.VISIBLE);
            allTabText.setTextColor(getResources().getColor(R.color.color_black_40));
            selectedTabText.setTextColor(getResources().getColor(R.color.black));
            allTabBackground.setVisibility(View.INVISIBLE);
            selectedTabBackground.setVisibility(View.VISIBLE);
        }
    }

    private void bindGroupDetail(GroupDetailInfo groupDetailInfo) {
        // A null detail changes nothing.
        if (groupDetailInfo == null) return;
        // The finishing check covers only the group info and join count; the hot users and pinned
        // topics below are bound either way.
        if (groupDetailInfo.getGroupData() != null && !isFinishing()) {
            GroupInfo groupInfo = groupDetailInfo.getGroupData();
            if (groupInfo.getGroupInfo() != null) {
                GroupBasicInfo basicInfo = groupInfo.getGroupInfo();
                headTitle.setText(basicInfo.getTitle());
                headIntro.setText(basicInfo.getIntro());
                String backgroundUrl = basicInfo.getHorizonImageUrl();
                // The "-w1200h750" suffix is appended directly to the URL returned by
                // getHorizonImageUrl.
                ImageLoader.loadImage(this, headBackground, backgroundUrl + "-w1200h750");
            }
            // The count is shown only when it is above zero: 37 shows "37人热议" with the hot icon,
            // while zero or missing stats hide the view.
            if (groupInfo.getStatData() != null && groupInfo.getStatData().getJoinUserNum() > 0) {
                peopleCountText.setVisibility(View.VISIBLE);
                peopleCountText.setCompoundDrawables(hotIcon, null, null, null);
                GroupStatisticsInfo statisticsInfo = groupInfo.getStatData();
                peopleCountText.setText(statisticsInfo.getJoinUserNum() + "人热议");
            } else {
                peopleCountText.setVisibility(View.GONE);
            }
        }
        // A null or empty list hides the whole people section instead of showing an empty row.
        if (groupDetailInfo.getHotUserInfoList() != null && groupDetailInfo.getHotUserInfoList().size() > 0) {
            List<UserInfo> userInfos = groupDetailInfo.getHotUserInfoList();
            peopleAdapter.setData(userInfos);
            peopleLayout.setVisibility(View.VISIBLE);
        } else {
            peopleLayout.setVisibility(View.GONE);
        }
        // For pinned topics only the divider line is toggled. When the list is empty the adapter
        // is not given new data.
        if (groupDetailInfo.getTopicDataList() != null && groupDetailInfo.getTopicDataList().size() > 0) {
            List<GroupTopicInfo> topicInfos = groupDetailInfo.getTopicDataList();
            topicAdapter.setData(topicInfos);
            topLayoutLine.setVisibility(View.VISIBLE);
        } else {
            topLayoutLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(CircleContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        presenter.loadTopics(false, currentTab);
    }

    @Override
    public void showLoading() {
        setPageState(0);
    }

    @Override
    public void showLoaded() {
        setPageState(3);
    }

    @Override
    public void showLoadFailed() {
        setPageState(1);
    }

    @Override
    public void showEmptyHint() {
        showEmptyState("还没有话题被精选，发个话题试试吧");
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // The list takes the inverse flag: hasMore false turns "no more data" on.
        listView.setNoMoreData(!hasMore);
    }

    @Override
    public void finishRefresh(boolean success, boolean hasMore) {
        // Only success is passed on. hasMore is not used here, while showTopics and appendTopics
        // do apply it.
        listView.stopRefresh(success);
    }

    @Override
    public void finishLoadMore(boolean success, boolean hasMore) {
        listView.onLoadMoreFinished(success, hasMore);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter is stopped every time the screen leaves view, and this activity restarts
        // nothing in onStart or onResume.
        presenter.stop();
    }

    @Override
    public void showTopics(List<GroupTopicInfo> topicInfos, boolean hasMore) {
        // First-page result: marks the data as loaded, keeps hasMore for onScroll, ends the
        // refresh state and sets load-more to match hasMore.
        loaded = true;
        this.hasMore = hasMore;
        listView.onRefreshFinished(true, hasMore);
        if (hasMore) {
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        // A null or empty list is still passed to the adapter, then the notice in the header is
        // shown. Tab 3 gets "暂时还没有任何数据", and any other tab gets the hint about featured topics.
        if (listAdapter != null && topicInfos != null && topicInfos.size() > 0) {
            noDataView.setVisibility(View.GONE);
            listAdapter.setData(topicInfos);
        } else {
            listAdapter.setData(topicInfos);
            noDataView.setVisibility(View.VISIBLE);
            if (currentTab == 3) {
                noDataText.setText("暂时还没有任何数据");
            } else {
                noDataText.setText("还没有话题被精选，发个话题试试吧");
            }
        }
    }

    @Override
    public void appendTopics(List<GroupTopicInfo> topicInfos, boolean hasMore) {
        // Unlike showTopics, this only ever turns load-more off. Turning it back on is left to
        // onScroll.
        loaded = true;
        this.hasMore = hasMore;
        listView.onLoadMoreFinished(true, hasMore);
        if (!hasMore)
            listView.setCanLoadMore(false);
        if (listAdapter != null) {
            // Uses the same setData call as showTopics, with whatever list the presenter passes.
            listAdapter.setData(topicInfos);
        }
    }

    @Override
    public void showGroupDetail(GroupDetailInfo groupDetailInfo) {
        // The title bar text is set only when basic group info is present. The header is made
        // visible in any case, even when parts of the data are missing.
        if (groupDetailInfo.getGroupData() != null && groupDetailInfo.getGroupData().getGroupInfo() != null) {
            titleText.setText(groupDetailInfo.getGroupData().getGroupInfo().getTitle());
        }
        bindGroupDetail(groupDetailInfo);
        headView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateTopics(List<GroupTopicInfo> topicInfos) {
        // Rebinds rows only, for example after a like, and leaves the refresh and load-more state
        // unchanged.
        if (listAdapter != null) {
            listAdapter.setData(topicInfos);
        }
    }

    @Override
    public void onLoadMore() {
        // This path calls loadTopics with true, while the page listener attached in onScroll calls
        // loadMoreTopics. Both use the current tab.
        presenter.loadTopics(true, currentTab);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Keeps the RGB of color and replaces its alpha with ratio * 255. Example: ratio 0.25 gives
     * alpha 63. The ratio must stay between 0 and 1, or the shifted value spills past the alpha
     * byte.
     */
    private int blendColor(float ratio, int color) {
        int blendedColor = ((int) (ratio * 255) << 24)
                | (((color >> 16) & 0xff) << 16)
                | (((color >> 8) & 0xff) << 8)
                | (color & 0xFF);
        return blendedColor;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load-more is switched on only once the rows overflow the screen, so a short list never
        // triggers a page load, and only while the server has more topics.
        if (totalItemCount > visibleItemCount && hasMore) {
            listView.setCanLoadMore(true);
            // A new listener replaces the old one on every scroll event that passes the check, and
            // onListScrollable is called each of those times as well.
            listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
                @Override
                public void onLoadNextPage() {
                    presenter.loadMoreTopics(currentTab);
                }
            });
            presenter.onListScrollable();
        }

        // Stored before the geometry lookup so that computeScrollOffset sums the rows before the
        // current first row.
        this.firstVisibleItem = firstVisibleItem;
        // Child 0 is the first visible row, matching firstVisibleItem. It is null when the list
        // has no children yet, and then nothing is recorded or updated.
        View firstVisibleItemView = view.getChildAt(0);
        if (firstVisibleItemView != null) {
            ItemGeometry itemGeometry = (ItemGeometry) itemGeometries.get(firstVisibleItem);
            if (itemGeometry == null) {
                itemGeometry = new ItemGeometry();
            }
            // The entry is refreshed on every scroll. top becomes negative as the row slides up
            // past the list's top edge.
            itemGeometry.height = firstVisibleItemView.getHeight();
            itemGeometry.top = firstVisibleItemView.getTop();
            itemGeometries.append(firstVisibleItem, itemGeometry);
            int scroll = computeScrollOffset();
            updateTitleAlpha(scroll);
        }
    }

    public void updateTitleAlpha(int scrollY) {
        // Scroll distance at which the sticky tab bar appears: header height minus 44dp minus
        // title_height. For example, a 900px header, 44dp at density 3 (132px) and a 150px title
        // height give 618.
        int minHeight = headView.getHeight() - DensityUtils.dip2px(this, 44.0f) - getResources().getDimensionPixelSize(R.dimen.title_height);
        int titleBgColor = getResources().getColor(R.color.color_white_activity_title_bg);
        int titleTextColor = getResources().getColor(R.color.color_white_activity_title_text);
        // The sticky tab bar is hidden below minHeight and shown from minHeight on.
        if (scrollY < minHeight) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        // Fade zone from 0 to minHeight/2, where ratio = scrollY/minHeight rises from 0 to 0.5.
        // With minHeight 618 and scrollY 154, ratio is about 0.249: the background alpha is 63,
        // the white back icon and its backdrop are at about 0.751, and the black icon, white
        // background and title are at about 0.249. A negative scrollY matches neither branch, so
        // only the tab bar visibility changes.
        if (scrollY >= 0 && scrollY <= minHeight / 2) {
            float ratio = (scrollY * 1.0f) / minHeight;
            int blendedColor = blendColor(ratio, titleBgColor);
            whiteBackground.setBackgroundColor(blendedColor);
            rootContainer.setBackgroundColor(blendedColor);
            backWhiteIcon.setAlpha(1 - ratio);
            backBackground.setAlpha(1 - ratio);
            whiteBackground.setAlpha(ratio);

            backBlackIcon.setAlpha(ratio);

            titleText.setAlpha(ratio);
            float textRatio = ratio * (ratio * ratio * ratio * ratio);
            blendColor(textRatio * textRatio, titleTextColor);
        } else if (scrollY > (minHeight / 2)) {
            whiteBackground.setBackgroundColor(titleBgColor);
            rootContainer.setBackgroundColor(titleBgColor);

            backWhiteIcon.setAlpha(0.0f);
            backBackground.setAlpha(0.0f);
            whiteBackground.setAlpha(1.0f);

            backBlackIcon.setAlpha(1.0f);

            titleText.setAlpha(1.0f);
        }
    }

    /**
     * Rebuilds the pixel distance scrolled: the heights of the recorded rows before
     * firstVisibleItem, minus the first row's top. For example, rows 0 and 1 recorded at 500 and
     * 120, with row 2 first at top -40, give 500 + 120 + 40 = 660. Rows never recorded, such as
     * ones skipped by a fast fling, add nothing, so the result can fall short of the real
     * distance.
     */
    private int computeScrollOffset() {
        int inWindowScrolled = 0;
        for (int i = 0; i < firstVisibleItem; i++) {
            final ItemGeometry geo = ((ItemGeometry) itemGeometries.get(i));
            if (geo != null) {
                inWindowScrolled += geo.height;
            }
        }
        final ItemGeometry firstVisGeo = ((ItemGeometry) itemGeometries.get(firstVisibleItem));
        // When the first row has no entry, the fresh ItemGeometry's top of 0 is used, so the
        // result is just the summed heights.
        if (firstVisGeo == null)
            return inWindowScrolled - (new ItemGeometry()).top;
        return inWindowScrolled - firstVisGeo.top;
    }
}
