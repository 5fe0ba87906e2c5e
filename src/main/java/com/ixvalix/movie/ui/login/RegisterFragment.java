/*
 * A phone-number registration form: three length-limited fields decide when the register button is
 * enabled, a countdown timer spaces out SMS code requests, and submitRegister checks the input
 * before calling the account manager's register. On success the user is routed by LoginRouter; on
 * error 103 a dialog offers to log in with the same number and password through loginWithPassword,
 * or to clear the form. The enabled and disabled colors and drawables are loaded once in
 * createContentView and used by updateRegisterButton, SmsTimer and onPageEnter, so those rely on
 * it having run first.
 */
package com.ixvalix.movie.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseFragment;
import com.ixvalix.common.dialog.CommonDialog;
import com.ixvalix.common.utils.InputMethodUtils;
import com.ixvalix.common.utils.InputValidator;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.widget.MaxLengthFilter;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.ui.settings.SettingsUserProtocolActivity;

/**
 * 登录和注册
 */
public class RegisterFragment extends BaseFragment implements TextWatcher, View.OnClickListener {


    private EditText mPhoneEd;
    private EditText mSmsCodeEd;
    private TextView mRegister;
    private EditText mPasswordEd;

    private TextView mSmsCodeTv;

    /**
     * Null while no countdown runs; each accepted SMS request cancels the old timer and sets a new
     * one, and onPageLeave cancels it and sets it back to null.
     */
    private SmsTimer mTimer;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_phone_login_registerpage, null);

        mPhoneEd = (EditText) rootView.findViewById(R.id.register_mobile);
        mPhoneEd.addTextChangedListener(this);
        // The caps here are phone 11, code 6 and password 16. updateRegisterButton requires at
        // least 11 and 6 characters, so the phone and code fields only count once they are full
        // length.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new MaxLengthFilter(getActivity(), 11);
        mPhoneEd.setFilters(filters);


        mSmsCodeEd = (EditText) rootView.findViewById(R.id.register_smscode);
        mSmsCodeEd.addTextChangedListener(this);
        InputFilter[] filters2 = new InputFilter[1];
        filters2[0] = new MaxLengthFilter(getActivity(), 6);
        mSmsCodeEd.setFilters(filters2);

        mPasswordEd = (EditText) rootView.findViewById(R.id.register_password);
        mPasswordEd.addTextChangedListener(this);
        InputFilter[] filters3 = new InputFilter[1];
        filters3[0] = new MaxLengthFilter(getActivity(), 16);
        mPasswordEd.setFilters(filters3);

        mSmsCodeTv = (TextView) rootView.findViewById(R.id.register_smscode_getter);
        mSmsCodeTv.setOnClickListener(this);

        mRegister = (TextView) rootView.findViewById(R.id.register);
        mRegister.setOnClickListener(this);
        // Starts disabled; it is enabled only by updateRegisterButton once all three fields are
        // long enough.
        mRegister.setEnabled(false);
        rootView.findViewById(R.id.user_protocpl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SettingsUserProtocolActivity.class));
            }
        });

        //初始化textcolor和bg
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{
                R.attr.color_primary_40
        });
        // Reads the theme's color_primary_40 for disabled text, falling back to color_white_40 if
        // the theme does not define it; the TypedArray is recycled right after the single read.
        int disableTextColor = a.getColor(0, getResources().getColor(R.color.color_white_40));
        a.recycle();
        enabledTextColor = getResources().getColor(R.color.color_black);
        enabledBackground = getResources().getDrawable(R.drawable.shape_yellow_coner2dp);
        disabledTextColor = disableTextColor;
        disabledBackground = getResources().getDrawable(R.drawable.comment_input_bg2);
        // The SMS getter keeps its own drawables, separate from the register button's, although
        // they come from the same resources.
        smsEnabledBackground = getResources().getDrawable(R.drawable.shape_yellow_coner2dp);
        smsDisabledBackground = getResources().getDrawable(R.drawable.comment_input_bg2);

        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for a change in any of the three fields, since all three share this watcher.
        updateRegisterButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void updateRegisterButton() {
        String phoneStr = mPhoneEd.getText().toString();
        String passwordStr = mPasswordEd.getText().toString();
        String smscodeStr = mSmsCodeEd.getText().toString();
        // Example: phone "13800000000" (11), code "123456" (6) and password "abc12" (5) keep the
        // button disabled; one more password character enables it. The isEmpty checks are already
        // covered by the length checks.
        if (TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(passwordStr) || TextUtils.isEmpty(smscodeStr) || phoneStr.length() < 11 || passwordStr.length() < 6 || smscodeStr.length() < 6) {
            mRegister.setEnabled(false);
            mRegister.setTextColor(disabledTextColor);
            mRegister.setBackgroundDrawable(disabledBackground);
        } else {
            mRegister.setEnabled(true);
            mRegister.setTextColor(enabledTextColor);
            mRegister.setBackgroundDrawable(enabledBackground);
        }
    }

    /**
     * Inner class so each tick can update mSmsCodeTv and the shared colors and drawables.
     */
    class SmsTimer extends CountDownTimer {

        public SmsTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the getter is enabled again with the retry text.
            mSmsCodeTv.setEnabled(true);
            mSmsCodeTv.setText(getString(R.string.register_re_getinput_smscode));
            mSmsCodeTv.setTextColor(enabledTextColor);
            mSmsCodeTv.setBackgroundDrawable(smsEnabledBackground);
        }

        @Override
        public void onTick(long leftTime) {
            mSmsCodeTv.setEnabled(false);
            // Integer division shows whole seconds, e.g. 119500 ms left gives 119.
            String str = String.format(getString(R.string.register_getinput_smscode2), leftTime / 1000);
            mSmsCodeTv.setText(str);
            mSmsCodeTv.setTextColor(disabledTextColor);
            mSmsCodeTv.setBackgroundDrawable(smsDisabledBackground);
        }
    }

    @Override
    protected boolean shouldCloseOnBack() {
        // The override returns false, so a back press does not close this fragment.
        return false;
    }

    @Override
    protected String getFragmentTag() {
        return "RegisterFragment";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_smscode_getter: {
                requestSmsCode();
                break;
            }
            case R.id.register: {
                submitRegister();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPageEnter() {
        // Guarded because the views exist only after createContentView. Each entry resets the
        // getter to its first-time label, whatever state the last countdown left it in.
        if (mSmsCodeTv != null) {
            mSmsCodeTv.setEnabled(true);
            mSmsCodeTv.setText(R.string.register_getinput_smscode);
            mSmsCodeTv.setTextColor(enabledTextColor);
            mSmsCodeTv.setBackgroundDrawable(smsEnabledBackground);
        }
    }

    @Override
    public void onPageLeave() {
        // The timer stops on leaving, but the getter keeps its last countdown text until
        // onPageEnter resets it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private int enabledTextColor;
    private Drawable enabledBackground;
    private int disabledTextColor;
    private Drawable disabledBackground;

    private Drawable smsEnabledBackground;

    private Drawable smsDisabledBackground;

    /**
     * Checks for an empty phone number first, then its format, with a different toast for each.
     * The countdown starts only when sendSmsCode accepts the request; the null callback means the
     * result of the send is not observed here.
     */
    private void requestSmsCode() {
        String phoneNum = mPhoneEd.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(getActivity(), R.string.phone_num_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isPhoneNumber(phoneNum)) {
            Toast.makeText(getActivity(), R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (DataManager.getInstance().getAccountManager().sendSmsCode(0, null, phoneNum)) {
            // The old timer is cancelled first so two countdowns never write to the same view.
            if (mTimer != null) {
                mTimer.cancel();
            }
            // 120000 ms in 1000 ms steps gives about two minutes of per-second ticks before
            // onFinish re-enables the getter.
            mTimer = new SmsTimer(120000, 1000);
            mTimer.start();
        }
    }

    /**
     * Checks the phone, then the SMS code, then the password; the first failure shows its toast
     * and nothing is sent.
     */
    private void submitRegister() {
        String phoneNum = mPhoneEd.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(getActivity(), R.string.phone_num_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isPhoneNumber(phoneNum)) {
            Toast.makeText(getActivity(), R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String smsCode = mSmsCodeEd.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(getActivity(), R.string.verifi_code_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isSmsCode(smsCode)) {
            Toast.makeText(getActivity(), R.string.verifi_code_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String password = mPasswordEd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isPassword(password)) {
            Toast.makeText(getActivity(), R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both outcomes clear the loading state. On failure only code 103 gets a dialog; other
        // codes end with no message. A reply that comes after the fragment has lost its activity
        // does nothing more.
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(LoadResult loadResult) {
                // Clears the loading state and hides the keyboard even when the activity is gone;
                // only routing needs an attached activity.
                setLoadState(3);
                //隐藏软键盘
                InputMethodUtils.hideSoftInput(mPhoneEd);

                AccountInfo info = DataManager.getInstance().getAccountManager().getAccountInfo();
                if (getActivity() != null) {
                    LoginRouter.routeAfterLogin(getActivity(), info);
                }
            }

            @Override
            public void onFailure(LoadResult loadResult) {
                setLoadState(3);
                // 103: the phone number is already registered
                if (103 == loadResult.getErrorCode() && getActivity() != null) {
                    // Offers to log in with the number and password just entered, or to start
                    // over.
                    CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.app_dialog_tip));
                    builder.setMessage(getString(R.string.login_tip));
                    builder.setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // loginWithPassword reads the fields again, and they still hold the
                            // typed values because this button does not clear them.
                            loginWithPassword();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.regist_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the fields fires onTextChanged, which disables the register
                            // button again.
                            mPhoneEd.setText("");
                            mSmsCodeEd.setText("");
                            mPasswordEd.setText("");

                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        };
        // The loading state is shown only when register accepts the request; the callback clears
        // it either way.
        if (DataManager.getInstance().getAccountManager().register(0, callback, phoneNum, password, smsCode)) {
            setLoadState(0);
        }
    }

    /**
     * Checks the same phone and password rules as registration, but no SMS code; the first failure
     * toasts and returns before any request.
     */
    private void loginWithPassword() {
        String username = mPhoneEd.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getActivity(), R.string.phone_num_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isPhoneNumber(username)) {
            Toast.makeText(getActivity(), R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String password = mPasswordEd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isPassword(password)) {
            Toast.makeText(getActivity(), R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }

        if (DataManager.getInstance().getAccountManager().login(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult loadResult) {
                setLoadState(3);

                AccountInfo info = DataManager.getInstance().getAccountManager().getAccountInfo();
                if (getActivity() != null) {
                    LoginRouter.routeAfterLogin(getActivity(), info);
                }
            }

            @Override
            public void onFailure(LoadResult loadResult) {
                setLoadState(3);
                if (getActivity() != null) {
                    // Shows the message returned in the failed result, but only while the fragment
                    // is still attached.
                    Toast.makeText(getActivity(), loadResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, username, password)) {
            setLoadState(0);
        }
    }
}
