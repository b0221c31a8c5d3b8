package com.brivonia.app.web.webclient;

import android.webkit.WebView;

/**
 * Decides URL loading for {@link BaseWebViewClient} (its redirect listener).
 */
public interface ReceiveTitleListener {
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
