/*
 * Drives MovieDetailActivity3 under Robolectric and checks what its list header shows, what each
 * tap starts, and what the server reached through TestSupport.server() records. openLoaded builds
 * the page from an intent that carries the movie id, then idles until the header exists and the
 * page's requests are answered. header, commentRow and send then read or drive that page. deliver
 * skips the network and hands onSuccess a detail built by hand, so a test can check how partial
 * data is drawn. The main test signs in three times in turn (as guest, by phone, by open id), and
 * each page it opens acts as the account signed in at that moment.
 */
package com.ixvalix.movie.ui.movies;

import static com.ixvalix.movie.TestSupport.findText;
import static com.ixvalix.movie.TestSupport.idleUntil;
import static com.ixvalix.movie.TestSupport.idleUntilAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.StartScreens;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.ui.login.LoginActivity;
import com.ixvalix.stub.MovieApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The other version's movie page, opened by intent: the movie with its recommendations, sets
 * and comments; a still; "want to see", seen with a rating, a comment, a reply, its parent's page and a praise; a
 * recommended movie's "want to see" that leaves this movie's mark; the category bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetail3Test {

    /**
     * Waits in two steps: first until the adapter has a header row, then until no request of this
     * page is pending, so the caller acts on a fully answered page.
     */
    private static MovieDetailActivity3 openLoaded(int movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity3.class)
                .putExtra("movieId", movieId);
        MovieDetailActivity3 activity = Robolectric.buildActivity(MovieDetailActivity3.class, intent).setup().get();
        idleUntil(() -> header(activity) != null);
        idleUntilAnswered(activity);
        return activity;
    }

    /**
     * Row 0 is built anew from the adapter on every call rather than read from an on-screen child,
     * so it reflects the current data; null means nothing is loaded yet, which is what openLoaded
     * polls for.
     */
    private static ViewGroup header(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter() != null && list.getAdapter().getCount() > 0
                ? (ViewGroup) list.getAdapter().getView(0, null, list) : null;
    }

    /** The first comment row of the page, bound. */
    private static View commentRow(Activity activity) {
        RecyclerView comments = header(activity).findViewById(R.id.recycler);
        idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() > 0);
        // A new holder of view type 0 is created and bound for position 0 on each call, so calling
        // again after the server changes shows the latest comment instead of a stale row.
        RecyclerView.ViewHolder row = comments.getAdapter().createViewHolder(comments, 0);
        comments.getAdapter().bindViewHolder(row, 0);
        return row.itemView;
    }

    /**
     * Only the text and the click happen here; whether it posts a comment or a reply depends on
     * what the page chose at the last tap on the comment container or on a comment.
     */
    private static void send(CommentBaseActivity2 activity, String text) {
        activity.inputView.getInputEdit().setText(text);
        activity.inputView.getSendButton().performClick();
    }

    /** The page given a detail of the movie as the server may send it, with only the named parts. */
    private static void deliver(MovieDetailActivity3 page, String parts) {
        // The parts argument begins with a comma and is spliced in before the closing brace, so
        // for example statData alone gives an object holding only movieIntroInfo and statData.
        page.onSuccess(new LoadResult(0, 0, "", BaseInfo.fromJson("{\"movieIntroInfo\":{\"id\":1,\"title\":\"流浪地球\"}"
                + parts + "}", MovieInfo.class)));
    }

    @Test
    public void aDetailWithPartsMissingShowsAndItsStillOpens() {
        StartScreens.signIn(null);
        MovieDetailActivity3 page = openLoaded(1);
        // A detail with only statData shows the count 全部(1); the next detail lacks statData and
        // must bring the count back to 全部(0) rather than keep the earlier one.
        deliver(page, ",\"statData\":{\"commentNum\":1}");
        assertNotNull(findText(header(page), "全部(1)"));
        String still = "http://127.0.0.1:8866/api/img/m1-1.png";
        deliver(page, ",\"imageList\":[\"" + still + "\"],\"imageDataList\":[{\"imageUrl\":\"" + still + "\",\"author\":\"中国电影\"}]");
        assertNotNull(findText(header(page), "全部(0)"));
        // The stills list is reached through the grandparent of the section's title text, which is
        // the section container.
        AdapterView<?> stills = ((View) findText(header(page), "剧照").getParent().getParent()).findViewById(R.id.list);
        // The clicked view is null here, and the click must still start the viewer with the
        // still's URL.
        stills.performItemClick(null, 0, 0);
        assertEquals(still, shadowOf(page).getNextStartedActivity().getDataString());
        // Lets any request the page still has pending be answered before the test ends.
        idleUntilAnswered(page);
    }

    @Test
    public void showsTheMovieAndDoesItsJobs() {
        StartScreens.signIn(null);
        MovieDetailActivity3 guest = openLoaded(1);
        ViewGroup header = header(guest);
        assertEquals("流浪地球", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertNotNull(findText(header, "国产科幻"));
        assertNotNull(findText(header, "我不是药神"));
        // As a guest, the mark button leads to the login screen rather than marking the movie.
        header.findViewById(R.id.mark).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        AdapterView<?> stills = ((View) findText(header, "剧照").getParent().getParent()).findViewById(R.id.list);
        stills.performItemClick(stills.getChildAt(0), 0, 0);
        assertEquals("http://127.0.0.1:8866/api/img/m1-1.png", shadowOf(guest).getNextStartedActivity().getDataString());
        header.findViewById(R.id.cover).performClick();
        assertEquals("http://127.0.0.1:8866/api/img/poster1.png", shadowOf(guest).getNextStartedActivity().getDataString());

        // Signed in by phone; the server records this account's marks and comments under user
        // 1001, the id the lookups below use.
        StartScreens.signIn("13800000001");
        MovieDetailActivity3 page = openLoaded(1);
        header(page).findViewById(R.id.mark).performClick();
        // The mark is sent asynchronously, so the test polls the server until the want is
        // recorded.
        idleUntil(() -> TestSupport.server().movie.wants(1001, 1));
        page.findViewById(R.id.movie_mark_layout).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        Activity mark = Robolectric.buildActivity(MovieMarkActivity.class, started).setup().get();
        ((RatingBar) mark.findViewById(R.id.mark_rating)).setRating(3);
        mark.findViewById(R.id.mark_submit).performClick();
        idleUntil(() -> TestSupport.server().movie.seen(1001, 1) != null);
        // A rating of 3 is stored as 60 points, and 4 gives 80 in MovieDetailTest, so points are
        // the rating times 20.
        assertEquals(60, TestSupport.server().movie.seen(1001, 1).points);

        // Opening the comment container readies the input for a new comment on the movie, not a
        // reply.
        page.findViewById(R.id.comment_container).performClick();
        send(page, "地球发动机太震撼");
        idleUntil(() -> !TestSupport.server().movie.comments(1).isEmpty()
                && "地球发动机太震撼".equals(TestSupport.server().movie.comments(1).get(0).text));
        // the page has the comment's answer before another page opens, as its listener would be told while loading
        idleUntilAnswered(page);

        // A third account, signed in by open id, reads the stored comment and answers it.
        StartScreens.signInWithOpenId("wx-md3-reader");
        MovieDetailActivity3 reader = openLoaded(1);
        View row = commentRow(reader);
        // Tapping the comment's text aims the input at that comment, so the next send posts a
        // reply to it.
        findText(row, "地球发动机太震撼").performClick();
        send(reader, "同感");
        // The praise is tapped on the same bound row, which still reads 赞 0.
        findText(row, "赞 0").performClick();
        List<MovieApi.Comment> stored = TestSupport.server().movie.comments(1);
        // Reply and praise both reach the server asynchronously, so the test polls until the first
        // comment has one of each.
        idleUntil(() -> stored.get(0).replies.size() == 1 && stored.get(0).praisedBy.size() == 1);
        assertEquals("同感", stored.get(0).replies.get(0).text);
        // A fresh row is bound on each poll, because the @ link only appears once the page has
        // taken in the new reply.
        idleUntil(() -> findText(commentRow(reader), "@") != null);
        findText(commentRow(reader), "@").performClick();
        // The @ link opens the user page of account 1001, the phone account that wrote the
        // comment.
        assertEquals(1001, shadowOf(reader).getNextStartedActivity().getIntExtra("userId", 0));
        // This 想看 is the recommended movie's button; afterwards the header's own mark still reads
        // 收藏本片, so this movie's mark is left as it was.
        findText(header(reader), "想看").performClick();
        idleUntil(() -> findText(header(reader), "已想看") != null);
        assertEquals("收藏本片", ((TextView) header(reader).findViewById(R.id.mark)).getText().toString());

        View bar = reader.findViewById(R.id.category);
        ListView list = reader.findViewById(R.id.list);
        // A negative top offset scrolls the header up by that many pixels. At 900 the category bar
        // appears with its first tip shown; at 5000 the third tip shows and the first is hidden.
        list.setSelectionFromTop(0, -900);
        idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.category1_tip).getVisibility());
        list.setSelectionFromTop(0, -5000);
        idleUntil(() -> bar.findViewById(R.id.category3_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.category1_tip).getVisibility());
    }
}
