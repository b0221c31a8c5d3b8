/*
 * A GridView meant to sit inside a scrolling parent: it always measures to the full height of its
 * content, and it can swallow drag moves so it never scrolls by itself.
 */
package com.brivonia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不滑动的GRIDVIEW，搭配SCROLLVIEW使用
 */
public class MyNoScrollGridView extends GridView {
    private boolean forbedinScroll = false;

    public MyNoScrollGridView(Context context) {
        super(context);
    }

    public MyNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNoScrollGridView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 (536870911) fits in MeasureSpec's 30-bit size field, and with
        // AT_MOST the grid sizes itself to all its rows instead of the parent's height limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {//完全不滑动要屏蔽掉的
        // Only ACTION_MOVE is swallowed, so down and up events still reach the grid and taps keep
        // working while scrolling is off.
        if (forbedinScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setForbedinScroll(boolean forbedinScroll) {
        this.forbedinScroll = forbedinScroll;
    }

    public boolean isForbedinScroll() {
        return forbedinScroll;
    }
}
