/*
 * Shows the login entry screen in one of two layouts, picked by the "quick" argument, and starts
 * third-party, phone, registration or visitor sign-in from its buttons. Third-party buttons go
 * through loginWith, where a LoginRequest does the platform sign-in and calls back
 * onThirdPartyLoginSuccess or onThirdPartyLoginError. On success the platform credentials are
 * passed to the account manager's loginByOpenId, whose reply arrives in accountCallback; that
 * callback clears the loading state, hands routing to LoginRouter and sends tracking events.
 * quickMode, set in createContentView, decides the layout and which event names are sent, and
 * onStop unregisters accountCallback from the account manager.
 */
package com.ixvalix.movie.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseFragment;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.AgreementUrls;
import com.ixvalix.movie.MovieApplication;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.auth.LoginListener;
import com.ixvalix.movie.baseservice.auth.LoginRequest;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.settings.ProtocolDialog;

public class OpenIdLoginFragment extends BaseFragment implements View.OnClickListener, LoginListener, LoginCallback {

    /**
     * Cycled by the tip animation in createContentView; onAnimationEnd wraps the index to 0 after
     * reaching 2, so this array must hold exactly three entries: a fourth would never show, and
     * fewer than three would index past the end.
     */
    private String tips[] = {"“ 全网好资源，想看就能看 ”", "“ 评分识电影，一看就明了 ”", "“ 阿影给你讲，表妹陪你看 ”"};
    private TextView tipView;
    private int tipIndex;
    /**
     * Found only in the full layout, so it stays null in quick mode, and the consent checks in
     * onClick then always let the action through.
     */
    private CheckBox protocolCheck;

    /**
     * Both buttons only dismiss the dialog; confirming does not tick protocolCheck, so the user
     * still has to check the box before signing in.
     */
    private void showProtocolDialog(String url) {
        ProtocolDialog.Builder dialogBuilder = new ProtocolDialog.Builder(getActivity());
        dialogBuilder.setConfirmListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setCancelListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        dialogBuilder.setUrl(url);

        dialogBuilder.create().show();
    }


