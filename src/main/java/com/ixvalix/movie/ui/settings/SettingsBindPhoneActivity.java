/*
 * Drives a form of phone, SMS code and password fields that attaches a phone number to the current
 * account. Typing in any field re-evaluates whether the commit button is enabled, and requesting a
 * code starts a 120-second countdown on the code button. Submitting validates the inputs locally,
 * then the account manager's replies come back through the ResultCallback methods. Those replies
 * either bind directly, open a bind-user screen (request 1003), or, on bind failures 103 and 108,
 * offer SettingsForceBindPhoneActivity (request 1000). Each successful path returns the phone in a
 * RESULT_OK intent, finishes, and saves the phone into the shared AccountInfo.
 */
package com.ixvalix.movie.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.dialog.CommonDialog.DialogBuilder;
import com.ixvalix.common.utils.InputMethodUtils;
import com.ixvalix.common.utils.InputValidator;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.data.bean.PhoneAccountInfo;
import com.ixvalix.movie.ui.login.LoginRouter;

/**
 * Binds a phone number to the signed-in account. Submitting first checks the number as request
 * type 1, then binds it as request type 0. Both results arrive through onSuccess and
 * onFailure, keyed by getRequestType().
 */
public class SettingsBindPhoneActivity extends BaseActionBarNetActivity implements
        TextWatcher, View.OnClickListener, ResultCallback {

    /**
     * The three inputs are read fresh from the views on every use; nothing caches their text, so
     * submit and bind always see what is currently typed.
     */
    private EditText mobileInput;
    private EditText smsCodeInput;
    private EditText passwordInput;
    private TextView smsCodeGetter;
    private TextView commitButton;
    private TextView passButton;

    /**
     * Resolved once in onCreate and reused by refreshSubmitState and SmsCodeTimer, so the commit
     * button and the code button share one enabled look and one disabled look.
     */
    private int enabledTextColor;
    private Drawable enabledCommitBackground;
    private int disabledTextColor;
    private Drawable disabledCommitBackground;

    private Drawable enabledGetterBackground;
    private Drawable disabledGetterBackground;
    /**
     * Holds at most one countdown: sendSmsCode cancels the old one before replacing it, and
     * onDestroy cancels and clears it.
     */
    private SmsCodeTimer smsCodeTimer;

    /**
     * Set from the "isFromOpenLogin" extra; it decides whether the skip button shows and which
     * event names are tracked on resume and on confirm.
     */
    private boolean fromOpenLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_bindphone);
        StatusBarHelper.init(this);
        setTitle("绑定手机号");

        Intent intent = this.getIntent();
        // A missing intent or missing extra leaves the flag false, which hides the skip button
        // further down.
        if(intent != null){
            fromOpenLogin = intent.getBooleanExtra("isFromOpenLogin", false);
        }

        mobileInput = (EditText) findViewById(R.id.mobile);
        mobileInput.addTextChangedListener(this);
        smsCodeInput = (EditText) findViewById(R.id.smscode);
        smsCodeInput.addTextChangedListener(this);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.addTextChangedListener(this);

        smsCodeGetter = (TextView) findViewById(R.id.smscode_getter);
        smsCodeGetter.setOnClickListener(this);

        commitButton = (TextView) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);
        // Starts disabled because every field begins empty; refreshSubmitState enables it once all
        // three fields have text.
        commitButton.setEnabled(false);

        passButton = (TextView) findViewById(R.id.pass);
        passButton.setOnClickListener(this);

        smsCodeGetter.setEnabled(true);
        smsCodeGetter.setText(R.string.register_getinput_smscode);
        smsCodeGetter.setTextColor(getResources().getColor(R.color.color_black));
        smsCodeGetter.setBackgroundResource(R.drawable.shape_yellow_coner2dp);

        // Reads the theme's color_primary_40 for the disabled text color; when the theme does not
        // define it, getColor falls back to color_white_40. The TypedArray is recycled right after
        // this single read.
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.color_primary_40});
        int color = ta.getColor(0, getResources().getColor(R.color.color_white_40));
        ta.recycle();

        enabledTextColor = getResources().getColor(R.color.color_black);
        enabledCommitBackground = getResources().getDrawable(R.drawable.shape_yellow_coner2dp);
        disabledTextColor = color;
        disabledCommitBackground = getResources().getDrawable(R.drawable.comment_input_bg2);

        enabledGetterBackground = getResources().getDrawable(R.drawable.shape_yellow_coner2dp);
        disabledGetterBackground = getResources().getDrawable(R.drawable.comment_input_bg2);

        if(fromOpenLogin){
            passButton.setVisibility(View.VISIBLE);
        }else{
            passButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every resume, not only after creation, so coming back from a launched screen tracks
     * the page event again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(fromOpenLogin){
            EventTracker.onEvent(this, "aboutme_bindphoneafterlogin");
        }else{
            EventTracker.onEvent(this, "aboutme_bindphone");
        }
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Fires for each edit in any of the three fields, because the activity registered itself as
     * the watcher of all of them.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        refreshSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Checks presence only, so format errors are left to submitBindPhone. For example, phone and
     * password filled but the code empty keeps the button disabled with the disabled color and
     * background.
     */
    private void refreshSubmitState()
    {
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(smsCode))
        {
            commitButton.setEnabled(false);
            commitButton.setTextColor(disabledTextColor);
            commitButton.setBackgroundDrawable(disabledCommitBackground);
        }
        else
        {
            commitButton.setEnabled(true);
            commitButton.setTextColor(enabledTextColor);
            commitButton.setBackgroundDrawable(enabledCommitBackground);
        }
    }



    @Override
    public void onBackPressed(){
        super.onBackPressed();
        InputMethodUtils.hideSoftInput(mobileInput);
    }

    /**
     * Cancelling stops later onTick and onFinish calls that would otherwise update the views of a
     * destroyed activity; the activity is also removed from the account manager's listeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsCodeTimer != null){
            smsCodeTimer.cancel();
            smsCodeTimer = null;
        }
        DataManager.getInstance().getAccountManager().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        // On commit, the confirm event is tracked after submitBindPhone returns, whether or not
        // its validation let a request go out.
        switch (view.getId()) {
            case R.id.commit:
                submitBindPhone();
                if(fromOpenLogin) {
                    EventTracker.onEvent(this, "aboutme_bindphoneafterlogin_confirm");
                }else{
                    EventTracker.onEvent(this, "account_bindphone_confirm");
                }
                break;
            case R.id.smscode_getter:
                sendSmsCode();
                break;
            case R.id.pass:
                // Skips binding, hands the current account to LoginRouter, then closes this
                // screen.
                LoginRouter.routeAfterLogin(this, DataManager.getInstance().getAccountManager().getAccountInfo());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Empty and malformed numbers stop with a toast before any request. No ResultCallback is
     * passed for the code request. The countdown starts as soon as the call returns, whatever its
     * outcome.
     */
    private void sendSmsCode() {
        String phoneNum = mobileInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.phone_num_null,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isValidPhone(phoneNum)) {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.phonenum_format_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        DataManager.getInstance().getAccountManager().requestSmsCode(0, null, phoneNum);
        if (smsCodeTimer != null)
        {
            // Cancelling first keeps two countdowns from writing to the same button at once.
            smsCodeTimer.cancel();
        }
        // 120 * 1000 = 120000 ms in total, with a tick every 1000 ms.
        smsCodeTimer = new SmsCodeTimer(120 * 1000, 1000);
        smsCodeTimer.start();
    }

    /**
     * Checks the phone, then the code, then the password, stopping at the first problem with a
     * toast, so only one error shows at a time. Only when every check passes is the number sent to
     * the account manager for checking.
     */
    private void submitBindPhone()
    {
        String phoneNum = mobileInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum))
        {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.phone_num_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isValidPhone(phoneNum))
        {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String verifyCode = smsCodeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode))
        {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.verifi_code_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isValidVerifyCode(verifyCode))
        {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.verifi_code_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password))
        {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isValidPassword(password))
        {
            Toast.makeText(SettingsBindPhoneActivity.this, R.string.password_null,  Toast.LENGTH_SHORT).show();
            return;
        }

        int type = 1;
        // The loading state and keyboard change only when checkPhone returns true; a false return
        // leaves the form exactly as it was.
        if(DataManager.getInstance().getAccountManager().checkPhone(type, this, phoneNum))
        {
            setLoadingState(0);
            InputMethodUtils.hideSoftInput(mobileInput);
        }
    }

    /**
     * Results of any other request type fall through both switches untouched.
     */
    @Override
    public void onSuccess(LoadResult result) {
        switch (result.getRequestType()) {
            case 0:
                setLoadingState(3);
                Intent data = new Intent();
                String phone = mobileInput.getText().toString();
                data.putExtra("phone", phone);
                setResult(RESULT_OK, data);
                // finish() only schedules closing, so the following lines still run and write the
                // bound phone into the shared AccountInfo before saving it.
                this.finish();
                AccountInfo accountInfo = DataManager.getInstance().getAccountManager().getAccountInfo();
                accountInfo.setHasMobile(true);
                accountInfo.setMobile(phone);
                DataManager.getInstance().getAccountManager().saveAccountInfo();
                break;
            case 1:
                // A null payload leaves the screen with the loading state reset and no message
                // shown.
                PhoneAccountInfo phoneAccountInfo = (PhoneAccountInfo) result.getData();
                setLoadingState(3);
                if(phoneAccountInfo != null){
                    handleAccountStatus(phoneAccountInfo);
                }
                break;
        }
    }

    @Override
    public void onFailure(LoadResult result) {
        switch (result.getRequestType()) {
            case 0:
                // Codes 103 and 108 show a dialog; any other failure shows the server's message.
                setLoadingState(3);
                // 103: the phone number is registered to an account
                if (result.getErrorCode() == 103) {
                    // Confirm in either dialog opens SettingsForceBindPhoneActivity with request
                    // code 1000 and a message extra that the screen displays. A RESULT_OK from it
                    // is handled in onActivityResult like a normal bind success. Cancel only
                    // closes the dialog and keeps the form.
                    DialogBuilder dialogBuilder = new DialogBuilder(this);
                    dialogBuilder.setTitle("提示");
                    dialogBuilder
                            .setMessage("该手机号注册过帐号，是否注销帐号释放此手机号用于绑定新帐号？");
                    dialogBuilder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(
                                            SettingsBindPhoneActivity.this,
                                            SettingsForceBindPhoneActivity.class);
                                    intent.putExtra("message", "注销手机帐号，并绑定手机号到新帐号");
                                    startActivityForResult(intent, 1000);
                                }
                            });
                    dialogBuilder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    dialogBuilder.create().show();
                // 108: the phone number is already bound to another account
                } else if (result.getErrorCode() == 108) {
                    DialogBuilder dialogBuilder = new DialogBuilder(this);
                    dialogBuilder.setTitle("提示");
                    dialogBuilder.setMessage("该手机号已被绑定，是否解绑该手机号并绑定到新帐号？");
                    dialogBuilder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(
                                            SettingsBindPhoneActivity.this,
                                            SettingsForceBindPhoneActivity.class);
                                    intent.putExtra("message", "解绑手机号，并绑定到新帐号");
                                    startActivityForResult(intent, 1000);
                                }

                            });
                    dialogBuilder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });

                    dialogBuilder.create().show();
                } else {
                    Toast.makeText(getApplicationContext(), result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                setLoadingState(3);
                Toast.makeText(getApplicationContext(), result.getMessage(),
                        Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Branches on the status returned by the check: 0 binds at once, 1, 3 and 4 show the server's
     * info text, 2 opens the bind-user screen with request code 1003, and any other status does
     * nothing.
     */
    private void handleAccountStatus(PhoneAccountInfo phoneAccountInfo){
        switch (phoneAccountInfo.getStatus()) {
            case 0:
                //直接绑定手机号
                bindPhone();
                break;

            case 1:
            case 3:
            case 4:
                Toast.makeText(getApplicationContext(),
                        phoneAccountInfo.getInfo(),
                        Toast.LENGTH_SHORT).show();
                break;

            case 2:
                // When that screen returns RESULT_OK, onActivityResult calls bindPhone to complete
                // the bind.
                Navigator.startBindUserActivity(this, 1003, phoneAccountInfo.getUserInfo());
                break;

            default:
                break;
        }
    }

    /**
     * Sends the bind without re-validating the fields. Within this class it is reached from a
     * check reply with status 0 or from a RESULT_OK for request 1003, both of which follow a
     * submitBindPhone that already passed validation.
     */
    public void bindPhone() {
        String phoneNum = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String verifyCode = smsCodeInput.getText().toString();
        // Request type 0 sends the outcome to case 0 of onSuccess and onFailure.
        boolean bindPhone = DataManager.getInstance().getAccountManager().bindPhone(this, 0, this, phoneNum, password, verifyCode);
        if (bindPhone) {
            setLoadingState(0);
        }
    }

    /**
     * Shows the remaining seconds on the code button while disabling it, then re-enables it with
     * the resend text when the 120 s run out.
     */
    class SmsCodeTimer extends CountDownTimer
    {
        public SmsCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish()
        {
            smsCodeGetter.setEnabled(true);
            smsCodeGetter.setText(getString(R.string.register_re_getinput_smscode));
            smsCodeGetter.setTextColor(enabledTextColor);
            smsCodeGetter.setBackgroundDrawable(enabledGetterBackground);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            smsCodeGetter.setEnabled(false);
            // Seconds come from long division, which truncates; for example, 119400 ms remaining
            // shows 119.
            String hint = String.format(getString(R.string.register_getinput_smscode2), millisUntilFinished/1000);
            smsCodeGetter.setText(hint);
            smsCodeGetter.setTextColor(disabledTextColor);
            smsCodeGetter.setBackgroundDrawable(disabledGetterBackground);
        }
    }

    /**
     * Request 1003 with RESULT_OK resumes the bind. Request 1000 with RESULT_OK means the
     * force-bind screen completed the work, so this screen returns the phone and saves the account
     * just as onSuccess case 0 does. Any other combination, including a cancelled screen, leaves
     * the form open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            this.bindPhone();
        }else if (1000 == requestCode && resultCode == RESULT_OK) {
            Intent result = new Intent();
            String phone = mobileInput.getText().toString();
            result.putExtra("phone", phone);
            setResult(RESULT_OK, result);
            this.finish();
            AccountInfo accountInfo = DataManager.getInstance().getAccountManager().getAccountInfo();
            accountInfo.setHasMobile(true);
            accountInfo.setMobile(phone);
            DataManager.getInstance().getAccountManager().saveAccountInfo();
        }
    }


}
