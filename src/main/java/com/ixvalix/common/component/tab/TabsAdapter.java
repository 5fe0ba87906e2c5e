/*
 * Builds the tab views of a TabsView, one per title, from one item layout whose root must be a
 * TextView, and colours them by selection. TabsView asks it for getCount and createView when its
 * adapter is set, and for setSelected whenever the current tab changes. Titles, layout and colours
 * must therefore be set before the adapter is passed to TabsView.
 */
package com.ixvalix.common.component.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The tabs of a TabsView: one item layout (a TextView) each, showing its title in the selected or
 * the normal colour.
 */
public class TabsAdapter {

    private final Context context;
    private final TabsView tabsView;
    /**
     * Starts empty, so getCount is 0 until setTitles is called.
     */
    private String[] titles = new String[0];
    private int itemLayout;
    private int selectedColor;
    private int normalColor;

    public TabsAdapter(Context context, TabsView tabsView) {
        this.context = context;
        this.tabsView = tabsView;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getCount() {
        return titles.length;
    }

    public View createView(int position) {
        // Inflated against the TabsView for its layout params, but not attached; the cast fails
        // unless the layout's root is a TextView.
        TextView view = (TextView) LayoutInflater.from(context).inflate(itemLayout, tabsView, false);
        view.setText(titles[position]);
        return view;
    }

    public void setSelected(View view, boolean selected) {
        // Sets the selected state as well, so selector drawables in the item layout follow it too.
        view.setSelected(selected);
        ((TextView) view).setTextColor(selected ? selectedColor : normalColor);
    }
}
