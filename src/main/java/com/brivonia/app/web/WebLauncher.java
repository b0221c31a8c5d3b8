/*
 * Launches a web page screen and configures WebViews. start() launches WebActivity, and
 * startWithClass() launches any activity class with the WebParams and their URL as extras, which
 * WebActivity reads back in onCreate. applyWebSettings() turns a WebViewConfig into WebSettings, a
 * JavaScript bridge and a download listener.
 */
package com.brivonia.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import com.brivonia.app.web.view.QMWebView;

public class WebLauncher {

    public static void start(Context context, WebParams params) {

        startWithClass(context, params, WebActivity.class);
    }

    public static void startWithClass(Context context, WebParams params, Class<?> cls) {
        // From an activity, the launch uses startActivityForResult with request code 1005, so the
        // caller can receive a result; any other context uses plain startActivity. Both branches
        // call params.getUrl(), so params must not be null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent mIntent = new Intent(activity, cls);
            mIntent.putExtra("params", params);
            mIntent.putExtra("url", params.getUrl());
            activity.startActivityForResult(mIntent, 1005);
        } else {
            Intent mIntent = new Intent(context, cls);
            mIntent.putExtra("params", params);
            mIntent.putExtra("url", params.getUrl());
            context.startActivity(mIntent);
        }

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static void applyWebSettings(QMWebView webView, WebViewConfig config) {
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptEnabled(true);
            // The bridge object is exposed to page scripts under the config's name, which is
            // always "native" because WebViewConfig has no setter for it.
            if (config.getJavascriptInterface() != null) {
                webView.addJavascriptInterface(config.getJavascriptInterface(), config.getJsInterfaceName());
            }

            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            settings.setDatabaseEnabled(true);
            // Geolocation and the app cache are enabled only when the config carries a path, so a
            // default WebViewConfig leaves both off.
            if (config.getGeolocationPath() != null) {
                settings.setGeolocationEnabled(true);
                settings.setGeolocationDatabasePath(config.getGeolocationPath());
            }
            settings.setDomStorageEnabled(true);
            if (config.getAppCachePath() != null) {
                settings.setAppCacheEnabled(true);
                settings.setAppCachePath(config.getAppCachePath());
            }

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // WebViewConfig defaults to LOAD_NO_CACHE, and the download listener is set even when
            // the config holds none.
            settings.setCacheMode(config.getCacheMode());//设置缓存模式
            webView.setDownloadListener(config.getDownloadListener());
            settings.setBlockNetworkImage(config.isBlockNetworkImage());

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // 4.4以下最终使用软件渲染
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

}
