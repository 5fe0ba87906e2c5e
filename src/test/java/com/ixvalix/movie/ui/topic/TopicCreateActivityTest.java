/*
 * Checks the topic compose screen for circle 302 against the test server. A title and text
 * publish, finish the screen and open the new topic by its id. An empty title is refused with a
 * toast and nothing is posted. A link that fails to parse blocks publishing only while parsing;
 * then its card is hidden and photos can be added. open signs in before building the screen, and
 * publish clicks the last child of the title bar.
 */
package com.ixvalix.movie.ui.topic;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvalix.common.component.ActionTitleBar;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.ui2.ablum.AlbumGridActivity;
import com.ixvalix.stub.CircleApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a topic in a circle; the empty title and a link that can't be parsed (publishing before it is
 * parsed only asks to wait).
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCreateActivityTest {

    private static TopicCreateActivity open() {
        StartScreens.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCreateActivity.class)
                .putExtra("groupId", 302);
        return Robolectric.buildActivity(TopicCreateActivity.class, intent).setup().get();
    }

    private static void publish(TopicCreateActivity activity) {
        ActionTitleBar bar = activity.getTitleBar();
        // The publish action is taken to be the last child of the title bar, so adding a view
        // after it would change what this click hits.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    @Test
    public void publishesTopicWithTitleAndText() {
        TopicCreateActivity activity = open();
        ((EditText) activity.findViewById(R.id.topic_title)).setText("第一次发帖");
        ((EditText) activity.findViewById(R.id.topic_content)).setText("大家好，我是新来的影迷。");
        publish(activity);
        idleUntil(activity::isFinishing);
        // The first topic of circle 302 is taken as the new one; its id must match the id passed
        // to the screen that opens next.
        CircleApi.Topic topic = TestSupport.server().circle.topics(302).get(0);
        assertEquals("第一次发帖", topic.title);
        assertEquals("大家好，我是新来的影迷。", topic.content);
        assertEquals(1001, topic.userId);
        assertEquals(topic.id, shadowOf(activity).getNextStartedActivity().getIntExtra("topicId", 0));
    }

    @Test
    public void emptyTitleIsRefused() {
        TopicCreateActivity activity = open();
        ((EditText) activity.findViewById(R.id.topic_content)).setText("没有标题");
        // The count taken before publishing shows that the refused topic never reaches the server.
        int before = TestSupport.server().circle.topics(302).size();
        publish(activity);
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestSupport.server().circle.topics(302).size());
    }

    @Test
    public void linkThatFailsToParseIsDropped() {
        TopicCreateActivity activity = open();
        activity.findViewById(R.id.copy_link).performClick();
        // The link points at the API host but at a page it does not have, so parsing fails.
        String missingPage = activity.getString(R.string.api_base_url) + "no-such-page";
        ((EditText) activity.findViewById(R.id.copy_link_edit)).setText(missingPage);
        activity.findViewById(R.id.add_link).performClick();
        View card = activity.findViewById(R.id.link_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Publishing before the link is parsed only asks to wait.
        ((EditText) activity.findViewById(R.id.topic_title)).setText("分享一个链接");
        ((EditText) activity.findViewById(R.id.topic_content)).setText("看看这个");
        publish(activity);
        // Publishing while parsing is still pending only shows the wait toast.
        assertEquals("链接解析中，请稍等", ShadowToast.getTextOfLatestToast());
        // The loading label is found by its text and must be GONE at this point.
        assertEquals(View.GONE, TestSupport.findText(activity.getWindow().getDecorView(), "加载中").getVisibility());
        // The link card is hidden once parsing fails, and the test waits for that.
        idleUntil(() -> card.getVisibility() == View.GONE);
        // The failed link no longer blocks photos.
        activity.findViewById(R.id.add_photo).performClick();
        // With the failed link dropped, the photo button opens the album grid.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName()
                .equals(AlbumGridActivity.class.getName()));
    }
}
