/*
 * A web view that reports its vertical scroll offset to one registered ScrollListener and passes
 * every touch to a GestureDetector whose listener only logs taps. Scroll reports come from two
 * places: move events the detector did not claim, and over-scroll callbacks from the base view.
 */
package com.obvovik.news.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brivonia.app.web.view.QMWebView;

public class MyWebView extends QMWebView {
    private static final String TAG = "MyWebView";
    private ScrollListener onScrollListener;
    private GestureDetector mGesture;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this; onTouchEvent uses the detector without a null check, so a
     * new constructor must call it too.
     */
    private void init() {
        mGesture=new GestureDetector(getContext(), new TapLogListener());
    }

    public void setOnScrollListener(ScrollListener listener) {
        onScrollListener = listener;
    }

    public ScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag;
        // If the detector claims the event, the base web view never receives it and no scroll is
        // reported for it.
        if (mGesture.onTouchEvent(ev)) {
            flag=true;
        } else {
            if (ev.getAction() == MotionEvent.ACTION_MOVE && onScrollListener!=null) {
                // The offset is read before super handles the move, so the listener gets the
                // position left by the previous event, not the one this move produces.
                onScrollListener.onScroll(getScrollY());
            }
            flag = super.onTouchEvent(ev);
        }
        return flag;
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (onScrollListener != null) {
            onScrollListener.onScroll(getScrollY());
        }
    }

    /**
     * Each override only logs and returns the base listener's result, so whether the detector
     * claims a tap is left to SimpleOnGestureListener.
     */
    private class TapLogListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("SimpleOnGestureListener", "onSingleTapConfirmed: ");
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("SimpleOnGestureListener", "onSingleTapUp: ");
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("SimpleOnGestureListener", "onDoubleTap: ");
            return super.onDoubleTap(e);
        }
    }
}
