/*
 * Shows one article (type 0 or 1) as a web page placed at the top of a pull-to-refresh comment
 * list, with cards under it, a comment dock and a side drawer of movies the page mentions.
 * onCreate checks the intent extras, builds the views and calls loadArticleData, which starts the
 * article, related-article and read-extension requests. onSuccess and onFailure route every reply
 * by its request id, and showArticleContent builds the header cards only once all three load flags
 * are set. New and hot comments are kept in two separate lists, each with its own paging state;
 * showingNewComments decides which list the adapter shows. The page talks to the activity through
 * handleJsAction and handleJsPage using JSON requests keyed by actType or pageType, and the
 * activity answers through callbacks, javascript: URLs, sendActionResult or sendFuncResult.
 * Listeners registered in onCreate are removed in onDestroy, which also tears down the WebView.
 */
package com.ixvalix.movie.ui.movies;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvabex.bc.activities.BCDetailActivity;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.view.BCFootBannerView;
import cn.zenvabex.bc.view.BCView;

import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.component.ActionTitleBar;
import com.ixvalix.common.component.JSWebView;
import com.ixvalix.component.refresh.RefreshListView;
import com.ixvalix.common.component.tagview.TagItem;
import com.ixvalix.common.component.tagview.TagListView;
import com.ixvalix.common.dialog.DialogBuilderUtil;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.LogUtils;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.MessageRouter;
import com.ixvalix.movie.MovieApplication;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.share.ShareHelper;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.bean.AboutArticleDynamicData;
import com.ixvalix.movie.data.bean.AppVersionInfo;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CommentInfoGroup;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.bean.MovieArticleInfoEx;
import com.ixvalix.movie.data.bean.MovieArticleListInfo;
import com.ixvalix.movie.data.bean.MovieArticleStateData;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.PersonalData;
import com.ixvalix.movie.data.bean.ReadExtensionInfo;
import com.ixvalix.movie.data.bean.ReadExtensionInfoGroup;
import com.ixvalix.movie.data.bean.ResourcePersonalData;
import com.ixvalix.movie.data.bean.StatData;
import com.ixvalix.movie.data.bean.TopicData;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.bean.UserInfoEx;
import com.ixvalix.movie.data.bean.UserOperateInfo;
import com.ixvalix.movie.data.bean.UserPersonalData;
import com.ixvalix.movie.data.bean.main.ColumnInfo;
import com.ixvalix.movie.data.manager.ActionRecorder;
import com.ixvalix.movie.data.manager.CommentManager;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.adapter.MovieHeaderAdapter;
import com.ixvalix.movie.ui.adapter.MovieMenuAdapter;
import com.ixvalix.movie.ui.adapter.ReadExtensionAdapter;
import com.ixvalix.movie.ui.adapter.RelatedArticleAdapter;
import com.ixvalix.movie.ui.adapter.TopicAdapter;
import com.ixvalix.movie.ui.common.DSDrawerLayout;
import com.ixvalix.movie.ui.common.DragImageView;
import com.ixvalix.movie.ui.login.OpenIdLoginActivity;
import com.ixvalix.movie.ui.main.MainActivity;
import com.ixvalix.movie.ui.settings.SettingsBindPhoneActivity;
import com.ixvalix.movie.ui.version.VersionUpdateActivity;
import com.ixvalix.movie.ui2.follow.FollowToastActivity;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.util.MovieDataUtils;
import com.ixvalix.movie.util.PrivilegeUtils;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the result callback for every request it starts and as the listener for shares,
 * praise, account, user-data, drawer-menu and comment-header events. Many of these callbacks are
 * left empty because this screen ignores those events.
 */
