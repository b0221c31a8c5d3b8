/*
 * A ListView that reports to a single listener how far its tracked header view has scrolled up.
 * The header is remembered by addHeaderView and forgotten when that same view is removed. The
 * offset is pushed to the listener on each move touch, each over-scroll and each visibility
 * change, so callers can follow the header without polling.
 */
package com.obvovik.news.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ScrollListView extends ListView {

    private OnScrollListener mScrollListener;
    /**
     * Holds the most recently added header only, so adding a second header makes it the tracked
     * one.
     */
    private View mHeader;

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    @Override
    public void addHeaderView(View view) {
        super.addHeaderView(view);
        mHeader = view;
    }

    @Override
    public boolean removeHeaderView(View v) {
        // Clears the reference only when the tracked header itself is removed, and leaves it alone
        // for any other header.
        if (mHeader == v) {
            mHeader = null;
        }
        return super.removeHeaderView(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only move events report a position; down, up and cancel go straight to the parent.
        if (e.getAction() == MotionEvent.ACTION_MOVE && mScrollListener != null) {
            mScrollListener.onPositionChanged(getPositionY());
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mScrollListener != null) {
            mScrollListener.onPositionChanged(getPositionY());
        }
    }

    public int getPositionY() {
        // Negates the header's top, so a header at top -120 gives 120 pixels scrolled. Without a
        // tracked header this is 0.
        return mHeader == null ? 0 : -mHeader.getTop();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mScrollListener != null) {
            mScrollListener.onPositionChanged(getPositionY());
        }
    }

    public interface OnScrollListener {
        void onPositionChanged(int y);
    }
}
