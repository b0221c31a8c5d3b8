/*
 * Shares a drag between this scroll view and a nested list inside its pager. Touch dispatch
 * records the drag direction from the down point. Interception then lets children have upward
 * drags once the header is docked, and downward drags while the nested list is off its top. An
 * upward drag that brings the scroll within mAttachTop of the header's height is finished by
 * autoAttach, which animates the rest of the way and marks the view docked.
 */
package com.brivonia.view.nested;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 处理ScrollView和ListView嵌套滑动
 *
 * 使用方法： 通过属性 header、taber、viewpager 指定顶部的View、标签栏和ViewPager的id，
 * ViewPager的子View里的ListView使用 NestedListView 代替
 */
public class NestedScrollView extends ScrollView implements Animator.AnimatorListener,
		ValueAnimator.AnimatorUpdateListener {

	private static final int MINATTACH = 120;

	private View header;
	private View taber;
	private View viewpager;

	private int headerId = -1;
	private int taberId = -1;
	private int viewpagerId = -1;

	private boolean mInited = false;
	private int mAttachTop = MINATTACH;

	private ScrollDirection mDirection = ScrollDirection.UNKNOWN;

	private float mRawX;
	private float mRawY;

	private ValueAnimator valueAnimator = null;
	private boolean isCeiling = false;

	public NestedScrollView(Context context) {
		this(context, null);
	}

	public NestedScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NestedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.nestedscroll, defStyle, 0);
		// A value of -1 means the attribute is absent, and findViews() then skips that lookup.
		headerId = a.getResourceId(R.styleable.nestedscroll_header, -1);
		taberId = a.getResourceId(R.styleable.nestedscroll_taber, -1);
		viewpagerId = a.getResourceId(R.styleable.nestedscroll_viewpager, -1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		findViews();

		if (header == null || viewpager == null) {
			return;
		}

		// Runs on the first layout where the pager has layout params, and only then. The pager's
		// height grows by the header's height, for example 800 + 300 = 1100, so the content is
		// tall enough to scroll the header fully out.
		if (!mInited) {
			ViewGroup.LayoutParams lp = viewpager.getLayoutParams();
			if (lp != null) {
				mInited = true;
				lp.height = viewpager.getHeight() + header.getHeight();
				viewpager.setLayoutParams(lp);
			}
		}

	}

	/**
	 * Each view is looked up while its id is set and it is still null, then reused on later
	 * layouts.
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
		case MotionEvent.ACTION_DOWN:
			requestNestLayout();
			mRawX = ev.getRawX();
			mRawY = ev.getRawY();
			mDirection = ScrollDirection.UNKNOWN;
			// A new touch leaves the docked state only when no snap animation is running and the
			// scroll is not exactly at the header's height.
			if (null != header && valueAnimator == null
					&& header.getHeight() != getScrollY()) {
				isCeiling = false; // 切换为非停靠状态
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getRawX();
			float y = ev.getRawY();
			float moveX = x - mRawX;
			float moveY = y - mRawY;

			// The direction comes from the larger of the two movements since the down point. A
			// finger moving down gives BOTTOM, moving up or not at all gives TOP, moving right
			// gives LEFT, and moving left gives RIGHT.
			if (Math.abs(moveX) > Math.abs(moveY)) {
				if (moveX > 0) {
					mDirection = ScrollDirection.LEFT;
				} else {
					mDirection = ScrollDirection.RIGHT;
				}
			} else {
				if (moveY > 0) {
					mDirection = ScrollDirection.BOTTOM;
				} else {
					mDirection = ScrollDirection.TOP;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			requestNestLayout();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);

		if ((mDirection == ScrollDirection.TOP && isCeiling)
				|| (mDirection == ScrollDirection.BOTTOM && !isChildsOnTop())) {
			/** 上拉 & 切换为停靠模式 or 下拉 & 内部子列表已经不在顶部 */
			return false;
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			autoAttach();
			break;
		}
		result = super.onTouchEvent(ev);
		return result;
	}

	private boolean isChildsOnTop() {
		// A view tagged nested must implement TopCheckable, or the cast throws. With no such view
		// the answer is true, so downward drags stay with this view.
		View view = findViewWithTag(NestedListView.NESTED);
		if (view != null) {
			TopCheckable top = (TopCheckable) view;
			return top.isOnTop();
		}
		return true;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		this.autoAttach();
	}

	private void autoAttach() {
		int currentTop = getScrollY();
		// Example: header height 300, scroll 200, default 120, during an upward drag. Since 200 <=
		// 300 and 320 > 300, the scroll animates from 200 to 300 over 200 ms. At scroll 150, 270
		// is not above 300, so nothing happens.
		if (mDirection == ScrollDirection.TOP && taber != null
				&& header != null && valueAnimator == null
				&& currentTop <= header.getHeight()
				&& (currentTop + mAttachTop) > header.getHeight()) {
			valueAnimator = new ValueAnimator();
			valueAnimator.setIntValues(currentTop, header.getHeight());
			valueAnimator.setDuration(200);
			valueAnimator.addUpdateListener(this);
			valueAnimator.addListener(this);
			valueAnimator.start();
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Clearing the animator lets a later drag start a new snap. Cancel does the same as end,
		// so an interrupted snap still counts as docked.
		valueAnimator = null;
		isCeiling = true;
		requestNestLayout();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		valueAnimator = null;
		isCeiling = true;
		requestNestLayout();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		setScrollY((Integer) animation.getAnimatedValue());
	}

	private void requestNestLayout() {
		View v = findViewWithTag(NestedListView.NESTED);
		if (v instanceof NestedListView) {
			v.requestLayout();
		}
	}

}
