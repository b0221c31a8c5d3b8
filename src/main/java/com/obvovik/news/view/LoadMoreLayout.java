/*
 * Deprecated ViewGroup that holds a four-value load state starting at LOADING. It positions no
 * children in onLayout and measures with the default ViewGroup behaviour.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

@Deprecated
public class LoadMoreLayout extends ViewGroup {

    private LoadState state = LoadState.LOADING;

    public enum LoadState {
        TOAST,
        LOADING,
        NOMORE,
        NODATA,
    }

    public LoadMoreLayout(Context context) {
        this(context, null);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are given no layout position here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
