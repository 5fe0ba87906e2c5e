// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): the WebViewClient of a BridgeWebView.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(BridgeWebView webView) {
        // The bridge runs through the JavaScript interface of the view itself.
    }
}
