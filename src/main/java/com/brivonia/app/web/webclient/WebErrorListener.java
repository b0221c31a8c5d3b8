package com.brivonia.app.web.webclient;

import android.webkit.WebView;

/**
 * Told of load errors by {@link BaseWebViewClient} (its error listener).
 */
public interface WebErrorListener {
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
