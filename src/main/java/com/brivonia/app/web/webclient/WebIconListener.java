package com.brivonia.app.web.webclient;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told of the page icon by {@link BaseWebChromeClient}.
 */
public interface WebIconListener {
    void onReceivedIcon(WebView view, Bitmap icon);
}
