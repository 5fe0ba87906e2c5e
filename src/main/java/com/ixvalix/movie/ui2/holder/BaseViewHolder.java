/*
 * Common base for the list's row holders. Subclasses implement bindData for their own model type.
 * setEventListener and setItemListener are empty hooks that subclasses override when they need
 * them, as BannerViewHolder does with the pager.
 */
package com.ixvalix.movie.ui2.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.HolderListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemClickListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Nothing in this class assigns the field; it stays null unless a subclass sets it.
     */
    protected ItemEventListener eventHandler;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setEventListener(HolderListener handler) {
    }

    public void setItemListener(ItemClickListener itemListener) {
    }

    public abstract void bindData(T data, int dataPos, BannerStateHolder stateHolder,
                                  ItemEventListener listener, ItemStateCallback stateCallback);

}
