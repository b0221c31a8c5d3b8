/*
 * Callback interface an adapter calls when its empty-state view is tapped.
 */
package com.obvovik.news.libs.adapter;

public interface OnRetryListener {
    void onRetry();
}
