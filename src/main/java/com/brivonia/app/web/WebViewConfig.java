/*
 * A plain settings bag read by WebLauncher.applyWebSettings. Every field has a default, so callers
 * set only what they need.
 */
package com.brivonia.app.web;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;

public class WebViewConfig {

    private DownloadListener downloadListener;

    /**
     * Null means no JavaScript bridge is registered.
     */
    private Object javascriptInterface = null;
    /**
     * Set to "native" in the constructor and has no setter, so pages always reach the bridge under
     * that name.
     */
    private String jsInterfaceName = null;

    /**
     * Null keeps geolocation off; a path turns it on and names where its database is stored.
     */
    private String geolocationPath = null;

    private String appCachePath = null;

    private boolean blockNetworkImage = false;

    /**
     * The default never reads from the cache; callers pass another WebSettings LOAD_ constant to
     * change it.
     */
    private int cacheMode = WebSettings.LOAD_NO_CACHE;

    public WebViewConfig() {
        jsInterfaceName = "native";
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setGeolocationPath(String p) {
        geolocationPath = p;
    }

    public String getGeolocationPath() {
        return geolocationPath;
    }

    public void setAppCachePath(String p) {
        appCachePath = p;
    }

    public String getAppCachePath() {
        return appCachePath;
    }

    public String getJsInterfaceName() {
        return jsInterfaceName;
    }

    public Object getJavascriptInterface() {
        return javascriptInterface;
    }

    public void setJavascriptInterface(Object javascriptInterface) {
        this.javascriptInterface = javascriptInterface;
    }

    public void setBlockNetworkImage(boolean blockNetworkImage) {
        this.blockNetworkImage = blockNetworkImage;
    }

    public boolean isBlockNetworkImage() {
        return blockNetworkImage;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public int getCacheMode() {
        return cacheMode;
    }

}
