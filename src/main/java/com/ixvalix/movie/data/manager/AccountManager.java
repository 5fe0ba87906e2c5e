package com.ixvalix.movie.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.AccountInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account: kept in SharedPreferences, changed by login, registration and refresh.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_ACCOUNT = "account_info";

    private final SharedPreferences preferences;
    private final ApiClient apiClient;
    private AccountInfo accountInfo;

    private final ApiClient.OnData<AccountInfo> keepAccount = new ApiClient.OnData<AccountInfo>() {
        @Override
        public void onData(AccountInfo data) {
            if (data != null) {
                accountInfo = data;
                saveAccountInfo();
            }
        }
    };

    AccountManager(Context context, ApiClient apiClient) {
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.apiClient = apiClient;
        accountInfo = AccountInfo.fromJson(preferences.getString(KEY_ACCOUNT, null), AccountInfo.class);
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        apiClient.setToken(accountInfo.getToken());
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void saveAccountInfo() {
        apiClient.setToken(accountInfo.getToken());
        preferences.edit().putString(KEY_ACCOUNT, accountInfo.toJson()).apply();
    }

    public void clearAccount() {
        accountInfo = new AccountInfo();
        saveAccountInfo();
    }

    /** True while no account is signed in. */
    public boolean isGuest() {
        return accountInfo.getAccountType() == 0;
    }

    public boolean loginByMobile(int requestId, ResultCallback callback, String mobile, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        return apiClient.post(requestId, callback, "account/login", params, AccountInfo.class, keepAccount);
    }

    public boolean login(int requestId, ResultCallback callback, String mobile, String password) {
        return loginByMobile(requestId, callback, mobile, password);
    }

    public void refreshAccountInfo(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "account", null, AccountInfo.class, keepAccount);
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }
}
