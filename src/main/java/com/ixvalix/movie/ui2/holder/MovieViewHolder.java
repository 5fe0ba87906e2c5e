/*
 * Binds a RecommendMovieInfo to a row by setting its poster, title, score and intro views; the
 * banner state, event listener and state callback passed to bindData aren't used.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.main.RecommendMovieInfo;
import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

/**
 * A movie row: poster, title, score and one-line intro; a tap opens the movie.
 */
public class MovieViewHolder extends BaseViewHolder<RecommendMovieInfo> {

    private final ImageView poster;
    private final TextView title;
    private final TextView score;
    private final TextView intro;

    public MovieViewHolder(View itemView) {
        super(itemView);
        poster = (ImageView) itemView.findViewById(R.id.movie_poster);
        title = (TextView) itemView.findViewById(R.id.movie_title);
        score = (TextView) itemView.findViewById(R.id.movie_score);
        intro = (TextView) itemView.findViewById(R.id.movie_intro);
    }

    @Override
    public void bindData(final RecommendMovieInfo data, int dataPos, BannerStateHolder stateHolder,
                         ItemEventListener listener, ItemStateCallback stateCallback) {
        // Loaded on each bind, so a reused row shows this movie's poster.
        ImageLoader.loadImage(itemView.getContext(), poster, data.getImg());
        title.setText(data.getTitle());
        score.setText(data.getScore());
        intro.setText(data.getIntro());
        // A new listener is set on every bind and holds this item, so a reused row opens the movie
        // it now shows, by its id.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMovieDetail(v.getContext(), data.getId());
            }
        });
    }
}
