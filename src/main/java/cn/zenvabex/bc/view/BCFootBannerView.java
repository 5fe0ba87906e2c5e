/*
 * Builds a footer banner whose box size comes from the data's dimensions or from a fixed 640 by
 * 250 base, then fills it by ad style. A GIF goes into a web view as a local-file page, and H5
 * goes into a web view. An IMG becomes either a cropped ImageView or the same web page route,
 * depending on planId. Only the H5 web view is kept in a field, and stop pauses it. Clicks on the
 * web page banners go to the customer listener when one is set, and otherwise to
 * handlerClick(false).
 */
package cn.zenvabex.bc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.constant.BCConstant.BCStyleCode;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.widget.CustomerWebView;

public class BCFootBannerView extends BCView {

    private LinearLayout mContainerLayout;
    private CustomerWebView mWebView;
    /**
     * The base pixel width and height used when the data gives no size; they are also the source
     * of the fixed ratio below.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 250;

    public BCFootBannerView(Context context) {
        super(context);
    }

    public BCFootBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "bc_layout_foot_banner");
    }

    @Override
    public void create() {
        super.create();
        mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
        if (mData != null && !StringUtils.getInstance().isNullOrEmpty(mData.adStyle) && mData.content != null) {
            String adStyle = mData.adStyle;
            int realWidth;
            int realHeight;
            int width = mData.width;
            int height = mData.height;
            // With both sizes set, the width is the screen width minus 25dp on each side, and the
            // height keeps the data's aspect ratio. At 1080px and density 3, the width is 930. For
            // data of 640 by 250, the ratio is 2.56 and the height is 363.
            if (height != 0 && width != 0) {
                realWidth = BCConfigUtils.getScreenWidth() - (Utils.dip2px(mContext, 25) * 2);
                // A zero width or height falls to the else branch, so this division never has a
                // zero divisor.
                double ratio = (double) width / height;
                realHeight = (int) (realWidth / ratio);
            } else {
                // 0.390625 is 250/640. At density 2 this gives (640 - 100) * 0.390625 = 210.9,
                // cast to 210, with the width 640 - 100 = 540px.
                realHeight = (int) (0.390625 * (WIDTH - (Utils.dip2px(mContext, 25) * 2)));
                realWidth = WIDTH - (Utils.dip2px(mContext, 25) * 2);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(realWidth, realHeight);
            // GIF
            if (adStyle.equals(BCStyleCode.GIF)) {
                // The web view is added before its page is set. It stays blank if the URL is
                // empty, or if getGifHtml returns "" because there is no local file.
                CustomerWebView webView = new CustomerWebView(mContext);
                mContainerLayout.addView(webView, layoutParams);
                String url = BCApi.getInstance(mContext).getImageUrl(mData);
                if (!StringUtils.getInstance().isNullOrEmpty(url)) {
                    webView.setData(Utils.getGifHtml(mContext, url, false),
                            new CustomerWebView.OnWebViewClickListener() {

                        @Override
                        public void onClick() {
                            // A customer listener replaces the default click handling entirely.
                            if (mCustomerClickListener != null) {
                                mCustomerClickListener.onCustomerClick(mData);
                            } else {
                                handlerClick(false);
                            }
                        }
                    });
                }
            } else if (adStyle.equals(BCStyleCode.H5)) {
                // Only this web view is stored in a field, so stop pauses the H5 banner but not
                // the GIF web views.
                mWebView = new CustomerWebView(mContext);
                mWebView.setData(mData);
                mContainerLayout.addView(mWebView, layoutParams);
            } else if (adStyle.equals(BCStyleCode.IMG)) {
                // A planId that parses as an integer, such as "12", selects the plain ImageView. A
                // null or non-numeric planId, such as "x12", throws, and the web page route is
                // used.
                boolean isGif = true;
                try {
                    Integer.valueOf(mData.planId);
                    isGif = false;
                } catch (Exception e) {
                }
                if (isGif) {
                    CustomerWebView webView = new CustomerWebView(mContext);
                    mContainerLayout.addView(webView, layoutParams);
                    String url = BCApi.getInstance(mContext).getImageUrl(mData);
                    if (!StringUtils.getInstance().isNullOrEmpty(url)) {
                        webView.setData(Utils.getGifHtml(mContext, url, false), new CustomerWebView.OnWebViewClickListener() {

                            @Override
                            public void onClick() {
                                if (mCustomerClickListener != null) {
                                    mCustomerClickListener.onCustomerClick(mData);
                                } else {
                                    handlerClick(false);
                                }
                            }
                        });
                    }
                } else {
                    ImageView img = new ImageView(mContext);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    String url = BCApi.getInstance(mContext).getImageUrl(mData);
                    ImageUtils.setImage(mContext, url, img, 0, 0);
                    // CENTER_CROP fills the computed box and crops whatever overflows.
                    mContainerLayout.addView(img, layoutParams);
                }
            }
        }
    }

    @Override
    public void stop() {
        // super.stop runs first, then only the H5 web view is paused.
        super.stop();
        if (mWebView != null) {
            mWebView.pause();
        }
    }

}
