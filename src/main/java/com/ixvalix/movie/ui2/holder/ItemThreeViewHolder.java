/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template three: layout fragment_recommend4_item_three.
 */
public class ItemThreeViewHolder extends ResourceViewHolder {

    public ItemThreeViewHolder(View itemView) {
        super(itemView);
    }
}
