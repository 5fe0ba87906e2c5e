/*
 * Plays an ad video on the shared player held by BCPlayerInstance, with countdown, skip, mute,
 * detail and zoom controls. setData resolves the media URL and whether a detail target exists.
 * createPlayer, given a surface holder, arms prepare watchdogs, builds a fresh player and starts
 * asynchronous preparation with this view as each listener. While playing, the timer posts
 * progress messages, and updateProgress turns position and duration into the remaining seconds. A
 * first player error rebuilds the player, and skip, zoom, reload and network loss are reported to
 * mListener.
 */
package cn.zenvabex.bc.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.constant.BCConstant.BCAppConstant;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.NetworkUtils;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.widget.CustomerPlayerStateView;

/**
 * 广告播放器
 *
 */
public class BCAdPlayerView extends BCPlayerAbstractVideoView {

    /**
     * Visible only after setScreenMode gets mode 1; tapping it returns to mode 0.
     */
    private RelativeLayout mBackLayout;
    private TextView mCountDownTv;
    private ImageView mDividerIv;
    private TextView mSkipTv;
    private ImageView mVolumeIv;
    private RelativeLayout mViewDetailLayout;
    private RelativeLayout mZoomLayout;
    private ImageView mZoomIv;
    /**
     * URL resolved in setData and handed to the player in createPlayer, so setData must run first.
     */
    private String mVideoSource;

    public BCAdPlayerView(Context context) {
        super(context);
    }

