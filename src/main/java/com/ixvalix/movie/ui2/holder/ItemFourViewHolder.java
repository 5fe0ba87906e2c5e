/*
 * Adds nothing of its own; ResourceViewHolder fills the title, subtitle and image views present.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template four: layout fragment_recommend4_item_four.
 */
public class ItemFourViewHolder extends ResourceViewHolder {

    public ItemFourViewHolder(View itemView) {
        super(itemView);
    }
}
