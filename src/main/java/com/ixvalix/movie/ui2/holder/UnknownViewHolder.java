/*
 * Holds rows that no other holder takes, showing the given view as it is.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

/**
 * A row of a type this version does not know: an empty view.
 */
public class UnknownViewHolder extends BaseViewHolder<Object> {

    public UnknownViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds nothing and ignores every argument, so any data object, null included, is accepted.
     */
    @Override
    public void bindData(Object data, int dataPos, BannerStateHolder stateHolder,
                         ItemEventListener listener, ItemStateCallback stateCallback) {
    }
}
