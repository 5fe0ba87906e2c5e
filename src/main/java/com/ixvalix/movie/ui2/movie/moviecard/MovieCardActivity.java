/*
 * Shows a card for one movie the user has seen: a list header with the user's score, comment,
 * yearly and total watch counts, cast, a blurred poster and a QR code of the movie's share URL.
 * Below it are other people's comments left at the same score. Launch extras fill the fields in
 * onCreate; the views are then built, bound by bindMovieInfo, and the first comment page is
 * requested. Replies arrive in onSuccess and onFailure keyed by request id: 1 for the first page,
 * 2 for later pages, and 3 for users who gave the same score, which is fetched only once no
 * comment pages remain. The share button builds a card image through CardGenerator, keeps its URL
 * in shareText and opens a bottom dialog whose buttons pass that URL to ShareHelper.
 */
package com.ixvalix.movie.ui2.movie.moviecard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.component.refresh.RefreshListView;
import com.ixvalix.common.component.ScrollListenerHelper;
import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.share.ShareHelper;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CommentInfoGroup;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.UserInfoGroup;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.helper.BlurHelper;
import com.ixvalix.movie.helper.CardGenerator;
import com.ixvalix.movie.helper.TextMeasureUtils;
import com.ixvalix.movie.ui.adapter.MovieHeaderAdapter;
import com.ixvalix.movie.ui.movies.StarBar;
import com.ixvalix.movie.ui2.adapter.UserAvatarAdapter;
import com.ixvalix.utils.DensityUtils;
import com.ixvalix.utils.QrCodeUtils;

import java.util.Calendar;
import java.util.List;

/**
 * One object is the callback for network replies, scroll tracking, share outcomes, data-change
 * events and comment row actions; the comment request ids 1, 2 and 3 and the praise request id 13
 * are how its onSuccess and onFailure tell calls apart.
 */
public class MovieCardActivity extends BaseNetActivity implements View.OnClickListener, ScrollListenerHelper.ScrollListener, ResultCallback, ShareHelper.ShareListener, DataManager.DataListener, MovieHeaderAdapter.CommentListener {

    private TextView nameView;
    private TextView movieNumView;
    private TextView allMovieNumView;
    private TextView movieNameView;
    private TextView directorView;
    private TextView playerView;
    private TextView movieRateView;
    private ImageView pointImageView;
    private StarBar starBar;
    private TextView mypointView;
    private TextView pointIntroView;
    private View contentLayout;
    private View maskView;
    private View topContentLayout;
    private TextView contentView;
    private ImageView headBackgroundView;
    private TextView commentHeadView;
    private ImageView zxingView;
    private View rateLayout;
    private View movieRateLayout;
    private View starbarLayout;
    private TextView shareFromView;
    private ImageView backgroundView;
    private ImageView tipView;
    /**
     * Holds both the header built by createHeaderView and, as its custom no-data view, the bottom
     * section built by createBottomView.
     */
    private RefreshListView commentListView;
    private MovieHeaderAdapter commentAdapter;
    private ScrollListenerHelper scrollHelper;
    /**
     * The list last given to commentAdapter: page 1 replaces it, later pages append to it, and
     * onPraiseChanged edits its entries in place.
     */
    private List<CommentInfo> commentList;
    private RecyclerView userRecyclerView;
    private UserAvatarAdapter userAdapter;
    private TextView peopleCountView;
    private TextView lookAllCommentView;
    private View allUserLayout;
    private View allBigUserLayout;
    /**
     * Users who gave the same score, set by the request 3 reply and read by updateUserSection and
     * by the avatar click handler, which indexes its list by grid position.
     */
    private UserInfoGroup userInfoGroup;
    /**
     * Offset of the next page to request; after a page whose start index is 0 it becomes 0 + 10 =
     * 10.
     */
    private int nextStartIndex = 0;
    private boolean hasMore = false;
    /**
     * Page size used for every comment request and also handed to the list view for its load-more
     * paging.
     */
    private int loadPageCount = 10;

