/*
 * Lists the titles of the movies showing now, and opens a movie's detail page on a tap. Loading
 * starts when the activity is created and again on every reload. Each reload sets a load state,
 * then asks WatchPresenter for the movies. The presenter answers with showMovies, which fills the
 * list and sets state 3, or with showError, which sets state 1.
 */
package com.ixvalix.movie.ui2.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvalix.common.activity.RefreshableListFragment;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.MovieInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The "watch a movie" tab: the movies showing now; a tap opens the movie.
 */
public class WatchFragment extends RefreshableListFragment {

    private WatchPresenter presenter;
    /**
     * Kept parallel to the adapter, so a tapped row's position indexes the same movie.
     */
    private final List<MovieInfo> movies = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static WatchFragment newInstance() {
        return new WatchFragment();
    }

    void setPresenter(WatchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.tab_list);
        // The adapter holds only titles; the full MovieInfo stays in movies.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Opens the detail page by the id of the MovieInfo at the tapped position.
                Navigator.openMovieDetail(getActivity(), movies.get(position).getMovieIntroInfo().getId());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after the activity exists, through the same path as a user's
        // reload.
        onReload();
    }

    @Override
    public void onReload() {
        // The load state is set before the request, so the page shows it while the movies are
        // fetched.
        setLoadState(0);
        presenter.loadMovies();
    }

    void showMovies(List<MovieInfo> result) {
        // movies and the adapter are rebuilt together, in the same order, so positions keep
        // matching.
        movies.clear();
        movies.addAll(result);
        adapter.clear();
        for (MovieInfo movie : result) {
            adapter.add(movie.getMovieIntroInfo().getTitle());
        }
        setLoadState(3);
    }

    void showError() {
        setLoadState(1);
    }
}
