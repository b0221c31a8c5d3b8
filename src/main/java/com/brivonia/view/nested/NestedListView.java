/*
 * Tells a scrolling parent whether this list sits at its very top, so a downward drag can go to
 * the right view. An inner ScrollTracker stays the real scroll listener, records the first visible
 * item on each scroll and forwards both callbacks to any listener set from outside. Only a list
 * tagged NESTED counts as nested, and NestedScrollView finds it by that tag.
 */
package com.brivonia.view.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 解决子ListView嵌套的问题，该类用于监听ListView的滑动状态，用于判断子ListView是否在顶部。tag为nested时作为ListView可嵌套的标志
 */
public class NestedListView extends ListView implements TopCheckable {

	public static final String NESTED = "nested";

	private ScrollTracker mScrollListener = new ScrollTracker(null);

	public NestedListView(Context context) {
		this(context, null);
	}

	public NestedListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NestedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(mScrollListener);
	}

	public void setNest(boolean nested) {
		if (nested) {
			setTag(NESTED);
		} else {
			setTag(null);
		}
	}

	public boolean isNested() {
		return NESTED.equals(getTag());
	}

	@Override
	public boolean isOnTop() {

		// An untagged list never holds its parent back, so it answers true.
		if (!isNested()) {
			return true;
		}

		int position = getFirstVisiblePosition();
		if (mScrollListener != null) {
			// Uses the tracked position instead of getFirstVisiblePosition().
			position = mScrollListener.getPosition();
		}

		// Example: position 3 gives false; position 0 with the first child's top at -15 also gives
		// false; position 0 with top 0, or with no child, gives true.
		if (position > 0) {
			return false;
		} else if (position == 0) {
			View view = getChildAt(0);
			int top = view == null ? 0 : view.getTop();
			if (top != 0) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// A listener from outside, null included, only becomes the tracker's delegate, so the
		// tracker is never replaced. The field is assigned only after the superclass constructor
		// returns, so a call that arrives before then is dropped.
		if (l instanceof ScrollTracker) {
			super.setOnScrollListener(l);

		} else if(mScrollListener != null) {
			mScrollListener.setDelegate(l);
		}
	}

	private static class ScrollTracker implements OnScrollListener {

		private volatile int position = 0;
		private OnScrollListener delegate;

		public ScrollTracker(OnScrollListener delegate) {
			this.delegate = delegate;
		}

		public int getPosition() {
			return position;
		}

		public void setDelegate(OnScrollListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (delegate != null) {
				delegate.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			position = firstVisibleItem;
			if (delegate != null) {
				delegate.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}
	}
}
