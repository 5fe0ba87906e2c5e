/*
 * An activity that shows a LoginFragment as its whole content and is registered with ActivityStack
 * from creation to destruction.
 */
package com.ixvalix.movie.ui.login;

import android.os.Bundle;

import com.ixvalix.common.activity.BaseActivity;

/**
 * Hosts the LoginFragment.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the existing one, and adding again would stack a second.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.popActivity(this);
        super.onDestroy();
    }
}
