/*
 * Search-to-pick flow: the button runs searchMovies with the trimmed keyword, and this activity
 * receives the result as its own ResultCallback. onSuccess rebuilds two parallel lists, with
 * movies holding the MovieInfo objects and the adapter holding their titles at the same indexes. A
 * tap uses the tapped position to find the movie in movies and returns its JSON.
 */
package com.ixvalix.movie.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarActivity;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MovieSearchResultInfoGroup;
import com.ixvalix.movie.data.manager.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the movie a topic is about: search by title; a tap returns the movie as JSON in "movie".
 */
public class TopicSearchActivity extends BaseActionBarActivity implements ResultCallback {

    /**
     * Parallel to the adapter: the movie at index i here is the one whose title is at index i in
     * the list, and the item click relies on that.
     */
    private final List<MovieInfo> movies = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        setTitle("添加电影");
        input = (EditText) findViewById(R.id.search_input);
        ListView list = (ListView) findViewById(R.id.search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("movie", movies.get(position).toJson()));
                finish();
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed so one made only of spaces counts as empty and sends no
                // request.
                String keyword = input.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    DataManager.getInstance().getSearchManager().searchMovies(0, TopicSearchActivity.this,
                            keyword, 0, 20);
                }
            }
        });
    }

    @Override
    public void onSuccess(LoadResult result) {
        // Both lists are cleared together before they are refilled so their indexes stay aligned;
        // a null result list leaves both empty.
        movies.clear();
        adapter.clear();
        List<MovieInfo> found = ((MovieSearchResultInfoGroup) result.getData()).getMovieDataList();
        if (found != null) {
            movies.addAll(found);
        }
        // Each add refreshes the ListView, since ArrayAdapter notifies on change by default.
        for (MovieInfo movie : movies) {
            adapter.add(movie.getMovieIntroInfo().getTitle());
        }
    }

    @Override
    public void onFailure(LoadResult result) {
        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
