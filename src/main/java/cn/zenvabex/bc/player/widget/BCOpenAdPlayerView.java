/*
 * Plays one video for an opening screen on a SurfaceView, with a volume button and click
 * callbacks, on top of the base view's player lifecycle. The caller sets the source with
 * setVideoSource before the surface appears. On the first surfaceCreated the base class calls
 * createPlayer, which configures the shared BCPlayerInstance and prepares it asynchronously. The
 * base onPrepared then posts a message whose handler runs prepared(), which starts playback, shows
 * the volume icon and sizes the surface to the screen width. The volume button and onVolumnChanged
 * coordinate through the static mManual and mLastVolumn fields on BCPlayerInstance.
 */
package cn.zenvabex.bc.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;

public class BCOpenAdPlayerView extends BCPlayerAbstractVideoView {

    private ImageView mVolumeIv;
    private RelativeLayout mVolumeLayout;
    private OnSurfaceClickListener mOnSurfaceClickListener;
    /**
     * Path or URL passed to setDataSource. It must be set before the surface is created, because
     * createPlayer does nothing while it is null or empty.
     */
    private String mVideoSource;

    public BCOpenAdPlayerView(Context context) {
        super(context);
    }

    public BCOpenAdPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives clicks on the root view only; clicks that land on the surface are routed by the
     * surface's own listener instead.
     */
    public void setOnSurfaceClickListener(OnSurfaceClickListener listener) {
        mOnSurfaceClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return Utils.getLayoutId(mContext, "bc_open_player_view");
    }

    @Override
    protected void initViews() {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSurfaceClickListener != null) {
                    mOnSurfaceClickListener.onClick();
                }
            }
        });

        mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(mContext, "surfaceView"));
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerClick(true);
            }
        });

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));
        mVolumeLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));

        mVolumeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Marks the change as made by the button, so the onVolumnChanged callback that
                // follows does not store the level in mLastVolumn; that callback clears the flag
                // again.
                BCPlayerInstance.mManual = true;
                int volume = BCManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Passes true while the stream is audible. The icon is then switched to the off
                // drawable, or to the on drawable when the stream was silent.
                BCPlayerInstance.setCurrentVolumn(mContext, volume != 0);
                if (volume != 0) {
                    mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "bc_open_volumn_off"));
                } else {
                    mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "bc_open_volumn_on"));
                }

            }
        });
    }

    @Override
    public void setControlViewVisibility(int visibility) {
    }

    @Override
    public void setData(BCData model) {
        mData = model;
    }

    @Override
    public void setVideoHeight(int height) {
        // Ignores the argument and keeps mHeight at 0, so the base resetVideoView returns early
        // for this view and sizing is left to videoSizeChanged.
        mHeight = 0;
    }

    @Override
    protected void createPlayer(SurfaceHolder holder) {
        try {
            // Both early returns leave the whole method, so the volume reset at the end is
            // skipped.
            if (holder == null) {
                return;
            }
            if (StringUtils.getInstance().isNullOrEmpty(mVideoSource)) {
                return;
            }
            try {
                // Follows MediaPlayer's state order: reset to idle, attach the surface and
                // listeners, then set the source and prepare asynchronously, so onPrepared cannot
                // arrive before this view is registered. No video-size listener is set on this
                // path; size is applied in prepared().
                BCPlayerInstance.getNewInstance();
                BCPlayerInstance.reset();
                BCPlayerInstance.setDisplay(holder);
                BCPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
                BCPlayerInstance.setOnBufferingUpdateListener(this);
                BCPlayerInstance.setOnPreparedListener(this);
                BCPlayerInstance.setOnCompletionListener(this);
                BCPlayerInstance.setOnErrorListener(this);
                BCPlayerInstance.setOnInfoListener(this);
                BCPlayerInstance.setDataSource(mVideoSource);
                BCPlayerInstance.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while configuring the player asks the owner to reload.
                if (mListener != null) {
                    mListener.onReload();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both a successful and a failed setup: it calls setCurrentVolumn with false
        // and refreshes the icon from the current music-stream volume.
        BCPlayerInstance.setCurrentVolumn(mContext, false);
        setVolumeIv(BCManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void timerTaskUpdate() {
        try {
            // Called from the Timer thread every 500 ms. It only posts a message, so any progress
            // work runs on the handler's thread, and only while playing.
            if (BCPlayerInstance.isPlaying()) {
                mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateProgress() {

    }

    @Override
    protected void prepared() {
        // The base version starts playback and restores any saved position. Here start is called
        // again and the surface is sized once the video dimensions are known.
        super.prepared();
        mVolumeIv.setVisibility(View.VISIBLE);
        BCPlayerInstance.start();
        videoSizeChanged();
    }

    @Override
    protected void hiddenController() {
    }

    @Override
    public void onViewPause() {
        BCPlayerInstance.pause();
    }

    @Override
    public void onViewResume() {
        // Clears the flag set by onEnterHome so that the base handler's loading toast can show
        // again.
        mIsEnterHome = false;
        BCPlayerInstance.resume();
        setVolumeIv(BCManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onViewDestroy() {
        // Releases the shared player first, then tells the listener that the view should be
        // removed.
        BCPlayerInstance.release();
        removeFromSuperView();
    }

    @Override
    public void reload() {
        if (mListener != null) {
            mListener.onReload();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoSizeChanged();
    }

    /** Stretches the surface to the screen width, keeping the video's aspect ratio, centered. */
    private void videoSizeChanged() {
        // Does nothing while the video size is unknown (0, as before the size is reported or for
        // audio only). Example: a 1280x720 video on a 1080-px-wide screen gives 720 * 1080 / 1280 =
        // 607 px high.
        int videoHeight = BCPlayerInstance.getVideoHeight();
        int videoWidth = BCPlayerInstance.getVideoWidth();
        if (videoWidth == 0) {
            return;
        }

        int screenWidth = BCConfigUtils.getScreenWidth();
        int realHeight = videoHeight * screenWidth / videoWidth;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, realHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(params);
    }

    @Override
    protected void handlerError(MediaPlayer mp, int what, int extra) {

    }

    @Override
    public void onVolumnChanged() {
        // Updates the icon after a system volume change. Only changes not started by the volume
        // button are remembered in mLastVolumn, and the flag is reset on every call, so one button
        // press exempts exactly one callback.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolumeIv(volume);

        if (!BCPlayerInstance.mManual) {
            BCPlayerInstance.mLastVolumn = volume;
        }

        BCPlayerInstance.mManual = false;
    }

    @Override
    public void onNetChanged() {

    }

    /**
     * Shows the off drawable only for volume 0; any positive level shows the on drawable.
     */
    private void setVolumeIv(int volume) {
        if (volume == 0) {
            mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_off"));
        } else {
            mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_on"));
        }
    }

    public void setVideoSource(String source) {
        mVideoSource = source;
    }

    public interface OnSurfaceClickListener {
        public void onClick();
    }

}