public class MovieCriticActivity extends CommentBaseActivity implements View.OnClickListener, JSWebView.OnWebViewStateListener, ResultCallback,
        ShareHelper.ShareCallback, DataManager.OnPraiseChangeListener, DataManager.OnAccountChangeListener, DataManager.UserDataListener,
        MovieMenuAdapter.OnMenuClickListener, MovieHeaderAdapter.OnHeaderActionListener, MovieHeaderAdapter.OnHeaderDataListener {

    /**
     * Full-screen cover that hides the page until the WebView reports 100% progress; shareArticle
     * checks that it is GONE before it opens the share dialog.
     */
    private View coverView;
    /**
     * List whose header views are the WebView item followed by headerLayout; its adapter rows are
     * the comments.
     */
    private RefreshListView commentListView;
    /**
     * Holds the ad, column, author, topic, related, read-extension and comment-title cards.
     * showArticleContent removes and inflates these cards again on every full pass.
     */
    private LinearLayout headerLayout;
    private DSDrawerLayout drawerLayout;
    private LinearLayout menuContent;
    private ImageView menuBackIcon;
    private ListView menuListView;
    private MovieMenuAdapter menuAdapter;
    /**
     * Movies the page has asked about through actType 4. They fill the drawer menu and are the set
     * that onMarkClick and markAllMovies act on.
     */
    private ArrayList<MovieInfo> mentionedMovies = new ArrayList<>();
    private View markAllDivider;
    private ImageView markAllIcon;
    private TextView markAllTitle;
    /**
     * true means the drawer's mark-all button marks every unmarked movie; false means it cancels
     * every marked one. It is recomputed whenever the drawer slider is tapped and after mark
     * requests succeed.
     */
    private boolean markAllMode = true;
    /**
     * Taken from the "articleId" extra; onCreate finishes the activity when the value is negative,
     * which includes the -1 default for a missing extra.
     */
    private int articleId;
    /**
     * Taken from the "type" extra and also checked for being negative. 0 and 1 pick the event
     * keys, request categories and resource keys used all through this class.
     */
    private int articleType;
    /**
     * These three flags are reset only when loadArticleData actually starts the matching request.
     * Each is set again on success, and the related and read-extension flags are also set on
     * failure, so showArticleContent runs once all three replies are in.
     */
    private boolean articleInfoLoaded;
    private boolean relatedArticlesLoaded;
    private boolean readExtensionLoaded;
    /**
     * Optional "url" extra. When it is present the WebView starts loading in onCreate without
     * waiting for the article info, and an article-info failure does not switch to the error
     * state.
     */
    private String articleUrl;
    private MovieHeaderAdapter commentAdapter;
    private View commentTabIndicator;
    private TextView newCommentTab;
    private TextView hotCommentTab;
    private ImageView drawerSlider;
    private MovieArticleInfoEx articleInfo;
    /**
     * Image URLs collected from the page by JsImageBridge; openImageGallery passes this list to
     * the gallery and looks up the tapped image's position in it.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private String articleTitle;
    private ImageView commentDockIcon;
    private TextView commentCountText;
    private ImageView praiseIcon;
    private TextView praiseCountText;
    private ImageView collectIcon;
    private TextView followButton;
    private View columnCardView;
    private View authorCardView;
    private View readExtensionCardView;
    private View reservedCardView;
    private View relatedDividerView;
    private View relatedTitleView;
    private View relatedListCardView;
    private View reservedTitleView;
    private View topicDividerView;
    private View topicTitleView;
    private View topicCardView;
    private View reservedDividerView;
    private View commentDividerView;
    private View commentTitleView;
    private View adCardView;
    private List<AboutArticleDynamicData> relatedArticles;
    private String relatedArticlesTitle;
    private List<ReadExtensionInfo> readExtensions;
    private String readExtensionTitle;
    /**
     * New-comment pages. newCommentStart is the offset for the next page (the reply's start index
     * plus pageSize), and newCommentHasMore is the server's hasMore flag.
     */
    private ArrayList<CommentInfo> newComments = new ArrayList<>();
    private int newCommentStart = 0;
    private boolean newCommentHasMore = false;
    /**
     * Hot-comment pages, kept the same way as the new-comment fields above but filled by request
     * id 11.
     */
    private ArrayList<CommentInfo> hotComments = new ArrayList<>();
    private int hotCommentStart = 0;
    private boolean hotCommentHasMore = false;
    /**
     * Page size for both comment lists. After the first page (start 0) the next request starts at
     * 20.
     */
    private int pageSize = 20;
    /**
     * Hot-comment count from the latest comment page. A comment posted locally is never inserted
     * at an index below this value.
     */
    private int hotCommentNum;
    /**
     * Toggled by the topic card's expand button to switch between showing one topic and all of
     * them.
     */
    private boolean topicsExpanded = false;
    private Dialog shareDialog;
    private Dialog commentOpDialog;
    private boolean reservedFlag = false;
    /**
     * Starts false, so the hot-comment tab and list are the ones shown first and loaded by
     * loadHotComments.
     */
    private boolean showingNewComments = false;
    /**
     * Set once the first reply for each list arrives. The tab handlers load a list only if it has
     * not loaded yet, and a new comment is copied into newComments only after it has loaded.
     */
    private boolean newCommentsLoaded = false;
    private boolean hotCommentsLoaded = false;
    /**
     * Target of the reply being typed. replyRootComment is set only for replies to a sub-comment
     * and is needed by request id 16 to find the top-level comment. Both are cleared after the
     * reply succeeds, fails or is cancelled.
     */
    private CommentInfo replyComment = null;
    private CommentInfo replyRootComment = null;
    /**
     * Time in milliseconds recorded in onResume; onPause subtracts it to get the stay time it
     * reports.
     */
    private long resumeTime;
    /**
     * The user's own comment chosen for the delete/cancel dialog; on_op_click deletes it.
     */
    private CommentInfo selectedComment = null;
    /**
     * Source code from the "fr" extra. onPause and reportArticleOpen map it to event names, and 0
     * means no source-specific event.
     */
    private int fromType;
    private TextView commentTitleText;
    /**
     * Makes reportArticleOpen log its events only once per activity instance, even when the
     * article info reloads.
     */
    private boolean openReported = false;
    // Collects the article image urls and hands them to the "imagelistner" bridge
    String imageScript = "javascript:(function() { " +
            "\t\tvar array = new Array(); " +
            "\t\t$('.art_content img').each(function() { " +
            "\t\t\tif($(this).attr('ds-gif')) { " +
            "\t\t\t\tarray.push($(this).attr('ds-gif')); " +
            "\t\t\t} else { " +
            "\t\t\t\tarray.push($(this).attr('ds-src')); " +
            "\t\t\t} " +
            "\t\t}); " +
            "\t\twindow.imagelistner.getImage(array);" +
            "  })();";
    /**
     * Stays null until initWebView finds a URL to load, so every use checks for null first.
     */
    private JSWebView webView;
    /**
     * Set when the page asks for quick login (actType 8). onResume then tells the page about the
     * login if the user is no longer a visitor, and clears the flag either way.
     */
    private boolean waitingQuickLogin = false;
    /**
     * Cleared after a comment is sent; from then on onBackPressed no longer calls
     * Navigator.returnToMain before finishing.
     */
    private boolean navigateOnBack = true;
    /**
     * true only for a new user on their first visit here. It adds "-Tips" to the page URL and
     * shows the bobo layout on the author card.
     */
    private boolean showTips = false;

    /**
     * Gives the base activity the container layout that wraps this screen.
     */
    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_critic_container;
    }

    /**
     * Builds the views before any request is made. The drawer, its menu and the mark-all row are
     * found before applyArticleMode runs because that method styles them, and the article load
     * runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_critic);
        StatusBarHelper.apply(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setTheme(R.style.DSAppTheme_DayTheme2);
        drawerLayout = (DSDrawerLayout) findViewById(R.id.article_menu);
        // Only the open and close events matter; they are forwarded to the base class hooks
        // onSideMenuOpened and onSideMenuClosed.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                onSideMenuOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                onSideMenuClosed();
            }

        });
        // The drawer cannot be swiped open at first. It unlocks only after the slider is tapped,
        // and the slider itself stays hidden until the page reports a mentioned movie.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuContent = (LinearLayout) findViewById(R.id.article_menu_content);
        menuBackIcon = (ImageView) findViewById(R.id.article_menu_back);
        menuBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.END);
                EventTracker.onEvent(MovieCriticActivity.this, "article_mentioned_close");
            }
        });
        menuListView = (ListView) findViewById(R.id.article_menu_list);
        menuAdapter = new MovieMenuAdapter(this);
        menuAdapter.setOnMenuClickListener(this);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the list header count so that position is an adapter index. Only indices
                // above 0 open a movie detail, and they pass source code 22.
                position = position - menuListView.getHeaderViewsCount();
                if (position > 0) {
                    MovieInfo info = (MovieInfo) menuAdapter.getItem(position);
                    Navigator.openMovieDetail(MovieCriticActivity.this, info.getMovieIntroInfo().getId(), 22);
                }
            }
        });
        markAllDivider = findViewById(R.id.article_mark_all_div);
        markAllIcon = (ImageView) findViewById(R.id.article_mark_all_icon);
        markAllTitle = (TextView) findViewById(R.id.article_mark_all_title);
        findViewById(R.id.article_mark_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark-all row logs its event and report before markAllMovies runs, so these
                // fire even when markAllMovies only shows the login screen.
                EventTracker.onEventValue(MovieCriticActivity.this, "article_allcollet", "articleName", articleTitle);
                DataManager.getInstance().getActionRecorder().report(100, 58, articleId + "", 1, 0);
                markAllMovies(mentionedMovies);
            }
        });
        drawerSlider = (ImageView) findViewById(R.id.drawer_slider);
        ((DragImageView) drawerSlider).setParentMargin(0);
        drawerSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the drawer also unlocks it for swiping. markAllMode is then set to true
                // if any mentioned movie has personalized data with a mark state of 0 or lower.
                // For example, states [1, 0] give true (mark all) and [1, 1] give false (cancel
                // all). Movies without personalized data are skipped.
                drawerLayout.openDrawer(Gravity.END);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                int count = mentionedMovies.size();
                boolean hasNoWatchMovie = false;
                for (int i = 0; i < count; i++) {
                    MovieInfo m = mentionedMovies.get(i);
                    if (m.getPersonalizedData() != null && m.getPersonalizedData().getMarkState() <= 0) {
                        hasNoWatchMovie = true;
                        break;
                    }
                }
                markAllMode = hasNoWatchMovie;
                updateMarkAllView();
                EventTracker.onEventValue(MovieCriticActivity.this, "article_mentioned", "articleName", articleTitle);
            }
        });

        // Hidden until handleJsAction actType 4 adds a movie to the drawer list.
        drawerSlider.setVisibility(View.GONE);

        // The article mode is written as "day" here, before applyArticleMode and initWebView read
        // it, so both start in the day branch and the page URL ends in "/day".
        SharedPreferences sp = AppPreferences.getPreferences(this, "common_sp");
        sp.edit().putString("article_mode", "day").commit();
        Intent intent = getIntent();
        // A missing intent, a negative articleId or a negative type each end the activity before
        // anything loads.
        if (intent == null) {
            finish();
            return;
        }
        articleId = intent.getIntExtra("articleId", -1);
        if (articleId < 0) {
            finish();
            return;
        }
        // Logged before the type check, so it fires for every valid articleId, even if the
        // activity then finishes because of a bad type.
        EventTracker.onEventValues(this, "article",
                new String[]{"articleId", "visitor"},
                new String[]{articleId + "", DataManager.getInstance().getAccountManager().isVisitor() ? "1" : "0"});

        articleType = intent.getIntExtra("type", -1);
        if (articleType < 0) {
            finish();
            return;
        }
        fromType = intent.getIntExtra("fr", 0);
        // isFirstTime is only evaluated when isNewUser is true, because && short-circuits.
        if (FirstRunChecker.isNewUser() && FirstRunChecker.isFirstTime("movie_critic_first")) {
            showTips = true;
        }
        applyArticleMode();
        coverView = findViewById(R.id.cover);
        commentListView = (RefreshListView) findViewById(R.id.list);
        // headerLayout is added as a non-selectable header now; initWebView later removes it and
        // adds it again after the web header so the page sits above the cards.
        headerLayout = (LinearLayout) View.inflate(this, R.layout.layout_list_head, null);
        commentListView.addHeaderView(headerLayout, null, false);
        commentAdapter = new MovieHeaderAdapter(this);
        commentAdapter.setOnHeaderActionListener(this);
        commentAdapter.setOnHeaderDataListener(this);
        commentListView.setAdapter(commentAdapter);
        // initWebView needs articleUrl or a loaded content URL. With the extra present the page
        // starts at once; otherwise this call returns early and showArticleContent calls it again.
        articleUrl = intent.getStringExtra("url");
        initWebView();
        findViewById(R.id.comment_input).setOnClickListener(this);
        commentDockIcon = (ImageView) findViewById(R.id.dockbar_comment);
        commentDockIcon.setOnClickListener(this);
        commentCountText = (TextView) findViewById(R.id.dockbar_comment_count);
        // The dock counts start hidden and are shown by updateCommentCount and updatePraiseCount
        // once stats arrive.
        commentCountText.setVisibility(View.INVISIBLE);
        praiseIcon = (ImageView) findViewById(R.id.dockbar_like);
        praiseIcon.setOnClickListener(this);
        praiseCountText = (TextView) findViewById(R.id.dockbar_like_count);
        praiseCountText.setVisibility(View.INVISIBLE);
        collectIcon = (ImageView) findViewById(R.id.dockbar_save);
        collectIcon.setOnClickListener(this);
        // commentInputView comes from the base activity; only an analytics event is attached to
        // its emoji button.
        commentInputView.setOnEmojiClick(new InputCommentView.OnEmojiClickListener() {
            @Override
            public void onEmojiClick() {
                EventTracker.onEvent(MovieCriticActivity.this, "emoji_article");
            }
        });
        // Starts the requests whose replies come back to onSuccess and onFailure.
        loadArticleData();
        // These three listeners must be removed in onDestroy, which it does.
        DataManager.getInstance().addAccountListener(this);
        DataManager.getInstance().addPraiseListener(this);
        DataManager.getInstance().addUserDataListener(this);
    }

    /**
     * Reports a successful share with a key that depends on the article type. The callback ignores
     * both outcomes, and types other than 0 and 1 report nothing.
     */
    @Override
    public void onShareSuccess() {
        if(articleType == 0) {
            DataManager.getInstance().getShareManager().reportShare(0, new ResultCallback() {
                @Override
                public void onSuccess(LoadResult result) {

                }

                @Override
                public void onFailure(LoadResult result) {

                }
            }, "SHARE_MOVIE_ARTICLE", 0, this);
        }else if(1 == articleType) {
            DataManager.getInstance().getShareManager().reportShare(0, new ResultCallback() {
                @Override
                public void onSuccess(LoadResult result) {

                }

                @Override
                public void onFailure(LoadResult result) {

                }
            }, "SHARE_YD_ARTICLE", 0, this);
        }
    }

    @Override
    public void onShareFailed() {

    }

    @Override
    public void onShareCancel() {

    }

    /**
     * Logs the open events once, after article info arrives. Requires articleInfo with article
     * info, because the title is read from it. fromType 12, 5, 14, 26, 27 and 28 add a
     * source-specific event before the general "0article" event; any other value logs only the
     * general one.
     */
    private void reportArticleOpen() {
        if (!openReported) {
            openReported = true;
            String[] keys = {"articleId", "articleTitle"};
            String[] values = {articleId + "", articleInfo.getArticleInfo().getTitle()};
            if(0 != fromType) {
                if(12 == fromType) {
                    EventTracker.onEventValues(this, "0article_fromdiscover", keys, values);
                } else if(5 == fromType) {
                    EventTracker.onEventValues(this, "0article_fromviewguide", keys, values);
                } else if(14 == fromType) {
                    EventTracker.onEventValues(this, "0article_fromrelatedarticle", keys, values);
                } else if(26 == fromType) {
                    EventTracker.onEventValues(this, "0article_fromongoing", keys, values);
                } else if(27 == fromType) {
                    EventTracker.onEventValues(this, "0article_fromupcoming", keys, values);
                } else if(28 == fromType) {
                    EventTracker.onEventValues(this, "0article_fromvideo", keys, values);
                }
            }
            EventTracker.onEventValues(this, "0article", keys, values);
        }
    }

    /**
     * Styles the title bar, cover, drawer and mark-all row for the stored mode. "day" uses the day
     * drawables and colors; any other value uses the night set.
     */
    private void applyArticleMode() {
        SharedPreferences sp = AppPreferences.getPreferences(this, "common_sp");
        Drawable backDrawable;
        Drawable moreDrawable;
        Drawable modeDrawable;
        int cardBg;
        String articleMode = sp.getString("article_mode", "day");
        int titleColorId;
        if ("day".equals(articleMode)) {
            backDrawable = getResources().getDrawable(R.drawable.day_act_back);
            moreDrawable = getResources().getDrawable(R.drawable.day_act_share);
            modeDrawable = getResources().getDrawable(R.drawable.icon_night);
            cardBg = getResources().getColor(R.color.color_white_activity_bg);
            titleColorId = getResources().getColor(R.color.color_black_activity_bg);
        } else {
            backDrawable = getResources().getDrawable(R.drawable.night_act_back);
            moreDrawable = getResources().getDrawable(R.drawable.night_act_share);
            modeDrawable = getResources().getDrawable(R.drawable.icon_day);
            cardBg = 0xFF38373A;
            titleColorId = getResources().getColor(R.color.color_white_activity_bg);
        }
        // The title-bar buttons are set here: the left one calls onBackPressed, so the drawer and
        // WebView history are handled, and the right one calls shareArticle.
        ActionTitleBar actionTitleBar = getTitleBar();
        actionTitleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, "", backDrawable);
        actionTitleBar.setRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        }, "", moreDrawable);
        actionTitleBar.setBackgroundColor(cardBg);
        // The title color is applied only when article info already exists; showArticleContent
        // sets it again after the author avatar loads.
        if (articleInfo != null) {
            actionTitleBar.setTitleTextColor(titleColorId);
        }
        findViewById(R.id.cover).setBackgroundColor(cardBg);

        if ("day".equals(articleMode)) {
            menuContent.setBackgroundColor(getResources().getColor(R.color.color_white_activity_bg));
            menuBackIcon.setImageResource(R.drawable.day_icon_article_back);
            drawerSlider.setImageResource(R.drawable.day_icon_article_movie);
            menuListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_white_activity_content_divider)));
            menuListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen_0_5dp));
            markAllDivider.setBackgroundColor(getResources().getColor(R.color.color_white_activity_content_divider));
        } else {
            menuContent.setBackgroundColor(0xFF383838);
            menuBackIcon.setImageResource(R.drawable.night_icon_article_back);
            drawerSlider.setImageResource(R.drawable.night_icon_article_movie);
            menuListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_black_activity_content_divider)));
            menuListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen_0_5dp));
            markAllDivider.setBackgroundColor(getResources().getColor(R.color.color_black_activity_content_divider));
        }
        // The menu adapter and the mark-all row follow the same mode, so their colors match the
        // drawer.
        menuAdapter.setArticleMode(articleMode);
        updateMarkAllView();
    }

    /**
     * Skipped for the signed-in user's own articles. followState -1 hides the title bar's second
     * button and drops its refresh padding. 0 shows the button with the follow label and an add
     * icon. 1 and 2 switch to the followed or mutual label with no icon. The same text and
     * background go onto followButton when the author card exists.
     */
    private void updateFollowButton(final int userId, final int followState) {
        if (userId != DataManager.getInstance().getAccountManager().getUserId()) {
            String actionTitle = "";
            Drawable left = getResources().getDrawable(R.drawable.ic_add_b);
            Drawable bg = getResources().getDrawable(R.drawable.mine_movie_already_see_shape);
            // The drawables start with the follow-state look, so a state outside -1..2 keeps them
            // with an empty label.
            final ActionTitleBar actionTitleBar = getTitleBar();
            if (followState == -1) {
                actionTitleBar.setRightButton2Visibility(View.GONE);
                actionTitleBar.setRefreshPadding(false);
            } else if (followState == 0) {
                // Only state 0 makes the second title button visible; states 1 and 2 leave its
                // visibility as it was.
                actionTitleBar.setRightButton2Visibility(View.VISIBLE);
                actionTitle = "关注";
                left = getResources().getDrawable(R.drawable.ic_add_b);
                bg = getResources().getDrawable(R.drawable.mine_movie_already_see_shape);
            } else if (followState == 1) {
                actionTitle = "已关注";
                left = null;
                bg = getResources().getDrawable(R.drawable.mine_movie_no_see_shape);
            } else if (followState == 2) {
                actionTitle = "互相关注";
                left = null;
                bg = getResources().getDrawable(R.drawable.mine_movie_no_see_shape);
            }
            // followButton is null until showArticleContent builds the author card, so the first
            // call from onSuccess updates only the title bar.
            if (followButton != null) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText(actionTitle);
                if (left != null) {
                    // Compound drawables need bounds before they are drawn; the icon's minimum
                    // size is used.
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                }
                followButton.setCompoundDrawables(left, null, null, null);
                followButton.setBackgroundDrawable(bg);
            }
            // The listeners capture the followState shown here, but onFollowClick decides from the
            // current state in articleInfo.
            actionTitleBar.setRightButton2Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFollowClick(followState);
                }
            });
            if (followButton != null) {
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowClick(followState);
                    }
                });
            }
            // State -1 drops the refresh padding above; any other state turns it back on.
            if (followState != -1) {
                actionTitleBar.setRefreshPadding(true);
            }
        }
    }

    /**
     * Does nothing until the author's personalized data is loaded. Visitors are sent to login.
     * State 0 sends a follow request with id 100. States 1 and 2 first ask for confirmation, and
     * the positive button sends an unfollow request with id 101. Both requests use this activity
     * as the callback.
     */
    private void onFollowClick(final int shownFollowState) {
        if (articleInfo != null && articleInfo.getArticleInfo() != null && articleInfo.getArticleInfo().getAuthorInfo() != null && articleInfo.getArticleInfo().getAuthorInfo().getPersonalizedData() != null) {
            if (DataManager.getInstance().getAccountManager().isVisitor()) {
                LoginNavigator.showLogin(MovieCriticActivity.this);
            } else {
                final int followState = articleInfo.getArticleInfo().getAuthorInfo().getPersonalizedData().getFollowState();
                if (followState == 0) {
                    DataManager.getInstance().getFollowManager().follow(MovieCriticActivity.this, 100, MovieCriticActivity.this, articleInfo.getArticleInfo().getAuthorInfo().getUserId());
                    EventTracker.onEvent(MovieCriticActivity.this, "articledetail_followkol");
                } else if (followState == 1 || followState == 2) {
                    DialogBuilderUtil.AlertDialogBuilder dialogBuilder = new DialogBuilderUtil.AlertDialogBuilder(MovieCriticActivity.this);
                    dialogBuilder.setMessage("不再关注这位用户？");
                    dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DataManager.getInstance().getFollowManager().unfollow(MovieCriticActivity.this, 101, MovieCriticActivity.this, articleInfo.getArticleInfo().getAuthorInfo().getUserId());
                        }
                    });
                    dialogBuilder.create().show();
                }
            }
        }
    }

    /**
     * Chooses the icon and label from the stored mode and markAllMode. The label is the "mark all"
     * text when markAllMode is true and the "cancel all" text when it is false.
     */
    private void updateMarkAllView() {
        SharedPreferences sp = AppPreferences.getPreferences(this, "common_sp");
        String articleMode = sp.getString("article_mode", "day");
        if ("day".equals(articleMode)) {
            if (markAllMode) {
                markAllIcon.setImageResource(R.drawable.day_icon_add);
                markAllTitle.setTextColor(getResources().getColor(R.color.color_black_80));
                markAllTitle.setText("全部收藏");
            } else {
                markAllIcon.setImageResource(R.drawable.day_icon_cancel);
                markAllTitle.setTextColor(getResources().getColor(R.color.color_black_80));
                markAllTitle.setText("全部取消");
            }
        } else {
            if (markAllMode) {
                markAllIcon.setImageResource(R.drawable.night_icon_add);
                markAllTitle.setTextColor(getResources().getColor(R.color.color_white_80));
                markAllTitle.setText("全部收藏");
            } else {
                markAllIcon.setImageResource(R.drawable.night_icon_cancel);
                markAllTitle.setTextColor(getResources().getColor(R.color.color_white_80));
                markAllTitle.setText("全部取消");
            }
        }
    }

    /**
     * Runs at most once, because it returns when webView already exists. It also returns when
     * there is neither a url extra nor a content URL in articleInfo. The URL extra wins over the
     * article's content URL.
     */
    private void initWebView() {
        if (webView == null) {
            if (articleUrl == null && (articleInfo == null || articleInfo.getArticleInfo() == null || articleInfo.getArticleInfo().getContentUrl() == null)) {
                return;
            }
            // The WebView item is inflated against the list but not attached; it is added as a
            // list header at the end of this method.
            View headerWeb = LayoutInflater.from(this).inflate(R.layout.activity_critic_webitem, commentListView, false);
            webView = (JSWebView) headerWeb.findViewById(R.id.webView);
            // Logs when the user scrolls to the bottom of the page.
            webView.setOnWebViewPositionListener(new JSWebView.OnWebViewPositionListener() {
                @Override
                public void onReachBottom() {
                    EventTracker.onEventValue(MovieCriticActivity.this, "articlebottomout", "articleName", articleTitle);
                }
            });
            // Keeps BridgeWebViewClient's JS-bridge handling and adds image collection when a page
            // finishes loading.
            webView.setWebViewClient(new BridgeWebViewClient(webView) {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs the image script once the page has loaded, so the bridge receives the
                    // image URLs of the rendered article.
                    view.loadUrl(imageScript);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // A page with a certificate error is not loaded; the load is cancelled.
                    handler.cancel();
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                private View customView = null;
                private float scrollTop;

                // At 100% the base load state becomes 3 and the cover is hidden 100 ms later.
                // Hiding the cover also allows shareArticle to run.
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress >= 100) {
                        setLoadState(3);
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                coverView.setVisibility(View.GONE);

                            }
                        }, 100);
                        LogUtils.debug("Web", "Web load over");
                    }
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // Saves the first list child's top offset before going full screen, so the
                    // scroll position can be restored when the custom view closes.
                    scrollTop = commentListView.getChildAt(0).getTop();
                    super.onShowCustomView(view, callback);
                    // Video full screen sets the window's FULLSCREEN flag, forces landscape and
                    // adds the video view on top of the decor view.
                    WindowManager.LayoutParams fullscreenLp = getWindow().getAttributes();
                    fullscreenLp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(fullscreenLp);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    customView = view;
                    ((ViewGroup) getWindow().getDecorView()).addView(customView);
                }

                // Undoes onShowCustomView only when a custom view is present. The scroll restore
                // is still posted in every case.
                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    if (customView != null) {
                        ((ViewGroup) getWindow().getDecorView()).removeView(customView);
                        customView = null;
                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().setAttributes(attrs);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    // Waits 300 ms, giving the rotation back to portrait time to lay out, then
                    // scrolls item 0 back to the saved offset.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentListView.setSelectionFromTop(0, (int) scrollTop);
                        }
                    }, 300);
                }
            });
            webView.setVerticalScrollBarEnabled(true);
            // JavaScript must be enabled for the image script and the bridge calls to run.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // setMixedContentMode exists only from Lollipop on; any exception from it is printed
            // and the page still loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The name "imagelistner" must match window.imagelistner in imageScript.
            webView.addJavascriptInterface(new JsImageBridge(), "imagelistner");
            SharedPreferences sp = AppPreferences.getPreferences(this, "common_sp");
            String articleMode = sp.getString("article_mode", "day");
            // Builds "<base>/<mode>?m=<urlMark>". For example, a base of "<base>" in day mode
            // gives "<base>/day?m=<urlMark>", and showTips adds "-Tips" to the end.
            String url = "";
            if (articleUrl != null) {
                url = articleUrl + "/" + articleMode + "?m=" + AppConfig.urlMark;
            } else {
                url = articleInfo.getArticleInfo().getContentUrl() + "/" + articleMode + "?m=" + AppConfig.urlMark;
            }
            if (showTips) {
                url = url + "-Tips";
            }
            LogUtils.debug("Web", "Web load url: " + url);
            webView.loadUrl(url);
            webView.setOnWebViewStateListener(this);
            // headerLayout is removed and added again so the list order becomes WebView item, then
            // cards.
            commentListView.removeHeaderView(headerLayout);
            commentListView.addHeaderView(headerWeb, null, false);
            commentListView.addHeaderView(headerLayout, null, false);
        }
    }

    /**
     * Builds the header cards once article info, related articles and read extensions have all
     * replied. It can run several times (for example, again after the author reload with id 18),
     * so each card it rebuilds is first removed from headerLayout and then inflated again.
     */
    private void showArticleContent() {
        if (articleInfoLoaded && relatedArticlesLoaded && readExtensionLoaded) {

            // The title bar shows the author only after the avatar has loaded. The avatar URL gets
            // the "-wh100" suffix.
            if (articleInfo.getArticleInfo().getAuthorInfo() != null && !isFinishing()) {
                String url = articleInfo.getArticleInfo().getAuthorInfo().getPortraitUrl() + "-wh100";
                ImageLoader.loadDrawable(this, url, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onLoadSuccess(String url, final Drawable drawable) {
                        // The image callback may come off the main thread, so the title-bar work
                        // is posted to the UI thread and skipped if the activity is finishing.
                        ThreadUtils
                                .runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            SharedPreferences sp = AppPreferences.getPreferences(getApplicationContext(), "common_sp");
                                            String articleMode = sp.getString("article_mode", "day");
                                            int titleColorId = "day".equals(articleMode) ? getResources().getColor(R.color.color_black_activity_bg) : getResources().getColor(R.color.color_white_activity_bg);
                                            ActionTitleBar actionTitleBar = getTitleBar();
                                            // Tapping the title opens the author's user page; the
                                            // mode decides whether the title text is light or
                                            // dark.
                                            actionTitleBar.titleLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Navigator.openUserPage(MovieCriticActivity.this, articleInfo.getArticleInfo().getAuthorInfo().getUserId());
                                                    EventTracker.onEvent(MovieCriticActivity.this, "article_topbarauthor");
                                                }
                                            });
                                            actionTitleBar.setTitleText(articleInfo.getArticleInfo().getAuthorInfo().getNickName());
                                            actionTitleBar.setTitleDrawable(drawable);
                                            PrivilegeUtils.showLevelIcon(articleInfo.getArticleInfo().getAuthorInfo(), actionTitleBar.levelIcon);
                                            actionTitleBar.setTitleTextColor(titleColorId);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                });
            }

            // Starts the page here when there was no url extra and the content URL is now known.
            // It does nothing if the page already exists.
            initWebView();

            // The ad card is shown only when the config switch "ENABLE_BC_ARTICLE_BOTTOM_AD" is 1.
            if (DataManager.getInstance().getConfigManager().getSwitch("ENABLE_BC_ARTICLE_BOTTOM_AD") == 1) {
                boolean hasAd = false;
                // hasAd becomes true only when an ad card from an earlier pass is removed. The
                // request, ok and show events, and the show upload, therefore happen only on later
                // passes.
                if (adCardView != null) {
                    headerLayout.removeView(adCardView);
                    hasAd = true;
                }
                if(hasAd){
                    EventTracker.onEvent(this, "Baichuan_DSP_article_request");
                }
                // Only the first "F_BANNER" item is shown. With no banners the card is not
                // rebuilt.
                final List banners = BCManager.getInstance(this).getDataByType("F_BANNER");
                if (banners != null && banners.size() > 0) {
                    if(hasAd){
                        EventTracker.onEvent(this, "Baichuan_DSP_article_request_OK");
                    }

                    BCFootBannerView shopCardView = new BCFootBannerView(this);
                    shopCardView.setData((BCData) banners.get(0));
                    shopCardView.create();
                    // A click logs an event, uploads a click (the false flag; true is used for a
                    // show) and opens the BC detail screen.
                    shopCardView.setCustomerClickListener(new BCView.OnCustomerClickListener() {
                        @Override
                        public void onCustomerClick(BCData data) {
                            EventTracker.onEvent(MovieCriticActivity.this, "Baichuan_DSP_article_click");
                            BCManager.getInstance(MovieCriticActivity.this).uploadClickOrShow(data, false);

                            BCDetailActivity.launch(getBaseContext(), data, null, null);
                        }
                    });
                    adCardView = View.inflate(this, R.layout.card_container, null);
                    ViewGroup cardContainer = (ViewGroup) adCardView.findViewById(R.id.card_container);
                    cardContainer.addView(shopCardView);

                    headerLayout.addView(adCardView);

                    if(hasAd){
                        EventTracker.onEvent(this, "Baichuan_DSP_article_show");
                        BCManager.getInstance(MovieCriticActivity.this).uploadClickOrShow((BCData) banners.get(0), true);
                    }

                    // updateAdData for the shown banner runs on a background thread.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            BCManager.getInstance(MovieCriticActivity.this).updateAdData((BCData) banners.get(0));
                        }
                    });
                }
            }

            //显示栏目

           if(articleInfo != null) {
                // Rebuilds the column card every pass, with the share row always present and the
                // column tags only when the list is non-empty.
                if(columnCardView != null){
                    headerLayout.removeView(columnCardView);
                }
                columnCardView = View.inflate(this, R.layout.activity_critic_column_item, null);
                TagListView tagListView = (TagListView) columnCardView.findViewById(R.id.tag_label);
                TextView wechatText = (TextView) columnCardView.findViewById(R.id.tv_wechat);
                TextView wechatCircleText = (TextView) columnCardView.findViewById(R.id.tv_wechat_circle);
                ImageView shareImage = (ImageView) columnCardView.findViewById(R.id.iv_share);
                // Both share texts reach on_click, which switches on the tv_wechat and
                // tv_wechat_circle ids. The share image goes through onClick to shareArticle.
                wechatText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent(MovieCriticActivity.this,"article_sharewechat_click");
                        on_click(v);
                    }
                });
               wechatCircleText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       EventTracker.onEvent(MovieCriticActivity.this,"article_sharemoments_click");
                       on_click(v);
                   }
               });
               shareImage.setOnClickListener(this);
                if(articleInfo.getColumnInfoList() != null && articleInfo.getColumnInfoList().size() > 0) {
                    tagListView.setVisibility(View.VISIBLE);
                    tagListView.setTagLayout(R.layout.activity_movie_critic_lable_tag_item);
                    List<TagItem> tagItemList = new ArrayList<TagItem>();
                    // Each column becomes a tag with its id and title, and keeps the ColumnInfo as
                    // the tag's data for the click handler.
                    for(int i=0; i<articleInfo.getColumnInfoList().size(); i++){
                        ColumnInfo columnInfo = articleInfo.getColumnInfoList().get(i);
                        TagItem tagItem = new TagItem(columnInfo.getId(), columnInfo.getTitle());
                        tagItem.setData(columnInfo);
                        tagItemList.add(tagItem);
                    }
                    tagListView.setTags(tagItemList);
                    tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                        @Override
                        public void onTagClick(View view, TagItem tagItem) {
                            // Tags without an action parameter do nothing. Otherwise the column id
                            // is set on the notify info and it is handed to the current activity,
                            // which is cast to MainActivity. Nothing happens when there is no
                            // current activity.
                            ColumnInfo columnInfo = (ColumnInfo) tagItem.getData();
                            if(columnInfo == null || columnInfo.getActParam() == null) {
                                return;
                            }
                            MessageNotifyInfo notifyInfo = columnInfo.getActParam();
                            notifyInfo.setWebviewId(columnInfo.getId());
                            MovieApplication application = (MovieApplication) MovieCriticActivity.this.getApplication();
                            MainActivity mainActivity = (MainActivity) application.getCurrentActivity();
                            if(mainActivity != null){
                                mainActivity.handleMessageNotify(notifyInfo);
                            }
                        }
                    });
                } else {
                    tagListView.setVisibility(View.GONE);
               }
               headerLayout.addView(columnCardView);
            }

            // Builds the author card. followButton is taken from it, so later updateFollowButton
            // calls also restyle this button.
            if (articleInfo.getArticleInfo() != null && articleInfo.getArticleInfo().getAuthorInfo() != null) {
                final UserInfo author = articleInfo.getArticleInfo().getAuthorInfo();
                if (authorCardView != null) {
                    headerLayout.removeView(authorCardView);
                }
                authorCardView = View.inflate(this, R.layout.card_user_follow, null);
                View layout = authorCardView.findViewById(R.id.user_avatar_layout);
                View boboLayout = authorCardView.findViewById(R.id.bobo_layout);
                ImageView avatar = (ImageView) authorCardView.findViewById(R.id.user_avatar);
                ImageView level = (ImageView) authorCardView.findViewById(R.id.level);
                TextView name = (TextView) authorCardView.findViewById(R.id.name);
                TextView label = (TextView) authorCardView.findViewById(R.id.label);
                TextView num = (TextView) authorCardView.findViewById(R.id.numm);
                followButton = (TextView) authorCardView.findViewById(R.id.follow_btnn);
                authorCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEventValue(MovieCriticActivity.this, "article_author_click", "name", author.getNickName());
                        Navigator.openKolPage(MovieCriticActivity.this, author.getUserId());
                    }
                });
                // Loads the avatar at the "-wh100" size behind a mask, with R.drawable.avatar as
                // the placeholder.
                ImageLoader.loadMaskImage(this, avatar, R.drawable.avatar, author.getPortraitUrl() + "-wh100", R.drawable.avatar_mask);
                PrivilegeUtils.showLevelIcon(author, level);
                name.setText(author.getNickName());
                label.setText(author.getAuthenticationInfo());
                if (author.getStatData() != null) {
                    // Shows the author's published count and praised count; the line is left unset
                    // when the author has no stat data.
                    num.setText("发表 " + author.getStatData().getResourceNum() + "       被点赞 " + author.getStatData().getBeenPraiseNum());
                }
                if (author.getPersonalizedData() != null) {
                    updateFollowButton(author.getUserId(), author.getPersonalizedData().getFollowState());
                }
                // The bobo layout appears only for a first-visit new user and hides itself when
                // tapped.
                if (showTips) {
                    boboLayout.setVisibility(View.VISIBLE);
                } else {
                    boboLayout.setVisibility(View.GONE);
                }
                boboLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });
                headerLayout.addView(authorCardView);
            }
            // The topic section is a divider, a title and a list that starts with one row. The
            // expand button is hidden when there is exactly one topic.
            if(articleInfo.getRelationTopicDataList() != null && articleInfo.getRelationTopicDataList().size() > 0){
                if(topicDividerView != null){
                    headerLayout.removeView(topicDividerView);
                }
                topicDividerView = View.inflate(this, R.layout.card_div_8dp, null);
                headerLayout.addView(topicDividerView);

                if(topicTitleView != null){
                    headerLayout.removeView(topicTitleView);
                }
                topicTitleView = View.inflate(this, R.layout.card_title2, null);
                TextView titleTxt = (TextView)topicTitleView.findViewById(R.id.tip_title);
                titleTxt.setText("正在热议");
                headerLayout.addView(topicTitleView);

                if (topicCardView != null) {
                    headerLayout.removeView(topicCardView);
                }
                topicCardView = View.inflate(this, R.layout.card_movie_topic, null);
                ListView listView = (ListView) topicCardView.findViewById(R.id.list);
                final TopicAdapter topicAdapter = new TopicAdapter(this);
                topicAdapter.setData(articleInfo.getRelationTopicDataList());
                topicAdapter.setShowCount(1);
                listView.setAdapter(topicAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TopicData data = (TopicData) topicAdapter.getItem(position);
                        Navigator.openTopic(MovieCriticActivity.this, data.getTopicInfo().getTopicId());
                    }
                });
                final TextView expand = (TextView) topicCardView.findViewById(R.id.expand);
                if (1 == articleInfo.getRelationTopicDataList().size()) {
                    expand.setVisibility(View.GONE);
                } else {
                    expand.setText("展开全部");
                    expand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switches between one row and all rows. topicsExpanded is a field, so
                            // its value survives a rebuild while the adapter starts again at one
                            // row.
                            if (topicsExpanded) {
                                topicAdapter.setShowCount(1);
                                expand.setText("展开全部");
                            } else {
                                topicAdapter.setShowCount(articleInfo.getRelationTopicDataList().size());
                                expand.setText("收起");
                            }
                            topicsExpanded = !topicsExpanded;
                        }
                    });
                }
                headerLayout.addView(topicCardView);
            }

            // The related section has a divider, a title and a list; the server title is used when
            // it is not empty.
            if (relatedArticles != null && relatedArticles.size() > 0) {
                if (relatedDividerView != null) {
                    headerLayout.removeView(relatedDividerView);
                }
                relatedDividerView = View.inflate(this, R.layout.card_div_8dp, null);
                headerLayout.removeView(relatedDividerView);
                headerLayout.addView(relatedDividerView);

                if (relatedTitleView != null) {
                    headerLayout.removeView(relatedTitleView);
                }
                relatedTitleView = View.inflate(this, R.layout.card_title2, null);
                if (!TextUtils.isEmpty(relatedArticlesTitle)) {
                    TextView titleTxt = (TextView) relatedTitleView.findViewById(R.id.tip_title);
                    titleTxt.setText(relatedArticlesTitle);
                }
                headerLayout.addView(relatedTitleView);
                if (relatedListCardView != null) {
                    headerLayout.removeView(relatedListCardView);
                }
                relatedListCardView = View.inflate(this, R.layout.card_movie_article2, null);
                ListView listView = (ListView) relatedListCardView.findViewById(R.id.list);
                final RelatedArticleAdapter relatedAdapter = new RelatedArticleAdapter(this);
                relatedAdapter.setData(relatedArticles);
                listView.setAdapter(relatedAdapter);
                relatedAdapter.setOnItemActionListener(new RelatedArticleAdapter.OnItemActionListener() {
                    @Override
                    public void onArticleClick(int relatedId, String relatedTitle, int type) {
                        // Related articles open with source code 14, which onPause and
                        // reportArticleOpen map to the related-article events. Type 0 opens an
                        // article and type 1 opens a YD article.
                        if (type == 0) {
                            Navigator.openArticle(MovieCriticActivity.this, relatedId, 14, relatedTitle);
                        } else if (type == 1) {
                            Navigator.openYdArticle(MovieCriticActivity.this, relatedId, 14, relatedTitle);
                        }
                        EventTracker.onEventValue(MovieCriticActivity.this, "article_hasrelative", "articleName", articleTitle);
                    }
                });
                TextView expand = (TextView) relatedListCardView.findViewById(R.id.expand);
                expand.setVisibility(View.GONE);
                headerLayout.addView(relatedListCardView);
            }

            // Read extensions scroll horizontally. A click passes the item's notify info to
            // MainActivity when it is the current activity.
            if (readExtensions != null && readExtensions.size() > 0) {
                if (readExtensionCardView != null) {
                    headerLayout.removeView(readExtensionCardView);
                }
                readExtensionCardView = View.inflate(this, R.layout.card_read_extension, null);
                if (!TextUtils.isEmpty(readExtensionTitle)) {
                    TextView titleText = (TextView) readExtensionCardView.findViewById(R.id.tip_title);
                    titleText.setText(readExtensionTitle);
                }
                RecyclerView recyclerView = (RecyclerView) readExtensionCardView.findViewById(R.id.recycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                final ReadExtensionAdapter readExtensionAdapter = new ReadExtensionAdapter(this);
                recyclerView.setAdapter(readExtensionAdapter);
                readExtensionAdapter.setData(readExtensions);
                readExtensionAdapter.setOnItemClickListener(new ReadExtensionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(MessageNotifyInfo info) {
                        MovieApplication app = (MovieApplication) getApplication();
                        MainActivity mainActivity = (MainActivity) app.getCurrentActivity();
                        if(mainActivity != null && info != null){
                            mainActivity.handleMessageNotify(info);
                        }
                    }
                });
                headerLayout.addView(readExtensionCardView);
            }

            //评论
            if (commentDividerView != null) {
                headerLayout.removeView(commentDividerView);
            }
            commentDividerView = View.inflate(this, R.layout.card_div_8dp, null);
            headerLayout.addView(commentDividerView);

            if (commentTitleView != null) {
                headerLayout.removeView(commentTitleView);
            }
            commentTitleView = View.inflate(this, R.layout.card_comment_title, null);
            commentTitleText = (TextView) commentTitleView.findViewById(R.id.comment_title);
            commentTabIndicator = commentTitleView.findViewById(R.id.comment_tip);
            newCommentTab = (TextView) commentTitleView.findViewById(R.id.comment_new);
            newCommentTab.setOnClickListener(this);
            hotCommentTab = (TextView) commentTitleView.findViewById(R.id.comment_hot);
            hotCommentTab.setOnClickListener(this);

            // These calls need commentTitleText and commentTabIndicator from the card just
            // inflated; updateCommentTab would fail if it ran before them.
            updateCommentCount();
            updateCommentTab();
            headerLayout.addView(commentTitleView);

            // The dock praise and collect views are refreshed from articleInfo. Later praise and
            // collect changes are set by onClick and by the personal-data reply (id 6).
            updatePraiseCount();
            updatePraiseCollectIcons();

            menuAdapter.setArticleTitle(articleInfo.getArticleInfo().getTitle());

        }
    }

    @Override
    protected boolean hasTitleBarShadow() {
        return false;
    }

    /**
     * Object exposed to the page as "imagelistner". getImage is called on a WebView thread, so the
     * list is changed on the UI thread.
     */
    private class JsImageBridge {
        public JsImageBridge() {
        }

        @JavascriptInterface
        public void getImage(final String[] urlList) {
            ThreadUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // A null or empty array keeps the previous list. Otherwise the list is
                    // replaced by the non-empty URLs, in page order.
                    if (urlList != null && urlList.length > 0) {
                        imageUrls.clear();
                        for (int i = 0; i < urlList.length; i++) {
                            if (!TextUtils.isEmpty(urlList[i])) {
                                imageUrls.add(urlList[i]);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Follows changes made anywhere in the app: when the user is this article's author, the stored
     * follow state and both follow buttons are updated.
     */
    @Override
    public void onFollowStateChanged(int userId, int followState) {
        if (articleInfo != null) {
            if (articleInfo.getArticleInfo() != null && articleInfo.getArticleInfo().getAuthorInfo() != null && articleInfo.getArticleInfo().getAuthorInfo().getUserId() == userId && articleInfo.getArticleInfo().getAuthorInfo().getPersonalizedData() != null) {
                articleInfo.getArticleInfo().getAuthorInfo().getPersonalizedData().setFollowState(followState);
                updateFollowButton(userId, followState);
            }
        }
    }

    @Override
    public void onUserFlagChanged(int userId, boolean isPlayGif) {

    }

    /**
     * Opens the gallery at the tapped image. With an empty list, a non-empty URL becomes the only
     * entry. Otherwise the index is the first matching URL, or 0 if none matches. For example,
     * urls [a, b, c] and a tap on "b" open at index 1. A ".gif" anywhere in the URL logs the gif
     * type; anything else, including null, logs jpg.
     */
    private void openImageGallery(final String imageUrl) {
        int index = 0;
        if (imageUrls.size() <= 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            } else {
                imageUrls.add(imageUrl);
            }
        } else {
            if (!TextUtils.isEmpty(imageUrl)) {
                int count = imageUrls.size();
                for (int i = 0; i < count; i++) {
                    if (imageUrls.get(i).equals(imageUrl)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent(this, MovieImagesGalleryActivity.class);
        intent.putStringArrayListExtra("images", imageUrls);
        intent.putExtra("position", index);
        intent.putExtra("isArticle", true);
        startActivity(intent);
        if (imageUrl != null && imageUrl.contains(".gif")) {
            EventTracker.onEventValue(this, "article_picture", "type", "gif");
        } else {
            EventTracker.onEventValue(this, "article_picture", "type", "jpg");
        }
    }

    /**
     * With a comment count above 0 the title shows "(n)", the dock shows n capped as "999+" (so
     * 1000 shows "999+") and the filled comment icon is used. Otherwise the count is hidden and
     * the card icon is used. The null checks let it run before the comment card exists.
     */
    private void updateCommentCount() {
        if (articleInfo != null && articleInfo.getStatData() != null && articleInfo.getStatData().getCommentNum() > 0) {
            if (commentTitleText != null) {
                commentTitleText.setText("评论(" + articleInfo.getStatData().getCommentNum() + ")");
            }
            if (commentCountText != null) {
                commentCountText.setVisibility(View.VISIBLE);
                if (articleInfo.getStatData().getCommentNum() > 999) {
                    commentCountText.setText("999+");
                } else {
                    commentCountText.setText(articleInfo.getStatData().getCommentNum() + "");
                }
            }
            if (commentDockIcon != null) {
                commentDockIcon.setImageResource(R.drawable.ic_comment_24_n);
            }
        } else {
            if (commentTitleText != null) {
                commentTitleText.setText("评论");
            }
            if (commentCountText != null) {
                commentCountText.setVisibility(View.GONE);
            }
            if (commentDockIcon != null) {
                commentDockIcon.setImageResource(R.drawable.ic_commentcard_24_n);
            }
        }
    }

    /**
     * The indicator background shows which tab is active: left for new comments, right for hot
     * comments.
     */
    private void updateCommentTab() {
        if (showingNewComments) {
            commentTabIndicator.setBackgroundResource(R.drawable.icon_comment_left);
        } else {
            commentTabIndicator.setBackgroundResource(R.drawable.icon_comment_right);
        }
    }

    /**
     * A praised article shows the pressed like icon; otherwise the plain icon is used whatever the
     * praise count. The collect icon follows beenCollected in the same way. Requires articleInfo
     * to be non-null.
     */
    private void updatePraiseCollectIcons() {
        if (articleInfo.getPersonalizedData() != null && articleInfo.getPersonalizedData().beenPraised()) {
            praiseIcon.setImageResource(R.drawable.ic_like_24_p);
        } else {
            if (articleInfo.getStatData() == null || articleInfo.getStatData().getPraiseNum() == 0) {
                praiseIcon.setImageResource(R.drawable.ic_like_24_n);
            } else {
                praiseIcon.setImageResource(R.drawable.ic_like_24_n);
            }
        }

        if (articleInfo.getPersonalizedData() != null && articleInfo.getPersonalizedData().beenCollected()) {
            collectIcon.setImageResource(R.drawable.ic_collection_24_p);
        } else {
            collectIcon.setImageResource(R.drawable.ic_collection_24_b_n);
        }
    }

    /**
     * Shows the praise count when it is above 0, capped as "999+"; otherwise the view is
     * INVISIBLE, so it keeps its space in the dock.
     */
    private void updatePraiseCount() {
        if (articleInfo.getStatData() != null && articleInfo.getStatData().getPraiseNum() > 0) {
            praiseCountText.setVisibility(View.VISIBLE);
            if (articleInfo.getStatData().getPraiseNum() > 999) {
                praiseCountText.setText("999+");
            } else {
                praiseCountText.setText(articleInfo.getStatData().getPraiseNum() + "");
            }
        } else {
            praiseCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the active list on the adapter again, because other screens may have changed shared
     * comment objects. It also resumes the page and the BC player, restarts the stay timer and
     * reports a view code chosen by the article type.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (commentAdapter != null) {
            if (showingNewComments) {
                commentAdapter.setData(newComments);
            } else {
                commentAdapter.setData(hotComments);
            }
        }
        if (webView != null) {
            webView.onResume();
        }
        BCPlayerInstance.onViewResume();
        resumeTime = System.currentTimeMillis();
        ActionRecorder actionRecorder = DataManager.getInstance().getActionRecorder();
        if (articleType == 0) {
            actionRecorder.report(2, 0, articleId + "", 1, 0);
        } else if (1 == articleType) {
            actionRecorder.report(3, 0, articleId + "", 1, 0);
        }
        // A quick login started from the page (actType 8) that succeeded is reported back to the
        // page with the user's info.
        if(waitingQuickLogin && !DataManager.getInstance().getAccountManager().isVisitor()) {
            notifyWebLogin();
        }
        waitingQuickLogin = false;
    }


    /**
     * Sends the stay time in milliseconds, measured from the last onResume. Some fromType codes
     * add an ActionRecorder report with the stay time and an event with the duration. Some add
     * only an event, and only once article info exists. Codes 19, 52, 56 and 55 report with a stay
     * time of 0. The general report and "article" duration event at the end always run.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        BCPlayerInstance.onViewPause();
        int stayTime = (int) (System.currentTimeMillis() - resumeTime);
        ActionRecorder actionRecorder = DataManager.getInstance().getActionRecorder();
        if (fromType != 0) {
            if (7 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromtodayfilmreview", "articleId", articleId + "", stayTime);
            } else if (1 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromtodayfilmlist", "articleId", articleId + "", stayTime);
            } else if (12 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromdiscover", "articleId", articleId + "", stayTime);
                // Source 12 also sends the per-type view report with the stay time.
                if (articleType == 0) {
                    actionRecorder.report(2, fromType, articleId + "", 1, stayTime);
                } else if (1 == articleType) {
                    actionRecorder.report(3, fromType, articleId + "", 1, stayTime);
                }
            } else if(5 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromviewguide", "articleId", articleId + "", stayTime);
            } else if(14 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromrelatedarticle", "articleId", articleId + "", stayTime);
            } else if(26 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromongoing", "articleId", articleId + "", stayTime);
            } else if(27 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromupcoming", "articleId", articleId + "", stayTime);
            } else if(28 == fromType) {
                // Events for sources 28, 46, 38, 40, 50, 47, 51, 42 and 41 need the article title,
                // so they are skipped when article info never arrived.
                if(articleInfo != null) {
                    actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                    EventTracker.onEventValuesDuration(this, "article_fromvideo",
                            new String[]{"articleId", "articleTitle"},
                            new String[]{articleId + "", articleInfo.getArticleInfo().getTitle()}, stayTime);
                }
            } else if(49 == fromType) {
                actionRecorder.report(29, fromType, articleId + "", 1, stayTime);
                EventTracker.onEventDuration(this, "article_fromviewguide", "articleId", articleId + "", stayTime);
            } else if(46 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_fromrecommend_hot_review",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(38 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_fromrecommend_review",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(40 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_fromrecommend_7days",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(50 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_fromrecommend_30days",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(47 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_fromrecommendvideo_7days",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(51 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_fromrecommendvideo_30days",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(42 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_fromrecommend_hot_video",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(41 == fromType) {
                if(articleInfo != null) {
                    EventTracker.onEventDuration(MovieCriticActivity.this, "article_from_author",
                            "articleTitle",articleInfo.getArticleInfo().getTitle(), stayTime);
                }
            } else if(19 == fromType) {
                if (articleType == 0) {
                    actionRecorder.report(29, 19, articleId + "", 1, 0);
                }
            } else if(52 == fromType) {
                actionRecorder.report(29, 52, articleId + "", 1, 0);
            } else if(56 == fromType) {
                if (articleType == 0) {
                    actionRecorder.report(29, 56, articleId + "", 1, 0);
                }
            }else if(55 == fromType) {
                if (articleType == 0) {
                    actionRecorder.report(82, 55, articleId + "", 1, 0);
                } else if (1 == articleType) {
                    actionRecorder.report(82, 55, articleId + "", 1, 0);
                }
            } else if(1000 == fromType) {
                if(articleInfo != null && articleInfo.getArticleInfo() != null && articleInfo.getArticleInfo().getTitle() != null) {
                    EventTracker.onEventValue(MovieCriticActivity.this, "article_fromkolpersonalpage",
                            "articleName", articleInfo.getArticleInfo().getTitle());
                }
            }
        }
        actionRecorder.report(29, 0, articleId + "", 1, stayTime);
        EventTracker.onEventValuesDuration(this, "article",
                new String[]{"articleId", "visitor"},
                new String[]{articleId + "", DataManager.getInstance().getAccountManager().isVisitor() ? "1" : "0"}, stayTime);
    }

    /**
     * Back first closes an open drawer, then goes back in the WebView history, and only then
     * leaves. When it leaves, navigateOnBack decides whether the main screen is opened first, and
     * the keyboard is hidden before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                if(navigateOnBack) {
                    Navigator.returnToMain(this, 1);
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && webView != null) {
                    inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Removes this activity as the callback from every manager it used, and removes the three
     * listeners added in onCreate. Then it stops and destroys the WebView after turning JavaScript
     * off; any failure of destroy is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().getCommentManager().removeCallback(this);
        DataManager.getInstance().getMovieManager().removeCallback(this);
        DataManager.getInstance().getArticleManager().removeCallback(this);
        DataManager.getInstance().getAccountManager().removeCallback(this);
        DataManager.getInstance().getFollowManager().removeCallback(this);
        DataManager.getInstance().getPersonalDataManager().removeCallback(this);
        DataManager.getInstance().removeAccountListener(this);
        DataManager.getInstance().removePraiseListener(this);
        DataManager.getInstance().removeUserDataListener(this);
        if (webView != null) {
            if (webView.getParent() != null) {
                commentListView.removeHeaderView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
            }
        }
        BCPlayerInstance.onViewDestroy();
    }

    /**
     * The base reload action starts the same three requests as onCreate.
     */
    @Override
    public void onReload() {
        super.onReload();
        loadArticleData();
    }

    /**
     * Requests the first page (start 0, pageSize rows) of hot comments with request id 11. The
     * last argument is 3 for hot and 2 for new.
     */
    private void loadHotComments() {
        DataManager.getInstance().getCommentManager().loadComments(11, this, articleType, articleId, 0, pageSize, 3);
    }

    /**
     * Reloads the first page of the visible tab: id 10 for new comments, id 11 for hot comments.
     */
    private void loadComments() {
        CommentManager commentManager = DataManager.getInstance().getCommentManager();
        if (showingNewComments) {
            commentManager.loadComments(10, this, articleType, articleId, 0, pageSize, 2);
        } else {
            commentManager.loadComments(11, this, articleType, articleId, 0, pageSize, 3);
        }
    }

    /**
     * Each loader returns true when it starts a request. Only then is its flag cleared and, for
     * the first two, the load state set to 0. The read-extension category maps article type 0 to 1
     * and type 1 to 2, with 0 for anything else, and asks for 5 items.
     */
    private void loadArticleData() {
        CommentManager commentManager = DataManager.getInstance().getCommentManager();
        if (commentManager.loadArticleInfo(0, this, articleType, articleId)) {
            setLoadState(0);
            articleInfoLoaded = false;
        }
        if (DataManager.getInstance().getArticleManager().loadRelatedArticles(2, this, 0, 10, articleId)) {
            setLoadState(0);
            relatedArticlesLoaded = false;
        }

        int categoryId = 0;
        if(articleType == 0) {
            categoryId = 1;
        } else if(articleType == 1) {
            categoryId = 2;
        }
        if (commentManager.loadReadExtensions(3, this, articleId, categoryId, 5)) {
            readExtensionLoaded = false;
        }
    }

    /**
     * Requests the next page of the visible tab from its stored start, for example offset 20 after
     * the first page.
     */
    private void loadMoreComments() {
        CommentManager commentManager = DataManager.getInstance().getCommentManager();
        if (showingNewComments) {
            commentManager.loadComments(10, this, articleType, articleId, newCommentStart, pageSize, 2);
        } else {
            commentManager.loadComments(11, this, articleType, articleId, hotCommentStart, pageSize, 3);
        }
    }

    /**
     * Routes every reply by request id. 0 and 1 are article info, 10 and 11 are comment pages, 12
     * is a new comment and 16 a reply, 13 a comment praise, 18 the author, 6 personal data, 2
     * related articles and 3 read extensions.
     */
    @Override
    public void onSuccess(LoadResult result) {
        int type = result.getRequestId();
        if (type == 0 || 1 == type) {
            // Article info is replaced on both the first load (0) and a refresh (1). The author's
            // user info is then requested with id 18, and its reply rebuilds the cards.
            articleInfo = (MovieArticleInfoEx) result.getData();
            if (articleInfo != null && articleInfo.getArticleInfo() != null) {
                articleTitle = articleInfo.getArticleInfo().getTitle();
                UserInfo author = articleInfo.getArticleInfo().getAuthorInfo();
                if (author != null) {
                    if (author != null && author.getPersonalizedData() != null) {
                        updateFollowButton(author.getUserId(), author.getPersonalizedData().getFollowState());
                    }
                    DataManager.getInstance().getAccountManager().loadUserInfo(18, this, author.getUserId());
                }
            }

            // Any missing level of the author chain throws; the exception is caught and printed,
            // and the adapter keeps its old author id.
            try {
                commentAdapter.setAuthorId(articleInfo.getArticleInfo().getAuthorInfo().getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the first load (id 0) marks the info loaded, builds the content and asks for
            // the article's personal data (id 6) with a key of type 1 or 2. A refresh (id 1) only
            // ends the list's refresh animation.
            if (type == 0) {
                LogUtils.debug("Web", "Web load info over");
                articleInfoLoaded = true;
                showArticleContent();
                if(articleInfo != null) {
                    List<String> ids = new ArrayList<String>();
                    if(articleType == 0) {
                        ids.add(MovieDataUtils.getTypedResourceKey(articleInfo, 1));
                        DataManager.getInstance().getPersonalDataManager().loadPersonalData(6, this, ids);
                    } else if(articleType == 1) {
                        ids.add(MovieDataUtils.getTypedResourceKey(articleInfo, 2));
                        DataManager.getInstance().getPersonalDataManager().loadPersonalData(6, this, ids);
                    }
                }
            } else if (1 == type) {
                commentListView.finishRefresh(true, false);
            }
            // Both the first load and a refresh reload the first hot-comment page and try the
            // one-time open report.
            loadHotComments();
            reportArticleOpen();
        } else if (10 == type) {
            newCommentsLoaded = true;
            CommentInfoGroup group = (CommentInfoGroup) result.getData();
            if (group.getStartIndex() == 0) {
                newComments.clear();
            }
            if (group.getCommentList() != null) {
                int count = group.getCommentList().size();
                for (int i = 0; i < count; i++) {
                    CommentInfo ci = group.getCommentList().get(i);
                    if (!containsComment(newComments, ci)) {
                        newComments.add(ci);
                    }
                }
            }
            newCommentStart = group.getStartIndex() + pageSize;
            newCommentHasMore = group.hasMore();
            hotCommentNum = group.getHotNum();
            // The list view and adapter change only when the new tab is visible. finishRefresh is
            // used for the first page and finishLoadMore for later pages. The load-more listener
            // is set only while there are more pages.
            if (showingNewComments) {
                if (group.getStartIndex() == 0) {
                    commentListView.finishRefresh(true, newCommentHasMore);
                } else {
                    commentListView.finishLoadMore(true, newCommentHasMore);
                }
                commentListView.setCanLoadMore(newCommentHasMore);
                if (newCommentHasMore) {
                    commentListView.setOnLoadMoreListener(
                            new com.ixvalix.component.refresh.RefreshListView.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreComments();
                                }
                            });
                }
                commentAdapter.setData(newComments);
                if (group.getStartIndex() == 0) {
                    commentAdapter.setHotNum(group.getHotNum());
                }
            }
        } else if (11 == type) {
            hotCommentsLoaded = true;
            CommentInfoGroup group = (CommentInfoGroup) result.getData();
            if (group.getStartIndex() == 0) {
                hotComments.clear();
            }
            if (group.getCommentList() != null) {
                int count = group.getCommentList().size();
                for (int i = 0; i < count; i++) {
                    CommentInfo ci = group.getCommentList().get(i);
                    if (!containsComment(hotComments, ci)) {
                        hotComments.add(ci);
                    }
                }
            }
            hotCommentStart = group.getStartIndex() + pageSize;
            hotCommentHasMore = group.hasMore();
            hotCommentNum = group.getHotNum();
            if (!showingNewComments) {
                if (group.getStartIndex() == 0) {
                    commentListView.finishRefresh(true, hotCommentHasMore);
                } else {
                    commentListView.finishLoadMore(true, hotCommentHasMore);
                }
                commentListView.setCanLoadMore(hotCommentHasMore);
                if (hotCommentHasMore) {
                    commentListView.setOnLoadMoreListener(
                            new com.ixvalix.component.refresh.RefreshListView.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    loadMoreComments();
                                }
                            });
                }
                commentAdapter.setData(hotComments);
                if (group.getStartIndex() == 0) {
                    commentAdapter.setHotNum(group.getHotNum());
                }
            }
        } else if (12 == type) {
            if (articleInfo == null) {
                articleInfo = new MovieArticleInfoEx();
            }
            if (articleInfo.getStatData() == null) {
                MovieArticleStateData statData = new MovieArticleStateData();
                articleInfo.setStatData(statData);
            }
            MovieArticleStateData statData = articleInfo.getStatData();
            statData.setCommentNum(statData.getCommentNum() + 1);
            updateCommentCount();
            if (showingNewComments) {
                // The insert index is the first visible position minus one, at least 0 and at
                // least hotCommentNum. For example, first visible 5 with hotCommentNum 3 gives 4,
                // and first visible 0 with hotCommentNum 3 gives 3. An index past the list end
                // throws, and the comment then goes to the top.
                int index = Math.min(commentListView.getFirstVisiblePosition(), newComments.size());
                index = index - 1;
                index = index < 0 ? 0 : index;
                index = Math.max(index, hotCommentNum);
                CommentInfo ci = (CommentInfo) result.getData();
                try {
                    newComments.add(index, ci);
                } catch (Exception e) {
                    newComments.add(0, ci);
                }
                commentAdapter.setData(newComments);
            } else {
                // While the hot tab is showing, a copy made by a JSON round trip is put at the
                // head of newComments when that list has loaded, so the two lists never share one
                // object.
                if (newCommentsLoaded) {
                    String json = ((CommentInfo) result.getData()).toJson();
                    CommentInfo ci = CommentInfo.fromJson(json, CommentInfo.class);
                    newComments.add(0, ci);
                }
                int index = Math.min(commentListView.getFirstVisiblePosition(), hotComments.size());
                index = index - 1;
                index = index < 0 ? 0 : index;
                index = Math.max(index, hotCommentNum);
                CommentInfo ci = (CommentInfo) result.getData();
                try {
                    hotComments.add(index, ci);
                } catch (Exception e) {
                    hotComments.add(0, ci);
                }
                commentAdapter.setData(hotComments);
            }
            setLoadState(3);
            clearCommentInput();
        } else if (16 == type) {
            if (replyComment != null && replyRootComment != null) {
                CommentInfo ci = (CommentInfo) result.getData();
                ci.setParentCommentUserInfo(replyComment.getUserInfo());
                String json = ci.toJson();
                long id = replyRootComment.getId();

                int count = newComments.size();
                for (int i = 0; i < count; i++) {
                    CommentInfo t = newComments.get(i);
                    if (t.getId() == id) {
                        t.setSubCommentCount(t.getSubCommentCount() + 1);
                        ci = CommentInfo.fromJson(json, CommentInfo.class);
                        t.addSubComment(replyComment, ci);
                        break;
                    }
                }
                count = hotComments.size();
                for (int i = 0; i < count; i++) {
                    CommentInfo t = hotComments.get(i);
                    if (t.getId() == id) {
                        t.setSubCommentCount(t.getSubCommentCount() + 1);
                        ci = CommentInfo.fromJson(json, CommentInfo.class);
                        t.addSubComment(replyComment, ci);
                        break;
                    }
                }
            }
            // The reply targets are cleared and the visible list is set again whether or not a
            // root comment was found.
            setLoadState(3);
            replyComment = null;
            replyRootComment = null;
            if (showingNewComments) {
                commentAdapter.setData(newComments);
            } else {
                commentAdapter.setData(hotComments);
            }
            clearCommentInput();
        } else if (13 == type) {
            commentAdapter.notifyDataSetChanged();
        } else if (18 == type) {
            UserInfoEx user = (UserInfoEx) result.getData();
            articleInfo.getArticleInfo().setAuthorInfo(user.getUserInfo());
            showArticleContent();
        } else if (6 == type) {
            if(articleInfo != null) {
                ResourcePersonalData personalData = (ResourcePersonalData) result.getData();
                String key = MovieDataUtils.getResourceKey(articleInfo);
                if(articleType == 0) {
                    key = MovieDataUtils.getTypedResourceKey(articleInfo, 1);
                } else if(articleType == 1){
                    key = MovieDataUtils.getTypedResourceKey(articleInfo, 2);
                }
                PersonalData p = personalData.getPersonalData1().get(key);
                StatData s = personalData.getStatData1().get(key);
                if(MovieDataUtils.mergePersonalData(articleInfo, p, s) instanceof MovieArticleInfoEx) {
                    articleInfo = (MovieArticleInfoEx) MovieDataUtils.mergePersonalData(articleInfo, p, s);
                    updatePraiseCount();
                    updatePraiseCollectIcons();
                }
            }
        } else if (2 == type) {
            MovieArticleListInfo collect = (MovieArticleListInfo) result.getData();
            relatedArticlesTitle = collect.getTitle();
            relatedArticles = collect.getRelatedArticleList();
            relatedArticlesLoaded = true;
            showArticleContent();
        } else if (3 == type) {
            readExtensionLoaded = true;
            ReadExtensionInfoGroup group = (ReadExtensionInfoGroup) result.getData();
            readExtensions = group.getReadExtensionList();
            readExtensionTitle = group.getTitle();
            showArticleContent();
        }
    }

    /**
     * Linear search by comment id; used to drop rows a later page repeats.
     */
    private boolean containsComment(ArrayList<CommentInfo> list, CommentInfo ci) {
        boolean find = false;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            CommentInfo tmp = list.get(i);
            if (tmp.getId() == ci.getId()) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * On article-info failure, error code 18 shows the server message and sets load state 2. Other
     * errors set state 1 only when there is no url extra, because with one the page keeps loading.
     * Related and read-extension failures still set their flags, so the content is built without
     * them.
     */
    @Override
    public void onFailure(LoadResult result) {
        int type = result.getRequestId();
        if (type == 0) {
            if (18 == result.getErrorCode()) {
                Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                setLoadState(2);
            } else {
                if (articleUrl == null) {
                    setLoadState(1);
                }
            }
        } else if (1 == type) {
            commentListView.stopRefresh(false);
        } else if (2 == type) {
            relatedArticlesLoaded = true;
            showArticleContent();
        } else if (3 == type) {
            readExtensionLoaded = true;
            showArticleContent();
        } else if (10 == type) {
            commentListView.finishRefresh(false, newCommentHasMore);
        } else if (11 == type) {
            commentListView.finishRefresh(false, hotCommentHasMore);
        } else if (12 == type || 16 == type) {
            setLoadState(3);
            replyComment = null;
            replyRootComment = null;
        }
    }

    /**
     * Applies a praise change only to this article, and only when the stored state differs from
     * the new one. A repeated call therefore does not count twice. The count goes up or down by
     * one, and a stat object is created if missing. The dock views are refreshed by the caller.
     */
    @Override
    public void onResourcePraiseChanged(int resId, int resType, boolean givePraise) {
        if (articleInfo != null && articleInfo.getArticleInfo().getId() == resId && articleType == resType && articleInfo.getPersonalizedData() != null && articleInfo.getPersonalizedData().beenPraised() != givePraise) {
            articleInfo.getPersonalizedData().setPraised(givePraise);
            if (articleInfo.getStatData() == null) {
                articleInfo.setStatData(new MovieArticleStateData());
            }
            if (givePraise) {
                articleInfo.getStatData().setPraiseNum(articleInfo.getStatData().getPraiseNum() + 1);
            } else {
                articleInfo.getStatData().setPraiseNum(articleInfo.getStatData().getPraiseNum() - 1);
            }
        }
    }

    @Override
    public void onResourceCollectChanged(int resId, boolean collected) {

    }

    @Override
    public void onImagePraiseChanged(long imageId, boolean givePraise) {

    }

    @Override
    public void onImageCollectChanged(long imageId, boolean collected) {

    }

    @Override
    public void onMoviePraiseChanged(int movieId, boolean givePraise) {

    }

    @Override
    public void onSubResourcePraiseChanged(int resId, long imageId, boolean givePraise) {

    }

    /**
     * Applies a comment praise change to the first matching comment in each list, but only when
     * its stored state differs. The count goes up or down by one, and the adapter is notified.
     * Giving praise also logs an event once the article is loaded.
     */
    @Override
    public void onCommentPraiseChanged(long commentId, boolean givePraise) {
        int count = newComments.size();
        for (int i = 0; i < count; i++) {
            CommentInfo ci = newComments.get(i);
            if (ci.getId() == commentId && ci.beenPraised() != givePraise) {
                ci.setBeenPraised(givePraise);
                if (givePraise) {
                    ci.setPraiseCount(ci.getPraiseCount() + 1);
                } else {
                    ci.setPraiseCount(ci.getPraiseCount() - 1);
                }
                commentAdapter.notifyDataSetChanged();
                break;
            }
        }
        count = hotComments.size();
        for (int i = 0; i < count; i++) {
            CommentInfo ci = hotComments.get(i);
            if (ci.getId() == commentId && ci.beenPraised() != givePraise) {
                ci.setBeenPraised(givePraise);
                if (givePraise) {
                    ci.setPraiseCount(ci.getPraiseCount() + 1);
                } else {
                    ci.setPraiseCount(ci.getPraiseCount() - 1);
                }
                commentAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (articleInfo != null && articleInfo.getArticleInfo() != null && givePraise) {
            EventTracker.onEventValue(MovieCriticActivity.this, "article_commentslike", "articleName", articleInfo.getArticleInfo().getTitle());
        }
    }

    /**
     * Comments with isIrrigated set show a toast instead of opening a page. Otherwise the user id
     * comes from the extra's resource user when present, else from the commenter, and the event
     * name depends on the article type.
     */
    @Override
    public void onUserClick(CommentInfo ci) {
        if (ci.isIrrigated()) {
            Toast.makeText(getApplicationContext(), "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            int uid = 0;
            if (ci.getExtra() != null && ci.getExtra().getResUser() != null) {
                uid = ci.getExtra().getResUser().getUserId();
            } else {
                uid = ci.getUserInfo().getUserId();
            }
            if (articleType == 0) {
                Navigator.openUserPageWithEvent(this, uid, "personalpage_fromcomment_review");
            } else if (1 == articleType) {
                Navigator.openUserPageWithEvent(this, uid, "personalpage_fromcomment_movielist");
            }
        }
    }

    @Override
    public void onCommentContentClick(CommentInfo ci) {

    }

    /**
     * Opens the page of the user being replied to, if the comment has one; isIrrigated comments
     * show the toast instead.
     */
    @Override
    public void onParentUserClick(CommentInfo ci) {
        if (ci.isIrrigated()) {
            Toast.makeText(getApplicationContext(), "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            UserInfo userInfo = ci.getParentCommentUserInfo();
            if (userInfo != null) {
                Navigator.openUserPage(this, userInfo.getUserId());
            }
        }
    }

    @Override
    public void onSubCommentListClick(CommentInfo ci) {

    }

    @Override
    public void onCommentAdded(int categoryId, int resId, CommentInfo ci) {

    }

    /**
     * Adds a pushed sub-comment under the root comment whose id equals subId, in each list, as a
     * separate JSON copy, and raises that root's sub-comment count by one.
     */
    @Override
    public void onSubCommentAdded(int categoryId, int resId, long subId, CommentInfo ci) {
        String json = ci.toJson();
        if (articleInfo.getArticleInfo() != null && articleType == resId) {
            int count = newComments.size();
            for (int i = 0; i < count; i++) {
                CommentInfo t = newComments.get(i);
                if (t.getId() == subId) {
                    t.setSubCommentCount(t.getSubCommentCount() + 1);
                    ci = CommentInfo.fromJson(json, CommentInfo.class);
                    t.addSubComment(ci);
                    break;
                }
            }
            count = hotComments.size();
            for (int i = 0; i < count; i++) {
                CommentInfo t = hotComments.get(i);
                if (t.getId() == subId) {
                    t.setSubCommentCount(t.getSubCommentCount() + 1);
                    ci = CommentInfo.fromJson(json, CommentInfo.class);
                    t.addSubComment(ci);
                    break;
                }
            }
        }
    }

    /**
     * Removes a deleted comment. First it looks for a root comment with the id in both lists; if
     * one is found, the comment count drops by one and the visible list is reset. If none is
     * found, the first root in each list that holds a sub-comment with the id loses it, and that
     * root's sub-comment count drops by one.
     */
    @Override
    public void onCommentDeleted(int categoryId, int resId, long subId) {
        if (articleInfo.getArticleInfo() != null && articleType == resId) {
            boolean deletedFromRoot = false;
            int count = newComments.size();
            for (int i = 0; i < count; i++) {
                CommentInfo ci = newComments.get(i);
                if (ci.getId() == subId) {
                    newComments.remove(ci);
                    deletedFromRoot = true;
                    break;
                }
            }

            count = hotComments.size();
            for (int i = 0; i < count; i++) {
                CommentInfo ci = hotComments.get(i);
                if (ci.getId() == subId) {
                    hotComments.remove(ci);
                    deletedFromRoot = true;
                    break;
                }
            }

            if (deletedFromRoot) {
                if (articleInfo.getStatData() == null) {
                    MovieArticleStateData statData = new MovieArticleStateData();
                    articleInfo.setStatData(statData);
                }
                MovieArticleStateData statData = articleInfo.getStatData();
                statData.setCommentNum(statData.getCommentNum() - 1);
                updateCommentCount();
                if (showingNewComments) {
                    commentAdapter.setData(newComments);
                } else {
                    commentAdapter.setData(hotComments);
                }
            }

            boolean deletedFromSub = false;
            if (!deletedFromRoot) {
                count = newComments.size();
                for (int i = 0; i < count; i++) {
                    CommentInfo ci = newComments.get(i);
                    if (ci.deleteSubComment(subId)) {
                        ci.setSubCommentCount(ci.getSubCommentCount() - 1);
                        deletedFromSub = true;
                        break;
                    }
                }
                count = hotComments.size();
                for (int i = 0; i < count; i++) {
                    CommentInfo ci = hotComments.get(i);
                    if (ci.deleteSubComment(subId)) {
                        ci.setSubCommentCount(ci.getSubCommentCount() - 1);
                        deletedFromSub = true;
                        break;
                    }
                }
            }
            if (deletedFromSub) {
                if (showingNewComments) {
                    commentAdapter.setData(newComments);
                } else {
                    commentAdapter.setData(hotComments);
                }
            }
        }
    }

    @Override
    public void onReviewCommentAdded(int categoryId, CommentInfo ci) {

    }

    @Override
    public void onReviewSubCommentAdded(int categoryId, long subId, CommentInfo ci) {

    }

    @Override
    public void onSheetCommentAdded(int categoryId, CommentInfo ci) {

    }

    @Override
    public void onSheetSubCommentAdded(int categoryId, long subId, CommentInfo ci) {

    }

    @Override
    public void onLightCommentAdded(int categoryId, CommentInfo ci) {

    }

    @Override
    public void onLightSubCommentAdded(int categoryId, long subId, CommentInfo ci) {

    }

    @Override
    public void onReviewCommentDeleted(int categoryId, long subId) {

    }

    @Override
    public void onImageCommentAdded(long subId, CommentInfo ci) {

    }

    @Override
    public void onImageSubCommentAdded(long resId, long subId, CommentInfo ci) {

    }

    @Override
    public void onImageCommentDeleted(long resId, long subId) {

    }

    @Override
    public void onSheetCommentDeleted(int categoryId, long subId) {

    }

    @Override
    public void onLightCommentDeleted(int categoryId, long subId) {

    }

    /**
     * Hides the input and posts the text: as a reply to replyComment with id 16 when a reply
     * target is set, otherwise as a new comment on the article with id 12. Load state 0 is set
     * only when the post starts.
     */
    @Override
    public void onCommentSend(String text) {
        hideCommentInput();
        if (replyComment != null) {
            if (DataManager.getInstance().getCommentManager().addComment(MovieCriticActivity.this, 16, this, articleType, replyComment.getId(), text)) {
                setLoadState(0);
            }
        } else {
            if (DataManager.getInstance().getCommentManager().addComment(MovieCriticActivity.this, 12, this, articleType, articleId, text)) {
                setLoadState(0);
            }
        }
        // After any send, back no longer opens the main screen.
        navigateOnBack = false;
    }

    @Override
    public void onCommentCancel() {
        hideCommentInput();
        replyComment = null;
        replyRootComment = null;
    }

    /**
     * Visitors go to login. Tapping one's own comment opens the delete dialog; tapping another
     * user's comment starts a top-level reply, with the hint naming the extra's resource user when
     * present, else the commenter. 140 is passed to openCommentInput here, while the bottom
     * comment box passes 500.
     */
    @Override
    public void onReplyClick(CommentInfo ci) {
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.showLogin(MovieCriticActivity.this);
        } else {
            if (ci.getUserInfo().getUserId() == DataManager.getInstance().getAccountManager().getUserId()) {
                selectedComment = ci;
                showCommentOpDialog();
            } else {
                replyComment = ci;
                replyRootComment = null;
                if (replyComment.getExtra() != null && replyComment.getExtra().getResUser() != null) {
                    setCommentHint("回复 " + replyComment.getExtra().getResUser().getNickName() + ":");
                } else {
                    setCommentHint("回复 " + replyComment.getUserInfo().getNickName() + ":");
                }
                openCommentInput(140);
                if(articleInfo != null) {
                    EventTracker.onEventValue(this, "article_commentsreply", "articleName", articleInfo.getArticleInfo().getTitle());
                }
            }
        }
    }

    /**
     * Sends a request that flips the comment's praise state with id 13 and updates the local state
     * at once when the request starts. The reply only notifies the adapter.
     */
    @Override
    public void onPraiseClick(CommentInfo ci) {
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.showLogin(MovieCriticActivity.this);
        } else {
            if (DataManager.getInstance().getCommentManager().praiseComment(MovieCriticActivity.this, 13, this, articleType, ci.getUserInfo().getUserId(), ci.getId(), !ci.beenPraised())) {
                onCommentPraiseChanged(ci.getId(), !ci.beenPraised());
            }
        }
    }

    /**
     * Like onReplyClick, but it also keeps the root comment, which the id 16 reply handler needs
     * to attach the new sub-comment.
     */
    @Override
    public void onSubReplyClick(CommentInfo root, CommentInfo reply) {
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.showLogin(MovieCriticActivity.this);
        } else {
            if (reply.getUserInfo().getUserId() == DataManager.getInstance().getAccountManager().getUserId()) {
                selectedComment = reply;
                showCommentOpDialog();
            } else {
                replyComment = reply;
                replyRootComment = root;
                setCommentHint("回复 " + replyComment.getUserInfo().getNickName() + ":");
                openCommentInput(140);
            }
        }
    }

    /**
     * Category 2 is used for article type 0 and 3 for anything else, the same mapping as
     * openCommentList.
     */
    @Override
    public void onCommentDetailClick(CommentInfo ci) {
        Navigator.openCommentDetail(this, articleType == 0 ? 2 : 3, articleInfo, ci);
    }

    /**
     * Extra types 4, 6 and 7 open a review, an article page and a YD article page by the extra's
     * resource id; other types do nothing.
     */
    @Override
    public void onExtraClick(CommentInfo ci) {
        if(ci != null && ci.getExtra() != null) {
            int type = ci.getExtra().getType();
            if (4 == type) {
                Navigator.openReview(this, ci.getExtra().getResId());
            } else if (6 == type) {
                Navigator.openArticlePage(this, ci.getExtra().getResId(), null);
            } else if (7 == type) {
                Navigator.openYdArticlePage(this, ci.getExtra().getResId(), null);
            }
        }
    }

    @Override
    public void onEmptyCommentClick() {

    }

    /**
     * Click router for the dock, the share dialog, the comment tabs, the column share image and
     * the comment delete dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
            case R.id.share_wechat:
            case R.id.share_wechat_circle:
            case R.id.share_qq:
            case R.id.share_weibo:
            case R.id.share_qqzone:
            case R.id.share_link:
                on_click(v);
                break;
            // The bottom input box needs loaded article info. Visitors go to login, and the event
            // is logged in both cases.
            case R.id.comment_input:
                if (articleInfo != null) {
                    if (DataManager.getInstance().getAccountManager().isVisitor()) {
                        LoginNavigator.showLogin(MovieCriticActivity.this);
                    } else {
                        showCommentInput();
                        openCommentInput(500);
                    }
                    EventTracker.onEventValue(MovieCriticActivity.this, "article_bottomcomment", "articleId", articleId + "");
                }
                break;
            case R.id.dockbar_comment:
                if (articleInfo != null) {
                    openCommentList();
                    EventTracker.onEventValue(MovieCriticActivity.this, "article_bottomcommentlist", "articleId", articleId + "");
                }
                break;
            // givePraise is read before the request, so the "article_like" event fires for clicks
            // that give praise, visitors included. When the request starts, the local state and
            // count change at once through onResourcePraiseChanged, and the icon and count are
            // refreshed.
            case R.id.dockbar_like:
                if (articleInfo != null && articleInfo.getPersonalizedData() != null) {
                    boolean givePraise = !articleInfo.getPersonalizedData().beenPraised();
                    if (DataManager.getInstance().getAccountManager().isVisitor()) {
                        LoginNavigator.showLogin(MovieCriticActivity.this);
                    } else {
                        if (articleInfo.getPersonalizedData() != null && DataManager.getInstance().getCommentManager().praiseArticle(14, this, articleType, articleId, !articleInfo.getPersonalizedData().beenPraised())) {
                            onResourcePraiseChanged(articleId, articleType, !articleInfo.getPersonalizedData().beenPraised());
                            if (articleInfo.getPersonalizedData().beenPraised()) {
                                praiseIcon.setImageResource(R.drawable.ic_like_24_p);
                            } else {
                                if (articleInfo.getStatData().getPraiseNum() == 0) {
                                    praiseIcon.setImageResource(R.drawable.ic_like_24_n);
                                } else {
                                    praiseIcon.setImageResource(R.drawable.ic_like_24_n);
                                }
                            }
                            updatePraiseCount();
                        }
                    }
                    if (givePraise) {
                        EventTracker.onEventValue(MovieCriticActivity.this, "article_like", "articleId", articleId + "");
                    }
                }
                break;
            // When the collect request (id 15) starts, the icon shrinks for 100 ms. The collected
            // state flips only when that animation ends, then the icon bounces back over 150 ms.
            case R.id.dockbar_save:
                if (articleInfo != null && articleInfo.getPersonalizedData() != null) {
                    if (DataManager.getInstance().getAccountManager().isVisitor()) {
                        LoginNavigator.showLogin(MovieCriticActivity.this);
                    } else {
                        if (articleInfo.getPersonalizedData() != null && DataManager.getInstance().getCommentManager().collectArticle(15, this, articleType, articleId, !articleInfo.getPersonalizedData().beenCollected())) {
                            ScaleAnimation locationAnim = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            locationAnim.setFillAfter(true);
                            locationAnim.setDuration(100);
                            locationAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    articleInfo.getPersonalizedData().setCollected(!articleInfo.getPersonalizedData().beenCollected());
                                    if (articleInfo.getPersonalizedData().beenCollected()) {
                                        collectIcon.setImageResource(R.drawable.ic_collection_24_p);
                                        // Right after collecting, and if the "follow_toast"
                                        // preference is on (it defaults to true) and the author is
                                        // not followed, FollowToastActivity opens with request
                                        // code 0; its RESULT_OK follows the author.
                                        if (AppPreferences.getDefaultPreferences(MovieCriticActivity.this).getBoolean("follow_toast", true) && articleInfo != null && articleInfo.getArticleInfo() != null && articleInfo.getArticleInfo().getAuthorInfo() != null && articleInfo.getArticleInfo().getAuthorInfo().getPersonalizedData() != null && articleInfo.getArticleInfo().getAuthorInfo().getPersonalizedData().getFollowState() == 0) {
                                            Intent intent = new Intent(MovieCriticActivity.this, FollowToastActivity.class);
                                            startActivityForResult(intent, 0);
                                        }
                                    } else {
                                        collectIcon.setImageResource(R.drawable.ic_collection_24_b_n);
                                    }
                                    ScaleAnimation locationAnim = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    locationAnim.setFillAfter(false);
                                    locationAnim.setDuration(150);
                                    locationAnim.setInterpolator(new BounceInterpolator());
                                    collectIcon.startAnimation(locationAnim);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            collectIcon.startAnimation(locationAnim);
                        }
                    }
                    // The state has not flipped yet at this point, since the flip waits for the
                    // animation, so "article_favorite" is logged for clicks that collect.
                    if (articleInfo.getPersonalizedData() != null && !articleInfo.getPersonalizedData().beenCollected()) {
                        EventTracker.onEventValues(MovieCriticActivity.this, "article_favorite",
                                new String[]{"articleId", "visitor"},
                                new String[]{articleId + "", DataManager.getInstance().getAccountManager().isVisitor() ? "1" : "0"});
                    }
                }
                break;
            // Switching tabs shows the stored list at once and loads it only on first use, then
            // makes load-more match that list's hasMore.
            case R.id.comment_new:
                showingNewComments = true;
                updateCommentTab();
                commentAdapter.setData(newComments);
                if (!newCommentsLoaded) {
                    loadComments();
                }
                commentListView.setCanLoadMore(newCommentHasMore);
                if (newCommentHasMore) {
                    commentListView.finishLoadMore(true, newCommentHasMore);
                }
                break;
            case R.id.comment_hot:
                showingNewComments = false;
                updateCommentTab();
                commentAdapter.setData(hotComments);
                if (!hotCommentsLoaded) {
                    loadComments();
                }
                commentListView.setCanLoadMore(hotCommentHasMore);
                if (hotCommentHasMore) {
                    commentListView.finishLoadMore(true, hotCommentHasMore);
                }
                break;
            case R.id.iv_share:
                EventTracker.onEvent(MovieCriticActivity.this,"article_moreshare_click");
                shareArticle();
                break;
            case R.id.act_delete:
            case R.id.act_cancel:
                on_op_click(v);
                break;
            default:
                break;
        }
    }

    /**
     * Request code 0 is the follow prompt started from the collect button. Request code 1234 is
     * the phone binding started by actType 30, and its outcome is sent to the page as 1 or 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            onFollowClick(0);
        } else if (requestCode == 1234) {
            if(resultCode == RESULT_OK) {
                notifyBindPhoneResult(1);
            } else {
                notifyBindPhoneResult(0);
            }
        }
    }

    /**
     * Sends {"code":1,"data":{"funcType":5,"result":isOk}} to the page through sendFuncResult; any
     * error is printed. webView must exist, because only the page starts this flow.
     */
    private void notifyBindPhoneResult(int isOk) {
        try {
            JSONObject resJson = new JSONObject();
            resJson.put("code", 1);
            JSONObject dataJson = new JSONObject();
            dataJson.put("funcType", 5);
            dataJson.put("result", isOk);
            resJson.put("data", dataJson);
            String json = resJson.toString();
            webView.sendFuncResult(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCommentList() {
        int categoryId = articleType == 0 ? 2 : 3;
        if (articleInfo != null) {
            Navigator.openCommentList(this, categoryId, articleInfo);
        }
    }

    /**
     * Toggles one drawer movie: a mark state above 0 sends -1 (unmark), anything else sends 1. The
     * event and report fire before the visitor check. The analytics branch at the end reads the
     * state from before the async reply.
     */
    @Override
    public void onMarkClick(final MovieInfo m) {
        EventTracker.onEventValue(MovieCriticActivity.this, "article_allcollet", "articleName", articleTitle);
        DataManager.getInstance().getActionRecorder().report(100, 57, articleId + "", 1, 0);
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.showLogin(MovieCriticActivity.this);
        } else {
            int markStatus = 1;
            if (m.getPersonalizedData() != null && m.getPersonalizedData().getMarkState() > 0) {
                markStatus = -1;
            }
            final int markState = markStatus;
            DataManager.getInstance().getMovieManager().markMovie(this, 0,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(LoadResult result) {
                            // On success every list entry with this movie id gets the new state.
                            // An unmark turns mark-all mode back on; a mark turns it off only when
                            // no movie is left with a state of 0 or lower.
                            if (mentionedMovies != null && menuAdapter != null) {
                                int count = mentionedMovies.size();
                                for (int i = 0; i < count; i++) {
                                    MovieInfo temp = mentionedMovies.get(i);
                                    if (temp.getMovieIntroInfo().getId() == m.getMovieIntroInfo().getId() && temp.getPersonalizedData() != null) {
                                        temp.getPersonalizedData().setMarkState(markState);
                                    }
                                }
                                menuAdapter.setData(mentionedMovies);
                                if (-1 != markState) {
                                    int cnt = mentionedMovies.size();
                                    boolean hasWant = false;
                                    for (int i = 0; i < cnt; i++) {
                                        MovieInfo movie = mentionedMovies.get(i);
                                        if (movie.getPersonalizedData() != null && movie.getPersonalizedData().getMarkState() <= 0) {
                                            hasWant = true;
                                            break;
                                        }
                                    }
                                    if (!hasWant) {
                                        markAllMode = false;
                                        updateMarkAllView();
                                    }
                                } else {
                                    markAllMode = true;
                                    updateMarkAllView();
                                }
                            }
                            // The page is told the new state by calling its showMovieWatched or
                            // showMovieWant function with the movie id.
                            if(webView != null) {
                                String url = "";
                                if(markState == 1) {
                                    url = "javascript:showMovieWatched(" + m.getMovieIntroInfo().getId() + ")";
                                } else {
                                    url = "javascript:showMovieWant(" + m.getMovieIntroInfo().getId() + ")";
                                }
                                webView.loadUrl(url);
                            }
                        }

                        @Override
                        public void onFailure(LoadResult result) {

                        }
                    }, m.getMovieIntroInfo().getId(), markStatus);
        }
        if (m.getPersonalizedData() != null && m.getPersonalizedData().getMarkState() > 0) {
            EventTracker.onEvent(this, "article_mentioned_cancelfavorite");
        } else {
            EventTracker.onEvent(this, "article_mentioned_favorite");
            EventTracker.onEventValues(this, "favourite", new String[]{"movieId", "movieTitle"},
                    new String[]{m.getMovieIntroInfo().getId() + "", m.getMovieIntroInfo().getTitle()});
        }
    }

    /**
     * In mark-all mode it collects movies with a state of 0 or lower and marks them (1); otherwise
     * it collects movies above 0 and unmarks them (-1). Movies without personalized data are
     * skipped. Nothing is sent when no id matches. The dataList argument is not read; the field
     * mentionedMovies is used.
     */
    public void markAllMovies(ArrayList<MovieInfo> dataList) {
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.showLogin(MovieCriticActivity.this);
        } else {
            int markStatus = 1;
            ArrayList<Integer> ids = new ArrayList<Integer>();
            if (markAllMode) {
                int count = mentionedMovies.size();
                for (int i = 0; i < count; i++) {
                    MovieInfo temp = mentionedMovies.get(i);
                    if (temp.getPersonalizedData() != null && temp.getPersonalizedData().getMarkState() <= 0) {
                        ids.add(temp.getMovieIntroInfo().getId());
                    }
                }
                markStatus = 1;
            } else {
                int count = mentionedMovies.size();
                for (int i = 0; i < count; i++) {
                    MovieInfo temp = mentionedMovies.get(i);
                    if (temp.getPersonalizedData() != null && temp.getPersonalizedData().getMarkState() > 0) {
                        ids.add(temp.getMovieIntroInfo().getId());
                    }
                }
                markStatus = -1;
            }
            int count = ids.size();
            if (ids.size() > 0) {
                int[] arrayIds = new int[count];
                for (int i = 0; i < count; i++) {
                    arrayIds[i] = ids.get(i);
                }
                final int markState = markStatus;
                DataManager.getInstance().getMovieManager().markMovies(0,
                        new ResultCallback() {

                            @Override
                            public void onSuccess(LoadResult result) {
                                // On success the mode flips and every movie with personalized data
                                // gets the new state, including ones that were not in the request.
                                // The page is then told about every movie in the list.
                                markAllMode = !markAllMode;
                                updateMarkAllView();
                                if (mentionedMovies != null && menuAdapter != null) {
                                    int count = mentionedMovies.size();
                                    for (int i = 0; i < count; i++) {
                                        MovieInfo temp = mentionedMovies.get(i);
                                        if (temp.getPersonalizedData() != null) {
                                            temp.getPersonalizedData().setMarkState(markState);
                                        }
                                    }
                                    menuAdapter.setData(mentionedMovies);
                                }
                                if (webView != null) {
                                    if (mentionedMovies != null && menuAdapter != null) {
                                        int count = mentionedMovies.size();
                                        for (int i = 0; i < count; i++) {
                                            MovieInfo temp = mentionedMovies.get(i);
                                            String url = "";
                                            if (markState == 1) {
                                                url = "javascript:showMovieWatched(" + temp.getMovieIntroInfo().getId() + ")";
                                            } else {
                                                url = "javascript:showMovieWant(" + temp.getMovieIntroInfo().getId() + ")";
                                            }
                                            webView.loadUrl(url);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(LoadResult result) {

                            }
                        }, arrayIds, markStatus);
            }
        }
        // Uses markAllMode before the async reply flips it, so the event names the action just
        // requested.
        if (markAllMode) {
            EventTracker.onEvent(this, "article_mentioned_allfavorite");
        } else {
            EventTracker.onEvent(this, "article_mentioned_allcancel");
        }
    }

    /**
     * Handles JSON requests from the page that carry an "actType". Some branches return a JSON
     * reply at once. Others answer later through result.onCallBack and return null. A bad request
     * throws into the outer catch and returns null, and so does any actType up to 30 without a
     * branch.
     */
    @Override
    public String handleJsAction(final String request, final CallBackFunction result) {
        try {
            JSONObject jsonObject = new JSONObject(request);
            final int actType = jsonObject.getInt("actType");
            // Any actType above 30 is refused with code -1.
            if(actType > 30) {
                JSONObject json = new JSONObject();
                json.put("code", -1);
                return json.toString();
            } else if(2 == actType) {
                JSONObject rootObj = new JSONObject();
                rootObj.put("code", 1);
                JSONObject dataObj = new JSONObject();
                dataObj.put("actType", actType);
                JSONObject loginInfoObj = new JSONObject();
                loginInfoObj.put("uid", AppConfig.uid);
                loginInfoObj.put("userType", AppConfig.userType);
                loginInfoObj.put("sysType",2);
                loginInfoObj.put("versionCode", AppConfig.versionCode);
                loginInfoObj.put("channelCode", AppConfig.channelCode);
                loginInfoObj.put("local", AppConfig.locale.getCountry());
                loginInfoObj.put("lang", AppConfig.locale.getLanguage());
                loginInfoObj.put("deviceId", AppConfig.deviceId);
                loginInfoObj.put("manu", AppConfig.manufacturer);
                loginInfoObj.put("model", AppConfig.model);
                loginInfoObj.put("sysVersion", AppConfig.sysVersion);
                dataObj.put("di", loginInfoObj);
                rootObj.put("data", dataObj);
                return rootObj.toString();

            }else if(8 == actType) {
                Intent intent = new Intent(this, OpenIdLoginActivity.class);
                intent.putExtra("quick", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                waitingQuickLogin = true;
            } else if(7 == actType) {
                JSONObject rootObj = new JSONObject();
                rootObj.put("code", 1);
                JSONObject dataObj = new JSONObject();
                dataObj.put("actType", actType);
                JSONObject userInfoObj = new JSONObject();
                UserInfo userInfo = DataManager.getInstance().getAccountManager().getUserInfo();
                userInfoObj.put("id", userInfo.getUserId());
                userInfoObj.put("nickname", userInfo.getNickName());
                userInfoObj.put("gender", userInfo.getGender());
                userInfoObj.put("portraitUrl", userInfo.getPortraitUrl() != null ? userInfo.getPortraitUrl() : "");
                dataObj.put("userInfo", userInfoObj);
                rootObj.put("data", dataObj);
                return rootObj.toString();
            } else if (4 == actType) {
                int movieId = jsonObject.getInt("movieId");
                int count = mentionedMovies.size();
                boolean find = false;
                for (int i = 0; i < count; i++) {
                    MovieInfo m = mentionedMovies.get(i);
                    if (m.getMovieIntroInfo().getId() == movieId) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    DataManager.getInstance().getMovieManager().loadMovieInfo(0,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(LoadResult r) {
                                    MovieInfo m = (MovieInfo) r.getData();
                                    try {
                                        JSONObject rootObj = new JSONObject();
                                        rootObj.put("code", 1);
                                        JSONObject dataObj = new JSONObject();
                                        dataObj.put("actType", actType);
                                        dataObj.put("movieInfo", toMovieJson(m));
                                        rootObj.put("data", dataObj);
                                        result.onCallBack(rootObj.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (mentionedMovies != null && menuAdapter != null) {
                                        mentionedMovies.add(m);
                                        menuAdapter.setData(mentionedMovies);
                                        drawerSlider.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(LoadResult r) {
                                    try {
                                        JSONObject rootObj = new JSONObject();
                                        rootObj.put("code", 0);
                                        rootObj.put("msg", r.getMessage());
                                        result.onCallBack(rootObj.toString());
                                    } catch (Exception e) {
                                    }
                                }
                            }, movieId
                    );
                }
                return null;
            } else if(3 == actType) {
                EventTracker.onEventValue(getApplicationContext(), "article_allcollet", "articleName", articleTitle);
                DataManager.getInstance().getActionRecorder().report(100, 4, articleId + "", 1, 0);

                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.showLogin(MovieCriticActivity.this);
                    EventTracker.onEventValues(MovieCriticActivity.this, "addfavorite_fromfilmcard",
                            new String[]{"visitor", "articleName"},
                            new String[]{"1", articleTitle});

                    JSONObject rootObj = new JSONObject();
                    rootObj.put("code", 0);
                    result.onCallBack(rootObj.toString());
                } else {
                    final int movieId = jsonObject.getInt("movieId");
                    final int markState = jsonObject.getInt("markStatus");
                    DataManager.getInstance().getMovieManager().markMovie(this, 0,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(LoadResult r) {

                                    try {
                                        JSONObject rootObj = new JSONObject();
                                        rootObj.put("code", 1);
                                        result.onCallBack(rootObj.toString());
                                    } catch (Exception e) {
                                    }

                                    if (mentionedMovies != null && menuAdapter != null) {
                                        int count = mentionedMovies.size();
                                        for (int i = 0; i < count; i++) {
                                            MovieInfo temp = mentionedMovies.get(i);
                                            if (temp.getMovieIntroInfo().getId() == movieId && temp.getPersonalizedData() != null) {
                                                temp.getPersonalizedData().setMarkState(markState);
                                            }
                                        }
                                        menuAdapter.setData(mentionedMovies);
                                    }
                                }

                                @Override
                                public void onFailure(LoadResult r) {
                                    try {
                                        JSONObject rootObj = new JSONObject();
                                        rootObj.put("code", 0);
                                        rootObj.put("msg", r.getMessage());
                                        result.onCallBack(rootObj.toString());
                                    } catch (Exception e) {
                                    }
                                }
                            }, movieId, markState);
                    // The report and events run right after the request is sent and do not wait
                    // for its reply. A positive markStatus counts as adding, anything else as
                    // removing.
                    if (markState > 0) {
                        DataManager.getInstance().getActionRecorder().report(59, 4, movieId + "", 1, 0);
                        EventTracker.onEventValues(MovieCriticActivity.this, "addfavorite_fromfilmcard",
                                new String[]{"visitor", "articleName"},
                                new String[]{"0", articleTitle});
                        EventTracker.onEventValue(this, "favourite", "movieId", movieId + "");
                    } else {
                        DataManager.getInstance().getActionRecorder().report(15, 4, movieId + "", 1, 0);
                    }
                }

                return null;
            }else if(5 == actType) {
                final String imageUrl = jsonObject.getString("imgUrl");
                openImageGallery(imageUrl);
                return null;
            } else if(19 == actType) {
                final int show = jsonObject.optInt("show");
                if(show == 1) {
                    setLoadState(0);
                } else if(show == 0) {
                    setLoadState(3);
                }
                return null;
            } else if (25 == actType) {
                final int userId = jsonObject.optInt("userId");
                final int status = jsonObject.optInt("status");
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.showLogin(MovieCriticActivity.this);
                } else {
                    if(status == 1) {
                        DataManager.getInstance().getFollowManager().follow(this, 14, new ResultCallback() {
                            @Override
                            public void onSuccess(LoadResult r) {
                                UserPersonalData data = (UserPersonalData) r.getData();
                                try {
                                    JSONObject rootObj = new JSONObject();
                                    rootObj.put("code", 1);
                                    JSONObject dataObj = new JSONObject();
                                    dataObj.put("followState", data.getFollowState());
                                    rootObj.put("data", dataObj);
                                    result.onCallBack(rootObj.toString());
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(LoadResult r) {
                                try {
                                    JSONObject rootObj = new JSONObject();
                                    rootObj.put("code", 0);
                                    rootObj.put("msg", r.getMessage());
                                    result.onCallBack(rootObj.toString());
                                } catch (Exception e) {
                                }
                            }
                        }, userId);
                    } else if(status == 0) {
                        DataManager.getInstance().getFollowManager().unfollow(this, 14, new ResultCallback() {
                            @Override
                            public void onSuccess(LoadResult r) {
                                UserPersonalData data = (UserPersonalData) r.getData();
                                try {
                                    JSONObject rootObj = new JSONObject();
                                    rootObj.put("code", 1);
                                    JSONObject dataObj = new JSONObject();
                                    dataObj.put("followState", data.getFollowState());
                                    rootObj.put("data", dataObj);
                                    result.onCallBack(rootObj.toString());
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(LoadResult r) {
                                try {
                                    JSONObject rootObj = new JSONObject();
                                    rootObj.put("code", 0);
                                    rootObj.put("msg", r.getMessage());
                                    result.onCallBack(rootObj.toString());
                                } catch (Exception e) {
                                }
                            }
                        }, userId);
                    }
                }
                return null;
            } else if(9 == actType) {
                final int logType = jsonObject.getInt("logType");
                final JSONObject stat = jsonObject.getJSONObject("stat");
                final int fr = stat.getInt("fr");
                final String rsid = stat.getString("rsid");
                final int pv = stat.getInt("pv");
                final int lt = stat.getInt("lt");
                final long time = stat.getLong("time");
                DataManager.getInstance().getActionRecorder().reportWithTime(logType, fr, rsid, pv, lt, time);
                return null;
            } else if(11 == actType) {
                finish();
                return null;
            } else if(14 == actType) {
                final int ruleType = jsonObject.getInt("ruleType");
                final int ruleValue = jsonObject.getInt("ruleValue");
                final int grade = jsonObject.getInt("grade");
                if(ruleValue > 0) {
                    UserOperateInfo operateInfo = new UserOperateInfo();
                    operateInfo.setRuleType(ruleType);
                    operateInfo.setRuleValue(ruleValue);
                    operateInfo.setOperateIntro("操作成功");
                    Navigator.showOperateToast(MovieCriticActivity.this, operateInfo);
                }
                if(grade != DataManager.getInstance().getAccountManager().getUserInfo().getGrade().getGrade()) {
                    DataManager.getInstance().getGradeManager().refresh(new ResultCallback() {
                        @Override
                        public void onSuccess(LoadResult r) {

                        }

                        @Override
                        public void onFailure(LoadResult r) {

                        }
                    });
                }
                return null;
            } else if(16 == actType) {
                final int topicId = jsonObject.getInt("topic_id");
                Navigator.openTopic(MovieCriticActivity.this, topicId);
                return null;
            } else if(18 == actType) {
                final String title = jsonObject.optString("title");
                if(!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
                return null;
            } else if (20 == actType) {
                final int praiseArticleId = jsonObject.optInt("articleId");
                final int status = jsonObject.optInt("status");
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.showLogin(MovieCriticActivity.this);
                } else {
                    DataManager.getInstance().getCommentManager().praiseArticle(14, new ResultCallback() {
                        @Override
                        public void onSuccess(LoadResult r) {
                            try {
                                JSONObject rootObj = new JSONObject();
                                rootObj.put("code", 1);
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("status", status);
                                rootObj.put("data", dataObj);
                                result.onCallBack(rootObj.toString());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(LoadResult r) {
                            handleOperateFailure(r, result, status);
                        }
                    }, 0, praiseArticleId, status == 1 ? true : false);
                }
                return null;
            } else if (21 == actType) {
                final int praiseArticleId = jsonObject.optInt("YDArticleId");
                final int status = jsonObject.optInt("status");
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.showLogin(MovieCriticActivity.this);
                } else {
                    DataManager.getInstance().getCommentManager().praiseArticle(14, new ResultCallback() {
                        @Override
                        public void onSuccess(LoadResult r) {
                            try {
                                JSONObject rootObj = new JSONObject();
                                rootObj.put("code", 1);
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("status", status);
                                rootObj.put("data", dataObj);
                                result.onCallBack(rootObj.toString());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(LoadResult r) {
                            handleOperateFailure(r, result, status);
                        }
                    }, 1, praiseArticleId, status == 1 ? true : false);
                }
                return null;
            } else if (22 == actType) {
                final int lightInfoId = jsonObject.optInt("lightInfoId");
                final int status = jsonObject.optInt("status");
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.showLogin(MovieCriticActivity.this);
                } else {
                    DataManager.getInstance().getLightInfoManager().praise(this, 14, new ResultCallback() {
                        @Override
                        public void onSuccess(LoadResult r) {
                            try {
                                JSONObject rootObj = new JSONObject();
                                rootObj.put("code", 1);
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("status", status);
                                rootObj.put("data", dataObj);
                                result.onCallBack(rootObj.toString());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(LoadResult r) {
                            handleOperateFailure(r, result, status);
                        }
                    }, lightInfoId, status == 1 ? true : false);
                }
                return null;
            } else if (23 == actType) {
                final int movieSheetId = jsonObject.optInt("movieSheetId");
                final int status = jsonObject.optInt("status");
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.showLogin(MovieCriticActivity.this);
                } else {
                    DataManager.getInstance().getMovieSheetManager().praise(14, new ResultCallback() {
                        @Override
                        public void onSuccess(LoadResult r) {
                            try {
                                JSONObject rootObj = new JSONObject();
                                rootObj.put("code", 1);
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("status", status);
                                rootObj.put("data", dataObj);
                                result.onCallBack(rootObj.toString());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(LoadResult r) {
                            handleOperateFailure(r, result, status);
                        }
                    }, movieSheetId, status == 1 ? true : false);
                }
                return null;
            } else if(24 ==  actType) {
                AppVersionInfo info = DataManager.getInstance().getConfigManager().getVersionInfo();
                if (info != null && info.hasNew()) {
                    Intent intent = new Intent(MovieCriticActivity.this, VersionUpdateActivity.class);
                    intent.putExtra("shownotip", false);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "已经是最新版本了", Toast.LENGTH_SHORT).show();
                }
                return null;
            } else if(26 ==  actType) {
                final JSONArray imgArray = jsonObject.optJSONArray("imgList");
                final int index = jsonObject.optInt("index");
                ArrayList<String> imgListArray = new ArrayList<String>();
                for(int i=0; i<imgArray.length(); i++) {
                    imgListArray.add(imgArray.optString(i));
                }
                Navigator.openImagePreview(this, imgListArray, index);
                return null;
            } else if(30 == actType) {
                Intent intent = new Intent(this, SettingsBindPhoneActivity.class);
                startActivityForResult(intent, 1234);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Error code 225 is answered as success with the requested status; other errors answer code 0
     * with the server message. Exceptions while answering are ignored.
     */
    private void handleOperateFailure(LoadResult r, CallBackFunction result, int status) {
        if(r.getErrorCode() == 225) {
            try {
                JSONObject rootObj = new JSONObject();
                rootObj.put("code", 1);
                JSONObject dataObj = new JSONObject();
                dataObj.put("status", status);
                rootObj.put("data", dataObj);
                result.onCallBack(rootObj.toString());
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject rootObj = new JSONObject();
                rootObj.put("code", 0);
                rootObj.put("msg", r.getMessage());
                result.onCallBack(rootObj.toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the movieInfo object for actType 4. Optional fields are left out when empty.
     * publishTime keeps only its first 10 characters when it is longer, so a 16-character value
     * becomes its first 10. Empty director and actor names are skipped. hasPlaySource is 1 when
     * there is at least one play source, else 0. A failure part way returns the fields added so
     * far.
     */
    private JSONObject toMovieJson(MovieInfo m) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", m.getMovieIntroInfo().getId());
            if(!TextUtils.isEmpty(m.getMovieIntroInfo().getTitle())) {
                json.put("title", m.getMovieIntroInfo().getTitle());
            }
            if(!TextUtils.isEmpty(m.getMovieIntroInfo().getImg())) {
                json.put("img", m.getMovieIntroInfo().getImg());
            }
            if(m.getMovieIntroInfo().getNation() != null && m.getMovieIntroInfo().getNation().size() > 0) {
                int count = m.getMovieIntroInfo().getNation().size();
                JSONArray array = new JSONArray();
                for(int i=0; i<count; i++) {
                    array.put(m.getMovieIntroInfo().getNation().get(i));
                }
                json.put("nation", array);
            }
            if(m.getPersonalizedData() != null) {
                json.put("markState", m.getPersonalizedData().getMarkState());
            }
            if(!TextUtils.isEmpty(m.getMovieIntroInfo().getHeatRatingStr())) {
                json.put("rating", m.getMovieIntroInfo().getHeatRatingStr());
            }
            if(!TextUtils.isEmpty(m.getMovieIntroInfo().getPublishTime())) {
                if(m.getMovieIntroInfo().getPublishTime().length() > 10) {
                    json.put("publishTime", m.getMovieIntroInfo().getPublishTime().substring(0, 10));
                } else {
                    json.put("publishTime", m.getMovieIntroInfo().getPublishTime());
                }
            }
            if(m.getDirectorInfoList() != null && m.getDirectorInfoList().size() > 0) {
                int count = m.getDirectorInfoList().size();
                JSONArray array = new JSONArray();
                for(int i=0; i<count; i++) {
                    if(!TextUtils.isEmpty(m.getDirectorInfoList().get(i).getName())) {
                        array.put(m.getDirectorInfoList().get(i).getName());
                    }
                }
                json.put("director", array);
            }
            if(m.getActorInfoList() != null && m.getActorInfoList().size() > 0) {
                int count = m.getActorInfoList().size();
                JSONArray array = new JSONArray();
                for(int i=0; i<count; i++) {
                    if(!TextUtils.isEmpty(m.getActorInfoList().get(i).getName())) {
                        array.put(m.getActorInfoList().get(i).getName());
                    }
                }
                json.put("actorList", array);
            }
            if(m.getMovieIntroInfo().getTypes() != null && m.getMovieIntroInfo().getTypes().size() > 0) {
                int count = m.getMovieIntroInfo().getTypes().size();
                JSONArray array = new JSONArray();
                for(int i=0; i<count; i++) {
                    array.put(m.getMovieIntroInfo().getTypes().get(i));
                }
                json.put("type", array);
            }
            json.put("hasPlaySource", m.getPlaySourceCount() > 0 ? 1 : 0);
        } catch (Exception e) {

        }
        return json;
    }


    /**
     * Handles page navigation requests keyed by "pageType". Above 101 the request is refused with
     * code -1. 4 opens a movie detail and answers code 1. 10 loads the movie and opens its source
     * screen with fr 4. Any other value is parsed as a MessageNotifyInfo, given pageType as its
     * actType and routed. Parse errors return null.
     */
    @Override
    public String handleJsPage(String request) {
        try {
            JSONObject jsonObject = new JSONObject(request);
            int actType = jsonObject.getInt("pageType");
            if(actType > 101) {
                JSONObject json = new JSONObject();
                json.put("code", -1);
                return json.toString();
            } else if(4 == actType) {
                final int movieId = jsonObject.getInt("movieId");
                Navigator.openMovieDetail(MovieCriticActivity.this, movieId, 4);
                DataManager.getInstance().getActionRecorder().report(16, 4, movieId + "", 1, 0);
                JSONObject json = new JSONObject();
                json.put("code", 1);
                return json.toString();
            } else if(10 == actType) {
                final int movieId = jsonObject.getInt("movieId");
                DataManager.getInstance().getMovieManager().loadMovieInfo(0,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(LoadResult result) {
                                final MovieInfo m = (MovieInfo) result.getData();
                                try {
                                    Intent intent = new Intent(MovieCriticActivity.this, MovieSrcActivity2.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("movie", m.getMovieIntroInfo());
                                    bundle.putSerializable("movieSrcs", m.getPlaySourceList());
                                    bundle.putInt("fr", 4);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    DataManager.getInstance().getActionRecorder().report(46, 4, m.getMovieIntroInfo().getId() + "", 1, 0);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(LoadResult result) {

                            }
                        }, movieId
                );
                return null;
            } else {
                try {
                    MessageNotifyInfo notifyInfo = MessageNotifyInfo.fromJson(request, MessageNotifyInfo.class);
                    notifyInfo.setActType(actType);
                    MessageRouter.route(MovieCriticActivity.this, notifyInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs only after article info has loaded and the cover is gone, that is, after the page has
     * finished loading. It opens the share dialog, reports the share view, adds a second report
     * chosen by article type and logs an event.
     */
    private void shareArticle() {
        if (articleInfo != null && coverView.getVisibility() == View.GONE) {
            showShareDialog();
            ActionRecorder actionRecorder = DataManager.getInstance().getActionRecorder();
            actionRecorder.report(30, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
            if (articleType == 0) {
                actionRecorder.report(54, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
            } else if (1 == articleType) {
                actionRecorder.report(55, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
            }
            EventTracker.onEventValue(this, "article_share", "articleId", articleId + "");
        }
    }

    /**
     * Bottom sheet: x 0, y at the display height, full width and wrap-content height, closed by a
     * touch outside. Every button routes back through onClick.
     */
    private void showShareDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_share2, null);
        layout.findViewById(R.id.share_wechat).setOnClickListener(this);
        layout.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        layout.findViewById(R.id.share_qq).setOnClickListener(this);
        layout.findViewById(R.id.share_qqzone).setOnClickListener(this);
        layout.findViewById(R.id.share_weibo).setOnClickListener(this);
        layout.findViewById(R.id.cancel).setOnClickListener(this);
        shareDialog = new Dialog(this, R.style.custom_dialog);
        shareDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dglWindow = shareDialog.getWindow();
        dglWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dglWindow.getAttributes();
        lp.x = 0;
        lp.y = this.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        shareDialog.onWindowAttributesChanged(lp);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    /**
     * Serves both the share dialog and the column card's share texts, so it closes the dialog only
     * when one exists. The summary falls back to the digest when the prefix text is empty, and the
     * link is the article's content URL. Ids without a case, such as cancel, only close the
     * dialog. Requires articleInfo with article info.
     */
    public void on_click(View v) {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        ActionRecorder actionRecorder = DataManager.getInstance().getActionRecorder();
        String imageUrl = articleInfo.getArticleInfo().getCoverUrl();
        String title = articleInfo.getArticleInfo().getTitle();
        String summary = articleInfo.getArticleInfo().getPrefixText();
        if (TextUtils.isEmpty(summary)) {
            summary = articleInfo.getArticleInfo().getDigest();
        }
        String link = articleInfo.getArticleInfo().getContentUrl();
        switch (v.getId()) {
            case R.id.tv_wechat:
            case R.id.share_wechat:
                new ShareHelper(this).shareToWechat(imageUrl, title, summary, link, this);
                actionRecorder.report(31, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
                EventTracker.onEventValue(this, "article_sharewechat", "articleId", articleId + "");
                break;
            case R.id.tv_wechat_circle:
            case R.id.share_wechat_circle:
                new ShareHelper(this).shareToWechatCircle(imageUrl, title, summary, link, this);
                actionRecorder.report(33, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
                EventTracker.onEventValue(this, "article_sharemoments", "articleId", articleId + "");
                break;
            case R.id.share_qq:
                new ShareHelper(this).shareToQQ(imageUrl, title, summary, link, this);
                actionRecorder.report(34, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
                EventTracker.onEventValue(this, "article_shareqq", "articleId", articleId + "");
                break;
            case R.id.share_weibo:
                // Only the Weibo share adds a suffix to the title.
                title = articleInfo.getArticleInfo().getTitle() + "@示例应用";
                new ShareHelper(this).shareToWeibo(imageUrl, title, summary, link, this);
                actionRecorder.report(32, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
                EventTracker.onEventValue(this, "article_shareweibo", "articleId", articleId + "");
                break;
            case R.id.share_qqzone:
                new ShareHelper(this).shareToQzone(imageUrl, title, summary, link, this);
                actionRecorder.report(35, 0, articleInfo.getArticleInfo().getId() + "", 1, 0);
                EventTracker.onEventValue(this, "article_shareqqzone", "articleId", articleId + "");
                break;
        }
    }

    /**
     * Same bottom-sheet setup as showShareDialog, for the delete and cancel actions on the user's
     * own comment.
     */
    private void showCommentOpDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_comment, null);
        layout.findViewById(R.id.act_delete).setOnClickListener(this);
        layout.findViewById(R.id.act_cancel).setOnClickListener(this);
        commentOpDialog = new Dialog(this, R.style.custom_dialog);
        commentOpDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dglWindow = commentOpDialog.getWindow();
        dglWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dglWindow.getAttributes();
        lp.x = 0;
        lp.y = this.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        commentOpDialog.onWindowAttributesChanged(lp);
        commentOpDialog.setCanceledOnTouchOutside(true);
        commentOpDialog.show();
    }

    /**
     * Both buttons close the dialog. Delete also sends the delete request when a comment is
     * selected.
     */
    public void on_op_click(View v) {
        commentOpDialog.dismiss();
        switch (v.getId()) {
            case R.id.act_delete:
                commentOpDialog.dismiss();
                if (selectedComment != null) {
                    deleteComment(selectedComment);
                }
                break;
            case R.id.act_cancel:
                commentOpDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void deleteComment(CommentInfo ci) {
        // Sends the delete with request id 17 under this article's type.
        DataManager.getInstance().getCommentManager().deleteComment(17, this, articleType, ci.getId());
    }

    /**
     * Turns off horizontal drawer touches while the comment input is open; hideCommentInput turns
     * them back on.
     */
    @Override
    public void showCommentInput() {
        super.showCommentInput();
        drawerLayout.setTouchHorizontal(false);
    }

    @Override
    public void hideCommentInput() {
        super.hideCommentInput();
        drawerLayout.setTouchHorizontal(true);
    }

    /**
     * Answers the page's quick-login request (actType 8) with the signed-in user's id, nickname,
     * gender and portrait URL through sendActionResult; any error is printed.
     */
    private void notifyWebLogin() {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("code", 1);
            JSONObject dataObj = new JSONObject();
            dataObj.put("actType", 8);
            JSONObject userInfoObj = new JSONObject();
            UserInfo userInfo = DataManager.getInstance().getAccountManager().getUserInfo();
            userInfoObj.put("id", userInfo.getUserId());
            userInfoObj.put("nickname", userInfo.getNickName());
            userInfoObj.put("gender", userInfo.getGender());
            userInfoObj.put("portraitUrl", userInfo.getPortraitUrl() != null ? userInfo.getPortraitUrl() : "");
            dataObj.put("userInfo", userInfoObj);
            rootObj.put("data", dataObj);
            String data = rootObj.toString();
            webView.sendActionResult(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
