/*
 * GridView that always measures tall enough to show all its rows and can optionally swallow move
 * gestures.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyNoScrollGridView extends GridView {

	public MyNoScrollGridView(Context context) {
		super(context);
	}

	public MyNoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean forbedinScroll = false;

	// Measures to the full content height so the grid can sit inside a scrolling parent
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec keeps for size, since the top
		// two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_MOVE is consumed, so down and up events still reach the grid and its items
		// and taps keep working.
		if (this.forbedinScroll && ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	public void setForbedinScroll(boolean forbedinScroll) {
		this.forbedinScroll = forbedinScroll;
	}

	public boolean isForbedinScroll() {
		return forbedinScroll;
	}

}
