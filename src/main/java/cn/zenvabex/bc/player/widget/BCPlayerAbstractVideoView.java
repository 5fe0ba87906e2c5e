/*
 * Base class for SurfaceView video views. These views drive the shared static BCPlayerInstance
 * player and relay its events to a BCPlayerAbstractVideoListener. Control flows from
 * surfaceCreated to createPlayer (first surface) or getPlayer (reattach after surfaceDestroyed, or
 * when continuing), and then to onPrepared. onPrepared schedules the 500 ms timer, posts
 * MEDIA_PLAYER_PREPARED to mVideoHandler and sizes the surface. The handler runs all follow-up
 * work (prepared(), progress updates, hiding controls, reloads) on the thread that built the view;
 * the timer thread only posts to it. The flags mIsPrepared, mIsBuffering, mIsReload and
 * mIsEnterHome decide whether delayed messages still act when they fire.
 */
package cn.zenvabex.bc.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.view.BCView;
import cn.zenvabex.bc.widget.CustomerPlayerStateView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BCPlayerAbstractVideoView extends BCView
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    /**
     * Message codes for mVideoHandler; each one matches a case in handleMessage.
     */
    protected static final int MEDIA_PLAYER_PROGRESS_UPDATE = 1;
    protected static final int MEDIA_PLAYER_HIDDEN_CONTROL = 2;
    protected static final int MEDIA_PLAYER_ERROR = 3;
    protected static final int MEDIA_PLAYER_PREPARED = 4;
    protected static final int MEDIA_PLAYER_BUFFERING_EIGHT_SECOND = 5;
    protected static final int MEDIA_PLAYER_PREPARED_IN_THREE_SECOND = 6;
    protected static final int MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND = 7;
    /**
     * Delay in milliseconds (20 s) after buffering starts before a still-buffering player is
     * reloaded.
     */
    protected static final int MEDIA_PLAYER_RELOAD_DELAY_TIME = 20000;

    /**
     * Mode passed to resetVideoView on prepare and on size changes. 1 selects the branch based on
     * screen width and height; any other value sizes the surface from mHeight.
     */
    protected int mCurrentMode = 0;
    /**
     * Height in dp used by resetVideoView; 0 turns that resizing off.
     */
    protected int mHeight;

    protected SurfaceView mSurfaceView;
    protected SurfaceHolder mSurfaceHolder;

    /**
     * A java.util.Timer cannot be reused after cancel, and stopTimer also sets it to null, so
     * stopping ends timing for the rest of this view's life.
     */
    protected Timer mTimer = new Timer();
    protected boolean mIsContinue = false;

    public BCPlayerAbstractVideoView(Context context) {
        super(context);
        // Registers this view as the player's current view in a static field; each new instance
        // replaces the previous one.
        BCPlayerInstance.mPlayerView = this;
    }

    public BCPlayerAbstractVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BCPlayerInstance.mPlayerView = this;
    }

    protected abstract int getLayoutId();

    public abstract void setControlViewVisibility(int visibility);

    public void setIsContinue(boolean isContinue) {
        mIsContinue = isContinue;
    }

    public void setVideoHeight(int height) {
        mHeight = height;

    }

    protected abstract void updateProgress();

    protected abstract void timerTaskUpdate();

    @Override
    protected int getContentLayout() {
        return getLayoutId();
    }

    @Override
    public void create() {
        super.create();
        // initViews looks up children of the layout inflated by super.create, so it must run
        // second.
        initViews();
    }

    protected abstract void initViews();

    public void setListener(BCPlayerAbstractVideoListener listener) {
        mListener = listener;
    }

    protected BCPlayerAbstractVideoListener mListener;
    protected CustomerPlayerStateView mPlayerStateView;
    protected boolean mIsEnterHome = false;

    public void stopTimer() {
        try {
            // Set before cancelling, so a task run already in progress skips timerTaskUpdate.
            mIsTimerStop = true;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startTimer() {
        mIsTimerStop = false;
        try {
            // mIsTimerScheduled is only ever set to true in this class, so the task is scheduled
            // at most once. Once it is scheduled, later calls just clear mIsTimerStop so the
            // running task resumes calling timerTaskUpdate.
            if (!mIsTimerScheduled) {
                mIsTimerScheduled = true;
                mTimer.schedule(mTimerTask, 0, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BCPlayerAbstractVideoListener {
        public void onPrepared();

        public void onReload();

        public void onRemoveFromSuperView();

        public void onZoomIn();

        public void onZoomOut();

        public void onEnterHome();

        public void onDestroy();

        public void onNetChanged(String netChangeState);

        public void onComplete();

    }

    protected void prepared() {
        int width = BCPlayerInstance.getVideoWidth();

        // Acts only once both video dimensions are known. The seek listener restarts playback
        // after each seek and re-arms the 2 s hide-controls message.
        if (BCPlayerInstance.getVideoHeight() != 0 && width != 0) {
            BCPlayerInstance.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    BCPlayerInstance.start();
                    mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                    mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
                }
            });
            BCPlayerInstance.start();
            // A saved position, for example 15000 ms, is restored 10 ms after start and then reset
            // to 0 so that a later prepare starts from the beginning.
            if (BCPlayerInstance.mCurrentPosition > 0) {
                mVideoHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        BCPlayerInstance.seekTo(BCPlayerInstance.mCurrentPosition);
                        BCPlayerInstance.mCurrentPosition = 0;
                    }
                }, 10);
            }
        }
    }

    public void destroy() {
        try {
            BCPlayerInstance.release();
            mVideoHandler.removeMessages(MEDIA_PLAYER_PROGRESS_UPDATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Schedules the 500 ms timer if startTimer has not done so. The null checks are needed
        // because stopTimer may have cleared both objects.
        if (!mIsTimerScheduled) {
            if (mTimer != null) {
                if (mTimerTask != null) {
                    mIsTimerScheduled = true;
                    mTimer.schedule(mTimerTask, 0, 500);
                }
            }
        }
        mIsPrepared = true;
        // Preparation has finished, so any pending slow-load toast and reload checks are dropped.
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
        setControlViewVisibility(View.VISIBLE);
        // prepared() runs later from the handler, after onPrepared returns, rather than inline.
        mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PREPARED);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
        if (mListener != null) {
            mListener.onPrepared();
        }
        // Starts playback at once; prepared() may call start again, which leaves a playing player
        // playing.
        BCPlayerInstance.start();

        resetVideoView(mCurrentMode);
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Does nothing while mHeight or the video height is 0. Otherwise the surface is centred with
     * equal side margins. Example: ratio 16/9, a 200 dp height at density 3 gives 600 px, so
     * realWidth = 1066; on a 1080-px screen each margin is (1080 - 1066) / 2 = 7.
     */
    public void resetVideoView(int mode) {

        if (mHeight == 0) {
            return;
        }
        int videoHeight = BCPlayerInstance.getVideoHeight();
        int videoWidth = BCPlayerInstance.getVideoWidth();
        if (videoHeight == 0) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        int screenHeight = BCConfigUtils.getScreenHeight();
        int screenWidth = BCConfigUtils.getScreenWidth();

        // Float division keeps the fraction; integer division would turn a 16/9 ratio into 1.
        float ratio = (float) videoWidth / videoHeight;
        if (mode == 1) {
            // Mode 1 scales the width from the screen width and centres it against the screen
            // height.
            int realWidth = (int) (ratio * screenWidth);
            int leftRight = (screenHeight - realWidth) / 2;
            params.setMargins(leftRight, 0, leftRight, 0);
            mSurfaceView.setLayoutParams(params);
        } else {
            if (mHeight != 0) {
                int realWidth = (int) (ratio * Utils.dip2px(mContext, mHeight));
                int leftRight = (screenWidth - realWidth) / 2;
                params.setMargins(leftRight, 0, leftRight, 0);
                mSurfaceView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops progress work when playback ends. This also runs after errors, because onError
        // returns false.
        mVideoHandler.removeMessages(MEDIA_PLAYER_PROGRESS_UPDATE);
        if (mListener != null) {
            mListener.onComplete();
        }
        stopTimer();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mHasCreated is set in surfaceDestroyed, so a recreated surface reattaches the existing
        // player instead of building a new one; mIsContinue forces the same path even for the
        // first surface.
        if (mHasCreated || mIsContinue) {
            getPlayer(holder);
        } else {
            createPlayer(holder);
        }
    }

    protected abstract void createPlayer(SurfaceHolder holder);

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasCreated = true;
        // The display surface is going away, so playback is paused; the player itself is kept for
        // getPlayer.
        BCPlayerInstance.pause();
    }

    public void getPlayer(SurfaceHolder holder) {
        if (holder == null) {
            return;
        }
        try {
            // Unlike createPlayer, this sets no data source and does not prepare. It only rebinds
            // the display and listeners, including the video-size listener. Any exception falls
            // back to a full createPlayer.
            startTimer();
            BCPlayerInstance.getInstance();
            BCPlayerInstance.setDisplay(holder);
            BCPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
            BCPlayerInstance.setOnBufferingUpdateListener(this);
            BCPlayerInstance.setOnPreparedListener(this);
            BCPlayerInstance.setOnCompletionListener(this);
            BCPlayerInstance.setOnErrorListener(this);
            BCPlayerInstance.setOnInfoListener(this);
            BCPlayerInstance.setOnVideoSizeChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            createPlayer(holder);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handlerError(mp, what, extra);
        // Returning false makes MediaPlayer call the completion listener as well, so onCompletion
        // follows every error.
        return false;
    }

    protected abstract void handlerError(MediaPlayer mp, int what, int extra);

    public void bufferStart() {
        if (mPlayerStateView != null) {
            mPlayerStateView.setVisibility(View.VISIBLE);
            mPlayerStateView.start();
        }
    }

    public void bufferEnd() {
        if (mPlayerStateView != null) {
            mPlayerStateView.stop();
            mPlayerStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Reload if buffering has not ended within MEDIA_PLAYER_RELOAD_DELAY_TIME
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            bufferStart();
            mIsBuffering = true;
            mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND, MEDIA_PLAYER_RELOAD_DELAY_TIME);
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            bufferEnd();
            mIsBuffering = false;
            mVideoHandler.removeMessages(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
            break;
        }
        // false reports the info event as not handled.
        return false;
    }

    public void removeFromSuperView() {
        if (mListener != null) {
            mListener.onRemoveFromSuperView();
        }
    }

    public void onEnterHome() {
        mIsEnterHome = true;
        if (mListener != null) {
            mListener.onEnterHome();
        }
    }

    public void removeAllMessages() {
        if (mVideoHandler != null) {
            try {
                mVideoHandler.removeMessages(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_ERROR);
                mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PROGRESS_UPDATE);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        resetVideoView(mCurrentMode);
    }

    /**
     * Created without a Looper, so it runs on the thread that constructs the view; timer callbacks
     * reach the views only through this handler.
     */
    Handler mVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MEDIA_PLAYER_PROGRESS_UPDATE:
                if (BCPlayerInstance.isPlaying()) {
                    updateProgress();
                }
                break;
            case MEDIA_PLAYER_HIDDEN_CONTROL:
                hiddenController();
                break;
            case MEDIA_PLAYER_ERROR: {
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                // mIsReload suppresses the loading toast while a reload is under way.
                mIsReload = true;
                reload();
                break;
            }
            case MEDIA_PLAYER_PREPARED:
                prepared();
                break;
            case MEDIA_PLAYER_BUFFERING_EIGHT_SECOND:
                // Acts only if buffering is still in progress when the 20 s delay expires.
                if (mIsBuffering) {
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                    reload();
                }
                break;
            case MEDIA_PLAYER_PREPARED_IN_THREE_SECOND:
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                // Shows a short loading toast only if the player is still unprepared, the app has
                // not gone home, no reload is under way and the player has not been released.
                if (!mIsPrepared && !mIsEnterHome && !mIsReload && !BCPlayerInstance.isRelease()) {
                    Toast.makeText(mContext, "视频加载中，请稍候", Toast.LENGTH_SHORT).show();
                }
                break;
            case MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND:
                // Still unprepared at this check: cancels both load checks, marks a reload and
                // asks the subclass to reload.
                if (!mIsPrepared) {
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                    mIsReload = true;
                    reload();
                }
                break;
            default:
                break;
            }
        }
    };

    protected abstract void hiddenController();

    public abstract void onViewPause();

    public abstract void onViewResume();

    public abstract void onViewDestroy();

    public abstract void reload();

    /**
     * Becomes true after the first surfaceDestroyed and decides between createPlayer and getPlayer
     * in surfaceCreated.
     */
    private boolean mHasCreated = false;
    protected boolean mIsReload = false;
    private boolean mIsBuffering = false;
    protected boolean mIsPrepared = false;
    protected boolean mIsTimerScheduled = false;
    protected boolean mIsTimerStop = false;
    protected boolean mIsErrorRetry = false;

    protected TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread. mIsTimerStop lets stopTimer silence the task even before
            // cancel takes effect.
            if (!mIsTimerStop) {
                timerTaskUpdate();
            }
        }
    };

    public abstract void onNetChanged();

    public abstract void onVolumnChanged();

    public void setBarrageHost(String topUrl) {

    }

    public void subscribeShotSocket(final int offset) {
    }
}
