/*
 * Tests MovieCriticActivity, the article page, against the TestSupport server, using its
 * relatedFails and bareDetails switches for failure and partial-data cases. The article, the
 * author card, the web view and the comment box are header views of R.id.list, while comments are
 * the rows of the wrapped adapter. For that reason header searches header positions and commentRow
 * searches the wrapped rows. Tests that flip a server switch reset it in finally, so later tests
 * see the default server. Each action is checked both on screen and in the server's records after
 * idleUntil.
 */
package com.ixvalix.movie.ui.movies;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static com.ixvalix.movie.TestSupport.idleUntilAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.component.JSWebView;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui2.user.UserDetailActivity2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The article page: read the article, like it, follow its author, reply to a comment (shown at once) and delete
 * the reply; its web page is told the user; and an article the server does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieCriticTest {

    /**
     * The "type" extra is always 0 here; only the article id varies between tests.
     */
    private static MovieCriticActivity open(int articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieCriticActivity.class)
                .putExtra("articleId", articleId).putExtra("type", 0);
        MovieCriticActivity activity = Robolectric.buildActivity(MovieCriticActivity.class, intent).setup().get();
        // a late load (such as the author's own info, asked for once the article is in) would undo what a test does
        idleUntilAnswered(activity);
        return activity;
    }

    /** The view with the id in the list's header views, once they are in. */
    private static View header(MovieCriticActivity activity, int id) {
        // Only header positions are searched. For those the list's HeaderViewListAdapter hands
        // back the header view itself, so a found view is the live one and clicks on it reach the
        // activity.
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View found = list.getAdapter().getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        // The result is null until the headers are added, which is the condition the tests poll
        // on.
        return null;
    }

    @Test
    public void readsLikesAndFollowsTheAuthor() {
        StartScreens.signIn("13800000001");
        // The id is read after signIn so it matches the account whose likes and follows are looked
        // up on the server.
        int userId = DataManager.getInstance().getUserManager().getUserId();
        MovieCriticActivity activity = open(1);
        ListView menu = activity.findViewById(R.id.article_menu_list);
        idleUntil(() -> header(activity, R.id.follow_btnn) != null);
        View titleRow = menu.getAdapter().getView(0, null, menu);
        assertEquals("《流浪地球》：中国科幻电影的起点", ((TextView) ((ViewGroup) titleRow).getChildAt(0)).getText().toString());

        activity.findViewById(R.id.dockbar_like).performClick();
        // The count text changes as soon as the button is clicked; the server's record is then
        // awaited separately.
        assertEquals("1", ((TextView) activity.findViewById(R.id.dockbar_like_count)).getText().toString());
        idleUntil(() -> TestSupport.server().article.praised(userId, 1));

        // the author card is built again when the author's own info comes in, so each look finds the card anew
        assertEquals("关注", ((TextView) header(activity, R.id.follow_btnn)).getText().toString());
        header(activity, R.id.follow_btnn).performClick();
        idleUntil(() -> "已关注".equals(((TextView) header(activity, R.id.follow_btnn)).getText().toString()));
        assertTrue(TestSupport.server().user.follows(userId, 1003));
    }

    @Test
    public void articleShowsWhenItsRelatedArticlesFail() {
        StartScreens.signIn("13800000001");
        // With relatedFails set, the server fails the related-articles request, and the article's
        // headers must still appear. The finally block resets the shared server for other tests.
        TestSupport.server().article.relatedFails = true;
        try {
            MovieCriticActivity activity = open(1);
            assertTrue(header(activity, R.id.follow_btnn) != null);
            assertTrue(header(activity, R.id.comment_new) != null);
        } finally {
            TestSupport.server().article.relatedFails = false;
        }
    }

    @Test
    public void articleWithoutStatDataShowsAndIsLiked() {
        StartScreens.signIn("13800000001");
        int userId = DataManager.getInstance().getUserManager().getUserId();
        // Putting 2 in bareDetails makes the server answer article 2 without stat data; liking
        // must still work from a missing count.
        TestSupport.server().article.bareDetails.add(2);
        try {
            MovieCriticActivity activity = open(2);
            assertTrue(header(activity, R.id.comment_new) != null);
            activity.findViewById(R.id.dockbar_like).performClick();
            assertEquals("1", ((TextView) activity.findViewById(R.id.dockbar_like_count)).getText().toString());
            idleUntil(() -> TestSupport.server().article.praised(userId, 2));
        } finally {
            TestSupport.server().article.bareDetails.remove(2);
        }
    }

    /** The row of the comment list that shows the text, or null. */
    private static View commentRow(MovieCriticActivity activity, String text) {
        ListView list = activity.findViewById(R.id.list);
        // Unwrapping skips the headers, so index 0 is the first comment. Rows are compared by
        // their R.id.content text, and the first match wins.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static int replyCount(MovieCriticActivity activity, String text) {
        // This throws if no row shows the text, so callers wait for commentRow to find it first.
        return ((ViewGroup) commentRow(activity, text).findViewById(R.id.sub_comments)).getChildCount();
    }

    @Test
    public void repliesToACommentByTappingAndDeletesTheReply() {
        // The comment is posted as the open-id account so that a second account can later reply to
        // another user's comment.
        StartScreens.signInWithOpenId("wx-seed");
        MovieCriticActivity first = open(1);
        idleUntil(() -> header(first, R.id.follow_btnn) != null);
        first.findViewById(R.id.comment_input).performClick();
        first.commentInputView.getInputEdit().setText("科幻迷必读");
        first.commentInputView.getSendButton().performClick();
        idleUntil(() -> commentRow(first, "科幻迷必读") != null);

        // After switching accounts, a fresh page loads the comment list from the server, including
        // the first account's comment.
        StartScreens.signIn("13800000001");
        MovieCriticActivity activity = open(1);
        idleUntil(() -> commentRow(activity, "科幻迷必读") != null);
        // Tapping a comment row opens the input in reply mode, and the hint names the comment's
        // author.
        commentRow(activity, "科幻迷必读").performClick();
        assertEquals(View.VISIBLE, activity.commentInputView.getVisibility());
        assertEquals("回复 微信老用户:", activity.commentInputView.getInputEdit().getHint().toString());
        activity.commentInputView.getInputEdit().setText("说得好");
        activity.commentInputView.getSendButton().performClick();
        idleUntil(() -> TestSupport.server().article.comments(1).stream()
                .anyMatch(c -> c.text.equals("科幻迷必读") && c.replies.size() == 1));

        // the reply shows under its comment without opening the page again, with the "@" of the user it answers
        idleUntil(() -> replyCount(activity, "科幻迷必读") == 2);
        ViewGroup replies = commentRow(activity, "科幻迷必读").findViewById(R.id.sub_comments);
        assertEquals("@微信老用户", ((TextView) replies.getChildAt(1)).getText().toString());
        // The "@" child opens UserDetailActivity2 for the user being answered, while the reply
        // child at 0 opens the menu that holds delete.
        replies.getChildAt(1).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity2.class.getName(), user.getComponent().getClassName());
        assertEquals(1005, user.getIntExtra("userId", 0));
        replies.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.act_delete).performClick();
        idleUntil(() -> replyCount(activity, "科幻迷必读") == 0);
        assertTrue(TestSupport.server().article.comments(1).stream()
                .anyMatch(c -> c.text.equals("科幻迷必读") && c.replies.isEmpty()));
    }

    @Test
    public void pageIsToldTheSignedInUser() throws Exception {
        StartScreens.signIn("13800000001");
        MovieCriticActivity activity = open(1);
        idleUntil(() -> header(activity, R.id.webView) != null);
        // send passes an actType 2 request as if from the page, with "1" as its second argument.
        // The answer is JSON whose data.di object carries the signed-in user's uid and userType.
        String answer = ((JSWebView) header(activity, R.id.webView)).send("{\"actType\":2}", "1");
        JSONObject deviceInfo = new JSONObject(answer).getJSONObject("data").getJSONObject("di");
        assertEquals(1001, deviceInfo.getInt("uid"));
        assertEquals(1, deviceInfo.getInt("userType"));
    }

    @Test
    public void unknownArticleShowsUnavailablePage() {
        StartScreens.signIn(null);
        // 999 is an id the server lacks; the page shows a deletion toast and a not-found text.
        MovieCriticActivity activity = open(999);
        idleUntil(() -> "该文章已删除".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, and exactly one view
        // must match.
        activity.getWindow().getDecorView().findViewsWithText(found, "内容不存在", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
