/*
 * Hears when a row creates its auto-scrolling pager, so the list can control that pager's
 * scrolling.
 */
package com.ixvalix.movie.ui2.recommend.listener;

import com.ixvalix.common.component.viewpager.AutoScrollViewPager;

/**
 * Told when a row's pager is made, so the list can stop and restart its scrolling.
 */
public interface HolderListener {

    void onPagerAttached(AutoScrollViewPager pager);
}
