package com.brivonia.app.web.webclient;

import android.webkit.WebView;

/**
 * Decides URL loading for {@link BaseWebViewClient} (its redirect listener).
 */
public interface RedirectListener {
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
