/*
 * One process-wide instance, created by init, owns a single ApiClient and builds every sub-manager
 * on it, so they all share its token, pending list and thread pool. Sub-managers call the
 * package-private notify methods from their OnData hooks, which run on the main thread. Each
 * listener kind has its own list: add ignores duplicates, remove goes by equality, and notify
 * walks a copy so a listener may remove itself while being told. Many getters are aliases that
 * return the same manager under another name.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.OpusData;
import com.ixvalix.movie.data.bean.TopicData;
import com.ixvalix.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data layer: one instance, made by init(Context) when the application starts, holding the
 * sub-managers.
 */
public class DataManager {

    /**
     * Null until the first init. getInstance simply returns it, so any caller before init gets
     * null.
     */
    private static DataManager instance;

    /**
     * Always the application context. init compares it to tell one application from another.
     */
    private final Context context;
    /**
     * The one client every sub-manager shares; terminate forgets its pending requests.
     */
    private final ApiClient apiClient;
    private final AccountManager accountManager;
    private final UserManager userManager;
    private final AppManager appManager;
    /**
     * Created at field initialisation, before the constructor body runs, so it already exists when
     * FollowManager and UserActivityManager receive it.
     */
    private final UserDataManager userDataManager = new UserDataManager();
    private final MessageManager messageManager;
    private final FollowManager followManager;
    private final UserActivityManager userActivityManager;
    private final GradeManager gradeManager;
    private final ReportManager reportManager;
    private final ArticleManager articleManager;
    private final LightInfoManager lightInfoManager;
    private final MovieSheetManager movieSheetManager;
    private final MovieManager movieManager;
    private final GroupManager groupManager;
    private final TopicManager topicManager;
    private final FeedManager feedManager;
    private final TaskManager taskManager;
    private final MovieCommentManager commentManager;
    private final MovieSetManager movieSetManager;
    private final PersonalizedManager personalizedManager;
    private final LevelManager levelManager;
    /**
     * Not final, because getSearchManager creates it on first use.
     */
    private SearchManager searchManager;
    /**
     * Plain ArrayLists with no locking. The notify calls come from OnData hooks, which ApiClient
     * runs on the main thread.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final List<UserDataListener> userDataListeners = new ArrayList<>();
    private final List<DataListener> dataListeners = new ArrayList<>();
    private final List<CommentListener> commentListeners = new ArrayList<>();
    private final List<SubCommentListener> subCommentListeners = new ArrayList<>();
    private final List<PersonalizedListener> personalizedListeners = new ArrayList<>();
    private final List<MovieSetListener> movieSetListeners = new ArrayList<>();
    private final List<OnPraiseChangeListener> praiseListeners = new ArrayList<>();
    private final List<OnOpusChangeListener> opusChangeListeners = new ArrayList<>();
    private final List<OnLoginStateListener> loginStateListeners = new ArrayList<>();
    private final List<OnAccountChangeListener> accountListeners = new ArrayList<>();

    /** A screen told after local data changes. */
    public interface Listener {
        void onDataChanged();
    }

    /** A screen told when the viewer follows or unfollows a user, or switches a user's push. */
    public interface UserDataListener {
        /**
         * Forwards to onFollowStateChanged, so a listener that overrides only that method still
         * hears notifyFollowChanged. Overriding this method cuts the forward.
         */
        default void onFollowChanged(int userId, int state) {
            onFollowStateChanged(userId, state);
        }

        /**
         * Empty defaults let a listener override only the events it handles.
         */
        default void onPushSwitchChanged(int userId, boolean pushOn) {
        }

        default void onFollowStateChanged(int userId, int state) {
        }

        default void onUserFlagChanged(int userId, boolean isPlayGif) {
        }
    }

