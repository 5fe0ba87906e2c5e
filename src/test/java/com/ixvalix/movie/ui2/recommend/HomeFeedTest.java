/*
 * Runs MainHotFragment inside a bare FragmentActivity under Robolectric, with TestSupport.server()
 * called in setUp, and checks the feed rows it builds, the activities its rows start, loading at
 * the end of the list and ad rows from the BC ad SDK. openFeed must come first in each test,
 * because it sets the activity and list fields the helpers read. row lays the list out at a fixed
 * 480 by 800 so that the holder at an adapter position exists. rows flattens each holder into its
 * class name and visible texts, which tests compare and search with indexOf to find a row to
 * click.
 */
package com.ixvalix.movie.ui2.recommend;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvabex.bc.activities.BCDetailActivity;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.view.BCFeedView;

import com.ixvalix.common.component.viewpager.AutoScrollViewPager;
import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.R;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.ui.main.MainHotFragment;
import com.ixvalix.movie.ui.topic.ThemeTopicActivity;
import com.ixvalix.movie.ui2.holder.BannerViewHolder;
import com.ixvalix.movie.ui2.holder.BCFeedViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The home feed: MainHotFragment in an activity, against the stand-in server; its theme row opens the theme
 * topic with the theme's page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private Application app;
    private FragmentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.server();
    }

    private void openFeed() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view, and with it main_hot_list,
        // exists for the findViewById on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainHotFragment()).commitNow();
        list = (RecyclerView) activity.findViewById(R.id.main_hot_list);
        // Waits until the first page reaches the adapter; rows read before then would see no
        // items.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    /** Scrolls to the row and answers its holder once laid out. */
    private RecyclerView.ViewHolder row(int position) {
        // The scroll takes effect at the next layout, so measuring and laying out by hand binds
        // the holder at position now; findViewHolderForAdapterPosition gives null for a position
        // that is not laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Each row as "HolderClass text text...". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = row(i);
            // texts starts every piece with a space, so a row reads e.g. "TopViewHolder 编辑推荐 更多",
            // and a row with no visible text is the bare class name; calling row for each position
            // leaves the list scrolled to its last row.
            rows.add((holder.getClass().getSimpleName() + texts(holder.itemView)).trim());
        }
        return rows;
    }

    /** The rows from the server, without the ad rows an earlier start of the ad SDK may add. */
    private List<String> feedRows() {
        List<String> rows = rows();
        // With ad rows gone the asserted indexes follow server order, but they are then no longer
        // adapter positions, so code that passes an index to row looks it up in rows instead.
        rows.removeIf(row -> row.startsWith("BCFeedViewHolder"));
        return rows;
    }

    /**
     * Walks the tree depth first in child order; only a TextView's own visibility is checked, so a
     * visible TextView inside a hidden ViewGroup still counts.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? " " + ((TextView) view).getText() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void feedShowsServerRowsAndOpensTheirTargets() {
        openFeed();
        List<String> rows = feedRows();
        assertEquals("BannerViewHolder", rows.get(0));
        assertEquals("TopViewHolder 编辑推荐 更多", rows.get(1));
        assertEquals("ItemOneViewHolder 本周必看的五部新片 编辑部", rows.get(2));
        assertEquals("ItemTwoViewHolder 导演访谈：镜头之外 深度", rows.get(3));
        assertEquals("MovieViewHolder 流浪星球 8.6 一次穿越星海的远行", rows.get(4));
        assertEquals("ItemThreeViewHolder 十部治愈系电影", rows.get(5));
        assertEquals("ThemeViewHolder 夏日影展 主题", rows.get(6));
        assertEquals("TopViewHolder 热门", rows.get(7));
        assertEquals("TopicViewHolder 你心中的年度最佳 36 个作品", rows.get(8));
        assertEquals("MovieSetViewHolder 科幻电影合集 12 部", rows.get(9));
        // a template this version does not know: an empty row
        assertEquals("UnknownViewHolder", rows.get(10));

        // the banner without an image is dropped; the first page shown is the web banner
        AutoScrollViewPager pager = (AutoScrollViewPager) ((BannerViewHolder) row(0)).itemView.findViewById(R.id.movie_banner);
        // Integer division: this holds for any count from 2000 to 2999, which the test takes as
        // two banners left.
        assertEquals(2, pager.getAdapter().getCount() / 1000);
        View page = pageWith(pager, "年度佳片回顾");
        page.performClick();
        // Takes the next recorded start; if none was recorded it gives null and the next line
        // throws NullPointerException.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8866/api/page/501", web.getStringExtra("url"));

        // rows, not feedRows, because row takes adapter positions, which count ad rows.
        row(rows().indexOf("MovieViewHolder 流浪星球 8.6 一次穿越星海的远行")).itemView.performClick();
        Intent movie = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixvalix.movie.ui.movies.MovieDetailActivity", movie.getComponent().getClassName());
        assertEquals(1, movie.getIntExtra("movieId", 0));
    }

    @Test
    public void themeRowOpensTheTopicWithTheThemesPage() {
        openFeed();
        row(rows().indexOf("ThemeViewHolder 夏日影展 主题")).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(604, started.getIntExtra("topicId", 0));
        // Built from the intent the theme row started, so the topic activity gets its topicId
        // extra, 604.
        ThemeTopicActivity topic = Robolectric.buildActivity(ThemeTopicActivity.class, started).setup().get();
        ListView list = topic.findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list).findViewById(R.id.webView);
        // Only the prefix is compared, leaving the value of the m parameter free.
        assertTrue(shadowOf((WebView) header).getLastLoadedUrl().startsWith("http://127.0.0.1:8866/api/themes/page/604/day?m="));
    }

    private static View pageWith(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(pager.getChildAt(i).getContentDescription())) {
                return pager.getChildAt(i);
            }
        }
        // Fails with the missing title rather than a NullPointerException at the click; only pages
        // attached as pager children are searched.
        throw new AssertionError("no page " + title);
    }

    @Test
    public void nearTheEndTheNextPageLoadsUntilTheLast() {
        openFeed();
        List<Integer> served = TestSupport.server().feed.served;
        int pages = served.size();
        assertEquals(11, feedRows().size());
        // Reaching the last row is what asks for the next page; the wait needs both a new request
        // and 14 rows, 11 from the first page plus 3 from the second.
        row(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> served.size() > pages && feedRows().size() == 14);
        assertEquals(Integer.valueOf(10), served.get(pages));
        assertEquals("TopicViewHolder 晒出你的电影票根 12 个作品", feedRows().get(13));

        // the last page said there is no more: reaching the end again asks for nothing
        row(list.getAdapter().getItemCount() - 1);
        // Gives the loop 500 ms of wall time; a further request in that time would leave served at
        // pages + 2.
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(pages + 1, served.size());
    }

    @Test
    public void adRowsOfTheSdkFeedStandAtTheirPositions() {
        AtomicBoolean ready = new AtomicBoolean();
        // Shutting the SDK down first makes initAdSDK start it anew, whatever an earlier test left
        // running; the feed opens only after the callback reports success.
        BCManager.getInstance(app).exitAdSDK();
        BCManager.getInstance(app).initAdSDK((success, msg) -> ready.set(success),
                app.getString(R.string.bc_app_id), app.getString(R.string.bc_api_end));
        idleUntil(ready::get);
        openFeed();
        // openFeed returns at the first item, and ad rows may come later: 11 feed rows plus ads at
        // positions 1, 3 and 5 make 14, which moves TopViewHolder 编辑推荐 from feed index 1 to
        // position 2.
        idleUntil(() -> list.getAdapter().getItemCount() == 14);
        assertTrue(row(1) instanceof BCFeedViewHolder);
        assertTrue(row(3) instanceof BCFeedViewHolder);
        assertTrue(row(5) instanceof BCFeedViewHolder);
        assertTrue(rows().get(2).startsWith("TopViewHolder 编辑推荐"));

        // a tap on the ad row, as the SDK's view takes it
        ((BCFeedView) ((ViewGroup) row(3).itemView).getChildAt(0)).handlerClick(false);
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(BCDetailActivity.class.getName(), ad.getComponent().getClassName());
    }
}
