/*
 * An activity that shows a RegisterFragment and forwards its own resume and pause to the fragment
 * as onPageEnter and onPageLeave. It is tracked in ActivityStack from create to destroy.
 */
package com.ixvalix.movie.ui.login;

import android.os.Bundle;

import com.ixvalix.common.activity.BaseActivity;

/**
 * Hosts the RegisterFragment, and tells it when it is shown and left.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RegisterFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the fragment added in onCreate is already in place to be
        // found.
        fragment().onPageEnter();
    }

    @Override
    protected void onPause() {
        // Called before super.onPause, so the fragment hears about the leave while it is still
        // resumed.
        fragment().onPageLeave();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.popActivity(this);
        super.onDestroy();
    }

    /**
     * Looks the fragment up on each call instead of keeping a field, so a fragment restored after
     * recreation is found too.
     */
    private RegisterFragment fragment() {
        return (RegisterFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
