package com.obvovik.news.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brivonia.app.web.view.QMWebView;

/**
 * A web view whose drag moves can be switched off with setIntercept. While the flag is set, move
 * events are stopped before the base web view sees them, but down, up and other actions still pass
 * through.
 */
public class NewsWebView extends QMWebView {
    private boolean mIntercept=false;

    public NewsWebView(Context context) {
        super(context);
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent ( MotionEvent ev) {
        // Returning false without calling super means this view does not scroll for the move, and
        // the parent sees it as unhandled.
        if (mIntercept && ev.getAction()==MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setIntercept(boolean mIntercept) {
        this.mIntercept = mIntercept;
    }

    public boolean isIntercept() {
        return mIntercept;
    }
}
