// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): a WebView with a JS <-> native message bridge.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The page calls {@code WebViewJavascriptBridge.send(data, callbackId)}; the default handler answers it
 * synchronously and, later, through {@code WebViewJavascriptBridge._handleMessageFromNative}.
 */
public class BridgeWebView extends WebView {
    private BridgeHandler defaultHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Messages pass through this JavaScript interface; JsBridge passes them as custom-scheme
        // URLs that its BridgeWebViewClient intercepts.
        addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Called by the page: hands the message to the default handler. */
    @JavascriptInterface
    public String send(String data, final String callbackId) {
        if (defaultHandler == null) {
            return null;
        }
        return defaultHandler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                dispatch("{\"responseId\":" + JSONObject.quote(callbackId) + ",\"responseData\":" + JSONObject.quote(answer) + "}");
            }
        });
    }

    /** Sends a message from native code to the page. */
    public void send(String data) {
        dispatch("{\"data\":" + JSONObject.quote(data) + "}");
    }

    private void dispatch(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ");");
            }
        });
    }
}
