/*
 * Fills a feed slot from the bound data. After the base create, it clears a container in the feed
 * layout and adds one child view chosen by ad style and content theme. The video case wins over
 * every theme. It is the only child kept in a field, so that stop can close it. A zoom listener
 * set before create is handed to that video view; setting one later does not reach a view that is
 * already built.
 */
package cn.zenvabex.bc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenvabex.bc.constant.BCConstant.BCStyleCode;
import cn.zenvabex.bc.constant.BCConstant.BCThemeCode;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.widget.CustomerBigImgView;
import cn.zenvabex.bc.widget.CustomerDownloadAppView;
import cn.zenvabex.bc.widget.CustomerLeftImgRightText;
import cn.zenvabex.bc.widget.CustomerWebView;

public class BCFeedView extends BCView {

    /**
     * Assigned only in the video branch of create.
     */
    private BCFeedMediaView mBCFeedMediaView;
    private LinearLayout mContainerLayout;
    /**
     * Copied into the video view only while create runs, so it must be set before create.
     */
    private OnBizPlayerViewZoomListener mOnBizPlayerViewZoomListener;

    public BCFeedView(Context context) {
        super(context);
    }

    public BCFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "bc_layout_feed_view");
    }

    @Override
    public void create() {
        // Without data, nothing is built, and even super.create is skipped.
        if (mData == null) {
            return;
        }
        super.create();
        mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
        // Clearing first means a second create replaces the earlier child instead of adding
        // another.
        mContainerLayout.removeAllViews();
        // With neither a style nor a theme, the container is left empty.
        if (StringUtils.getInstance().isNullOrEmpty(mData.adStyle)
                && (mData.content == null || StringUtils.getInstance().isNullOrEmpty(mData.content.theme))) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        // theme is null when content is null. The checks below test it before any equals call on
        // it.
        String theme = mData.content != null ? mData.content.theme : null;
        // 媒体-视频
        if ((mData.adStyle != null && mData.adStyle.equals(BCStyleCode.MP4))
                || (!StringUtils.getInstance().isNullOrEmpty(theme) && theme.equals(BCThemeCode.MP4))) {
            // Either the style or the theme marking MP4 selects this view, so an MP4 style takes
            // precedence over any theme.
            mBCFeedMediaView = new BCFeedMediaView(mContext);
            mBCFeedMediaView.setData(mData);
            mBCFeedMediaView.setShareListener(mShareListener);
            if (mOnBizPlayerViewZoomListener != null) {
                mBCFeedMediaView.setBizZoomListener(mOnBizPlayerViewZoomListener);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 10dp of vertical margin on each side, which is 20px at density 2.
            params.topMargin = Utils.dip2px(mContext, 10);
            params.bottomMargin = Utils.dip2px(mContext, 10);
            mContainerLayout.addView(mBCFeedMediaView, params);
            return;
        }
        // 按主题创建对应的视图
        if (mData.content == null || StringUtils.getInstance().isNullOrEmpty(mData.content.theme)) {
            return;
        }
        // BIG_IMG and BIG_IMG43 build the same view type with the same parameters. A theme
        // matching none of the five checks leaves the container empty.
        if (theme.equals(BCThemeCode.BIG_IMG)) {
            CustomerBigImgView customerBigImgView = new CustomerBigImgView(mContext);
            customerBigImgView.setData(mData);
            mContainerLayout.addView(customerBigImgView, layoutParams);
        } else if (theme.equals(BCThemeCode.BIG_IMG43)) {
            CustomerBigImgView customerBigImgView = new CustomerBigImgView(mContext);
            customerBigImgView.setData(mData);
            mContainerLayout.addView(customerBigImgView, layoutParams);
        } else if (theme.equals(BCThemeCode.SMALL_IMG)) {
            CustomerLeftImgRightText customerLeftImgRightText = new CustomerLeftImgRightText(mContext);
            customerLeftImgRightText.setData(mData);
            mContainerLayout.addView(customerLeftImgRightText, layoutParams);
        } else if (theme.equals(BCThemeCode.APP_D)) {
            CustomerDownloadAppView customerDownloadAppView = new CustomerDownloadAppView(mContext);
            customerDownloadAppView.setData(mData);
            mContainerLayout.addView(customerDownloadAppView, layoutParams);
        } else if (theme.equals(BCThemeCode.H5)) {
            CustomerWebView webview = new CustomerWebView(mContext);
            webview.setData(mData);
            mContainerLayout.addView(webview, layoutParams);
        }
    }

    @Override
    public void stop() {
        // super.stop runs first. The video view is then closed only if it was built and the
        // current data still marks MP4.
        super.stop();
        // Closes the media view that create() made for adStyle or theme "MP4".
        if ((mData != null) && ((BCStyleCode.MP4.equals(mData.adStyle)
                || (mData.content != null && BCThemeCode.MP4.equals(mData.content.theme))) && mBCFeedMediaView != null)) {
            mBCFeedMediaView.close();
        }
    }

    public void setBizZoomListener(OnBizPlayerViewZoomListener listener) {
        this.mOnBizPlayerViewZoomListener = listener;
    }

    /**
     * Given to the video view through setBizZoomListener. When onZoomOut fires is decided by that
     * view.
     */
    public interface OnBizPlayerViewZoomListener {
        public void onZoomOut();

    }
}
