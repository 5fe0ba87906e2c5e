/*
 * Shows the detail page of one movie, identified by the "movieId" intent extra, as a list whose
 * header view holds every content section. loadAllData starts several requests tagged with integer
 * request ids, and onSuccess and onFailure store each result in fields and set a matching loaded
 * flag. renderWhenReady rebuilds the whole header through buildListHeader once the movie,
 * comments, recommendations, movie sets, mark dynamics and groups have all answered. Each
 * add...Section method appends one view and advances three tab offset counters; onVerticalScroll,
 * switchTab and scrollToSection use those counters to find where the comment, info and recommend
 * tabs start, while the title bar fades in with scrolling. DataManager listeners and the comment,
 * recommendation and movie-set callbacks edit the cached movieInfo, comments and movie-set list in
 * place and refresh the affected views, and onPause sends visit analytics timed from onResume.
 */
package com.ixvalix.movie.ui.movies;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.component.HorizontalListView;
import com.ixvalix.component.refresh.RefreshListView;
import com.ixvalix.common.component.ScrollListenerHelper;
import com.ixvalix.common.component.TextViewTypeface;
import com.ixvalix.common.component.TopBottomScrollView;
import com.ixvalix.common.component.recycler.DividerItemDecoration;
import com.ixvalix.common.component.recycler.BaseRecyclerAdapter.ItemClickListener;
import com.ixvalix.common.component.tagview.TagItem;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.share.ShareHelper;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CommentInfoGroup;
import com.ixvalix.movie.data.bean.GroupInfoGroup;
import com.ixvalix.movie.data.bean.MovieArticleInfoEx;
import com.ixvalix.movie.data.bean.MovieDynamicData;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MovieInfoGroup;
import com.ixvalix.movie.data.bean.MovieIntroInfo;
import com.ixvalix.movie.data.bean.MovieMarkDynamicData;
import com.ixvalix.movie.data.bean.MoviePersonSimpleInfo;
import com.ixvalix.movie.data.bean.MoviePersonalizedInfo;
import com.ixvalix.movie.data.bean.MoviePhotoInfo;
import com.ixvalix.movie.data.bean.MovieRateInfo;
import com.ixvalix.movie.data.bean.MovieSetCollectionInfo;
import com.ixvalix.movie.data.bean.MovieSetCollectionInfoGroup;
import com.ixvalix.movie.data.bean.MovieSetInfo;
import com.ixvalix.movie.data.bean.MovieStateInfo;
import com.ixvalix.movie.data.bean.MovieTicketInfo;
import com.ixvalix.movie.data.bean.MovieUserAlreadySeeData;
import com.ixvalix.movie.data.bean.MovieUserAlreadySeeInfo;
import com.ixvalix.movie.data.bean.PersonalData;
import com.ixvalix.movie.data.bean.ResourcePersonalData;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.manager.ActionRecorder;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.manager.MovieCommentManager;
import com.ixvalix.movie.ui.adapter.ArticleAdapter;
import com.ixvalix.movie.ui.adapter.CommentListAdapter;
import com.ixvalix.movie.ui.adapter.DirectorActorAdapter;
import com.ixvalix.movie.ui.adapter.MovieHeaderAdapter;
import com.ixvalix.movie.ui.adapter.MovieSetAdapter;
import com.ixvalix.movie.ui.adapter.NewsAdapter;
import com.ixvalix.movie.ui.adapter.RecommendPagerAdapter;
import com.ixvalix.movie.ui.adapter.StillAdapter;
import com.ixvalix.movie.ui.adapter.TrailerStillAdapter;
import com.ixvalix.movie.ui.common.DSImageView;
import com.ixvalix.movie.ui.common.MovieCommentFloatView;
import com.ixvalix.movie.ui.common.TagListBanner;
import com.ixvalix.movie.ui.listener.OnMovieSetCollectListener;
import com.ixvalix.movie.ui.listener.OnMovieMarkListener;
import com.ixvalix.movie.ui.listener.OnMovieItemListener;
import com.ixvalix.movie.ui.main.MovieSetMoviesActivity2;
import com.ixvalix.movie.ui2.adapter.GroupAdapter;
import com.ixvalix.movie.helper.BlurHelper;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.util.MovieDataUtils;
import com.ixvalix.movie.util.PrivilegeUtils;
import com.ixvalix.utils.DensityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for list scrolling, network results, sharing, DataManager
 * change events, comment-list actions and clicks on recommendations and movie sets. Most of its
 * behaviour therefore arrives through the overridden callback methods further down rather than
 * through anonymous classes.
 */
