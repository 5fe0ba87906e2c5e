/*
 * Shows a video ad's cover at 16:9 of the screen width. Tapping start places a fresh
 * BCAdPlayerView over the cover. Most player events end playback through close, which removes that
 * view and releases the process-wide player only if this view still owns it. Zoom-out reads the
 * position, tears down the inline player and hands the ad and position to MediaPlayActivity. At
 * most one inline player exists per instance because play always closes first.
 */
package cn.zenvabex.bc.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenvabex.bc.activities.MediaPlayActivity;
import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.player.widget.BCAdPlayerView;
import cn.zenvabex.bc.player.widget.BCPlayerAbstractVideoView;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.Utils;

/**
 * A video feed ad: the cover with a start button; start plays it in the row, zoom goes on full
 * screen in MediaPlayActivity from the same position.
 */
public class BCFeedMediaView extends BCView {

    private RelativeLayout mCoverLayout;
    private BCAdPlayerView mPlayerView;
    private BCFeedView.OnBizPlayerViewZoomListener mZoomListener;

    public BCFeedMediaView(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "bc_layout_focus_media");
    }

    @Override
    public void setData(BCData adData) {
        // super.setData is expected to inflate mRootView and keep mData, since both are used right
        // after.
        super.setData(adData);
        int width = BCConfigUtils.getScreenWidth();
        mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_cover"));
        // For example, a screen width of 1080 gives a height of 1080*9/16 = 607 (integer division
        // drops .5). A width of 0 collapses the cover.
        mCoverLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 9 / 16));
        ImageView cover = (ImageView) mRootView.findViewById(Utils.getId(mContext, "cdv_icon"));
        ImageUtils.setImage(mContext, BCApi.getInstance(mContext).getImageUrl(adData), cover, 0, 0);
        mRootView.findViewById(Utils.getId(mContext, "iv_start")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    public void setBizZoomListener(BCFeedView.OnBizPlayerViewZoomListener listener) {
        mZoomListener = listener;
    }

    private void play() {
        // Closing first drops any earlier player, so repeated taps never stack two players in the
        // cover.
        close();
        mPlayerView = new BCAdPlayerView(mContext);
        mPlayerView.create();
        mPlayerView.setData(mData);
        mPlayerView.setShareListener(mShareListener);
        mPlayerView.setListener(new BCPlayerAbstractVideoView.BCPlayerAbstractVideoListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onReload() {
                close();
            }

            @Override
            public void onRemoveFromSuperView() {
                close();
            }

            @Override
            public void onZoomIn() {
            }

            @Override
            public void onZoomOut() {
                // The position is read before close, which may release the shared player, so full
                // screen resumes where inline playback stopped.
                int position = BCPlayerInstance.getCurrentPosition();
                if (mZoomListener != null) {
                    // The zoom listener is told before the inline player is removed and the
                    // activity opens.
                    mZoomListener.onZoomOut();
                }
                close();
                MediaPlayActivity.forward(mContext, mData, mShareListener, position);
            }

            @Override
            public void onEnterHome() {
                close();
            }

            @Override
            public void onDestroy() {
                close();
            }

            @Override
            public void onNetChanged(String netChangeState) {
            }

            @Override
            public void onComplete() {
                close();
            }
        });
        // The player fills the cover layout and is drawn above the cover image, which stays
        // underneath.
        mCoverLayout.addView(mPlayerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Stops the video and shows the cover again. */
    public void close() {
        if (mPlayerView != null) {
            BCPlayerAbstractVideoView playerView = mPlayerView;
            // The field is cleared before the removal so that a listener callback calling close
            // again during removal finds nothing to do.
            mPlayerView = null;
            mCoverLayout.removeView(playerView);
            // The shared player may meanwhile belong to another view, for example the full-screen
            // one; it is released only if this view still owns it.
            if (BCPlayerInstance.mPlayerView == playerView) {
                BCPlayerInstance.release();
            }
        }
    }
}
