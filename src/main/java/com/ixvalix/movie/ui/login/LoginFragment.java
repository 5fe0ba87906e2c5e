/*
 * Runs the login screen: phone login, three third-party logins, visitor entry, and links to
 * registration, password reset and the two agreement texts. A text watcher enables the login
 * button only for long enough input. Each action in onClick is replaced by a toast while AppConfig
 * requires the agreement checkbox and it is unchecked. Phone login goes through the account
 * manager and then LoginRouter.routeAfterLogin. Third-party login runs a LoginRequest that calls
 * back here, then an open-id login whose result goes to LoginRouter.routeAfterOpenIdLogin, with
 * this fragment as the LoginCallback. setPageState(0) and setPageState(3) are the loading and idle
 * states.
 */
package com.ixvalix.movie.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseFragment;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.InputMethodUtils;
import com.ixvalix.common.utils.InputValidator;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.AgreementUrls;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.auth.LoginListener;
import com.ixvalix.movie.baseservice.auth.LoginRequest;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.settings.MessageDialog;
import com.ixvalix.movie.widget.MaxLengthFilter;

/**
 * 登录界面
 */
public class LoginFragment extends BaseFragment implements TextWatcher, View.OnClickListener, LoginListener, LoginCallback {

    /**
     * Set while a third-party LoginRequest runs, from a started login until its success or error
     * callback.
     */
    private boolean loggingIn = false;
    private EditText mobileInput;
    private EditText passwordInput;
    private TextView loginButton;
    /**
     * The four button styles are loaded in onCreateContentView and applied by updateLoginButton.
     */
    private Drawable enabledBackground;
    private Drawable disabledBackground;
    private int enabledTextColor;
    private int disabledTextColor;
    private CheckBox protocolCheckBox;

    /**
     * Shows the given text in a MessageDialog whose positive and negative buttons both just
     * dismiss it.
     */
    private void showAlert(String text) {
        MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(getActivity());
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setContent(text);
        builder.create().show();
    }

    /**
     * Builds the form and wires every click target except the two agreement links to onClick. It
     * then restores the last mobile number and loads the enabled and disabled button styles.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_phone_login_loginpage, null);
        mobileInput = (EditText) view.findViewById(R.id.login_mobile);
        mobileInput.addTextChangedListener(this);
        // The mobile field gets a MaxLengthFilter built with 11 and the password field one built
        // with 16; separately, updateLoginButton requires at least 11 and 6 characters.
        mobileInput.setFilters(new InputFilter[] { new MaxLengthFilter(getActivity(), 11) });
        passwordInput = (EditText) view.findViewById(R.id.login_password);
        passwordInput.addTextChangedListener(this);
        passwordInput.setFilters(new InputFilter[] { new MaxLengthFilter(getActivity(), 16) });
        loginButton = (TextView) view.findViewById(R.id.login);
        // Starts disabled; updateLoginButton works out the real state at the end of this method.
        loginButton.setEnabled(false);

        loginButton.setOnClickListener(this);
        view.findViewById(R.id.regidter).setOnClickListener(this);
        view.findViewById(R.id.login_forget_password).setOnClickListener(this);
        view.findViewById(R.id.login_openid_weixin).setOnClickListener(this);
        view.findViewById(R.id.login_openid_qq).setOnClickListener(this);
        view.findViewById(R.id.login_openid_weibo).setOnClickListener(this);
        view.findViewById(R.id.login_visitor).setOnClickListener(this);
        // If the checkbox is not found, this field stays null, and the null checks in onClick then
        // let every action through.
        protocolCheckBox = view.findViewById(R.id.user_protocol_checkbox);
        view.findViewById(R.id.user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(AgreementUrls.getUserProtocol());
            }
        });

        view.findViewById(R.id.user_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(AgreementUrls.getUserPrivacy());
            }
        });

        SharedPreferences prefs = AppPreferences.getDefault(getActivity());
        // This key is written after a successful phone login in attemptLogin.
        String accountMobile = prefs.getString("account_mobile", null);
        if (!TextUtils.isEmpty(accountMobile)) {  // 显示上次登录的手机号
            mobileInput.setText(accountMobile);
            mobileInput.setSelection(accountMobile.length());
        }

        // Reads the theme's color_primary_40 for the disabled text color and falls back to
        // color_white_40 when the theme lacks it; the TypedArray is recycled right after.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[] {
                R.attr.color_primary_40
        });
        int themePrimaryColor40 = a.getColor(0, getResources().getColor(R.color.color_white_40));
        a.recycle();

        enabledTextColor = getResources().getColor(R.color.color_black);
        enabledBackground = getResources().getDrawable(R.drawable.shape_yellow_coner2dp);
        disabledTextColor = themePrimaryColor40;
        disabledBackground = getResources().getDrawable(R.drawable.comment_input_bg2);

        // Needed here because setText on the saved number already ran updateLoginButton through
        // the watcher, before the colors and backgrounds above were assigned.
        updateLoginButton();
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so editing either one re-evaluates the button.
        updateLoginButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Enabled only when the mobile has 11 or more characters and the password 6 or more. A
     * 10-character mobile keeps it disabled, while an 11-character mobile with "abc123" enables
     * it.
     */
    private void updateLoginButton() {
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(mobile) ||
                TextUtils.isEmpty(password) ||
                mobile.length() < 11 ||
                password.length() < 6) {
            loginButton.setEnabled(false);
            loginButton.setTextColor(disabledTextColor);
            loginButton.setBackgroundDrawable(disabledBackground);
        } else {
            loginButton.setEnabled(true);
            loginButton.setTextColor(enabledTextColor);
            loginButton.setBackgroundDrawable(enabledBackground);
        }
    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onDialogCancelled() {

    }

