/*
 * Shows the detail screen for one movie whose id arrives in the launching intent, and keeps that
 * screen in step with changes made elsewhere in the app. onCreate wires the fixed toolbar, comment
 * bar and list, then calls loadMovie. When the movie-info request succeeds, buildHeaderViews
 * inflates every section into one header container of the list, and onSuccess then fires follow-up
 * requests (comments, recommendations, movie sets, mark dynamics, groups, personal data, the
 * viewer's own record). Each follow-up result is routed by its request-type code to a bind or
 * refresh method that fills a container already inflated. Scrolling drives the title-bar fade and
 * a three-tab category bar whose targets are child indexes computed during the build, while
 * DataManager listener callbacks patch the cached comments, mark state and movie-set collections
 * in place.
 */
package com.ixvalix.movie.ui.movies;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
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
import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;
import com.ixvalix.common.component.recycler.DividerItemDecoration;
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
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CommentInfoGroup;
import com.ixvalix.movie.data.bean.GroupInfoGroup;
import com.ixvalix.movie.data.bean.JudgeCommentInfo;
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
import com.ixvalix.movie.data.bean.UserLevelDetailBean;
import com.ixvalix.movie.data.bean.UserOperateInfo;
import com.ixvalix.movie.data.manager.ActionRecorder;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.manager.MovieCommentManager;
import com.ixvalix.movie.data.account.login.LoginNavigator;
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
import com.ixvalix.movie.ui.listener.OnMovieItemListener;
import com.ixvalix.movie.ui.listener.OnMovieMarkListener;
import com.ixvalix.movie.ui.listener.OnMovieSetCollectListener;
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
 * One instance serves as the ResultCallback for every request it sends and as the listener for
 * DataManager's comment, sub-comment, personalized and movie-set notifications, as well as for the
 * comment adapter and the recommend and movie-set cards. Many interface methods for other resource
 * types (articles, resources, movie sets) are left empty because this screen only tracks its own
 * movie.
 */