    /** A screen told when the user praises or collects a resource (resType 0 article, 1 movie list) or a comment. */
    public interface OnPraiseChangeListener {
        /**
         * This class calls only two of these: notifyPraiseChanged calls onCommentPraiseChanged,
         * and notifyTopicPraiseChanged calls onTopicPraiseChanged.
         */
        default void onResourcePraiseChanged(int resId, int resType, boolean praised) {
        }

        default void onResourceCollectChanged(int resId, boolean collected) {
        }

        default void onImagePraiseChanged(long imageId, boolean praised) {
        }

        default void onImageCollectChanged(long imageId, boolean collected) {
        }

        default void onMoviePraiseChanged(int movieId, boolean praised) {
        }

        default void onSubResourcePraiseChanged(int resId, long imageId, boolean praised) {
        }

        default void onCommentPraiseChanged(long commentId, boolean praised) {
        }

        default void onPraiseStateChanged(int type, int id, boolean praised) {
        }

        default void onOpusPraiseChanged(long opusId, boolean praised) {
        }

        default void onTopicPraiseChanged(long topicId, boolean praised) {
        }

        default void onItemPraiseChanged(int type, long id, boolean praised) {
        }
    }

    /** A screen told when opus, theme topics and their comments change. */
    public interface OnOpusChangeListener {
        /**
         * This class calls only onOpusPublished, onOpusDeleted, onOpusSubCommentDeleted and
         * onTopicDeleted, through the matching notify methods.
         */
        default void onOpusPublished(int topicId, OpusData data) {
        }

        default void onOpusDeleted(long opusId) {
        }

        default void onTopicCreated(TopicData data) {
        }

        default void onTopicDeleted(int topicId) {
        }

        default void onTopicFollowChanged(int id, boolean followed) {
        }

        default void onFollowStateChanged(int id, boolean followed) {
        }

        default void onOpusCommentAdded(long opusId, CommentInfo comment) {
        }

        default void onOpusReplyAdded(long opusId, long commentId, CommentInfo comment) {
        }

        default void onOpusSubCommentDeleted(long opusId, long commentId) {
        }

        default void onCommentAdded(int id, CommentInfo comment) {
        }

        default void onReplyAdded(int id, long commentId, CommentInfo comment) {
        }

        default void onCommentUpdated(int id, CommentInfo comment) {
        }

        default void onReplyUpdated(int id, long commentId, CommentInfo comment) {
        }

        default void onCommentRemoved(int id, CommentInfo comment) {
        }

        default void onReplyRemoved(int id, long commentId, CommentInfo comment) {
        }

        default void onCommentDeleted(int id, long commentId) {
        }

        default void onSubCommentAdded(int type, int id, CommentInfo comment) {
        }

        default void onSubReplyAdded(int type, int id, long commentId, CommentInfo comment) {
        }

        default void onSubCommentDeleted(int type, int id, long commentId) {
        }

        default void onReplyDeleted(int id, long commentId) {
        }

        default void onSubReplyDeleted(int id, long commentId) {
        }
    }

    /** A screen told when the user logs in or out. */
    public interface OnLoginStateListener {
    }

    /** A screen that follows the user's account. */
    public interface OnAccountChangeListener {
    }

