/*
 * Runs MovieDetailActivity under Robolectric with the movie id in its intent, after signing in
 * through StartScreens. Each test checks both the views and what the server reached through
 * TestSupport.server() has recorded. open only builds the page, while openLoaded also idles until
 * the list header exists and the page's requests are answered. Most checks read that header,
 * rebuilt from the adapter by header. Comment rows are created and bound by hand, by commentText
 * or inline. Server switches such as bareDetails are undone in finally blocks so that later tests
 * see the usual data.
 */
package com.ixvalix.movie.ui.movies;

import static com.ixvalix.movie.TestSupport.findText;
import static com.ixvalix.movie.TestSupport.idleUntil;
import static com.ixvalix.movie.TestSupport.idleUntilAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.stub.MovieApi;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The movie page: its information, a long intro expanded, and a way on, the seen mark with a rating, a comment,
 * the share; and a movie the server does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {

    /**
     * Returns straight after setup without waiting for the movie to load, which the unknown-movie
     * test relies on.
     */
    private static MovieDetailActivity open(int movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra("movieId", movieId);
        return Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
    }

    /** The list header holding the page's sections, once the movie is in. */
    private static ViewGroup header(Activity activity) {
        // Row 0 is rebuilt from the adapter on each call so it reflects current data; it stays
        // null until the movie loads, and it stays null for an unknown movie.
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter() != null && list.getAdapter().getCount() > 0
                ? (ViewGroup) list.getAdapter().getView(0, null, list) : null;
    }

    /**
     * The id must name a TextView inside root; any other view type fails the cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls first for the header and then for pending requests, so the assertions that follow see
     * the loaded page.
     */
    private static MovieDetailActivity openLoaded(int movieId) {
        MovieDetailActivity activity = open(movieId);
        idleUntil(() -> header(activity) != null);
        idleUntilAnswered(activity);
        return activity;
    }

    @Test
    public void showsMovieInfoAndOpensAPerson() {
        StartScreens.signIn(null);
        MovieDetailActivity activity = openLoaded(1);
        ViewGroup header = header(activity);
        assertEquals("流浪地球", text(header, R.id.title));
        // The title also shows in the window's own title view, outside the list header.
        assertEquals("流浪地球", text(activity.getWindow().getDecorView(), R.id.movie_title));
        // The person cell's text is the name and the role joined by a newline; the crew fills in
        // after the header exists, so the cell is polled for.
        idleUntil(() -> findText(header, "郭帆\n导演") != null);
        findText(header, "郭帆\n导演").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonDetailActivity.class.getName(), started.getComponent().getClassName());
        // The tapped person's id, 202 in the server's data, is passed as personId.
        assertEquals(202, started.getIntExtra("personId", 0));
    }

    @Test
    public void movieWithoutStatOrPersonalDataShowsWithItsComments() {
        StartScreens.signIn(null);
        // bareDetails makes the server answer movie 2 without statistics or personal data; it is
        // removed in finally so that other tests get full details.
        TestSupport.server().movie.bareDetails.add(2);
        try {
            ViewGroup header = header(openLoaded(2));
            assertEquals("我不是药神", text(header, R.id.title));
            View friendFilter = header.findViewById(R.id.comment_friend);
            // The friend filter's row stays visible while the filter itself is gone, so the
            // comment section still shows without personal data.
            assertEquals(View.VISIBLE, ((View) friendFilter.getParent()).getVisibility());
            assertEquals(View.GONE, friendFilter.getVisibility());
        } finally {
            TestSupport.server().movie.bareDetails.remove(2);
        }
    }

    @Test
    public void longIntroExpands() {
        StartScreens.signIn(null);
        MovieDetailActivity activity = openLoaded(4);
        // The intro section is the parent of its 影片信息 title, and expand and intro are looked up
        // inside it.
        View container = (View) findText(header(activity), "影片信息").getParent();
        View expand = container.findViewById(R.id.expand);
        // The expand control shows only for movie 4's long intro, once the page has checked the
        // intro's length, so the test waits for it.
        idleUntil(() -> expand.getVisibility() == View.VISIBLE);
        assertEquals("展开", text(expand, R.id.expand_tip));
        expand.performClick();
        assertEquals("收起", text(expand, R.id.expand_tip));
        // Expanding changes the tip to 收起 and raises the intro's maxLines to 10000.
        assertEquals(10000, ((TextView) container.findViewById(R.id.intro)).getMaxLines());
    }

    @Test
    public void marksSeenWithARating() {
        StartScreens.signIn("13800000001");
        // The user id is read right after sign-in, to find the seen mark the server stores for
        // this account.
        int userId = DataManager.getInstance().getUserManager().getUserId();
        MovieDetailActivity activity = openLoaded(2);
        idleUntil(() -> header(activity).findViewById(R.id.big_view).getPaddingLeft() > 0);
        activity.findViewById(R.id.movie_mark_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieMarkActivity.class.getName(), started.getComponent().getClassName());

        Activity mark = Robolectric.buildActivity(MovieMarkActivity.class, started).setup().get();
        ((RatingBar) mark.findViewById(R.id.mark_rating)).setRating(4);
        ((TextView) mark.findViewById(R.id.mark_comment)).setText("药神看哭了");
        // A rating of 4 with a typed comment is stored as 80 points along with that comment.
        mark.findViewById(R.id.mark_submit).performClick();
        // The mark screen finishes only after its request is answered, so the server check below
        // follows that finish.
        idleUntil(mark::isFinishing);
        MovieApi.Seen seen = TestSupport.server().movie.seen(userId, 2);
        assertEquals(80, seen.points);
        assertEquals("药神看哭了", seen.comment);

        // The mark screen's result is handed back by hand, since the two activities were built
        // separately; the header then shows 我的评分 and the comment taken from that result.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(mark).getResultIntent());
        ViewGroup header = header(activity);
        assertEquals("我的评分", text(header, R.id.rate_text));
        assertEquals("药神看哭了", text(header, R.id.comment));
    }

    @Test
    public void postedCommentShowsAndIsStored() {
        StartScreens.signIn("13800000001");
        MovieDetailActivity activity = openLoaded(3);
        // Tapping the comment container must make the input view visible.
        activity.findViewById(R.id.comment_container).performClick();
        assertEquals(View.VISIBLE, activity.inputView.getVisibility());
        activity.inputView.getInputEdit().setText("张国荣永远的程蝶衣");
        activity.inputView.getSendButton().performClick();
        RecyclerView comments = header(activity).findViewById(R.id.recycler);
        // Polls until the adapter holds exactly one comment, then checks that the server stored
        // that same single comment.
        idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        List<MovieApi.Comment> stored = TestSupport.server().movie.comments(3);
        assertEquals(1, stored.size());
        assertEquals("张国荣永远的程蝶衣", stored.get(0).text);
        // The row is created with view type 0 and bound by hand, because the header's RecyclerView
        // is not on screen to lay out its rows.
        RecyclerView.ViewHolder row = comments.getAdapter().createViewHolder(comments, 0);
        comments.getAdapter().bindViewHolder(row, 0);
        assertTrue(findText(row.itemView, "张国荣永远的程蝶衣") != null);
    }

    @Test
    public void tappingAnothersCommentRepliesToIt() {
        // One account posts a comment so that a second account can reply to it; the reply hint
        // later names this open-id account.
        StartScreens.signInWithOpenId("wx-seed");
        MovieDetailActivity first = openLoaded(1);
        first.findViewById(R.id.comment_container).performClick();
        first.inputView.getInputEdit().setText("地球发动机太震撼");
        first.inputView.getSendButton().performClick();
        idleUntil(() -> TestSupport.server().movie.comments(1).stream().anyMatch(c -> c.text.equals("地球发动机太震撼")));

        StartScreens.signIn("13800000001");
        MovieDetailActivity activity = openLoaded(1);
        // The second page must have loaded the first account's comment before it can be tapped.
        idleUntil(() -> commentText(activity, "地球发动机太震撼") != null);
        commentText(activity, "地球发动机太震撼").performClick();
        assertEquals(View.VISIBLE, activity.inputView.getVisibility());
        // Tapping another user's comment turns the input into a reply, with a hint that names the
        // comment's author.
        assertEquals("回复 微信老用户:", activity.inputView.getInputEdit().getHint().toString());
        // A text of 150 identical characters is cut to 140, the input's limit.
        activity.inputView.getInputEdit().setText(new String(new char[150]).replace('\0', '好'));
        assertEquals(140, activity.inputView.getInputEdit().getText().length());
        activity.inputView.getInputEdit().setText("同感");
        activity.inputView.getSendButton().performClick();
        // Polls until the comment's first reply has the text 同感 and comes from user 1001, the
        // phone account signed in above.
        idleUntil(() -> TestSupport.server().movie.comments(1).stream()
                .anyMatch(c -> c.text.equals("地球发动机太震撼") && !c.replies.isEmpty()
                        && c.replies.get(0).text.equals("同感") && c.replies.get(0).userId == 1001));
    }

    /** The view of the comment list's rows showing this text, or null. */
    private static View commentText(MovieDetailActivity activity, String text) {
        RecyclerView comments = header(activity).findViewById(R.id.recycler);
        View found = null;
        // Binds rows one by one, each with its own position's view type, and stops at the first
        // row that shows the text; the result is null when there is no adapter or no match.
        for (int i = 0; comments.getAdapter() != null && found == null && i < comments.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = comments.getAdapter().createViewHolder(comments,
                    comments.getAdapter().getItemViewType(i));
            comments.getAdapter().bindViewHolder(row, i);
            found = findText(row.itemView, text);
        }
        return found;
    }

    @Test
    public void replyToAReplyNamesTheUserRepliedTo() {
        StartScreens.signInWithOpenId("wx-seed");
        // The comment and the reply are posted straight through the comment manager with null
        // listeners and no page open; each is awaited on the server before the next account signs
        // in.
        DataManager.getInstance().getCommentManager().addMovieComment(null, 0, null, 4, "看了三遍");
        idleUntil(() -> TestSupport.server().movie.comments(4).stream().anyMatch(c -> c.text.equals("看了三遍")));
        long commentId = TestSupport.server().movie.comments(4).stream()
                .filter(c -> c.text.equals("看了三遍")).findFirst().get().id;
        StartScreens.signIn("13800000007");
        // The second account replies to the stored comment's id.
        DataManager.getInstance().getCommentManager().replyComment(null, 0, null, commentId, "我也是");
        idleUntil(() -> TestSupport.server().movie.comments(4).stream().anyMatch(c -> !c.replies.isEmpty()));

        StartScreens.signIn("13800000001");
        MovieDetailActivity activity = openLoaded(4);
        // A reply row reads as replier, 回复, the user replied to, a full-width colon, then the
        // text.
        idleUntil(() -> commentText(activity, "旧手机号 回复 微信老用户：我也是") != null);
        commentText(activity, "旧手机号 回复 微信老用户：我也是").performClick();
        // Tapping a reply aims the new reply at the reply's author, not at the comment's author.
        assertEquals("回复 旧手机号:", activity.inputView.getInputEdit().getHint().toString());
        activity.inputView.getInputEdit().setText("握手");
        activity.inputView.getSendButton().performClick();
        idleUntil(() -> commentText(activity, "影迷小王 回复 旧手机号：握手") != null);
        // The page is finished and the movie opened again, so the new reply must come back from
        // the server rather than from the old page's list.
        activity.finish();

        MovieDetailActivity again = openLoaded(4);
        idleUntil(() -> commentText(again, "影迷小王 回复 旧手机号：握手") != null);
    }

    @Test
    public void posterTapOpensThePoster() {
        StartScreens.signIn(null);
        MovieDetailActivity activity = openLoaded(1);
        header(activity).findViewById(R.id.cover).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8866/api/img/poster1.png", started.getDataString());
    }

    @Test
    public void sharingTheMovieReportsTheShare() {
        StartScreens.signIn("13800000001");
        int userId = DataManager.getInstance().getUserManager().getUserId();
        // Earlier SHARE_MOVIE tasks are counted first, so the check below is for exactly one more,
        // whatever other tests have done.
        int shares = Collections.frequency(TestSupport.server().app.tasks(userId), "SHARE_MOVIE");
        // The Wechat platform is set to report success before the page opens, so the share
        // completes and gets reported.
        ShareSDK.getPlatform("Wechat").setShareSucceeds(true);
        MovieDetailActivity activity = openLoaded(1);
        activity.findViewById(R.id.act_share).performClick();
        // The share button opens a dialog of platforms, and tapping its Wechat entry shares
        // through that platform.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_wechat).performClick();
        idleUntil(() -> Collections.frequency(TestSupport.server().app.tasks(userId), "SHARE_MOVIE") == shares + 1);
        Map<String, String> shared = ShareSDK.getPlatform("Wechat").getLastShare();
        // The shared title wraps the movie name in 《》, and the movie's page and poster go in as
        // url and image.
        assertEquals("《流浪地球》", shared.get("title"));
        assertEquals("http://127.0.0.1:8866/api/page/movie-1", shared.get("url"));
        assertEquals("http://127.0.0.1:8866/api/img/poster1.png", shared.get("image"));
    }

    @Test
    public void unknownMovieShowsUnavailablePage() {
        StartScreens.signIn(null);
        // Uses open, not openLoaded, because movie 999 never gets a header to wait for.
        MovieDetailActivity activity = open(999);
        // The page shows 内容不存在, and the list never gets a header.
        idleUntil(() -> findText(activity.getWindow().getDecorView(), "内容不存在") != null);
        assertEquals(null, header(activity));
    }
}
