/*
 * Robolectric tests that drive MainActivity against the TestSupport server after the StartScreens
 * helpers set up the account. Each test builds the activity through its lifecycle, either with
 * open() or an ActivityController, and then polls with runUntil until asynchronous answers arrive.
 * Only then does it assert on views, started intents, toasts, dialogs and the server's own
 * records. The helpers keep lookups short, and rows flattens a ListView so a whole list can be
 * compared as one string. The last test saves, destroys and restores the activity by hand to check
 * fragment reuse and result delivery across recreation.
 */
package com.ixvalix.movie.ui.main;

import static com.ixvalix.movie.StartScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.R;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.bean.MovieCategoryInfo;
import com.ixvalix.movie.ui.settings.SettingsBindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The main screen's tabs, red dots, gift entry, category drawer, bind prompt and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity already
     * has its layout and has sent its first requests.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * Each adapter item's toString is followed by a newline, so items "a" and "b" give "a\nb\n"
     * and an empty adapter gives "". The cast fails if the view passed is not a ListView.
     */
    private static String rows(View list) {
        StringBuilder text = new StringBuilder();
        ListView listView = (ListView) list;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            text.append(listView.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void mainShowsRedDotsTabsGiftAndCategories() {
        // Both signIn and initApp must run before open so the activity starts with a signed-in
        // account and the app's initial data.
        signIn("13800000001");
        initApp();
        MainActivity main = open();
        // The dots and the gift entry are set by asynchronous answers, so the test polls until all
        // three show instead of asserting right after setup.
        runUntil(() -> visibility(main, R.id.message_tip) == View.VISIBLE
                && visibility(main, R.id.follow_tip) == View.VISIBLE
                && visibility(main, R.id.user_gift_container) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(main, R.id.main_found_tip));
        // A signed-in account that has a phone gets no dialog at start, unlike the open-id account
        // in accountWithoutPhoneIsAskedToBindOne.
        assertNull(ShadowDialog.getLatestDialog());

        // The follow tab shows the followed people's posts; its dot goes and the switch is reported.
        ViewGroup dock = (ViewGroup) main.findViewById(R.id.fragment_dockbar);
        // Dock child 2 is the follow tab; the same index is then checked against the dock bar's
        // selected position.
        dock.getChildAt(2).performClick();
        // A one-element array lets the lambda store the list it finds, because a local captured by
        // a lambda must be effectively final.
        ListView[] follow = new ListView[1];
        runUntil(() -> {
            // The fragment and its view are looked up again on every poll, because the tab's view
            // may not exist yet right after the click.
            follow[0] = (ListView) ((MainActivity.MainContentFragment) main.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container)).getFragment(2).getView().findViewById(R.id.tab_list);
            return follow[0].getAdapter().getCount() == 2;
        });
        assertEquals("微信老用户：《流浪地球》的特效真不错\n忘了密码：《霸王别姬》重映了，值得再看一遍\n", rows(follow[0]));
        assertEquals(View.INVISIBLE, visibility(main, R.id.follow_tip));
        // This maps the dock's selected position back to a child index, confirming that the tapped
        // child is the selected one.
        assertEquals(2, dock.indexOfChild(dock.getChildAt(((MainDockBar) dock).getSelectedPos())));
        // The report reaches the server asynchronously, so the test waits for it rather than
        // checking once.
        runUntil(() -> TestSupport.server().content.reports().contains("6 0 0"));

        // The gift opens its activity's page.
        main.findViewById(R.id.user_gift).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only starts made after this one.
        Intent gift = shadowOf(main).getNextStartedActivity();
        assertStarts(MovieWebActivity.class, gift);
        assertEquals("http://127.0.0.1:8866/api/page/gift", gift.getStringExtra("url"));

        // A category opens the drawer with its movies; back closes it.
        main.applyCategory(MovieCategoryInfo.fromJson("{\"id\":3,\"name\":\"剧情\"}", MovieCategoryInfo.class));
        assertEquals("剧情", ((TextView) main.findViewById(R.id.act_title)).getText().toString());
        View drawer = main.findViewById(R.id.drawer_fragment_container);
        runUntil(() -> rows(drawer.findViewById(R.id.tab_list)).equals("我不是药神\n霸王别姬\n"));
        assertTrue(drawer.isShown());
        // With the drawer open, back only closes the drawer and the activity stays in front.
        main.onBackPressed();
        assertFalse(drawer.isShown());
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        // This test checks back handling only, so no account data is needed.
        signIn(null);
        MainActivity main = open();
        // The first press only shows the quit tip toast; the task is not moved to the back.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_quit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // The second press follows at once, so it moves the task to the back instead of showing
        // the tip again.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /** An account without a phone is asked to bind one when main shows. */
    @Test
    public void accountWithoutPhoneIsAskedToBindOne() {
        // The open-id account has no phone, which is what makes main show the bind prompt during
        // setup.
        signInWithOpenId("wx-seed");
        MainActivity main = open();
        // The prompt is shown during setup, so the latest dialog is the bind dialog; if none were
        // shown, this would be null and the next line would fail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bind_phone_bind).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult bind = shadowOf(main).getNextStartedActivityForResult();
        assertStarts(SettingsBindPhoneActivity.class, bind.intent);
        // Request code 1000 is the same code the recreation test feeds back through
        // callOnActivityResult.
        assertEquals(1000, bind.requestCode);
    }

    /**
     * Recreated with its saved state while the bind screen is open, main keeps one tab host (with
     * its dock bar) and one category list, routes a push message once, and takes the bind's result.
     */
    @Test
    public void recreatedMainKeepsItsFragmentsAndTakesTheBindResult() {
        signInWithOpenId("wx-seed");
        // The extra carries a push payload: actType 4 with a page address makes main start
        // MovieWebActivity, as the next lines check.
        Intent push = new Intent().putExtra("MyPushReceiverNotifyKey",
                "{\"actType\":4,\"actValue\":\"http://127.0.0.1:8866/api/page/gift\"}");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, push).setup();
        // The start happens asynchronously, so peek, which leaves the intent queued, is polled
        // before getNextStartedActivity consumes it.
        runUntil(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
        assertStarts(MovieWebActivity.class, shadowOf(first.get()).getNextStartedActivity());
        Bundle saved = new Bundle();
        // The calls follow the system's order of pause, save, stop and destroy, so the bundle
        // holds the fragment manager's state as the system would keep it.
        first.pause().saveInstanceState(saved).stop().destroy();

        // The same push intent is given again; the assertNull below shows the recreated main does
        // not route it a second time.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, push)
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);
        MainActivity main = again.get();
        // The result arrives after restore and before resume, as it does when returning from the
        // bind screen that was started for result with code 1000.
        shadowOf(main).callOnActivityResult(1000, Activity.RESULT_OK, new Intent());
        again.resume().visible();
        runUntil(() -> true);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Counting fragments by container id catches a second fragment created in onCreate
        // alongside the restored one.
        assertEquals(1, fragments.stream().filter(f -> f.getId() == R.id.fragment_container).count());
        assertEquals(1, fragments.stream().filter(f -> f.getId() == R.id.drawer_fragment_container).count());
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewGroup dock = (ViewGroup) main.findViewById(R.id.fragment_dockbar);
        // Tapping dock child 3 after recreation proves the restored dock bar still reacts and
        // updates its selected position.
        dock.getChildAt(3).performClick();
        assertEquals(3, ((MainDockBar) dock).getSelectedPos());
    }
}