    /**
     * Read from the arguments before anything is inflated; without arguments, or without the
     * "quick" key, the full layout is used.
     */
    private boolean quickMode = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            this.quickMode = args.getBoolean("quick", false);
        }
        View rootView;
        if (!quickMode) {
            // Full layout: three third-party buttons, phone login, visitor entry, the consent
            // checkbox with its two agreement links, and the rotating tip text.
            rootView = inflater.inflate(R.layout.activity_openid_login, null);

            rootView.findViewById(R.id.login_openid_qq).setOnClickListener(this);
            rootView.findViewById(R.id.login_openid_weibo).setOnClickListener(this);
            rootView.findViewById(R.id.login_openid_weixin).setOnClickListener(this);

            rootView.findViewById(R.id.quick_login).setOnClickListener(this);
            rootView.findViewById(R.id.login_visitor).setOnClickListener(this);
            protocolCheck = (CheckBox) rootView.findViewById(R.id.user_protocol_checkbox);
            rootView.findViewById(R.id.user_protocol).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = AgreementUrls.getUserProtocolUrl();
                    showProtocolDialog(url);
                }
            });
            rootView.findViewById(R.id.user_privacy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = AgreementUrls.getPrivacyPolicyUrl();
                    showProtocolDialog(url);
                }
            });

            ImageView loginImageView = (ImageView) rootView.findViewById(R.id.login_image);
            loginImageView.setImageResource(R.drawable.bg_login_1080_1920);

            tipView = (TextView) rootView.findViewById(R.id.login_tip);
            // The animation restarts itself from onAnimationEnd, so the tips keep cycling for as
            // long as the animation keeps running on tipView.
            final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.login_tip);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Steps to the next tip and wraps around, for example 0 → 1 → 2, then 2 → 3
                    // which resets to 0.
                    tipIndex++;
                    if (tipIndex > 2) {
                        tipIndex = 0;
                    }
                    tipView.setText(tips[tipIndex]);
                    // reset() is needed before start() so the animation runs again from its
                    // beginning rather than staying in its ended state.
                    anim.reset();
                    anim.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tipView.startAnimation(anim);
            tipIndex = 0;
            // Setting the text right after starting the animation makes the first tip visible
            // during the first run; later tips are set in onAnimationEnd.
            tipView.setText(tips[tipIndex]);
        } else {
            // Quick layout: no consent checkbox and no tip view, but it adds a register button and
            // a cancel button that closes the activity.
            rootView = inflater.inflate(R.layout.activity_login_quick, null);
            rootView.findViewById(R.id.login_openid_qq).setOnClickListener(this);
            rootView.findViewById(R.id.login_openid_weibo).setOnClickListener(this);
            rootView.findViewById(R.id.login_openid_weixin).setOnClickListener(this);
            rootView.findViewById(R.id.quick_login).setOnClickListener(this);
            rootView.findViewById(R.id.quick_register).setOnClickListener(this);
            rootView.findViewById(R.id.cancel).setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    protected String getFragmentTag() {
        return "OpenIdLoginFragment";
    }

    @Override
    public void onPageEnter() {
    }

    @Override
    public void onPageLeave() {
    }

    /**
     * Every action except cancel first runs the same consent gate: only when AppConfig requires
     * consent, the checkbox exists and it is unchecked does it show a toast and stop. Past the
     * gate, ensureInitialized runs before any sign-in work, then a tracking event whose name
     * depends on quickMode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_openid_weibo: {
                if (AppConfig.isProtocolConsentRequired() && protocolCheck != null && !protocolCheck.isChecked())
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                else {
                    ((MovieApplication) getActivity().getApplication()).ensureInitialized();
                    // Type 4 is Weibo; the success handler reports any type other than 2 or 3 as
                    // "weibo".
                    loginWith(4);
                    if (!quickMode) {
                        EventTracker.onEventWithParam(getContext(), "bootanimation_login", "loginType", "weibo");
                    } else {
                        EventTracker.onEventWithParam(getContext().getApplicationContext(), "loginwindow_login_click", "loginType", "weibo");
                    }
                }
                break;
            }
            case R.id.login_openid_qq: {
                if (AppConfig.isProtocolConsentRequired() && protocolCheck != null && !protocolCheck.isChecked())
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                else {
                    ((MovieApplication) getActivity().getApplication()).ensureInitialized();

                    // Type 3 is QQ, matching the "qq" source in the success handler.
                    loginWith(3);
                    if (!quickMode) {
                        EventTracker.onEventWithParam(getContext(), "bootanimation_login", "loginType", "qq");
                    } else {
                        EventTracker.onEventWithParam(getContext().getApplicationContext(), "loginwindow_login_click", "loginType", "qq");
                    }
                }
                break;
            }
            case R.id.login_openid_weixin: {
                if (AppConfig.isProtocolConsentRequired() && protocolCheck != null && !protocolCheck.isChecked())
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                else {
                    ((MovieApplication) getActivity().getApplication()).ensureInitialized();
                    // Type 2 is WeChat, matching the "wechat" source in the success handler.
                    loginWith(2);
                    if (!quickMode) {
                        EventTracker.onEventWithParam(getContext(), "bootanimation_login", "loginType", "wechat");
                    } else {
                        EventTracker.onEventWithParam(getContext().getApplicationContext(), "loginwindow_login_click", "loginType", "wechat");
                    }
                }

                break;
            }
            case R.id.quick_login: {
                if (AppConfig.isProtocolConsentRequired() && protocolCheck != null && !protocolCheck.isChecked())
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                else {

                    ((MovieApplication) getActivity().getApplication()).ensureInitialized();

                    // Phone login goes on in LoginActivity; this fragment only records the click.
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    if (!quickMode) {
                        EventTracker.onEventWithParam(getContext(), "bootanimation_login", "loginType", "mobile");
                    } else {
                        EventTracker.onEventWithParam(getContext().getApplicationContext(), "loginwindow_loginbutton_click", "loginType", "mobile");
                    }
                }
                break;
            }
            case R.id.quick_register: {
                if (AppConfig.isProtocolConsentRequired() && protocolCheck != null && !protocolCheck.isChecked())
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                else {
                    ((MovieApplication) getActivity().getApplication()).ensureInitialized();

                    // The register button exists only in the quick layout.
                    Intent intent = new Intent(getContext(), RegisterActivity.class);
                    startActivity(intent);

                    //注册使用的事件统计
                    EventTracker.onEvent(getContext().getApplicationContext(), "loginwindow_phoneregister_click");
                }
                break;
            }
            case R.id.cancel: {
                // Cancel skips the consent gate and ensureInitialized; it only closes the host
                // activity.
                getActivity().finish();
                break;
            }
            case R.id.login_visitor: {
                if (AppConfig.isProtocolConsentRequired() && protocolCheck != null && !protocolCheck.isChecked())
                    Toast.makeText(getContext(), "请阅读《用户协议》很《隐私政策》", Toast.LENGTH_SHORT).show();
                else {
                    ((MovieApplication) getActivity().getApplication()).ensureInitialized();

                    // The stored account is cleared before visitor mode is saved, so the app
                    // enters the main screen without the previous user's data.
                    DataManager.getInstance().getAccountManager().clearAccount();
                    DataManager.getInstance().getAccountManager().saveVisitorMode();

                    ActivityStack.enterMain(getActivity());
                    if (!quickMode) {
                        // Quick mode sends no tracking event for visitor entry.
                        EventTracker.onEvent(getContext(), "bootanimation_tourists");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The loading state is shown only when login accepts the request; if it returns false, nothing
     * is shown, so nothing needs to be hidden.
     */
    private void loginWith(int authType) {
        LoginRequest request = new LoginRequest(getContext(), this);
        if (request.login(authType)) {
            showLoading();
        }
    }

    @Override
    public void onThirdPartyLoginSuccess(LoginRequest request) {
        // Every value is copied out before release below; the copies are final so the callback can
        // still use the avatar, nickname and type after the request is gone.
        final int type = request.getType();

        final String uid = request.getOpenId();
        final String accessToken = request.getAccessToken();
        final String refreshToken = request.getRefreshToken();
        final String screenName = request.getNickname();
        final String userImageUrl = request.getAvatar();
        final int gender = request.getGender();
        final String region = request.getRegion();
        final String unionId = request.getUnionId();
        request.release();

        // Kept in a field so onStop can remove it from the account manager. Each success replaces
        // it, so only the latest callback gets removed.
        accountCallback = new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                // A null activity means the fragment is no longer attached; the reply is then
                // ignored, including the loading state and the tracking.
                if (getActivity() != null) {
                    hideLoading();

                    AccountInfo info = DataManager.getInstance().getAccountManager().getAccountInfo();
                    LoginRouter.routeAfterOpenIdLogin(getActivity(), info, OpenIdLoginFragment.this, userImageUrl, screenName, gender);

                    //存入：是否是第一次打开的标识
                    SharedPreferences sharedPreferences = AppPreferences.getByName(getContext(), "isFirstOpenLogin");
                    // The flag defaults to true and is written false on the first successful
                    // login; commit writes it synchronously before tracking goes on.
                    boolean isFirstOpen = sharedPreferences.getBoolean("isFirstOpenLogin", true);
                    if (isFirstOpen) {
                        sharedPreferences.edit().putBoolean("isFirstOpenLogin", false).commit();
                    }

                    String source;
                    // Maps the authorization type back to the tracking source, e.g. type 3 → "qq";
                    // type 4 and any other value → "weibo".
                    if (type == 2) {
                        source = "wechat";
                    } else if (type == 3) {
                        source = "qq";
                    } else {
                        source = "weibo";
                    }
                    if (!quickMode) {
                        EventTracker.onEventWithParam(getActivity().getApplicationContext(), "bootanimation_login_success", "loginType", source);
                    } else {
                        EventTracker.onEventWithParam(getActivity().getApplicationContext(), "loginwindow_login_success", "loginType", source);
                    }
                }
            }

            @Override
            public void onFailure(LoadResult result) {
                if (getActivity() != null) {
                    hideLoading();
                }
            }
        };

        // The result arrives through accountCallback, which sends the success tracking once the
        // server has signed the account in.
        boolean ret = DataManager.getInstance().getAccountManager().loginByOpenId(0, accountCallback, type, uid, accessToken, refreshToken, screenName, userImageUrl, gender, unionId, region);
        // If loginByOpenId returns false, the loading state that loginWith showed is cleared here
        // right away.
        if (!ret) {
            hideLoading();
        }
    }

    @Override
    public void onThirdPartyLoginError(LoginRequest request) {
        // Platform sign-in failed: clear the loading state and release the request; no server call
        // is made.
        hideLoading();
        request.release();
    }

    private ResultCallback accountCallback;

    @Override
    public void showLoading() {
        // The loading state is shown by passing 0 to setLoadState and cleared by passing 3.
        setLoadState(0);
    }

    @Override
    public void hideLoading() {
        setLoadState(3);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null until a third-party sign-in has succeeded, so the guard skips removal before any
        // server login was made.
        if (accountCallback != null) {
            DataManager.getInstance().getAccountManager().removeCallback(accountCallback);
        }
    }
}
