/*
 * Fetches the movies now showing and hands the fragment either the list or an error.
 */
package com.ixvalix.movie.ui2.watch;

import android.support.v4.app.FragmentActivity;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.manager.DataManager;

import java.util.List;

/**
 * Loads the movies of the watch tab.
 */
public class WatchPresenter {

    private final WatchFragment view;

    public WatchPresenter(WatchFragment view, FragmentActivity activity) {
        this.view = view;
        // Links itself to the fragment at construction, so the fragment's reload can call
        // loadMovies.
        view.setPresenter(this);
    }

    void loadMovies() {
        DataManager.getInstance().getMovieManager().loadShowingMovies(0, new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(LoadResult result) {
                // The data is cast to a list of MovieInfo, which showMovies turns into titles and
                // detail links.
                view.showMovies((List<MovieInfo>) result.getData());
            }

            @Override
            public void onFailure(LoadResult result) {
                // The fragment just shows its error state; the presenter doesn't retry.
                view.showError();
            }
        });
    }
}
