package com.obvovik.news.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager with switchable touch paging. The listener set with setOnPageChangeListener is routed
 * through one dispatcher; added listeners are kept alongside it.
 */
public class MyViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    private boolean forbiddenScrollX = false;
    private final PageChangeDispatcher pageChangeDispatcher;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The override below passes the dispatcher on to the base class, as it does every added
        // listener.
        pageChangeDispatcher = new PageChangeDispatcher(this, null);
        addOnPageChangeListener(pageChangeDispatcher);
    }

    public void setScrollMode(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling disabled, touches are neither intercepted nor handled, so the pager
        // ignores swipes.
        if (!isScrollEnabled()) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollEnabled()) return false;
        return super.onTouchEvent(ev);
    }

    // The set listener is routed through the single dispatcher
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only one set listener is kept, so a later one replaces the earlier one. Added listeners
        // are not affected.
        if (listener instanceof PageChangeDispatcher)
            super.setOnPageChangeListener(listener);
        else
            pageChangeDispatcher.setDelegate(listener);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        // Clears the delegate only if it is this same listener, and removes the listener if it was
        // added. The dispatcher stays registered with the base class.
        pageChangeDispatcher.removeDelegate(listener);
        super.removeOnPageChangeListener(listener);
    }

    public void setForbbidenScrollX(boolean scrollX) {
        this.forbiddenScrollX = scrollX;
    }

    public boolean getForbiddenScrollX() {
        return this.forbiddenScrollX;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While forbidden, every scrollTo is ignored, including those the pager makes for page
        // changes.
        if (!this.getForbiddenScrollX())
            super.scrollTo(x, y);
    }

    private static class PageChangeDispatcher implements ViewPager.OnPageChangeListener {

        private OnPageChangeListener delegate;
        private final MyViewPager viewPager;

        public PageChangeDispatcher(@NonNull MyViewPager view, OnPageChangeListener listener) {
            delegate = listener;
            viewPager = view;
        }

        public void setDelegate(OnPageChangeListener listener) {
            delegate = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scroll progress is hidden while scrollTo is forbidden. onPageSelected is still
            // passed on.
            if (delegate != null && !viewPager.getForbiddenScrollX())
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            if (delegate != null)
                delegate.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null && !viewPager.getForbiddenScrollX())
                delegate.onPageScrollStateChanged(state);
        }

        public void removeDelegate(OnPageChangeListener listener) {
            if (listener == delegate) delegate = null;
        }
    }

}
