/*
 * A ListView that records whether a measure pass is running, so code reached during measurement
 * can call isOnMeasure() and tell that pass apart from layout or drawing.
 */
package com.brivonia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

    /**
     * True only between the two assignments in onMeasure, and false at every other time.
     */
    private boolean mMeasure = false;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOnMeasure() {
        return mMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasure = false;
    }

}
