/*
 * Wraps the bridge web view so one default bridge handler routes every message from the page to
 * the screen's state listener, as either a page opening or an action with a reply callback.
 * Outgoing messages to the page all go through the bridge's send. Scrolling down to the end of the
 * content is reported to a separate position listener. Both listeners may be null, and then the
 * matching events are dropped.
 */
package com.ixvalix.common.component;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * The app's web view: hands the page's bridge messages to its screen ({"actType":n} actions,
 * {"pageType":n} page openings) and sends results back to the page.
 */
public class JSWebView extends BridgeWebView {

    public interface OnWebViewPositionListener {
        void onReachBottom();
    }

    public interface OnWebViewStateListener {
        String handleJsAction(String requestJson, CallBackFunction cb);

        String handleJsPage(String requestJson);
    }

    /** The topic page's name for the position listener. */
    public interface WebViewPositionListener extends OnWebViewPositionListener {
    }

    /** The topic page's names for the state listener's pair. */
    public interface JsCallHandler extends OnWebViewStateListener {
        /**
         * Screens that implement JsCallHandler supply onJsCall and onJsOpenPage; the default
         * methods below map the state listener's calls onto them.
         */
        String onJsCall(String requestJson, CallBackFunction cb);

        String onJsOpenPage(String requestJson);

        default String handleJsAction(String requestJson, CallBackFunction cb) {
            return onJsCall(requestJson, cb);
        }

        default String handleJsPage(String requestJson) {
            return onJsOpenPage(requestJson);
        }
    }

    private OnWebViewPositionListener positionListener;
    private OnWebViewStateListener stateListener;

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultHandler(new BridgeHandler() {
            @Override
            public String handler(String data, CallBackFunction function) {
                // With no listener or no data, the page gets null back.
                if (stateListener == null || data == null) {
                    return null;
                }
                // The choice is a plain substring test on the raw JSON: any message holding the
                // quoted key pageType goes to handleJsPage, everything else goes to handleJsAction
                // with the callback for a later answer.
                if (data.contains("\"pageType\"")) {
                    return stateListener.handleJsPage(data);
                }
                return stateListener.handleJsAction(data, function);
            }
        });
    }

    public void setOnWebViewPositionListener(OnWebViewPositionListener listener) {
        positionListener = listener;
    }

    public void setOnWebViewStateListener(OnWebViewStateListener listener) {
        stateListener = listener;
    }

    public void setJsCallHandler(JsCallHandler handler) {
        setOnWebViewStateListener(handler);
    }

    /**
     * Same path as sendFuncResult: the JSON goes to the page through the bridge's send.
     */
    public void callJsFunction(String json) {
        sendFuncResult(json);
    }

    /** Answers a page action later (actType results). */
    public void sendActionResult(String json) {
        send(json);
    }

    /** Calls a page function ({"code":1,"data":{"funcType":n,...}}). */
    public void sendFuncResult(String json) {
        send(json);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires only while scrolling down, once the top offset plus the view height reaches the
        // content height scaled to pixels; each further downward move at the end fires again.
        if (positionListener != null && t > oldt && t + getHeight() >= (int) (getContentHeight() * getScale())) {
            positionListener.onReachBottom();
        }
    }
}
