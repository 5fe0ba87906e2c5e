/*
 * Base for recycler adapters that show each item of a list as one TextRowHolder line, with the
 * text supplied by the subclass through rowText. setData copies the items and refreshes.
 * onBindViewHolder reads hotMovie at bind time to pick the text colour.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown one text row each; a hot movie's page shows them in its own (lighter) colour.
 */
abstract class TextRowAdapter<T> extends BaseRecyclerAdapter<TextRowHolder> {

    private final Context context;
    private final List<T> items = new ArrayList<>();
    private boolean hotMovie;

    TextRowAdapter(Context context) {
        this.context = context;
    }

    /** The text of an item's row. */
    protected abstract CharSequence rowText(T item);

    /**
     * Does not call notifyDataSetChanged, so rows already bound keep their colour until they are
     * rebound. Call it before setData to colour every row.
     */
    public void setHotMovie(boolean hotMovie) {
        this.hotMovie = hotMovie;
    }

    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextRowHolder holder = new TextRowHolder(context);
        // Hooked once per holder when it is created, not on every bind.
        bindItemClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        holder.textView.setText(rowText(items.get(position)));
        // The colour is chosen per bind from the current flag, so a recycled row always takes the
        // flag's present value.
        holder.textView.setTextColor(hotMovie ? 0xFFFFFFFF : 0xFF222222);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
