package com.ixvalix.movie.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.ixvalix.movie.R;

/**
 * Caps a field at a number of characters and tells the user when input is cut.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {

    private final Context context;

    public MaxLengthFilter(Context context, int max) {
        super(max);
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null) {
            Toast.makeText(context, context.getString(R.string.max_length_tip, getMax()), Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
