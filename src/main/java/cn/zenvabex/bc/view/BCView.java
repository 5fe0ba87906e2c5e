/*
 * Base for the ad views: it inflates the subclass's layout, holds the ad data and listeners, and
 * turns a short tap on the root view into a click. Subclasses supply getContentLayout and override
 * the empty lifecycle hooks; create in the base only refreshes the data through BCManager. A tap
 * first notifies mOpenViewClickListener with the touch point and view size. Then handlerClick
 * either hands the data to mCustomerClickListener or asks BCManager to open the ad detail.
 * getAdViewByAdViewType chooses the subclass for an ad type.
 */
package cn.zenvabex.bc.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zenvabex.bc.constant.BCConstant.BCOpenThemeCode;
import cn.zenvabex.bc.constant.BCConstant.BCType;
import cn.zenvabex.bc.listeners.OnEventListener;
import cn.zenvabex.bc.listeners.OnShareListener;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.utils.StringUtils;

/**
 * the ad view
 */
public abstract class BCView extends RelativeLayout {

    protected BCData mData;

    protected OnShareListener mShareListener;

    protected OnOpenViewClickListener mOpenViewClickListener;

    protected OnCustomerClickListener mCustomerClickListener;

    protected String mStyleCode;

    protected Context mContext;

    protected View mRootView;

    /**
     * BCOpenView declares its own mHandler, which hides this one inside that class.
     */
    protected Handler mHandler = new Handler();

    /**
     * 按下去的时间
     */
    private long mDownMillis = 0;

    /**
     * 按下去的X坐标
     */
    private float mDownX;

    /**
     * 按下去的Y坐标
     */
    private float mDownY;

    /**
     * A value of zero or less means no layout is inflated. It is called from the constructor,
     * before subclass field initializers run, so it can rely only on mContext.
     */
    protected abstract int getContentLayout();

    public BCView(Context context) {
        super(context);
        // mContext is set before initView because getContentLayout in subclasses such as
        // BCOpenView reads it.
        mContext = context;
        initView();
    }

    public BCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public interface OnOpenViewClickListener {
        void click(float downX, float downY, int width, int height);
    }

    public interface OnCustomerClickListener {
        void onCustomerClick(BCData data);
    }

    /**
     * 设置开屏点击的监听
     */
    public void setOpenViewClickListener(OnOpenViewClickListener listener) {
        mOpenViewClickListener = listener;
    }

    private void initView() {
        if (getContentLayout() > 0) {
            // The layout is inflated without a parent and then added to this view.
            mRootView = View.inflate(mContext, getContentLayout(), null);
            addView(mRootView);
        }
    }

    /**
     * 获取广告的数据
     */
    public BCData getData() {
        return mData;
    }

