/*
 * Drives a theme topic screen with Robolectric against the in-memory test server reached through
 * server(). Each visible change is checked against the server's own opus, comment and topic lists.
 * open builds the activity from a topic id and page URL, and rows strips the list's header wrapper
 * so indexes count only real items. opusRow and shows find rendered views by their text. Each test
 * signs in, acts by clicking views or calling onCommentSend, then polls with idleUntil until
 * screen and server agree; topic 7001 exists on the server and 7999 does not.
 */
package com.ixvalix.movie.ui.topic;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static com.ixvalix.movie.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.ui2.user.UserDetailActivity2;
import com.ixvalix.stub.ThemeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A theme topic with its opus; the topic's like (its page takes no plain http content); praising, commenting an opus (its comments' users open their
 * pages) and deleting the comment; posting an opus through the reply page and deleting it; the comment chosen after a
 * cancelled opus sheet is the one deleted; a topic the server no longer has, whose like does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTopicTest {

    private static ThemeTopicActivity open(int topicId) {
        // The screen receives the topic id and the URL of its page as intent extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeTopicActivity.class)
                .putExtra("topicId", topicId).putExtra("themeUrl", "http://127.0.0.1:8866/api/page/theme");
        return Robolectric.buildActivity(ThemeTopicActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(ThemeTopicActivity activity) {
        // The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // makes position 0 the first real row rather than the page header.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Walks the view tree depth first and answers true for the first shown TextView whose whole
     * text matches; partial matches and hidden views don't count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsOpusThenPraisesCommentsOneAndDeletesTheComment() {
        // The extra comment is put on the server before the screen opens, so it arrives with the
        // first load; it is written by user 1007 and answers user 1004.
        ThemeApi.Comment answer = new ThemeApi.Comment();
        answer.id = 99;
        answer.userId = 1007;
        answer.replyTo = 1004;
        answer.content = "《爱乐之城》我也喜欢";
        server().theme.opus(7001).get(0).comments.add(answer);
        StartScreens.signIn("13800000001");
        ThemeTopicActivity activity = open(7001);
        ListView list = activity.findViewById(R.id.list);
        // Wrapped row 1 maps to the server's opus 0 and row 2 to opus 1, as the praise and comment
        // checks below rely on.
        idleUntil(() -> rows(activity).getCount() == 3);
        View row = rows(activity).getView(1, null, list);
        assertEquals("我投《长安的荔枝》，节奏好。", ((TextView) row.findViewById(R.id.opus_content)).getText().toString());

        // a comment's author and the user it answers open their pages (a tap on its text: below)
        ViewGroup line = (ViewGroup) ((ViewGroup) row.findViewById(R.id.opus_comments)).getChildAt(0);
        // Child 0 of a comment line is its author's name and child 2 the name it answers; each
        // click starts a user page with that id.
        line.getChildAt(0).performClick();
        assertEquals(1007, shadowOf(activity).getNextStartedActivity().getIntExtra("userId", 0));
        assertEquals("@忘了密码", ((TextView) line.getChildAt(2)).getText().toString());
        line.getChildAt(2).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity2.class.getName(), user.getComponent().getClassName());
        assertEquals(1004, user.getIntExtra("userId", 0));

        row.findViewById(R.id.opus_praise).performClick();
        // 1001 is the id the server gives the account signed in above.
        idleUntil(() -> server().theme.opus(7001).get(0).praisedBy.contains(1001));

        rows(activity).getView(2, null, list).findViewById(R.id.opus_reply).performClick();
        // onCommentSend is called directly in place of typing; the reply click before it picks
        // which opus receives the comment.
        activity.onCommentSend("同意，文艺片更耐看");
        idleUntil(() -> !server().theme.opus(7001).get(1).comments.isEmpty());
        // The server may hold the comment before the row is rebuilt, so both the server and the
        // row's comment count are polled.
        idleUntil(() -> ((ViewGroup) rows(activity).getView(2, null, list).findViewById(R.id.opus_comments))
                .getChildCount() == 1);
        assertEquals(1001, server().theme.opus(7001).get(1).comments.get(0).userId);

        ((ViewGroup) ((ViewGroup) rows(activity).getView(2, null, list).findViewById(R.id.opus_comments)).getChildAt(0))
                .getChildAt(1).performClick();
        // Tapping a comment's text, child 1 of its line, opens the action dialog; delete must
        // remove the comment from both the row and the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.act_delete).performClick();
        idleUntil(() -> ((ViewGroup) rows(activity).getView(2, null, list).findViewById(R.id.opus_comments))
                .getChildCount() == 0);
        assertTrue(server().theme.opus(7001).get(1).comments.isEmpty());
    }

    @Test
    public void topicLikeShowsOnTheOpenPageBothWays() {
        StartScreens.signIn("13800000001");
        ThemeTopicActivity activity = open(7001);
        TextView count = activity.findViewById(R.id.dockbar_like_count);
        ImageView like = activity.findViewById(R.id.dockbar_like);
        idleUntil(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("0", count.getText().toString());
        ListView list = activity.findViewById(R.id.list);
        // Position 0 of the full adapter is the header that holds the topic page, and it is
        // searched for its WebView.
        WebView page = (WebView) TestSupport.find(list.getAdapter().getView(0, null, list), v -> v instanceof WebView);
        // The page must refuse mixed content, so a secure page never loads plain http parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        like.performClick();
        idleUntil(() -> "1".equals(count.getText().toString()));
        // The drawable's resource id tells liked from unliked: the pressed icon after liking, the
        // other one after unliking.
        assertEquals(R.drawable.ic_like_24_p, shadowOf(like.getDrawable()).getCreatedFromResId());
        // The topic's likes are read from the circle store, where topics(0) is searched for topic
        // 7001.
        assertTrue(server().circle.topics(0).stream().anyMatch(t -> t.id == 7001 && t.praisedBy.contains(1001)));
        like.performClick();
        idleUntil(() -> "0".equals(count.getText().toString()));
        assertEquals(R.drawable.ic_like2_24_n, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertTrue(server().circle.topics(0).stream().anyMatch(t -> t.id == 7001 && t.praisedBy.isEmpty()));
    }

    /** The row of the opus with the text, or null. */
    private static View opusRow(ThemeTopicActivity activity, String text) {
        // Each pass asks getView for a fresh row with no view to reuse, so the answer follows the
        // adapter's current data.
        for (int i = 0; i < rows(activity).getCount(); i++) {
            View row = rows(activity).getView(i, null, activity.findViewById(R.id.list));
            TextView content = row.findViewById(R.id.opus_content);
            // Rows with no opus_content view are skipped.
            if (content != null && text.equals(content.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void postsThroughTheReplyPageThenDeletesThePost() {
        StartScreens.signIn("13800000001");
        ThemeTopicActivity activity = open(7001);
        idleUntil(() -> rows(activity).getCount() > 1);
        // The input bar takes no text here; it starts TopicReplyActivity, which the test then
        // builds from that same intent.
        activity.findViewById(R.id.comment_input).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicReplyActivity.class.getName(), started.getComponent().getClassName());
        TopicReplyActivity reply = Robolectric.buildActivity(TopicReplyActivity.class, started).setup().get();
        ((EditText) reply.findViewById(R.id.reply_content)).setText("我投《封神》，场面大");
        reply.findViewById(R.id.reply_send).performClick();
        // The reply page finishes once the post is sent, and only then is the topic list polled
        // for the new opus.
        idleUntil(reply::isFinishing);
        idleUntil(() -> opusRow(activity, "我投《封神》，场面大") != null);
        assertTrue(server().theme.opus(7001).stream().anyMatch(o -> o.userId == 1001 && o.content.equals("我投《封神》，场面大")));

        opusRow(activity, "我投《封神》，场面大").findViewById(R.id.opus_reply).performClick();
        // On the user's own opus the reply button brings up the action dialog, and delete removes
        // the opus.
        ShadowDialog.getLatestDialog().findViewById(R.id.act_delete).performClick();
        idleUntil(() -> opusRow(activity, "我投《封神》，场面大") == null);
        assertTrue(server().theme.opus(7001).stream().noneMatch(o -> o.content.equals("我投《封神》，场面大")));
    }

    @Test
    public void commentChosenAfterACancelledOpusSheetIsTheOneDeleted() {
        StartScreens.signIn("13800000001");
        ThemeTopicActivity activity = open(7001);
        String mine = "我投《长安的荔枝》，节奏好。";
        String other = "还是喜欢慢一点的文艺片。";
        idleUntil(() -> opusRow(activity, mine) != null && opusRow(activity, other) != null);
        // Opening and cancelling the sheet on the user's own opus must leave no chosen target
        // behind.
        opusRow(activity, mine).findViewById(R.id.opus_reply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.act_cancel).performClick();

        // Replying on the other opus after the cancel makes it the target of the new comment.
        opusRow(activity, other).findViewById(R.id.opus_reply).performClick();
        activity.onCommentSend("慢片有味道");
        idleUntil(() -> ((ViewGroup) opusRow(activity, other).findViewById(R.id.opus_comments)).getChildCount() == 1);
        ((ViewGroup) ((ViewGroup) opusRow(activity, other).findViewById(R.id.opus_comments)).getChildAt(0)).getChildAt(1)
                .performClick();
        // Delete must hit the new comment, so the user's own opus has to survive on both the
        // server and the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.act_delete).performClick();
        idleUntil(() -> ((ViewGroup) opusRow(activity, other).findViewById(R.id.opus_comments)).getChildCount() == 0);
        assertTrue(server().theme.opus(7001).stream().anyMatch(o -> o.content.equals(mine)));
        assertTrue(opusRow(activity, mine) != null);
    }

    @Test
    public void missingTopicShowsUnavailableState() {
        StartScreens.signIn(null);
        // The server has no topic 7999, so the screen shows its deleted-topic text instead of
        // content.
        ThemeTopicActivity activity = open(7999);
        idleUntil(() -> shows(activity.getWindow().getDecorView(), "专题已删除"));
        // A single row remains in the unwrapped adapter, and it holds no opus.
        assertEquals(1, rows(activity).getCount());
    }

    @Test
    public void likeOnATopicThatFailedToLoadDoesNothing() {
        StartScreens.signIn("13800000001");
        ThemeTopicActivity activity = open(7999);
        idleUntil(() -> shows(activity.getWindow().getDecorView(), "专题已删除"));
        // With no topic loaded, the like click must not add a like or a topic on the server.
        activity.findViewById(R.id.dockbar_like).performClick();
        assertTrue(server().circle.topics(0).stream().noneMatch(t -> t.id == 7999));
    }
}
