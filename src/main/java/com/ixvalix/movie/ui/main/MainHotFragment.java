/*
 * Shows the recommend feed as one list, loading it a page at a time and weaving ad rows into it.
 * loadFeed starts a request whose id (refresh or more) tells onSuccess whether to rebuild the list
 * from the banner group or to append rows. The scroll listener calls loadFeed again near the end,
 * while hasMore is set and no load is running. Ads come from the ad SDK on each refresh, and
 * mergeAds re-places them after every page and every ad reply, so either may arrive first. Holders
 * register their pagers and image states through the listener interfaces, and onPageEnter and
 * onPageLeave start and stop them together.
 */
package com.ixvalix.movie.ui.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenvabex.bc.listeners.OnFeedResultListener;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;

import com.ixvalix.common.activity.RefreshableListFragment;
import com.ixvalix.common.component.viewpager.AutoScrollViewPager;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.GifStartStopState;
import com.ixvalix.movie.data.bean.main.ColumnInfo;
import com.ixvalix.movie.data.bean.main.RecommendFeedInfo;
import com.ixvalix.movie.data.bean.main.Visitable;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui2.model.BCFeedModel;
import com.ixvalix.movie.ui2.recommend.adapter.RecommendAdapter;
import com.ixvalix.movie.ui2.recommend.listener.HolderListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the server's recommend feed, a banner row then the rows of its columns, a page
 * more each time the list nears its end.
 */
public class MainHotFragment extends RefreshableListFragment implements ResultCallback, HolderListener, ItemStateCallback {

    /**
     * Rows asked for per request; each request after the first starts at nextStart, the index
     * after the last row received.
     */
    static final int PAGE_SIZE = 10;
    /** The ids of the columns that showRecommendSection and showHotSection scroll to. */
    static final int COLUMN_RECOMMEND = 1;
    static final int COLUMN_HOT = 2;
    /** The ad SDK's channel of the home feed's ad rows. */
    static final String AD_CHANNEL = "c1";
    /** Past this many rows the dock bar offers to go back to the top. */
    private static final int GOTOP_ROWS = 4;

    /**
     * Request ids handed to the feed manager and read back from LoadResult.getRequestId(), so
     * onSuccess knows whether to rebuild or to append.
     */
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_MORE = 2;

    /**
     * Scrolls asked for by callers. Each stays set until its column is found in the feed and is
     * then cleared, so a request made before the data arrives is carried out when a later page
     * lands.
     */
    public boolean scrollToRecommend;
    public boolean scrollToHot;

