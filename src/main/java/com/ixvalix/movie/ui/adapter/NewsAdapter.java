package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;
import com.ixvalix.movie.data.bean.MovieRecommendThinInformationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The news of a movie: one piece a row.
 */
public class NewsAdapter extends BaseRecyclerAdapter<TextRowHolder> {

    private final Context context;
    private final List<MovieRecommendThinInformationInfo> news = new ArrayList<>();
    private boolean hotMovie;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    public void setHotMovie(boolean hotMovie) {
        this.hotMovie = hotMovie;
    }

    public void setData(List<MovieRecommendThinInformationInfo> data) {
        news.clear();
        if (data != null) {
            news.addAll(data);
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
        holder.textView.setText(news.get(position).getLightInfo().getWords());
        holder.textView.setTextColor(hotMovie ? 0xFFFFFFFF : 0xFF222222);
    }

    @Override
    public int getItemCount() {
        return news.size();
    }
}
