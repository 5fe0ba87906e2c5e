/*
 * Lays out pages of movies for a ViewPager. Each page is a vertical list of rows holding a title
 * and a want-to-see button, built in code when the pager asks for that page. setData replaces the
 * page lists and notifies. Taps go to the item listener with the movie and a running index, or to
 * the mark listener with the movie alone.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.ui.listener.OnMovieItemListener;
import com.ixvalix.movie.ui.listener.OnMovieMarkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of recommended movies: each a title and a "want to see" button.
 */
public class RecommendPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Each inner list is one page, in page order.
     */
    private final List<List<MovieInfo>> pages = new ArrayList<>();
    private OnMovieMarkListener markListener;
    private OnMovieItemListener itemListener;

    public RecommendPagerAdapter(Context context) {
        this.context = context;
    }

    public void setMarkListener(OnMovieMarkListener listener) {
        this.markListener = listener;
    }

    public void setItemListener(OnMovieItemListener listener) {
        this.itemListener = listener;
    }

    public void setData(List<List<MovieInfo>> data) {
        pages.clear();
        pages.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each notify, so new data
        // shows even in pages already built, at the cost of rebuilding unchanged ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        LinearLayout pageView = new LinearLayout(context);
        pageView.setOrientation(LinearLayout.VERTICAL);
        List<MovieInfo> movies = pages.get(page);
        for (int i = 0; i < movies.size(); i++) {
            final MovieInfo movie = movies.get(i);
            // An index across all pages that assumes every earlier page holds six movies: page 2,
            // row 3 gives 2 * 6 + 3 = 15.
            final int position = page * 6 + i;
            LinearLayout row = new LinearLayout(context);
            TextView title = new TextView(context);
            title.setText(movie.getMovieIntroInfo().getTitle());
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onMovieClick(movie, position);
                    }
                }
            });
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button mark = new Button(context);
            // A movie counts as marked when its mark state is above 0. Missing personalized data
            // counts as not marked.
            boolean marked = movie.getPersonalizedData() != null && movie.getPersonalizedData().getMarkState() > 0;
            mark.setText(marked ? "已想看" : "想看");
            mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markListener != null) {
                        markListener.onMarkClick(movie);
                    }
                }
            });
            row.addView(mark);
            pageView.addView(row);
        }
        // The page is added to the container here, as ViewPager expects instantiateItem to do.
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view, because instantiateItem returned it as the key, so the cast
        // holds.
        container.removeView((View) object);
    }
}
