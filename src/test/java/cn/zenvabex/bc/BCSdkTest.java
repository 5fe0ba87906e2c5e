/*
 * Each test starts from setUp, which clears FileProvider's cached roots, shuts down any earlier
 * SDK instance, initialises BCManager again against the local StubServer and opens a bare Activity
 * to host views. The init and openAd helpers turn the SDK's asynchronous callbacks into return
 * values by running the main looper through idleUntil until a value arrives. Tests then build the
 * SDK's views (open, feed, foot banner, focus, players), tap or click them, and check which Intent
 * was started, what the server recorded, or what the Robolectric shadows show. The server's event
 * list is shared and only grows, so tests that read it first take its size.
 */
package cn.zenvabex.bc;

import static com.ixvalix.movie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvabex.bc.activities.BCDetailActivity;
import cn.zenvabex.bc.activities.MediaPlayActivity;
import cn.zenvabex.bc.http.EasyNetwork;
import cn.zenvabex.bc.http.callback.FileEasyCallbackImpl;
import cn.zenvabex.bc.http.core.EasyCall;
import cn.zenvabex.bc.http.core.Request;
import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.listeners.OnEventListener;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.player.widget.BCAdPlayerView;
import cn.zenvabex.bc.player.widget.BCOpenAdPlayerView;
import cn.zenvabex.bc.player.widget.BCPlayerAbstractVideoView;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.FileUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.view.BCFeedView;
import cn.zenvabex.bc.view.BCFocusView;
import cn.zenvabex.bc.view.BCFootBannerView;
import cn.zenvabex.bc.view.BCOpenView;
import cn.zenvabex.bc.view.BCView;
import cn.zenvabex.bc.widget.CustomerBigImgView;
import cn.zenvabex.bc.widget.CustomerDownloadAppView;
import cn.zenvabex.bc.widget.CustomerLeftImgRightText;
import cn.zenvabex.bc.widget.CustomerWebView;

