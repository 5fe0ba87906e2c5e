/*
 * Hosts a UserFragment as the whole screen, wired to a UserPresenter, and tells the fragment it is
 * entered on every resume.
 */
package com.ixvalix.movie.ui.main;

import android.os.Bundle;

import com.ixvalix.common.activity.BaseFragmentActivity;
import com.ixvalix.movie.ui2.user.UserFragment;
import com.ixvalix.movie.ui2.user.UserPresenter;

/**
 * The signed-in user's own page: hosts the "me" tab's UserFragment, entered each time the screen shows.
 */
public class PersonActivity extends BaseFragmentActivity {

    private UserFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userFragment = UserFragment.newInstance();
        // The presenter is built with the fragment and this activity, and is not kept here.
        new UserPresenter(userFragment, this);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, userFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other screens, not only on the first show.
        userFragment.onPageEnter();
    }
}
