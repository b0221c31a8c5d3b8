/*
 * ExpandableListView subclass that adds no behaviour. Its constructors chain to the three-argument
 * one with null attributes and default style 0.
 */
package com.obvovik.news.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView {

    private static final String TAG = "MyExpandableListView";
    public MyExpandableListView(Context context) {
        this(context, null);
    }
    public MyExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
