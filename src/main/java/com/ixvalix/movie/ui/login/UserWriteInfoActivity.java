/*
 * Pre-fills a nickname and gender form from the launching intent. On commit it sends the trimmed
 * nickname, the gender and the avatar to the user manager's completeRegister, along with fixed
 * values and the AppConfig default province and city for the other fields. On success it sets
 * ActivityStack.registerSuccess and passes the account info to LoginRouter.routeAfterLogin; on
 * failure it shows the server message. It is registered with ActivityStack from create to destroy.
 */
package com.ixvalix.movie.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarNetActivity;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;

/**
 * The profile form that completes a registration: nickname and gender, pre-filled from the extras
 * "avatar", "nickname" and "gender" (1 male, 2 female). Done, the user enters the app.
 */
public class UserWriteInfoActivity extends BaseActionBarNetActivity implements View.OnClickListener {

    private EditText nicknameInput;
    private RadioGroup genderGroup;
    /**
     * Taken from the intent and sent unchanged on commit; it may be null.
     */
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        setContentView(R.layout.activity_user_write_info);
        setTitle(R.string.user_write_info_title);
        nicknameInput = (EditText) findViewById(R.id.write_info_nickname);
        genderGroup = (RadioGroup) findViewById(R.id.write_info_gender);
        findViewById(R.id.write_info_commit).setOnClickListener(this);

        Intent intent = getIntent();
        avatar = intent.getStringExtra("avatar");
        // Loaded only when present; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadImage(this, (ImageView) findViewById(R.id.write_info_avatar), avatar);
        }
        String nickname = intent.getStringExtra("nickname");
        if (nickname != null) {
            nicknameInput.setText(nickname);
        }
        // A missing extra gives 0, which checks neither button, so the user has to pick one.
        int gender = intent.getIntExtra("gender", 0);
        if (gender == 1) {
            genderGroup.check(R.id.write_info_male);
        } else if (gender == 2) {
            genderGroup.check(R.id.write_info_female);
        }
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so a nickname of only spaces counts as empty.
        String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, R.string.nickname_null, Toast.LENGTH_SHORT).show();
            return;
        }
        int checked = genderGroup.getCheckedRadioButtonId();
        // -1 is what RadioGroup reports when nothing is checked.
        if (checked == -1) {
            Toast.makeText(this, R.string.gender_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any checked button other than male maps to 2. These are the same codes the gender extra
        // uses.
        int gender = checked == R.id.write_info_male ? 1 : 2;
        // The loading state goes to 0 only when completeRegister returns true; both callbacks set
        // it back to 3.
        if (DataManager.getInstance().getUserManager().completeRegister(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                setLoadingState(3);
                // Set before routeAfterLogin runs, so anything reading it during routing sees
                // true.
                ActivityStack.registerSuccess = true;
                LoginRouter.routeAfterLogin(UserWriteInfoActivity.this,
                        DataManager.getInstance().getAccountManager().getAccountInfo());
            }

            @Override
            public void onFailure(LoadResult result) {
                setLoadingState(3);
                Toast.makeText(UserWriteInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, nickname, gender, avatar, null, "1995-01-01", AppConfig.defaultProvince, AppConfig.defaultCity, "")) {
            setLoadingState(0);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.popActivity(this);
        super.onDestroy();
    }
}
