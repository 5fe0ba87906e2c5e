/*
 * Lets the user rate a movie with the rating bar and add a comment, then sends the mark through
 * the comment manager. A rating of zero is refused with a toast. On success it returns the
 * server's seen counts and judge time to the caller and closes; on failure it shows the message
 * and keeps the screen open for another try.
 */
package com.ixvalix.movie.ui.movies;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActivity;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.MovieIntroInfo;
import com.ixvalix.movie.data.bean.MovieUserAlreadySeeData;
import com.ixvalix.movie.data.manager.DataManager;

/**
 * Marks a movie seen with a rating (1-5 stars, halves too) and an optional comment (extras "movieId",
 * "movie"). RESULT_OK returns "comment", "point" (1-10), "alreadySeeNumCurYear", "alreadySeeNum",
 * "sameJudgeNum" and "judgeTime".
 */
public class MovieMarkActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private int movieId;
    private RatingBar ratingBar;
    private EditText commentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_mark);
        // Without the extra the id is 0; the movie extra only fills in the title.
        movieId = getIntent().getIntExtra("movieId", 0);
        MovieIntroInfo movie = (MovieIntroInfo) getIntent().getSerializableExtra("movie");
        if (movie != null) {
            ((TextView) findViewById(R.id.mark_title)).setText(movie.getTitle());
        }
        ratingBar = (RatingBar) findViewById(R.id.mark_rating);
        commentEdit = (EditText) findViewById(R.id.mark_comment);
        findViewById(R.id.mark_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stars become points by doubling and rounding, so 3.5 stars give 7; an empty bar gives 0
        // and is refused.
        int point = Math.round(ratingBar.getRating() * 2);
        if (point <= 0) {
            Toast.makeText(this, "请打分", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server is sent ten times the points, so 7 points go as 70.
        DataManager.getInstance().getCommentManager().markSeen(0, this, movieId, point * 10,
                commentEdit.getText().toString().trim());
    }

    @Override
    public void onSuccess(LoadResult result) {
        MovieUserAlreadySeeData data = (MovieUserAlreadySeeData) result.getData();
        Intent intent = new Intent();
        // The comment and points are read again from the views rather than kept from the click, so
        // they reflect the fields as they are now.
        intent.putExtra("comment", commentEdit.getText().toString().trim());
        intent.putExtra("point", Math.round(ratingBar.getRating() * 2));
        intent.putExtra("alreadySeeNumCurYear", data.getAlreadySeeNumCurYear());
        intent.putExtra("alreadySeeNum", data.getAlreadySeeNum());
        intent.putExtra("sameJudgeNum", data.getSameJudgeNum());
        intent.putExtra("judgeTime", data.getMovieJudgeData().getJudgeTime());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFailure(LoadResult result) {
        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the comment manager, so a late reply does not reach it.
        DataManager.getInstance().getCommentManager().removeCallback(this);
    }
}
