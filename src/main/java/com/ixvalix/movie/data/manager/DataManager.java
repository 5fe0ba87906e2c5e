package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.ixvalix.movie.R;

/**
 * The app's data layer: one instance, made by init(Context) when the application starts, holding the
 * sub-managers.
 */
public class DataManager {

    private static DataManager instance;

    private final Context context;
    private final ApiClient apiClient;
    private final AccountManager accountManager;

    private DataManager(Context context) {
        this.context = context.getApplicationContext();
        this.apiClient = new ApiClient(this.context.getString(R.string.api_base_url));
        this.accountManager = new AccountManager(this.context, apiClient);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
    }

    public static DataManager getInstance() {
        return instance;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }
}
