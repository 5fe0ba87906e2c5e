/*
 * Shows a splash ad as a GIF in a web view, a still image or a cached MP4 player, with a skip area
 * and a countdown label that updates each second. create binds the child views, hides the controls
 * and checks whether the ad's GIF or image is already cached. If it is not, LoadTask downloads it
 * on a background thread and then calls init, which checks again and builds the content. The
 * countdown runs on this class's own handler, one message per second. stop cancels the countdown
 * and tears down the web view, the container, the player and the shared player reference in
 * BCPlayerInstance.
 */
package cn.zenvabex.bc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.constant.BCConstant.BCOpenThemeCode;
import cn.zenvabex.bc.constant.BCConstant.BCStyleCode;
import cn.zenvabex.bc.constant.BCConstant.BCType;
import cn.zenvabex.bc.manager.MediaManager;
import cn.zenvabex.bc.manager.VideoCacheManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.player.widget.BCOpenAdPlayerView;
import cn.zenvabex.bc.player.widget.BCPlayerAbstractVideoView;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.widget.CustomerWebView;

import java.lang.ref.WeakReference;

/**
 * 开屏
 */
public class BCOpenView extends BCView {

    /**
     * Replaced in init by a positive mData.second, then counted down by the handler one step per
     * message.
     */
    private int mCountDown = 5;//默认倒计时秒数
    private static final int HANDLER_COUNT_DOWN = 0x01;
    private TextView mCountDownTv;
    private TextView mJumpTv;
    private ImageView mAdCornerMarker;
    private OnJumpListener mJumpListener;
    private boolean mIsHotOpen = false;
    private CustomerWebView mWebView;
    private RelativeLayout mContainerLayout;
    private ImageView mIconIv;
    private BCOpenAdPlayerView mPlayerView;

    /**
     * Hides the base class handler inside this class. Each countdown message decrements
     * mCountDown, and while the value stays positive it is shown and the next tick is scheduled.
     * With second 3 the label reads 3, then 2, then 1; the third tick reaches 0, schedules nothing
     * and leaves 1 on screen. Other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_COUNT_DOWN: {
                    mCountDown--;
                    if (mCountDown > 0) {
                        mCountDownTv.setText(mCountDown + "");
                        mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    public BCOpenView(Context context) {
        super(context);
    }

    public BCOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "bc_layout_open_view");
    }

    @Override
    public void create() {
        super.create();
        // These child views come from the layout that the base constructor inflated, looked up by
        // resource name.
        mContainerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
        mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_count_down"));
        mJumpTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_jump"));
        mAdCornerMarker = (ImageView) mRootView.findViewById(Utils.getId(mContext, "ad_corner_marker"));

        // The controls stay hidden until init confirms that the content can be shown.
        mJumpTv.setVisibility(View.GONE);
        mCountDownTv.setVisibility(View.GONE);
        mAdCornerMarker.setVisibility(View.GONE);

        // Without data, content or a style there is nothing to show, so clicks are disabled by
        // dropping the customer listener.
        if (mData == null || mData.content == null
                || StringUtils.getInstance().isNullOrEmpty(mData.adStyle)) {
            mCustomerClickListener = null;
            return;
        }
        boolean isReady = true;
        String adStyle = mData.adStyle;
        // A GIF counts as ready only when its URL is non-empty and Utils reports it as loaded.
        if (adStyle.equals(BCStyleCode.GIF)) {
            String url = BCApi.getInstance(mContext).getImageUrl(mData);
            if (StringUtils.getInstance().isNullOrEmpty(url)
                    || !Utils.isLoadedGif(url)) {
                isReady = false;
            }
        } else if (adStyle.equals(BCStyleCode.IMG)) {
            String path = BCApi.getInstance(mContext).getImageUrl(mData);
            // The bitmap only proves the image is cached, so it is recycled at once.
            Bitmap bitmap = ImageUtils.adIsExist(mContext, path);
            if (bitmap == null) {
                isReady = false;
            } else {
                bitmap.recycle();
            }
        }
        // MP4 and any other style pass this check unchanged; video caching is checked later in
        // init.
        if (!isReady) {
            // 资源未缓存，先加载再显示
            LoadTask loadTask = new LoadTask(this);
            loadTask.execute(mData);
            return;
        }
        init();
    }

    /**
     * Fetches the missing asset off the main thread. The weak reference lets the view be collected
     * if it goes away first, and then both the download and init are skipped.
     */
    static class LoadTask extends AsyncTask<BCData, Void, Void> {
        private final WeakReference<BCOpenView> view;

