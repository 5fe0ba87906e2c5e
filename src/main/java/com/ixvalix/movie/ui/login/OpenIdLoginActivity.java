/*
 * An activity that shows an OpenIdLoginFragment as its content, passing the intent's boolean extra
 * quick to it as a fragment argument of the same name. It is registered with ActivityStack until
 * destroyed.
 */
package com.ixvalix.movie.ui.login;

import android.os.Bundle;

import com.ixvalix.common.activity.BaseActivity;

/**
 * Hosts the OpenIdLoginFragment; the extra "quick" picks its small layout.
 */
public class OpenIdLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Defaults to false when the extra is absent. Putting the value in the arguments
            // bundle keeps it when the fragment is recreated.
            args.putBoolean("quick", getIntent().getBooleanExtra("quick", false));
            OpenIdLoginFragment fragment = new OpenIdLoginFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.popActivity(this);
        super.onDestroy();
    }
}
