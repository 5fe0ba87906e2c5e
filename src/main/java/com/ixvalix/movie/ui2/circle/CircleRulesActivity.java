package com.ixvalix.movie.ui2.circle;

import com.ixvalix.common.activity.BaseActivity;

/**
 * The circle's posting rules, shown before a user's first topic. Started with the extra groupId.
 */
public class CircleRulesActivity extends BaseActivity {
}
