/*
 * LinearLayout that reads its own layout_width and layout_height attributes when it is built.
 * Where they give a concrete size, it measures to exactly that size, whatever the parent allows.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvovik.news.R;

public class FixedView extends LinearLayout {
	public FixedView(Context context) {
		this(context, null);
	}

	public FixedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private static final String TAG = "FixedView";

	private int fixed_width = 0;
	private int fixed_height = 0;

	public FixedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The attributes are read through the fixed_size styleable, which must list
		// android:layout_width and android:layout_height.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fixed_size);
		try {
			// The default 0 means unset, as do match_parent and wrap_content (negative).
			fixed_width = Math.max(0, a.getLayoutDimension(R.styleable.fixed_size_android_layout_width, this.fixed_width));
			fixed_height = Math.max(0, a.getLayoutDimension(R.styleable.fixed_size_android_layout_height, this.fixed_height));
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A set size is measured as EXACTLY; an unset one keeps the spec its parent gives.
		if (fixed_width != 0 || fixed_height != 0) {
			// With width 360 and height unset, the width spec becomes EXACTLY 360 and the height
			// spec passes through unchanged, so only one dimension is pinned.
			widthMeasureSpec = fixed_width != 0 ? MeasureSpec.makeMeasureSpec(fixed_width, MeasureSpec.EXACTLY) : widthMeasureSpec;
			heightMeasureSpec = fixed_height != 0 ? MeasureSpec.makeMeasureSpec(fixed_height, MeasureSpec.EXACTLY) : heightMeasureSpec;

		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
