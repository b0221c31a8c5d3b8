/*
 * A SwipeRefreshLayout whose constructors set its spinner colours from the theme and red colour
 * resources. The measure and layout overrides only call the parent.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.obvovik.news.R;

/**
 * 下拉刷新的view
 */
public class RefreshView extends SwipeRefreshLayout {

    public RefreshView(Context context) {
        // Delegates so that both construction paths apply the same colour scheme.
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.theme, R.color.red);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
