/*
 * Builds its layout in code: a padded TextView holding the agreement text, placed inside a
 * ScrollView so long text can scroll.
 */
package com.ixvalix.movie.ui.settings;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvalix.common.activity.BaseActivity;
import com.ixvalix.movie.AgreementUrls;

/**
 * Shows the user agreement.
 */
public class SettingsUserProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(AgreementUrls.getUserProtocol());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
