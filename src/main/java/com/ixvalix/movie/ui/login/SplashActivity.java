/*
 * Shows the launch screen while the application finishes initialising, then routes the user
 * onward. handleIntent branches on whether a push payload arrived and whether a MainActivity
 * already exists. If one exists, it is brought forward and this screen finishes. Otherwise the
 * screen waits for MovieApplication.whenReady and for splashDurationMillis to pass since the wait
 * began, then calls enterApp. While it waits, setupViews shows a stored advert, an open-screen ad
 * or a push image, and the resumed and pendingEnter flags hold navigation back until the activity
 * is in the foreground.
 */
package com.ixvalix.movie.ui.login;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvabex.bc.activities.BCDetailActivity;
import cn.zenvabex.bc.listeners.OnEventListener;
import cn.zenvabex.bc.listeners.OnGetDataListener;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.view.BCOpenView;
import cn.zenvabex.bc.view.BCView;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.ixvalix.common.activity.BaseNetActivity;
import com.ixvalix.common.utils.AppConfig;
import com.ixvalix.common.utils.LogUtils;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.MovieApplication;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.helper.ChannelUtils;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.bean.AccountInfo;
import com.ixvalix.movie.data.bean.AdvertisementInfo;
import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.prefs.AppPreferences;
import com.ixvalix.movie.config.PathConfig;
import com.ixvalix.movie.ui.main.MainActivity;
import com.ixvalix.movie.ui.movies.VersionFeatureActivity;
import com.microquation.linkedme.android.LinkedME;
import com.superplayer.library.VideoCacheProxy;
import com.superplayer.library.mediaplayer.IjkVideoView;

import java.util.Calendar;
import java.util.List;

public class SplashActivity extends BaseNetActivity implements View.OnClickListener {

    private ImageView logoImage;
    private ImageView adverImage;
    private LinearLayout skipLayout;
    private ImageView splashImage;
    private Bitmap splashBitmap;
    private IjkVideoView videoView;
    private TextView countdownText;
    private BCOpenView openView;

    /**
     * Key in the secondary preferences that holds the day of year on which the push image was last
     * shown.
     */
    private final String channelShowTimeKey = "SplashActivity.ChannelShowTime";

    /**
     * The default wait is 3 × 1000 = 3000 ms. onCreate raises it to 6000 ms when the open-screen
     * ad is enabled, and showAdvert replaces it with a closable advert's own seconds × 1000.
     * onReady reads the field when it runs, not when it is registered.
     */
    private int defaultDurationMillis = 1000;
    private int splashDurationMillis = defaultDurationMillis * 3;
    private AdvertisementInfo advert = null;
    private boolean bcSplashAdEnabled = false;
    private boolean hasCustomBackground = false;
    private boolean showChannelPush = false;