public class MovieDetailActivity extends CommentBaseActivity2 implements View.OnClickListener,
        AbsListView.OnScrollListener, ScrollListenerHelper.VerticalScrollListener,
        ResultCallback, ShareHelper.ShareCallback, DataManager.PersonalizedListener,
        DataManager.CommentListener, DataManager.SubCommentListener, DataManager.MovieSetListener,
        CommentListAdapter.ActionListener, CommentListAdapter.HeaderListener, OnMovieMarkListener,
        OnMovieSetCollectListener, OnMovieItemListener {
    /**
     * Request-type codes passed with each request; onSuccess and onFailure branch on
     * result.getRequestType(), so a new request needs a code that does not collide with a handled
     * branch. The literals 13, 16 and 17 used further down have no branch of their own.
     */
    private static final int ACTION_ADD_MOVIE_MARK = 11;
    private static final int ACTION_DELETE_MOVIE_MARK = 12;
    private static final int REQUEST_MOVIE_INFO = 0;
    private static final int REQUEST_COMMENT_LIST = 1;
    private static final int REQUEST_MOVIERECOMMEND_LIST = 3;
    private static final int REQUEST_MOVIESET_LIST = 4;
    /**
     * Despite its name, this is the code for the mark-dynamics request, whose result feeds the
     * floating comment strip through bindMarkDynamics.
     */
    private static final int MODIFY_MOVIE_DETAIL = 5;
    private static final int REQUEST_MOVIE_PERSONALIZED = 6;
    private static final int REQUEST_MOVIEGROUP_LIST = 7;
    private static final int REQUEST_MOVIEUSERALREADYSEE = 8;
    private static final int ACTION_COLLECT_MOVIESET = 20;
    /**
     * Shared tag for every comment submission from the input panel, whether a new comment, a
     * synced comment or a reply; its success branch only resets the loading state and clears the
     * input.
     */
    private static int replyRequestType = 10;

    private int movieId;
    /**
     * Position the caller passed under "index"; it is only sent with the timed event for source
     * code 23 in onPause.
     */
    private int movieIndex;
    /**
     * The caller's "fr" code; onPause picks the source-specific record and timed event by it, and
     * 0 means no source-specific reporting.
     */
    private int fromSource;
    private String fromSourceName;
    private MovieInfo movieInfo;

    private LinearLayout headerContainer;
    private StarBar starBar;
    private TipPopup firstTipPopup;
    private TipPopup secondTipPopup;
    private TopBottomScrollView infoScrollView;
    private View infoView;
    private TextView rateText;
    private TextView dateText;
    private TextView movieNumText;
    private TextView commentText;
    private TextView writeText;
    private TextView shareText;
    private TextView friendCommentText;

    private RefreshListView listView;
    private MovieHeaderAdapter movieHeaderAdapter;
    private ScrollListenerHelper scrollHelper;

    private View bottomCommentView;
    /**
     * Floating avatar-and-text strip from the normal header; null until bindMarkDynamics runs, so
     * onResume and onPause check it before starting or stopping its scroll.
     */
    private MovieCommentFloatView floatCommentView = null;
    /**
     * True only between onResume and onPause; bindMarkDynamics reads it to decide whether to start
     * scrolling at once or leave that to the next onResume.
     */
    private boolean resumed = false;
    private TextView markText;
    private ImageView markIcon;
    private View markContainer;
    private ImageView collectBlackView;
    private TextView titleText;
    private TextView lookText;
    private ImageView lookIcon;
    private View lookContainer;
    private TextView buyText;
    private View rateGuide;
    private MovieSetAdapter movieSetAdapter = null;
    private View actContainer;
    /**
     * Held as the base adapter type and cast to CommentListAdapter where setComments is needed;
     * null until bindComments runs, and the comment callbacks check for that.
     */
    private RecyclerView.Adapter commentAdapter = null;
    private TextView commentTitleText = null;
    private TextView commentTipText = null;
    private View statusBarBg;
    private RecommendPagerAdapter recommendAdapter = null;
    private NewsAdapter newsAdapter = null;

    private boolean isHotMovie = false;
    private static final int ALPHA = 255;
    private int titleHeight;
    /**
     * Scroll distance over which the title bar fades in, computed in onCreate as a 360dp dimension
     * minus the title bar height.
     */
    private int headerHeight;
    private UserOperateInfo userOperate; // 等级信息
    /**
     * levelPending and markChanged form a two-event latch: the mark-score tip shows only after
     * both the mark request's success (which sets levelPending) and the mark-state notification
     * (which sets markChanged) have arrived, in either order, and both are cleared when it shows.
     */
    private boolean levelPending = false; // 是否有待显示的等级提示
    private boolean markChanged = false;
    private ImageView levelIcon;
    private ImageView commentAvatar;
    private ImageView highlightGifView;
    private TagListBanner labelBanner;
    /** 用户评论 */
    private ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
    /** 用户评论通过用户信息 */
    private List<UserInfo> commentUsers = new ArrayList<UserInfo>();
    /**
     * Server flag from the first comment page; when true bindComments wires the "see all" link,
     * otherwise it hides it.
     */
    private boolean hasMoreComments = false;
    private ArrayList<MovieSetCollectionInfo> movieSets = new ArrayList<MovieSetCollectionInfo>();
    private ArrayList<MovieInfo> recommendMovies = new ArrayList<MovieInfo>();
    private ArrayList<MovieMarkDynamicData> markDynamics = new ArrayList<MovieMarkDynamicData>();

    private LinearLayout commentBar;
    private boolean introExpanded = false;
    private boolean flag = false;
    private Dialog commentDialog;
    private Dialog shareDialog;
    /**
     * Turned off once the viewer posts a comment or adds a mark; while it stays true,
     * onBackPressed shows the exit guide before leaving.
     */
    private boolean shouldReportExit = true;

    private TextView markYellowText;
    private TextView markGrayText;
    private RelativeLayout markLayout;

    private View alreadySeeView;
    private View bigView;
    /**
     * Set to 1 by the toolbar share button; clicks on share targets reach shareMovie only while it
     * is 1.
     */
    private int shareMode;
    private View recommendContainer;
    private View commentContainer;
    private View movieSetContainer;
    private View groupContainer;
    private View backWhiteView;
    private View backBgView;
    private View backBlackView;
    private View shareWhiteView;
    private View shareBgView;
    private View shareBlackView;
    private View menuWhiteView;
    private View menuBgView;
    private View menuBlackView;
    private int titleBgColor;
    private int titleTextColor;

    /**
     * Child indexes inside headerContainer where the comment, info and recommend sections start,
     * or -1 for no target. buildHeaderViews recomputes them on each build; scrollToTab and
     * onVerticalScroll read them.
     */
    private int commentTabPos = -1;
    private int infoTabPos = -1;
    private int recommendTabPos = -1;

    /**
     * Set once a view belonging to (or following) each tab's section has been added;
     * buildHeaderViews uses them to turn "index of the last view before the section" into the
     * section's own index.
     */
    private boolean hasCommentTab = false;
    private boolean hasInfoTab = false;
    private boolean hasRecommendTab = false;

    /**
     * Starts at -1 so the first selectTab call has no previous tab to restyle.
     */
    private int currentTab = -1;

    /**
     * Number of comments fetched for the inline preview under the header.
     */
    private int pageSize = 5;
    /**
     * Count of leading hot comments in the preview; new comments are inserted at this index so
     * they land right after the hot block.
     */
    private int hotCommentNum = 0;
    private int followCommentNum = 0;
    private String followSummary;
    private String judgeTime;
    /**
     * Comment being replied to; while non-null, submitComment sends a reply instead of a new
     * comment. It is cleared on submit and when the input panel closes.
     */
    private CommentInfo replyTarget = null;
    /**
     * The viewer's own record for this movie (score, comment, career counts, judge time), filled
     * from the already-see request or from the mark screen's result and drawn by
     * refreshAlreadySee.
     */
    private int userPoint;
    private String userComment;
    private int alreadySeeYearNum;
    private int alreadySeeNum;
    private int sameJudgeNum;
    /**
     * The viewer's own comment or sub-comment chosen from the list, held until the bottom-sheet
     * delete action runs.
     */
    private CommentInfo ownComment = null;
    private View categoryBar;
    private long startTime;
    /**
     * Hides the highlight GIF after one full loop; kept as a field so onDestroy can remove it from
     * the handler if the delay has not yet elapsed.
     */
    private Runnable hideHighlightTask = new Runnable() {
        @Override
        public void run() {
            if (highlightGifView != null) {
                highlightGifView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Title and underline view ids indexed by tab number 0 to 2 (comment, info, recommend);
     * selectTab indexes these arrays directly.
     */
    private int[] categoryTitleIds = new int[] {R.id.category1_title, R.id.category2_title,
            R.id.category3_title};
    private int[] categoryTipIds = new int[] {R.id.category1_tip, R.id.category2_tip,
            R.id.category3_tip};

    /**
     * Validates the intent, binds the fixed toolbar, comment bar and list, then starts loading. A
     * missing intent or a movieId of zero or less (the default -1 when the extra is absent)
     * finishes the activity before any DataManager listener is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail2);
        initCommentInput();
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        } else {
            movieId = intent.getIntExtra("movieId", -1);
            if (movieId <= 0) {
                finish();
                return;
            }
            movieIndex = intent.getIntExtra("index", 0);
            fromSource = intent.getIntExtra("fr", 0);
            fromSourceName = intent.getStringExtra("frname");
            findViewById(R.id.act_back).setOnClickListener(this);
            findViewById(R.id.act_collect).setOnClickListener(this);
            findViewById(R.id.act_share).setOnClickListener(this);
            findViewById(R.id.act_menu).setOnClickListener(this);
            findViewById(R.id.reply).setOnClickListener(this);
            findViewById(R.id.reply).setVisibility(View.GONE);

            categoryBar = findViewById(R.id.category);
            // INVISIBLE rather than GONE keeps the bar's measured height, which onVerticalScroll
            // and scrollToTab use in their offset maths while the bar is still hidden.
            categoryBar.setVisibility(View.INVISIBLE);
            categoryBar.findViewById(R.id.category1).setOnClickListener(this);
            categoryBar.findViewById(R.id.category2).setOnClickListener(this);
            categoryBar.findViewById(R.id.category3).setOnClickListener(this);

            rateGuide = findViewById(R.id.movie_rate_guide);
            // The empty listener makes the guide overlay clickable, so taps on it are consumed
            // instead of reaching the list beneath; only the movie_rate_guide_del button or back
            // closes it.
            rateGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            findViewById(R.id.movie_rate_guide_del).setOnClickListener(this);

            commentBar = (LinearLayout) findViewById(R.id.comment_container);
            commentBar.setOnClickListener(this);
            markYellowText = (TextView) commentBar.findViewById(R.id.movie_mark_yellow);
            markGrayText = (TextView) commentBar.findViewById(R.id.movie_mark_gray);
            markLayout = (RelativeLayout) commentBar.findViewById(R.id.movie_mark_layout);
            markLayout.setOnClickListener(this);
            commentAvatar = (ImageView) findViewById(R.id.comment_user_avatar);
            levelIcon = (ImageView) findViewById(R.id.level);
            UserInfo userInfo = DataManager.getInstance().getUserManager().getUserInfo();
            if (userInfo != null) {
                ImageLoader.loadMaskImage(this, commentAvatar, R.drawable.avatar, userInfo.getPortraitUrl()
                                + "-wh100" , R.drawable.avatar_mask);
                PrivilegeUtils.showLevelIcon(userInfo, levelIcon);
            }

            scrollHelper = new ScrollListenerHelper();
            scrollHelper.setVerticalScrollListener(this);

            titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height);
            // Example: a 360dp dimension of 1080px with a 150px title bar gives a 930px fade
            // distance.
            headerHeight = getResources().getDimensionPixelSize(R.dimen.dimen_360dp) - titleHeight;

            statusBarBg = findViewById(R.id.status_bg);
            actContainer = findViewById(R.id.act_container);

            backWhiteView = findViewById(R.id.act_back_white);
            backBgView = findViewById(R.id.act_back_bg);
            backBlackView = findViewById(R.id.act_back_black);
            // The dark toolbar icons start fully transparent; onVerticalScroll cross-fades them in
            // while the white ones and their backgrounds fade out.
            backBlackView.setAlpha(0);

            collectBlackView = (ImageView) findViewById(R.id.act_collect_black);
            collectBlackView.setAlpha(0);

            shareWhiteView = findViewById(R.id.act_share_white);
            shareBgView = findViewById(R.id.act_share_bg);
            shareBlackView = findViewById(R.id.act_share_black);
            shareBlackView.setAlpha(0);

            menuWhiteView = findViewById(R.id.act_menu_white);
            menuBgView = findViewById(R.id.act_menu_bg);
            menuBlackView = findViewById(R.id.act_menu_black);
            menuBlackView.setAlpha(0);

            titleText = (TextView) findViewById(R.id.movie_title);

            // Reads the theme's title background and text colours, falling back to the white-theme
            // resources; the array is recycled once both values are copied into the fields
            // blendColor uses.
            TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] {R.attr.color_activity_title_bg, R.attr.color_activity_title_text});
            int titleBg = typedArray.getColor(
                    0, getResources().getColor(R.color.color_white_activity_title_bg));
            int titleText = typedArray.getColor(
                    1, getResources().getColor(R.color.color_white_activity_title_text));
            typedArray.recycle();
            titleBgColor = titleBg;
            titleTextColor = titleText;

            listView = (RefreshListView) findViewById(R.id.list);
            listView.setCanRefresh(true);
            movieHeaderAdapter = new MovieHeaderAdapter(this);
            listView.setAdapter(movieHeaderAdapter);
            listView.setCanRefresh(false);
            listView.setScrollListener(this);
        }
        // The sync checkbox is made visible here, and setCheckBoxVisible narrows it each time the
        // input is opened from a comment entry point.
        CheckBox checkBox = inputView.getmInputCheckbox();
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_synccomment_click");
                }
            }
        });
        inputView.setOnEmojiClick(new InputCommentView.OnEmojiClickListener() {
            @Override
            public void onEmojiClick() {
                EventTracker.onEvent(MovieDetailActivity.this, "emoii_film");
            }
        });
        // showGuide is consumed by showGuideIfNeeded on the first layout pass of markText after
        // the header is built, so the tips show only when tips are enabled and FirstRunChecker
        // reports the first visit for this key.
        if (FirstRunChecker.isTipsEnabled() && FirstRunChecker.isFirstTime("movie_detail_first")) {
            showGuide = true;
        }
        loadMovie();
        // These four listeners are removed in onDestroy; request results do not depend on them
        // because each request already names this instance as its callback.
        DataManager.getInstance().addCommentListener(this);
        DataManager.getInstance().addSubCommentListener(this);
        DataManager.getInstance().addPersonalizedListener(this);
        DataManager.getInstance().addMovieSetListener(this);
    }

    /**
     * Restarts the two auto-scrolling views stopped in onPause and stamps startTime, which onPause
     * turns into this visit's duration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (floatCommentView != null) {
            floatCommentView.startScroll();
        }
        if (labelBanner != null) {
            labelBanner.startAutoScroll();
        }
        startTime = System.currentTimeMillis();
        ActionRecorder actionRecorder = DataManager.getInstance().getActionRecorder();
        // Logs an entry record with zero duration; onPause logs the matching record with the
        // measured duration.
        actionRecorder.record(16, 0, movieId + "", 1, 0);
    }

    /**
     * Stops animations and reports how long the screen was visible, measured in milliseconds since
     * the last onResume and cast to int. The fr code picks a source-specific record and timed
     * event: most codes do both, codes 19, 36, 52 and 55 only record (55 with a different first
     * argument), 50 and 43 only track, and unlisted codes get neither. The generic record and
     * events below run for every source.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (floatCommentView != null) {
            floatCommentView.stopScroll();
        }
        if (labelBanner != null) {
            labelBanner.stopAutoScroll();
        }
        ActionRecorder actionRecorder = DataManager.getInstance().getActionRecorder();
        int duration = (int) (System.currentTimeMillis() - startTime);
        // Shared parameter pair for events that take the movie id plus a guest flag, "1" for a
        // guest and "0" otherwise.
        String[] keys = new String[]{"movieId", "visitor"};
        String[] values = new String[]{
                movieId + "",
                DataManager.getInstance().getUserManager().isGuest() ? "1" : "0"
        };
        if (fromSource != 0) {
            if (4 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParams(this, "filmdetail_fromfilmcard", keys, values, duration);
            } else if (11 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromresource", "movieId", movieId + "", duration);
            } else if (17 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParam(this, "filmdetail_frommyfavorite", "movieId", movieId + "", duration);
            } else if (18 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromsearchresult", "movieId", movieId + "", duration);
            } else if (19 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
            } else if (20 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromtodaynote", "movieId", movieId + "", duration);
            } else if (21 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromcinema", "movieId", movieId + "", duration);
            } else if (22 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParams(this, "filmdetail_frommentioned", keys, values, duration);
            } else if (23 == fromSource || 24 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                // Codes 23 and 24 share the record call but send different events; only 23
                // includes the caller's position from movieIndex.
                if (23 == fromSource) {
                    EventTracker.onTimedEventWithParams(this, "filmdetail_resourcesubject", new String[]{
                            "movieId", "movieSetName", "pos"
                    }, new String[]{
                            String.valueOf(movieId), fromSourceName, movieIndex + ""
                    }, duration);
                } else {
                    EventTracker.onTimedEventWithParams(this, "filmdetail_fromsubjectfilmlist", new String[]{
                            "movieId", "movieSetName"
                    }, new String[]{
                            String.valueOf(movieId), fromSourceName
                    }, duration);
                }
            } else if (25 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromfeeds", "movieId", String.valueOf(movieId), duration);
            } else if (35 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromfilmlist", "movieId", String.valueOf(movieId), duration);
            } else if (36 == fromSource) {
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
            } else if (50 == fromSource) {// 评论跳转
                EventTracker.onTimedEventWithParam(this, "filmdetial_fromcomment", "movieId", String.valueOf(movieId), duration);
            } else if (43 == fromSource) {// 影院推荐跳转
                EventTracker.onTimedEventWithParam(this, "filmdetail_recommendcinema", "movieId", String.valueOf(movieId), duration);
            } else if (52 == fromSource) {// 动态
                actionRecorder.record(16, fromSource, movieId + "", 1, duration);
            } else if (55 == fromSource) { // 动态详情
                actionRecorder.record(82, fromSource, movieId + "", 1, duration);
            }
        }
        // This record runs for every visit, so a visit with a recognised source code logs two
        // records.
        actionRecorder.record(16, 0, movieId + "", 1, duration);
        // Availability events are timed with the same duration: one when buying is possible
        // (cinema online and a non-empty ticket URL), one when play sources exist, and one when
        // the movie has at least one trailer.
        if (movieInfo != null) {
            MovieTicketInfo ticketInfo = movieInfo.getMovieIntroInfo().getTicketChannel();
            if (movieInfo.getStatData() != null
                    && movieInfo.getStatData().isCinemaOnline()
                    && ticketInfo != null
                    && !TextUtils.isEmpty(ticketInfo.getUrl())) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_canbuy", "movieId", movieId + "", duration);
            }
            if (movieInfo != null && movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_playable", "movieId", movieId + "", duration);
            }
            if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_forecast", "movieId", movieId + "", duration);
            }
        }
        EventTracker.onTimedEventWithParams(this, "filmdetail", keys, values, duration);
    }

    /**
     * Mirrors the setup done in onCreate and the header build: stops the label banner, drops the
     * pending GIF-hide task, removes this instance as a request callback from three managers and
     * unregisters the four DataManager listeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (labelBanner != null) {
            labelBanner.stopAutoScroll();
        }
        if (hideHighlightTask != null) {
            ThreadUtils.removeCallbacks(hideHighlightTask);
        }
        DataManager.getInstance().getCommentManager().removeCallback(this);
        DataManager.getInstance().getMovieSetManager().removeCallback(this);
        DataManager.getInstance().getPersonalizedManager().removeCallback(this);
        DataManager.getInstance().removeCommentListener(this);
        DataManager.getInstance().removeSubCommentListener(this);
        DataManager.getInstance().removePersonalizedListener(this);
        DataManager.getInstance().removeMovieSetListener(this);
    }

    /**
     * Retry hook from the base class; it repeats only the movie-info request, and that request's
     * success re-issues every follow-up request.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        loadMovie();
    }

    /**
     * Loading state 0 is applied only when the manager accepts the request (returns true); the
     * result arrives in onSuccess or onFailure under REQUEST_MOVIE_INFO.
     */
    protected void loadMovie() {
        if (DataManager.getInstance().getCommentManager().requestMovieInfo(REQUEST_MOVIE_INFO, this, movieId)) {
            setLoadingState(0);
        }
    }

    /**
     * Callers pass noQuoted true when opening the input for a new top-level comment and false when
     * preparing a reply. Without loaded movie data or personalized data the box is hidden
     * outright.
     */
    public void setCheckBoxVisible(boolean noQuoted) {
        CheckBox checkBox = inputView.getmInputCheckbox();
        if (movieInfo == null || (movieInfo.getPersonalizedData() == null)) {
            checkBox.setVisibility(View.GONE);
            return;
        }
        // 未看过且不是回复时，才显示同步选项
        if (!movieInfo.getPersonalizedData().isWatched() && noQuoted) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the typed text as one of three requests: a reply when replyTarget is set (the checkbox
     * is then ignored), otherwise a synced movie comment when the box was checked, or a plain
     * movie comment.
     */
    @Override
    public void submitComment(String comment) {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(300);
        animation.setFillAfter(true);
        findViewById(R.id.reply).setVisibility(View.GONE);
        findViewById(R.id.reply).startAnimation(animation);
        hideCommentInput();
        boolean sync = false;
        CheckBox checkBox = inputView.getmInputCheckbox();
        // The box is read and unchecked in one step, so the next time the input opens the sync
        // option starts cleared.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            sync = true;
        }
        // Loading state 0 is shown only when the manager accepts the request; the success arrives
        // under replyRequestType and clears the input.
        if (replyTarget != null) {
            if (DataManager.getInstance().getCommentManager().replyComment(this, replyRequestType, this,
                    replyTarget.getId(), comment)) {
                setLoadingState(0);
            }
        } else {
            if (sync) {
                if (DataManager.getInstance().getCommentManager().addSyncedMovieComment(this, replyRequestType, this, movieId, comment)) {
                    setLoadingState(0);
                }
            } else {
                if (DataManager.getInstance().getCommentManager().addMovieComment(this, replyRequestType, this, movieId, comment)) {
                    setLoadingState(0);
                }
            }
        }
        // These run whether or not the request was accepted, so a rejected send still forgets the
        // reply target and suppresses the exit guide.
        replyTarget = null;
        shouldReportExit = false;
        EventTracker.onEvent(this, "filmdetail_ugc_sum");
    }

    /**
     * Closes the input without sending: unchecks the sync box and forgets replyTarget, so
     * reopening from the comment bar starts a new top-level comment.
     */
    @Override
    public void hideInputPanel() {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(300);
        animation.setFillAfter(true);
        findViewById(R.id.reply).setVisibility(View.GONE);
        findViewById(R.id.reply).startAnimation(animation);
        hideCommentInput();
        CheckBox checkBox = inputView.getmInputCheckbox();
        checkBox.setChecked(false);
        replyTarget = null;
    }

    /**
     * Single entry for every request result, branched by request-type code. Only
     * REQUEST_MOVIE_INFO builds views; the others copy their payload into fields and call the bind
     * or refresh method for a container that buildHeaderViews already inflated, which is why all
     * follow-up requests are sent only after the build.
     */
    @Override
    public void onSuccess(LoadResult result) {
        int requestType = result.getRequestType();
        if (requestType == REQUEST_MOVIE_INFO) {
            movieInfo = (MovieInfo) result.getData();
            // Must be set before buildHeaderViews, which picks the hot or normal header layout and
            // the placement of the news section from it.
            isHotMovie = movieInfo.getStatData() != null && movieInfo.getStatData().isHotTemplate();
            setLoadingState(3);
            buildHeaderViews();

            if (movieInfo != null) {
                // Personal data is requested only for signed-in users and keyed by the movie's
                // resource key; the REQUEST_MOVIE_PERSONALIZED branch looks its result up by the
                // same key.
                if (!DataManager.getInstance().getUserManager().isGuest()) {
                    List<String> movieIds = new ArrayList<String>();
                    movieIds.add(MovieDataUtils.getResourceKey(movieInfo));
                    DataManager.getInstance().getPersonalizedManager().requestPersonalData(REQUEST_MOVIE_PERSONALIZED,
                            this, movieIds);
                }
            }

            // 读取操作
            MovieCommentManager manager = DataManager.getInstance().getCommentManager();
            // When the privilege set marks the movie as closed to comments, no comment request is
            // sent and both comment entry points are hidden; otherwise the first pageSize comments
            // are requested and both are shown.
            if (movieInfo != null && movieInfo.getStatData() != null
                    && MovieStateInfo.isNoComment(movieInfo.getStatData().getPrivileges())) {
                if (bottomCommentView != null) {
                    bottomCommentView.setVisibility(View.GONE);
                }
                commentBar.setVisibility(View.GONE);
            } else {
                if (manager.requestComments(REQUEST_COMMENT_LIST, this, movieId, 0, pageSize)) {
                }
                commentBar.setVisibility(View.VISIBLE);
                if (bottomCommentView != null) {
                    bottomCommentView.setVisibility(View.VISIBLE);
                }
            }
            // Follow-up requests with their sizes: up to 18 recommendations (three pager pages of
            // six), 3 movie sets, 40 mark dynamics and 8 groups. Their return values are ignored
            // because none of them shows a loading state.
            if (manager.requestRecommendMovies(REQUEST_MOVIERECOMMEND_LIST, this,
                    movieId, 0, 18)) {
            }
            if (manager.requestMovieSets(REQUEST_MOVIESET_LIST, this,
                    movieId, 0, 3)) {
            }
            if (manager.requestMarkDynamics(MODIFY_MOVIE_DETAIL, this,
                    movieId, 0, 40)) {
            }
            if (DataManager.getInstance().getGroupManager().requestRelatedGroups(REQUEST_MOVIEGROUP_LIST, this, 8, 0, movieId)) {
            }
            // The viewer's own record exists only for signed-in users, so guests never get the
            // already-see card filled.
            if (!DataManager.getInstance().getUserManager().isGuest()) {
                if (manager.requestAlreadySee(REQUEST_MOVIEUSERALREADYSEE,
                        this, movieId)) {
                }
            }
            if (isHotMovie) {
                EventTracker.onEventWithParam(this, "hotmovie", "movieId", movieId + "");
            }
        } else if (REQUEST_COMMENT_LIST == requestType) {
            // The list is cleared before copying, so a repeated request replaces the preview
            // instead of duplicating it.
            comments.clear();
            CommentInfoGroup commentInfoGroup = (CommentInfoGroup) result.getData();
            if (commentInfoGroup.getCommentList() != null
                    && commentInfoGroup.getCommentList().size() > 0) {
                comments.addAll(commentInfoGroup.getCommentList());
            }
            // The more flag, hot and follow counts, follow summary and user list are stored for
            // bindComments, which passes them to the adapter.
            hasMoreComments = commentInfoGroup.hasMore();
            hotCommentNum = commentInfoGroup.getHotNum();
            followCommentNum = commentInfoGroup.getFollowNum();
            followSummary = commentInfoGroup.getFollowSummary();
            commentUsers = commentInfoGroup.getUserInfoList();
            bindComments();
        } else if (REQUEST_MOVIERECOMMEND_LIST == requestType) {
            recommendMovies.clear();
            MovieInfoGroup group = (MovieInfoGroup) result.getData();
            if (group.getMovieDataList() != null && group.getMovieDataList().size() > 0) {
                recommendMovies.addAll(group.getMovieDataList());
            }
            bindRecommendMovies();
        } else if (REQUEST_MOVIESET_LIST == requestType) {
            movieSets.clear();
            MovieSetCollectionInfoGroup group = (MovieSetCollectionInfoGroup) result.getData();
            if (group.getMovieSetList() != null && group.getMovieSetList().size() > 0) {
                movieSets.addAll(group.getMovieSetList());
            }
            bindMovieSets();
        } else if (MODIFY_MOVIE_DETAIL == requestType) {
            markDynamics.clear();
            MovieDynamicData data = (MovieDynamicData) result.getData();
            if (data.getMarkDynamicInfoList() != null
                    && data.getMarkDynamicInfoList().size() > 0) {
                markDynamics.addAll(data.getMarkDynamicInfoList());
            }
            bindMarkDynamics();
        } else if (REQUEST_MOVIE_PERSONALIZED == requestType) {
            if (movieInfo != null) {
                ResourcePersonalData data = (ResourcePersonalData) result.getData();
                String id = MovieDataUtils.getResourceKey(movieInfo);
                PersonalData pd = data.getPersonalData1().get(id);
                // mergePersonalData is called once for the type check and again for the value;
                // only a MovieInfo result replaces the cached movie, after which the three views
                // that depend on personal data are redrawn.
                if (MovieDataUtils.mergePersonalData(movieInfo, pd, null) instanceof MovieInfo) {
                    movieInfo = (MovieInfo) MovieDataUtils.mergePersonalData(movieInfo, pd, null);
                    refreshAlreadySee();
                    refreshMarkState();
                    refreshFollowCount();
                }
            }
        } else if (REQUEST_MOVIEGROUP_LIST == requestType) {
            // groupInfo is replaced wholesale; bindGroupInfo shows the section only when the new
            // data has at least one group.
            groupInfo = (GroupInfoGroup) result.getData();
            bindGroupInfo();
        } else if (replyRequestType == requestType) {
            setLoadingState(3);
            clearCommentInput();
        } else if (REQUEST_MOVIEUSERALREADYSEE == requestType) {
            MovieUserAlreadySeeInfo alreadySeeInfo = (MovieUserAlreadySeeInfo) result.getData();
            MovieUserAlreadySeeData alreadySeeData = alreadySeeInfo.getUserAlreadySeeData();
            if (alreadySeeData != null) {
                if (alreadySeeData.getMovieJudgeData() != null) {
                    // Points become a star score by dividing by 10 and rounding up: 75 gives 8, 80
                    // stays 8, and 1 gives 1.
                    userPoint = (int) Math.ceil(alreadySeeData.getMovieJudgeData().getPoints()/10d);
                    if (alreadySeeData.getMovieJudgeData().getComment() != null) {
                        userComment = alreadySeeData.getMovieJudgeData().getComment().getComments();
                    }
                }
                // Career counts are copied even when there is no judge data, so the card can still
                // show how many movies the viewer has seen.
                alreadySeeYearNum = alreadySeeData.getAlreadySeeNumCurYear();
                alreadySeeNum = alreadySeeData.getAlreadySeeNum();
                sameJudgeNum = alreadySeeData.getSameJudgeNum();
                if (alreadySeeData.getMovieJudgeData() != null) {
                    judgeTime = alreadySeeData.getMovieJudgeData().getJudgeTime();
                }
                bindAlreadySeeView();
            }
        } else if (ACTION_ADD_MOVIE_MARK == requestType) {
            // 电影收藏操作
            JudgeCommentInfo judgeCommentInfo = (JudgeCommentInfo) result.getData();
            // Only a code-1 result that carries user-operate data is considered, and only when the
            // current user's grade is known locally.
            if (judgeCommentInfo.getCode() == 1 && judgeCommentInfo.getUserOperate() != null) {
                UserOperateInfo userOperate = judgeCommentInfo.getUserOperate();
                if (userOperate != null && userOperate.getRuleValue() >= 0 && DataManager.getInstance() != null &&
                        DataManager.getInstance().getUserManager() != null
                        && DataManager.getInstance().getUserManager().getUserInfo() != null
                        && DataManager.getInstance().getUserManager().getUserInfo().getGrade() != null) {
                    // A grade above the cached one means this mark caused a level-up; the level
                    // detail is fetched and the upgrade dialog shown from its result, and the
                    // score tip is skipped.
                    if (userOperate.getGrade() > DataManager.getInstance().getUserManager().getUserInfo().getGrade().getGrade())  {
                        // 升级了
                        DataManager.getInstance().getLevelManager().requestLevelDetail(new ResultCallback() {
                            @Override
                            public void onSuccess(LoadResult result) {
                                Navigator.showLevelUpgrade(MovieDetailActivity.this, ((UserLevelDetailBean) result.getData()).getGradeDetail());
                            }

                            @Override
                            public void onFailure(LoadResult result) {

                            }
                        });
                    } else {
                        // 没有升级,弹算分获得提示框
                        levelPending = true;
                        // Otherwise the score tip waits on the latch: if the mark-state
                        // notification already set markChanged, the tip shows now; if not,
                        // onMovieMarkStateChanged shows it when that notification arrives.
                        this.userOperate = userOperate;
                        if (levelPending && markChanged) {
                            levelPending = false;
                            markChanged = false;
                            Navigator.showMarkScoreTip(MovieDetailActivity.this, movieInfo.getPersonalizedData().getMarkState(), movieId, movieInfo, this.userOperate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only movie-info failures change the page state: error code 18 selects state 2 and any other
     * error state 1. Failures of the follow-up list requests are ignored so their sections simply
     * stay hidden, while any other request type sets state 3, the same state a success sets.
     */
    @Override
    public void onFailure(LoadResult result) {
        int requestType = result.getRequestType();
        if (requestType == REQUEST_MOVIE_INFO) {
            if (18 == result.getErrorCode()) {
                setLoadingState(2);
            } else {
                setLoadingState(1);
            }
        } else if (REQUEST_COMMENT_LIST == requestType
                || REQUEST_MOVIERECOMMEND_LIST == requestType
                || REQUEST_MOVIESET_LIST == requestType
                || MODIFY_MOVIE_DETAIL == requestType
                || REQUEST_MOVIE_PERSONALIZED == requestType
                || REQUEST_MOVIEGROUP_LIST == requestType
                || REQUEST_MOVIEUSERALREADYSEE == requestType) {
        } else {
            setLoadingState(3);
        }
    }

    /**
     * Rebuilds the whole list header from movieInfo. The fixed section order sets the child
     * indexes: each add method either counts itself toward the tabs whose sections come later or
     * marks that a tab's section has begun. Example for a normal movie with labels, intro and
     * roles: info 0, seen card 1, labels 2, comments 3, group 4, intro 5, roles 6, recommend text
     * 7, giving comment tab 2, info tab 5 and recommend tab 7.
     */
    private void buildHeaderViews() {
        commentTabPos = -1;
        infoTabPos = -1;
        recommendTabPos = -1;
        hasCommentTab = false;
        hasInfoTab = false;
        hasRecommendTab = false;

        findViewById(R.id.act_collect).setVisibility(View.VISIBLE);
        if ((movieInfo != null
                && movieInfo.getMovieIntroInfo() != null
                && !TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getShareUrl()))
                || (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource())) {
            findViewById(R.id.act_share).setVisibility(View.VISIBLE);
        }
        if (movieInfo != null && movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
            findViewById(R.id.act_menu).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.reply).setVisibility(View.GONE);
        // A second build after reloadData removes the previous header first, so the list never
        // holds two header containers.
        if (headerContainer != null) {
            listView.removeHeaderView(headerContainer);
        }
        headerContainer = (LinearLayout) View.inflate(this,
                R.layout.layout_list_head, null);
        listView.addHeaderView(headerContainer);
        addInfoHeader(headerContainer);
        addAlreadySeeView(headerContainer);
        addHotNewsView(headerContainer);
        addArticleView(headerContainer);
        addLabelView(headerContainer);
        addCommentView(headerContainer);
        addGroupView(headerContainer);
        addIntroView(headerContainer);
        addRoleView(headerContainer);
        addMediaView(headerContainer);
        addNewsView(headerContainer);
        addRecommendText(headerContainer);
        addMovieSetView(headerContainer);
        addRecommendMovieView(headerContainer);

        // Each started tab's value still names the last view before its section; one more step
        // makes it the section's own index.
        if (hasCommentTab) {
            commentTabPos ++;
        }
        if (hasInfoTab) {
            infoTabPos ++;
        }
        if (hasRecommendTab) {
            recommendTabPos ++;
        }
        // When no info-section view was added, the info tab already points at the recommend text,
        // so the recommend tab is dropped to -1 and its category button does nothing.
        if (infoTabPos == recommendTabPos) {
            recommendTabPos = -1;
        }

        // The bottom spacer and bottom comment view are added after the tab indexes are fixed, so
        // they never shift any tab target.
        View bottomView = View.inflate(this, R.layout.item_list_bottom, null);
        headerContainer.addView(bottomView);

        bottomCommentView = View.inflate(this,
                R.layout.activity_movie_detail2_bottom_comment, null);
        headerContainer.addView(bottomCommentView);

        // The first layout pass after the header is attached is when markText can anchor the guide
        // popups; the listener removes itself (with the older method name below API 16) so the
        // check runs once per build.
        markText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showGuideIfNeeded();
                if (Build.VERSION.SDK_INT >= 16) {
                    markText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    markText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Looks up the already-see card's children once the viewer's record arrives, wires the edit
     * and share actions, and leaves the display to refreshAlreadySee. Until this runs bigView is
     * null, so earlier refreshAlreadySee calls leave the card untouched.
     */
    private void bindAlreadySeeView() {
        rateText = (TextView) alreadySeeView.findViewById(R.id.rate_text);
        starBar = (StarBar) alreadySeeView.findViewById(R.id.starbar);
        dateText = (TextView) alreadySeeView.findViewById(R.id.date);
        movieNumText = (TextView) alreadySeeView.findViewById(R.id.movie_num);
        commentText = (TextView) alreadySeeView.findViewById(R.id.comment);
        writeText = (TextView) alreadySeeView.findViewById(R.id.write_text);
        View writeLayout = alreadySeeView.findViewById(R.id.write_layout);
        shareText = (TextView) alreadySeeView.findViewById(R.id.share);
        bigView = alreadySeeView.findViewById(R.id.big_view);

        int dp16 = DensityUtils.dip2px(this, 16);
        // The hot header with a trailer gets 16dp padding on all sides; every other header gets a
        // 6dp top padding instead.
        if (isHotMovie && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            bigView.setPadding(dp16, dp16, dp16, dp16);
        } else {
            bigView.setPadding(dp16, DensityUtils.dip2px(this, 6), dp16, dp16);
        }

        // The edit row sends an event for a watched movie or, failing that, for a marked one, and
        // in every case opens the mark screen through onMarkSeenClick.
        writeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alreadySeeView != null) {
                    if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().getWatchState() == 1) {
                        // 已看
                        EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_seen_edit");
                    } else if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().getMarkState() == 1) {
                        // 想看
                        EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_collect_edit");
                    }
                }
                onMarkSeenClick();
            }
        });

        // Shares the viewer's record using the stored score, comment and career counts, so it
        // reflects whatever refreshAlreadySee last drew.
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAlreadySeeShare(MovieDetailActivity.this, movieId, movieInfo, false, userPoint,
                        userComment, alreadySeeYearNum, alreadySeeNum, true);
                EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_seen_share");
            }
        });

        // Hidden here and shown again by refreshAlreadySee only for a watched or marked movie.
        alreadySeeView.setVisibility(View.GONE);
        refreshAlreadySee();
    }

    /**
     * The card is always added right after the info header, even before any data, so it counts
     * toward all three tab positions.
     */
    private void addAlreadySeeView(LinearLayout header) {
        alreadySeeView = View.inflate(this, R.layout.activity_movie_detail2_already_see, null);
        alreadySeeView.setVisibility(View.GONE);
        header.addView(alreadySeeView);
        commentTabPos++;
        infoTabPos++;
        recommendTabPos++;
    }

    /**
     * Set in onCreate on a first qualifying visit and consumed by showGuideIfNeeded so the tips
     * show once.
     */
    private boolean showGuide = false;
    private void showGuideIfNeeded() {
        if (showGuide) {
            showGuideTips();
            showGuide = false;
        }
    }
    /**
     * Shows two tips in sequence: the first anchored to the header mark button, and the second,
     * anchored to the comment bar's mark layout, only after the first is dismissed. Tips still
     * open from an earlier build are dismissed first so none are left behind.
     */
    private void showGuideTips() {
        if (firstTipPopup != null) {
            firstTipPopup.getPopupWindow().dismiss();
        }
        if (secondTipPopup != null) {
            secondTipPopup.getPopupWindow().dismiss();
        }
        firstTipPopup = new TipPopup(this);
        firstTipPopup.show(R.drawable.tips_shoucangyingpian, markText,
                -DensityUtils.dip2px(this, 25), -DensityUtils.dip2px(this, 4));
        // Chaining through the first tip's dismiss callback keeps the two tips from overlapping on
        // screen.
        firstTipPopup.setCallback(new TipPopup.Callback() {
            @Override
            public void onDismiss() {
                secondTipPopup = new TipPopup(MovieDetailActivity.this);
                secondTipPopup.show(R.drawable.tips_yikan, markLayout,
                        -DensityUtils.dip2px(MovieDetailActivity.this, 70), 0);
            }
        });
    }

    /**
     * The recommend text starts the recommend section; setting all three flags lets even a movie
     * with no info views still produce a comment and info tab.
     */
    private void addRecommendText(LinearLayout header) {
        header.addView(View.inflate(this,
                R.layout.activity_movie_detail2_recommend_text, null));
        hasCommentTab = true;
        hasInfoTab = true;
        hasRecommendTab = true;
    }

    /**
     * Fills the recommendation pager once its data arrives; with an empty list the container stays
     * hidden. The adapter is kept in recommendAdapter so onMovieMarkStateChanged can regroup it
     * after a mark changes.
     */
    private void bindRecommendMovies() {
        // 喜欢的电影
        if (recommendMovies != null && recommendMovies != null && recommendMovies.size() > 0) {
            recommendContainer.setVisibility(View.VISIBLE);
            ((TextView) recommendContainer.findViewById(R.id.tip_title)).setText("你可能会喜欢的影片");
            LinearLayout viewPagerLayout = (LinearLayout) recommendContainer.findViewById(R.id.viewpager_layout);
            ViewPager viewPager = (ViewPager) recommendContainer.findViewById(R.id.viewpager);
            viewPagerLayout.setTag(viewPager);
            // The wrapper layout forwards every touch to the ViewPager stored in its tag, so
            // swipes that begin anywhere on the wrapper still page.
            viewPagerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((ViewPager) v.getTag()).dispatchTouchEvent(event);
                }
            });
            RecommendPagerAdapter adapter = new RecommendPagerAdapter(MovieDetailActivity.this);
            adapter.setMarkListener(MovieDetailActivity.this);
            adapter.setItemListener(MovieDetailActivity.this);
            viewPager.setAdapter(adapter);
            adapter.setData(groupRecommendMovies());
            // Keeps two pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(2);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_recommendfilm_more");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            recommendAdapter = adapter;
        }
    }

    private void addRecommendMovieView(LinearLayout header) {
        recommendContainer = View.inflate(this,
                R.layout.activity_movie_detail2_recommendmovies_container, null);
        recommendContainer.setVisibility(View.GONE);
        header.addView(recommendContainer);
        hasCommentTab = true;
        hasInfoTab = true;
        hasRecommendTab = true;
    }

    /**
     * Splits recommendMovies into pages of six, in order. A new page starts at every index
     * divisible by 6, and the page in progress is closed at the last index. Example: 18 movies
     * give pages 0-5, 6-11 and 12-17; 7 movies give a page of six and a page of one; an empty list
     * gives no pages.
     */
    private List<List<MovieInfo>> groupRecommendMovies() {
        List<List<MovieInfo>> list = new ArrayList<List<MovieInfo>>();
        List<MovieInfo> group = null;
        for (int i = 0 ; i < recommendMovies.size(); i++) {
            if (i == 0) {
                group = new ArrayList<MovieInfo>();
                group.add(recommendMovies.get(i));
            } else if (i % 6 == 0) {
                list.add(group);
                group = new ArrayList<MovieInfo>();
                group.add(recommendMovies.get(i));
            } else {
                group.add(recommendMovies.get(i));
            }
            if (i == recommendMovies.size() - 1) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * Shows the movie-set section only when at least one set arrived. onCollectClick and
     * onMovieSetCollectChanged later patch items in movieSets and notify this adapter, which is
     * why it is kept in movieSetAdapter.
     */
    private void bindMovieSets() {
        if (movieSets != null && movieSets != null && movieSets.size() > 0) {
            movieSetContainer.setVisibility(View.VISIBLE);
            ((TextView) movieSetContainer.findViewById(R.id.tip_title)).setText(movieInfo.getMovieIntroInfo().getTitle()+" 被收藏在这些影单中");
            movieSetContainer.findViewById(R.id.expand).setVisibility(View.GONE);
            RecyclerView recyclerView = (RecyclerView) movieSetContainer.findViewById(R.id.list);
            // Orientation 1 is LinearLayoutManager.VERTICAL; the divider is 0.4dp thick and inset
            // 16dp on both sides.
            recyclerView.setLayoutManager(new LinearLayoutManager(this,
                    1, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                    DensityUtils.dip2px(this, 0.4f), getResources().getColor(R.color.color_black_15),
                    DensityUtils.dip2px(this, 16), DensityUtils.dip2px(this, 16), 0, 0));
            MovieSetAdapter adapter = new MovieSetAdapter(this);
            adapter.setData(movieSets);
            adapter.setShowCollect(true);
            adapter.setCollectListener(this);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // Adapter positions line up with movieSets because the adapter was given that
                    // list.
                    MovieSetCollectionInfo movieSetCollection = movieSets.get(pos);
                    openMovieSet(movieSetCollection);
                    EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_filmlist", "movieSetName", movieSetCollection.getMovieSet().getName());
                }
            });
            movieSetAdapter = adapter;
        }
    }

    /**
     * Always added, hidden, so its position in the recommend section is fixed before its data
     * arrives.
     */
    private void addMovieSetView(LinearLayout header) {
        movieSetContainer = View.inflate(this,
                R.layout.activity_movie_detail2_recommendmoviesets_container, null);
        movieSetContainer.setVisibility(View.GONE);
        header.addView(movieSetContainer);
        hasCommentTab = true;
        hasInfoTab = true;
        hasRecommendTab = true;
    }

    /**
     * Adds the trailer and still strip only when there is at least one video or image; the title
     * reflects which of the two kinds is present. The card opens the videos screen with 1, while a
     * trailer tap opens it with 0.
     */
    private void addMediaView(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }
        if ((movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0)
                || (movieInfo.getImageList() != null && movieInfo.getImageList().size() > 0)) {
            View imageContainer = View.inflate(this,
                    R.layout.activity_movie_detail2_image_container, null);
            if ((movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0)
                    && (movieInfo.getImageList() != null && movieInfo.getImageList().size() > 0)) {
                ((TextView) imageContainer.findViewById(R.id.tip_title))
                        .setText("预告片/剧照");
            } else if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
                ((TextView) imageContainer.findViewById(R.id.tip_title))
                        .setText("预告片");
            } else {
                ((TextView) imageContainer.findViewById(R.id.tip_title))
                        .setText("剧照");
            }

            ((TextView) imageContainer.findViewById(R.id.more)).setText("更多");
            ((ImageView) imageContainer.findViewById(R.id.more_icon))
                    .setImageResource(R.drawable.found_recommend_more_selector);
            imageContainer.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
            imageContainer.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openMovieVideos(MovieDetailActivity.this, movieId, 1);
                }
            });
            HorizontalListView listView = (HorizontalListView) imageContainer.findViewById(R.id.list);
            // With videos, position 0 is the first video's thumbnail and the stills follow it;
            // without videos the positions map straight onto images.
            if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
                TrailerStillAdapter trailerAdapter = new TrailerStillAdapter(this);
                trailerAdapter.setData(movieInfo.getVideoList().get(0).getImageUrl(), movieInfo.getImageList());
                listView.setAdapter(trailerAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            Navigator.openMovieVideos(MovieDetailActivity.this, movieId, 0);
                            EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_playtrailer_111", "movieId", movieId + "");
                        } else {
                            // Builds one caption per photo for the still browser, aligned by index
                            // with getImageDataList: author and the date part of the publish time
                            // (text before the first space) when both exist, either one alone
                            // otherwise, or an empty string.
                            ArrayList<String> switchDescList = new ArrayList<String>();
                            for (int i = 0 ; i < movieInfo.getImageDataList().size(); i++) {
                                MoviePhotoInfo moviePhotoInfo = movieInfo.getImageDataList().get(i);
                                String author = moviePhotoInfo.getAuthor();
                                String time = moviePhotoInfo.getPublishTime();
                                String[] times = TextUtils.isEmpty(time) ? new String[]{""} : time.split(" ");
                                String desc = "";
                                if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(time)) {
                                    desc = "来自：" + author + "    时间：" + times[0];
                                } else if (!TextUtils.isEmpty(author)) {
                                    desc = "来自：" + author;
                                } else if (!TextUtils.isEmpty(time)) {
                                    desc = "时间：" + times[0];
                                }
                                switchDescList.add(desc);
                            }
                            // Subtracting one skips the trailer thumbnail, so tapping the first
                            // still opens image 0.
                            Navigator.openStillBrowser(MovieDetailActivity.this,
                                    movieInfo.getImageList(), position - 1, switchDescList, movieId, true);
                            EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_still", "movieId", movieId + "");
                        }
                    }
                });
            } else {
                // No trailer: the tapped position is the image index as is.
                StillAdapter stillAdapter = new StillAdapter(this);
                stillAdapter.setData(movieInfo.getImageList());
                listView.setAdapter(stillAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<String> switchDescList = new ArrayList<String>();
                        for (int i = 0 ; i < movieInfo.getImageDataList().size(); i++) {
                            MoviePhotoInfo moviePhotoInfo = movieInfo.getImageDataList().get(i);
                            String author = moviePhotoInfo.getAuthor();
                            String time = moviePhotoInfo.getPublishTime();
                            String[] times = TextUtils.isEmpty(time) ? new String[]{""} : time.split(" ");
                            String desc = "";
                            if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(time)) {
                                desc = "来自：" + author + "    时间：" + times[0];
                            } else if (!TextUtils.isEmpty(author)) {
                                desc = "来自：" + author;
                            } else if (!TextUtils.isEmpty(time)) {
                                desc = "时间：" + times[0];
                            }
                            switchDescList.add(desc);
                        }
                        Navigator.openStillBrowser(MovieDetailActivity.this,
                                movieInfo.getImageList(), position, switchDescList, movieId, true);
                        EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_still", "movieId", movieId + "");
                    }
                });
            }
            // Media belongs to the info section, so it can start that section but only shifts the
            // recommend tab's index.
            header.addView(imageContainer);
            hasCommentTab = true;
            hasInfoTab = true;
            recommendTabPos++;
        }
    }

    /**
     * Adds the cast strip only when there is at least one director or actor. The adapter merges
     * both lists, so the tapped position is resolved through adapter.getItem rather than either
     * list directly.
     */
    private void addRoleView(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }
        if ((movieInfo.getDirectorInfoList() != null && movieInfo.getDirectorInfoList().size() > 0)
                || (movieInfo.getActorInfoList() != null && movieInfo.getActorInfoList().size() > 0)) {
            View roleContainer = View.inflate(this,
                    R.layout.activity_movie_detail2_role_container, null);
            ((TextView) roleContainer.findViewById(R.id.tip_title)).setText("影人信息");

            ((TextView) roleContainer.findViewById(R.id.more)).setText("更多");
            ((ImageView) roleContainer.findViewById(R.id.more_icon))
                    .setImageResource(R.drawable.found_recommend_more_selector);
            roleContainer.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
            roleContainer.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openMovieRoles(MovieDetailActivity.this, movieInfo, movieId);
                }
            });
            HorizontalListView horizontalListView = (HorizontalListView) roleContainer.findViewById(R.id.list);
            final DirectorActorAdapter adapter = new DirectorActorAdapter(this);
            adapter.setData(movieInfo.getDirectorInfoList(), movieInfo.getActorInfoList());
            horizontalListView.setAdapter(adapter);
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items come back as MoviePersonSimpleInfo, whose id opens that person's page.
                    MoviePersonSimpleInfo personInfo = (MoviePersonSimpleInfo) adapter.getItem(position);
                    Navigator.openPersonDetail(MovieDetailActivity.this , personInfo.getId());
                    EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_actor");
                }
            });
            header.addView(roleContainer);
            hasCommentTab = true;
            hasInfoTab = true;
            recommendTabPos++;
        }
    }

    /**
     * Adds the synopsis limited to 7 lines with a toggle that switches between 7 and 10000 lines
     * and swaps the label and arrow. Whether the toggle is shown is decided once, before the first
     * draw, by checking for an ellipsis. Nothing is added when the intro text is empty.
     */
    private void addIntroView(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getIntro())) {
            View introContainer = View.inflate(this,
                    R.layout.activity_movie_detail2_intro_container, null);
            ((TextView) introContainer.findViewById(R.id.tip_title)).setText("影片信息");
            final TextView introText = (TextView) introContainer.findViewById(R.id.intro);
            introText.setMaxLines(7);
            introText.setText(movieInfo.getMovieIntroInfo().getIntro());
            final TextView expandTip = (TextView) introContainer.findViewById(R.id.expand_tip);
            final View expandView = introContainer.findViewById(R.id.expand);
            expandTip.setText("展开");
            introContainer.findViewById(R.id.expand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // introExpanded is a single field, which works because each build adds at most
                    // one intro view.
                    if (introExpanded) {
                        introText.setMaxLines(7);
                        expandTip.setText("展开");
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_12_n);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        expandTip.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        // 10000 lines acts as no limit for any realistic synopsis.
                        introText.setMaxLines(10000);
                        expandTip.setText("收起");
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_up_12_n);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        expandTip.setCompoundDrawables(null, null, drawable, null);
                    }
                    introExpanded = !introExpanded;
                }
            });
            // TextView keeps its Layout in a private mLayout field; the lookup finds it only when
            // the superclass of introText's runtime class declares that field. getEllipsisCount(6)
            // asks about the seventh line, the last one allowed under 7 max lines.
            introText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    boolean hasEllipsed = false;
                    try {
                        Field mLayoutField = introText.getClass().getSuperclass().getDeclaredField("mLayout");
                        mLayoutField.setAccessible(true);
                        Layout mLayout = (Layout) mLayoutField.get(introText);
                        hasEllipsed = mLayout.getEllipsisCount(6) > 0 ? true : false;
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any reflection failure leaves hasEllipsed false, which hides the toggle.
                    if (!hasEllipsed) {
                        expandView.setVisibility(View.GONE);
                    } else {
                        expandView.setVisibility(View.VISIBLE);
                    }
                    // Removed after one pass so the check does not repeat on every frame;
                    // returning true lets this first draw go ahead.
                    introText.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
            header.addView(introContainer);
            hasCommentTab = true;
            hasInfoTab = true;
            recommendTabPos++;
        }
    }

    /**
     * Always added, hidden, so it starts the comment section if nothing earlier did and shifts the
     * info and recommend targets.
     */
    private void addGroupView(LinearLayout header) {
        groupContainer = LayoutInflater.from(this)
                .inflate(R.layout.activity_movie_detail2_group_container, null);
        groupContainer.setVisibility(View.GONE);
        header.addView(groupContainer);
        hasCommentTab = true;
        infoTabPos++;
        recommendTabPos++;
    }

    private GroupInfoGroup groupInfo;
    /**
     * Shows the group section only when at least one group arrived. The card opens the group
     * square; each group opens its own page with source 3.
     */
    private void bindGroupInfo() {
        if (groupInfo != null && groupInfo != null && groupInfo.getGroupDataList() != null && groupInfo.getGroupDataList().size() > 0) {
            groupContainer.setVisibility(View.VISIBLE);
            ((TextView) groupContainer.findViewById(R.id.tip_title)).setText("相关圈子");
            groupContainer.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openGroupSquare(MovieDetailActivity.this);
                }
            });
            RecyclerView recyclerView = (RecyclerView) groupContainer.findViewById(R.id.recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, giving a sideways row of groups.
            layoutManager.setOrientation(0);
            recyclerView.setLayoutManager(layoutManager);
            GroupAdapter adapter = new GroupAdapter(this);
            recyclerView.setAdapter(adapter);
            adapter.setData(groupInfo.getGroupDataList());
            adapter.setOnGroupClickListener(new GroupAdapter.OnGroupClickListener() {
                @Override
                public void onGroupClick(int groupId, String groupName) {
                    Navigator.openGroupDetail(MovieDetailActivity.this, groupId, groupName, 3);
                }
            });
        }
    }

    /**
     * Always added, hidden, so the comment section's position is fixed before the comments load.
     */
    private void addCommentView(LinearLayout header) {
        commentContainer = View.inflate(this,
                R.layout.activity_movie_detail2_comment_container, null);
        commentContainer.setVisibility(View.GONE);
        header.addView(commentContainer);
        hasCommentTab = true;
        infoTabPos++;
        recommendTabPos++;
    }

    /**
     * Fills the comment section when the first page arrives. Missing stat or personalized data
     * fall back to fresh objects, so counts read whatever those objects report. Filter buttons
     * open the full list with type 1 (all), 2 (friends) or 3 (the 鉴毒师 filter); the friend and 鉴毒师
     * buttons hide at a count of zero.
     */
    private void bindComments() {
        if (movieInfo != null
                && comments != null) {
            commentContainer.setVisibility(View.VISIBLE);
            MovieStateInfo movieStateInfo = movieInfo.getStatData() != null ? movieInfo.getStatData() : new MovieStateInfo();
            MoviePersonalizedInfo personalizedInfo = movieInfo.getPersonalizedData() != null
                    ? movieInfo.getPersonalizedData() : new MoviePersonalizedInfo();
            refreshFollowCount();
            // The expand link shows only when the server reported more comments than the preview
            // holds.
            if (hasMoreComments) {
                commentContainer.findViewById(R.id.expand)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCommentList(1);
                                EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_allcomment");
                            }
                        });
                ((TextView) commentContainer.findViewById(R.id.expand_tip)).setText("查看全部" + movieStateInfo.getCommentNum() + "条评论");
            } else {
                commentContainer.findViewById(R.id.expand).setVisibility(View.GONE);
            }
            TextView commentAll = (TextView) commentContainer.findViewById(R.id.comment_all);
            commentAll.setText("全部(" + movieStateInfo.getCommentNum() + ")");
            commentAll.setBackgroundResource(R.drawable.shape_yellow20_coner50dp);
            commentAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentList(1);
                    EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_comment_filter_all");
                }
            });

            // friendCommentText is kept so refreshFollowCount can rewrite this label when personal
            // data arrives later.
            friendCommentText = (TextView) commentContainer.findViewById(R.id.comment_friend);
            friendCommentText.setText("好友(" + personalizedInfo.getFollowCommentNum() + ")");
            friendCommentText.setBackgroundResource(R.drawable.shape_yellow20_coner50dp);
            friendCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentList(2);
                }
            });
            if ((personalizedInfo.getFollowCommentNum() == 0)) {
                friendCommentText.setVisibility(View.GONE);
            } else {
                friendCommentText.setVisibility(View.VISIBLE);
            }
            // Visibility comes from the judge-comment count, while the label text is set
            // regardless.
            TextView commentJudge = (TextView) commentContainer.findViewById(R.id.comment_judge);
            if (movieStateInfo.getJudgeCommentNum() == 0) {
                commentJudge.setVisibility(View.GONE);
            } else {
                commentJudge.setVisibility(View.VISIBLE);
            }
            commentJudge.setText("鉴毒师(" + movieStateInfo.getJudgeCommentNum() + ")");
            commentJudge.setBackgroundResource(R.drawable.shape_yellow20_coner50dp);
            commentJudge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentList(3);
                    EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_comment_filter_jury");
                }
            });

            RecyclerView recyclerView = (RecyclerView) commentContainer.findViewById(R.id.recycler);
            CommentListAdapter adapter = new CommentListAdapter(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this,
                    1, false));
            adapter.setShowSubComments(true);
            adapter.setShowPraise(true);
            adapter.setShowSource(false);
            adapter.setShowJudge(true);
            adapter.setShowReply(true);
            adapter.setActionListener(this);
            adapter.setHeaderListener(this);
            adapter.setData(comments, commentUsers, followCommentNum, followSummary);
            // The hot marker is passed only when there are fewer hot comments than loaded ones,
            // e.g. 2 hot among 5; with 5 hot among 5 nothing is set.
            if (hotCommentNum < comments.size()) {
                adapter.setHotCount(hotCommentNum);
            }
            recyclerView.setAdapter(adapter);
            // With no comments, a prompt replaces the list and the filter row is hidden; tapping
            // the prompt sends guests to login and opens the input for everyone else.
            if (comments.size() <= 0) {
                View tipView = commentContainer.findViewById(R.id.comment_tip);
                tipView.setVisibility(View.VISIBLE);
                commentBar.setVisibility(View.VISIBLE);
                tipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_floatcoment");
                        if (DataManager.getInstance().getUserManager().isGuest()) {
                            LoginNavigator.toLogin(MovieDetailActivity.this);
                        } else {
                            showCommentInput();
                            setInputMaxLength(500);
                            setCheckBoxVisible(true);
                        }
                    }
                });
                commentContainer.findViewById(R.id.judge_container).setVisibility(View.GONE);
            }
            // Kept so the comment callbacks can update the list and the count labels without
            // rebuilding the section.
            commentAdapter = adapter;
            commentTitleText = (TextView) commentContainer.findViewById(R.id.tip_title);
            commentTipText = (TextView) commentContainer.findViewById(R.id.expand_tip);
        }
    }

    /**
     * Adds the user-comment header section whenever the movie is loaded, even without labels, so
     * it starts the comment section for every build. It decides on a judge-application tip and
     * packs the labels into banner pages.
     */
    private void addLabelView(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }

        View labelContainer = View.inflate(this,
                R.layout.activity_movie_detail2_lable_container, null);
        ((TextView) labelContainer.findViewById(R.id.tip_title)).setText("用户评论");

        // 引导鉴毒帅
        final View jdsTip = labelContainer.findViewById(R.id.jds_tip);
        TextView jdsText = (TextView) labelContainer.findViewById(R.id.jds_text);
        // The tip's target URL is stored in its tag: the apply URL when the user may apply, the
        // index URL when not; guests, existing judge members and missing config hide it.
        if (DataManager.getInstance().getUserManager().isGuest()) {
            jdsTip.setVisibility(View.GONE);
        } else if (DataManager.getInstance().getUserManager() != null
                && DataManager.getInstance().getUserManager().getUserInfo() != null
                && DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
            jdsTip.setVisibility(View.GONE);
        } else if (DataManager.getInstance().getUserManager().getUserInfo() != null
                && PrivilegeUtils.canApplyJudge(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges())
                && !TextUtils.isEmpty(DataManager.getInstance().getConfigManager().getConfig(
                "JUDGE_GROUPS_APPLY_URL"))) {
            jdsTip.setVisibility(View.VISIBLE);
            jdsText.setText("您已成功解锁新技能——加入鉴毒师 \n点击申请加入，享资深影迷尊贵身份，为大众鉴片试毒");
            jdsTip.setTag(DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_APPLY_URL"));
        } else if (DataManager.getInstance().getUserManager().getUserInfo() != null && !PrivilegeUtils.canApplyJudge(
                DataManager.getInstance().getUserManager().getUserInfo().getPrivileges())
                && !TextUtils.isEmpty(DataManager.getInstance().getConfigManager().getConfig(
                "JUDGE_GROUPS_INDEX_URL"))) {
            jdsTip.setVisibility(View.VISIBLE);
            jdsText.setText("您尚未达到对应级别，还不能申请加入鉴毒师 \n点击了解如何升级，获取更多鉴毒师相关介绍");
            jdsTip.setTag(DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_INDEX_URL"));
        } else {
            jdsTip.setVisibility(View.GONE);
        }
        // Opens whatever URL the tag holds, and sends an event that says whether the user could
        // apply at click time.
        jdsTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(MovieDetailActivity.this, MovieWebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    if (DataManager.getInstance().getUserManager().getUserInfo() != null
                            && PrivilegeUtils.canApplyJudge(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges())) {
                        EventTracker.onEvent(MovieDetailActivity.this,
                                "filmdetail_jurymessage_canregister");
                    } else {
                        EventTracker.onEvent(MovieDetailActivity.this,
                                "filmdetail_jurymessage_cannotregister");
                    }
                }
            }
        });

        // Label rows are shown only when the movie has labels; otherwise only the header and the
        // judge tip remain.
        if (movieInfo.getLableList() != null && movieInfo.getLableList().size() > 0) {
            labelContainer.findViewById(R.id.label_layout).setVisibility(View.VISIBLE);
            View labelView = View.inflate(this, R.layout.activity_movie_detail2_lable_item, null);
            TextView labelTextView = (TextView) labelView;
            TextPaint textPaint = labelTextView.getPaint();
            // Usable row width: screen width minus the 32, 40, 30 and 0.5dp dimensions.
            int textScreenWidth = AppConfig.screenSizes[0]
                    - getResources().getDimensionPixelSize(R.dimen.dimen_32dp)
                    - getResources().getDimensionPixelSize(R.dimen.dimen_40dp)
                    - getResources().getDimensionPixelSize(R.dimen.dimen_30dp)
                    - getResources().getDimensionPixelSize(R.dimen.dimen_0_5dp1);
            int dimen20 = getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
            int dimen8 = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            ArrayList<ArrayList<TagItem>> listTag = new ArrayList<ArrayList<TagItem>>();
            int tagH = 0;
            int rowIndex = 0;
            ArrayList<TagItem> tags = new ArrayList<TagItem>();
            listTag.add(tags);
            // Packs labels greedily into rows: each tag needs its text width plus dimen20, and
            // dimen8 of spacing follows it. A tag that does not fit starts a new row, and every
            // second new row opens a new page, so each page holds two rows. Example: 300px rows,
            // dimen20 40px, dimen8 16px, 100px texts: tags 1 and 2 fit (140, then 156+140=296),
            // tag 3 starts row 2, tag 5 starts page 2.
            for (int i = 0, size = movieInfo.getLableList().size(); i < size; i++) {
                // Adding 0.5 before the int cast rounds the measured width to the nearest pixel.
                int textW = (int) (textPaint.measureText(
                        movieInfo.getLableList().get(i).getWord()) + 0.5f);
                if ((tagH + textW + dimen20) <= textScreenWidth) {
                    tags.add(new TagItem(i, movieInfo.getLableList().get(i).getWord()));

                    tagH += (textW + dimen20 + dimen8);
                } else {
                    // rowIndex counts overflows on the current page; on reaching 2 a page is
                    // pushed and the count restarts at 0.
                    rowIndex++;
                    if (rowIndex >= 2) {
                        tags = new ArrayList<TagItem>();
                        listTag.add(tags);
                        rowIndex = 0;
                    }
                    tags.add(new TagItem(i, movieInfo.getLableList().get(i).getWord()));

                    tagH = 0;
                    tagH += (textW + dimen20 + dimen8);
                }
            }
            // TagListBanner takes a plain array of pages, so the list is copied into one.
            ArrayList[] tagProperties = new ArrayList[listTag.size()];
            listTag.toArray(tagProperties);
            TagListBanner tagLabel = (TagListBanner) labelContainer.findViewById(R.id.tag_label);
            tagLabel.setLayout(R.layout.activity_movie_detail2_lable_tag);
            tagLabel.setTags(tagProperties);
            labelBanner = tagLabel;
            // Auto-scroll starts 300ms later unless the activity is finishing; onResume and
            // onPause also start and stop it through labelBanner.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        labelBanner.startAutoScroll();
                    }
                }
            }, 300);
        } else {
            labelContainer.findViewById(R.id.label_layout).setVisibility(View.GONE);

        }
        header.addView(labelContainer);
        hasCommentTab = true;
        infoTabPos++;
        recommendTabPos++;
    }

    /**
     * Adds the verified-user review section only when the movie has articles. Each review opens
     * with source 49, and hot movies send a single event instead of the title and position events.
     */
    private void addArticleView(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }
        if (movieInfo != null && movieInfo.getArticleDataList() != null && movieInfo.getArticleDataList().size() > 0) {
            View fileCommentContainer = View.inflate(this,
                    R.layout.activity_movie_detail2_filecomment_container, null);
            ((TextView) fileCommentContainer.findViewById(R.id.tip_title))
                    .setText("认证用户影评");
            RecyclerView recyclerView = (RecyclerView) fileCommentContainer.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this,
                    1, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                    DensityUtils.dip2px(this, 0.4f), getResources().getColor(R.color.color_black_15),
                    DensityUtils.dip2px(this, 16), DensityUtils.dip2px(this, 16), 0, 0));
            ArticleAdapter articleAdapter = new ArticleAdapter(this);
            articleAdapter.setHotMovie(isHotMovie);
            recyclerView.setAdapter(articleAdapter);
            articleAdapter.setData(movieInfo.getArticleDataList());
            // pos indexes getArticleDataList directly because the adapter was given that list; the
            // reported position is one-based.
            articleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    MovieArticleInfoEx movieArticle = movieInfo.getArticleDataList().get(pos);
                    if (movieArticle != null) {
                        Navigator.openArticle(MovieDetailActivity.this, movieArticle.getArticleInfo().getId(),
                                49, movieArticle.getArticleInfo().getContentUrl());
                        if (isHotMovie) {
                            EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_review");
                        } else {
                            EventTracker.onEventWithParam(MovieDetailActivity.this, "comment_review_click", "articleName", movieArticle.getArticleInfo().getTitle());
                            EventTracker.onEventWithParam(MovieDetailActivity.this, "comment_review_each", "articlePosition", (pos+1) + "");
                        }
                    }
                }
            });
            // The "see all" text includes the article count only when stat data exists.
            TextView expandTip = (TextView) fileCommentContainer.findViewById(R.id.expand_tip);
            if (movieInfo.getStatData() != null) {
                expandTip.setText("查看全部" + movieInfo.getStatData().getArticleNum() + "篇影评");
            } else {
                expandTip.setText("查看全部影评");
            }
            expandTip.setCompoundDrawables(null, null, null, null);
            fileCommentContainer.findViewById(R.id.expand)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (movieInfo != null) {
                                Navigator.openMovieArticles(MovieDetailActivity.this, movieInfo, isHotMovie);
                            }
                        }
                    });
            header.addView(fileCommentContainer);
            hasCommentTab = true;
            infoTabPos++;
            recommendTabPos++;
        }
    }

    /**
     * Non-hot movies get the news section inside the info part, and only with at least three
     * items. addHotNewsView places the same section near the top for hot movies, so at most one of
     * the two is added per build.
     */
    private void addNewsView(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }
        if (!isHotMovie) {
            if (movieInfo != null
                    && movieInfo.getLightInfoList() != null
                    && movieInfo.getLightInfoList().size() >= 3) {
                EventTracker.onEvent(this, "filmdetail_havenews");
                // 简化相关资讯
                View newsInfoContainer = View.inflate(this,
                        R.layout.activity_movie_detail2_thin_information_container, null);
                ((TextView) newsInfoContainer.findViewById(R.id.tip_title)).setText("影片热讯");
                ((TextView) newsInfoContainer.findViewById(R.id.more)).setText("更多");
                ((ImageView) newsInfoContainer.findViewById(R.id.more_icon))
                        .setImageResource(R.drawable.found_recommend_more_selector);
                newsInfoContainer.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
                newsInfoContainer.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openMovieNews(MovieDetailActivity.this, movieId ,
                                1, movieInfo);
                        if (isHotMovie) {
                            EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_news");
                        } else {
                            EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_news");
                        }
                    }
                });
                RecyclerView recyclerView = (RecyclerView) newsInfoContainer.findViewById(R.id.list);
                recyclerView.setLayoutManager(new LinearLayoutManager(this,
                        1, false));
                NewsAdapter adapter = new NewsAdapter(this);
                adapter.setHotMovie(isHotMovie);
                recyclerView.setAdapter(adapter);
                adapter.setData(movieInfo.getLightInfoList());
                newsAdapter = adapter;
                newsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        Navigator.openMovieNews(MovieDetailActivity.this, movieId,
                            1, movieInfo);
                        if (isHotMovie) {
                            EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_news");
                        } else {
                            EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_news", "title", movieInfo.getLightInfoList().get(pos).getLightInfo().getWords());
                        }
                    }
                });
                header.addView(newsInfoContainer);
                hasCommentTab = true;
                hasInfoTab = true;
                recommendTabPos++;
            }
        }
    }

    /**
     * Hot-template counterpart of addNewsView: the same section with the same three-item minimum,
     * placed before the comment section.
     */
    private void addHotNewsView(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }
        if (isHotMovie) {
            if (movieInfo != null
                    && movieInfo.getLightInfoList() != null
                    && movieInfo.getLightInfoList().size() >= 3) {
                EventTracker.onEvent(this, "filmdetail_havenews");
                // 简化相关资讯
                View newsInfoContainer = View.inflate(this,
                        R.layout.activity_movie_detail2_thin_information_container, null);
                ((TextView) newsInfoContainer.findViewById(R.id.tip_title)).setText("影片热讯");
                ((TextView) newsInfoContainer.findViewById(R.id.more)).setText("更多");
                ((ImageView) newsInfoContainer.findViewById(R.id.more_icon))
                        .setImageResource(R.drawable.found_recommend_more_selector);
                newsInfoContainer.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
                newsInfoContainer.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openMovieNews(MovieDetailActivity.this, movieId ,
                                1, movieInfo);
                        if (isHotMovie) {
                            EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_news");
                        } else {
                            EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_news");
                        }
                    }
                });
                RecyclerView recyclerView = (RecyclerView) newsInfoContainer.findViewById(R.id.list);
                recyclerView.setLayoutManager(new LinearLayoutManager(this,
                        1, false));
                NewsAdapter adapter = new NewsAdapter(this);
                adapter.setHotMovie(isHotMovie);
                recyclerView.setAdapter(adapter);
                adapter.setData(movieInfo.getLightInfoList());
                newsAdapter = adapter;
                newsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        Navigator.openMovieNews(MovieDetailActivity.this, movieId,
                                1, movieInfo);
                        if (isHotMovie) {
                            EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_news");
                        } else {
                            EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_news", "title", movieInfo.getLightInfoList().get(pos).getLightInfo().getWords());
                        }
                    }
                });
                header.addView(newsInfoContainer);
                // Sitting before the comment section, it shifts all three tab targets instead of
                // starting a section.
                commentTabPos++;
                infoTabPos++;
                recommendTabPos++;
            }
        }
    }

    /**
     * Picks the header layout and always counts as the first child, so it shifts all three tab
     * targets.
     */
    private void addInfoHeader(LinearLayout header) {
        if (movieInfo == null) {
            return;
        }
        // The hot layout needs both the hot template flag and at least one trailer; every other
        // movie gets the normal layout.
        if (isHotMovie && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            addHotInfoView(header);
        } else {
            addNormalInfoView(header);
        }
        commentTabPos++;
        infoTabPos++;
        recommendTabPos++;
    }

    /**
     * Builds the hot-template header: trailer cover, optional highlight GIF, poster over a blurred
     * copy, title lines, action buttons and the rating block with its popup. It also sets markText
     * and the other action views that refreshMarkState and onClick use, so those stay null until
     * one of the two info builders runs.
     */
    private void addHotInfoView(LinearLayout header) {
        infoScrollView = (TopBottomScrollView) View.inflate(this, R.layout.activity_movie_detail2_info2,
                null);

        if (movieInfo != null && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            infoScrollView.findViewById(R.id.movie_videoview_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openMovieVideos(MovieDetailActivity.this, movieId, 0);
                    EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_prevue");
                }
            });
            final ImageView videoView = (ImageView) infoScrollView.findViewById(R.id.movie_videoview);
            if (!isFinishing()) {
                // A suffix is appended to the trailer image URL; loading is skipped if the
                // activity is already finishing.
                ImageLoader.loadImage(this, videoView, movieInfo.getVideoList().get(0).getImageUrl() + "-w1200");
            }
        }

        RelativeLayout imageLayout = (RelativeLayout) infoScrollView.findViewById(R.id.image_layout);
        // Below API 21 the image layout's margins are cleared.
        if (Build.VERSION.SDK_INT < 21) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
            lp.setMargins(0,0,0,0);
            imageLayout.setLayoutParams(lp);
        }
        if (movieInfo != null && movieInfo.getHighLightsList() != null && movieInfo.getHighLightsList().size() > 0) {
            highlightGifView = (ImageView) infoScrollView.findViewById(R.id.gif);
            if (!isFinishing()) {
                // Only the first highlight entry is played.
                ImageLoader.loadGif(this, highlightGifView, movieInfo.getHighLightsList().get(0), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onLoadSuccess(String url, Drawable drawable) {
                        if (!isFinishing()) {
                            // 动图播放完一遍后隐藏
                            com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable);
                            // The drawable is cast to Glide's GifDrawable to read per-frame delays
                            // from its decoder; summing them gives one loop's length, e.g. 20
                            // frames of 100ms hide the GIF after 2000ms.
                            com.bumptech.glide.gifdecoder.GifDecoder gifDecoder = gifDrawable.getDecoder();
                            long gifLength = 0;
                            for (int i = 0 ; i < gifDrawable.getFrameCount() ; i++) {
                                gifLength += gifDecoder.getDelay(i);
                            }
                            // Posted as the field task so onDestroy can cancel it.
                            ThreadUtils.postDelayed(hideHighlightTask, gifLength);
                        }
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                });
            }
        }
        final ImageView cover = (ImageView) infoScrollView.findViewById(R.id.cover);
        ((DSImageView) cover).setForegroundEnable(true);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (movieInfo != null && movieInfo.getMovieIntroInfo() != null) {
                    ArrayList<String> imgList = new ArrayList<String>();
                    imgList.add(movieInfo.getMovieIntroInfo().getImg());
                    Navigator.openPosterBrowser(MovieDetailActivity.this, imgList, 0, 1, movieId);
                    EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_poster");
                }
            }
        });
        final ImageView bgView = (ImageView) infoScrollView.findViewById(R.id.bg);
        if (!isFinishing()) {
            // The poster is loaded once and used twice: shown in the cover with a 300ms fade, and
            // blurred into the background.
            ImageLoader.loadDrawable(this, movieInfo.getMovieIntroInfo().getImg() + "-w350h500", new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadSuccess(String s, Drawable drawable) {
                    if (!isFinishing()) {
                        cover.setImageDrawable(drawable);
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(300);
                        cover.startAnimation(anim);
                        // The blur gets a new drawable built from the poster's constant state, so
                        // it works on its own instance rather than the one shown in the cover.
                        BlurHelper.blurWithSampling(bgView, movieInfo.getMovieIntroInfo().getImg() + "-w350h500",
                                drawable.getConstantState().newDrawable(), 100, 5);
                    }
                }

                @Override
                public void onLoadFailed() {
                }
            });
        }

        if (movieInfo != null && movieInfo.getMovieIntroInfo() != null) {
            titleText.setText(movieInfo.getMovieIntroInfo().getTitle());
            ((TextView) infoScrollView.findViewById(R.id.title)).setText(movieInfo.getMovieIntroInfo().getTitle());
            String types = movieInfo.getMovieIntroInfo().getTypesStr(" | ", 4);
            if (!TextUtils.isEmpty(types)) {
                ((TextView) infoScrollView.findViewById(R.id.type)).setText(types);
            }
            // Combines release time and running length: both give time + "上映  片长" + length,
            // release time alone gives time + "上映", and otherwise the length-only form is used.
            String publishTime = movieInfo.getMovieIntroInfo().getPublishTime();
            String lenth = movieInfo.getMovieIntroInfo().getLenthStr();
            String timeStr = "";
            if (!TextUtils.isEmpty(publishTime) && !TextUtils.isEmpty(lenth)) {
                timeStr = publishTime + "上映  片长" + lenth;
            } else if (!TextUtils.isEmpty(publishTime)) {
                timeStr = publishTime + "上映";
            } else {
                timeStr = "片长" + lenth;
            }
            if (!TextUtils.isEmpty(timeStr)) {
                ((TextView) infoScrollView.findViewById(R.id.time)).setText(timeStr);
            }
        }

        // These action views are shared with the normal header; whichever builder runs last owns
        // them.
        markContainer = infoScrollView.findViewById(R.id.mark_container);
        markText = (TextView) infoScrollView.findViewById(R.id.mark);
        markIcon = (ImageView) infoScrollView.findViewById(R.id.mark_icon);
        markContainer.setOnClickListener(this);

        lookContainer = infoScrollView.findViewById(R.id.look_container);
        lookText = (TextView) infoScrollView.findViewById(R.id.look);
        lookIcon = (ImageView) infoScrollView.findViewById(R.id.look_icon);
        lookContainer.setOnClickListener(this);

        buyText = (TextView) infoScrollView.findViewById(R.id.buy);
        buyText.setOnClickListener(this);

        refreshMarkState();
        // 购买优先级高
        if (movieInfo.canTicket()) {
            buyText.setVisibility(View.VISIBLE);
            lookText.setVisibility(View.GONE);
        } else if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
            lookText.setVisibility(View.VISIBLE);
            buyText.setVisibility(View.GONE);
        } else {
            lookText.setVisibility(View.GONE);
            buyText.setVisibility(View.GONE);
        }

        // A heat rating string enables the score block; without one the whole block is hidden.
        if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatRatingStr())) {
            infoScrollView.findViewById(R.id.movie_rate_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (View.GONE == rateGuide.getVisibility()) {
                        rateGuide.setVisibility(View.VISIBLE);
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(300);
                        rateGuide.startAnimation(anim);
                    }
                    EventTracker.onEvent(MovieDetailActivity.this, "hotmovie_score");
                }
            });
            // Both the score and the rating list open the same popup, each sending its own event;
            // the popup only fades in when it was hidden.
            infoScrollView.findViewById(R.id.movie_rate_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (View.GONE == rateGuide.getVisibility()) {
                        rateGuide.setVisibility(View.VISIBLE);
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(300);
                        rateGuide.startAnimation(anim);
                    }
                    EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_score_click");
                }
            });
            ((TextView) infoScrollView.findViewById(R.id.movie_rate))
                    .setText(movieInfo.getMovieIntroInfo().getHeatRatingStr());
            // The explanation line and its divider are hidden when there is no heat-value intro
            // text.
            TextView movieRateTip = (TextView) infoScrollView.findViewById(R.id.movie_rate_tip);
            if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatValueIntro())) {
                movieRateTip.setText(movieInfo.getMovieIntroInfo().getHeatValueIntro());
            } else {
                infoScrollView.findViewById(R.id.movie_rate_tip_div).setVisibility(View.GONE);
                infoScrollView.findViewById(R.id.movie_rate_tip_container).setVisibility(View.GONE);
            }
        } else {
            infoScrollView.findViewById(R.id.movie_rate_layout).setVisibility(View.GONE);
        }

        // One row per rating source is appended to the rating container, each with its icon, point
        // and name.
        if (movieInfo.getMovieIntroInfo().getRatingItemList() != null
                && movieInfo.getMovieIntroInfo().getRatingItemList().size() > 0) {
            LinearLayout ratingLayout = (LinearLayout) infoScrollView.findViewById(R.id.movie_rate_container);
            for (int i = 0, size = movieInfo.getMovieIntroInfo().getRatingItemList().size(); i < size; i++) {
                MovieRateInfo rateInfo = movieInfo.getMovieIntroInfo().getRatingItemList().get(i);
                View rateItem = View.inflate(this, R.layout.movie_rate_item, null);
                ratingLayout.addView(rateItem);
                rateItem.findViewById(R.id.movie_rate_icon2).setVisibility(View.GONE);
                ImageView rateIcon = (ImageView) rateItem.findViewById(R.id.movie_rate_icon);
                // Rating icons are looked up by name: icon "ABC" maps to the drawable
                // icon_rate_abc. getIdentifier returns 0 for an unknown name, and the code falls
                // back to icon_rate_ixvalix.
                String icon = "icon_rate_" + rateInfo.getIcon().toLowerCase();
                int resId = getResources().getIdentifier(icon, "drawable", getPackageName());
                if (resId > 0) {
                    rateIcon.setImageResource(resId);
                } else {
                    rateIcon.setImageResource(R.drawable.icon_rate_ixvalix);
                }
                TextView rateText = (TextView) rateItem.findViewById(R.id.movie_rate);
                rateText.setText(rateInfo.getPoint());

                ((TextView) rateItem.findViewById(R.id.movie_rate_name)).setText(rateInfo.getName());
                // Points are drawn in opaque white on this header.
                rateText.setTextColor(0xFFFFFFFF);
            }
        }

        // Fills the popup's judge breakdown from the same rating list; it returns early when there
        // is no 鉴毒 entry.
        bindJudgeRateGuide();

        header.addView(infoScrollView);
    }

    /**
     * Builds the standard header: stinger count, poster over a blurred copy, title, one-line
     * intro, genres, release and length, and the mark, play and buy buttons. Unlike the hot layout
     * it calls refreshPlayState and shows the judge breakdown inline through bindRatingDetail.
     */
    private void addNormalInfoView(LinearLayout header) {
        infoView = View.inflate(this,
                R.layout.activity_movie_detail2_info, null);

        // Without stat data the count is 0 and the stinger row is hidden.
        int eggs = movieInfo.getStatData() != null ? movieInfo.getStatData().getStingerNum() : 0;
        if (eggs > 0) {
            infoView.findViewById(R.id.eggs_layout).setVisibility(View.VISIBLE);
            ((TextView) infoView.findViewById(R.id.eggs)).setText(eggs + "个彩蛋");
        } else {
            infoView.findViewById(R.id.eggs_layout).setVisibility(View.GONE);
        }

        // Tapping the poster opens it alone (a one-item list) in the poster browser.
        final ImageView cover = (ImageView) infoView.findViewById(R.id.cover);
        ((DSImageView) cover).setForegroundEnable(true);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imgList = new ArrayList<String>();
                imgList.add(movieInfo.getMovieIntroInfo().getImg());
                Navigator.openPosterBrowser(MovieDetailActivity.this, imgList, 0, 1, movieId);
                EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_headposters", "movieId", movieId + "");
            }
        });
        final ImageView bgView = (ImageView) infoView.findViewById(R.id.bg);
        if (!isFinishing()) {
            ImageLoader.loadDrawable(this, movieInfo.getMovieIntroInfo().getImg() + "-w350h500", new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadSuccess(String s, Drawable drawable) {
                    if (!isFinishing()) {
                        cover.setImageDrawable(drawable);
                        // The background blur uses a single strength of 100, without the sampling
                        // the hot header uses.
                        BlurHelper.blur(bgView, movieInfo.getMovieIntroInfo().getImg() + "-w350h500",
                                drawable.getConstantState().newDrawable(), 100);
                    }
                }

                @Override
                public void onLoadFailed() {
                }
            });
        }

        titleText.setText(movieInfo.getMovieIntroInfo().getTitle());

        ((TextView) infoView.findViewById(R.id.title)).setText(movieInfo.getMovieIntroInfo().getTitle());
        String intro = movieInfo.getMovieIntroInfo().getSentenceIntro();
        if (!TextUtils.isEmpty(intro)) {
            ((TextView) infoView.findViewById(R.id.intro)).setText(intro);
        }
        String types = movieInfo.getMovieIntroInfo().getTypesStr(" | ", 4);
        if (!TextUtils.isEmpty(types)) {
            ((TextView) infoView.findViewById(R.id.type)).setText(types);
        }
        String publishTime = movieInfo.getMovieIntroInfo().getPublishTime();
        String lenth = movieInfo.getMovieIntroInfo().getLenthStr();
        String timeStr = "";
        if (!TextUtils.isEmpty(publishTime) && !TextUtils.isEmpty(lenth)) {
            timeStr = publishTime + "上映  片长" + lenth;
        } else if (!TextUtils.isEmpty(publishTime)) {
            timeStr = publishTime + "上映";
        } else {
            timeStr = "片长" + lenth;
        }
        if (!TextUtils.isEmpty(timeStr)) {
            ((TextView) infoView.findViewById(R.id.time)).setText(timeStr);
        }

        markContainer = infoView.findViewById(R.id.mark_container);
        markText = (TextView) infoView.findViewById(R.id.mark);
        markIcon = (ImageView) infoView.findViewById(R.id.mark_icon);
        markContainer.setOnClickListener(this);

        lookContainer = infoView.findViewById(R.id.look_container);
        lookText = (TextView) infoView.findViewById(R.id.look);
        lookIcon = (ImageView) infoView.findViewById(R.id.look_icon);
        lookContainer.setOnClickListener(this);

        buyText = (TextView) infoView.findViewById(R.id.buy);
        buyText.setOnClickListener(this);
        // Must run after the mark, look and buy views are looked up just above, because both
        // refresh methods write into them.
        refreshMarkState();
        refreshPlayState();
        bindRatingDetail(infoView);
        header.addView(infoView);
    }

    /**
     * Feeds mark-dynamic avatars and texts to the floating strip, which only the normal header
     * has; with the hot header infoView is null and the data is dropped.
     */
    private void bindMarkDynamics() {
        if (markDynamics == null || markDynamics.size() == 0 || infoView == null) {
            return;
        }
        floatCommentView = (MovieCommentFloatView) infoView.findViewById(R.id.comments);
        if (markDynamics.size() > 0) {
            String[] commentAvatars = new String[markDynamics.size()];
            String[] commentTexts = new String[markDynamics.size()];
            for (int i = 0, size = markDynamics.size() ; i < size ; i++) {
                commentAvatars[i] = markDynamics.get(i).getAvatar();
                commentTexts[i] = markDynamics.get(i).getText();
            }
            floatCommentView.setData(movieInfo.getMovieIntroInfo().getId(), commentAvatars, commentTexts);
            // Scrolling starts now only if the screen is resumed; otherwise onResume starts it.
            if (resumed) {
                floatCommentView.startScroll();
            }
        } else {
            floatCommentView.setVisibility(View.GONE);
            floatCommentView = null;
        }
    }

    /**
     * Fills the rating popup from the first rating item named 鉴毒; without that item or its vote
     * details the popup's judge block stays hidden.
     */
    private void bindJudgeRateGuide() {
        MovieRateInfo rateInfo = null;
        if (movieInfo.getMovieIntroInfo().getRatingItemList() != null
                && movieInfo.getMovieIntroInfo().getRatingItemList().size() > 0) {
            for (int i = 0, size = movieInfo.getMovieIntroInfo().getRatingItemList().size(); i < size; i++) {
                MovieRateInfo rateInfoItem = movieInfo.getMovieIntroInfo().getRatingItemList().get(i);
                if (rateInfoItem.getName() != null && rateInfoItem.getName().equals("鉴毒")) {
                    rateInfo = rateInfoItem;
                    break;
                }
            }
        }
        if (rateInfo == null || rateInfo.getVoteDetails() == null) {
            return;
        }
        rateGuide.findViewById(R.id.judge_detail).setVisibility(View.VISIBLE);
        rateGuide.findViewById(R.id.judge_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateGuide.setVisibility(View.GONE);
                openCommentList(3);
                EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_scoredialog_juryscore");
            }
        });
        ((TextView) rateGuide.findViewById(R.id.movie_rate)).setText(rateInfo.getPoint() + "");
        ((TextView) rateGuide.findViewById(R.id.movie_rate_count)).setText(rateInfo.getVote() + "人鉴毒");

        // Bars are scaled against the largest single star count, so the most-voted star fills its
        // bar: counts 1, 2, 3, 4 and 10 give max 10 and a one-star bar at 10%.
        int max = 0;
        max = Math.max(max, rateInfo.getVoteDetails().getOneStarVote());
        max = Math.max(max, rateInfo.getVoteDetails().getTwoStarVote());
        max = Math.max(max, rateInfo.getVoteDetails().getThreeStarVote());
        max = Math.max(max, rateInfo.getVoteDetails().getFourStarVote());
        max = Math.max(max, rateInfo.getVoteDetails().getFiveStarVote());
        ProgressBar oneStarProgress = (ProgressBar) rateGuide.findViewById(R.id.onestar_progressbar);
        oneStarProgress.setMax(max);
        oneStarProgress.setProgress(rateInfo.getVoteDetails().getOneStarVote());
        ProgressBar twoStarProgress = (ProgressBar) rateGuide.findViewById(R.id.twostar_progressbar);
        twoStarProgress.setMax(max);
        twoStarProgress.setProgress(rateInfo.getVoteDetails().getTwoStarVote());
        ProgressBar threeStartProgress = (ProgressBar) rateGuide.findViewById(R.id.threestar_progressbar);
        threeStartProgress.setMax(max);
        threeStartProgress.setProgress(rateInfo.getVoteDetails().getThreeStarVote());
        ProgressBar fourStarProgress = (ProgressBar) rateGuide.findViewById(R.id.fourstar_progressbar);
        fourStarProgress.setMax(max);
        fourStarProgress.setProgress(rateInfo.getVoteDetails().getFourStarVote());
        ProgressBar fiveStarProgress = (ProgressBar) rateGuide.findViewById(R.id.fivestar_progressbar);
        fiveStarProgress.setMax(max);
        fiveStarProgress.setProgress(rateInfo.getVoteDetails().getFiveStarVote());
    }

    /**
     * Same 鉴毒 lookup as bindJudgeRateGuide, but shown inline in the normal header with
     * percentages; the container stays hidden without that item.
     */
    private void bindRatingDetail(View view) {
        MovieRateInfo rateInfo = null;
        if (movieInfo.getMovieIntroInfo().getRatingItemList() != null
                && movieInfo.getMovieIntroInfo().getRatingItemList().size() > 0) {
            for (int i = 0, size = movieInfo.getMovieIntroInfo().getRatingItemList().size(); i < size; i++) {
                MovieRateInfo rateInfoItem = movieInfo.getMovieIntroInfo().getRatingItemList().get(i);
                if (rateInfoItem.getName() != null && rateInfoItem.getName().equals("鉴毒")) {
                    rateInfo = rateInfoItem;
                    break;
                }
            }
        }
        if (rateInfo == null || rateInfo.getVoteDetails() == null) {
            return;
        }
        View ratingDetailContainer = view.findViewById(R.id.movie_rate_detail_container);
        ratingDetailContainer.setVisibility(View.VISIBLE);
        ((TextView) ratingDetailContainer.findViewById(R.id.movie_rate)).setText(rateInfo.getPoint() + "");
        ((TextView) ratingDetailContainer.findViewById(R.id.movie_rate_count)).setText(rateInfo.getVote() + "人鉴毒");

        // Here max is the total vote count, so each bar shows its star's share of all votes.
        int max = rateInfo.getVoteDetails().getOneStarVote()
                + rateInfo.getVoteDetails().getTwoStarVote()
                + rateInfo.getVoteDetails().getThreeStarVote()
                + rateInfo.getVoteDetails().getFourStarVote()
                + rateInfo.getVoteDetails().getFiveStarVote();
        ProgressBar oneStarProgress = (ProgressBar) ratingDetailContainer.findViewById(R.id.onestar_progressbar);
        oneStarProgress.setMax(max);
        oneStarProgress.setProgress(rateInfo.getVoteDetails().getOneStarVote());
        ProgressBar twoStarProgress = (ProgressBar) ratingDetailContainer.findViewById(R.id.twostar_progressbar);
        twoStarProgress.setMax(max);
        twoStarProgress.setProgress(rateInfo.getVoteDetails().getTwoStarVote());
        ProgressBar threeStartProgress = (ProgressBar) ratingDetailContainer.findViewById(R.id.threestar_progressbar);
        threeStartProgress.setMax(max);
        threeStartProgress.setProgress(rateInfo.getVoteDetails().getThreeStarVote());
        ProgressBar fourStarProgress = (ProgressBar) ratingDetailContainer.findViewById(R.id.fourstar_progressbar);
        fourStarProgress.setMax(max);
        fourStarProgress.setProgress(rateInfo.getVoteDetails().getFourStarVote());
        ProgressBar fiveStarProgress = (ProgressBar) ratingDetailContainer.findViewById(R.id.fivestar_progressbar);
        fiveStarProgress.setMax(max);
        fiveStarProgress.setProgress(rateInfo.getVoteDetails().getFiveStarVote());

        // Each share is rounded on its own, and one-star takes the remainder up to 100. Example:
        // votes 1, 1, 1, 0, 0 give 33, 33, 0 and 0 for two to five stars and 34 for one star.
        int onePercent = Math.round((float) rateInfo.getVoteDetails().getOneStarVote() * 100 / max);
        int twoPercent = Math.round((float) rateInfo.getVoteDetails().getTwoStarVote() * 100 / max);
        int threePercent = Math.round((float) rateInfo.getVoteDetails().getThreeStarVote() * 100 / max);
        int fourPercent = Math.round((float) rateInfo.getVoteDetails().getFourStarVote() * 100 / max);
        int fivePercent = Math.round((float) rateInfo.getVoteDetails().getFiveStarVote() * 100 / max);
        // 一星占比取余数，保证总和为100%
        ((TextView) ratingDetailContainer.findViewById(R.id.onestar_progressbar_rate))
                .setText((100 - twoPercent - threePercent - fourPercent - fivePercent) + "%");
        ((TextView) ratingDetailContainer.findViewById(R.id.twostar_progressbar_rate))
                .setText(twoPercent + "%");
        ((TextView) ratingDetailContainer.findViewById(R.id.threestar_progressbar_rate))
                .setText(threePercent + "%");
        ((TextView) ratingDetailContainer.findViewById(R.id.fourstar_progressbar_rate))
                .setText(fourPercent + "%");
        ((TextView) ratingDetailContainer.findViewById(R.id.fivestar_progressbar_rate))
                .setText(fivePercent + "%");
    }

    /**
     * Adds or removes this movie's collect mark. Guests go to login; without personalized data
     * nothing happens.
     */
    private void toggleMark() {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.toLogin(this);
        } else {
            if (movieInfo.getPersonalizedData() != null) {
                if (movieInfo.getPersonalizedData().getMarkState() <= 0) {
                    // When the manager accepts the request, the local state flips at once and the
                    // views are redrawn without waiting for the result; only adding a mark turns
                    // off the exit guide.
                    if (DataManager.getInstance().getCommentManager().changeMarkState(this, ACTION_ADD_MOVIE_MARK, this,
                            movieId, 1, false, false)) {
                        movieInfo.getPersonalizedData().setMarkState(1);
                        refreshMarkState();
                        shouldReportExit = false;
                    }
                } else {
                    // Removal uses its own request code, which has no onSuccess branch, so its
                    // result is not acted on.
                    if (DataManager.getInstance().getCommentManager().changeMarkState(this, ACTION_DELETE_MOVIE_MARK, this,
                            movieId, -1, false, false)) {
                        movieInfo.getPersonalizedData().setMarkState(0);
                        refreshMarkState();
                    }
                }
            }
        }
    }

    /**
     * Redraws the two places that show the viewer's state. The first block (header mark button and
     * toolbar collect icon) needs the header views, so it does nothing before an info builder has
     * run. Both hot and normal branches currently draw the same unmarked look.
     */
    private void refreshMarkState() {
        if (markText != null
                && collectBlackView != null
                && movieInfo != null
                && movieInfo.getPersonalizedData() != null) {
            if (movieInfo.getPersonalizedData().getMarkState() <= 0) {
                if (isHotMovie && movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
                    markText.setText("收藏本片");
                    markText.setTextColor(getResources().getColor(R.color.color_yellow));
                    markContainer.setBackgroundResource(R.drawable.shape_yellow_stroke_corner4dp);

                    Drawable drawable = getResources().getDrawable(
                            R.drawable.ic_shoucan_n);
                    markIcon.setImageDrawable(drawable);
                } else {
                    markText.setText("收藏本片");
                    markText.setTextColor(getResources().getColor(R.color.color_yellow));
                    markContainer.setBackgroundResource(R.drawable.shape_yellow_stroke_corner4dp);

                    Drawable drawable = getResources().getDrawable(
                            R.drawable.ic_shoucan_n);
                    markIcon.setImageDrawable(drawable);
                }
                collectBlackView.setImageResource(R.drawable.ic_collection_24_b_n);
            } else {
                markText.setText("已收藏");
                collectBlackView.setImageResource(R.drawable.ic_collection_24_p);
                markText.setTextColor(0xFFAAA39E);
                markContainer.setBackgroundResource(R.drawable.shape_yellowgray_stroke_corner4dp);

                Drawable drawable = getResources().getDrawable(
                        R.drawable.ic_shoucan_p);
                markIcon.setImageDrawable(drawable);
            }
        }

        // The comment bar's mark label is yellow for watch state 0 and gray for 1; any other watch
        // state leaves it as it was.
        if (movieInfo != null && movieInfo.getPersonalizedData() != null) {
            MoviePersonalizedInfo personalizedInfo = movieInfo.getPersonalizedData();
            if (personalizedInfo != null) {
                if (personalizedInfo.getWatchState() == 0) {
                    markYellowText.setVisibility(View.VISIBLE);
                    markGrayText.setVisibility(View.GONE);
                } else if (personalizedInfo.getWatchState() == 1) {
                    markGrayText.setVisibility(View.VISIBLE);
                    markYellowText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only the normal header calls this: an enabled yellow button when play sources exist, a gray
     * "none" button otherwise.
     */
    private void refreshPlayState() {
        if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
            lookText.setText("播放源");
            lookText.setTextColor(getResources().getColor(R.color.color_yellow));
            lookContainer.setBackgroundResource(R.drawable.shape_yellow_stroke_corner4dp);

            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_play_c);
            lookIcon.setImageDrawable(drawable);
        } else {
            lookText.setText("无播放源");
            lookText.setTextColor(0xFFAAA39E);
            lookContainer.setBackgroundResource(R.drawable.shape_yellowgray_stroke_corner4dp);

            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_play_n);
            lookIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Rewrites the friend filter from personal data that may arrive after bindComments; it needs
     * friendCommentText, so it does nothing before the comment section is bound.
     */
    private void refreshFollowCount() {
        if (movieInfo != null
                && movieInfo.getPersonalizedData() != null
                && friendCommentText != null) {
            friendCommentText.setText("好友(" + movieInfo.getPersonalizedData().getFollowCommentNum() + ")");
            if (movieInfo.getPersonalizedData().getFollowCommentNum() == 0) {
                friendCommentText.setVisibility(View.GONE);
            } else {
                friendCommentText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws the viewer's own record card. Watch state 1 takes precedence and shows score, career
     * counts and comment; failing that, mark state 1 shows a collected prompt; otherwise the card
     * hides. It needs bigView from bindAlreadySeeView, so earlier calls do nothing.
     */
    private void refreshAlreadySee() {
        if (alreadySeeView != null && bigView != null) {
            if (!TextUtils.isEmpty(judgeTime)) {
                String time = "";
                try {
                    // Keeps the text before the first space and turns hyphens into dots, e.g.
                    // "YYYY-MM-DD hh:mm" becomes "YYYY.MM.DD"; any failure blanks the date.
                    time = judgeTime.split(" ")[0].replaceAll("-", ".");
                    dateText.setText(time);
                } catch (Exception e) {
                    dateText.setText("");
                }
            }
            if (movieInfo != null && movieInfo.getPersonalizedData() != null &&
                    movieInfo.getPersonalizedData().getWatchState() == 1) {
                alreadySeeView.setVisibility(View.VISIBLE);
                // A positive score shows the stars and their description; with no score only the
                // seen label and career count appear.
                if (userPoint > 0) {
                    // 有打分
                    rateText.setText("我的评分");
                    starBar.setVisibility(View.VISIBLE);
                    starBar.setStar(userPoint);
                    starBar.setScoreText(userPoint + "分“" + StarBar.getStarDesc(userPoint) + "”");

                    // The same-opinion count is appended only when positive.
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
                if (!TextUtils.isEmpty(userComment)) {
                    commentText.setVisibility(View.VISIBLE);
                    commentText.setText(userComment);
                } else {
                    commentText.setVisibility(View.GONE);
                }
                // The write prompt appears only when there is neither a comment nor a score;
                // otherwise the row stays visible with empty text so it remains tappable.
                if (TextUtils.isEmpty(userComment) && userPoint <= 0) {
                    writeText.setText("打个分吧，怕你忘了");
                    writeText.setVisibility(View.VISIBLE);
                } else {
                    writeText.setVisibility(View.VISIBLE);
                    writeText.setText("");
                }
                shareText.setVisibility(View.VISIBLE);
            } else if (movieInfo != null && movieInfo.getPersonalizedData() != null &&
                    movieInfo.getPersonalizedData().getMarkState() == 1) {
                // A marked but unwatched movie shows a collected prompt with no score, counts or
                // share.
                alreadySeeView.setVisibility(View.VISIBLE);
                rateText.setVisibility(View.VISIBLE);
                rateText.setText("收藏了这部片子");
                starBar.setVisibility(View.GONE);
                movieNumText.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);
                writeText.setVisibility(View.VISIBLE);
                writeText.setText("看过了？赌你很快忘的，现在开始标记吧！");
                shareText.setVisibility(View.GONE);
            } else {
                alreadySeeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Highlights one category tab (0 comment, 1 info, 2 recommend) and restores the previous one;
     * a repeat call for the current tab returns early, so per-frame scroll events do not restyle
     * the bar.
     */
    private void selectTab(int tabIndex) {
        if (currentTab == tabIndex) {
            return;
        }
        int colorBlack = getResources().getColor(R.color.color_black);
        int colorBlack50 = getResources().getColor(R.color.color_black_50);
        // Skipped on the first call, when currentTab is still -1.
        if (currentTab > -1) {
            ((TextViewTypeface) categoryBar.findViewById(categoryTitleIds[currentTab]))
                    .setTypeface("regular");
            ((TextViewTypeface) categoryBar.findViewById(categoryTitleIds[currentTab]))
                    .setTextColor(colorBlack50);
            categoryBar.findViewById(categoryTipIds[currentTab]).setVisibility(View.INVISIBLE);
        }
        ((TextViewTypeface) categoryBar.findViewById(categoryTitleIds[tabIndex]))
                .setTypeface("bold");
        ((TextViewTypeface) categoryBar.findViewById(categoryTitleIds[tabIndex]))
                .setTextColor(colorBlack);
        categoryBar.findViewById(categoryTipIds[tabIndex]).setVisibility(View.VISIBLE);
        currentTab = tabIndex;
    }

    /**
     * The helper turns list scroll positions into a pixel offset and reports it back through
     * onVerticalScroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Forwards the state change, then resets the helper's offset when the list is exactly at the
     * top (position 0 with its top at 0), so any drift in the accumulated offset is cleared there.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrollHelper.onScrollStateChanged(view, scrollState);
        if (view.getFirstVisiblePosition() == 0) {
            View firstVisibleItemView = view.getChildAt(0);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                scrollHelper.resetScroll();
            }
        }
    }

    /**
     * Maps the list's scroll offset y onto the header's parallax, the title bar fade and the
     * category bar.
     */
    @Override
    public void onVerticalScroll(int x, int y) {
        // Only the hot header is a TopBottomScrollView that follows the offset.
        if (infoScrollView != null) {
            infoScrollView.setScroll(y);
        }
        if (y >= 0 && y <= headerHeight) {
            // rate runs from 0 at the top to 1 when y reaches headerHeight; e.g. y 465 of 930
            // gives 0.5, a half-opaque title background and an even cross-fade of the white and
            // dark icons.
            float rate = y * 1.0f / headerHeight;
            float trueRate = rate;

            int col = blendColor(rate, titleBgColor);
            statusBarBg.setBackgroundColor(col);
            actContainer.setBackgroundColor(col);

            backWhiteView.setAlpha(1 - rate);
            backBgView.setAlpha(1 - rate);
            backBlackView.setAlpha(rate);

            shareWhiteView.setAlpha(1 - rate);
            shareBgView.setAlpha(1 - rate);
            shareBlackView.setAlpha(rate);

            menuWhiteView.setAlpha(1 - rate);
            menuBgView.setAlpha(1 - rate);
            menuBlackView.setAlpha(rate);

            // The collect icon and title text use rate to the tenth power (rate times rate^4, then
            // squared), so they stay nearly invisible until late: 0.5 gives about 0.001, 0.9 about
            // 0.35.
            trueRate = trueRate * (rate * rate * rate * rate);
            trueRate = trueRate * trueRate;

            collectBlackView.setAlpha(trueRate);

            int textCol = blendColor(trueRate, titleTextColor);
            titleText.setTextColor(textCol);
        } else if (y > headerHeight) {
            // Past the header everything snaps to the fully scrolled look, covering jumps that
            // skip the last frames of the fade.
            statusBarBg.setBackgroundColor(titleBgColor);
            actContainer.setBackgroundColor(titleBgColor);

            backWhiteView.setAlpha(0);
            backBgView.setAlpha(0);
            backBlackView.setAlpha(1);

            shareWhiteView.setAlpha(0);
            shareBgView.setAlpha(0);
            shareBlackView.setAlpha(1);

            menuWhiteView.setAlpha(0);
            menuBgView.setAlpha(0);
            menuBlackView.setAlpha(1);

            collectBlackView.setAlpha(1f);

            titleText.setTextColor(titleTextColor);
        }
        // The category bar appears once the line just under the title and category bars
        // (titleHeight + y + bar height) reaches the top of the comment section; child 0 of the
        // list is read as the header container.
        if ((titleHeight + y + categoryBar.getHeight()) < ((ViewGroup) listView.getChildAt(0)).getChildAt(commentTabPos).getTop()) {
            categoryBar.setVisibility(View.INVISIBLE);
        } else {
            categoryBar.setVisibility(View.VISIBLE);
        }
        // The current tab follows the same line: above the info section gives 0, above the
        // recommend section gives 1, past it gives 2; with no separate recommend tab
        // (recommendTabPos not above 0) it stops at 1.
        if (((ViewGroup) listView.getChildAt(0)).getChildAt(infoTabPos) != null) {
            if ((titleHeight + y + categoryBar.getHeight()) < ((ViewGroup) listView.getChildAt(0)).getChildAt(infoTabPos).getTop()) {
                selectTab(0);
            } else {
                if (recommendTabPos > 0) {
                    if ((titleHeight + y + categoryBar.getHeight()) < ((ViewGroup) listView.getChildAt(0)).getChildAt(recommendTabPos).getTop()) {
                        selectTab(1);
                    } else {
                        selectTab(2);
                    }
                } else {
                    selectTab(1);
                }
            }
        }
    }

    /**
     * Keeps the RGB of col and replaces its alpha with ALPHA times rate, truncated; e.g. rate 0.5
     * turns 0xFFF5F5F5 into 0x7FF5F5F5 (127). Whatever alpha col had is discarded.
     */
    private int blendColor(float rate, int col) {
        int R = (col >> 16) & 0xFF;
        int G = (col >> 8) & 0xFF;
        int B = col & 0xFF;
        return ((int) (ALPHA * rate) << 24) | (R << 16) | (G << 8) | B;
    }

    /**
     * Mark toggle from a recommended-movie card. Guests go to login; otherwise a change request is
     * sent for that movie, and nothing local is changed here. The recommend list is updated in
     * onMovieMarkStateChanged.
     */
    @Override
    public void onMarkClick(MovieInfo info) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.toLogin(this);
        } else {
            if (info.getPersonalizedData() != null) {
                if (info.getPersonalizedData().getMarkState() <= 0) {
                    DataManager.getInstance().getCommentManager().changeMark(this, 16,
                            this,
                            info.getMovieIntroInfo().getId(), 1);
                } else {
                    DataManager.getInstance().getCommentManager().changeMark(this, 17,
                            this,
                            info.getMovieIntroInfo().getId(), -1);
                }
            }
        }
    }

    /**
     * Applies a mark change made anywhere: updates matching recommended movies and regroups the
     * pager, and if it is this movie, updates its state, redraws the card and buttons, and sets
     * markChanged for the level latch.
     */
    @Override
    public void onMovieMarkStateChanged(int movieId, int markState) {
        // Recommended movies are matched by intro id; items without personalized data are skipped.
        for (int i = 0 , size = recommendMovies.size(); i < size; i++) {
            MovieIntroInfo movieIntroInfo = recommendMovies.get(i).getMovieIntroInfo();
            if (movieIntroInfo != null && movieIntroInfo.getId() == movieId) {
                if (recommendMovies.get(i) != null && recommendMovies.get(i).getPersonalizedData() != null) {
                    recommendMovies.get(i).getPersonalizedData().setMarkState(markState);
                }
            }
            if (recommendAdapter != null) {
                recommendAdapter.setData(groupRecommendMovies());
            }
        }
        // The parameter movieId shadows the field, so this compares against the changed movie, and
        // the tip call below uses this.movieId explicitly.
        if (movieInfo != null && movieInfo.getMovieIntroInfo() != null
                && movieInfo.getMovieIntroInfo().getId() == movieId) {
            if (movieInfo.getPersonalizedData() != null) {
                movieInfo.getPersonalizedData().setMarkState(markState);
                refreshAlreadySee();
                refreshMarkState();
                markChanged = true;
                // The score tip is tried only for a new mark (state 1), and shows only if the mark
                // request's success already set levelPending.
                if (markState == 1) {
                    if (levelPending && markChanged) {
                        levelPending = false;
                        markChanged = false;
                        Navigator.showMarkScoreTip(MovieDetailActivity.this, movieInfo.getPersonalizedData().getMarkState(), this.movieId, movieInfo, userOperate);
                    }

                }
            }
        }
    }

    /**
     * Applies a watch change made elsewhere to this movie: -2 maps to watch state 0 and 2 to 1.
     * Other values leave the state alone, but the card and comment bar label are still redrawn.
     */
    @Override
    public void onMovieWatchStateChanged(int movieId, int watchState) {
        if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == movieId
                && movieInfo.getPersonalizedData() != null) {
            if (-2 == watchState) {
                movieInfo.getPersonalizedData().setWatchState(0);
            } else if (2 == watchState) {
                movieInfo.getPersonalizedData().setWatchState(1);
            }
            refreshAlreadySee();
            MoviePersonalizedInfo personalizedInfo = movieInfo.getPersonalizedData();
            if (personalizedInfo != null) {
                if (personalizedInfo.getWatchState() == 0) {
                    markYellowText.setVisibility(View.VISIBLE);
                    markGrayText.setVisibility(View.GONE);
                } else if (personalizedInfo.getWatchState() == 1) {
                    markGrayText.setVisibility(View.VISIBLE);
                    markYellowText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Collect or uncollect a movie set from its card. Guests go to login. The event (for collect)
     * and the action record are sent whether or not the request was accepted.
     */
    @Override
    public void onCollectClick(MovieSetInfo movieSet, boolean collect) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.toLogin(this);
        } else {
            // Once the manager accepts the request, the matching set is patched locally: the flag
            // flips and the count moves by one only when the flag actually differs, so a later
            // onMovieSetCollectChanged for the same change does nothing.
            if (DataManager.getInstance().getMovieSetManager().collectMovieSet(ACTION_COLLECT_MOVIESET, this, movieSet.getId(), collect)) {
                for (int i = 0, size = movieSets.size(); i < size; i++) {
                    MovieSetCollectionInfo movieSetCollectionInfo = movieSets.get(i);
                    if (movieSetCollectionInfo != null && movieSetCollectionInfo.getMovieSet().getId() == movieSet.getId()
                            && movieSetCollectionInfo.getPersonalizedData() != null) {
                        if (movieSetCollectionInfo.getPersonalizedData().isCollecte() != collect) {
                            movieSetCollectionInfo.getPersonalizedData().setCollecte(collect);
                            movieSetCollectionInfo.setCollectionCount(
                                    collect ? movieSetCollectionInfo.getCollectionCount() + 1
                                            : movieSetCollectionInfo.getCollectionCount() - 1);
                        }
                        if (movieSetAdapter != null) {
                            movieSetAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
            if (collect) {
                EventTracker.onEventWithParam(this, "filmdetail_filmlistcollect", "movieSetName", movieSet.getName());
            }
            DataManager.getInstance().getActionRecorder().record(99, 0, movieSet.getId() + "", 1, 0);
        }
    }

    /**
     * Applies a collect change made elsewhere; the same flag check keeps the count from moving
     * twice for one change.
     */
    @Override
    public void onMovieSetCollectChanged(int movieSetId, boolean collect) {
        for (int i = 0, size = movieSets.size(); i < size; i++) {
            MovieSetCollectionInfo movieSetCollectionInfo = movieSets.get(i);
            if (movieSetCollectionInfo != null && movieSetCollectionInfo.getMovieSet().getId() == movieSetId
                    && movieSetCollectionInfo.getPersonalizedData() != null) {
                if (movieSetCollectionInfo.getPersonalizedData().isCollecte() != collect) {
                    movieSetCollectionInfo.getPersonalizedData().setCollecte(collect);
                    movieSetCollectionInfo.setCollectionCount(
                            collect ? movieSetCollectionInfo.getCollectionCount() + 1
                                    : movieSetCollectionInfo.getCollectionCount() - 1);
                }
                if (movieSetAdapter != null) {
                    movieSetAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    //****************************************评论操作******************//
    public void onCommentEdited(int movieId, CommentInfo comment) {
        // Applies an edited comment to the matching cached one, copying text and judge points into
        // the existing object; an unknown id or another movie is ignored. onMovieCommentAdded
        // routes updates here.
        if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == movieId) {
            boolean exist = false;
            for (int i = 0 , size = comments.size(); i < size; i++) {
                CommentInfo commentInfo = comments.get(i);
                if (commentInfo != null
                        && comment != null
                        && commentInfo.getId() == comment.getId()) {
                    exist = true;
                    commentInfo.setComments(comment.getComments());
                    commentInfo.getJudgeResult().setPoints(comment.getJudgeResult().getPoints());
                    break;
                }
            }
            if (exist) {
                ((CommentListAdapter) commentAdapter).setComments(comments);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles a new or re-posted top-level comment on this movie. Otherwise the comment count
     * rises by one, the judge count too when the viewer is a judge member, and the labels are
     * rewritten; the list itself changes only when the judge_container view and the adapter exist.
     */
    @Override
    public void onMovieCommentAdded(int movieId, CommentInfo comment) {
        if (comment.isUpdate()) { // 编辑状态
            onCommentEdited(movieId, comment);
            return;
        }
        if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == movieId) {
            boolean exist = false;
            int id = -1;
            // A comment already in the preview is replaced in place instead of added again.
            for (int i = 0, size = comments.size(); i < size; i++) {
                if (comments.get(i) != null
                        && comments.get(i).getId() == comment.getId()) {
                    exist = true;
                    id = i;
                    break;
                }
            }
            // A movie without stat data gets a fresh object so the counts below have somewhere to
            // live.
            if (movieInfo.getStatData() == null) {
                MovieStateInfo movieStateInfo = new MovieStateInfo();
                movieInfo.setStatData(movieStateInfo);
            }
            MovieStateInfo movieStateInfo = movieInfo.getStatData();
            movieStateInfo.setCommentNum(movieStateInfo.getCommentNum() + 1);
            if (DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                movieStateInfo.setJudgeCommentNum(movieStateInfo.getJudgeCommentNum() + 1);
            }
            if (commentTitleText != null && commentTipText != null) {
                if (movieStateInfo.getCommentNum() > 0) {
                    commentTitleText.setText("评论");
                    commentTipText.setText("全部评论" + movieStateInfo.getCommentNum() + "条");
                } else {
                    commentTitleText.setText("评论");
                }
            }
            View judgeContainer = findViewById(R.id.judge_container);
            if (judgeContainer != null) {
                ((TextView) judgeContainer.findViewById(R.id.comment_all)).setText("全部(" + movieStateInfo.getCommentNum() + ")");
                ((TextView) judgeContainer.findViewById(R.id.comment_judge)).setText("鉴毒师(" + movieStateInfo.getJudgeCommentNum() + ")");

                // Replacing keeps the comment at its current position.
                if (exist && id > -1) {
                    if (commentAdapter != null) {
                        try {
                            comments.set(id, comment);
                        } catch (Exception e) {

                        }
                        ((CommentListAdapter) commentAdapter).setComments(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (commentAdapter != null) {
                        try {
                            // The new comment goes right after the hot block: with 2 hot comments
                            // it becomes index 2. If hotCommentNum exceeds the list size the
                            // insert throws and the comment is appended instead.
                            comments.add(hotCommentNum, comment);
                        } catch (Exception e) {
                            comments.add(comment);
                        }
                        ((CommentListAdapter) commentAdapter).setComments(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                // Having at least one comment, the empty prompt is hidden and the filter row
                // shown; the 鉴毒师 filter shows for judge members or when the judge count is
                // positive.
                if (commentAdapter != null) {
                    findViewById(R.id.comment_tip).setVisibility(View.GONE);
                    judgeContainer.setVisibility(View.VISIBLE);
                    TextView judge = (TextView) judgeContainer.findViewById(R.id.comment_judge);
                    if (DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                        judge.setVisibility(View.VISIBLE);
                    } else if (movieStateInfo.getJudgeCommentNum() > 0)  {
                        judge.setVisibility(View.VISIBLE);
                    } else {
                        judge.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Attaches a new reply to the cached thread it belongs to. commentId may name a top-level
     * comment or one of its sub-comments; either way the top-level reply count rises by one and a
     * copy of targetSub is stored, with its parent user set to the replied-to author.
     */
    @Override
    public void onMovieSubCommentAdded(int movieId, long commentId, CommentInfo targetSub) {
        // Serialised once, then parsed into a fresh CommentInfo at insertion, so setting the
        // parent user never touches the caller's object.
        String result = targetSub.toJson();
        if (movieInfo != null) {
            for (int j = 0, size = comments.size(); j < size; j++) {
                CommentInfo commentInfo = comments.get(j);
                if (commentInfo != null && commentInfo.getId() == commentId) {
                    commentInfo.setSubCommentCount(commentInfo.getSubCommentCount() + 1);
                    CommentInfo subcommentInfo = CommentInfo.fromJson(result, CommentInfo.class);
                    subcommentInfo.setParentCommentUserInfo(commentInfo.getUserInfo());
                    commentInfo.addSubComment(subcommentInfo);

                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                    break;
                } else if (commentInfo != null && commentInfo.getSubComments() != null) {
                    // A reply to a sub-comment is inserted relative to that sub-comment through
                    // the two-argument addSubComment.
                    for (int i = 0, subSize = commentInfo.getSubComments().size(); i < subSize; i++) {
                        CommentInfo sub = commentInfo.getSubComments().get(i);
                        if (sub.getId() == commentId) {
                            commentInfo.setSubCommentCount(commentInfo.getSubCommentCount() + 1);
                            CommentInfo subcommentInfo = CommentInfo.fromJson(result, CommentInfo.class);
                            subcommentInfo.setParentCommentUserInfo(sub.getUserInfo());
                            commentInfo.addSubComment(sub, subcommentInfo);

                            if (commentAdapter != null) {
                                commentAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The article, movie-set and resource variants of the comment listener are empty; this screen
     * only tracks comments on its own movie.
     */
    @Override
    public void onArticleCommentAdded(int articleId, CommentInfo comment) {
    }

    @Override
    public void onArticleSubCommentAdded(int articleId, long commentId, CommentInfo targetSub) {
    }

    @Override
    public void onMovieSetCommentAdded(int movieSetId, CommentInfo comment) {
    }

    @Override
    public void onMovieSetSubCommentAdded(int movieSetId, long commentId, CommentInfo targetSub) {
    }

    /**
     * Removes a deleted comment from the cache. A top-level match is removed, the counts lowered
     * (the judge count only for a judge viewer) and the labels rewritten; without a match the id
     * is tried as a sub-comment and its parent's reply count lowered. An emptied list brings the
     * empty prompt back.
     */
    @Override
    public void onMovieCommentDeleted(int movieId, long commentId) {
        if (movieInfo != null) {
            boolean exist = false;
            for (int j = 0, size = comments.size(); j < size; j++) {
                CommentInfo commentInfo = comments.get(j);
                if (commentInfo != null && commentInfo.getId() == commentId) {
                    // If the removed comment's text equals the viewer's stored comment, that
                    // comment is cleared from the already-see card too.
                    if (commentInfo.getComments().equals(userComment)) {
                        userComment = "";
                        refreshAlreadySee();
                    }
                    exist = true;
                    comments.remove(commentInfo);
                    break;
                }
            }
            if (exist) {
                if (movieInfo != null && movieInfo.getStatData() == null) {
                    MovieStateInfo movieStateInfo = new MovieStateInfo();
                    movieInfo.setStatData(movieStateInfo);
                }
                MovieStateInfo movieStateInfo = movieInfo.getStatData();
                movieStateInfo.setCommentNum(movieStateInfo.getCommentNum() - 1);
                if (DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                    movieStateInfo.setJudgeCommentNum(movieStateInfo.getJudgeCommentNum() - 1);
                }
                if (commentTitleText != null && commentTipText != null) {
                    if (movieStateInfo.getCommentNum() > 0) {
                        commentTitleText.setText("评论");
                        commentTipText.setText("全部评论" + movieStateInfo.getCommentNum() + "条");
                    } else {
                        commentTitleText.setText("评论");
                    }
                }
                View judgeContainer = findViewById(R.id.judge_container);
                ((TextView) judgeContainer.findViewById(R.id.comment_all)).setText("全部(" + movieStateInfo.getCommentNum() + ")");
                ((TextView) judgeContainer.findViewById(R.id.comment_judge)).setText("鉴毒师(" + movieStateInfo.getJudgeCommentNum() + ")");
                if (commentAdapter != null) {
                    ((CommentListAdapter) commentAdapter).setComments(comments);
                    commentAdapter.notifyDataSetChanged();
                }
            }
            // Only when no top-level comment matched; each comment tries to delete the id from its
            // own replies, stopping at the first that succeeds.
            if (!exist) {
                for (int j = 0, size = comments.size(); j < size; j++) {
                    CommentInfo commentInfo = comments.get(j);
                    boolean result = commentInfo.deleteSubComment(commentId);
                    if (result) {
                        commentInfo.setSubCommentCount(commentInfo.getSubCommentCount() - 1);
                        exist = true;
                        break;
                    }
                }

                if (exist) {
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Applies to either path, so removing the last preview comment restores the prompt and
            // hides the filter row.
            if (comments.size() <= 0) {
                findViewById(R.id.comment_tip).setVisibility(View.VISIBLE);
                findViewById(R.id.judge_container).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResourceCommentAdded(int resourceId, int commentIndex, CommentInfo comment) {
    }

    @Override
    public void onResourceSubCommentAdded(int resourceId, int commentIndex, long commentId, CommentInfo targetSub) {
    }

    @Override
    public void onResourceCommentDeleted(int resourceId, int commentIndex, long commentId) {
    }

    @Override
    public void onCommentReplyAdded(long commentId, CommentInfo commentInfo) {

    }

    @Override
    public void onCommentSubReplyAdded(long commentId, long subCommentId, CommentInfo commentInfo) {

    }

    @Override
    public void onCommentReplyDeleted(long commentId, long subCommentId) {

    }

    @Override
    public void onArticleCommentDeleted(int articleId, long commentId) {
    }

    @Override
    public void onMovieSetCommentDeleted(int movieSetId, long commentId) {

    }

    /**
     * Updates only top-level comments, and only when the praise state really changes, so a second
     * notice for the same praise leaves the count alone.
     */
    @Override
    public void onCommentPraiseChanged(long commentId, boolean isPraised) {
        for (int i = 0, size = comments.size(); i < size; i++) {
            CommentInfo commentInfo = comments.get(i);
            if (commentInfo != null
                    && commentInfo.getId() == commentId) {
                // Comparing first is what makes the optimistic call from onPraiseClick and a later
                // notification for the same change safe to combine.
                if (commentInfo.beenPraised() != isPraised) {
                    commentInfo.setBeenPraised(isPraised);
                    if (isPraised) {
                        commentInfo.setPraiseCount(commentInfo.getPraiseCount() + 1);
                    } else {
                        commentInfo.setPraiseCount(commentInfo.getPraiseCount() - 1);
                    }

                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResourcePraiseChanged(int resourceId, int commentIndex, boolean state) {

    }

    @Override
    public void onArticlePraiseChanged(int articleId, boolean state) {

    }

    @Override
    public void onSubCommentPraiseChanged(long commentId, boolean state) {

    }

    @Override
    public void onReplyPraiseChanged(long commentId, boolean state) {

    }

    @Override
    public void onMoviePraiseChanged(int movieId, boolean state) {

    }

    @Override
    public void onMovieCommentPraiseChanged(int movieId, long commentId, boolean state) {

    }

    /**
     * Tapping a comment: guests go to login; the viewer's own comment opens the delete sheet;
     * anyone else's prepares a reply with a "回复" hint, a 140-character limit and the sync box
     * hidden.
     */
    @Override
    public void onCommentClick(CommentInfo commentInfo) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.toLogin(this);
        } else {
            if (commentInfo != null
                    && commentInfo.getUserInfo() != null
                    && commentInfo.getUserInfo().getUserId() == DataManager.getInstance().getUserManager().getUserId()) {
                // ownComment is read later by onCommentDialogAction when the delete button is
                // pressed.
                ownComment = commentInfo;
                showCommentDialog();
            } else {
                // Setting replyTarget is what makes the next submitComment send a reply.
                replyTarget = commentInfo;
                findViewById(R.id.reply).setVisibility(View.GONE);
                if (commentInfo != null && commentInfo.getExtra() != null && commentInfo.getExtra().getResUser() != null && commentInfo.getExtra().getResUser().getNickName() != null) {
                    setInputHint("回复 " + commentInfo.getExtra().getResUser().getNickName() + ":");
                } else {
                    setInputHint("回复 " + commentInfo.getUserInfo().getNickName() + ":");
                }
                // Replies are capped at 140 characters, while new comments opened from the comment
                // bar allow 500.
                setInputMaxLength(140);
                setCheckBoxVisible(false);
                // An extra event is sent when the author's follow state is 1 or 2.
                if (commentInfo.getUserInfo().getPersonalizedData() != null && (commentInfo.getUserInfo().getPersonalizedData().getFollowState() == 1 || commentInfo.getUserInfo().getPersonalizedData().getFollowState() == 2)) {
                    EventTracker.onEvent(this, "filmdetail_comment_frd_click");
                }
                EventTracker.onEvent(this, "filmdetail_commentreply");
            }
        }
    }

    /**
     * Toggles praise on a comment for signed-in users.
     */
    @Override
    public void onPraiseClick(CommentInfo comment) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.toLogin(this);
        } else {
            if (comment != null && comment.getUserInfo() != null) {
                // The local flag is read before and after the request, and it is still unchanged
                // at both points because the local toggle only happens below.
                boolean flag = DataManager.getInstance().getCommentManager().praiseComment(this, 13, this,
                        comment.getUserInfo().getUserId(), comment.getId(), !comment.beenPraised());
                if (!comment.beenPraised()) {
                    EventTracker.onEvent(this, "filmdetail_commentslike");
                    EventTracker.onEvent(this, "filmdetail_ugc_sum");
                    if (comment.getUserInfo().getPersonalizedData() != null && (comment.getUserInfo().getPersonalizedData().getFollowState() == 1 || comment.getUserInfo().getPersonalizedData().getFollowState() == 2)) {
                        EventTracker.onEvent(this, "filmdetail_comment_frd_like");
                    }
                }
                // When the manager accepts the request, the flipped state is applied through
                // onCommentPraiseChanged without waiting for the result.
                if (flag) {
                    onCommentPraiseChanged(comment.getId(), !comment.beenPraised());
                }
            }
        }
    }

    /**
     * Opens the author's page; irrigated comments get a toast and stop there.
     */
    @Override
    public void onUserClick(CommentInfo comment) {
        // 跳转评论个人主页
        int fuserId = 0;
        if (comment.isIrrigated()) {
            Toast.makeText(getApplicationContext(),
                    "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
            return;
        }
        // The user id comes from the extra resource user when present, otherwise from the
        // comment's user, and stays 0 if neither exists.
        if (comment != null && comment.getExtra() != null && comment.getExtra().getResUser() != null) {
            fuserId = comment.getExtra().getResUser().getUserId();
        } else if (comment != null && comment.getUserInfo() != null) {
            fuserId = comment.getUserInfo().getUserId();
        }
        Navigator.openUserPage(this, fuserId);
        if (comment != null && comment.getUserInfo() != null && comment.getUserInfo().isJudgeMember()) {
            EventTracker.onEvent(this, "comment_usercomment_ID_jury");
        } else {
            EventTracker.onEvent(this, "comment_usercomment_ID_commonuser");
        }
        EventTracker.onEvent(this, "personalpage_fromcomment_moviedetail");
    }

    /**
     * Only a badge on a judge member's comment does anything: it opens the configured apply page,
     * if that config value is non-empty.
     */
    @Override
    public void onJudgeBadgeClick(CommentInfo shareComment) {
        if (shareComment != null && shareComment.getUserInfo() != null && shareComment.getUserInfo().isJudgeMember()) {
            String url = DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_APPLY_URL");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(MovieDetailActivity.this, MovieWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the page of the user a sub-comment replied to, using the parent user attached when the
     * reply was stored; irrigated comments get the same toast as onUserClick.
     */
    @Override
    public void onParentUserClick(CommentInfo commentInfo) {
        // 跳转评论个人主页
        if (commentInfo != null) {
            if (commentInfo.isIrrigated()) {
                Toast.makeText(getApplicationContext(),
                        "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a parent user only the event is sent.
            UserInfo userInfo = commentInfo.getParentCommentUserInfo();
            if (userInfo != null) {
                Navigator.openUserPage(this, userInfo.getUserId());
            }
            EventTracker.onEvent(this, "filmdetail_commentportrait");
        }
    }

    @Override
    public void onJudgeTagClick(CommentInfo shareComment) {
        if (shareComment != null && shareComment.getUserInfo() != null && shareComment.getUserInfo().isJudgeMember()) {
            String url = DataManager.getInstance().getConfigManager().getConfig("JUDGE_GROUPS_APPLY_URL");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(MovieDetailActivity.this, MovieWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * Tapping a reply: the viewer's own reply opens the delete sheet, anyone else's prepares a
     * reply to that reply with the same limits as onCommentClick. Replies without a user do
     * nothing.
     */
    @Override
    public void onSubCommentClick(CommentInfo targetComment, CommentInfo targetSubComment) {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.toLogin(this);
        } else {
            if (targetSubComment != null && targetSubComment.getUserInfo() != null) {
                // 跳转回复回复对话框
                if (targetSubComment.getUserInfo().getUserId() == DataManager.getInstance().getUserManager().getUserId()) {
                    ownComment = targetSubComment;
                    showCommentDialog();
                } else {
                    replyTarget = targetSubComment;
                    findViewById(R.id.reply).setVisibility(View.GONE);
                    setInputHint("回复 " + targetSubComment.getUserInfo().getNickName() + ":");

                    setInputMaxLength(140);
                    setCheckBoxVisible(false);
                    EventTracker.onEvent(this, "filmdetail_commentreply");
                }
            }
        }
    }

    /**
     * Opens the comment share screen for this movie with type 1.
     */
    @Override
    public void onShareClick(CommentInfo info) {
        Navigator.openCommentShare(this, 1, movieInfo, info);
    }

    /**
     * Follows a comment's attached resource: type 4 opens a movie, 6 an article and 7 a movie set;
     * other types are ignored.
     */
    @Override
    public void onExtraClick(CommentInfo info) {
        if (info != null && info.getExtra() != null) {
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

    /**
     * The adapter's friend "more" link opens the full list filtered to friends (type 2).
     */
    @Override
    public void onFriendMoreClick() {
        openCommentList(2);
        EventTracker.onEvent(this, "filmdetail_comment_frd_more");
    }

    /**
     * Dispatches every click this activity registered itself for: toolbar, header buttons, comment
     * bar, category bar, rate guide, and the two bottom sheets built in showCommentDialog and
     * showShareDialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        ActionRecorder actionRecorder = DataManager.getInstance().getActionRecorder();
        switch (id) {
            case R.id.act_back:
                onBackPressed();
                break;
            // The toolbar collect button and the header mark button share toggleMark but send
            // different events.
            case R.id.act_collect:
                toggleMark();
                EventTracker.onEventWithParam(this, "filmdetail_topbarcollect", "movieId", movieId + "");
                EventTracker.onEventWithParams(this, "filmlist_favorite", new String[]{"movieId", "movieTitle"}, new String[]{movieId + "", movieInfo.getMovieIntroInfo().getTitle()});
                break;
            // shareMode must be set before the sheet opens, because the target clicks check it.
            case R.id.act_share:
                shareMode = 1;
                showShareDialog();
                actionRecorder.record(74, 0, movieId + "", 1, 0);
                EventTracker.onEventWithParam(this, "filmdetail_share", "movieId", movieId + "");
                break;
            // Delete and cancel in the comment sheet both go through onCommentDialogAction, which
            // dismisses the sheet first.
            case R.id.act_delete:
            case R.id.act_cancel:
                onCommentDialogAction(v);
                break;
            // Cancel goes through shareMovie as well, which dismisses the sheet and matches no
            // share target.
            case R.id.cancel:
            case R.id.share_wechat:
            case R.id.share_wechat_circle:
            case R.id.share_qq:
            case R.id.share_weibo:
            case R.id.share_qqzone:
            case R.id.share_link:
                if (shareMode == 1) {
                    shareMovie(v);
                }
                break;
            case R.id.act_menu:
                Navigator.openMovieMenu(this, movieInfo);
                break;
            case R.id.movie_mark_layout:
                onMarkSeenClick();
                break;
            // Hot movies send one event; other movies also log an action record and the
            // movie-title event.
            case R.id.mark_container:
                toggleMark();
                if (isHotMovie) {
                    EventTracker.onEvent(this, "hotmovie_collect");
                } else {
                    actionRecorder.record(59, 5, movieId + "", 1, 0);
                    EventTracker.onEventWithParam(this, "filmdetail_collect", "movieId", movieId + "");
                    EventTracker.onEventWithParams(this, "filmlist_favorite", new String[]{"movieId", "movieTitle"}, new String[]{movieId + "", movieInfo.getMovieIntroInfo().getTitle()});
                }
                break;
            // Does nothing when the movie has no play sources, so the gray button is inert.
            case R.id.look_container:
                if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
                    openPlaySource();
                    if (isHotMovie) {
                        EventTracker.onEvent(this, "hotmovie_play");
                    } else {
                        EventTracker.onEventWithParam(this, "filmdetail_play_111", "movieId", movieId + "");
                    }
                }
                break;
            case R.id.buy:
                // 跳转购票页
                Intent intent = new Intent(MovieDetailActivity.this, MovieWebActivity.class);
                // The ticket URL is opened in the in-app web screen; hot movies skip the extra
                // record and events.
                intent.putExtra("url", movieInfo.getMovieIntroInfo().getTicketChannel().getUrl());
                startActivity(intent);
                if (isHotMovie) {
                    EventTracker.onEvent(this, "hotmovie_buy");
                } else {
                    EventTracker.onEventWithParam(this, "filmdetail_buy_111", "movieId", movieId + "");
                    EventTracker.onEvent(this, "buy_enterting");
                    DataManager.getInstance().getActionRecorder().record(62, 0, movieInfo.getMovieIntroInfo().getId() + "" , 1, 0);
                }
                break;
            // Guests go to login; others get a new top-level comment with a 500-character limit
            // and the sync option offered.
            case R.id.comment_container:
                EventTracker.onEvent(this, "filmdetail_floatcoment");
                if (DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.toLogin(this);
                } else {
                    showCommentInput();
                    setInputMaxLength(500);
                    setCheckBoxVisible(true);
                }
                break;
            // Same as the comment bar, but the floating reply button hides itself first.
            case R.id.reply:
                EventTracker.onEvent(this, "filmdetail_floatcoment");
                if (DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.toLogin(this);
                } else {
                    v.setVisibility(View.GONE);
                    showCommentInput();
                    setInputMaxLength(500);
                    setCheckBoxVisible(true);
                }
                break;
            // A tab with no target (-1) sends its event but does not scroll.
            case R.id.category1:
                if (-1 != commentTabPos) {
                    scrollToTab(commentTabPos);
                }
                EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_commenttab");
                break;
            case R.id.category2:
                if (-1 != infoTabPos) {
                    scrollToTab(infoTabPos);
                }
                EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_filminformationtab");
                break;
            case R.id.category3:
                if (-1 != recommendTabPos) {
                    scrollToTab(recommendTabPos);
                }
                EventTracker.onEvent(MovieDetailActivity.this, "filmdetail_recommendtab");
                break;
            // Closes the rating popup with a fade-out; back does the same through onBackPressed.
            case R.id.movie_rate_guide_del:
                rateGuide.setVisibility(View.GONE);
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(300);
                rateGuide.startAnimation(anim);
                break;
        }
    }

    /**
     * Opens the mark screen for this movie, whose result comes back through onActivityResult;
     * guests go to login. The event says whether the movie was already watched.
     */
    private void onMarkSeenClick() {
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.toLogin(MovieDetailActivity.this);
        } else {
            Navigator.openMovieMark(MovieDetailActivity.this, movieId, movieInfo, 10);
            if (movieInfo != null && movieInfo.getPersonalizedData() != null && movieInfo.getPersonalizedData().isWatched()) {
                EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_markseen", "isWatched", "1");
            } else {
                EventTracker.onEventWithParam(MovieDetailActivity.this, "filmdetail_markseen", "isWatched", "0");
            }
        }
    }

    /**
     * Every opening of the input sends this event in addition to the base behaviour.
     */
    @Override
    public void showCommentInput() {
        super.showCommentInput();
        EventTracker.onEvent(MovieDetailActivity.this, "comment_usercomment_addcomment");
    }

    /**
     * Opens a recommended movie and sends the recommend event with a one-based position, but only
     * if the movie is in recommendMovies.
     */
    @Override
    public void onMovieClick(MovieInfo movieInfo, int position) {
        Navigator.openMovieDetail(MovieDetailActivity.this, movieInfo.getMovieIntroInfo().getId());
        for (int i = 0 , size = recommendMovies.size(); i < size; i++) {
            if (recommendMovies.get(i).getMovieIntroInfo().getId() == movieInfo.getMovieIntroInfo().getId()) {
                EventTracker.onEventWithParams(MovieDetailActivity.this, "filmdetail_recommendfilm",
                        new String[]{"movieId", "moviePosition"},
                        new String[]{movieInfo.getMovieIntroInfo().getId() + "", (position + 1) + ""});
                break;
            }
        }
    }

    /**
     * Long press and share on recommend cards are left empty.
     */
    @Override
    public void onMovieLongClick(MovieInfo movieInfo) {

    }

    @Override
    public void onMovieShareClick(MovieInfo movieInfo) {

    }

    /**
     * Scrolls so the section at tabIndex sits right below the title and category bars, doing
     * nothing if that child is missing. Example: a section top of 1200 with a 150px title and
     * 120px bar gives a list offset of -930 and a helper offset of 930.
     */
    private void scrollToTab(int tabIndex) {
        if (((ViewGroup) listView.getChildAt(0)).getChildAt(tabIndex) == null) {
            return;
        }
        int top = ((ViewGroup) listView.getChildAt(0)).getChildAt(tabIndex).getTop();
        // Position 0 (the header) is scrolled with a negative offset, and the helper is given the
        // same distance so onVerticalScroll's y matches the new position.
        listView.smoothScrollToPositionFromTop(0, -(top - titleHeight - categoryBar.getHeight()));
        scrollHelper.setScrollOffset(top - titleHeight - categoryBar.getHeight());
    }

    /**
     * Opens a movie set with its collect count and, when known, its collect flag, so the next
     * screen starts from the same state; fr 5 tags where the visit came from.
     */
    private void openMovieSet(MovieSetCollectionInfo movieSetCollectionInfo) {
        Intent intent = new Intent(MovieDetailActivity.this, MovieSetMoviesActivity2.class);
        intent.putExtra("movieSet", movieSetCollectionInfo.getMovieSet());
        intent.putExtra("collectCount", movieSetCollectionInfo.getCollectionCount());
        if (movieSetCollectionInfo.getPersonalizedData() != null) {
            intent.putExtra("collect", movieSetCollectionInfo.getPersonalizedData().isCollecte());
        }
        intent.putExtra("sourceFrom", "filmlist_fromfilmdetail");
        intent.putExtra("fr", 5);
        startActivity(intent);
    }

    /**
     * commentType picks the filter, matching the buttons in bindComments: 1 all, 2 friends, 3 鉴毒师.
     */
    private void openCommentList(int commentType) {
        Navigator.openResourceCommentList(this, 1, movieInfo, commentType);
    }

    /**
     * Passes the intro and play source list as serialisable extras together with fr 5.
     */
    private void openPlaySource() {
        Intent intent = new Intent(MovieDetailActivity.this,
                MovieSrcActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("movie", movieInfo.getMovieIntroInfo());
        bundle.putSerializable("movieSrcs", movieInfo.getPlaySourceList());
        bundle.putInt("fr", 5);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A visible rating popup is closed first and the press consumed. Otherwise the exit guide
     * shows unless the viewer commented or marked during this visit, and the activity then leaves
     * normally.
     */
    @Override
    public void onBackPressed() {
        if (View.GONE != rateGuide.getVisibility()) {
            rateGuide.setVisibility(View.GONE);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            rateGuide.startAnimation(anim);
            return;
        }

        // shouldReportExit is cleared by submitComment and by adding a mark in toggleMark.
        if (shouldReportExit) {
            Navigator.showExitGuide(this, 1);
        }
        super.onBackPressed();
    }

    /**
     * Builds the delete/cancel bottom sheet for ownComment; both buttons route to onClick. A new
     * dialog is created on every call.
     */
    private void showCommentDialog() {
        View.OnClickListener clickListener = this;

        View view = getLayoutInflater().inflate(
                R.layout.dialog_comment, null);
        view.findViewById(R.id.act_delete).setOnClickListener(clickListener);
        view.findViewById(R.id.act_cancel).setOnClickListener(clickListener);
        commentDialog = new Dialog(this, R.style.custom_dialog);
        commentDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = commentDialog.getWindow();

        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        // A y offset of the full display height, with full width and wrapped height, pushes the
        // sheet to the screen's bottom edge.
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.FILL_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度

        commentDialog.onWindowAttributesChanged(lp);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
    }


    /**
     * Builds the share bottom sheet; every target and cancel route to onClick, which forwards them
     * to shareMovie while shareMode is 1.
     */
    private void showShareDialog() {
        View.OnClickListener clickListener = this;
        View view = getLayoutInflater().inflate(
                R.layout.dialog_share2, null);
        view.findViewById(R.id.share_wechat).setOnClickListener(clickListener);
        view.findViewById(R.id.share_wechat_circle).setOnClickListener(
                clickListener);
        view.findViewById(R.id.share_qq).setOnClickListener(clickListener);
        view.findViewById(R.id.share_qqzone).setOnClickListener(clickListener);
        view.findViewById(R.id.share_weibo).setOnClickListener(clickListener);
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        shareDialog = new Dialog(this, R.style.custom_dialog);
        shareDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = shareDialog.getWindow();

        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.FILL_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度

        shareDialog.onWindowAttributesChanged(lp);

        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * Always dismisses the sheet first; only delete acts, and only when ownComment is set.
     */
    private void onCommentDialogAction(View v) {
        commentDialog.dismiss();
        switch (v.getId()) {
            case R.id.act_delete:
                if (ownComment != null) {
                    deleteComment(ownComment);
                }
                break;
        }
    }

    /**
     * Request code 17 has no onSuccess branch, so this request's own result is not acted on here.
     */
    private void deleteComment(CommentInfo comment) {
        DataManager.getInstance().getCommentManager().deleteComment(17, this,
                comment.getId());
    }

    /**
     * Builds the shared text from the movie and sends it to the chosen target after closing the
     * sheet. content is the title in 《》 with a play marker when play sources exist; desc lists the
     * rating when heat is positive, the first director and some actors, one per CRLF-separated
     * line.
     */
    private void shareMovie(View v) {
        shareDialog.dismiss();
        String iconUrl = movieInfo.getMovieIntroInfo().getImg();
        String title = movieInfo.getMovieIntroInfo().getTitle();
        // Example: positive heat, one director and five actors for the first chat target give desc
        // with three lines: rating, director, and two actor names joined by 、.
        String content = "《" + title + "》";
        if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
            content += "（可播放）";
        }
        String desc = "";
        // The rating line appears only when the heat value is positive.
        if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
            desc = "样例综合分：" + movieInfo.getMovieIntroInfo().getHeatRatingStr();
        }
        if (movieInfo.getDirectorInfoList() != null && movieInfo.getDirectorInfoList()
                .size() > 0) {
            if (!TextUtils.isEmpty(desc)) {
                desc += "\r\n";
            }
            desc += "导演：";
            desc += movieInfo.getDirectorInfoList().get(0).getName();
        }
        if (movieInfo.getActorInfoList() != null && movieInfo.getActorInfoList().size()
                > 0) {
            if (!TextUtils.isEmpty(desc)) {
                desc += "\r\n";
            }
            desc += "演员：";
            // Up to 2 actors are listed when a rating line exists and up to 3 otherwise, so the
            // text stays about the same length.
            int min = 0;
            if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
                min = Math.min(movieInfo.getActorInfoList().size(), 2);
            } else {
                min = Math.min(movieInfo.getActorInfoList().size(), 3);
            }
            // The two target ids tested here list just one actor.
            if (R.id.share_wechat_circle == v.getId() || R.id.share_qqzone == v.getId()) {
                min = 1;
            }
            for (int i = 0; i < min; i++) {
                if (i != 0) {
                    desc += "、";
                }
                desc += movieInfo.getActorInfoList().get(i).getName();
            }
        }
        // Every target shares the same URL; only the title and text differ.
        String url = movieInfo.getMovieIntroInfo().getShareUrl();
        switch (v.getId()) {
            case R.id.share_wechat:
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.shareToWechat(iconUrl, content, desc, url, this);
                break;
            case R.id.share_wechat_circle:
                // This target takes a single title, so desc is folded into it with its line breaks
                // turned into commas.
                String circleTitle = content;
                if (!TextUtils.isEmpty(desc)) {
                    circleTitle = circleTitle + "，" + desc.replaceAll("\r\n", "，");
                }
                shareHelper = new ShareHelper(this);
                shareHelper.shareToWechatCircle(iconUrl, circleTitle, desc, url, this);
                break;
            case R.id.share_weibo:
                // This target builds its own sentence: the title with the play marker, the rating
                // when heat is positive, then release time and location.
                String description = "推荐电影《" + title +  "》";
                if (movieInfo.getStatData() != null && movieInfo.getStatData().hasPlaySource()) {
                    description += "（可播放）";
                }
                description += "，";
                if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
                    description += "样例综合分：" + movieInfo.getMovieIntroInfo().getHeatRatingStr();
                    description += "，";
                }
                // With release time and location the text reads time + "上映(" + location + ")，";
                // with time alone it ends "上映，"; with location alone "(" + location + ")，".
                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getPublishTime())) {
                    description += movieInfo.getMovieIntroInfo().getPublishTime() + "上映";
                    if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getLocation())) {
                    } else {
                        description += "，";
                    }
                }

                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getLocation())) {
                    description += "(" + movieInfo.getMovieIntroInfo().getLocation() + ")";
                    description += "，";
                }

                description += "来自@样例电影";

                shareHelper = new ShareHelper(this);
                shareHelper.shareToWeibo(iconUrl, description, desc, url, this);
                break;
            case R.id.share_qq:
                shareHelper = new ShareHelper(this);
                shareHelper.shareToQQ(iconUrl, content, desc, url, this);
                break;
            case R.id.share_qqzone:
                String qqzoneTitle = content;
                if (!TextUtils.isEmpty(desc)) {
                    qqzoneTitle = qqzoneTitle + "，" + desc.replaceAll("\r\n", "，");
                }
                shareHelper = new ShareHelper(this);
                shareHelper.shareToQzone(iconUrl, qqzoneTitle, desc, url, this);
                break;
        }
    }

    /**
     * Reports a successful share; both result callbacks are empty, so the report's outcome is
     * ignored.
     */
    @Override
    public void onShareSuccess() {
        // 上报影片分享
        DataManager.getInstance().getShareManager().reportShare(0, new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {

            }

            @Override
            public void onFailure(LoadResult result) {

            }
        }, "SHARE_MOVIE", 0, this);
    }

    /**
     * Cancelled or failed shares need no action on this screen.
     */
    @Override
    public void onShareCancel() {

    }

    @Override
    public void onShareError() {

    }

    /**
     * Handles results from the mark screen. RESULT_OK carries the new score, comment, career
     * counts and judge time, marks the movie as watched and redraws the card; missing int extras
     * become -1. Result code 10 sets the movie back to unwatched, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every field is overwritten, so an extra missing from the result replaces the stored
        // value with null or -1.
        if (resultCode == RESULT_OK) {
            userComment = data.getStringExtra("comment");
            userPoint = data.getIntExtra("point",-1);
            alreadySeeYearNum = data.getIntExtra("alreadySeeNumCurYear",-1);
            alreadySeeNum = data.getIntExtra("alreadySeeNum", -1);
            sameJudgeNum = data.getIntExtra("sameJudgeNum", -1);
            judgeTime = data.getStringExtra("judgeTime");
            if (movieInfo != null && movieInfo.getPersonalizedData() != null) {
                movieInfo.getPersonalizedData().setWatchState(1);
            }
            refreshAlreadySee();
        } else if (resultCode == 10) {
            if (movieInfo != null && movieInfo.getPersonalizedData() != null) {
                movieInfo.getPersonalizedData().setWatchState(0);
            }
            refreshAlreadySee();
        }
    }
}
