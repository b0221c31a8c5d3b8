/*
 * WebView that records the coordinates of the latest touch event before normal handling.
 * onTouchEvent stores X and Y relative to the view for every event it receives, including moves.
 * getEventX and getEventY return those values, or 0 before any touch has arrived.
 */
package com.brivonia.app.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class QMWebView extends WebView {

    private float eventX;
    private float eventY;

    public QMWebView(Context context) {
        super(context);
    }

    public QMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public float getEventX() {
        return eventX;
    }

    public float getEventY() {
        return eventY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        eventX = event.getX();
        eventY = event.getY();
        return super.onTouchEvent(event);
    }
}
