/*
 * Tests for Main2Activity, a home screen with a three-tab strip over a pager plus search and user
 * buttons. One test passes the "session" and "notify" extras and the other passes none, so both
 * startup paths run. selectedTab reads the strip from each child's selected state, and swipeLeft
 * synthesizes a drag so paging is driven by touch rather than by the pager's API. Feeds and user
 * info load asynchronously, so every check waits through runUntil first.
 */
package com.ixvalix.movie.ui.main2;

import static com.ixvalix.movie.StartScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.main.PersonActivity;
import com.ixvalix.movie.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's home screen, its three tabs, search, the user's page and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class Main2Test {

    /**
     * Unlike MainTest's open, this takes an intent so each test can choose its extras.
     */
    private static Main2Activity open(Intent intent) {
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    /** The selected tab of the strip, or -1. */
    private static int selectedTab(Main2Activity main) {
        // This returns the first selected child's index, or -1 when no child is selected.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fragment_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private static void swipeLeft(View pager) {
        // All events share the down time, and event times step by 100 ms, so the whole gesture
        // lasts 900 ms.
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The drag goes down at 90% of the width, then makes eight moves each 10% further left
        // (step 1 at 80%, step 8 at 10%). In total it crosses 80% of the page at a fixed
        // mid-height y.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        for (int step = 1; step <= 8; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE,
                    pager.getWidth() * (0.9f - step * 0.1f), y, 0));
        }
        // The up event lands where the last move ended, so release adds no further movement.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndButtonsOpenTheirScreens() {
        signIn("13800000001");
        // A "notify" payload with actType 1 and "session" set to true exercise the extras path;
        // opensWithoutExtras covers their absence.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class)
                .putExtra("session", true)
                .putExtra("notify", "{\"actType\":1}");
        Main2Activity main = open(intent);
        // The profile comes from the server, so the test waits until the user manager holds the
        // nickname before using anything that shows it.
        runUntil(() -> "影迷小王".equals(DataManager.getInstance().getUserManager().getUserInfo().getNickName()));

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fragment_tabs);
        assertEquals("新鲜资源", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("影院购票", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(0, selectedTab(main));
        // Tabs 0 and 1 hold RecyclerView feeds while tab 2 holds a ListView, so the two kinds are
        // checked differently. Each loop pass captures its own feed for the lambda.
        for (int i = 0; i < 2; i++) {
            RecyclerView feed = (RecyclerView) main.tabPager.getFragment(i).getView().findViewById(R.id.main_hot_list);
            runUntil(() -> feed.getAdapter().getItemCount() > 0);
        }
        ListView showing = (ListView) main.tabPager.getFragment(2).getView().findViewById(R.id.tab_list);
        runUntil(() -> showing.getAdapter().getCount() == 2);
        assertEquals("流浪地球", showing.getAdapter().getItem(0));

        // A tap on the third tab shows its page; a swipe from the first page shows the second.
        tabs.getChildAt(2).performClick();
        assertSame(main.tabPager.getFragment(2), main.tabPager.getCurrentFragment());
        assertEquals(2, selectedTab(main));
        // Returning to tab 0 first makes the swipe start on the first page, so one leftward drag
        // should land on index 1.
        tabs.getChildAt(0).performClick();
        swipeLeft(main.tabPager.getView());
        assertSame(main.tabPager.getFragment(1), main.tabPager.getCurrentFragment());
        assertEquals(1, selectedTab(main));

        main.findViewById(R.id.act_search).performClick();
        assertStarts(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.act_user).performClick();
        Intent person = shadowOf(main).getNextStartedActivity();
        assertStarts(PersonActivity.class, person);
        // Building PersonActivity from the started intent checks that the intent carries what the
        // page needs to load and show the user's name.
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        runUntil(() -> "影迷小王".equals(((TextView) page.findViewById(R.id.user_name)).getText().toString()));

        // The exit takes two back presses, the same as in MainTest: a toast first, then the task
        // moves to the back.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_quit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void opensWithoutExtras() {
        signIn(null);
        // With no extras at all, the showing list still fills and the strip still has exactly
        // three tabs.
        Main2Activity main = open(new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class));
        ListView showing = (ListView) main.tabPager.getFragment(2).getView().findViewById(R.id.tab_list);
        runUntil(() -> showing.getAdapter().getCount() == 2);
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.fragment_tabs)).getChildCount());
    }
}
