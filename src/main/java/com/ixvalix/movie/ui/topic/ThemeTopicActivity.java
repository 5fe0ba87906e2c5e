/*
 * Shows one topic page as a list whose first header row is a WebView loading themeUrl, followed by
 * a topic title and intro row and then the topic's opus entries, with a dock bar for liking the
 * topic and opening a reply screen. onCreate reads the topic id from the intent and starts
 * loadTopic. Every network call passes this activity as ResultCallback together with a numeric
 * request type, and onSuccess and onFailure branch on that type to update opusList, topicAdapter
 * and the page state. The page script calls in through onJsCall, which dispatches on actType, and
 * the notify methods call back into the page. DataManager listeners registered in onCreate and
 * removed in onDestroy keep opusList and topicData in step with changes reported from elsewhere.
 */
package com.ixvalix.movie.ui.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.component.ActionTitleBar;
import com.ixvalix.common.component.JSWebView;
import com.ixvalix.common.component.RefreshListView;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.LogUtils;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.MessageRouter;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.baseservice.share.ShareHelper;
import com.ixvalix.movie.util.PrivilegeUtils;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.bean.AppVersionInfo;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.OpusData;
import com.ixvalix.movie.data.bean.OpusDataGroup;
import com.ixvalix.movie.data.bean.OpusDetailInfo;
import com.ixvalix.movie.data.bean.OpusStateInfo;
import com.ixvalix.movie.data.bean.TopicData;
import com.ixvalix.movie.data.bean.TopicDataEx;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.bean.UserOperateInfo;
import com.ixvalix.movie.data.bean.UserPersonalData;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.ui.adapter.OpusListAdapter;
import com.ixvalix.movie.ui.adapter.MovieHeaderAdapter;
import com.ixvalix.movie.ui.listener.OpusActionListener;
import com.ixvalix.movie.ui.listener.MovieActionListener;
import com.ixvalix.movie.ui.listener.TopicActionListener;
import com.ixvalix.movie.ui.login.OpenIdLoginActivity;
import com.ixvalix.movie.ui.movies.CommentBaseActivity;
import com.ixvalix.movie.ui.movies.InputCommentView;
import com.ixvalix.movie.ui.settings.SettingsBindPhoneActivity;
import com.ixvalix.movie.ui.version.VersionUpdateActivity;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题页面Act
 */