@Deprecated
public class MovieDetailActivity3 extends CommentBaseActivity2 implements View.OnClickListener,
        AbsListView.OnScrollListener, ScrollListenerHelper.VerticalScrollListener, ResultCallback,
        ShareHelper.ShareCallback, DataManager.PersonalizedListener, DataManager.CommentListener,
        DataManager.MovieSetListener, DataManager.SubCommentListener,
        CommentListAdapter.ActionListener, CommentListAdapter.HeaderListener, OnMovieMarkListener, OnMovieSetCollectListener, OnMovieItemListener {

    /**
     * Request id for posting a comment or a reply. onSuccess matches it to end loading and clear
     * the input, and onFailure falls through to its final branch for it. Because the field is
     * static and not final, every instance of this activity shares it.
     */
    private static int commentRequestCode = 10;
    private ImageView commentUserAvatar;
    private ImageView userLevelIcon;
    private TextView markWatchedText;
    private TextView markUnwatchedText;
    private RelativeLayout movieMarkLayout;
    private View categoryBar;
    private TextView markButton;
    private TextView lookButton;
    private TextView buyButton;
    private View movieRateGuide;
    /**
     * Read from the "movieId" extra. onCreate finishes the activity when the value is zero or
     * negative, so every request and event below carries a positive id.
     */
    private int movieId;
    /**
     * Null until request 0 succeeds. Request 6 may replace it with the result of merging personal
     * data. Many handlers change its personalized and stat data in place, so the views can be
     * refreshed without fetching the movie again.
     */
    private MovieInfo movieInfo;
    private TagListBanner labelBanner;
    /**
     * Set in onResume. onPause subtracts it from the current time to get the visit duration in
     * milliseconds that every record and event there reports.
     */
    private long pageStartTime;
    private int entryIndex;
    /**
     * Value of the "fr" extra, defaulting to 0. onPause compares it with a fixed set of values to
     * choose an extra action record and a source-specific event; 0 selects none of them.
     */
    private int entryFrom;
    /**
     * Value of the "frname" extra. It is sent as the movie-set name with the events for sources 23
     * and 24.
     */
    private String entryFromName;
    private LinearLayout listHeader;
    /**
     * First-run guide popup anchored to the mark button. Its dismiss callback creates
     * secondTipPopup, so the two tips appear one after the other.
     */
    private TipPopup tipPopup;
    private TipPopup secondTipPopup;
    private TextView friendCommentText;
    /**
     * Assigned only by addHotInfoSection. onVerticalScroll hands it the current scroll offset
     * whenever it is non-null.
     */
    private TopBottomScrollView infoView;
    /**
     * Highlight gif of the hot layout. hideGifTask hides it once the gif's summed frame delays
     * have passed.
     */
    private ImageView gifView;
    private Dialog commentDialog;
    private String followSummary;
    /**
     * Result of request 7; addGroupSection reads its group list.
     */
    private GroupInfoGroup groupInfo;
    private View alreadySeeView;
    private TextView rateText;
    private TextView dateText;
    private TextView movieNumText;
    private TextView alreadySeeCommentText;
    private TextView writeText;
    private TextView shareText;
    private StarBar starBar;
    private Dialog shareDialog;
    /**
     * Set to 1 when the top-bar share button opens the share dialog. onClick forwards share-button
     * clicks to shareTo only while it equals 1.
     */
    private int shareRequested;
    /**
     * The user's own score on starBar's scale. It comes from request 8 as the ceiling of the
     * stored points divided by ten, or from the mark editor's result. A value of zero or below
     * makes the already-seen card show the unrated text.
     */
    private int myPoint;
    /**
     * Counts shown on or shared from the already-seen card. They come from request 8 or from the
     * mark editor's result, where missing extras become -1.
     */
    private int alreadySeeNumCurYear;
    private int alreadySeeNum;
    private int sameJudgeNum;
    private String myComment;
    /**
     * Timestamp text of the user's judgement. refreshAlreadySeeView shows only its part before the
     * first space, with dashes replaced by dots.
     */
    private String judgeTime;
    private RefreshListView listView;
    private MovieHeaderAdapter detailAdapter;
    /**
     * Turns list scroll callbacks into onVerticalScroll(distance, offset) calls. scrollToSection
     * and onScrollStateChanged keep its accumulated offset in step with programmatic scrolling and
     * the top-of-list position.
     */
    private ScrollListenerHelper scrollListener;
    /**
     * Title bar height in pixels. It is subtracted from 360dp to get scrollRange and added into
     * every threshold that decides when the category bar shows and which tab is selected.
     */
    private int titleBarHeight;
    private View statusBg;
    /**
     * Top bar parts faded by onVerticalScroll. For back, share and menu, a white icon and its
     * background fade out while a black icon fades in as the header scrolls under the bar.
     */
    private View actContainer;
    private View backWhite;
    private View backBg;
    private View backBlack;
    private ImageView collectBlack;
    private View shareWhite;
    private View shareBg;
    private View shareBlack;
    private View menuWhite;
    private View menuBg;
    private View menuBlack;
    private TextView titleText;
    /**
     * Theme colours resolved once in onCreate. onVerticalScroll keeps their RGB and replaces the
     * alpha according to scroll progress.
     */
    private int barColor;
    private int barTextColor;
    private LinearLayout commentContainer;
    /**
     * True only on the first visit to this page while guides are enabled. showGuideIfNeeded clears
     * it after the tips are shown, so header rebuilds do not repeat them.
     */
    private boolean showCollectTip = false;
    /**
     * Pixel distance over which the bar fades from transparent to barColor, computed in onCreate.
     */
    private int scrollRange = 0;
    /**
     * Scrolling strip of mark dynamics in the standard header. It is left null when there are no
     * dynamics, so onResume and onPause skip it.
     */
    private MovieCommentFloatView floatComments = null;
    /**
     * True between onResume and onPause. addInfoSection starts floatComments straight away only
     * when the page is already visible; otherwise onResume starts it.
     */
    private boolean resumed = false;
    private ArticleAdapter articleAdapter = null;
    private MovieSetAdapter collectionAdapter = null;
    /**
     * Declared as the RecyclerView base type. Code that replaces its data casts it to
     * CommentListAdapter, the only type ever assigned to it here.
     */
    private RecyclerView.Adapter commentListAdapter = null;
    private TextView commentTitleText = null;
    private TextView commentMoreText = null;
    private RecommendPagerAdapter recommendPagerAdapter = null;
    private NewsAdapter lightInfoAdapter = null;
    /**
     * True when the movie's stat data selects the hot template. Together with a non-empty video
     * list it picks the hot header layout, and it switches many analytics events to their
     * "hotmovie" names.
     */
    private boolean hotMovie = false;
    /**
     * Loaded flags. Each is cleared when its request is started and set on both success and
     * failure. renderWhenReady builds the header only when movie, comment, recommend, collection,
     * dynamic and group flags are all true.
     */
    private boolean movieLoaded = false;
    /**
     * Comments shown on the page. The adapter receives this same list, and the comment callbacks
     * edit it in place before notifying the adapter.
     */
    private ArrayList<CommentInfo> comments = new ArrayList<>();
    private List<UserInfo> followUsers = new ArrayList<>();
    private boolean commentHasMore = false;
    private boolean commentLoaded = false;
    /**
     * Number of leading comments flagged as hot by the server. onMovieCommentAdded inserts a new
     * comment right after them.
     */
    private int hotNum = 0;
    private int followNum = 0;
    /**
     * Size of the first comment page requested by loadAllData.
     */
    private int commentPageSize = 5;
    private ArrayList<MovieSetCollectionInfo> movieSetCollections = new ArrayList<>();
    private boolean collectionLoaded = false;
    private ArrayList<MovieInfo> recommendMovies = new ArrayList<>();
    private boolean recommendLoaded = false;
    private ArrayList<MovieMarkDynamicData> markDynamics = new ArrayList<>();
    private boolean dynamicLoaded = false;
    private boolean groupLoaded = false;
    /**
     * Set by request 8 but not part of the condition in renderWhenReady, so the header never waits
     * for it.
     */
    private boolean alreadySeenLoaded = false;
    /**
     * True while the intro shows its full text; the expand control flips it.
     */
    private boolean introExpanded = false;
    private boolean reservedFlag1 = false;
    private boolean reservedFlag2 = false;
    private boolean reservedFlag3 = false;
    private boolean reservedFlag4 = false;
    /**
     * Header child indexes where the comment, info and recommend tabs begin. buildListHeader
     * recomputes them from -1 on every build; -1 afterwards means the tab has no target.
     */
    private int commentTabOffset = -1;
    private int infoTabOffset = -1;
    private int recommendTabOffset = -1;
    /**
     * Marks that a section was placed after the point the matching counter stopped at. When set,
     * buildListHeader adds one to that counter so it names the next child.
     */
    private boolean hasTabAnchor1 = false;
    private boolean hasTabAnchor2 = false;
    private boolean hasTabAnchor3 = false;
    /**
     * Index of the highlighted tab, 0 to 2, or -1 before any tab has been highlighted.
     */
    private int currentTab = -1;
    /**
     * Comment that the next submitted text replies to. Tapping someone else's comment or
     * sub-comment sets it, and submitComment and hideInputPanel clear it.
     */
    private CommentInfo replyTarget = null;
    /**
     * The user's own comment picked for the action dialog; it is deleted when the dialog's delete
     * action is clicked.
     */
    private CommentInfo selectedComment = null;
    /**
     * Posted with a delay equal to the gif's play time. onDestroy removes it from ThreadUtils so
     * it cannot run after the page closes.
     */
    private Runnable hideGifTask = new Runnable() {
        @Override
        public void run() {
            if (gifView != null) {
                gifView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Parallel arrays indexed by tab number. switchTab uses them to restyle a tab's title and to
     * show or hide its marker.
     */
    private int[] tabTitleIds;
    private int[] tabTipIds;
    /**
     * Cleared once the user submits a comment or collects the movie. While it is still true,
     * pressing back calls Navigator.showExitGuide before leaving.
     */
    private boolean shouldTrackExit = true;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        setContentView(R.layout.activity_movie_detail2);

        initCommentInput();

        // The status bar is made transparent. The statusBg view behind it gets its colour from
        // onVerticalScroll as the page scrolls.
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));

        {
            Intent intent = getIntent();
            // A missing intent or a non-positive movieId ends the activity at once. Returning here
            // skips all view wiring, requests and listener registration.
            if (intent == null) {
                finish();
                return;
            }
            movieId = intent.getIntExtra("movieId", -1);
            if (movieId <= 0) {
                finish();
                return;
            }
            // Entry details kept for onPause: "index" is the position sent for source 23, and "fr"
            // selects the source branch.
            entryIndex = intent.getIntExtra("index", 0);
            entryFrom = intent.getIntExtra("fr", 0);
            entryFromName = intent.getStringExtra("frname");
        }

        {
            findViewById(R.id.act_back).setOnClickListener(this);
            findViewById(R.id.act_collect).setOnClickListener(this);
            findViewById(R.id.act_share).setOnClickListener(this);
            findViewById(R.id.act_menu).setOnClickListener(this);
            // The floating reply control gets a listener but starts hidden; it is hidden again on
            // every header build and whenever the input closes.
            findViewById(R.id.reply).setOnClickListener(this);
            {
                findViewById(R.id.reply).setVisibility(View.GONE);
            }
        }

        {
            categoryBar = findViewById(R.id.category);
            // The category tabs start invisible. onVerticalScroll shows them once the comment
            // tab's section reaches the bottom of the title bar.
            categoryBar.setVisibility(View.INVISIBLE);
            categoryBar.findViewById(R.id.category1).setOnClickListener(this);
            categoryBar.findViewById(R.id.category2).setOnClickListener(this);
            categoryBar.findViewById(R.id.category3).setOnClickListener(this);

            tabTitleIds = new int[]{R.id.category1_title, R.id.category2_title, R.id.category3_title};
            tabTipIds = new int[]{R.id.category1_tip, R.id.category2_tip, R.id.category3_tip};
        }

        {
            // Rating guide overlay. It opens from the rating row and closes through its delete
            // button or the back key.
            movieRateGuide = findViewById(R.id.movie_rate_guide);
            movieRateGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swallows clicks on the overlay.
                }
            });
            // The close button goes through onClick, which hides the overlay with a fade.
            findViewById(R.id.movie_rate_guide_del).setOnClickListener(this);
        }

        {
            // Bottom comment bar. Tapping it opens the comment input, tapping the mark layout
            // opens the mark editor, and updateCollectState switches its two texts by watch state.
            commentContainer = (LinearLayout) findViewById(R.id.comment_container);
            commentContainer.setOnClickListener(this);
            markWatchedText = (TextView) commentContainer.findViewById(R.id.movie_mark_yellow);
            markUnwatchedText = (TextView) commentContainer.findViewById(R.id.movie_mark_gray);

            movieMarkLayout = (RelativeLayout) commentContainer.findViewById(R.id.movie_mark_layout);
            movieMarkLayout.setOnClickListener(this);
            commentUserAvatar = (ImageView) findViewById(R.id.comment_user_avatar);
            userLevelIcon = (ImageView) findViewById(R.id.level);
            // The avatar and level icon are filled only when user info exists; the portrait URL
            // gets the "-wh100" suffix.
            UserInfo user = DataManager.getInstance().getUserManager().getUserInfo();
            if (user != null) {
                ImageLoader.loadMaskImage(this, commentUserAvatar, R.drawable.avatar, user.getPortraitUrl() + "-wh100", R.drawable.avatar_mask);
                PrivilegeUtils.showLevel(user, userLevelIcon);
            }
        }

        {
            scrollListener = new ScrollListenerHelper();
            scrollListener.setVerticalScrollListener(this);

            int dp_360 = getResources().getDimensionPixelSize(R.dimen.dimen_360dp);
            titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_height);
            // For example, if dimen_360dp resolves to 1080 px and title_height to 150 px, the fade
            // runs over 930 px of scrolling.
            scrollRange = dp_360 - titleBarHeight;

            statusBg = findViewById(R.id.status_bg);
            actContainer = findViewById(R.id.act_container);
            backWhite = findViewById(R.id.act_back_white);
            backBg = findViewById(R.id.act_back_bg);
            backBlack = findViewById(R.id.act_back_black);
            // The black icons start fully transparent while the white ones stay opaque, which is
            // the state onVerticalScroll produces at offset 0.
            backBlack.setAlpha(0f);
            collectBlack = (ImageView) findViewById(R.id.act_collect_black);
            collectBlack.setAlpha(0f);
            shareWhite = findViewById(R.id.act_share_white);
            shareBg = findViewById(R.id.act_share_bg);
            shareBlack = findViewById(R.id.act_share_black);
            shareBlack.setAlpha(0f);
            menuWhite = findViewById(R.id.act_menu_white);
            menuBg = findViewById(R.id.act_menu_bg);
            menuBlack = findViewById(R.id.act_menu_black);
            menuBlack.setAlpha(0f);
            titleText = (TextView) findViewById(R.id.movie_title);

            {
                // Both theme attributes are read from one TypedArray, falling back to fixed
                // colours when the theme lacks them. recycle returns the array, so it must not be
                // read afterwards.
                TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.color_activity_title_bg, R.attr.color_activity_title_text});
                barColor = ta.getColor(0, getResources().getColor(R.color.color_white_activity_title_bg));
                barTextColor = ta.getColor(1, getResources().getColor(R.color.color_white_activity_title_text));
                ta.recycle();
            }
        }

        {
            listView = (RefreshListView) findViewById(R.id.list);
            listView.setCanRefresh(true);

            detailAdapter = new MovieHeaderAdapter(this);

            listView.setAdapter(detailAdapter);
            // Refresh is turned on while the adapter is attached and off straight after, so
            // pull-to-refresh stays disabled on this page.
            listView.setCanRefresh(false);

            // Scroll events reach this activity first, which forwards them to scrollListener.
            listView.setScrollListener(this);

            // Sync checkbox of the comment input. Ticking it only logs an event here;
            // submitComment reads its state to decide whether to send a synced comment.
            CheckBox cb = inputView.getmInputCheckbox();
            cb.setVisibility(View.VISIBLE);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_synccomment_click");
                    }
                }
            });

            inputView.setOnEmojiClick(new InputCommentView.OnEmojiClickListener() {
                @Override
                public void onEmojiClick() {
                    EventTracker.onEvent(MovieDetailActivity3.this, "emoii_film");
                }
            });
        }

        {
            // The guide tips are shown only on the first visit while guides are enabled.
            if (FirstRunChecker.isGuideEnabled() && FirstRunChecker.isFirstTime("movie_detail_first")) {
                showCollectTip = true;
            }
        }

        {
            // Requests start only after every view is wired, because their callbacks render into
            // those views.
            loadAllData();
        }

        {
            // Registered here and removed in onDestroy. These listeners deliver comment,
            // movie-set, personal-data and sub-comment changes made elsewhere in the app.
            DataManager.getInstance().addCommentListener(this);
            DataManager.getInstance().addMovieSetListener(this);
            DataManager.getInstance().addPersonalizedListener(this);
            DataManager.getInstance().addSubCommentListener(this);
        }
    }


    @Override
    protected void onResume() {

        super.onResume();

        resumed = true;

        // The scrolling widgets animate only while the page is visible; onPause stops them.
        if (floatComments != null) {
            floatComments.startScroll();
        }

        if (labelBanner != null) {
            labelBanner.startAutoScroll();
        }

        // Marks the start of the visit that onPause measures.
        pageStartTime = System.currentTimeMillis();

        ActionRecorder recorder = DataManager.getInstance().getActionRecorder();
        // Records action 16 for this movie with duration 0 on every resume.
        recorder.record(16, 0, "" + movieId, 1, 0);
    }

    @Override
    protected void onPause() {

        super.onPause();

        resumed = false;

        if (floatComments != null) {
            floatComments.stopScroll();
        }

        if (labelBanner != null) {
            labelBanner.stopAutoScroll();
        }

        {
            ActionRecorder recorder = DataManager.getInstance().getActionRecorder();

            // Milliseconds since the last onResume, narrowed to int.
            int duration = (int) (System.currentTimeMillis() - pageStartTime);

            String[] nms = new String[]{"movieId", "visitor"};
            // The "visitor" value is "1" for guests and "0" otherwise; several value events send
            // it.
            String[] vals = new String[]{"" + movieId, "" + (DataManager.getInstance().getUserManager().isGuest() ? 1 : 0)};

            // Per-source block. Most sources record action 16 with the source value and send a
            // source-specific event. Sources 19, 36 and 52 only record, 50 and 43 only send an
            // event, and 55 records action 82 instead.
            if (0 != entryFrom) {
                if (4 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventValuesDuration(this, "filmdetail_fromfilmcard", nms, vals, duration);
                } else if (11 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventDuration(this, "filmdetail_fromresource", "movieId", "" + movieId, duration);
                } else if (17 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventDuration(this, "filmdetail_frommyfavorite", "movieId", "" + movieId, duration);
                } else if (18 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventDuration(this, "filmdetail_fromsearchresult", "movieId", "" + movieId, duration);
                } else if (19 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                } else if (20 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventDuration(this, "filmdetail_fromtodaynote", "movieId", "" + movieId, duration);
                } else if (21 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventDuration(this, "filmdetail_fromcinema", "movieId", "" + movieId, duration);
                } else if (22 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventValuesDuration(this, "filmdetail_frommentioned", nms, vals, duration);
                } else if (23 == entryFrom || 24 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    if (23 == entryFrom) {
                        EventTracker.onEventValuesDuration(this, "filmdetail_resourcesubject", new String[]{"movieId", "movieSetName", "pos"}, new String[]{String.valueOf(movieId), entryFromName, String.valueOf(entryIndex)}, duration);
                    } else {
                        EventTracker.onEventValuesDuration(this, "filmdetail_fromsubjectfilmlist", new String[]{"movieId", "movieSetName"}, new String[]{String.valueOf(movieId), entryFromName}, duration);
                    }
                } else if (25 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventDuration(this, "filmdetail_fromfeeds", "movieId", String.valueOf(movieId), duration);
                } else if (35 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                    EventTracker.onEventDuration(this, "filmdetail_fromfilmlist", "movieId", String.valueOf(movieId), duration);
                } else if (36 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                } else if (50 == entryFrom) {
                    EventTracker.onEventDuration(this, "filmdetial_fromcomment", "movieId", String.valueOf(movieId), duration);
                } else if (43 == entryFrom) {
                    EventTracker.onEventDuration(this, "filmdetail_recommendcinema", "movieId", String.valueOf(movieId), duration);
                } else if (52 == entryFrom) {
                    recorder.record(16, entryFrom, "" + movieId, 1, duration);
                } else if (55 == entryFrom) {
                    recorder.record(82, entryFrom, "" + movieId, 1, duration);
                }
            }
            // Runs on every pause whatever the source. A source with a record branch therefore
            // logs action 16 twice for one visit, once with the source value and once with 0.
            recorder.record(16, 0, movieId + "", 1, duration);

            // The remaining events need movie data, so they are skipped when request 0 has not
            // succeeded.
            if (movieInfo != null) {
                {
                    MovieTicketInfo ticketInfo = movieInfo.getMovieIntroInfo().getTicketChannel();
                    // "filmdetail_canbuy" requires stat data that reports cinema online and a
                    // ticket channel with a non-empty URL.
                    if (null != movieInfo.getStatData() && movieInfo.getStatData().isCinemaOnline() && ticketInfo != null && !TextUtils.isEmpty(ticketInfo.getUrl())) {
                        EventTracker.onEventDuration(this, "filmdetail_canbuy", "movieId", "" + movieId, duration);
                    }
                }

                if (null != movieInfo && movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
                    EventTracker.onEventDuration(this, "filmdetail_playable", "movieId", "" + movieId, duration);
                }

                if (null != movieInfo.getVideoList() && movieInfo.getVideoList().size() > 0) {
                    EventTracker.onEventDuration(this, "filmdetail_forecast", "movieId", "" + movieId, duration);
                }
            }

            // Overall visit event with movieId and the visitor flag, sent on every pause.
            EventTracker.onEventValuesDuration(this, "filmdetail", nms, vals, duration);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (labelBanner != null) {
            labelBanner.stopAutoScroll();
        }

        if (hideGifTask != null) {
            // A hide still waiting for the gif is cancelled so it cannot touch views after
            // destruction.
            ThreadUtils.removeCallbacks(hideGifTask);
        }

        // Detaches this activity from the three managers it was passed to as a callback.
        DataManager.getInstance().getMovieCommentManager().removeCallback(this);
        DataManager.getInstance().getMovieSetManager().removeCallback(this);
        DataManager.getInstance().getPersonalDataManager().removeCallback(this);

        // Mirrors the four registrations made in onCreate.
        DataManager.getInstance().removeCommentListener(this);
        DataManager.getInstance().removeMovieSetListener(this);
        DataManager.getInstance().removePersonalizedListener(this);
        DataManager.getInstance().removeSubCommentListener(this);
    }

    @Override
    public void reloadData() {

        super.reloadData();

        // The base class reloads first, then every page request is issued again.
        loadAllData();
    }


    protected void loadAllData() {

        // Each request method returns whether a request was started. A loaded flag is cleared only
        // in that case, and the matching onSuccess or onFailure sets it again.
        MovieCommentManager movieCommentManager = DataManager.getInstance().getMovieCommentManager();

        // Only the movie request puts the page into loading state 0. Its success leads to state 3
        // once the header is built; its failure sets state 1 or 2.
        if (movieCommentManager.requestMovieInfo(0, this, movieId)) {
            movieLoaded = false;
            setLoadingState(0);
        }

        // Request 1 asks for the first page of comments, offset 0 and commentPageSize items.
        if (movieCommentManager.requestComments(1, this, movieId, 0, commentPageSize)) {
            commentLoaded = false;
        }

        // Request 3 asks for up to 18 recommended movies, which buildRecommendPages splits into
        // pages of six.
        if (movieCommentManager.requestRecommendMovies(3, this, movieId, 0, 18)) {
            recommendLoaded = false;
        }

        // Request 4 asks for the first 3 movie sets that contain this movie.
        if (movieCommentManager.requestMovieSets(4, this, movieId, 0, 3)) {
            collectionLoaded = false;
        }

        // Request 5 asks for up to 40 mark dynamics for the floating strip.
        if (movieCommentManager.requestMarkDynamics(5, this, movieId, 0, 40)) {
            dynamicLoaded = false;
        }

        // Request 7 goes to the group manager, with 8 and 0 passed before the movie id;
        // addGroupSection uses its result.
        if (DataManager.getInstance().getGroupManager().requestRelatedGroups(7, this, 8, 0, movieId)) {
            groupLoaded = false;
        }
        // Request 8 loads the user's own already-seen record for the card. Request 6 is issued
        // later from onSuccess, once the movie has arrived.
        if (DataManager.getInstance().getMovieCommentManager().requestAlreadySee(8, this, movieId)) {
            alreadySeenLoaded = false;
        }
    }


    public void updateInputCheckboxVisibility(boolean viewUgc) {
        // The sync checkbox appears only for new comments, where viewUgc is true, on a movie whose
        // personalized data says not watched. Replies pass false and always hide it, and so does a
        // missing movie or missing personalized data.
        CheckBox cb = inputView.getmInputCheckbox();
        if (movieInfo == null || movieInfo.getPersonalizedData() == null) {
            cb.setVisibility(View.GONE);
        } else if (!movieInfo.getPersonalizedData().isWatched() && viewUgc) {
            cb.setVisibility(View.VISIBLE);
        } else {
            cb.setVisibility(View.GONE);
        }
    }


    @Override
    public void submitComment(String content) {

        {
            AlphaAnimation closeAni = new AlphaAnimation(0.0f, 1.0f);
            closeAni.setDuration(300);
            closeAni.setFillAfter(true);
            // The floating reply control is hidden and the input closed before the request goes
            // out.
            findViewById(R.id.reply).setVisibility(View.GONE);
            findViewById(R.id.reply).startAnimation(closeAni);

            hideCommentInput();

            // The checkbox is read and unticked before sending, so the next input starts unticked;
            // the state it had picks the request.
            boolean syncComment = false;
            CheckBox cb = inputView.getmInputCheckbox();
            if (cb.isChecked()) {
                cb.setChecked(false);
                syncComment = true;
            }

            // A reply target takes priority over the sync choice, so a reply is never sent as a
            // synced comment.
            if (replyTarget != null) {
                if (DataManager.getInstance().getMovieCommentManager().replyComment(this, commentRequestCode, this, replyTarget.getId(), content)) {
                    // Loading state 0 is shown only when the request started. Its success sets
                    // state 3 and clears the input, and its failure reaches onFailure's final
                    // branch, which also sets state 3.
                    setLoadingState(0);
                }
            } else {

                if (syncComment) {
                    if (DataManager.getInstance().getMovieCommentManager().addSyncedMovieComment(this, commentRequestCode, this, movieId, content)) {
                        setLoadingState(0);
                    }
                } else {
                    if (DataManager.getInstance().getMovieCommentManager().addMovieComment(this, commentRequestCode, this, movieId, content)) {
                        setLoadingState(0);
                    }
                }
            }
            // Cleared whether or not a request went out, so the next input is a plain comment
            // again.
            replyTarget = null;
        }

        // After posting, the back key no longer shows the exit guide.
        shouldTrackExit = false;

        EventTracker.onEvent(this, "filmdetail_ugc_sum");
    }

    @Override
    public void hideInputPanel() {

        {
            AlphaAnimation closeAni = new AlphaAnimation(0.0f, 1.0f);
            closeAni.setDuration(300);
            closeAni.setFillAfter(true);
            findViewById(R.id.reply).setVisibility(View.GONE);
            findViewById(R.id.reply).startAnimation(closeAni);

            hideCommentInput();

            // Cancelling unticks the checkbox and drops the reply target, so no state carries over
            // to the next input.
            inputView.getmInputCheckbox().setChecked(false);

            replyTarget = null;
        }
    }

    @Override
    public void onSuccess(LoadResult result) {

        // The request id decides which field receives the data. Ids without a branch here, such as
        // 11 to 17, are ignored on success.
        int code = result.getRequestId();

        if (0 == code) {
            movieInfo = ((MovieInfo) result.getData());
            // hotMovie is set before renderWhenReady, because the header layout and many section
            // rules depend on it.
            hotMovie = movieInfo.getStatData() != null && movieInfo.getStatData().isHotTemplate();
            movieLoaded = true;
            // This builds the header only if the other five gated results have already arrived;
            // otherwise the last result to arrive triggers the build.
            renderWhenReady();

            {
                if (movieInfo != null) {
                    List<String> ids = new ArrayList<String>();
                    ids.add(MovieDataUtils.getResourceKey(movieInfo));
                    // Request 6 loads personal data keyed by the movie's resource key; the 6
                    // branch below merges the result.
                    DataManager.getInstance().getPersonalDataManager().loadPersonalData(6, this, ids);
                }

                if (hotMovie) {
                    EventTracker.onEventValue(this, "hotmovie", "movieId", "" + movieId);
                }
            }
        } else if (1 == code) {
            {
                // Every load replaces the list rather than appending to it.
                comments.clear();
            }

            {
                CommentInfoGroup cmtInfoGroup = (CommentInfoGroup) result.getData();
                if (cmtInfoGroup.getCommentList() != null && cmtInfoGroup.getCommentList().size() > 0) {
                    comments.addAll(cmtInfoGroup.getCommentList());
                }
                // The paging flag, hot count, follow count, follow summary and followed users come
                // from the same response and are passed to the comment adapter on the next build.
                commentHasMore = cmtInfoGroup.hasMore();
                hotNum = cmtInfoGroup.getHotNum();
                followNum = cmtInfoGroup.getFollowNum();
                followSummary = cmtInfoGroup.getFollowSummary();
                followUsers = cmtInfoGroup.getUserInfoList();

                commentLoaded = true;
                renderWhenReady();
            }
        } else if (3 == code) {
            {
                recommendMovies.clear();
            }

            {
                MovieInfoGroup recommends = (MovieInfoGroup) result.getData();
                if (recommends.getMovieDataList() != null && recommends.getMovieDataList().size() > 0) {
                    recommendMovies.addAll(recommends.getMovieDataList());
                }

                recommendLoaded = true;
                renderWhenReady();
            }
        } else if (4 == code) {
            {
                movieSetCollections.clear();
            }

            {
                MovieSetCollectionInfoGroup movieSets = (MovieSetCollectionInfoGroup) result.getData();
                if (movieSets.getMovieSetList() != null && movieSets.getMovieSetList().size() > 0) {
                    movieSetCollections.addAll(movieSets.getMovieSetList());
                }

                collectionLoaded = true;
                renderWhenReady();
            }
        } else if (5 == code) {
            {
                markDynamics.clear();
            }

            {
                MovieDynamicData dynamicData = (MovieDynamicData) result.getData();
                if (dynamicData.getMarkDynamicInfoList() != null && dynamicData.getMarkDynamicInfoList().size() > 0) {
                    markDynamics.addAll(dynamicData.getMarkDynamicInfoList());
                }

                dynamicLoaded = true;
                renderWhenReady();
            }
        } else if (6 == code) {
            if (movieInfo != null) {
                ResourcePersonalData pd = (ResourcePersonalData) result.getData();
                // The personal data is looked up with the same resource key that was used to
                // request it.
                String id = MovieDataUtils.getResourceKey(movieInfo);

                {
                    PersonalData personalData = pd.getPersonalData1().get(id);
                    // movieInfo is replaced only when the merge returns a MovieInfo.
                    // updateCollectState then refreshes the buttons and the already-seen card
                    // without rebuilding the header.
                    BaseInfo temp = MovieDataUtils.mergePersonalData(movieInfo, personalData, null);
                    if (temp instanceof MovieInfo) {
                        movieInfo = (MovieInfo) temp;
                        updateCollectState();
                    }
                }
            }
        } else if (7 == code) {
            groupLoaded = true;
            groupInfo = (GroupInfoGroup) result.getData();
            renderWhenReady();
        } else if (commentRequestCode == code) {
            // Posting succeeded, so loading ends and the input text is cleared.
            setLoadingState(3);

            clearCommentInput();

        } else if (8 == code) {
            alreadySeenLoaded = true;
            MovieUserAlreadySeeData data = ((MovieUserAlreadySeeInfo) result.getData()).getUserAlreadySeeData();
            if (data != null) {
                if (data.getMovieJudgeData() != null) {
                    // The stored points are divided by ten and rounded up: 73 gives 8, 70 gives 7
                    // and 0 gives 0.
                    myPoint = (int) Math.ceil(data.getMovieJudgeData().getPoints() / 10.0);
                    if (data.getMovieJudgeData().getComment() != null) {
                        myComment = data.getMovieJudgeData().getComment().getComments();
                    }
                }
                alreadySeeNumCurYear = data.getAlreadySeeNumCurYear();
                alreadySeeNum = data.getAlreadySeeNum();
                sameJudgeNum = data.getSameJudgeNum();
                if (data.getMovieJudgeData() != null) {
                    judgeTime = data.getMovieJudgeData().getJudgeTime();
                }
            }
            // If the six gated flags are already true, this rebuilds the whole header with the new
            // values; otherwise the values wait for the later build.
            renderWhenReady();
        }
    }

    @Override
    public void onFailure(LoadResult result) {

        int code = result.getRequestId();

        // A failed movie request shows state 2 for error code 18 and state 1 otherwise.
        // movieLoaded stays false, so the header is not built.
        if (0 == code) {
            if (18 == result.getErrorCode()) {
                setLoadingState(2);
            } else {
                setLoadingState(1);
            }
        } else if (1 == code) {
            // Secondary requests count as loaded even on failure, so the page still renders, only
            // without their sections.
            commentLoaded = true;
            renderWhenReady();
        } else if (3 == code) {
            recommendLoaded = true;
            renderWhenReady();
        } else if (4 == code) {
            collectionLoaded = true;
            renderWhenReady();
        } else if (5 == code) {
            dynamicLoaded = true;
            renderWhenReady();
        } else if (6 == code) {

        } else if (7 == code) {
            groupLoaded = true;
            renderWhenReady();
        } else if (8 == code) {
            alreadySeenLoaded = true;
            renderWhenReady();
        } else {
            // Every other id, including commentRequestCode and ids 11 to 17, only ends the loading
            // state.
            setLoadingState(3);
        }
    }

    private void renderWhenReady() {

        // Gate for the header. For example, if the already-seen result arrives first, its call
        // does nothing, and the later build reads the fields it stored. Every result that arrives
        // after the gate opens rebuilds the header again.
        if (movieLoaded && commentLoaded &&
                recommendLoaded && collectionLoaded &&
                dynamicLoaded && groupLoaded) {
            {
                buildListHeader();
                setLoadingState(3);
            }
        }
    }

    private void buildListHeader() {

        // Offsets restart at -1 and anchors at false on every build, because the set of sections
        // can change between builds.
        commentTabOffset = -1;
        infoTabOffset = -1;
        recommendTabOffset = -1;
        hasTabAnchor1 = false;
        hasTabAnchor2 = false;
        hasTabAnchor3 = false;

        findViewById(R.id.act_collect).setVisibility(View.VISIBLE);
        // Share is shown when the movie has a share URL or a play source; the menu button needs a
        // play source.
        if ((movieInfo != null && movieInfo.getMovieIntroInfo() != null && !TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getShareUrl())) ||
                (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource())) {
            findViewById(R.id.act_share).setVisibility(View.VISIBLE);
        }

        if (movieInfo != null && movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
            findViewById(R.id.act_menu).setVisibility(View.VISIBLE);
        }


        findViewById(R.id.reply).setVisibility(View.GONE);

        // A rebuild removes the previous header first, so the list never holds two. Fields that
        // sections assign then point at the new views.
        if (listHeader != null) {
            listView.removeHeaderView(listHeader);
        }
        listHeader = (LinearLayout) View.inflate(this, R.layout.layout_list_head, null);
        listView.addHeaderView(listHeader);

        {
            // The order here is the visual order, and the tab counters depend on it. Each section
            // either counts itself into a counter or sets an anchor after that counter has
            // stopped.
            addPosterSection(listHeader);

            addAlreadySeenSection(listHeader);

            addHotNewsSection(listHeader);

            addArticleSection(listHeader);

            addLabelSection(listHeader);

            addCommentSection(listHeader);

            addGroupSection(listHeader);

            addIntroSection(listHeader);

            addRoleSection(listHeader);

            addImageSection(listHeader);

            addNewsSection(listHeader);

            addRecommendTextSection(listHeader);

            addMovieSetSection(listHeader);

            addRecommendMoviesSection(listHeader);
        }

        // Each counter counts the sections placed before its tab, starting at -1, so it stops one
        // below the index of the tab's first child and the +1 here converts it. Example, a
        // standard movie without articles, groups or news: poster and already-seen bring all three
        // to 1; label and comment bring info to 3 and recommend to 3; intro, role and images bring
        // recommend to 6. After the +1 the values are 2, 4 and 7: the label, intro and
        // recommend-text children.
        if (hasTabAnchor1) {
            commentTabOffset++;
        }
        if (hasTabAnchor2) {
            infoTabOffset++;
        }
        if (hasTabAnchor3) {
            recommendTabOffset++;
        }

        // When no info sections exist, info and recommend would both point at the recommend text.
        // Example: info 3 and recommend 3 both become 4, so the recommend tab is switched off with
        // -1.
        if (infoTabOffset == recommendTabOffset) {
            recommendTabOffset = -1;
        }


        {
            // The footer views are appended after the offsets are final, so they never become tab
            // targets.
            View bottom = View.inflate(this, R.layout.item_list_bottom, null);
            listHeader.addView(bottom);
        }
        {
            View bottom_c = View.inflate(this, R.layout.activity_movie_detail2_bottom_comment, null);
            listHeader.addView(bottom_c);
        }

        // The guide needs the mark button laid out so its popup has an anchor position. The
        // listener removes itself, so it runs once per build.
        markButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showGuideIfNeeded();

                // removeOnGlobalLayoutListener exists from API 16; older systems only have the
                // earlier method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    markButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    markButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void addAlreadySeenSection(LinearLayout listHeader) {
        // The card's views are created again on every build; refreshAlreadySeeView and the click
        // listeners always use the latest ones.
        alreadySeeView = View.inflate(this, R.layout.activity_movie_detail2_already_see, null);
        rateText = (TextView) alreadySeeView.findViewById(R.id.rate_text);
        starBar = (StarBar) alreadySeeView.findViewById(R.id.starbar);
        dateText = (TextView) alreadySeeView.findViewById(R.id.date);
        movieNumText = (TextView) alreadySeeView.findViewById(R.id.movie_num);
        alreadySeeCommentText = (TextView) alreadySeeView.findViewById(R.id.comment);
        writeText = (TextView) alreadySeeView.findViewById(R.id.write_text);
        View writeLayout = alreadySeeView.findViewById(R.id.write_layout);
        shareText = (TextView) alreadySeeView.findViewById(R.id.share);
        View bigViewHolder = alreadySeeView.findViewById(R.id.big_view);

        // In the hot video layout the card gets 16dp padding on all sides; otherwise its top
        // padding shrinks to 6dp.
        int margin = DensityUtils.dp2px(this, 16);
        if (hotMovie && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            bigViewHolder.setPadding(margin, margin, margin, margin);
        } else {
            bigViewHolder.setPadding(margin, DensityUtils.dp2px(this, 6), margin, margin);
        }

        writeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event depends on state, with watched checked before collected; the editor
                // opens in every case.
                if (alreadySeeView != null) {
                    if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().getWatchState() == 1) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_seen_edit");
                    } else if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().getMarkState() == 1) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_collect_edit");
                    }
                }
                openMarkEditor();
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share screen receives the cached score, comment and counts as they are when
                // tapped.
                Navigator.openAlreadySeeShare(MovieDetailActivity3.this, movieId, movieInfo, false, myPoint, myComment, alreadySeeNumCurYear, alreadySeeNum, true);
                EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_seen_share");
            }
        });

        // The card starts hidden; the refresh shows it only for a watched or collected movie.
        alreadySeeView.setVisibility(View.GONE);
        refreshAlreadySeeView();
        listHeader.addView(alreadySeeView);
        // The card sits above every tab start, so all three counters include it.
        commentTabOffset++;
        infoTabOffset++;
        recommendTabOffset++;
    }

    private void refreshAlreadySeeView() {
        // This is called from many callbacks, some of which can run before any header exists.
        if (alreadySeeView != null) {
            // Only the part before the first space is kept, with dashes replaced by dots, so
            // "A-B-C D" shows as "A.B.C". An empty judgeTime leaves the previous text in place.
            if (!TextUtils.isEmpty(judgeTime)) {
                try {
                    dateText.setText(judgeTime.split(" ")[0].replaceAll("-", "."));
                } catch (Exception e) {
                    dateText.setText("");
                }
            }
            // Watch state 1 is checked before mark state 1, so a movie that is both watched and
            // collected shows the watched card.
            if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().getWatchState() == 1) {
                alreadySeeView.setVisibility(View.VISIBLE);

                // A positive score shows the stars and score text; otherwise the star bar is
                // hidden and only the watched text and film count show.
                if (myPoint > 0) {
                    rateText.setText("我的评分");
                    starBar.setVisibility(View.VISIBLE);
                    starBar.setStar(myPoint);
                    String scoreText = "";
                    scoreText = myPoint + "分“" + StarBar.getStarDesc(myPoint) + "”";
                    starBar.setScoreText(scoreText);
                    // The second clause, about users with the same rating, is added only when
                    // sameJudgeNum is positive.
                    if (sameJudgeNum > 0) {
                        movieNumText.setText("影片生涯：" + alreadySeeNum + "部，" + sameJudgeNum + "位毒饭跟你一样观感。");
                    } else {
                        movieNumText.setText("影片生涯：" + alreadySeeNum + "部");
                    }
                    movieNumText.setVisibility(View.VISIBLE);
                } else {
                    rateText.setText("看过了。");
                    starBar.setVisibility(View.GONE);
                    movieNumText.setText("影片生涯：" + alreadySeeNum + "部");
                    movieNumText.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(myComment)) {
                    alreadySeeCommentText.setVisibility(View.VISIBLE);
                    alreadySeeCommentText.setText(myComment);
                } else {
                    alreadySeeCommentText.setVisibility(View.GONE);
                }
                // The reminder text appears only when there is neither a comment nor a score.
                // Otherwise writeText stays visible with empty text, so the write control keeps
                // its place.
                if (TextUtils.isEmpty(myComment) && myPoint <= 0) {
                    writeText.setText("打个分吧，怕你忘了");
                    writeText.setVisibility(View.VISIBLE);
                } else {
                    writeText.setVisibility(View.VISIBLE);
                    writeText.setText("");
                }
                shareText.setVisibility(View.VISIBLE);

            } else if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().getMarkState() == 1) {
                alreadySeeView.setVisibility(View.VISIBLE);
                rateText.setVisibility(View.VISIBLE);
                rateText.setText("收藏了这部片子");
                starBar.setVisibility(View.GONE);
                movieNumText.setVisibility(View.GONE);
                alreadySeeCommentText.setVisibility(View.GONE);
                writeText.setVisibility(View.VISIBLE);
                writeText.setText("看过了？赌你很快忘的，现在开始标记吧！");
                shareText.setVisibility(View.GONE);
            } else {
                // Neither watched nor collected hides the whole card.
                alreadySeeView.setVisibility(View.GONE);
            }
        }
    }

    private void showGuideIfNeeded() {
        // The flag is cleared after the first display, so later header rebuilds do not show the
        // tips again.
        if (showCollectTip) {
            showCollectGuide();
            showCollectTip = false;
        }
    }

    private void showCollectGuide() {
        // Existing popups are dismissed first so repeated calls never stack them.
        if (tipPopup != null) {
            tipPopup.getPopupWindow().dismiss();
        }

        if (secondTipPopup != null) {
            secondTipPopup.getPopupWindow().dismiss();
        }

        tipPopup = new TipPopup(MovieDetailActivity3.this);
        // The first tip is anchored to the mark button and shifted 25dp left and 4dp up.
        tipPopup.show(R.drawable.tips_shoucangyingpian, markButton, -DensityUtils.dp2px(this, 25), -DensityUtils.dp2px(this, 4));

        // The second tip, anchored to the bottom mark layout 70dp to the left, appears only after
        // the first is dismissed.
        tipPopup.setCallback(new TipPopup.Callback() {
            @Override
            public void onDismiss() {
                secondTipPopup = new TipPopup(MovieDetailActivity3.this);
                secondTipPopup.show(R.drawable.tips_yikan, movieMarkLayout, -DensityUtils.dp2px(MovieDetailActivity3.this, 70), 0);
            }
        });
    }

    private void addRecommendTextSection(LinearLayout listHeader) {
        View recommendTextsContainer = View.inflate(this, R.layout.activity_movie_detail2_recommend_text, null);
        // This section is always added and never counted, so a tab whose counter stopped before it
        // targets it after the +1. Setting all three anchors here means every build applies the +1
        // to all counters.
        listHeader.addView(recommendTextsContainer);
        hasTabAnchor1 = true;
        hasTabAnchor2 = true;
        hasTabAnchor3 = true;
    }

    private void addRecommendMoviesSection(LinearLayout listHeader) {
        // The section exists only when at least one recommended movie arrived.
        if (recommendMovies != null && recommendMovies != null && recommendMovies.size() > 0) {
            View recommendMiveView = View.inflate(this, R.layout.activity_movie_detail2_recommendmovies_container, null);
            ((TextView) recommendMiveView.findViewById(R.id.tip_title)).setText("你可能会喜欢的影片");

            LinearLayout viewPagerLayout = (LinearLayout) recommendMiveView.findViewById(R.id.viewpager_layout);
            ViewPager viewPager = (ViewPager) recommendMiveView.findViewById(R.id.viewpager);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            // Three or fewer movies get a 170dp pager, more get 340dp; for example 3 movies give
            // 170dp and 4 give 340dp.
            if (recommendMovies.size() <= 3) {
                params.height = DensityUtils.dp2px(this, 170);
            } else {
                params.height = DensityUtils.dp2px(this, 340);
            }
            viewPager.setLayoutParams(params);
            // The pager is kept in the wrapper's tag, and every touch on the wrapper is dispatched
            // to it, so swipes anywhere on the wrapper move the pager.
            viewPagerLayout.setTag(viewPager);
            viewPagerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ViewPager vp = (ViewPager) view.getTag();
                    return vp.dispatchTouchEvent(motionEvent);
                }
            });

            RecommendPagerAdapter adapter = new RecommendPagerAdapter(this);
            viewPager.setAdapter(adapter);
            adapter.setData(buildRecommendPages());
            // Keeps two pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(2);

            adapter.setMarkListener(this);
            adapter.setItemListener(this);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_recommendfilm_more");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Kept so onMovieMarkStateChanged can hand the pager new pages after a mark change.
            recommendPagerAdapter = adapter;
            listHeader.addView(recommendMiveView);
            hasTabAnchor1 = true;
            hasTabAnchor2 = true;
            hasTabAnchor3 = true;

        }
    }

    private List<List<MovieInfo>> buildRecommendPages() {
        List<List<MovieInfo>> pages = new ArrayList<>();

        List<MovieInfo> page = null;
        // Splits recommendMovies into pages of six. Example with 14 movies: index 0 opens a page,
        // indexes 6 and 12 close the current page and open a new one, and index 13 adds the last
        // page, giving pages of 6, 6 and 2. An empty list gives no pages.
        for (int index = 0; index < recommendMovies.size(); index++) {
            if (index == 0) {
                page = new ArrayList<>();
                page.add(recommendMovies.get(index));
            } else {
                if (index % 6 == 0) {
                    pages.add(page);
                    page = new ArrayList<>();
                    page.add(recommendMovies.get(index));
                } else {
                    page.add(recommendMovies.get(index));
                }
            }

            // The final page is added when the last index is reached, whatever its size.
            if (index == recommendMovies.size() - 1) {
                pages.add(page);
            }
        }

        return pages;
    }

    private void addMovieSetSection(LinearLayout listHeader) {
        if (movieSetCollections != null && movieSetCollections != null && movieSetCollections.size() > 0) {
            View container = View.inflate(this, R.layout.activity_movie_detail2_recommendmoviesets_container, null);
            ((TextView) container.findViewById(R.id.tip_title)).setText(movieInfo.getMovieIntroInfo().getTitle() + " 被收藏在这些影单中");
            // The expand control is hidden; only the sets from request 4 are listed.
            container.findViewById(R.id.expand).setVisibility(View.GONE);

            RecyclerView setList = (RecyclerView) container.findViewById(R.id.list);
            setList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // A 0.4dp divider in 15% black, inset 16dp on both sides.
            DividerItemDecoration divider = new DividerItemDecoration(this,
                    LinearLayoutManager.VERTICAL,
                    DensityUtils.dp2px(this, 0.4f),
                    getResources().getColor(R.color.color_black_15),
                    DensityUtils.dp2px(this, 16),
                    DensityUtils.dp2px(this, 16),
                    0,
                    0);
            setList.addItemDecoration(divider);

            MovieSetAdapter setAdapter = new MovieSetAdapter(this);
            // The adapter gets this same list. onCollectClick and onMovieSetCollectChanged edit
            // its entries and then notify collectionAdapter.
            setAdapter.setData(movieSetCollections);
            setAdapter.setShowCollect(true);
            setAdapter.setCollectListener(this);
            setList.setAdapter(setAdapter);
            setAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The clicked position indexes movieSetCollections directly.
                    MovieSetCollectionInfo collectionInfo = movieSetCollections.get(position);
                    openMovieSet(collectionInfo);
                    EventTracker.onEventValue(MovieDetailActivity3.this, "filmdetail_filmlist", "movieSetName", collectionInfo.getMovieSet().getName());
                }
            });

            collectionAdapter = setAdapter;
            listHeader.addView(container);
            hasTabAnchor1 = true;
            hasTabAnchor2 = true;
            hasTabAnchor3 = true;
        }
    }


    private void addImageSection(LinearLayout listHeader) {
        // The section is skipped when there are neither videos nor images.
        if (movieInfo == null || ((movieInfo.getVideoList() == null || movieInfo.getVideoList().size() <= 0) && (movieInfo.getImageList() == null || movieInfo.getImageList().size() <= 0)))
            return;

        View container = View.inflate(this, R.layout.activity_movie_detail2_image_container, null);
        // The title names trailers, stills or both, depending on which lists are non-empty.
        if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0 && movieInfo.getImageList() != null && movieInfo.getImageList().size() > 0) {
            ((TextView) container.findViewById(R.id.tip_title)).setText("预告片/剧照");
        } else {
            if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
                ((TextView) container.findViewById(R.id.tip_title)).setText("预告片");
            } else {
                ((TextView) container.findViewById(R.id.tip_title)).setText("剧照");
            }
        }
        ((TextView) container.findViewById(R.id.more)).setText("更多");
        ((ImageView) container.findViewById(R.id.more_icon)).setImageResource(R.drawable.found_recommend_more_selector);

        container.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
        // The card opens the videos screen with 1, while tapping the trailer cell opens it with 0.
        container.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMovieVideos(MovieDetailActivity3.this, movieId, 1);
            }
        });

        HorizontalListView list = (HorizontalListView) container.findViewById(R.id.list);
        if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            TrailerStillAdapter adapter = new TrailerStillAdapter(this);
            // The first cell shows the first video's image and the stills follow it, so position 0
            // is the trailer.
            adapter.setData(movieInfo.getVideoList().get(0).getImageUrl(), movieInfo.getImageList());
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        Navigator.openMovieVideos(MovieDetailActivity3.this, movieId, 0);

                        EventTracker.onEventValue(MovieDetailActivity3.this, "filmdetail_playtrailer_111", "movieId", "" + movieId);
                    } else {
                        // Builds one caption per image data entry, in the same order: the author,
                        // the first space-separated part of the publish time, both, or an empty
                        // string when neither is present.
                        ArrayList<String> photoUrls = new ArrayList<String>();
                        for (int i = 0; i < movieInfo.getImageDataList().size(); ++i) {
                            MoviePhotoInfo photoInfo = movieInfo.getImageDataList().get(i);
                            String[] strs = TextUtils.isEmpty(photoInfo.getPublishTime()) ? new String[]{""} : photoInfo.getPublishTime().split(" ");
                            String photoDes = "";
                            if (!TextUtils.isEmpty(photoInfo.getAuthor()) && !TextUtils.isEmpty(photoInfo.getPublishTime())) {
                                photoDes = "来自：" + photoInfo.getAuthor() + "    时间：" + strs[0];
                            } else if (!TextUtils.isEmpty(photoInfo.getAuthor())) {
                                photoDes = "来自：" + photoInfo.getAuthor();
                            } else if (!TextUtils.isEmpty(photoInfo.getPublishTime())) {
                                photoDes = "时间：" + strs[0];
                            }
                            photoUrls.add(photoDes);
                        }
                        // Stills start one cell later, so cell 3 opens the still browser at image
                        // 2.
                        Navigator.openStillBrowser(MovieDetailActivity3.this, movieInfo.getImageList(), position - 1, photoUrls, movieId, true);

                        EventTracker.onEventValue(MovieDetailActivity3.this, "filmdetail_still", "movieId", "" + movieId);
                    }

                }
            });
        } else {
            StillAdapter adapter = new StillAdapter(this);
            adapter.setData(movieInfo.getImageList());
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> photoUrls = new ArrayList<String>();
                    for (int i = 0; i < movieInfo.getImageDataList().size(); ++i) {
                        MoviePhotoInfo photoInfo = movieInfo.getImageDataList().get(i);
                        String[] strs = TextUtils.isEmpty(photoInfo.getPublishTime()) ? new String[]{""} : photoInfo.getPublishTime().split(" ");
                        String photoDes = "";
                        if (!TextUtils.isEmpty(photoInfo.getAuthor()) && !TextUtils.isEmpty(photoInfo.getPublishTime())) {
                            photoDes = "来自：" + photoInfo.getAuthor() + "    时间：" + strs[0];
                        } else if (!TextUtils.isEmpty(photoInfo.getAuthor())) {
                            photoDes = "来自：" + photoInfo.getAuthor();
                        } else if (!TextUtils.isEmpty(photoInfo.getPublishTime())) {
                            photoDes = "时间：" + strs[0];
                        }
                        photoUrls.add(photoDes);
                    }
                    // Without a trailer cell the position maps straight to the image index.
                    Navigator.openStillBrowser(MovieDetailActivity3.this, movieInfo.getImageList(), position, photoUrls, movieId, true);

                    EventTracker.onEventValue(MovieDetailActivity3.this, "filmdetail_still", "movieId", "" + movieId);
                }
            });
        }

        listHeader.addView(container);
        // Info sections set the comment and info anchors and count only toward the recommend tab.
        hasTabAnchor1 = true;
        hasTabAnchor2 = true;
        recommendTabOffset++;
    }

    private void addRoleSection(LinearLayout listHeader) {
        // The section is skipped when both the director and actor lists are empty.
        if (movieInfo == null || ((movieInfo.getDirectorInfoList() == null || movieInfo.getDirectorInfoList().size() <= 0) && (movieInfo.getActorInfoList() == null || movieInfo.getActorInfoList().size() <= 0)))
            return;

        View director_actorContainer = View.inflate(this, R.layout.activity_movie_detail2_role_container, null);
        ((TextView) director_actorContainer.findViewById(R.id.tip_title)).setText("影人信息");
        ((TextView) director_actorContainer.findViewById(R.id.more)).setText("更多");
        ((ImageView) director_actorContainer.findViewById(R.id.more_icon)).setImageResource(R.drawable.found_recommend_more_selector);
        director_actorContainer.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
        director_actorContainer.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMovieRoles(MovieDetailActivity3.this, movieInfo, movieId);
            }
        });

        HorizontalListView list = (HorizontalListView) director_actorContainer.findViewById(R.id.list);
        final DirectorActorAdapter adapter = new DirectorActorAdapter(this);
        // The adapter receives directors and actors separately; clicks read the person back
        // through getItem.
        adapter.setData(movieInfo.getDirectorInfoList(), movieInfo.getActorInfoList());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MoviePersonSimpleInfo info = (MoviePersonSimpleInfo) adapter.getItem(position);
                Navigator.openPersonDetail(MovieDetailActivity3.this, info.getId());

                EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_actor");
            }
        });

        listHeader.addView(director_actorContainer);
        hasTabAnchor1 = true;
        hasTabAnchor2 = true;
        // Counted only toward the recommend tab, like the other info sections.
        recommendTabOffset++;
    }

    private void addIntroSection(LinearLayout listHeader) {
        // The section is skipped when the intro text is empty.
        if (movieInfo == null || TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getIntro()))
            return;

        View introContainer = View.inflate(this, R.layout.activity_movie_detail2_intro_container, null);
        ((TextView) introContainer.findViewById(R.id.tip_title)).setText("影片信息");

        final TextView introText = (TextView) introContainer.findViewById(R.id.intro);
        // The collapsed intro shows seven lines; 10000 in the expanded state lifts the limit in
        // practice.
        introText.setMaxLines(7);
        introText.setText(movieInfo.getMovieIntroInfo().getIntro());
        final TextView expandTip = (TextView) introContainer.findViewById(R.id.expand_tip);
        final View expandView = introContainer.findViewById(R.id.expand);
        expandTip.setText("展开");
        introContainer.findViewById(R.id.expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (introExpanded) {
                    introText.setMaxLines(7);
                    expandTip.setText("展开");

                    Drawable img = getResources().getDrawable(R.drawable.ic_arrow_down_12_n);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    expandTip.setCompoundDrawables(null, null, img, null);
                } else {
                    introText.setMaxLines(10000);
                    expandTip.setText("收起");

                    Drawable img = getResources().getDrawable(R.drawable.ic_arrow_up_12_n);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    expandTip.setCompoundDrawables(null, null, img, null);
                }

                // Flips the state after the new line limit and arrow have been applied.
                introExpanded = !introExpanded ? true : false;
            }
        });

        // Runs at the first pre-draw, after layout. Line index 6 is the seventh and last collapsed
        // line, so expand shows only when that line has ellipsized characters. Any exception
        // leaves hasMore false and the expand control hidden.
        introText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean hasMore = false;

                // Reads the TextView's private layout to find out whether the text was ellipsized.
                Field field = null;
                try {
                    field = introText.getClass().getSuperclass().getDeclaredField("mLayout");
                    field.setAccessible(true);
                    Layout layout = (Layout) field.get(introText);
                    if (layout.getEllipsisCount(6) > 0) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (hasMore) {
                    expandView.setVisibility(View.VISIBLE);
                } else {
                    expandView.setVisibility(View.GONE);
                }

                // The listener removes itself so the check runs once; returning true lets the draw
                // go ahead.
                introText.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });


        listHeader.addView(introContainer);
        // Counted only toward the recommend tab.
        hasTabAnchor1 = true;
        hasTabAnchor2 = true;
        recommendTabOffset++;
    }

    private void addGroupSection(LinearLayout listHeader) {
        // The section is skipped when there is no group result or the group list is empty.
        if (groupInfo == null || groupInfo == null || groupInfo.getGroupDataList() == null || groupInfo.getGroupDataList().size() <= 0)
            return;

        View container = LayoutInflater.from(this).inflate(R.layout.activity_movie_detail2_group_container, null);
        ((TextView) container.findViewById(R.id.tip_title)).setText("相关圈子");

        container.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openGroupSquare(MovieDetailActivity3.this);
            }
        });
        RecyclerView tagsRecyclerView = (RecyclerView) container.findViewById(R.id.recycler);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagsRecyclerView.setLayoutManager(manager);
        GroupAdapter adapter = new GroupAdapter(this);
        tagsRecyclerView.setAdapter(adapter);
        adapter.setData(groupInfo.getGroupDataList());
        adapter.setOnGroupClickListener(new GroupAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int index, String sourceFrom) {
                // The group index and source are passed on with 3 as the last argument.
                Navigator.openGroupDetail(MovieDetailActivity3.this, index, sourceFrom, 3);
            }
        });

        listHeader.addView(container);
        // Placed before the info tab, so it counts toward info and recommend and anchors the
        // comment tab.
        hasTabAnchor1 = true;
        infoTabOffset++;
        recommendTabOffset++;
    }

    private void addCommentSection(LinearLayout listHeader) {
        if (movieInfo == null || comments == null)
            return;

        View container = View.inflate(this, R.layout.activity_movie_detail2_comment_container, null);


        final MovieStateInfo stateInfo = movieInfo.getStatData() != null ? movieInfo.getStatData() : new MovieStateInfo();
        final MoviePersonalizedInfo personalizedInfo = movieInfo.getPersonalizedData() != null ? movieInfo.getPersonalizedData() : new MoviePersonalizedInfo();
        // "View all" appears only when the server reports more comment pages.
        if (commentHasMore) {
            container.findViewById(R.id.expand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentList(1);
                    EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_allcomment");
                }
            });
            ((TextView) container.findViewById(R.id.expand_tip)).setText("查看全部" + stateInfo.getCommentNum() + "条评论");
        } else {
            container.findViewById(R.id.expand).setVisibility(View.GONE);
        }

        // The filter chips open the comment list with type 1 for all, 2 for friends and 3 for
        // judge comments.
        TextView allCommentTypeTextView = (TextView) container.findViewById(R.id.comment_all);
        allCommentTypeTextView.setText("全部(" + stateInfo.getCommentNum() + ")");
        allCommentTypeTextView.setBackgroundResource(R.drawable.shape_yellow20_coner50dp);
        allCommentTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentList(1);
                EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_comment_filter_all");
            }
        });

        friendCommentText = (TextView) container.findViewById(R.id.comment_friend);
        friendCommentText.setText("好友(" + personalizedInfo.getFollowCommentNum() + ")");
        friendCommentText.setBackgroundResource(R.drawable.shape_yellow20_coner50dp);
        friendCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentList(2);
            }
        });

        // The friend chip hides when the count is zero; updateCollectState repeats this rule after
        // personal data changes.
        if (personalizedInfo.getFollowCommentNum() == 0) {
            friendCommentText.setVisibility(View.GONE);
        } else {
            friendCommentText.setVisibility(View.VISIBLE);
        }


        TextView judgeCommentTypeTextView = (TextView) container.findViewById(R.id.comment_judge);
        // The judge chip hides when no judge comments exist.
        if (stateInfo.getJudgeCommentNum() == 0) {
            judgeCommentTypeTextView.setVisibility(View.GONE);
        } else {
            judgeCommentTypeTextView.setVisibility(View.VISIBLE);
        }
        judgeCommentTypeTextView.setText("鉴毒师(" + stateInfo.getJudgeCommentNum() + ")");
        judgeCommentTypeTextView.setBackgroundResource(R.drawable.shape_yellow20_coner50dp);
        judgeCommentTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentList(3);
                EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_comment_filter_jury");
            }
        });

        RecyclerView commentList = (RecyclerView) container.findViewById(R.id.recycler);
        final CommentListAdapter adapter = new CommentListAdapter(this);
        commentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter.setShowReply(true);
        adapter.setShowSource(false);
        adapter.setShowSubComments(true);
        adapter.setShowPraise(true);
        adapter.setShowJudge(true);
        adapter.setActionListener(this);
        adapter.setHeaderListener(this);
        // The adapter receives the shared comments list together with the follow details from
        // request 1.
        adapter.setData(comments, followUsers, followNum, followSummary);
        // The hot count is passed only when it is below the number of comments: 2 hot out of 5 is
        // passed, 5 out of 5 is not.
        if (hotNum < comments.size()) {
            adapter.setHotCount(hotNum);
        }
        commentList.setAdapter(adapter);
        // With no comments, a tip invites the first comment, the bottom bar is shown and the
        // filter chips are hidden. The tip asks guests to log in and opens a 500-character input
        // for others.
        if (comments.size() <= 0) {
            View commentTip = container.findViewById(R.id.comment_tip);
            commentTip.setVisibility(View.VISIBLE);

            commentContainer.setVisibility(View.VISIBLE);

            commentTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_floatcoment");

                    if (DataManager.getInstance().getUserManager().isGuest()) {
                        LoginNavigator.startLogin(MovieDetailActivity3.this);
                    } else {
                        showCommentInput();
                        setInputMaxLength(500);
                        updateInputCheckboxVisibility(true);
                    }
                }
            });

            container.findViewById(R.id.judge_container).setVisibility(View.GONE);
        }

        listHeader.addView(container);
        // The adapter and the title and "more" texts are kept so the comment callbacks can update
        // them later.
        commentListAdapter = adapter;
        commentTitleText = (TextView) container.findViewById(R.id.tip_title);
        commentMoreText = (TextView) container.findViewById(R.id.expand_tip);
        // Counts toward info and recommend and anchors the comment tab.
        hasTabAnchor1 = true;
        infoTabOffset++;
        recommendTabOffset++;
    }

    private void addLabelSection(LinearLayout listHeader) {
        // The label section is added for every loaded movie.
        if (movieInfo == null) {
            return;
        }

        {
            View lableContainer = View.inflate(this, R.layout.activity_movie_detail2_lable_container, null);
            ((TextView) lableContainer.findViewById(R.id.tip_title)).setText("用户评论");

            View judgeTip = lableContainer.findViewById(R.id.jds_tip);
            TextView jdsText = (TextView) lableContainer.findViewById(R.id.jds_text);

            // Guests and existing judge members see no judge tip. Users who may apply see the
            // apply message when an apply URL is configured; users who may not see the upgrade
            // message when an index URL is configured; everyone else sees none.
            if (DataManager.getInstance().getUserManager().isGuest()) {
                judgeTip.setVisibility(View.GONE);
            } else {
                if (DataManager.getInstance().getUserManager() != null && DataManager.getInstance().getUserManager().getUserInfo() != null && DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                    judgeTip.setVisibility(View.GONE);
                } else if (DataManager.getInstance().getUserManager().getUserInfo() != null && PrivilegeUtils.canApplyJudge(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges()) && !TextUtils.isEmpty(DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_APPLY_URL"))) {
                    judgeTip.setVisibility(View.VISIBLE);
                    jdsText.setText("您已成功解锁新技能——加入鉴毒师 \n点击申请加入，享资深影迷尊贵身份，为大众鉴片试毒");
                    // The chosen URL travels in the tip's tag, and the click listener opens it.
                    judgeTip.setTag(DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_APPLY_URL"));
                } else if (DataManager.getInstance().getUserManager().getUserInfo() != null && !PrivilegeUtils.canApplyJudge(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges()) && !TextUtils.isEmpty(DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_INDEX_URL"))) {
                    judgeTip.setVisibility(View.VISIBLE);
                    jdsText.setText("您尚未达到对应级别，还不能申请加入鉴毒师 \n点击了解如何升级，获取更多鉴毒师相关介绍");
                    judgeTip.setTag(DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_INDEX_URL"));
                } else {
                    judgeTip.setVisibility(View.GONE);
                }
            }
            judgeTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty tag does nothing; the event recorded depends on whether the user
                    // may apply.
                    String url = (String) v.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(MovieDetailActivity3.this, MovieWebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);

                        if (DataManager.getInstance().getUserManager().getUserInfo() != null && PrivilegeUtils.canApplyJudge(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges())) {
                            EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_jurymessage_canregister");
                        } else {
                            EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_jurymessage_cannotregister");
                        }
                    }
                }
            });

            if (movieInfo.getLableList() != null && movieInfo.getLableList().size() > 0) {
                lableContainer.findViewById(R.id.label_layout).setVisibility(View.VISIBLE);
                TextView textCtrl = (TextView) View.inflate(this, R.layout.activity_movie_detail2_lable_item, null);
                TextPaint tp = textCtrl.getPaint();


                int viewMargin = getResources().getDimensionPixelSize(R.dimen.dimen_32dp);
                int FlagSpace = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
                int FlagLeftRightPadding = getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
                int borderWidth = getResources().getDimensionPixelSize(R.dimen.dimen_0_5dp1);
                // Width available for a row of tags: the first entry of AppConfig.screenSizes
                // minus margins, spacing, padding and border.
                int textMaxWidth = AppConfig.screenSizes[0] - viewMargin - FlagSpace - FlagLeftRightPadding - borderWidth;
                int gap = getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
                int spaceWidth = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);


                List<ArrayList<TagItem>> allTags = new ArrayList<>();
                ArrayList<TagItem> currentLine = new ArrayList<TagItem>();
                allTags.add(currentLine);
                int line = 0;
                int lastX = 0;
                int count = movieInfo.getLableList().size();
                for (int i = 0; i < count; ++i) {
                    // Text widths are rounded to the nearest pixel.
                    int wordWidth = (int) (tp.measureText(movieInfo.getLableList().get(i).getWord()) + 0.5f);

                    // Greedy row fill. With a width of 900, gap 60 and spacing 24, words 300, 400
                    // and 200 wide go: 0+300+60 fits and lastX becomes 384; 384+400+60=844 fits
                    // and lastX becomes 868; 868+200+60=1128 does not, so the third word starts a
                    // new row with lastX 284.
                    if (lastX + wordWidth + gap <= textMaxWidth) {
                        currentLine.add(new TagItem(i, movieInfo.getLableList().get(i).getWord()));

                        lastX += (wordWidth + gap + spaceWidth);
                    } else {
                        // Every wrap counts a row, and every second wrap starts a new inner list,
                        // so each list handed to the banner holds up to two rows of tags.
                        ++line;
                        if (line >= 2) {
                            currentLine = new ArrayList<TagItem>();
                            allTags.add(currentLine);
                            line = 0;
                        }

                        currentLine.add(new TagItem(i, movieInfo.getLableList().get(i).getWord()));
                        lastX = 0;
                        lastX += (wordWidth + gap + spaceWidth);
                    }
                }

                // The banner takes a plain array, so the lists are copied into one.
                ArrayList[] tagArray = new ArrayList[allTags.size()];
                allTags.toArray(tagArray);

                TagListBanner flagListBanner = (TagListBanner) lableContainer.findViewById(R.id.tag_label);
                flagListBanner.setLayout(R.layout.activity_movie_detail2_lable_tag);
                flagListBanner.setTags(tagArray);
                labelBanner = flagListBanner;

                // Auto-scroll starts 300 ms later, skipped if the activity is finishing; onResume
                // also starts it when the page returns.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            labelBanner.startAutoScroll();
                        }
                    }
                }, 300);
            } else {
                lableContainer.findViewById(R.id.label_layout).setVisibility(View.GONE);
            }
            listHeader.addView(lableContainer);
        }
        // Counts toward info and recommend and anchors the comment tab.
        hasTabAnchor1 = true;
        infoTabOffset++;
        recommendTabOffset++;
    }

    private void addArticleSection(LinearLayout listHeader) {
        // The section is skipped when the movie has no articles.
        if (movieInfo == null || movieInfo == null || movieInfo.getArticleDataList() == null || movieInfo.getArticleDataList().size() <= 0)
            return;

        View container = View.inflate(this, R.layout.activity_movie_detail2_filecomment_container, null);
        ((TextView) container.findViewById(R.id.tip_title)).setText("认证用户影评");
        RecyclerView articleList = (RecyclerView) container.findViewById(R.id.list);
        articleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(this, 0.4f),
                getResources().getColor(R.color.color_black_15),
                DensityUtils.dp2px(this, 16),
                DensityUtils.dp2px(this, 16),
                0,
                0);
        articleList.addItemDecoration(divider);

        ArticleAdapter adapter = new ArticleAdapter(this);
        adapter.setHotMovie(hotMovie);
        articleList.setAdapter(adapter);
        adapter.setData(movieInfo.getArticleDataList());
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MovieArticleInfoEx info = movieInfo.getArticleDataList().get(position);
                if (info != null) {
                    // The article id is passed with 49 and its content URL.
                    Navigator.openArticle(MovieDetailActivity3.this, info.getArticleInfo().getId(), 49, info.getArticleInfo().getContentUrl());

                    if (hotMovie) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_review");
                    } else {
                        EventTracker.onEventValue(MovieDetailActivity3.this, "comment_review_click", "articleName", info.getArticleInfo().getTitle());
                        // Positions are reported from 1.
                        EventTracker.onEventValue(MovieDetailActivity3.this, "comment_review_each", "articlePosition", "" + (position + 1));
                    }
                }
            }
        });
        articleAdapter = adapter;

        TextView moreTip = (TextView) container.findViewById(R.id.expand_tip);
        // With stat data the link shows the article count; without it a generic text is used. The
        // link's compound drawables are cleared.
        if (movieInfo.getStatData() != null)
            moreTip.setText("查看全部" + movieInfo.getStatData().getArticleNum() + "篇影评");
        else
            moreTip.setText("查看全部影评");
        moreTip.setCompoundDrawables(null, null, null, null);

        container.findViewById(R.id.expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (movieInfo != null) {
                    Navigator.openMovieArticles(MovieDetailActivity3.this, movieInfo, hotMovie);
                }
            }
        });

        listHeader.addView(container);
        // Counts toward info and recommend and anchors the comment tab.
        hasTabAnchor1 = true;
        infoTabOffset++;
        recommendTabOffset++;
    }

    private void addNewsSection(LinearLayout listHeader) {
        // The standard news section appears only for movies without the hot template that have at
        // least three news items; addHotNewsSection handles the hot case, so one build never adds
        // both.
        if (movieInfo == null || hotMovie || movieInfo == null || movieInfo.getLightInfoList() == null || movieInfo.getLightInfoList().size() < 3)
            return;

        {
            // Logged on every build that includes the section.
            EventTracker.onEvent(this, "filmdetail_havenews");

            View container = View.inflate(this, R.layout.activity_movie_detail2_thin_information_container, null);
            ((TextView) container.findViewById(R.id.tip_title)).setText("影片热讯");

            ((TextView) container.findViewById(R.id.more)).setText("更多");
            ((ImageView) container.findViewById(R.id.more_icon)).setImageResource(R.drawable.found_recommend_more_selector);
            container.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
            container.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openMovieNews(MovieDetailActivity3.this, movieId, 1, movieInfo);

                    if (hotMovie) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_news");
                    } else {
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_news");
                    }
                }
            });

            RecyclerView articleList = (RecyclerView) container.findViewById(R.id.list);
            articleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            NewsAdapter newsAdapter = new NewsAdapter(this);
            articleList.setAdapter(newsAdapter);
            newsAdapter.setData(movieInfo.getLightInfoList());
            lightInfoAdapter = newsAdapter;
            lightInfoAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Navigator.openMovieNews(MovieDetailActivity3.this, movieId, 1, movieInfo);

                    if (hotMovie) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_news");
                    } else {
                        // Outside the hot template the clicked item's text goes with the event.
                        String title = movieInfo.getLightInfoList().get(position).getLightInfo().getWords();
                        EventTracker.onEventValue(MovieDetailActivity3.this, "filmdetail_news", "title", title);
                    }
                }
            });

            listHeader.addView(container);
            // Sits among the info sections, so it anchors the comment and info tabs and counts
            // only toward recommend.
            hasTabAnchor1 = true;
            hasTabAnchor2 = true;
            recommendTabOffset++;
        }
    }

    private void addHotNewsSection(LinearLayout listHeader) {
        // Hot-template counterpart placed just after the already-seen card. It needs at least
        // three news items and counts toward all three tabs, because every tab starts below it.
        if (movieInfo == null || !hotMovie || movieInfo == null || movieInfo.getLightInfoList() == null || movieInfo.getLightInfoList().size() < 3)
            return;

        {
            EventTracker.onEvent(this, "filmdetail_havenews");

            View container = View.inflate(this, R.layout.activity_movie_detail2_thin_information_container, null);
            ((TextView) container.findViewById(R.id.tip_title)).setText("影片热讯");
            ((TextView) container.findViewById(R.id.more)).setText("更多");
            ((ImageView) container.findViewById(R.id.more_icon)).setImageResource(R.drawable.found_recommend_more_selector);
            container.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
            container.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openMovieNews(MovieDetailActivity3.this, movieId, 1, movieInfo);

                    if (hotMovie) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_news");
                    } else {
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_news");
                    }
                }
            });

            RecyclerView articleList = (RecyclerView) container.findViewById(R.id.list);
            articleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            NewsAdapter newsAdapter = new NewsAdapter(this);
            articleList.setAdapter(newsAdapter);
            newsAdapter.setData(movieInfo.getLightInfoList());
            lightInfoAdapter = newsAdapter;
            lightInfoAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Navigator.openMovieNews(MovieDetailActivity3.this, movieId, 1, movieInfo);

                    if (hotMovie) {
                        EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_news");
                    } else {
                        String title = movieInfo.getLightInfoList().get(position).getLightInfo().getWords();
                        EventTracker.onEventValue(MovieDetailActivity3.this, "filmdetail_news", "title", title);
                    }
                }
            });

            listHeader.addView(container);
            commentTabOffset++;
            infoTabOffset++;
            recommendTabOffset++;
        }
    }

    private void addPosterSection(LinearLayout listHeader) {
        if (movieInfo == null)
            return;

        // The hot layout needs both the hot template and at least one video; anything else gets
        // the standard layout.
        if (hotMovie && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            addHotInfoSection(listHeader);
        } else {
            addInfoSection(listHeader);
        }
        // The poster block is always the first child, counted toward every tab.
        commentTabOffset++;
        infoTabOffset++;
        recommendTabOffset++;
    }

    private void addHotInfoSection(LinearLayout listHeader) {
        // Stored so onVerticalScroll can pass it the scroll offset.
        infoView = (TopBottomScrollView) View.inflate(this, R.layout.activity_movie_detail2_info2, null);

        if (movieInfo != null && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            infoView.findViewById(R.id.movie_videoview_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openMovieVideos(MovieDetailActivity3.this, movieId, 0);

                    EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_prevue");
                }
            });
            ImageView videoView = (ImageView) infoView.findViewById(R.id.movie_videoview);
            if (!isFinishing()) {
                // The first video's image URL with "-w1200" appended is the play thumbnail.
                ImageLoader.loadImage(this, videoView, movieInfo.getVideoList().get(0).getImageUrl() + "-w1200");
            }
        }

        RelativeLayout gif_layout = (RelativeLayout) infoView.findViewById(R.id.image_layout);
        // Below API 21 the gif block's margins are cleared.
        if (Build.VERSION.SDK_INT < 21) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gif_layout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            gif_layout.setLayoutParams(params);

        }

        if (movieInfo != null && movieInfo.getHighLightsList() != null && movieInfo.getHighLightsList().size() > 0) {
            gifView = (ImageView) infoView.findViewById(R.id.gif);
            if (!isFinishing()) {
                ImageLoader.loadGif(this, gifView, movieInfo.getHighLightsList().get(0), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onLoadSuccess(String url, Drawable drawable) {
                        if (!isFinishing()) {
                            com.bumptech.glide.load.resource.gif.GifDrawable gif = (com.bumptech.glide.load.resource.gif.GifDrawable) drawable;
                            com.bumptech.glide.gifdecoder.GifDecoder gifHeader = gif.getDecoder();

                            // Hide the gif once every frame has been shown.
                            long duration = 0;
                            // Adds the decoder's per-frame delays; frames of 100, 100 and 200 ms
                            // give a 400 ms wait before the gif is hidden.
                            for (int k = 0; k < gif.getFrameCount(); ++k) {
                                int delay = gifHeader.getDelay(k);
                                duration += delay;
                            }

                            ThreadUtils.postDelayed(hideGifTask, duration);
                        }
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                });
            }

        }

        // Tapping the cover opens the poster browser with the single poster image.
        final ImageView coverView = (ImageView) infoView.findViewById(R.id.cover);
        ((DSImageView) coverView).setForegroundEnable(true);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (movieInfo != null && movieInfo.getMovieIntroInfo() != null) {
                    ArrayList<String> posters = new ArrayList<>();
                    posters.add(movieInfo.getMovieIntroInfo().getImg());
                    Navigator.openPosterBrowser(MovieDetailActivity3.this, posters, 0, 1, movieId);

                    EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_poster");
                }
            }
        });
        final ImageView bgView = (ImageView) infoView.findViewById(R.id.bg);
        if (!isFinishing()) {
            // The poster is loaded with "-w350h500" appended. On success it fades into the cover
            // over 300 ms and a blurred copy fills the background.
            ImageLoader.loadDrawable(this, movieInfo.getMovieIntroInfo().getImg() + "-w350h500", new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadSuccess(String url, Drawable drawable) {
                    if (!isFinishing()) {
                        coverView.setImageDrawable(drawable);
                        AlphaAnimation showAni = new AlphaAnimation(0f, 1.0f);
                        showAni.setDuration(300);
                        coverView.startAnimation(showAni);

                        // newDrawable gives the blur its own drawable built from the loaded one's
                        // constant state.
                        BlurHelper.blurWithSampling(bgView, movieInfo.getMovieIntroInfo().getImg() + "-w350h500", drawable.getConstantState().newDrawable(), 100, 5);
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }

        if (movieInfo != null && movieInfo.getMovieIntroInfo() != null) {
            // The same title appears in the top bar and in the header.
            titleText.setText(movieInfo.getMovieIntroInfo().getTitle());
            ((TextView) infoView.findViewById(R.id.title)).setText(movieInfo.getMovieIntroInfo().getTitle());

            // Movie types joined with " | ", with 4 passed as the second argument.
            String type = movieInfo.getMovieIntroInfo().getTypesStr(" | ", 4);
            if (!TextUtils.isEmpty(type)) {
                ((TextView) infoView.findViewById(R.id.type)).setText(type);
            }
            String publishTime = movieInfo.getMovieIntroInfo().getPublishTime();
            String lenth = movieInfo.getMovieIntroInfo().getLenthStr();
            String pubText = "";
            // Release and length both present give "release上映  片长length"; only release gives
            // "release上映"; otherwise the text is "片长" followed by the length.
            if (!TextUtils.isEmpty(publishTime) && !TextUtils.isEmpty(lenth)) {
                pubText = publishTime + "上映  片长" + lenth;
            } else if (!TextUtils.isEmpty(publishTime)) {
                pubText = publishTime + "上映";
            } else {
                pubText = "片长" + lenth;
            }

            if (!TextUtils.isEmpty(pubText)) {
                ((TextView) infoView.findViewById(R.id.time)).setText(pubText);
            }
        }

        {
            markButton = (TextView) infoView.findViewById(R.id.mark);
            markButton.setOnClickListener(this);
            lookButton = (TextView) infoView.findViewById(R.id.look);
            lookButton.setOnClickListener(this);
            buyButton = (TextView) infoView.findViewById(R.id.buy);
            buyButton.setOnClickListener(this);

            // Runs now because updateCollectState does nothing until markButton exists.
            updateCollectState();

            // The hot layout shows at most one action: buy when tickets are available, otherwise
            // play when a play source exists.
            if (movieInfo.canTicket()) {
                buyButton.setVisibility(View.VISIBLE);
                lookButton.setVisibility(View.GONE);
            } else if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
                lookButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
            } else {
                lookButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
            }
        }

        {
            // The rating rows appear only when a heat rating string exists; tapping them opens the
            // rating guide.
            if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatRatingStr())) {
                infoView.findViewById(R.id.movie_rate_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fades the guide in only when it is hidden, so repeated taps do not
                        // restart the animation.
                        if (View.GONE == movieRateGuide.getVisibility()) {
                            movieRateGuide.setVisibility(View.VISIBLE);
                            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnim.setDuration(300);
                            movieRateGuide.startAnimation(alphaAnim);
                        }
                        EventTracker.onEvent(MovieDetailActivity3.this, "hotmovie_score");
                    }
                });
                infoView.findViewById(R.id.movie_rate_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (View.GONE == movieRateGuide.getVisibility()) {
                            movieRateGuide.setVisibility(View.VISIBLE);
                            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnim.setDuration(300);
                            movieRateGuide.startAnimation(alphaAnim);
                        }
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_score_click");
                    }
                });

                TextView movieRate = (TextView) infoView.findViewById(R.id.movie_rate);
                movieRate.setText(movieInfo.getMovieIntroInfo().getHeatRatingStr());

                TextView rateTip = ((TextView) infoView.findViewById(R.id.movie_rate_tip));
                // Without a heat intro, the tip and its divider are hidden.
                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatValueIntro())) {
                    rateTip.setText(movieInfo.getMovieIntroInfo().getHeatValueIntro());
                } else {
                    infoView.findViewById(R.id.movie_rate_tip_div).setVisibility(View.GONE);
                    infoView.findViewById(R.id.movie_rate_tip_container).setVisibility(View.GONE);
                }
            } else {
                infoView.findViewById(R.id.movie_rate_layout).setVisibility(View.GONE);
            }

            // Inflates one row per rating item with its icon, points and name.
            if (movieInfo.getMovieIntroInfo().getRatingItemList() != null && movieInfo.getMovieIntroInfo().getRatingItemList().size() > 0) {
                LinearLayout container = (LinearLayout) infoView.findViewById(R.id.movie_rate_container);
                int count = movieInfo.getMovieIntroInfo().getRatingItemList().size();
                for (int i = 0; i < count; ++i) {
                    MovieRateInfo rateInfo = movieInfo.getMovieIntroInfo().getRatingItemList().get(i);

                    View item = View.inflate(this, R.layout.movie_rate_item, null);
                    container.addView(item);

                    item.findViewById(R.id.movie_rate_icon2).setVisibility(View.GONE);

                    ImageView icon = (ImageView) item.findViewById(R.id.movie_rate_icon);
                    // The icon is resolved by name, so icon "XYZ" looks up drawable icon_rate_xyz.
                    // getIdentifier returns 0 when no such drawable exists, which falls back to
                    // icon_rate_ixvalix.
                    String iconName = "icon_rate_" + rateInfo.getIcon().toLowerCase();
                    // getIdentifier looks the drawable up by name at runtime.
                    int resIconId = getResources().getIdentifier(iconName, "drawable", getPackageName());
                    if (resIconId > 0) {
                        icon.setImageResource(resIconId);
                    } else {
                        icon.setImageResource(R.drawable.icon_rate_ixvalix);
                    }

                    TextView giveRates = (TextView) item.findViewById(R.id.movie_rate);
                    giveRates.setText(rateInfo.getPoint());

                    ((TextView) item.findViewById(R.id.movie_rate_name)).setText(rateInfo.getName());
                    // Points are drawn in white on the hot layout only.
                    giveRates.setTextColor(Color.WHITE);
                }
            }

            // Fills the judge breakdown inside the rating guide overlay.
            bindJudgeDetail();

        }

        listHeader.addView(infoView);
    }

    private void addInfoSection(LinearLayout listHeader) {
        View info = View.inflate(this, R.layout.activity_movie_detail2_info, null);

        // The stinger count badge shows only for a positive count from stat data.
        int eggCount = movieInfo.getStatData() != null ? movieInfo.getStatData().getStingerNum() : 0;
        if (eggCount > 0) {
            info.findViewById(R.id.eggs_layout).setVisibility(View.VISIBLE);
            ((TextView) info.findViewById(R.id.eggs)).setText(eggCount + "个彩蛋");
        } else {
            info.findViewById(R.id.eggs_layout).setVisibility(View.GONE);
        }

        final ImageView coverView = (ImageView) info.findViewById(R.id.cover);
        ((DSImageView) coverView).setForegroundEnable(true);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> posters = new ArrayList<>();
                posters.add(movieInfo.getMovieIntroInfo().getImg());
                Navigator.openPosterBrowser(MovieDetailActivity3.this, posters, 0, 1, movieId);

                EventTracker.onEventValue(MovieDetailActivity3.this, "filmdetail_headposters", "movieId", "" + movieId);
            }
        });
        final ImageView bgView = (ImageView) info.findViewById(R.id.bg);
        if (!isFinishing()) {
            ImageLoader.loadDrawable(this, movieInfo.getMovieIntroInfo().getImg() + "-w350h500", new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadSuccess(String url, Drawable drawable) {
                    if (!isFinishing()) {
                        coverView.setImageDrawable(drawable);
                        AlphaAnimation showAni = new AlphaAnimation(0f, 1.0f);
                        showAni.setDuration(300);
                        coverView.startAnimation(showAni);

                        // The standard layout uses the plain blur rather than the sampled one.
                        BlurHelper.blur(bgView, movieInfo.getMovieIntroInfo().getImg() + "-w350h500", drawable.getConstantState().newDrawable(), 100);
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }

        {
            titleText.setText(movieInfo.getMovieIntroInfo().getTitle());
            ((TextView) info.findViewById(R.id.title)).setText(movieInfo.getMovieIntroInfo().getTitle());

            // The one-sentence intro is set only when non-empty.
            String intro = movieInfo.getMovieIntroInfo().getSentenceIntro();
            if (!TextUtils.isEmpty(intro)) {
                ((TextView) info.findViewById(R.id.intro)).setText(intro);
            }

            String type = movieInfo.getMovieIntroInfo().getTypesStr(" | ", 4);
            if (!TextUtils.isEmpty(type)) {
                ((TextView) info.findViewById(R.id.type)).setText(type);
            }

            String publishTime = movieInfo.getMovieIntroInfo().getPublishTime();
            String lenth = movieInfo.getMovieIntroInfo().getLenthStr();
            String pubText = "";
            if (!TextUtils.isEmpty(publishTime) && !TextUtils.isEmpty(lenth)) {
                pubText = publishTime + "上映  片长" + lenth;
            } else if (!TextUtils.isEmpty(publishTime)) {
                pubText = publishTime + "上映";
            } else {
                pubText = "片长" + lenth;
            }

            if (!TextUtils.isEmpty(pubText)) {
                ((TextView) info.findViewById(R.id.time)).setText(pubText);
            }
        }

        {
            markButton = (TextView) info.findViewById(R.id.mark);
            markButton.setOnClickListener(this);

            lookButton = (TextView) info.findViewById(R.id.look);
            lookButton.setOnClickListener(this);

            buyButton = (TextView) info.findViewById(R.id.buy);
            buyButton.setOnClickListener(this);

            updateCollectState();

            // In the standard layout play and buy are decided separately, so both can show.
            if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
                lookButton.setVisibility(View.VISIBLE);
            } else {
                lookButton.setVisibility(View.GONE);
            }

            if (movieInfo.canTicket()) {
                buyButton.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.GONE);
            }


        }

        {
            if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatRatingStr())) {
                info.findViewById(R.id.movie_rate_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (View.GONE == movieRateGuide.getVisibility()) {
                            movieRateGuide.setVisibility(View.VISIBLE);
                            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnim.setDuration(300);
                            movieRateGuide.startAnimation(alphaAnim);
                        }
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_score_click");
                    }
                });
                info.findViewById(R.id.movie_rate_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (View.GONE == movieRateGuide.getVisibility()) {
                            movieRateGuide.setVisibility(View.VISIBLE);
                            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnim.setDuration(300);
                            movieRateGuide.startAnimation(alphaAnim);
                        }
                        EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_score_click");
                    }
                });

                TextView movieRate = (TextView) info.findViewById(R.id.movie_rate);
                movieRate.setText(movieInfo.getMovieIntroInfo().getHeatRatingStr());

                TextView rateTip = ((TextView) info.findViewById(R.id.movie_rate_tip));
                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatValueIntro())) {
                    rateTip.setText(movieInfo.getMovieIntroInfo().getHeatValueIntro());
                } else {
                    info.findViewById(R.id.movie_rate_tip_div).setVisibility(View.GONE);
                    info.findViewById(R.id.movie_rate_tip_container).setVisibility(View.GONE);
                }
            } else {
                info.findViewById(R.id.movie_rate_layout).setVisibility(View.GONE);
            }

            if (movieInfo.getMovieIntroInfo().getRatingItemList() != null && movieInfo.getMovieIntroInfo().getRatingItemList().size() > 0) {
                LinearLayout container = (LinearLayout) info.findViewById(R.id.movie_rate_container);

                int count = movieInfo.getMovieIntroInfo().getRatingItemList().size();
                for (int i = 0; i < count; ++i) {
                    MovieRateInfo rateInfo = movieInfo.getMovieIntroInfo().getRatingItemList().get(i);

                    View item = View.inflate(this, R.layout.movie_rate_item, null);
                    container.addView(item);
                    item.findViewById(R.id.movie_rate_icon2).setVisibility(View.GONE);
                    ImageView icon = (ImageView) item.findViewById(R.id.movie_rate_icon);
                    String iconName = "icon_rate_" + rateInfo.getIcon().toLowerCase();
                    int resIconId = getResources().getIdentifier(iconName, "drawable", getPackageName());
                    if (resIconId > 0) {
                        icon.setImageResource(resIconId);
                    } else {
                        icon.setImageResource(R.drawable.icon_rate_ixvalix);
                    }

                    ((TextView) item.findViewById(R.id.movie_rate)).setText(rateInfo.getPoint());
                    ((TextView) item.findViewById(R.id.movie_rate_name)).setText(rateInfo.getName());
                }
            }

            bindJudgeDetail();

        }
        // Each avatar is paired with its text by index; the strip gets the movie id and both
        // arrays.
        floatComments = (MovieCommentFloatView) info.findViewById(R.id.comments);
        if (markDynamics.size() > 0) {
            int count = markDynamics.size();
            String[] mc = new String[count];
            String[] content = new String[count];
            for (int i = 0; i < count; ++i) {
                mc[i] = markDynamics.get(i).getAvatar();
                content[i] = markDynamics.get(i).getText();
            }
            floatComments.setData(movieInfo.getMovieIntroInfo().getId(), mc, content);

            // Scrolling starts now only if the page is already resumed; otherwise onResume starts
            // it.
            if (resumed) {
                floatComments.startScroll();
            }
        } else {
            floatComments.setVisibility(View.GONE);
            // Cleared so onResume and onPause skip the hidden strip.
            floatComments = null;
        }

        listHeader.addView(info);
    }

    private void bindJudgeDetail() {
        MovieRateInfo judgeRate = null;
        // Finds the first rating item whose name equals "鉴毒"; when there is none, the breakdown
        // stays as the layout defines it.
        if (movieInfo.getMovieIntroInfo().getRatingItemList() != null && movieInfo.getMovieIntroInfo().getRatingItemList().size() > 0) {
            int count = movieInfo.getMovieIntroInfo().getRatingItemList().size();
            for (int i = 0; i < count; ++i) {
                MovieRateInfo rateInfo = movieInfo.getMovieIntroInfo().getRatingItemList().get(i);
                if (rateInfo.getName() != null && rateInfo.getName().equals("鉴毒")) {
                    judgeRate = rateInfo;
                    break;
                }
            }
        }

        if (judgeRate != null && judgeRate.getVoteDetails() != null) {
            movieRateGuide.findViewById(R.id.judge_detail).setVisibility(View.VISIBLE);
            // Tapping the breakdown closes the guide and opens the judge comment list (type 3).
            movieRateGuide.findViewById(R.id.judge_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    movieRateGuide.setVisibility(View.GONE);
                    openCommentList(3);

                    EventTracker.onEvent(MovieDetailActivity3.this, "filmdetail_scoredialog_juryscore");
                }
            });

            ((TextView) movieRateGuide.findViewById(R.id.movie_rate)).setText(judgeRate.getPoint() + "");
            ((TextView) movieRateGuide.findViewById(R.id.movie_rate_count)).setText(judgeRate.getVote() + "人鉴毒");


            // All five bars share the largest star count as maximum, so the biggest bucket fills
            // its bar. Votes of 5, 10, 40, 20 and 5 give a maximum of 40: three stars is full and
            // two stars a quarter.
            int maxValue = 0;
            maxValue = Math.max(maxValue, judgeRate.getVoteDetails().getOneStarVote());
            maxValue = Math.max(maxValue, judgeRate.getVoteDetails().getTwoStarVote());
            maxValue = Math.max(maxValue, judgeRate.getVoteDetails().getThreeStarVote());
            maxValue = Math.max(maxValue, judgeRate.getVoteDetails().getFourStarVote());
            maxValue = Math.max(maxValue, judgeRate.getVoteDetails().getFiveStarVote());

            ProgressBar progressBar = (ProgressBar) movieRateGuide.findViewById(R.id.onestar_progressbar);
            progressBar.setMax(maxValue);
            progressBar.setProgress(judgeRate.getVoteDetails().getOneStarVote());

            progressBar = (ProgressBar) movieRateGuide.findViewById(R.id.twostar_progressbar);
            progressBar.setMax(maxValue);
            progressBar.setProgress(judgeRate.getVoteDetails().getTwoStarVote());

            progressBar = (ProgressBar) movieRateGuide.findViewById(R.id.threestar_progressbar);
            progressBar.setMax(maxValue);
            progressBar.setProgress(judgeRate.getVoteDetails().getThreeStarVote());

            progressBar = (ProgressBar) movieRateGuide.findViewById(R.id.fourstar_progressbar);
            progressBar.setMax(maxValue);
            progressBar.setProgress(judgeRate.getVoteDetails().getFourStarVote());

            progressBar = (ProgressBar) movieRateGuide.findViewById(R.id.fivestar_progressbar);
            progressBar.setMax(maxValue);
            progressBar.setProgress(judgeRate.getVoteDetails().getFiveStarVote());
        }
    }


    private void toggleCollect() {

        // Guests are sent to login instead.
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
            return;
        }

        // Nothing happens without personalized data; a mark state of 0 or less counts as not
        // collected.
        if (movieInfo.getPersonalizedData() != null) {
            if (movieInfo.getPersonalizedData().getMarkState() <= 0) {
                // The local state is updated as soon as request 11 starts, without waiting for its
                // result; collecting also turns off the exit guide.
                if (DataManager.getInstance().getMovieCommentManager().changeMarkState(this, 11, this, movieId, 1, false, false)) {
                    movieInfo.getPersonalizedData().setMarkState(1);
                    updateCollectState();

                    shouldTrackExit = false;
                }
            } else {
                // Request 12 uncollects, and the local state drops to 0 in the same way.
                if (DataManager.getInstance().getMovieCommentManager().changeMarkState(this, 12, this, movieId, -1, false, false)) {
                    movieInfo.getPersonalizedData().setMarkState(0);
                    updateCollectState();
                }
            }
        }
    }

    private void updateCollectState() {
        // The button style needs the header's mark button and the top-bar icon, both of which
        // exist only after a header build.
        if (markButton != null && collectBlack != null && movieInfo != null && movieInfo.getPersonalizedData() != null) {
            if (movieInfo.getPersonalizedData().getMarkState() <= 0) {
                if (hotMovie && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
                    markButton.setText("收藏本片");
                    markButton.setBackgroundResource(R.drawable.shape_yellow_stroke_corner50dp);
                    markButton.setTextColor(getResources().getColor(R.color.color_yellow));
                } else {
                    markButton.setText("收藏本片");
                    markButton.setBackgroundResource(R.drawable.shape_yellow_stroke_corner50dp);
                    markButton.setTextColor(getResources().getColor(R.color.color_yellow));
                }
                collectBlack.setImageResource(R.drawable.ic_collection_24_b_n);
            } else {
                markButton.setText("已收藏");
                collectBlack.setImageResource(R.drawable.ic_collection_24_p);
                markButton.setTextColor(getResources().getColor(R.color.color_white_60));
                markButton.setBackgroundResource(R.drawable.shape_white10_stroke_corner50dp);
            }
        }

        if (movieInfo != null && movieInfo.getPersonalizedData() != null) {
            MoviePersonalizedInfo personalizedInfo = movieInfo.getPersonalizedData();
            if (personalizedInfo != null) {
                // Watch state 0 shows markWatchedText and state 1 shows markUnwatchedText; other
                // values leave both as they are.
                if (personalizedInfo.getWatchState() == 0) {
                    markWatchedText.setVisibility(View.VISIBLE);
                    markUnwatchedText.setVisibility(View.GONE);
                } else if (personalizedInfo.getWatchState() == 1) {
                    markUnwatchedText.setVisibility(View.VISIBLE);
                    markWatchedText.setVisibility(View.GONE);
                }
            }
            // Refreshes the friend chip's count and visibility with the same rule as
            // addCommentSection.
            if (friendCommentText != null) {
                friendCommentText.setText("好友(" + movieInfo.getPersonalizedData().getFollowCommentNum() + ")");
                if (movieInfo.getPersonalizedData().getFollowCommentNum() == 0) {
                    friendCommentText.setVisibility(View.GONE);
                } else {
                    friendCommentText.setVisibility(View.VISIBLE);
                }
            }
        }

        // Every collect-state refresh also refreshes the already-seen card.
        refreshAlreadySeeView();
    }

    private void switchTab(int currentTab) {
        // Selecting the current tab again does nothing; the index must be 0, 1 or 2.
        if (this.currentTab == currentTab)
            return;

        int colorSelected = getResources().getColor(R.color.color_black);
        int colorUnselected = getResources().getColor(R.color.color_black_50);

        // The previous tab, if any, returns to regular weight, 50% black and a hidden marker.
        if (this.currentTab > -1) {
            ((TextViewTypeface) categoryBar.findViewById(tabTitleIds[this.currentTab])).setTypeface("regular");
            ((TextViewTypeface) categoryBar.findViewById(tabTitleIds[this.currentTab])).setTextColor(colorUnselected);
            categoryBar.findViewById(tabTipIds[this.currentTab]).setVisibility(View.INVISIBLE);
        }

        ((TextViewTypeface) categoryBar.findViewById(tabTitleIds[currentTab])).setTypeface("bold");
        ((TextViewTypeface) categoryBar.findViewById(tabTitleIds[currentTab])).setTextColor(colorSelected);
        categoryBar.findViewById(tabTipIds[currentTab]).setVisibility(View.VISIBLE);

        this.currentTab = currentTab;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarded so the helper can turn list positions into onVerticalScroll offsets.
        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        scrollListener.onScrollStateChanged(absListView, scrollState);
        // When the list rests at its very top, the helper is reset so its accumulated offset
        // starts from zero again.
        if (absListView.getFirstVisiblePosition() == 0) {
            View view = absListView.getChildAt(0);
            if (view != null) {
                if (view.getTop() == 0) {
                    scrollListener.reset();
                }
            }
        }
    }


    @Override
    public void onVerticalScroll(int scrollDistance, int offset) {
        // The hot header receives every offset, whatever its value.
        if (infoView != null) {
            infoView.setScroll(offset);
        }

        // Within the fade range, ratio goes from 0 to 1. With scrollRange 930 and offset 465 the
        // ratio is 0.5: the bar alpha becomes 127, and the white and black icons are each half
        // visible.
        if (offset >= 0 && offset <= scrollRange) {
            float ratio = offset * 1.0f / scrollRange;

            int color = applyAlpha(ratio, barColor);

            statusBg.setBackgroundColor(color);
            actContainer.setBackgroundColor(color);

            backWhite.setAlpha(1.0f - ratio);
            backBg.setAlpha(1.0f - ratio);
            backBlack.setAlpha(ratio);

            shareWhite.setAlpha(1.0f - ratio);
            shareBg.setAlpha(1.0f - ratio);
            shareBlack.setAlpha(ratio);

            menuWhite.setAlpha(1.0f - ratio);
            menuBg.setAlpha(1.0f - ratio);
            menuBlack.setAlpha(ratio);

            // The collect icon and title use ratio to the tenth power, so they appear late: 0.5
            // gives about 0.001 and 0.9 gives about 0.35.
            float delayBg = ratio * (ratio * ratio * ratio * ratio);
            delayBg = delayBg * delayBg;
            collectBlack.setAlpha(delayBg);

            int textColor = applyAlpha(delayBg, barTextColor);
            titleText.setTextColor(textColor);
        } else if (offset > scrollRange) {
            statusBg.setBackgroundColor(barColor);
            actContainer.setBackgroundColor(barColor);

            backWhite.setAlpha(0.0f);
            backBg.setAlpha(0.0f);
            backBlack.setAlpha(1.0f);

            collectBlack.setAlpha(1.0f);

            shareWhite.setAlpha(0.0f);
            shareBg.setAlpha(0.0f);
            shareBlack.setAlpha(1.0f);

            menuWhite.setAlpha(0.0f);
            menuBg.setAlpha(0.0f);
            menuBlack.setAlpha(1.0f);

            titleText.setTextColor(barTextColor);
        }

        // Tab targets are header children, and their tops are compared with the scroll offset plus
        // the heights of the title bar and category bar.
        ViewGroup parent = (ViewGroup) listView.getChildAt(0);
        View commentTabView = parent.getChildAt(commentTabOffset);
        int commentTabY = commentTabView.getTop();
        // The category bar stays hidden while the comment tab's section is still below the bars.
        if ((titleBarHeight + offset + categoryBar.getHeight()) < commentTabY) {
            categoryBar.setVisibility(View.INVISIBLE);
        } else {
            categoryBar.setVisibility(View.VISIBLE);
        }

        // Tab 0 is selected above the info section, tab 1 between info and recommend, and tab 2
        // below recommend. With the recommend tab switched off, everything below info is tab 1.
        View infoTabView = parent.getChildAt(infoTabOffset);
        if (infoTabView != null) {
            int infoTabY = infoTabView.getTop();
            if ((titleBarHeight + offset + categoryBar.getHeight()) < infoTabY) {
                switchTab(0);
            } else {
                if (recommendTabOffset > 0) {
                    View recommendTabView = parent.getChildAt(recommendTabOffset);
                    int recommendTabY = recommendTabView.getTop();
                    if ((titleBarHeight + offset + categoryBar.getHeight()) < recommendTabY) {
                        switchTab(1);
                    } else {
                        switchTab(2);
                    }
                } else {
                    switchTab(1);
                }
            }
        }
    }

    // Keeps the RGB of the colour and sets its alpha from a 0..1 ratio.
    private int applyAlpha(float ratio, int color) {
        // Replaces the alpha byte with 255 times the ratio, truncated. For 0xFF336699 and ratio
        // 0.5 the alpha becomes 127, giving 0x7F336699.
        return (color >> 16 & 0xff) << 16 | (int) (255.0f * ratio) << 24 | (color >> 8 & 0xff) << 8 | color & 0xff;
    }

    @Override
    public void onMarkClick(MovieInfo info) {
        // Guests are sent to login. Otherwise request 16 collects and request 17 uncollects the
        // recommended movie; no local state changes here.
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else if (info.getPersonalizedData() != null) {
            if (info.getPersonalizedData().getMarkState() <= 0) {
                DataManager.getInstance().getMovieCommentManager().changeMark(this, 16, this, info.getMovieIntroInfo().getId(), 1);
            } else {
                DataManager.getInstance().getMovieCommentManager().changeMark(this, 17, this, info.getMovieIntroInfo().getId(), -1);
            }
        }
    }

    @Override
    public void onMovieMarkStateChanged(int targetMovieId, int markState) {
        // Updates the matching recommended movie and hands the pager freshly built pages.
        int count = recommendMovies.size();
        for (int i = 0; i < count; ++i) {
            MovieIntroInfo movieIntroInfo = recommendMovies.get(i).getMovieIntroInfo();
            if (movieIntroInfo != null && movieIntroInfo.getId() == targetMovieId) {
                if (recommendMovies.get(i) != null && recommendMovies.get(i).getPersonalizedData() != null) {
                    recommendMovies.get(i).getPersonalizedData().setMarkState(markState);
                }
            }
            if (recommendPagerAdapter != null) {
                recommendPagerAdapter.setData(buildRecommendPages());
            }
        }
        // The page's own movie takes the new mark state, and the buttons and card are refreshed.
        if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == targetMovieId && movieInfo.getPersonalizedData() != null) {
            refreshAlreadySeeView();
            movieInfo.getPersonalizedData().setMarkState(markState);
            updateCollectState();
        }
    }

    @Override
    public void onMovieWatchStateChanged(int targetMovieId, int watchState) {
        if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == targetMovieId) {
            if (movieInfo.getPersonalizedData() != null) {
                // Only -2 and 2 change the watch state, to 0 and 1; other values leave it
                // unchanged while the views still refresh.
                if (-2 == watchState) {
                    movieInfo.getPersonalizedData().setWatchState(0);
                } else if (2 == watchState) {
                    movieInfo.getPersonalizedData().setWatchState(1);
                }
                refreshAlreadySeeView();
                // Switches the bottom bar texts with the same rule as updateCollectState.
                MoviePersonalizedInfo personalizedInfo = movieInfo.getPersonalizedData();
                if (personalizedInfo != null) {
                    if (personalizedInfo.getWatchState() == 0) {
                        markWatchedText.setVisibility(View.VISIBLE);
                        markUnwatchedText.setVisibility(View.GONE);
                    } else if (personalizedInfo.getWatchState() == 1) {
                        markUnwatchedText.setVisibility(View.VISIBLE);
                        markWatchedText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onCollectClick(MovieSetInfo info, boolean collect) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            // When the request starts, the matching set is updated at once. The count changes by
            // one only when the collected state actually differs, so a later
            // onMovieSetCollectChanged for the same action finds the state equal and does not
            // count it twice.
            if (DataManager.getInstance().getMovieSetManager().collectMovieSet(11, this, info.getId(), collect)) {
                int count = movieSetCollections.size();
                for (int i = 0; i < count; ++i) {
                    MovieSetCollectionInfo movieSetCollectionInfo = movieSetCollections.get(i);
                    if (movieSetCollectionInfo != null && movieSetCollectionInfo.getMovieSet().getId() == info.getId()) {
                        if (movieSetCollectionInfo.getPersonalizedData() != null) {
                            if (movieSetCollectionInfo.getPersonalizedData().isCollecte() != collect) {
                                movieSetCollectionInfo.getPersonalizedData().setCollecte(collect);
                                movieSetCollectionInfo.setCollectionCount(collect ? (movieSetCollectionInfo.getCollectionCount() + 1) : (movieSetCollectionInfo.getCollectionCount() - 1));
                            }

                            if (collectionAdapter != null) {
                                collectionAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }

            // The event is sent only for collecting, while the action record is made whether or
            // not the request started.
            if (collect) {
                EventTracker.onEventValue(this, "filmdetail_filmlistcollect", "movieSetName", info.getName());
            }

            {
                DataManager.getInstance().getActionRecorder().record(99, 0, info.getId() + "", 1, 0);
            }
        }
    }

    @Override
    public void onMovieSetCollectChanged(int movieSetId, boolean collected) {
        int count = movieSetCollections.size();
        for (int i = 0; i < count; ++i) {
            MovieSetCollectionInfo movieSetCollectionInfo = movieSetCollections.get(i);
            if (movieSetCollectionInfo != null && movieSetCollectionInfo.getMovieSet().getId() == movieSetId) {
                if (movieSetCollectionInfo.getPersonalizedData() != null) {
                    // Same guard as onCollectClick, so either path can run first without the count
                    // being changed twice.
                    if (movieSetCollectionInfo.getPersonalizedData().isCollecte() != collected) {
                        movieSetCollectionInfo.getPersonalizedData().setCollecte(collected);
                        movieSetCollectionInfo.setCollectionCount(collected ? (movieSetCollectionInfo.getCollectionCount() + 1) : (movieSetCollectionInfo.getCollectionCount() - 1));
                    }

                    if (collectionAdapter != null) {
                        collectionAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    public void updateComment(int targetMovieId, CommentInfo info) {
        if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == targetMovieId) {
            boolean replace = false;

            // Copies the new text and judge points into the cached comment with the same id;
            // unmatched comments are ignored.
            for (CommentInfo temp : comments) {
                if (temp != null && info != null && temp.getId() == info.getId()) {
                    temp.setComments(info.getComments());
                    temp.getJudgeResult().setPoints(info.getJudgeResult().getPoints());

                    replace = true;
                    break;
                }
            }

            if (replace) {
                ((CommentListAdapter) commentListAdapter).setComments(comments);
                commentListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMovieCommentAdded(int targetMovieId, CommentInfo commentInfo) {
        // Edits of an existing comment go to updateComment; everything else counts as a new or
        // returned comment.
        if (commentInfo.isUpdate()) {
            updateComment(targetMovieId, commentInfo);
        } else {

            if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == targetMovieId) {
                boolean replace = false;
                int position = -1;
                {
                    // Looks for a comment with the same id, which is replaced in place rather than
                    // added again.
                    int count = comments.size();
                    for (int i = 0; i < count; ++i) {
                        CommentInfo temp = comments.get(i);
                        if (temp != null && temp.getId() == commentInfo.getId()) {
                            replace = true;
                            position = i;
                            break;
                        }
                    }
                }

                // Missing stat data is created so the counts can be raised.
                if (movieInfo.getStatData() == null) {
                    MovieStateInfo newStateInfo = new MovieStateInfo();
                    movieInfo.setStatData(newStateInfo);
                }
                MovieStateInfo movieStateInfo = movieInfo.getStatData();

                // The total always rises by one; the judge count rises too when the current user
                // is a judge member.
                movieStateInfo.setCommentNum(movieStateInfo.getCommentNum() + 1);
                if (DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                    movieStateInfo.setJudgeCommentNum(movieStateInfo.getJudgeCommentNum() + 1);
                }

                {
                    // Updates the title and "more" texts kept from the last header build, if any.
                    if (commentTitleText != null && commentMoreText != null) {
                        if (movieStateInfo.getCommentNum() > 0) {
                            commentTitleText.setText("评论");
                            commentMoreText.setText("全部评论" + movieStateInfo.getCommentNum() + "条");
                        } else {
                            commentTitleText.setText("评论");
                        }
                    }
                }

                // The filter chips are looked up in the current window and show the new totals.
                View container = findViewById(R.id.judge_container);
                ((TextView) container.findViewById(R.id.comment_all)).setText("全部(" + movieStateInfo.getCommentNum() + ")");
                ((TextView) container.findViewById(R.id.comment_judge)).setText("鉴毒师(" + movieStateInfo.getJudgeCommentNum() + ")");

                if (replace && position > -1) {
                    if (commentListAdapter != null) {
                        try {
                            comments.set(position, commentInfo);
                        } catch (Exception e) {

                        }
                        ((CommentListAdapter) commentListAdapter).setComments(comments);
                        commentListAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (commentListAdapter != null) {
                        try {
                            // A new comment goes right after the hot comments. With hotNum 2 and
                            // five comments it becomes index 2; if hotNum exceeds the list size,
                            // the insert throws and the comment is appended instead.
                            comments.add(hotNum, commentInfo);
                        } catch (Exception e) {
                            comments.add(commentInfo);
                        }

                        ((CommentListAdapter) commentListAdapter).setComments(comments);
                        commentListAdapter.notifyDataSetChanged();
                    }
                }

                {
                    // The empty-list tip is hidden and the filter chips shown, because at least
                    // one comment now exists.
                    if (commentListAdapter != null) {
                        findViewById(R.id.comment_tip).setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);

                        TextView jdText = (TextView) container.findViewById(R.id.comment_judge);
                        // A judge member always sees the judge chip; others see it only when judge
                        // comments exist.
                        if (DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                            jdText.setVisibility(View.VISIBLE);
                        } else {
                            if (movieStateInfo.getJudgeCommentNum() > 0) {
                                jdText.setVisibility(View.VISIBLE);
                            } else {
                                jdText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMovieSubCommentAdded(int targetMovieId, long parentCommentId, CommentInfo info) {
        // The comment is serialized once, and each insertion parses a new CommentInfo from that
        // JSON.
        String json = info.toJson();
        if (movieInfo != null) {
            int count = comments.size();
            for (int i = 0; i < count; ++i) {
                CommentInfo temp = comments.get(i);
                // A reply to a top-level comment raises its reply count, records that comment's
                // author as the parent user, and is added to it; the method then returns.
                if (temp != null && temp.getId() == parentCommentId) {
                    temp.setSubCommentCount(temp.getSubCommentCount() + 1);
                    CommentInfo reply = CommentInfo.fromJson(json, CommentInfo.class);
                    reply.setParentCommentUserInfo(temp.getUserInfo());
                    temp.addSubComment(reply);
                    if (commentListAdapter != null) {
                        commentListAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // A reply to a sub-comment is added to the top-level comment next to that
                // sub-comment, with the sub-comment's author as parent user. The break ends only
                // the inner search.
                if (temp != null && temp.getSubComments() != null) {
                    int subCount = temp.getSubComments().size();
                    for (int j = 0; j < subCount; ++j) {
                        CommentInfo subComment = temp.getSubComments().get(j);
                        if (subComment.getId() == parentCommentId) {
                            temp.setSubCommentCount(temp.getSubCommentCount() + 1);
                            CommentInfo reply = CommentInfo.fromJson(json, CommentInfo.class);
                            reply.setParentCommentUserInfo(subComment.getUserInfo());
                            temp.addSubComment(subComment, reply);
                            if (commentListAdapter != null) {
                                commentListAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Callbacks for movie sets, articles, resources and comment replies are not used on this page.
     */
    @Override
    public void onMovieSetCommentAdded(int movieSetId, CommentInfo info) {

    }

    @Override
    public void onMovieSetSubCommentAdded(int movieSetId, long commentId, CommentInfo info) {

    }

    @Override
    public void onArticleCommentAdded(int articleId, CommentInfo info) {

    }

    @Override
    public void onArticleSubCommentAdded(int articleId, long commentId, CommentInfo info) {

    }

    @Override
    public void onMovieCommentDeleted(int targetMovieId, long commentId) {
        if (movieInfo != null) {
            {
                boolean deleteComment = false;
                {
                    // First looks for a top-level comment with this id. If its text equals
                    // myComment, the already-seen card loses that text.
                    int count = comments.size();
                    for (int i = 0; i < count; ++i) {
                        CommentInfo temp = comments.get(i);
                        if (temp != null && temp.getId() == commentId) {
                            if (temp.getComments().equals(myComment)) {
                                myComment = "";
                                refreshAlreadySeeView();
                            }
                            comments.remove(temp);

                            deleteComment = true;
                            break;
                        }
                    }
                }

                if (deleteComment) {
                    {
                        if (movieInfo != null && movieInfo.getStatData() == null) {
                            MovieStateInfo newStateInfo = new MovieStateInfo();
                            movieInfo.setStatData(newStateInfo);
                        }
                        MovieStateInfo movieStateInfo = movieInfo.getStatData();

                        // The total drops by one; the judge count drops as well when the current
                        // user is a judge member.
                        movieStateInfo.setCommentNum(movieStateInfo.getCommentNum() - 1);
                        if (DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                            movieStateInfo.setJudgeCommentNum(movieStateInfo.getJudgeCommentNum() - 1);
                        }

                        {
                            {
                                if (commentTitleText != null && commentMoreText != null) {
                                    if (movieStateInfo.getCommentNum() > 0) {
                                        commentTitleText.setText("评论");
                                        commentMoreText.setText("全部评论" + movieStateInfo.getCommentNum() + "条");
                                    } else {
                                        commentTitleText.setText("评论");
                                    }
                                }
                            }

                            View container = findViewById(R.id.judge_container);
                            ((TextView) container.findViewById(R.id.comment_all)).setText("全部(" + movieStateInfo.getCommentNum() + ")");
                            ((TextView) container.findViewById(R.id.comment_judge)).setText("鉴毒师(" + movieStateInfo.getJudgeCommentNum() + ")");
                        }
                    }

                    if (commentListAdapter != null) {
                        ((CommentListAdapter) commentListAdapter).setComments(comments);
                        commentListAdapter.notifyDataSetChanged();
                    }
                }

                // When no top-level comment matched, the id is treated as a reply, and the first
                // comment that removes it lowers its reply count.
                if (!deleteComment) {
                    {
                        boolean replyDeleted = false;
                        {
                            int count = comments.size();
                            for (int i = 0; i < count; ++i) {
                                CommentInfo temp = comments.get(i);
                                if (temp.deleteSubComment(commentId)) {
                                    temp.setSubCommentCount(temp.getSubCommentCount() - 1);
                                    replyDeleted = true;
                                    break;
                                }
                            }
                        }

                        if (replyDeleted) {
                            if (commentListAdapter != null) {
                                commentListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                // An empty list brings back the first-comment tip and hides the filter chips.
                if (comments.size() <= 0) {
                    findViewById(R.id.comment_tip).setVisibility(View.VISIBLE);
                    findViewById(R.id.judge_container).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResourceCommentAdded(int resourceId, int commentIndex, CommentInfo info) {

    }

    @Override
    public void onResourceSubCommentAdded(int resourceId, int commentIndex, long commentId, CommentInfo info) {

    }

    @Override
    public void onResourceCommentDeleted(int resourceId, int commentIndex, long commentId) {

    }

    @Override
    public void onCommentReplyAdded(long commentId, CommentInfo info) {

    }

    @Override
    public void onCommentSubReplyAdded(long commentId, long subCommentId, CommentInfo info) {

    }

    @Override
    public void onCommentReplyDeleted(long commentId, long subCommentId) {

    }

    @Override
    public void onMovieSetCommentDeleted(int movieSetId, long commentId) {

    }

    @Override
    public void onArticleCommentDeleted(int articleId, long commentId) {

    }

    @Override
    public void onCommentPraiseChanged(long commentId, boolean didPraise) {
        int count = comments.size();
        for (int i = 0; i < count; ++i) {
            CommentInfo info = comments.get(i);
            // The change applies only when the stored praised state differs. The optimistic update
            // in onPraiseClick and a later broadcast of the same change therefore adjust the count
            // only once.
            if (info != null && info.getId() == commentId && info.beenPraised() != didPraise) {
                info.setBeenPraised(didPraise);

                if (didPraise) {
                    info.setPraiseCount(info.getPraiseCount() + 1);
                } else {
                    info.setPraiseCount(info.getPraiseCount() - 1);
                }

                if (commentListAdapter != null) {
                    commentListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onResourcePraiseChanged(int resourceId, int commentIndex, boolean didPraise) {

    }

    @Override
    public void onArticlePraiseChanged(int articleId, boolean didPraise) {

    }

    @Override
    public void onSubCommentPraiseChanged(long commentId, boolean didPraise) {

    }

    @Override
    public void onReplyPraiseChanged(long commentId, boolean didPraise) {

    }

    @Override
    public void onMoviePraiseChanged(int targetMovieId, boolean didPraise) {

    }

    @Override
    public void onMovieCommentPraiseChanged(int targetMovieId, long commentId, boolean didPraise) {

    }

    @Override
    public void onCommentClick(CommentInfo info) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            // Tapping one's own comment opens the delete dialog; any other comment becomes the
            // reply target.
            if (info != null && info.getUserInfo() != null
                    && info.getUserInfo().getUserId() == DataManager.getInstance().getUserManager().getUserId()) {
                selectedComment = info;
                showCommentActionDialog();
            } else {
                replyTarget = info;
                findViewById(R.id.reply).setVisibility(View.GONE);

                // The hint names the extra resource user when the comment has one, otherwise the
                // comment's author.
                if (info != null && info.getExtra() != null
                        && info.getExtra().getResUser() != null
                        && info.getExtra().getResUser().getNickName() != null) {
                    setInputHint("回复 " + info.getExtra().getResUser().getNickName() + ":");
                } else {
                    setInputHint("回复 " + info.getUserInfo().getNickName() + ":");
                }

                // Replies are limited to 140 characters, and the sync checkbox is hidden for them.
                setInputMaxLength(140);
                updateInputCheckboxVisibility(false);


                // A separate event marks replies to followed users, follow states 1 and 2.
                if (info.getUserInfo().getPersonalizedData() != null &&
                        (info.getUserInfo().getPersonalizedData().getFollowState() == 1 || info.getUserInfo().getPersonalizedData().getFollowState() == 2)) {
                    EventTracker.onEvent(this, "filmdetail_comment_frd_click");
                }

                EventTracker.onEvent(this, "filmdetail_commentreply");
            }
        }
    }

    @Override
    public void onPraiseClick(CommentInfo info) {

        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            boolean requested = false;
            if (info != null && info.getUserInfo() != null) {
                // Request 13 asks for the opposite of the current praised state.
                requested = DataManager.getInstance().getMovieCommentManager().praiseComment(this, 13, this, info.getUserInfo().getUserId(), info.getId(), !info.beenPraised());

                // The like events are sent only when the comment was not yet praised.
                if (!info.beenPraised()) {
                    EventTracker.onEvent(this, "filmdetail_commentslike");
                    EventTracker.onEvent(this, "filmdetail_ugc_sum");

                    if (info.getUserInfo().getPersonalizedData() != null &&
                            (info.getUserInfo().getPersonalizedData().getFollowState() == 1
                                    || info.getUserInfo().getPersonalizedData().getFollowState() == 2)) {
                        EventTracker.onEvent(this, "filmdetail_comment_frd_like");
                    }

                }
            }

            if (requested) {
                // The flipped value is computed before onCommentPraiseChanged changes the state,
                // so the local update matches the request.
                onCommentPraiseChanged(info.getId(), !info.beenPraised());
            }
        }
    }

    @Override
    public void onUserClick(CommentInfo info) {
        // Comments marked as irrigated have no user page, so a toast is shown instead.
        if (info.isIrrigated()) {
            Toast.makeText(getApplicationContext(), "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            int userId = 0;
            // The extra resource user's id is preferred over the comment author's, and 0 is used
            // when neither exists.
            if (info != null && info.getExtra() != null && info.getExtra().getResUser() != null) {
                userId = info.getExtra().getResUser().getUserId();
            } else if (info != null && info.getUserInfo() != null) {
                userId = info.getUserInfo().getUserId();
            }
            Navigator.openUserPage(this, userId);

            // The event depends on whether the author is a judge member.
            if (info != null && info.getUserInfo() != null && info.getUserInfo().isJudgeMember()) {
                EventTracker.onEvent(this, "comment_usercomment_ID_jury");
            } else {
                EventTracker.onEvent(this, "comment_usercomment_ID_commonuser");
            }

            EventTracker.onEvent(this, "personalpage_fromcomment_moviedetail");
        }
    }

    @Override
    public void onJudgeBadgeClick(CommentInfo info) {
        // Only judge members' badges react, opening the configured apply URL when it is non-empty.
        if (info != null && info.getUserInfo() != null && info.getUserInfo().isJudgeMember()) {
            String url = DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_APPLY_URL");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(this, MovieWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onParentUserClick(CommentInfo info) {
        if (info != null) {
            if (info.isIrrigated()) {
                Toast.makeText(getApplicationContext(), "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
            } else {
                // Opens the parent user's page when one is recorded; the event is sent either way.
                UserInfo userInfo = info.getParentCommentUserInfo();
                if (userInfo != null) {
                    Navigator.openUserPage(this, userInfo.getUserId());
                }
                EventTracker.onEvent(this, "filmdetail_commentportrait");
            }
        }
    }

    @Override
    public void onJudgeTagClick(CommentInfo info) {
        // Same behaviour as onJudgeBadgeClick.
        if (info != null && info.getUserInfo() != null && info.getUserInfo().isJudgeMember()) {
            String url = DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_APPLY_URL");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(this, MovieWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSubCommentClick(CommentInfo targetCommentInfo, CommentInfo subTargetCommentInfo) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else if (subTargetCommentInfo != null && subTargetCommentInfo.getUserInfo() != null) {
            // Own sub-comments open the delete dialog; others become the reply target with a
            // 140-character limit and no sync checkbox.
            if (subTargetCommentInfo.getUserInfo().getUserId() == DataManager.getInstance().getUserManager().getUserId()) {
                selectedComment = subTargetCommentInfo;
                showCommentActionDialog();
            } else {
                replyTarget = subTargetCommentInfo;
                findViewById(R.id.reply).setVisibility(View.GONE);

                setInputHint("回复 " + subTargetCommentInfo.getUserInfo().getNickName() + ":");

                setInputMaxLength(140);
                updateInputCheckboxVisibility(false);

                EventTracker.onEvent(this, "filmdetail_commentreply");
            }
        }
    }


    @Override
    public void onShareClick(CommentInfo info) {
        // Sharing a comment opens its detail screen with the current movie.
        Navigator.openCommentDetail(this, 1, movieInfo, info);
    }

    @Override
    public void onExtraClick(CommentInfo info) {
        if (info != null && info.getExtra() != null) {
            // The extra's type picks the target: 4 opens a movie, 6 an article and 7 a movie set;
            // other types do nothing.
            int type = info.getExtra().getType();
            if (4 == type) {
                Navigator.openMovieDetail(this, info.getExtra().getResId());
            } else if (6 == type) {
                Navigator.openArticleDetail(this, info.getExtra().getResId(), null);
            } else if (7 == type) {
                Navigator.openMovieSetDetail(this, info.getExtra().getResId(), null);
            }
        }
    }

    @Override
    public void onFriendMoreClick() {
        // Opens the comment list on its friends filter (type 2).
        openCommentList(2);

        EventTracker.onEvent(this, "filmdetail_comment_frd_more");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        ActionRecorder recorder = DataManager.getInstance().getActionRecorder();
        switch (id) {
            // The share targets and cancel act only after a top-bar share request. Cancel also
            // passes through shareTo, whose final switch has no case for it, so it only dismisses
            // the dialog.
            case R.id.cancel:
            case R.id.share_wechat:
            case R.id.share_wechat_circle:
            case R.id.share_qq:
            case R.id.share_weibo:
            case R.id.share_qqzone:
            case R.id.share_link:
                if (shareRequested == 1) {
                    shareTo(view);
                }
                break;
            case R.id.act_back:
                onBackPressed();
                break;
            // Guests are sent to login; others get a 500-character comment input with the sync
            // checkbox where allowed.
            case R.id.comment_container:
                EventTracker.onEvent(this, "filmdetail_floatcoment");

                if (DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    showCommentInput();
                    setInputMaxLength(500);
                    updateInputCheckboxVisibility(true);
                }
                break;
            case R.id.act_menu:
                Navigator.openMovieMenu(this, movieInfo);
                break;
            case R.id.reply:
                EventTracker.onEvent(this, "filmdetail_floatcoment");

                if (DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    // The floating reply control hides itself before the input opens.
                    view.setVisibility(View.GONE);
                    showCommentInput();
                    setInputMaxLength(500);
                    updateInputCheckboxVisibility(true);
                }
                break;
            // The top-bar collect toggles the mark state and always sends both events; the
            // favourite event reads the title, so movieInfo must already be loaded.
            case R.id.act_collect:
                toggleCollect();

                EventTracker.onEventValue(this, "filmdetail_topbarcollect", "movieId", "" + movieId);

                EventTracker.onEventValues(this, "filmlist_favorite",
                        new String[]{"movieId", "movieTitle"},
                        new String[]{"" + movieId, movieInfo.getMovieIntroInfo().getTitle()});
                break;
            case R.id.act_share:
                // Marks the request before the dialog opens, so its buttons reach shareTo.
                shareRequested = 1;
                showShareDialog();

                {
                    recorder.record(74, 0, "" + movieId, 1, 0);
                    EventTracker.onEventValue(this, "filmdetail_share", "movieId", "" + movieId);
                }

                break;
            case R.id.movie_mark_layout:
                openMarkEditor();
                break;
            // Outside the hot template the header mark button also records action 59 with 5 and
            // sends the favourite events.
            case R.id.mark:
                toggleCollect();

                if (hotMovie) {
                    EventTracker.onEvent(this, "hotmovie_collect");
                } else {
                    recorder.record(59, 5, "" + movieId, 1, 0);

                    EventTracker.onEventValue(this, "filmdetail_collect", "movieId", "" + movieId);

                    EventTracker.onEventValues(this, "filmlist_favorite", new String[]{"movieId", "movieTitle"}, new String[]{"" + movieId, movieInfo.getMovieIntroInfo().getTitle()});
                }
                break;
            case R.id.look:
                openMovieSource();

                if (hotMovie) {
                    EventTracker.onEvent(this, "hotmovie_play");
                } else {
                    EventTracker.onEventValue(this, "filmdetail_play_111", "movieId", "" + movieId);
                }
                break;
            // Opens the ticket channel URL in the web activity; the record and extra events are
            // sent only outside the hot template.
            case R.id.buy:
                Intent intent = new Intent(this, MovieWebActivity.class);
                intent.putExtra("url", movieInfo.getMovieIntroInfo().getTicketChannel().getUrl());
                startActivity(intent);

                if (hotMovie) {
                    EventTracker.onEvent(this, "hotmovie_buy");
                } else {
                    EventTracker.onEventValue(this, "filmdetail_buy_111", "movieId", "" + movieId);
                    EventTracker.onEvent(this, "buy_enterting");

                    DataManager.getInstance().getActionRecorder().record(62, 0, "" + movieInfo.getMovieIntroInfo().getId(), 1, 0);
                }
                break;
            // Each tab scrolls to its section only when buildListHeader gave it a target.
            case R.id.category1:
                if (-1 != commentTabOffset) {
                    scrollToSection(commentTabOffset);
                }
                EventTracker.onEvent(this, "filmdetail_commenttab");
                break;
            case R.id.category2:
                if (-1 != infoTabOffset) {
                    scrollToSection(infoTabOffset);
                }

                EventTracker.onEvent(this, "filmdetail_filminformationtab");

                break;
            case R.id.category3:
                if (-1 != recommendTabOffset) {
                    scrollToSection(recommendTabOffset);
                }

                EventTracker.onEvent(this, "filmdetail_recommendtab");

                break;
            // The overlay is hidden and then given a fade-out animation.
            case R.id.movie_rate_guide_del: {
                movieRateGuide.setVisibility(View.GONE);

                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(300);
                movieRateGuide.startAnimation(alphaAnim);
            }
            break;
            // Both dialog buttons close the dialog, and only delete acts on the selected comment.
            case R.id.act_delete:
            case R.id.act_cancel:
                onCommentActionClick(view);
                break;
            default:
                break;
        }
    }

    private void openMarkEditor() {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            // Guests go to login. Others open the mark editor with 10 as the last argument, and
            // the event reports whether the movie is already watched.
            Navigator.openMovieMark(this, movieId, movieInfo, 10);

            if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().isWatched()) {
                EventTracker.onEventValue(this, "filmdetail_markseen", "isWatched", "1");
            } else {
                EventTracker.onEventValue(this, "filmdetail_markseen", "isWatched", "0");
            }
        }
    }

    @Override
    public void showCommentInput() {
        // Every opening of the comment input sends the same event.
        super.showCommentInput();
        EventTracker.onEvent(this, "comment_usercomment_addcomment");
    }

    @Override
    public void onMovieClick(MovieInfo info, int position) {
        Navigator.openMovieDetail(this, info.getMovieIntroInfo().getId());

        // The event is sent only when the clicked movie is among this page's recommendations, with
        // its position counted from 1.
        int count = recommendMovies.size();
        for (int i = 0; i < count; ++i) {
            if (recommendMovies.get(i).getMovieIntroInfo().getId() == info.getMovieIntroInfo().getId()) {
                EventTracker.onEventValues(this, "filmdetail_recommendfilm", new String[]{"movieId", "moviePosition"}, new String[]{(info.getMovieIntroInfo().getId() + ""), "" + (position + 1)});
                break;
            }
        }

    }

    @Override
    public void onMovieLongClick(MovieInfo info) {

    }

    @Override
    public void onMovieShareClick(MovieInfo info) {

    }

    private void scrollToSection(int commentTabOffset) {
        ViewGroup parent = (ViewGroup) listView.getChildAt(0);
        View categoryView = parent.getChildAt(commentTabOffset);
        if (categoryView != null) {
            int top = categoryView.getTop();

            // Scrolls so the section's top sits just below the title bar and category bar. A top
            // of 2000 with bars of 150 and 120 gives 1730, and position 0 is placed at -1730.
            int scroll = top - titleBarHeight - categoryBar.getHeight();
            listView.smoothScrollToPositionFromTop(0, -scroll);

            // Tells the helper the new offset, so the following onVerticalScroll values start from
            // the jumped-to position.
            scrollListener.setScrollOffset(scroll);
        }
    }

    private void openMovieSet(MovieSetCollectionInfo movieSetCollectionInfo) {
        Intent intent = new Intent(this, MovieSetMoviesActivity2.class);
        intent.putExtra("movieSet", movieSetCollectionInfo.getMovieSet());
        intent.putExtra("collectCount", movieSetCollectionInfo.getCollectionCount());
        // The collect flag goes along only when the set has personalized data.
        if (movieSetCollectionInfo.getPersonalizedData() != null) {
            intent.putExtra("collect", movieSetCollectionInfo.getPersonalizedData().isCollecte());
        }
        intent.putExtra("sourceFrom", "filmlist_fromfilmdetail");
        intent.putExtra("fr", 5);

        startActivity(intent);
    }

    private void openCommentList(int type) {
        // Type 1 here selects the movie comment list; the filter type is passed after the movie.
        Navigator.openCommentList(this, 1, movieInfo, type);
    }

    private void openMovieSource() {
        Intent intent = new Intent(this, MovieSrcActivity2.class);

        Bundle data = new Bundle();
        // The intro and play sources go along as serializable extras, with 5 as the source.
        data.putSerializable("movie", movieInfo.getMovieIntroInfo());
        data.putSerializable("movieSrcs", movieInfo.getPlaySourceList());
        data.putInt("fr", 5);

        intent.putExtras(data);

        startActivity(intent);

    }

    @Override
    public void onBackPressed() {

        // With the rating guide open, back only closes it; a later press leaves the page.
        if (View.GONE != movieRateGuide.getVisibility()) {
            movieRateGuide.setVisibility(View.GONE);

            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setDuration(300);
            movieRateGuide.startAnimation(alphaAnim);
        } else {
            {
                // The exit guide appears only when the user has neither commented nor collected
                // during this visit.
                if (shouldTrackExit) {
                    Navigator.showExitGuide(this, 1);
                }
            }
            super.onBackPressed();
        }
    }

    private void showCommentActionDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_comment, null);
        view.findViewById(R.id.act_delete).setOnClickListener(this);
        view.findViewById(R.id.act_cancel).setOnClickListener(this);

        commentDialog = new Dialog(this, R.style.custom_dialog);
        commentDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = commentDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width with y set to the display height, so the dialog sits at the bottom; the
        // attributes are applied through onWindowAttributesChanged.
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        commentDialog.onWindowAttributesChanged(lp);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
    }

    private void showShareDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_share2, null);
        // All share buttons and cancel route back to onClick.
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qqzone).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        shareDialog = new Dialog(this, R.style.custom_dialog);
        shareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        shareDialog.onWindowAttributesChanged(lp);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    private void onCommentActionClick(View view) {
        // The dialog is dismissed before any action runs.
        commentDialog.dismiss();
        switch (view.getId()) {
            case R.id.act_delete:
                if (selectedComment != null) {
                    deleteComment(selectedComment);
                }
                break;
            default:
                break;
        }
    }

    private void deleteComment(CommentInfo info) {
        // Sends the delete with request id 17; the list is updated later by onMovieCommentDeleted.
        DataManager.getInstance().getMovieCommentManager().deleteComment(17, this, info.getId());
    }

    private void shareTo(View view) {
        // The title, body and URL are built from movieInfo, so sharing needs a loaded movie.
        shareDialog.dismiss();
        String img = movieInfo.getMovieIntroInfo().getImg();
        String title = movieInfo.getMovieIntroInfo().getTitle();
        // The title gets "（可播放）" appended when a play source exists.
        String shareTitle = "《" + title + "》";
        if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
            shareTitle = shareTitle + "（可播放）";
        }
        String shareContent = "";
        // The body starts with the heat rating line only when the heat value is positive.
        if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
            shareContent = "青柚综合分：" + movieInfo.getMovieIntroInfo().getHeatRatingStr();
        }
        // Lines are joined with CRLF: first the director, then the actors.
        if (movieInfo.getDirectorInfoList() != null && movieInfo.getDirectorInfoList().size() > 0) {
            if (!TextUtils.isEmpty(shareContent)) {
                shareContent = shareContent + "\r\n";
            }
            shareContent = shareContent + "导演：" + movieInfo.getDirectorInfoList().get(0).getName();
        }
        if (movieInfo.getActorInfoList() != null && movieInfo.getActorInfoList().size() > 0) {
            if (!TextUtils.isEmpty(shareContent)) {
                shareContent = shareContent + "\r\n";
            }
            shareContent = shareContent + "演员：";
            // Up to 2 actors when a heat value exists, otherwise up to 3, and only 1 for the two
            // targets that merge the body into the title. With a heat value and four actors a chat
            // share lists two names joined by "、".
            int maxCount = movieInfo.getMovieIntroInfo().getHeatValue() > 0 ? Math.min(movieInfo.getActorInfoList().size(), 2)
                    : Math.min(movieInfo.getActorInfoList().size(), 3);
            int count = R.id.share_wechat_circle != view.getId()
                    && R.id.share_qqzone != view.getId() ? maxCount : 1;
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    shareContent = shareContent + "、";
                }
                shareContent = shareContent + movieInfo.getActorInfoList().get(i).getName();
            }
        }
        String shareUrl = movieInfo.getMovieIntroInfo().getShareUrl();
        switch (view.getId()) {
            case R.id.share_wechat:
                new ShareHelper(this).shareToWechat(img, shareTitle, shareContent, shareUrl, this);
                break;
            case R.id.share_wechat_circle: {
                // For this target the body is folded into the title, with CRLF replaced by "，".
                String circleTitle = !TextUtils.isEmpty(shareContent) ? shareTitle + "，" + shareContent.replaceAll("\r\n", "，") : shareTitle;
                new ShareHelper(this).shareToWechatCircle(img, circleTitle, shareContent, shareUrl, this);
                break;
            }
            case R.id.share_qq:
                new ShareHelper(this).shareToQQ(img, shareTitle, shareContent, shareUrl, this);
                break;
            case R.id.share_weibo: {
                // The text for this target is composed separately: title, play tag, heat rating,
                // release date and location.
                String weiboText = "推荐电影《" + title + "》";
                weiboText = (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()
                        ? weiboText + "（可播放）" : weiboText) + "，";
                if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
                    weiboText = weiboText + "青柚综合分：" + movieInfo.getMovieIntroInfo().getHeatRatingStr() + "，";
                }
                // A release date without a location ends with "，"; a location, when present,
                // follows in parentheses with its own "，".
                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getPublishTime())) {
                    weiboText = weiboText + movieInfo.getMovieIntroInfo().getPublishTime() + "上映";
                    if (TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getLocation())) {
                        weiboText = weiboText + "，";
                    }
                }
                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getLocation())) {
                    weiboText = weiboText + "(" + movieInfo.getMovieIntroInfo().getLocation() + ")" + "，";
                }
                weiboText = weiboText + "来自@青柚影苑";
                new ShareHelper(this).shareToWeibo(img, weiboText, shareContent, shareUrl, this);
                break;
            }
            case R.id.share_qqzone: {
                String zoneTitle = !TextUtils.isEmpty(shareContent) ? shareTitle + "，" + shareContent.replaceAll("\r\n", "，") : shareTitle;
                new ShareHelper(this).shareToQzone(img, zoneTitle, shareContent, shareUrl, this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onShareSuccess() {
        // Each successful share reports the "SHARE_MOVIE" task; the callback ignores the result.
        DataManager.getInstance().getTaskManager().reportTask(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {

            }

            @Override
            public void onFailure(LoadResult result) {

            }
        }, "SHARE_MOVIE", 0, this);
    }

    @Override
    public void onShareFailed() {

    }

    @Override
    public void onShareCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code picks the branch. RESULT_OK takes the editor's score, comment and
        // counts and marks the movie watched.
        if (resultCode == RESULT_OK) {
            myComment = data.getStringExtra("comment");
            myPoint = data.getIntExtra("point", -1);
            alreadySeeNumCurYear = data.getIntExtra("alreadySeeNumCurYear", -1);
            alreadySeeNum = data.getIntExtra("alreadySeeNum", -1);
            sameJudgeNum = data.getIntExtra("sameJudgeNum", -1);
            judgeTime = data.getStringExtra("judgeTime");
            if (movieInfo != null && movieInfo.getPersonalizedData() != null) {
                movieInfo.getPersonalizedData().setWatchState(1);
            }
            refreshAlreadySeeView();
        } else if (resultCode == 10) {
            if (movieInfo != null && movieInfo.getPersonalizedData() != null) {
                movieInfo.getPersonalizedData().setWatchState(0);
            }
            refreshAlreadySeeView();
        }
    }
}
