/*
 * ViewPager with two independent switches. scrollEnabled set false makes it ignore touches for
 * swiping. forbidScrollX set true drops scrollTo calls and filters scroll callbacks. A listener
 * passed to setOnPageChangeListener is wrapped by a dispatcher registered at construction. The
 * dispatcher always forwards page selection but forwards scroll progress and scroll-state changes
 * only while scrolling is allowed. Listeners added with addOnPageChangeListener bypass that
 * filter.
 */
package com.obvovik.news.libs.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可配置是否可滑动的ViewPager
 */
public class MyViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    /**
     * Registered once in the constructor, so it gets every page event for the pager's lifetime and
     * holds the one listener set through setOnPageChangeListener.
     */
    private final PageChangeDispatcher dispatcher;
    private boolean forbidScrollX = false;

    /**
     * 设置何时不可滑动
     * @param scrollEnable true 可滑动 false 不可滑动
     */
    public void setScrollMode(boolean scrollEnable) {
        scrollEnabled = scrollEnable;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public MyViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.dispatcher = new PageChangeDispatcher(this, null);
        super.addOnPageChangeListener(dispatcher);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, both methods return false, so the pager neither intercepts nor consumes
        // touches and the gesture goes to other views.
        return !isScrollEnabled() ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isScrollEnabled() ? false : super.onTouchEvent(ev);
    }

    public MyViewPager(Context context) {
        this(context, null);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // A non-dispatcher listener replaces the dispatcher's single delegate rather than being
        // added. The previous delegate stops getting events.
        if (listener instanceof PageChangeDispatcher) {
            super.setOnPageChangeListener(listener);
        } else {
            this.dispatcher.setDelegate(listener);
        }
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        // The listener is cleared both as delegate (if it matches) and as a directly added
        // listener, whichever way it was registered.
        this.dispatcher.removeDelegate(listener);
        super.removeOnPageChangeListener(listener);
    }

    /**
     * 禁止滑动
     * @param forbbidenScrollX true 禁止 false 允许
     */
    public void setForbbidenScrollX(boolean forbbidenScrollX) {
        forbidScrollX = forbbidenScrollX;
    }

    public boolean isForbidScrollX() {
        return forbidScrollX;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While forbidden, every scrollTo call is dropped, so the page content does not move even
        // though the pager's own state may change.
        if (!isForbidScrollX()) {
            super.scrollTo(x, y);
        }
    }

    private static class PageChangeDispatcher implements OnPageChangeListener {
        private OnPageChangeListener delegate;
        private final MyViewPager viewPager;

        public PageChangeDispatcher(@NonNull MyViewPager viewPager, OnPageChangeListener delegate) {
            this.delegate = delegate;
            this.viewPager = viewPager;
        }

        public void setDelegate(OnPageChangeListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scroll progress and scroll-state callbacks are held back while horizontal scrolling
            // is forbidden. onPageSelected is still delivered.
            if (delegate != null && !viewPager.isForbidScrollX()) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null &&  !viewPager.isForbidScrollX()) {
                delegate.onPageScrollStateChanged(state);
            }
        }
        public void removeDelegate(OnPageChangeListener listener) {
            // Only the same instance is removed, so removing some other listener leaves the
            // current delegate in place.
            if (listener == delegate) {
                this.delegate = null;
            }
        }
    }
}
