/*
 * Reads a UserInfo from the "userInfo" extra and puts its nickname into the tip. Confirm ends with
 * RESULT_OK, and cancel ends with no result set.
 */
package com.ixvalix.movie.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvalix.common.activity.BaseActivity;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.UserInfo;

/**
 * Shows the account that uses the phone the user binds; confirming answers RESULT_OK.
 */
public class BindUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_user);
        // A missing extra leaves the nickname blank in the tip rather than failing.
        UserInfo user = (UserInfo) getIntent().getSerializableExtra("userInfo");
        ((TextView) findViewById(R.id.bind_user_tip)).setText(getString(R.string.bind_user_tip,
                user != null ? user.getNickName() : ""));
        findViewById(R.id.bind_user_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so it is delivered to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.bind_user_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller sees the default RESULT_CANCELED.
                finish();
            }
        });
    }
}
