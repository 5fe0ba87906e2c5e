/*
 * Shows one user's profile page. onCreate reads the user id and source from the intent, builds the
 * views and requests the profile; the reply in onSuccess fills the header, the counts and the
 * relation button, and passes the user to a content fragment once. When the shown user is followed
 * (state 1 or 2), a second request loads recommended users, which a ViewPager shows two per page.
 * Scrolling fades in a white title bar and restyles the relation and push entries. Follow changes
 * either reload the profile or patch the recommendation entries in place, and onPause reports how
 * long the page was viewed.
 */
package com.ixvalix.movie.ui2.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalix.common.activity.BaseFragmentActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.dialog.DialogBuilderUtil;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.component.refresh.scrollablelayout.ScrollHelper;
import com.ixvalix.component.refresh.scrollablelayout.ScrollableLayout;
import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.bean.UserInfoEx;
import com.ixvalix.movie.data.bean.UserInfoGroup;
import com.ixvalix.movie.data.bean.UserPersonalData;
import com.ixvalix.movie.data.bean.UserStatData;
import com.ixvalix.movie.data.manager.ReportManager;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.helper.BlurHelper;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.util.PrivilegeUtils;
import com.ixvalix.movie.ui.adapter.UserRecommendAdapter;
import com.ixvalix.movie.ui.movies.TipPopup;
import com.ixvalix.movie.ui.user.UserEditActivity;
import com.ixvalix.movie.ui2.listener.FollowStateListener;
import com.ixvalix.movie.ui2.movie.CollectionMovieActivity;
import com.ixvalix.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity2 extends BaseFragmentActivity implements DialogInterface.OnClickListener, View.OnClickListener, ResultCallback, DataManager.UserDataListener, FollowStateListener {
    /**
     * Comes from the "userId" extra, and onCreate finishes the activity when it is below zero.
     * Every handler compares it with the logged-in user's id to choose between the own-profile
     * path and the other-user path.
     */
    private int userId;
    /**
     * Makes contentFragment.bindUser run only for the first profile reply that is not null. Later
     * reloads, after a follow change or an edit, only redraw the header.
     */
    private boolean firstLoad = true;
    /**
     * Source code from the "fr" extra, 0 when the extra is absent. When it is not zero, onPause
     * writes an extra stat record for this source.
     */
    private int from;
    /**
     * Event name from the "frName" extra. When it is not empty, onPause also reports the view
     * duration under this name.
     */
    private String fromName = null;
    private ImageView avatarView;
    private ImageView bigVIcon, judgeIcon;
    private ImageView levelIcon;
    private LinearLayout levelLayout;
    private LinearLayout pushLayout;
    private ImageView pushIcon;
    private TextView pushTitle;

    private ImageView backgroundView;
    private View actContainer;
    private TextView titleView;
    private TextView relationState;
    private View whiteBgView;
    private FrameLayout backButton;
    private RelativeLayout relationOutLayout;
    private RelativeLayout relationLayout;
    private RelativeLayout editLayout;
    private TextView editMessageText;

    private UserContentFragment contentFragment;
    private LinearLayout bigViewPagerLayout;
    private LinearLayout viewPagerLayout;
    private ViewPager viewPager;
    private UserRecommendAdapter adapter;
    /**
     * Recommended users split into pages of two, one inner list per ViewPager page.
     * onFollowChanged edits the entries in place and then hands the same lists back to the
     * adapter.
     */
    private List<List<UserInfo>> recommendGroups = new ArrayList<>();

    private ImageView backWhiteIcon;
    private View backBgView;
    private View backBlackIcon;

    private ImageView relationIconView;

    /**
     * Checked by updatePushEntry: while it is false the push entry stays hidden whatever the
     * follow state is. onCreate and onPushSwitchChanged set it to true, and onFollowChanged copies
     * the entry's current visibility into it before reloading.
     */
    private boolean showPushEntry;

    private View whiteMask;
    private TextView nicknameView, followsCount, fansCount, praiseCount, movieRecordCount, signView;
    private TextView followsLabel, fansLabel, praiseLabel, movieRecordLabel;

    private ScrollableLayout scrollableLayout;
    /**
     * Set in onResume and read in onPause to get the visit duration in milliseconds.
     */
    private long pageStartTime;
    /**
     * Read from the "position" extra and used only as an argument to contentFragment.bindUser.
     */
    private int position;
    /**
     * The last reply to request 0. It is null until that reply arrives, and refreshView returns
     * without doing anything while it is null.
     */
    public UserInfoEx userInfoEx;
    /**
     * The user being drawn. For your own profile it is the user manager's cached info, and
     * otherwise the user inside userInfoEx. It is null before the first refreshView, which is why
     * the click and scroll handlers check it.
     */
    private UserInfo userInfo = null;
    private ImageView identityCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail2);
        // A transparent status bar lets the header background show through behind it.
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing or negative id finishes the activity before initViews or any request runs.
        userId = intent.getIntExtra("userId", -1);
        if (userId < 0) {
            finish();
            return;
        }

        from = intent.getIntExtra("fr", 0);
        fromName = intent.getStringExtra("frName");
        position = intent.getIntExtra("position", 0);
        // The views must exist before requestUserData, because the reply handler writes straight
        // into them.
        initViews();
        showPushEntry = true;

        // The reply arrives in onSuccess with request id 0.
        requestUserData();
        // Registers this activity as a user data listener. onDestroy removes the registration
        // again.
        DataManager.getInstance().addUserDataListener(this);
    }

    private void initViews() {
        identityCircle = (ImageView) findViewById(R.id.identity_circle);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        bigVIcon = (ImageView) findViewById(R.id.big_v);
        levelLayout = (LinearLayout) findViewById(R.id.level_layout);
        levelIcon = (ImageView) findViewById(R.id.level);
        levelIcon.setOnClickListener(this);
        judgeIcon = (ImageView) findViewById(R.id.jds);
        judgeIcon.setOnClickListener(this);
        backgroundView = (ImageView) findViewById(R.id.user_bg);
        whiteMask = findViewById(R.id.white);
        nicknameView = (TextView) findViewById(R.id.user_nickname);
        signView = (TextView) findViewById(R.id.user_sign);
        pushLayout = (LinearLayout) findViewById(R.id.push_layout);
        pushLayout.setOnClickListener(this);
        pushIcon = (ImageView) findViewById(R.id.push_icon);
        pushTitle = (TextView) findViewById(R.id.push_title);
        actContainer = findViewById(R.id.act_container);
        backButton = (FrameLayout) findViewById(R.id.act_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backWhiteIcon = (ImageView) findViewById(R.id.act_back_white);
        backBgView = findViewById(R.id.act_back_bg);
        backBlackIcon = findViewById(R.id.act_back_black);
        // The black back icon and the white title background start fully transparent. The scroll
        // listener fades them in as the header scrolls away.
        backBlackIcon.setAlpha(0);
        whiteBgView = findViewById(R.id.white_bg);
        whiteBgView.setAlpha(0);
        titleView = (TextView) findViewById(R.id.act_title);


        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        scrollableLayout.setPaddingTop(getResources().getDimensionPixelSize(R.dimen.title_height));
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                Log.v("onScroll", "currentY:" + currentY + "maxY:" + maxY);
                // The ratio is the scroll offset divided by the maximum offset, and raising it to
                // the fifth power keeps the fade slight at first and steep near the end. At half
                // scroll (0.5) the alpha is about 0.03, and at 0.9 it is about 0.59.
                float ratio = (currentY * 1.0f) / (maxY * 1.0f);
                float alpha = ratio * ratio * ratio * ratio * ratio;
                Log.v("onScroll", "alpha:" + alpha);
                whiteBgView.setAlpha(alpha);
                backBlackIcon.setAlpha(alpha);
                // The white back icon and its background use 1 - alpha. So as the black icon fades
                // in, the white one fades out in step, and the two alphas always add up to 1.
                backWhiteIcon.setAlpha(1 - alpha);
                backBgView.setAlpha(1 - alpha);

                // On another user's page the relation button is redrawn on every scroll with the
                // current offset, because for verified users its styling changes once the offset
                // passes 230 dp. On your own page the push entry is simply hidden.
                boolean isSelf = userId == DataManager.getInstance().getUserManager().getUserId();
                if (!isSelf) {
                    if (null != userInfo) {
                        UserPersonalData personalizedData = userInfo.getPersonalizedData();
                        if (personalizedData != null) {
                            updateRelationButton(userInfo.getAuthenticatedType(), personalizedData.getFollowState(), personalizedData.getFollowPushSwitch(), currentY);
                        }
                    }
                } else {
                    pushLayout.setVisibility(View.GONE);
                }
            }
        });

        followsCount = (TextView) findViewById(R.id.follows);
        followsLabel = (TextView) findViewById(R.id.follows_text);
        fansCount = (TextView) findViewById(R.id.fans);
        fansLabel = (TextView) findViewById(R.id.fans_text);
        praiseCount = (TextView) findViewById(R.id.be_praise);
        praiseLabel = (TextView) findViewById(R.id.be_praise_text);
        movieRecordCount = (TextView) findViewById(R.id.movie_record);
        movieRecordLabel = (TextView) findViewById(R.id.movie_record_text);
        findViewById(R.id.follows_layout).setOnClickListener(this);
        findViewById(R.id.fans_layout).setOnClickListener(this);
        findViewById(R.id.movie_record_layout).setOnClickListener(this);

        relationState = (TextView) findViewById(R.id.relation_state);
        relationIconView = (ImageView) findViewById(R.id.relation_img);
        relationOutLayout = (RelativeLayout) findViewById(R.id.relation_out_layout);
        relationLayout = (RelativeLayout) findViewById(R.id.relation_layout);
        editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
        editMessageText = (TextView) findViewById(R.id.edit_mess);
        relationLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        bigViewPagerLayout = (LinearLayout) findViewById(R.id.big_viewpager_layout);
        viewPagerLayout = (LinearLayout) findViewById(R.id.viewpager_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The container keeps its pager as a tag, and the touch listener forwards every touch on
        // the container to that pager. Swipes on the wider layout around the pager therefore still
        // turn its pages.
        viewPagerLayout.setTag(viewPager);
        viewPagerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                ViewPager pager = (ViewPager) view.getTag();
                return pager.dispatchTouchEvent(motionEvent);
            }
        });
        adapter = new UserRecommendAdapter(this);
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter.setRecommendClickListener(new UserRecommendAdapter.RecommendClickListener() {
            @Override
            public void onSubscribeClick(int recommendedUserId, int state) {
                // Guests are sent to login instead. For logged-in users, state 0 follows the
                // recommended user and state 1 or 2 unfollows, both with request id 25 and this
                // activity as callback. The event below is logged in every case, guests included.
                if (DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.startLogin(UserDetailActivity2.this);
                } else {
                    if (state == 0) {
                        if (DataManager.getInstance().getFollowManager().follow(UserDetailActivity2.this, 25, UserDetailActivity2.this, recommendedUserId)) {
                        }
                    } else if (state == 2 || state == 1) {
                        if (DataManager.getInstance().getFollowManager().unfollow(UserDetailActivity2.this, 25, UserDetailActivity2.this, recommendedUserId)) {
                        }
                    }
                }

                EventTracker.onEvent(UserDetailActivity2.this, "personalpage_subscribe_subbutton");
            }

            @Override
            public void onOthersClick(int recommendedUserId) {
                // Opens a new detail page for the tapped recommended user.
                Navigator.openUserDetail(UserDetailActivity2.this, recommendedUserId);
                EventTracker.onEvent(UserDetailActivity2.this, "personalpage_subscribe_subothers");
            }
        });

        // The fragment is added once here. onResume, onPause and the first profile reply all call
        // into it.
        contentFragment = new UserContentFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content, contentFragment).commit();
    }

    /**
     * Both paths use request id 0, so onSuccess handles your own profile and another user's in the
     * same way. onFollowChanged calls this again to reload after a follow change on the shown
     * user.
     */
    protected void requestUserData() {
        boolean isSelf = userId == DataManager.getInstance().getUserManager().getUserId();
        if (isSelf) {
            DataManager.getInstance().getUserManager().requestMyUserInfo(0, this);
        } else {
            DataManager.getInstance().getUserManager().requestUserInfo(0, this, userId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        contentFragment.onPageResume();
        // Start of the timed visit, read back by onPause.
        pageStartTime = System.currentTimeMillis();
        EventTracker.onEvent(this, "personalpage_all");
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentFragment.onPagePause();

        // The elapsed milliseconds are cast to int for the stat and event calls.
        int viewTime = (int) (System.currentTimeMillis() - pageStartTime);
        ReportManager reportManager = DataManager.getInstance().getStatManager();
        // A visit opened from a known source writes an extra record for that source. Source 39
        // records a zero duration instead of the real time, and source 55 an action-82 record.
        if (from != 0) {
            if (39 != from && 55 != from) {
                reportManager.recordAction(71, from, String.valueOf(userId), 1, viewTime);
            } else if (39 == from) {
                reportManager.recordAction(71, from, String.valueOf(userId), 1, 0);
            } else if (55 == from) {
                reportManager.recordAction(82, from, String.valueOf(userId), 1, 0);
            }
        }
        // This general record with source 0 is written on every pause, in addition to any
        // source-specific record above.
        reportManager.recordAction(71, 0, String.valueOf(userId), 1, viewTime);
        // The duration event is named "KOLpersonalpage" when the authenticated type is above 0. It
        // is "personalpage" otherwise, and also when no profile has loaded yet.
        if (userInfo != null) {
            if (userInfo.getAuthenticatedType() > 0) {
                EventTracker.onEventDuration(this, "KOLpersonalpage", viewTime);
            } else {
                EventTracker.onEventDuration(this, "personalpage", viewTime);
            }
        } else {
            EventTracker.onEventDuration(this, "personalpage", viewTime);
        }

        if (!TextUtils.isEmpty(fromName)) {
            EventTracker.onEventDuration(this, fromName, viewTime);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 belongs to the edit screen opened from edit_layout. refreshView reuses
        // the cached reply, but for your own profile it re-reads the user manager's info, so the
        // edited fields show up.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    refreshView();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the callback registrations made through the user and follow manager requests, and
        // the listener added in onCreate.
        DataManager.getInstance().getUserManager().removeCallback(this);
        DataManager.getInstance().getFollowManager().removeCallback(this);
        DataManager.getInstance().removeUserDataListener(this);
    }

    @Override
    public void onSuccess(LoadResult result) {
        // Request id 0 is the profile reply and 7 is the recommendation list. Replies with any
        // other id are ignored here.
        int reqId = result.getRequestId();

        if (reqId == 0) {
            userInfoEx = (UserInfoEx) result.getData();
            // refreshView must run first, because it sets userInfo, which bindUser and the follow
            // checks below read.
            refreshView();
            if (firstLoad && userInfoEx != null) {
                firstLoad = false;
                contentFragment.bindUser(userInfo, this, position);
            }

            if (userInfo != null && userInfo.getPersonalizedData() != null) {
                // The recommendation strip is shown and reloaded only while the shown user is
                // followed (state 1 or 2). State 0, or missing personal data, hides it.
                if (userInfo.getPersonalizedData().getFollowState() == 1 || userInfo.getPersonalizedData().getFollowState() == 2) {
                    bigViewPagerLayout.setVisibility(View.VISIBLE);
                    loadRecommendations();
                } else {
                    bigViewPagerLayout.setVisibility(View.GONE);
                }
            } else {
                bigViewPagerLayout.setVisibility(View.GONE);
            }

        } else if (7 == reqId) {
            UserInfoGroup userInfoGroup = (UserInfoGroup) result.getData();
            List<UserInfo> userInfoList = userInfoGroup.getUserInfoList();

            // Each recommended user gets fresh personal data with follow state 0. The adapter
            // therefore starts every card as not followed, and onFollowChanged has an object whose
            // state it can update.
            for (int i = 0; i < userInfoList.size(); i++) {
                UserInfo user = userInfoList.get(i);
                UserPersonalData userPersonalData = new UserPersonalData();
                userPersonalData.setFollowState(0);
                user.setPersonalizedData(userPersonalData);
            }
            // For example, five users give three pages: [a,b], [c,d] and [e].
            recommendGroups = groupByTwo(userInfoList);
            // An empty list hides the strip and keeps the adapter's old data.
            if (userInfoList != null && userInfoList.size() > 0) {
                bigViewPagerLayout.setVisibility(View.VISIBLE);
                adapter.setData(recommendGroups);
            } else {
                bigViewPagerLayout.setVisibility(View.GONE);
            }

        }
    }

    private void loadRecommendations() {
        // Type 1 asks for recommendations suited to a verified user (authenticated type 1 or 2),
        // and type 0 for anyone else. The request asks for 10 users under request id 7, and the
        // reply arrives in onSuccess.
        int type = 0;
        if (userInfo != null) {
            if (1 == userInfo.getAuthenticatedType() || 2 == userInfo.getAuthenticatedType()) {
                type = 1;
            }

        }

        if (DataManager.getInstance().getFollowManager().requestRecommendUsers(7, this, 10, type)) {

        }
    }

    // Splits the list into pages of two users each.
    private List<List<UserInfo>> groupByTwo(List<UserInfo> userInfoList) {

        List<List<UserInfo>> result = new ArrayList<>();
        List<UserInfo> temp = null;
        // Index 0 opens the first page, each even index closes the current page and opens a new
        // one, and odd indexes fill the open page. The last index closes whatever page is open.
        // Tracing five users: i0 gives [a], i1 gives [a,b], i2 stores it and opens [c], i3 gives
        // [c,d], and i4 stores it and opens [e], which is stored as last. An empty list returns no
        // pages.
        for (int i = 0; i < userInfoList.size(); i++) {

            if (i == 0) {
                temp = new ArrayList<>();
                temp.add(userInfoList.get(i));
            } else if (i % 2 == 0) {
                result.add(temp);
                temp = new ArrayList<>();
                temp.add(userInfoList.get(i));
            } else {
                temp.add(userInfoList.get(i));
            }

            if (i == userInfoList.size() - 1) {
                result.add(temp);
            }
        }

        return result;
    }

    private void refreshView() {
        if (userInfoEx == null) {
            return;
        }
        // The relation area appears once a profile has arrived.
        relationOutLayout.setVisibility(View.VISIBLE);
        boolean isSelf = userId == DataManager.getInstance().getUserManager().getUserId();
        if (isSelf) {
            // Your own profile takes the user manager's cached info rather than the reply, and it
            // shows the edit button instead of the follow button.
            userInfo = DataManager.getInstance().getUserManager().getUserInfo();
            editLayout.setVisibility(View.VISIBLE);
            relationLayout.setVisibility(View.GONE);
        } else {
            userInfo = userInfoEx.getUserInfo();
            relationLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            // For a verified user you do not follow yet, a guide popup may appear under the movie
            // record layout, offset by 10 dp. FirstRunChecker decides whether it is enabled and
            // due, and nothing is shown while the activity is finishing.
            if ((userInfo.getAuthenticatedType() == 1 || userInfo.getAuthenticatedType() == 2) && userInfo.getPersonalizedData() != null && userInfo.getPersonalizedData().getFollowState() == 0) {
                boolean guide = FirstRunChecker.isGuideEnabled();
                boolean showGuide = guide && FirstRunChecker.shouldShowGuide("UserDetailActivity2");
                if (guide && showGuide && !isFinishing()) {
                    TipPopup popupWindow = new TipPopup(this);
                    popupWindow.show(R.drawable.tips_guanzhu, findViewById(R.id.movie_record_layout), DensityUtils.dip2px(this, 10f), 0);
                }
            }

        }

        if (null != userInfo) {
            // Verified users (type 1 or 2) get a dark header: a fixed background image, white
            // text, the big-V badge, no level row and no white mask. Every other user gets the
            // mask, a blurred avatar as background, black text and the level row.
            if (1 == userInfo.getAuthenticatedType() || 2 == userInfo.getAuthenticatedType()) {
                signView.setVisibility(View.VISIBLE);

                String signInfo = userInfo.getAuthenticationInfo();
                // When the authentication info is empty, the sign text is left as it was.
                if (!TextUtils.isEmpty(signInfo)) {
                    signView.setText("认证信息：" + signInfo);
                }
                backgroundView.setBackgroundResource(R.drawable.user_bg);

                bigVIcon.setVisibility(View.VISIBLE);
                levelLayout.setVisibility(View.GONE);

                nicknameView.setTextColor(getResources().getColor(R.color.white));
                signView.setTextColor(getResources().getColor(R.color.color_white_60));
                Drawable drawable = getResources().getDrawable(R.drawable.ic_tick_12_w);
                signView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                whiteMask.setVisibility(View.GONE);

                followsCount.setTextSize(18);
                followsCount.setTextColor(getResources().getColor(R.color.color_white));
                followsLabel.setTextColor(getResources().getColor(R.color.color_white_80));
                fansCount.setTextSize(18);
                fansCount.setTextColor(getResources().getColor(R.color.color_white));
                fansLabel.setTextColor(getResources().getColor(R.color.color_white_80));
                praiseCount.setTextSize(18);
                praiseCount.setTextColor(getResources().getColor(R.color.color_white));
                praiseLabel.setTextColor(getResources().getColor(R.color.color_white_80));
                movieRecordCount.setTextSize(18);
                movieRecordCount.setTextColor(getResources().getColor(R.color.color_white));
                movieRecordLabel.setTextColor(getResources().getColor(R.color.color_white_80));
                backWhiteIcon.setImageResource(R.drawable.night_act_back);
            } else {
                whiteMask.setVisibility(View.VISIBLE);
                backWhiteIcon.setImageResource(R.drawable.day_act_back);
                // A non-verified user who has authentication info shows it with the dark tick.
                // Otherwise the signature is shown with a prefix, or a placeholder when it is
                // empty. Only that last branch sets the sign text colour.
                if (!TextUtils.isEmpty(userInfo.getAuthenticationInfo())) {

                    signView.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_tick_12_b);
                    signView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    String signInfo = userInfo.getAuthenticationInfo();
                    signView.setText("认证信息：" + signInfo);
                } else {

                    signView.setVisibility(View.VISIBLE);
                    String signInfo = userInfo.getPersonalitySignature();
                    if (TextUtils.isEmpty(signInfo)) {
                        signInfo = "暂无简介";
                    } else {
                        signInfo = "简介：" + signInfo;
                    }
                    signView.setText(signInfo);
                    signView.setTextColor(getResources().getColor(R.color.color_black_60));
                }

                followsCount.setTextSize(18);
                followsCount.setTextColor(getResources().getColor(R.color.color_black));
                followsLabel.setTextColor(getResources().getColor(R.color.color_black));
                fansCount.setTextSize(18);
                fansCount.setTextColor(getResources().getColor(R.color.color_black));
                fansLabel.setTextColor(getResources().getColor(R.color.color_black));
                praiseCount.setTextSize(18);
                praiseCount.setTextColor(getResources().getColor(R.color.color_black));
                praiseLabel.setTextColor(getResources().getColor(R.color.color_black));
                movieRecordCount.setTextSize(18);
                movieRecordCount.setTextColor(getResources().getColor(R.color.color_black));
                movieRecordLabel.setTextColor(getResources().getColor(R.color.color_black));

                bigVIcon.setVisibility(View.GONE);

                // The portrait URL gets the "-wh400" suffix, which is also used for the avatar
                // below. When the load succeeds, the image is passed with 100 to BlurHelper to
                // become the header background.
                ImageLoader.loadDrawable(this, userInfo.getPortraitUrl() + "-wh400", new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onLoadSuccess(String url, Drawable drawable) {
                        // BlurHelper receives a separate Drawable built from the loaded one's
                        // constant state, not the loaded instance itself.
                        BlurHelper.setBlurBackground(backgroundView, url, drawable.getConstantState().newDrawable(), 100);

                    }

                    @Override
                    public void onLoadFailed() {

                    }
                });
                levelLayout.setVisibility(View.VISIBLE);

            }

            // The counts are written only when stat data exists. Otherwise the counts from earlier
            // keep showing.
            UserStatData statData = userInfo.getStatData();
            if (statData != null) {
                followsCount.setText(statData.getFollowString());
                fansCount.setText(statData.getFanString());
                praiseCount.setText(statData.getBeenPraiseString());

                movieRecordCount.setText(statData.getAlreadySeeNumTotalString());

            }

            if (!isSelf) {
                UserPersonalData userPersonalData = userInfo.getPersonalizedData();
                if (userPersonalData != null) {
                    // A refresh always passes offset 0, so a verified user's button starts in the
                    // white push style. The scroll listener switches styles later, using the real
                    // offset.
                    updateRelationButton(userInfo.getAuthenticatedType(), userPersonalData.getFollowState(), userPersonalData.getFollowPushSwitch(), 0);
                }

            } else {
                pushLayout.setVisibility(View.GONE);
            }

            ImageLoader.loadImage(this, avatarView, R.drawable.avatar, userInfo.getPortraitUrl() + "-wh400", R.drawable.avatar_mask);
            nicknameView.setText(userInfo.getNickName());
            titleView.setText(userInfo.getNickName());

            // The judge circle and icon show only for judge members who are not verified
            // (authenticated type 0).
            if (userInfo.isJudgeMember() && userInfo.getAuthenticatedType() == 0) {
                identityCircle.setVisibility(View.VISIBLE);
                judgeIcon.setVisibility(View.VISIBLE);
            } else {
                identityCircle.setVisibility(View.GONE);
                judgeIcon.setVisibility(View.GONE);
            }

            PrivilegeUtils.showLevelIcon(userInfo, levelIcon);
        }

    }

    @Override
    public void onFailure(LoadResult result) {
        if (result.getRequestId() == 0) {
        }
    }

    @Override
    public void bindScrollHelper(ScrollHelper.ScrollHelperCallback callback) {
        scrollableLayout.getHelper().setScrollCallback(callback);
    }

    @Override
    public void onClick(View view) {
        // The source is 13 for a verified profile and 12 otherwise, including before any profile
        // has loaded. It is passed to the user lists and also picks the event names below.
        int fr = 12;
        if (userInfo != null) {
            if (userInfo.getAuthenticatedType() == 2 || userInfo.getAuthenticatedType() == 1) {
                fr = 13;
            } else {
                fr = 12;
            }

        }
        switch (view.getId()) {
            case R.id.level:

                // The grade intro page opens only when the config has a URL for it. The event is
                // logged either way.
                String gradeIntroUrl = DataManager.getInstance().getConfigManager().getString("USER_EXP_GRADE_INTRO_URL");
                if (gradeIntroUrl != null) {
                    Navigator.openWebPage(this, gradeIntroUrl);
                }

                EventTracker.onEvent(this, "personalpage_level");
                break;
            case R.id.jds:
                // When the logged-in viewer is a judge member, the tap does nothing. Otherwise it
                // opens the apply URL if the viewer may apply and that URL is configured, or the
                // index URL if the viewer may not apply. When the chosen URL is empty, nothing
                // opens.
                if (DataManager.getInstance().getUserManager() != null && DataManager.getInstance().getUserManager().getUserInfo() != null
                        && DataManager.getInstance().getUserManager().getUserInfo().isJudgeMember()) {
                } else {
                    String address = null;
                    if (PrivilegeUtils.canApplyJudge(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges()) && !TextUtils.isEmpty(DataManager.getInstance().getConfigManager().getString("JUDGE_GROUPS_APPLY_URL"))) {
                        address = DataManager.getInstance().getConfigManager().getString("JUDGE_GROUPS_APPLY_URL");
                        EventTracker.onEvent(this, "comment_usercomment_jurytitle");
                    } else if (!PrivilegeUtils.canApplyJudge(DataManager.getInstance().getUserManager().getUserInfo().getPrivileges()) && !TextUtils.isEmpty(DataManager.getInstance().getConfigManager().getString("JUDGE_GROUPS_INDEX_URL"))) {
                        address = DataManager.getInstance().getConfigManager().getString("JUDGE_GROUPS_INDEX_URL");

                    }
                    if (!TextUtils.isEmpty(address)) {
                        Intent intent = new Intent(this, MovieWebActivity.class);
                        intent.putExtra("url", address);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.push_layout:
                // Flips the current push flag through request id 8. The view is not changed here,
                // because onPushSwitchChanged redraws it.
                if (userInfo != null && userInfo.getPersonalizedData() != null) {
                    if (userInfo.getPersonalizedData().getFollowPushSwitch()) {
                        DataManager.getInstance().getFollowManager().setPushSwitch(8, this, userInfo.getUserId(), false);
                    } else {
                        DataManager.getInstance().getFollowManager().setPushSwitch(8, this, userInfo.getUserId(), true);
                    }
                }
                break;

            case R.id.follows_layout:
                String title;
                int userListTab;
                // Follow lists use list type 6, and the fans case below uses 3. The tab is 15 only
                // for your own follow list, and 14 in every other case.
                boolean ownFollows = userId == DataManager.getInstance().getUserManager().getUserId();
                if (ownFollows) {
                    title = "我关注的人";
                    userListTab = 15;
                } else {
                    title = "TA关注的人";
                    userListTab = 14;
                }
                Navigator.openUserList(this, title, 6, userId, fr, userListTab);

                if (fr == 13) {
                    EventTracker.onEvent(this, "kol_followcount");
                } else {
                    EventTracker.onEvent(this, "normaluser_followcount");
                }

                break;
            case R.id.fans_layout:
                String fansTitle;
                int fansListTab;
                boolean isSelf = userId == DataManager.getInstance().getUserManager().getUserId();
                if (isSelf) {
                    fansTitle = "关注我的人";
                } else {
                    fansTitle = "关注TA的人";
                }
                fansListTab = 14;

                Navigator.openUserList(this, fansTitle, 3, userId, fr, fansListTab);
                if (fr == 13) {
                    EventTracker.onEvent(this, "kol_befollowedcount");
                } else {
                    EventTracker.onEvent(this, "normaluser_befollowedcount");
                }
                break;
            case R.id.movie_record_layout:
                // Your own profile opens the collection page at index 1, and any other profile
                // opens that user's movie record.
                if (userId > 0) {
                    boolean self = userId == DataManager.getInstance().getUserManager().getUserId();
                    if (self) {
                        Intent intent = new Intent(this, CollectionMovieActivity.class);
                        intent.putExtra("pageIndex", 1);

                        startActivity(intent);
                    } else {
                        Navigator.openUserMovieRecord(this, userId);
                    }


                }
                break;
            case R.id.edit_layout:
                // Guests go to login. Everyone else opens the edit screen for result 100, which
                // onActivityResult handles. The event is logged in both cases.
                if (DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    Intent intent = new Intent(this, UserEditActivity.class);
                    startActivityForResult(intent, 100);
                }
                EventTracker.onEvent(this, "normaluser_editprofile");
                break;
            case R.id.relation_layout:
                if (DataManager.getInstance().getUserManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    if (null != userInfo) {
                        UserPersonalData userPersonalData = userInfo.getPersonalizedData();
                        if (null != userPersonalData) {
                            // State 0 follows right away with request id 1. State 1 or 2 first
                            // asks for confirmation, and the dialog's positive button unfollows in
                            // onClick(DialogInterface, int).
                            int followState = userPersonalData.getFollowState();
                            if (followState == 0) {
                                if (DataManager.getInstance().getFollowManager().follow(this, 1, this, userId)) {
                                }

                                if (fr == 13) {

                                    EventTracker.onEvent(this, "kol_followthiskol");
                                } else {
                                    EventTracker.onEvent(this, "normaluser_followthisuser");
                                }
                            } else if (followState == 1 || followState == 2) {
                                DialogBuilderUtil.AlertDialogBuilder builder = new DialogBuilderUtil.AlertDialogBuilder(this);
                                builder.setMessage("不再关注这位用户？");
                                builder.setNegativeButton("取消", this);
                                builder.setPositiveButton("确定", this);
                                builder.create().show();
                            }
                        }
                    }
                }

                EventTracker.onEvent(this, "personalpage_subscribe");
                break;
        }


    }

    @Override
    public void onFollowChanged(int userId, int state) {
        // A change to the shown user reloads the whole profile. A change to anyone else only
        // updates the recommendation entries.
        if (userInfo != null && userInfo.getUserId() == userId) {
            //更新当前用户的关注数据
            if (pushLayout.getVisibility() == View.GONE) {
                showPushEntry = false;
            } else {
                showPushEntry = true;
            }
            requestUserData();
        } else {
            //更新推荐数据
            int size = recommendGroups.size();
            // Every matching entry on every page gets the new state, so duplicates stay in step,
            // and the adapter is then handed the lists again.
            for (int index = 0; index < size; index++) {
                List<UserInfo> userInfoList = recommendGroups.get(index);
                if (userInfoList != null && userInfoList.size() > 0) {
                    for (int j = 0; j < userInfoList.size(); j++) {
                        if (userInfoList.get(j) != null && userInfoList.get(j).getUserId() == userId && userInfoList.get(j).getPersonalizedData() != null) {
                            userInfoList.get(j).getPersonalizedData().setFollowState(state);
                        }
                    }
                }
            }
            adapter.setData(recommendGroups);


        }
    }

    @Override
    public void onPushSwitchChanged(int userId, boolean pushOn) {
        // Turns the entry back on and updates the cached push flag before a full refresh. That
        // refresh redraws the relation button with offset 0.
        showPushEntry = true;
        if (userInfo != null && userInfo.getPersonalizedData() != null) {
            userInfo.getPersonalizedData().setFollowPushSwitch(pushOn);
        }
        refreshView();
    }

    private void updateRelationButton(int authenticatedType, int followState, boolean pushOn, int currentY) {
        relationLayout.setVisibility(View.VISIBLE);
        // A verified user's button depends on the scroll offset. Above the pixel value
        // DensityUtils.dip2px gives for 230, the push entry uses the dark style, and at or below
        // it the white style. Other users always get the dark style. State 0 always uses the light
        // follow background, black text and the add icon. A state other than 0, 1 or 2 leaves the
        // label and icon unchanged.
        if (1 == authenticatedType || 2 == authenticatedType) {

            relationLayout.setBackgroundResource(R.drawable.relation_state_bigv_shape);
            relationState.setTextColor(getResources().getColor(R.color.color_white_60));
            if (currentY > DensityUtils.dip2px(UserDetailActivity2.this, 230)) {
                if (followState == 2) {
                    relationState.setText("互相关注");
                    relationIconView.setImageResource(R.drawable.ic_arrange_w);
                    updatePushEntry(pushOn, true, false);
                } else if (followState == 1) {
                    relationState.setText("已关注");
                    relationIconView.setImageResource(R.drawable.ic_right_12_w2_n);
                    updatePushEntry(pushOn, true, false);
                } else if (followState == 0) {
                    relationLayout.setBackgroundResource(R.drawable.mine_movie_already_see_shape);
                    relationState.setTextColor(getResources().getColor(R.color.color_black));
                    relationState.setText("关注");
                    relationIconView.setImageResource(R.drawable.ic_add_b);
                    updatePushEntry(pushOn, false, false);
                }
            } else {
                if (followState == 2) {
                    relationState.setText("互相关注");
                    relationIconView.setImageResource(R.drawable.ic_arrange_w);
                    updatePushEntry(pushOn, true, true);
                } else if (followState == 1) {
                    relationState.setText("已关注");
                    relationIconView.setImageResource(R.drawable.ic_right_12_w2_n);
                    updatePushEntry(pushOn, true, true);
                } else if (followState == 0) {
                    relationLayout.setBackgroundResource(R.drawable.mine_movie_already_see_shape);
                    relationState.setTextColor(getResources().getColor(R.color.color_black));
                    relationState.setText("关注");
                    relationIconView.setImageResource(R.drawable.ic_add_b);
                    updatePushEntry(pushOn, false, true);
                }
            }

        } else {
            relationLayout.setBackgroundResource(R.drawable.mine_movie_no_see_shape);
            relationState.setTextColor(getResources().getColor(R.color.color_black));
            if (followState == 2) {
                relationState.setText("互相关注");
                relationIconView.setImageResource(R.drawable.ic_arrange_b);
                updatePushEntry(pushOn, true, false);
            } else if (followState == 1) {
                relationState.setText("已关注");
                relationIconView.setImageResource(R.drawable.ic_right_12_b_n);
                updatePushEntry(pushOn, true, false);
            } else if (followState == 0) {
                relationLayout.setBackgroundResource(R.drawable.mine_movie_already_see_shape);
                relationState.setTextColor(getResources().getColor(R.color.color_black));
                relationState.setText("关注");
                relationIconView.setImageResource(R.drawable.ic_add_b);
                updatePushEntry(pushOn, false, false);
            }

        }
    }

    private void updatePushEntry(boolean pushOn, boolean followed, boolean white) {
        // When showPushEntry is false the entry stays hidden whatever followed says. When followed
        // is false, meaning not followed, it is hidden as well.
        if (showPushEntry) {
            if (followed) {
                pushLayout.setVisibility(View.VISIBLE);
                // Four looks are possible: push on or off, each in white or dark, with white meant
                // for the dark verified header. "Off" uses the 30 colours and "on" uses the 60
                // colours.
                if (pushOn) {
                    if (white) {
                        pushIcon.setImageResource(R.drawable.ic_pushon_w_n);
                        pushTitle.setTextColor(getResources().getColor(R.color.color_white_60));
                    } else {
                        pushIcon.setImageResource(R.drawable.ic_pushon_b_n);
                        pushTitle.setTextColor(getResources().getColor(R.color.color_black_60));
                    }

                } else {
                    if (white) {
                        pushIcon.setImageResource(R.drawable.ic_pushoff_w_n);
                        pushTitle.setTextColor(getResources().getColor(R.color.color_white_30));
                    } else {
                        pushIcon.setImageResource(R.drawable.ic_pushoff_g_n);
                        pushTitle.setTextColor(getResources().getColor(R.color.color_black_30));
                    }
                }
            } else {
                pushLayout.setVisibility(View.GONE);
            }
        } else {
            pushLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button unfollows the shown user with request id 2, and the negative button
        // only dismisses. Any other button is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            DataManager.getInstance().getFollowManager().unfollow(this, 2, this, userId);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }
}
