/*
 * Builds the card shown after a movie is marked seen by making the same data-layer calls as the
 * movie page, then opening it through Navigator. It checks the card's count, the other comments at
 * the same rating, the users who gave it, praise, the share task and the error state of the
 * comment list. call turns one callback request into a plain answer, and markSeen and openCard are
 * built on it. Other accounts rate the movie first with their own open ids, so the card of user
 * 1001 has company at its rating.
 */
package com.ixvalix.movie.ui2.movie;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MovieUserAlreadySeeData;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.MovieCommentManager;
import com.ixvalix.movie.ui.adapter.MovieHeaderAdapter;
import com.ixvalix.movie.ui2.movie.moviecard.MovieCardActivity;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/**
 * The card after marking a movie seen shows the yearly count, the other comments and the users of
 * the same rating, and praise reaches the server; with no other comment at that rating both stay hidden; a failed
 * first comment page shows the error, and a tap on it loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieCardTest {

    /** Runs one request of the data layer and answers its data. */
    private static Object call(Consumer<ResultCallback> request) {
        // The one-element arrays let the anonymous callback hand back its data and a done flag;
        // the wait ends on the flag, so a null answer still counts as done.
        Object[] data = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                data[0] = result.getData();
                done[0] = true;
            }

            @Override
            public void onFailure(LoadResult result) {
                // A failure throws with the server's message rather than leaving the wait to run
                // on.
                throw new AssertionError(result.getMessage());
            }
        });
        idleUntil(() -> done[0]);
        return data[0];
    }

    private static MovieCommentManager comments() {
        return DataManager.getInstance().getCommentManager();
    }

    private static MovieUserAlreadySeeData markSeen(int movieId, int points, String comment) {
        return (MovieUserAlreadySeeData) call(cb -> comments().markSeen(0, cb, movieId, points, comment));
    }

    /** Marks the movie seen as user 1001 and opens the card the way the movie page does. */
    private static Activity openCard(int movieId, int point, String comment) {
        StartScreens.signIn("13800000001");
        // The user's info is loaded before the card opens, ahead of the name check in the tests.
        call(cb -> DataManager.getInstance().getUserManager().loadUserInfo(0, cb));
        // Points are the rating times ten, so a rating of 7 is sent as 70; the tests count 70 and
        // 75 as the same rating and 90 as a different one.
        MovieUserAlreadySeeData seen = markSeen(movieId, point * 10, comment);
        MovieInfo movie = (MovieInfo) call(cb -> comments().requestMovieInfo(0, cb, movieId));
        // The card is opened through Navigator with the yearly and total counts from the mark-seen
        // answer; the started intent is taken from the application and built into the activity.
        Navigator.openAlreadySeeShare(RuntimeEnvironment.getApplication(), movieId, movie, false, point, comment,
                seen.getAlreadySeeNumCurYear(), seen.getAlreadySeeNum(), true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MovieCardActivity.class, intent).setup().get();
    }

    private static MovieHeaderAdapter commentList(Activity card) {
        return (MovieHeaderAdapter) ((HeaderViewListAdapter) ((ListView) card.findViewById(R.id.list)).getAdapter())
                .getWrappedAdapter();
    }

    @Test
    public void cardShowsCountAndSameRatingCommentsAndUsers() {
        // Three other accounts rate movie 4 first: 70 and 75 share the card's rating of 7, and 90
        // does not.
        StartScreens.signInWithOpenId("wx-seed");
        markSeen(4, 70, "太空的画面好壮观");
        StartScreens.signInWithOpenId("wx-card-rater");
        markSeen(4, 75, "看完想再看一遍");
        StartScreens.signInWithOpenId("wx-card-other");
        markSeen(4, 90, "九分的评论");
        Activity card = openCard(4, 7, "我的七分短评");
        RecyclerView users = card.findViewById(R.id.recycler);
        // Three users share the rating: the two earlier raters and the card's own user.
        idleUntil(() -> users.getAdapter().getItemCount() == 3);

        assertTrue(((TextView) card.findViewById(R.id.name)).getText().toString().contains("影迷小王"));
        int seenThisYear = card.getIntent().getIntExtra("alreadySeeNumCurYear", -1);
        // The card's own mark counts toward this year, so the count is at least one.
        assertTrue(seenThisYear >= 1);
        assertEquals(String.valueOf(seenThisYear), ((TextView) card.findViewById(R.id.movie_num)).getText().toString());
        assertEquals("我的七分短评", ((TextView) card.findViewById(R.id.content)).getText().toString());
        MovieHeaderAdapter list = commentList(card);
        assertEquals(2, list.getCount());
        // The list holds the two other comments at that rating, newest first; the 90-point comment
        // and the user's own are left out.
        assertEquals("看完想再看一遍", list.getItem(0).getComments());
        assertEquals("太空的画面好壮观", list.getItem(1).getComments());
        assertEquals(View.VISIBLE, card.findViewById(R.id.all_user_layout).getVisibility());

        long praisedId = list.getItem(1).getId();
        list.getView(1, null, card.findViewById(R.id.list)).findViewById(R.id.praise).performClick();
        // The row's count rises at once, before the server confirms; the server is then polled for
        // praise from user 1001.
        assertEquals(1, list.getItem(1).getPraiseCount());
        idleUntil(() -> TestSupport.server().movie.comments(4).stream()
                .anyMatch(c -> c.id == praisedId && c.praisedBy.contains(1001)));

        // The task count before sharing marks the index where the new task will land.
        int shares = TestSupport.server().app.tasks(1001).size();
        // The share platform is set to succeed, so the share completes and the task is reported.
        ShareSDK.getPlatform("Wechat").setShareSucceeds(true);
        card.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        idleUntil(() -> TestSupport.server().app.tasks(1001).size() == shares + 1);
        assertEquals("SHARE_MOVIE", TestSupport.server().app.tasks(1001).get(shares));
        // The shared image is the saved card for movie 4.
        assertTrue(ShareSDK.getPlatform("Wechat").getLastShare().get("image").endsWith("card_4.png"));
    }

    @Test
    public void onlyOwnCommentAtThatRatingHidesCommentsAndUsers() {
        // No one else gave a rating of 1, which is 10 points, so the users, the comment header and
        // the tip all stay GONE.
        Activity card = openCard(4, 1, "只有我打了一分");
        idleUntil(() -> card.findViewById(R.id.all_big_user_layout).getVisibility() == View.GONE);

        assertEquals(0, commentList(card).getCount());
        assertEquals(View.GONE, card.findViewById(R.id.comment_head).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tip).getVisibility());
    }

    @Test
    public void failedFirstCommentPageShowsTheErrorAndRetries() {
        MovieCardActivity card = (MovieCardActivity) openCard(4, 2, "两分也算看过");
        // the first comment page fails, as on a network error
        card.onFailure(new LoadResult(1, -1, "网络错误", null));
        // The message given to onFailure is the text the error view shows, so the view is found by
        // it.
        View state = TestSupport.findText(card.getWindow().getDecorView(), "网络错误");
        assertEquals(View.VISIBLE, state.getVisibility());
        // A tap on the error view loads the page again, and the view hides once the reload
        // succeeds.
        state.performClick();
        idleUntil(() -> state.getVisibility() == View.GONE);
    }
}
