/*
 * A WebView download listener that does not download anything: it passes each requested URL to
 * AppUtils.openInBrowser with the stored activity and ignores the other arguments.
 */
package com.obvovik.news.web;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.brivonia.util.AppUtils;

public class CustomWebViewDownloadListener implements DownloadListener {

    private Activity activity;

    public CustomWebViewDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AppUtils.openInBrowser(activity, url);
    }
}