    private DataManager(Context context) {
        // The application context outlives any Activity, so holding it here keeps no screen alive.
        this.context = context.getApplicationContext();
        // The base url comes from resources. ApiClient joins endpoints straight onto it, so the
        // resource must end with a slash.
        this.apiClient = new ApiClient(this.context.getString(R.string.api_base_url));
        // AccountManager is built first. Its constructor sets the saved token on the client, and
        // UserManager takes the AccountManager as an argument.
        this.accountManager = new AccountManager(this.context, apiClient);
        this.userManager = new UserManager(apiClient, accountManager);
        this.appManager = new AppManager(this.context, apiClient);
        this.messageManager = new MessageManager(apiClient);
        this.followManager = new FollowManager(apiClient, userDataManager);
        this.userActivityManager = new UserActivityManager(apiClient, userDataManager);
        this.gradeManager = new GradeManager(apiClient);
        this.reportManager = new ReportManager(apiClient);
        this.articleManager = new ArticleManager(apiClient);
        this.lightInfoManager = new LightInfoManager(apiClient);
        this.movieSheetManager = new MovieSheetManager(apiClient);
        this.movieManager = new MovieManager(apiClient);
        this.groupManager = new GroupManager(apiClient);
        // TopicManager, MovieCommentManager and MovieSetManager receive this DataManager and reach
        // the notify methods through it.
        this.topicManager = new TopicManager(apiClient, this);
        this.feedManager = new FeedManager(apiClient);
        this.taskManager = new TaskManager(apiClient);
        this.commentManager = new MovieCommentManager(apiClient, this);
        this.movieSetManager = new MovieSetManager(apiClient, this);
        this.personalizedManager = new PersonalizedManager(apiClient);
        this.levelManager = new LevelManager(apiClient);
        // Push is set up last, with the application context.
        PushManager.getInstance().init(this.context);
    }