public class ThemeTopicActivity extends CommentBaseActivity implements View.OnClickListener, JSWebView.JsCallHandler, ResultCallback, ShareHelper.ShareCallback, DataManager.OnOpusChangeListener, DataManager.OnPraiseChangeListener, DataManager.OnLoginStateListener,
        MovieHeaderAdapter.OnCommentListener, MovieHeaderAdapter.OnReplyListener, OpusActionListener, MovieActionListener, TopicActionListener {

    /**
     * List that holds the web header, the topic header row and the opus rows. Pull-to-refresh is
     * turned off in onCreate, and load-more is only switched on after a first-page result reports
     * hasMore.
     */
    RefreshListView refreshListView;

    /**
     * Wraps OpusListAdapter and adds one topic header row at position 0; created in onCreate after
     * the web header is added.
     */
    TopicAdapter topicAdapter;

    /**
     * Opus entries in display order. The same instance is handed to OpusListAdapter on every
     * setData call, so all edits here show up after the next notify. A first-page result replaces
     * its contents, later pages append, and a pinned opus is put at index 0.
     */
    private ArrayList<OpusData> opusList = new ArrayList<>();

    /**
     * Topic to show; onCreate finishes the activity when the "topicId" extra is missing or
     * negative, so every later method can use it as a valid id.
     */
    private int topicId;
    /**
     * Opus to pin at the top of the list. It comes from the intent with -1 as default, a positive
     * value makes the first load also request its detail, and it is reset to -1 once the first
     * list result has been handled.
     */
    private long opusId;
    private int fromSource;
    /**
     * Offset for the next loadNextPage call. It becomes pageSize after a first-page result and
     * startIndex + pageSize after each further page, for example 20 after the first page and 40
     * after the second when pageSize is 20.
     */
    private int nextOffset = 0;
    /**
     * hasMore mirrors the flag of the last page result and feeds finishRefresh and finishLoadMore;
     * tipsEnabled being true makes setupWebView append "-Tips" to the web address.
     */
    private boolean hasMore = false, tipsEnabled = true;

    /**
     * Items requested per page; it is also the offset used for the page after the first one.
     */
    private int pageSize = 20;

    /**
     * Selects which stored share fields shareToPlatform reads. 1 and 28 use the share fields set
     * by actType 1 or 28, 15 uses the topic share fields set by actType 15, and any other value,
     * including the initial 0, makes shareToPlatform return without sharing.
     */
    private int shareType;

    /**
     * Content type for the topic share set by actType 15, defaulting to 1 there. 1 selects a web
     * share with title, content, image and url; any other value selects an image share.
     */
    private int topicShareType;

    /**
     * 分享标题
     */
    private String shareTitle;

    /**
     * 分享内容
     */
    private String shareContent;

    /**
     * 分享图片url
     */
    private String shareImageUrl;

    /**
     * 分享URL
     */
    private String shareUrl;

    /**
     * Content type read by actType 1 and 28 with getString-style strictness; 1 selects a web share
     * with title, content, image and url, any other value an image share using only title and
     * image.
     */
    private int shareContentType;

    /**
     * Topic share fields are filled by actType 15 with optString, so missing keys become empty
     * strings instead of aborting. Content and url are only replaced when topicShareType is 1; for
     * other types they keep their earlier values.
     */
    private String topicShareTitle;

    private String topicShareContent;

    private String topicShareImageUrl;

    private String topicShareUrl;

    /**
     * Optional per-platform overrides taken from the "customPlatform" object of actType 1. When
     * one is present, shareToPlatform takes image and title (and content for the "wechat" and
     * "wechatMoments" entries) from it instead of the shared fields. actType 1 without
     * customPlatform resets them to null, while actType 28 leaves them unchanged.
     */
    private JSONObject weiboShareJson;
    private JSONObject wechatMomentsShareJson;
    private JSONObject wechatShareJson;

    /**
     * Same per-platform overrides for the topic share, set or reset by actType 15 and used when
     * shareType is 15.
     */
    private JSONObject topicWeiboShareJson;
    private JSONObject topicWechatMomentsShareJson;
    private JSONObject topicWechatShareJson;

    /**
     * Opus targeted by the inline comment input. It is set in onOpusReplyClick, used by
     * onCommentSend as request type 3, and cleared on that request's success or failure and on
     * cancel.
     */
    private OpusData replyTargetOpus = null;
    /**
     * Sub-comment targeted by a reply. onCommentSend checks it before replyTargetOpus, so it wins
     * when both are set; it is cleared after request type 5 ends and on cancel.
     */
    private CommentInfo replyTargetComment = null;
    /**
     * Script injected after each page load. For every image under .art_content it collects the
     * ds-gif attribute when set and otherwise ds-src, then passes the array to the "imagelistner"
     * interface registered in setupWebView. It calls the page's own $ function, so it only works
     * on pages that define one.
     */
    String imageCollectScript = "javascript:(function() { " +
            "\t\tvar array = new Array(); " +
            "\t\t$('.art_content img').each(function() { " +
            "\t\t\tif($(this).attr('ds-gif')) { " +
            "\t\t\t\tarray.push($(this).attr('ds-gif')); " +
            "\t\t\t} else { " +
            "\t\t\t\tarray.push($(this).attr('ds-src')); " +
            "\t\t\t} " +
            "\t\t}); " +
            "\t\twindow.imagelistner.getImage(array); " +
            " })();";
    /**
     * Image URLs last reported by the page script. The whole list is replaced on each non-empty
     * report.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private class JsImageBridge {
        @JavascriptInterface
        public void getImage(String[] urls) {
            // A null or empty array leaves the previous list untouched. Otherwise the list is
            // cleared and refilled, skipping null and empty entries: [a, "", b] becomes [a, b].
            if (urls != null && urls.length > 0) {
                imageUrls.clear();
                for (int i = 0; i < urls.length; i++) {
                    if (!TextUtils.isEmpty(urls[i])) {
                        imageUrls.add(urls[i]);
                    }
                }
            }
        }
    }

    /**
     * Reads the intent extras, builds the web header, adapter and dock bar, registers the
     * DataManager listeners, then starts the first load. setupWebView runs after refreshListView
     * is found, because it adds its header row to that list, and before setAdapter is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        StatusBarHelper.apply(this);
        contentView.setBackgroundColor(getResources().getColor(R.color.white));
        Intent i = getIntent();
        // Without an intent there is no topic to load, so the activity closes. The return stops
        // the rest of setup from running on a finishing activity.
        if (i == null) {
            finish();
            return;
        }

        // Negative ids, including the -1 default for a missing extra, end the activity here,
        // before any listener is registered.
        topicId = i.getIntExtra("topicId", -1);
        if (topicId < 0) {
            finish();
            return;
        }

        // -1 when absent. Only positive values make loadTopic request a pinned opus detail.
        opusId = i.getLongExtra("opusId", -1);

        fromSource = i.getIntExtra("fr", 0);

        // When true, the share dialog opens once after the first successful topic load; shareShown
        // keeps later refreshes from opening it again.
        autoShowShare = i.getBooleanExtra("isShowShareDialog", false);

        // May be null. In that case setupWebView adds no web header and webView stays null.
        themeUrl = i.getStringExtra("themeUrl");

        // The initial right button opens the topic more dialog, but only once topicData has
        // loaded. actType 15 or 29 from the page may later replace or hide this button.
        getTitleBar().setRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(topicData != null) {
                    topicMode = true;
                    showMoreDialog();
                }

            }
        }, "", getResources().getDrawable(
                R.drawable.ic_more_b_n));

        refreshListView = (RefreshListView) findViewById(R.id.list);

        setupWebView(themeUrl);

        refreshListView.setCanRefresh(false);
        // Reloads as request type 1, which skips the pinned-opus request and the switch to page
        // state 0 that a type 0 load makes.
        refreshListView.setOnRefreshListener(new com.ixvalix.component.refresh.RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopic(true);
            }
        });

        topicAdapter = new TopicAdapter(this);
        refreshListView.setAdapter(topicAdapter);

        // The reply button and the comment_input view both lead to openCommentInput, which opens
        // TopicReplyActivity for the whole topic rather than the inline input. The button itself
        // starts hidden.
        replyButton = (ImageView) findViewById(R.id.topic_reply);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentInput();
            }
        });
        replyButton.setVisibility(View.GONE);

        // Emoji clicks on the inline input are accepted and have no effect on this page.
        commentInputView.setOnEmojiClick(new InputCommentView.OnEmojiClickListener() {
            @Override
            public void onEmojiClick() {
            }
        });

        findViewById(R.id.comment_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentInput();
            }
        });

        // Comment count and save controls are hidden, leaving like, the avatar and the reply field
        // in the dock bar.
        findViewById(R.id.dockbar_comment).setVisibility(View.GONE);
        findViewById(R.id.dockbar_comment_count).setVisibility(View.GONE);

        likeButton = (ImageView) findViewById(R.id.dockbar_like);
        likeButton.setOnClickListener(this);


        findViewById(R.id.user_avatar_visibility).setVisibility(View.VISIBLE);

        View avatarGroup = findViewById(R.id.user_avatar_layout);
        ImageView avatarView = (ImageView) findViewById(R.id.user_avatar);
        ImageView levelIcon = (ImageView) findViewById(R.id.level);
        // Guests are sent to login and logged-in users to their own home page; the event is logged
        // in both cases.
        avatarGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(ThemeTopicActivity.this);
                } else {
                    Navigator.openUserHome(ThemeTopicActivity.this, DataManager.getInstance().getAccountManager().getUserId());
                }

                EventTracker.onEvent(ThemeTopicActivity.this, "theme_ad_avatar");
            }
        });

        // Avatar and level are only loaded for logged-in users. The portrait URL gets a fixed
        // suffix before loading, and the avatar mask is applied over the result.
        if(!DataManager.getInstance().getAccountManager().isGuest()) {
            ImageLoader.loadImage(this, avatarView, R.drawable.avatar,
                    DataManager.getInstance().getAccountManager().getUserInfo().getPortraitUrl()
                            + "-wh100", R.drawable.avatar_mask);
            PrivilegeUtils.showLevel(DataManager.getInstance().getAccountManager().getUserInfo(), levelIcon);
        }

        likeCountView = (TextView) findViewById(R.id.dockbar_like_count);
        // Stays invisible until refreshPraiseState finds stat data on the topic.
        likeCountView.setVisibility(View.INVISIBLE);

        findViewById(R.id.dockbar_save).setVisibility(View.GONE);

        // onDestroy removes these three listeners and also removes this activity as a topic
        // manager callback.
        DataManager.getInstance().addPraiseListener(this);
        DataManager.getInstance().addOpusChangeListener(this);
        DataManager.getInstance().addLoginStateListener(this);
        // The first load uses request type 0, so a failure fills the page with an error state
        // instead of only stopping a spinner.
        loadTopic(false);
    }

    /**
     * Topic header data from the last type 0 or 1 result. It is null until then, which is why the
     * right button and the adapter header check it.
     */
    private TopicData topicData;

    /**
     * Number of hot opus entries at the head of the first page. onOpusPublished inserts new
     * entries right after them.
     */
    private int hotNum;

    private ImageView likeButton;

    private TextView likeCountView;

    private ImageView replyButton;

    /**
     * Own opus or sub-comment chosen for the more dialog. on_click deletes whichever is set,
     * checking the opus first, and request types 11 and 12 clear them when they end.
     */
    private OpusData selectedOpus;
    private CommentInfo selectedComment;

    /**
     * Last dialogs shown. on_click and on_clickShare dismiss them, so their buttons only work once
     * the matching show method has created them.
     */
    private Dialog moreDialog, shareDialog;

    /**
     * Guests are sent to login. Logged-in users open TopicReplyActivity with the topic id. The
     * event is logged in both cases.
     */
    private void openCommentInput() {
        if (DataManager.getInstance().getAccountManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            Intent intent = new Intent(this, TopicReplyActivity.class);
            intent.putExtra("topicId", topicId);
            startActivity(intent);
        }

        EventTracker.onEvent(this, "theme_ad_comment");
    }


    private long resumeTime;

    /**
     * Set when the page asks for login through actType 8. onResume reads it once and then clears
     * it, whether or not the login succeeded.
     */
    private boolean pendingLoginReturn = false;

    /**
     * If the page started a login and the user is no longer a guest on return, the page receives
     * the user info. The flag is cleared either way, so a later resume does not send it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        if (pendingLoginReturn && !DataManager.getInstance().getAccountManager().isGuest()) {
            pushUserInfoToWeb();
        }
        pendingLoginReturn = false;
    }

    /**
     * Builds {code:1, data:{actType:8, userInfo:{id, nickname, gender, portraitUrl}}} and sends it
     * with sendActionResult. A null portrait becomes an empty string. JSON errors are only
     * printed, and nothing is sent.
     */
    private void pushUserInfoToWeb() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 1);

            JSONObject data = new JSONObject();
            data.put("actType", 8);

            JSONObject user = new JSONObject();
            UserInfo userInfo = DataManager.getInstance().getAccountManager().getUserInfo();
            user.put("id", userInfo.getUserId());
            user.put("nickname", userInfo.getNickName());
            user.put("gender", userInfo.getGender());
            user.put("portraitUrl", userInfo.getPortraitUrl() != null ? userInfo.getPortraitUrl() : "");

            data.put("userInfo", user);
            json.put("data", data);

            String jsonString = json.toString();
            webView.sendActionResult(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only request code 1234 is handled, which actType 30 uses for the phone-binding screen.
     * RESULT_OK reports 1 to the page; any other result, including backing out, reports 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                notifyBindPhoneResult(1);

            } else {
                notifyBindPhoneResult(0);
            }
        }
    }

    /**
     * Calls the page with {code:1, data:{funcType:5, result}}, where result is 1 or 0 as chosen in
     * onActivityResult.
     */
    private void notifyBindPhoneResult(int result) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 1);

            JSONObject data = new JSONObject();
            data.put("funcType", 5);
            data.put("result", result);

            json.put("data", data);

            String jsonString = json.toString();
            webView.callJsFunction(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every listener added in onCreate plus the topic manager callback, so no DataManager
     * event reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().removeLoginStateListener(this);
        DataManager.getInstance().removeOpusChangeListener(this);
        DataManager.getInstance().removePraiseListener(this);
        DataManager.getInstance().getTopicManager().removeCallback(this);
    }

    /**
     * Retry hook from the base page. It repeats a type 0 load, which also requests the pinned opus
     * again while opusId is still positive.
     */
    @Override
    public void onReload() {
        super.onReload();
        loadTopic(false);
    }

    /**
     * isUpdate false is the first load (type 0) and true a refresh (type 1). The pinned opus
     * detail is only requested on the first load with a positive opusId. Page state 0 is shown
     * only on the first load and only when the topic manager returns true for the request.
     */
    protected void loadTopic(boolean isUpdate) {

        if (!isUpdate && opusId > 0) {
            loadOpusDetail();
        }

        int type = 0;
        if (isUpdate) {
            type = 1;
        }

        if (DataManager.getInstance().getTopicManager().loadTopic(type, this, topicId, pageSize)) {
            if (!isUpdate)
                showPageState(0);
        }
    }

    /**
     * Requests the next page as type 2 starting at nextOffset. onSuccess advances nextOffset from
     * the start index returned with the page.
     */
    protected void loadNextPage() {
        DataManager.getInstance().getTopicManager().loadMoreOpus(2, this, topicId, nextOffset, pageSize);
    }

    /**
     * Requests detail for opusId as request type 20. Its result either pins the opus directly or
     * waits for the first-page result to place it.
     */
    private void loadOpusDetail() {
        DataManager.getInstance().getTopicManager().loadOpusDetail(20, this, opusId, 3);
    }

    /**
     * Pinned opus from the type 20 result. It is held until the type 0 branch places it and then
     * cleared; onOpusPublished counts one extra slot while it is non-null.
     */
    private OpusData detailOpus;

    /**
     * Single entry point for the results of this activity's requests, branching on the type passed
     * when each call was started. 0 and 1 rebuild the list, 2 appends a page, 3 and 5 add a
     * comment or reply locally, 10 closes the page after topic deletion, 11 and 12 end an opus or
     * comment deletion, and 20 pins an opus.
     */
    @Override
    public void onSuccess(LoadResult result) {

        int type = result.getRequestType();
        if (type == 0 || 1 == type) {

            // A first-page result replaces everything, so a refresh drops appended pages and any
            // entries added locally since the last load.
            TopicDataEx topicDataEx = (TopicDataEx) result.getData();
            topicData = topicDataEx.getTopicData();

            opusList.clear();
            if (topicDataEx.getOpusDataList() != null) {
                opusList.addAll(topicDataEx.getOpusDataList());
            }

            // The next page starts right after the first page, for example at 20 when pageSize is
            // 20, whatever number of items actually came back.
            nextOffset = pageSize;
            hasMore = topicDataEx.hasMore();

            this.hotNum = topicDataEx.getHotNum();

            // Load-more is only switched on when more exists. The listener is set again on every
            // first-page result, replacing the previous one.
            refreshListView.finishRefresh(true, hasMore);
            if (hasMore) {
                refreshListView.setCanLoadMore(true);
                refreshListView.setOnLoadMoreListener(new com.ixvalix.component.refresh.RefreshListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadNextPage();
                    }
                });
            }

            // The pinned opus and the list may arrive in either order. If detail came first, it is
            // moved to index 0 here and its copy in the list is removed; if it has not arrived,
            // the type 20 branch places it later. Either way opusId becomes -1, so later loads no
            // longer request the pinned opus.
            if (opusId > 0) {

                int index = -1;
                for (int i = 0, size = opusList.size(); i < size; i++) {
                    if (opusList.get(i).getOpusInfo().getId() == opusId) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    if (detailOpus != null) {
                        opusList.remove(index);
                        // When the pinned opus is the only entry, setPos(false) is applied;
                        // otherwise it keeps the true set by the type 20 branch. Example: a list
                        // [A] with A pinned becomes empty after removal, so A is re-added with
                        // setPos(false).
                        if (opusList.size() == 0) {
                            detailOpus.setPos(false);
                        }
                        opusList.add(0, detailOpus);
                    }
                } else {
                    if (detailOpus != null) {
                        if (opusList.size() == 0) {
                            detailOpus.setPos(false);
                        }
                        opusList.add(0, detailOpus);
                    }
                }

                opusId = -1;
                detailOpus = null;
            }

            topicAdapter.setData(opusList);
            topicAdapter.setHotNum(topicDataEx.getHotNum());

            refreshPraiseState();

            // The share dialog requested by the intent opens at most once, even across refreshes.
            if (autoShowShare && !shareShown) {
                shareShown = true;
                showShareDialog();
            }

        } else if (2 == type) {
            // Appends the next page to the current list; entries already in the list are not
            // checked for duplicates.
            OpusDataGroup group = (OpusDataGroup) result.getData();
            if (group.getOpusDataList() != null) {
                opusList.addAll(group.getOpusDataList());
            }

            // Example: startIndex 20 with pageSize 20 gives nextOffset 40.
            nextOffset = group.getStartIndex() + pageSize;
            hasMore = group.hasMore();

            // When no more pages exist, load-more is turned off so the listener stops firing.
            refreshListView.finishLoadMore(true, hasMore);
            if (!hasMore) {
                refreshListView.setCanLoadMore(false);
            }

            topicAdapter.setData(opusList);
        } else if (3 == type) {
            // The returned comment is copied through toJson and fromJson before it is added to the
            // opus, so the stored comment is a separate object from the result. The opus comment
            // count goes up by one, and stat data is created first when missing.
            if (replyTargetOpus != null) {
                CommentInfo tmpComment = (CommentInfo) result.getData();
                CommentInfo comment = CommentInfo.fromJson(tmpComment.toJson(), CommentInfo.class);
                replyTargetOpus.addSubComment(comment);

                OpusStateInfo state = replyTargetOpus.getStatData();
                if (state == null) {
                    state = new OpusStateInfo();
                    replyTargetOpus.setStatData(state);
                }
                state.setCommentNum(state.getCommentNum() + 1);
            }
            replyTargetOpus = null;

            topicAdapter.setData(opusList);
            clearCommentInput();
            showPageState(3);
        } else if (5 == type) {
            // Looks for every opus whose sub-comments hold the replied comment. Each match gets
            // its own fresh copy of the reply, with the parent's user info attached, and its
            // comment count goes up by one. The inner break only ends the sub-comment loop, so
            // later opus entries are still scanned.
            if (replyTargetComment != null) {
                CommentInfo tmpComment = (CommentInfo) result.getData();
                tmpComment.setParentCommentUserInfo(replyTargetComment.getUserInfo());
                String commentStr = tmpComment.toJson();

                int opusCount = opusList.size();
                for (int i = 0; i < opusCount; i++) {

                    OpusData tmpOpusData = opusList.get(i);
                    if (tmpOpusData.getSubComments() != null && tmpOpusData.getSubComments().size() > 0) {

                        int subCount = tmpOpusData.getSubComments().size();
                        for (int j = 0; j < subCount; j++) {

                            if (tmpOpusData.getSubComments().get(j).getId() == replyTargetComment.getId()) {
                                CommentInfo comment = CommentInfo.fromJson(commentStr, CommentInfo.class);
                                tmpOpusData.addSubComment(replyTargetComment, comment);
                                OpusStateInfo state = tmpOpusData.getStatData();
                                if (state == null) {
                                    state = new OpusStateInfo();
                                    tmpOpusData.setStatData(state);
                                }
                                state.setCommentNum(state.getCommentNum() + 1);
                                break;
                            }
                        }
                    }
                }
            }
            replyTargetComment = null;

            topicAdapter.setData(opusList);
            clearCommentInput();
            showPageState(3);

        } else if (10 == type) {
            topicMode = false;
            showPageState(3);
            finish();
        } else if (11 == type) {

            // Deletion of an opus or comment is confirmed by the onOpusDeleted or
            // onOpusSubCommentDeleted listeners; these branches only clear the selection and the
            // page state.
            selectedOpus = null;
            showPageState(3);
        } else if (12 == type) {

            selectedComment = null;
            showPageState(3);
        } else if (20 == type) {
            // The pinned opus gets its comment list and setPos(true). If the list is already
            // loaded, any copy of it is removed and it is put first, for example [A, B, C] with B
            // pinned becomes [B, A, C]. With an empty list it is left in detailOpus for the type 0
            // branch to place.
            OpusDetailInfo detailInfo = (OpusDetailInfo) result.getData();

            detailOpus = detailInfo.getOpusData();
            detailOpus.setSubComments(detailInfo.getCommentList());
            detailOpus.setPos(true);

            if (opusList.size() > 0) {
                int index = -1;
                for (int i = 0, size = opusList.size(); i < size; i++) {
                    if (opusList.get(i).getOpusInfo().getId() == detailOpus.getOpusInfo().getId()) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    opusList.remove(index);
                }
                if (opusList.size() == 0) {
                    detailOpus.setPos(false);
                }
                opusList.add(0, detailOpus);
                topicAdapter.setData(opusList);
            }
        }
    }

    /**
     * Shows the topic praise count and picks the liked or unliked icon from the personalized data.
     * Without stat data nothing changes and the count stays hidden. topicData must be loaded
     * before this is called.
     */
    private void refreshPraiseState() {

        if (topicData.getStatData() != null) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText("" + topicData.getStatData().getPraiseNum());

            if (topicData.getPersonalizedData() != null && topicData.getPersonalizedData().beenPraised()) {
                likeButton.setImageResource(R.drawable.ic_like_24_p);
            } else {
                likeButton.setImageResource(R.drawable.ic_like2_24_n);
            }
        }
    }

    /**
     * Type 0 failures fill the page: error codes 17 and 18 show the server message when there is
     * one and state 2 otherwise, while other errors show state 1. Later request types only stop
     * their spinner and clear the target fields, so the next action starts from a clean state.
     * Type 20 failures are ignored, and no opus is pinned.
     */
    @Override
    public void onFailure(LoadResult result) {

        int type = result.getRequestType();
        if (type == 0) {
            if (17 == result.getErrorCode() || 18 == result.getErrorCode()) {
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showPageError(result.getMessage());
                } else {
                    showPageState(2);
                }
            } else {
                showPageState(1);
            }
        } else if (1 == type) {
            // A failed refresh keeps the current list and only stops the refresh indicator.
            refreshListView.stopRefresh(false);
        } else if (2 == type) {
            refreshListView.finishLoadMore(false, hasMore);
        } else if (3 == type) {
            replyTargetOpus = null;
            showPageState(3);
        } else if (5 == type) {
            replyTargetComment = null;
            showPageState(3);
        } else if (10 == type) {
            topicMode = false;
            showPageState(3);
        } else if (11 == type) {
            selectedOpus = null;
            showPageState(3);
        } else if (12 == type) {
            selectedComment = null;
            showPageState(3);
        }
    }

    /**
     * Hides the input, then sends a reply to the targeted comment as type 5, or else a comment on
     * the targeted opus as type 3. With neither target set the text is dropped. State 0 is shown
     * only if the manager accepts the request.
     */
    @Override
    public void onCommentSend(String comment) {
        hideCommentInput();

        if(replyTargetComment != null) {
            if(DataManager.getInstance().getTopicManager().replyComment(this, 5, this, replyTargetComment.getId(), comment)) {
                showPageState(0);
            }
        }
        else if (replyTargetOpus != null) {
            if (DataManager.getInstance().getTopicManager().commentOpus(this, 3, this, replyTargetOpus.getOpusInfo().getId(), comment)) {
                showPageState(0);
            }
        }
    }

    /**
     * Clearing both targets keeps a later send from reusing an abandoned target.
     */
    @Override
    public void onCommentCancel() {
        hideCommentInput();
        replyTargetComment = null;
        replyTargetOpus = null;
    }

    /**
     * Tapping one's own opus opens the opus more dialog, with topicMode false, instead of
     * replying. Tapping someone else's makes it the reply target and opens the inline input with a
     * "回复 nickname:" hint.
     */
    @Override
    public void onOpusReplyClick(OpusData source) {
        if (DataManager.getInstance().getAccountManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            if (source != null && source.getOpusInfo().getUserInfo().getUserId() == DataManager.getInstance().getAccountManager().getUserId()) {
                selectedOpus = source;
                topicMode = false;
                showMoreDialog();
            } else {
                replyTargetOpus = source;
                setCommentHint("回复 " + source.getOpusInfo().getUserInfo().getNickName() + ":");
                showCommentInput(140);
            }
        }
    }

    /**
     * Opens the author's page when the opus has user info; the event is logged either way.
     */
    @Override
    public void onOpusAvatarClick(OpusData source) {
        UserInfo userInfo = source.getOpusInfo().getUserInfo();
        if (userInfo != null) {
            Navigator.openUserPage(this, userInfo.getUserId(), "personalpage_fromcomment_topic");
        }

        EventTracker.onEvent(this, "theme_ad_avatar");
    }

    /**
     * Sends the praise as request type 31 and, when the request is started, updates the local list
     * at once through onOpusPraiseChanged, without waiting for the result. onSuccess has no type
     * 31 branch. The like event is logged whenever success is true, guests included.
     */
    @Override
    public void onOpusPraiseClick(OpusData data, boolean success) {
        if (DataManager.getInstance().getAccountManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else {
            if (DataManager.getInstance().getTopicManager().praiseOpus(this, 31, this, data.getOpusInfo().getUserInfo().getUserId(), data.getOpusInfo().getId(), success)) {

                onOpusPraiseChanged(data.getOpusInfo().getId(), success);
            }
        }

        if (success) {
            EventTracker.onEvent(this, "theme_ad_comment_like");
        }

    }

    @Override
    public void onOpusClick(OpusData data) {
        Navigator.openOpusDetail(this, data.getOpusInfo().getId());
    }

    @Override
    public void onMovieClick(MovieInfo source, int position) {
        Navigator.openMovieDetail(this, source.getMovieIntroInfo().getId());
    }

    /**
     * These movie and comment callbacks have empty bodies, so those events change nothing on this
     * page.
     */
    @Override
    public void onMovieMarkClick(MovieInfo source) {
    }

    @Override
    public void onMovieShareClick(MovieInfo source) {
    }

    @Override
    public void onCommentPraiseChanged(long id, boolean praised) {
    }

    @Override
    public void onPraiseStateChanged(int type, int id, boolean praised) {
    }

    @Override
    public void onTopicFollowChanged(int id, boolean followed) {
    }

    /**
     * Flips the praised flag and moves the count by one, but only when the stored flag differs
     * from success, so a repeated call with the same state changes nothing. Example: praiseNum 7,
     * not praised, success true gives praised with 8. Entries without personalized data are left
     * as they are.
     */
    @Override
    public void onOpusPraiseChanged(long opusId, boolean success) {
        for (int i = 0, count = opusList.size(); i < count; i++) {
            OpusData data = opusList.get(i);
            if (data.getOpusInfo().getId() == opusId) {
                if (data.getPersonalizedData() != null && data.getPersonalizedData().beenPraised() != success) {

                    data.getPersonalizedData().setBeenPraised(success);

                    if (data.getStatData() != null) {
                        int praiseNum = data.getStatData().getPraiseNum();
                        if (success) {
                            praiseNum++;
                            data.getStatData().setPraiseNum(praiseNum);
                        } else {
                            praiseNum--;
                            data.getStatData().setPraiseNum(praiseNum);
                        }
                    }

                    topicAdapter.setData(opusList);
                    break;
                }
            }
        }
    }

    /**
     * Only applies to this page's topic. It sets the praised flag and moves the count by one in
     * the direction given, then redraws the dock bar. topicData must already be loaded.
     */
    @Override
    public void onTopicPraiseChanged(long topicId, boolean success) {
        if (topicId == this.topicId) {

            if (topicData.getPersonalizedData() != null) {
                topicData.getPersonalizedData().setBeenPraised(success);
            }

            if (topicData.getStatData() != null) {
                if (success) {
                    topicData.getStatData().setPraiseNum(topicData.getStatData().getPraiseNum() + 1);
                } else {
                    topicData.getStatData().setPraiseNum(topicData.getStatData().getPraiseNum() - 1);
                }
            }
            refreshPraiseState();
        }


    }

    @Override
    public void onFollowStateChanged(int id, boolean followed) {
    }

    @Override
    public void onItemPraiseChanged(int type, long id, boolean praised) {
    }

    @Override
    public void onCommentAdded(int id, CommentInfo comment) {
    }

    @Override
    public void onReplyAdded(int id, long commentId, CommentInfo comment) {
    }

    @Override
    public void onCommentUpdated(int id, CommentInfo comment) {
    }

    @Override
    public void onReplyUpdated(int id, long commentId, CommentInfo comment) {
    }

    @Override
    public void onCommentRemoved(int id, CommentInfo comment) {
    }

    @Override
    public void onReplyRemoved(int id, long commentId, CommentInfo comment) {
    }

    @Override
    public void onCommentDeleted(int id, long commentId) {
    }

    @Override
    public void onSubCommentAdded(int type, int id, CommentInfo comment) {
    }

    @Override
    public void onSubReplyAdded(int type, int id, long commentId, CommentInfo comment) {
    }

    @Override
    public void onSubCommentDeleted(int type, int id, long commentId) {
    }

    @Override
    public void onOpusCommentAdded(long opusId, CommentInfo comment) {
    }

    @Override
    public void onOpusReplyAdded(long opusId, long commentId, CommentInfo comment) {
    }

    /**
     * Removes the comment from the first opus that holds it and lowers that opus's count by one
     * when stat data exists. The list is only redrawn when something was removed.
     */
    @Override
    public void onOpusSubCommentDeleted(long opusId, long commentId) {
        if (opusList != null) {
            boolean deleted = false;
            for (int i = 0, size = opusList.size(); i < size; i++) {
                OpusData data = opusList.get(i);
                if (data.deleteSubComment(commentId)) {
                    OpusStateInfo state = data.getStatData();
                    if (state != null) {
                        state.setCommentNum(state.getCommentNum() - 1);
                    }
                    deleted = true;
                    break;
                }
            }

            if (deleted) {
                topicAdapter.setData(opusList);
            }
        }
    }

    @Override
    public void onReplyDeleted(int id, long commentId) {
    }

    @Override
    public void onSubReplyDeleted(int id, long commentId) {
    }

    @Override
    public void onTopicCreated(TopicData data) {
    }

    @Override
    public void onTopicDeleted(int topicId) {
    }

    /**
     * For this topic only: raises the opus and related user counts and inserts the new entry after
     * the hot entries, one further down while a pinned opus is held. Example: hotNum 3 with
     * detailOpus set gives index 4. If the list is shorter than that index, add throws and the
     * entry goes to index 0 instead.
     */
    @Override
    public void onOpusPublished(int topicId, OpusData data) {
        if (topicId == this.topicId && topicData != null) {
            if (topicData.getStatData() != null) {
                topicData.getStatData().setOpusNum(topicData.getStatData().getOpusNum() + 1);
                topicData.getStatData().setRelatedUserNum(topicData.getStatData().getRelatedUserNum() + 1);
            }

            // 新作品插在热门作品（以及置顶的指定作品）之后
            int index = hotNum;
            if (detailOpus != null) {
                index++;
            }
            try {
                opusList.add(index, data);
            } catch (Exception e) {
                opusList.add(0, data);
            }
            topicAdapter.setData(opusList);
        }
    }

    /**
     * Removes the matching entry, lowers the topic opus count and redraws. The loop breaks right
     * after removal, so it never reads past the shortened list.
     */
    @Override
    public void onOpusDeleted(long opusId) {
        for (int i = 0, size = opusList.size(); i < size; i++) {
            OpusData data = opusList.get(i);
            if (data.getOpusInfo().getId() == opusId) {
                opusList.remove(data);
                if (topicData.getStatData() != null) {
                    topicData.getStatData().setOpusNum(topicData.getStatData().getOpusNum() - 1);
                }
                topicAdapter.setData(opusList);
                break;
            }
        }
    }

    @Override
    public void onTopicClick(TopicData data) {
    }

    /**
     * Opens the topic author's page when the topic info has user info.
     */
    @Override
    public void onTopicAuthorClick(TopicData data) {
        UserInfo userInfo = data.getTopicInfo().getUserInfo();
        if (userInfo != null) {
            Navigator.openPersonalPage(this, userInfo.getUserId());
        }
    }

    @Override
    public void onCommentClick(CommentInfo comment) {
    }

    @Override
    public void onCommentLongClick(CommentInfo comment) {
    }

    /**
     * Comments marked isIrrigated have no personal page, so only a toast is shown. Otherwise the
     * page opens for extra's resUser when present and for the comment author when not.
     */
    @Override
    public void onCommentUserClick(CommentInfo comment) {
        if (comment.isIrrigated()) {
            Toast.makeText(this, "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            Navigator.openPersonalPage(this,
                    comment.getExtra() != null && comment.getExtra().getResUser() != null
                            ? comment.getExtra().getResUser().getUserId() : comment.getUserInfo().getUserId());
        }
    }

    @Override
    public void onCommentPraiseClick(CommentInfo comment) {
    }

    /**
     * Opens the page of the user being replied to, when the comment carries one; isIrrigated
     * comments only show the toast.
     */
    @Override
    public void onParentCommentUserClick(CommentInfo comment) {
        if (comment.isIrrigated()) {
            Toast.makeText(this, "非本站用户，无个人主页", Toast.LENGTH_SHORT).show();
        } else {
            UserInfo parentCommentUserInfo = comment.getParentCommentUserInfo();
            if (parentCommentUserInfo != null) {
                Navigator.openPersonalPage(this, parentCommentUserInfo.getUserId());
            }
        }
    }

    @Override
    public void onCommentMoreClick(CommentInfo comment) {
    }

    /**
     * Tapping one's own sub-comment opens the opus more dialog with selectedComment set and
     * selectedOpus cleared, so delete removes the comment. Someone else's sub-comment becomes the
     * reply target for the inline input.
     */
    @Override
    public void onSubCommentClick(CommentInfo parentComment, CommentInfo comment) {
        if (DataManager.getInstance().getAccountManager().isGuest()) {
            LoginNavigator.startLogin(this);
        } else if (comment.getUserInfo().getUserId() == DataManager.getInstance().getAccountManager().getUserId()) {
            selectedOpus = null;
            selectedComment = comment;
            topicMode = false;
            showMoreDialog();
        } else {
            replyTargetComment = comment;
            setCommentHint("回复 " + replyTargetComment.getUserInfo().getNickName() + ":");
            showCommentInput(140);
        }
    }

    @Override
    public void onCommentShareClick(CommentInfo comment) {
    }

    @Override
    public void onCommentReportClick(CommentInfo comment) {
    }


    /**
     * Shows one topic header row at position 0 followed by every OpusListAdapter row. Positions
     * are shifted by one and inner view types by one, so header type 0 never collides with them.
     * Example: inner types 0 to 2 become 1 to 3, and getViewTypeCount returns 4.
     */
    class TopicAdapter extends BaseAdapter {

        private Context context;
        private OpusListAdapter opusAdapter;

        public TopicAdapter(Context context) {
            this.context = context;
            // The inner adapter reports opus, movie, comment and reply events back to the
            // activity, which is where all their handling lives.
            opusAdapter = new OpusListAdapter(ThemeTopicActivity.this);
            opusAdapter.setOpusActionListener(ThemeTopicActivity.this);
            opusAdapter.setMovieActionListener(ThemeTopicActivity.this);
            opusAdapter.setOnCommentListener(ThemeTopicActivity.this);
            opusAdapter.setOnReplyListener(ThemeTopicActivity.this);
            opusAdapter.setData(opusList);

            // setCompoundDrawables draws with the bounds already set, so both arrow drawables get
            // their intrinsic size here before they are used.
            int width = 0;
            int height = 0;
            expandDrawable = this.context.getResources().getDrawable(R.drawable.icon_expand_down);
            width = expandDrawable.getIntrinsicWidth();
            height = expandDrawable.getIntrinsicHeight();
            expandDrawable.setBounds(0, 0, width, height);

            collapseDrawable = this.context.getResources().getDrawable(R.drawable.icon_expand_up);
            width = collapseDrawable.getIntrinsicWidth();
            height = collapseDrawable.getIntrinsicHeight();
            collapseDrawable.setBounds(0, 0, width, height);
        }

        /**
         * Always hands the inner adapter the activity's opusList field, which is the list every
         * caller passes, then refreshes the rows.
         */
        public void setData(ArrayList<OpusData> opusList) {
            opusAdapter.setData(ThemeTopicActivity.this.opusList);
            notifyDataSetChanged();
        }

        public void setHotNum(int hotNum) {
            opusAdapter.setHotNum(hotNum);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra row for the header, so with no opus entries the list still shows the
            // header.
            return opusAdapter.getCount() +1;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            // Position 0 returns the topicData field, which is null before the first load.
            if(i==0) {
                return topicData;
            }
            return opusAdapter.getItem(i-1);
        }

        @Override
        public int getViewTypeCount() {
            return opusAdapter.getViewTypeCount()+1;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return 0;
            }
            else {
                return opusAdapter.getItemViewType(position-1)+1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(position == 0) {
                return getTopicHeaderView(position, convertView, parent);
            }
            return opusAdapter.getView(position-1, convertView, parent);
        }

        /**
         * Inflates and tags a ViewHolder on first use. A reused view is always a header view,
         * because getItemViewType gives the header its own type 0.
         */
        private View getTopicHeaderView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_theme_topic, null);

                ViewHolder holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(R.id.topic_title);
                holder.introView = (TextView) convertView.findViewById(R.id.topic_intro);
                holder.expandView = (TextView) convertView.findViewById(R.id.show_max_min);
                holder.emptyLayout = convertView.findViewById(R.id.empty_layout);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            TopicData topicData = (TopicData) getItem(position);
            // Title and intro are only filled when topic info is present. The intro is rendered
            // from HTML and hidden when empty.
            if(topicData != null && topicData.getTopicInfo() != null) {
                holder.titleView.setText(topicData.getTopicInfo().getTitle());

                if(!TextUtils.isEmpty(topicData.getTopicInfo().getIntro())) {
                    holder.introView.setText(Html.fromHtml(topicData.getTopicInfo().getIntro()));
                    holder.introView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.introView.setVisibility(View.GONE);
                }
            }

            // The line count is only known after layout, so a one-shot pre-draw listener decides
            // whether to cap the intro at 5 lines and show the toggle. Example: 8 lines with
            // isExpand false shows "展开全文" with the down arrow and a 5-line cap; 4 lines hides the
            // toggle and removes the cap.
            holder.introView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (holder.introView.getLayout() != null) {

                        int lines = holder.introView.getLayout().getLineCount();
                        if (lines > 5) {
                            holder.expandView.setVisibility(View.VISIBLE);
                            if (!isExpand) {
                                holder.expandView.setText("展开全文");
                                holder.expandView.setCompoundDrawables(null, null, expandDrawable, null);
                                holder.introView.setMaxLines(5);
                            } else {
                                holder.expandView.setText("收起全文");
                                holder.expandView.setCompoundDrawables(null, null, collapseDrawable, null);
                                holder.introView.setMaxLines(Integer.MAX_VALUE);
                            }
                        } else {
                            holder.introView.setMaxLines(Integer.MAX_VALUE);
                            holder.expandView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.introView.setMaxLines(Integer.MAX_VALUE);
                        holder.expandView.setVisibility(View.GONE);
                    }
                    // Removing the listener keeps the check from running on every frame; returning
                    // true lets the current draw go ahead.
                    holder.introView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });

            // Toggling isExpand and notifying redraws the header, which adds a new pre-draw check
            // that uses the new state.
            holder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isExpand = !isExpand;
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView titleView;
            public TextView introView;
            public TextView expandView;
            public View emptyLayout;
        }

        private Drawable expandDrawable, collapseDrawable;
    }

    /**
     * Set once the intent-requested share dialog has opened, so it does not open again after a
     * refresh.
     */
    private boolean shareShown = false;

    @Override
    public void onCommentInputShow() {

    }

    /**
     * Reports a "SHARE_TOPIC" task as type 0 and ignores the result. The share calls in
     * shareToPlatform pass the shareCallback field instead, which reports "SHARE_TO_WEB".
     */
    @Override
    public void onShareSuccess() {

        DataManager.getInstance().getTaskManager().reportTask(0,
                new ResultCallback() {
                    @Override
                    public void onSuccess(LoadResult result) {

                    }

                    @Override
                    public void onFailure(LoadResult result) {

                    }
                },
                "SHARE_TOPIC",
                0,
                ThemeTopicActivity.this);
    }

    @Override
    public void onShareCancel() {

    }

    @Override
    public void onShareError() {

    }

    /**
     * Expand state of the header intro. It lives on the activity, so it survives view reuse and
     * refreshes.
     */
    private boolean isExpand = false;

    /**
     * show 1 turns the right button into a share icon that selects the topic share fields
     * (shareType 15), opens the share dialog and tells the page with funcType 2. Any other value
     * hides the right button, including the more button set in onCreate.
     */
    private void configureShareButton(int show) {
        ActionTitleBar titleBar = getTitleBar();
        if (show == 1) {
            Drawable share = getResources().getDrawable(R.drawable.day_act_share);
            titleBar.setRightBtnVisible(View.VISIBLE);
            titleBar.setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareType = 15;
                    showShareDialog();
                    notifyWebShareDone();
                }
            }, "", share);
        } else {
            titleBar.setRightBtnVisible(View.GONE);
        }
    }

    private String themeUrl = "";

    private boolean autoShowShare = false;

    /**
     * Handles a bridge message whose JSON carries actType. Branches that can answer at once return
     * a JSON string; asynchronous ones return null and reply later through callback. A parse error
     * or missing required key lands in the catch, so the method returns null and no callback is
     * sent.
     */
    @Override
    public String onJsCall(String jsString, final CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(jsString);
            int actType = json.getInt("actType");
            // Values above 30 get {code:-1}, so the page can tell that the action is not handled.
            if (actType > 30) {
                JSONObject result = new JSONObject();
                result.put("code", -1);
                return result.toString();
            }


            // Returns device and app info under data.di; sysType is always 2 here.
            if (2 == actType) {
                // 基础数据

                JSONObject data = new JSONObject();
                data.put("code", 1);

                JSONObject actTypeData = new JSONObject();
                actTypeData.put("actType", actType);

                JSONObject userInfo = new JSONObject();
                userInfo.put("uid", AppConfig.uid);
                userInfo.put("userType", AppConfig.userType);
                userInfo.put("sysType", 2);
                userInfo.put("versionCode", AppConfig.versionCode);
                userInfo.put("channelCode", AppConfig.channelCode);
                userInfo.put("local", AppConfig.locale.getCountry());
                userInfo.put("lang", AppConfig.locale.getLanguage());
                userInfo.put("deviceId", AppConfig.deviceId);
                userInfo.put("manu", AppConfig.manufacturer);
                userInfo.put("model", AppConfig.model);
                userInfo.put("sysVersion", AppConfig.sysVersion);

                actTypeData.put("di", userInfo);

                data.put("data", actTypeData);

                return data.toString();
            } else if (8 == actType) {
                // 8.登录
                Intent intent = new Intent(this, OpenIdLoginActivity.class);
                intent.putExtra("quick", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // Starts the quick-login screen in a new task. This flag lets onResume push the
                // user info back once the user returns logged in.
                pendingLoginReturn = true;
                return null;
            } else if (7 == actType) {
                JSONObject data = new JSONObject();
                data.put("code", 1);

                JSONObject actTypeData = new JSONObject();
                actTypeData.put("actType", actType);

                JSONObject loginUser = new JSONObject();
                UserInfo userInfo = DataManager.getInstance().getAccountManager().getUserInfo();
                loginUser.put("id", userInfo.getUserId());
                loginUser.put("nickname", userInfo.getNickName());
                loginUser.put("gender", userInfo.getGender());
                loginUser.put("portraitUrl", userInfo.getPortraitUrl() != null ? userInfo.getPortraitUrl() : "");

                actTypeData.put("userInfo", loginUser);

                data.put("data", actTypeData);
                return data.toString();
            } else if (1 == actType) {
                //分享

                shareContentType = json.getInt("type");

                // getString throws for a missing key, so a type 1 message without content or url,
                // or any message without title or imageUrl, ends in the catch without showing the
                // dialog.
                if (1 == shareContentType) {
                    shareTitle = json.getString("title");
                    shareContent = json.getString("content");
                    shareImageUrl = json.getString("imageUrl");
                    shareUrl = json.getString("url");
                } else {
                    shareTitle = json.getString("title");
                    shareImageUrl = json.getString("imageUrl");
                }

                // Overrides are read with optJSONObject, so a missing platform entry stays null
                // and shareToPlatform falls back to the shared fields for it.
                JSONObject customPlatforms = json.optJSONObject("customPlatform");
                if (customPlatforms != null) {
                    wechatShareJson = customPlatforms.optJSONObject("wechat");
                    wechatMomentsShareJson = customPlatforms.optJSONObject("wechatMoments");
                    weiboShareJson = customPlatforms.optJSONObject("weibo");
                } else {
                    wechatShareJson = null;
                    wechatMomentsShareJson = null;
                    weiboShareJson = null;
                }

                shareType = 1;
                showShareDialog();
                return null;

            } else if (15 == actType) {
                // Read with opt methods, so missing keys fall back to defaults instead of
                // aborting; type defaults to 1 and show to 0, which hides the right button.
                topicShareType  = json.optInt("type", 1);

                int show = json.optInt("show");

                if (1 == topicShareType) {
                    topicShareTitle = json.optString("title");
                    topicShareContent = json.optString("content");
                    topicShareImageUrl = json.optString("imageUrl");
                    topicShareUrl = json.optString("url");
                } else {
                    topicShareTitle = json.optString("title");
                    topicShareImageUrl = json.optString("imageUrl");
                }

                JSONObject customPlatforms = json.optJSONObject("customPlatform");
                if (customPlatforms != null) {
                    topicWechatShareJson = customPlatforms.optJSONObject("wechat");
                    topicWechatMomentsShareJson = customPlatforms.optJSONObject("wechatMoments");
                    topicWeiboShareJson = customPlatforms.optJSONObject("weibo");
                } else {
                    topicWechatShareJson = null;
                    topicWechatMomentsShareJson = null;
                    topicWeiboShareJson = null;
                }

                configureShareButton(show);
                return null;
            } else if (9 == actType) {

                // All stat keys are required; any missing key aborts before anything is logged.
                int logType = json.getInt("logType");
                JSONObject stat = json.getJSONObject("stat");

                int fr = stat.getInt("fr");
                String rsid = stat.getString("rsid");
                int pv = stat.getInt("pv");
                int lt = stat.getInt("lt");
                long time = stat.getLong("time");

                DataManager.getInstance().getStatManager().log(logType, fr, rsid, pv, lt, time);
                return null;
            } else if (11 == actType) {
                //取消

                finish();
                return null;
            } else if (14 == actType) {
                //操作成功, 优先弹出提示, 然后刷新等级
                int ruleType = json.getInt("ruleType");
                int ruleValue = json.getInt("ruleValue");
                int grade = json.getInt("grade");

                // The operate result is shown only for a positive ruleValue. The user info is then
                // refreshed when the page's grade differs from the stored one, and the refresh
                // result is ignored.
                if (ruleValue > 0) {
                    UserOperateInfo operateInfo = new UserOperateInfo();
                    operateInfo.setRuleType(ruleType);
                    operateInfo.setRuleValue(ruleValue);
                    operateInfo.setOperateIntro("操作成功");

                    Navigator.showOperateResult(ThemeTopicActivity.this, operateInfo);
                }

                if (grade != DataManager.getInstance().getAccountManager().getUserInfo().getGrade().getGrade()) {
                    DataManager.getInstance().getUserInfoManager().refreshUserInfo(new ResultCallback() {
                        @Override
                        public void onSuccess(LoadResult result) {
                        }

                        @Override
                        public void onFailure(LoadResult result) {
                        }
                    });
                }

                return null;

            } else if (16 == actType) {
                //跳转到专题页

                Navigator.openTopic(this, json.getInt("topic_id"));
                return null;
            } else if (18 == actType) {
                //设置标题

                String title = json.optString("title");
                // Empty titles are ignored. A non-empty one clears titleLocked and then sets the
                // title.
                if (!TextUtils.isEmpty(title)) {
                    titleLocked = false;
                    setTitle(title);
                }

                return null;
            } else if (19 == actType) {
                //设置加载等待
                int show = json.optInt("show");

                // show 1 sets state 0 and show 0 sets state 3; other values do nothing. The branch
                // has no return of its own, so it ends at the method's final return null.
                if (show == 1) {
                    showPageState(0);
                } else if (show == 0) {
                    showPageState(3);
                }

            } else if (20 == actType) {

                //点赞/取消点赞
                final int articleId = json.optInt("articleId");
                final int status = json.optInt("status");

                // Guests are sent to login and the page gets no callback. Otherwise praiseArticle
                // runs with 0 as its kind argument. Success echoes the requested status, and
                // failures go through sendStatusResult. status 1 means praise, anything else means
                // remove it.
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    DataManager.getInstance().getCommentManager().praiseArticle(
                            14,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(LoadResult result) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("code", 1);
                                        JSONObject data = new JSONObject();
                                        data.put("status", status);
                                        json.put("data", data);

                                        callback.onCallBack(json.toString());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(LoadResult result) {
                                    sendStatusResult(result, callback, status);
                                }
                            },
                            0,
                            articleId,
                            status == 1 ? true : false);
                }
                return null;

            } else if (21 == actType) {
                //赞/取消赞

                final int articleId = json.optInt("YDArticleId");
                final int status = json.optInt("status");

                // Same flow as actType 20, but the id comes from "YDArticleId" and the kind
                // argument is 1.
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    DataManager.getInstance().getCommentManager().praiseArticle(
                            14,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(LoadResult result) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("code", 1);
                                        JSONObject data = new JSONObject();
                                        data.put("status", status);
                                        json.put("data", data);

                                        callback.onCallBack(json.toString());

                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onFailure(LoadResult result) {
                                    sendStatusResult(result, callback, status);
                                }
                            },
                            1,
                            articleId,
                            status == 1 ? true : false);
                }
                return null;

            } else if (22 == actType) {

                //点亮/取消点亮

                final int lightInfoId = json.optInt("lightInfoId");
                final int status = json.optInt("status");

                // Same reply pattern as the article praise branches, for lightInfoId through the
                // light-info manager.
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {

                    DataManager.getInstance().getLightInfoManager().praise(
                            this,
                            14,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(LoadResult result) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("code", 1);
                                        JSONObject data = new JSONObject();
                                        data.put("status", status);
                                        json.put("data", data);

                                        callback.onCallBack(json.toString());

                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onFailure(LoadResult result) {
                                    sendStatusResult(result, callback, status);
                                }
                            },
                            lightInfoId,
                            status == 1 ? true : false);
                }
                return null;

            } else if (23 == actType) {

                final int movieSheetId = json.optInt("movieSheetId");
                final int status = json.optInt("status");

                // Same reply pattern for movieSheetId through the movie sheet manager.
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    DataManager.getInstance().getMovieSheetManager().praise(
                            14,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(LoadResult result) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("code", 1);
                                        JSONObject data = new JSONObject();
                                        data.put("status", status);
                                        json.put("data", data);

                                        callback.onCallBack(json.toString());

                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onFailure(LoadResult result) {
                                    sendStatusResult(result, callback, status);
                                }
                            },
                            movieSheetId,
                            status == 1 ? true : false);
                }
                return null;

            } else if (24 == actType) {

                //检测版本更新，有版本更新页面弹出，无版本更新显示toast提示当前已是最新版本

                AppVersionInfo info = DataManager.getInstance().getVersionManager().getVersionInfo();
                // A null version info or one without hasNew shows the up-to-date toast; otherwise
                // the update screen opens with "shownotip" false.
                if (info != null && info.hasNew()) {
                    Intent intent = new Intent(this, VersionUpdateActivity.class);
                    intent.putExtra("shownotip", false);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "已经是最新版本了", Toast.LENGTH_SHORT).show();
                }
                return null;

            } else if (25 == actType) {

                final int userId = json.optInt("userId");
                final int status = json.optInt("status");

                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {

                    // status 1 follows and 0 unfollows; any other value sends nothing, and the
                    // page gets no reply. Success replies carry followState from the result, and
                    // failures reply code 0 with the message.
                    if (status == 1) {
                        DataManager.getInstance().getFollowManager().follow(
                                this,
                                14,
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess(LoadResult result) {

                                        UserPersonalData personalData = (UserPersonalData) result.getData();

                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("code", 1);
                                            JSONObject data = new JSONObject();
                                            data.put("followState", personalData.getFollowState());
                                            json.put("data", data);

                                            callback.onCallBack(json.toString());

                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onFailure(LoadResult result) {
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("code", 0);
                                            json.put("msg", result.getMessage());
                                            callback.onCallBack(json.toString());

                                        } catch (Exception e) {
                                        }
                                    }
                                },
                                userId);
                    } else if (status == 0) {
                        DataManager.getInstance().getFollowManager().unfollow(
                                this,
                                14,
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess(LoadResult result) {
                                        UserPersonalData personalData = (UserPersonalData) result.getData();

                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("code", 1);
                                            JSONObject data = new JSONObject();
                                            data.put("followState", personalData.getFollowState());
                                            json.put("data", data);

                                            callback.onCallBack(json.toString());

                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onFailure(LoadResult result) {
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put("code", 0);
                                            json.put("msg", result.getMessage());
                                            callback.onCallBack(json.toString());

                                        } catch (Exception e) {
                                        }
                                    }
                                },
                                userId);
                    }

                }
                return null;
            } else if (3 == actType) {

                // Unlike the praise branches, guests here get an immediate {code:0} callback right
                // after login starts.
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);

                    JSONObject result = new JSONObject();
                    result.put("code", 0);
                    callback.onCallBack(result.toString());

                    return null;
                }

                // movieId and markStatus are required; a missing one aborts before the request and
                // before any callback.
                int movieId = json.getInt("movieId");
                int markStatus = json.getInt("markStatus");


                DataManager.getInstance().getMovieManager().markMovie(
                        this,
                        0,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(LoadResult result) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("code", 1);

                                    callback.onCallBack(json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(LoadResult result) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("code", 0);
                                    json.put("msg", result.getMessage());

                                    callback.onCallBack(json.toString());
                                } catch (Exception e) {
                                }
                            }
                        },
                        movieId,
                        markStatus);

                return null;
            } else if (26 == actType) {

                //打开图片浏览器
                JSONArray tmpList = json.optJSONArray("imgList");
                // Copies imgList into a list of strings and opens the image viewer at index, which
                // defaults to 0.
                int selectedPosition = json.optInt("index");

                ArrayList<String> imgList = new ArrayList<String>();
                for (int i = 0; i < tmpList.length(); i++) {
                    imgList.add(tmpList.optString(i));
                }
                Navigator.openImageViewer(this, imgList, selectedPosition);
                return null;
            } else if (27 == actType) {

                //直接用WebPageOpener打开web
                final String url = json.getString("url");

                if (url != null) {
                    // The page is opened through a Runnable posted to the main thread.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Navigator.openWebPage(ThemeTopicActivity.this, url);
                        }
                    });
                }

                return null;
            } else if (28 == actType) {

                //直接分享到指定平台 ,1 微信,2 微信朋友圈,3 微博,4 QQ,5 QQ空间
                int platform = json.getInt("platform");
                shareContentType = json.getInt("type");

                if (1 == shareContentType) {
                    shareTitle = json.getString("title");
                    shareContent = json.getString("content");
                    shareImageUrl = json.getString("imageUrl");
                    shareUrl = json.getString("url");
                } else {
                    shareTitle = json.getString("title");
                    shareImageUrl = json.getString("imageUrl");
                }

                // Maps platform to a share button id as listed above and shares directly, without
                // the dialog. An unknown platform leaves viewId 0, and nothing is shared.
                // customPlatform is not read here, so overrides stored by an earlier actType 1
                // still apply.
                int viewId = 0;

                if (platform == 1) {
                    viewId = R.id.share_wechat;
                } else if (platform == 2) {
                    viewId = R.id.share_wechat_circle;
                } else if (platform == 3) {
                    viewId = R.id.share_weibo;
                } else if (platform == 4) {
                    viewId = R.id.share_qq;
                } else if (platform == 5) {
                    viewId = R.id.share_qqzone;
                }

                if (viewId > 0) {
                    shareType = 28;
                    shareToPlatform(viewId);
                }

                return null;

            } else if (4 == actType) {

                //获取影片信息
                int movieId = json.getInt("movieId");

                // Loads movie info as request 0 on its own callback and replies with movieToJson
                // under data.movieInfo, tagged with actType 4.
                DataManager.getInstance().getMovieManager().loadMovieInfo(
                        0,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(LoadResult result) {

                                MovieInfo info = (MovieInfo) result.getData();

                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("code", 1);

                                    JSONObject data = new JSONObject();
                                    data.put("actType", actType);
                                    data.put("movieInfo", movieToJson(info));

                                    json.put("data", data);
                                    callback.onCallBack(json.toString());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(LoadResult result) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("code", 0);
                                    json.put("msg", result.getMessage());
                                    callback.onCallBack(json.toString());
                                } catch (Exception e) {
                                }
                            }
                        },
                        movieId);
                return null;
            } else if (29 == actType) {

                ActionTitleBar titleBar = getTitleBar();
                String buttonText = json.optString("btnTxt");
                int show = json.optInt("show");

                // Replaces the right button with a text button that calls the page with funcType
                // 4; show 1 makes it visible and any other value hides it.
                titleBar.setRightButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyWebMoreClicked();
                    }
                }, buttonText, null);

                if (show == 1) {
                    titleBar.setRightBtnVisible(View.VISIBLE);
                } else {
                    titleBar.setRightBtnVisible(View.GONE);
                }

                return null;
            } else if (30 == actType) {

                //绑定手机

                startActivityForResult(new Intent(this, SettingsBindPhoneActivity.class), 1234);
            }

        } catch (Exception e) {
            // JSONException from a required key and any other error from a branch are printed
            // here, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only non-empty fields into the object the page expects, so absent fields are missing
     * keys rather than nulls. If a getter throws partway through, the partly filled object is
     * still returned.
     */
    private JSONObject movieToJson(MovieInfo movieInfo) {

        JSONObject data = new JSONObject();

        try {
            data.put("id", movieInfo.getMovieIntroInfo().getId());

            if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getTitle())) {
                data.put("title", movieInfo.getMovieIntroInfo().getTitle());
            }

            if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getImg())) {
                data.put("img", movieInfo.getMovieIntroInfo().getImg());
            }

            if (movieInfo.getMovieIntroInfo().getNation() != null && movieInfo.getMovieIntroInfo().getNation().size() > 0) {
                JSONArray nation = new JSONArray();
                for (int i = 0, size = movieInfo.getMovieIntroInfo().getNation().size(); i < size; i++) {
                    nation.put(movieInfo.getMovieIntroInfo().getNation().get(i));
                }
                data.put("nation", nation);
            }

            if (movieInfo.getPersonalizedData() != null) {
                data.put("markState", movieInfo.getPersonalizedData().getMarkState());
            }

            if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getHeatRatingStr())) {
                data.put("rating", movieInfo.getMovieIntroInfo().getHeatRatingStr());
            }

            if (!TextUtils.isEmpty(movieInfo.getMovieIntroInfo().getPublishTime())) {
                // Longer values are cut to their first 10 characters; a 16-character value keeps
                // only characters 0 to 9.
                if (movieInfo.getMovieIntroInfo().getPublishTime().length() > 10) {
                    data.put("publishTime", movieInfo.getMovieIntroInfo().getPublishTime().substring(0, 10));
                } else {
                    data.put("publishTime", movieInfo.getMovieIntroInfo().getPublishTime());
                }
            }

            if (movieInfo.getDirectorInfoList() != null && movieInfo.getDirectorInfoList().size() > 0) {
                JSONArray directors = new JSONArray();
                for (int i = 0, iSize = movieInfo.getDirectorInfoList().size(); i < iSize; i++) {
                    if (!TextUtils.isEmpty(movieInfo.getDirectorInfoList().get(i).getName())) {
                        directors.put(movieInfo.getDirectorInfoList().get(i).getName());
                    }

                }
                data.put("director", directors);
            }

            if (movieInfo.getActorInfoList() != null && movieInfo.getActorInfoList().size() > 0) {
                JSONArray actors = new JSONArray();
                for (int i = 0, iSize = movieInfo.getActorInfoList().size(); i < iSize; i++) {
                    if (!TextUtils.isEmpty(movieInfo.getActorInfoList().get(i).getName())) {
                        actors.put(movieInfo.getActorInfoList().get(i).getName());
                    }

                }
                data.put("actorList", actors);
            }

            if (movieInfo.getMovieIntroInfo().getTypes() != null && movieInfo.getMovieIntroInfo().getTypes().size() > 0) {
                JSONArray types = new JSONArray();
                for (int i = 0, iSize = movieInfo.getMovieIntroInfo().getTypes().size(); i < iSize; i++) {
                    types.put(movieInfo.getMovieIntroInfo().getTypes().get(i));
                }
                data.put("type", types);
            }

            // 1 when at least one play source exists, otherwise 0.
            data.put("hasPlaySource", movieInfo.getPlaySourceCount()>0?1:0);


        } catch (Exception e) {

        }
        return data;
    }

    private void sendStatusResult(LoadResult result, CallBackFunction callback, int status) {
        // Error code 225 is answered like a success, echoing the requested status; any other error
        // sends {code:0, msg}.
        if (result.getErrorCode() == 225) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 1);

                JSONObject data = new JSONObject();
                data.put("status", status);
                json.put("data", data);

                callback.onCallBack(json.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("msg", result.getMessage());

                callback.onCallBack(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the whole message as MessageNotifyInfo, sets its actType to pageType and hands it to
     * MessageRouter. A missing pageType aborts before routing.
     */
    @Override
    public String onJsOpenPage(String jsString) {
        try {
            JSONObject json = new JSONObject(jsString);
            final int pageType = json.getInt("pageType");

            MessageNotifyInfo info = MessageNotifyInfo.fromJson(jsString, MessageNotifyInfo.class);
            info.setActType(pageType);
            MessageRouter.route(this, info);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the web header only once, and only when a URL is given. The address is url + "/" +
     * stored article_mode (default "day") + "?m=" + webVersionCode, plus "-Tips" while
     * tipsEnabled, for example base X gives X/day?m=<webVersionCode>-Tips with the defaults.
     */
    private void setupWebView(String url) {
        if (webView == null && url != null) {
            View rowView = LayoutInflater.from(this).inflate(R.layout.activity_critic_webitem,
                    refreshListView, false);
            webView = (JSWebView) rowView.findViewById(R.id.webView);
            webView.setOnWebViewPositionListener(new JSWebView.WebViewPositionListener() {
                @Override
                public void onReachBottom() {
                }
            });
            webView.setWebViewClient(new BridgeWebViewClient(webView) {

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The image collection script is injected before the bridge client's own
                    // page-finished handling runs.
                    view.loadUrl(imageCollectScript);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // Any SSL error cancels the load.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    // At progress 80 or more, page state 3 is set after 500 ms. This runs for
                    // every progress update at or above 80, so several delayed calls can be queued
                    // for one load.
                    if (newProgress >= 80) {
                        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPageState(3);
                            }
                        }, 500);
                        LogUtils.debug("Web", "Web load over");
                    }
                }
            });
            webView.setVerticalScrollBarEnabled(true);

            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            // Mixed HTTP content inside an HTTPS page is refused from API 21 onward, where the
            // setting exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Registered under the name the injected script calls, window.imagelistner.
            webView.addJavascriptInterface(new JsImageBridge(), "imagelistner");

            String urlToLoad = url + "/" + AppPreferences.getPreferences(this, "common_sp").getString("article_mode", "day")
                    + "?m=" + AppConfig.webVersionCode;
            if (tipsEnabled) {
                urlToLoad += "-Tips";
            }
            LogUtils.debug("Web", "Web load url: " + urlToLoad);
            webView.loadUrl(urlToLoad);
            webView.setJsCallHandler(this);

            // Added as a non-selectable header, which puts it above the topic header row that
            // TopicAdapter supplies.
            refreshListView.addHeaderView(rowView, null, false);
        }
    }

    /**
     * True when the more dialog is for the whole topic, opened from the title bar, and false for
     * an opus or comment; on_click uses it to choose what delete removes.
     */
    private boolean topicMode = false;

    /**
     * Topic mode uses dialog_topic, hiding share when the topic has no share URL and hiding delete
     * unless the user owns the topic; other modes use dialog_opus. Delete and cancel always go
     * through onClick to on_click. topicData must be loaded in topic mode.
     */
    private void showMoreDialog() {

        View content;
        if (topicMode) {
            content = getLayoutInflater().inflate(
                    R.layout.dialog_topic, null);
            if (TextUtils.isEmpty(topicData.getTopicInfo().getShareUrl())) {
                content.findViewById(R.id.act_share_container).setVisibility(View.GONE);
            } else {
                content.findViewById(R.id.act_share).setOnClickListener(this);
            }

            if (topicData.getTopicInfo().getUserInfo().getUserId() != DataManager.getInstance()
                    .getAccountManager().getUserId()) {
                content.findViewById(R.id.act_delete).setVisibility(View.GONE);
            }
        } else {
            content = getLayoutInflater().inflate(
                    R.layout.dialog_opus, null);
        }

        content.findViewById(R.id.act_delete).setOnClickListener(this);
        content.findViewById(R.id.act_cancel).setOnClickListener(this);

        moreDialog = new Dialog(this, R.style.custom_dialog);
        moreDialog.setContentView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Full width and content height, with y set to the display height and the menu animation
        // style.
        Window window = moreDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置窗口显示大小
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        moreDialog.onWindowAttributesChanged(wl);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.show();
    }


    /**
     * Every platform button and cancel go through onClick's default branch to on_clickShare. A new
     * dialog is built on each call, and the event is logged each time.
     */
    private void showShareDialog() {
        View content = getLayoutInflater().inflate(
                R.layout.dialog_share2, null);
        content.findViewById(R.id.share_wechat).setOnClickListener(this);
        content.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        content.findViewById(R.id.share_qq).setOnClickListener(this);
        content.findViewById(R.id.share_qqzone).setOnClickListener(this);
        content.findViewById(R.id.share_weibo).setOnClickListener(this);
        content.findViewById(R.id.cancel).setOnClickListener(this);

        shareDialog = new Dialog(this, R.style.custom_dialog);
        shareDialog.setContentView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = shareDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置窗口显示大小
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        shareDialog.onWindowAttributesChanged(wl);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();

        EventTracker.onEvent(this, "theme_ad_resend");
    }


    /**
     * Dock like, more-dialog buttons and everything else, meaning the share dialog buttons, go to
     * separate handlers. Like sends a topic praise as request type 21 with the opposite of the
     * current praised flag, and only when all the needed topic fields are present.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dockbar_like:
                EventTracker.onEvent(ThemeTopicActivity.this, "theme_ad_like");
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {
                    if (topicData != null && topicData.getPersonalizedData() != null
                            && topicData.getTopicInfo() != null
                            && topicData.getTopicInfo().getUserInfo() != null) {

                        DataManager.getInstance().getTopicManager().praiseTopic(this, 21, this, topicData.getTopicInfo().getUserInfo().getUserId(), topicId, !topicData.getPersonalizedData().beenPraised());
                    }

                }
                break;
            // These ids belong to the more dialog, so on_click can dismiss it safely; any other id
            // reaching the default branch must come from the share dialog.
            case R.id.act_share:
            case R.id.act_delete:
            case R.id.act_cancel:
                on_click(v);
                break;
            default:
                on_clickShare(v);
                break;
        }
    }

    /**
     * Dismisses first. Delete checks ownership again before requesting: the topic as type 10, an
     * opus as type 11 and a comment as type 12, each showing state 0 when the request is accepted.
     */
    public void on_click(View v) {
        moreDialog.dismiss();
        switch (v.getId()) {
            case R.id.act_share:
                showShareDialog();
                break;
            case R.id.act_delete:
                if (DataManager.getInstance().getAccountManager().isGuest()) {
                    LoginNavigator.startLogin(this);
                } else {

                    if(topicMode) {
                        if(topicData != null && topicData.getTopicInfo().getUserInfo().getUserId() == DataManager.getInstance().getAccountManager().getUserId()){
                            if(DataManager.getInstance().getTopicManager().deleteTopic(10, this, topicId)) {
                                showPageState(0);
                            }

                        }
                    }
                    else {

                        if (selectedOpus != null && selectedOpus.getOpusInfo().getUserInfo().getUserId() == DataManager.getInstance().getAccountManager().getUserId()) {
                            if (DataManager.getInstance().getTopicManager().deleteOpus(11, this, selectedOpus.getOpusInfo().getId())) {
                                showPageState(0);
                            }
                        } else if (selectedComment != null && selectedComment.getUserInfo().getUserId() == DataManager.getInstance().getAccountManager().getUserId()) {
                            if (DataManager.getInstance().getTopicManager().deleteComment(12, this, selectedComment.getId())) {
                                showPageState(0);
                            }
                        }
                    }
                }
                break;
            case R.id.act_cancel:

                break;
        }
    }

    /**
     * Dismisses the share dialog and shares to the platform of the tapped button; cancel also ends
     * up in shareToPlatform.
     */
    public void on_clickShare(View v) {
        shareDialog.dismiss();
        shareToPlatform(v.getId());

    }

    /**
     * Copies either the page share set (shareType 1 or 28) or the topic share set (15) into
     * locals, then calls the ShareHelper method for the tapped platform with shareCallback.
     * Content type 1 means a web share and anything else an image share.
     */
    private void shareToPlatform(int viewId) {
        String shareUrl = null;
        String shareContent = null;
        String shareTitle = null;
        String shareImageUrl = null;
        int shareType = 0;
        JSONObject weiboShareJson = null;
        JSONObject wechatMomentsShareJson = null;
        JSONObject wechatShareJson = null;

        if (this.shareType == 1 || this.shareType == 28) {
            shareType = this.shareContentType;
            shareUrl = this.shareUrl;
            shareContent = this.shareContent;
            shareTitle = this.shareTitle;
            shareImageUrl = this.shareImageUrl;

            weiboShareJson = this.weiboShareJson;
            wechatMomentsShareJson = this.wechatMomentsShareJson;
            wechatShareJson = this.wechatShareJson;
        } else if (this.shareType == 15) {
            shareType = this.topicShareType;
            shareUrl = this.topicShareUrl;
            shareContent = this.topicShareContent;
            shareTitle = this.topicShareTitle;
            shareImageUrl = this.topicShareImageUrl;

            weiboShareJson = this.topicWeiboShareJson;
            wechatMomentsShareJson = this.topicWechatMomentsShareJson;
            wechatShareJson = this.topicWechatShareJson;
        }
        else {
            return;
        }

        switch (viewId) {
            case R.id.share_wechat:
                // The wechat, moments and weibo targets use their custom JSON object when present.
                // The web variants still take the url from the shared fields.
                if(wechatShareJson != null) {
                    if(1 == shareType) {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareWechatWeb(wechatShareJson.optString("imageUrl"), wechatShareJson.optString("title"), wechatShareJson.optString("content"), shareUrl, shareCallback);
                    }
                    else {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareWechatImage(wechatShareJson.optString("imageUrl"), shareCallback);
                    }
                }
                else {
                    if (1 == shareType) {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareWechatWeb(shareImageUrl, shareTitle, shareContent, shareUrl, shareCallback);
                    } else {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareWechatImage(shareImageUrl, shareCallback);
                    }
                }
                break;
            case R.id.share_wechat_circle:
                if(wechatMomentsShareJson != null) {
                    if(1 == shareType) {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareMomentsWeb(wechatMomentsShareJson.optString("imageUrl"), wechatMomentsShareJson.optString("title"), wechatMomentsShareJson.optString("content"), shareUrl, shareCallback);
                    }
                    else {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareMomentsImage(wechatMomentsShareJson.optString("imageUrl"), shareCallback);
                    }
                }
                else {
                    if (1 == shareType) {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareMomentsWeb(shareImageUrl, shareTitle, shareContent, shareUrl, shareCallback);
                    } else {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareMomentsImage(shareImageUrl, shareCallback);
                    }
                }
                break;
            case R.id.share_weibo:
                if(weiboShareJson != null) {
                    if(1 == shareType) {
                        ShareHelper shareHelper = new ShareHelper(this);
                        // With a weibo override, the web share takes image and title from the
                        // override, content from the shared fields and an empty url.
                        shareHelper.shareWeiboWeb(weiboShareJson.optString("imageUrl"), weiboShareJson.optString("title"), shareContent, "", shareCallback);
                    }
                    else {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareWeiboImage(weiboShareJson.optString("imageUrl"), weiboShareJson.optString("title"), shareCallback);
                    }
                }
                else {
                    if (1 == shareType) {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareWeiboWeb(shareImageUrl, shareTitle, shareContent, shareUrl, shareCallback);
                    } else {
                        ShareHelper shareHelper = new ShareHelper(this);
                        shareHelper.shareWeiboImage(shareImageUrl, shareTitle, shareCallback);
                    }
                }
                break;
            // Both QQ targets always use the shared fields; no override is read for them.
            case R.id.share_qq:
                if (1 == shareType) {
                    ShareHelper shareHelper = new ShareHelper(this);
                    shareHelper.shareQQWeb(shareImageUrl, shareTitle, shareContent, shareUrl, shareCallback);
                } else {
                    ShareHelper shareHelper = new ShareHelper(this);
                    shareHelper.shareQQImage(shareImageUrl, shareCallback);
                }
                break;
            case R.id.share_qqzone:
                if (1 == shareType) {
                    ShareHelper shareHelper = new ShareHelper(this);
                    shareHelper.shareQzoneWeb(shareImageUrl, shareTitle, shareContent, shareUrl, shareCallback);
                } else {
                    ShareHelper shareHelper = new ShareHelper(this);
                    shareHelper.shareQzoneImage(shareImageUrl, shareTitle, shareCallback);
                }
                break;
            // Cancel does not share; it only tells the page the share was cancelled.
            case R.id.cancel:

                notifyWebShareCancel();
                break;
        }
    }



    /**
     * Null when no themeUrl was given, since setupWebView then builds nothing.
     */
    private JSWebView webView;

    /**
     * Calls the page with {code:1, data:{funcType:4}} when the text button set by actType 29 is
     * tapped.
     */
    private void notifyWebMoreClicked() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 1);

            JSONObject data = new JSONObject();
            data.put("funcType", 4);

            json.put("data", data);

            String jsonString = json.toString();
            webView.callJsFunction(jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page with {code:1, data:{funcType:2}} when the share button set by actType 15
     * opens the dialog.
     */
    private void notifyWebShareDone() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 1);

            JSONObject data = new JSONObject();
            data.put("funcType", 2);

            json.put("data", data);

            String jsonString = json.toString();
            webView.callJsFunction(jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page with {code:1, data:{funcType:1, result:1}} after a share succeeds.
     */
    private void notifyWebShareSuccess() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 1);

            JSONObject data = new JSONObject();
            data.put("funcType", 1);
            data.put("result", 1);

            json.put("data", data);

            String jsonString = json.toString();
            webView.callJsFunction(jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page with {code:0, data:{funcType:1, result:0}} for cancel and for errors.
     */
    private void notifyWebShareCancel() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);

            JSONObject data = new JSONObject();
            data.put("funcType", 1);
            data.put("result", 0);

            json.put("data", data);

            String jsonString = json.toString();
            webView.callJsFunction(jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to every ShareHelper call in shareToPlatform. Success tells the page and reports a
     * "SHARE_TO_WEB" task as type 20 with the result ignored; cancel and error both send the
     * cancel message to the page.
     */
    private ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
        @Override
        public void onShareSuccess() {
            notifyWebShareSuccess();

            //上报用户分享行为
            DataManager.getInstance().getTaskManager().reportTask(20, new ResultCallback() {
                @Override
                public void onSuccess(LoadResult result) {
                }

                @Override
                public void onFailure(LoadResult result) {

                }
            }, "SHARE_TO_WEB",0, ThemeTopicActivity.this);
        }

        @Override
        public void onShareCancel() {
            notifyWebShareCancel();
        }

        @Override
        public void onShareError() {
            notifyWebShareCancel();
        }
    };


    /**
     * Cleared by actType 18 just before it sets a page-supplied title.
     */
    private boolean titleLocked = false;

}
