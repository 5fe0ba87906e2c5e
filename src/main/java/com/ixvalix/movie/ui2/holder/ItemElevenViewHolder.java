/*
 * Adds nothing to ResourceViewHolder; its binding fills whichever views this layout has.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template eleven: layout fragment_recommend4_item_eleven.
 */
public class ItemElevenViewHolder extends ResourceViewHolder {

    public ItemElevenViewHolder(View itemView) {
        super(itemView);
    }
}
