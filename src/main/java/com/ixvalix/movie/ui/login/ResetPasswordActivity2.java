/*
 * Lets the user set a new password for the account named by the "mobile" and "token" extras from
 * the launching screen, and finishes at once if either extra is missing. Both password fields
 * report each edit back to this activity, which re-evaluates the commit button's enabled state and
 * look on every keystroke. Tapping commit runs local checks and then passes the mobile, the first
 * password and the token to the account manager. On success the activity returns RESULT_OK to its
 * caller and closes.
 */
package com.ixvalix.movie.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.utils.InputMethodUtils;
import com.ixvalix.common.utils.InputValidator;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.widget.MaxLengthFilter;
import com.ixvalix.movie.data.manager.DataManager;

public class ResetPasswordActivity2 extends BaseActionBarNetActivity implements TextWatcher,View.OnClickListener {

    private String mobile;
    private String token;
    private EditText password1Input;
    private EditText password2Input;
    private TextView commitButton;
    /**
     * Colours and backgrounds for the two commit-button states, resolved once in onCreate so that
     * updateCommitState only swaps them on each keystroke.
     */
    private int enabledTextColor;
    private Drawable enabledBackground;
    private int disabledTextColor;
    private Drawable disabledBackground;

    @Override
    protected boolean isPrimaryOptionEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_resetpassword2);
        StatusBarHelper.apply(this);
        setTitle(R.string.forget_password_title2);
        Intent intent = getIntent();
        // Without an intent there is no mobile or token to submit, so the screen closes before any
        // view is bound or any listener is attached.
        if(intent == null){
            finish();
            return;
        }
        mobile = intent.getStringExtra("mobile");
        token = intent.getStringExtra("token");
        // The reset call needs both extras, so a null or empty value for either one closes the
        // screen the same way.
        if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(token)){
            finish();
            return;
        }
        this.password1Input = (EditText)findViewById(R.id.reset_password1);
        this.password1Input.addTextChangedListener(this);
        // MaxLengthFilter is given a limit of 16 for each field; with the 6-character minimum in
        // updateCommitState, the button only enables for lengths from 6 to 16.
        this.password1Input.setFilters(new InputFilter[] { new MaxLengthFilter(this, 16) });
        this.password2Input = (EditText)findViewById(R.id.reset_password2);
        this.password2Input.addTextChangedListener(this);
        this.password2Input.setFilters(new InputFilter[] { new MaxLengthFilter(this, 16) });
        this.commitButton = (TextView)findViewById(R.id.reset_commit);
        this.commitButton.setOnClickListener(this);
        // Starts disabled because both fields begin empty; the coloured disabled or enabled look
        // is first applied when a text change calls updateCommitState.
        commitButton.setEnabled(false);
        // Reads the theme's color_primary_40 attribute for the disabled text colour and falls back
        // to color_white_40 when the theme does not define it; the TypedArray is recycled at once
        // since only this one value is needed.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] {R.attr.color_primary_40 });
        int disableColor = typedArray.getColor(0, getResources().getColor(R.color.color_white_40));
        typedArray.recycle();
        this.enabledTextColor = getResources().getColor(R.color.color_black);
        this.enabledBackground = getResources().getDrawable(R.drawable.shape_yellow_coner2dp);
        this.disabledTextColor = disableColor;
        this.disabledBackground = getResources().getDrawable(R.drawable.comment_input_bg2);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for edits in either field, because both fields register this activity as their
        // watcher.
        updateCommitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateCommitState() {
        String password1 = password1Input.getText().toString();
        String password2 = password2Input.getText().toString();
        // Only lengths are compared here, so matching content is first enforced in submitReset.
        // For example, "abcdef" and "abcdeg" enable the button but are rejected on submit with the
        // reset_password_password_tip0 message.
        if ((!TextUtils.isEmpty(password1)) && (!TextUtils.isEmpty(password2)) && password1.length() >= 6 && password2.length() >= 6 && password1.length() == password2.length()) {
            commitButton.setEnabled(true);
            commitButton.setTextColor(enabledTextColor);
            commitButton.setBackgroundDrawable(enabledBackground);
        } else {
            commitButton.setEnabled(false);
            commitButton.setTextColor(disabledTextColor);
            commitButton.setBackgroundDrawable(disabledBackground);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reset_commit:
                submitReset();
                break;
        }
    }

    /**
     * Checks each field for emptiness and then for InputValidator.isValidPassword, in order, and
     * shows the same password_null toast on any of these failures. Only after all four checks pass
     * are the two strings compared for equality.
     */
    private void submitReset() {
        String password1 = password1Input.getText().toString();
        String password2 = password2Input.getText().toString();
        if (TextUtils.isEmpty(password1)) {
            Toast.makeText(this, R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isValidPassword(password1)) {
            Toast.makeText(this, R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            Toast.makeText(this, R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isValidPassword(password2)) {
            Toast.makeText(this, R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password1.equals(password2)) {
            Toast.makeText(this, R.string.reset_password_password_tip0, Toast.LENGTH_SHORT).show();
            return;
        }
        // setLoadingState(0) and hiding the keyboard happen only when resetPassword returns true.
        // Both callback branches later call setLoadingState(3), and only the success branch closes
        // the screen.
        if (DataManager.getInstance().getAccountManager().resetPassword(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                setLoadingState(3);
                Intent result_intent = new Intent();
                // The caller receives a boolean "result" extra of true together with RESULT_OK.
                result_intent.putExtra("result",true);
                setResult(Activity.RESULT_OK, result_intent);
                finish();
            }

            @Override
            public void onFailure(LoadResult result) {
                setLoadingState(3);
            }
        }, mobile, password1, token)) {
            setLoadingState(0);
            InputMethodUtils.hideSoftInput(password1Input);
        }
    }
}
