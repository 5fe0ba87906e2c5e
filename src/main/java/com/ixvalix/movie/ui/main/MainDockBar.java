/*
 * A LinearLayout whose children act as tabs. At inflate each child gets a click listener that
 * reports either a reselect or a change to the Listener, and setSelectedPos marks exactly one
 * child as selected. A click does not change the selection by itself; the listener has to call
 * setSelectedPos to move it.
 */
package com.ixvalix.movie.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main screen's bottom bar: each child is a tab; a tap selects it, a second tap reselects it.
 */
public class MainDockBar extends LinearLayout {

    public interface Listener {
        void onTabReselected(int position);

        void onTabChanged(int currentPosition, int targetPosition);
    }

    private Listener listener;
    private int selectedPos;

    public MainDockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // Compares with selectedPos at click time. For example, with tab 0 selected,
                    // tapping 2 reports onTabChanged(0, 2) and tapping 0 reports
                    // onTabReselected(0).
                    if (position == selectedPos) {
                        listener.onTabReselected(position);
                    } else {
                        listener.onTabChanged(selectedPos, position);
                    }
                }
            });
        }
        // Starts on the first child. Children added after inflation get no click listener.
        setSelectedPos(0);
    }

    public void setDockBarListener(Listener listener) {
        this.listener = listener;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * No range check is made; a position with no child leaves every child unselected.
     */
    public void setSelectedPos(int position) {
        selectedPos = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
