/*
 * Adds nothing to ResourceViewHolder; its binding fills whichever views this layout has.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template twelve: layout fragment_recommend4_item_twelve.
 */
public class ItemTwelveViewHolder extends ResourceViewHolder {

    public ItemTwelveViewHolder(View itemView) {
        super(itemView);
    }
}
