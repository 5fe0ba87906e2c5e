/*
 * Lists the titles of a category's movies and opens a movie when its row is tapped. The host sets
 * itself through setHost before the view is made. loadCategory, called after onCreateView, clears
 * the list, asks the movie manager for the category and fills the list from the reply. movies and
 * the adapter's titles are filled in the same order, so a row's position is also the movie's
 * index.
 */
package com.ixvalix.movie.ui.movies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The movies of one category, in the main screen's category drawer; a tap opens the movie.
 */
public class MovieCategoryFragment extends Fragment {

    /**
     * Used as the adapter's context and for navigation, so setHost must run before onCreateView.
     */
    private MainActivity host;
    private final List<MovieInfo> movies = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView hint;
    /**
     * Id of the category asked for last; replies for any other id are dropped.
     */
    private int categoryId;

    public void setHost(MainActivity host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.tab_list);
        hint = (TextView) view.findViewById(R.id.tab_hint);
        adapter = new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes movies directly, which relies on titles being added in the
                // same order.
                Navigator.openMovieDetail(host, movies.get(position).getMovieIntroInfo().getId());
            }
        });
        return view;
    }

    /** Shows the category's movies, loading them from the server. */
    public void loadCategory(final int id, String name) {
        categoryId = id;
        movies.clear();
        adapter.clear();
        hint.setText(R.string.category_loading);
        DataManager.getInstance().getMovieManager().loadCategoryMovies(0, new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(LoadResult result) {
                // A reply for a category no longer shown is ignored: after loading 3 and then 5, a
                // late reply for 3 changes nothing.
                if (id != categoryId) {
                    return;
                }
                movies.addAll((List<MovieInfo>) result.getData());
                for (MovieInfo movie : movies) {
                    adapter.add(movie.getMovieIntroInfo().getTitle());
                }
                // An empty reply shows the empty text; otherwise the hint is cleared.
                hint.setText(movies.isEmpty() ? getString(R.string.category_empty) : "");
            }

            @Override
            public void onFailure(LoadResult result) {
                if (id == categoryId) {
                    hint.setText(result.getMessage());
                }
            }
        }, id);
    }

    /** The drawer opened. */
    public void onShown() {
    }

    /** The drawer closed. */
    public void onHidden() {
    }
}
