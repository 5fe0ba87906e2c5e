/*
 * Shows one BCData item in a full-screen player. forward() puts the item and a start position into
 * an Intent and leaves the share listener in BCManager; onCreate reads them back, builds the views
 * and starts playback at once. startPlay() builds a fresh BCAdPlayerView and stores it in the
 * static BCPlayerInstance.mPlayerView, so the static pause, resume, seek and destroy calls act on
 * it. The player listener switches between the loading spinner, the reload button and the visible
 * player, and most of its callbacks end the screen through close(). A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS passes home-key presses to the player while the activity is alive.
 */
package cn.zenvabex.bc.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.listeners.OnShareListener;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.player.widget.BCAdPlayerView;
import cn.zenvabex.bc.player.widget.BCPlayerAbstractVideoView;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.widget.CircleImageView;

public class MediaPlayActivity extends Activity {
    private static final String INTENT_ADDATA = "INTENT_ADDATA";
    private static final String INTENT_POSITION = "INTENT_POSITION";
    private BCData mData = null;
    private View mRootView;
    private RelativeLayout mBackLayout;
    private BCAdPlayerView mAdPlayerView;
    private ImageView mStartIv;
    private ImageView mReloadIv;
    private RelativeLayout mPlayLayout;
    private RelativeLayout mCoverLayout;
    private CircleImageView mCircleImageView;
    private OnShareListener mOnShareListener;
    /**
     * Start offset taken from INTENT_POSITION; it falls back to 0 when the extra is absent.
     */
    private int mCurrentPosition = 0;

