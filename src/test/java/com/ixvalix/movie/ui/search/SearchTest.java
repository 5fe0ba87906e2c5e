/*
 * Drives SearchActivity by typing into search_input and pressing Enter, then reads the visible
 * texts through shown and the tag views through tags. SearchApi, held in server, counts the
 * searches per key and can be made to fail person searches. Results arrive asynchronously, so
 * tests poll with StartScreens.runUntil or TestSupport.idleUntil. The history lives in
 * DataManager's SearchManager and is checked both on screen and in the manager; it keeps at most
 * twenty keys, newest first.
 */
package com.ixvalix.movie.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.component.tagview.TagListView;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.SearchManager;
import com.ixvalix.movie.ui.movies.PersonDetailActivity;
import com.ixvalix.stub.SearchApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search movies and persons against the stand-in server (persons by the key the movies were searched with, and
 * none of an earlier search when theirs fails), with the history and the hot keywords.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Taken from TestSupport.server() before each test; personsFail set on it is reset by the test
     * that sets it.
     */
    private SearchApi server;

    @Before
    public void setUp() {
        server = TestSupport.server().search;
    }

    @Test
    public void searchShowsResultsKeepsTheKeyAndOpensTheRow() {
        // The count for the key is read first, so the later check is for exactly one more reported
        // search.
        int reported = server.count("流浪");
        SearchActivity activity = open();
        search(activity, "流浪");
        StartScreens.runUntil(() -> shown(activity.getWindow().getDecorView()).contains("流浪地球"));
        List<String> texts = shown(activity.getWindow().getDecorView());
        assertTrue(texts.contains("影视"));
        // Only movies match this key, so no person heading shows.
        assertFalse(texts.contains("影人"));
        // The key appears both as a local history tag and in the manager's history list.
        assertEquals(Arrays.asList("流浪"), tags(activity, R.id.tag_localview));
        assertEquals(Arrays.asList("流浪"), DataManager.getInstance().getSearchManager().getHistoryKeys());
        // The search reaches the server asynchronously, so the count is polled for.
        TestSupport.idleUntil(() -> server.count("流浪") == reported + 1);

        // The children of search_result are used by index: 1 is the movie list and 2 is the person
        // list.
        ListView movies = (ListView) ((ViewGroup) activity.findViewById(R.id.search_result)).getChildAt(1);
        movies.performItemClick(movies.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixvalix.movie.ui.movies.MovieDetailActivity", next.getComponent().getClassName());
        // The movie row opens MovieDetailActivity with that row's movieId.
        assertEquals(1, next.getIntExtra("movieId", 0));

        search(activity, "徐峥");
        StartScreens.runUntil(() -> shown(activity.getWindow().getDecorView()).contains("影人"));
        ListView persons = (ListView) ((ViewGroup) activity.findViewById(R.id.search_result)).getChildAt(2);
        persons.performItemClick(persons.getChildAt(0), 0, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(203, next.getIntExtra("personId", 0));

        // Cancel brings back the empty view and hides the results.
        activity.findViewById(R.id.search_input_cancel).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.result_container).getVisibility());
    }

    @Test
    public void personsAreSearchedWithTheKeyOfTheMovieSearch() {
        SearchActivity activity = open();
        search(activity, "流浪");
        ((EditText) activity.findViewById(R.id.search_input)).setText("徐峥");
        // The input was changed after Enter but before results came; persons must still be
        // searched with the first key, which matches none, so no person heading shows.
        StartScreens.runUntil(() -> shown(activity.getWindow().getDecorView()).contains("流浪地球"));
        assertFalse(shown(activity.getWindow().getDecorView()).contains("影人"));
    }

    @Test
    public void failedPersonSearchShowsNoPersonsOfTheSearchBefore() {
        SearchActivity activity = open();
        search(activity, "徐峥");
        StartScreens.runUntil(() -> shown(activity.getWindow().getDecorView()).contains("影人"));
        // Person searches fail from here on; finally resets this so that other tests are not
        // affected.
        server.personsFail = true;
        try {
            search(activity, "流浪");
            StartScreens.runUntil(() -> shown(activity.getWindow().getDecorView()).contains("流浪地球"));
            // The failed person search must not leave the persons of the search before on screen.
            assertFalse(shown(activity.getWindow().getDecorView()).contains("影人"));
        } finally {
            server.personsFail = false;
        }
    }

    @Test
    public void nothingFoundShowsTheEmptyState() {
        SearchActivity activity = open();
        search(activity, "查无此片");
        // The texts are joined into one string so the message is found even if it is not one
        // TextView's whole text.
        StartScreens.runUntil(() -> String.join("", shown(activity.getWindow().getDecorView())).contains("没找到，阿福外出了"));
        assertFalse(shown(activity.getWindow().getDecorView()).contains("影视"));
    }

    @Test
    public void historyKeepsTwentyAndDoesNotMoveARepeatedKey() {
        SearchManager searchManager = DataManager.getInstance().getSearchManager();
        List<String> expected = new ArrayList<>();
        // Adds twenty keys; each goes to the front of expected, so it ends as 历史20 down to 历史1.
        for (int i = 1; i <= 20; i++) {
            searchManager.addHistoryKey("历史" + i);
            expected.add(0, "历史" + i);
        }
        SearchActivity activity = open();
        assertEquals(expected, tags(activity, R.id.tag_localview));

        // Searching a key already in the history leaves the order unchanged, on screen and in the
        // manager.
        search(activity, "历史5");
        assertEquals(expected, tags(activity, R.id.tag_localview));
        assertEquals(expected, searchManager.getHistoryKeys());
        StartScreens.runUntil(() -> String.join("", shown(activity.getWindow().getDecorView())).contains("没找到"));
        activity.findViewById(R.id.search_input_cancel).performClick();

        // A new key goes to the front and the oldest, now at index 20, drops off, keeping twenty.
        search(activity, "新片");
        expected.add(0, "新片");
        expected.remove(20);
        assertEquals(expected, tags(activity, R.id.tag_localview));
        assertEquals(expected, searchManager.getHistoryKeys());
        // Waits for this search to finish before the test ends.
        StartScreens.runUntil(() -> String.join("", shown(activity.getWindow().getDecorView())).contains("没找到"));
    }

    @Test
    public void emptyInputShowsTheServersHotKeysAndSearchesATappedOne() {
        SearchManager searchManager = DataManager.getInstance().getSearchManager();
        // Hot keys reach the manager asynchronously, so the page opens only once they are in.
        TestSupport.idleUntil(() -> !searchManager.isHotKeysEmpty());
        SearchActivity activity = open();
        // With no history, the local keys section is gone and the hot keys section is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.search_local_keys).getVisibility());
        View hot = activity.findViewById(R.id.search_hot_keys);
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals("热门搜索", ((TextView) hot.findViewById(R.id.tip_title)).getText().toString());
        assertEquals(server.hotKeys(), tags(activity, R.id.tag_hotview));
        assertEquals("流浪地球", tags(activity, R.id.tag_hotview).get(0));

        // Enter on an empty input shows the input tip as a toast and adds nothing to the history.
        search(activity, "");
        assertEquals(activity.getString(R.string.movie_search_input_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(searchManager.isHistoryEmpty());

        // The hot tag is found by its text. Tapping it fills the input, runs the search and adds
        // the key to the history.
        int index = tags(activity, R.id.tag_hotview).indexOf("霸王别姬");
        ((ViewGroup) activity.findViewById(R.id.tag_hotview)).getChildAt(index).performClick();
        assertEquals("霸王别姬", ((EditText) activity.findViewById(R.id.search_input)).getText().toString());
        StartScreens.runUntil(() -> shown(activity.getWindow().getDecorView()).contains("影视"));
        assertTrue(shown(activity.getWindow().getDecorView()).contains("霸王别姬"));
        assertEquals(Arrays.asList("霸王别姬"), tags(activity, R.id.tag_localview));
    }

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the keyword and presses Enter. */
    private static void search(SearchActivity activity, String keyword) {
        // Key down and key up are both sent, so a handler on either action sees Enter.
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Every child of the TagListView must be a TextView; the titles come back in child order.
     */
    private static List<String> tags(SearchActivity activity, int id) {
        TagListView view = activity.findViewById(id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            titles.add(((TextView) view.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** The texts the user sees. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // EditTexts are left out, so typed input never counts as shown text. A TextView that is
        // not shown falls to the else branch and adds nothing, since it is not a ViewGroup.
        if (view instanceof TextView && view.isShown() && !(view instanceof EditText)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
