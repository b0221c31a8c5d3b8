/*
 * Forwards WebView loading events to optional listeners and keeps two URL records. onPageStarted
 * adds each URL to the in-progress page list and onPageFinished removes it, while both
 * shouldOverrideUrlLoading overloads append every queried URL to the override list; clearRecords
 * empties both. Errors, HTTP errors and history updates reach their listeners after the base
 * handling. Page visibility comes from onPageCommitVisible on API 23 and later and from
 * onPageFinished below that, so the same visibility listener serves both API ranges.
 */
package com.brivonia.app.web.webclient;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class BaseWebViewClient extends WebViewClient {

    private RedirectListener redirectListener;

    private WebPageVisibleListener webPageVisibleListener;

    private WebContentLoadListener webContentLoadListener;

    private WebUpdateListener webUpdateListener;

    private WebErrorListener webErrorListener;

    /**
     * Pages started but not yet finished; for example, starting A and B and then finishing A
     * leaves [B]. A duplicate URL is added twice and loses one entry per finish.
     */
    private List<String> mPages = new ArrayList<>();

    /**
     * Grows by one on every override query and is emptied only by clearRecords.
     */
    private List<String> mCommenOverrideUrls = new ArrayList<>();

    private boolean mAgreeHttps = true;// 默认true

    private static final String TAG = "BaseWebViewClient";

    public void setAgreeHttps(boolean agreeHttps) {
        mAgreeHttps = agreeHttps;
    }

    public boolean isAgreeHttps() {
        return mAgreeHttps;
    }

    public void setWebContentLoadListener(WebContentLoadListener webContentLoadListener) {
        this.webContentLoadListener = webContentLoadListener;
    }

    public WebContentLoadListener getWebContentLoadListener() {
        return webContentLoadListener;
    }

    public void setWebErrorListener(WebErrorListener errorListener) {
        this.webErrorListener = errorListener;
    }

    public WebErrorListener getWebErrorListener() {
        return webErrorListener;
    }

    public void setRedirectListener(RedirectListener redirectListener) {
        this.redirectListener = redirectListener;
    }

    public RedirectListener getRedirectListener() {
        return redirectListener;
    }

    public void setWebPageVisibleListener(WebPageVisibleListener webPageVisibleListener) {
        this.webPageVisibleListener = webPageVisibleListener;
    }

    public WebPageVisibleListener getWebPageVisibleListener() {
        return webPageVisibleListener;
    }

    public void setWebUpdateListener(WebUpdateListener webUpdateListener) {
        this.webUpdateListener = webUpdateListener;
    }

    public WebUpdateListener getWebUpdateListener() {
        return webUpdateListener;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions, and their own changes
     * alter the tracking.
     */
    public List<String> getPages() {
        return mPages;
    }

    public void clearRecords() {
        mPages.clear();
        mCommenOverrideUrls.clear();
    }

    public List<String> getCommenOverrideUrls() {
        return mCommenOverrideUrls;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Defers to the base WebViewClient behaviour and notifies no listener.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (webContentLoadListener != null) {
            webContentLoadListener.onHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Recorded before the listener runs, so an onPageStarted listener already sees the URL in
        // getPages.
        mPages.add(url);
        super.onPageStarted(view, url, favicon);
        if (webContentLoadListener != null) {
            webContentLoadListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // remove(Object) drops the first equal entry and does nothing for a URL that was never
        // recorded.
        mPages.remove(url);
        super.onPageFinished(view, url);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 高于这个版本使用新的接口
            if (webPageVisibleListener != null) {
                webPageVisibleListener.onPageCommitVisible(view, url);
            }
        }
        if (webContentLoadListener != null) {
            webContentLoadListener.onPageFinished(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // API 24 and later call this overload. It records the URL and asks the RedirectListener;
        // without one, it falls back to the base string overload, which returns false so WebView
        // loads the URL itself.
        String url = request.getUrl().toString();
        mCommenOverrideUrls.add(url);
        return redirectListener != null ? redirectListener.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    final public boolean shouldOverrideUrlLoading(WebView view, String url) {
        mCommenOverrideUrls.add(url);
        return redirectListener != null ? redirectListener.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (webPageVisibleListener != null) {
            webPageVisibleListener.onPageCommitVisible(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // The base method hands main-frame errors to the old overload below, which tells the listener.
        if (webErrorListener != null && !request.isForMainFrame()) {
            // The description and URL may be null and are then passed on as null; the error code
            // is forwarded unchanged.
            String errorMsg = null, failingUrl = null;
            if (error.getDescription() != null) {
                errorMsg = error.getDescription().toString();
            }
            if (request.getUrl() != null) {
                failingUrl = request.getUrl().toString();
            }
            webErrorListener.onReceivedError(view, error.getErrorCode(), errorMsg, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String errorDescription, String failingUrl) {
        // Below API 23 this overload is the only error path that reaches the listener.
        super.onReceivedError(view, errorCode, errorDescription, failingUrl);
        if (webErrorListener != null) {
            webErrorListener.onReceivedError(view, errorCode, errorDescription, failingUrl);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // isReload is forwarded as given, after the base handling.
        super.doUpdateVisitedHistory(view, url, isReload);
        if (webUpdateListener != null) {
            webUpdateListener.doUpdateVisitedHistory(view, url, isReload);
        }
    }

}
