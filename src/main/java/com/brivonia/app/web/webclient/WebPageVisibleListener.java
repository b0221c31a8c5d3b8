package com.brivonia.app.web.webclient;

import android.webkit.WebView;

/**
 * Told by {@link BaseWebViewClient} when a page has become visible.
 */
public interface WebPageVisibleListener {
    void onPageCommitVisible(WebView view, String url);
}
