/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template seven: layout fragment_recommend4_item_seven.
 */
public class ItemSevenViewHolder extends ResourceViewHolder {

    public ItemSevenViewHolder(View itemView) {
        super(itemView);
    }
}
