/*
 * Shows every item of a ListAdapter as a child view in one left-to-right row. setAdapter and the
 * adapter's change notices both go through fill, which throws away all children and asks the
 * adapter for fresh views. onMeasure then sizes each child at its natural width, and onLayout
 * places them side by side from the left edge. Item taps are turned into AdapterView item clicks.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views laid out left to right (no recycling: the rows here are short).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Any change notice from the adapter rebuilds the whole row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        // The in-layout add and remove calls skip a layout pass per child; the single
        // requestLayout at the end does it once.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView means the adapter always builds a new view.
            View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item id is read at tap time, from the position captured when the row was
                    // filled.
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // An UNSPECIFIED width lets each child take its natural width; the height follows the
            // parent's constraint.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        // The row takes all the width it is offered; its height is the tallest child's, limited by
        // the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children sit at the top, one after another: widths 40 and 60 give spans 0–40 and 40–100.
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
