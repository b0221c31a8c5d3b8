package com.brivonia.view.fixed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 允许在xml里设置固定的尺寸
 * xml的属性为：android:layout_width 或 android:layout_height
 */
public class FixedView extends LinearLayout {

    private static final String TAG = "FixedView";

    private int fixed_width = 0;
    private int fixed_height = 0;

    public FixedView(Context context) {
        this(context, null);
    }

    public FixedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the platform layout_width and layout_height through the fixed_size styleable.
        // Index 0 is width and index 1 is height, matching the array order in R.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fixed_size);
        try {
            // A value of 0 means the size is not set. A set size is read as whole pixels;
            // match_parent and wrap_content (negative) leave it unset.
            fixed_width = Math.max(0, a.getLayoutDimension(R.styleable.fixed_size_android_layout_width, fixed_width));
            fixed_height = Math.max(0, a.getLayoutDimension(R.styleable.fixed_size_android_layout_height, fixed_height));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A set size is measured as EXACTLY; an unset side keeps the spec its parent gives.
        if (fixed_width != 0 || fixed_height != 0) {
            widthMeasureSpec = fixed_width != 0 ? MeasureSpec.makeMeasureSpec(fixed_width, MeasureSpec.EXACTLY) : widthMeasureSpec;
            heightMeasureSpec = fixed_height != 0 ? MeasureSpec.makeMeasureSpec(fixed_height, MeasureSpec.EXACTLY) : heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
