package com.ixvalix.movie.ui.topic;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static com.ixvalix.movie.TestSupport.server;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J24: a theme topic with its opus; praising and commenting an opus; a topic the server no longer has.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTopicTest {

    private static ThemeTopicActivity open(int topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeTopicActivity.class)
                .putExtra("topicId", topicId).putExtra("themeUrl", "http://127.0.0.1:8866/api/page/theme");
        return Robolectric.buildActivity(ThemeTopicActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(ThemeTopicActivity activity) {
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
    }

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
    public void showsOpusThenPraisesAndCommentsOne() {
        StartScreens.signIn("13800000001");
        ThemeTopicActivity activity = open(7001);
        ListView list = activity.findViewById(R.id.list);
        idleUntil(() -> rows(activity).getCount() == 3);
        View row = rows(activity).getView(1, null, list);
        assertEquals("我投《长安的荔枝》，节奏好。", ((TextView) row.findViewById(R.id.opus_content)).getText().toString());

        row.findViewById(R.id.opus_praise).performClick();
        idleUntil(() -> server().theme.opus(7001).get(0).praisedBy.contains(1001));

        rows(activity).getView(2, null, list).findViewById(R.id.opus_reply).performClick();
        activity.onCommentSend("同意，文艺片更耐看");
        idleUntil(() -> !server().theme.opus(7001).get(1).comments.isEmpty());
        idleUntil(() -> ((ViewGroup) rows(activity).getView(2, null, list).findViewById(R.id.opus_comments))
                .getChildCount() == 1);
        assertEquals(1001, server().theme.opus(7001).get(1).comments.get(0).userId);
    }

    @Test
    public void missingTopicShowsUnavailableState() {
        StartScreens.signIn(null);
        ThemeTopicActivity activity = open(7999);
        idleUntil(() -> shows(activity.getWindow().getDecorView(), "专题已删除"));
        assertEquals(1, rows(activity).getCount());
    }
}
