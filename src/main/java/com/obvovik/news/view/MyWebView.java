/*
 * WebView that reports its vertical scroll offset to a ScrollListener on every touch move and on
 * every over-scroll callback, so the listener may receive the same value more than once.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obvovik.news.libs.view.ScrollListener;

public class MyWebView extends WebView {

	private ScrollListener onScrollListener;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(ScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public ScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && this.onScrollListener != null)
			this.onScrollListener.onScroll(this.getScrollY());
		return super.onTouchEvent(event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (onScrollListener != null)
			onScrollListener.onScroll(this.getScrollY());
	}
}
