/*
 * Callback interface that a list adapter calls when more items should be loaded.
 */
package com.obvovik.news.libs.adapter;

public interface OnLoadMoreListener {
	void onLoadMore();
	void onLoadTriggered();
}
