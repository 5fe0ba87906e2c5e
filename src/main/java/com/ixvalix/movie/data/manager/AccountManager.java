/*
 * Keeps one AccountInfo in memory and mirrors it as JSON in private SharedPreferences, loading it
 * at construction. Every change goes through saveAccountInfo. It first pushes the token into
 * ApiClient and the user id and type into AppConfig, then writes the JSON. Login, registration and
 * refresh replies pass through the keepAccount hook, which ApiClient runs on the main thread
 * before the caller's callback, so the callback already sees the new account. The other calls only
 * post form params to their endpoints and leave local state alone.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.data.bean.PhoneAccountInfo;
import com.ixvalix.movie.data.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account: kept in SharedPreferences, changed by login, registration and refresh.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_ACCOUNT = "account_info";
    private static final String KEY_VISITOR = "visitor_mode";

    private final SharedPreferences preferences;
    private final ApiClient apiClient;
    private AccountInfo accountInfo;

    /**
     * Shared hook for replies that carry an account. A reply without data hands it null and leaves
     * the current account as it was. A non-null one replaces the account whole and is saved at
     * once.
     */
    private final ApiClient.OnData<AccountInfo> keepAccount = new ApiClient.OnData<AccountInfo>() {
        @Override
        public void onData(AccountInfo data) {
            if (data != null) {
                accountInfo = data;
                saveAccountInfo();
            }
        }
    };

    /**
     * Package-private: DataManager creates the one instance and hands it the shared ApiClient.
     */
    AccountManager(Context context, ApiClient apiClient) {
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.apiClient = apiClient;
        accountInfo = AccountInfo.fromJson(preferences.getString(KEY_ACCOUNT, null), AccountInfo.class);
        // When fromJson gives nothing back, an empty AccountInfo takes its place. keepAccount and
        // clearAccount also assign only non-null values, so accountInfo is never null after this
        // point.
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        // Runs before any request is issued, so the first request after launch already carries the
        // saved token.
        useAccount();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Code that changes the object from getAccountInfo must call this. Otherwise the token in
     * ApiClient and the values in AppConfig stay stale and the change is lost at the next launch.
     * apply() writes to disk asynchronously.
     */
    public void saveAccountInfo() {
        useAccount();
        preferences.edit().putString(KEY_ACCOUNT, accountInfo.toJson()).apply();
    }

    /** Requests carry the account's token; web pages are told its user id and type. */
    private void useAccount() {
        apiClient.setToken(accountInfo.getToken());
        AppConfig.uid = accountInfo.getUserId();
        AppConfig.userType = accountInfo.getAccountType();
    }

    /**
     * Replaces the account with an empty one and saves it, so the ApiClient token and AppConfig's
     * uid and userType follow the empty account.
     */
    public void clearAccount() {
        accountInfo = new AccountInfo();
        saveAccountInfo();
    }

    /** True while no account is signed in. */
    public boolean isGuest() {
        return accountInfo.getAccountType() == 0;
    }

    /**
     * Goes by the account type alone, the same test as isGuest; the flag that saveVisitorMode
     * writes plays no part here.
     */
    public boolean isVisitor() {
        return isGuest();
    }

    public int getUserId() {
        return accountInfo.getUserId();
    }

    /** The signed-in user's profile, as the user manager keeps it. */
    public UserInfo getUserInfo() {
        // Needs DataManager.init to have run, because getInstance returns null before it.
        return DataManager.getInstance().getUserManager().getUserInfo();
    }

    /** Another user's page: a UserInfoEx. */
    public void loadUserInfo(int requestId, ResultCallback callback, int userId) {
        DataManager.getInstance().getUserManager().requestUserInfo(requestId, callback, userId);
    }

    /**
     * The reply's AccountInfo is kept through keepAccount before the callback runs, so the
     * callback can read the new token and user id.
     */
    public boolean loginByMobile(int requestId, ResultCallback callback, String mobile, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        return apiClient.post(requestId, callback, "account/login", params, AccountInfo.class, keepAccount);
    }

    public boolean login(int requestId, ResultCallback callback, String mobile, String password) {
        return loginByMobile(requestId, callback, mobile, password);
    }

    /**
     * Sends no params, only the X-Token header of the current account. A successful answer
     * replaces the account through keepAccount, and the boolean from post is dropped.
     */
    public void refreshAccountInfo(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "account", null, AccountInfo.class, keepAccount);
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }

    /** Keeps the account of a reply in local state: for the other managers that answer with one. */
    ApiClient.OnData<AccountInfo> accountKeeper() {
        return keepAccount;
    }

    /** Signs in with a third-party account (type 2 WeChat, 3 QQ, 4 Weibo); a new one gets regProgress 1. */
    public boolean loginByOpenId(int requestId, ResultCallback callback, int type, String openId, String accessToken,
                                 String refreshToken, String nickname, String avatar, int gender, String unionId,
                                 String region) {
        // ApiClient leaves null values out of the form body, so a missing unionId or region is
        // omitted rather than sent empty. type and gender go out as decimal text.
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("gender", gender);
        params.put("unionId", unionId);
        params.put("region", region);
        return apiClient.post(requestId, callback, "account/login/openid", params, AccountInfo.class, keepAccount);
    }

    /** Has the server send an SMS code to the phone. */
    public boolean sendSmsCode(int requestId, ResultCallback callback, String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        // No data type, so on success the callback's LoadResult carries null data.
        return apiClient.post(requestId, callback, "account/sms", params, null, null);
    }

    /** Checks the SMS code of a registered phone; answers the token that resetPassword takes. */
    public boolean verifySmsCode(int requestId, ResultCallback callback, String mobile, String smsCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        return apiClient.post(requestId, callback, "account/sms/verify", params, String.class, null);
    }

    /** Registers the phone with the SMS code sent to it; error 103 when the phone has an account. */
    public boolean register(int requestId, ResultCallback callback, String mobile, String password, String smsCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("smsCode", smsCode);
        return apiClient.post(requestId, callback, "account/register", params, AccountInfo.class, keepAccount);
    }

    public boolean resetPassword(int requestId, ResultCallback callback, String mobile, String password, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("token", token);
        // Nothing is kept locally; the signed-in account stays as it was.
        return apiClient.post(requestId, callback, "account/password/reset", params, null, null);
    }

    /** The user chose to look around without an account. */
    public void saveVisitorMode() {
        // Written with apply(), so the write to disk happens asynchronously.
        preferences.edit().putBoolean(KEY_VISITOR, true).apply();
    }

    /** Has the server send an SMS code to the phone the user binds. */
    public void requestSmsCode(int requestId, ResultCallback callback, String mobile) {
        // Uses the same endpoint as sendSmsCode; the boolean it returns is dropped.
        sendSmsCode(requestId, callback, mobile);
    }

    /** Asks whether the phone can be bound to this account; answers a PhoneAccountInfo. */
    public boolean checkPhone(int requestId, ResultCallback callback, String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        return apiClient.post(requestId, callback, "account/phone/check", params, PhoneAccountInfo.class, null);
    }

    /** Binds the phone with its SMS code and a password; error 103 when it has its own account, 108 when bound elsewhere. */
    public boolean bindPhone(Context context, int requestId, ResultCallback callback, String mobile, String password,
                             String smsCode) {
        return postBind(requestId, callback, mobile, password, smsCode, false);
    }

    /** Binds the phone after releasing it from the account that has it. */
    public boolean forceBindPhone(Context context, int requestId, ResultCallback callback, String mobile,
                                  String password, String smsCode) {
        return postBind(requestId, callback, mobile, password, smsCode, true);
    }

    /**
     * Shared by bindPhone and forceBindPhone. force goes out as the text "true" or "false". The
     * reply carries no data, and the local account is not updated by it.
     */
    private boolean postBind(int requestId, ResultCallback callback, String mobile, String password, String smsCode,
                             boolean force) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("smsCode", smsCode);
        params.put("force", force);
        return apiClient.post(requestId, callback, "account/phone/bind", params, null, null);
    }

    /** Tells the server the device's push id, so its pushes reach this account. */
    public void reportPushId(String pushId) {
        Map<String, Object> params = new HashMap<>();
        params.put("pushId", pushId);
        // Request id 0 and a null callback. ApiClient queues a null entry, removes it when the
        // reply comes and then stops, so the outcome reaches no one.
        apiClient.post(0, null, "account/push", params, null, null);
    }

    /** Without an account there are no unread messages to count. */
    public boolean isUnreadUpdateDisabled() {
        return isGuest();
    }

    /**
     * Same as removeCallback: drops every pending request of this callback.
     */
    public void removeListener(Object callback) {
        removeCallback(callback);
    }
}
