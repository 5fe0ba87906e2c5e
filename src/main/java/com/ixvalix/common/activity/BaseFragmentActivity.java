package com.ixvalix.common.activity;

/**
 * Base of the screens that host tab fragments.
 */
public class BaseFragmentActivity extends BaseActivity {

    /** Called when the screen's drawer has opened: loads what it shows. */
    protected void initData() {
    }

    /** Called when the screen's drawer has closed: records the visit. */
    protected void initStatistics() {
    }
}
