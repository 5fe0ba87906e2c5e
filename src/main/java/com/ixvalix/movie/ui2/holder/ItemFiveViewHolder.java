/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template five: layout fragment_recommend4_item_five.
 */
public class ItemFiveViewHolder extends ResourceViewHolder {

    public ItemFiveViewHolder(View itemView) {
        super(itemView);
    }
}
