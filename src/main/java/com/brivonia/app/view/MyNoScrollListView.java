/*
 * A list that by default grows to the height of all its rows so it can live inside a scrolling
 * parent. Subclasses can override isMeasureHeight() to keep the parent's height spec. Measuring
 * still goes through CustomListView, so isOnMeasure() stays accurate.
 */
package com.brivonia.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滑动的ListView，搭配SCROLLVIEW使用
 */
public class MyNoScrollListView extends CustomListView {
    public MyNoScrollListView(Context context) {
        super(context);
    }

    public MyNoScrollListView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        // When the hook returns false, the incoming height spec is passed through unchanged.
        if (isMeasureHeight()) {
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);


    }

    protected boolean isMeasureHeight() {
        return true;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

}