    private RecyclerView listView;
    private RecommendAdapter adapter;
    /**
     * Auto-scrolling pagers of the banner rows, added as holders attach; onPageEnter and
     * onPageLeave start and stop all of them.
     */
    private final List<AutoScrollViewPager> pagers = new ArrayList<>();
    /**
     * Image states reported by the adapter's holders; emptied on each refresh before the list is
     * rebuilt.
     */
    private final List<GifStartStopState> imageStates = new ArrayList<>();
    /**
     * The ad rows of the last ad reply, kept so that mergeAds can put them back in place after
     * every page.
     */
    private final List<BCFeedModel> adRows = new ArrayList<>();
    /**
     * True from loadFeed until onSuccess or onFailure; keeps the scroll listener from starting a
     * second page request while one is running.
     */
    private boolean loading;
    private boolean hasMore;
    /**
     * Start index for the next page: the server's start index of the last page plus the number of
     * rows it held.
     */
    private int nextStart;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (RecyclerView) inflater.inflate(R.layout.fragment_main_hot, container, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(this, this);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The go-top control depends on how far down the first visible row is; with
                // GOTOP_ROWS at 4, it shows once row 4 is the first row on screen.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setGotopShown(
                            layoutManager.findFirstVisibleItemPosition() >= GOTOP_ROWS, true);
                }
                // Loads the next page once one of the last two rows is visible; with 20 items,
                // that is when position 18 shows. The loading flag stops repeated scroll events
                // from asking again.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadFeed(nextStart);
                }
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first page only once the activity exists, since the ad request needs
        // getActivity().
        setLoadState(0);
        loadFeed(0);
    }

    private void loadFeed(int start) {
        loading = true;
        // Only a load from the start refreshes the ads; later pages keep the ad rows already held.
        if (start == 0) {
            loadAds();
        }
        // The request id follows from start, so a start of 0 always rebuilds the list when the
        // reply comes.
        DataManager.getInstance().getFeedManager().loadRecommendFeed(start == 0 ? REQUEST_REFRESH : REQUEST_MORE,
                this, start, PAGE_SIZE);
    }

    @Override
    public void onSuccess(LoadResult result) {
        loading = false;
        RecommendFeedInfo feed = (RecommendFeedInfo) result.getData();
        List<Visitable> items = adapter.getItems();
        // A refresh throws away the old rows and image states and puts the banner group, when
        // there is one, first.
        if (result.getRequestId() == REQUEST_REFRESH) {
            items.clear();
            imageStates.clear();
            if (feed.getBannerGroup() != null) {
                items.add(feed.getBannerGroup());
            }
        }
        // A page without a row list counts as zero rows, so nextStart stays at the page's start
        // index.
        int rows = feed.getRowList() == null ? 0 : feed.getRowList().size();
        for (int i = 0; i < rows; i++) {
            items.add(feed.getRowList().get(i).getItem());
        }
        // For example, a page starting at 10 with 10 rows makes the next request start at 20.
        nextStart = feed.getStartIndex() + rows;
        hasMore = feed.hasMore();
        // Ads are taken out and put back after each page, so their positions are always counted
        // from the top of the whole list.
        mergeAds();
        setLoadState(3);
        // The columns may only exist now, so pending scroll requests are tried again.
        showRecommendSection();
        showHotSection();
    }

    /** Asks the ad SDK for the feed's ads; each one becomes a row at its position. */
    private void loadAds() {
        BCManager.getInstance(getActivity()).updateFeedListDataByChannelCode(AD_CHANNEL, new OnFeedResultListener() {
            @Override
            public void onResult(final List<BCData> list) {
                // The merge is posted to the list's UI thread, where the adapter's items are
                // changed.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        adRows.clear();
                        for (BCData data : list) {
                            BCFeedModel model = new BCFeedModel();
                            model.setData(data);
                            adRows.add(model);
                        }
                        mergeAds();
                    }
                });
            }
        });
    }

    /** Puts the ad rows, in order of position, at their positions among the rows shown. */
    private void mergeAds() {
        List<Visitable> items = adapter.getItems();
        // Walks backward so that removing a row does not shift the rows still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof BCFeedModel) {
                items.remove(i);
            }
        }
        // With no feed rows yet, ads stay out of the list; the merge after the next page places
        // them.
        if (!items.isEmpty()) {
            for (BCFeedModel ad : adRows) {
                // Each ad goes at its position clamped to 0..size, in list order, so earlier
                // inserts shift later ones. With 5 rows and ads at 2 and 9, the first lands at 2
                // and the second at the end, index 6.
                items.add(Math.min(Math.max(ad.getData().position, 0), items.size()), ad);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(LoadResult result) {
        loading = false;
        // Only a failed refresh with nothing shown changes the load state; a failed page just
        // clears loading, so the next scroll retries.
        if (result.getRequestId() == REQUEST_REFRESH && adapter.getItemCount() == 0) {
            setLoadState(1);
        }
    }

    @Override
    public void onReload() {
        loadFeed(0);
    }

    public void reloadData() {
        loadFeed(0);
    }

    public void scrollToTop() {
        // The view does not exist until the fragment has created its content.
        if (listView != null) {
            listView.scrollToPosition(0);
        }
    }

    /** The feed keeps its own colours under a festival skin. */
    public void applySkin(int skin) {
    }

    public void showRecommendSection() {
        // The flag is cleared only when the column was found; otherwise onSuccess tries again
        // after the next page.
        if (scrollToRecommend && scrollToColumn(COLUMN_RECOMMEND)) {
            scrollToRecommend = false;
        }
    }

    public void showHotSection() {
        if (scrollToHot && scrollToColumn(COLUMN_HOT)) {
            scrollToHot = false;
        }
    }

    /** Brings the column's head to the top; false while the feed does not hold it yet. */
    private boolean scrollToColumn(int columnId) {
        // Before onCreateContentView there is no adapter, so the request stays pending.
        if (adapter == null) {
            return false;
        }
        List<Visitable> items = adapter.getItems();
        // The first ColumnInfo with the id wins; scrollToPositionWithOffset with offset 0 puts its
        // row at the very top rather than just on screen.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ColumnInfo && ((ColumnInfo) items.get(i)).getId() == columnId) {
                ((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPagerAttached(AutoScrollViewPager pager) {
        pagers.add(pager);
    }

    @Override
    public void onStateCreated(GifStartStopState state) {
        imageStates.add(state);
    }

    @Override
    public void onPageEnter() {
        // Starts every registered pager and image state; onPageLeave stops the same ones.
        for (AutoScrollViewPager pager : pagers) {
            pager.startAutoScroll();
        }
        for (GifStartStopState state : imageStates) {
            state.start();
        }
    }

    @Override
    public void onPageLeave() {
        for (AutoScrollViewPager pager : pagers) {
            pager.stopAutoScroll();
        }
        for (GifStartStopState state : imageStates) {
            state.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from the feed manager before teardown, so a late reply does not
        // reach it.
        DataManager.getInstance().getFeedManager().removeCallback(this);
        super.onDestroy();
    }
}
