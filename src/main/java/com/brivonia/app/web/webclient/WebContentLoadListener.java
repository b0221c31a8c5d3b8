/*
 * Receives the HTTP errors, page starts and page finishes that BaseWebViewClient forwards, each
 * after its base handling.
 */
package com.brivonia.app.web.webclient;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebContentLoadListener {
    void onHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse);

    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onPageFinished(WebView webView, String url);
}