        LoadTask(BCOpenView openView) {
            view = new WeakReference<>(openView);
        }

        @Override
        protected Void doInBackground(BCData... args) {
            BCOpenView openView = view.get();
            if (openView == null) {
                return null;
            }
            String adType = args[0].type;
            // Images are fetched only for F_OPEN ads. GIFs are fetched for any type, and only when
            // MediaManager has no local copy yet.
            if (!StringUtils.getInstance().isNullOrEmpty(adType)
                    && adType.equals(BCType.F_OPEN)
                    && args[0].adStyle.equals(BCStyleCode.IMG)) {
                String imageUrl = BCApi.getInstance(openView.mContext).getImageUrl(args[0]);
                if (!StringUtils.getInstance().isNullOrEmpty(imageUrl)) {
                    ImageUtils.loadImage(openView.mContext, imageUrl);
                }
            } else if (!StringUtils.getInstance().isNullOrEmpty(args[0].adStyle)
                    && args[0].adStyle.equals(BCStyleCode.GIF)) {
                String imageUrl = BCApi.getInstance(openView.mContext).getImageUrl(args[0]);
                if (!StringUtils.getInstance().isNullOrEmpty(imageUrl)) {
                    MediaManager mediaManager = new MediaManager();
                    mediaManager.setMediaPath(imageUrl);
                    String gifPath = mediaManager.getLocalPath();
                    if (StringUtils.getInstance().isNullOrEmpty(gifPath)) {
                        mediaManager.saveMediaSubThread();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // init repeats the readiness checks, so a download that fails ends with clicks
            // disabled instead of an empty ad.
            if (view.get() != null) {
                view.get().init();
            }
        }
    }

    /**
     * Runs only after create has bound the child views and confirmed that mData and its style are
     * present.
     */
    private void init() {
        String adStyle = mData.adStyle;
        if (adStyle.equals(BCStyleCode.GIF)) {
            String url = BCApi.getInstance(mContext).getImageUrl(mData);
            if (StringUtils.getInstance().isNullOrEmpty(url)
                    || !Utils.isLoadedGif(url)) {
                mCustomerClickListener = null;
                return;
            }
        } else if (adStyle.equals(BCStyleCode.IMG)) {
            String path = BCApi.getInstance(mContext).getImageUrl(mData);
            Bitmap bitmap = ImageUtils.adIsExist(mContext, path);
            if (bitmap == null) {
                mCustomerClickListener = null;
                return;
            } else {
                bitmap.recycle();
            }
        }
        mJumpTv.setVisibility(View.VISIBLE);
        mCountDownTv.setVisibility(View.VISIBLE);
        mAdCornerMarker.setVisibility(View.VISIBLE);
        // Tapping the countdown area asks the host to skip through mJumpListener; nothing happens
        // if no listener is set.
        mRootView.findViewById(Utils.getId(mContext, "layout_count_down")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJumpListener != null) {
                    mJumpListener.onJump();
                }
            }
        });

