/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template eight: layout fragment_recommend4_item_eight.
 */
public class ItemEightViewHolder extends ResourceViewHolder {

    public ItemEightViewHolder(View itemView) {
        super(itemView);
    }
}