    /** Makes the instance of this application (a new application, as each test has, gets a new one). */
    public static synchronized void init(Context context) {
        // With the same application context nothing happens: the existing instance keeps its
        // listeners and cached state. With a different context, the old client is retired and
        // everything is rebuilt. For example, init with application A and then with application B
        // leaves A's client forgotten and gives B a fresh one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // The replies still on their way belong to the old application's screens.
            terminate();
            // The new instance builds a new ApiClient, so later requests are not touched by the
            // old client's forgotten flag.
            instance = new DataManager(context);
        }
    }

    /** Forgets every request still on its way: the application ends. */
    public static synchronized void terminate() {
        // The instance itself is kept, so getInstance still returns it, but its client drops every
        // reply from now on.
        if (instance != null) {
            instance.apiClient.forgetAll();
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

    /**
     * getConfigManager, getVersionManager and getCommonManager return this same AppManager.
     * loadConfig and checkVersion both update its one versionInfo.
     */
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

    /**
     * getStatistics, getActionRecorder and getStatManager all return this one ReportManager.
     */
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

    public MovieCommentManager getCommentManager() {
        return commentManager;
    }

    /**
     * Alias of getCommentManager: both return the one MovieCommentManager.
     */
    public MovieCommentManager getMovieCommentManager() {
        return commentManager;
    }

    public MovieSetManager getMovieSetManager() {
        return movieSetManager;
    }

    public PersonalizedManager getPersonalizedManager() {
        return personalizedManager;
    }

    public ArticleManager getArticleManager() {
        return articleManager;
    }

    public AppManager getVersionManager() {
        return appManager;
    }

    public LightInfoManager getLightInfoManager() {
        return lightInfoManager;
    }

    public MovieSheetManager getMovieSheetManager() {
        return movieSheetManager;
    }

    /** The user's state of resources, asked by resource key. */
    public PersonalizedManager getPersonalDataManager() {
        return personalizedManager;
    }

    public LevelManager getLevelManager() {
        return levelManager;
    }

    /** The share reports: a share is a task done. */
    public TaskManager getShareManager() {
        return taskManager;
    }

    public ActionRecorder getActionRecorder() {
        return reportManager;
    }

    /** A screen told when a comment on a movie (or another resource) is added, deleted or praised. */
    public interface CommentListener {
        /**
         * Of these, the notify methods here call only onMovieCommentAdded, onMovieCommentDeleted,
         * onCommentDeleted, onSubCommentAdded and onCommentPraiseChanged.
         */
        default void onMovieCommentAdded(int movieId, CommentInfo comment) {
        }

        default void onMovieCommentDeleted(int movieId, long commentId) {
        }

        default void onCommentPraiseChanged(long commentId, boolean praised) {
        }

        default void onArticleCommentAdded(int articleId, CommentInfo comment) {
        }

        default void onArticleCommentDeleted(int articleId, long commentId) {
        }

        /** A comment of an article deleted: categoryId 1 an article, 2 a "YD" article; resId the article's type. */
        default void onCommentDeleted(int categoryId, int resId, long commentId) {
        }

        /** A reply to a comment of an article: categoryId and resId as above; commentId the comment replied to. */
        default void onSubCommentAdded(int categoryId, int resId, long commentId, CommentInfo reply) {
        }

        default void onArticlePraiseChanged(int articleId, boolean praised) {
        }

        default void onMovieSetCommentAdded(int movieSetId, CommentInfo comment) {
        }

        default void onMovieSetCommentDeleted(int movieSetId, long commentId) {
        }

        default void onResourceCommentAdded(int resourceId, int commentIndex, CommentInfo comment) {
        }

        default void onResourceCommentDeleted(int resourceId, int commentIndex, long commentId) {
        }

        default void onResourcePraiseChanged(int resourceId, int commentIndex, boolean praised) {
        }

        default void onSubCommentPraiseChanged(long commentId, boolean praised) {
        }

        default void onReplyPraiseChanged(long commentId, boolean praised) {
        }

        default void onMoviePraiseChanged(int movieId, boolean praised) {
        }

        default void onMovieCommentPraiseChanged(int movieId, long commentId, boolean praised) {
        }
    }

    /** A screen told when a reply is added to a comment, or deleted. */
    public interface SubCommentListener {
        /**
         * Only onMovieSubCommentAdded is called from this class, through
         * notifyMovieSubCommentAdded.
         */
        default void onMovieSubCommentAdded(int movieId, long commentId, CommentInfo subComment) {
        }

        default void onArticleSubCommentAdded(int articleId, long commentId, CommentInfo subComment) {
        }

        default void onMovieSetSubCommentAdded(int movieSetId, long commentId, CommentInfo subComment) {
        }

        default void onResourceSubCommentAdded(int resourceId, int commentIndex, long commentId, CommentInfo subComment) {
        }

        default void onCommentReplyAdded(long commentId, CommentInfo subComment) {
        }

        default void onCommentSubReplyAdded(long commentId, long subCommentId, CommentInfo subComment) {
        }

        default void onCommentReplyDeleted(long commentId, long subCommentId) {
        }
    }

    /** A screen told when the user's marks of a movie change: want to see (1/0), seen (2 seen, -2 not). */
    public interface PersonalizedListener {
        /**
         * Both are called from this class, by notifyMovieMarkStateChanged and
         * notifyMovieWatchStateChanged, with the state the caller passes.
         */
        default void onMovieMarkStateChanged(int movieId, int markState) {
        }

        default void onMovieWatchStateChanged(int movieId, int watchState) {
        }
    }

    /** A screen told when the user collects a movie set or takes it back. */
    public interface MovieSetListener {
        /**
         * Called by notifyMovieSetCollectChanged with the collect state the caller passes.
         */
        default void onMovieSetCollectChanged(int movieSetId, boolean collect) {
        }
    }

    public void addCommentListener(CommentListener listener) {
        // contains goes by equals, so a listener already in the list is not added twice and hears
        // each event once.
        if (!commentListeners.contains(listener)) {
            commentListeners.add(listener);
        }
    }

    public void removeCommentListener(CommentListener listener) {
        // Removes one occurrence by equals; removing a listener that is not present does nothing.
        commentListeners.remove(listener);
    }

    public void addSubCommentListener(SubCommentListener listener) {
        if (!subCommentListeners.contains(listener)) {
            subCommentListeners.add(listener);
        }
    }

    public void removeSubCommentListener(SubCommentListener listener) {
        subCommentListeners.remove(listener);
    }

    public void addPersonalizedListener(PersonalizedListener listener) {
        if (!personalizedListeners.contains(listener)) {
            personalizedListeners.add(listener);
        }
    }

    public void removePersonalizedListener(PersonalizedListener listener) {
        personalizedListeners.remove(listener);
    }

    public void addMovieSetListener(MovieSetListener listener) {
        if (!movieSetListeners.contains(listener)) {
            movieSetListeners.add(listener);
        }
    }

    public void removeMovieSetListener(MovieSetListener listener) {
        movieSetListeners.remove(listener);
    }

    void notifyMovieCommentAdded(int movieId, CommentInfo comment) {
        // The loop walks a copy, so a listener that adds or removes listeners while being told
        // neither breaks the loop nor changes who hears this event.
        for (CommentListener listener : new ArrayList<>(commentListeners)) {
            listener.onMovieCommentAdded(movieId, comment);
        }
    }

    void notifyMovieCommentDeleted(int movieId, long commentId) {
        for (CommentListener listener : new ArrayList<>(commentListeners)) {
            listener.onMovieCommentDeleted(movieId, commentId);
        }
    }

    /**
     * CommentManager.deleteComment's hook calls this with categoryId set to articleType plus one.
     * Deleting a comment under a review therefore arrives as categoryId 1, resId 0.
     */
    void notifyCommentDeleted(int categoryId, int resId, long commentId) {
        for (CommentListener listener : new ArrayList<>(commentListeners)) {
            listener.onCommentDeleted(categoryId, resId, commentId);
        }
    }

    /**
     * categoryId and resId arrive as the callers give them. CommentManager's reply hook passes
     * articleType plus one and articleType.
     */
    void notifySubCommentAdded(int categoryId, int resId, long commentId, CommentInfo reply) {
        for (CommentListener listener : new ArrayList<>(commentListeners)) {
            listener.onSubCommentAdded(categoryId, resId, commentId, reply);
        }
    }

    void notifyMovieSubCommentAdded(int movieId, long commentId, CommentInfo subComment) {
        for (SubCommentListener listener : new ArrayList<>(subCommentListeners)) {
            listener.onMovieSubCommentAdded(movieId, commentId, subComment);
        }
    }

    void notifyMovieMarkStateChanged(int movieId, int markState) {
        for (PersonalizedListener listener : new ArrayList<>(personalizedListeners)) {
            listener.onMovieMarkStateChanged(movieId, markState);
        }
    }

    void notifyMovieWatchStateChanged(int movieId, int watchState) {
        for (PersonalizedListener listener : new ArrayList<>(personalizedListeners)) {
            listener.onMovieWatchStateChanged(movieId, watchState);
        }
    }

    /**
     * Tells MovieSetListeners only; the praise and comment lists hear nothing of it.
     */
    void notifyMovieSetCollectChanged(int movieSetId, boolean collect) {
        for (MovieSetListener listener : new ArrayList<>(movieSetListeners)) {
            listener.onMovieSetCollectChanged(movieSetId, collect);
        }
    }

    /** A screen told when a comment changes. */
    public interface DataListener {
        /**
         * Of DataListener, only onPraiseChanged is called from this class, by notifyPraiseChanged.
         */
        default void onPraiseChanged(long commentId, boolean hasPraised) {
        }

        default void onCommentDeleted(long commentId, boolean needReGetAllData) {
        }

        default void onCommentUpdated(long commentId, boolean needReGetAllData) {
        }

        default void onReplyPraiseChanged(int type, long commentId, boolean hasPraised) {
        }
    }

    public void addDataListener(DataListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * Tells three lists in turn: DataListeners, CommentListeners, then OnPraiseChangeListeners. An
     * object registered on two of these lists hears the one praise through each.
     */
    void notifyPraiseChanged(long commentId, boolean praised) {
        for (DataListener listener : new ArrayList<>(dataListeners)) {
            listener.onPraiseChanged(commentId, praised);
        }
        for (CommentListener listener : new ArrayList<>(commentListeners)) {
            listener.onCommentPraiseChanged(commentId, praised);
        }
        for (OnPraiseChangeListener listener : new ArrayList<>(praiseListeners)) {
            listener.onCommentPraiseChanged(commentId, praised);
        }
    }

    public FeedManager getFeedManager() {
        return feedManager;
    }

    /** The push notifications: the one PushManager, holding this application's context. */
    public PushManager getPushManager() {
        // Not held in a field; each call asks PushManager for its singleton.
        return PushManager.getInstance();
    }

    public MovieManager getMovieManager() {
        return movieManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public TopicManager getTopicManager() {
        return topicManager;
    }

    /** The app's configuration, and the link parser. */
    public AppManager getCommonManager() {
        return appManager;
    }

    public UserManager getUserInfoManager() {
        return userManager;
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

    public void addPraiseListener(OnPraiseChangeListener listener) {
        if (!praiseListeners.contains(listener)) {
            praiseListeners.add(listener);
        }
    }

    public void removePraiseListener(OnPraiseChangeListener listener) {
        praiseListeners.remove(listener);
    }

    public void addAccountListener(OnAccountChangeListener listener) {
        if (!accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public void removeAccountListener(OnAccountChangeListener listener) {
        accountListeners.remove(listener);
    }

    public void addOpusChangeListener(OnOpusChangeListener listener) {
        if (!opusChangeListeners.contains(listener)) {
            opusChangeListeners.add(listener);
        }
    }

    public void removeOpusChangeListener(OnOpusChangeListener listener) {
        opusChangeListeners.remove(listener);
    }

    void notifyTopicPraiseChanged(long topicId, boolean praised) {
        // Only OnPraiseChangeListeners hear a topic's praise; DataListeners and CommentListeners
        // do not.
        for (OnPraiseChangeListener listener : new ArrayList<>(praiseListeners)) {
            listener.onTopicPraiseChanged(topicId, praised);
        }
    }

    /**
     * Each listener receives the same OpusData object the caller handed over.
     */
    void notifyOpusPublished(int topicId, OpusData data) {
        for (OnOpusChangeListener listener : new ArrayList<>(opusChangeListeners)) {
            listener.onOpusPublished(topicId, data);
        }
    }

    void notifyOpusDeleted(long opusId) {
        for (OnOpusChangeListener listener : new ArrayList<>(opusChangeListeners)) {
            listener.onOpusDeleted(opusId);
        }
    }

    /**
     * Passes the opus id and the deleted comment's id on unchanged.
     */
    void notifyOpusSubCommentDeleted(long opusId, long commentId) {
        for (OnOpusChangeListener listener : new ArrayList<>(opusChangeListeners)) {
            listener.onOpusSubCommentDeleted(opusId, commentId);
        }
    }

    void notifyTopicDeleted(int topicId) {
        for (OnOpusChangeListener listener : new ArrayList<>(opusChangeListeners)) {
            listener.onTopicDeleted(topicId);
        }
    }

    public void addLoginStateListener(OnLoginStateListener listener) {
        if (!loginStateListeners.contains(listener)) {
            loginStateListeners.add(listener);
        }
    }

    public void removeLoginStateListener(OnLoginStateListener listener) {
        loginStateListeners.remove(listener);
    }

    /**
     * Duplicate adds are ignored, so each listener hears a follow change once.
     */
    public void addUserDataListener(UserDataListener listener) {
        if (!userDataListeners.contains(listener)) {
            userDataListeners.add(listener);
        }
    }

    public void removeUserDataListener(UserDataListener listener) {
        userDataListeners.remove(listener);
    }

    void notifyFollowChanged(int userId, int state) {
        // Goes through onFollowChanged, whose default forwards to onFollowStateChanged, so
        // overriding either one catches the change.
        for (UserDataListener listener : new ArrayList<>(userDataListeners)) {
            listener.onFollowChanged(userId, state);
        }
    }

    void notifyPushSwitchChanged(int userId, boolean pushOn) {
        // No forward here: a listener must override onPushSwitchChanged itself to hear of the
        // switch.
        for (UserDataListener listener : new ArrayList<>(userDataListeners)) {
            listener.onPushSwitchChanged(userId, pushOn);
        }
    }
}
