/*
 * Callback for taps on a TabsView tab, with the tapped tab's index from 0.
 */
package com.ixvalix.common.component.tab;

/**
 * Told which tab of a TabsView the user tapped.
 */
public interface TabClickListener {

    void onTabClick(int position);
}