    /**
     * Does nothing when context or data is null. The listener is stored in the BCManager singleton
     * rather than the Intent, and initData fetches it back, so a second forward before that point
     * replaces the first listener.
     */
    public static void forward(Context context, BCData data, OnShareListener onShareListener, int currentPosition) {
        if (context != null && data != null) {
            Intent intent = new Intent(context, MediaPlayActivity.class);
            intent.putExtra(INTENT_ADDATA, data);
            intent.putExtra(INTENT_POSITION, currentPosition);
            BCManager.getInstance(context).setCurretMediaShareListener(onShareListener);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        registerReceiver(mHomeKeyEventReceiver, intentFilter);
        mData = (BCData) getIntent().getSerializableExtra(INTENT_ADDATA);
        mCurrentPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
        // initViews must run first: initData and startPlay use mPlayLayout, mCoverLayout and the
        // indicator views that it assigns.
        initViews();
        initData();
    }

    private void initViews() {
        // Layout and view ids are looked up by name at run time, so a renamed resource gives a
        // null view and fails on first use.
        mRootView = LayoutInflater.from(this).inflate(Utils.getLayoutId(this, "bc_activity_mediaplayer"), null);
        setContentView(mRootView);
        mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_back"));
        mPlayLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_player"));
        mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_cover"));
        mStartIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_start"));
        mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_refresh"));
        mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(this, "iv_progress"));
        mCircleImageView.setResource(Utils.getDrawableId(this, "player_new_loading"));
        mStartIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start acts only while the player layout is hidden, so a tap during playback
                // cannot build a second player view.
                if (mPlayLayout.getVisibility() != View.VISIBLE) {
                    startPlay();
                }
            }
        });
        mReloadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the start button; after onReload the layout is hidden, so this tap
                // rebuilds the player.
                if (mPlayLayout.getVisibility() != View.VISIBLE) {
                    startPlay();
                }
            }
        });
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    private void initData() {
        mOnShareListener = BCManager.getInstance(this).getCurrentMediaShareListener();
        // The player stays invisible until onPrepared, so the cover image is what shows while
        // loading.
        mPlayLayout.setVisibility(View.INVISIBLE);
        int screenWidth = BCConfigUtils.getScreenWidth();
        // The cover keeps a 640:390 ratio with its height equal to the screen width: a width of
        // 1080 gives (int)(1.641 × 1080) = 1772 wide by 1080 high, centered and center-cropped.
        int coverWidth = (int) (640.0 / 390.0 * screenWidth);
        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(coverWidth, screenWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCoverLayout.removeAllViews();
        mCoverLayout.addView(cover, params);
        ImageUtils.setImage(this, BCApi.getInstance(this).getImageUrl(mData), cover, 0, 0);
        startPlay();
    }

    /**
     * Also runs from the start and reload taps. Each call drops the old player view and builds a
     * new one: create, data, portrait mode and share listener are set before the view is added,
     * and the callback listener is attached last.
     */
    private void startPlay() {
        BCPlayerInstance.setCurrentVolumn(this, false);
        mReloadIv.setVisibility(View.INVISIBLE);
        mStartIv.setVisibility(View.INVISIBLE);
        mCircleImageView.setVisibility(View.VISIBLE);
        mCircleImageView.start();
        mPlayLayout.removeAllViews();
        mAdPlayerView = new BCAdPlayerView(this);
        // Points the static player reference at this view, so onViewPause, onViewResume,
        // onViewDestroy and seekTo in this activity act on the newest player.
        BCPlayerInstance.mPlayerView = mAdPlayerView;
        mAdPlayerView.create();
        mAdPlayerView.setData(mData);
        mAdPlayerView.setScreenMode(Configuration.ORIENTATION_PORTRAIT);
        mAdPlayerView.setShareListener(mOnShareListener);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayLayout.addView(mAdPlayerView, params);
        mAdPlayerView.setListener(bcPlayerAbstractVideoListener);
    }

    /**
     * onComplete, onEnterHome, onZoomIn and onDestroy all end the screen through close();
     * onZoomOut, onRemoveFromSuperView and onNetChanged do nothing here.
     */
    private BCPlayerAbstractVideoView.BCPlayerAbstractVideoListener bcPlayerAbstractVideoListener = new BCPlayerAbstractVideoView.BCPlayerAbstractVideoListener() {

        @Override
        public void onReload() {
            // Releases the player before its view is removed; the reload button left visible lets
            // the user call startPlay again.
            BCPlayerInstance.release();
            mStartIv.setVisibility(View.INVISIBLE);
            mCircleImageView.setVisibility(View.INVISIBLE);
            mCircleImageView.stop();
            mReloadIv.setVisibility(View.VISIBLE);
            mPlayLayout.setVisibility(View.INVISIBLE);
            mPlayLayout.removeAllViews();
        }

        @Override
        public void onComplete() {
            MediaPlayActivity.this.close();
        }

        @Override
        public void onPrepared() {
            // Example: a forward call with position 15000 hides the spinner and buttons, then
            // resumes playback 15 seconds in.
            mStartIv.setVisibility(View.INVISIBLE);
            mReloadIv.setVisibility(View.INVISIBLE);
            mCircleImageView.setVisibility(View.INVISIBLE);
            mCircleImageView.stop();
            mPlayLayout.setVisibility(View.VISIBLE);
            // Only a positive position seeks; it is in milliseconds, as seekTo takes it.
            if (mCurrentPosition > 0) {
                BCPlayerInstance.seekTo(mCurrentPosition);
            }
        }

        @Override
        public void onEnterHome() {
            MediaPlayActivity.this.close();
        }

        @Override
        public void onZoomOut() {

        }

        @Override
        public void onZoomIn() {
            MediaPlayActivity.this.close();
        }

        @Override
        public void onRemoveFromSuperView() {

        }

        @Override
        public void onDestroy() {
            MediaPlayActivity.this.close();
        }

        @Override
        public void onNetChanged(String netChangeState) {

        }
    };


    /**
     * Back goes through close() so the player is torn down as well as the activity finished.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BCPlayerInstance.onViewResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close() has often already run from back or a listener callback, so onViewDestroy can be
        // called a second time here; close() catches any exception it throws.
        close();
        unregisterReceiver(mHomeKeyEventReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BCPlayerInstance.onViewPause();
    }

    /**
     * Finishes first, then destroys the player; exceptions from the teardown are printed and
     * swallowed so that closing always completes.
     */
    private void close() {
        MediaPlayActivity.this.finish();
        try {
            BCPlayerInstance.onViewDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "homekey" reason has an effect, and it goes to BCPlayerInstance.onEnterHome; every
     * other reason is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    BCPlayerInstance.onEnterHome();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
        }
    };
}
