/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template ten: layout fragment_recommend4_item_ten.
 */
public class ItemTenViewHolder extends ResourceViewHolder {

    public ItemTenViewHolder(View itemView) {
        super(itemView);
    }
}
