package com.obvovik.news.libs.view;

/**
 * Callback that receives a view's current vertical scroll offset.
 */
public interface ScrollListener {
    public void onScroll(float scrollY);
}
