/*
 * Shows one movie's detail page. On create it reads the movie id from the intent and asks the
 * comment manager for the movie info. When that arrives, it builds a stack of header cards above a
 * comment list that loads more pages as the user scrolls. Two comment lists, hot and newest, are
 * kept in memory, each with its own paging cursor and has-more flag; the selected tab decides
 * which list the adapter shows and which request id a load uses. Results of the requests it issues
 * come back through onSuccess/onFailure, keyed by request id, while DataManager listeners push
 * praise, mark, reply and delete changes into both lists. Scrolling fades the title bar from
 * transparent over the cover to the theme color, and onResume/onPause time the visit for event
 * tracking.
 */
package com.ixvalix.movie.ui.movies;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.component.HorizontalListView;
import com.ixvalix.common.component.RefreshListView;
import com.ixvalix.common.component.ScrollListenerHelper;
import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;
import com.ixvalix.common.component.tagview.OnTagClickListener;
import com.ixvalix.common.component.tagview.Tag;
import com.ixvalix.common.component.tagview.TagListView;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.share.ShareHelper;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CommentInfoGroup;
import com.ixvalix.movie.data.bean.MovieArticleInfo;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MoviePersonSimpleInfo;
import com.ixvalix.movie.data.bean.MoviePersonalizedInfo;
import com.ixvalix.movie.data.bean.MovieRateInfo;
import com.ixvalix.movie.data.bean.MovieResInfo;
import com.ixvalix.movie.data.bean.MovieStateInfo;
import com.ixvalix.movie.data.bean.MovieTicketInfo;
import com.ixvalix.movie.data.bean.TopicData;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.manager.MovieCommentManager;
import com.ixvalix.movie.ui.adapter.ArticleAdapter;
import com.ixvalix.movie.ui.adapter.MovieHeaderAdapter;
import com.ixvalix.movie.ui.adapter.StillAdapter;
import com.ixvalix.movie.ui.adapter.DirectorActorAdapter;
import com.ixvalix.movie.ui.adapter.TopicAdapter;
import com.ixvalix.movie.ui.common.FadeBanner;
import com.ixvalix.movie.ui.settings.SuggestActivity;
import com.ixvalix.movie.ui.popup.RatingPopup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the result callback for every request it issues, as the
 * DataManager listener for personalized, comment and sub-comment changes, and as the adapter's
 * comment listener, so most behaviour runs through the overridden callbacks below.
 */
@Deprecated
public class MovieDetailActivity2 extends CommentBaseActivity2 implements View.OnClickListener, AbsListView.OnScrollListener, ScrollListenerHelper.VerticalScrollListener, ResultCallback, DataManager.PersonalizedListener, DataManager.CommentListener, DataManager.SubCommentListener, MovieHeaderAdapter.CommentListener, MovieHeaderAdapter.OnReplyListener, ShareHelper.ShareCallback {
    /**
     * One field is shared by the "more" menu (showMoreMenu) and the comment delete menu
     * (showCommentMenu); onMenuItemClick and on_op_click dismiss whichever dialog was built last,
     * so they only run after one of those dialogs has been shown.
     */
    private Dialog menuDialog;
    /**
     * Built by showShareDialog and dismissed at the start of on_click, which every share button
     * and the cancel button route to.
     */
    private Dialog shareDialog;

    /**
     * Taken from the "movieId" extra; any value of 0 or less (including the -1 default when the
     * extra is absent) finishes the activity in onCreate, so it is positive everywhere else.
     */
    private int movieId;
    /**
     * Stays null until request 0 or 1 succeeds. Handlers that can run earlier (onPause, the menu
     * button, the listener callbacks) check it for null; the others assume it is set.
     */
    private MovieInfo movieInfo;

    private RefreshListView listView;
    /**
     * Added to the list as a single header row. bindMovieViews appends every card to it in order,
     * so the cards scroll together with the comments below.
     */
    private LinearLayout headerContainer;
    private FadeBanner banner;
    private View markContainer;
    private TextView commentTitleView;
    private TextView commentCountView;
    private View commentTipView;
    private TextView commentNewView;
    private TextView commentHotView;

    /**
     * False means the hot tab is selected. This decides which list the adapter shows, which
     * request id (10 for newest, 11 for hot) a load uses, and which onSuccess branch updates the
     * list view.
     */
    private boolean newestSelected = false;
    /**
     * Newest comments accumulated page by page, with no two entries sharing an id; the list is
     * cleared when a page with start index 0 arrives.
     */
    private ArrayList<CommentInfo> newComments = new ArrayList<>();
    /**
     * Start index for the next newest page. It is set to the last page's start plus pageSize, so
     * it advances by a whole page even when fewer comments came back.
     */
    private int newCommentStartIndex = 0;
    private boolean newHasMore = false;
    private ArrayList<CommentInfo> hotComments = new ArrayList<>();
    private int hotCommentStartIndex = 0;
    private boolean hotHasMore = false;
    /**
     * These two flags are set on the first successful page of each tab. Switching tabs only
     * requests a first page for a tab whose flag is still false; the newest flag also decides
     * whether a newly posted comment is copied into newComments.
     */
    private boolean newLoaded = false;
    private boolean hotLoaded = false;

    /**
     * The scroll distance in pixels over which the title bar fades in. It stays 0 until
     * bindMovieViews sets it, and the scroll listener is only attached after that, so
     * onVerticalScroll never divides by zero.
     */
    private int coverHeight = 0;
    /**
     * Turns list scroll callbacks into an accumulated vertical offset, which it passes to
     * onVerticalScroll. It is reset at the very top of the list and on every tab switch.
     */
    private ScrollListenerHelper scrollHelper;

    private View statusBarView;
    private View actContainer;
    /**
     * The title bar has two icon sets per button: white icons on a background, shown over the
     * cover, and black icons that fade in as the bar becomes opaque. onVerticalScroll keeps their
     * alphas complementary.
     */
    private View backWhiteIcon;
    private View backBgView;
    private View backBlackIcon;
    private View menuWhiteIcon;
    private View menuBgView;
    private View menuBlackIcon;
    private TextView titleView;
    private View coverView;
    private View contentShadowView;

    /**
     * Theme colors read in onCreate. The bar background and title text are drawn in these colors
     * with a scroll-dependent alpha, and switch to them fully opaque once the cover is scrolled
     * past.
     */
    private int titleBgColor;
    private int titleTextColor;

    /**
     * Toggle states for the intro, article and topic cards. Each click handler flips its flag
     * after applying the opposite state.
     */
    private boolean descExpanded = false;
    private boolean articlesExpanded = false;
    private boolean topicsExpanded = false;

    private View rateGuideView;

    /**
     * Set when the user picks someone else's comment to reply to. replyParent is only set for a
     * reply to a sub-comment, and onSuccess request 16 needs both to attach the reply locally.
     * Both are cleared after the reply result arrives or when the input panel is hidden.
     */
    private CommentInfo replyTarget = null;
    private CommentInfo replyParent = null;
    /**
     * The user's own comment picked from the list; on_op_click passes it to deleteComment when
     * delete is chosen.
     */
    private CommentInfo deleteTarget = null;
    /**
     * Set in each onResume; onPause subtracts it from the current time to get the duration
     * reported by the timed events.
     */
    private long pageStartTime;
    private int listIndex;
    /**
     * The source type from the intent decides which source-specific events reportPageView and
     * onPause log; 0 logs none. listIndex and fromName are only sent with source types 23 and 24.
     */
    private int fromType;
    private String fromName;

    private MovieHeaderAdapter commentAdapter;

    /**
     * Used both as the page size sent with each comment request and as the step by which the
     * paging cursors advance.
     */
    private int pageSize = 20;

