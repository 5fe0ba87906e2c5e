/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template nine: layout fragment_recommend4_item_nine.
 */
public class ItemNineViewHolder extends ResourceViewHolder {

    public ItemNineViewHolder(View itemView) {
        super(itemView);
    }
}
