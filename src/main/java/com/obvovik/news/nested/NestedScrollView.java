/*
 * A ScrollView that stacks a header, a tab strip and a pager-like view, all found from styled
 * attribute ids, and decides on each gesture whether it or the tagged nested list handles a
 * vertical drag. dispatchTouchEvent classifies every move by the raw offset since the down event.
 * onInterceptTouchEvent passes upward finger drags to the child once the header has snapped away
 * (the ceiling state), and downward drags until that child reports it is at its top. When an
 * upward drag comes within MINATTACH pixels of hiding the header, autoAttach animates the scroll
 * to exactly the header height and sets the ceiling state when that animation ends.
 */
package com.obvovik.news.nested;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brivonia.view.nested.ScrollDirection;
import com.brivonia.view.nested.TopCheckable;
import com.obvovik.news.R;

public class NestedScrollView extends ScrollView implements Animator.AnimatorListener,
		ValueAnimator.AnimatorUpdateListener {
	private int								headerId	= -1;
	private int								taberId		= -1;
	private int								viewpagerId	= -1;
	/**
	 * Used directly as a pixel distance, with no density conversion.
	 */
	private static final int				MINATTACH	= 120;
	private float							mRawX, mRawY;
	private boolean							mInited		= false;
	private int								mAttachTop	= MINATTACH;
	private ScrollDirection					mDirection	= ScrollDirection.UNKNOWN;
	private View							header;
	private View							taber;
	private View							viewpager;
	private ValueAnimator					valueAnimator	= null;
	private boolean							isCeiling		= false;

	public NestedScrollView(Context context) {
		this(context, null);
	}

	public NestedScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.nestedscroll, defStyleAttr, 0);
		// -1 means the attribute is absent, and findViews then skips that view.
		headerId = typedArray.getResourceId(R.styleable.nestedscroll_header, -1);
		taberId = typedArray.getResourceId(R.styleable.nestedscroll_taber, -1);
		viewpagerId = typedArray.getResourceId(R.styleable.nestedscroll_viewpager, -1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		findViews();
		// mInited keeps the stretch to a single run, because each later layout would otherwise add
		// the header height again; example: pager 800 and header 300 become 1100.
		if (header != null && viewpager != null && !mInited) {
			ViewGroup.LayoutParams params = viewpager.getLayoutParams();
			if (params != null) {
				mInited = true;
				params.height = viewpager.getHeight() + header.getHeight();
				viewpager.setLayoutParams(params);
			}
		}
	}

	/**
	 * Found views are cached; a view that is not found stays null and is looked up again on the
	 * next layout.
	 */
	private void findViews() {
		if (headerId != -1 && header == null) {
			header = findViewById(headerId);
		}
		if (taberId != -1 && taber == null) {
			taber = findViewById(taberId);
		}
		if (viewpagerId != -1 && viewpager == null) {
			viewpager = findViewById(viewpagerId);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				requestNestLayout();
				mRawX = ev.getRawX();
				mRawY = ev.getRawY();
				mDirection = ScrollDirection.UNKNOWN;
				if (header != null) {//当前未停在吸顶位置
					// Example: header 300 with scrollY 250 and no animation running clears the
					// ceiling state, so upward drags scroll this view again.
					if (valueAnimator == null && header.getHeight() != getScrollY()) {
						isCeiling = false;
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float x = ev.getRawX(), y = ev.getRawY();
				float dx = x - mRawX;
				float dy = y - mRawY;
				float absDx = Math.abs(dx), absDy = Math.abs(dy);
				// Example: dx -5 and dy -40 give TOP; when the magnitudes are equal the vertical
				// branch is taken.
				if (absDx > absDy) {
					if (dx > 0) mDirection = ScrollDirection.LEFT;
					else mDirection = ScrollDirection.RIGHT;
				} else {
					if (dy > 0) mDirection = ScrollDirection.BOTTOM;
					else mDirection = ScrollDirection.TOP;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				requestNestLayout();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean r = super.onInterceptTouchEvent(ev);
		// Returning false leaves the move to the child: upward drags once at the ceiling, downward
		// drags while the child is not yet at its top.
		if (mDirection == ScrollDirection.TOP && isCeiling) {
			r=false;
		}else if (mDirection == ScrollDirection.BOTTOM && !isChildsOnTop()) {
			r=false;
		}
		return r;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			autoAttach();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A list with no tagged view counts as on top, and the tagged view must implement TopCheckable
	 * or the cast throws.
	 */
	private boolean isChildsOnTop() {
		// No tagged view counts as on top. The tagged view must implement TopCheckable or the cast
		// throws.
		View nested = findViewWithTag(NestedListView.NESTED);
		if (nested != null) {
			TopCheckable child = (TopCheckable) nested;
			return child.isOnTop();
		}
		return true;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Also runs on flings and overscroll, not just on touch moves.
		autoAttach();
	}

	private void autoAttach() {
		int y = getScrollY();
		if (mDirection == ScrollDirection.TOP && taber != null && header != null) {
			// Example: header 300, mAttachTop 120, y 200 gives 320 > 300, which animates 200→300
			// in 200 ms, while y 150 gives 270 and no snap; the null check prevents overlapping
			// animations.
			if (valueAnimator == null && y <= header.getHeight()) {
				if (y + mAttachTop > header.getHeight()){//吸顶
					valueAnimator = new ValueAnimator();
					valueAnimator.setIntValues(y, header.getHeight());
					valueAnimator.setDuration(200);
					valueAnimator.addUpdateListener(this);
					valueAnimator.addListener(this);
					valueAnimator.start();
				}
			}
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		valueAnimator = null;
		isCeiling = true;
		requestNestLayout();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		valueAnimator = null;
		// A cancelled snap still counts as reaching the ceiling.
		isCeiling = true;
		requestNestLayout();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animator was given int values, so the animated value unboxes to an Integer.
		setScrollY((int) animation.getAnimatedValue());
	}

	private void requestNestLayout() {
		View view = findViewWithTag(NestedListView.NESTED);
		if (view instanceof NestedListView) {
			((NestedListView) view).requestLayout();
		}
	}


}