    private int movieId;
    /**
     * Score from the launch intent, -1 when absent; requests send it multiplied by ten, so a score
     * of 4 asks for comments rated 40.
     */
    private int point;
    private int alreadySeeNumCurYear;
    private int alreadySeeNum;
    /**
     * When true, the header's opening line names no one instead of using the current user's
     * nickname.
     */
    private boolean shared;
    private MovieInfo movieInfo;
    private String comment;
    /**
     * Read by the second bottom button; it is cleared once used, so the mark screen is opened from
     * that path a single time.
     */
    private boolean enterFromCard;

    private Dialog shareDialog;
    /**
     * URL of the generated card; while it is null or empty, handleShareClick only dismisses the
     * dialog and shares nothing.
     */
    private String shareText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_card);
        StatusBarHelper.apply(this);
        // Without an intent there is nothing to show, so the activity closes before any view is
        // touched.
        if (getIntent() == null) {
            finish();
        } else {
            enterFromCard = getIntent().getBooleanExtra("enterCard", false);
            movieId = getIntent().getIntExtra("movieId", -1);
            shared = getIntent().getBooleanExtra("isShare", false);
            movieInfo = (MovieInfo) getIntent().getSerializableExtra("MovieInfo");
            comment = getIntent().getStringExtra("comment");
            point = getIntent().getIntExtra("point", -1);
            alreadySeeNumCurYear = getIntent().getIntExtra("alreadySeeNumCurYear", -1);
            alreadySeeNum = getIntent().getIntExtra("alreadySeeNum", -1);

            // Order matters: initViews creates commentListView and commentAdapter,
            // createHeaderView adds the header to that list, bindMovieInfo fills header views that
            // must already exist, and the first page is requested last.
            initViews();
            createHeaderView();
            commentListView.setAdapter(commentAdapter);
            bindMovieInfo();
            loadComments();

            DataManager.getInstance().addDataListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from DataManager and from the comment and user managers so replies to
        // pending requests stop reaching this screen; an open share dialog is dismissed before
        // super.onDestroy so its window is not leaked.
        DataManager.getInstance().removeDataListener(this);
        DataManager.getInstance().getCommentManager().removeCallback(this);
        DataManager.getInstance().getUserManager().removeCallback(this);
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void reloadData() {
        // Retry hook from BaseNetActivity; it repeats the first-page request from offset 0.
        loadComments();
    }

    private void loadComments() {
        // Asks for the first loadPageCount comments at this score with request id 1; page state 0
        // is set only when the manager reports the request as started.
        if (DataManager.getInstance().getCommentManager().loadRatingComments(1, this, movieId, point * 10, 0, loadPageCount)) {
            setPageState(0);
        }
    }

    /**
     * Builds the comment list and adapter with praise and user taps enabled, long text folded at
     * 5, and movie info hidden in rows, then wires the three buttons.
     */
    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.background);
        tipView = (ImageView) findViewById(R.id.tip);
        scrollHelper = new ScrollListenerHelper();
        scrollHelper.setScrollListener(this);
        commentListView = (RefreshListView) findViewById(R.id.list);
        commentListView.setLoadPageCount(loadPageCount);
        commentAdapter = new MovieHeaderAdapter(this);
        commentAdapter.setPraiseEnabled(true);
        commentAdapter.setUserClickEnabled(true);
        commentAdapter.setCommentListener(this);
        commentAdapter.setContentFold(true, 5);
        commentAdapter.setShowMovieInfo(false);
        // The bottom view is installed before any data arrives so updateUserSection and onSuccess
        // can toggle its parts later.
        commentListView.setCustomNoDataView(createBottomView());
        commentListView.setScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollHelper.onScrollStateChanged(view, scrollState);
                // When the list rests with its first row flush at the top, the scroll helper is
                // reset so later scrollY values count from the top again.
                if (view.getFirstVisiblePosition() == 0) {
                    View firstVisibleItemView = view.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        scrollHelper.reset();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        TextView btnBack = (TextView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves with RESULT_OK, while the other bottom button returns 11 to the caller.
                setResult(RESULT_OK);
                onBackPressed();
            }
        });
        TextView btnNextView = (TextView) findViewById(R.id.btnNext2);
        btnNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(MovieCardActivity.this,"filmdetail_seen_submit_edit");
                // Coming from the card entry, this opens the mark screen for the movie, passing
                // 10, and closes this one; otherwise it closes with result 11.
                if (enterFromCard) {
                    enterFromCard = false;
                    Navigator.openMovieMark(MovieCardActivity.this, movieId, movieInfo, 10);
                    onBackPressed();
                } else {
                    setResult(11);
                    onBackPressed();
                }
            }
        });
        TextView nextView = (TextView) findViewById(R.id.btnNext);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 is shown while the card is generated; both outcomes switch back to state
                // 3.
                setPageState(0);
                CardGenerator.generateCard(MovieCardActivity.this, movieInfo, false, point, alreadySeeNumCurYear, alreadySeeNum, comment, movieId, new CardGenerator.CardCallback() {
                    @Override
                    public void onSuccess(final String url) {
                        // Views and shareText are touched only on the UI thread, so the success
                        // result is posted there before the dialog opens.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPageState(3);
                                shareText = url;
                                showShareDialog();
                            }
                        });
                    }

                    @Override
                    public void onFailure(LoadResult result) {
                        setPageState(3);
                        Toast.makeText(getApplicationContext(), "生成卡片失败", Toast.LENGTH_SHORT).show();
                    }
                });
                EventTracker.onEvent(MovieCardActivity.this,"filmdetail_seen_submit_share");
            }
        });
    }

    /**
     * Opens the detail page for a tapped comment and logs two events; a null comment does nothing.
     */
    private void recommendComment(CommentInfo commentInfo) {
        if (commentInfo != null) {
            Navigator.openCommentDetail(MovieCardActivity.this, 1, movieInfo, commentInfo);
            EventTracker.onEvent(MovieCardActivity.this, "filmdetail_seen_recommend_comment");
            EventTracker.onEvent(MovieCardActivity.this, "filmdetail_seen_recommend_click");
        }
    }

    private View createBottomView() {
        // Inflates the section shown under the comments: a grid of same-score avatars, a people
        // count and a link to the full comment list.
        View root = getLayoutInflater().inflate(R.layout.activity_movie_card_bottom, null);
        userRecyclerView = (RecyclerView) root.findViewById(R.id.recycler);
        // 5 columns, vertical, not reversed. updateUserSection may replace this
        // layout manager once the user count is known.
        GridLayoutManager mLayoutManager = new GridLayoutManager(MovieCardActivity.this, 5, GridLayoutManager.VERTICAL, false);
        userRecyclerView.setLayoutManager(mLayoutManager);
        userAdapter = new UserAvatarAdapter(MovieCardActivity.this);
        userRecyclerView.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the same list that updateUserSection gave the
                // adapter, so grid cells and users stay aligned.
                if (userInfoGroup != null && userInfoGroup.getUserInfoList() != null &&
                        userInfoGroup.getUserInfoList().get(position) != null) {
                    Navigator.openUserProfile(MovieCardActivity.this, userInfoGroup.getUserInfoList().get(position).getUserId());
                }
            }
        });
        peopleCountView = (TextView) root.findViewById(R.id.people);
        allBigUserLayout = root.findViewById(R.id.all_big_user_layout);
        allUserLayout = root.findViewById(R.id.all_user_layout);
        lookAllCommentView = (TextView) root.findViewById(R.id.look_all_comment);
        lookAllCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment list for this movie and logs the "more" event.
                Navigator.openCommentList(MovieCardActivity.this, 1, movieInfo, 1);
                EventTracker.onEvent(MovieCardActivity.this, "filmdetail_seen_recommend_more");
            }
        });
        return root;
    }

    private void createHeaderView() {
        // Inflates the card header, keeps references to its views for bindMovieInfo, and adds it
        // to the comment list.
        View root = LayoutInflater.from(this).inflate(R.layout.activity_movie_card_head, null);
        maskView = root.findViewById(R.id.mask);
        topContentLayout = root.findViewById(R.id.top_content_layout);
        contentLayout = root.findViewById(R.id.content_layout);
        nameView = (TextView) root.findViewById(R.id.name);
        movieNumView = (TextView) root.findViewById(R.id.movie_num);
        allMovieNumView = (TextView) root.findViewById(R.id.all_movie_num);
        movieNameView = (TextView) root.findViewById(R.id.movie_name);
        directorView = (TextView) root.findViewById(R.id.director);
        playerView = (TextView) root.findViewById(R.id.player);
        movieRateView = (TextView) root.findViewById(R.id.movie_rate);
        movieRateLayout = root.findViewById(R.id.movie_rate_layout);
        pointImageView = (ImageView) root.findViewById(R.id.point_image);
        starbarLayout = root.findViewById(R.id.starbar_layout);
        starBar = (StarBar) root.findViewById(R.id.starbar);
        mypointView = (TextView) root.findViewById(R.id.mypoint);
        pointIntroView = (TextView) root.findViewById(R.id.point_intro);
        contentView = (TextView) root.findViewById(R.id.content);
        headBackgroundView = (ImageView) root.findViewById(R.id.head_background);
        commentHeadView = (TextView) root.findViewById(R.id.comment_head);
        zxingView = (ImageView) root.findViewById(R.id.zxing);
        rateLayout = root.findViewById(R.id.rate_layout);
        shareFromView = (TextView) root.findViewById(R.id.share_from_text);
        commentListView.addHeaderView(root);
    }

    private void bindMovieInfo() {
        // Everything that depends on movieInfo is skipped when it is null; the watch counts, score
        // and comment below are bound in every case.
        if (movieInfo != null) {
            if (shared) {
                nameView.setText("在" + Calendar.getInstance().get(Calendar.YEAR) + "，我已经看了 ");
            } else if (DataManager.getInstance().getUserManager().getCurrentUser().getNickName().length() > 6) {
                nameView.setText("在" + Calendar.getInstance().get(Calendar.YEAR) + "，" + DataManager.getInstance().getUserManager().getCurrentUser().getNickName().substring(0, 6) + "已经看了 ");
            } else {
                nameView.setText("在" + Calendar.getInstance().get(Calendar.YEAR) + "，" + DataManager.getInstance().getUserManager().getCurrentUser().getNickName() + "已经看了 ");
            }

            ////拿到影片信息
            if (movieInfo.getMovieIntroInfo() != null) {
                // The blurred page background and the header image both come from one load; the
                // blur gets a fresh drawable from the constant state so the two views don't share
                // one Drawable instance.
                ImageLoader.loadDrawable(this, movieInfo.getMovieIntroInfo().getImg() + "-w600h375",
                        new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onLoadStart() {
                            }

                            @Override
                            public void onLoadSuccess(String url, Drawable drawable) {
                                BlurHelper.setBlurBackground(backgroundView, movieInfo.getMovieIntroInfo().getImg() + "-w600h375", drawable.getConstantState().newDrawable(), 100);
                                headBackgroundView.setImageDrawable(drawable);
                            }

                            @Override
                            public void onLoadFailed() {
                            }
                        });

                // QR code of the movie's share URL, 70dp square, set only when generation returns
                // a bitmap.
                Bitmap zxingBitmap = QrCodeUtils.createQrCode(movieInfo.getMovieIntroInfo().getShareUrl(),
                        DensityUtils.dp2px(this, 70), DensityUtils.dp2px(this, 70));
                if (zxingBitmap != null) {
                    zxingView.setImageBitmap(zxingBitmap);
                }

                ///拿到电影名字
                movieNameView.setText(movieInfo.getMovieIntroInfo().getTitle());
                // The rating row shows only with a non-empty rating string, and is also hidden
                // when intro info is missing.
                if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatRatingStr())) {
                    movieRateView.setText(movieInfo.getMovieIntroInfo().getHeatRatingStr());
                    movieRateLayout.setVisibility(View.VISIBLE);
                } else {
                    movieRateLayout.setVisibility(View.GONE);
                }
            } else {
                movieRateLayout.setVisibility(View.GONE);
            }

            //导演
            boolean hasDirectorInfo = false;
            // Names are joined with "/" and no trailing separator, e.g. A, B and C give "A/B/C".
            if (movieInfo.getDirectorInfoList() != null && movieInfo.getDirectorInfoList().size() > 0) {
                hasDirectorInfo = true;
                String directorName = "";
                for (int i = 0; i < movieInfo.getDirectorInfoList().size(); i++) {
                    if (movieInfo.getDirectorInfoList().size() - 1 == i) {
                        directorName += movieInfo.getDirectorInfoList().get(i).getName();
                    } else {
                        directorName += movieInfo.getDirectorInfoList().get(i).getName() + "/";
                    }
                }
                directorView.setText("导演：" + directorName);
            }

            boolean hasActorInfo = false;
            if (movieInfo.getActorInfoList() != null && movieInfo.getActorInfoList().size() > 0) {
                hasActorInfo = true;
                String actorNames = "";
                for (int i = 0; i < movieInfo.getActorInfoList().size(); i++) {
                    if (movieInfo.getActorInfoList().size() - 1 == i) {
                        actorNames += movieInfo.getActorInfoList().get(i).getName();
                    } else {
                        actorNames += movieInfo.getActorInfoList().get(i).getName() + "/";
                    }
                }
                playerView.setText("演员：" + actorNames);
            }

            // With neither directors nor actors, the rating row loses its BELOW anchor (rule value
            // 0) and gets a 45dp top margin, and the title gets a 45dp top and 48dp right margin.
            if (!hasDirectorInfo && !hasActorInfo) {
                RelativeLayout.LayoutParams rateLayoutParams = (RelativeLayout.LayoutParams) rateLayout.getLayoutParams();
                rateLayoutParams.addRule(RelativeLayout.BELOW, 0);
                rateLayoutParams.setMargins(0, DensityUtils.dp2px(this, 45), 0, 0);
                rateLayout.setLayoutParams(rateLayoutParams);

                RelativeLayout.LayoutParams movieLayoutParams = (RelativeLayout.LayoutParams) movieNameView.getLayoutParams();
                movieLayoutParams.setMargins(0, DensityUtils.dp2px(this, 45), DensityUtils.dp2px(this, 48), 0);
                movieNameView.setLayoutParams(movieLayoutParams);
            }

            ///判断是否是认证成员，显示对应的评分标题图和分享来源文案
            if (DataManager.getInstance().getUserManager().getCurrentUser().isJudgeMember()) {
                pointImageView.setImageResource(R.drawable.bg_scoretitle2);
                shareFromView.setText("分享自“好片社”App平台的资深影迷联盟\n—— 鉴毒师");
            } else {
                pointImageView.setImageResource(R.drawable.bg_scroretitle1);
                shareFromView.setText("分享自“好片社”App平台");
            }
        }

        // Counts stay -1 when the intent lacked them and are shown as they are.
        movieNumView.setText(alreadySeeNumCurYear + "");
        allMovieNumView.setText(alreadySeeNum + "");

        // The star row is hidden for scores below 1, such as the default -1 or 0.
        if (point < 1) {
            starbarLayout.setVisibility(View.GONE);
        } else {
            starbarLayout.setVisibility(View.VISIBLE);
        }
        starBar.setVisibility(View.VISIBLE);
        starBar.setRating(point, 3, true);
        mypointView.setText(point + "分");
        pointIntroView.setText(StarBar.getRatingText(point));

        if (comment != null) {
            contentView.setText(comment);
        }


        // The comment is measured at 260dp wide with no height limit. When the second returned
        // value exceeds 176, the content block switches to wrap-content and is measured
        // unconstrained, and the header image and mask are resized to its measured height so they
        // cover the taller text.
        int[] commentsize = TextMeasureUtils.measure(contentView, comment, DensityUtils.dp2px(this, 260), Integer.MAX_VALUE);
        if (commentsize[1] > 176) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(layoutParams);

            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            contentLayout.measure(width, height);
            int contentHeight = contentLayout.getMeasuredHeight();
            headBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
            maskView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        }
        // With no comment and no positive score, the whole top card is hidden.
        if (TextUtils.isEmpty(comment) && point <= 0) {
            maskView.setVisibility(View.GONE);
            topContentLayout.setVisibility(View.GONE);
        }
    }

    private void updateUserSection() {
        // Shows or hides the same-score user section; with 5 or fewer users in total the count
        // label is hidden, and above that it reads like "等12人".
        if (userInfoGroup == null || userInfoGroup.getUserInfoList() == null || userInfoGroup.getUserInfoList().size() <= 0) {
            allUserLayout.setVisibility(View.GONE);
        } else {
            allUserLayout.setVisibility(View.VISIBLE);
            if (userInfoGroup.getTotalNum() > 5) {
                peopleCountView.setText("等" + userInfoGroup.getTotalNum() + "人");
                peopleCountView.setVisibility(View.VISIBLE);
            } else {
                peopleCountView.setText(userInfoGroup.getTotalNum() + "人");
                peopleCountView.setVisibility(View.GONE);
            }
            userAdapter.setData(userInfoGroup.getUserInfoList());

            // Column count follows the list size: more than 4 users fill 5 columns, while 3 users
            // get 3 columns; the size is at least 1 here because the empty case was handled above.
            if (userInfoGroup.getUserInfoList().size() > 4) {
                GridLayoutManager mLayoutManager = new GridLayoutManager(MovieCardActivity.this, 5, GridLayoutManager.VERTICAL, false);
                userRecyclerView.setLayoutManager(mLayoutManager);
            } else {
                GridLayoutManager mLayoutManager = new GridLayoutManager(MovieCardActivity.this, userInfoGroup.getUserInfoList().size(), GridLayoutManager.VERTICAL, false);
                userRecyclerView.setLayoutManager(mLayoutManager);
            }
        }
        // The link to all comments depends on the movie's overall comment count, not on this
        // screen's list.
        if (movieInfo != null && movieInfo.getStatData() != null && movieInfo.getStatData().getCommentNum() > 0) {
            lookAllCommentView.setVisibility(View.VISIBLE);
        } else {
            lookAllCommentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a show event each time the screen returns to the foreground.
        EventTracker.onEvent(MovieCardActivity.this, "filmdetail_seen_recommend_show");
    }

    @Override
    public void onSuccess(LoadResult result) {
        // Routes replies by request id; other ids, such as the praise request 13, fall through
        // untouched.
        int requestCode = result.getRequestId();
        if (requestCode == 1) {
            CommentInfoGroup commentInfoGroup = (CommentInfoGroup) result.getData();
            setPageState(3);
            commentList = commentInfoGroup.getCommentList();
            // The next offset is derived from the page's own start index, e.g. start 10 gives 20.
            nextStartIndex = commentInfoGroup.getStartIndex() + loadPageCount;
            hasMore = commentInfoGroup.hasMore();
            // Load-more is enabled and wired to request id 2 only when the server reports more
            // pages.
            if (hasMore) {
                commentListView.onRefreshComplete(true, hasMore);
                commentListView.setCanLoadMore(true);
                commentListView.setOnLoadMoreListener(new com.ixvalix.component.refresh.RefreshListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadMoreComments();
                    }
                });
            }
            // The first result is dropped when its text equals the user's own comment, since that
            // text is already in the header.
            if (commentList != null && commentList.size() > 0) {
                if (commentList.get(0).getComments().equals(comment)) {
                    commentList.remove(0);
                }
            }
            if (commentList != null && commentList.size() != 0) {
                commentHeadView.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                // On the last page the list is marked complete and the first five same-score users
                // are requested with id 3 from offset 0.
                if (!hasMore) {
                    commentListView.setCanLoadMore(true);
                    commentListView.setNoMoreData(!hasMore);
                    commentListView.setBottomViewTransparent(true);
                    if (DataManager.getInstance().getCommentManager().loadSameRatingUsers(3, this, movieId, point * 10, 0, 5)) {

                    }
                }
            } else {
                // With no other comments, the comment title, tip and large user section are
                // hidden, and only the all-comments link may remain.
                commentHeadView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);

                if (movieInfo != null && movieInfo.getStatData() != null && movieInfo.getStatData().getCommentNum() > 0) {
                    lookAllCommentView.setVisibility(View.VISIBLE);
                } else {
                    lookAllCommentView.setVisibility(View.GONE);
                }

                allBigUserLayout.setVisibility(View.GONE);
                commentListView.setCanLoadMore(true);
                commentListView.setNoMoreData(!hasMore);
                commentListView.setBottomViewTransparent(true);
            }
            commentAdapter.setData(commentList);
        } else if (requestCode == 2) {
            CommentInfoGroup commentInfoGroup = (CommentInfoGroup) result.getData();
            // A later page is appended to commentList, which the request 1 reply must have filled
            // first.
            commentList.addAll(commentInfoGroup.getCommentList());
            nextStartIndex = commentInfoGroup.getStartIndex() + loadPageCount;
            hasMore = commentInfoGroup.hasMore();
            commentListView.onLoadMoreComplete(true, hasMore);
            if (hasMore) {
                commentListView.onLoadMoreComplete(true, hasMore);
            }

            // Same end-of-list handling as for the first page, including the same-score user
            // request.
            if (!hasMore) {
                commentListView.setCanLoadMore(true);
                commentListView.setNoMoreData(!hasMore);
                commentListView.setBottomViewTransparent(true);
                if (DataManager.getInstance().getCommentManager().loadSameRatingUsers(3, this, movieId, point * 10, 0, 5)) {

                }
            }
            commentAdapter.setData(commentList);
        } else if (requestCode == 3) {
            userInfoGroup = (UserInfoGroup) result.getData();
            // The stored group is what updateUserSection and the avatar click handler read.
            updateUserSection();
        }

    }

    private void loadMoreComments() {
        // Requests the page starting at nextStartIndex with id 2; its reply appends to the list.
        if (DataManager.getInstance().getCommentManager().loadRatingComments(2, this, movieId, point * 10, nextStartIndex, loadPageCount)) {

        }
    }

    @Override
    public void onFailure(LoadResult result) {
        int requestCode = result.getRequestId();
        // A first-page failure switches to page state 1; a later-page failure ends the load-more
        // spinner with the current hasMore value. Failures of request 3 are ignored.
        if (requestCode == 1) {
            setPageState(1);
        } else if (requestCode == 2) {
            commentListView.onLoadMoreComplete(false, hasMore);
        }

    }

    @Override
    public void onCommentClick(CommentInfo commentInfo) {
        recommendComment(commentInfo);
    }

    @Override
    public void onPraiseClick(CommentInfo commentInfo) {
        // Guests are sent to login. Otherwise the request asks for the opposite of the current
        // praise state, and when the manager accepts it the list is updated at once through
        // onPraiseChanged, without waiting for a reply.
        if (DataManager.getInstance().getUserManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            if (commentInfo != null && commentInfo.getUserInfo() != null) {
                if (DataManager.getInstance().getCommentManager().praiseComment(this, 13, this, commentInfo.getUserInfo().getUserId(), commentInfo.getId(), !commentInfo.beenPraised())) {
                    onPraiseChanged(commentInfo.getId(), !commentInfo.beenPraised());
                }
            }
        }
    }

    @Override
    public void onPraiseChanged(long commentId, boolean hasPraised) {
        // Updates only the first entry with this id whose praise state differs; one already in the
        // target state is skipped, so a repeated notice doesn't count twice. The count moves by
        // one, e.g. 7 becomes 8 when praised and back to 7 when unpraised. Events are logged even
        // when no entry matches.
        int index = 0;
        int size = commentList.size();
        while (index < size) {
            CommentInfo currentInfo = commentList.get(index);
            if (currentInfo == null || currentInfo.getId() != commentId || currentInfo.beenPraised() == hasPraised) {
                index++;
                continue;
            }
            currentInfo.setBeenPraised(hasPraised);
            if (hasPraised) {
                currentInfo.setPraiseCount(currentInfo.getPraiseCount() + 1);
            } else {
                currentInfo.setPraiseCount(currentInfo.getPraiseCount() - 1);
            }
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
            break;
        }
        EventTracker.onEvent(MovieCardActivity.this, "filmdetail_seen_recommend_like");
        EventTracker.onEvent(MovieCardActivity.this, "filmdetail_seen_recommend_click");
    }

    @Override
    public void onCommentDeleted(long commentId, boolean needReGetAllData) {

    }

    @Override
    public void onCommentUpdated(long commentId, boolean needReGetAllData) {

    }

    @Override
    public void onUserClick(CommentInfo commentInfo) {
        int userId = 0;
        // Comments flagged as irrigated have no profile, so only a toast is shown. Otherwise the
        // id comes from the extra's resUser first, then from userInfo, and stays 0 when neither is
        // present.
        if (commentInfo.isIrrigated()) {
            Toast.makeText(getApplicationContext(), "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            if (commentInfo != null && commentInfo.getExtra() != null && commentInfo.getExtra().getResUser() != null) {
                userId = commentInfo.getExtra().getResUser().getUserId();
            } else if (commentInfo != null && commentInfo.getUserInfo() != null) {
                userId = commentInfo.getUserInfo().getUserId();
            }
            Navigator.openUserHome(MovieCardActivity.this, userId);
        }
        EventTracker.onEvent(MovieCardActivity.this, "filmdetail_seen_recommend_click");
    }

    @Override
    public void onReplyClick(CommentInfo commentInfo) {

    }

    @Override
    public void onMoreClick(CommentInfo commentInfo) {

    }

    @Override
    public void onShareClick(CommentInfo commentInfo) {

    }

    @Override
    public void onDeleteClick(CommentInfo commentInfo) {

    }

    @Override
    public void onFooterClick() {

    }

    @Override
    public void onReplyPraiseChanged(int type, long commentId, boolean hasPraised) {

    }

    @Override
    public void onScrollYChanged(int scrollViewId, int scrollY) {
        // Once the list scrolls past 700, the tip hides; only a non-empty first page shows it
        // again.
        if (scrollY > 700 && tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollDirectionChanged(int scrollViewId, boolean scrollUp) {

    }

    @Override
    public void onScrolled(int scrollViewId, int dy, boolean scrollUp) {

    }

    @Override
    public void onScrollStopped(int index, boolean scrollUp) {

    }

    private void handleShareClick(View v) {
        // Every dialog button, cancel included, dismisses the dialog; a share happens only for a
        // platform button with a non-empty shareText, and Weibo receives an empty second argument.
        if (!isFinishing()) {
            shareDialog.dismiss();
            if (!TextUtils.isEmpty(shareText)) {
                switch (v.getId()) {
                    case R.id.share_wechat:
                        new ShareHelper(this).shareToWechat(shareText, this);
                        break;
                    case R.id.share_wechat_circle:
                        new ShareHelper(this).shareToWechatCircle(shareText, this);
                        break;
                    case R.id.share_qq:
                        new ShareHelper(this).shareToQQ(shareText, this);
                        break;
                    case R.id.share_weibo:
                        new ShareHelper(this).shareToWeibo(shareText, "", this);
                        break;
                    case R.id.share_qqzone:
                        new ShareHelper(this).shareToQzone(shareText, this);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showShareDialog() {
        // Builds a new dialog on each call and keeps it in shareDialog so handleShareClick and
        // onDestroy can reach it.
        if (!isFinishing()) {
            View contentView = getLayoutInflater().inflate(R.layout.dialog_share2, null);
            contentView.findViewById(R.id.share_wechat).setOnClickListener(this);
            contentView.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
            contentView.findViewById(R.id.share_qq).setOnClickListener(this);
            contentView.findViewById(R.id.share_qqzone).setOnClickListener(this);
            contentView.findViewById(R.id.share_weibo).setOnClickListener(this);
            contentView.findViewById(R.id.cancel).setOnClickListener(this);

            shareDialog = new Dialog(this, R.style.custom_dialog);
            shareDialog.setContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window window = shareDialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            // Offsetting y by the full display height, with full width and content height, moves
            // the sheet down to the bottom of the screen.
            params.y = getWindowManager().getDefaultDisplay().getHeight();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            shareDialog.onWindowAttributesChanged(params);
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // All share and cancel ids go to handleShareClick; clicks on other views are ignored.
        switch (v.getId()) {

            case R.id.share_wechat:
            case R.id.share_wechat_circle:
            case R.id.share_qq:
            case R.id.share_qqzone:
            case R.id.share_weibo:
            case R.id.share_link:
            case R.id.cancel:
                handleShareClick(v);
                break;
        }
    }

    @Override
    public void onShareSuccess() {
        // A successful share reports the "SHARE_MOVIE" task, and the task reply is ignored either
        // way.
        DataManager.getInstance().getTaskManager().reportTask(0,new ResultCallback() {
            @Override
            public void onSuccess(LoadResult result) {

            }

            @Override
            public void onFailure(LoadResult result) {

            }
        }, "SHARE_MOVIE",0,this);
    }

    @Override
    public void onShareCancel() {

    }

    @Override
    public void onShareFailed() {

    }

}
