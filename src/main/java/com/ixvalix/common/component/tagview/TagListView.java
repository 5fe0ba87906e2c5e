/*
 * A ViewGroup that keeps a list of TagItems in step with its child TextViews, index for index, and
 * wraps the labels into rows. setTags and addTag build one label per item and wire its tap to both
 * kinds of listener. removeTag drops the item and the view at the same index. onMeasure measures
 * every child and asks flow only for the total height; onLayout then runs flow again to place the
 * children, so both passes must agree on child order and spacing.
 */
package com.ixvalix.common.component.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out tags as labels, row after row, at most maxLines rows (the tags after them are hidden);
 * a tap on a tag tells the listener.
 */
public class TagListView extends ViewGroup {

    /** Told of the tapped tag as a TagItem, with the data it stands for. */
    public interface OnTagClickListener {
        /**
         * This nested interface has the same simple name as the package-level one, so the field
         * and setter for that one spell out the full name.
         */
        void onTagClick(View v, TagItem tag);
    }

    private final List<TagItem> tags = new ArrayList<>();
    /**
     * 8dp in pixels, used as the gap between labels and between rows, and as label padding; for
     * example, density 2 gives 16px.
     */
    private final int spacing;
    /**
     * Effectively no row limit until setMaxLines is called.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Receives only taps on Tag instances.
     */
    private com.ixvalix.common.component.tagview.OnTagClickListener listener;
    /**
     * Receives every tap, with the TagItem and its data.
     */
    private OnTagClickListener itemListener;
    /**
     * 0 means addTag builds the built-in grey label.
     */
    private int tagLayout;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast truncates; density 1.5 gives exactly 12.
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        // Rows must be flowed again, because children past the new limit change between placed and
        // hidden.
        requestLayout();
    }

    /**
     * The two overloads differ only by parameter type, so a null argument must be cast to pick
     * one.
     */
    public void setOnTagClickListener(com.ixvalix.common.component.tagview.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.itemListener = listener;
    }

    /** The layout (a TextView) of each tag's label; 0 for the plain grey label. */
    public void setTagLayout(int layoutResId) {
        // addTag reads this when it creates a label, so labels that already exist keep their old
        // look.
        tagLayout = layoutResId;
    }

    public void setTags(List<? extends TagItem> list) {
        // Both lists are cleared together so that item i stays child i.
        tags.clear();
        removeAllViews();
        for (TagItem tag : list) {
            // Passing tags.size() as the index appends each item in list order.
            addTag(tags.size(), tag);
        }
    }

    /**
     * index must lie in 0..size; otherwise tags.add throws before any view is made.
     */
    public void addTag(int index, final TagItem tag) {
        tags.add(index, tag);
        TextView view;
        if (tagLayout != 0) {
            // The label is inflated with this view as parent, so its layout params are read, but
            // it is not attached yet; addView attaches it. The layout's root must be a TextView or
            // the cast fails.
            view = (TextView) LayoutInflater.from(getContext()).inflate(tagLayout, this, false);
        } else {
            view = new TextView(getContext());
            view.setTextColor(Color.DKGRAY);
            view.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
            view.setPadding(spacing, spacing / 2, spacing, spacing / 2);
        }
        view.setText(tag.getTitle());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap can reach both listeners: the Tag-typed one first, and only when the
                // item is a Tag.
                if (listener != null && tag instanceof Tag) {
                    listener.onTagClick(v, (Tag) tag);
                }
                if (itemListener != null) {
                    itemListener.onTagClick(v, tag);
                }
            }
        });
        // The same index as tags.add keeps getChildAt(i) matching tags.get(i).
        addView(view, index);
    }

    public void removeTag(TagItem tag) {
        // indexOf relies on equals, which for TagItem means the same instance must be passed; an
        // unknown item is ignored.
        int index = tags.indexOf(tag);
        if (index >= 0) {
            tags.remove(index);
            removeViewAt(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no wrap limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // Children may use at most the whole width, and their height is unconstrained, so each
        // label takes its natural height.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With layout false, flow only sums the rows' height.
        int height = flow(width - getPaddingLeft() - getPaddingRight(), false);
        // When the width is unbounded, 0 is offered as the desired width and resolveSize settles
        // it against the spec.
        setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? 0 : width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This uses the width actually given, which may differ from the one measured against.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Places the tags in rows within width (when layout is true; those past maxLines get no room)
     * and returns the height the shown rows take.
     */
    private int flow(int width, boolean layout) {
        // x is the cursor in the current row; y is that row's top.
        int x = 0;
        int y = 0;
        int line = 1;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A label wraps when it would cross the right edge, but never from an empty row, so a
            // label wider than width still gets a row of its own. Example: width 300, spacing 16,
            // labels 120 wide: after the first label x is 136, the second still fits (256), and
            // the third gives 392, so it wraps.
            if (x > 0 && x + w > width) {
                line++;
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Hidden children skip the x advance, so x stays 0 and every later child is hidden
            // too.
            if (line > maxLines) {
                if (layout) {
                    // Zero size hides the child and clears a position left by an earlier, longer
                    // layout.
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // The trailing spacing after a row's last label never matters, because the wrap test
            // uses x + w.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
            // The result is the bottom of the last shown row, with no spacing below it; it is 0
            // with no children.
            height = y + lineHeight;
        }
        return height;
    }
}
