package com.ixvalix.common.activity;

/**
 * A screen with a title bar over its content, which it does not load from the network: the load-state
 * overlay stays hidden.
 */
public class BaseActionBarActivity extends BaseActionBarNetActivity {
}