import com.google.gson.Gson;
import com.ixvalix.movie.TestSupport;
import com.ixvalix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ad SDK's jobs, through its own classes, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class BCSdkTest {

    private Application app;
    /**
     * Kept so tests can read server.bc.events, the show and click reports the server received.
     */
    private StubServer server;
    /**
     * Taken again after exitAdSDK in setUp, so each test works on the instance that setUp
     * initialised.
     */
    private BCManager manager;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders it resolved once per JVM; each test here has its own.
        Field providerRoots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, hence setAccessible and get(null) with no instance.
        providerRoots.setAccessible(true);
        ((Map<?, ?>) providerRoots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        // Shuts down whatever SDK instance an earlier test left running before the instance is
        // taken and initialised; if init reports anything but ok, every test fails in setUp.
        BCManager.getInstance(app).exitAdSDK();
        manager = BCManager.getInstance(app);
        assertEquals("ok", init(app.getString(R.string.bc_app_id)));
        // setup() creates, starts and resumes the activity, so views get a live host context and
        // the intents they start can be read from its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Maps the init callback to "ok" on success or the SDK's message on failure, and returns only
     * once idleUntil has seen the callback fire.
     */
    private String init(String appId) {
        AtomicReference<String> result = new AtomicReference<>();
        manager.initAdSDK((success, msg) -> result.set(success ? "ok" : msg), appId, app.getString(R.string.bc_api_end));
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Polls until getOpenViewData has handed over an ad; the result comes from the callback, not
     * from the call itself.
     */
    private BCData openAd() {
        AtomicReference<BCData> open = new AtomicReference<>();
        manager.getOpenViewData(open::set);
        idleUntil(() -> {
            // Each poll also advances the main looper's clock by 100 ms, so callbacks posted with
            // a delay get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return open.get() != null;
        });
        return open.get();
    }

    /**
     * setData must come before create: the child view create builds depends on the ad's data, as
     * feedViewsAreChosenByTheme shows.
     */
    private BCFeedView feedView(BCData data) {
        BCFeedView view = new BCFeedView(activity);
        view.setData(data);
        view.create();
        return view;
    }

    /**
     * Sends an ACTION_DOWN and then an ACTION_UP at the same time and at point (5, 5) to the
     * view's first child, the sequence a touch handler sees as a tap.
     */
    private static void tap(BCView view) {
        View root = view.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * The container must exist and be a ViewGroup; otherwise findViewById gives null or the cast
     * throws.
     */
    private static View child(View view, int containerId) {
        return ((ViewGroup) view.findViewById(containerId)).getChildAt(0);
    }

    @Test
    public void initFetchesTheAdsAndCachesTheOpenAd() {
        // After setUp's init, the first F_BANNER ad has plan 201, channel c1 holds three feed ads,
        // and the open ad, plan 101, is cached as JSON under the key "open".
        assertEquals("201", manager.getDataByType("F_BANNER").get(0).planId);
        assertEquals(3, manager.getFeedDataByChannelCode("c1").size());
        assertTrue(FileUtils.getStringCache("open", app).fileContent.contains("\"planId\":\"101\""));
    }

    @Test
    public void openAdCountsDownAndSkips() {
        // The open ad comes from getOpenViewData, which also covers the cached path that
        // expiredOpenAdIsFetchedAgain relies on.
        BCData open = openAd();
        boolean[] jumped = {false};
        BCOpenView view = new BCOpenView(activity);
        view.setData(open);
        view.setJumpListener(() -> jumped[0] = true);
        view.create();
        activity.setContentView(view);
        TextView countDown = view.findViewById(R.id.tv_count_down);
        // The countdown becomes visible asynchronously, so the test waits before reading it; it
        // starts at 3.
        idleUntil(() -> countDown.getVisibility() == View.VISIBLE);
        assertEquals("3", countDown.getText().toString());
        // One second of looper time takes the countdown from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countDown.getText().toString());
        ImageView image = (ImageView) child(view, R.id.layout_container);
        idleUntil(() -> image.getDrawable() != null);

        // The skip action lives on the whole countdown layout, and it calls the jump listener
        // synchronously.
        view.findViewById(R.id.layout_count_down).performClick();
        assertTrue(jumped[0]);
    }

    @Test
    public void feedViewsAreChosenByTheme() {
        AtomicReference<List<BCData>> feed = new AtomicReference<>();
        // updateFeedListDataByChannelCode asks the server again and delivers the list through its
        // callback.
        manager.updateFeedListDataByChannelCode("c1", feed::set);
        idleUntil(() -> feed.get() != null);
        List<String> planIds = new ArrayList<>();
        List<Class<?>> rows = new ArrayList<>();
        for (BCData ad : feed.get()) {
            planIds.add(ad.planId);
            rows.add(child(feedView(ad), R.id.layout_container).getClass());
        }
        // The refreshed order is 302, 301, 303, and each ad's theme picks its row class: left
        // image with right text, big image, download app.
        assertEquals(Arrays.asList("302", "301", "303"), planIds);
        assertEquals(Arrays.asList(CustomerLeftImgRightText.class, CustomerBigImgView.class, CustomerDownloadAppView.class),
                rows);
    }

    @Test
    public void footBannerShowsTheImageAtTheAdsAspect() {
        BCFootBannerView view = new BCFootBannerView(activity);
        view.setData(manager.getDataByType("F_BANNER").get(0));
        view.create();
        ImageView image = (ImageView) child(view, R.id.layout_container);
        // Expected width is the screen width minus 25 dp on each side; with a 320 px screen at
        // density 1 that is 320 - 50 = 270 px.
        int width = BCConfigUtils.getScreenWidth() - 2 * Utils.dip2px(app, 25);
        assertEquals(width, image.getLayoutParams().width);
        // Height keeps the ad's 640 by 250 aspect: 270 / 2.56 = 105.47, truncated to 105.
        assertEquals((int) (width / (640 / 250.0)), image.getLayoutParams().height);
        idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void focusAdPlaysInMediaPlayActivity() {
        BCData focus = manager.getDataByType("T_FOCUS").get(0);
        BCFocusView view = new BCFocusView(activity);
        view.setData(focus);
        view.create();
        activity.setContentView(view);
        // Starting playback first asks for confirmation with the mobile-data warning; the positive
        // button leads to MediaPlayActivity.
        view.findViewById(R.id.iv_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在使用移动数据网络，流量费用请咨询当地运营商", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), next.getComponent().getClassName());

        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, next).setup().get();
        View playerLayout = player.findViewById(R.id.layout_player);
        // Until the media is prepared the player shows the progress image and keeps its layout
        // invisible.
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_progress).getVisibility());
        assertEquals(View.INVISIBLE, playerLayout.getVisibility());
        // ShadowMediaPlayer needs MediaInfo registered for each data source; here the clip lasts
        // 5000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8866/bc/media/focus401.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        BCAdPlayerView playerView = (BCAdPlayerView) ((ViewGroup) playerLayout).getChildAt(0);
        // The surface callback is invoked by hand on the player's SurfaceView holder, which is
        // what starts loading the video.
        playerView.surfaceCreated(playerView.<android.view.SurfaceView>findViewById(R.id.surfaceView).getHolder());
        // Once the player is prepared the layout turns visible and the progress image goes
        // invisible.
        idleUntil(() -> playerLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.iv_progress).getVisibility());

        // The skip button finishes the player activity.
        player.findViewById(R.id.tv_skip).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void clickIsRoutedByActionCode() {
        List<BCData> feed = manager.getFeedDataByChannelCode("c1");
        // Feed ad 1 opens BCDetailActivity; ad 2, a download ad, opens its androidInfoPage with
        // ACTION_VIEW; ad 0 has no action and goes nowhere.
        tap(feedView(feed.get(1)));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BCDetailActivity.class.getName(), detail.getComponent().getClassName());

        BCData download = feed.get(2);
        tap(feedView(download));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(download.androidInfoPage, browser.getDataString());
    }

    @Test
    public void detailPageShowsTheAdPageRetriesAndOffersTheDownload() {
        BCData ad = manager.getFeedDataByChannelCode("c1").get(1);
        List<String> events = new ArrayList<>();
        // The listener records the show and finish events, which are checked at the end in the
        // order they came.
        BCDetailActivity.launch(app, ad, null, new OnEventListener() {
            @Override
            public void onShowAd(BCData data) {
                events.add("shown " + data.planId);
            }

            @Override
            public void onFinishPage() {
                events.add("finished");
            }
        });
        // launch starts the page from the application context, so its intent is read from the
        // application's shadow.
        BCDetailActivity page = Robolectric.buildActivity(BCDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("大图广告", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        CustomerWebView web = page.findViewById(R.id.webview);
        assertEquals(ad.clickTarget, shadowOf(web).getLastLoadedUrl());
        // A progress of 100 reports the page as fully loaded before the error is simulated.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);

        // A host lookup error for the ad's own URL shows the error layout with its message.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", ad.clickTarget);
        View error = page.findViewById(R.id.layout_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("加载不成功", ((TextView) page.findViewById(R.id.tv_error_info_text)).getText().toString());
        // The retry button hides the error layout and shows the web view again.
        page.findViewById(R.id.net_error_btn_text).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        String apk = "http://127.0.0.1:8866/bc/media/app.apk";
        // A download of an APK from the page asks for confirmation before anything is fetched.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要下载当前应用吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The APK is downloaded from the server in the background, so the test waits until an
        // install activity has been started.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI, which FileProvider builds; this is why setUp
        // clears FileProvider's cached roots.
        assertEquals("content", install.getData().getScheme());

        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        // Exactly one show of plan 301, then finished, after the back button closes the page.
        assertEquals(Arrays.asList("shown 301", "finished"), events);
    }

    @Test
    public void showsAndClicksReachTheServerOncePerAd() {
        BCData ad = manager.getFeedDataByChannelCode("c1").get(1);
        // A JSON round trip through Gson gives a separate copy of the ad in the same slot,
        // differing only by plan 309.
        BCData sameSlot = new Gson().fromJson(new Gson().toJson(ad), BCData.class);
        sameSlot.planId = "309";
        int before = server.bc.events.size();
        manager.uploadClickOrShow(ad, true);
        manager.uploadClickOrShow(ad, true);
        manager.uploadClickOrShow(ad, false);
        manager.uploadClickOrShow(sameSlot, true);
        // Four calls, three expected reports: the second show of plan 301 must not be sent again.
        idleUntil(() -> server.bc.events.size() >= before + 3);
        // After the three expected reports have arrived, the test waits another 300 ms so that a
        // fourth report, if one were sent, would be in the list.
        SystemClock.sleep(300);
        List<String> sent = new ArrayList<>(server.bc.events.subList(before, server.bc.events.size()));
        // Reports can arrive in any order, so they are sorted before comparing; each reads kind,
        // plan and slot.
        sent.sort(null);
        assertEquals(Arrays.asList("click 301 c1.FEED.3", "show 301 c1.FEED.3", "show 309 c1.FEED.3"), sent);
    }

    @Test
    public void updateAdDataRefreshesOneSlot() {
        BCData banner = manager.getDataByType("F_BANNER").get(0);
        manager.updateAdData(banner);
        // The refresh is done once the cached first banner is a different object; the server
        // answers with plan 201 again.
        idleUntil(() -> manager.getDataByType("F_BANNER").get(0) != banner);
        assertEquals("201", manager.getDataByType("F_BANNER").get(0).planId);
    }

    @Test
    public void emptyInitReplyFailsAndDropsTheOpenAd() {
        // An unknown app id gets an empty reply, which fails init with the SDK's error message
        // even after setUp's successful init.
        assertEquals("初始化错误", init("no-such-app"));
        // A failed init removes the open ad cached by setUp and leaves the banner list empty.
        assertNull(FileUtils.getStringCache("open", app));
        assertTrue(manager.getDataByType("F_BANNER").isEmpty());
    }

    @Test
    public void expiredOpenAdIsFetchedAgain() {
        BCData open = new Gson().fromJson(FileUtils.getStringCache("open", app).fileContent, BCData.class);
        // Rewrites the cached open ad with an expiry one second in the past, so openAd has to
        // fetch a fresh one whose expiry lies ahead.
        open.expireDate = System.currentTimeMillis() - 1000;
        FileUtils.saveStringToCache(app, "open", new Gson().toJson(open));
        assertTrue(openAd().expireDate > System.currentTimeMillis());
    }

    @Test
    public void clickWithoutActionCodeGoesNowhere() {
        // Feed ad 0 has no action code: a tap neither calls the customer listener nor starts an
        // activity, and forwardAdDetail returns false.
        BCData plain = manager.getFeedDataByChannelCode("c1").get(0);
        boolean[] clicked = {false};
        BCFeedView view = feedView(plain);
        view.setCustomerClickListener(data -> clicked[0] = true);
        tap(view);
        assertFalse(clicked[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(manager.forwardAdDetail(activity, plain, null, false));
    }

    // SDK manager, download callback and detail page

    @Test
    public void callAdOpensTheDialerWhenTheAppMayCall() {
        // Grants CALL_PHONE through the shadow package manager so the SDK's permission check
        // passes.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.CALL_PHONE};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        BCData call = manager.getFeedDataByChannelCode("c1").get(1);
        // Changes the cached ad object itself into a call ad; forwardAdDetail then starts
        // ACTION_DIAL with a tel URI and returns true.
        call.actionCode = "CALL";
        call.phoneNo = "10086";
        assertTrue(manager.forwardAdDetail(activity, call, null, false));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void downloadReportsItsPercentAndItsEnd() throws Exception {
        List<Integer> percents = new ArrayList<>();
        List<Object> ends = new ArrayList<>();
        // The callback is driven directly through onResponse with crafted connections, and then
        // once through a real request.
        FileEasyCallbackImpl download = new FileEasyCallbackImpl(app.getCacheDir() + File.separator, "app.apk") {
            @Override
            public void onProgressUpdated(int curLen, int totalLen, int percent) {
                percents.add(percent);
            }

            @Override
            public void onSuccessful(File file) {
                ends.add(file.length());
            }

            @Override
            public void onFailure(EasyCall call, Throwable error) {
                ends.add(error.getMessage());
            }
        };
        // 22 << 20 is 22 MiB, 23068672 bytes, large enough for several progress reports between 0
        // and 100.
        int size = 22 << 20;
        download.onResponse(null, reply(size, new ByteArrayInputStream(new byte[size])));
        // Progress and end callbacks are posted to the main looper, so the test runs it before
        // reading the lists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) Collections.min(percents));
        assertEquals(100, (int) percents.get(percents.size() - 1));
        percents.clear();
        // Without a Content-Length, the 3 bytes are still saved, but progress is reported only as
        // 0.
        download.onResponse(null, reply(-1, new ByteArrayInputStream(new byte[3])));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), percents);

        // A page the server does not have answers 404, which ends in onFailure with the message
        // "HTTP 404".
        EasyNetwork.sendRequest(new Request.Builder().url("http://127.0.0.1:8866/bc/page/999").get().build(), download);
        idleUntil(() -> ends.size() == 3);
        assertEquals(Arrays.asList((long) size, 3L, "HTTP 404"), ends);
    }

    /** A 200 reply with the given Content-Length (-1: none sent) and body. */
    private static HttpURLConnection reply(int contentLength, InputStream body) throws Exception {
        return new HttpURLConnection(new URL("http://127.0.0.1:8866/bc/media/app.apk")) {
            @Override
            public int getResponseCode() {
                return HTTP_OK;
            }

            @Override
            public int getContentLength() {
                return contentLength;
            }

            @Override
            public InputStream getInputStream() {
                return body;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    @Test
    public void fileChooserGivesTheCameraAContentUri() {
        // External storage is reported mounted and rooted at the parent of the public DCIM folder,
        // so the camera's output file goes in a public folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // public folders inside the external storage, as on a device
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        BCDetailActivity.launch(app, manager.getFeedDataByChannelCode("c1").get(1), null, null);
        BCDetailActivity page = Robolectric.buildActivity(BCDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        CustomerWebView web = page.findViewById(R.id.webview);
        // Opening the file chooser starts a chooser whose first initial intent is the camera, with
        // a content URI as its output.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
    }

    // The ad views and players

    @Test
    public void openAdVideoStartsWithSoundBeforeItsSizeIsKnown() {
        String source = "http://127.0.0.1:8866/bc/media/open.mp4";
        // MediaInfo registers the video as 5000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
        BCOpenAdPlayerView playerView = new BCOpenAdPlayerView(activity);
        playerView.create();
        playerView.setVideoSource(source);
        activity.setContentView(playerView);
        playerView.surfaceCreated(playerView.<SurfaceView>findViewById(R.id.surfaceView).getHolder());
        // Starting the surface sets the music stream's volume above zero before the player has
        // reported any video size.
        assertTrue(BCManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper runs, the player is prepared and the volume icon shows while the shared
        // BCPlayerInstance plays.
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.iv_volume).getVisibility());
        assertTrue(BCPlayerInstance.isPlaying());
    }

    @Test
    public void videoAdThatKeepsFailingIsRebuiltOnceThenReloaded() {
        BCData focus = manager.getDataByType("T_FOCUS").get(0);
        // The clip prepares after 100 ms and then raises an IO error 100 ms into playback.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 100);
        failing.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BCApi.getInstance(app).getMediaUrl(focus)), failing);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded; within 3 s of looper time exactly two are built,
        // the original and one rebuild.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        List<String> events = new ArrayList<>();
        BCAdPlayerView playerView = new BCAdPlayerView(activity);
        playerView.create();
        playerView.setData(focus);
        // The proxy records each listener call by method name and returns null, which suits only
        // methods without a primitive return type.
        playerView.setListener((BCPlayerAbstractVideoView.BCPlayerAbstractVideoListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BCPlayerAbstractVideoView.BCPlayerAbstractVideoListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        activity.setContentView(playerView);
        playerView.surfaceCreated(playerView.<SurfaceView>findViewById(R.id.surfaceView).getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, players.size());
        assertTrue(events.contains("onReload"));
    }

    @Test
    public void feedVideoChosenByThemeStopsWithItsRow() {
        // A copy of the focus ad is turned into a feed ad with theme MP4 and no adStyle, so the
        // feed row picks a video player.
        BCData video = new Gson().fromJson(new Gson().toJson(manager.getDataByType("T_FOCUS").get(0)), BCData.class);
        video.type = "FEED";
        video.adStyle = "";
        video.content.theme = "MP4";
        BCFeedView row = feedView(video);
        // Pressing start attaches the shared BCPlayerInstance.mPlayerView to the row; stop
        // detaches it and clears that field.
        row.findViewById(R.id.iv_start).performClick();
        View player = BCPlayerInstance.mPlayerView;
        assertNotNull(player.getParent());
        row.stop();
        assertNull(player.getParent());
        assertNull(BCPlayerInstance.mPlayerView);
    }
}
