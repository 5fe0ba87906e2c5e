/*
 * Shows the version feature page and, when its enter button is tapped, opens OpenIdLoginActivity
 * and closes itself.
 */
package com.ixvalix.movie.ui.movies;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvalix.common.activity.BaseActivity;
import com.ixvalix.movie.R;
import com.ixvalix.movie.ui.login.OpenIdLoginActivity;

/**
 * What this version brings, shown to a new install (and after a lost session); leads on to login.
 */
public class VersionFeatureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_feature);
        findViewById(R.id.version_feature_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VersionFeatureActivity.this, OpenIdLoginActivity.class));
                // Finishing means back from the login screen does not return here.
                finish();
            }
        });
    }
}
