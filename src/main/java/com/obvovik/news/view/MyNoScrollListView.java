/*
 * List view that by default measures with a very large AT_MOST height, so it grows to show every
 * item inside a scrolling parent. The measuring flag from CustomListView is still set, because
 * measurement passes through its onMeasure.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyNoScrollListView extends CustomListView {

    public MyNoScrollListView(Context context) {
        super(context);
    }

    public MyNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measures to the full content height so the list can sit inside a scrolling parent
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isMeasureHeight()) {
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Subclasses can return false to fall back to the height spec the parent gives.
     */
    protected boolean isMeasureHeight() {
        return true;
    }

}
