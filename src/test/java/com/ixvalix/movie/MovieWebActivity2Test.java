/*
 * Checks MovieWebActivity2 in two launches: with a url it loads that url into its WebView and
 * keeps the WebView invisible until the chrome client reports progress; with an empty url the
 * activity finishes during creation.
 */
package com.ixvalix.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plain web page loads its url and shows it once loading has begun; without a url it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieWebActivity2Test {

    @Test
    public void loadsTheUrlOrClosesWithoutOne() {
        String url = "http://127.0.0.1:8866/api/page/about";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieWebActivity2.class).putExtra("url", url);
        MovieWebActivity2 web = Robolectric.buildActivity(MovieWebActivity2.class, intent).setup().get();
        assertFalse(web.isFinishing());
        // The WebView is found by walking the content view, not by an id.
        WebView webView = (WebView) TestSupport.find(web.findViewById(android.R.id.content), v -> v instanceof WebView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Any reported progress, 10 here, is enough to make the WebView visible.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 10);
        assertEquals(View.VISIBLE, webView.getVisibility());

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), MovieWebActivity2.class).putExtra("url", "");
        // Only create() is run, since the activity finishes during creation.
        assertTrue(Robolectric.buildActivity(MovieWebActivity2.class, empty).create().get().isFinishing());
    }
}
