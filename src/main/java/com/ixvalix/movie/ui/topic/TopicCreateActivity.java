/*
 * Runs the screen where a user writes and publishes a topic: a title of up to 25 characters, a
 * body of up to 2000, and either up to nine photos or one parsed external link, plus an optional
 * movie card and a circle (group) id. The title bar's publish action checks the form, then goes
 * one of two ways. Link posts go through publishWithLink. Photo posts go to a PublishTask run by
 * ThreadUtils, and onPublishRequested then calls publishWithPhotos. Server answers come back
 * through onSuccess and onFailure, keyed by request id: 0 for publishing, 1 for link parsing. The
 * fields linkMode, externalLinkInfo and photoList keep photos and links apart, and refreshAddIcons
 * mirrors that state in the toolbar icons. An emoji panel managed by the kpswitch library shares
 * the bottom area with the keyboard.
 */
package com.ixvalix.movie.ui.topic;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.emoji.core.EmojiFactory;
import com.ixvalix.common.activity.BaseActionBarNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.component.ActionTitleBar;
import com.ixvalix.common.component.EditTextTypeface;
import com.ixvalix.common.utils.InputMethodUtils;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.AgreementUrls;
import com.ixvalix.movie.AppConfig.PathConfig;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.util.ListCache;
import com.ixvalix.movie.widget.MaxLengthFilter;
import com.ixvalix.movie.util.PrivilegeUtils;
import com.ixvalix.movie.util.TopicContentTouchListener;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.CreateTopicInfo;
import com.ixvalix.movie.data.bean.EternalUrlInfo;
import com.ixvalix.movie.data.bean.ExternalLinkInfo;
import com.ixvalix.movie.data.bean.GroupInfo;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.TopicMediaInfo;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.ui.adapter.EmojiPagerAdapter;
import com.ixvalix.movie.ui2.OperateHelper;
import com.ixvalix.movie.ui2.adapter.PhotoAdapter;
import com.ixvalix.movie.ui2.ablum.AlbumGridActivity;
import com.ixvalix.movie.ui2.ablum.AlbumItem;
import com.ixvalix.movie.ui2.ablum.PublishTask;
import com.ixvalix.movie.ui2.circle.AllCircleListActivity;
import com.ixvalix.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click, focus, network-result, photo-adapter and publish-task listener, so most
 * UI and network events come back to methods of this one class.
 */
public class TopicCreateActivity extends BaseActionBarNetActivity implements View.OnClickListener, View.OnFocusChangeListener, ResultCallback, PhotoAdapter.Listener, PublishTask.Callback {
    private RecyclerView photoRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private PhotoAdapter photoAdapter;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The circle chooser
     * uses the literal 100 instead of a field.
     */
    private int requestMovie = 0;
    /**
     * Photos chosen for the topic. Album results are appended to it, and onAlbumsSelected replaces
     * it. While it is non-empty, the link button is refused.
     */
    private List<AlbumItem> photoList = new ArrayList<>();
    private String photoPath;
    private int requestPick = 1;
    private int requestCrop = 2;
    private int requestAlbum = 3;
    private TextView tvGrade;
    private View topicMovie;
    private View topicMovieDel;
    private EditText topicTitle;
    private EditText topicContent;
    private TextView limitText;

    private ImageView addMovie;
    private ImageView addPhoto;
    private ImageView copyLink;


    private LinearLayout addLinkLayout;
    private LinearLayout bottomBtnLayout;

    private RelativeLayout linkLayout;
    private RelativeLayout linkGuideLayout;

    private ImageView closeLinkLayout;
    private TextView addLinkBtn;
    private TextView howCopyLink;
    private EditTextTypeface copyLinkEdit;
    private ImageView linkImg;
    private ImageView topicPlay;
    private TextView linkTitle;
    private ImageView topicLinkDel;

