/*
 * Feeds a drawer list whose first row is the article's title and whose other rows each show one
 * movie's title with a collect toggle. setData, setArticleTitle and setArticleMode each redraw the
 * list, and getView reads the night flag on every row to pick the text color. A tap on a collect
 * button sends the movie to the OnMenuClickListener, which is read at tap time.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.MovieInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The article page's drawer: the article's title, then each movie it mentions with a collect button.
 */
public class MovieMenuAdapter extends BaseAdapter {

    /** Told when the collect button of a movie is tapped. */
    public interface OnMenuClickListener {
        void onMarkClick(MovieInfo movie);
    }

    private final Context context;
    private final List<MovieInfo> movies = new ArrayList<>();
    private OnMenuClickListener listener;
    private String articleTitle;
    private boolean night;

    public MovieMenuAdapter(Context context) {
        this.context = context;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<MovieInfo> data) {
        movies.clear();
        // data must not be null, since addAll throws on it.
        movies.addAll(data);
        notifyDataSetChanged();
    }

    public void setArticleTitle(String title) {
        articleTitle = title;
        notifyDataSetChanged();
    }

    /** "day" or "night". */
    public void setArticleMode(String mode) {
        // True only for the exact string "night"; any other mode, null included, draws day colors.
        night = "night".equals(mode);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the number of movies, for the title row: 3 movies give 4 rows.
        return movies.size() + 1;
    }

    /** Row 0 is the article's title, row i the movie i-1. */
    @Override
    public Object getItem(int position) {
        return position == 0 ? articleTitle : movies.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because the title row has no item id of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new row on every call and ignores convertView, so nothing from an earlier bind
        // carries over.
        LinearLayout row = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setTextColor(night ? Color.WHITE : Color.BLACK);
        title.setPadding(24, 24, 24, 24);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (position == 0) {
            title.setText(articleTitle);
            // The title row ends here, with no collect button.
            return row;
        }
        // Row 1 maps to the first movie, because the title row shifts every movie down by one.
        final MovieInfo movie = movies.get(position - 1);
        title.setText(movie.getMovieIntroInfo().getTitle());
        TextView mark = new TextView(context);
        // A movie counts as collected when its mark state is above 0. Missing personalized data
        // counts as not collected.
        boolean marked = movie.getPersonalizedData() != null && movie.getPersonalizedData().getMarkState() > 0;
        mark.setText(marked ? "已收藏" : "收藏");
        mark.setTextColor(marked ? Color.GRAY : 0xFFE65100);
        mark.setPadding(24, 24, 24, 24);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMarkClick(movie);
                }
            }
        });
        row.addView(mark);
        return row;
    }
}
