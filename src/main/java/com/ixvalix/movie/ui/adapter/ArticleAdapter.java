package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;
import com.ixvalix.movie.data.bean.MovieArticleInfoEx;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles about a movie: one title a row.
 */
public class ArticleAdapter extends BaseRecyclerAdapter<TextRowHolder> {

    private final Context context;
    private final List<MovieArticleInfoEx> articles = new ArrayList<>();
    private boolean hotMovie;

    public ArticleAdapter(Context context) {
        this.context = context;
    }

    /** A hot movie's page shows the articles in its own (lighter) colour. */
    public void setHotMovie(boolean hotMovie) {
        this.hotMovie = hotMovie;
    }

    public void setData(List<MovieArticleInfoEx> data) {
        articles.clear();
        if (data != null) {
            articles.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextRowHolder holder = new TextRowHolder(context);
        bindItemClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        holder.textView.setText(articles.get(position).getArticleInfo().getTitle());
        holder.textView.setTextColor(hotMovie ? 0xFFFFFFFF : 0xFF222222);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