        // A hot-start video keeps the controls hidden, and no player is built for it below.
        if (mIsHotOpen && mData.adStyle != null && mData.adStyle.equals(BCStyleCode.MP4)) {
            mJumpTv.setVisibility(View.GONE);
            mCountDownTv.setVisibility(View.GONE);
            mAdCornerMarker.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // A HALF theme leaves 100 dp free at the bottom, converted to pixels for the current
        // screen.
        String splashTheme = mData.splashTheme;
        if (!StringUtils.getInstance().isNullOrEmpty(splashTheme)) {
            if (splashTheme.equals(BCOpenThemeCode.HALF)) {
                params.bottomMargin = Utils.dip2px(mContext, 100);
            }
        }

        // The container is cleared first so that running init again does not stack content.
        mContainerLayout.removeAllViews();
        if (adStyle.equals(BCStyleCode.GIF)) {
            mWebView = new CustomerWebView(mContext);
            String url = BCApi.getInstance(mContext).getImageUrl(mData);
            if (!StringUtils.getInstance().isNullOrEmpty(url)) {
                // The GIF is wrapped in HTML. Taps in the web view go only to the customer
                // listener, not through handlerClick.
                String html = Utils.getGifHtml(mContext, url, true);
                if (!StringUtils.getInstance().isNullOrEmpty(html)) {
                    mWebView.setData(html, new CustomerWebView.OnWebViewClickListener() {
                        @Override
                        public void onClick() {
                            if (mCustomerClickListener != null) {
                                mCustomerClickListener.onCustomerClick(mData);
                            }
                        }
                    });
                }
            }
            mWebView.setGifWebViewBg();
            mContainerLayout.addView(mWebView, params);
        } else if (adStyle.equals(BCStyleCode.IMG)) {
            mIconIv = new ImageView(mContext);
            mIconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String imgUrl = BCApi.getInstance(mContext).getImageUrl(mData);
            // ImageUtils.show receives this class's handler, whose switch ignores every code
            // except the countdown.
            ImageUtils.show(mContext, imgUrl, mHandler, mIconIv);
            mContainerLayout.addView(mIconIv, params);
        } else if (adStyle.equals(BCStyleCode.MP4)) {
            // On a hot start nothing is added, so the container stays empty while the countdown
            // still runs.
            if (!mIsHotOpen) {
                VideoCacheManager videoCacheManager = new VideoCacheManager();
                videoCacheManager.setContext(mContext);
                videoCacheManager.setMediaPath(BCApi.getInstance(mContext).getMediaUrl(mData));
                String videoPath = videoCacheManager.getLocalPath();
                // An uncached video returns before the countdown starts, so no timer runs and the
                // controls stay hidden.
                if (StringUtils.getInstance().isNullOrEmpty(videoPath)) {
                    mJumpTv.setVisibility(View.GONE);
                    mCountDownTv.setVisibility(View.GONE);
                    mAdCornerMarker.setVisibility(View.GONE);
                    return;
                }
                mPlayerView = new BCOpenAdPlayerView(mContext);
                // The player is also published in BCPlayerInstance so that stop can release it
                // through BCPlayerInstance.release.
                BCPlayerInstance.mPlayerView = mPlayerView;
                mPlayerView.setIsContinue(false);
                mPlayerView.create();
                mPlayerView.setData(mData);
                mPlayerView.setVideoSource(videoPath);
                mPlayerView.setShareListener(mShareListener);
                // Each end-of-playback, reload, leave or destroy event tears the splash down
                // through stop. The other callbacks do nothing.
                mPlayerView.setListener(new BCPlayerAbstractVideoView.BCPlayerAbstractVideoListener() {
                    @Override
                    public void onPrepared() {

                    }

                    @Override
                    public void onNetChanged(String type) {

                    }

                    @Override
                    public void onDestroy() {
                        stop();
                    }

                    @Override
                    public void onZoomIn() {

                    }

                    @Override
                    public void onZoomOut() {

                    }

                    @Override
                    public void onRemoveFromSuperView() {
                        stop();
                    }

                    @Override
                    public void onComplete() {
                        stop();
                    }

                    @Override
                    public void onReload() {
                        stop();
                    }

                    @Override
                    public void onEnterHome() {
                        stop();
                    }
                });
                // A surface tap passes true, so an ad in the all.F_OPEN space still forwards in
                // handlerClick.
                mPlayerView.setOnSurfaceClickListener(new BCOpenAdPlayerView.OnSurfaceClickListener() {
                    @Override
                    public void onClick() {
                        handlerClick(true);
                    }
                });
                mContainerLayout.addView(mPlayerView, params);
            }
        }

        // A positive second from the data sets the countdown length; zero or less keeps the
        // current value, 5 by default.
        if (mData != null && mData.second > 0) {
            mCountDown = mData.second;
        }
        mCountDownTv.setText(mCountDown + "");
        // The first tick comes one second after the initial value is shown.
        mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
    }

    public interface OnJumpListener {
        void onJump();
    }

    public void setJumpListener(OnJumpListener onJumpListener) {
        this.mJumpListener = onJumpListener;
    }

    /**
     * 设置是否是热启动开屏
     */
    public void setIsHotOpen(boolean hotOpen) {
        mIsHotOpen = hotOpen;
    }

    @Override
    public void stop() {
        super.stop();
        // Pending ticks are cancelled first so the countdown no longer touches a view that is
        // being torn down.
        mHandler.removeMessages(HANDLER_COUNT_DOWN);
        // Any teardown exception is caught and printed so the references below are still cleared.
        try {
            BCPlayerInstance.release();
            if (mWebView != null) {
                mWebView.destroy();
            }
            mContainerLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both the local and the shared player references are dropped so this view no longer holds
        // the player after stop.
        if (mPlayerView != null) {
            mPlayerView = null;
        }
        if (BCPlayerInstance.mPlayerView != null) {
            BCPlayerInstance.mPlayerView = null;
        }
    }
}
