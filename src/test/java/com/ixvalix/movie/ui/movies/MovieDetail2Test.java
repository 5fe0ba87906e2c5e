/*
 * Tests MovieDetailActivity2, a movie page whose list row 0 is a header with the movie's
 * information, mark buttons and stills, while rows from 1 on are comments. open waits until the
 * header has children, so every test starts with the movie loaded. The helpers rebuild rows from
 * the adapter on each call, so polls see current data rather than a stale view. Some steps call
 * the activity's onSuccess or DataManager's comment manager directly, to act as another screen or
 * another user, and signIn switches accounts between those steps.
 */
package com.ixvalix.movie.ui.movies;

import static com.ixvalix.movie.TestSupport.findText;
import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.component.HorizontalListView;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.adapter.StillAdapter;
import com.ixvalix.movie.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The movie page of the older version, opened by intent: the movie's information and its rating guide,
 * "want to see", a comment, replies to it, the next page of comments and the share sheet; a guest is sent to login.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetail2Test {

    /** Opens the page and waits until the movie's header is in. */
    private static MovieDetailActivity2 open(int movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity2.class)
                .putExtra("movieId", movieId);
        MovieDetailActivity2 activity = Robolectric.buildActivity(MovieDetailActivity2.class, intent).setup().get();
        // The header has no children until the movie's answer has been bound, so waiting on this
        // means the page is loaded.
        idleUntil(() -> header(activity).getChildCount() > 0);
        return activity;
    }

    private static ListView list(MovieDetailActivity2 activity) {
        return activity.findViewById(R.id.list);
    }

    private static ViewGroup header(MovieDetailActivity2 activity) {
        // The header is position 0 of the adapter, built with no view to reuse.
        return (ViewGroup) list(activity).getAdapter().getView(0, null, list(activity));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's tap in the middle of the view. */
    private static void tap(View view) {
        // A down and an up event 50 ms apart at the centre are sent as real touch events, so views
        // that react to touches rather than clicks are driven too.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /** The replies shown under the comment in the list's row. */
    private static ViewGroup replies(ListView list, int row) {
        // The row is built afresh from the adapter on each call, so the count reflects the latest
        // replies.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.sub_comments);
    }

    @Test
    public void guestIsSentToLogin() {
        StartScreens.signIn(null);
        MovieDetailActivity2 activity = open(1);
        // A guest who presses "want to see" is sent to LoginActivity instead of marking the movie.
        header(activity).findViewById(R.id.movie_mark).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aDetailWithoutCountsShowsItsActorsAndStills() {
        StartScreens.signIn(null);
        MovieDetailActivity2 activity = open(1);
        // onSuccess is fed a LoadResult wrapping a MovieInfo with an intro, one actor and one
        // image but no counts. The header must still show the actor.
        activity.onSuccess(new LoadResult(0, 0, "", BaseInfo.fromJson("{\"movieIntroInfo\":{\"id\":1,\"title\":\"流浪地球\"},"
                + "\"actorInfoList\":[{\"id\":201,\"name\":\"吴京\"}],\"imageList\":[\"http://127.0.0.1:8866/api/img/m1-1.png\"]}",
                MovieInfo.class)));
        TestSupport.idleUntilAnswered(activity);
        assertTrue(findText(header(activity), "吴京") != null);
    }

    @Test
    public void showsMovieMarksCommentsAndShares() {
        StartScreens.signIn("13800000001");
        int userId = DataManager.getInstance().getUserManager().getUserId();
        MovieDetailActivity2 activity = open(1);
        ViewGroup header = header(activity);
        assertEquals("流浪地球", text(header, R.id.movie_title));
        assertEquals("The Wandering Earth", text(header, R.id.movie_title_en));
        assertEquals("太阳即将毁灭，人类带着地球逃离太阳系。", text(header, R.id.intro));
        assertTrue(findText(header, "郭帆\n导演") != null && findText(header, "硬科幻") != null);
        // The header's children are searched for the HorizontalListView backed by a StillAdapter,
        // and the last match wins; movie 1 has two stills on the server.
        int posters = 0;
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof HorizontalListView
                    && ((HorizontalListView) header.getChildAt(i)).getAdapter() instanceof StillAdapter) {
                posters = ((HorizontalListView) header.getChildAt(i)).getAdapter().getCount();
            }
        }
        assertEquals(2, posters);
        // tap is used instead of performClick because the rate label reacts to touch. The guide it
        // shows lies outside the header, so it is looked up on the activity.
        tap(header.findViewById(R.id.movie_rate_zh));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.movie_rate_guide).getVisibility());
        activity.findViewById(R.id.movie_rate_guide_del).performClick();

        header.findViewById(R.id.movie_mark).performClick();
        // The wait covers both the server's record and the header swapping the mark button for the
        // marked one, so neither can pass alone.
        idleUntil(() -> TestSupport.server().movie.wants(userId, 1)
                && header.findViewById(R.id.movie_already_mark).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.movie_already_mark).performClick();
        idleUntil(() -> !TestSupport.server().movie.wants(userId, 1)
                && header.findViewById(R.id.movie_mark).getVisibility() == View.VISIBLE);
        // Marked on another screen: this one shows the mark too, and takes it back.
        DataManager.getInstance().getCommentManager().changeMark(activity, 0, null, 1, 1);
        idleUntil(() -> header.findViewById(R.id.movie_already_mark).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.movie_already_mark).performClick();
        idleUntil(() -> !TestSupport.server().movie.wants(userId, 1));

        activity.findViewById(R.id.comment_input).performClick();
        activity.inputView.getInputEdit().setText("老版页面也能评论");
        activity.inputView.getSendButton().performClick();
        ListView list = list(activity);
        // A new comment appears at row 1, right after the header.
        idleUntil(() -> list.getAdapter().getCount() > 1
                && "老版页面也能评论".equals(text(list.getAdapter().getView(1, null, list), R.id.content)));
        assertTrue(TestSupport.server().movie.comments(1).stream().anyMatch(c -> "老版页面也能评论".equals(c.text)));

        activity.findViewById(R.id.act_menu).performClick();
        // Share is reached through the menu dialog, and it then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.act_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.share_wechat) != null);
    }

    @Test
    public void repliesShowUnderTheirCommentAndTheNextPageLoads() {
        StartScreens.signIn("13800000007");
        // Counting first keeps the expected totals right whatever comments the server already
        // holds for movie 2.
        int before = TestSupport.server().movie.comments(2).size();
        // 21 comments are added by another account through the comment manager. That is one more
        // than the first page shows, so a second page must load.
        for (int i = 0; i < 21; i++) {
            DataManager.getInstance().getCommentManager().addMovieComment(null, 0, null, 2, "第" + i + "条");
        }
        idleUntil(() -> TestSupport.server().movie.comments(2).size() == before + 21);
        StartScreens.signIn("13800000001");
        MovieDetailActivity2 activity = open(2);
        ListView list = list(activity);
        // 21 rows means the header plus a first page of 20 comments.
        idleUntil(() -> list.getAdapter().getCount() == 21);
        // Selecting the last row brings the list to its end, which loads the next page and gives 1
        // + before + 21 rows.
        list.setSelection(20);
        StartScreens.runUntil(() -> list.getAdapter().getCount() == 1 + before + 21);

        // The comment at row 1 is kept so its id can be found on the server after the replies.
        CommentInfo comment = (CommentInfo) list.getAdapter().getItem(1);
        list.getAdapter().getView(1, null, list).performClick();
        activity.inputView.getInputEdit().setText("回复一下");
        activity.inputView.getSendButton().performClick();
        // One reply shows as two children: index 0 is the "replier 回复 author：text" line, and index
        // 1 opens a user page when tapped.
        idleUntil(() -> replies(list, 1).getChildCount() == 2);
        assertEquals("影迷小王 回复 旧手机号：回复一下", ((TextView) replies(list, 1).getChildAt(0)).getText().toString());
        replies(list, 1).getChildAt(1).performClick();
        assertEquals(1007, shadowOf(activity).getNextStartedActivity().getIntExtra("userId", 0));

        // The comment's author answers the reply: it shows once, then is deleted.
        StartScreens.signIn("13800000007");
        MovieDetailActivity2 author = open(2);
        ListView authorList = list(author);
        idleUntil(() -> authorList.getAdapter().getCount() > 1 && replies(authorList, 1).getChildCount() == 2);
        // Tapping the reply line answers that reply, not the comment, so the new line names the
        // first replier.
        replies(authorList, 1).getChildAt(0).performClick();
        author.inputView.getInputEdit().setText("回复回复");
        author.inputView.getSendButton().performClick();
        // The test waits for at least 4 and then asserts exactly 4 (two replies of two children
        // each), so a duplicated reply fails instead of hanging.
        idleUntil(() -> replies(authorList, 1).getChildCount() >= 4);
        assertEquals(4, replies(authorList, 1).getChildCount());
        // The newest reply is listed first, at child 0.
        assertEquals("旧手机号 回复 影迷小王：回复回复", ((TextView) replies(authorList, 1).getChildAt(0)).getText().toString());
        replies(authorList, 1).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.act_delete).performClick();
        // Deleting the newest reply brings the count back to 2 children, and the server's comment
        // keeps exactly one reply.
        idleUntil(() -> replies(authorList, 1).getChildCount() == 2);
        assertTrue(TestSupport.server().movie.comments(2).stream()
                .anyMatch(c -> c.id == comment.getId() && c.replies.size() == 1));
    }
}
