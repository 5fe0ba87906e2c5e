package com.ixvalix.movie.ui.movies;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.component.JSWebView;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * J23 on the article page: read the article, like it, follow its author; its web page is told the user; and an article the server does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieCriticTest {

    private static MovieCriticActivity open(int articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieCriticActivity.class)
                .putExtra("articleId", articleId).putExtra("type", 0);
        return Robolectric.buildActivity(MovieCriticActivity.class, intent).setup().get();
    }

    /** The view with the id in the list's header views, once they are in. */
    private static View header(MovieCriticActivity activity, int id) {
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View found = list.getAdapter().getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void readsLikesAndFollowsTheAuthor() {
        StartScreens.signIn("13800000001");
        int userId = DataManager.getInstance().getUserManager().getUserId();
        MovieCriticActivity activity = open(1);
        ListView menu = activity.findViewById(R.id.article_menu_list);
        idleUntil(() -> header(activity, R.id.follow_btnn) != null);
        View titleRow = menu.getAdapter().getView(0, null, menu);
        assertEquals("《流浪地球》：中国科幻电影的起点", ((TextView) ((ViewGroup) titleRow).getChildAt(0)).getText().toString());

        activity.findViewById(R.id.dockbar_like).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.dockbar_like_count)).getText().toString());
        idleUntil(() -> TestSupport.server().article.praised(userId, 1));

        TextView follow = (TextView) header(activity, R.id.follow_btnn);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        idleUntil(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(TestSupport.server().user.follows(userId, 1003));
    }

    @Test
    public void pageIsToldTheSignedInUser() throws Exception {
        StartScreens.signIn("13800000001");
        MovieCriticActivity activity = open(1);
        idleUntil(() -> header(activity, R.id.webView) != null);
        String answer = ((JSWebView) header(activity, R.id.webView)).send("{\"actType\":2}", "1");
        JSONObject deviceInfo = new JSONObject(answer).getJSONObject("data").getJSONObject("di");
        assertEquals(1001, deviceInfo.getInt("uid"));
        assertEquals(1, deviceInfo.getInt("userType"));
    }

    @Test
    public void unknownArticleShowsUnavailablePage() {
        StartScreens.signIn(null);
        MovieCriticActivity activity = open(999);
        idleUntil(() -> "该文章已删除".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "内容不存在", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
