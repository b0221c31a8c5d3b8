/*
 * A ListView that can be marked as the nested child by setting its view tag to a fixed string, and
 * that reports whether it is scrolled to its very top. A private tracker is installed as the real
 * scroll listener in the constructor. It records the first visible position from every onScroll
 * callback and forwards both callbacks to whatever listener a caller sets. isOnTop combines that
 * recorded position with the first child's top offset, and an unmarked list always counts as on
 * top.
 */
package com.obvovik.news.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brivonia.view.nested.TopCheckable;

public class NestedListView extends ListView implements TopCheckable {
	/**
	 * NestedScrollView finds the nested child with findViewWithTag using this exact string.
	 */
	public static final String NESTED = "nested";
	/**
	 * Field initializers run after the superclass constructor, so this is still null if the super
	 * constructor calls setOnScrollListener; the null check in that method allows for it.
	 */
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

	/**
	 * Marking or unmarking replaces whatever tag the view held before.
	 */
	public void setNest(boolean v) {
		if (v) {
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
		// Example: a recorded first position of 3 gives false; position 0 with the first child at
		// top -12 gives false; position 0 with top 0 gives true.
		if (isNested()) {
			int lastFirst=0;
			// The tracked position is the one the last scroll callback reported, jumps included.
			if (mScrollListener != null) {
				lastFirst=mScrollListener.getLastFirstVisible();
			}else {
				lastFirst=getFirstVisiblePosition();
			}
			if (lastFirst > 0 ) {
				return false;
			}
			int top=0;
			if (lastFirst == 0) {
				View view=getChildAt(0);
				 // An empty list has no child, so it counts as on top.
				 top=view==null?0:view.getTop();
				if (top != 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only the tracker reaches the real ListView listener; any other listener, null included,
		// becomes the tracker's delegate, so position tracking keeps running.
		if (l instanceof ScrollTracker) {
			super.setOnScrollListener(l);
		} else if (mScrollListener != null) {
			mScrollListener.setDelegate(l);
		}
	}
	private static class ScrollTracker implements OnScrollListener {
		private OnScrollListener delegate;
		private volatile int lastFirstVisible = 0;

		public ScrollTracker(OnScrollListener delegate) {
			this.delegate = delegate;
		}

		public int getLastFirstVisible() {
			return lastFirstVisible;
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
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 记录每次的位置，跳跃也记录
			lastFirstVisible = firstVisibleItem;
			if (delegate != null) {
				delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
