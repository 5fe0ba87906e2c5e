package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.ixvalix.movie.R;
import com.ixvalix.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data layer: one instance, made by init(Context) when the application starts, holding the
 * sub-managers.
 */
public class DataManager {

    private static DataManager instance;

    private final Context context;
    private final ApiClient apiClient;
    private final AccountManager accountManager;
    private final UserManager userManager;
    private final AppManager appManager;
    private final UserDataManager userDataManager = new UserDataManager();
    private final MessageManager messageManager;
    private final FollowManager followManager;
    private final UserActivityManager userActivityManager;
    private final GradeManager gradeManager;
    private final ReportManager reportManager;
    private final MovieManager movieManager;
    private final FeedManager feedManager;
    private final TaskManager taskManager;
    private SearchManager searchManager;
    private final List<Listener> listeners = new ArrayList<>();

    /** A screen told after local data changes. */
    public interface Listener {
        void onDataChanged();
    }

    private DataManager(Context context) {
        this.context = context.getApplicationContext();
        this.apiClient = new ApiClient(this.context.getString(R.string.api_base_url));
        this.accountManager = new AccountManager(this.context, apiClient);
        this.userManager = new UserManager(apiClient, accountManager);
        this.appManager = new AppManager(this.context, apiClient);
        this.messageManager = new MessageManager(apiClient);
        this.followManager = new FollowManager(apiClient, userDataManager);
        this.userActivityManager = new UserActivityManager(apiClient, userDataManager);
        this.gradeManager = new GradeManager(apiClient);
        this.reportManager = new ReportManager(apiClient);
        this.movieManager = new MovieManager(apiClient);
        this.feedManager = new FeedManager(apiClient);
        this.taskManager = new TaskManager(apiClient);
        PushManager.getInstance().init(this.context);
    }

    /** Makes the instance of this application (a new application, as each test has, gets a new one). */
    public static synchronized void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataManager(context);
        }
    }

    public static DataManager getInstance() {
        return instance;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public UserDataManager getUserDataManager() {
        return userDataManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public FollowManager getFollowManager() {
        return followManager;
    }

    public UserActivityManager getUserActivityManager() {
        return userActivityManager;
    }

    public GradeManager getGradeManager() {
        return gradeManager;
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    public ReportManager getStatistics() {
        return reportManager;
    }

    /** The cached configuration: AppManager keeps it. */
    public AppManager getConfigManager() {
        return appManager;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public FeedManager getFeedManager() {
        return feedManager;
    }

    /** The push notifications: the one PushManager, holding this application's context. */
    public PushManager getPushManager() {
        return PushManager.getInstance();
    }

    public MovieManager getMovieManager() {
        return movieManager;
    }

    /** The stat recorder: the visit reports and the search keys. */
    public ReportManager getStatManager() {
        return reportManager;
    }

    /** Made on first use, when it asks the server for the hot keywords. */
    public synchronized SearchManager getSearchManager() {
        if (searchManager == null) {
            searchManager = new SearchManager(context, apiClient);
        }
        return searchManager;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
