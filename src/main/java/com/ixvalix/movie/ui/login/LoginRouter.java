/*
 * Decides where a user goes after login, from the account's registration progress and state. For a
 * new third-party user it tries to finish registration with the profile the provider returned.
 * That path is a chain of asynchronous calls: a nickname check, retried with random suffixes or
 * after 500 ms delays, then a registration call, retried the same way. Between calls, the profile,
 * the loading callback and the remaining attempts sit in static fields, and resetState clears them
 * when the chain ends.
 */
package com.ixvalix.movie.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.data.manager.DataManager;

import java.util.Random;

public class LoginRouter {

    private static LoginCallback listener;
    private static String avatarUrl;
    private static String nickname;
    private static int gender;
    private static int retryCount = 0;

    /**
     * With regProgress 1 the write-info page opens. With 2, the state picks the outcome: 1 or less
     * marks loginSuccess and returns to main, while 2 or 3 shows the freezing reason or a fallback
     * tip. Any other progress or state leaves the user where they are.
     */
    public static void routeAfterLogin(final Activity activity, AccountInfo accountInfo){
        int regProgress = accountInfo.getRegProgress();
        if (1 == regProgress) { // 注册未完成
            openUserWriteInfo(activity);
        } else if (2 == regProgress) { // 注册完成
            int state = accountInfo.getState();
            if (1 >= state) { // 账号正常
                ActivityStack.loginSuccess = true;
                openMainPage(activity);
            } else if (2 == state || 3 == state) { // 账号被冻结
                String reason = accountInfo.getFreezingReason();
                if (!TextUtils.isEmpty(reason)) {
                    Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.login_frozen_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only a progress of 1 takes the automatic registration path; every other value, including 2,
     * goes through routeAfterLogin.
     */
    public static void routeAfterOpenIdLogin(final Activity activity, AccountInfo accountInfo, LoginCallback listener, String avatar, String nickname, int gender) {
        int regProgress = accountInfo.getRegProgress();
        if (1 == regProgress) {
            // 注册新用户第二步，
            autoRegisterWithProfile(activity, listener, avatar, nickname, gender);
        } else { // 已经注册过的用户，直接进行客户端路由处理
            routeAfterLogin(activity, accountInfo);
        }
    }

    private static void openUserWriteInfo(Activity activity) {
        Intent wi = new Intent(activity, UserWriteInfoActivity.class);
        activity.startActivity(wi);
    }

    private static void openUserWriteInfoWithProfile(Activity activity, String url, String name, int gender) {
        Intent wi = new Intent(activity, UserWriteInfoActivity.class);
        if (url != null) {
            wi.putExtra("avatar", url);
        }
        if (name != null) {
            wi.putExtra("nickname", name);
        }
        // gender is always put, even when 0, while avatar and nickname are added only when
        // non-null.
        wi.putExtra("gender", gender);
        activity.startActivity(wi);
    }

    private static void openMainPage(Activity activity) {
        ActivityStack.returnToMain(activity);
    }

    private static void resetState() {
        retryCount = 0;
        listener = null;
        avatarUrl = null;
        nickname = null;
        gender = 0;
    }

    /**
     * 自动完成一键登录第二步注册流程
     */
    private static void autoRegisterWithProfile(final Activity activity, LoginCallback listener, final String avatar, final String nickname, final int gender) {
        // Clearing first drops anything left by an earlier chain; the static listener is then set
        // from the parameter of the same name.
        resetState();
        // Automatic registration needs a non-empty nickname and a non-zero gender. Otherwise the
        // user fills in the gaps on the write-info page, prefilled with what was received.
        if (!TextUtils.isEmpty(nickname) && gender != 0) {
            // 第三方返回的信息完整，自动完成注册，失败尝试
            retryCount = 5;
            LoginRouter.listener = listener;
            LoginRouter.avatarUrl = avatar;
            LoginRouter.nickname = nickname;
            LoginRouter.gender = gender;
            retryLogin(activity, nickname);
        } else {
            // 信息不全，展示查缺补漏界面
            openUserWriteInfoWithProfile(activity, avatar, nickname, gender);
        }
    }

    /**
     * The nickname argument is the candidate being checked, while LoginRouter.nickname keeps the
     * provider's original. Loading is shown each time a check reports that it started.
     */
    private static void retryLogin(final Activity activity, final String nickname) {
        if (DataManager.getInstance().getUserManager().checkNicknameExists(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                // true means the candidate is taken; false lets registration go ahead with that
                // candidate.
                boolean registered = (Boolean) result.getData();
                if (registered) {
                    retryCount--;
                    if (retryCount <= 0) {
                        openUserWriteInfoWithProfile(activity, avatarUrl, LoginRouter.nickname, gender);
                        if (listener != null) {
                            listener.hideLoading();
                        }
                        resetState();
                    } else {
                        int end = 999;
                        Random random = new Random();
                        int randomNum = random.nextInt(end);
                        // Suffixes are appended to the original name, not to the previous
                        // candidate: nextInt(999) gives 0 to 998, so "Ann" may become "Ann417" and
                        // then "Ann52". With 5 attempts, the original and four suffixed candidates
                        // are checked before the write-info page opens.
                        retryLogin(activity, LoginRouter.nickname + randomNum);
                    }
                } else {
                    // The counter is refilled so registration gets its own 5 attempts.
                    retryCount = 5;
                    registerNewUser(activity, avatarUrl, nickname, gender);
                }
            }

            @Override
            public void onFailure(LoadResult result) {
                // A failed check uses up an attempt and repeats the same candidate after 500 ms.
                retryCount--;
                if (retryCount <= 0) {
                    openUserWriteInfoWithProfile(activity, avatarUrl, LoginRouter.nickname, gender);
                    if (listener != null) {
                        listener.hideLoading();
                    }
                    resetState();
                } else {
                    //两次查询时间间隔500ms
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryLogin(activity, nickname);
                        }
                    }, 500);
                }
            }
        }, nickname)) {
            if (listener != null) {
                listener.showLoading();
            }
        }
    }

    private static void registerNewUser(final Activity activity, final String avatar, final String nickname, final int gender) {
        // Registration sends a fixed birthday and the default province and city along with the
        // profile. On success both one-shot flags are set before returnToMain, so MainActivity
        // receives them.
        if (DataManager.getInstance().getUserManager().completeRegister(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                ActivityStack.registerSuccess = true;
                ActivityStack.loginSuccess = true;
                openMainPage(activity);
                if (listener != null) {
                    listener.hideLoading();
                }
                resetState();
            }

            @Override
            public void onFailure(LoadResult result) {
                // Failures share the counter refilled after the nickname check: up to 5 calls, 500
                // ms apart, before falling back to the write-info page with the original nickname.
                retryCount--;
                if (retryCount <= 0) {
                    openUserWriteInfoWithProfile(activity, avatarUrl, LoginRouter.nickname, LoginRouter.gender);
                    if (listener != null) {
                        listener.hideLoading();
                    }
                    resetState();
                } else {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerNewUser(activity, avatar, nickname, gender);
                        }
                    }, 500);
                }
            }
        }, nickname, gender, avatar, null, "1995-01-01", AppConfig.defaultProvince, AppConfig.defaultCity, "")) {
        }
    }
}