    /**
     * 设置广告的参数
     */
    public void setData(BCData adData) {

        this.mData = adData;
        // adData must not be null, because its style is read before the null check below.
        mStyleCode = adData.adStyle;

        // Tap detection is attached only when the type is non-empty and is not T_FOCUS. Each call
        // installs a new listener in place of the old one.
        if (mRootView != null && this.mData != null
                && !StringUtils.getInstance().isNullOrEmpty(this.mData.type)
                && !this.mData.type.equals(BCType.T_FOCUS)) {
            mRootView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    boolean flag = false;
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            mDownMillis = System.currentTimeMillis();
                            mDownX = ev.getX();
                            mDownY = ev.getY();
                            flag = true;
                        }
                        break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            // A press at (100, 200) released 300 ms later at (110, 215) moves 10
                            // and 15 pixels. That is under the 500 ms and 20 px limits, so it
                            // counts as a tap. A cancel is measured the same way as a release.
                            float diffX = Math.abs(mDownX - ev.getX());
                            float diffY = Math.abs(mDownY - ev.getY());
                            // 短时间且移动距离小才算点击
                            if ((System.currentTimeMillis() - mDownMillis) < 500 && diffX < 20 && diffY < 20) {

                                if (mOpenViewClickListener != null) {
                                    mOpenViewClickListener.click(mDownX, mDownY, v.getWidth(), v.getHeight());
                                }
                                handlerClick(false);
                            }
                            // Down, up and cancel are all consumed, so the root view's own touch
                            // handling does not see them.
                            flag = true;
                        }
                        break;
                        default:
                            break;
                    }
                    return flag;
                }
            });
        }
    }

    /**
     * 设置广告事件监听
     */
    public void setOnEventListener(OnEventListener listener) {
        // The listener is stored in a static field of BCManager, so it is shared by every view and
        // the last call wins.
        BCManager.mCurrentEventListener = listener;
    }

    /**
     * 设置分享
     */
    public void setShareListener(OnShareListener listener) {
        this.mShareListener = listener;
    }

    /**
     * 点击事件
     */
    public void setCustomerClickListener(OnCustomerClickListener listener) {
        this.mCustomerClickListener = listener;
    }

    /**
     * 初始化广告
     */
    public void create() {
        refresh();
    }

    /**
     * 更新广告数据
     */
    private void refresh() {
        // FEED and F_OPEN data are not sent to BCManager for an update; every other type is.
        if (mData != null
                && !mData.type.equals(BCType.FEED)
                && !mData.type.equals(BCType.F_OPEN)
                && !mData.type.equals(BCType.F_OPEN)) {

            BCManager.getInstance(this.mContext).updateAdData(mData);
        }
    }

    /**
     * 显示广告
     */
    public void show() {

    }

    /**
     * 开始广告
     */
    public void start() {

    }

    /**
     * 暂停广告
     */
    public void pause() {

    }

    /**
     * 停止广告
     */
    public void stop() {

    }

    /**
     * 继续广告
     */
    public void resume() {

    }

    /**
     * Returns true when the click went to the customer listener or BCManager reports that it
     * forwarded. Nothing happens unless type and actionCode are both non-empty.
     */
    public boolean handlerClick(boolean isSurfaceClick) {
        boolean isForward = false;
        if (mData != null
                && !StringUtils.getInstance().isNullOrEmpty(mData.type)
                && !StringUtils.getInstance().isNullOrEmpty(mData.actionCode)) {

            if (mCustomerClickListener != null) {
                mCustomerClickListener.onCustomerClick(mData);
                isForward = true;
            } else {
                if (!StringUtils.getInstance().isNullOrEmpty(mData.adStyle)) {

                    // In the all.F_OPEN space a root-view tap (false) returns without forwarding;
                    // only a video surface tap, which passes true, opens the detail.
                    if (mData.space.equals("all.F_OPEN") && !isSurfaceClick) {
                        return isForward;
                    }

                }

                isForward = BCManager.getInstance(mContext).forwardAdDetail(mContext, mData, mShareListener, false);
            }
        }
        return isForward;
    }

    /**
     * True only when the data's splashTheme is HALF; null data or a missing theme gives false.
     */
    public boolean isHalfOpenTheme() {
        boolean isHalf = false;
        if (mData != null && !StringUtils.getInstance().isNullOrEmpty(mData.splashTheme)) {
            if (mData.splashTheme.equals(BCOpenThemeCode.HALF)) {
                isHalf = true;
            }
        }
        return isHalf;
    }

    /**
     * Returns null for an empty or unknown type, so callers must check the result.
     */
    public static BCView getAdViewByAdViewType(Context context, String type) {
        BCView flyAdView = null;
        if (!StringUtils.getInstance().isNullOrEmpty(type)) {
            if (type.equals(BCType.F_OPEN)) {
                flyAdView = new BCOpenView(context);
            } else if (type.equals(BCType.FEED)) {
                flyAdView = new BCFeedView(context);
            } else if (type.equals(BCType.T_FOCUS)) {
                flyAdView = new BCFocusView(context);
            } else if (type.equals(BCType.FOOT_BAN)) {
                flyAdView = new BCFootBannerView(context);
            }
        }
        return flyAdView;
    }

}
