/*
 * Picks the version to show and fills in its name and description. It then uses the update type
 * and the "shownotip" extra to decide whether the no-tip box and the later button appear. Every
 * exit goes through the overridden finish, which stores a checked no-tip box as a per-version
 * preference before closing.
 */
package com.ixvalix.movie.ui.version;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvalix.common.activity.BaseActivity;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.AppVersionInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.prefs.AppPreferences;

/**
 * Offers the newest version: the one in the "version" extra (JSON), else the one the server last
 * sent. A forced update (type 2) cannot be put off; an optional one can be silenced for this
 * version ("<version>_tip" set to false), unless the extra "shownotip" is false.
 */
public class VersionUpdateActivity extends BaseActivity {

    private AppVersionInfo versionInfo;
    private CheckBox noTipBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("version");
        // An empty or absent extra falls back to the manager's stored version; if neither gives a
        // version, the screen closes at once.
        versionInfo = !TextUtils.isEmpty(json) ? AppVersionInfo.fromJson(json, AppVersionInfo.class)
                : DataManager.getInstance().getAppManager().getVersionInfo();
        if (versionInfo == null) {
            // noTipBox is still null at this point, so the finish override skips the preference
            // write and never reads the null versionInfo.
            finish();
            return;
        }
        setContentView(R.layout.activity_version_update);
        ((TextView) findViewById(R.id.version_name)).setText(getString(R.string.version_update_title,
                versionInfo.getVersionName()));
        ((TextView) findViewById(R.id.version_description)).setText(versionInfo.getDescription());
        boolean forced = versionInfo.getUpdateType() == 2;
        noTipBox = (CheckBox) findViewById(R.id.version_no_tip);
        // Example: an update type of 1 with no extra shows the box, while type 2 hides it whatever
        // the extra says.
        noTipBox.setVisibility(!forced && getIntent().getBooleanExtra("shownotip", true) ? View.VISIBLE : View.GONE);
        View later = findViewById(R.id.version_later);
        later.setVisibility(forced ? View.GONE : View.VISIBLE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download URL is opened by whichever app handles ACTION_VIEW. This screen
                // then closes, which also applies the no-tip choice.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDownloadUrl())));
                finish();
            }
        });
    }

    @Override
    public void finish() {
        if (noTipBox != null && noTipBox.isChecked()) {
            AppPreferences.getDefault(this).edit().putBoolean(versionInfo.getVersionName() + "_tip", false).apply();
        }
        super.finish();
    }
}
