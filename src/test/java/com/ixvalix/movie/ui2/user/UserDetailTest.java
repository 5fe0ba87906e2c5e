/*
 * Opens UserDetailActivity2 under Robolectric for a user id after signing in through StartScreens,
 * waits for what it loads from TestSupport.server(), and checks its texts and the server's follow
 * and push records after clicks. open passes the id as the int extra userId, and text reads a
 * TextView by id. The signed-in account decides the follower id the server records: the assertions
 * expect 1001 after signIn with 13800000001 and 1005 after signInWithOpenId with wx-seed.
 */
package com.ixvalix.movie.ui2.user;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A user's page shows the profile and the user's posts; follow, push and unfollow reach the server; a missing user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailTest {

    private static Activity open(int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity2.class);
        intent.putExtra("userId", userId);
        return Robolectric.buildActivity(UserDetailActivity2.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void followShowsFollowedAndTurnsPushOn() {
        StartScreens.signIn("13800000001");
        Activity activity = open(1006);
        // The click waits for the relation text, so it acts on the loaded profile.
        idleUntil(() -> "关注".equals(text(activity, R.id.relation_state)));
        assertEquals("绑了手机的QQ号", text(activity, R.id.user_nickname));
        // Read before following, so the later check can expect one more, e.g. 5 becoming 6.
        int fans = Integer.parseInt(text(activity, R.id.fans));

        activity.findViewById(R.id.relation_layout).performClick();
        idleUntil(() -> "已关注".equals(text(activity, R.id.relation_state)));
        assertTrue(TestSupport.server().user.follows(1001, 1006));
        assertEquals(String.valueOf(fans + 1), text(activity, R.id.fans));

        // A fresh page for the same user; the test waits for its push_layout to be visible before
        // the tap that turns push on at the server.
        Activity again = open(1006);
        idleUntil(() -> again.findViewById(R.id.push_layout).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.push_layout).performClick();
        idleUntil(() -> TestSupport.server().user.pushOn(1001, 1006));
    }

    @Test
    public void listsTheUsersOwnPosts() {
        StartScreens.signIn(null);
        Activity activity = open(1004);
        ListView posts = activity.findViewById(R.id.tab_list);
        // Posts arrive after the page opens, so the count is waited on; assertEquals with a String
        // passes only if the adapter's item is that String.
        idleUntil(() -> posts.getAdapter().getCount() == 1);
        assertEquals("《霸王别姬》重映了，值得再看一遍", posts.getAdapter().getItem(0));
    }

    @Test
    public void confirmedUnfollowReachesServer() {
        StartScreens.signInWithOpenId("wx-seed");
        Activity activity = open(1007);
        idleUntil(() -> "关注".equals(text(activity, R.id.relation_state)));
        activity.findViewById(R.id.relation_layout).performClick();
        idleUntil(() -> "已关注".equals(text(activity, R.id.relation_state)));

        // A second tap on a followed user opens a confirmation, read here as the latest
        // AlertDialog shown; its positive button sends the unfollow.
        activity.findViewById(R.id.relation_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不再关注这位用户？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "关注".equals(text(activity, R.id.relation_state)));
        assertFalse(TestSupport.server().user.follows(1005, 1007));
    }

    @Test
    public void missingUserShowsNoProfile() {
        StartScreens.signIn(null);
        Activity activity = open(99999);
        StartScreens.runUntil(() -> true);
        // With no such user, the profile texts stay empty and the relation row is hidden.
        assertEquals("", text(activity, R.id.user_nickname));
        assertEquals(View.GONE, activity.findViewById(R.id.relation_out_layout).getVisibility());
        Intent none = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity2.class);
        // Without the userId extra, the activity finishes during create, before start or resume.
        assertTrue(Robolectric.buildActivity(UserDetailActivity2.class, none).create().get().isFinishing());
    }
}