    /**
     * resumed is true between onResume and onPause. When the wait ends while the activity is
     * paused, pendingEnter is set instead, and the next onResume clears it and calls enterApp
     * once.
     */
    private boolean resumed = false;
    private boolean pendingEnter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SharedPreferences sharedPreferences = AppPreferences.getByName(this, "common_sp");
        // When enter_flag in common_sp is not set, nothing is read from preferences: advert stays
        // null, the open-screen ad stays off and no OAID is requested.
        if (!sharedPreferences.getBoolean("enter_flag", false)) {
            handleIntent(getIntent());
        } else {
            ((MovieApplication) getApplication()).ensureInitialized();
            // read info and content
            SharedPreferences common_sp =
                    AppPreferences.getDefault(getApplicationContext());
            // The advert is stored as JSON under adverJson1 in the default preferences, and an
            // empty string means there is no advert.
            String adverJson = common_sp.getString("adverJson1", "");
            if (!TextUtils.isEmpty(adverJson)) {
                advert = BaseInfo.fromJson(adverJson, AdvertisementInfo.class);
            } else {
                advert = null;
            }
            this.bcSplashAdEnabled = common_sp.getBoolean("func_support_bc_splash_ad", false);
            // Doubles the minimum wait from 3000 to 6000 ms whenever the open-screen ad is
            // enabled.
            if (this.bcSplashAdEnabled) {
                this.splashDurationMillis = this.defaultDurationMillis * 6;
            }
            // Runs before handleIntent, so a stored OAID has already been passed to BCManager by
            // the time setupViews may request the open-screen ad.
            initOaid();
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        if(pendingEnter){
            pendingEnter = false;
            enterApp();
        }
        // Passes the lifecycle on to the ad player singleton, as onPause and onDestroy also do.
        BCPlayerInstance.onViewResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
        if(videoView != null)
            videoView.pause();
        BCPlayerInstance.onViewPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.splashBitmap != null) {
            // The image is detached from the view before the bitmap is recycled, so the view is
            // not left holding a recycled bitmap.
            splashImage.setImageDrawable(null);
            splashBitmap.recycle();
            splashBitmap = null;
        }
        if (this.videoView != null) {
            videoView.stopPlayback();
        }
        BCPlayerInstance.onViewDestroy();
        // openView is only created when open-screen ad data arrived, so it may still be null here.
        if(this.openView != null)
            this.openView.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered again to this instance is routed exactly like the first one.
        handleIntent(intent);
    }

    /**
     * Four outcomes: with or without a push payload, and with or without a live MainActivity. With
     * a MainActivity, its task is moved to the front when the app is in the background, and this
     * screen finishes. Without one, the screen records the start time, waits for readiness plus
     * the remaining duration, and builds the splash views.
     */
    private void handleIntent(Intent intent) {
        MovieApplication mApplication = (MovieApplication) getApplication();

        // 有推送
        String push = null;
        if (intent != null) {
            push = intent.getStringExtra("MyPushReceiverNotifyKey");
        }
        if (push != null) {
            MessageNotifyInfo messageNotifyInfo = MessageNotifyInfo.fromJson(push, MessageNotifyInfo.class);
            MainActivity activity = (MainActivity) mApplication.getCurrentActivity();
            if (activity != null) {
                // 存在
                if (isAppInBackground(this)) {
                    // 后台
                    bringTaskToFront(this, activity.getTaskId());
                    // The existing main screen handles the notification in both the background and
                    // foreground cases; only the task move differs.
                    activity.handleMessageNotify(messageNotifyInfo);
                } else {
                    // 前台
                    activity.handleMessageNotify(messageNotifyInfo);
                }
                finish();
            } else {
                // 不存在
                if (messageNotifyInfo.getActType() != 101) {
                    // actType 不为 101 时保存推送信息
                    ActivityStack.pendingPushMessage = messageNotifyInfo;
                }
                // onReady subtracts startTime so that only the rest of splashDurationMillis is
                // waited. For example, readiness after 1200 ms with a 3000 ms duration posts
                // enterApp 1800 ms later, while readiness after 3500 ms enters at once.
                final long startTime = System.currentTimeMillis();
                mApplication.whenReady(new MovieApplication.ReadyCallback() {
                    @Override
                    public void onReady() {
                        long currentTime = System.currentTimeMillis();
                        long deltaTime = currentTime - startTime;
                        if (deltaTime >= splashDurationMillis) {
                            LogUtils.log("Splash", "Back loading > duration second");
                            // If the activity is paused, navigation is left to onResume through
                            // pendingEnter rather than started now.
                            if (SplashActivity.this.resumed) {
                                enterApp();
                            } else {
                                SplashActivity.this.pendingEnter = true;
                            }
                        } else {
                            ThreadUtils.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SplashActivity.this.resumed) {
                                                enterApp();
                                            } else {
                                                SplashActivity.this.pendingEnter = true;
                                            }
                                        }
                                    },
                                    splashDurationMillis - deltaTime);
                        }
                    }
                });
                // setupViews runs after the ready callback is registered; any duration it sets is
                // seen by onReady if onReady has not run yet.
                setupViews();
            }
        } else {
            MainActivity activity = (MainActivity) mApplication.getCurrentActivity();
            if (activity != null) {
                if (isAppInBackground(this)) {
                    bringTaskToFront(this, activity.getTaskId());
                }
                // Both branches without a push payload call setImmediate(true) on the LinkedME
                // instance when one exists; the push branches do not.
                if(LinkedME.getInstance() != null){
                    LinkedME.getInstance().setImmediate(true);
                }
                // finish is handed to ThreadUtils.post instead of being called inside
                // handleIntent.
                ThreadUtils.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
            } else {
                if(LinkedME.getInstance() != null){
                    LinkedME.getInstance().setImmediate(true);
                }
                // Same timed wait as the push branch, with an extra log line when the remaining
                // delay runs out.
                final long startTime = System.currentTimeMillis();
                mApplication.whenReady(new MovieApplication.ReadyCallback() {
                    @Override
                    public void onReady() {
                        long currentTime = System.currentTimeMillis();
                        long deltaTime = currentTime - startTime;
                        if (deltaTime >= splashDurationMillis) {
                            LogUtils.log("Splash", "Back loading > duration second");
                            if (SplashActivity.this.resumed) {
                                enterApp();
                            } else {
                                SplashActivity.this.pendingEnter = true;
                            }
                        } else {
                            ThreadUtils.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.log("Splash", "Back loading < duration second");
                                            if (SplashActivity.this.resumed) {
                                                enterApp();
                                            } else {
                                                SplashActivity.this.pendingEnter = true;
                                            }
                                        }
                                    },
                                    splashDurationMillis - deltaTime);
                        }
                    }
                });
                setupViews();
            }
        }
    }

    /**
     * Binds the views, then picks at most one ad source. The stored advert is used while its local
     * show count is below its limit; otherwise the open-screen ad is used when it is enabled.
     * Afterwards a drawable named splash_bg_ plus the channel, if it exists, replaces the splash
     * image and sets hasCustomBackground.
     */
    private void setupViews() {
        logoImage = (ImageView) this.findViewById(R.id.logo);
        adverImage = (ImageView) this.findViewById(R.id.adver_image);
        adverImage.setOnClickListener(this);
        splashImage = (ImageView) this.findViewById(R.id.splash);
        splashImage.setOnClickListener(this);
        skipLayout = (LinearLayout) this.findViewById(R.id.splash_tick);
        skipLayout.setOnClickListener(this);
        countdownText = (TextView) this.findViewById(R.id.second);
        videoView = this.findViewById(R.id.video_view);
        videoView.setAspectRatio(1);
        boolean hasAdvert = false;
        if (advert != null) {
            int showCount = 0;
            SharedPreferences common_sp =
                    AppPreferences.getDefault(getApplicationContext());
            String adverCount =
                    common_sp.getString("adverCount" + advert.getId(), "");
            // A missing or unparsable count leaves showCount at 0, so the advert is treated as
            // never shown. For example, a stored "2" with a limit of 3 still shows, while "3" does
            // not.
            if (!(adverCount == null || adverCount.equals(""))) {
                try {
                    showCount = Integer.parseInt(adverCount);
                } catch (Exception e) {

                }
            }
            hasAdvert = showCount < advert.getShowCount();
        }
        if (hasAdvert) {
            showAdvert();
        } else if(bcSplashAdEnabled) {
            // Any exception while starting the open-screen request is caught, and the splash goes
            // on with its normal timed wait.
            try {
                loadBcOpenScreen();
            }catch (Exception e){}
        }
        try {
            String splashResName = "splash_bg_" + AppConfig.channel;
            // getIdentifier returns 0 when no drawable has that name, so the layout's own splash
            // image stays in place.
            int splashResId = getResources().getIdentifier(splashResName, "drawable", getPackageName());
            if(splashResId > 0) {
                hasCustomBackground = true;
                this.splashImage.setImageResource(splashResId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests open-screen ad data. When data arrives, it builds a BCOpenView, routes both a
     * detail page closing and the skip action to enterApp, adds the view to the splash image's
     * parent and hides the stock views. A null result changes nothing, so the timed wait still
     * decides when to move on.
     */
    private void loadBcOpenScreen(){
        EventTracker.track(this, "Baichuan_DSP_openScreen_request");
        BCManager.getInstance(this).getOpenViewData(new OnGetDataListener() {
            @Override
            public void onGetData(final BCData bcData) {
                if (bcData != null) {
                    EventTracker.track(SplashActivity.this, "Baichuan_DSP_openScreen_request_OK");
                    openView = new BCOpenView(SplashActivity.this);
                    openView.setIsHotOpen(false);
                    openView.setData(bcData);
                    openView.create();
                    openView.setCustomerClickListener(new BCView.OnCustomerClickListener() {
                        @Override
                        public void onCustomerClick(BCData data) {
                            EventTracker.track(SplashActivity.this, "Baichuan_DSP_openScreen_click");
                            BCManager.getInstance(SplashActivity.this).uploadClickOrShow(data, false);
                            // enterApp runs when the detail page reports that it has finished.
                            BCDetailActivity.launch(getBaseContext(), data, null, new OnEventListener() {
                                @Override
                                public void onFinishPage() {
                                    enterApp();
                                }

                                @Override
                                public void onShowAd(BCData data) {

                                }
                            });
                        }
                    });
                    openView.setOpenViewClickListener(new BCView.OnOpenViewClickListener() {
                        @Override
                        public void click(float downX, float downY, int width, int height) {

                        }
                    });
                    openView.setJumpListener(new BCOpenView.OnJumpListener() {
                        @Override
                        public void onJump() {
                            enterApp();
                        }
                    });

                    // The "half" theme inserts the view at index 0, first in the parent's child
                    // order; any other theme appends it last.
                    if (bcData.splashTheme != null && bcData.splashTheme.equals("half")){
                        ((ViewGroup) splashImage.getParent()).addView(openView, 0);
                    } else {
                        ((ViewGroup) splashImage.getParent()).addView(openView);
                    }

                    EventTracker.track(SplashActivity.this, "Baichuan_DSP_openScreen_show");
                    BCManager.getInstance(SplashActivity.this).uploadClickOrShow(bcData, true);
                    // Updating the stored ad data is handed to ThreadUtils.execute rather than
                    // done inside this callback.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            BCManager.getInstance(SplashActivity.this).updateAdData(bcData);
                        }
                    });

                    // With the ad view shown, the stock advert, video, splash image and skip
                    // button are all hidden.
                    adverImage.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    splashImage.setVisibility(View.GONE);
                    skipLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the advert only when no channel background is set. showType 1 draws into adverImage
     * and logs a show event, and showType 2 draws into splashImage. resType 1 is a static image, 2
     * a GIF and 3 a video played through the local cache proxy. Afterwards it sets up the skip
     * countdown and raises the stored show count that setupViews compares with the advert's limit.
     */
    private void showAdvert() {
        if (!hasCustomBackground && advert != null) {
            if (!TextUtils.isEmpty(advert.getResUrl())) {
                int pos = advert.getShowType();
                int type = advert.getResType();
                if (1 == pos) {
                    if (1 == type) {
                        videoView.setVisibility(View.GONE);
                        adverImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(this, adverImage, advert.getResUrl());
                    } else if (2 == type) {
                        videoView.setVisibility(View.GONE);
                        adverImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadGif(this, adverImage, advert.getResUrl());
                    } else if (3 == type) {
                        videoView.setVisibility(View.VISIBLE);
                        adverImage.setVisibility(View.GONE);
                        VideoCacheProxy proxy = VideoCacheProxy.getInstance(this, PathConfig.videoCacheDir);
                        // 把视频根据 url 转成本地代理url
                        String proxyUrl = proxy.getProxyUrl(advert.getResUrl());
                        videoView.setVideoPath(proxyUrl);
                        videoView.start();
                    }
                    EventTracker.trackWithParam(SplashActivity.this, "splashscreen_show", "adverId", String.valueOf(advert.getId()));
                } else if (2 == pos) {
                    if (1 == type) {
                        videoView.setVisibility(View.GONE);
                        adverImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(this, splashImage, advert.getResUrl());
                    } else if (2 == type) {
                        videoView.setVisibility(View.GONE);
                        adverImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadGif(this, splashImage, advert.getResUrl());
                    } else if (3 == type) {
                        videoView.setVisibility(View.VISIBLE);
                        adverImage.setVisibility(View.GONE);
                        VideoCacheProxy proxy = VideoCacheProxy.getInstance(this, PathConfig.videoCacheDir);
                        // 把视频根据 url 转成本地代理url
                        String proxyUrl = proxy.getProxyUrl(advert.getResUrl());
                        videoView.setVideoPath(proxyUrl);
                        videoView.start();
                    }
                }
            }
            if (advert.canClose()) {
                skipLayout.setVisibility(View.VISIBLE);
                // A closable advert replaces the wait with its own duration. For example, a
                // showDuration of 5 gives 5000 ms and a countdown that starts at 5000 / 1000 = 5.
                splashDurationMillis = advert.getShowDuration() * 1000;
                skipLayout.setVisibility(View.VISIBLE);
                countdownText.setText(splashDurationMillis / defaultDurationMillis + "");
                startCountdown(splashDurationMillis / defaultDurationMillis);
            } else {
                skipLayout.setVisibility(View.GONE);
            }
            SharedPreferences common_sp =
                    AppPreferences.getDefault(getApplicationContext());
            String adverCount =
                    common_sp.getString("adverCount" + advert.getId(), "");
            int showCount = 0;
            // Here an empty stored string does reach parseInt; the exception leaves showCount at
            // 0, so the first show stores "1".
            if (adverCount != null) {
                try {
                    showCount = Integer.parseInt(adverCount);
                } catch (Exception e) {

                }
            }
            showCount += 1;
            // commit writes the new count synchronously instead of in the background as apply
            // would.
            common_sp.edit().putString("adverCount"
                    + advert.getId(),
                    String.valueOf(showCount))
                    .commit();
        } else {
            if (!hasCustomBackground) {
                SharedPreferences share = AppPreferences.getSecondary(getApplicationContext());
                int lastShowPushTime = share.getInt(channelShowTimeKey, 0);
                Calendar date = Calendar.getInstance();
                int day = date.get(Calendar.DAY_OF_YEAR);
                boolean isChannelPackage = ChannelUtils.isChannelPackage(this);
                // The push image is not shown on first run or in channel packages. Otherwise it
                // shows when the stored day-of-year is at least 7 behind today, counted across the
                // turn of the year; for example, last shown on day 100, it shows again on day 107,
                // and last shown on day 362, on day 4.
                if (!FirstRunChecker.isFirstRun() && !isChannelPackage && (day - lastShowPushTime + 365) % 365 >= 7) {
                    adverImage.setImageDrawable(getResources().getDrawable(R.drawable.push_1080_1540));
                    // Stores today's day of year so that the image is held back for the next 7
                    // days.
                    share.edit().putInt(channelShowTimeKey, day).apply();
                    // With this flag set, a tap on the image sets
                    // ActivityStack.pushSettingRequested in onClick.
                    showChannelPush = true;
                }
            }
            skipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts one tick every 1000 ms and lowers the shown number by one each time until it reaches
     * 0; starting at 3, it shows 2, 1, then 0 over three seconds. It only updates the text;
     * leaving the splash still depends on the wait set up in handleIntent.
     */
    public void startCountdown(final int second) {
        if (second > 0) {
            ThreadUtils.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText((second - 1) + "");
                            startCountdown(second - 1);
                        }
                    },
                    defaultDurationMillis);
        }
    }

    /**
     * 程序是否在后台运行
     */
    public static boolean isAppInBackground(Context context) {
        // Finds this app's process by its package name and reports background only for
        // IMPORTANCE_BACKGROUND. Any other importance, no matching process or an empty list all
        // return false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
            if (process.processName.equals(context.getPackageName())) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 将指定任务移到前台
     */
    public static void bringTaskToFront(Context context, int taskId) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Moves the given task to the front with no extra flags (0).
            activityManager.moveTaskToFront(taskId, 0);
    }

    /**
     * When enter_flag is set, marks the session as restored and goes straight to the main screen.
     * Otherwise a non-zero account type triggers a refresh that chooses the route. regProgress 1
     * opens the login flow, and regProgress 2 with state at most 1 opens the main screen. States 2
     * or 3 show a toast and open the feature screen, and every other case, a failed refresh or
     * account type 0 also ends on the feature screen.
     */
    private void enterApp() {
        SharedPreferences sharedPreferences = AppPreferences.getByName(this, "common_sp");
        boolean enterFlag = sharedPreferences.getBoolean("enter_flag", false);
        if (enterFlag) {
            ActivityStack.sessionRestored = true;
            enterMainActivity();
        } else {
            if (DataManager.getInstance().getAccountManager().getAccountInfo().getAccountType() != 0) {
                DataManager.getInstance()
                        .getAccountManager()
                        .refreshAccountInfo(0, new ResultCallback() {
                            @Override
                            public void onSuccess(LoadResult result) {
                                boolean success = false;
                                AccountInfo account = DataManager.getInstance().getAccountManager().getAccountInfo();
                                if (1 == account.getRegProgress()) {
                                    openLoginFlow();
                                    success = true;
                                } else if (2 == account.getRegProgress()) {
                                    if (1 >= account.getState()) {
                                        enterMainActivity();
                                        success = true;
                                    } else if (2 == account.getState() || 3 == account.getState()) {
                                        // The account's own freezing reason is shown when there is
                                        // one; an empty reason falls back to the generic frozen
                                        // message.
                                        if (!TextUtils.isEmpty(account.getFreezingReason())) {
                                            Toast.makeText(SplashActivity.this, account.getFreezingReason(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SplashActivity.this, R.string.login_frozen_tip, Toast.LENGTH_SHORT).show();
                                        }
                                        enterFeatureActivity();

                                        success = true;
                                    }
                                }
                                if (!success) {
                                    enterFeatureActivity();
                                }
                            }

                            @Override
                            public void onFailure(LoadResult result) {
                                Toast.makeText(SplashActivity.this, R.string.login_session_invalid, Toast.LENGTH_SHORT).show();
                                enterFeatureActivity();
                            }
                        });
            } else {
                enterFeatureActivity();
            }
        }
    }

    /**
     * Each exit from the splash finishes it, so it does not stay in the back stack behind the next
     * screen.
     */
    private void enterMainActivity() {
        ActivityStack.returnToMain(this);
        finish();
    }

    private void enterFeatureActivity() {
        Intent intent = new Intent(this, VersionFeatureActivity.class);
        startActivity(intent);
        finish();
    }

    private void openLoginFlow() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        Intent userIntent = new Intent(this, UserWriteInfoActivity.class);
        // startActivities puts UserWriteInfoActivity on top of LoginActivity, so profile entry
        // shows first and Back returns to login.
        Intent[] intentList = new Intent[]{loginIntent, userIntent};
        startActivities(intentList);
        finish();
    }

    @Override
    protected boolean isSecondaryOptionEnabled() {
        return false;
    }

    /**
     * With an advert, a tap on the splash or ad image calls enterMainActivity and then opens the
     * target for actTypes 1 to 5 and 8. It parses actValue as an integer id for every type except
     * 4, which passes the raw string. Type 99 opens actValue with ACTION_VIEW without leaving the
     * splash. Without an advert, a tap only records a push-settings request when the push image
     * was shown, and the skip button always goes to the main screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash:
            case R.id.adver_image:
                if (advert != null) {
                    EventTracker.trackWithParam(SplashActivity.this, "splashscreen_click", "adverId", String.valueOf(advert.getId()));
                }
                if (advert != null) {
                    int type = advert.getActType();
                    if (1 == type) {
                        enterMainActivity();
                        Navigator.openDetailPage(this, Integer.valueOf(advert.getActValue()), null);
                    } else if (2 == type) {
                        enterMainActivity();
                        Navigator.openListPage(this, Integer.valueOf(advert.getActValue()), null);
                    } else if (3 == type) {
                        enterMainActivity();
                        Navigator.openArticlePage(this, Integer.valueOf(advert.getActValue()));
                    } else if (4 == type) {
                        enterMainActivity();
                        Navigator.openWebPage(this, advert.getActValue());
                    } else if (5 == type) {
                        enterMainActivity();
                        Navigator.openTopicPage(this, Integer.valueOf(advert.getActValue()));
                    } else if (8 == type) {
                        enterMainActivity();
                        Navigator.openEventPage(this, Integer.valueOf(advert.getActValue()));
                    } else if (99 == type) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(advert.getActValue());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } else {
                    if (showChannelPush) {
                        ActivityStack.pushSettingRequested = true;
                    }
                }
                break;
            case R.id.splash_tick:
                if (advert != null) {
                    EventTracker.trackWithParam(SplashActivity.this, "splashscreen_skip_click", "adverId", String.valueOf(advert.getId()));
                }
                enterMainActivity();
                break;
        }
    }

    @Override
    protected boolean isPrimaryOptionEnabled() {
        return false;
    }

    /**
     * A stored OAID is passed to BCManager at once. Otherwise the identifier SDK is started, and
     * its callback saves a supported, non-empty OAID to the default preferences and passes it on,
     * so later launches take the stored path. An unsupported device or an empty id stores nothing,
     * and the SDK is asked again on the next launch.
     */
    private void initOaid() {
        SharedPreferences common_sp = AppPreferences.getDefault(getApplicationContext());
        String oaid = common_sp.getString("oaid", "");
        if (!oaid.equals("")) {
            BCManager.setDeviceOAID(oaid);
        } else {
            MdidSdkHelper.InitSdk(getApplicationContext(), true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean supported, IdSupplier idSupplier) {
                    if (idSupplier != null) {
                        if(idSupplier.isSupported()) {
                            String oaid = idSupplier.getOAID();
                            if (oaid != null && !oaid.equals("")) {
                                SharedPreferences common_sp = AppPreferences.getDefault(getApplicationContext());
                                common_sp.edit().putString("oaid", oaid).commit();
                                BCManager.setDeviceOAID(oaid);
                            }
                        }
                    }
                }
            });
        }
    }
}
