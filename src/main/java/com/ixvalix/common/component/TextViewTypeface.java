/*
 * Lets the weight be chosen by a string: "bold" gives the default typeface in bold, and any other
 * value, null included, gives it normal.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose weight is set by name: "bold" or "regular".
 */
public class TextViewTypeface extends TextView {

    public TextViewTypeface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeface(String name) {
        setTypeface(Typeface.DEFAULT, "bold".equals(name) ? Typeface.BOLD : Typeface.NORMAL);
    }
}
