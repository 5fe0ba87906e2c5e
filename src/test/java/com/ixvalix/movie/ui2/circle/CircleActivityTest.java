/*
 * Loads a circle screen from the test server and checks its header, its topic list and the two
 * tabs. It also checks the posting gate for a signed-in user below the level needed to post. open
 * passes the circle id and a placeholder title, and topics unwraps the list's header adapter so
 * item 0 is the first topic. Circle 301 is expected to show at least three topics, two of them
 * featured.
 */
package com.ixvalix.movie.ui2.circle;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.data.bean.GroupTopicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A circle's header and topics, the all / featured tabs, and the posting gate.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    private static CircleActivity open(int groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class)
                .putExtra("groupId", groupId).putExtra("title", "圈子");
        return Robolectric.buildActivity(CircleActivity.class, intent).setup().get();
    }

    private static ListAdapter topics(CircleActivity activity) {
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void showsHeaderAndTopicsThenFeaturedTab() {
        StartScreens.signIn(null);
        CircleActivity activity = open(301);
        TextView title = activity.findViewById(R.id.act_title);
        // The bar starts with the title passed in and shows the circle's name only once loaded, so
        // the name and the topic count are polled together.
        idleUntil(() -> "科幻影迷圈".equals(title.getText().toString()) && topics(activity).getCount() >= 3);
        assertEquals("聊聊你心中的科幻片", ((TextView) activity.findViewById(R.id.intro)).getText().toString());
        assertEquals("3人热议", ((TextView) activity.findViewById(R.id.people)).getText().toString());
        assertEquals("求推荐硬科幻电影", ((GroupTopicInfo) topics(activity).getItem(0)).getTitle());

        // The featured tab lies inside all_selected_layout; clicking it reloads the list with only
        // the featured topics.
        activity.findViewById(R.id.all_selected_layout).findViewById(R.id.selected_layout).performClick();
        idleUntil(() -> topics(activity).getCount() == 2);
        assertEquals("流浪地球2的细节你注意到了吗", ((GroupTopicInfo) topics(activity).getItem(0)).getTitle());
        // The chosen tab's text is black.
        assertEquals(activity.getResources().getColor(R.color.black),
                ((TextView) activity.findViewById(R.id.all_selected_layout).findViewById(R.id.selected))
                        .getCurrentTextColor());
    }

    @Test
    public void userWithoutPostingPrivilegeGetsLevelToast() {
        StartScreens.signIn("13800000001");
        CircleActivity activity = open(301);
        idleUntil(() -> topics(activity).getCount() > 0);
        // The send button checks the user's level first, so only the toast appears and no screen
        // opens.
        activity.findViewById(R.id.send_topic).performClick();
        assertEquals("毒饭等级4级以上才能发帖", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
