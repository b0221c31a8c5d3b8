package com.obvovik.news.web;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.obvovik.news.utils.AppInstallUtils;

public class CustomWebViewDownloadListener implements DownloadListener {

    private Activity activity;

    public CustomWebViewDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AppInstallUtils.startDownload(activity, url);
    }
}
