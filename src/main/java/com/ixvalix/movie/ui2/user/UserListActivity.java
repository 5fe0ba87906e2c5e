package com.ixvalix.movie.ui2.user;

import com.ixvalix.common.activity.BaseFragmentActivity;

/**
 * A list of users: the follows (type 6) or the fans (type 3) of a user (extras "title", "type",
 * "userId", "fr", "tab").
 */
public class UserListActivity extends BaseFragmentActivity {
}