    public BCAdPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void timerTaskUpdate() {
        try {
            if (BCPlayerInstance.isPlaying()) {
                mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        // Views are looked up by resource name through Utils rather than generated IDs.
        return Utils.getLayoutId(mContext, "bc_player_view");
    }

    @Override
    protected void initViews() {
        mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
        mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
        mPlayerStateView.setState(0);
        mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(mContext, "surfaceView"));
        mSurfaceHolder = mSurfaceView.getHolder();
        // This view receives the holder's lifecycle callbacks.
        mSurfaceHolder.addCallback(this);

        mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
        mBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 hides this back control and switches the zoom icon before the listener is
                // told.
                setScreenMode(0);

                if (mListener != null) {
                    mListener.onZoomIn();
                }
            }
        });

        mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_count_down"));
        mDividerIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_divider"));
        mSkipTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_skip"));
        mSkipTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener is told first, then the progress timer is stopped.
                    mListener.onDestroy();
                }
                stopTimer();
            }
        });

        RelativeLayout volumeLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));
        mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));
        volumeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置音量
                BCPlayerInstance.mManual = true;

                // mManual is raised first so that an onVolumnChanged triggered by this change
                // keeps mLastVolumn; a current level of 0 counts as muted and restores the saved
                // level, any other level mutes.
                int currentVolume = BCManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (currentVolume == 0) {
                    BCPlayerInstance.setCurrentVolumn(mContext, false);
                    // The icon is set here directly rather than left to onVolumnChanged.
                    mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_selector"));
                } else {
                    BCPlayerInstance.setCurrentVolumn(mContext, true);
                    mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_off_selector"));
                }
            }
        });

        mViewDetailLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_view_detail"));
        mViewDetailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerClick(true);
            }
        });

        mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
        mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
        mZoomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // In mode 1 the zoom button asks to zoom in, otherwise to zoom out; the mode
                    // itself changes only through setScreenMode.
                    if (mCurrentMode == 1) {
                        mListener.onZoomIn();
                    } else {
                        mListener.onZoomOut();
                    }
                }
            }
        });

        mRootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch events unconsumed so they reach other handlers.
                return false;
            }
        });
    }

    /**
     * No controls are toggled here; the ad controls stay as laid out.
     */
    @Override
    public void setControlViewVisibility(int state) {

    }

    @Override
    public void setData(BCData data) {
        this.mData = data;

        mVideoSource = BCApi.getInstance(mContext).getMediaUrl(mData);

        // The returned flag decides the detail button's visibility; INVISIBLE keeps its space in
        // the layout.
        boolean isExistsDetail = BCManager.getInstance(mContext).forwardAdDetailWithoutAction(mContext, mData, false);

        if (isExistsDetail) {
            mViewDetailLayout.setVisibility(View.VISIBLE);
        } else {
            mViewDetailLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setVideoHeight(int height) {
        // The argument is ignored and the stored height is always 0.
        mHeight = 0;
    }

    @Override
    protected void updateProgress() {
        // Remaining whole seconds are duration minus position, each truncated, e.g. 15500 ms and
        // 3200 ms give 15 - 3 = 12, shown as "12秒".
        try {
            int current = BCPlayerInstance.getCurrentPosition();
            int duration = BCPlayerInstance.getDuration();
            int currentSec = current / 1000;
            int durationSec = duration / 1000;
            int value = durationSec - currentSec;

            mDividerIv.setVisibility(View.VISIBLE);
            mCountDownTv.setVisibility(View.VISIBLE);
            // Both branches above 60 seconds format with Utils.secToTime; 60 or fewer show a plain
            // seconds count.
            if (value > 60 * 60) {
                String countDown = Utils.secToTime(value);
                mCountDownTv.setText(countDown);
            } else if (value > 60) {
                String countDown = Utils.secToTime(value);
                mCountDownTv.setText(countDown);
            } else if (value == 0) {
                mCountDownTv.setText(1 + "秒");
            } else {
                mCountDownTv.setText(value + "秒");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
        }
    }

    @Override
    protected void createPlayer(SurfaceHolder holder) {
        // Without a holder there is no surface to draw on, so nothing is scheduled or built.
        if (holder == null) {
            return;
        }

        // Pending prepare watchdogs are removed first, so repeated calls, including the rebuild
        // after an error, do not stack timers.
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);

        // Armed before building, so even a player that never reports prepared triggers these
        // messages at 3 s and after MEDIA_PLAYER_RELOAD_DELAY_TIME.
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000L);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, MEDIA_PLAYER_RELOAD_DELAY_TIME);

        try {
            // Releases any player left by an earlier call before creating a new one, then resets
            // it to the idle state that setDisplay and setDataSource need.
            BCPlayerInstance.getNewInstance();
            BCPlayerInstance.reset();
            BCPlayerInstance.setDisplay(holder);
            BCPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // This view handles buffering, prepared, completion, error and info callbacks; they
            // are registered before prepareAsync so the prepared callback cannot be missed.
            BCPlayerInstance.setOnBufferingUpdateListener(this);
            BCPlayerInstance.setOnPreparedListener(this);
            BCPlayerInstance.setOnCompletionListener(this);
            BCPlayerInstance.setOnErrorListener(this);
            BCPlayerInstance.setOnInfoListener(this);

            BCPlayerInstance.setDataSource(mVideoSource);
            BCPlayerInstance.prepareAsync();
        } catch (Exception e) {
            // The BCPlayerInstance wrappers catch and log their own exceptions, so this reload
            // path runs only for failures thrown outside them.
            e.printStackTrace();
            if (mListener != null) {
                mListener.onReload();
            }
        }
        // Syncs the mute icon with the current music volume after each build.
        setVolumeIv(BCManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Mode 1 shows the back control and the zoom-in icon; any other value hides back and shows
     * zoom-out. The zoom button reads the same mode.
     */
    public void setScreenMode(int mode) {
        mCurrentMode = mode;
        if (mode == 1) {
            mBackLayout.setVisibility(View.VISIBLE);
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
        } else {
            mBackLayout.setVisibility(View.INVISIBLE);
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
        }
    }

    @Override
    protected void hiddenController() {
    }

    @Override
    protected void handlerError(MediaPlayer mp, int what, int extra) {
        // The first player error rebuilds the whole player on the same holder and reschedules
        // the prepare watchdogs; a further one reloads through MEDIA_PLAYER_ERROR.
        if (mIsErrorRetry) {
            mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_ERROR);
            return;
        }
        // The flag is raised before the rebuild, so an error from the rebuilt player takes the
        // MEDIA_PLAYER_ERROR path.
        mIsErrorRetry = true;
        createPlayer(mSurfaceHolder);
    }

    @Override
    public void onViewPause() {
        // Pausing also stores the position in BCPlayerInstance.mCurrentPosition.
        BCPlayerInstance.pause();
    }

    @Override
    public void onViewResume() {
        mIsEnterHome = false;
        // start is called on the existing player without preparing again.
        BCPlayerInstance.resume();
        // The volume may have changed while paused, so the icon is re-read.
        setVolumeIv(BCManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onViewDestroy() {
        // release() stops the attached view's timer and detaches it from BCPlayerInstance before
        // this view is removed.
        BCPlayerInstance.release();
        removeFromSuperView();
    }

    @Override
    public void onNetChanged() {
        // With no network the ad is ended through onComplete; otherwise only the network type is
        // announced.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {//网络断开
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            if (mListener != null) {
                try {
                    mListener.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String net = BCConfigUtils.getNet(mContext);
            // Connected but with no recorded type, the no-network toast is shown without ending
            // playback.
            if (StringUtils.getInstance().isNullOrEmpty(net)) {
                Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            } else if (net.equals(BCAppConstant.NET_TYPE_WIFI)) {
                Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onVolumnChanged() {
        // Volume changes from elsewhere are stored as mLastVolumn, so a later unmute restores
        // them; a change flagged by mManual from the mute button is not stored, and the flag is
        // then cleared so only that one notification is skipped.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolumeIv(volume);
        if (!BCPlayerInstance.mManual) {
            BCPlayerInstance.mLastVolumn = volume;
        }

        BCPlayerInstance.mManual = false;
    }

    private void setVolumeIv(int volume) {
        // Level 0 shows the muted icon; any other level shows the sound icon.
        if (volume == 0) {
            mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_off_selector"));
        } else {
            mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_selector"));
        }
    }

    @Override
    public void reload() {
        // Reloading is left to the listener; the view itself does not rebuild the player here.
        if (mListener != null) {
            mListener.onReload();
        }
    }
}
