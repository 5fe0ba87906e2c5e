package com.ixvalix.movie.ui.settings;

import com.ixvalix.common.activity.BaseActivity;

/**
 * The feedback screen that settings opens.
 */
public class SuggestActivity extends BaseActivity {
}
