/*
 * Shows the page named by the "url" extra in a full-screen WebView, and finishes at once when the
 * intent is missing or that extra is null or empty. The view stays invisible with load state 0
 * until the first progress callback, which sets state 3 and reveals it. Page titles become the
 * activity title, and back steps through the page history before leaving the activity.
 */
package com.ixvalix.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixvalix.common.activity.BaseActionBarNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;

public class MovieWebActivity2 extends BaseActionBarNetActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        webView = new WebView(this);
        setContentView(webView);
        StatusBarHelper.apply(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            // This runs on every progress report, not only at 100, so the page is revealed as soon
            // as loading starts reporting.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 3: loaded
                setLoadState(3);
                view.setVisibility(View.VISIBLE);
                view.setBackgroundColor(0x0);
            }
        });
        webView.loadUrl(url);
        // 0: loading
        setLoadState(0);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
