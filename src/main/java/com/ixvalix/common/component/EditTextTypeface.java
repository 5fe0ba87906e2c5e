/*
 * Adds nothing to EditText beyond the two-argument constructor, so it can only be inflated from
 * layout XML.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the app's typeface (the system one here).
 */
public class EditTextTypeface extends EditText {

    public EditTextTypeface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
