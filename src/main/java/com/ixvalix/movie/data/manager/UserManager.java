/*
 * Wraps the user endpoints of ApiClient: the nickname check, the registration profile, the user's
 * own and other users' pages, logout and push binding. Profiles loaded for the signed-in user go
 * through keepUserInfo into the cached userInfo. Account data (user id, guest state, phone flag)
 * is read from AccountManager. completeRegister updates AccountManager through its keeper, and
 * logout clears it. syncState reaches the message, follow and activity managers through the
 * DataManager singleton and asks each one to reload.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.bean.UserInfoEx;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's profile: the nickname check and the profile that completes a registration.
 */
public class UserManager {

    private final ApiClient apiClient;
    private final AccountManager accountManager;
    /**
     * Starts as an empty bean, so getUserInfo never returns null, even before the first load.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * The one place a loaded profile becomes the cache; a null response keeps the previous profile
     * instead of wiping it.
     */
    private final ApiClient.OnData<UserInfo> keepUserInfo = new ApiClient.OnData<UserInfo>() {
        @Override
        public void onData(UserInfo data) {
            if (data != null) {
                userInfo = data;
            }
        }
    };

    UserManager(ApiClient apiClient, AccountManager accountManager) {
        this.apiClient = apiClient;
        this.accountManager = accountManager;
    }

    /** Answers Boolean true when another user has the nickname. */
    public boolean checkNicknameExists(int requestId, ResultCallback callback, String nickname) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        // No OnData handler is passed, so the answer goes only to the callback and nothing is
        // cached.
        return apiClient.post(requestId, callback, "users/nickname-taken", params, Boolean.class, null);
    }

    /** Saves the profile of a new account, which completes its registration (regProgress 2). */
    public boolean completeRegister(int requestId, ResultCallback callback, String nickname, int gender, String avatar,
                                    String inviteCode, String birthday, String province, String city, String signature) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("gender", gender);
        params.put("avatar", avatar);
        params.put("inviteCode", inviteCode);
        params.put("birthday", birthday);
        params.put("province", province);
        params.put("city", city);
        params.put("signature", signature);
        // The AccountInfo response goes to AccountManager's keeper, so the account is updated, not
        // userInfo.
        return apiClient.post(requestId, callback, "users/me/profile", params, AccountInfo.class,
                accountManager.accountKeeper());
    }

    /** The signed-in user's profile as last loaded (empty before the first load); its phone is the account's. */
    public UserInfo getUserInfo() {
        // The phone flag is copied from the account on every call, so it is current even when the
        // cached profile is old. Note that this changes the cached bean itself.
        userInfo.setHasMobile(accountManager.getAccountInfo().hasMobile());
        return userInfo;
    }

    public void loadUserInfo(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "users/me", null, UserInfo.class, keepUserInfo);
    }

    public void refreshUserInfo(ResultCallback callback) {
        // Request id 0 is the same id that syncState and bindPushToken use for requests with no
        // caller-specific id.
        loadUserInfo(0, callback);
    }

    /** The profile carries the IM id too. */
    public void loadImUserInfo(int requestId, ResultCallback callback) {
        loadUserInfo(requestId, callback);
    }

    /** Signs out: the server ends the session, then the account kept here is cleared. */
    public void logout(int requestId, ResultCallback callback) {
        // There is no response type, only a signal. The local account is cleared in onData, after
        // the server answers, not before the request is sent.
        apiClient.post(requestId, callback, "account/logout", null, null, new ApiClient.OnData<Object>() {
            @Override
            public void onData(Object data) {
                accountManager.clearAccount();
            }
        });
    }

    /** Binds the device's push token to the signed-in account. */
    public void bindPushToken(int platform, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("token", token);
        // Sent with request id 0, no callback and no handler, so the outcome reaches no one.
        apiClient.post(0, null, "account/push", params, null, null);
    }

    /** Loads what the main screen shows of the user: unread messages, new follow posts, the gift activity. */
    public void syncState() {
        DataManager dataManager = DataManager.getInstance();
        // Guests skip the unread and follow counts; the gift activity is loaded for everyone.
        if (!accountManager.isGuest()) {
            dataManager.getMessageManager().loadUnreadCount(0, null);
            dataManager.getFollowManager().loadNewCount(0, null);
        }
        dataManager.getUserActivityManager().loadUserActivity(0, null);
    }

    public UserInfo getCurrentUser() {
        return getUserInfo();
    }

    public int getUserId() {
        return accountManager.getAccountInfo().getUserId();
    }

    public boolean isGuest() {
        return accountManager.isGuest();
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }

    /** The signed-in user's page (a UserInfoEx); its profile is kept as getUserInfo(). */
    public void requestMyUserInfo(int requestId, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends the account's own user id to the same endpoint that requestUserInfo uses for other
        // users.
        params.put("userId", getUserId());
        apiClient.post(requestId, callback, "users/detail", params, UserInfoEx.class, new ApiClient.OnData<UserInfoEx>() {
            @Override
            public void onData(UserInfoEx data) {
                // Only the embedded profile is cached. A null page becomes null here, which
                // keepUserInfo ignores, so the old cache stays.
                keepUserInfo.onData(data != null ? data.getUserInfo() : null);
            }
        });
    }

    /** Another user's page (a UserInfoEx), with the viewer's relation to that user. */
    public void requestUserInfo(int requestId, ResultCallback callback, int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // No handler is passed, so another user's page never replaces the cached own profile.
        apiClient.post(requestId, callback, "users/detail", params, UserInfoEx.class, null);
    }
}
