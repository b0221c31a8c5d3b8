/*
 * ListView that sets a flag for the length of its own onMeasure call. Code that runs during
 * measurement, such as adapter callbacks, can ask isOnMeasure whether the list is only measuring.
 * Outside that call the flag is false.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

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
