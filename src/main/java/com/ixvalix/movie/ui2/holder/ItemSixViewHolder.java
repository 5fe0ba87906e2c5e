/*
 * Adds nothing of its own; ResourceViewHolder fills the title, subtitle and image views present.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template six: layout fragment_recommend4_item_six.
 */
public class ItemSixViewHolder extends ResourceViewHolder {

    public ItemSixViewHolder(View itemView) {
        super(itemView);
    }
}
