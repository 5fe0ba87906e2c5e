/*
 * Binds movie sets to RecyclerView rows built in code. Each row has a weighted name with the
 * collect count, and a collect button that shows only after setShowCollect(true).
 * onCreateViewHolder builds the row and hands the holder to bindItemClick from
 * BaseRecyclerAdapter. onBindViewHolder then fills it for each set and wires the button to the
 * OnMovieSetCollectListener. setShowCollect and setCollectListener do not redraw, so they take
 * effect at the next bind.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;
import com.ixvalix.movie.data.bean.MovieSetCollectionInfo;
import com.ixvalix.movie.ui.listener.OnMovieSetCollectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie sets: name, collect count and (optionally) the collect button.
 */
public class MovieSetAdapter extends BaseRecyclerAdapter<MovieSetAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button collect;

        /**
         * Reads the children by index, so it depends on onCreateViewHolder adding the name first
         * and the button second.
         */
        Holder(LinearLayout row) {
            super(row);
            name = (TextView) row.getChildAt(0);
            collect = (Button) row.getChildAt(1);
        }
    }

    private final Context context;
    private final List<MovieSetCollectionInfo> sets = new ArrayList<>();
    private boolean showCollect;
    private OnMovieSetCollectListener collectListener;

    public MovieSetAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MovieSetCollectionInfo> data) {
        sets.clear();
        // data must not be null, since addAll throws on it.
        sets.addAll(data);
        notifyDataSetChanged();
    }

    public void setShowCollect(boolean showCollect) {
        this.showCollect = showCollect;
    }

    public void setCollectListener(OnMovieSetCollectListener listener) {
        this.collectListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the name take whatever space the button leaves.
        row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(new Button(context));
        Holder holder = new Holder(row);
        bindItemClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final MovieSetCollectionInfo set = sets.get(position);
        // Missing personalized data counts as not collected.
        final boolean collected = set.getPersonalizedData() != null && set.getPersonalizedData().isCollecte();
        holder.name.setText(set.getMovieSet().getName() + " (" + set.getCollectionCount() + "人收藏)");
        holder.collect.setVisibility(showCollect ? View.VISIBLE : View.GONE);
        holder.collect.setText(collected ? "已收藏" : "收藏");
        // A new listener on each bind replaces the one left from the set this holder showed
        // before.
        holder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectListener != null) {
                    // Sends the wanted new state: an uncollected set sends true and a collected
                    // one sends false. collected is fixed at bind time, so two taps before a
                    // rebind send the same value.
                    collectListener.onCollectClick(set.getMovieSet(), !collected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }
}
