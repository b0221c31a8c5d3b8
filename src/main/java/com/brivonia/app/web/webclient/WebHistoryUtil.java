/*
 * Describes the entry one step back in a WebView's history as a HistoryState.
 */
package com.brivonia.app.web.webclient;

import android.support.annotation.Nullable;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.brivonia.app.web.model.HistoryState;

public class WebHistoryUtil {

    public static HistoryState buildHistoryState(WebView webView, @Nullable BaseWebViewClient client) {
        HistoryState historyState = new HistoryState();
        if (webView.canGoBack()) {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            int currentIndex = backForwardList.getCurrentIndex();
            // canGoBack guarantees an earlier entry exists; for example, current index 2 reads
            // item 1 and stores index -1. Without back history, the defaults 0, null and null are
            // returned.
            WebHistoryItem historyItem = backForwardList.getItemAtIndex(currentIndex - 1);
            historyState.setIndex(-1);
            historyState.setTitle(historyItem.getTitle());
            historyState.setUrl(historyItem.getUrl());
        }
        return historyState;
    }

}
