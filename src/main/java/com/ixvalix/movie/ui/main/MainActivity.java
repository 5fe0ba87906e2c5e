package com.ixvalix.movie.ui.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.ixvalix.common.activity.BaseFragmentActivity;
import com.ixvalix.common.activity.RefreshableListFragment;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.activity.TabHostFragment;
import com.ixvalix.common.component.ScrollListenerHelper;
import com.ixvalix.common.component.drawerlayout.GenericDrawerLayout;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.MessageNotifyHandler;
import com.ixvalix.movie.MovieApplication;
import com.ixvalix.movie.MovieWebActivity;
import com.ixvalix.movie.PermissionHelper;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.AppVersionInfo;
import com.ixvalix.movie.data.bean.GradeListBean;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.bean.MovieCategoryInfo;
import com.ixvalix.movie.data.bean.SkinConfigInfo;
import com.ixvalix.movie.data.bean.UserActivityInfoEx;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.manager.MessageManager;
import com.ixvalix.movie.data.manager.UserDataManager;
import com.ixvalix.movie.data.manager.UserManager;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.data.account.login.LoginNavigator;
import com.ixvalix.movie.helper.ResumeChecker;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.ui.common.DragImageView;
import com.ixvalix.movie.ui.dialog.BindPhoneDialog;
import com.ixvalix.movie.ui.movies.MovieCategoryFragment;
import com.ixvalix.movie.ui.settings.SettingsBindPhoneActivity;
import com.ixvalix.movie.ui.version.VersionUpdateActivity;
import com.ixvalix.movie.ui2.follow.FollowFragment;
import com.ixvalix.movie.ui2.follow.FollowPresenter;
import com.ixvalix.movie.ui2.user.UserFragment;
import com.ixvalix.movie.ui2.user.UserPresenter;
import com.ixvalix.movie.ui2.watch.WatchFragment;
import com.ixvalix.movie.ui2.watch.WatchPresenter;
import com.ixvalix.push.PushManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener, ScrollListenerHelper.Callback, DataManager.Listener, MessageManager.Listener, UserDataManager.Listener
{
    private final int backStateNone = 0;
    private final int backStateOnce = 1;
    private final int backStateTwice = 2;
    private final int retryCount = 3;
    private int backPressState;
    private long lastBackPressTime;
    private TabHostFragment tabAdapter;
    private MainDockBar dockBar;
    private ImageView dockBarBg;
    private GenericDrawerLayout drawerLayout;
    private TextView titleText;
    private ImageView drawerCover;
    private MovieCategoryFragment categoryFragment;
    private ScrollListenerHelper scrollHelper;
    private boolean firstResume = true;
    private BindPhoneDialog bindPhoneDialog = null;
    private View userGiftContainer;
    private ImageView userGift;
    private ImageView messageTip;
    private ImageView mainFoundTip;

    private ImageView dockbarFind;
    private ImageView mainFound;
    private ImageView dockbarFollow;
    private ImageView dockbarPerson;
    private ImageView dockbarFindPress;
    private TextView  gototopText;
    private TextView dockbarFindText;
    private TextView mainFoundText;
    private TextView dockbarFollowText;
    private TextView dockbarPersonText;
    private View dockbarLine;
    private boolean gotopShown = false;

    private boolean virtualAdLoaded = false;

    private SkinConfigInfo skinConfig;
    private String skinConfigJson;
    public GradeListBean gradeList;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No fragment is restored from a saved state: the ones below are added anew each time.
        super.onCreate(null);
        setContentView(R.layout.activity_main_container);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored in global config before any fragment is added, so fragments can read the density
        // and the status bar height.
        AppConfig.density = dm.density;
        AppConfig.statusBarHeight = AppConfig.getStatusBarHeight(this);
        ((MovieApplication)getApplication()).setCurrentActivity(this);

        SharedPreferences sp = AppPreferences.getDefault(this);

        initOaid();
        SharedPreferences com = AppPreferences.getByName(this, "common_sp");
        
        // Set to true on the first launch and never reset here.
        boolean isFirst = com.getBoolean("enter_flag", false);
        if (!isFirst)
            com.edit().putBoolean("enter_flag",true).commit();

        Intent intent = getIntent();
        if (intent != null)
        {
            handleIntent(intent);
        }

        if(!DataManager.getInstance().getAccountManager().isGuest())
        {
            DataManager.getInstance().getUserManager().refreshUserInfo(null);
        }
        else
        {
            // Only on the first guest launch. The flag is cleared before the request, so a failed
            // load is not retried.
            if(sp.getBoolean("no_yonghu_ganzhi",true))
            {
                sp.edit().putBoolean("no_yonghu_ganzhi",false).commit();
                DataManager.getInstance().getGradeManager().loadGradeList(0, new ResultCallback() {
                    @Override
                    public void onSuccess(LoadResult result) {
                        gradeList = (GradeListBean) result.getData();
                    }

                    @Override
                    public void onFailure(LoadResult result) {
                    }
                });
            }
        }

        // The privacy tip toast is shown only once per install.
        if(!sp.getBoolean("user_privacy_tip",false))
        {
            sp.edit().putBoolean("user_privacy_tip",true).commit();
            Toast.makeText(this,"请到‘我的-设置’中阅读隐私政策",Toast.LENGTH_LONG).show();
        }


        dockBarBg = (ImageView)findViewById(R.id.fragment_dockbar_bg);

        //底部Tab容器
        dockBar = (MainDockBar) findViewById(R.id.fragment_dockbar);
        // Tab indices follow the order in MainContentFragment.createFragments: 0 MainHotFragment,
        // 1 WatchFragment, 2 FollowFragment, 3 UserFragment.
        dockBar.setDockBarListener(new MainDockBar.Listener()
        {
            @Override
            public void onTabReselected(int position)
            {
                // Scrolling to top happens only when tab 0 is reselected while the go-to-top
                // button is showing.
                if (gotopShown && position == 0)
                {
                    RefreshableListFragment child = tabAdapter.getFragment(0);
                    if (child instanceof MainHotFragment)
                    {
                        ((MainHotFragment)child).scrollToTop();
                    }
                }
            }

            @Override
            public void onTabChanged(int currentPosition, int targetPosition)
            {
                // A tab change fades the go-to-top button out when leaving tab 0 and back in when
                // returning, with zero duration. gotopShown is left as it is.
                if (gotopShown)
                {
                    if (currentPosition == 0)
                    {
                        animateGotop(false, false);
                    }
                    else if (targetPosition == 0)
                    {
                        animateGotop(true, false);
                    }
                }

                tabAdapter.setCurrentTab(targetPosition);

                refreshRedPoints();

                // The reported id is the target index plus 4, so tab 0 reports 4 and tab 3 reports
                // 7.
                DataManager.getInstance().getReportManager().report(targetPosition + 4,0,"0",1,0);

                if (targetPosition == 0)
                {
                    //点击首页
                    EventTracker.onEvent(MainActivity.this, "tab_recommend");
                }
                else if (1 == targetPosition)
                {
                    //点击看电影
                    EventTracker.onEvent(MainActivity.this, "tab_watch");
                }
                else if (2 == targetPosition)
                {
                    //点击关注，清除新内容计数
                    DataManager.getInstance().getFollowManager().setNewCount(0);
                    updateFollowTip();
                }
                else if (3 == targetPosition)
                {
                    //点击我的
                    EventTracker.onEvent(MainActivity.this, "tab_me");
                }
            }
        });

        //消息提醒小红点
        messageTip = (ImageView) dockBar.findViewById(R.id.message_tip);
        mainFoundTip = (ImageView) dockBar.findViewById(R.id.main_found_tip);
        updateFollowTip();
        //主页面容器
        tabAdapter = new MainContentFragment();

        // The push payload from the launching intent goes to the tab host, which dispatches it
        // once its activity exists. A recreated activity has dispatched it already.
        String pushKey = savedInstanceState == null ? intent.getStringExtra("MyPushReceiverNotifyKey") : null;
        
        Bundle bundle = new Bundle();
        
        bundle.putString("MyPushReceiverNotifyKey", pushKey);
        
        tabAdapter.setArguments(bundle);

        ((MainContentFragment) tabAdapter).setDockBar(dockBar);
        tabAdapter.setSwipeable(false);
        ViewGroup frameLayout = (ViewGroup) findViewById(R.id.fragment_container);
        //先减掉旧的容器
        frameLayout.removeAllViews();
        //添加新的Container
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabAdapter).commit();

        //drawerLayout初始化
        drawerLayout = (GenericDrawerLayout) findViewById(R.id.drawer);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.activity_movie_category_drawer, null);
        drawerLayout.setContentLayout(contentView);
        drawerLayout.setDrawerGravity(Gravity.BOTTOM);
        drawerLayout.setOpaqueWhenTranslating(true);
        drawerLayout.setOpennable(false);
        drawerLayout.setDrawerEmptySize(0);
        drawerLayout.setMaxOpaque(0.6f);
        drawerLayout.setDrawerCallback(new GenericDrawerLayout.DrawerCallback()
        {
            @Override
            public void onClosed()
            {
                initStatistics();
                scrollHelper.reset();
                categoryFragment.onHidden();
            }

            @Override
            public void onStartClose()
            {
            }

            @Override
            public void onStartOpen()
            {
            }

            @Override
            public void onOpened()
            {
                initData();
                categoryFragment.onShown();
            }

            @Override
            public void onCancelled()
            {
            }

            @Override
            public void onTranslating(int state, float oldVy, float currVy)
            {

            }
        });

        findViewById(R.id.act_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawerLayout.close();
            }
        });

        titleText = (TextView)findViewById(R.id.act_title);

        drawerCover = (ImageView) findViewById(R.id.drawer_cover);

        categoryFragment = new MovieCategoryFragment();
        categoryFragment.setHost(this);
        getSupportFragmentManager().beginTransaction().add(R.id.drawer_fragment_container, categoryFragment).commit();

        scrollHelper = new ScrollListenerHelper();
        scrollHelper.setCallback(this);

        userGiftContainer = findViewById(R.id.user_gift_container);
        userGift = (ImageView) findViewById(R.id.user_gift);
        ((DragImageView)userGift).setParentMargin(0);
        userGift.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Guests are sent to login. Signed-in users get a web page only for activity type
                // 0 with a non-null URL.
                if (DataManager.getInstance().getAccountManager().isGuest())
                {
                    LoginNavigator.startLogin(MainActivity.this);
                }
                else
                {
                    UserActivityInfoEx activityInfoEx = DataManager.getInstance().getUserActivityManager().getUserActivity();
                    if (activityInfoEx != null
                            && activityInfoEx.getActivityInfo() != null
                            && activityInfoEx.getActivityInfo().getActivityType() == 0)
                    {
                        String url = activityInfoEx.getActivityInfo().getWebUrl();
                        if (url != null)
                        {
                            Intent intent = new Intent(MainActivity.this, MovieWebActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        userGiftContainer.setVisibility(View.GONE);

        dockbarFind = (ImageView) findViewById(R.id.dockbar_find);
        mainFound = (ImageView) findViewById(R.id.main_found);
        dockbarFollow = (ImageView) findViewById(R.id.dockbar_follow);
        dockbarPerson = (ImageView) findViewById(R.id.dockbar_person);
        dockbarFindPress = (ImageView) findViewById(R.id.dockbar_find_press);
        gototopText = (TextView) findViewById(R.id.gototop_text);
        dockbarFindText = (TextView) findViewById(R.id.dockbar_find_text);
        mainFoundText = (TextView) findViewById(R.id.main_found_text);
        dockbarFollowText = (TextView) findViewById(R.id.dockbar_follow_text);
        dockbarPersonText = (TextView) findViewById(R.id.dockbar_person_text);
        dockbarLine = findViewById(R.id.fragment_dockbar_line);

        DataManager.getInstance().addListener(this);

        if (DataManager.getInstance().getUserActivityManager().getUserActivity() != null)
        {
            refreshUserGift();
        }

        // 首次启动统计
        if (FirstRunChecker.isFirstRun())
        {
            EventTracker.onEvent(this, "startup_new_app");
        }

        DataManager.getInstance().getUserManager().syncState();

        // Registers for message changes and draws the red points once right away. onDestroy
        // removes this listener along with the others.
        DataManager.getInstance().getMessageManager().addListener(this);
        onDataCleared();

        DataManager.getInstance().getUserDataManager().addListener(this);

        loadSkinConfig(sp);
    }

    /**
     * The saved skin applies only while the current time is strictly between its start and end
     * time. Both times are parsed in the default time zone with the pattern below. A
     * ParseException leaves the default dock bar look in place.
     */
    private void loadSkinConfig(SharedPreferences sp) {
        skinConfigJson = sp.getString("CURRENT_SKIN_CONFIG","");
        if (!TextUtils.isEmpty(skinConfigJson)){
            skinConfig = SkinConfigInfo.fromJson(skinConfigJson,SkinConfigInfo.class);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long endTime = sdf.parse(skinConfig.getEndTime()).getTime();
                long startTime = sdf.parse(skinConfig.getStartTime()).getTime();
                if (endTime > System.currentTimeMillis() && startTime < System.currentTimeMillis()){
                    dockBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                    dockBarBg.setImageResource(R.drawable.bg_navbar_a);
                    dockbarFind.setImageResource(R.drawable.icon_dockbar_recommend2);
                    mainFound.setImageResource(R.drawable.icon_dockbar_movie2);
                    dockbarFollow.setImageResource(R.drawable.icon_dockbar_follow2);
                    dockbarPerson.setImageResource(R.drawable.icon_dockbar_person2);
                    dockbarFindPress.setImageResource(R.drawable.ic_backtotop_40_p);
                    dockbarFindText.setTextColor(Color.WHITE);
                    mainFoundText.setTextColor(Color.WHITE);
                    dockbarFollowText.setTextColor(Color.WHITE);
                    dockbarPersonText.setTextColor(Color.WHITE);
                    gototopText.setTextColor(Color.WHITE);
                    dockbarLine.setVisibility(View.GONE);
                    ((MainContentFragment) tabAdapter).setRefreshOnSelect(true);
                    // Waits 500 ms so the first tab fragment has been created before the skin is
                    // applied to it.
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tabAdapter.getCurrentFragment() instanceof MainHotFragment) {
                                ((MainHotFragment) tabAdapter.getCurrentFragment()).applySkin(0);
                            } else if (tabAdapter.getCurrentFragment() instanceof FollowFragment) {
                                ((FollowFragment) tabAdapter.getCurrentFragment()).applySkin(0);
                            } else if (tabAdapter.getCurrentFragment() instanceof UserFragment) {
                                ((UserFragment) tabAdapter.getCurrentFragment()).applySkin(0);
                            }
                        }
                    }, 500);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this,requestCode,permissions,grantResults);

        boolean hasLocationPermission = false;
        // The toast appears if either the fine or the coarse location permission was granted in
        // this result.
        for (int i = 0; i < permissions.length; i++)
        {
            if ((permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    || (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED))
            {
                hasLocationPermission = true;
                break;
            }
        }

        if (hasLocationPermission)
        {
            Toast.makeText(this,"获取位置信息，为你推荐所在城市上映电影",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent != null)
        {
            boolean quit = intent.getBooleanExtra("quit", false);
            if (quit)
            {
                finish();
                ((MovieApplication) getApplication()).exitApp();
            }
        }
        // Stored so that onResume reads the action of the latest intent rather than the one that
        // first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1234 with RESULT_OK reloads the first tab, but only when it is a
        // MainHotFragment.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            RefreshableListFragment child = tabAdapter.getFragment(0);
            if (child instanceof MainHotFragment)
            {
                ((MainHotFragment)child).reloadData();
            }
        } else if (1000 == requestCode && resultCode == RESULT_OK) {
            dismissBindPhoneDialog();
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ((MovieApplication) getApplication()).clearCurrentActivity();
        BCPlayerInstance.onViewDestroy();
        dismissBindPhoneDialog();
        // Removes every listener added in onCreate, so DataManager holds no reference to a
        // destroyed activity.
        DataManager.getInstance().getMessageManager().removeListener(this);
        DataManager.getInstance().getUserDataManager().removeListener(this);
        DataManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        tabAdapter.onParentResume();

        BCPlayerInstance.onViewResume();

        // The first resume only schedules the permission request 2000 ms later. Every later resume
        // runs ResumeChecker instead.
        if (!firstResume)
        {
            ThreadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ResumeChecker.check(MainActivity.this);
                }
            });
        }
        else
        {
            firstResume = false;
            ThreadUtils.runOnUiThreadDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    PermissionHelper.requestPermissions(MainActivity.this,PermissionHelper.PERMISSIONS);
                }
            }, 2000);

        }

        checkAppUpdate();

        showBindPhoneDialog();

        // The action is read from the current intent on every resume, not once. It stays in effect
        // until onNewIntent swaps the intent, for example through bringToFront.
        if (getIntent() != null)
        {
            if (getIntent().getAction() != null && getIntent().getAction().equals("com.ixvalix.movie.main.mainfound"))
            {
                selectFollowTab();
            }
            else if (getIntent().getAction() != null && getIntent().getAction().equals("com.ixvalix.movie.main.hot"))
            {
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecommendTab();
                    }
                }, 100);
            }
        }
    }

    private boolean checkAppUpdate()
    {
        boolean res = false;
        AppVersionInfo appUpdateInfo = DataManager.getInstance().getAppManager().getVersionInfo();
        if (appUpdateInfo != null && appUpdateInfo.hasNew())
        {
            // Type 2 opens the update screen with no extras and no throttle, so it opens again on
            // every resume while the update is pending.
            if (2 == appUpdateInfo.getUpdateType())
            {
                Intent intent = new Intent(this, VersionUpdateActivity.class);
                startActivity(intent);
            }
            else if (1 == appUpdateInfo.getUpdateType())
            {
                SharedPreferences sp = AppPreferences.getDefault(this);
                long curTime = System.currentTimeMillis();
                long lastCheckTime = sp.getLong(appUpdateInfo.getVersionName() + "_tip_time", 0);
                // A type-1 prompt shows at most once per 24 hours for each version name: 1000 * 60
                // * 60 * 24 = 86,400,000 ms. The time is saved before the screen opens, so the
                // throttle holds even if the user leaves that screen at once.
                if (sp.getBoolean(appUpdateInfo.getVersionName() + "_tip", true) && curTime - lastCheckTime > 1000 * 60 * 60 * 24)
                {
                    sp.edit().putLong(appUpdateInfo.getVersionName() + "_tip_time", curTime).commit();
                    String appVersionJson = appUpdateInfo.toJson();
                    Intent intent = new Intent(this, VersionUpdateActivity.class);
                    intent.putExtra("version", appVersionJson);
                    startActivity(intent);
                    res = true;
                }

            }
        }
        // True only when a type-1 prompt was launched on this call.
        return res;
    }

    public void showBindPhoneDialog() {
        // Runs on every resume. The null field keeps a single dialog; it is cleared by a
        // successful bind result with request code 1000 and at destroy.
        if (!DataManager.getInstance().getAccountManager().isGuest()
                && !DataManager.getInstance().getUserManager().getUserInfo().hasMobile()
                && this.bindPhoneDialog == null) {
            BindPhoneDialog.Builder builder = new BindPhoneDialog.Builder(this);
            builder.setOnBindClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(MainActivity.this, SettingsBindPhoneActivity.class), 1000);
                }
            });
            this.bindPhoneDialog = builder.create();
            this.bindPhoneDialog.show();
        }
    }

    /**
     * Cleared so that showBindPhoneDialog, which runs on every resume, can build a new dialog if
     * it is needed.
     */
    private void dismissBindPhoneDialog() {
        if (this.bindPhoneDialog != null) {
            this.bindPhoneDialog.dismiss();
        }
        this.bindPhoneDialog = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        tabAdapter.onParentPause();

        BCPlayerInstance.onViewPause();
    }

    private void handleIntent(Intent intent)
    {
        boolean register = intent.getBooleanExtra("register", false);
        if (register)
        {
        }
        boolean unRegister = intent.getBooleanExtra("login", false);
        if (unRegister)
        {
        }
        boolean setSession = intent.getBooleanExtra("session", false);
        // A logged-in user reloads profile data, and IM data too when the IM id is empty. For a
        // guest, a pending push bind is cleared even when no token exists.
        if (setSession)
        {
            if (!DataManager.getInstance().getAccountManager().isGuest())
            {
                UserManager userManager = DataManager.getInstance().getUserManager();
                userManager.loadUserInfo(0, null);
                //IM用户ID为空时获取IM用户信息
                if(TextUtils.isEmpty(userManager.getUserInfo().getImUserId()))
                {
                    userManager.loadImUserInfo(0, null);
                }
            }
            else if (PushManager.getInstance().hasPendingBind())
            {
                if (PushManager.getInstance().getToken() != null)
                {
                    DataManager.getInstance().getUserManager().bindPushToken(PushManager.getInstance().getPlatform(), PushManager.getInstance().getToken());
                }
                PushManager.getInstance().clearPendingBind();
            }
        }

        boolean gotoNotificationSetting = intent.getBooleanExtra("pushSetting", false);
        // Opens this app's details screen in system settings. NEW_TASK starts it in its own task.
        if (gotoNotificationSetting)
        {
            Intent gotoSetting = new Intent();
            gotoSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                gotoSetting.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                gotoSetting.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                gotoSetting.setAction(Intent.ACTION_VIEW);
                gotoSetting.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                gotoSetting.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(gotoSetting);
        }
    }

    public void handleMessageNotify(final MessageNotifyInfo messageNotifyInfo)
    {
        // Delayed by 100 ms and posted to the UI thread, so it runs after the fragment that calls
        // it has finished onActivityCreated.
        ThreadUtils.runOnUiThreadDelayed(new Runnable(){
            public void run()
            {
                MainActivity.this.dispatchMessageNotify(messageNotifyInfo,0);
            }
        },100);
    }

    public void dispatchMessageNotify(MessageNotifyInfo messageNotifyInfo, int eventId)
    {
        DataManager dataManager = DataManager.getInstance();
        dataManager.getReportManager();

        // Act type 101 checks the version again and then runs the update prompt logic. Every other
        // type goes to MessageNotifyHandler.
        switch(messageNotifyInfo.getActType())
        {
            case 101:
                //内部版本检查升级
                dataManager.getAppManager().checkVersion(0, new ResultCallback()
                {
                    @Override
                    public void onSuccess(LoadResult result)
                    {
                        try
                        {
                            checkAppUpdate();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(LoadResult result)
                    {

                    }
                }, AppConfig.appVersion);

                break;
            default:
                MessageNotifyHandler.handle(this, messageNotifyInfo, eventId);
                break;
        }
    }

    @Override
    public void onDataCleared()
    {
        refreshRedPoints();
    }

    private void refreshRedPoints()
    {
        int msgCount =  updateMessageTip();

        SharedPreferences sp = AppPreferences.getDefault(this);

        sp.getBoolean("UserEditActivity.UserMark",true);

        boolean isFirstMainFound = sp.getBoolean("MainActivity.MainFoundRedPoint",true);

        int isFoundSwitch = DataManager.getInstance().getAppManager().getSwitch("ACTIVITY_CINEMA_SWITCH");

        // The red point is shown only when there are unread messages. INVISIBLE keeps its space in
        // the dock bar.
        if (messageTip != null)
        {
            if(msgCount > 0)
            {
                messageTip.setVisibility(View.VISIBLE);
            }
            else
            {
                messageTip.setVisibility(View.INVISIBLE);
            }
        }

        updateFoundTipPadding();

        // The first-found red point needs both the preference flag, which defaults to true, and
        // the server switch equal to 1.
        if (isFirstMainFound && isFoundSwitch == 1)
        {
            mainFoundTip.setVisibility(View.VISIBLE);
        }
        else
        {
            mainFoundTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On the selected tab the tip has no padding. On the others it is offset by 12dp from the top
     * and 8dp from the right.
     */
    private void updateFoundTipPadding() {
        if (dockBar != null) {
            if (dockBar.getSelectedPos() == 1) {
                mainFoundTip.setPadding(0, 0, 0, 0);
            } else  {
                int top = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                int right = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
                mainFoundTip.setPadding(0, top, right, 0);
            }
        }
    }

    private int updateMessageTip()
    {
        int msgCount = 0;
        if (dockBar != null) {
            //消息提醒小红点
            if (dockBar.getSelectedPos() == 3) {
                messageTip.setPadding(0, 0, 0, 0);
            } else  {
                int top = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                int right = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
                messageTip.setPadding(0, top, right, 0);
            }

            if (messageTip != null)
            {
                msgCount = DataManager.getInstance().getMessageManager().getUnreadCount();
            }
        }

        return msgCount;
    }

    private void updateFollowTip()
    {
        if (dockBar != null) {
            View tip = dockBar.findViewById(R.id.follow_tip);
            if (dockBar.getSelectedPos() == 2) {
                tip.setPadding(0, 0, 0, 0);
            } else {
                tip.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen_12dp), getResources().getDimensionPixelSize(R.dimen.dimen_8dp), 0);
            }

            if (tip != null) {
                int followRedCount = DataManager.getInstance().getFollowManager().getNewCount();
                if (followRedCount <= 0)
                {
                    tip.setVisibility(View.INVISIBLE);

                }
                else
                {
                    tip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDataChanged() {
    }

    public void setGotopShown(boolean show, boolean animate)
    {
        // Animates only when the state actually changes, so repeated calls with the same value do
        // nothing.
        if (gotopShown != show)
        {
            gotopShown = show;
            animateGotop(show, animate);
        }
    }

    /**
     * Cross-fades the go-to-top container against the find container. Only alpha changes and the
     * views stay laid out, so fillAfter is what keeps the final alpha after the animation ends. A
     * duration of 0 switches instantly.
     */
    private void animateGotop(boolean show, boolean animate)
    {
        AlphaAnimation animation;

        View view = dockBar.findViewById(R.id.dockbar_gotop_container);
        if (show)
        {
            if (view.getVisibility() == View.GONE)
            {
                view.setVisibility(View.VISIBLE);
            }
            animation = new AlphaAnimation(0f, 1f);
        }
        else
        {
            animation = new AlphaAnimation(1f, 0f);
        }

        if (animate)
        {
            animation.setDuration(300);
        }
        else
        {
            animation.setDuration(0);
        }

        animation.setFillAfter(true);

        view.startAnimation(animation);

        view = dockBar.findViewById(R.id.dockbar_find_container);
        if (show)
        {
            animation = new AlphaAnimation(1f, 0f);
        }
        else
        {
            animation = new AlphaAnimation(0f, 1f);
        }
        if (animate)
        {
            animation.setDuration(300);
        }
        else
        {
            animation.setDuration(0);
        }

        animation.setFillAfter(true);

        view.startAnimation(animation);

    }

    @Override
    public void refreshUserGift()
    {
        UserActivityInfoEx userActivityInfoEx = DataManager.getInstance().getUserActivityManager().getUserActivity();
        // The gift entry is visible whenever a user activity exists, and hidden otherwise.
        if (userActivityInfoEx != null)
        {
            userGiftContainer.setVisibility(View.VISIBLE);
            ImageLoader.load(this, userGift, userActivityInfoEx.getActivityInfo().getImageUrl());
        }
        else
        {
            userGiftContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowTipChanged() {
        updateFollowTip();
    }

    public void selectFollowTab()
    {
        // Switches to index 1, which createFragments fills with the WatchFragment.
        if (tabAdapter != null)
        {
            bringToFront();
            tabAdapter.setCurrentTab(1);
        }
    }

    public void selectMeTab()
    {
        if (tabAdapter != null)
        {
            bringToFront();
            tabAdapter.setCurrentTab(3);
        }
    }

    public void openFollowTab()
    {
        if (tabAdapter != null)
        {
            bringToFront();
            tabAdapter.setCurrentTab(2);
            updateFollowTip();
        }
    }

    public void selectRecommendTab()
    {
        if (tabAdapter != null)
        {
            bringToFront();
            // The fragment is fetched before switching tabs. The section flag is set so the hot
            // fragment scrolls to that section.
            RefreshableListFragment child = tabAdapter.getFragment(0);
            tabAdapter.setCurrentTab(0);
            if (child instanceof MainHotFragment)
            {
                ((MainHotFragment) child).scrollToRecommend = true;
                ((MainHotFragment) child).showRecommendSection();
            }
        }
    }

    public void refreshRecommendTab()
    {
        if (tabAdapter != null)
        {
            bringToFront();
            RefreshableListFragment child = tabAdapter.getFragment(0);
            tabAdapter.setCurrentTab(0);
            if (child instanceof MainHotFragment)
            {
                ((MainHotFragment) child).scrollToHot = true;
                ((MainHotFragment) child).showHotSection();
            }
        }
    }

    // 将已有的MainActivity带到前台
    private void bringToFront()
    {
        // The intent carries no action or extras, so with CLEAR_TOP and SINGLE_TOP the running
        // instance gets it through onNewIntent, and setIntent replaces the current intent. As a
        // result the next onResume no longer repeats the "mainfound" or "hot" branch that may have
        // called this.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public static class MainContentFragment extends TabHostFragment
    {
        private MainDockBar dockBar;
        private boolean refreshOnSelect = false;

        public void setDockBar(MainDockBar dockBar)
        {
            this.dockBar = dockBar;
        }

        public void setRefreshOnSelect(boolean refreshOnSelect)
        {
            this.refreshOnSelect = refreshOnSelect;
        }

        /**
         * The list order defines the tab indices that the dock bar, the report ids and the select
         * methods all rely on.
         */
        @Override
        protected ArrayList<RefreshableListFragment> createFragments()
        {
            ArrayList<RefreshableListFragment> result = new ArrayList<>();
            //首页
            result.add(new MainHotFragment());
            //看电影

            WatchFragment watchFragment = WatchFragment.newInstance();
            new WatchPresenter(watchFragment, getActivity());
            result.add(watchFragment);
            //关注
            FollowFragment followFragment = new FollowFragment();
            new FollowPresenter(followFragment, getActivity());
            result.add(followFragment);
            //我的
            UserFragment myFragment = UserFragment.newInstance();
            new UserPresenter(myFragment,getActivity());

            result.add(myFragment);

            return result;
        }

        @Override
        protected void onPageSelected(int position)
        {
            super.onPageSelected(position);
            if (dockBar != null)
            {
                dockBar.setSelectedPos(position);

                // Any tab other than 0 hides the go-to-top button at once.
                if (position != 0)
                {
                    ((MainActivity)getActivity()).setGotopShown(false, false);
                }

                // Enabled only while a skin is active, so each tab re-applies the skin when it is
                // selected.
                if (refreshOnSelect) {
                    if (getFragment(position) instanceof MainHotFragment) {
                        ((MainHotFragment) getFragment(position)).applySkin(0);
                    } else if (getFragment(position) instanceof FollowFragment) {
                        ((FollowFragment) getFragment(position)).applySkin(0);
                    } else if (getFragment(position) instanceof UserFragment) {
                        ((UserFragment) getFragment(position)).applySkin(0);
                    }
                }
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            // The push payload is passed in from the launching intent through the arguments set in
            // onCreate. It is handled only when that key is present.
            String notify = getArguments().getString("MyPushReceiverNotifyKey");
            if (notify!=null)
            {
                MessageNotifyInfo messageNotifyInfo = MessageNotifyInfo.fromJson(notify, MessageNotifyInfo.class);
                ((MainActivity) getActivity()).handleMessageNotify(messageNotifyInfo);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        RefreshableListFragment currentFragment = (RefreshableListFragment) tabAdapter.getCurrentFragment();
        // The order is fixed. An open category drawer takes the press first, then the current tab
        // fragment, and only then the double-press exit.
        if (drawerLayout.isOpened())
        {
            drawerLayout.close();
        }
        else if (currentFragment == null || !currentFragment.handleBackPressed())
        {
            handleBackPress();
        }
    }

    public void applyCategory(MovieCategoryInfo movieCategoryInfo)
    {
        titleText.setText(movieCategoryInfo.getName());
        ImageLoader.load(this, drawerCover, movieCategoryInfo.getImgUrl());
        categoryFragment.loadCategory(movieCategoryInfo.getId(), movieCategoryInfo.getName());
        drawerLayout.open();
    }

    public void loadVirtualAd(String url) {
        // Loads at most once per activity instance. The flag is set before the try, so a failed
        // load is not retried.
        if (!virtualAdLoaded){
            virtualAdLoaded = true;
            try {
                WebView webView = (WebView) findViewById(R.id.web);
                webView.loadUrl(url);
                webView.onPause();
                // Links open inside the same WebView rather than handing off to another app.
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                EventTracker.onEvent(this, "virtual_ad_click");
            }catch (Exception e ){
                return;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrollHelper.onScrollStateChanged(view, scrollState);
        // The scroll helper is reset only when scrolling has stopped with the first row flush at
        // the very top.
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
            View top = view.getChildAt(0);
            if (top != null && top.getTop() == 0) {
                scrollHelper.reset();
            }
        }
    }

    @Override
    public void onTabSelected(int position, int selectedTab) {
        // The category drawer intercepts touches only while tab 0 is selected.
        if (selectedTab == 0){
            drawerLayout.setInterceptTouchEvent(true);
        } else {
            drawerLayout.setInterceptTouchEvent(false);
        }
    }

    public void handleBackPress() {
        // The state only moves from none to once and never goes back. A press later than 1000 ms
        // after the last one re-arms the window and shows the tip again, and a press within 1000
        // ms sends the task to the background without finishing the activity.
        if (backPressState == backStateNone) {
            lastBackPressTime = System.currentTimeMillis();
            backPressState = backStateOnce;
            Toast.makeText(this, R.string.app_quit_tip, Toast.LENGTH_SHORT).show();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 1000) {
                moveToBackground();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                backPressState = backStateOnce;
                Toast.makeText(this, R.string.app_quit_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void moveToBackground()
    {
        moveTaskToBack(true);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }


    /**
     * A cached OAID is used directly. Otherwise the SDK is queried asynchronously, and only a
     * non-empty id is cached and passed on.
     */
    private void initOaid() {

        String oaid = AppPreferences.getDefault(getApplicationContext()).getString("oaid","");
        if (!oaid.equals("")){
            BCManager.setDeviceOAID(oaid);
        } else {

            MdidSdkHelper.InitSdk(getApplicationContext(), true, new IIdentifierListener() {

                @Override
                public void OnSupport(boolean supported, IdSupplier idSupplier) {
                    // If the device is unsupported or no supplier is given, the method returns
                    // without caching anything, so the next onCreate queries again.
                    do {
                        if (idSupplier != null && idSupplier.isSupported()) {
                            break;
                        }
                        return;
                    } while (false);
                    String oaid = idSupplier.getOAID();

                    if (oaid != null && !oaid.equals("")) {
                        AppPreferences.getDefault(getApplicationContext()).edit().putString("oaid", oaid).commit();
                        BCManager.setDeviceOAID(oaid);
                        return;
                    }
                }
            });

        }

    }
}
