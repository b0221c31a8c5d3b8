package com.brivonia.app.web.webclient;

import android.webkit.WebView;

/**
 * Told of load progress by {@link BaseWebChromeClient} (its progress listener).
 */
public interface ProgressListener {
    void onProgressChanged(WebView view, int newProgress);
}
