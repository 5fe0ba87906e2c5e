/*
 * Shows the home feed's rows in a RecyclerView. Each item gives its view type by asking the
 * factory, and the same factory builds the holder for that type. Each holder gets the shared event
 * listener when it is made. On each bind it also gets its item, its position, one state holder
 * shared by all rows and the state callback.
 */
package com.ixvalix.movie.ui2.recommend.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixvalix.movie.data.bean.main.Visitable;
import com.ixvalix.movie.ui2.factory.DefaultViewTypeFactory;
import com.ixvalix.movie.ui2.factory.ViewTypeFactory;
import com.ixvalix.movie.ui2.holder.BaseViewHolder;
import com.ixvalix.movie.ui2.recommend.listener.HolderListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the home feed: each row names its view type through the factory, which makes its
 * holder.
 */
public class RecommendAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final ViewTypeFactory factory = new DefaultViewTypeFactory();
    /**
     * A single instance is passed to every bind, so all rows share it.
     */
    private final BannerStateHolder stateHolder = new BannerStateHolder();
    /**
     * getItems returns this live list. Callers change it in place and must call a notify method,
     * or the view falls out of step.
     */
    private final List<Visitable> items = new ArrayList<>();
    private final HolderListener holderListener;
    private final ItemStateCallback stateCallback;

    public RecommendAdapter(HolderListener holderListener, ItemStateCallback stateCallback) {
        this.holderListener = holderListener;
        this.stateCallback = stateCallback;
    }

    public List<Visitable> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // The item chooses its type through the factory, so the type and the holder built for it
        // come from the same place.
        return items.get(position).layoutType(factory);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = factory.createViewHolder(parent, viewType);
        holder.setEventListener(holderListener);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Every bind passes the same stateHolder and stateCallback. Only the item and the position
        // differ between rows.
        holder.bindData(items.get(position), position, stateHolder, null, stateCallback);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
