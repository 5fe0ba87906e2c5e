/*
 * Sets up the process in onCreate with the version name, folders, first-run flags and data layer.
 * The ad SDK, push and server configuration are left to ensureInitialized. The initialized and
 * loading flags, together with the readyCallbacks queue, let screens wait for the configuration
 * reply through whenReady. setReady empties that queue whether the load succeeds or fails.
 * currentActivity holds the main screen that Navigator.returnToMain checks, and exitApp clears it.
 */
package com.ixvalix.movie;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.zenvabex.bc.listeners.OnInitResultListener;
import cn.zenvabex.bc.manager.BCManager;

import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.baseservice.push.MyPushService;
import com.ixvalix.movie.config.PathConfig;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.ui.login.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts the data layer, and once the user has agreed to the privacy terms the
 * ad SDK, push and the server's configuration; tracks the current main activity.
 */
public class MovieApplication extends Application {

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * whenReady posts its check here, so loading and readyCallbacks are read on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks queued while the configuration loads; setReady empties it.
     */
    private final List<ReadyCallback> readyCallbacks = new ArrayList<>();
    private Activity currentActivity;
    /**
     * initialized stops a second start, and loading is true only between ensureInitialized and the
     * configuration's reply.
     */
    private boolean initialized;
    private boolean loading;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The version name is later sent with loadConfig, and if the package lookup fails
            // AppConfig.appVersion keeps its prior value.
            AppConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default
        }
        // These run on every start, before any screen and whether or not ensureInitialized is ever
        // called.
        PathConfig.init(this);
        FirstRunChecker.init(this);
        DataManager.init(this);
    }

    /** The emulated process ends (Robolectric's host, after each test): the replies still on their way are dropped. */
    @Override
    public void onTerminate() {
        super.onTerminate();
        DataManager.terminate();
    }

    /**
     * Starts the ad SDK and push and loads the server's configuration, once; later calls do nothing. Until
     * the configuration has come (or failed), whenReady waits.
     */
    public void ensureInitialized() {
        if (initialized) {
            return;
        }
        // Set before any SDK call, so a second call returns at once even while the first is still
        // loading.
        initialized = true;
        // From here on, whenReady queues callbacks instead of running them.
        loading = true;
        // The ad SDK's init result is ignored, so readiness depends only on the configuration
        // load.
        BCManager.getInstance(this).initAdSDK(new OnInitResultListener() {
            @Override
            public void onResult(boolean success, String msg) {
            }
        }, getString(R.string.bc_app_id), getString(R.string.bc_api_end));
        MyPushService.registerPush(this);
        // Both outcomes call setReady, so a failed load never leaves waiters hanging.
        DataManager.getInstance().getAppManager().loadConfig(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                setReady();
            }

            @Override
            public void onFailure(LoadResult result) {
                setReady();
            }
        }, AppConfig.appVersion);
    }

    private void setReady() {
        loading = false;
        // Copied and cleared before the loop, so each waiter runs once and a callback that touches
        // the list cannot disturb the iteration.
        List<ReadyCallback> callbacks = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (ReadyCallback callback : callbacks) {
            callback.onReady();
        }
    }

    /** Runs the callback on the main thread once the app is ready: at once if nothing is loading. */
    public void whenReady(final ReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decided when the post runs: a callback posted before ensureInitialized runs at
                // once, since loading is still false then.
                if (loading) {
                    readyCallbacks.add(callback);
                } else {
                    callback.onReady();
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The main screen is stored as the current activity, and Navigator.returnToMain opens
     * MainActivity only when this is null.
     */
    public void setMainActivity(Activity activity) {
        setCurrentActivity(activity);
    }

    public void clearCurrentActivity() {
        currentActivity = null;
    }

    /** Leaves the app: every screen still open is finished. */
    public void exitApp() {
        // After every screen is finished, the current activity is cleared, so a later returnToMain
        // opens the main screen again.
        ActivityStack.finishAll();
        clearCurrentActivity();
    }
}
