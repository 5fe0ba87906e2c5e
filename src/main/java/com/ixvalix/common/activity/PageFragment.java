package com.ixvalix.common.activity;

/**
 * A page of a TabHostFragment.
 */
public class PageFragment extends BaseFragment {
}
