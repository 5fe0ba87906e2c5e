/*
 * All binding comes from ResourceViewHolder, which fills the views this layout provides.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;

/**
 * A theme (template 14): layout fragment_recommend4_theme.
 */
public class ThemeViewHolder extends ResourceViewHolder {

    public ThemeViewHolder(View itemView) {
        super(itemView);
    }
}
