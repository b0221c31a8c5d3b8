/*
 * Host-side hooks that WebJavaScript calls for the activity, the share title and URL, and each
 * parsed feed link.
 */
package com.brivonia.app.web.innerjs;

import android.app.Activity;

import com.obvovik.news.libs.model.FeedItem;

public interface JsCallback {

    Activity getHostActivity();

    String getShareTitle();

    String getShareUrl();

    void onLinkReceived(FeedItem feedItem);
}
