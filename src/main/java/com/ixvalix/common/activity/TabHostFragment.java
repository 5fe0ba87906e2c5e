/*
 * Builds a ViewPager over the list from createFragments. The list is made once per fragment
 * instance and kept when the view is recreated, and every page stays alive offscreen. A page
 * change runs switchTab, which sends onPageLeave to the old BaseFragment page and onPageEnter to
 * the new one, moves the bound TabsView and calls the onPageSelected hook. currentTab holds the
 * selected index and restores the pager when the view is made again.
 */
package com.ixvalix.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvalix.common.component.tab.TabsView;

import java.util.ArrayList;

/**
 * Hosts the pages that createFragments makes in a ViewPager, one tab each.
 */
public abstract class TabHostFragment extends Fragment {

    private ArrayList<? extends Fragment> fragments;
    private TabPager pager;
    private boolean swipeable = true;
    /**
     * Before the view exists, setCurrentTab writes this index directly, and onCreateView then
     * opens on it.
     */
    private int currentTab;
    private TabsView tabsView;

    protected abstract ArrayList<? extends Fragment> createFragments();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragments == null) {
            fragments = createFragments();
        }
        pager = new TabPager(getActivity());
        // FragmentPagerAdapter places its pages by the container's id, so the pager must have one.
        pager.setId(View.generateViewId());
        // A limit equal to the page count keeps every page's view alive: with 4 pages the limit is
        // 4, which covers the 3 pages beside any one page.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }
        });
        // Restores the saved tab. Because currentTab already equals this index, switchTab, if it
        // runs, skips the leave and enter calls.
        pager.setCurrentItem(currentTab, false);
        return pager;
    }

    private void switchTab(int position) {
        // Leave and enter run only when the index really changes, and pages that are not
        // BaseFragment are skipped. The strip and the hook run either way.
        if (position != currentTab) {
            Fragment old = getFragment(currentTab);
            if (old instanceof BaseFragment) {
                ((BaseFragment) old).onPageLeave();
            }
            currentTab = position;
            Fragment now = getFragment(position);
            if (now instanceof BaseFragment) {
                ((BaseFragment) now).onPageEnter();
            }
        }
        if (tabsView != null) {
            tabsView.setCurrentTab(position);
        }
        onPageSelected(position);
    }

    /** The tab strip follows the current page (a swipe selects its tab); its clicks are the host's to hand on. */
    public void bindTabs(TabsView tabsView) {
        this.tabsView = tabsView;
        // Moves the strip to the current tab straight away, since binding can happen after a
        // change.
        tabsView.setCurrentTab(currentTab);
    }

    /** Called on every change of the current tab. */
    protected void onPageSelected(int position) {
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T getFragment(int position) {
        // Returns null instead of throwing when the list doesn't exist yet or the index is out of
        // range. The cast is unchecked, so a wrong T fails at the caller's assignment.
        if (fragments == null || position < 0 || position >= fragments.size()) {
            return null;
        }
        return (T) fragments.get(position);
    }

    public Fragment getCurrentFragment() {
        return getFragment(currentTab);
    }

    public void setCurrentTab(int position) {
        // Once the pager exists, the change goes through it so that switchTab notifies the pages.
        // Before that, only the stored index changes and no page is told.
        if (pager != null) {
            pager.setCurrentItem(position, false);
        } else {
            currentTab = position;
        }
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /** The host activity resumed: the current page is entered again. */
    public void onParentResume() {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onPageEnter();
        }
    }

    public void onParentPause() {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onPageLeave();
        }
    }

    private class TabPager extends ViewPager {

        TabPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When swiping is off, the pager neither intercepts nor consumes touches, so children
            // still get them and drags don't turn pages. setCurrentTab still changes the page.
            return swipeable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return swipeable && super.onTouchEvent(ev);
        }
    }
}