    @Override
    protected boolean isTitleTransparent() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "LoginFragment";
    }

    @Override
    public void onClick(View view) {
        // Each case repeats the same agreement check: with the check required and the box present
        // but unchecked, a toast replaces the action.
        switch (view.getId()) {
            case R.id.login:
                if(AppConfig.isProtocolCheckRequired() && protocolCheckBox != null && !protocolCheckBox.isChecked()){
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                }else {
                    attemptLogin();
                }
                break;
            case R.id.login_forget_password:
                if(AppConfig.isProtocolCheckRequired() && protocolCheckBox != null && !protocolCheckBox.isChecked()){
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
                    getActivity().startActivity(intent);
                    // Tracking events are sent only when the action goes ahead, after the next
                    // screen is started.
                    EventTracker.onEvent(getContext().getApplicationContext(), "login_forgotpassword_click");
                }
                break;
            case R.id.regidter:
                if(AppConfig.isProtocolCheckRequired() && protocolCheckBox != null && !protocolCheckBox.isChecked()){
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    getActivity().startActivity(intent);
                    EventTracker.onEvent(getContext().getApplicationContext(), "login_newuserregister_click");
                }
                break;
            case R.id.login_openid_weixin:
                if(AppConfig.isProtocolCheckRequired() && protocolCheckBox != null && !protocolCheckBox.isChecked()){
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                }else {
                    // The numbers 2, 3 and 4 are the login types passed to LoginRequest.login, and
                    // they are mapped back to names for tracking after success.
                    loginWithThirdParty(2);
                }
                break;
            case R.id.login_openid_qq:
                if(AppConfig.isProtocolCheckRequired() && protocolCheckBox != null && !protocolCheckBox.isChecked()){
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                }else {
                    loginWithThirdParty(3);
                }
                break;
            case R.id.login_openid_weibo:
                if(AppConfig.isProtocolCheckRequired() && protocolCheckBox != null && !protocolCheckBox.isChecked()){
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                }else {
                    loginWithThirdParty(4);
                }
                break;
            case R.id.login_visitor:
                if(AppConfig.isProtocolCheckRequired() && protocolCheckBox != null && !protocolCheckBox.isChecked()){
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                }else {
                    // Visitor entry saves visitor mode and the account info before returnToMain,
                    // and this method makes no server call.
                    DataManager.getInstance().getAccountManager().saveVisitorMode();
                    DataManager.getInstance().getAccountManager().saveAccountInfo();
                    ActivityStack.returnToMain(getActivity());
                    EventTracker.onEvent(getContext().getApplicationContext(), "login_visitorpattern_click");
                }
                break;
        }
    }

    /**
     * Checks run in order: empty phone, phone format, empty password, password validity. The first
     * failure shows its toast and stops.
     */
    private void attemptLogin() {
        final String phone = mobileInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.phone_num_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!InputValidator.isPhoneNumber(phone)){
            Toast.makeText(getActivity().getApplicationContext(), R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String password = passwordInput.getText().toString();
        if(TextUtils.isEmpty(password)){
            Toast.makeText(getActivity().getApplicationContext(), R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!InputValidator.isValidPassword(password)) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.password_null, Toast.LENGTH_SHORT).show();
            return;
        }

        // Loading is shown and the keyboard hidden only when loginByMobile returns true; the
        // callback later clears loading on both success and failure.
        if (DataManager.getInstance().getAccountManager().loginByMobile(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                // Loading is cleared first, whether or not the fragment still has an activity.
                setPageState(3);
                // The reply can come after the fragment has lost its activity; nothing below runs
                // then.
                if (getActivity() != null) {
                    // commit writes synchronously, and onCreateContentView puts the saved number
                    // back into the field next time.
                    AppPreferences.getDefault(getActivity()).edit().putString("account_mobile", phone).commit();
                    AccountInfo accountInfo = DataManager.getInstance().getAccountManager().getAccountInfo();
                    // Routing uses the account info the manager holds after the login. It may open
                    // the write-info page, return to main, or only show a frozen-account toast.
                    LoginRouter.routeAfterLogin(getActivity(), accountInfo);
                    EventTracker.onEventWithParam(getContext().getApplicationContext(), "login_success", "loginType", "mobile");
                }
            }

            @Override
            public void onFailure(LoadResult result) {
                // A failed login only clears loading; this callback shows no message.
                setPageState(3);
            }
        }, phone, password)) {
            setPageState(0);
            InputMethodUtils.hideSoftInput(mobileInput);
        }
    }

    /**
     * 第三方登录
     */
    private void loginWithThirdParty(int type) {
        // This fragment is the LoginListener, so the request reports back through
        // onThirdPartyLoginSuccess or onThirdPartyLoginError.
        LoginRequest loginRequest = new LoginRequest(getActivity(), LoginFragment.this);
        boolean started = loginRequest.login(type);
        // Loading and the flag are set only when login reports that it started.
        if (started) {
            setPageState(0);
            loggingIn = true;
        }
    }

    /**
     * Called by LoginRequest once the provider login completes; it turns the provider's data into
     * an open-id login with the account manager.
     */
    @Override
    public void onThirdPartyLoginSuccess(LoginRequest loginRequest) {
        loggingIn = false;
        int type = loginRequest.getType();
        // All profile fields are copied out before release below, and the callbacks use these
        // copies.
        final String openId = loginRequest.getOpenId();
        final String accessToken = loginRequest.getAccessToken();
        final String refreshToken = loginRequest.getRefreshToken();
        final String nickname = loginRequest.getNickname();
        final String avatar = loginRequest.getAvatar();
        final int gender = loginRequest.getGender();
        final String region = loginRequest.getRegion();
        final String unionId = loginRequest.getUnionId();
        loginRequest.release();

        // Loading was already shown when the third-party login started; it is cleared when no
        // request starts.
        if (DataManager.getInstance().getAccountManager().loginByOpenId(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                // Loading is cleared before the activity check, as in the phone login path.
                setPageState(3);
                AccountInfo accountInfo = DataManager.getInstance().getAccountManager().getAccountInfo();

                // The callback can arrive after the fragment has lost its activity, so the
                // routing, the preference and the tracking happen only while one is present.
                if(getActivity() != null) {
                    // Passing this fragment lets LoginRouter show and hide loading while it
                    // registers a new user automatically.
                    LoginRouter.routeAfterOpenIdLogin(getActivity(), accountInfo, LoginFragment.this, avatar, nickname, gender);

                    SharedPreferences preferences = AppPreferences.getByName(getActivity(), "isFirstOpenLogin");
                    // The flag is read with a default of true, written false once, and then left
                    // alone.
                    if (preferences.getBoolean("isFirstOpenLogin", true)) {
                        preferences.edit().putBoolean("isFirstOpenLogin", false).commit();
                    }

                    // Any type other than 2 or 3 is reported as "weibo".
                    String from = "";
                    if (type == 2) {
                        from = "wechat";
                    } else if (type == 3){
                        from = "qq";
                    } else {
                        from = "weibo";
                    }
                    EventTracker.onEventWithParam(getContext().getApplicationContext(), "login_success", "loginType", from);
                }
            }

            @Override
            public void onFailure(LoadResult result) {
                setPageState(3);
            }
        }, type, openId, accessToken, refreshToken, nickname, avatar, gender, unionId, region)) {

        } else {
            setPageState(3);
        }
    }

    @Override
    public void onThirdPartyLoginError(LoginRequest loginRequest) {
        // Clears the flag and loading and releases the request, without any message to the user.
        loggingIn = false;
        setPageState(3);
        loginRequest.release();
    }

    /**
     * LoginRouter calls showLoading and hideLoading around its nickname checks and registration
     * retries.
     */
    @Override
    public void showLoading() {
        setPageState(0);
    }

    @Override
    public void hideLoading() {
        setPageState(3);
    }
}
