package com.brivonia.app.web.webclient;

import android.webkit.WebView;

/**
 * Told of the page title by {@link BaseWebChromeClient} (its title listener).
 */
public interface ReceiveTitleListener {
    void onReceivedTitle(WebView view, String title);
}
