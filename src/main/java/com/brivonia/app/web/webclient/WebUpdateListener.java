package com.brivonia.app.web.webclient;

import android.webkit.WebView;

/**
 * Told by {@link BaseWebViewClient} when the visited history changes.
 */
public interface WebUpdateListener {
    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
}
