/*
 * Adds nothing of its own; ResourceViewHolder fills the title, subtitle and image views present.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * Template one: layout fragment_recommend4_item_one.
 */
public class ItemOneViewHolder extends ResourceViewHolder {

    public ItemOneViewHolder(View itemView) {
        super(itemView);
    }
}