    private KPSwitchPanelLinearLayout kpSwitchPanel;
    private RelativeLayout subPanelView;
    private RelativeLayout movieLayout;
    private ViewPager subPanelPager;
    private RadioGroup radioGroup;
    private ImageView emojiIcon;
    private TextView  groupChooser;
    private MovieInfo movieInfo;
    /**
     * Turned on by the add-link button and off by clearLink. While it is true, publish takes the
     * link path and the add-photo button is refused.
     */
    private boolean linkMode = false;
    /**
     * Set when the switch button opens the emoji panel and cleared when the keyboard shows. When
     * the keyboard hides, it decides whether the emoji icon stays visible.
     */
    private boolean emojiPanelOpen = false;
    /**
     * True while the link-entry panel replaces the bottom buttons. While it is set, keyboard hide
     * events leave the bottom bar alone.
     */
    private boolean linkCopyModeFlag = false;
    /**
     * Circle id. It is -1 when the starting intent has no "groupId" extra, and it is replaced by
     * the chooser's result (request 100).
     */
    private int groupId;
    /**
     * Parsed link returned by request id 1. It is null until parsing succeeds and is reset by
     * clearLink.
     */
    private ExternalLinkInfo externalLinkInfo;
    /**
     * Picks the "subscribe_*" event names over the "topic_*" ones for analytics.
     */
    private boolean fromFollow = false;
    /**
     * Upper limit on body length. It is shared by the input filter and the remaining-characters
     * counter, so changing it updates both.
     */
    private int maxContentLength = 2000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_create);
        StatusBarHelper.apply(this);
        setTitle("发布话题");
        Intent intent = getIntent();
        groupId = intent.getIntExtra("groupId", -1);
        fromFollow = intent.getBooleanExtra("isFromFollow",false);
        ActionTitleBar titleBar = getTitleBar();
        if (null != titleBar) {
            // Guests are sent to login rather than publish. For everyone else the confirm event is
            // logged right after publish() returns, whether or not publish passed its checks.
            titleBar.setRightAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DataManager.getInstance().getAccountManager().isGuest()) {
                        LoginNavigator.startLogin(TopicCreateActivity.this);
                    }else {
                        publish();
                        if (fromFollow){
                            EventTracker.track(view.getContext(),"subscribe_confirm");
                        }else {
                            EventTracker.track(view.getContext(),"topic_publish_confirm");
                        }
                    }
                }
            }, "发布");
        }
        topicTitle = (EditText)findViewById(R.id.topic_title);
        // The title is capped at 25 characters by MaxLengthFilter.
        topicTitle.setFilters(new InputFilter[]{new MaxLengthFilter(this, 25)});
        topicTitle.setOnFocusChangeListener(this);
        topicTitle.setOnClickListener(this);

        limitText = (TextView)findViewById(R.id.limit_text);
        limitText.setTextColor(getResources().getColor(R.color.color_black_40));

        topicContent = (EditText)findViewById(R.id.topic_content);
        topicContent.setFilters(new InputFilter[]{new MaxLengthFilter(this, maxContentLength)});
        topicContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from maxContentLength. For example, 1990 characters typed shows
                // "还可以输入10字". When the remainder would be negative, the label is not updated.
                int remainingLength = maxContentLength - topicContent.getText().length();
                if (remainingLength >= 0) {
                    limitText.setTextColor(getResources().getColor(R.color.color_black_40));
                    limitText.setText("还可以输入" + remainingLength + "字");
                }
                // An empty body clears the counter instead of showing the full 2000.
                if (topicContent.getText().length() == 0) {
                    limitText.setText("");
                }
            }
        });
        // Both fields share this activity as focus and click listener, so onFocusChange and
        // onClick switch the bottom bar depending on which field the user is in.
        topicContent.setOnTouchListener(new TopicContentTouchListener());
        topicContent.setOnFocusChangeListener(this);
        topicContent.setOnClickListener(this);

        topicMovie = findViewById(R.id.topic_movie);
        topicMovieDel = findViewById(R.id.topic_movie_del);
        // Deleting the movie card clears movieInfo, so neither publish path attaches a movie
        // afterwards.
        topicMovieDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movieInfo = null;
                hideMovieCard();
            }
        });
        photoRecyclerView = (RecyclerView)findViewById(R.id.photo_recyclerview);
        // Photos are laid out in a four-column grid. Nested scrolling is off so the grid scrolls
        // with the page instead of by itself.
        gridLayoutManager = new GridLayoutManager(this,4);
        photoAdapter = new PhotoAdapter(this);
        photoAdapter.setListener(this);
        photoRecyclerView.setNestedScrollingEnabled(false);
        photoRecyclerView.setLayoutManager(gridLayoutManager);
        photoRecyclerView.setAdapter(photoAdapter);

        movieLayout = (RelativeLayout)findViewById(R.id.movie_layout);
        // The movie and link cards start hidden and appear only after a movie is picked or a link
        // is added.
        movieLayout.setVisibility(View.GONE);

        addMovie = (ImageView)findViewById(R.id.add_movie);
        addPhoto = (ImageView)findViewById(R.id.add_photo);
        copyLink = (ImageView)findViewById(R.id.copy_link);

        addMovie.setOnClickListener(this);
        addPhoto.setOnClickListener(this);
        copyLink.setOnClickListener(this);

        addLinkLayout = (LinearLayout)findViewById(R.id.add_link_layout);
        bottomBtnLayout = (LinearLayout)findViewById(R.id.bottom_btn_layout);

        closeLinkLayout = (ImageView)findViewById(R.id.close_link_layout);
        linkGuideLayout = (RelativeLayout)findViewById(R.id.link_guide_layout);
        howCopyLink = (TextView)findViewById(R.id.how_copy_link);
        addLinkBtn = (TextView)findViewById(R.id.add_link);
        copyLinkEdit = (EditTextTypeface)findViewById(R.id.copy_link_edit);

        addLinkLayout.setOnClickListener(this);
        closeLinkLayout.setOnClickListener(this);
        linkGuideLayout.setOnClickListener(this);
        addLinkBtn.setOnClickListener(this);

        //链接卡片
        linkLayout = (RelativeLayout)findViewById(R.id.link_layout);
        linkImg = (ImageView)findViewById(R.id.link_img);
        topicPlay = (ImageView)findViewById(R.id.topic_play);
        topicLinkDel = (ImageView)findViewById(R.id.topic_link_del);
        linkTitle =(TextView)findViewById(R.id.link_title);
        linkLayout.setVisibility(View.GONE);
        topicPlay.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the delete icon's space in the card layout while no
        // link is loaded.
        topicLinkDel.setVisibility(View.INVISIBLE);
        linkLayout.setOnClickListener(this);
        topicLinkDel.setOnClickListener(this);
        groupChooser = (TextView) findViewById(R.id.chose_group);
        groupChooser.setOnClickListener(this);
        // The circle chooser is shown only when no positive id came in. Publishing with groupId 0
        // passes the check in publish, which blocks only negative ids.
        if (groupId <=0 ) {
            groupChooser.setVisibility(View.VISIBLE);
        }

        initPanel();
    }

    /**
     * Binds the emoji panel views. initKeyboardSwitch must run after these lookups, because it
     * attaches kpSwitchPanel, emojiIcon and topicContent, which are null before this.
     */
    private  void initPanel(){
        kpSwitchPanel = (KPSwitchPanelLinearLayout)findViewById(R.id.panel_root);
        subPanelPager = (ViewPager)findViewById(R.id.sub_panel_1);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        emojiIcon = (ImageView)findViewById(R.id.emojicon);
        subPanelView = (RelativeLayout)findViewById(R.id.sub_panel_view);
        tvGrade = (TextView)findViewById(R.id.tv_grade);

        //绑定输入面板
        initKeyboardSwitch(this);
        initViewPager();
        // The sub-panel is hidden only when user info exists and its privilege list is empty. With
        // no user info it stays visible.
        if (DataManager.getInstance().getUserInfoManager().getUserInfo() != null){
            if (PrivilegeUtils.isEmpty(DataManager.getInstance().getUserInfoManager().getUserInfo().getPrivileges())) {
                subPanelView.setVisibility(View.GONE);
            } else {
                subPanelView.setVisibility(View.VISIBLE);
            }
        }else {
            subPanelView.setVisibility(View.VISIBLE);
        }
        // The empty listener makes the panel clickable, so taps on it are consumed there and do
        // not reach the views behind it.
        subPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grade label opens a web page whose URL comes from the common manager's
                // string setting. Nothing opens when that setting is null.
                String url = DataManager.getInstance().getCommonManager().getString("USER_EXP_GRADE_INTRO_URL");
                if(url != null) {
                    Navigator.openWebView(TopicCreateActivity.this, url);
                }
            }
        });
    }

    /**
     * Fills the emoji pager and builds one dot per page in radioGroup as a page indicator.
     */
    private void initViewPager() {
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(this);
        emojiPagerAdapter.setOnEmojiClickListener(new EmojiPagerAdapter.OnEmojiClickListener() {

            @Override
            public void onEmojiClick(View view, int position, List<EmojiFactory.EmojiItem> page) {
                // The tapped emoji's code is converted and inserted at the caret by insertEmoji.
                insertEmoji(page.get(position).getCode());
            }
        });
        subPanelPager.setAdapter(emojiPagerAdapter);
        subPanelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the checked dot to the selected page. The child-count check avoids a cast
                // or null error if the pager has more pages than dots.
                if (radioGroup.getChildCount() > position) {
                    ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        int pageCount = emojiPagerAdapter.getPageCount();
        for (int i =0; i < pageCount; i++) {
            // The dots are disabled and have their button drawable replaced by an empty
            // ColorDrawable. Users cannot tap them, and only the point_radio background shows.
            // Each dot is 8dp square with 6dp on the left and 4dp on the right.
            RadioButton radioButton = new RadioButton(this);
            radioButton.setEnabled(false);
            radioButton.setButtonDrawable(new ColorDrawable());
            radioButton.setBackgroundResource(R.drawable.point_radio);
            int radioButtonWidth = DensityUtils.dp2px(this, 8.0F);
            RadioGroup.LayoutParams radioButtonLp = new RadioGroup.LayoutParams(radioButtonWidth, radioButtonWidth);
            radioButtonLp.setMargins(DensityUtils.dp2px(this, 6.0F), 0, DensityUtils.dp2px(this, 4.0F), 0);
            radioButton.setLayoutParams(radioButtonLp);
            radioGroup.addView(radioButton);
        }

        // Checks the first dot so the indicator matches page 0 before any page change fires.
        if (radioGroup.getChildCount() > 0) {
            ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
        }
    }
    /**
     * Connects the emoji panel to the soft keyboard. The first listener reacts to the keyboard
     * showing or hiding, and the second to the emoji button switching between panel and keyboard.
     */
    public void initKeyboardSwitch(Activity activity) {
        //绑定输入面板
        KeyboardUtil.attach(activity,  kpSwitchPanel, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean visible) {
                // When the keyboard appears, the emoji panel is assumed closed. When it hides, the
                // bottom bar stays visible. The emoji icon stays only if the panel was opened by
                // the switch, and nothing changes while the link panel is up.
                if (visible) {
                    emojiPanelOpen = false;
                    emojiIcon.setImageResource(R.drawable.emoji_tushe);
                }else {
                    if (emojiPanelOpen && !linkCopyModeFlag) {
                        setBottomVisible(true);
                    }else if(!linkCopyModeFlag){
                        setBottomVisible(false);
                    }
                }
            }
        });

        KPSwitchConflictUtil.attach(kpSwitchPanel, emojiIcon, topicContent, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View v, boolean visible) {
                // Swaps the icon to a keyboard glyph while the panel is open so the same button
                // can switch back. The body field is then focused so emoji inserts and typing land
                // there.
                if (visible) {
                    emojiIcon.setImageResource(R.drawable.ic_keyboard_20);
                    emojiPanelOpen = true;
                }else {
                    emojiIcon.setImageResource(R.drawable.emoji_tushe);
                }
                topicContent.requestFocus();
            }
        });

    }
    /**
     * Inserts at the caret, or appends when there is no valid selection or the caret is at the
     * end. For example, with "abcde" and the caret at 2 the emoji goes between "b" and "c"; with
     * the caret at 5 it is appended.
     */
    private void insertEmoji(String emoji) {
        int index = topicContent.getSelectionStart();
        Editable editable = topicContent.getEditableText();

        if (index < 0 || index >= editable.length()) {
            editable.append(EmojiFactory.getInstance().toEmoji(emoji));
        } else {
            editable.insert(index, EmojiFactory.getInstance().toEmoji(emoji));
        }
    }
    
    /**
     * Checks run in order: empty title, then empty body, then a missing circle. The first failure
     * shows a message or opens the chooser and stops, so the loading state is never entered for a
     * rejected form.
     */
    private void publish() {
        if (TextUtils.isEmpty(topicTitle.getText().toString())) {
            Toast.makeText(this,"请输入标题！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(topicContent.getText().toString())) {
            Toast.makeText(this,"话题内容不能为空",Toast.LENGTH_SHORT).show();
            return ;
        }
        if (groupId < 0) {
            // Calls the activity's own onClick with the chooser view, whose id routes to the
            // chose_group case and opens the circle list for result 100.
            onClick(groupChooser);
            return;
        }
        // The loading state and keyboard hiding happen before the branch. The path that only shows
        // the "still parsing" toast ends the loading state again.
        setLoadState(0);
        InputMethodUtils.hideSoftInput(topicTitle);
        if (linkMode) {
            if (externalLinkInfo != null) {
                publishWithLink();
            }else {
                Toast.makeText(getApplicationContext(),"链接解析中，请稍等",Toast.LENGTH_SHORT).show();
                setLoadState(3);
            }
        }else {
            // Photo topics are not sent here. The PublishTask gets the current photoList and this
            // activity as its callback, and onPublishRequested then calls publishWithPhotos.
            ThreadUtils.execute(new PublishTask(this, photoList, this));
        }
    }

    /**
     * Sends a link topic: one media entry built from the parsed link, plus the chosen movie's id
     * if any.
     */
    private void publishWithLink() {
        String topicTitleStr = topicTitle.getText().toString();
        String topicContentStr = topicContent.getText().toString();
        String linkContent = copyLinkEdit.getText().toString();
        // Every URL match in the edit text is joined into one string, so text around the link is
        // dropped before it is sent as the external URL.
        Pattern p = Pattern.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
        Matcher m = p.matcher(linkContent);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            sb.append(m.group());
        }
        String url = sb.toString();
        List<TopicMediaInfo> linklist = null;
        if (externalLinkInfo != null && externalLinkInfo.getExternalLinkInfo() != null) {
            EternalUrlInfo urlInfo = externalLinkInfo.getExternalLinkInfo();
            // Integer.valueOf parses the type that the server returns as a string. The same
            // numeric type goes into the media entry.
            int type = Integer.valueOf(urlInfo.getType());
            String mediaUrl = urlInfo.getImgUrl(); //图片
            // Per the type note in onSuccess, video (2) and music (3) send the media URL.
            // Other types send the image URL. The thumbnail is always the image URL.
            if (type == 2 || type == 3) {
                mediaUrl = urlInfo.getMediaUrl();
            }
            linklist = new ArrayList<>();
            TopicMediaInfo media = new TopicMediaInfo();
            // Source 1 marks this entry as an external link. publishWithPhotos uses source 0 for
            // uploaded images.
            media.setSource(1);
            media.setType(type);
            media.setTitle(urlInfo.getTitle());
            media.setAuthor(urlInfo.getAuthor());
            media.setMediaUrl(mediaUrl);
            media.setThumbnailUrl(urlInfo.getImgUrl());
            media.setExternalUrl(url);
            linklist.add(media);
        }
        List<Integer> movieInfoIds = null;
        if (movieInfo != null) {
            movieInfoIds = new ArrayList<>();
            int movieId = movieInfo.getMovieIntroInfo().getId();
            movieInfoIds.add(movieId);
        }
        // Topic type comes from what is attached. Link and movie gives 3, link only gives 1, movie
        // only gives 2, and neither gives 0.
        int type = 0;
        if (linklist != null && movieInfoIds != null) {
            type = 3;
        }else {
            if (movieInfoIds == null) {
                if (linklist != null) {
                    type = 1;
                }
            }else {
                type = 2;
            }
        }
        // A true return keeps the loading state, and the result comes later through onSuccess or
        // onFailure with id 0. A false return clears it at once.
        if (DataManager.getInstance().getTopicManager().publishTopic(0, this, groupId, topicTitleStr, topicContentStr, type, linklist, movieInfoIds)) {
            setLoadState(0);
            InputMethodUtils.hideSoftInput(topicTitle);
        }else{
            setLoadState(3);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel. Only if that panel was not open does it try the link
        // panel, and only when neither was open does it hide the keyboard and leave the screen.
        // Because of the short-circuit, closing the emoji panel leaves linkCopyModeFlag untouched.
        if (!hideEmojiPanel() && !hideLinkPanel()) {
            InputMethodUtils.hideSoftInput(topicTitle);
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the panel was visible and has just been hidden, which tells
     * onBackPressed to consume the press.
     */
    private boolean hideEmojiPanel() {
        boolean isHide = false;
        if (kpSwitchPanel.getVisibility() == View.VISIBLE) {
            kpSwitchPanel.setVisibility(View.GONE);
            emojiIcon.setImageResource(R.drawable.emoji_tushe);
            isHide = true;
        }
        return isHide;
    }
    /**
     * Always clears linkCopyModeFlag, even when the panel was already hidden. Only a visible panel
     * is swapped back for the bottom buttons and reported as hidden.
     */
    private boolean hideLinkPanel() {
        boolean isHide = false;
        linkCopyModeFlag = false;
        if (addLinkLayout.getVisibility() == View.VISIBLE) {
            addLinkLayout.setVisibility(View.INVISIBLE);
            bottomBtnLayout.setVisibility(View.VISIBLE);
            isHide = true;
        }
        return isHide;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is handled only on RESULT_OK. A cancelled picker leaves the current
        // state as it is.
        if (requestMovie == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String json = data.getStringExtra("movie");
                if (json != null) {
                    // The chosen movie comes back as JSON under "movie". It replaces any earlier
                    // movie and redraws the card.
                    movieInfo = MovieInfo.fromJson(json, MovieInfo.class);
                    showMovieInfo();
                }
            }
        }else if (requestPick == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                //裁剪图片
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(data.getData(),"image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 16);// 裁剪框比例
                intent.putExtra("aspectY", 9);
                intent.putExtra("outputX", 800);// 输出图片大小
                intent.putExtra("outputY", 450);

                File f = new File(PathConfig.CROP_OUTPUT_PATH);
                // Creates the parent folders and an empty file first, so the crop activity has a
                // target to write into. A failed create is only printed, and the crop still
                // starts.
                if (!f.exists()) {
                    File parentFile = f.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    try {
                        f.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Uri imgUri = Uri.fromFile(f);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true); // no face detection
                startActivityForResult(intent, requestCrop);
            }
        }else if(requestCrop == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                //返回裁剪后的图片路径
                photoPath = PathConfig.CROP_OUTPUT_PATH;
            }
        }else if (requestAlbum == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // New album picks are added to the existing list instead of replacing it. The
                // adapter then gets the whole list, and the icons are refreshed to block links.
                List<AlbumItem> list = (List<AlbumItem>)data.getSerializableExtra("checkPhotos");
                photoList.addAll(list);
                if (photoAdapter != null && photoList != null) {
                    photoAdapter.setPhotos(photoList);
                }
                refreshAddIcons();
            }
        }
        // Checked outside the else-if chain because the circle chooser uses the literal code 100.
        // It sets groupId from the returned GroupInfo and marks the chooser as selected with
        // "已选圈子：" plus the circle title.
        if (Activity.RESULT_OK == resultCode && 100 == requestCode) {
            GroupInfo groupInfo = (GroupInfo) data.getSerializableExtra("groupInfo");
            groupId = groupInfo.getGroupInfo().getId();
            String title = "已选圈子：" + groupInfo.getGroupInfo().getTitle();
            groupChooser.setText(title);
            groupChooser.setTextColor(getResources().getColor(R.color.color_black_80));
            groupChooser.setBackgroundResource(R.drawable.oval_gray_shape_28);
        }
    }

    /**显示电影**/
    private void showMovieInfo() {
        movieLayout.setVisibility(View.VISIBLE);

        ImageView topicMovieCover = (ImageView)topicMovie.findViewById(R.id.movie_cover);
        TextView topicMovieTitle = (TextView)topicMovie.findViewById(R.id.movie_title);
        TextView topicMovieRate = (TextView)topicMovie.findViewById(R.id.movie_rate);
        TextView topicMovieType =(TextView)topicMovie.findViewById(R.id.movie_type);
        TextView topicMovieDuration = (TextView)topicMovie.findViewById(R.id.movie_duration);

        int homeMovieCoverWidth = 175;
        int homeMovieCoverHeight = 250;

        // The cover URL gets a size suffix. For example, an image "a.jpg" is requested as
        // "a.jpg-w175h250".
        ImageLoader.display(this, topicMovieCover, R.drawable.default_movie_cover,
                movieInfo.getMovieIntroInfo().getImg() + "-w" + homeMovieCoverWidth + "h" + homeMovieCoverHeight);
        topicMovieTitle.setText(movieInfo.getMovieIntroInfo().getTitle());
        topicMovieType.setText(movieInfo.getMovieIntroInfo().getTypesStr());
        topicMovieDuration.setText(movieInfo.getMovieIntroInfo().getLenthStr());

        String rate = movieInfo.getMovieIntroInfo().getHeatRatingStr();
        // The rating line is hidden when the heat rating string is empty, so no blank row appears.
        if (!TextUtils.isEmpty(rate)) {
            topicMovieRate.setVisibility(View.VISIBLE);
            topicMovieRate.setText(rate);
        }else {
            topicMovieRate.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the toolbar icons for one of three states: photos present, link present or being
     * added, or neither. Photos take priority over the link state.
     */
    private void refreshAddIcons(){
        if (photoList !=null &&photoList.size() > 0) {
            addPhoto.setImageResource(R.drawable.ic_pic_24_b_n);
            copyLink.setImageResource(R.drawable.ic_link_24_g_n);
        }else {
            if (externalLinkInfo !=null || linkMode) {
                addPhoto.setImageResource(R.drawable.ic_pic_24_g_n);
                copyLink.setImageResource(R.drawable.ic_link_24_n);
            }else {
                addPhoto.setImageResource(R.drawable.ic_pic_24_b_n);
                copyLink.setImageResource(R.drawable.ic_link_24_n);
            }
        }
    }

    /**
     * 隐藏电影卡片
     */
    public void hideMovieCard() {
        movieLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the topic manager, which received it as the callback in
        // publishTopic.
        DataManager.getInstance().getTopicManager().unregister(this);
    }

    /**
     * Sends a photo topic. Each photo becomes a type 1, source 0 entry, and the full MovieInfo is
     * sent, whereas the link path sends only the movie id.
     */
    private void publishWithPhotos() {
        String topicTitleStr = topicTitle.getText().toString();
        String topicContentStr = topicContent.getText().toString();
        ArrayList<TopicMediaInfo> topicMediaInfoList = null;
        if (photoList != null && photoList.size() > 0) {
            topicMediaInfoList = new ArrayList<>();
            for (int i=0; i< photoList.size(); i++) {
                // The preview path is used when there is one, with a fallback to the original file
                // path.
                String path = photoList.get(i).getPreviewPath();
                if (TextUtils.isEmpty(path)) {
                    path = photoList.get(i).getOriginalPath();
                }
                TopicMediaInfo topicMediaInfo = new TopicMediaInfo();
                topicMediaInfo.setType(1);
                topicMediaInfo.setSource(0);
                topicMediaInfo.setMediaUrl(path);
                topicMediaInfoList.add(topicMediaInfo);
            }
        }
        ArrayList<MovieInfo> movieInfoList = null;
        if (movieInfo != null) {
            movieInfoList = new ArrayList<>();
            movieInfoList.add(movieInfo);
        }
        // Type starts at 1 for photos only. Photos and movie give 3, movie only gives 2, and no
        // photos and no movie give 0.
        int type = 1;
        if (topicMediaInfoList != null && movieInfoList != null) {
            type = 3;
        }else if (movieInfoList != null) {
            type = 2;
        }else {
            if (topicMediaInfoList == null) {
                type = 0;
            }
        }


       // The arguments here are the title and then groupId, in the opposite order to the
       // publishWithLink call.
       if (DataManager.getInstance().getTopicManager().publishTopic(0,this, topicTitleStr, groupId,topicContentStr, type, topicMediaInfoList, movieInfoList)) {
            setLoadState(0);
           InputMethodUtils.hideSoftInput(topicTitle);
       }else {
            setLoadState(3);
       }
    }

    @Override
    public void onSuccess(LoadResult loadResult) {
        // Request id 0 is the publish answer and 1 is the link-parse answer, matching the ids
        // passed to publishTopic and parseLink.
        int code = loadResult.getRequestId();
        if (0 == code) {
            //删除目录下的文件
            File file = new File(PathConfig.ALBUM_DIR);
            // Deletes only the direct children of ALBUM_DIR once the topic is posted. It does
            // nothing when the folder is missing or empty.
            File[] files = file.listFiles();
            if(files !=null && files.length > 0) {
                for (File child : files) {
                    child.delete();
                }
            }

            setLoadState(3);
            CreateTopicInfo topicInfo = (CreateTopicInfo) loadResult.getData();
            // Opens the new topic, handles any operation the server attached to it, and returns
            // RESULT_OK to the caller before this screen closes.
            Navigator.openTopic(this, topicInfo.getId(), true);
            OperateHelper.handleOperate(this, topicInfo.getUserOperate());
            setResult(Activity.RESULT_OK);
            finish();
        }else if (1 == code) {
            // The parse result is stored even when its inner link info is null. In that case no
            // card is filled, but the icons are still refreshed.
            externalLinkInfo = (ExternalLinkInfo)loadResult.getData();
            if (externalLinkInfo != null && externalLinkInfo.getExternalLinkInfo() != null) {
                hideLinkPanel();
                EternalUrlInfo urlInfo = externalLinkInfo.getExternalLinkInfo();
                linkLayout.setVisibility(View.VISIBLE);
                topicLinkDel.setVisibility(View.VISIBLE);
                topicPlay.setVisibility(View.VISIBLE);


                int type = Integer.valueOf(urlInfo.getType());  //2:视频, 3:音乐
                // The badge is a play icon for type 2 and a music icon for type 3, and is hidden
                // for type 4. Any other type keeps the badge visible with its current image.
                if (type == 2) {
                    topicPlay.setImageResource(R.drawable.ic_play_28);
                }else if (type == 3) {
                    topicPlay.setImageResource(R.drawable.ic_music_28);
                }else if (type == 4) {
                    topicPlay.setVisibility(View.GONE);
                }

                String mediaUrl = urlInfo.getImgUrl();
                // The card thumbnail always uses the image URL, rounded by 2, with a default cover
                // while it loads.
                ImageLoader.displayRounded(this, linkImg, R.drawable.default_cover_1_1,
                        mediaUrl, 2);
                linkTitle.setText(urlInfo.getTitle());
            }
            refreshAddIcons();
        }
    }

    @Override
    public void onFailure(LoadResult loadResult) {
        // These codes use the same meaning as in onSuccess. A failed publish ends the
        // loading state. A failed parse drops the link card and resets linkMode.
        int code = loadResult.getRequestId();
        if (0 == code) {
            setLoadState(3);
        }else if (1 == code) {
            clearLink();
        }

        // Any server message in the failure data is shown as a toast after the per-request cleanup
        // above.
        BaseInfo baseInfo = (BaseInfo) loadResult.getData();
        if (baseInfo != null && !TextUtils.isEmpty(baseInfo.getMsg())) {
            Toast.makeText(this.getApplicationContext(),baseInfo.getMsg(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the original paths of every photo to the "listAlbumInfos.out" cache and opens the
     * album share screen at the tapped position. Nothing opens if the save fails.
     */
    @Override
    public void shareAlbum(int position) {
        List<String> listAlbumInfos = new ArrayList<String>();
        for (int i=0; i< photoList.size(); i++) {
            listAlbumInfos.add(photoList.get(i).getOriginalPath());
        }
        ListCache<String> listCache = new ListCache<String>();
        boolean result = listCache.save("listAlbumInfos.out", listAlbumInfos);
        if (result) {
            Navigator.openAlbumShare(this, "listAlbumInfos.out",position);
        }
    }

    @Override
    public void onAlbumsSelected(List<AlbumItem> photos) {
        // Adopts the adapter's list as photoList, so later publishing and the add checks use the
        // adapter's current selection.
        this.photoList = photos;
        refreshAddIcons();
    }

    @Override
    public void onPublishRequested() {
        publishWithPhotos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_movie:
                Intent intent = new Intent(this, TopicSearchActivity.class);
                startActivityForResult(intent, requestMovie);
                if (fromFollow) {
                    EventTracker.track(view.getContext(),"subscribe_publish_film");
                }else {
                    EventTracker.track(view.getContext(),"topic_publish_film");
                }

                break;
            case R.id.add_photo:
                if (externalLinkInfo != null || linkMode) {
                    Toast.makeText(getApplicationContext(), "已添加外链，无法再添加图片",Toast.LENGTH_SHORT).show();
                }else {
                    // The album picker receives the current count so it can limit the new picks.
                    // For example, with 7 photos already chosen, 7 is passed. At 9 a toast is
                    // shown instead.
                    if (photoList.size() < 9) {
                        Intent photoIntent = new Intent(this, AlbumGridActivity.class);
                        photoIntent.putExtra("checkPhotosNum", photoList.size());
                        startActivityForResult(photoIntent, requestAlbum);
                        if (fromFollow) {
                            EventTracker.track(view.getContext(),"subscribe_publish_pic");
                        }else {
                            EventTracker.track(this,"topic_publish_pic");
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "最多选择"+ 9 +"张",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.copy_link:
                // Links and photos do not mix. While photos exist the link panel will not open.
                // Otherwise the emoji panel is closed and the link panel replaces the bottom
                // buttons.
                if (photoList != null && photoList.size() > 0) {
                    Toast.makeText(getApplicationContext(), "已添加图片，无法再添加外链",Toast.LENGTH_SHORT).show();
                }else {
                    hideEmojiPanel();
                    linkCopyModeFlag = true;
                    bottomBtnLayout.setVisibility(View.GONE);
                    addLinkLayout.setVisibility(View.VISIBLE);
                    ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence str = cm.getText();
                    if (str != null) {
                        String linkContent = str.toString().trim();

                        // Prefills the field with URLs taken from the clipboard text, all matches
                        // joined. Clipboard text with no URL leaves the field empty.
                        Pattern p = Pattern.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
                        Matcher m = p.matcher(linkContent);
                        StringBuilder sb = new StringBuilder();
                        while (m.find()) {
                            sb.append(m.group());
                        }
                        copyLinkEdit.setText(sb.toString());
                    }
                }
                break;
            case R.id.add_link_layout:
            case R.id.close_link_layout:
                hideLinkPanel();
                break;
            case R.id.link_guide_layout:
                int guideTopicId;
                // The release flag picks which of two fixed topic ids the link guide opens.
                if(AgreementUrls.IS_RELEASE) {
                    guideTopicId = 323127;
                }else {
                    guideTopicId = 326010;
                }
                Navigator.openTopic(this, guideTopicId, null);
                break;
            case R.id.add_link:
                // linkMode turns on before the input is checked.
                linkMode=true;
                String linkContent = copyLinkEdit.getText().toString().trim();
                Pattern p = Pattern.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
                Matcher m = p.matcher(linkContent);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    sb.append(m.group());
                }
                linkContent = sb.toString();
                // The extracted text must match the URL pattern as a whole. Empty input has no
                // scheme, so it fails and shows the "请输入正确链接" toast.
                boolean match = linkContent.matches("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
                if (match) {
                    InputMethodUtils.hideSoftInput(copyLinkEdit);
                    // Request id 1 routes the answer to the code 1 branches of onSuccess and
                    // onFailure. The card is shown at once, before parsing finishes.
                    DataManager.getInstance().getCommonManager().parseLink(1,this, linkContent);
                    linkLayout.setVisibility(View.VISIBLE);
                }else {
                    Toast.makeText(getApplicationContext(),"请输入正确链接",Toast.LENGTH_SHORT).show();
                }
                if (fromFollow) {
                    EventTracker.track(view.getContext(),"subscribe_publish_url");
                }
                break;
            case R.id.topic_link_del:
                // Clearing the link frees the add-photo button again, which refreshAddIcons then
                // shows.
                clearLink();
                refreshAddIcons();
                break;
            case R.id.topic_content:
                // Tapping the body shows the bottom bar with the emoji icon, and tapping the title
                // hides the bar. onFocusChange does the same when focus moves.
                setBottomVisible(true);
                break;
            case R.id.topic_title:
                bottomBtnLayout.setVisibility(View.GONE);
                break;
            case R.id.chose_group:
                Intent intentGroup = new Intent(this, AllCircleListActivity.class);
                intentGroup.putExtra("groupId", groupId);
                // Passes the current groupId so the circle list knows the selection. The answer
                // returns through the request 100 branch of onActivityResult.
                startActivityForResult(intentGroup, 100);
                break;
        }
    }

    /**
     * Resets the link state and puts the placeholder thumbnail and "链接解析中......" title back, so
     * the next card shows the in-progress look until onSuccess fills it.
     */
    private void clearLink() {
        externalLinkInfo = null;
        linkMode =false;
        linkLayout.setVisibility(View.GONE);
        topicLinkDel.setVisibility(View.INVISIBLE);
        topicPlay.setVisibility(View.GONE);
        linkImg.setImageResource(R.drawable.img_linkthumb_48);
        linkTitle.setText("链接解析中......");
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus acts here. Losing focus leaves the bottom bar as it is.
        if (v.getId() == R.id.topic_title) {
            if (hasFocus) {
                bottomBtnLayout.setVisibility(View.GONE);
            }
        }else if (v.getId() == R.id.topic_content) {
            if (hasFocus) {
                setBottomVisible(true);
            }
        }
    }

    /**
     * Both branches show the bottom bar. The flag only decides whether the emoji switch icon is
     * shown.
     */
    private void setBottomVisible(boolean isKeyboard) {
        if (isKeyboard) {
            bottomBtnLayout.setVisibility(View.VISIBLE);
            emojiIcon.setVisibility(View.VISIBLE);
        }else {
            bottomBtnLayout.setVisibility(View.VISIBLE);
            emojiIcon.setVisibility(View.GONE);
        }
    }
}
