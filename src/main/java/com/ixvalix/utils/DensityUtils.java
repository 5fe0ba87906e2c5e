/*
 * Converts a dp length to whole pixels by multiplying by the display density and adding 0.5 before
 * truncating, which rounds to nearest; dp2px only delegates.
 */
package com.ixvalix.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
