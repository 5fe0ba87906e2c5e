/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template two: layout fragment_recommend4_item_two.
 */
public class ItemTwoViewHolder extends ResourceViewHolder {

    public ItemTwoViewHolder(View itemView) {
        super(itemView);
    }
}