    private int yellowColor;
    private int primary40Color;
    /**
     * Guards reportPageView so its events are logged once per activity, even though the movie info
     * success (request 0 or 1) can arrive more than once.
     */
    private boolean statTracked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);
        // Prepares the base class's comment input right after the layout is set, before any early
        // finish or listener wiring below.
        initCommentInput();

        // The status bar is made transparent so the cover shows through; statusBarView behind it
        // is tinted later by onVerticalScroll.
        StatusBarHelper.setStatusBarColor(MovieDetailActivity2.this, MovieDetailActivity2.this.getResources().getColor(R.color.transparent));

        Intent intent = getIntent();
        // A missing intent or a non-positive movie id finishes the activity before any views are
        // wired, requests are sent or listeners are registered. onDestroy still runs, and its
        // unregister calls then have nothing registered to remove.
        if (intent == null) {
            finish();
            return;
        }

        movieId = intent.getIntExtra("movieId", -1);
        if (movieId <= 0) {
            finish();
            return;
        }

        listIndex = intent.getIntExtra("index", 0);
        // fromType defaults to 0, which skips every source-specific event in reportPageView and
        // onPause.
        fromType = intent.getIntExtra("", 0);
        fromName = intent.getStringExtra("frname");

        findViewById(R.id.act_back).setOnClickListener(this);
        findViewById(R.id.act_menu).setOnClickListener(this);

        coverView = findViewById(R.id.cover);
        scrollHelper = new ScrollListenerHelper();
        scrollHelper.setVerticalScrollListener(this);
        statusBarView = findViewById(R.id.status_bg);
        actContainer = findViewById(R.id.act_container);
        backWhiteIcon = findViewById(R.id.act_back_white);
        backBgView = findViewById(R.id.act_back_bg);
        backBlackIcon = findViewById(R.id.act_back_black);
        // The black icons start invisible because the page opens scrolled to the top, with the
        // cover fully visible.
        backBlackIcon.setAlpha(0f);
        menuWhiteIcon = findViewById(R.id.act_menu_white);
        menuBgView = findViewById(R.id.act_menu_bg);
        menuBlackIcon = findViewById(R.id.act_menu_black);
        menuBlackIcon.setAlpha(0f);
        titleView = (TextView)findViewById(R.id.movie_title);
        contentShadowView = findViewById(R.id.content_shadow);

        // All three theme attributes are read in one TypedArray; the indexes passed to getColor
        // follow the order of the attribute array, each with a fallback color if the theme lacks
        // it, and the array is recycled once read.
        TypedArray a = this.getTheme().obtainStyledAttributes(new int[]{R.attr.color_activity_title_bg, R.attr.color_activity_title_text, R.attr.color_primary_40});
        titleBgColor = a.getColor(0, getResources().getColor(R.color.color_white_activity_title_bg));
        titleTextColor = a.getColor(1, getResources().getColor(R.color.color_white_activity_title_text));
        primary40Color = a.getColor(2, getResources().getColor(R.color.color_white_40));
        a.recycle();
        yellowColor = getResources().getColor(R.color.color_yellow);

        listView = (RefreshListView) findViewById(R.id.list);
        headerContainer = (LinearLayout) View.inflate(this, R.layout.layout_list_head, null);
        // The header is added before setAdapter, as ListView requires on older platform versions,
        // and is marked not selectable so list item clicks never fire for it; each card handles
        // its own taps.
        listView.addHeaderView(headerContainer, null, false);
        // The same adapter serves both tabs; only the list passed to setData changes. Its comment
        // events come back to this activity.
        commentAdapter = new MovieHeaderAdapter(this);
        commentAdapter.setCommentListener(this);
        commentAdapter.setPraiseEnabled(true);
        commentAdapter.setUserClickEnabled(true);
        listView.setAdapter(commentAdapter);

        findViewById(R.id.comment_input).setOnClickListener(this);
        findViewById(R.id.dockbar_comment).setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.dockbar_comment_count);
        // The dock badge stays hidden until refreshCommentCount runs with a known comment count.
        commentCountView.setVisibility(View.INVISIBLE);

        rateGuideView = findViewById(R.id.movie_rate_guide);
        // The empty click listener makes the guide overlay clickable, so taps on it are consumed
        // and do not reach the views beneath it.
        rateGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.movie_rate_guide_del).setOnClickListener(this);

        // Request id 0 is the first load. The result arrives in onSuccess/onFailure under id 0,
        // and page state 0 is only set when the manager accepted the request.
        if (DataManager.getInstance().getCommentManager().requestMovieInfo(0, this, movieId)) {
            setPageState(0);
        }
        // All three registrations are removed in onDestroy.
        DataManager.getInstance().addPersonalizedListener(this);
        DataManager.getInstance().addCommentListener(this);
        DataManager.getInstance().addSubCommentListener(this);
    }

    /**
     * Logs the page-view events once, right after movie info first arrives: one event chosen by
     * the source type, one chosen by ticket or play availability, and a final general event, all
     * with the movie id and title.
     */
    private void reportPageView() {
        if (statTracked == false) {
            statTracked = true;

            String[] keys = {"movieId", "movieTitle"};
            // movieInfo is dereferenced here; onSuccess only calls this after assigning it.
            String[] values = {"" + movieId, movieInfo.getMovieIntroInfo().getTitle() };

            if (fromType != 0) {
                if (4 == fromType) {
                    EventTracker.onEventWithParams(this, "", keys, values);
                } else if (17 == fromType) {
                    EventTracker.onEventWithParams(this, "", keys, values);
                } else if (18 == fromType) {
                    EventTracker.onEventWithParams(this, "0filmdetail_fromsearchresult", keys, values);
                } else if (19 == fromType) {
                    EventTracker.onEventWithParams(this, "", keys, values);
                } else if (20 == fromType) {
                    EventTracker.onEventWithParams(this, "", keys, values);
                } else if (21 == fromType) {
                    EventTracker.onEventWithParams(this, "", keys, values);
                } else if (22 == fromType) {
                    EventTracker.onEventWithParams(this, "filmdetail_frommentioned", keys, values);
                } else if (23 == fromType || 24 == fromType) {
                    if (23 == fromType) {
                        EventTracker.onEventWithParams(this, "0filmdetail_resourcesubject", keys, values);
                    } else {
                        EventTracker.onEventWithParams(this, "0filmdetail_fromsubjectfilmlist", keys, values);
                    }
                } else if (25 == fromType) {
                    EventTracker.onEventWithParams(this, "", keys, values);
                }
            }

            // The same precedence as bindMovieViews and onPause: a ticket channel needs stat data
            // saying the cinema is online and a non-empty ticket URL; otherwise any play source
            // counts; otherwise neither. Exactly one of the three events fires.
            boolean ticketChannelMgr = false;
            MovieTicketInfo ticketInfo = movieInfo.getMovieIntroInfo().getTicketChannel();
            if (movieInfo.getStatData() != null && movieInfo.getStatData().isCinemaOnline() && ticketInfo != null && !TextUtils.isEmpty(ticketInfo.getUrl())) {
                ticketChannelMgr = true;
                EventTracker.onEventWithParams(this, "", keys, values);
            }
            if (ticketChannelMgr == false && movieInfo.getPlaySourceCount() > 0) {
                ticketChannelMgr = true;
                EventTracker.onEventWithParams(this, "", keys, values);
            }
            if (ticketChannelMgr == false) {
                EventTracker.onEventWithParams(this, "", keys, values);
            }
            EventTracker.onEventWithParams(this, "", keys, values);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollHelper.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        scrollHelper.onScrollStateChanged(absListView, scrollState);
        // When the first list row (the header) sits exactly at the top, the helper is reset so the
        // offset it reports starts again from zero at the true top of the list.
        if (absListView.getFirstVisiblePosition() == 0) {
            View firstChild = absListView.getChildAt(0);
            if (firstChild != null) {
                int toTop = firstChild.getTop();
                if (toTop == 0) {
                    scrollHelper.reset();
                }
            }
        }
    }

    @Override
    public void onVerticalScroll(int dx, int dy) {
        if (dy >= 0 && dy <= coverHeight) {
            float alpha = dy * 1.0f / coverHeight;
            int statusColor = blendColor(alpha, titleBgColor);
            statusBarView.setBackgroundColor(statusColor);
            actContainer.setBackgroundColor(statusColor);

            backWhiteIcon.setAlpha(1f - alpha);
            backBgView.setAlpha(1f - alpha);
            backBlackIcon.setAlpha(alpha);
            menuWhiteIcon.setAlpha(1f - alpha);
            menuBgView.setAlpha(1f - alpha);
            menuBlackIcon.setAlpha(alpha);

            // The title text alpha is raised to the tenth power (fifth power, then squared): 0.5
            // gives about 0.001 and 0.9 about 0.35, so the title stays nearly invisible until the
            // bar is almost opaque.
            alpha = alpha * alpha * alpha * alpha * alpha;
            alpha = alpha * alpha;
            int textColor = blendColor(alpha, titleTextColor);
            titleView.setTextColor(textColor);
            // The shadow under the bar is hidden while it is translucent and shown once it is
            // fully opaque.
            contentShadowView.setVisibility(View.INVISIBLE);
        } else if (dy > coverHeight && dy < coverHeight * 2) {
            statusBarView.setBackgroundColor(titleBgColor);
            actContainer.setBackgroundColor(titleBgColor);

            backWhiteIcon.setAlpha(0f);
            backBgView.setAlpha(0f);
            backBlackIcon.setAlpha(1f);
            menuWhiteIcon.setAlpha(0f);
            menuBgView.setAlpha(0f);
            menuBlackIcon.setAlpha(1f);

            titleView.setTextColor(titleTextColor);
            contentShadowView.setVisibility(View.VISIBLE);
        }
    }

    // Keeps the RGB of baseColor and sets its alpha channel from the given fraction
    private int blendColor(float alpha, int baseColor) {
        // The fraction is scaled to 0–255 and shifted into the top byte. The low 24 bits are zero,
        // so adding the masked RGB acts like a bitwise OR. Example: alpha 0.5 gives 127, so
        // 0x7F000000 + 0x00RRGGBB. Alpha 1 gives 0xFF000000, which is negative as an int but has
        // the intended bits.
        int a = (int) (255 * alpha) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * Builds all header cards from movieInfo and appends them to headerContainer. It runs only for
     * request 0, and calling it again would add a second set of cards. It also sets coverHeight,
     * attaches the scroll listener and creates the comment tab views used later.
     */
    private void bindMovieViews() {
        // The menu button is shown only when one of the two menu items in showMoreMenu (share or
        // report) will be available.
        if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getShareUrl()) || movieInfo.getPlaySourceCount() > 0) {
            findViewById(R.id.act_menu).setVisibility(View.VISIBLE);
        }

        View header = View.inflate(this, R.layout.card_movie_title, null);

        // The poster falls back in order: the intro image, the first still, the first poster, then
        // the first video's thumbnail. Each is skipped when null or empty, so posterUrl stays null
        // only if all fail.
        String posterUrl = null;
        if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getImg())) {
            posterUrl = movieInfo.getMovieIntroInfo().getImg();
        } else if (movieInfo.getImageList() != null && movieInfo.getImageList().size() > 0 && !TextUtils.isEmpty(movieInfo.getImageList().get(0))) {
            posterUrl = movieInfo.getImageList().get(0);
        } else if (movieInfo.getPosterList() != null && movieInfo.getPosterList().size() > 0 && !TextUtils.isEmpty(movieInfo.getPosterList().get(0))) {
            posterUrl = movieInfo.getPosterList().get(0);
        } else if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
            MovieResInfo res = movieInfo.getVideoList().get(0);
            if (!TextUtils.isEmpty(res.getImageUrl())) {
                posterUrl = res.getImageUrl();
            }
        }
        // With no poster, a default drawable is shown and the play overlay is hidden, since there
        // is nothing to tap for a trailer.
        if (TextUtils.isEmpty(posterUrl)) {
            ImageView imageView = (ImageView) header.findViewById(R.id.movie_poster);
            imageView.setImageResource(R.drawable.default_movie_poster2);
            header.findViewById(R.id.movie_play).setVisibility(View.GONE);

            // The fade distance is five eighths of the first entry of AppConfig.screenSizes; for
            // example 1080 gives 675. The scroll listener is attached only after this, so fade
            // events never see a zero height.
            coverHeight = 5 * AppConfig.screenSizes[0] / 8;
            listView.setScrollListener(this);
        } else {
            ImageView imageView = (ImageView) header.findViewById(R.id.movie_poster);
            ImageLoader.display(this, imageView, R.drawable.default_movie_poster, posterUrl + "");

            // A tap on the poster opens the trailer only when videos exist; otherwise the play
            // overlay is hidden and the poster has no tap handler.
            if (movieInfo.getVideoList() != null && movieInfo.getVideoList().size() > 0) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTrailer();

                        EventTracker.onEventWithParam(MovieDetailActivity2.this, "filmdetail_playtrailer", "movieId", "" + movieId);
                    }
                });
            } else {
                header.findViewById(R.id.movie_play).setVisibility(View.GONE);
            }

            coverHeight = 5 * AppConfig.screenSizes[0] / 8;
            listView.setScrollListener(this);
        }

        TextView titleView = (TextView) header.findViewById(R.id.movie_title);
        titleView.setText(movieInfo.getMovieIntroInfo().getTitle());

        // The title bar gets the same title, but its color stays transparent until
        // onVerticalScroll blends it in.
        this.titleView.setText(movieInfo.getMovieIntroInfo().getTitle());

        String enTitle = movieInfo.getMovieIntroInfo().getTitleEn();
        if (TextUtils.isEmpty(enTitle)) {
            View view = header.findViewById(R.id.movie_title_en);
            view.setVisibility(View.GONE);
        } else {
            TextView view = (TextView) header.findViewById(R.id.movie_title_en);
            view.setText(enTitle);
        }

        // A missing heat rating hides that view; otherwise a tap opens the rating popup for this
        // movie.
        String rateNum = movieInfo.getMovieIntroInfo().getHeatRatingStr();
        if (TextUtils.isEmpty(rateNum)) {
            View view = header.findViewById(R.id.movie_rate);
            view.setVisibility(View.GONE);
        } else {
            TextView view = (TextView) header.findViewById(R.id.movie_rate);
            view.setText(rateNum);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingPopup.show(MovieDetailActivity2.this, v, movieInfo);
                }
            });
        }

        // A second rating layout, shown only when the heat rating exists. Tapping it fades in the
        // rating guide over 300 ms, but only while the guide is GONE, so repeated taps do not
        // restart the animation. The guide closes via back or its delete button.
        if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatRatingStr())) {
            View view = header.findViewById(R.id.movie_rate_zh);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (View.GONE == rateGuideView.getVisibility()) {
                        rateGuideView.setVisibility(View.VISIBLE);
                        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                        animation.setDuration(300);
                        rateGuideView.startAnimation(animation);
                    }
                }
            });
            TextView moviewRatingZh = (TextView) view.findViewById(R.id.movie_rate);
            moviewRatingZh.setText(movieInfo.getMovieIntroInfo().getHeatRatingStr());
        } else {
            View view = header.findViewById(R.id.movie_rate_layout);
            view.setVisibility(View.GONE);
        }
        // Each rating source adds one inflated row to the rate container, with its icon, points
        // and name.
        if (movieInfo.getMovieIntroInfo().getRatingItemList() != null && movieInfo.getMovieIntroInfo().getRatingItemList().size() > 0) {
            LinearLayout container = null;
            if (null == container) {
                container = (LinearLayout) header.findViewById(R.id.movie_rate_container);
            }
            int count = movieInfo.getMovieIntroInfo().getRatingItemList().size();
            for (int i=0; i<count; ++i) {
                MovieRateInfo rateItem = movieInfo.getMovieIntroInfo().getRatingItemList().get(i);
                View item = View.inflate(this, R.layout.movie_rate_item, null);
                container.addView(item);
                item.findViewById(R.id.movie_rate_icon2).setVisibility(View.GONE);
                ImageView icon = (ImageView)item.findViewById(R.id.movie_rate_icon);
                // The icon is looked up as a drawable named "icon_rate_" plus the lowercased icon
                // string, for example "ABC" gives icon_rate_abc. getIdentifier returns 0 when no
                // such drawable exists, which falls back to the default icon. getIcon() is
                // dereferenced, so each item needs a non-null icon.
                String iconId = "icon_rate_" + rateItem.getIcon().toLowerCase();
                int resId = getResources().getIdentifier(iconId, "drawable", getPackageName());
                if (resId > 0) {
                    icon.setImageResource(resId);
                } else {
                    icon.setImageResource(R.drawable.icon_rate_ixvalix);
                }
                TextView textView = null;
                textView = (TextView)item.findViewById(R.id.movie_rate);
                textView.setText(rateItem.getPoint());
                textView = (TextView)item.findViewById(R.id.movie_rate_name);
                textView.setText(rateItem.getName());
            }
        }

        String shortInfo = movieInfo.getMovieIntroInfo().getSentenceIntro();
        if (TextUtils.isEmpty(shortInfo)) {
            header.findViewById(R.id.movie_short_intro).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) header.findViewById(R.id.movie_short_intro);
            textView.setText("" + shortInfo + "");
        }

        String typeStr = movieInfo.getMovieIntroInfo().getTypesStr();
        if (TextUtils.isEmpty(typeStr)) {
            header.findViewById(R.id.movie_type).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) header.findViewById(R.id.movie_type);
            textView.setText(typeStr);
        }

        // A publish time T with location L shows as "T(L)"; with no location only T is shown; with
        // no publish time the view is hidden.
        String dateTime = movieInfo.getMovieIntroInfo().getPublishTime();
        if (TextUtils.isEmpty(dateTime)) {
            header.findViewById(R.id.movie_date).setVisibility(View.GONE);
        } else {
            String location = movieInfo.getMovieIntroInfo().getLocation();
            String dateAndPlace = dateTime;
            if (!TextUtils.isEmpty(location)) {
                dateAndPlace = dateTime + "(" + location + ")";
            }
            TextView textView = (TextView) header.findViewById(R.id.movie_date);
            textView.setText(dateAndPlace);
        }

        String lenthStr = movieInfo.getMovieIntroInfo().getLenthStr();
        if (TextUtils.isEmpty(lenthStr)) {
            header.findViewById(R.id.movie_lenth).setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) header.findViewById(R.id.movie_lenth);
            textView.setText(lenthStr);
        }

        // Exactly one of the mark and already-marked buttons is visible: already-marked when the
        // personalized mark state is above 0, mark otherwise (including when there is no
        // personalized data). onSuccess 14/15 and onMovieMarkStateChanged swap them later.
        markContainer = header.findViewById(R.id.movie_mark_container);
        markContainer.findViewById(R.id.movie_mark).setOnClickListener(this);
        markContainer.findViewById(R.id.movie_already_mark).setOnClickListener(this);
        MoviePersonalizedInfo personals = movieInfo.getPersonalizedData();
        if (personals == null || personals.getMarkState() <= 0) {
            markContainer.findViewById(R.id.movie_already_mark).setVisibility(View.GONE);
        } else {
            markContainer.findViewById(R.id.movie_mark).setVisibility(View.GONE);
        }

        // At most one action button is shown: a ticket button if a ticket channel is usable,
        // otherwise a play button if play sources exist; if neither, the spacer is hidden. Each
        // case reports its own stat code when the header is built.
        boolean ticketChannelMgr = false;

        MovieTicketInfo ticketInfo = movieInfo.getMovieIntroInfo().getTicketChannel();
        if (movieInfo.getStatData() != null && movieInfo.getStatData().isCinemaOnline() && ticketInfo != null && !TextUtils.isEmpty(ticketInfo.getUrl())) {
            ticketChannelMgr = true;
            markContainer.findViewById(R.id.movie_ticket).setVisibility(View.VISIBLE);
            // The ticket button opens the ticket URL in the in-app web page and records the tap in
            // the stat manager and event tracker.
            markContainer.findViewById(R.id.movie_ticket).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MovieDetailActivity2.this, MovieWebActivity.class);
                    intent.putExtra("url", ticketInfo.getUrl());
                    startActivity(intent);
                    DataManager.getInstance().getStatManager().report(43, 0, "" + movieId, 1, 0);

                    EventTracker.onEventWithParam(MovieDetailActivity2.this, "filmdetail_buy", "movieId", "" + movieId);
                    EventTracker.onEvent(MovieDetailActivity2.this, "buy_enterting");
                    DataManager.getInstance().getStatManager().report(62, 0, "" + movieInfo.getMovieIntroInfo().getId(), 1, 0);
                }
            });

            DataManager.getInstance().getStatManager().report(39, 0, "" + movieId, 1, 0);
        }

        if (ticketChannelMgr == false && movieInfo.getPlaySourceCount() > 0) {
            ticketChannelMgr = true;
            markContainer.findViewById(R.id.movie_play1).setVisibility(View.VISIBLE);
            // The play button opens the play-source list; it is only offered when no ticket
            // channel was shown.
            markContainer.findViewById(R.id.movie_play1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaySources();

                    DataManager.getInstance().getStatManager().report(44, 0, "" + movieId, 1, 0);
                    EventTracker.onEventWithParam(MovieDetailActivity2.this, "filmdetail_play", "movieId", "" + movieId);
                }
            });

            DataManager.getInstance().getStatManager().report(40, 0, "" + movieId, 1, 0);
        }
        if (ticketChannelMgr == false) {
            header.findViewById(R.id.movie_title_blank1).setVisibility(View.GONE);

            DataManager.getInstance().getStatManager().report(42, 0, "" + movieId, 1, 0);
        }
        headerContainer.addView(header);

        // Labels become tags whose id is their index in the label list; tapping a tag only logs an
        // event.
        if (movieInfo.getLableList() != null && movieInfo.getLableList().size() > 0) {
            View divider = View.inflate(this, R.layout.card_divide, null);
            headerContainer.addView(divider);

            View title = View.inflate(this, R.layout.card_title, null);
            ((TextView) title.findViewById(R.id.tip_title)).setText("");

            headerContainer.addView(title);
            ArrayList<Tag> tags = new ArrayList<>();
            int count = movieInfo.getLableList().size();
            for (int i = 0; i < count; ++i) {
                Tag tag = new Tag(i, movieInfo.getLableList().get(i).getWord());
                tags.add(tag);
            }
            View view = View.inflate(this, R.layout.card_lable, null);
            TagListView listView = (TagListView) view.findViewById(R.id.tag_label);
            listView.setTagLayout(R.layout.card_lable_movietag);
            listView.setTags(tags);
            listView.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onTagClick(View view, Tag tag) {
                    EventTracker.onEvent(MovieDetailActivity2.this, "filmdetail_tag");
                }
            });
            headerContainer.addView(view);
        }

        // The topic card starts showing one topic. Its expand control switches the adapter between
        // 1 and all topics and is hidden when only one topic exists. Tapping a topic opens its
        // detail with source value 5.
        if (movieInfo.getTopicDataList() != null && movieInfo.getTopicDataList().size() > 0) {
            View divider = View.inflate(this, R.layout.card_divide, null);
            headerContainer.addView(divider);

            View title = View.inflate(this, R.layout.card_title, null);
            ((TextView) title.findViewById(R.id.tip_title)).setText("");

            headerContainer.addView(title);
            View view = View.inflate(this, R.layout.card_movie_topic, null);
            final ListView listView = (ListView) view.findViewById(R.id.list);
            final TopicAdapter adapter = new TopicAdapter(this);
            adapter.setData(movieInfo.getTopicDataList());
            adapter.setShowCount(1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TopicData topic = (TopicData) adapter.getItem(position);
                    Navigator.openTopicDetail(MovieDetailActivity2.this, topic.getTopicInfo().getTopicId(), 5);
                }
            });

            final TextView expandView = (TextView) view.findViewById(R.id.expand);
            if (1 == movieInfo.getTopicDataList().size()) {
                expandView.setVisibility(View.GONE);
            } else {
                expandView.setText("");
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MovieDetailActivity2.this.topicsExpanded) {
                            adapter.setShowCount(1);
                            expandView.setText("");
                        } else {
                            adapter.setShowCount(movieInfo.getTopicDataList().size());
                            expandView.setText("");
                        }
                        topicsExpanded = !topicsExpanded;
                    }
                });
            }
            headerContainer.addView(view);
        }
        // The article card's RecyclerView is created in code and inserted as the card's first
        // child. The adapter starts with subList(0, 1), which is valid because the list is checked
        // to be non-empty.
        if (movieInfo.getArticleDataList() != null && movieInfo.getArticleDataList().size() > 0) {
            View divider = View.inflate(this, R.layout.card_divide, null);
            headerContainer.addView(divider);

            View title = View.inflate(this, R.layout.card_title, null);
            ((TextView) title.findViewById(R.id.tip_title)).setText("");

            headerContainer.addView(title);
            View view = View.inflate(this, R.layout.card_movie_article2, null);
            final RecyclerView listView = new RecyclerView(this);
            listView.setLayoutManager(new LinearLayoutManager(this));
            ((ViewGroup) view).addView(listView, 0);
            final ArticleAdapter articleAdapter = new ArticleAdapter(this);
            articleAdapter.setData(movieInfo.getArticleDataList().subList(0, 1));
            listView.setAdapter(articleAdapter);
            articleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the full article list; while collapsed only position 0
                    // exists, so it matches either way.
                    MovieArticleInfo article = movieInfo.getArticleDataList().get(position).getArticleInfo();
                    Navigator.openArticle(MovieDetailActivity2.this, article.getId(), 5, article.getContentUrl());
                }
            });

            final TextView expandView = (TextView) view.findViewById(R.id.expand);
            if (1 == movieInfo.getArticleDataList().size()) {
                expandView.setVisibility(View.GONE);
            } else {
                expandView.setText("");
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expand swaps between a one-item sublist view of the articles and the
                        // full list; the control is hidden when there is only one article.
                        if (articlesExpanded) {
                            articleAdapter.setData(movieInfo.getArticleDataList().subList(0, 1));
                            expandView.setText("");
                        } else {
                            articleAdapter.setData(movieInfo.getArticleDataList());
                            expandView.setText("");
                        }
                        articlesExpanded = !articlesExpanded;
                    }
                });
            }
            headerContainer.addView(view);
        }

        if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getIntro())) {
            View divider = View.inflate(this, R.layout.card_divide, null);
            headerContainer.addView(divider);

            View title = View.inflate(this, R.layout.card_title, null);
            ((TextView) title.findViewById(R.id.tip_title)).setText("");
            headerContainer.addView(title);
            View blank = View.inflate(this, R.layout.card_blank_8dp, null);
            headerContainer.addView(blank);

            View view = View.inflate(this, R.layout.card_intro, null);
            final TextView introView = (TextView) view.findViewById(R.id.intro);
            // The intro starts limited to two lines; expanding raises the limit to 10000, which in
            // practice shows the whole text, and collapsing restores 2.
            introView.setMaxLines(2);
            introView.setText(movieInfo.getMovieIntroInfo().getIntro());

            final TextView expandView = (TextView) view.findViewById(R.id.expand);
            expandView.setText("");
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (descExpanded) {
                        introView.setMaxLines(2);
                        expandView.setText("");
                    } else {
                        introView.setMaxLines(10000);
                        expandView.setText("");
                    }
                    descExpanded = !descExpanded;
                }
            });


            // Runs once, just before the intro is first drawn, when its layout exists: it decides
            // whether the expand control is needed, then removes itself. Returning true lets that
            // draw go ahead.
            introView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    Layout layout;
                    boolean isEllipsized = false;
                    // Reads the private layout of the text view to learn whether the intro is cut off
                    try {
                        // The field is looked up on the superclass of introView's runtime class.
                        // If that class declares no mLayout, or access fails, the exception is
                        // logged, isEllipsized stays false and the expand control is hidden.
                        Field field = introView.getClass().getSuperclass().getDeclaredField("mLayout");
                        field.setAccessible(true);
                        layout = (Layout) field.get(introView);
                        if (layout != null) {
                            // A non-zero ellipsis count on line index 1 (the second and last
                            // allowed line) means the text was cut, so expanding would reveal
                            // more.
                            if (layout.getEllipsisCount(1) > 0)
                                isEllipsized = true;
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

                    if (!isEllipsized) {
                        expandView.setVisibility(View.GONE);
                    } else {
                        expandView.setVisibility(View.VISIBLE);
                    }
                    introView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });

            headerContainer.addView(view);
        }

        // The cast card appears when either directors or actors exist. Missing stat data is
        // treated as an empty MovieStateInfo. The "more" header is used unless the actor list
        // exists and the stated actor count is no larger than the loaded list; for example, 30
        // actors stated with 10 loaded shows "more", and a null actor list also shows it.
        if ((movieInfo.getDirectorInfoList() != null && movieInfo.getDirectorInfoList().size() > 0) || (movieInfo.getActorInfoList() != null && movieInfo.getActorInfoList().size() > 0)) {
            View divider = View.inflate(this, R.layout.card_divide, null);
            headerContainer.addView(divider);

            MovieStateInfo stateInfo = movieInfo.getStatData() != null ? movieInfo.getStatData() : new MovieStateInfo();
            if (movieInfo.getActorInfoList() != null && stateInfo.getActorNum() <= movieInfo.getActorInfoList().size()) {
                View moreCard = View.inflate(this, R.layout.card_title, null);
                ((TextView) moreCard.findViewById(R.id.tip_title)).setText("");
                headerContainer.addView(moreCard);
            } else {
                View moreCard = View.inflate(this, R.layout.card_more, null);
                ((TextView) moreCard.findViewById(R.id.tip_title)).setText("");
                moreCard.findViewById(R.id.tip_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPersons();
                    }
                });
                headerContainer.addView(moreCard);
            }

            HorizontalListView horiListView = (HorizontalListView) View.inflate(this, R.layout.card_movie_roles, null);
            final DirectorActorAdapter roleAdapter = new DirectorActorAdapter(this);
            // The adapter gets directors and actors together; a tapped item is read back as a
            // person and opens that person's detail page.
            roleAdapter.setData(movieInfo.getDirectorInfoList(), movieInfo.getActorInfoList());
            horiListView.setAdapter(roleAdapter);
            horiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MoviePersonSimpleInfo person = (MoviePersonSimpleInfo) roleAdapter.getItem(position);
                    Navigator.openPersonDetail(MovieDetailActivity2.this, person.getId());
                }
            });
            headerContainer.addView(horiListView);
        }

        if (movieInfo.getImageList() != null && movieInfo.getImageList().size() > 0) {
            View divider = View.inflate(this, R.layout.card_divide, null);
            headerContainer.addView(divider);

            // The "more" header on the stills card appears only when stat data reports more images
            // than were loaded; tapping a still opens the gallery at that position.
            if (movieInfo.getStatData() != null && movieInfo.getStatData().getImageNum() > movieInfo.getImageList().size()) {
                View moreCard = View.inflate(this, R.layout.card_more, null);
                ((TextView) moreCard.findViewById(R.id.tip_title)).setText("");
                moreCard.findViewById(R.id.tip_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImages();
                    }
                });
                headerContainer.addView(moreCard);
            } else {
                View moreCard = View.inflate(this, R.layout.card_title, null);
                ((TextView) moreCard.findViewById(R.id.tip_title)).setText("");
                headerContainer.addView(moreCard);
            }

            HorizontalListView horiListView = (HorizontalListView) View.inflate(this, R.layout.card_movie_posters, null);
            final StillAdapter posterAdapter = new StillAdapter(this);
            posterAdapter.setData(movieInfo.getImageList());
            horiListView.setAdapter(posterAdapter);
            horiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openImageGallery(movieInfo.getImageList(), position);
                }
            });
            headerContainer.addView(horiListView);

            View blank = View.inflate(this, R.layout.card_blank_8dp, null);
            headerContainer.addView(blank);
        }

        {
            View divider = View.inflate(this, R.layout.card_divide, null);
            headerContainer.addView(divider);

            View commentTitle = View.inflate(this, R.layout.card_comment_title, null);
            commentTitleView = ((TextView) commentTitle.findViewById(R.id.comment_title));
            commentTipView = commentTitle.findViewById(R.id.comment_tip);

            commentNewView = (TextView) commentTitle.findViewById(R.id.comment_new);
            commentNewView.setOnClickListener(this);
            commentHotView = (TextView) commentTitle.findViewById(R.id.comment_hot);
            commentHotView.setOnClickListener(this);
            refreshCommentCount();

            refreshCommentTabs();
            headerContainer.addView(commentTitle);
        }
    }

    /**
     * Shows the comment count in the tab header and on the dock badge when it is above 0. The
     * badge caps at "999+": 42 shows "42", 1500 shows "999+". With no stat data or a zero count,
     * the badge is removed from layout (GONE).
     */
    private void refreshCommentCount() {
        if (movieInfo.getStatData() != null && movieInfo.getStatData().getCommentNum() > 0) {
            commentTitleView.setText("" + movieInfo.getStatData().getCommentNum() + ")");
            commentCountView.setVisibility(View.VISIBLE);
            if (movieInfo.getStatData().getCommentNum() > 999) {
                commentCountView.setText("999+");
            } else {
                commentCountView.setText("" + movieInfo.getStatData().getCommentNum());
            }
        }  else {
            commentTitleView.setText("");
            commentCountView.setVisibility(View.GONE);
        }
    }

    private void refreshCommentTabs() {
        // The tip background points left for the newest tab and right for the hot tab.
        if (newestSelected) {
            commentTipView.setBackgroundResource(R.drawable.icon_comment_left);
        } else {
            commentTipView.setBackgroundResource(R.drawable.icon_comment_right);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open rating guide with a 300 ms fade-out; only when the guide is
        // already gone does back reach the default handling.
        if (View.GONE != rateGuideView.getVisibility()) {
            rateGuideView.setVisibility(View.GONE);
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            rateGuideView.startAnimation(animation);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selected list is pushed to the adapter again, so changes made while the page was
        // hidden by callbacks that do not refresh the adapter themselves show on return.
        if (commentAdapter != null) {
            if (newestSelected) {
                commentAdapter.setData(newComments);
            } else {
                commentAdapter.setData(hotComments);
            }
        }

        if (banner != null) {
            banner.start();
        }

        // This timer start pairs with onPause, so each visible stretch is timed separately.
        pageStartTime = System.currentTimeMillis();

        DataManager.getInstance().getStatManager().report(16, 0, "" + movieId, 1, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (banner != null) {
            banner.stop();
        }

        // The visible duration since the last onResume, narrowed to int.
        int millis = (int)(System.currentTimeMillis() - pageStartTime);

        // The source type picks one timed event. Types 4 and 22 also send whether the user is a
        // visitor (1 or 0); 23 sends the set name and list position; 24 sends the set name.
        if (fromType != 0) {
            if (1 == fromType) {
                EventTracker.onTimedEventWithParam(this,"filmdetail_fromtodayfilmlist", "movieId", "" + movieId, millis);
            } else if (2 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromtodaynetworkpremiere", "movieId", "" + movieId, millis);
            } else if (3 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromtodaycinemapremiere", "movieId", "" + movieId, millis);
            } else if (4 == fromType) {
                EventTracker.onTimedEventWithParams(this, "filmdetail_fromfilmcard", new String[]{"movieId", "visitor"}, new String[]{"" + movieId, "" + (DataManager.getInstance().getAccountManager().isVisitor() ? 1 : 0)}, millis);
            } else if (11 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromresource", "movieId", "" + movieId, millis);
            } else if (17 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_frommyfavorite", "movieId", "" + movieId, millis);
            } else if (18 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromsearchresult", "movieId", "" + movieId, millis);
            } else if (19 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_frombanner", "movieId", "" + movieId, millis);
            } else if (12 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromfeedsfilmlist", "movieId", "" + movieId, millis);
            } else if (20 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromtodaynote", "movieId", "" + movieId, millis);
            } else if (21 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromcinema", "movieId", "" + movieId, millis);
            } else if (22 == fromType) {
                EventTracker.onTimedEventWithParams(this, "filmdetail_frommentioned", new String[]{"movieId", "visitor"}, new String[]{"" + movieId, "" + (DataManager.getInstance().getAccountManager().isVisitor() ? 1 : 0)}, millis);
            } else if (23 == fromType || 24 == fromType) {
                if (23 == fromType) {
                    EventTracker.onTimedEventWithParams(this, "filmdetail_resourcesubject", new String[]{"movieId", "movieSetName", "pos"}, new String[]{ String.valueOf(movieId), fromName, "" + listIndex }, millis);
                } else {
                    EventTracker.onTimedEventWithParams(this, "filmdetail_fromsubjectfilmlist", new String[]{"movieId", "movieSetName"}, new String[]{ String.valueOf(movieId), fromName }, millis);
                }
            } else if (25 == fromType) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_fromfeeds", "movieId", String.valueOf(movieId), millis);
            }
        }

        // The availability event uses the same ticket, then play, then nothing precedence as the
        // header, and is skipped entirely while movie info has not loaded.
        boolean ticketChannelMgr = false;
        if (movieInfo != null) {
            MovieTicketInfo ticketInfo = movieInfo.getMovieIntroInfo().getTicketChannel();
            if (movieInfo.getStatData() != null && movieInfo.getStatData().isCinemaOnline() && ticketInfo != null && !TextUtils.isEmpty(ticketInfo.getUrl())) {
                ticketChannelMgr = true;
                EventTracker.onTimedEventWithParam(this, "filmdetail_canbuy", "movieId", "" + movieId, millis);
            }

            if (ticketChannelMgr == false && movieInfo.getPlaySourceCount() > 0) {
                ticketChannelMgr = true;
                EventTracker.onTimedEventWithParam(this, "filmdetail_playable", "movieId", "" + movieId, millis);
            }

            if (ticketChannelMgr == false) {
                EventTracker.onTimedEventWithParam(this, "filmdetail_nothing", "movieId", "" + movieId, millis);
            }
        }

        // The general timed event is logged on every pause, loaded or not.
        EventTracker.onTimedEventWithParams(this, "filmdetail", new String[] {"movieId", "visitor"}, new String[]{"" + movieId, "" + (DataManager.getInstance().getAccountManager().isVisitor()? 1: 0)}, millis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (banner != null) {
            banner.release();
            banner = null;
        }

        // Every callback and listener registration is removed here, so the DataManager singleton
        // stops calling into this finished activity.
        DataManager.getInstance().getCommentManager().removeCallback(this);
        DataManager.getInstance().removePersonalizedListener(this);
        DataManager.getInstance().removeCommentListener(this);
        DataManager.getInstance().removeSubCommentListener(this);
    }

    @Override
    public void onRetry() {
        // Retry sends the same request id 0 as onCreate, so a success builds the header as on a
        // first load.
        super.onRetry();
        if (DataManager.getInstance().getCommentManager().requestMovieInfo(0, this, movieId)) {
            setPageState(0);
        }
    }

    private void loadHotCommentsFirstPage() {
        // The hot first page is always requested after movie info arrives, whatever tab is
        // selected; newest is loaded lazily on its first tab switch.
        DataManager.getInstance().getCommentManager().requestComments(11, this, movieId, 0, pageSize, 3);
    }

    private void loadCommentsFirstPage() {
        // The tab decides the pair of request id and final argument: 10 with 2 for newest, 11 with
        // 3 for hot. onSuccess routes results by that id.
        MovieCommentManager service = DataManager.getInstance().getCommentManager();
        if (newestSelected) {
            service.requestComments(10, this, movieId, 0, pageSize, 2);
        } else {
            service.requestComments(11, this, movieId, 0, pageSize, 3);
        }
    }

    private void loadMoreComments() {
        // The same pairing as the first-page load, but starting at the tab's cursor; for example,
        // after the first hot page the hot cursor is 20.
        MovieCommentManager service = DataManager.getInstance().getCommentManager();
        if (newestSelected) {
            service.requestComments(10, this, movieId, newCommentStartIndex, pageSize, 2);
        } else {
            service.requestComments(11, this, movieId, hotCommentStartIndex, pageSize, 3);
        }
    }

    @Override
    public void onSuccess(LoadResult event) {
        // Results are dispatched by request id: 0/1 movie info, 10/11 newest/hot comment pages, 12
        // new comment, 16 reply, 13 praise, 14/15 mark and unmark.
        int action = event.getRequestId();
        // Both 0 and 1 replace movieInfo, but only 0 hides the cover and builds the header; 1 only
        // ends the list refresh, so existing header cards keep their earlier data. Both then
        // reload the hot first page and try the one-time page-view report.
        if (action == 0 || 1 == action) {
            movieInfo = (MovieInfo) event.getData();
            if (action == 0) {
                coverView.setVisibility(View.GONE);
                bindMovieViews();
                setPageState(3);
            } else if (1 == action) {
                listView.onRefreshComplete(true, false);
            }

            loadHotCommentsFirstPage();
            reportPageView();
        } else if (10 == action) {
            // A newest page. Start index 0 clears the list first. Comments whose id is already
            // present are skipped, for example one pushed from page 1 into page 2 by a new post.
            // The cursor then moves to start plus pageSize: a page starting at 20 sets it to 40.
            newLoaded = true;
            CommentInfoGroup commentGroup = (CommentInfoGroup)event.getData();
            if (commentGroup.getStartIndex() == 0) {
                newComments.clear();
            }
            if (commentGroup.getCommentList() != null) {
                int count = commentGroup.getCommentList().size();
                for (int i=0; i<count; ++i) {
                    CommentInfo comment = commentGroup.getCommentList().get(i);
                    if (!containsComment(newComments, comment)) {
                        newComments.add(comment);
                    }
                }
            }
            newCommentStartIndex = commentGroup.getStartIndex() + pageSize;
            newHasMore = commentGroup.hasMore();
            // The list view is only touched when the newest tab is selected; otherwise the page is
            // just stored for when the user switches tabs.
            if (newestSelected) {
                // A first page ends the refresh indicator, and a later page ends load-more, each
                // with the new has-more flag.
                if (commentGroup.getStartIndex() == 0) {
                    listView.onRefreshComplete(true, newHasMore);
                } else {
                    listView.onLoadMoreComplete(true, newHasMore);
                }

                listView.setCanLoadMore(newHasMore);
                // A load-more listener is only attached while more pages exist; setCanLoadMore
                // above already disables loading when there are none.
                if (newHasMore)
                    listView.setOnLoadMoreListener(new com.ixvalix.component.refresh.RefreshListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadMoreComments();
                        }
                    });
                commentAdapter.setData(newComments);
                // The hot count is only taken from the first page.
                if (commentGroup.getStartIndex() == 0) {
                    commentAdapter.setHotNum(commentGroup.getHotNum());
                }
            }
        } else if (11 == action) {
            // The hot-tab mirror of the newest branch: same clearing, id check, cursor step, and
            // UI update only while the hot tab is selected.
            hotLoaded = true;
            CommentInfoGroup commentGroup = (CommentInfoGroup)event.getData();
            if (commentGroup.getStartIndex() == 0) {
                hotComments.clear();
            }
            if (commentGroup.getCommentList() != null) {
                int count = commentGroup.getCommentList().size();
                for (int i=0; i<count; ++i) {
                    CommentInfo comment = commentGroup.getCommentList().get(i);
                    if (!containsComment(hotComments, comment)) {
                        hotComments.add(comment);
                    }
                }
            }
            hotCommentStartIndex = commentGroup.getStartIndex() + pageSize;
            hotHasMore = commentGroup.hasMore();
            if (!newestSelected) {
                if (commentGroup.getStartIndex() == 0) {
                    listView.onRefreshComplete(true, hotHasMore);
                } else {
                    listView.onLoadMoreComplete(true, hotHasMore);
                }

                listView.setCanLoadMore(hotHasMore);
                if (hotHasMore)
                    listView.setOnLoadMoreListener(new com.ixvalix.component.refresh.RefreshListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadMoreComments();
                        }
                    });
                commentAdapter.setData(hotComments);
                if (commentGroup.getStartIndex() == 0) {
                    commentAdapter.setHotNum(commentGroup.getHotNum());
                }
            }
        } else if (12 == action) {
            // A new top-level comment was posted. Stat data is created if missing so the count can
            // go up by 1 before the header and badge are refreshed.
            if (movieInfo.getStatData() == null) {
                MovieStateInfo statInfo = new MovieStateInfo();
                movieInfo.setStatData(statInfo);
            }
            MovieStateInfo statInfo = movieInfo.getStatData();
            statInfo.setCommentNum(statInfo.getCommentNum() + 1);
            refreshCommentCount();

            CommentInfo comment;
            // The comment is inserted at the list's first visible position, limited to the list
            // size. List positions count the header as row 0, so at the top it lands first.
            // Example: first visible position 3 with 2 comments inserts at index 2.
            if (newestSelected) {
                int current = listView.getFirstVisiblePosition();
                comment = (CommentInfo) event.getData();
                int index = Math.min(current, newComments.size());
                newComments.add(index, comment);
                commentAdapter.setData(newComments);
            } else {
                // On the hot tab the post also goes to the top of newComments, but only if newest
                // has already loaded (otherwise its first page will fetch it). A JSON round trip
                // makes a separate copy, so each list holds its own object.
                if (newLoaded) {
                    String json = ((CommentInfo) event.getData()).toJson();
                    comment = CommentInfo.fromJson(json, CommentInfo.class);
                    newComments.add(0, comment);
                }
                int current = listView.getFirstVisiblePosition();
                comment = (CommentInfo) event.getData();
                int index = Math.min(current, hotComments.size());
                hotComments.add(index, comment);
                commentAdapter.setData(hotComments);
            }

            // Restores the page state and clears the input once the post is placed.
            setPageState(3);

            clearCommentInput();
        } else if (16 == action) {
            // A reply is attached locally only when both the target and the parent are known,
            // which happens only for replies to sub-comments; replies to top-level comments only
            // clear state here. The reply gets the target's user as its parent user, and each
            // list's matching parent gets its own JSON copy and a sub-comment count increased by
            // 1.
            if (replyTarget != null && replyParent != null) {
                CommentInfo comment = (CommentInfo)event.getData();
                comment.setParentCommentUserInfo(replyTarget.getUserInfo());
                String json = comment.toJson();
                long parentId = replyParent.getId();
                int count;
                count = newComments.size();
                for (int i=0; i<count; ++i) {
                    comment = newComments.get(i);
                    if (comment.getId() == parentId) {
                        comment.setSubCommentCount(comment.getSubCommentCount() + 1);
                        CommentInfo subComment = CommentInfo.fromJson(json, CommentInfo.class);
                        comment.addSubComment(replyTarget, subComment);
                        break;
                    }
                }
                count = hotComments.size();
                for (int i=0; i<count; ++i) {
                    comment = hotComments.get(i);
                    if (comment.getId() == parentId) {
                        comment.setSubCommentCount(comment.getSubCommentCount() + 1);
                        CommentInfo subComment = CommentInfo.fromJson(json, CommentInfo.class);
                        comment.addSubComment(replyTarget, subComment);
                        break;
                    }
                }
            }
            // Reply state is cleared whether or not the reply was attached locally, and the
            // adapter is refreshed because parent comments were changed in place.
            setPageState(3);
            replyTarget = null;
            replyParent = null;
            commentAdapter.notifyDataSetChanged();
            clearCommentInput();
        } else if (13 == action) {
            //do nothing
        } else if (14 == action) {
            // Request 14 (mark) swaps to the already-marked button; 15 (unmark) swaps back.
            markContainer.findViewById(R.id.movie_mark).setVisibility(View.GONE);
            markContainer.findViewById(R.id.movie_already_mark).setVisibility(View.VISIBLE);
        } else if (15 == action) {
            markContainer.findViewById(R.id.movie_mark).setVisibility(View.VISIBLE);
            markContainer.findViewById(R.id.movie_already_mark).setVisibility(View.GONE);
        }
    }

    /**
     * A linear search by comment id, so merging a page of m comments into n existing ones costs
     * about n×m comparisons.
     */
    private boolean containsComment(ArrayList<CommentInfo> list, CommentInfo comment) {
        boolean has = false;
        int count = list.size();
        for(int i=0; i<count; ++i) {
            if (list.get(i).getId() == comment.getId()) {
                has = true;
                break;
            }
        }
        return has;
    }

    @Override
    public void onFailure(LoadResult event) {
        // Failure handling by request id. For the first load, error code 18 sets page state 2 and
        // anything else sets 1.
        int action = event.getRequestId();
        if (action == 0) {
            if (18 == event.getErrorCode()) {
                setPageState(2);
            } else {
                setPageState(1);
            }
        } else if (1 == action) {
            listView.stopRefresh(false);
        } else if (10 == action) {
            // A failed comment page ends the refresh indicator and keeps the tab's previous
            // has-more flag, so paging state is unchanged.
            listView.onRefreshComplete(false, newHasMore);
        } else if (11 == action) {
            listView.onRefreshComplete(false, hotHasMore);
        } else if (12 == action || 16 == action) {
            setPageState(3);
            replyTarget = null;
            replyParent = null;
        }
    }

    @Override
    public void onMovieMarkStateChanged(int movieId, int markState) {
        if (movieInfo != null && movieInfo.getMovieIntroInfo().getId() == movieId) {
            if (markState <= 0) {
                markContainer.findViewById(R.id.movie_already_mark).setVisibility(View.GONE);
                markContainer.findViewById(R.id.movie_mark).setVisibility(View.VISIBLE);
            } else {
                markContainer.findViewById(R.id.movie_mark).setVisibility(View.GONE);
                markContainer.findViewById(R.id.movie_already_mark).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Left empty: this page does nothing for this event.
     */
    public void onNoopRangeEvent(int action, int errCode) {

    }

    public void onNoopFlagEvent(int action, int errCode, boolean flag) {

    }

    public void onNoopToggleEvent(int action, boolean flag) {

    }

    public void onNoopLongToggleEvent(long id, boolean flag) {

    }

    public void onNoopIntToggleEvent(int action, boolean flag) {

    }

    public void onNoopFlagBEvent(int action, int errCode, boolean flag) {

    }

    @Override
    public void onCommentPraiseChanged(long commentId, boolean praised) {
        CommentInfo comment;
        int count = newComments.size();
        for(int i=0; i<count; ++i) {
            comment = newComments.get(i);
            if (comment.getId() == commentId && comment.beenPraised() != praised) {
                comment.setBeenPraised(praised);
                if (praised) {
                    comment.setPraiseCount(comment.getPraiseCount() + 1);
                } else {
                    comment.setPraiseCount(comment.getPraiseCount() - 1);
                }
                commentAdapter.notifyDataSetChanged();
                break;
            }
        }

        count = hotComments.size();
        for(int i=0; i<count; ++i) {
            comment = hotComments.get(i);
            if (comment.getId() == commentId && comment.beenPraised() != praised) {
                comment.setBeenPraised(praised);
                if (praised) {
                    comment.setPraiseCount(comment.getPraiseCount() + 1);
                } else {
                    comment.setPraiseCount(comment.getPraiseCount() - 1);
                }
                commentAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void onNoopCommentEvent(int action, int errCode, CommentInfo commentInfo) {

    }

    public void onNoopSubCommentEvent(int action, int errCode, long parentId, CommentInfo commentInfo) {

    }

    public void onNoopIdEvent(int action, int errCode, long id) {

    }

    public void onNoopItemEvent(int action, CommentInfo item) {

    }

    @Override
    public void onMovieSubCommentAdded(int movieId, long parentId, CommentInfo comment) {
        String json = comment.toJson();
        if (movieInfo != null) {
            CommentInfo curComment;
            int count = newComments.size();
            for (int i = 0; i < count; ++i) {
                curComment = newComments.get(i);
                if (curComment.getId() == parentId) {
                    curComment.setSubCommentCount(curComment.getSubCommentCount() + 1);
                    curComment.addSubComment(CommentInfo.fromJson(json, CommentInfo.class));
                    break;
                }
            }

            count = hotComments.size();
            for (int i = 0; i < count; ++i) {
                curComment = hotComments.get(i);
                if (curComment.getId() == parentId) {
                    curComment.setSubCommentCount(curComment.getSubCommentCount() + 1);
                    curComment.addSubComment(CommentInfo.fromJson(json, CommentInfo.class));
                    break;
                }
            }
        }
    }

    public void onNoopCommentBEvent(int movieId, CommentInfo comment) {

    }

    public void onNoopSubCommentBEvent(int movieId, long parentId, CommentInfo comment) {

    }

    public void onNoopCommentCEvent(int movieId, CommentInfo comment) {

    }

    public void onNoopSubCommentCEvent(int movieId, long parentId, CommentInfo comment) {

    }

    @Override
    public void onMovieCommentDeleted(int movieId, long commentId) {
        boolean found = false;
        if (movieInfo != null) {
            CommentInfo comment;
            int count = newComments.size();
            for (int i=0; i<count; ++i) {
                comment = newComments.get(i);
                if (comment.getId() == commentId) {
                    newComments.remove(comment);
                    found = true;
                    break;
                }
            }
            count = hotComments.size();
            for (int i=0; i<count; ++i) {
                comment = hotComments.get(i);
                if (comment.getId() == commentId) {
                    hotComments.remove(comment);
                    found = true;
                    break;
                }
            }
            if (found) {
                if (movieInfo.getStatData() == null) {
                    MovieStateInfo statInfo = new MovieStateInfo();
                    movieInfo.setStatData(statInfo);
                }
                MovieStateInfo statInfo = movieInfo.getStatData();
                statInfo.setCommentNum(statInfo.getCommentNum() - 1);
                refreshCommentCount();
                if (newestSelected) {
                    commentAdapter.setData(newComments);
                } else {
                    commentAdapter.setData(hotComments);
                }
            }

            // Otherwise the id is treated as a sub-comment: the first parent in each list that
            // deletes it has its sub-comment count reduced by 1. The movie's comment count is left
            // unchanged in this case.
            if (!found) {
                count = newComments.size();
                for (int i=0; i<count; ++i) {
                    comment = newComments.get(i);
                    if (comment.deleteSubComment(commentId)) {
                        comment.setSubCommentCount(comment.getSubCommentCount() - 1);
                        found = true;
                        break;
                    }
                }
                count = hotComments.size();
                for (int i=0; i<count; ++i) {
                    comment = hotComments.get(i);
                    if (comment.deleteSubComment(commentId)) {
                        comment.setSubCommentCount(comment.getSubCommentCount() - 1);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    if (newestSelected) {
                        commentAdapter.setData(newComments);
                    } else {
                        commentAdapter.setData(hotComments);
                    }
                }
            }
        }
    }

    public void onNoopLongCommentEvent(long id, CommentInfo comment) {

    }

    public void onNoopLongPairCommentEvent(long id, long pid, CommentInfo comment) {

    }

    public void onNoopLongPairEvent(long id, long pid) {

    }

    public void onNoopIntLongEvent(int action, long id) {

    }

    public void onNoopIntLongCEvent(int action, long id) {

    }

    @Override
    public void submitComment(String content) {
        // The input is hidden before sending, even if the request is refused.
        hideCommentInput();

        // With a reply target this sends a reply as request 16 and returns. replyTarget is kept
        // until the result, so onSuccess/onFailure 16 can use and then clear it. Without one, a
        // top-level comment is sent as request 12.
        if (replyTarget != null) {
            boolean result = DataManager.getInstance().getCommentManager().replyComment(this, 16, this, replyTarget.getId(), content);
            if (result) {
                setPageState(0);
            }

            return;
        }
        boolean result = DataManager.getInstance().getCommentManager().addMovieComment(this, 12, this, movieId, content);
        if (result) {
            setPageState(0);
        }
    }

    @Override
    public void hideInputPanel() {
        hideCommentInput();
        // Closing the input drops the reply context, so the next submission becomes a top-level
        // comment.
        replyTarget = null;
        replyParent = null;
    }

    @Override
    public void onCommentClick(CommentInfo commentInfo) {
        // Visitors are sent to login. Tapping your own comment opens the delete menu. Tapping
        // anyone else's starts a top-level reply: replyParent is cleared so onSuccess 16 will not
        // attach it locally. The reply event is logged in every case.
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.toLogin(this);
        } else if (commentInfo.getUserInfo().getUserId() == DataManager.getInstance().getUserManager().getUserId()) {
            deleteTarget = commentInfo;
            showCommentMenu();
        } else {
            replyTarget = commentInfo;
            replyParent = null;
            setInputHint("" + replyTarget.getUserInfo().getNickName() + ":");

            showCommentInput();
            // Replies are limited to 140 characters.
            setInputMaxLength(140);
        }
        EventTracker.onEvent(this, "filmdetail_commentreply");
    }

    @Override
    public void onReplyClick(CommentInfo commentInfo) {
        // The reply and delete buttons share the tap behaviour, so ownership alone decides between
        // replying and deleting.
        onCommentClick(commentInfo);
    }

    @Override
    public void onDeleteClick(CommentInfo commentInfo) {
        onCommentClick(commentInfo);
    }

    @Override
    public void onPraiseClick(CommentInfo commentInfo) {
        // Praise toggles the current state. Both !beenPraised() calls read the state before any
        // change, so they agree; for example, not-praised sends praise=true and then applies true
        // locally. The local change only happens if the manager accepted the request.
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.toLogin(this);
        } else if (DataManager.getInstance().getCommentManager().praiseComment(this, 13, this, commentInfo.getUserInfo().getUserId(), commentInfo.getId(), !commentInfo.beenPraised())) {
            onCommentPraiseChanged(commentInfo.getId(), !commentInfo.beenPraised());
        }
        EventTracker.onEvent(this, "filmdetail_commentslike");
    }

    @Override
    public void onUserClick(CommentInfo commentInfo) {
        // Comments marked irrigated have no user page and show a toast instead. Otherwise a
        // resource user in the extra takes priority over the comment's author.
        if (commentInfo.isIrrigated()) {
            Toast.makeText(this, "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            int userId = commentInfo.getExtra() != null && commentInfo.getExtra().getResUser() != null ? commentInfo.getExtra().getResUser().getUserId() : commentInfo.getUserInfo().getUserId();
            Navigator.openUserHome(this, userId);
        }
    }

    public void onCommentJudgeClick(CommentInfo commentInfo) {
        // Only comments by judge members react. The apply URL comes from remote config, and
        // nothing opens when it is empty.
        if (commentInfo.getUserInfo().isJudgeMember()) {
            String url = DataManager.getInstance().getConfigManager().getString("JUDGE_GROUPS_APPLY_URL");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(this, MovieWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    public void onParentUserClick(CommentInfo commentInfo) {
        if (commentInfo.isIrrigated()) {
            Toast.makeText(this, "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            // Opens the home page of the user being replied to, if the comment carries one.
            UserInfo userInfo = commentInfo.getParentCommentUserInfo();
            if (userInfo != null) {
                Navigator.openUserHome(this, userInfo.getUserId());
            }
        }
    }

    public void onJudgeLabelClick(CommentInfo commentInfo) {
        if (commentInfo.getUserInfo().isJudgeMember()) {
            String url = DataManager.getInstance().getConfigManager().getString("JUDGE_GROUPS_APPLY_URL");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(this, MovieWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSubCommentClick(CommentInfo commentInfo, CommentInfo subComment) {
        if (DataManager.getInstance().getAccountManager().isVisitor()) {
            LoginNavigator.toLogin(this);
        } else if (subComment.getUserInfo().getUserId() == DataManager.getInstance().getUserManager().getUserId()) {
            deleteTarget = subComment;
            showCommentMenu();
        } else {
            replyTarget = subComment;
            replyParent = commentInfo;
            setInputHint("" + replyTarget.getUserInfo().getNickName() + ":");

            setInputMaxLength(140);
        }
        EventTracker.onEvent(this, "filmdetail_commentreply");
    }

    @Override
    public void onShareClick(CommentInfo commentInfo) {
        Navigator.openCommentShare(this, 1, movieInfo, commentInfo);
    }

    @Override
    public void onMoreClick(CommentInfo commentInfo) {
        if (commentInfo != null && commentInfo.getExtra() != null) {
            int type = commentInfo.getExtra().getType();
            if (4 == type) {
                Navigator.openMovieDetail(this, commentInfo.getExtra().getResId());
            } else if (6 == type) {
                Navigator.openArticleDetail(this, commentInfo.getExtra().getResId(), null);
            } else if (7 == type) {
                Navigator.openMovieSetDetail(this, commentInfo.getExtra().getResId(), null);
            }
        }
    }

    @Override
    public void onFooterClick() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_input:
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.toLogin(this);
                } else {
                    showCommentInput();
                }
                EventTracker.onEvent(this, "filmdetail_bottomcomment");
                break;
            case R.id.dockbar_comment:
                openCommentList();
                EventTracker.onEventWithParam(this, "filmdetail_bottomcommentlist", "movieId", "" + movieId);
                break;
            // Switching tabs updates the flag and tip, resets the scroll offset, and shows the
            // cached list right away. A first page is only requested if this tab never loaded. The
            // tab's own has-more state is then restored on the list view.
            case R.id.comment_new:
                newestSelected = true;
                refreshCommentTabs();
                scrollHelper.reset();
                commentAdapter.setData(newComments);
                if (!newLoaded) {
                    loadCommentsFirstPage();
                }
                listView.setCanLoadMore(newHasMore);
                if (newHasMore) {
                    listView.onLoadMoreComplete(true, newHasMore);
                }
                break;
            case R.id.comment_hot:
                newestSelected = false;
                refreshCommentTabs();
                scrollHelper.reset();
                commentAdapter.setData(hotComments);
                if (!hotLoaded) {
                    loadCommentsFirstPage();
                }
                listView.setCanLoadMore(hotHasMore);
                if (hotHasMore) {
                    listView.onLoadMoreComplete(true, hotHasMore);
                }
                break;
            // Share buttons and the share dialog's cancel button all go to on_click, which
            // dismisses the dialog first.
            case R.id.cancel:
            case R.id.share_wechat:
            case R.id.share_wechat_circle:
            case R.id.share_qq:
            case R.id.share_weibo:
            case R.id.share_qqzone:
            case R.id.share_link:
                on_click(view);
                break;
            case R.id.act_back:
                onBackPressed();
                break;
            case R.id.act_menu:
                // The menu needs movie info for its item conditions, so taps before the first load
                // are ignored.
                if (movieInfo != null) {
                    showMoreMenu();
                }
                break;
            case R.id.act_share:
            case R.id.act_report:
                onMenuItemClick(view);
                break;
            case R.id.movie_rate_guide_del:
                rateGuideView.setVisibility(View.GONE);
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(300);
                rateGuideView.startAnimation(animation);
                break;
            // Visitors go to login; otherwise request 14 marks the movie with +1. The stat report
            // and events are logged whether or not the user is logged in.
            case R.id.movie_mark:
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.toLogin(this);
                } else {
                    DataManager.getInstance().getCommentManager().changeMark(this, 14, this, movieId, 1);
                }

                DataManager.getInstance().getStatManager().report(14, 5, "" + movieId, 1, 0);

                EventTracker.onEventWithParam(this, "addfavorite_fromfilmdetail", "visitor", (DataManager.getInstance().getAccountManager().isVisitor() ? "1" : "0"));

                if (movieInfo != null) {
                    EventTracker.onEventWithParams(this, "favourite", new String[]{"movieId", "movieTitle"}, new String[]{"" + movieInfo.getMovieIntroInfo().getId(), movieInfo.getMovieIntroInfo().getTitle()});
                }
                break;
            case R.id.movie_already_mark:
                if (DataManager.getInstance().getAccountManager().isVisitor()) {
                    LoginNavigator.toLogin(this);
                } else {
                    // Request 15 removes the mark with -1; the visitor check matches the mark
                    // button.
                    DataManager.getInstance().getCommentManager().changeMark(this, 15, this, movieId, -1);
                };

                DataManager.getInstance().getStatManager().report(15, 5, "" + movieId, 1, 0);
                break;
            // Both comment-menu buttons go to on_op_click, which dismisses the menu and acts only
            // for delete.
            case R.id.act_delete:
            case R.id.act_cancel:
                on_op_click(view);
                break;
        }
    }

    private void openTrailer() {
        Navigator.openMovieVideos(this, movieId, 0);
    }

    private void openPlaySources() {
        // Passes the intro info and the play-source list to the play-source screen as serializable
        // extras.
        Intent intent = new Intent(this, MovieSrcActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("movie", movieInfo.getMovieIntroInfo());
        bundle.putSerializable("", movieInfo.getPlaySourceList());
        bundle.putInt("", 5);
        intent.putExtras(bundle);
        startActivity(intent);

        EventTracker.onEventWithParam(this, "transfer_filmdetail", "movieId", "" + movieInfo.getMovieIntroInfo().getId());
    }

    private void openReport() {
        Intent intent = new Intent(this, SuggestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("movie", movieInfo.getMovieIntroInfo());
        bundle.putSerializable("", movieInfo.getPlaySourceList());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openCommentList() {
        Navigator.openCommentList(this, 1, movieInfo);
    }

    private void openPersons() {
        Navigator.openMovieRoles(this, movieInfo, movieId);
    }

    private void openImages() {
        Navigator.openStillBrowser(this, movieInfo.getImageList(), 0, null, movieId, false);
    }

    private void openImageGallery(List<String> images, int index) {
        Intent intent = new Intent(this, MovieImagesGalleryActivity.class);
        // putStringArrayListExtra needs an ArrayList, so the image list is copied into one.
        intent.putStringArrayListExtra("images", new ArrayList<>(images));
        intent.putExtra("position", index);
        startActivity(intent);
    }

    public void showMoreMenu() {
        View root = getLayoutInflater().inflate(R.layout.dialog_movie, null);
        // Share and report items are hidden under the same conditions that decide whether the menu
        // button is shown.
        if (TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getShareUrl())) {
            root.findViewById(R.id.act_share_container).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.act_share).setOnClickListener(this);
        }
        if (movieInfo.getPlaySourceCount() <= 0) {
            root.findViewById(R.id.act_report_container).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.act_report).setOnClickListener(this);
        }
        root.findViewById(R.id.act_cancel).setOnClickListener(this);

        // The dialog is full width and wraps its content. Its y offset is the display height,
        // which pushes it as far down as the window allows; a tap outside cancels it.
        menuDialog = new Dialog(this, R.style.custom_dialog);
        menuDialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = menuDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        menuDialog.onWindowAttributesChanged(lp);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    private void onMenuItemClick(View view) {
        // The menu is dismissed before the chosen action opens the share dialog or the report
        // screen.
        menuDialog.dismiss();

        switch (view.getId()) {
            case R.id.act_share:
                showShareDialog();
                break;
            case R.id.act_report:
                openReport();
                break;
        }
    }

    private void showShareDialog() {
        // Builds the share dialog the same way as the menu dialog; each share button and cancel
        // report back through onClick.
        View root = getLayoutInflater().inflate(R.layout.dialog_share2, null);
        root.findViewById(R.id.share_wechat).setOnClickListener(this);
        root.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        root.findViewById(R.id.share_qq).setOnClickListener(this);
        root.findViewById(R.id.share_qqzone).setOnClickListener(this);
        root.findViewById(R.id.share_weibo).setOnClickListener(this);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        shareDialog = new Dialog(this, R.style.custom_dialog);
        shareDialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = shareDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        shareDialog.onWindowAttributesChanged(lp);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    public void on_click(View view) {
        // Cancel also lands here: the dialog is dismissed and the text is built, but no case in
        // the switch below matches, so nothing is shared.
        shareDialog.dismiss();

        String imageUrl = movieInfo.getMovieIntroInfo().getImg();
        String title = movieInfo.getMovieIntroInfo().getTitle() ;
        String contentDesc = "" + title + "";
        if (movieInfo.getPlaySourceCount() > 0) {
            contentDesc = contentDesc + "";
        }

        // Extra lines are joined with CRLF: the heat rating when heatValue is above 0, the first
        // director, then actors.
        String additional = "";
        if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
            additional = additional + "" + movieInfo.getMovieIntroInfo().getHeatRatingStr();
        }
        if (movieInfo.getDirectorInfoList() != null && movieInfo.getDirectorInfoList().size() > 0) {
            if (!TextUtils.isEmpty(additional)) {
                additional = additional + "\r\n";
            }
            additional = additional + "";
            additional = additional + movieInfo.getDirectorInfoList().get(0).getName();
        }
        if (movieInfo.getActorInfoList() != null && movieInfo.getActorInfoList().size() > 0) {
            if (!TextUtils.isEmpty(additional)) {
                additional = additional + "\r\n";
            }

            additional = additional + "";
            // The number of actors: up to 2 when a rating line is present, otherwise up to 3, and
            // always 1 for the two targets that join everything into one line. Example: 5 actors
            // with a rating gives 2, or 1 for those two targets.
            int size = 0;
            if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
                size =  Math.min(movieInfo.getActorInfoList().size(), 2);
            } else {
                size = Math.min(movieInfo.getActorInfoList().size(), 3);
            }
            if (R.id.share_wechat_circle == view.getId() || R.id.share_qqzone == view.getId()) {
                size = 1;
            }
            for (int i=0; i<size; ++i) {
                if (i != 0) {
                    additional = additional + "";
                }
                additional = additional + movieInfo.getActorInfoList().get(i).getName();
            }
        }
        String url = movieInfo.getMovieIntroInfo().getShareUrl();
        switch (view.getId()) {
            case R.id.share_wechat:
                new ShareHelper(this).shareToWechat(imageUrl, contentDesc, additional, url, this);
                break;
            // For this target, the extra lines are appended to the description with the line
            // breaks removed, giving one line of text.
            case R.id.share_wechat_circle:{
                String shareContent = contentDesc;
                if (!TextUtils.isEmpty(additional)) {
                    shareContent = shareContent + "" + additional.replaceAll("\r\n", "");
                }
                new ShareHelper(this).shareToWechatCircle(imageUrl, shareContent, additional, url, this);
            }
                break;
            case R.id.share_qq:
                new ShareHelper(this).shareToQQ(imageUrl, contentDesc, additional, url, this);
                break;
            // This target builds its own text from the title, rating, publish time and location
            // "(L)", ending with a fixed attribution suffix, and does not use contentDesc.
            case R.id.share_weibo: {
                String shareContent = "" + title + "";
                if (movieInfo.getPlaySourceCount() > 0) {
                    shareContent = shareContent + "";
                }

                shareContent = shareContent + "";
                if (movieInfo.getMovieIntroInfo().getHeatValue() > 0) {
                    shareContent = shareContent + "" + movieInfo.getMovieIntroInfo().getHeatRatingStr();
                }

                shareContent = shareContent + "";
                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getPublishTime())) {
                    shareContent = shareContent + movieInfo.getMovieIntroInfo().getPublishTime();
                    if (TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getLocation())) {
                        shareContent = shareContent + "";
                    }
                }

                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getLocation())) {
                    shareContent = shareContent + "(" + movieInfo.getMovieIntroInfo().getLocation() + ")";
                }

                shareContent = shareContent + "";
                shareContent = shareContent + "来自@ExampleApp";
                new ShareHelper(this).shareToWeibo(imageUrl, shareContent, additional, url, this);
            }
                break;
            case R.id.share_qqzone:{
                String shareContent = contentDesc;
                if (!TextUtils.isEmpty(additional)) {
                    shareContent = shareContent + "" + additional.replaceAll("\r\n", "");
                }
                new ShareHelper(this).shareToQzone(imageUrl, shareContent, additional, url, this);
            }
                break;
        }
    }

    private void showCommentMenu() {
        // Built like the other bottom dialogs; deleteTarget, set before this is shown, is what a
        // delete tap acts on.
        View root = getLayoutInflater().inflate(R.layout.dialog_comment, null);
        root.findViewById(R.id.act_delete).setOnClickListener(this);
        root.findViewById(R.id.act_cancel).setOnClickListener(this);

        menuDialog = new Dialog(this, R.style.custom_dialog);
        menuDialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = menuDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        menuDialog.onWindowAttributesChanged(lp);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    public void on_op_click(View view) {
        // Dismisses the comment menu first; cancel needs nothing more, and delete sends
        // deleteTarget when it is set.
        menuDialog.dismiss();

        switch (view.getId()) {
            case R.id.act_delete:
                if (deleteTarget != null) {
                    deleteComment(deleteTarget);
                }
                break;
        }
    }

    private void deleteComment(CommentInfo comment) {
        // Sent as request 17. onSuccess has no branch for 17, so the lists only change when
        // onMovieCommentDeleted is called.
        DataManager.getInstance().getCommentManager().deleteComment(17, this, comment.getId());
    }


}
