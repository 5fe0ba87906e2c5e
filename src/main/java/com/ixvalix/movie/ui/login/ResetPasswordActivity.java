/*
 * Checks the phone number on every click, then either asks the account manager for an SMS code or
 * verifies the number with the code. A successful check starts ResetPasswordActivity2 for a
 * result, passing the mobile and the returned token. When that activity reports result true, this
 * one shows a toast and finishes. Loading state 0 is set when a check is started, and 3 in either
 * callback.
 */
package com.ixvalix.movie.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.utils.InputValidator;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.widget.MaxLengthFilter;

/**
 * First step of the password reset: the phone and the SMS code sent to it. The server answers a
 * token, and ResetPasswordActivity2 sets the new password with it.
 */
public class ResetPasswordActivity extends BaseActionBarNetActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to the ResetPasswordActivity2 launch.
     */
    private static final int REQUEST_RESET = 1;

    private EditText mobileInput;
    private EditText smsCodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_resetpassword);
        StatusBarHelper.apply(this);
        setTitle(R.string.forget_password_title);
        mobileInput = (EditText) findViewById(R.id.reset_mobile);
        // Each input gets a MaxLengthFilter: 11 for the phone and 6 for the code.
        mobileInput.setFilters(new InputFilter[] { new MaxLengthFilter(this, 11) });
        smsCodeInput = (EditText) findViewById(R.id.reset_smscode);
        smsCodeInput.setFilters(new InputFilter[] { new MaxLengthFilter(this, 6) });
        findViewById(R.id.reset_smscode_getter).setOnClickListener(this);
        findViewById(R.id.reset_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so the phone is checked first whichever was tapped. An
        // empty number is caught first, then a bad format, and only after that does the button
        // decide the action.
        String mobile = mobileInput.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, R.string.phone_num_null, Toast.LENGTH_SHORT).show();
        } else if (!InputValidator.isPhoneNumber(mobile)) {
            Toast.makeText(this, R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.reset_smscode_getter) {
            DataManager.getInstance().getAccountManager().sendSmsCode(0, null, mobile);
        } else {
            // Any other click is the next button, the only other view using this listener.
            verify(mobile, smsCodeInput.getText().toString());
        }
    }

    private void verify(final String mobile, String smsCode) {
        // Empty and malformed codes are told apart, so each gets its own message.
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, R.string.verifi_code_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isSmsCode(smsCode)) {
            Toast.makeText(this, R.string.verifi_code_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading state goes to 0 only when verifySmsCode returns true; both callbacks set it
        // back to 3.
        if (DataManager.getInstance().getAccountManager().verifySmsCode(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                setLoadingState(3);
                Intent intent = new Intent(ResetPasswordActivity.this, ResetPasswordActivity2.class);
                intent.putExtra("mobile", mobile);
                // The result data is cast to String and passed as the token that
                // ResetPasswordActivity2 takes along with the mobile.
                intent.putExtra("token", (String) result.getData());
                startActivityForResult(intent, REQUEST_RESET);
            }

            @Override
            public void onFailure(LoadResult result) {
                setLoadingState(3);
                Toast.makeText(ResetPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, mobile, smsCode)) {
            setLoadingState(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks are needed. A back press returns RESULT_CANCELED, possibly with null
        // data, and only an explicit result of true counts as done.
        if (requestCode == REQUEST_RESET && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("result", false)) {
            Toast.makeText(this, R.string.reset_password_done, Toast.LENGTH_SHORT).show();
            // Closes this first step as well, so going back does not return to the code form.
            finish();
        }
    }
}
