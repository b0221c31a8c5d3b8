/*
 * Hosts a QMWebView for a WebActivity and passes the activity's lifecycle on to it. create builds
 * the view, applies the web settings with a download listener and a WebJavaScript bridge that
 * calls back into this controller, and loads the activity's url unless a saved state restores the
 * page. The lifecycle methods do nothing while webView is null, which is the case before create
 * and after create finishes early for a missing url. The chrome client reports page titles, which
 * become the activity title, and gets activity results through handleActivityResult.
 */
package com.obvovik.news.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebViewConfig;
import com.brivonia.app.web.view.QMWebView;
import com.brivonia.app.web.webclient.BaseWebChromeClient;
import com.brivonia.app.web.webclient.BaseWebViewClient;
import com.brivonia.app.web.webclient.ReceiveTitleListener;
import com.brivonia.app.web.webclient.WebUploadListener;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.utils.Navigator;

/**
 * The browser behind WebActivity: one web view as the content under the action bar, showing the
 * page title, with the "native" JS bridge and file upload.
 */
public class WebController implements WebJavaScript.WebJsListener, ReceiveTitleListener, WebUploadListener {
    private final WebActivity activity;
    private QMWebView webView;
    private BaseWebChromeClient chromeClient;

    public WebController(WebActivity activity) {
        this.activity = activity;
    }

    public void create(Bundle state) {
        // Without a url there is nothing to show, so the activity closes and webView stays null.
        if (getUrl() == null) {
            activity.finish();
            return;
        }
        webView = new QMWebView(activity);
        activity.setContentView(webView);
        WebViewConfig config = new WebViewConfig();
        config.setDownloadListener(new CustomWebViewDownloadListener(activity));
        // The bridge is given this controller, so calls from the page come back to its listener
        // methods.
        config.setJavascriptInterface(new WebJavaScript(this));
        WebLauncher.applyWebSettings(webView, config);
        chromeClient = new BaseWebChromeClient();
        chromeClient.setReceiveTitleListener(this);
        // This controller is also the chrome client's title and upload listener.
        chromeClient.setWebUploadListener(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new BaseWebViewClient());
        // restoreState returns null when the bundle holds no usable history; only then does the
        // url load afresh, so a restored page keeps its back history.
        if (state == null || webView.restoreState(state) == null) {
            webView.loadUrl(getUrl());
        }
    }

    public void saveState(Bundle outState) {
        if (webView != null) {
            // Saves the back/forward list that create restores after the activity is recreated.
            webView.saveState(outState);
        }
    }

    public void stop() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Null when create ended early, in which case the result is dropped.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Goes back in the page history; false when there is none, so the activity closes.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getUrl() {
        return activity.getUrl();
    }

    @Override
    public String getWebTitle() {
        // Unlike the lifecycle methods this does not check webView, so it needs create to have
        // built the view.
        return webView.getTitle();
    }

    @Override
    public Activity getActivityInstance() {
        return activity;
    }

    @Override
    public void onJsLink(FeedItem jsLinkInfo) {
        // Links the page hands over are opened through Navigator, not inside this web view.
        Navigator.openContent(activity, jsLinkInfo);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }

    @Override
    public Activity getHostActivity() {
        return activity;
    }
}
