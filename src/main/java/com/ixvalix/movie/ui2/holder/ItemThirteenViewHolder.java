/*
 * Adds nothing to ResourceViewHolder; its binding fills whichever views this layout has.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template thirteen: layout fragment_recommend4_item_thirteen.
 */
public class ItemThirteenViewHolder extends ResourceViewHolder {

    public ItemThirteenViewHolder(View itemView) {
        super(itemView);
    }
}
