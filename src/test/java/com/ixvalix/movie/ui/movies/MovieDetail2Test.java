package com.ixvalix.movie.ui.movies;

import static com.ixvalix.movie.TestSupport.findText;
import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.component.HorizontalListView;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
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
 * J21: the movie page of the older version, opened by intent: the movie's information, "want to see",
 * a comment and the share sheet; a guest is sent to login.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetail2Test {

    /** Opens the page and waits until the movie's header is in. */
    private static MovieDetailActivity2 open(int movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity2.class)
                .putExtra("movieId", movieId);
        MovieDetailActivity2 activity = Robolectric.buildActivity(MovieDetailActivity2.class, intent).setup().get();
        idleUntil(() -> header(activity).getChildCount() > 0);
        return activity;
    }

    private static ListView list(MovieDetailActivity2 activity) {
        return activity.findViewById(R.id.list);
    }

    private static ViewGroup header(MovieDetailActivity2 activity) {
        return (ViewGroup) list(activity).getAdapter().getView(0, null, list(activity));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void guestIsSentToLogin() {
        StartScreens.signIn(null);
        MovieDetailActivity2 activity = open(1);
        header(activity).findViewById(R.id.movie_mark).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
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
        int posters = 0;
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof HorizontalListView
                    && ((HorizontalListView) header.getChildAt(i)).getAdapter() instanceof StillAdapter) {
                posters = ((HorizontalListView) header.getChildAt(i)).getAdapter().getCount();
            }
        }
        assertEquals(2, posters);

        header.findViewById(R.id.movie_mark).performClick();
        idleUntil(() -> TestSupport.server().movie.wants(userId, 1)
                && header.findViewById(R.id.movie_already_mark).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.movie_already_mark).performClick();
        idleUntil(() -> !TestSupport.server().movie.wants(userId, 1)
                && header.findViewById(R.id.movie_mark).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.comment_input).performClick();
        activity.inputView.getInputEdit().setText("老版页面也能评论");
        activity.inputView.getSendButton().performClick();
        ListView list = list(activity);
        idleUntil(() -> list.getAdapter().getCount() > 1
                && "老版页面也能评论".equals(text(list.getAdapter().getView(1, null, list), R.id.content)));
        assertTrue(TestSupport.server().movie.comments(1).stream().anyMatch(c -> "老版页面也能评论".equals(c.text)));

        activity.findViewById(R.id.act_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.act_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.share_wechat) != null);
    }
}
