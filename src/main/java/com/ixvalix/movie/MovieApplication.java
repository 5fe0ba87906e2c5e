package com.ixvalix.movie;

import android.app.Activity;
import android.app.Application;

import com.ixvalix.movie.data.manager.DataManager;

/**
 * The application: starts the data layer and tracks the current main activity.
 */
public class MovieApplication extends Application {

    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ensureInitialized();
    }

    /** Starts the data layer once; later calls do nothing. */
    public void ensureInitialized() {
        DataManager.init(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void clearCurrentActivity() {
        currentActivity = null;
    }
}
