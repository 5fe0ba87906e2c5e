/*
 * Turns on JavaScript and DOM storage and hands each client callback to one of four optional
 * listeners, which are set through the setters. A callback is dropped whenever its listener is
 * null. loadUrl records the first real URL so that load can return to it, and the first title
 * received is kept as the home title. When each page finishes, a script copies the page's meta
 * description and first image source into the share fields.
 */
package cn.zenvabex.bc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.listeners.OnWebviewLoadListener;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.utils.StringUtils;

/**
 * The SDK's web view: ad pages, H5 ads and GIF ads (as local html); reports progress, title and
 * load errors (HTTP status codes too) to its listeners.
 */
public class CustomerWebView extends WebView {

    private OnWebviewLoadListener mWebviewLoadListener;
    private OnWebViewOverrideListener mOverrideListener;
    private OnWebViewChrome mWebViewChrome;
    private OnReceivedErrorListener mReceivedErrorListener;
    /**
     * Set by the first loadUrl call whose URL is not about:blank, and never cleared afterwards;
     * load and getInitUrl read it.
     */
    private String mInitUrl;
    /**
     * Stays empty until a non-empty title arrives; titles after that don't replace it.
     */
    private String mHomeTitle = "";
    /**
     * Both share fields are written only by the onPageFinished script, and only when its result
     * splits into exactly two parts.
     */
    private String mShareHeadImg = "";
    private String mShareDescription = "";

    public CustomerWebView(Context context) {
        super(context);
        init();
    }

    public CustomerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a listener this returns false, so the WebView loads the URL itself.
                return mOverrideListener != null && mOverrideListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mReceivedErrorListener != null) {
                    mReceivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Only main-frame HTTP errors are reported, so a failed image or script inside a
                // page doesn't reach the listener. The status code and reason phrase are passed as
                // the error code and description.
                if (mReceivedErrorListener != null && request.isForMainFrame()) {
                    mReceivedErrorListener.onReceivedError(view, response.getStatusCode(),
                            response.getReasonPhrase(), request.getUrl().toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("(function(){var m=document.querySelector('meta[name=description]');"
                        + "var i=document.querySelector('img');return [m?m.content:'',i?i.src:''];})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // Strips the leading [" and the trailing "], then splits on ",".
                                // For ["desc","img"] this gives desc and img. A null value gives
                                // an empty array.
                                String[] parts = value == null ? new String[0] : value.replaceAll("^\\[\"|\"\\]$", "").split("\",\"");
                                // Any count other than two leaves the earlier share values in
                                // place.
                                if (parts.length == 2) {
                                    mShareDescription = parts[0];
                                    mShareHeadImg = parts[1];
                                }
                            }
                        });
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mWebviewLoadListener != null) {
                    mWebviewLoadListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The first non-empty title becomes the home title; every title still goes to the
                // listener.
                if (StringUtils.getInstance().isNullOrEmpty(mHomeTitle)) {
                    mHomeTitle = title;
                }
                if (mWebviewLoadListener != null) {
                    mWebviewLoadListener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning false tells the WebView that no chooser is shown. Returning true hands
                // filePathCallback to the listener, which must then answer it.
                if (mWebViewChrome == null) {
                    return false;
                }
                mWebViewChrome.onShowFileChooser(filePathCallback, webView.getUrl(), webView.getTitle());
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (mWebViewChrome != null) {
                    mWebViewChrome.openFileChooser(uploadMsg, acceptType, capture);
                }
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // about:blank is skipped so that blanking the view first can't become the page that load
        // returns to.
        if (mInitUrl == null && !"about:blank".equals(url)) {
            mInitUrl = url;
        }
        super.loadUrl(url);
    }

    /** Loads the first page again. */
    public void load() {
        // Does nothing until a first URL has been recorded.
        if (mInitUrl != null) {
            super.loadUrl(mInitUrl);
        }
    }

    /** The in-app link of an ad: the page to show when the ad names no other. */
    public void setmWebViewData(String androidLink) {
        if (!StringUtils.getInstance().isNullOrEmpty(androidLink)) {
            loadUrl(androidLink.startsWith("http") ? androidLink : "http://" + androidLink);
        }
    }

    /** Shows local html (a GIF ad); a tap goes to the listener. */
    public void setData(String html, final OnWebViewClickListener listener) {
        loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);
        if (listener != null) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every gesture that ends in ACTION_UP, a drag included, calls onClick once.
                    // Returning false leaves the event to the WebView's own handling.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onClick();
                    }
                    return false;
                }
            });
        }
    }

    /** Shows an H5 ad. */
    public void setData(BCData data) {
        String url = BCApi.getInstance(getContext()).getMediaUrl(data);
        // Nothing loads when BCApi gives a null or empty URL for the ad.
        if (!StringUtils.getInstance().isNullOrEmpty(url)) {
            loadUrl(url);
        }
    }

    public void setGifWebViewBg() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void pause() {
        onPause();
    }

    public void setmWebviewLoadListener(OnWebviewLoadListener listener) {
        mWebviewLoadListener = listener;
    }

    public void setOverrideListener(OnWebViewOverrideListener listener) {
        mOverrideListener = listener;
    }

    public void setOnWebChromeClient(OnWebViewChrome chrome) {
        mWebViewChrome = chrome;
    }

    public void setReceivedErrorListener(OnReceivedErrorListener listener) {
        mReceivedErrorListener = listener;
    }

    public String getShareHeadImg() {
        return mShareHeadImg;
    }

    public String getShareDescription() {
        return mShareDescription;
    }

    public String getInitUrl() {
        return mInitUrl;
    }

    public String getHomeTile() {
        return mHomeTitle;
    }

    /**
     * Return true when the host handles the navigation itself, and false to let the WebView load
     * the URL.
     */
    public interface OnWebViewOverrideListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface OnWebViewChrome {
        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        /**
         * Receives the callback to answer with the chosen files, along with the current page's URL
         * and title.
         */
        void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String url, String title);
    }

    public interface OnReceivedErrorListener {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    public interface OnWebViewClickListener {
        void onClick();
    }
}
