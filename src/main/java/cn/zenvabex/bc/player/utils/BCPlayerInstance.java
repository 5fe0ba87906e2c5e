/*
 * Keeps one process-wide MediaPlayer in static state and wraps each call to it in a null check and
 * a try that logs and swallows exceptions, so callers never see a player failure. A view builds
 * playback by calling getNewInstance, then reset, setDisplay, the listener setters, setDataSource
 * and prepareAsync in that order. Each wrapper that touches the player does nothing while it is
 * null. The class also holds the attached player view, to which lifecycle, network, seek, volume
 * and barrage events are forwarded, and the volume saved on mute that unmuting restores. Position
 * and volume state are shared statics, so every view sees the same values.
 */
package cn.zenvabex.bc.player.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.player.widget.BCPlayerAbstractVideoView;

/**
 * 播放器管理类
 *
 */
public class BCPlayerInstance {
    /**
     * Null before the first getInstance or getNewInstance call and after release(); releaseMedia
     * and getNewInstance always leave a fresh player here.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Position in milliseconds captured by pause(); stop() and release() reset it to 0.
     */
    public static int mCurrentPosition = 0;
    /**
     * View that receives forwarded lifecycle, seek, network, volume and barrage calls; release()
     * stops its timer and clears it.
     */
    public static BCPlayerAbstractVideoView mPlayerView = null;
    /**
     * Used here only to receive volume change notifications alongside mPlayerView.
     */
    public static BCPlayerAbstractVideoView mLastPlayerView = null;
    /**
     * STREAM_MUSIC level to restore when unmuting; written on mute and, by views, on volume
     * changes not caused by the mute button.
     */
    public static int mLastVolumn = 0;
    /**
     * Raised before a programmatic volume change so the view's onVolumnChanged does not record
     * that change as mLastVolumn.
     */
    public static boolean mManual = false;
    /**
     * Wall-clock time of the last forwarded network change, used to throttle onNetChanged.
     */
    private static long mLastNetChangedTime = 0;
    /**
     * Only stored and read through setBizMediaPlaying and isBizMediaPlaying.
     */
    private static boolean mIsBizMediaPlay = false;

    /**
     * Muting saves the current music-stream level before setting it to 0; unmuting restores the
     * saved level, falling back first to the live level and then to a quarter of the maximum.
     */
    public static void setCurrentVolumn(Context context, boolean mute) {
        if (mute) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mLastVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The level is read through the context's AudioManager but written through
            // BCManager.mAudioManager.
            BCManager.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A saved level of 0 means nothing usable was stored, so the live level is tried next.
            if (mLastVolumn == 0) {
                mLastVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            if (mLastVolumn == 0) {
                AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Integer division, e.g. a maximum of 15 gives 3, so unmuting lands on an audible
                // level whenever the maximum is at least 4.
                mLastVolumn = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4;
            }

            AudioManager audioManager2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The restored level is applied through both AudioManager references.
            audioManager2.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolumn, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            BCManager.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolumn, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Lazily creates the shared player and leaves an existing one untouched, unlike
     * getNewInstance.
     */
    public static MediaPlayer getInstance() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setScreenOnWhilePlaying(true);
        }
        return mMediaPlayer;
    }

    /**
     * Stops and releases any existing player, then always creates a new one, even if stopping or
     * releasing threw; listeners and data source must be set again on the returned player.
     */
    public static MediaPlayer getNewInstance() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setScreenOnWhilePlaying(true);
        return mMediaPlayer;
    }

    /**
     * Tears the player down but leaves a new idle player in place, so isRelease() returns false
     * afterwards; only release() leaves it null.
     */
    public static void releaseMedia() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setScreenOnWhilePlaying(true);
    }

    /**
     * Returns 0 when there is no player or the query throws.
     */
    public static int getVideoWidth() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.getVideoWidth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getVideoHeight() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.getVideoHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnSeekCompleteListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void start() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The saved position is cleared even when there is no player.
     */
    public static void stop() {
        mCurrentPosition = 0;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same call as start(); used to continue after pause().
     */
    public static void resume() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void pause() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                // Saved after pausing because getCurrentPosition() below reports 0 whenever the
                // player is not playing.
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the attached view's timer, detaches it, clears the saved position and drops the
     * player, after which isRelease() returns true and each player wrapper is a no-op until a new
     * instance is created.
     */
    public static void release() {
        if (mPlayerView != null) {
            mPlayerView.stopTimer();
            mPlayerView = null;
        }
        mCurrentPosition = 0;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDisplay(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAudioStreamType(int streamType) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setAudioStreamType(streamType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reset() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnBufferingUpdateListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnPreparedListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnVideoSizeChangedListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnCompletionListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnErrorListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnInfoListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDataSource(String path) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDataSource(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Readiness is reported through the listener given to setOnPreparedListener, which must be set
     * before this call.
     */
    public static void prepareAsync() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the calling thread until the data source is prepared; failures are only logged.
     */
    public static void prepare() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPlaying() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns 0 unless playing, so a paused player reports 0 and the paused value lives in
     * mCurrentPosition. The isPlaying check sits outside the try, so an exception from it is not
     * caught here.
     */
    public static int getCurrentPosition() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                try {
                    return mMediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Like getCurrentPosition, 0 unless the player is playing.
     */
    public static int getDuration() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                try {
                    return mMediaPlayer.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    public static void seekTo(int msec) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The view is told the seek target even when there is no player to seek.
        if (mPlayerView != null) {
            mPlayerView.subscribeShotSocket(msec);
        }
    }

    public static void onViewPause() {
        if (mPlayerView != null) {
            mPlayerView.onViewPause();
        }
    }

    public static void onViewResume() {
        if (mPlayerView != null) {
            mPlayerView.onViewResume();
        }
    }

    public static void onViewDestroy() {
        if (mPlayerView != null) {
            mPlayerView.onViewDestroy();
        }
    }

    /**
     * Forwards at most once per second: a call 600 ms after a forwarded one is dropped, while one
     * 1000 ms or more later passes and restarts the window.
     */
    public static void onNetChanged() {
        if (System.currentTimeMillis() - mLastNetChangedTime >= 1000) {
            mLastNetChangedTime = System.currentTimeMillis();
            if (mPlayerView != null) {
                try {
                    mPlayerView.onNetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both views share one try, so an exception from the current view skips the last view.
     */
    public static void onVolumnChanged() {
        try {
            if (mPlayerView != null) {
                mPlayerView.onVolumnChanged();
            }

            if (mLastPlayerView != null) {
                mLastPlayerView.onVolumnChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEnterHome() {
        if (mPlayerView != null) {
            try {
                mPlayerView.onEnterHome();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the view's onEnterHome, the same call as onEnterHome().
     */
    public static void onBackInit() {
        if (mPlayerView != null) {
            try {
                mPlayerView.onEnterHome();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isBizMediaPlaying() {
        return mIsBizMediaPlay;
    }

    public static void setBizMediaPlaying(boolean isPlaying) {
        mIsBizMediaPlay = isPlaying;
    }

    /**
     * True only after release() or before any instance was created.
     */
    public static boolean isRelease() {
        return mMediaPlayer == null;
    }

    /**
     * No-op when no view is attached.
     */
    public static void setBarrageHost(String host) {
        if(mPlayerView != null) {
            mPlayerView.setBarrageHost(host);
        }
    }
}
